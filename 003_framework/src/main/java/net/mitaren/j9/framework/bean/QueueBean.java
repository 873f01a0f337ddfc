/*
 * Serializable queue message that carries an action id, a system key, a string-keyed parameter map
 * and a local-or-remote flag. Both constructors start with an empty HashMap, so addParam works
 * right after construction, and the no-argument one also marks the bean local. The private helpers
 * build a sample bean and round-trip it through Java serialization and ZipUtil's base64
 * compression.
 */
package net.mitaren.j9.framework.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.mitaren.j9.framework.ConfigConstant;
import net.mitaren.j9.framework.core.log.bean.LogMain;
import net.mitaren.j9.framework.util.ZipUtil;

/**
 * 基础的Queue数据格式
 * 
 * 
 */
public class QueueBean implements Serializable {

	/**
	 * This is a fixed serialization version, and changing it makes streams written before the
	 * change fail to deserialize.
	 */
	private static final long serialVersionUID = -8472896714015963880L;
	/**
	 * actionId
	 */
	private String actionId;
	/**
	 * 系统参数事项key
	 */
	private String sysKey;
	/**
	 * 当前参数数据包
	 */
	private Map<String, Object> paramData;

	/**
	 * 是否为本地调用变量。
	 * 
	 * true 为本地，false为远程调用
	 */
	private boolean isLocal;

	public QueueBean() {
		isLocal = true;
		// paramData starts non-null and stays that way unless setParamData is given null.
		paramData = new HashMap<String, Object>();
	}

	/**
	 * 初始化
	 * 
	 * @param isLocal
	 */
	public QueueBean(boolean isLocal) {
		this.isLocal = isLocal;
		paramData = new HashMap<String, Object>();
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getSysKey() {
		return sysKey;
	}

	public void setSysKey(String sysKey) {
		this.sysKey = sysKey;
	}

	public Map<String, Object> getParamData() {
		return paramData;
	}

	public void setParamData(Map<String, Object> paramData) {
		// Stores the given map itself, so later addParam calls write into the caller's map.
		this.paramData = paramData;
	}

	/**
	 * 将参数添加到参数数据包里
	 * 
	 * @param key
	 * @param value
	 */
	public void addParam(String key, Object value) {
		// Every value must be Serializable for the bean to serialize, because the map is written
		// with it; a duplicate key replaces the earlier value.
		paramData.put(key, value);
	}

	/**
	 * 获得是否本地调用否, true 为本地，false为远程调用
	 * 
	 * @return
	 */
	public boolean isLocal() {
		return isLocal;
	}

	/**
	 * 设置否为本地调用否, true 为本地，false为远程调用
	 */
	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	/**
	 * 构造测试用的数据
	 * 
	 * @return
	 */
	private static QueueBean setupBean() {
		LogMain logMain = new LogMain("1", "2", "3", "4", 5,
				"ou1yihwefhkjsdahkjfhsdgfjsgkfbsjadfkhasgdfhslfjksghhijdflhskdjfljshdflsldh");
		QueueBean bean = new QueueBean();
		bean.addParam("fff", "aaaaa");
		bean.addParam("a", logMain);
		return bean;
	}

	/**
	 * 测试序列化
	 * 
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private static void testSerializable() throws IOException, ClassNotFoundException {
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		ObjectOutputStream objectOutput = new ObjectOutputStream(byteOutput);
		objectOutput.writeObject(setupBean());

		// Flushes the object stream so that all buffered bytes reach byteOutput before toByteArray
		// reads them.
		objectOutput.flush();
		byte[] bytes = byteOutput.toByteArray();
		// The compressed bytes become text through the UTF-8 charset, so they can be printed and
		// later turned back into the same bytes.
		String encoded = new String(ZipUtil.base64Compress(bytes), ConfigConstant.configKey_defaultEncode);
		System.out.println(encoded);

		// Reverses the steps: text to bytes with the same charset, then base64UnCompress, then
		// object deserialization.
		ByteArrayInputStream byteInput = new ByteArrayInputStream(
				ZipUtil.base64UnCompress(encoded.getBytes(ConfigConstant.configKey_defaultEncode)));
		ObjectInput objectInput = new ObjectInputStream(byteInput);

		// The object is read only to show that deserialization finishes without an exception.
		@SuppressWarnings("unused")
		QueueBean n = (QueueBean) objectInput.readObject();
	}

	/**
	 * 程序主入口
	 * 
	 * @param args
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static void main(String[] args) throws IOException, ClassNotFoundException {
	}

}
