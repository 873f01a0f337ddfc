/*
 * Uploads files to a remote file store over HTTP POST, and fetches or deletes them there, reading
 * the endpoint URLs from the framework config. An upload posts a map of name to file or bytes to
 * the store URL, and the JSON reply's "fileKeys" object becomes a name-to-key map; a single upload
 * returns the first key from it. A fetch or delete posts the key plus type flags from FsConstant,
 * then wraps the response bytes and attachment name in a FileBean. Every method is static, and the
 * only shared state is one JsonParser.
 */
package net.mitaren.j9.fs.remote;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.util.IOUtils;
import net.mitaren.j9.framework.util.JsonUtil;
import net.mitaren.j9.framework.util.StringUtil;
import net.mitaren.j9.framework.util.httpClient.HttpHelper;
import net.mitaren.j9.framework.util.httpClient.ResponseContent;
import net.mitaren.j9.fs.FsConstant;
import net.mitaren.j9.fs.remote.bean.FileBean;

import org.apache.http.HttpStatus;

public class RemoteFsApi {
	/**
	 * One parser is reused by analyticResult for every reply.
	 */
	private static final JsonParser parser = new JsonParser();
	
	/**
	 * Posts all files in one request, each under its own file name, so two files with the same
	 * name leave only the last one in the map. Returns the parsed name-to-key map, or null when
	 * files is null; an empty list still sends a request with no entities.
	 */
	public static Map<String, String> sendFiles(List<File> files) throws LogicException {
		String url = getUrl("fileStoreUrl");
		Map<String, Object> entitys = new HashMap<String, Object>();
		if (files != null){
			for(File file : files){
				entitys.put(file.getName(), file);
			}
			ResponseContent rc = HttpHelper.postEntity(url, entitys);
			return analyticResult(rc);
		}
		return null;
	}
	
	/**
	 * A missing or empty config entry throws, so no request is sent without an endpoint.
	 */
	private static String getUrl(String key) throws LogicException{
		String url = ConfigAbs.getConfig().getAttribute(key);
		if (StringUtil.checkNullOrEmpty(url)){
			throw LogicException.error("fileUrl could't be empty.");
		}
		return url;
	}
	
	/**
	 * Expects a JSON object holding "fileKeys": for example {"fileKeys":{"a.txt":"k1"}} gives
	 * {a.txt=k1}. Returns null when the body is empty or is not a JSON object. An encoding failure
	 * while reading the content leaves jsonStr null, which also yields null.
	 */
	private static Map<String, String> analyticResult(ResponseContent rc) throws LogicException{
		String jsonStr=null;
		try {
			jsonStr = rc.getContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (!StringUtil.checkNullOrEmpty(jsonStr)){
			JsonElement je = parser.parse(jsonStr);
			if (je.isJsonObject()){
				return JsonUtil.toMap(
						JsonUtil.getJsonObject(je.getAsJsonObject(), "fileKeys"), 
						null);
			}
		}
		return null;
	}
	
	/**
	 * Returns null when the file is null or does not exist. Without a key, the key becomes "*"
	 * plus the file name, for example "*report.pdf".
	 */
	public static String sendFiles(File file, String key) throws LogicException {
		if (file != null && file.exists()){
			try {
				String fkey = key;
				if (StringUtil.checkNullOrEmpty(fkey)){
					fkey = FsConstant.discreteTypeFlag+file.getName();
				}
				
				FileInputStream fis = new FileInputStream(file);
				try {
					return sendFiles(fis, fkey);
				}finally{
					// Closes the stream opened here whether the upload returns or throws.
					IOUtils.shutdownStream(fis);
				}
			} catch (FileNotFoundException e) {
				throw LogicException.error("sendFiles error:"+e.getMessage(), e);
			}
		}
		return null;
	}
	
	/**
	 * The whole stream is read into memory before posting, so its size is bounded by the heap. The
	 * caller keeps ownership of is; only the byte buffer is closed here. Returns the value of the
	 * first entry in the reply map, or null when the reply holds no keys.
	 */
	public static String sendFiles(InputStream is, String key) throws LogicException {
		if (StringUtil.checkNullOrEmpty(key)){
			throw LogicException.error("key could't be empty.");
		}
		String url = getUrl("fileStoreUrl");
		byte[] bytes = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			IOUtils.copy(is, baos);
			bytes = baos.toByteArray();
		} catch (IOException e) {
			throw LogicException.error("sendFiles error:"+e.getMessage(), e);
		}finally{
			IOUtils.shutdownStream(baos);
		}
		if (bytes != null){
			Map<String, Object> entitys = new HashMap<String, Object>();
			entitys.put(key, bytes);
			ResponseContent rc = HttpHelper.postEntity(url, entitys);
			Map<String, String> r =analyticResult(rc);
			if (r != null && r.size()>0){
				return r.entrySet().iterator().next().getValue();
			}
		}
		
		return null;
	}

	public static FileBean getFile(String key, boolean isAttachment) throws LogicException{
		String url = getUrl("fileGetUrl");
		
		Map<String, Object> entitys = new HashMap<String, Object>();
		entitys.put(FsConstant.jspReqKeyCode, key);
		// Sends dt as 1 for an attachment and 0 otherwise.
		entitys.put(FsConstant.jspReqKeyDownloadType, isAttachment?1:0);
		
		ResponseContent rc = HttpHelper.postEntity(url, entitys);
		int statusCode = rc.getStatusCode();
		if(statusCode != HttpStatus.SC_OK){
			try {
				throw LogicException.error("fs get file error:" + rc.getContent(ConfigAbs.getConfig().getEncode()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		byte[] bytes = rc.getContentBytes();
		String fileName = rc.getAattachmentFileName();
		// When the response names no attachment, a random UUID becomes the file name.
		if (StringUtil.checkNullOrEmpty(fileName)){
			fileName = UUID.randomUUID().toString();
		}
		
		return new FileBean(fileName, bytes);
	}
	
	
	/**
	 * Posts to the same get URL as getFile. It sends dl as "2" when the file should come back,
	 * with dt as "1" or 0, and as "1" otherwise. A non-200 status throws. A FileBean is built only
	 * when isReturnFile is true; otherwise null is returned.
	 */
	public static FileBean deleteFile(String key, boolean isReturnFile, boolean isAttachment) throws LogicException{
		String url = getUrl("fileGetUrl");
		Map<String, Object> entitys = new HashMap<String, Object>();
		entitys.put(FsConstant.jspReqKeyCode, key);
		if (isReturnFile){
			entitys.put(FsConstant.jspReqKeyDeleteType, FsConstant.deleteTypeReturn);
			entitys.put(FsConstant.jspReqKeyDownloadType, isAttachment?FsConstant.downloadTypeAttachment:0);
		}else{
			entitys.put(FsConstant.jspReqKeyDeleteType, FsConstant.deleteTypeNotReturn);
		}
		
		ResponseContent rc = HttpHelper.postEntity(url, entitys);
		if(rc.getStatusCode() != HttpStatus.SC_OK){
			throw LogicException.error("fs delete file error, status " + rc.getStatusCode());
		}
		if(isReturnFile){
			byte[] bytes = rc.getContentBytes();
			String fileName = rc.getAattachmentFileName();
			if (StringUtil.checkNullOrEmpty(fileName)){
				fileName = UUID.randomUUID().toString();
			}
			
			return new FileBean(fileName, bytes);
		}
		return null;
	}
	

	/**
	 * Fetches one file by a fixed key as inline content and prints its bytes, decoded with the
	 * platform charset.
	 */
	public static void main(String[] args) throws LogicException {
		FileBean fb = getFile("C6:F4:1437585827284", false);
		System.out.println(new String(fb.getFileBytes()));
	}

}
