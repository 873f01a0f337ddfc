/*
 * Keeps named counters in memory as a tree of KeyBean nodes addressed by dot-separated paths such
 * as "a.b.c". Each node may own a CounterBean that holds a lock-guarded long value and an optional
 * version string. The public static methods resolve a path through findCounterBean, which creates
 * missing nodes and counters, and then increment, skip, set or batch-read the value. persistCache
 * mirrors the tree to disk as one directory per key segment, each holding a single empty file
 * whose name carries the value and version; reloadCache reads that layout back into the same tree.
 * getAllSeq renders the whole tree as JSON or XML, and because all state is static, every caller
 * shares one tree.
 */
package net.mitaren.j9.framework.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import net.mitaren.j9.framework.bean.CounterVal;
import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.util.DirectorySelector;
import net.mitaren.j9.framework.util.FileNameSelector;
import net.mitaren.j9.framework.util.IOUtils;
import net.mitaren.j9.framework.util.StringUtil;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CounterService {
    //分割key
    public static final String  SPLIT_KEY_FLAG = ".";
    //KeyBean标志
    private static final String KEY_BEAN_FLAG = "kb";
    //空标志
    private static final String BLANK_FLAG    = "";
    //CounterBean标志
    private static final String COUNTER_BEAN_FLAG = "cb";
    //:标志
    private static final String COLON_FLAG = ":";
    //:序列标志
    private static final String SEQ_FLAG = "seq";
    //:版本标志
    private static final String VERSION_FLAG = "version";

    /**
     * 版本号分割符
     */
    public static final String  SEQ_VERSION_PREFIX_FLAG = "#";
    /**
     * Brackets the version inside a persisted file name, as in "42___v2___.seq".
     */
    private static final String SEQ_VERSION_FLAG        = "___";
    /**匹配版本*/
    private static final Pattern SEQ_VERSION_CHECK_PATTERN = Pattern.compile("["+SEQ_VERSION_PREFIX_FLAG+"]*([\\d\\w-_]*)");
    /**匹配__*/
    private static final Pattern SEQ_VERSION_FLAG_PATTERN = Pattern.compile("(?:"+SEQ_VERSION_FLAG+"([\\d\\w-_]*)"+SEQ_VERSION_FLAG+")?\\."+SEQ_FLAG);

    /**
     * Escaped because String.split takes a regular expression, where a bare "." would match any
     * character and split the key on every character.
     */
    private static final String SPLIT_KEY_FLAG_REG = "\\"+SPLIT_KEY_FLAG;

    //默认持久化目录
    private static String DEFAULT_PERSISTENT_PATH = "/tmp/count_path/";
    //是否已经初始化
    private static boolean inited = false;

    //KeyBean缓存
    private static KeyBean keyBeanCache = new KeyBean(true);

    //持久化路径
    private static File persistentPath;

    /**
     * Dropped subtrees are stored here under their full dotted key after being detached from the
     * tree.
     */
    private static Map<String, KeyBean> removePool = new ConcurrentHashMap<String, KeyBean>();

    /**
     * A single shared writer, so the SAXTransformerFactory is created only once.
     */
    private static final XmlWrite xmlWrite = new XmlWrite();

    //标记JSON的key值
    private static final String RENDER_JSON_KEY = "id";
    //标记JSON的child
    private static final String RENDER_JSON_CHILDS = "child";
    //标记JSON的seq
    private static final String RENDER_JSON_SEQ = "seq";
    //标记JSON的version
    private static final String RENDER_JSON_VER = "version";

    /**
     * 根据KEY修改计数器的值
     * 
     * @param key
     * @param value
     */
    public static void alterVal(String key, long value) {
            // A path that does not exist yet is created with a new counter before being
            // overwritten.
            CounterBean cb = findCounterBean(key);
            cb.setVal(value);
    }

    /**
     * 删除一个key的序列
     * 
     * @param key
     */
    public static void dropSeq(String key) {
        // The key must be non-empty, since splitKey returns null for null or empty input.
        String[] allKeys = splitKey(key);
        KeyBean keybean = keyBeanCache;
        for (int i = 0; i < allKeys.length; i++) {
            String subKey = allKeys[i];
            KeyBean k = keybean.getChildKeyBeanNotCreate(subKey);
            // Descends while segments remain; a missing node sets keybean to null and the null
            // check below ends the walk with nothing removed.
            if ((i + 1 < allKeys.length) || k == null) {
                keybean = k;
            } else {
                //在最后一个节点
                keybean.removeChild(subKey);
                // Detaching the last node removes its whole subtree, children included, from the
                // live tree; a later nextVal on the same path starts a fresh counter at 1.
                removePool.put(k.getKey(), k);
            }
            if (keybean == null) {
                break;
            }
        }
    }

    /**
     * 获取默认持久化路径
     * 
     * @return
     */
    public static String getDefaultPersistentPath() {
        return DEFAULT_PERSISTENT_PATH;
    }

    /**
     * 初始化并设定持久化目录
     * 
     * @param persistPath
     */
    public synchronized static void init(File persistPath) {
        // Also sets the flag that keeps persistCache from falling back to the default path.
        inited = true;
        // Creates the directory when it is missing and throws RuntimeException when that fails or
        // the path is not a directory.
        checkAndBuildBasePath(persistPath);
        CounterService.persistentPath = persistPath;
    }

    /**
     * 获取指定key的下一个序号
     * 
     * @param key
     * @return
     */
    public static Long nextVal(String key) {
            CounterBean cb = findCounterBean(key);
            // Returns the incremented value, so a brand-new counter yields 1 first.
            return cb.add();
    }

    /**
     * 获取指定key的下一个序号
     * 
     * @param key
     * @return
     */
    public static CounterVal nextValObject(String key) {
            CounterBean cb = findCounterBean(key);
            //设置版本号
            long val = cb.add();
            // The version is read after the increment, so a call with key "order.#v2" reports
            // version "v2" together with the value the reset made it count from.
            return new CounterVal(cb.getVer(), val);
    }
    
    
    /**
     * 持久化缓存
     */
    public synchronized static void persistCache() {
        // Without an earlier init(File), falls back to DEFAULT_PERSISTENT_PATH as it is at this
        // moment.
        if (!inited) {
            inited = true;
            init();
        }

        if (persistentPath == null || !persistentPath.exists()) {
            throw new RuntimeException(
                    (persistentPath == null ? "persistent path is null." : "persistent path not exists or not."));
        }

        persistCache(keyBeanCache, persistentPath);
    }

    /**
     *重新加载
     */
    public static void reloadCache() {
        // Needs persistentPath to be set already by init(File) or an earlier persistCache; the
        // on-disk values replace the counters of matching nodes, and nodes absent from disk keep
        // their in-memory values.
        readCache(keyBeanCache, persistentPath);
    }

    /**
     * 重置
     */
    synchronized private static void reset() {
        // Clears the tree recursively and then swaps in a new instance for keyBeanCache.
        keyBeanCache.reset();
        keyBeanCache = new KeyBean();
    }

    /**
     * 跳过指定的value值
     * 
     * @param key
     * @param value
     * @return
     */
    public static long skip(String key, int value) {
        CounterBean cb = findCounterBean(key);
        // Adds value and returns the new total: a counter at 10 skipped by 5 returns 15, and the
        // next nextVal returns 16.
        return cb.skip(value);
    }

    /**
     * 跳过指定的value值并取得序列
     * 
     * @param key
     * @param value
     * @return long int +1 ... value 的序列
     */
    public static long[] getMultiSeq(String key, int value) {
        CounterBean cb = findCounterBean(key);
        // A value of 0 returns an empty array, and a negative value makes the array allocation
        // throw NegativeArraySizeException.
        long[] res = new long[value];

        for (int i = 0; i < value; i++) {
            // Each add takes the lock separately, so with a counter at 5 and value 3 the result is
            // {6, 7, 8} only when no other thread increments the same counter between calls.
            res[i] = cb.add();
        }

        return res;
    }

    /**
     * 设置默认持久化路径
     * 
     * @param defaultPersistentPath
     */
    public static void setDefaultPersistentPath(String defaultPersistentPath) {
        DEFAULT_PERSISTENT_PATH = defaultPersistentPath;
    }

    /**
     * 检查是否是持久化目录，如不是则创建持久化目录
     * 
     * @param persistentPath
     */
    private static void checkAndBuildBasePath(File persistentPath) {
        String errorExpMes = null;
        if (!persistentPath.exists()) {
            if (!persistentPath.mkdirs()) {
                errorExpMes = "Unable to create directory";
            }
        }

        if (!persistentPath.isDirectory()) {
            errorExpMes = "Path is not a directory";
        }

        if (errorExpMes != null) {
            // The path is appended straight after the reason, giving for example "persistentPath
            // error:Path is not a directory/tmp/x.".
            throw new RuntimeException("persistentPath error:" + errorExpMes + persistentPath.getPath() + ".");
        }
    }

    /**
     * 获取指定key的CounterBean
     * 
     * @param key
     * @return
     */
    private static CounterBean findCounterBean(String key) {
        String[] keys = splitKey(key);
        KeyBean keybean = keyBeanCache;
        CounterBean cb = null;
        for (int i = 0; i < keys.length; i++) {
            String subKey = keys[i];
            KeyBean k = null;
            // A final segment starting with "#" is a version tag, not a child: in "order.#v2" the
            // counter of node "order" is used.
            if (i + 1 >= keys.length && subKey != null && subKey.startsWith(SEQ_VERSION_PREFIX_FLAG)) {
                //如果是开始以#+英文字符或-开头则为版本号使用上一级key的序列
                k = keybean;
            } else {
                // Creates the child when absent, so every lookup extends the tree.
                k = keybean.getChildKeyBean(subKey);
            }
            if (i + 1 < keys.length) {
                keybean = k;
                continue;
            }
            // Reached only for the last segment, after the loop has walked down through all the
            // parent nodes.
            cb = k.getCounterBean();
            String ver = null;
            //检查数据格式，版本号-***格式
            if(subKey.startsWith(SEQ_VERSION_PREFIX_FLAG)){
              Matcher m = SEQ_VERSION_CHECK_PATTERN.matcher(subKey);
              // The whole segment must match the pattern, or InfrastructureException is thrown;
              // group 1 is the text after the leading "#" characters.
              if(!m.matches()){
                  throw new InfrastructureException("version Wrong data format.data==>"+subKey);
              }
              ver = m.group(1);
            }
            
            if (cb == null) {
                // initCounterBean is synchronized and rechecks for null, so threads racing on a
                // new path end up sharing one counter.
                k.initCounterBean();
                cb = k.getCounterBean();
            }
            //检查是否有版本号，是则更新版本号，重置值
            if(ver != null && cb!=null && !ver.equalsIgnoreCase(cb.getVer())){
                // A version that differs, ignoring case, restarts the count: "order.#v2" on a
                // counter at 40 with version "v1" sets version "v2" and value 0, so the following
                // add returns 1.
                cb.resetWithVersion(ver);
            }
            break;
        }

        return cb;
    }

    /**
     * 根据目录来找发序号文件
     * 
     * @param persistentPathFile
     * @return
     */
    private static File getCounterFile(File persistentPathFile) {
        //获取所有的序列号文件
        File[] files = persistentPathFile.listFiles(new FileNameSelector(SEQ_FLAG));
        // Returns the first matching non-directory entry, or null when there is none.
        for (File f : files) {
            if (!f.isDirectory()){
               return f;
            }
        }
        return null;
    }

    /**
     * 初始化，如果持久化路径为null则使用默认持久化路径
     */
    synchronized private static void init() {
        // Uses the default path as it is when called, so setDefaultPersistentPath affects only
        // later calls.
        init(new File(DEFAULT_PERSISTENT_PATH));
    }

    /**
     * 持久化数据
     * 
     * @param keyBean
     * @param persistentFile
     */
    private static void persistCache(KeyBean keyBean, File persistentFile) {
        //需要持久化的是所有的KeyBean包含的CounterBean
        //获取目前key所有的子节点的key
        Set<String> subKeys = keyBean.getChildKeys();
        for (String k : subKeys) {
            KeyBean kb = keyBean.getChildKeyBeanNotCreate(k);
            // Each child key becomes a subdirectory named after its single segment, not after the
            // full dotted key.
            File f = new File(persistentFile, k);
            if (kb != null) {
                if (!f.exists()) {
                    f.mkdir();
                }
                // Children are written first, depth first, before this node's own file.
                persistCache(kb, f);
            }
        }

        CounterBean cb = keyBean.getCounterBean();
        // The root's counter is never written, because the tree on disk starts below the root.
        if (cb != null && (keyBean.isRoot() == false)) {
            //保存数据
            String ver = cb.getVer();
            // The value lives only in the file name: 42 with version "v2" gives "42___v2___.seq",
            // and 42 with no version gives "42.seq".
            File seqFile = getCounterFile(persistentFile);
            //如有版本号则要加上
            String seqFileName = String.valueOf(cb.get()) +(ver == null ? "" : SEQ_VERSION_FLAG + ver + SEQ_VERSION_FLAG)+ SPLIT_KEY_FLAG + SEQ_FLAG;

            // The first save creates an empty file; later saves rename the existing file when its
            // name no longer matches.
            if (seqFile == null) {
                File f = new File(persistentFile, seqFileName);
                try {
                    if (!f.createNewFile()) {
                        throw new RuntimeException("can't create new file :" + f.getPath());
                    }
                } catch (IOException e) {
                    throw new RuntimeException("can't create new file :" + f.getPath(), e);
                }
            } else {
                //重命名
                if (seqFile.getName().equals(seqFileName) == false) {
                    //要进行更新操作
                    seqFile.renameTo(new File(persistentFile, seqFileName));
                }
            }
        }

    }

    /**
     * 读取硬盘上的数据到缓存中
     * 
     * @param keyBean
     * @param persistentFile
     */
    private static void readCache(KeyBean keyBean, File persistentFile) {
        //获取所有的文件夹
        File[] files = persistentFile.listFiles(new DirectorySelector());
        //获取所有的序列号文件
        File[] seqFiles = persistentFile.listFiles(new FileNameSelector(SEQ_FLAG));

        KeyBean kb = null;
        // Visible directories become child nodes, created when absent, and only non-empty
        // directories are read recursively.
        for (File f : files) {
            if (f.exists() && !f.isHidden()) {
                kb = keyBean.getChildKeyBean(f.getName());
                String[] allFileNames = f.list();
                if (allFileNames != null && allFileNames.length > 0) {
                    readCache(kb, f);
                }
            }
        }
 
        //加载KeyBean的序列值
        if (seqFiles.length > 0) {
            // Only the first seq file listed is read.
            File f = seqFiles[0];
            String name = f.getName();
            //取得版本号
            Matcher m = SEQ_VERSION_FLAG_PATTERN.matcher(name);
            String ver = null;
            // The optional version group matches "___v2___.seq" with group 1 "v2", or just ".seq"
            // with group 1 null; removing the match leaves the digits, for example "42".
            if(m.find())ver = m.group(1);
            // Replaces any counter this node already had, starting from the value stored on disk.
            keyBean.loadCounterBean(Long.valueOf(m.replaceAll(BLANK_FLAG)));
            if(ver!=null)keyBean.getCounterBean().setVer(ver);
        }
    }

    /**
     * 分割Key
     * 
     * @param key
     * @return
     */
    private static String[] splitKey(String key) {
        if (StringUtil.checkNullOrEmpty(key)) {
            // Returns null rather than an empty array, so callers that index into the result need
            // a non-empty key.
            return null;
        }
        return key.split(SPLIT_KEY_FLAG_REG);
    }

    /**
     * 返回所有的遍历值
     * @param outputDataFormats 输出格式 见枚举值
     * @return
     */
    public static String getAllSeq(DataFormats outputDataFormats){
        if(outputDataFormats == null){
            // A null format falls back to JSON.
            outputDataFormats = DataFormats.json;
        }
        switch (outputDataFormats) {
        case xml:
            return renderToXmlString();
        case json:
            return renderToJsonString();

        default:
            return null;
        }
    }

    private static String renderToXmlString(){
        return xmlWrite.formatData(keyBeanCache);
    }

    private static String renderToJsonString(){
        return renderToJson(keyBeanCache).toString();
    }

    /**
     * 查询所有的
     * @param root
     * @return
     */
    private static JsonObject renderToJson(KeyBean root) {
        // Each node becomes an object with "id", an optional "child" array, and "seq" plus
        // "version" only when the node has a counter.
        JsonObject jo = new JsonObject();
        jo.addProperty(RENDER_JSON_KEY, root.getKey());
        Set<String> keys = root.getChildKeys();
        if (keys.size() > 0) {
            JsonArray children = new JsonArray();
            jo.add(RENDER_JSON_CHILDS, children);
            for (String k : keys) {
                KeyBean kb = root.getChildKeyBeanNotCreate(k);
                if (kb != null) {
                    children.add(renderToJson(kb));
                }
            }
        }

        CounterBean cb = root.getCounterBean();
        if (cb != null) {
            String ver = cb.getVer();
            jo.addProperty(RENDER_JSON_SEQ, cb.get());
            if (ver != null) {
                jo.addProperty(RENDER_JSON_VER, ver);
            }
        }
        return jo;
    }
    
    /**
     * 内部用来实现计数器
     * 
     * 
     */
    private static class CounterBean {
        /**
         * Guards writes to value and ver in add, skip, setVal and resetWithVersion.
         */
        private ReentrantLock lock;
        private long          value = 0;
        private String  ver;         //版本号
        
        public CounterBean() {
            // A new counter starts at 0, so its first add returns 1.
            this(0l);
        }

        public CounterBean(long value) {
            this.value = value;
            this.lock = new ReentrantLock();
        }

        /**
         * 自增并返回新值
         * 
         * @return
         */
        public long add() {
            lock.lock();
            try {
                ++value;
                return value;
            } finally {
                lock.unlock();
            }
        }

        /**
         * 跳过指定值
         * 
         * @param value
         * @return
         */
        public long skip(long value) {
            lock.lock();
            try {
                this.value += value;
                return this.value;
            } finally {
                lock.unlock();
            }
        }

        /**
         * 获取value值
         * 
         * @return
         */
        public long get() {
            // Reads the value without taking the lock.
            return value;
        }

        /**
         * 指定版本号进行重启计数
         * @param ver
         */
        public void resetWithVersion(String ver){
            lock.lock();
            try {
                // Resets only when the version actually changes, ignoring case, so repeated calls
                // with the same version keep counting.
                if (!ver.equalsIgnoreCase(this.ver)) {
                    this.ver = ver; 
                    this.value = 0l;
                }
            }finally{
                lock.unlock();
            }
        }

        /**
         * 设置指定的value值
         * 
         * @param value
         * @return
         */
        private long setVal(long value) {
            // Reached from alterVal; the nested class's private method is accessible to the
            // enclosing class.
            lock.lock();
            try {
                this.value = value;
                return this.value;
            } finally {
                lock.unlock();
            }
        }
        
        public String getVer() {
            return ver;
        }
        
        protected void setVer(String ver) {
            this.ver = ver;
        }

        @Override
        public String toString() {
            // Renders, for example, "ver : v2,,seq:==>7" with a version and ",seq:==>7" without
            // one.
            return (ver==null?"":"ver : "+ver+",")+",seq:==>"+String.valueOf(value);
        }
    }

    /**
     * 节点Key对象
     * 
     * 
     */
    private static class KeyBean {
        //子节点
        private Map<String, KeyBean> childBean = new ConcurrentHashMap<String, KeyBean>();
        //计数器
        private CounterBean         counterBean;
        //是否时root节点
        private boolean             isRoot;
        //key
        private String              key;

        public KeyBean() {
            // Nodes made by getChildKeyBean are never roots; only the keyBeanCache constructed
            // with true is a root.
            this(false);
        }

        public KeyBean(boolean isRoot) {
            setRoot(isRoot);
        }

        /**
         * 获取当前key
         * 
         * @return
         */
        public String getKey() {
            return key;
        }


        @Override
        public String toString() {
            return counterBean == null ? KEY_BEAN_FLAG + COLON_FLAG + getKey() : COUNTER_BEAN_FLAG + COLON_FLAG
                    + getKey() + COLON_FLAG + counterBean.get();
        }

        /**
         * 获取子节点，不存在则新建
         * 
         * @param key
         * @return
         */
        synchronized private KeyBean getChildKeyBean(String key) {
            // Synchronized so that two threads asking for the same missing child get the same
            // node.
            KeyBean kb = childBean.get(key);
            if (kb == null) {
                //新建
                String newKeyValue = (getKey() == null ? BLANK_FLAG : (getKey() + SPLIT_KEY_FLAG)) +  key;
                kb = new KeyBean();
                kb.setKey(newKeyValue);
                childBean.put(key, kb);
            }
            return kb;
        }

        private KeyBean getChildKeyBeanNotCreate(String key) {
            return childBean.get(key);
        }

        /**
         * 获得所有子节点的key值
         * 
         * @return
         */
        private Set<String> getChildKeys() {
            // Returns the live key view of the concurrent map, so iterating it tolerates
            // concurrent changes.
            return childBean.keySet();
        }

        /**
         * 获取计数对象
         * 
         * @return
         */
        private CounterBean getCounterBean() {
            return counterBean;
        }

        /**
         * 新建一个序列计数器
         */
        synchronized private void initCounterBean() {
            if (counterBean == null) {
                counterBean = new CounterBean();
            }
        }

        /**
         * 是否是root节点
         * 
         * @return
         */
        private boolean isRoot() {
            return isRoot;
        }

        /**
         * 带入value初始化一个序列计数器
         * 
         * @param value
         */
        private void loadCounterBean(Long value) {
            // Always installs a fresh counter with no version; readCache sets the version
            // afterwards when the file name carries one.
            counterBean = new CounterBean(value.longValue());
        }

        /**
         * 删除子节点
         * 
         * @param key
         * @return
         */
        private KeyBean removeChild(String key) {
            return childBean.remove(key);
        }

        /**
         * 重置
         */
        private void reset() {
            // Clears every descendant before dropping this node's counter and children.
            for (Map.Entry<String, KeyBean> en : childBean.entrySet()) {
                KeyBean kb = en.getValue();
                if (kb != null) {
                    kb.reset();
                }
            }
            counterBean = null;
            childBean.clear();
        }

        /**
         * 设置key值
         * 
         * @param key
         */
        private void setKey(String key) {
            this.key = key;
        }

        /**
         * 设置是否是root节点
         * 
         * @param isRoot
         */
        private void setRoot(boolean isRoot) {
            this.isRoot = isRoot;
        }

    }

    /**
     * 取得所有值的格式（现在只有json跟xml）
     * @see getAllSeq方法
     * 
     */
    public enum DataFormats {
        json, xml;
    }

    /**
     * 将所有的KeyBean转换成指定格式的xml
     * 
     * 
     */
    private static final class XmlWrite {
        private static final String XML_FLAG_KEYBEAN = "keybean";
        private static final String XML_FLAG_NAME = "name";
        private static final String XML_FLAG_COUNTBEAN = "countbean";
        private static final String XML_FLAG_CHILDS = "child";
        private static final String XML_FLAG_SEQ = "seq";
        private static final String XML_FLAG_VER = "version";

        private SAXTransformerFactory fac;

        public XmlWrite() {
            // The factory is cast to SAXTransformerFactory so that it can create a
            // TransformerHandler, which takes SAX events and writes them out as a stream.
            fac = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
        }

        /**
         * 初始化输出，给出handler
         * 
         * @param result
         * @return
         */
        private TransformerHandler getHandler(OutputStream result) {
            TransformerHandler th;
            try {
                th = fac.newTransformerHandler();
                Transformer t = th.getTransformer();
                // UTF-8 here must match the charset formatData uses to decode the bytes.
                t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                //如果需要格式化
                t.setOutputProperty(OutputKeys.INDENT, "yes");
                //如果添加XML声明
                t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
                th.setResult(new StreamResult(result));

            } catch (TransformerConfigurationException e) {
                throw new InfrastructureException("初始化xml写入处理出错", e);
            }
            return th;
        }

        /**
         * 获取KeyBean的属性对象
         * 
         * @param k
         * @return
         */
        private AttributesImpl getKeyBeanAttr(KeyBean k) {
            AttributesImpl a = new AttributesImpl();
            //包含属性名和value
            a.addAttribute(BLANK_FLAG, BLANK_FLAG, XML_FLAG_NAME, null, String.valueOf(k.getKey()));
            return a;
        }

        /**
         * 获取CountBean的属性对象
         * 
         * @param k
         * @return
         */
        private AttributesImpl getCountBeanAttr(CounterBean k) {
            AttributesImpl a = new AttributesImpl();
            //包含属性名和value
            a.addAttribute(BLANK_FLAG, BLANK_FLAG, XML_FLAG_SEQ, null, String.valueOf(k.get()));
            String ver = k.getVer();
            if(ver!=null){
                a.addAttribute(BLANK_FLAG, BLANK_FLAG, XML_FLAG_VER, null, String.valueOf(ver));
            }
            return a;
        }

        /**
         * Emits <keybean name=...>, then a <child> element wrapping the recursively written
         * children, then an empty <countbean seq=... version=...> when the node has a counter.
         */
        private void writeKeyBean(TransformerHandler th, KeyBean keyBean, int deep) throws SAXException {
            //获取所有子节点
            Set<String> childKeys = keyBean.getChildKeys();
            th.startElement(BLANK_FLAG, BLANK_FLAG, XML_FLAG_KEYBEAN, getKeyBeanAttr(keyBean));

            if (childKeys != null && childKeys.size() > 0) {
                th.startElement(BLANK_FLAG, BLANK_FLAG, XML_FLAG_CHILDS, null);
                for (String key : childKeys) {
                    KeyBean subKeyBean = keyBean.getChildKeyBeanNotCreate(key);
                    if (subKeyBean != null) {
                        writeKeyBean(th, subKeyBean, deep + 1);
                    }
                }
                th.endElement(BLANK_FLAG, BLANK_FLAG, XML_FLAG_CHILDS);
            }

            CounterBean cb = keyBean.getCounterBean();
            if (cb != null) {
                th.startElement(BLANK_FLAG, BLANK_FLAG, XML_FLAG_COUNTBEAN, getCountBeanAttr(cb));
                th.endElement(BLANK_FLAG, BLANK_FLAG, XML_FLAG_COUNTBEAN);
            }

            th.endElement(BLANK_FLAG, BLANK_FLAG, XML_FLAG_KEYBEAN);

        }

        /**
         * 将KeyBean转换成xml字符串
         * 
         * @param root
         * @return
         */
        public String formatData(KeyBean root) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            TransformerHandler th = getHandler(bo);

            try {
                //开始写入
                th.startDocument();
                // Writing starts at the root, with depth 0.
                writeKeyBean(th, root, 0);
                th.endDocument();

                byte[] buff = bo.toByteArray();
                bo.flush();
                // The document is complete after endDocument, so the buffer holds the full XML and
                // is decoded as UTF-8.
                return new String(buff, "UTF-8");
            } catch (SAXException e) {
                throw new InfrastructureException("数据转xml出错", e);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                throw new InfrastructureException("数据转编码", e);
            } catch (IOException e) {
                e.printStackTrace();
                throw new InfrastructureException("IO出错", e);
            } finally {
                // The in-memory stream is closed on every path, including failures.
                IOUtils.shutdownStream(bo);
            }
        }
    }
}
