/*
 * Turns XML gateway requests into service-method arguments, and turns service results and failures
 * back into XML. getBuildObject runs the nested SaxParseService over the request text. It rejects
 * documents whose root is not action, keeps the id, encrypt and errorDetail values found outside
 * _data, and collects each child of _data into dataCache as text, a map of child texts, or a list
 * of row maps. getParam then matches that cache to the configured parameter names or positions,
 * converts each value and runs its check handler. explain writes a ServiceApiResult under root and
 * result. buildErrorMsg writes errorId, errorTime and errorMsg, and falls back to a formatted
 * template when XML writing fails.
 */
package net.mitaren.j9.framework.core.gateway.support;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.TransformerHandler;

import net.mitaren.j9.framework.bean.GateWayServletResult;
import net.mitaren.j9.framework.bean.ServiceApiResult;
import net.mitaren.j9.framework.core.exception.GateWayException;
import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.core.exception.ParamBuildException;
import net.mitaren.j9.framework.core.exception.ResultBuildException;
import net.mitaren.j9.framework.core.gateway.ActionHandler;
import net.mitaren.j9.framework.core.gateway.CheckHandlerData;
import net.mitaren.j9.framework.core.gateway.ServiceApiData;
import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.util.BeanUtil;
import net.mitaren.j9.framework.util.ClassUtil;
import net.mitaren.j9.framework.util.ConvertUtil;
import net.mitaren.j9.framework.util.StringUtil;
import net.mitaren.j9.framework.util.XmlSaxUtil;

import org.hibernate.JDBCException;
import org.hibernate.exception.SQLGrammarException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class XmlActionHandler<T extends DefaultHandler> implements ActionHandler<T> {

	/**
	 * Read once when the class loads and used both to write the TransformerHandler output and to
	 * decode its bytes back to a String, so the two agree.
	 */
	private static String encode = ConfigAbs.getConfig().getEncode();

	/**
	 * Fallback error body used when SAX writing fails: {0} takes the error id, {1} the time and
	 * {2} the joined messages, filled in by StringUtil.format.
	 */
	private static final String msgTemplate = "<root><errorId>{0}</errorId><errorTime>{1}</errorTime><errorMsg><msg>{2}</msg></errorMsg></root>";

	/**
	 * Writes a result element only when the result holds at least one key, with one child per key
	 * produced by writeData; a null result gives null rather than an empty document.
	 */
	public String explain(ServiceApiResult result) throws SAXException, TransformerConfigurationException {
		if (result == null) {
			return null;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		TransformerHandler hd = XmlSaxUtil.getTransformerHandler(out, encode);

		hd.startDocument();

		String rootTagName = "root";
		AttributesImpl attr = new AttributesImpl();

		Set<String> resultKeys = result.getResultKeys();

		XmlSaxUtil.writeStart(hd, rootTagName, attr);
		if (resultKeys.size() > 0) {// create xml package bean data.
			XmlSaxUtil.writeStart(hd, "result", attr);
			for (String resultKey : result.getResultKeys()) {
				Object item = result.getResult(resultKey);
				this.writeData(resultKey, item, attr, hd);
			}
			XmlSaxUtil.writeEnd(hd, "result");
		}

		XmlSaxUtil.writeEnd(hd, rootTagName);
		hd.endDocument();

		// An unknown encoding is reported as a TransformerConfigurationException, so explainResult
		// has only two failure types to map.
		byte[] bs = out.toByteArray();
		try {
			return new String(bs, encode);
		} catch (UnsupportedEncodingException e) {
			throw new TransformerConfigurationException("encode data error", e);
		}

	}

	/**
	 * Writes one result entry as an element named tagName, and a null value writes nothing, not
	 * even an empty element. A List becomes one row element per non-null item, with the item's
	 * properties as children. A value that ClassUtil treats as primitive becomes text, and any
	 * other object becomes child elements of its properties. For example, key users holding two
	 * beans gives users containing two row elements.
	 */
	private void writeData(String tagName, Object obj, AttributesImpl attr, TransformerHandler hd) throws SAXException {
		if (obj == null) {
			return;
		}
		// The same AttributesImpl is shared through the whole write, so it is emptied before each
		// start tag to keep stale attributes off this element.
		attr.clear();
		XmlSaxUtil.writeStart(hd, tagName, attr);

		if (obj instanceof List) {
			List<?> list = (List<?>) obj;
			for (Object item : list) {
				if (item == null) {
					continue;
				}
				attr.clear();
				XmlSaxUtil.writeStart(hd, "row", attr);
				this.writeData(item, attr, hd);

				XmlSaxUtil.writeEnd(hd, "row");
			}

		} else {
			if (ClassUtil.isPrimitive(obj.getClass())) {
				String str = ConvertUtil.toString(obj);
				hd.characters(str.toCharArray(), 0, str.length());
			} else {
				this.writeData(obj, attr, hd);
			}

		}

		XmlSaxUtil.writeEnd(hd, tagName);
	}

	/**
	 * Writes each property from BeanUtil.toMapAllDataLv as a child element holding its string
	 * form; properties whose string is null or empty are left out entirely.
	 */
	@SuppressWarnings("unchecked")
	private void writeData(Object obj, AttributesImpl attr, TransformerHandler hd) throws SAXException {
		if (obj == null) {
			return;
		}
		Map<String, Object> map = BeanUtil.toMapAllDataLv(obj, null, false);
		for (String prop : map.keySet()) {
			attr.clear();
			Object value = map.get(prop);
			String str = ConvertUtil.toString(value);

			if (StringUtil.checkNullOrEmpty(str)) {
				continue;
			}
			writeXmlValue(prop, str, attr, hd);
		}
	}

	/**
	 * value is read with toCharArray, so callers pass a non-null string; the error writers
	 * substitute an empty string for a null error id.
	 */
	private void writeXmlValue(String tagName, String value, AttributesImpl attr, TransformerHandler hd)
	        throws SAXException {
		XmlSaxUtil.writeStart(hd, tagName, attr);
		hd.characters(value.toCharArray(), 0, value.length());
		XmlSaxUtil.writeEnd(hd, tagName);
	}

	/**
	 * SAX handler that also serves as the parsed request: after parse returns, its fields hold the
	 * action id, encrypt value, errorDetail flag and parameter cache. Its state lives in plain
	 * fields, so one instance parses one document at a time.
	 */
	public static class SaxParseService extends DefaultHandler {

		/**
		 * Names of the open elements, innermost last; characters treats the top one as the tag its
		 * text belongs to.
		 */
		private Stack<String> lv;

		/**
		 * True from the start of _data to its end; it switches text handling from header fields to
		 * parameter data.
		 */
		private boolean isAnalysisData = false;

		private String actionId;

		private boolean errorDetail = false;

		private String encrypt;

		private Map<String, Object> dataCache;

		/**
		 * Map for the row that is open now; it joins its parameter's list when the row starts, so
		 * values put later already sit in the cache.
		 */
		private Map<String, Object> tmpMap;

		private boolean inRow = false;

		/**
		 * Depth relative to _data: -1 outside it, 0 on _data itself, 1 on a parameter element, 2
		 * or more below that.
		 */
		private int paramLv = -1;

		/**
		 * Name of the open depth-1 parameter element; it is cleared when that element closes, so a
		 * row outside any parameter fails.
		 */
		private String curParamName;

		// An element's text so far; SAX may hand it over in several pieces.
		private StringBuilder text;

		private SAXParser parser;

		/**
		 * The parser is kept in a field so getBuildObject can hand it back in its finally block.
		 */
		public void parse(InputSource is) throws Exception {
			parser = XmlSaxUtil.getSAXParser();
			parser.parse(is, this);
		}

		@Override
		public void startDocument() throws SAXException {
			// Collections are created here rather than in a constructor, so every callback depends
			// on a document having started.
			this.lv = new Stack<String>();
			this.dataCache = new HashMap<String, Object>();
			this.text = new StringBuilder();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
		        throws SAXException {
			// Only the first element is checked, so the root must be action (in any case); the
			// ParamBuildException travels inside a SAXException and getBuildObject unwraps it.
			if (lv.size() == 0 && !"action".equalsIgnoreCase(qName)) {
				throw new SAXException(ParamBuildException.error("Xml data did not begin with action tag."));
			}
			this.lv.add(qName);
			this.text.setLength(0);
			if ("_data".equalsIgnoreCase(qName)) {
				isAnalysisData = true;
			}

			// A row starts a new map and appends it at once to the list under the current
			// parameter, creating the list on the first row; two rows inside users give users ->
			// [map, map]. This runs before paramLv rises, so curParamName is still the enclosing
			// parameter.
			if ("row".equalsIgnoreCase(qName)) {
				inRow = true;
				tmpMap = new HashMap<String, Object>();
				if (StringUtil.checkNullOrEmpty(curParamName)) {
					throw new SAXException(new ParamBuildException("param name is null"));
				}
				List<Map<String, Object>> rows = (List<Map<String, Object>>) dataCache.get(curParamName);
				if (rows == null) {
					rows = new ArrayList<Map<String, Object>>();
					this.dataCache.put(curParamName, rows);
				}
				rows.add(tmpMap);

			}

			// _data itself also raises the depth, from -1 to 0, so only its direct children reach
			// 1 and become the current parameter.
			if (isAnalysisData) {
				this.paramLv = this.paramLv + 1;
				if (this.paramLv == 1) {
					curParamName = qName;
				}
			}

		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {

			// The depth is lowered before isAnalysisData is cleared, so closing _data returns
			// paramLv to -1.
			if (isAnalysisData) {
				this.paramLv = this.paramLv - 1;

			}
			if ("_data".equalsIgnoreCase(qName)) {
				isAnalysisData = false;
			}

			if ("row".equalsIgnoreCase(qName)) {
				inRow = false;
				tmpMap = null;
			}
			// After the pop the top is the parent; a parent of _data means a parameter just
			// closed, so its name stops being current.
			lv.pop();
			this.text.setLength(0);
			if (!lv.isEmpty()) {
				String parentTag = lv.lastElement();
				if ("_data".equalsIgnoreCase(parentTag)) {
					curParamName = null;
				}
			}

		}

		@SuppressWarnings("unchecked")
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// text holds all characters since the element opened, so each call sees the whole text
			// so far and overwrites earlier partial values with the fuller one.
			String tagName = lv.lastElement();
			String value = text.append(ch, start, length).toString();

			// Header values are read only outside _data, so parameters named id, encrypt or
			// errorDetail do not overwrite them.
			if (!isAnalysisData && "id".equalsIgnoreCase(tagName)) {
				this.setActionId(value);
			}
			if (!isAnalysisData && "encrypt".equalsIgnoreCase(tagName)) {
				this.encrypt = value;
			} else if (!isAnalysisData && "errorDetail".equalsIgnoreCase(tagName)) {
				this.errorDetail = ConvertUtil.toBoolean(value);
			}

			// Whitespace alone, such as indentation between elements, is no parameter data.
			if (isAnalysisData && value.trim().length() > 0) {
				if (inRow) {
					if (value != null) {
						tmpMap.put(tagName, value);
					}

				} else {
					if (value != null) {
						// Text directly inside a parameter element is stored as a string, e.g.
						// name with text x gives name -> "x".
						if (paramLv == 1) {
							this.dataCache.put(tagName, value);
						} else {
							// Deeper text goes into a map under the current parameter, keyed by
							// its own tag, so user containing age 3 gives user -> {age=3}. If the
							// parameter already holds a non-map value, such as its own text or a
							// row list, that value moves into the new map under the parameter's
							// name.
							Object cached = dataCache.get(curParamName);
							Map<String, Object> map = null;
							if (cached == null || (cached != null && !(cached instanceof Map))) {
								map = new HashMap<String, Object>();
								if (cached != null) {
									map.put(curParamName, cached);
									dataCache.remove(curParamName);
								}
								this.dataCache.put(curParamName, map);
							}
							if (map == null) {
								map = (Map<String, Object>) cached;
							}

							map.put(tagName, value);
						}
					}
				}

			}

		}

		public String getActionId() {
			return actionId;
		}

		public void setActionId(String actionId) {
			this.actionId = actionId;
		}

		public boolean isErrorDetail() {
			return errorDetail;
		}

		public void setErrorDetail(boolean errorDetail) {
			this.errorDetail = errorDetail;
		}

		public String getEncrypt() {
			return encrypt;
		}

		public void setEncrypt(String encrypt) {
			this.encrypt = encrypt;
		}

		public Map<String, Object> getDataCache() {
			return dataCache;
		}

		public SAXParser getParser() {
			return parser;
		}

		@Override
		public void endDocument() throws SAXException {
			// Only the tag stack is dropped; dataCache and the header fields stay because they are
			// read after parse returns. tmpMap is normally null already, since each row end resets
			// it.
			this.lv.clear();
			this.lv = null;
			if (tmpMap != null) {
				tmpMap.clear();
				tmpMap = null;
			}

		}

	}

	/**
	 * Empty input yields null instead of a handler. On failure the cause chain is searched, so a
	 * ParamBuildException raised in a callback reaches the caller unchanged; other failures are
	 * wrapped as parse xml error.
	 */
	@SuppressWarnings("unchecked")
	public T getBuildObject(String paramXmlData) throws ParamBuildException {
		if (StringUtil.checkNullOrEmpty(paramXmlData)) {
			return null;
		}
		SaxParseService service = new SaxParseService();
		try {
			InputSource is = new InputSource(new StringReader(paramXmlData));
			service.parse(is);
			return (T) service;
		}
		catch (Exception e) {
			Throwable cause = e.getCause();
			while (cause != null) {
				if (cause instanceof ParamBuildException) {
					throw (ParamBuildException) cause;
				}
				cause = cause.getCause();
			}
			throw ParamBuildException.error("parse xml error.", e);
		}
		finally {
			// Runs on success and on failure alike, handing the parser taken in parse back to
			// XmlSaxUtil.
			XmlSaxUtil.reback(service.getParser());
		}

	}

	public String getActionid(T param) throws ParamBuildException {
		return this.getService(param).getActionId();
	}

	/**
	 * Map targets accept only map values. A map for any other target is filled into a bean by
	 * BeanUtil.toBean, and anything else goes through ConvertUtil.convert, e.g. the text "3" for
	 * an Integer element class.
	 */
	@SuppressWarnings("unchecked")
	private Object convertParamData(Object value, Class<?> targetClass) throws ParamBuildException {
		if (Map.class.equals(targetClass) || Map.class.isAssignableFrom(targetClass)) {
			if (value instanceof Map) {
				return value;
			} else {
				throw ParamBuildException.error("Does not handle conversion type.");
			}
		} else {
			if (value instanceof Map) {
				return BeanUtil.toBean((Map<String, Object>) value, targetClass);
			} else {
				return ConvertUtil.convert(value, targetClass);
			}
		}
	}

	/**
	 * Null conversion results are dropped, so the list can end up shorter than its source.
	 */
	private void addPArray(List<Object> values, Object obj, Class<?> _class) throws ParamBuildException {
		Object p = this.convertParamData(obj, _class);
		if (p != null) {
			values.add(p);
		}
	}

	/**
	 * param must be the object returned by getBuildObject; anything else fails as an
	 * infrastructure error.
	 */
	private SaxParseService getService(T param) {
		if (param instanceof SaxParseService) {
			return (SaxParseService) param;
		} else {
			throw InfrastructureException.error("parse error.cannot construct a SaxParseService");
		}
	}

	/**
	 * Builds arguments in the order of the configured names. Each one is looked up by name, then
	 * by its index as a string ("0", "1", ...). An argument with no cached data stays null and
	 * skips its check handler.
	 */
	@SuppressWarnings("unchecked")
	public Object[] getParam(Class<?>[] paramTypes, ServiceApiData api, T param) throws ParamBuildException {

		SaxParseService service = this.getService(param);

		Map<String, Object> dataCache = service.getDataCache();

		String[] paramNames = api.getJsonParamNams();
		Class[] objClass = api.getParamObjectClass();

		CheckHandlerData[] handlers = api.getCheckHandlers();

		// Names and types must be present together or absent together; when both are absent the
		// result is an empty array.
		if ((paramTypes == null && paramNames != null) || (paramTypes != null && paramNames == null)) {
			throw ParamBuildException.error("Cache configuration error for paramNames and paramTypes do not match.");
		}
		Object[] paramsObject = new Object[paramNames == null ? 0 : paramNames.length];
		if (paramTypes != null && paramNames != null) {
			// A non-empty type list must match the names one to one; objClass and handlers are
			// read at the same index.
			if (paramTypes.length > 0 && paramTypes.length != paramNames.length) {
				throw ParamBuildException
				        .error("Cache configuration error for paramNames and paramTypes do not match  the number.");
			}
			for (int i = 0; i < paramNames.length; i++) {
				String paramName = paramNames[i];
				Class<?> _class = paramTypes[i];

				Class<?> classType = objClass[i];

				CheckHandlerData ch = handlers[i];

				Object obj = dataCache.get(paramName);
				if (obj == null) {
					obj = dataCache.get(String.valueOf(i));
				}
				if (obj != null) {
					// List parameters convert each element to the configured element class: a row
					// list gives one converted object per row, and a single value becomes a
					// one-element list.
					if (List.class.equals(_class) || List.class.isAssignableFrom(_class)) {
						List<Object> values = new ArrayList<Object>();
						if (obj instanceof List) {
							for (Object item : ((List<Object>) obj)) {
								addPArray(values, item, classType);
							}
						} else {

							addPArray(values, obj, classType);
						}

						paramsObject[i] = values;
					} else if (Map.class.equals(_class) || Map.class.isAssignableFrom(_class)) {
						if (obj instanceof Map) {
							paramsObject[i] = obj;
						} else {
							throw ParamBuildException.error("param [" + paramName
							        + "] data is primitive Could not be converted to Map data");
						}

					} else {
						// The configured object class, when present, takes precedence over the
						// declared parameter type.
						Class<?> classTmp;
						if(classType==null) {
							classTmp  = _class;
						}else {
							classTmp = classType;
						}
						
						paramsObject[i] = ConvertUtil.convert(obj, classTmp);
					}

					if (ch != null) {
						ch.doCheck(paramName, paramsObject[i]);
					}
				}

			}
		}

		return paramsObject;

	}

	/**
	 * Maps the two XML-writing failures of explain onto ResultBuildException and keeps the cause.
	 */
	public String explainResult(ServiceApiResult object) throws ResultBuildException {

		try {
			return this.explain(object);
		} catch (TransformerConfigurationException e) {
			throw ResultBuildException.error(" xml config error:", e);
		} catch (SAXException e) {
			throw ResultBuildException.error("build xml error:", e);
		}
	}

	/**
	 * Returns the text of the header encrypt element, or null when the request had none.
	 */
	public String getPassWord(T param) {
		return this.getService(param).getEncrypt();
	}

	/**
	 * False when the request had no errorDetail element, since the field starts out false.
	 */
	public Boolean getErrorDetail(T param) {
		return this.getService(param).isErrorDetail();
	}

	/**
	 * Each path returns a result flagged as an error: the full XML body when it can be written,
	 * otherwise the template filled with the original message and the writing failure's message.
	 */
	public GateWayServletResult buildErrorMsg(Exception e, String resultEncode, String errorId) {

		try {
			String data = buildErrorXml(e, errorId);
			GateWayServletResult result = new GateWayServletResult(data, resultEncode);

			result.setError(true);

			return result;
		} catch (TransformerConfigurationException e1) {
			e1.printStackTrace();
			String data = buildStaticErrorMsg(e, e1, errorId);
			GateWayServletResult result = new GateWayServletResult(data, resultEncode);

			result.setError(true);

			return result;
		} catch (SAXException e1) {

			e1.printStackTrace();
			String data = buildStaticErrorMsg(e, e1, errorId);
			GateWayServletResult result = new GateWayServletResult(data, resultEncode);

			result.setError(true);

			return result;
		}
	}

	/**
	 * Messages are inserted as they stand: error id E1 with messages bad and io gives errorId E1
	 * and msg "bad -- io".
	 */
	private String buildStaticErrorMsg(Exception e, Exception e1, String errorId) {
		return StringUtil.format(msgTemplate, errorId == null ? "" : errorId,
		        ConvertUtil.convert(new Date(), String.class, "yyyy-MM-dd HH:mm:ss"), e.getMessage() + " -- " + e1.getMessage());
	}

	/**
	 * Writes errorId (empty when null), errorTime in yyyy-MM-dd HH:mm:ss form and the errorMsg
	 * block, then decodes the bytes with the configured encoding.
	 */
	private String buildErrorXml(Exception e, String errorId) throws TransformerConfigurationException, SAXException {

		String rootTagName = "root";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerHandler hd = XmlSaxUtil.getTransformerHandler(out, encode);

		AttributesImpl attr = new AttributesImpl();

		hd.startDocument();
		XmlSaxUtil.writeStart(hd, rootTagName, attr);
		this.writeXmlValue("errorId", errorId == null ? "" : errorId, attr, hd);
		this.writeXmlValue("errorTime", ConvertUtil.convert(new Date(), String.class, "yyyy-MM-dd HH:mm:ss"), attr, hd);

		this.buildErrorMsg(hd, attr, e);
		XmlSaxUtil.writeEnd(hd, rootTagName);
		hd.endDocument();
		try {
			return new String(out.toByteArray(), encode);
		} catch (UnsupportedEncodingException e1) {
			throw new TransformerConfigurationException("encode data error", e1);
		}
	}

	private void writeErrorMsg(TransformerHandler hd, String value, AttributesImpl attr) throws SAXException {
		attr.clear();
		this.writeXmlValue("msg", value, attr, hd);

	}

	/**
	 * A ParamBuildException or ResultBuildException cause gives one msg of the form "outer --
	 * cause". Otherwise, for a GateWayException, the whole cause chain is walked: LogicException
	 * messages are written for every request, while SQL, JDBC and infrastructure details appear
	 * only when errorDetail is set. The gateway's own message comes last. Any other exception
	 * leaves errorMsg empty.
	 */
	private void buildErrorMsg(TransformerHandler hd, AttributesImpl attr, Exception ee)
	        throws SAXException, TransformerConfigurationException {

		XmlSaxUtil.writeStart(hd, "errorMsg", attr);
		Throwable e = ee.getCause();
		if (e instanceof ParamBuildException) {
			ParamBuildException pe = (ParamBuildException) e;
			this.writeErrorMsg(hd, ee.getMessage() + " -- " + pe.getMessage(), attr);
		} else if (e instanceof ResultBuildException) {
			ResultBuildException re = (ResultBuildException) e;
			this.writeErrorMsg(hd, ee.getMessage() + " -- " + re.getMessage(), attr);
		} else if (ee instanceof GateWayException) {
			GateWayException gwe = (GateWayException) ee;

			String msg = gwe.getMessage();
			Boolean errorDetail = gwe.isErrorDetail();
			while (e != null) {
				if (e instanceof LogicException) {
					this.writeErrorMsg(hd, e.getMessage(), attr);
				}
				if (errorDetail != null && errorDetail) {
					if (e instanceof SQLException) {
						SQLException se = (SQLException) e;
						while (se != null) {
							this.writeErrorMsg(hd, "[SQLException]-sqlErrorCode:" + se.getErrorCode() + ",SQLState:"
							        + se.getSQLState() + ",localizedMessage:" + se.getLocalizedMessage(), attr);
							se = se.getNextException();
						}
					}

					// Hibernate's SQLGrammarException is itself a JDBCException, so the else-if
					// keeps it from being written twice; both branches then list the chained
					// SQLExceptions.
					if (e instanceof SQLGrammarException) {
						SQLGrammarException se = (SQLGrammarException) e;

						this.writeErrorMsg(hd, new StringBuilder().append("[SQLGrammarException]-sql:")
						        .append(se.getSQL()).append("\n").append("sqlErrorCode:").append(se.getErrorCode())
						        .append(",SQLState:").append(se.getSQLState()).append(",localizedMessage:")
						        .append(se.getLocalizedMessage()).toString(), attr);

						SQLException sqlException = se.getSQLException();
						while (sqlException != null) {
							this.writeErrorMsg(hd,
							        "sqlErrorCode:" + sqlException.getErrorCode() + ",SQLState:" + sqlException.getSQLState()
							                + ",localizedMessage:" + sqlException.getLocalizedMessage(), attr);
							sqlException = sqlException.getNextException();
						}

					} else if (e instanceof JDBCException) {
						JDBCException se = (JDBCException) e;
						this.writeErrorMsg(hd, "[JDBCException]sql:" + se.getSQL() + "sqlErrorCode:" + se.getErrorCode()
						        + ",SQLState:" + se.getSQLState() + ",localizedMessage:" + se.getLocalizedMessage(),
						        attr);

						SQLException sqlException = se.getSQLException();
						while (sqlException != null) {
							this.writeErrorMsg(hd,
							        "sqlErrorCode:" + sqlException.getErrorCode() + ",SQLState:" + sqlException.getSQLState()
							                + ",localizedMessage:" + sqlException.getLocalizedMessage(), attr);
							sqlException = sqlException.getNextException();
						}

					}

					if (e instanceof InfrastructureException) {
						this.writeErrorMsg(hd, e.getMessage(), attr);
					}
				}

				// The loop ends when the chain runs out, and each level can add several msg
				// elements.
				e = e.getCause();
			}

			this.writeErrorMsg(hd, msg, attr);

		}
		XmlSaxUtil.writeEnd(hd, "errorMsg");
	}

}
