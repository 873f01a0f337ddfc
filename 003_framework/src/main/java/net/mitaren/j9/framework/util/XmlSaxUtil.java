/*
 * Converts between XML text and nested maps with SAX: toMap drives an XmlSaxHandler that builds
 * maps from parse events, and toXml walks a map through appendObjectToXml into a
 * TransformerHandler that writes the text. Repeated sibling tags become lists when reading, and
 * lists become repeated tags when writing. One SAXParserFactory, set up once in the static block
 * with external entities turned off, serves both the handler's parse methods and a small
 * lock-guarded parser pool that getSAXParser hands out and reback takes back.
 */
package net.mitaren.j9.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import net.mitaren.j9.framework.core.exception.LogicException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <pre>
 * XML SAX操作工具
 * </pre>
 *
 * @file net.mitaren.j9.framework.util.XmlSaxUtil.java
 */
public class XmlSaxUtil {

	/**
	 * Built once and shared; feature settings apply to parsers created after they are set, so they
	 * must come before the first newSAXParser call.
	 */
	private static final SAXParserFactory parserFactory;

	private static final SAXTransformerFactory transfactory;

	/**
	 * Upper bound on idle parsers kept in cache; reback stops keeping parsers once the cache holds
	 * this many.
	 */
	private static int maxStoreSaxParserPoolSize;

	/**
	 * Idle parsers; only read or changed while lock is held.
	 */
	private static final LinkedList<SAXParser> cache;
	
	private static ReentrantLock lock;
	
	static{
		parserFactory = SAXParserFactory.newInstance();
		// 禁止解析外部实体
		try {
			// Stops entity references to outside resources from being fetched. If the parser
			// rejects one of these features, the exception also skips the setFeature calls after
			// it in this block.
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// 解析器不支持该特性
		}
		transfactory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
		
		maxStoreSaxParserPoolSize = 10 ;
		
		cache = new LinkedList<SAXParser>() ;
		
		lock = new ReentrantLock() ;
	}
	
	/**
	 * <pre>
	 * Sax解析早期掉从SAXParser的获取
	 * </pre>
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public static SAXParser getSAXParser() throws ParserConfigurationException, SAXException {

		// Holding the lock makes the check-and-remove on cache atomic, so two callers never get
		// the same pooled parser; when the pool is empty a new parser is created instead.
		lock.lock() ;

		SAXParser parser = null;
		
		try{
			
			if (cache.size() > 0) {
				parser =  cache.removeFirst();
			}else{
				parser = parserFactory.newSAXParser();
			}
			
		}finally{
			lock.unlock() ;
		}
		
		// The caller keeps this parser until it hands it to reback.
		return parser;
	}

	/**
	 * <pre>
	 * 返还 SAXParser 
	 * </pre>
	 * @param parser
	 */
	public static void reback(SAXParser parser){
		
		lock.lock() ;
		
		try{
			// With 10 parsers already pooled, a returned parser is simply not kept.
			if (maxStoreSaxParserPoolSize > cache.size()){
				cache.add(parser);
			}
			
		}finally{
			lock.unlock() ;
		}
		
	}

	/**
	 * <pre>
	 * XML字符串转换实体对象
	 * </pre>
	 * 
	 * @param xml
	 * @return
	 * @throws LogicException
	 */
	public static Map<String, Object> toMap(String xml) throws LogicException {
		return toMap(xml, null, null);
	}

	/**
	 * <pre>
	 * XML字符串转换实体对象
	 * </pre>
	 * 
	 * @param xml
	 * @return
	 * @throws LogicException
	 */
	public static Map<String, Object> toMap(String xml, String[] rowKeys, SaxCheckHandler checkHandler) throws LogicException {
		XmlSaxHandler xmlhandler = new XmlSaxHandler();
		// null, "" or "null" in any case gives an empty map without parsing.
		if (StringUtil.checkNullOrEmpty(xml)) {
			return new HashMap<String, Object>();
		}
		if (xmlhandler != null) {
			xmlhandler.setCheckHandler(checkHandler);
		}
		xmlhandler.setRowKey(rowKeys);
		try {
			// Any parse failure, including a SAXException thrown by the check handler, comes back
			// as LogicException.
			xmlhandler.parse(xml);
		} catch (Exception e) {
			throw LogicException.error("xml to map error", e);
		}
		// The map has a single key, the root tag, whose value is the text of a text-only root or
		// the map of its children; an empty root gives an empty map.
		return xmlhandler.getDataCache();
	}

	/**
	 * <pre>
	 * 根据流，获取流转换器 TransformerHandler 对象
	 * </pre>
	 * 
	 * @param out
	 * @param encode
	 * @return
	 * @throws TransformerConfigurationException
	 */
	public static TransformerHandler getTransformerHandler(OutputStream out, String encode) throws TransformerConfigurationException {
		TransformerHandler handler = transfactory.newTransformerHandler();
		Transformer transformer = handler.getTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, encode);
		transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
		handler.setResult(new StreamResult(out));
		return handler;
	}

	/**
	 * <pre>
	 * 对象转换XML字符串
	 * </pre>
	 * 
	 * @param map
	 * @param rootTag
	 * @param listTag
	 * @param encode
	 * @return
	 * @throws LogicException
	 */
	public static String toXml(Map<String, Object> map, String rootTag, String listTag, String encode) throws LogicException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerHandler handler = getTransformerHandler(out, encode);
			// One empty attribute set is reused for every element, so no written element carries
			// attributes.
			AttributesImpl attrs = new AttributesImpl();
			handler.startDocument();
			writeStart(handler, rootTag, attrs);
			// Entries are written in the map's iteration order; a HashMap gives no fixed order.
			for (Entry<String, Object> entry : map.entrySet()) {
				appendObjectToXml(entry.getKey(), entry.getValue(), listTag, handler, attrs);
			}
			writeEnd(handler, rootTag);
			handler.endDocument();
			// Decoding with the same encode given to the transformer turns the written bytes back
			// into text.
			return new String(out.toByteArray(), encode);
		} catch (UnsupportedEncodingException e) {
			throw LogicException.error("to xml error", e);
		} catch (SAXException e) {
			throw LogicException.error("to xml error", e);
		} catch (TransformerConfigurationException e) {
			throw LogicException.error("to xml error", e);
		}
	}

	/**
	 * 生成起始标签
	 * 
	 * @param handler
	 *            写入处理流
	 * @param element
	 *            标签名
	 * @param attrs
	 *            标签属性
	 * @throws SAXException
	 */
	public static void writeStart(TransformerHandler handler, String element, AttributesImpl attrs) throws SAXException {
		handler.startElement("", "", element, attrs);
	}

	/**
	 * 生成闭合标签
	 * 
	 * @param handler
	 *            写入处理流
	 * @param element
	 *            标签名
	 * @throws SAXException
	 */
	public static void writeEnd(TransformerHandler handler, String element) throws SAXException {
		handler.endElement("", "", element);
	}

	/**
	 * <pre>
	 * 添加 标签：值 的标签
	 * </pre>
	 * 
	 * @param element
	 * @param value
	 * @param attrs
	 * @param handler
	 * @throws SAXException
	 */
	public static void writeXmlValue(String element, String value, AttributesImpl attrs, TransformerHandler handler) throws SAXException {
		writeStart(handler, element, attrs);
		// value must not be null; it is written as one text node between the tags.
		handler.characters(value.toCharArray(), 0, value.length());
		writeEnd(handler, element);
	}

	/**
	 * <pre>
	 * 对象转换xml字符串
	 * 
	 * 【*】只支持Map，list，和实现了toString方法的对象，实体对象不支持！！
	 * </pre>
	 * 
	 * @param element
	 * @param obj
	 * @param listTag
	 * @param handler
	 * @param attrs
	 * @throws SAXException
	 */
	@SuppressWarnings("unchecked")
	public static void appendObjectToXml(String element, Object obj, String listTag, TransformerHandler handler, AttributesImpl attrs) throws SAXException {
		// A null value writes no element at all, not even an empty tag.
		if (obj == null) {
			return;
		}
		// A map becomes one element named element, with one child per entry written recursively.
		if (obj instanceof Map) {
			Map<String, Object> data = (Map<String, Object>) obj;
			writeStart(handler, element, attrs);
			for (Entry<String, Object> entry : data.entrySet()) {
				appendObjectToXml(entry.getKey(), entry.getValue(), listTag, handler, attrs);
			}
			writeEnd(handler, element);
		} else if (obj instanceof List) {
			List<Object> data = (List<Object>) obj;
			// List items are written as repeated elements named after the list's key, wrapped once
			// in listTag when it is set: key "item", list ["a","b"], listTag "items" gives
			// <items><item>a</item><item>b</item></items>. listTag is passed down, so nested lists
			// get wrapped too.
			boolean hasListTag = false;
			if (!StringUtil.checkNullOrEmpty(listTag)) {
				hasListTag = true;
				writeStart(handler, listTag, attrs);
			}
			for (Object object : data) {
				appendObjectToXml(element, object, listTag, handler, attrs);
			}
			if (hasListTag) {
				writeEnd(handler, listTag);
			}
		} else {
			@SuppressWarnings("rawtypes")
			Class clazz = obj.getClass();
			String value = null;
			// Types accepted by ClassUtil.isPrimitive go through ConvertUtil.toString; any other
			// object uses its own toString.
			if (ClassUtil.isPrimitive(clazz)) {
				value = ConvertUtil.toString(obj);
			} else {
				value = obj.toString();
			}
			if (value != null) {
				writeXmlValue(element, value, attrs, handler);
			}
		}
	}


	/**
	 * 让SAX XMLReader 将其XML解析到的内容发给一个类或手动过滤！
	 */
	public static class XmlSaxHandler extends DefaultHandler {

		/**
		 * 标签名寻址堆栈
		 */
		private Stack<String> stack;

		/**
		 * 层结构堆栈
		 */
		private LinkedList<Map<String, Object>> parentStack;

		/**
		 * 临时缓存父级对象
		 */
		private Map<String, Object> parentCache;

		/**
		 * 数据转换集合
		 */
		private Map<String, Object> dataCache;

		/**
		 * 节点检查处理器
		 */
		private SaxCheckHandler checkHandler;

		/**
		 * 哪些标签将强制作为一组
		 */
		private Set<String> rowKey;

		/**
		 * Set by startElement and cleared by every endElement.
		 */
		private String curTagKey;

		/**
		 * Text gathered since the current element started or since its last child ended.
		 */
		private String curTagValue;

		public XmlSaxHandler() {
		}

		public XmlSaxHandler(String targetUrl, SaxCheckHandler checkHandler) {
			this.checkHandler = checkHandler;
		}

		public XmlSaxHandler(SaxCheckHandler checkHandler) {
			this.checkHandler = checkHandler;
		}

		@Override
		public void startDocument() throws SAXException {
			// State is rebuilt per document so one handler can parse again. parentStack stays one
			// longer than stack: index d holds the map receiving elements at depth d, and index 0
			// receives the root.
			stack = new Stack<String>();
			parentStack = new LinkedList<Map<String, Object>>();
			parentStack.add(new HashMap<String, Object>());
			parentCache = null;
		}

		/**
		 * Each call creates a new parser from parserFactory rather than taking one from the pool.
		 */
		public void parse(String content) throws Exception {
			// The string's characters are parsed as they are, so a declared encoding changes nothing.
			parserFactory.newSAXParser().parse(new InputSource(new StringReader(content)), this);
		}

		public void parse(InputStream stream) throws Exception {
			parserFactory.newSAXParser().parse(stream, this);
		}

		/**
		 * <pre>
		 * 判断指定的标签是否已设定一定要生成一个数组
		 * </pre>
		 * 
		 * @param tagName
		 *            标签
		 * @return 是否强制生成数组
		 */
		private boolean isForceRow(String tagName) {
			if (stack.size() < 0) {
				return false;
			}
			// Only names given to setRowKey force a list; with none set, nothing does.
			if (rowKey != null && rowKey.contains(tagName)) {
				return true;
			}
			return false;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (checkHandler != null) {
				// The check handler sees the ancestor names before this element is pushed.
				// dataCache is set only when a root element closes, so it is null during a first
				// parse; throwing SAXException aborts the parse.
				checkHandler.check(stack, dataCache, uri, localName, qName, attributes);
			}
			curTagKey = qName;
			curTagValue = null;
			// Map that will receive this element, created for the first element at this depth and
			// reused for its later siblings.
			parentCache = parentStack.get(stack.size());
			if (parentCache == null) {
				// 新建一个
				parentCache = new HashMap<String, Object>();
				parentStack.set(stack.size(), parentCache);
			} else {
				if (parentCache.containsKey(curTagKey)) {
					// 存在相同的项
				}
			}
			stack.add(curTagKey);
			// Empty slot for this element's children, filled when its first child starts.
			parentStack.add(null);

		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// SAX may split one text run over several calls, so the pieces are joined; whitespace
			// is kept untrimmed.
			curTagValue = (curTagValue == null ? "" : curTagValue) + new String(ch, start, length);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Turns false when the closing element's map went into a list instead of straight
			// under its key. Text inside an element that also has child elements is dropped,
			// because curTagKey no longer matches.
			boolean isPut = true;
			String key = stack.pop();
			// startElement sets curTagKey and endElement clears it, so it still equals the popped
			// name only when no child element opened inside this one. That marks a text leaf.
			// Otherwise parentCache holds the children map of the element that is now closing.
			if (key.equals(curTagKey)) {
				// 不上移
				if (curTagValue != null) {
					// A repeated text tag turns its value into a list: <b>x</b><b>y</b> gives
					// b=[x, y]. A leaf with no text stores nothing.
					if (parentCache.containsKey(curTagKey)) {
						Object value = parentCache.get(curTagKey);
						if (value != null) {
							// 存在标签一样的，将值追加为列表
							List<Object> newList = null;
							if (value instanceof List) {
								newList = (List<Object>) value;
							} else {
								newList = new ArrayList<Object>();
								parentCache.put(curTagKey, newList);
								newList.add(value);
							}
							newList.add(curTagValue);
						}
					} else {
						// 新值
						parentCache.put(curTagKey, curTagValue);
					}
				}
			} else {
				// 上移
				Map<String, Object> pcache = parentStack.get(stack.size());
				// pcache is the map at the index this element's start used, i.e. the one receiving
				// it.
				if (pcache == null) {
					// 新建一个
					pcache = new HashMap<String, Object>();
					parentStack.set(stack.size(), pcache);
				} else {
					// 存在上层缓存对象
					Object value = pcache.get(key);
					// A second element with the same name turns the entry into a list of child
					// maps, e.g. two <c> siblings give c=[{...}, {...}].
					if (value != null) {
						List<Object> newList = null;
						if (!(value instanceof List)) {
							newList = new ArrayList<Object>();
							newList.add(value);
							pcache.put(key, newList);
						} else {
							newList = (List<Object>) value;
						}
						newList.add(parentCache);
						isPut = false;
					} else {
						// With no earlier entry, a row key still forces a one-item list, so
						// callers get a list even for a single element; text-only leaves are never
						// forced.
						if (isForceRow(qName)) {
							// 强制生成一个列表
							List<Object> newList = new ArrayList<Object>();
							pcache.put(key, newList);
							newList.add(parentCache);
							isPut = false;
						}
					}
					System.out.println();
				}

				if (isPut) {
					pcache.put(key, parentCache);
				}
				// Moving back up, parentCache becomes the map of the level still open, where the
				// parent's own end will find it.
				parentCache = pcache;
			}

			// 清值
			curTagKey = null;
			curTagValue = null;

			// Drops the closed element's children slot, keeping parentStack one longer than stack.
			parentStack.removeLast();
			if (stack.size() == 0) {
				// When the root closes, parentCache is the top-level map, which becomes the
				// result.
				this.dataCache = parentCache;
			}
		}

		@Override
		public void endDocument() throws SAXException {
		}

		public SaxCheckHandler getCheckHandler() {
			return checkHandler;
		}

		public void setCheckHandler(SaxCheckHandler checkHandler) {
			this.checkHandler = checkHandler;
		}

		/**
		 * A null or empty array keeps any row keys set earlier.
		 */
		public void setRowKey(String[] rowKeys) {
			if (rowKeys == null || rowKeys.length == 0) {
				return;
			}
			rowKey = new HashSet<String>();
			for (String key : rowKeys) {
				rowKey.add(key);
			}
		}

		public Map<String, Object> getDataCache() {
			return dataCache;
		}

	}

	/**
	 * sax 节点检查处理器
	 */
	public interface SaxCheckHandler {

		/**
		 * sax节点检查
		 */
		public void check(Stack<String> nodesStack, Map<String, Object> dataCache, String uri, String localName, String qName, Attributes attributes) throws SAXException;
	}
}
