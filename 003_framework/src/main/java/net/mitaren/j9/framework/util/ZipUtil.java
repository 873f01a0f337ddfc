/*
 * Builds and reads ZIP archives with the TrueZIP library, both for in-memory strings and for files
 * and directory trees on disk, and also offers a Base64 encode/decode pair. The string-to-archive
 * variants all funnel into one core zipData and one core unZipData overload. The other variants
 * only resolve a charset, an entry name or a crypto-parameter object and pass it on. A null or
 * empty charset name falls back to the platform default, and an empty entry name falls back to
 * "data". On the disk side, directories are walked recursively with entries named relative to a
 * base directory, and unzip checks each resolved path stays under its target.
 */
package net.mitaren.j9.framework.util;

import de.schlichtherle.truezip.rof.ByteArrayReadOnlyFile;
import de.schlichtherle.truezip.zip.WinZipAesParameters;
import de.schlichtherle.truezip.zip.ZipFile;
import de.schlichtherle.truezip.zip.ZipOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.util.zip.WinZipAesCryptoCusromPSParameters;
import net.mitaren.j9.framework.util.zip.WinZipAesCryptoParameters;

import org.apache.commons.codec.binary.Base64;

public class ZipUtil {
	/**
	 * Entry name used whenever a caller passes none; unZipData looks its entry up by this name, so
	 * the zip and unzip sides agree without being told a name.
	 */
	public static final String defaultEntryName = "data";
	/**
	 * The platform default charset, captured once at class load; every string method uses it when
	 * no charset is given.
	 */
	private static final Charset defaultCharset = Charset.defaultCharset();
	private static final String defaultCharsetName = defaultCharset.name();
	
	/**
	 * Set on each entry built by zipData and unZipData; the disk methods leave entry methods
	 * unset.
	 */
	private static int defaultZipMethod = de.schlichtherle.truezip.zip.ZipEntry.DEFLATED;

	/**
	 * Returns the Base64 encoding of src, so output grows: every 3 input bytes become 4
	 * characters, e.g. 6 bytes encode to 8.
	 */
	public static byte[] base64Compress(final byte[] src) {
		final Base64 base64 = new Base64();
		return base64.encode(src);
	}

	/**
	 * Inverse of base64Compress.
	 */
	public static byte[] base64UnCompress(final byte[] src) {
		final Base64 base64 = new Base64();
		return base64.decode(src);
	}

	/**
	 * Extracts the archive file at path src into outfile with java.util.zip, creating outfile
	 * first; every entry path goes through resolveEntryFile.
	 */
	@SuppressWarnings("resource")
	public static void unzip(final String src, final File outfile)
	        throws IOException {
		if (!outfile.exists() || !outfile.isDirectory()) {
			outfile.mkdirs();
		}
		final ZipInputStream zIn = new ZipInputStream(new FileInputStream(src));
		try {
			ZipEntry entry = null;
			while ((entry = zIn.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					String name = entry.getName();
					// Directory entry names end with a slash, so the last character is dropped,
					// e.g. "a/b/" becomes "a/b".
					name = name.substring(0, name.length() - 1);
					final File fold = resolveEntryFile(outfile, name);
					fold.mkdir();
				} else {
					final File file = resolveEntryFile(outfile, entry.getName());
					// zipDirectory writes no directory entries, so the parents are made here.
					file.getParentFile().mkdirs();
					// If the file already exists this returns false and the stream below truncates
					// it.
					file.createNewFile();
					final FileOutputStream out = new FileOutputStream(file);
					try {
						int b;
						// read() returns -1 at the end of the current entry, not of the archive,
						// so this copies just this entry byte by byte.
						while ((b = zIn.read()) != -1) {
							out.write(b);
						}
						out.flush();
					} finally {
						out.close();
					}
				}
			}
		} finally {
			zIn.close();
		}
	}

	/**
	 * Joins name onto base and compares canonical paths, so ".." segments and links are resolved
	 * before the check; base /out with name "../x" resolves to /x and throws.
	 */
	private static File resolveEntryFile(final File base, final String name)
	        throws IOException {
		final File target = new File(base + File.separator + name);
		final String basePath = base.getCanonicalPath();
		final String targetPath = target.getCanonicalPath();
		// The trailing separator stops a sibling such as /outside matching base /out; a base
		// already ending in one, like a root, is used as is.
		final String basePrefix = basePath.endsWith(File.separator) ? basePath
		        : basePath + File.separator;
		// A target equal to the base itself, e.g. name ".", is accepted.
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
			throw new IOException("Entry '" + name
			        + "' is outside of the target directory");
		}
		return target;
	}

	public static String unZipData(final byte[] source) {
		return unZipData( source , defaultCharsetName);
	}

	public static void unZipData(final byte[] source, final OutputStream target) {
		unZipData(source, target, null , null);
	}
	
	/**
	 * Opens source as an in-memory archive and copies the entry named entryName, or "data", into
	 * target. Non-null cryptoParameters mark the lookup entry encrypted and are set on the ZipFile
	 * for decryption. Any IOException becomes an InfrastructureException. The target is flushed
	 * but not closed, so the caller still owns it.
	 */
	public static void unZipData(final byte[] source, final OutputStream target, final String entryName, final WinZipAesParameters cryptoParameters) {
		ZipFile zipFile = null;
		InputStream in = null;
		String realEntryName = entryName;
		if ( StringUtil.checkNullOrEmpty(realEntryName)){
			realEntryName = defaultEntryName;
		}
		final de.schlichtherle.truezip.zip.ZipEntry ze = new de.schlichtherle.truezip.zip.ZipEntry(realEntryName);
		ze.setMethod(defaultZipMethod);
		try {
			zipFile = new ZipFile(new ByteArrayReadOnlyFile(source));
			if ( cryptoParameters != null ){
				ze.setEncrypted(true);
				zipFile.setCryptoParameters(cryptoParameters);
			}
			in = zipFile.getInputStream(ze);
			IOUtils.copy(in, target );
			target.flush();
		} catch (final IOException ex) {
			throw InfrastructureException.error("data can't decrypted", ex);
		} finally {
			// Only the entry stream and archive are closed here; a failure closing the archive is
			// ignored.
			IOUtils.shutdownStream(in);
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (final IOException ex) {}
			}
		}
		
	}
	
	/**
	 * Extracts everything first, then decodes; a null or empty charsetName selects the default
	 * charset.
	 */
	public static String unZipData(final byte[] source, final String charsetName) {
		final ByteArrayOutputStream target = new ByteArrayOutputStream();
		unZipData(source, target, null , null);
		final Charset realCharset = StringUtil
		        .checkNullOrEmpty(charsetName) ? defaultCharset : Charset
		        .forName(charsetName);
		return new String(target.toByteArray() , realCharset);
	}
	
	public static void unZipDataAesCrypto(final byte[] source, final OutputStream target, final String entryName) {
		// Uses the shared parameter instance from WinZipAesCryptoParameters, so it pairs with
		// zipDataAesCrypto.
		unZipData(source, target, entryName, WinZipAesCryptoParameters.getInstance() );
	}	

	public static String unZipDataAesCrypto(final byte[] source, final String entryName) {
		// The empty charset name makes the next overload fall back to the default charset.
		return unZipDataAesCrypto( source , entryName , "");
	}
	
	public static String unZipDataAesCrypto(final byte[] source, final String entryName, final String charsetName) {
		final ByteArrayOutputStream target = new ByteArrayOutputStream();
		unZipDataAesCrypto(source, target, entryName );
		final Charset realCharset = StringUtil
		        .checkNullOrEmpty(charsetName) ? defaultCharset : Charset
		        .forName(charsetName);
		return new String(target.toByteArray() , realCharset);
	}	
	
	public static void unZipDataCustomPass(final byte[] source, final OutputStream target, final String passwd) {
		// Always reads the "data" entry, which is where zipDataCustomPass writes, since it passes
		// a null entry name.
		unZipData(source, target, defaultEntryName, new WinZipAesCryptoCusromPSParameters(passwd) );
	}	

	public static String unZipDataCustomPass(final byte[] source, final String passwd) {
		final ByteArrayOutputStream target = new ByteArrayOutputStream();
		unZipDataCustomPass(source, target, passwd );
		// Decodes with the default charset only.
		return new String(target.toByteArray() , defaultCharset);
	}	
	
	public static String unZipDataCustomPass(final byte[] source, final String passwd, final String charsetName) {
		final ByteArrayOutputStream target = new ByteArrayOutputStream();
		unZipDataCustomPass(source, target, passwd );
		final Charset realCharset = StringUtil
		        .checkNullOrEmpty(charsetName) ? defaultCharset : Charset
		        .forName(charsetName);
		return new String(target.toByteArray() , realCharset);
	}	

	public static byte[] zipData(final String source) {
		return zipData( source , defaultCharsetName);
	}	
	
	/**
	 * Writes an unencrypted archive whose single entry is "data".
	 */
	public static void zipData(final String source, final OutputStream target, final String charsetName) {
		final Charset realCharset = StringUtil
		        .checkNullOrEmpty(charsetName) ? defaultCharset : Charset
		        .forName(charsetName);
		zipData(source, target, null , realCharset, null);
	}

	/**
	 * Encodes source with the charset and writes the bytes as one DEFLATED entry through a TrueZIP
	 * stream over target. The same charset is handed to the stream for entry names. The stream is
	 * finished but never closed, so target stays open for the caller.
	 */
	public static void zipData(final String source, final OutputStream target, final String entryName,
	        final Charset charset, final WinZipAesParameters CryptoParameters ) {
		final Charset realCharset = charset == null ? defaultCharset : charset;
		final String realEntryName =  StringUtil.checkNullOrEmpty(entryName) ? defaultEntryName : entryName;
		InputStream in = null;
		in = new ByteArrayInputStream(source.getBytes(realCharset));
		final ZipOutputStream out = new ZipOutputStream(target, realCharset);
		
		final de.schlichtherle.truezip.zip.ZipEntry ze = new de.schlichtherle.truezip.zip.ZipEntry(realEntryName);
		ze.setMethod(defaultZipMethod);
		// Crypto parameters are set before putNextEntry so this entry is written encrypted.
		if ( CryptoParameters != null ){
			ze.setEncrypted(true);
			out.setCryptoParameters( CryptoParameters );
		}
		
		try {
			out.putNextEntry(ze);
			IOUtils.copy(in, out);
			// finish writes the central directory; without it unZipData could not open the result.
			out.finish();
			out.flush();
		} catch (final IOException ex) {
			throw InfrastructureException.error("data can't encrypted", ex);
		} finally {
			IOUtils.shutdownStream(in);
		}
	}
	
	
	public static byte[] zipData(final String source, final String charsetName) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		zipData(source, out, charsetName);
		// Returns the whole archive, ready for unZipData.
		return out.toByteArray();
	}
	
	public static void zipDataAesCrypto(final String source, final OutputStream target, final String entryName, final String charsetName) {
		final Charset realCharset = StringUtil
		        .checkNullOrEmpty(charsetName) ? defaultCharset : Charset
		        .forName(charsetName);
		zipData(source, target, entryName, realCharset, WinZipAesCryptoParameters.getInstance());
	}
	
	public static byte[] zipDataAesCrypto(final String source, final String entryName) {
		// A null charset name means the default charset.
		return zipDataAesCrypto(source, entryName , null);
	}	
	
	public static byte[] zipDataAesCrypto(final String source, final String entryName, final String charsetName) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		zipDataAesCrypto(source, out, entryName, charsetName);
		return out.toByteArray();
	}

	public static void zipDataCustomPass(final String source, final OutputStream target, final String passwd, final String charsetName) {
		final WinZipAesParameters CryptoParameters = new WinZipAesCryptoCusromPSParameters(passwd);
		final Charset realCharset = StringUtil
		        .checkNullOrEmpty(charsetName) ? defaultCharset : Charset
		        .forName(charsetName);
		// A null entry name makes zipData use "data", the name unZipDataCustomPass reads.
		zipData(source, target, null , realCharset, CryptoParameters);
	}	
	
	public static byte[] zipDataCustomPass(final String source, final String passwd) {
		return zipDataCustomPass(source, passwd, null);
	}		
	
	public static byte[] zipDataCustomPass(final String source, final String passwd, final String charsetName) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		zipDataCustomPass(source, out, passwd, charsetName);
		return out.toByteArray();
	}	

	public static void zipDirectory(final File dir , final OutputStream output) throws IOException {
		zipDirectory(dir , output , true);
	}
	
	/**
	 * With isWithBase true the base is dir's parent, so entries keep dir's own name:
	 * /tmp/docs/a.txt becomes "docs/a.txt"; with false it becomes "a.txt". The output stream is
	 * closed at the end.
	 */
	public static void zipDirectory(final File dir , final OutputStream output , final boolean isWithBase ) throws IOException {

		if ( dir == null || output == null ){
			throw new IllegalArgumentException( "Both 'dir' and 'output' can't be null!" );
		}
		if ( !dir.exists() ){
			throw new IOException("Directory '" + dir.getAbsolutePath() + "' doesn't exists!");
		}
		if ( !dir.isDirectory() ){
			throw new IllegalArgumentException( "'" + dir.getAbsolutePath() + "' is not a directory!");
		}
		final ZipOutputStream out = new ZipOutputStream(output);
		if ( isWithBase ){
			// getAbsoluteFile comes first so a relative dir such as "docs" still has a parent.
			zipDirectory(dir.getAbsoluteFile().getParentFile() , dir, out);
		}else{
			zipDirectory(dir , dir, out);
		}
		out.flush();
		// Closing the ZIP stream also closes the caller's output.
		out.close();
	
	}
	
	public static void zipFile(final File file , final OutputStream output) throws IOException {

		if ( file == null || output == null ){
			throw new IllegalArgumentException("Both 'file' and 'output' can't be null!");
		}

		if ( !file.exists() ){
			throw new IOException("File '" + file.getAbsolutePath() + "' doesn't exists!");
		}
		if ( !file.isFile() ){
			throw new IllegalArgumentException( "'" + file.getAbsolutePath() + "' is not a file!");
		}
		
		final ZipOutputStream out = new ZipOutputStream(output);
		final String filePath = file.getAbsolutePath();
		final String fileName = file.getName();
		// The base is the path with the file name cut off, e.g. /tmp/a.txt gives /tmp/, so the
		// entry is "a.txt".
		zipFile(new File(filePath.substring(0,filePath.length() - fileName.length())) , file , out);
		out.flush();
		out.close();

	}	
	/**
	 * Recurses into subdirectories; only regular files become entries, so empty directories leave
	 * no trace in the archive.
	 */
	private static void zipDirectory( final File base ,  final File dir, final ZipOutputStream out)
			throws IOException {
		// File.listFiles gives no fixed order, so entry order may differ between runs.
		final File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			final File file = files[i];
			if ( file.isDirectory() ) {
				zipDirectory( base , file, out);
			} else if ( file.isFile() ){
				zipFile( base , file , out);
			}
		}

	}

	/**
	 * Names the entry by the file path relative to base, using the platform separator, e.g. base
	 * /tmp with file /tmp/docs/a.txt gives "docs/a.txt".
	 */
	private static void zipFile(final File base ,  final File file, final ZipOutputStream out) throws IOException {
		final String basePath = base.getAbsolutePath();
		final String filePath = file.getAbsolutePath();
		if ( !filePath.startsWith(basePath) ){
			throw new IllegalArgumentException( "Directory '" + basePath + "' is not the parent directory of file '" + filePath + "'");
		}
		String withOutBaseFile = filePath.substring(basePath.length());
		// Needed when the base path has no trailing separator, otherwise the name would start with
		// one.
		if ( withOutBaseFile.startsWith(File.separator) ){
			withOutBaseFile = withOutBaseFile.substring(1);
		}
		final de.schlichtherle.truezip.zip.ZipEntry entry = new de.schlichtherle.truezip.zip.ZipEntry(withOutBaseFile);
		// The entry is left open; the next putNextEntry or the final close ends it.
		out.putNextEntry(entry);
		final FileInputStream in = new FileInputStream(file);
		try {
			IOUtils.copy(in, out);
		} finally {
			in.close();
		}
	}
}
