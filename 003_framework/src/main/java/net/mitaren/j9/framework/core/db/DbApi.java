/*
 * Wraps Hibernate sessions, looked up per Spring bean id, so that callers can pass keyed parameter
 * maps instead of hand-built queries. Map keys are turned into condition text, bound parameters,
 * Criteria restrictions, paging limits and count queries. For statements, fixHSql rewrites the
 * text from condition keys and ::KEY tags, buildQuery or buildSQLQuery creates the query, and
 * applyHQL binds parameters and paging. FlipInfo then receives the total and the rows. The code
 * also runs saves, merges, updates and deletes with an immediate flush, JDBC batches and stored
 * procedure calls through doWork. Shared state: one cached instance per bean id, a lazily resolved
 * SessionFactory, thread-context entries for the PO name and a memory snapshot, and a per-thread
 * flag that decides whether null entities throw.
 */
package net.mitaren.j9.framework.core.db;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.core.log.EventLogRecode;
import net.mitaren.j9.framework.core.log.EventLogRecode.EventsObject;
import net.mitaren.j9.framework.core.log.LogFactory;
import net.mitaren.j9.framework.core.thread.ThreadContext;
import net.mitaren.j9.framework.util.BeanUtil;
import net.mitaren.j9.framework.util.ClassUtil;
import net.mitaren.j9.framework.util.ConvertUtil;
import net.mitaren.j9.framework.util.SpringContextUtil;
import net.mitaren.j9.framework.util.StringUtil;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SQLCriterion;
import org.hibernate.jdbc.Work;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.EmbeddedComponentType;
import org.hibernate.type.Type;
import org.slf4j.Logger;

/**
 * 数据持久层API,提供对Hibernate的使用调用封装工具类
 * <p>
 * 提供对PO、HQL及SQL的查询与执行支持，以及存储过程和批量SQL的执行支持。
 */
public final class DbApi {
	private static final Logger log = LogFactory.getLogger(DbApi.class); 
	/**
	 * Thread-context key where buildCriteria stores the entity name. The next logStart call reads
	 * it through getPoName, which also clears it.
	 */
	private static final String TMP_PO_NAME_FLAG = "_T_P_N_F";
	/**
	 * Thread-context key holding the {totalMemory, freeMemory, millis} array that
	 * getStartMemoryStatus saves and getEndMemoryStatus diffs and clears.
	 */
	private static final String TMP_MM_FLAG = "_T_M_F";
	
	/**PO查询时附加的SQL条件的KEY*/
	public final static String entitySqlWhereFlag = "_sql_fix";
	/**
	 * Map key used in CallableStatementWork when an output parameter returns a plain value rather
	 * than a ResultSet; the value becomes a one-entry row under this name.
	 */
	public final static String procOutPutDefaultFieldName = "output";
	/**语句中以该前缀加KEY的部分会被替换为对应的参数值*/
	public final static String sqlSecFix = "::";
	/**
	 * Regex-escaped form of condiValR, needed because the placeholder is replaced with
	 * String.replaceAll.
	 */
	private static final String condiValRegexFlag = "\\$v";
	/**条件值表达式中的值占位符*/
	public final static String condiValR = "$v";
	/**
	 * Regex-escaped form of sqlWhereFix, used with replaceAll in fixHSql.
	 */
	private static final String sqlWhereFixFlag = "\\{\\$condi\\}";
	/**SQL或HQL中拼接条件的插入位置标记*/
	public final static String sqlWhereFix = "{$condi}";
	/**PO查询中需要移除的条件KEY集合的存放KEY*/
	public final static String poCondiRemoveKey = "__removeKey";
	
	/**AS别名支持{as:}*/
	private static final Pattern condiKeyAlias = Pattern.compile("\\{as:([.\\w_]*)\\}");
	
	/**对批量的SQL进行关键字提取*/
	private static final Pattern batchCondiKeyFind = Pattern.compile("(:[\\w_]*)");
	
	/**自定义SQLCriterion匹配正则表达式*/
	private static final String SQLCriterionExFlagS = "\\{sqlc:([.\\w_]*)(?:[;])?([aA][nN][dD])?\\}";
	/**
	 * Group 1 is the property text and group 2 the optional trailing "and"; a key matching this
	 * carries a SQLCriterionEx value.
	 */
	private static final Pattern SQLCriterionExFlag = Pattern.compile(SQLCriterionExFlagS);
	/**
	 * The fix*Criterion methods rewrite {alias:x}: the SQL and HQL variants replace it with x, and
	 * the PO variant replaces it with the literal {alias} that Hibernate's sqlRestriction expands
	 * to the root alias.
	 */
	private static final Pattern sqlcriterionAliasFixFlag = Pattern.compile("\\{alias:([.\\w_]*)\\}");
	/**
	 * Matches ":name" followed by optional spaces and then a comma or closing parenthesis; group 2
	 * keeps that delimiter. For example "call p(:a, :b)" becomes "call p(?, ?)". A name followed
	 * by any other character is neither numbered nor replaced.
	 */
	private static final String sqlspFixFlagS = "(?:\\:)([\\w_]*)[ ]*([,)])";
	/**对:替换成?全匹配*/
	private static final String sqlspReplaceFlagS = "?$2";
	public static final Pattern sqlspFixFlag = Pattern.compile(sqlspFixFlagS);
	/**SQL方式的条件片段{s:}*/
	private static final Pattern sqlcriterionSqlFix = Pattern.compile("\\{(?:[^s]:[.\\w_ ]*[ ]*,[ ]*)*s:([.\\w_ ]*)(?:[ ]*,[ ]*[^s]:[.\\w_ ]*)*\\}");
	/**HQL方式的条件片段{h:}*/
	private static final Pattern sqlcriterionHqlFix = Pattern.compile("\\{(?:[^h]:[.\\w_ ]*[ ]*,[ ]*)*h:([.\\w_ ]*)(?:[ ]*,[ ]*[^h]:[.\\w_ ]*)*\\}");
	/**PO方式的条件片段{p:}*/
	private static final Pattern sqlcriterionPoFix = Pattern.compile("\\{(?:[^p]:[.\\w_ ]*[ ]*,[ ]*)*p:([.\\w_ ]*)(?:[ ]*,[ ]*[^p]:[.\\w_ ]*)*\\}");
	
	/**查找语句中:后的参数名*/
	private static final Pattern condiParamFindReq = Pattern.compile("\\:([\\w_.]*)");
		
	/**表行计数命名定义*/
	private static final String CountFieldName = "ROW_COUNT__";
	
	/**表行计数表命定义*/	
	private static final String CountTableName = "ROW_COUNT_TABLE__";
	
	/**以此开头的KEY只做::替换,不作为条件**/
	private static final String sqlFixOnlyFlag = "#";
	

	/**HIBERNATE__HQL的仅条件支持符，为后面所有字符 */
	public static final String hibernateQlCondi = ":";
	
	/**条件类型存放KEY*/
	public static final String condiTypesKey = "condi_type_key__";
	
	/** 条件KEY表达式：字段[操作符]值表达式 */
	private static final Pattern condiRegex = Pattern.compile("([\\w.]*)\\s*\\[\\s*([\\w=<>!]*)\\s*\\](.*)?");
	
	/**判断HQL是否返回实体**/		                        
	private static final Pattern hqlEntityCheck = Pattern.compile("^\\s*([sS][eE][lL][eE][cC][tT]\\s++new\\s++(\\w++\\.?)++\\s*\\(|[fF][rR][oO][mM])");
	
	/**语句不为查询，不执行分页等的操作*/	                        
	private static final Pattern queryCheckUpdate = Pattern.compile("^\\s*([uU][pP][dD][aA][tT][eE]|[dD][eE][lL][eE][tT][eE]|[iI][nN][sS][eE][rR][tT])");
	
	/**计数查询时替换from之前的查询部分*/
	private static final Pattern hqlCountReplaceRegex = Pattern.compile("([\\w\\s!@#$%^&*\\(\\),\\.\\?`\\-_=+]*[fF][rR][oO][mM] )");
	
	/**条件KEY在按串中解析位置**/
	private static final int condiKeyFlag=1;
	/**条件标识在解析串中位置**/
	private static final int condiFixFlag=2;
	/**条件值表达式在解析串中位置**/
	private static final int condiFixPat=3;
	/**临时BEAN关联数据存储FLAG值**/
	private static final String tmpDataFlag="tmp_data_";
	/**DB类的实例列表**/
	private final static Map<String,DbApi> instances = new HashMap<String, DbApi>();
	/**默认采用的SPRING数据管理BEANID*/
	private static final String defaultSupportBeanId="sessionFactory";
	
	/**
	 * Static, so the flag is per thread and shared by every DbApi instance; an unset value reads
	 * as false in isEntityCheckNull.
	 */
	private static final ThreadLocal<Boolean> entityCheckNull = new ThreadLocal<Boolean>();
	
	/**SPRING中的SessionFactory BEANID*/
	private String supportBeanId;
	
	/**
	 * Resolved from Spring on the first getSession call and then reused by this instance.
	 */
	private SessionFactory sessionFactory;

	private DbApi(){
		// The no-argument form binds to the "sessionFactory" bean id.
		this.supportBeanId = DbApi.defaultSupportBeanId;
	}
	
	private DbApi(String supportBeanId){
		this.supportBeanId = supportBeanId;
	}
	
	/**
	 * 获取到默认支持BEAN的DBAPI实例
	 * 
	 * @return
	 */
	public static DbApi getInstance(){
		return getInstance(DbApi.defaultSupportBeanId);
	}
	
	/**
	 * 获取到指定支持BEAN的DBAPI实例
	 * 
	 * @param supportBeanId
	 * @return
	 */
	public static synchronized DbApi getInstance(String supportBeanId){
		// The whole method is synchronized, which keeps the plain HashMap consistent and yields
		// exactly one instance per bean id.
		DbApi rt = DbApi.instances.get(supportBeanId);
		if(rt == null){
			rt = new DbApi(supportBeanId);
			DbApi.instances.put(supportBeanId, rt);
		}
		return rt;
	}
	
	/**
	 * 获取到数据库连接对象 的Session操作对象。<br>
	 * 
	 * @param isTry
	 *            为true时不检查当前是否处于Spring管理的数据库连接中
	 * @return
	 */
	private Session getSession(Boolean isTry) {
		// A null or false isTry first runs _aopLock, which throws unless the current thread is
		// marked as running inside a Spring-managed connection for this bean id.
		if (isTry == null || !isTry) {
			this._aopLock();
		}
		
		if (sessionFactory == null) {
			sessionFactory = (SessionFactory) SpringContextUtil.getBean(supportBeanId);
		}

		// getCurrentSession gives the session bound to the current context, so every call within
		// one managed unit of work sees the same session.
		return sessionFactory.getCurrentSession();
	}
	
	/**
	 * 获取到数据库连接对象 的Session操作对象。<br>
	 * 
	 * @return
	 */
	private Session getSession() {
		// Every public operation goes through this overload, so the Spring guard is always
		// checked.
		return getSession(false);
	}
	
	
	
	
	/**
	 * Runtime reports bytes, and the array is left in the thread context so the matching
	 * getEndMemoryStatus can compute deltas and the elapsed time.
	 */
	@SuppressWarnings("rawtypes")
	private String getStartMemoryStatus(){
		long[] rt = new long[]{Runtime.getRuntime().totalMemory() ,Runtime.getRuntime().freeMemory(),System.currentTimeMillis()};
		String rs = ",tm:["+rt[0]+"],fm:["+rt[1]+"]";
		ThreadContext.putThreadContext(TMP_MM_FLAG,rt);
		return rs;
	}
	
	@SuppressWarnings("rawtypes")
	private String getEndMemoryStatus(){
		long[] tmpDt = (long[])ThreadContext.getThreadContext(TMP_MM_FLAG);
		if(tmpDt != null){
			long tm = Runtime.getRuntime().totalMemory();
			long fm = Runtime.getRuntime().freeMemory();
			// Deltas are start minus end. For example, free memory of 500 bytes at start and 300
			// at end prints fm difference 200.
			String rs = ",tm:["+tm+"],fm:["+fm+"] 差值->tm:["+(tmpDt[0] - tm)+"],fm:["+(tmpDt[1] - fm)+"],use time:["+(System.currentTimeMillis() - tmpDt[2])+"]";
			// Clearing the entry makes a logEnd without a prior start snapshot print an empty
			// string instead of stale numbers.
			ThreadContext.putThreadContext(TMP_MM_FLAG,null);
			return rs;
		}
		return "";
	}
	
	private void print(String s){
		if(log.isDebugEnabled()){
			log.debug(s);
		}
	}
	
	/**
	 * Returns an event object only when event logging is active and the current action log
	 * supplies one. Otherwise it prints a memory snapshot at debug level and returns null. When
	 * EventLogRecode.isSkip() is true it returns null with no snapshot, and the later logEnd then
	 * prints an empty string.
	 */
	private EventsObject logStart(String type,String e){
		EventsObject rs=null;
		if(!EventLogRecode.isSkip())
		{
			if(EventLogRecode.isLoged()){
				EventLogRecode lg = EventLogRecode.getCurActionLog();
				if(lg != null){
					rs = lg.getDbEventObj(type, e);
				}
				if(rs != null){
					rs.startEvent();
				} 
				else{
					this.print(this.getStartMemoryStatus());
				}
			}else{
				this.print(this.getStartMemoryStatus());
			}
		}
		return rs;
	}
	
	/**
	 * A null event means logStart took the memory-snapshot path, so the closing figures are
	 * printed instead of ending an event.
	 */
	private void logEnd(EventsObject e){
		if(e != null){
			e.endEvent();
		}
		else{
			this.print(this.getEndMemoryStatus());
		}		
	}
	
	private void putPoName(String name){
		ThreadContext.putThreadContext(TMP_PO_NAME_FLAG, name);
	}
	
	private String getPoName(){
		String rt=null;
		// The finally block clears the name even if the cast fails, so a later log call never
		// reuses an old entity name.
		try{
			rt = (String)ThreadContext.getThreadContext(TMP_PO_NAME_FLAG);
		}
		finally{
			ThreadContext.putThreadContext(TMP_PO_NAME_FLAG, null);
		}
		return rt;
	}
					
	
	
	/**
	 * 执行HQL处理
	 * @param hql
	 * @param param 
	 * @return 返回受影响的条数
	 */
	@SuppressWarnings("rawtypes")
	public <T> int executeHQL(String hql,Map<T,Object> param) {
		// The event is logged with the caller's text, before fixHSql expands condition keys and
		// ::KEY tags.
		EventsObject ue = this.logStart("HQL-EXECUTE",hql);
		// fixHSql may add entries to param: the condi_type_key__ types map and tmp_data_ copies of
		// renamed conditions. Condition values with a value expression are rewritten in place.
		hql = this.fixHSql(hql,param);
		Query query = this.buildQuery(hql,param,null,null);
		int i=query.executeUpdate();
		this.logEnd(ue);
		// Removes only the tmp_data_ entries added by fixHSql; the types map and any rewritten
		// values stay in the caller's map.
		clearTmpDataMap(param);
		return i;
	}
	
	
	/**
	 * 执行SQL进行修改处理
	 * @param sql
	 * @param param 
	 * @return 返回受影响的条数
	 */
	@SuppressWarnings("rawtypes")
	public <T> int executeSQL(String sql,Map<T,Object> param) {
		
		EventsObject ue = this.logStart("SQL-EXECUTE",sql);
		sql = this.fixHSql(sql,param);		
		// No scalars or entities, so applySQL sets the map transformer; executeUpdate only returns
		// the affected row count.
		SQLQuery query = this.buildSQLQuery(sql,param,null,null,null);
		int i=query.executeUpdate();
		this.logEnd(ue);
		clearTmpDataMap(param);
		return i;
	}
	
	
	/**
	 * 执行批量SQL的处理，SQL中的:KEY从每条数据的对应属性中取值
	 * 
	 * @param hql
	 * @param data
	 */
	
	public void executeSQLBatch(String hql, List<Object> data){
		// No conversions: each placeholder receives the raw property value of the data item.
		executeSQLBatch(hql, data, null);
	}
	
	
	public <T> Integer[] executeBatchSQLs(String[] sqls, Map<T,Object> param){
		// A null or empty array yields an empty result. Otherwise each statement runs separately
		// through executeSQL with the same map, so entries fixHSql adds for one statement are
		// still present for the next.
		if (sqls == null || sqls.length == 0 ){
			return new Integer[0];
		}
		Integer[] rt = new Integer[sqls.length];
		for(int i=0,nSize=sqls.length;i<nSize;i++){
			rt[i] = this.executeSQL(sqls[i], param);
		}
		return rt;
	}
	
	public <T> Integer[] executeBatchSQLs(List<String> sqls, Map<T,Object> param){
		// List form of the same loop; counts come back in list order.
		if (sqls == null || sqls.size() == 0 ){
			return new Integer[0];
		}
		Integer[] rt = new Integer[sqls.size()];
		for(int i=0,nSize=sqls.size();i<nSize;i++){
			rt[i] = this.executeSQL(sqls.get(i), param);
		}
		return rt;
	}
	

	
	/**
	 * 执行批量SQL的处理
	 * 
	 * @param hql
	 * @param data
	 * @param toTypes
	 *            KEY对应的值需要转换成的目标类型
	 */
	public void executeSQLBatch(String hql, List<Object> data,
			Map<String, Class> toTypes) {
		// Logged with the original text containing the :KEY names.
		EventsObject ue = this.logStart("批量SQL-EXECUTE",hql);
		String sql = hql;
		// Each pass finds the first ":name", replaces it with "?", and rescans the changed text
		// with a new matcher. For example "insert into t values(:id,:name)" becomes "insert into t
		// values(?,?)" with keys id,name in order.
		Matcher m = batchCondiKeyFind.matcher(sql);
		String keys = "";
		while (m.find()) {
			String s = m.group(1);
			sql = m.replaceFirst("?");
			m = batchCondiKeyFind.matcher(sql);
			keys = keys + (keys == "" ? "" : ",") + s.substring(1);
		}
		// With no placeholders there are no keys and no values are bound per row.
		String[] keyNames = keys == "" ? new String[] {} : keys.split(",");
		// Parallel to keyNames; an entry stays null when no type map is given or the key is
		// absent, and SQLBatchWork then binds the unconverted property value.
		Class[] toType = new Class[keyNames.length];
		if (toTypes != null) {
			for (int i = 0; i < toType.length; i++) {
				toType[i] = toTypes.get(keyNames[i]);
			}
		}
		// Runs on the session's JDBC connection, so the batch shares the current transaction.
		this.getSession().doWork(new SQLBatchWork(sql, data, keyNames, toType));
		this.logEnd(ue);
	}

	/**
	 * 按主键查询对象
	 * @param bean
	 *            实体类
	 * @param id
	 *            主键值
	 * @return 返回查询到的数据，null表示未找到
	 */
	@SuppressWarnings("unchecked")
	public <T> T findByPK(Class<T> bean,Serializable id){
		// Session.get returns null when no row has this id.
		return (T)this.getSession().get(bean, id);	
	}
	

	/**
	 * 执行HQL的查询操作，可以接受翻页请求情况处理。<br>
	 * 如果传入了FLIPINFO翻页结构数据，会自动采用翻页处理，并且赋予查询总数据的值。<br>
	 * 
	 * @param hql
	 *            HQL串
	 * @param params
	 *            HQL执行参数，KEY为INT类型时按序号设置参数
	 * @param flipInfo
	 *            翻页支持
	 * @return 返回执行后的查询结果
	 */
	@SuppressWarnings("rawtypes")
	public <T> List queryHQL(String hql, Map<T,Object> params, FlipInfo flipInfo) {
		// Same query without any lock modes.
		return this.queryHQL(hql, params, flipInfo, null);
	}
	
	/**
	 * 执行HQL的查询操作，可以接受翻页请求情况处理。<br>
	 * 如果传入了FLIPINFO翻页结构数据，会自动采用翻页处理，并且赋予查询总数据的值。<br>
	 * 
	 * @param hql
	 *            HQL串
	 * @param params
	 *            HQL执行参数
	 * @param flipInfo
	 *            翻页支持
	 * @param lockModes
	 *            锁方式
	 * @return 返回执行后的查询结果
	 */
	@SuppressWarnings({ "rawtypes" })
	public <T> List queryHQL(String hql, Map<T,Object> params, FlipInfo flipInfo,
			Map<String, LockMode> lockModes) {
		
		EventsObject ue = this.logStart("HQL-QUERY",hql);		
		// fixHSql runs first so the condition keys and ::KEY values are in the text;
		// fixHqlCriterion then keeps the h: part of each fragment tag and resolves {alias:x}.
		hql = this.fixHqlCriterion(this.fixHSql(hql,params));
		// Statements starting with update, delete or insert get no paging and no count query.
		Matcher m = queryCheckUpdate.matcher(hql);
		FlipInfo tmp = null;
		if(!m.find()){
			// An explicit flipInfo argument wins; otherwise the params entry webCtxFlipFlag__ is
			// used.
			tmp = this.findFlipInfo(params,flipInfo);
		}
		
		if(tmp != null && tmp.isNeedTotal()){
			// The greedy prefix ends at the last "from " reached before a character outside its
			// class, such as ':' or a quote. For example "select a.x from A a where a.y=:v"
			// becomes " from A a where a.y=:v" before the count select is put in front.
			m = hqlCountReplaceRegex.matcher(hql);
			String countHql = hql;
			if(m.find()){
				countHql = m.replaceFirst(" from ");
			}
			m=null;
			
			// The count runs with the same parameters but without paging or locks. The alias
			// ROW_COUNT__ with a map transformer lets the total be read by name.
			Query query = this.buildQuery("select count(*) as " + CountFieldName + " " + countHql, params, null, null);
			query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
			Map mt = (Map)query.uniqueResult();
			tmp.setTotal(ConvertUtil.toLong(mt.get(CountFieldName)));
		}
		
		// Built a second time with tmp, so startNo and size limit the rows actually returned.
		Query query = this.buildQuery(hql,params,tmp,lockModes);
		
		List result = query.list();
		if(ue != null){
			ue.setSize(result.size());
		}
		this.logEnd(ue);
		if(tmp != null){
			// The page rows are stored in the FlipInfo as well as returned.
			tmp.setData(result);
		}
		clearTmpDataMap(params);
		return result;
	}

	
	@SuppressWarnings("rawtypes")
	public List<Map<String, Object>> querySQL(String sql, FlipInfo flipInfo){
		// No parameters, scalars or entities; rows come back as column-name maps.
		return this.querySQL(sql, null, null, null, flipInfo);
	}
	
	@SuppressWarnings({ "rawtypes" })
	public List<Map<String, Object>> querySQL(String sql, List<Object> params, FlipInfo flipInfo){
		// List items are keyed by their 0-based index, and applyHQL binds Integer keys
		// positionally. A list [5, "x"] becomes {0:5, 1:"x"}.
		Map<Integer,Object> p = new HashMap<Integer,Object>();
		for(int i =  0 , nSize = params.size() ; i < nSize ; i++){
			p.put(i, params.get(i));
		}
		return this.querySQL(sql, p, null, null, flipInfo);
	}
	

	
	
	/**
	 * The FlipInfo is resolved here and passed on, so the inner call sets the total and map rows
	 * first. This method then overwrites the data with the converted beans.
	 */
	public <T,TYPE> List<TYPE> querySQL(String sql, Map<T,Object> params, FlipInfo flipInfo, Class<TYPE> typ){
		FlipInfo tmp = null;
		Matcher m = queryCheckUpdate.matcher(sql);
		if(!m.find()){
			tmp = this.findFlipInfo(params, flipInfo);
		}		
		List<Map<String, Object>> l = this.querySQL(sql, params, null, null, tmp);
		List<TYPE> rt = BeanUtil.toBeans(l, typ, null, true, false);
		if(tmp != null){
			tmp.setData(rt);
		}
		return rt;
	}

	//条件参数KEY中的webCtxFlipFlag__做为查询传递的FLIPINFO对象
	private FlipInfo findFlipInfo(Map params , FlipInfo flipInfo){
		if(flipInfo == null && params != null){
			flipInfo = (FlipInfo)params.get("webCtxFlipFlag__");
		}
		return flipInfo;
	}
	
	
	/**
	 * No parameter map, so only the explicit flipInfo can enable paging here.
	 */
	@SuppressWarnings({ "rawtypes" })
	public <T> List<T> querySQL(String sql, FlipInfo flipInfo, Class<T> typ){
		List<Map<String, Object>> l = this.querySQL(sql, null , null, null , flipInfo);
		List<T> rt = BeanUtil.toBeans(l, typ, null, true,false);
		if(flipInfo != null){
			flipInfo.setData(rt);
		}
		return rt;
	}

	/**
	 * 采用Criteria查询获得唯一的一个PO对象数据
	 * 
	 * @param poClass PO信息
	 * @param params 查询条件
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T> T findUniqueResult(Class<T> poClass, Map<String,Object> params) {
		// buildCriteria must run before logStart, because it records the entity name that logStart
		// reads and clears through getPoName.
		Criteria criteria = this.buildCriteria(poClass);
		criteria = this.applyCriteria(criteria, params, null, null,null,null);
		EventsObject ue = this.logStart("PO U QUERY", this.getPoName());
		// Hibernate returns null when nothing matches and throws when more than one row matches.
		Object rt =  criteria.uniqueResult();
		this.logEnd(ue);
		return (T)rt;
	}
	
	/**
	 * 采用Criteria查询获得唯一的一个PO对象数据
	 * 
	 * @param poClass 实体名
	 * @param params 查询条件<br>
	 *               KEY为{sqlc:(属性名);and}时，VALUE为SQLCriterionEx条件对象<br>
	 * @return
	 */
	public Object findUniqueResult(String poClass, Map<String,Object> params) {
		// Same flow with an entity name; buildCriteria records that name for the log entry.
		Criteria criteria = this.buildCriteria(poClass);
		criteria = this.applyCriteria(criteria, params, null, null,null,null);
		EventsObject ue = this.logStart("PO U QUERY", this.getPoName());
		Object rt =  criteria.uniqueResult();
		this.logEnd(ue);
		return rt;
	}

	public <T> Object queryHQLUniqueResult(String hql, Map<T,Object> param) {
		// Only fixHSql is applied here, so unlike queryHQL the h: fragment tags are left as
		// written.
		hql = this.fixHSql(hql, param);
		
		EventsObject ue = this.logStart("HQL-QUERYUniqueResult",hql);
		
		// buildQuery returns maps unless the statement starts with "from" or "select new X(".
		Query query = this.buildQuery(hql,param,null,null);
		Object rt = query.uniqueResult();
		clearTmpDataMap(param);
		this.logEnd(ue);
		return rt;
	}


	
	public <T> T querySQLUniqueResult(String sql, Class<T> toType){
		// With no parameter map the statement is used as written and nothing is bound.
		return querySQLUniqueResult(sql,null,toType);
	}
	
	public <T,TYPE> TYPE querySQLUniqueResult(String sql, Map<T,Object> param,Class<TYPE> toType){
		// The single-row map, or null, is converted into a toType instance by BeanUtil.
		return (TYPE) BeanUtil.toBean(querySQLUniqueResultMap(sql, param) ,toType,null,true,false);
	}
	
	@SuppressWarnings("rawtypes")
	public Map<String, Object> querySQLUniqueResultMap(String sql){
		return querySQLUniqueResultMap(sql,null,null);
	}
	
	@SuppressWarnings("rawtypes")
	public <T> Map<String, Object> querySQLUniqueResultMap(String sql, Map<T,Object> param){
		return querySQLUniqueResultMap(sql,param,null);
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	public <T> Map<String, Object> querySQLUniqueResultMap(String sql,Map<T,Object> param, Map<String, Type> scalars) {
		
		// As in queryHQLUniqueResult, only fixHSql is applied and the s: fragment tags are not
		// resolved.
		sql = this.fixHSql(sql, param);
		EventsObject ue = this.logStart("SQL-QUERYUniqueResult",sql);
		
		// With no entities, applySQL sets ALIAS_TO_ENTITY_MAP, so the unique row is a column-name
		// map.
		SQLQuery query = this.buildSQLQuery(sql, param, scalars, null, null);
		
		Map<String,Object> rt = (Map<String, Object>) query.uniqueResult();
		clearTmpDataMap(param);
		this.logEnd(ue);
		return rt;
	}

	

	@SuppressWarnings("rawtypes")
	public <T> List<Map<String, Object>> querySQL(String sql,
			Map<T,Object> params, FlipInfo flipInfo) {
		// Delegates with no scalars and no entities.
		return this.querySQL(sql, params, null, null, flipInfo);
	}

	@SuppressWarnings("rawtypes")
	public <T> List<Map<String, Object>> querySQL(String sql,
			Map<T,Object> params, Map<String, Object> entities, FlipInfo flipInfo) {
		// Delegates with entities, so rows are mapped to those entities instead of maps.
		return this.querySQL(sql, params, null, entities, flipInfo);
	}

	/**
	 * 执行SQL查询
	 * 
	 * @param sql
	 *            SQL串
	 * @param params
	 *            SQL执行参数
	 * @param scalars
	 *            KEY值为返回数据字段名称,VALUE值为该字段的数据类型
	 * @param entities
	 *            返回的实体类<br>
	 * @param flipInfo
	 *            翻页支持
	 * @return 查询的结果数据集合
	 */
	@SuppressWarnings({ "rawtypes", "unchecked"})
	public <T> List<Map<String, Object>> querySQL(String sql,
			Map<T,Object> params, Map<String, Type> scalars,
			Map<String, Object> entities, FlipInfo flipInfo) {
			
		// fixSqlCriterion keeps the s: part of each fragment tag after the condition keys have
		// been expanded.
		sql = this.fixSqlCriterion(this.fixHSql(sql,params));
		
		EventsObject ue = this.logStart("SQL-QUERY",sql);
		
		Matcher m = queryCheckUpdate.matcher(sql);
		FlipInfo tmp = null;
		if(!m.find()){
			tmp = this.findFlipInfo(params,flipInfo);
		}
		if(tmp != null && tmp.isNeedTotal()){
			// The whole statement is wrapped as a derived table. For example "select * from t"
			// becomes "select count(*) as ROW_COUNT__ from (select * from t) ROW_COUNT_TABLE__".
			SQLQuery query = this.buildSQLQuery("select count(*) as " + CountFieldName + " from (" + sql + ") " + CountTableName, params, null, null,null);
			query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
			Object mt = query.uniqueResult();
			// The total is set only when the count row arrives as a map, which the map transformer
			// set just above provides.
			if(mt instanceof Map){
				tmp.setTotal(ConvertUtil.toLong(((Map)mt).get(CountFieldName)));
			}
		}
		
		
		SQLQuery query = this.buildSQLQuery(sql, params, scalars, entities,tmp);
		// When entities are given, the elements are whatever addEntity produces rather than maps,
		// despite the declared element type.
		List<Map<String, Object>> result = query.list();
		if(ue != null){
			ue.setSize(result.size());
		}
		this.logEnd(ue);
		if(tmp != null){
			tmp.setData(result);
		}
		clearTmpDataMap(params);
		return result;
	}
	

	/**
	 * 执行存储过程<br>
	 * SQL中的参数采用 :参数名 的方式书写，参数名在params中时作为输入参数，在outParams中时作为输出参数。<br>
	 * 
	 * @param sql 执行的存储过程SQL
	 * @param params 输入参数，KEY为参数名
	 * @param outParams 输出参数，KEY为参数名，VALUE为java.sql.Types类型值
	 * @param isQuery 是否以查询方式执行
	 * @return 无输出参数时返回null，否则返回结果集及输出参数的数据
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List<List<Map<String,Object>>> executeProcSql(String sql, Map<String,Object> params, Map<String, Integer> outParams, boolean isQuery)
			throws HibernateException {
		// Names are numbered from 1 in order of appearance. A name in params becomes an input and
		// otherwise a name in outParams becomes an output; a name in neither gets no number. For
		// example "{call p(:a,:b)}" with params {a:1} and outParams {b:INTEGER} gives input [1,1]
		// and output [2,INTEGER].
		Matcher m = sqlspFixFlag.matcher(sql);
		int inCount=1;
		List<Object[]> inParams = new ArrayList<Object[]>();
		List<Integer[]> outParamDt = new ArrayList<Integer[]>();
		while(m.find()){
			String kk = m.group(1);
			if(params.containsKey(kk)){
				inParams.add(new Object[]{inCount++,params.get(kk)});
			}
			else if(outParams.containsKey(kk)){
				outParamDt.add(new Integer[]{inCount++,outParams.get(kk)});
			}
		}
		// 将 :参数名 替换成 ?
		sql=sql.replaceAll(sqlspFixFlagS, sqlspReplaceFlagS);
		m=null;
		/*按序号赋值**/
		
		List<List<Map<String,Object>>> rt;
		
		// Without outputs the input positions run 1..n without gaps, so position minus 1 indexes
		// the array; the delegate discards any rows and null is returned.
		if(outParamDt.size() == 0){
			Object[] values = new Object[inParams.size()];
			for(Object[] iv : inParams){
				values[ConvertUtil.toInteger(iv[0]) - 1] = iv[1];
			}
			this.executeProcSql(sql, values, isQuery);
			rt = null;
		}else{
			// With outputs, the returned list holds any query rows first and then one entry per
			// output parameter.
			rt = this.executeProcSql(sql, inParams, outParamDt, isQuery);
		}
		inParams = null;
		outParamDt = null;
		return rt;
	}
	
	/**
	 * 执行存储过程
	 * 
	 * @param sql            SQL来表达的存储过程
	 * @param inparm         数组第1位为参数序号(从1开始)，第2位为参数值
	 * @param outparm        数组第1位为参数序号(从1开始)，第2位为java.sql.Types类型值
	 * @param isQuery        是否以查询方式执行
	 * @return 返回结果集及输出参数的数据
	 * @throws HibernateException
	 */
	public List<List<Map<String,Object>>> executeProcSql(String sql, List<Object[]> inparm, List<Integer[]> outparm,
			boolean isQuery)
			throws HibernateException {
		EventsObject ue = this.logStart("EXECUTE PROC",sql);

		// The work object keeps the results itself, so they are read after doWork returns.
		CallableStatementWork run = new CallableStatementWork(sql, inparm, outparm, isQuery);
		this.getSession().doWork(run);
		this.logEnd(ue);
		return run.getRt();
	}

	/**
	 * 将结果集转换为以列名为KEY的MAP列表
	 * 
	 * @param rs
	 * @return
	 */
	@SuppressWarnings({ "unchecked" })
	public static List<Map<String, Object>> getRsData(ResultSet rs)
			throws SQLException {

		// Column names come from metadata on the first row only; an empty result set returns an
		// empty list without reading metadata. Rows are HashMaps keyed by getColumnName, so two
		// columns with the same name keep only the later value.
		List<String> columnNames = new ArrayList<String>();
		int columnCount = 0;
		List<Map<String, Object>> rt = new ArrayList<Map<String, Object>>();
		boolean first = true;

		while (rs.next()) {
			if (first) {
				first = !first;
				ResultSetMetaData metaData = rs.getMetaData();
				columnCount = metaData.getColumnCount(); // 结果字段集的个数
				for (int i = 1; i <= columnCount; ++i) {
					columnNames.add(metaData.getColumnName(i)); // 名称到结果字段集中
				}
			}
			Map<String, Object> rsValue = new HashMap<String, Object>();

			for (int j = 0; j < columnCount; ++j) {
				// JDBC columns are 1-based while the name list is 0-based.
				rsValue.put(columnNames.get(j), rs.getObject(j + 1));
			}
			rt.add(rsValue);
			rsValue = null;
		}
		return rt;
	}

	@SuppressWarnings({ "rawtypes" })
	public void evicts(List data){
		// Each object is detached from the current session, so later changes to it are not
		// flushed.
		for(Object o : data){
			this.getSession().evict(o);
		}
	}
	
	public void evict(Object o){
		this.getSession().evict(o);
	}
	
	/**
	 * 按序号传入参数执行存储过程
	 * @param sql
	 * @param values
	 * @param isQuery
	 * @throws HibernateException
	 */
	public void executeProcSql(String sql, Object[] values, boolean isQuery )
			throws HibernateException {
		
		EventsObject ue = this.logStart("EXECUTE NO PARAM PROC",sql);
		List<Object[]> inparm = new ArrayList<Object[]>();
		// Each value is wrapped in a one-element array; CallableStatementWork binds such entries
		// at list position i+1. No outputs are registered and any rows are discarded.
		for(Object v : values){
			inparm.add(new Object[]{v});
		}
		CallableStatementWork run = new CallableStatementWork(sql, inparm, null, isQuery);
		this.getSession().doWork(run);
		this.logEnd(ue);
	}

	private <T> SQLQuery buildSQLQuery(String hql, Map<T,Object> params,
			Map<String, Type> scalars, Map<String, Object> entities,
			FlipInfo flipInfo) {
		// Creates the native query on the current session and delegates binding, typing and paging
		// to applySQL.
		return this.applySQL(this.getSession().createSQLQuery(hql), params, scalars, entities, flipInfo);
	}

	@SuppressWarnings({ "rawtypes" })
	private <T> Query buildQuery(String hql, Map<T,Object> params,
			FlipInfo flipInfo, Map<String, LockMode> lockModes) {
		// Parameters are bound before the entity check. Statements starting with "from" or "select
		// new X(" keep their entity or constructor results; others become maps keyed by select
		// alias through ALIAS_TO_ENTITY_MAP.
		Query query = this.getSession().createQuery(hql);
		query = this.applyHQL(query,params,flipInfo,lockModes);
		Matcher m = hqlEntityCheck.matcher(hql);
		if(!m.find()){
			query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
		}
		return query;
	}
	
	
	/**
	 * 按参数中的条件KEY修正HSQL或SQL
	 * 
	 * @param hql
	 * @param params
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private <T> String fixHSql(String hql, Map<T,Object> params) {
		String rt = hql;
		// A null map leaves the text as given, including any {$condi} and ::KEY tags.
		if (params == null) {
			return rt;
		}
		// Collects generated clauses joined by " and ", to be put at {$condi} or appended at the
		// end.
		String hqls = "";
		// Values for renamed parameters are kept aside and added after the loop, because params
		// cannot be changed while its entries are being iterated.
		Map<String,Object> extraParams = new HashMap<String,Object>();
		// Also stores an empty types map under condi_type_key__ when none exists, so params must
		// be mutable. Types are keyed by the full condition key, such as "age[between]".
		Map<String,Type> ts = DbApi.findConditionType(params);
		for (Entry<T, Object> e : params.entrySet()) {
			Object key = e.getKey();
			// Non-String keys, such as positional Integer keys, are never condition keys and are
			// only bound later by applyHQL.
			if (key instanceof String) {
				// KEY为{sqlc:..}时用SQLCriterionEx的SQL替换语句中的标记
				Matcher sqlExMc = SQLCriterionExFlag.matcher((String)key);
				// The key is made into a regex by escaping its braces and letting the closing
				// brace follow an optional ";" and "and". For example key {sqlc:x} turns text
				// "{sqlc:x;and}" into " and " plus the SQLCriterionEx SQL; without ";and" only a
				// space is added.
				if(sqlExMc.find()){
					SQLCriterionEx ex = (SQLCriterionEx)e.getValue();
					rt = rt.replaceAll(((String) key).replace("{","\\{").replace("}","(?:;)?([aA][nN][dD])?\\}"), " $1 " + ex.getSql());
				}else{

					// KEY为 字段[操作符] 形式时拼接条件
					Matcher m = DbApi.condiRegex.matcher((String) key);
					// A {as:name} part anywhere in the key supplies the parameter name used
					// instead of the field name.
					Matcher mkAs = DbApi.condiKeyAlias.matcher((String) key);
					String as = null;
					if(mkAs.find()){as=mkAs.group(DbApi.condiKeyFlag);}
					// Keys without "[op]", such as plain "name", create no clause here; applyHQL
					// still binds them when the text contains ":name".
					if (m.find()) {
						String t = m.group(DbApi.condiFixFlag);
						String kk = m.group(DbApi.condiKeyFlag);
						if(StringUtil.checkNullOrEmpty(as)){as = kk;}
						// A dotted field gets a tmp_data_ name with dots turned into underscores.
						// For example "u.name[=]" binds ":tmp_data_u_name", which clearTmpDataMap
						// later removes. An undotted field uses the alias, or the field itself.
						String pk = kk.indexOf(".") > -1?DbApi.tmpDataFlag+as.replace(".","_"):as;
						String vv = m.group(DbApi.condiFixPat);
						// Only a two-element Object[] produces a clause; any other value leaves
						// the key without a condition. For example "age[between]" with {10,20}
						// adds "age between :tmp_data_age1 and :tmp_data_age2" with both values
						// and any registered type copied.
						if("between".equalsIgnoreCase(t)){
							if(e.getValue() != null && e.getValue() instanceof Object[]){
								Object[] v = (Object[]) e.getValue();
								if(v.length == 2){
									String ks1 = DbApi.tmpDataFlag + as.replace(".","_") + 1;
									String ks2 = DbApi.tmpDataFlag + as.replace(".","_") + 2;
									hqls = hqls + (hqls.length() == 0 ? "" : " and ") + kk + " " + t + " " + " :" + ks1 + " and " + " :" + ks2;
									extraParams.put(ks1, v[0]);
									extraParams.put(ks2, v[1]);
									if(ts.get(key) != null){
										ts.put(ks1, ts.get(key));
										ts.put(ks2, ts.get(key));
									}
								}
							}
						}else if("in".equalsIgnoreCase(t)){
							// For example "status[in]" adds "status in (:status)". The value is
							// copied only when the name was changed, because applyHQL binds the
							// original key under its field name.
							hqls = hqls + (hqls.length() == 0 ? "" : " and ") + kk + " " + t + " " + "(:" + pk + ")";
							if(!pk.equals(kk)){// 参数名被改写时另存参数值
								extraParams.put(pk, e.getValue());
								ts.put(pk, ts.get(key));
							}
						}else{
							// The operator is inserted verbatim. For "name[like]%$v%" with "ab",
							// the clause is "name like :name" and the map value itself becomes
							// "%ab%"; quoteReplacement keeps $ and backslashes in the value
							// literal.
							hqls = hqls + (hqls.length() == 0 ? "" : " and ") + kk + " " + t + " " + ":" + pk;
							if(!StringUtil.checkNullOrEmpty(vv) && e.getValue() instanceof String){
								e.setValue(vv.replaceAll(condiValRegexFlag,Matcher.quoteReplacement((String)e.getValue())));
							}
							// The copy happens after the value-expression rewrite, so the renamed
							// parameter receives the rewritten value.
							if(!pk.equals(kk)){// 参数名被改写时另存参数值
								extraParams.put(pk, e.getValue());
								ts.put(pk, ts.get(key));
							}
						}
						pk=null;
						as=null;
					}
					m=null;
				}
				sqlExMc=null;
			}
		}
		// Merged only after iteration ends; the raw cast lets String keys go into a map declared
		// with key type T.
		if(extraParams.size() > 0){
			((Map) params).putAll(extraParams);
			extraParams.clear();
			extraParams=null;
		}
		
		// 将拼接的条件以AND加入语句
		if (hqls.length() > 0) {
			if (log.isDebugEnabled()) {
				log.debug("存在修正S、HQL：{}", hqls);
			}
			// Each {$condi} becomes " and (...) ". Without the tag the clause is appended at the
			// end, so the statement must already end inside a where clause, for example "from U u
			// where 1=1".
			if(rt.indexOf(sqlWhereFix) > -1){
				rt = rt.replaceAll(sqlWhereFixFlag, " and (" + hqls + ") ");
			}else{
				rt = rt + " and (" + hqls + ")";
			}
		} else {
			// With no generated conditions the tag is simply removed, leaving the rest of the
			// statement unchanged.
			rt = rt.replaceAll(sqlWhereFixFlag, "");
		}
		hqls = null;
		
		// 将语句中的::KEY替换为对应的参数值
		for (Entry<T, Object> e : params.entrySet()) {
			// Each key, with one leading "#" dropped, replaces every "::key" in the text with the
			// value's string form. This is text substitution, not binding; for example "::tbl"
			// with {"#tbl":"T_USER"} yields T_USER.
			String t = ConvertUtil.toString(e.getKey());
			if(t.startsWith(sqlFixOnlyFlag)){
				t = t.substring(1);
			}
			int n = rt.indexOf(sqlSecFix + t);
			if( n ==  -1){
				continue;
			}
			rt = rt.replaceAll(sqlSecFix + t,"" +  ConvertUtil.toString(e.getValue()));
		}
		
		if (log.isDebugEnabled()) {
			log.debug("修正后的HQL或SQL:{}", rt);
		}
		return rt;
	}






	/**
	 * 将参数中的参数填入到已经创建好的查询中。<br>
	 * 
	 * @param query
	 * @param params
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private <T> Query applyHQL(Query query, Map<T,Object> params,
			FlipInfo flipInfo, Map<String, LockMode> lockModes) {
		// 设置锁方式
		if (lockModes != null) {
			// Lock modes are applied per query alias before any parameter is bound.
			for (Entry<String, LockMode> e : lockModes.entrySet()) {
				query.setLockMode(e.getKey(), e.getValue());
			}
		}
		if (params != null) {
			// Read back so that only names present in the final text are bound, letting the map
			// carry extra keys.
			String hql=query.getQueryString();
			
			// 收集语句中出现的参数名，只设置语句中存在的参数
			Matcher m = condiParamFindReq.matcher(hql);
			// Collects every ":name" token in the text, dots allowed; ::KEY tags are already gone
			// because fixHSql replaced them.
			Set<String> paramsName = new HashSet<String>();
			
			while(m.find()){
				paramsName.add(m.group(1));
			}
			// Types are looked up by the bound name (a field name or a generated tmp_data_ name),
			// not by the original condition key.
			@SuppressWarnings("rawtypes")
			Map types = (Map)params.get(condiTypesKey);
			
			
			for (Entry<T, Object> e : params.entrySet()) {
				Object kk = e.getKey();
				// The FlipInfo entry controls paging and is never bound as a parameter.
				if("webCtxFlipFlag__".equals(kk)){
					// 翻页对象不作为查询参数
					continue;
				}
				Object vv = e.getValue();
				
				if (kk instanceof Integer) {
					// Integer keys are bound by position without checking the statement's names.
					query.setParameter((Integer) kk, vv);
				} else if (kk instanceof String) {
					// Keys starting with "#" only drive ::KEY text substitution and are never
					// bound.
					if(((String)kk).startsWith(sqlFixOnlyFlag)){
						continue;
					}
					// The operator part is dropped, so "name[like]" binds the statement's ":name".
					Matcher mp = DbApi.condiRegex.matcher((String) kk);
					String t = null;
					if (mp.find()) {
						kk = mp.group(DbApi.condiKeyFlag);
						t = mp.group(DbApi.condiFixFlag);
					}
					// Skips keys the text doesn't use, such as condi_type_key__ and the original
					// keys of conditions that fixHSql renamed.
					if(!paramsName.contains(kk)){
						continue;
					}
					// between条件在修正语句时已拆分为两个参数
					if("between".equalsIgnoreCase(t)){
						// Its two values were already bound under the generated tmp_data_ names.
						continue;
					}
					else if(vv != null && vv instanceof Object[]){
						// Arrays and collections are bound as parameter lists, as needed for "in
						// (:name)".
						if(types != null){
							Type vt = (Type)types.get(kk);
							if(vt != null){
								query.setParameterList(ConvertUtil.toString(kk), (Object[])vv,vt);
								continue;
							}
						}
						query.setParameterList(ConvertUtil.toString(kk), (Object[])vv);
						
					}
					else if(vv != null && vv instanceof Collection){
						if(types != null){
							Type vt = (Type)types.get(kk);
							if(vt != null){
								query.setParameterList(ConvertUtil.toString(kk), (Collection)vv,vt);
								continue;
							}
						}
						query.setParameterList(ConvertUtil.toString(kk), (Collection)vv);
					}else{
						String keyName = ConvertUtil.toString(kk);
						if(types != null){
							Type vt = (Type)types.get(keyName);
							if(vt != null){
								query.setParameter(keyName, vv,vt);
								continue;
							}
						}
						query.setParameter(keyName, vv);
					}
				}
			}
			m=null;
			paramsName = null;
			types=null;
		}
		// 翻页处理
		if (flipInfo != null) {
			// startNo becomes the first row offset and size the row limit.
			query.setFirstResult(flipInfo.getStartNo());
			query.setMaxResults(flipInfo.getSize());
		}
		return query;
	}

	/**
	 * 将参数中的参数填入到已经创建好的查询中。<br>
	 * 
	 * @param query
	 * @param params
	 * @param scalars
	 * @param entities
	 * @return
	 */
	@SuppressWarnings({ "rawtypes"})
	private <T> SQLQuery applySQL(SQLQuery query, Map<T,Object> params,
			Map<String, Type> scalars, Map<String, Object> entities,
			FlipInfo flipInfo) {
		// A SQLQuery is also a Query, so HQL binding and paging apply unchanged; lock modes are
		// not passed for native SQL.
		query = (SQLQuery) this.applyHQL(query, params, flipInfo, null);
		if (scalars != null) {
			for (Entry<String, Type> e : scalars.entrySet()) {
				// Declaring scalars fixes each column's Hibernate type instead of leaving it to
				// JDBC metadata.
				query.addScalar(e.getKey(), e.getValue());
			}
		}
		if (entities != null) {
			for (Entry<String, Object> e : entities.entrySet()) {
				Object vv = e.getValue();
				if (vv instanceof Class) {
					// Entity values may be a Class or an entity name; other value types are
					// skipped.
					query.addEntity(e.getKey(), (Class) vv);
				} else if (vv instanceof String) {
					query.addEntity(e.getKey(), (String) vv);
				}
			}
		}else
		{
			// Without entities every row becomes a column-name map.
			query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
		}
		return query;
	}
	
	@SuppressWarnings({ "rawtypes"})
	public List find(String poClass,Map<String, Object> requirements,
			ProjectionList projectionList, List<Order> orders,
			FlipInfo flipInfo) {
		// buildCriteria is evaluated as an argument, so the entity name is recorded before the
		// inner find calls logStart.
		return this.find(this.buildCriteria(poClass), requirements, projectionList, orders, flipInfo,null);
		
	}
	
	private Criteria buildCriteria(Object poClass){
		Criteria q;
		if (poClass instanceof String) {
			// Records the name for the next logStart; the Class branch records the class name.
			this.putPoName((String)poClass);
			q = this.getSession().createCriteria((String)poClass);
		} else if (poClass instanceof Class) {
			this.putPoName(((Class)poClass).getName());
			q = this.getSession().createCriteria((Class)poClass);
		} else {
			// Only Class or String can select the entity to query.
			throw new InfrastructureException("实体查询不支持的转换Criteria的实体类型，只接受Class或String.");
		}
		return q;
	}
	
	/**
	 * 按条件查询PO数据。<br>
	 * requirements的KEY支持以下形式：<br>
	 * <b>1、</b>字段名：按相等条件查询<br>
	 * <b>2、</b>字段名[操作符]值表达式：操作符支持 = != &lt;&gt; &gt; &gt;= &lt; &lt;= like between in isnull isnotnull，
	 *           值表达式中的$v会被替换为条件值<br>
	 * <b>3、</b>{sqlc:(属性名);and}：VALUE为SQLCriterionEx条件对象<br>
	 * <b>4、</b>以#开头的KEY只用于替换附加SQL条件中的::KEY，不作为条件<br>
	 * VALUE为Criterion时直接作为条件加入。<br>
	 * 
	 * @param poClass
	 * @param requirements
	 * @param flipInfo
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public <T> List<T> find(Class<T> poClass,Map<String, Object> requirements,
			FlipInfo flipInfo) {
		// Delegates with no projection, order or lock.
		return this.find(this.buildCriteria(poClass), requirements, null, null, flipInfo,null);
	}

	@SuppressWarnings("rawtypes")
	public <T> List<T> find(Class<T> poClass,
			Map<String, Object> requirements, List<Order> orders,
			FlipInfo flipInfo) {
		// Delegates with orders only.
		return this.find(this.buildCriteria(poClass), requirements, null, orders, flipInfo,null);
	}

	@SuppressWarnings("rawtypes")
	public <T> List<T> find(Class<T> poClass,
			Map<String, Object> requirements, ProjectionList projectionList,
			List<Order> orders, FlipInfo flipInfo) {
		// Delegates with projection and orders.
		return this.find(this.buildCriteria(poClass), requirements, projectionList, orders, flipInfo,null);
	}

	@SuppressWarnings("rawtypes")
	public <T> List<T> find(Class<T> poClass,
			Map<String, Object> requirements, ProjectionList projectionList,
			List<Order> orders, FlipInfo flipInfo, LockMode lockMode) {
		// Adds a lock mode that applyCriteria sets on the whole Criteria.
		return this.find(this.buildCriteria(poClass), requirements, projectionList, orders, flipInfo,lockMode);
	}
	
	/**
	 * 将条件参数填入到查询中
	 * 
	 * @param criteria
	 *            条件数据源
	 * @param requirements
	 *            条件数据参数
	 * @param projectionList
	 *            查询列的清单
	 * @param orders
	 *            排序
	 * @param flipInfo
	 *            翻页参数
	 * @param lockMode
	 *            锁方式
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Criteria applyCriteria(Criteria criteria,
			Map<String, Object> requirements,
			ProjectionList projectionList, List<Order> orders,
			FlipInfo flipInfo, LockMode lockMode){
		if(lockMode != null){
			// Sets the lock mode for the whole Criteria query.
			criteria.setLockMode(lockMode);
		}
		if (requirements != null) {
			// Works on a copy, so the removals below never change the caller's map.
			requirements = new HashMap<String, Object>(requirements);
			// 附加的SQL条件
			Object o = requirements.remove(DbApi.entitySqlWhereFlag);
			// The _sql_fix entry holds extra SQL, added as one sqlRestriction after all ::KEY
			// substitutions.
			String sqlwhere = "";
			if(o != null){
				sqlwhere = (String) o;
			}
			o=null;
			// 移除指定的条件KEY
			Object removeKeys = requirements.get(DbApi.poCondiRemoveKey);
			// The value is a map whose keys are removed from the copy; the __removeKey entry
			// itself stays and is skipped in the loop.
			if(removeKeys != null){
				for(Entry e : ((Map<?,?>)removeKeys).entrySet()){
					requirements.remove(e.getKey());
				}
			}
			for (Entry<String, Object> e : requirements.entrySet()) {
				String kk = e.getKey();
				// Control entries for removal, paging and types never become conditions.
				if(kk.equals(poCondiRemoveKey) || "webCtxFlipFlag__".equals(kk) || DbApi.condiTypesKey.equals(kk)){
					continue;
				}
				Object vv = e.getValue();
				// 条件值本身为Criterion时直接加入
				if(vv != null && vv instanceof Criterion){
					// A Criterion value is added as is, and its key is ignored.
					criteria.add((Criterion)vv);
					continue;
				}
				Matcher sqlExMc = SQLCriterionExFlag.matcher(kk);
				if(sqlExMc.find()){
					// The key selects the SQLCriterionEx path, which turns its :names into "?" and
					// binds the stored values and types.
					criteria.add(((SQLCriterionEx)e.getValue()).toSQLCriterion());
					continue;
				}
				boolean fixOnly = false;
				if(kk.startsWith(sqlFixOnlyFlag)){
					// A "#" key only supplies a ::KEY value to the extra SQL.
					fixOnly = true;
					kk = kk.substring(1);
				}
				// 将附加SQL条件中的::KEY替换为对应的值
				if(!StringUtil.checkNullOrEmpty(sqlwhere)){
					// Every remaining key, not only "#" keys, substitutes its value's string into
					// the matching "::key" in the extra SQL.
					sqlwhere = sqlwhere.replaceAll(sqlSecFix+kk.replace(sqlFixOnlyFlag, ""), ConvertUtil.toString(vv));
				}
				if(fixOnly){
					continue;
				}
				// Other keys become restrictions through buildCriterion, with equality for keys
				// without "[op]".
				criteria.add(buildCriterion(kk,vv));
			}
			if(!StringUtil.checkNullOrEmpty(sqlwhere)){
				// Added only after the loop, so every ::KEY substitution is already in place.
				criteria.add(Restrictions.sqlRestriction(sqlwhere));
			}
			
			sqlwhere=null;
			removeKeys=null;
		}
		
		
		if (flipInfo != null) {
			// The count runs before paging on the same Criteria, using rowCount plus any
			// projection list. The first element of the first row is taken and the projection
			// reset, so the main list call returns entities again.
			if (flipInfo.isNeedTotal()) {
				// 先查询总行数
				ProjectionList tmp = Projections.projectionList();
				tmp.add(Projections.rowCount());
				if (projectionList != null) {
					tmp.add(projectionList);
				}
				criteria.setProjection(tmp);
				Object total = criteria.list().get(0);
				flipInfo.setTotal(ConvertUtil.toLong(total instanceof Object[] ? ((Object[]) total)[0] : total));
				criteria.setProjection(null);
			}
			// Paging is set after the count so that the count covers every matching row.
			criteria.setFirstResult(flipInfo.getStartNo());
			criteria.setMaxResults(flipInfo.getSize());
		}
		if (projectionList != null) {
			// A projection list makes each row a map keyed by projection aliases.
			criteria.setProjection(projectionList);
			criteria.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
		}
		// 进行排序操作的处理
		if (orders != null) {
			// Orders are added after the count query, so the count runs without them.
			for (Order order : orders) {
				criteria.addOrder(order);
			}
		}
		return criteria;
	}
	
	@SuppressWarnings({ "rawtypes"})
	private List find(Criteria criteria,
			Map<String, Object> requirements,
			ProjectionList projectionList, List<Order> orders,
			FlipInfo flipInfo, LockMode lockMode) {
		// Reads and clears the entity name that buildCriteria recorded.
		EventsObject ue = this.logStart("PO QUERY",this.getPoName());
		
		// Lets a FlipInfo stored under webCtxFlipFlag__ in the conditions enable paging when no
		// argument is given.
		FlipInfo tmp = this.findFlipInfo(requirements, flipInfo);
		List result = this.applyCriteria(criteria, requirements, projectionList, orders, tmp,lockMode).list();
		if(ue != null){
			ue.setSize(result.size());
		}
		this.logEnd(ue);
		if(tmp != null){
			// The FlipInfo receives the same list that is returned.
			tmp.setData(result);
		}
		return result;
	}
	
	/**
	 * 条件参数自动组装。<br>
	 * @param c
	 * @param val
	 * @return
	 */
	public static Criterion buildCriterion(String c,Object val){
		// A key without "[op]" becomes equality on the whole key. For "name[like]%$v%" with "ab",
		// the value becomes "%ab%" and the result is like("name","%ab%").
		Matcher m = condiRegex.matcher(c);
		Object v = val;
		if (m.find()) {
			String t = m.group(DbApi.condiFixFlag);
			String p = m.group(DbApi.condiKeyFlag);
			// A bracketed key with an empty field or operator, such as "[=]" or "name[]", is
			// rejected.
			if(StringUtil.checkNullOrEmpty(t) || StringUtil.checkNullOrEmpty(p)){
				throw new IllegalArgumentException("不能建立相应的条件。字段规则不符合标准格式“字段名”或“字段名["+"匹配类型]”");
			}
			String vv = m.group(DbApi.condiFixPat);
			if(!StringUtil.checkNullOrEmpty(vv) && v instanceof String){
				v = vv.replaceAll(condiValRegexFlag,Matcher.quoteReplacement((String)v));
			}
			
			// Symbol operators are compared exactly; the word operators below ignore case.
			if ("=".equals(t)) {
				return Restrictions.eq(p,v);
			} else if ("<=".equals(t)) {
				return Restrictions.le(p,v);
			} else if ("<".equals(t)) {
				return Restrictions.lt(p,v);
			} else if (">=".equals(t)) {
				return Restrictions.ge(p,v);
			} else if (">".equals(t)) {
				return Restrictions.gt(p,v);
			} else if ("<>".equals(t) || "!=".equals(t)) {
				return Restrictions.ne(p,v);
			} else if("like".equalsIgnoreCase(t)){ 
				return Restrictions.like(p,v);
			}
			else if("between".equalsIgnoreCase(t)){ 
				// The value must be an Object[] of exactly two elements, used as low and high
				// bound.
				if(!(v instanceof Object[])){
					throw new IllegalArgumentException("between条件构建不支持非数组。");
				}
				Object[] vs = (Object[]) v;
				if(vs.length != 2){
					throw new IllegalArgumentException("between条件构建，参数不正确。数组长度应为2");
				}
				return Restrictions.between(p,vs[0], vs[1]);
			}else if("isnull".equalsIgnoreCase(t)){ 
				// Null checks ignore the value entirely.
				return Restrictions.isNull(p);
			}else if("isnotnull".equalsIgnoreCase(t)){ 
				return Restrictions.isNotNull(p);
			}else if("in".equalsIgnoreCase(t)){ 
				// Accepts an array or a Collection; any other value is rejected.
				if(v instanceof Object[]){
					return Restrictions.in(p, (Object[])v);
				}
				else if( v instanceof Collection){
					return Restrictions.in(p,(Collection<?>)v);
				}else{
					throw new IllegalArgumentException("in条件构建不支持非数组（数组或Collection）。");
				}
			}
			else {
				// Any other operator text, such as "ge", throws.
				throw new IllegalArgumentException("不能找到对应的Criterion类型,不能构建Criterion");
			}
		}else{
			// Plain key: equality on the key as a property name.
			return Restrictions.eq(c,v);
		}
	}
	
	
	/**删除实体数据**/
	public void delete(String entityName, Object entity) {
		// A null entity returns silently, unless setEntityCheckNull(true) was called on this
		// thread, in which case it throws.
		if(this.checkEntityNull(entity)){
			return;
		}
		// A list passed as one object is handled element by element by deletes.
		if(entity instanceof List){
			log.warn("可能存在多态调用问题。单例save不能存在LIST的DATA");
			this.deletes(entityName,(List<?>)entity);
			return;
		}
		EventsObject ue = this.logStart("PO DELETE",entity.getClass().getName()); 
		// Map entities carry no class, so Hibernate needs the entity name to find the mapping.
		if(entity instanceof Map){
			if(StringUtil.checkNullOrEmpty(entityName)){
				throw new IllegalArgumentException("当实体数据为MAP时。entityName不能为空");
			}
			this.getSession().delete(entityName, entity);
		}else{
			if(StringUtil.checkNullOrEmpty(entityName)){
				this.getSession().delete(entity);
			}else{
				this.getSession().delete(entityName,entity);
			}
		}
		// Flushing here runs the SQL now, so constraint errors surface in this call.
		this.getSession().flush();
		this.logEnd(ue);
	}
	
	
	/**删除实体数据**/
	public void delete(String entityName, List<?> entity) {
		this.deletes(entityName,entity);
	}
	
	@SuppressWarnings("rawtypes")
	private void deletes(String entityName,List entity) {
		if(this.checkEntityNull(entity)){
			return;
		}
		// An empty list does nothing and doesn't log.
		if(entity.size() == 0){
			return;
		}
		// The log uses the first element's class name.
		EventsObject ue = this.logStart("PO LIST DELETE",entity.get(0).getClass().getName());
		for (Object vo : entity) {
			if (vo instanceof Map) {
				if(StringUtil.checkNullOrEmpty(entityName)){
					throw new IllegalArgumentException("当实体数据为MAP时。entityName不能为空");
				}
				this.getSession().delete(entityName, vo);
			}else {
				if(StringUtil.checkNullOrEmpty(entityName)){
					this.getSession().delete(vo);
				}else{
					this.getSession().delete(entityName,vo);
				}
			}
		}
		this.getSession().flush();
		this.logEnd(ue);
	}
	
	/**
	 * 保存对象数据。
	 * <br>
	 * 传入LIST时按列表逐个保存。<br>
	 * @param entityName
	 * @param entity
	 * @return 保存后的主键
	 */
	@SuppressWarnings({ "rawtypes" })
	public final Object save(String entityName, Object entity) {
		// Returns null for a null entity unless the thread flag makes it throw.
		if(this.checkEntityNull(entity)){
			return null;
		}
		if(entity instanceof List){
			log.warn("可能存在多态调用问题。单例save不能存在LIST的DATA");
			// For a list this returns the id list from saves instead of a single id.
			return this.saves(entityName,(List<?>)entity);
		}
		EventsObject ue = this.logStart("PO SAVE",entity.getClass().getName());
		
		Object rt = null;
		if(entity instanceof Map){
			if(StringUtil.checkNullOrEmpty(entityName)){
				throw new IllegalArgumentException("当实体数据为MAP时。entityName不能为空");
			}
			// Session.save returns the generated or assigned identifier, which is passed back to
			// the caller.
			rt = this.getSession().save(entityName, entity);
		}else{
			if(StringUtil.checkNullOrEmpty(entityName)){
				rt = this.getSession().save(entity);
			}else{
				rt = this.getSession().save(entityName,entity);
			}
		}
		// Flushed at once so the insert runs inside this call.
		this.getSession().flush();
		this.logEnd(ue);
		return rt;
	}
	
	/**
	 * 保存列表中的对象数据。
	 * <br>
	 * @param entityName
	 * @param entity
	 * @return 保存后的主键列表
	 */
	public List<Serializable> save(String entityName, List<?> entity) {
		return this.saves(entityName,entity);
	}
	
	@SuppressWarnings("rawtypes")
	private List<Serializable> saves(String entityName,List entity){
		if(this.checkEntityNull(entity)){
			return null;
		}
		// An empty list returns null, not an empty id list.
		if(entity.size() == 0){
			return null;
		}
		EventsObject ue = this.logStart("PO LIST SAVE",entity.get(0).getClass().getName());
		// Ids are collected in list order, one per element.
		List<Serializable> rt = new ArrayList<Serializable>();
		for (Object vo : entity) {
			if (vo instanceof Map) {
				if(StringUtil.checkNullOrEmpty(entityName)){
					throw new IllegalArgumentException("当实体数据为MAP时。entityName不能为空");
				}
				rt.add(this.getSession().save(entityName, vo));
			}else {
				if(StringUtil.checkNullOrEmpty(entityName)){
					rt.add(this.getSession().save(vo));
				}else{
					rt.add(this.getSession().save(entityName,vo));
				}
			}
		}
		this.getSession().flush();
		this.logEnd(ue);
		return rt;
	}


	
	/**
	 * Uses merge: state is copied onto a managed instance whose reference isn't returned, and the
	 * argument itself is not attached to the session.
	 */
	public void saveOrUpdate(String entityName, Object entity) {
		if(this.checkEntityNull(entity)){
			return;
		}
		if(entity instanceof List){
			log.warn("可能存在多态调用问题。单例save不能存在LIST的DATA");
			this.saveOrUpdates(entityName,(List<?>)entity);
			return;
		}
		EventsObject ue = this.logStart("PO SAVE OR UPDATE", entity.getClass().getName());
		if(entity instanceof Map){
			if(StringUtil.checkNullOrEmpty(entityName)){
				throw new IllegalArgumentException("当实体数据为MAP时。entityName不能为空");
			}
			// Map entities need the entity name to find the mapping.
			this.getSession().merge(entityName, entity);
		}else{
			if(StringUtil.checkNullOrEmpty(entityName)){
				this.getSession().merge(entity);
			}else{
				this.getSession().merge(entityName,entity);
			}
		}
		this.getSession().flush();
		this.logEnd(ue);
	}

	
	public void saveOrUpdate(String entityName, List<?> entity) {
		this.saveOrUpdates(entityName,entity);
		
	}
	
	
	@SuppressWarnings({ "rawtypes" })
	private void saveOrUpdates(String entityName, List entity) {
		
		if(this.checkEntityNull(entity)){
			return;
		}
		// An empty list does nothing.
		if(entity.size() == 0){
			return;
		}
		EventsObject ue = this.logStart("PO LIST SAVE OR UPDATE",entity.get(0).getClass().getName());
		for (Object vo : entity) {
			if (vo instanceof Map) {
				if(StringUtil.checkNullOrEmpty(entityName)){
					throw new IllegalArgumentException("当实体数据为MAP时。entityName不能为空");
				}
				// Each element is merged separately and one flush follows the loop.
				this.getSession().merge(entityName, vo);
			}else {
				if(StringUtil.checkNullOrEmpty(entityName)){
					this.getSession().merge(vo);
				}else{
					this.getSession().merge(entityName,vo);
				}
			}
		}
		this.getSession().flush();
		this.logEnd(ue);
	}

	/**
	 * Uses Session.update, which attaches the passed instance itself to the session.
	 */
	public void update(String entityName, Object entity) {
		if(this.checkEntityNull(entity)){
			return;
		}
		if(entity instanceof List){
			log.warn("可能存在多态调用问题。单例save不能存在LIST的DATA");
			this.updates(entityName,(List<?>)entity);
			return;
		}
		EventsObject ue = this.logStart("PO  UPDATE",entity.getClass().getName());
		if(entity instanceof Map){
			if(StringUtil.checkNullOrEmpty(entityName)){
				throw new IllegalArgumentException("当实体数据为MAP时。entityName不能为空");
			}
			// Map entities need the entity name to find the mapping.
			this.getSession().update(entityName, entity);
		}else{
			if(StringUtil.checkNullOrEmpty(entityName)){
				this.getSession().update(entity);
			}else{
				this.getSession().update(entityName,entity);
			}
		}
		this.getSession().flush();
		this.logEnd(ue);
	}

	
	public void update(String entityName, List<?> entity) {
		this.updates(entityName,entity);
	}
	
	@SuppressWarnings("rawtypes")
	private void updates(String entityName, List entity) {
		if(this.checkEntityNull(entity)){
			return;
		}
		// An empty list does nothing.
		if(entity.size() == 0){
			return;
		}
		EventsObject ue = this.logStart("PO LIST SAVE OR UPDATE",entity.get(0).getClass().getName());
		for (Object vo : entity) {
			if (vo instanceof Map) {
				if(StringUtil.checkNullOrEmpty(entityName)){
					throw new IllegalArgumentException("当实体数据为MAP时。entityName不能为空");
				}
				// Each element is reattached with update and one flush follows the loop.
				this.getSession().update(entityName, vo);
			}else {
				if(StringUtil.checkNullOrEmpty(entityName)){
					this.getSession().update(vo);
				}else{
					this.getSession().update(entityName,vo);
				}
			}
		}
		this.getSession().flush();
		this.logEnd(ue);
	}
	
	
	@SuppressWarnings("rawtypes")
	public ClassMetadata getClassMetadata(Class clazz) {
		// Reads the mapping metadata from the SessionFactory behind the current session, so the
		// Spring guard applies here too.
		return this.getSession().getSessionFactory().getClassMetadata(clazz);
	}
	
	/**
	 * Null counts as "nothing to do" unless the per-thread flag asks for an exception.
	 */
	private boolean checkEntityNull(Object entity){
		if(entity == null){
			if(this.isEntityCheckNull()){
				throw new IllegalArgumentException("实体数据不能为空");
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 按MAP中的数据更新实体：主键字段作为条件，其余字段作为更新内容。<br>
	 * MAP的KEY为属性名或属性名的大写。
	 * 
	 * @param poClass
	 * @param data
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void updateSimple(Class poClass, Map data){
		if(poClass == null || data == null){
			throw new IllegalArgumentException("实体类型或MAP数据不能为空");
		}
		// With fewer than two entries there can't be both an id and a field to set, so nothing
		// runs.
		if(data.size() < 2){
			return;
		}
		// getMethods includes inherited public methods, so inherited setters take part.
		Method[] methods = poClass.getMethods();
		Map<String,Object> param = new HashMap<String,Object>();
		String hql = "update " + poClass.getName() + " set ";
		ClassMetadata meta = this.getClassMetadata(poClass);
		Set<String> idNames = new HashSet<String>();
		Type idType = meta.getIdentifierType();
		// A composite embedded id adds each of its property names, so every part must be in the
		// map to appear in the where clause.
		if(idType instanceof EmbeddedComponentType){
			for(String n : ((EmbeddedComponentType)idType).getPropertyNames()){
				idNames.add(n.toLowerCase());
			}
		}else if(idType != null){
			String idName = meta.getIdentifierPropertyName();
			if(idName != null){
				idNames.add(idName.toLowerCase());
			}
		}
		String where = "";
		String sets = "";
		for(Method method : methods){
			// Only single-argument methods whose names yield a property name through ClassUtil are
			// used.
			if(method.getParameterTypes().length != 1){
				continue;
			}
			String propertyName = ClassUtil.getPropertyName(method.getName(), "set", false);
			if(propertyName == null){
				continue;
			}
			String key = propertyName;
			// The exact property name is tried first, then its upper-case form. The key that
			// matched is used as the parameter name, so "NAME" binds ":NAME".
			Object value = data.get(key);
			if(value == null){
				key = key.toUpperCase();
				value = data.get(key);
			}
			if(value == null){
				continue;
			}
			// Id properties go to the where clause and the rest to set. For example data {id:1,
			// NAME:"a"} gives "update pkg.User set name=:NAME where id=:id", each value converted
			// to the setter's parameter type.
			if(idNames.contains(propertyName.toLowerCase())){
				where = where + (where.length() == 0 ? "" : " and ") + propertyName + "=:" + key;
			}else{
				sets = sets + (sets.length() == 0 ? "" : ",") + propertyName + "=:" + key;
			}
			param.put(key, ConvertUtil.convert(value, method.getParameterTypes()[0]));
		}
		// With only id values there is nothing to set, so no statement runs.
		if(sets.length() == 0){
			return;
		}
		if(where.length() == 0){
			throw new IllegalArgumentException("MAP数据中没有主键值，不能更新");
		}
		hql = hql + sets + " where " + where;
		if(log.isDebugEnabled()){
			log.debug("转换到的HQL：{}", hql);
		}
		// Goes through executeHQL, so fixHSql also adds the condition-types entry to this local
		// map.
		this.executeHQL(hql, param);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void clearTmpDataMap(Map map){
		// A null or empty map has nothing to remove.
		if(map==null||map.size()==0){
			return;
		}
		// Keys are collected first and removed afterwards, so the key set isn't changed while
		// being iterated.
		Set<Object> changeKey = new HashSet<Object>();
		for(Object key :map.keySet()){
			if(key instanceof String){
				// Any String key with the tmp_data_ prefix is removed, including one the caller
				// put there.
				if(((String)key).startsWith(DbApi.tmpDataFlag)){
					changeKey.add(key);
				}
			}
		}
		for(Object key : changeKey){
			map.remove(key);
		}
	}

	public void clear(){
		// Detaches every object in the current session; changes not yet flushed are discarded.
		this.getSession().clear();
	}
	
	public void refresh(Object object){
		// Reloads the object's state from the database, overwriting changes in memory.
		this.getSession().refresh(object);
	}
	
	/**
	 * 检查当前线程是否处于该BEAN由Spring管理的数据库连接中，否则抛出异常<br>
	 * 
	 */
	private void _aopLock(){
		// The thread-context value must be the String "true" under "<beanId>.SPRING_AOP_LOCK".
		if("true".equals(ThreadContext.getThreadContext(this.supportBeanId+"."+"SPRING_AOP_LOCK"))){
			return ;
		}
		throw new InfrastructureException("支持数据支持[BEAN:"+this.supportBeanId+"]的配置并没配置,当前BS方法未采用Spring管理数据库连接，请检查方法命名是否符合Spring设置！");
	}
		
	public static String fixSqlCriterion(String sql){
		// A tag such as "{h:a.id, s:t.id}" becomes "t.id"; then {alias:x} becomes x.
		return DbApi.sqlcriterionAliasFixFlag.matcher(DbApi.sqlcriterionSqlFix.matcher(sql).replaceAll("$1")).replaceAll("$1");
	}
	
	public static String fixHqlCriterion(String sql){
		// Same as fixSqlCriterion but keeps the h: part, so "{h:a.id, s:t.id}" becomes "a.id".
		return DbApi.sqlcriterionAliasFixFlag.matcher(DbApi.sqlcriterionHqlFix.matcher(sql).replaceAll("$1")).replaceAll("$1");
	}
	
	public static String fixPoCriterion(String sql){
		// Keeps the p: part and turns {alias:x} into {alias}, ready for Hibernate's
		// sqlRestriction.
		return DbApi.sqlcriterionAliasFixFlag.matcher(DbApi.sqlcriterionPoFix.matcher(sql).replaceAll("$1")).replaceAll("{alias}");
	}
	
	/**
	 * 带参数值及类型的SQL条件
	 * <br>
	 */
	public static class SQLCriterionEx{
		/**
		 * Types in the same order as datas and the ":name" placeholders in sql.
		 */
		private Type[] types;
		private Object[] datas;
		/**
		 * Used as raw text by fixHSql and converted to positional form by toSQLCriterion.
		 */
		private String sql;
		/**
		 * Matches ":" and any word characters after it, turning each named placeholder into one
		 * "?".
		 */
		private static final Pattern condifix = Pattern.compile(":[\\w]*");
		public SQLCriterionEx(String sql, Object[] datas,Type[] types){
			this.sql = sql;
			this.datas=datas;
			this.types=types;
		}
		
		public String getSql(){
			return sql;
		}
		
		/**
		 * Resolves p: and alias tags first, then replaces each ":name" with "?". datas and types
		 * must therefore match the placeholders in count and order.
		 */
		public SQLCriterion toSQLCriterion(){
			// 将 :参数名 替换为 ? 后生成SQL条件
			 return (SQLCriterion)Restrictions.sqlRestriction(condifix.matcher(DbApi.fixPoCriterion(this.sql)).replaceAll("?"),this.datas,this.types);
		}
	}
	
	/**
	 * Binds data items to the "?" positions of sql in key order, adding one batch row per item.
	 */
	private class SQLBatchWork implements Work {
		private String sql;
		private List<Object> data;
		private Class[] toTypes;
		/**
		 * Parallel to toTypes; condiKeys[j] feeds parameter j+1.
		 */
		private String[] condiKeys;

		public SQLBatchWork(String sql, List<Object> data,
				String[] keys, Class[] toTypes) {
			this.sql = sql;
			this.data = data;
			this.condiKeys = keys;
			this.toTypes = toTypes;
		}
		
		@Override
		public void execute(Connection con) throws SQLException {
			PreparedStatement pst = null;
			try {
				pst = con.prepareStatement(sql);
				for (int i = 0; i < this.data.size(); i++) {
					Object d = data.get(i);
					for(int j = 0 ; j < this.condiKeys.length;j++){
						if(toTypes[j] == null){
							// The value is read from the item by property name through BeanUtil; a
							// null toTypes entry binds it unconverted.
							pst.setObject(j+1, BeanUtil.getProperty(d, this.condiKeys[j]));
						}else{
							pst.setObject(j+1, ConvertUtil.convert(BeanUtil.getProperty(d, this.condiKeys[j]), toTypes[j]));
						}
					}
					
					pst.addBatch();
					// Sends the batch after items 0, 1000, 2000 and so on, then once more after
					// the loop. For 2500 items the batches are 1, 1000, 1000 and 499 rows.
					if( i % 1000 == 0){
						pst.executeBatch();
					}
				}
				pst.executeBatch();
			} catch (SQLException e) {
				// JDBC errors surface as HibernateException, since Work.execute runs inside
				// Session.doWork.
				throw new HibernateException("运行批处理数据更新操作出错。", e);
			} finally {
				if (pst != null) {
					try {
						// The statement is closed in finally, whether or not the batch succeeded.
						pst.close();
					} catch (SQLException e) {
						throw new HibernateException("关闭PreparedStatement出错", e);
					}
				}
			}
		}
	}
	
	
	/**
	 * Calls a stored procedure on the session connection, collecting result-set rows and output
	 * values into results.
	 */
	private class CallableStatementWork implements Work {
		private String sql;
		private List<Object[]> inparm;
		private List<Integer[]> outparm;
		/**
		 * Holds the query rows first when isQuery is set, then one entry per output parameter in
		 * registration order.
		 */
		private List<List<Map<String,Object>>> results;
		private boolean isQuery=false;
		
		public CallableStatementWork(String sql, List<Object[]> inparm,
				List<Integer[]> outparm, boolean isQuery) {
			this.sql = sql;
			this.inparm = inparm;
			this.outparm = outparm;
			this.isQuery = isQuery;
		}


		@Override
		public void execute(Connection connection) throws SQLException {

			CallableStatement stmt = null;
			ResultSet ret = null;
			this.results = new ArrayList<List<Map<String, Object>>>();

			try {
				stmt = connection.prepareCall(this.sql);
				if(this.outparm != null){
					// 输出参数列表处理
					for (int i = 0; i < this.outparm.size(); i++) {
						// Each entry is {position, java.sql.Types value}, registered before any
						// input is bound.
						Integer[] outp = this.outparm.get(i);
						stmt.registerOutParameter(outp[0], outp[1]);
					}
				}		
				if(this.inparm != null){
					// 入参数列表处理
					for (int i = 0; i < this.inparm.size(); i++) {
						// Two-element entries carry their own position; one-element entries from
						// the positional overload use list position i+1.
						Object[] inp = this.inparm.get(i);
						if(inp.length > 1){
							stmt.setObject((Integer)inp[0], inp[1]);
						}else{
							stmt.setObject(i+1, inp[0]);
						}
					}
				}
				
				if(isQuery){
					ret = stmt.executeQuery();
					if(ret != null){
						// The first result set is fully read into maps before output parameters
						// are fetched.
						this.results.add(DbApi.getRsData(ret));
						ret = null;
					}
				}else{
					stmt.execute();
				}
				
				// The condition holds for both values of isQuery, so registered outputs are always
				// read. When isQuery is set, getMoreResults is still called while it is evaluated.
				if((!isQuery || stmt.getMoreResults()) || isQuery){
					if(this.outparm != null){
						for (int i = 0; i < this.outparm.size(); i++) {
							List<Map<String, Object>> rt = new ArrayList<Map<String, Object>>();
							stmt.getMoreResults();
							// A null output adds a null entry, a ResultSet output is read into
							// rows, and any other value becomes one row keyed "output".
							Object rs = stmt.getObject(this.outparm.get(i)[0]);
							if(rs == null){
								this.results.add(null);
							}else{
								if(rs instanceof ResultSet){
									rt = DbApi.getRsData((ResultSet)rs);
								} 
								else{
									Map<String, Object> value = new HashMap<String, Object>();
									value.put(DbApi.procOutPutDefaultFieldName,rs);
									rt.add(value);
								}
								this.results.add(rt);
							}
						}
					}
				}
			} catch (SQLException e) {
				throw new HibernateException(e);
			} finally {
				try {
					if (ret != null) {
						ret.close();
					}
					if (stmt != null) {
						stmt.close();
					}
				} catch (SQLException ex2) {
					// Close failures are printed and not thrown, so they never hide the outcome of
					// the call.
					ex2.printStackTrace();
				}
			}
		}

		/**
		 * Null before execute has run; afterwards a list, possibly empty.
		 */
		public List<List<Map<String,Object>>> getRt() {
			return this.results;
		}
	}
	
	public void setEntityCheckNull(boolean isTryNull){
		// Sets the flag only for the calling thread, through the static ThreadLocal shared by all
		// instances.
		this.entityCheckNull.set(isTryNull);
	}
	
	/**
	 * 当前线程中传入空实体数据时是否抛出异常<br>
	 * 
	 * @return
	 */
	public boolean isEntityCheckNull(){
		Boolean r = this.entityCheckNull.get();
		// An unset flag means null entities are ignored instead of raising an exception.
		return r==null?false:r;
	}
	
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map<String,Type> findConditionType(Map param){
		// Creates and stores the types map on first use, so the map passed in must accept new
		// entries. Later calls return that same stored map.
		Map<String,Type> ts = (Map)param.get(DbApi.condiTypesKey);
		if(ts == null){
			ts = new HashMap<String, Type>();
			param.put(DbApi.condiTypesKey, ts);
		}
		return ts;
	}
}
