/*
 * Converts between Gson trees and Java objects, and describes class structures as JSON.
 * Object-to-JSON goes through toJson: BeanUtil.toAssembly walks the bean and drives the nested
 * JsonFillHandler, whose callbacks build the tree. JSON-to-object goes through toObject, which
 * picks a scalar, list, map or bean branch and recurses through toObjects and addListConverObject
 * for elements. classToJson describes a type's properties through classTypesToJson,
 * classAttribsToJson and extractTypeToJson. These share one exclusion set of classes on the
 * current path, which stops self-referencing element types from recursing forever. The typed
 * getters read one key and return null when it is absent or not a primitive.
 */
package net.mitaren.j9.framework.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Stack;

import net.mitaren.j9.framework.core.annotation.ServiceApi;
import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.util.support.ExtClassConvertHandler;

/**
 * 提供json工具服务
 *
 */
@ServiceApi
public class JsonUtil extends BeanSubConvertUtil {

    /**
     * Keys written into class descriptions: the class name, the described generic element type,
     * and the map of getters.
     */
    public static final String jsonKey_class = "class";
    public static final String jsonKey_extractType = "extractType";
    public static final String jsonKey_fields = "fields";

    /**
     * Written under the class key, in place of the interface name, for properties declared exactly
     * as List, Map or Set.
     */
    public static final String jsonValue_Type_List = "list";
    public static final String jsonValue_Type_Map = "map";
    public static final String jsonValue_Type_Set = "set";

    /** json解析器 */
    private final static JsonParser parser = new JsonParser();

    /**
     * Treats a missing element and an explicit JSON null alike.
     */
    public static boolean checkNull(JsonElement val) {
        return val == null || val.isJsonNull();
    }

    /**
     * The exclusion set is seeded with the described type, so a generic element of that same type,
     * such as a List of it, is written as its class name instead of being expanded again.
     */
    public static JsonObject classToJson(Class<?> type) {
        Set<Class<?>> exclud = new HashSet<>();
        exclud.add(type);
        JsonObject rsVal = classTypesToJson(ClassUtil.getClassAllPropertNames(type), exclud);
        // 增加class描述
        rsVal.addProperty(jsonKey_class, type.getName());
        return rsVal;
    }

    /**
     * Gson parses a string primitive with Boolean.parseBoolean, so any text other than "true" in
     * any case gives false rather than null; the number 1 also gives false.
     */
    public static Boolean getBoolean(JsonObject val, String key) {
        JsonElement data = val.get(key);
        if (data != null && data.isJsonPrimitive()) {
            return data.getAsBoolean();
        }
        return null;
    }

    /**
     * Parsing of the string value is left to DateUtil; a missing or non-primitive key passes null
     * to it.
     */
    public static Date getDate(JsonObject val, String key) {
        return DateUtil.parse(getString(val, key));
    }

    /**
     * A string primitive that is not numeric, such as "abc", makes Gson throw
     * NumberFormatException rather than return null; getLong behaves the same way.
     */
    public static Integer getInteger(JsonObject val, String key) {
        JsonElement data = val.get(key);
        if (data != null && data.isJsonPrimitive()) {
            return data.getAsInt();
        }
        return null;
    }

    /**
     * Returns the nested object itself, so changes to it show in val.
     */
    public static JsonObject getJsonObject(JsonObject val, String key) {
        JsonElement data = val.get(key);
        if (data != null && data.isJsonObject()) {
            return data.getAsJsonObject();
        }
        return null;
    }

    public static Long getLong(JsonObject val, String key) {
        JsonElement data = val.get(key);
        if (data != null && data.isJsonPrimitive()) {
            return data.getAsLong();
        }
        return null;
    }

    /**
     * Numbers and booleans come back as their text, so 12 gives "12"; arrays and objects give null
     * rather than their serialised form.
     */
    public static String getString(JsonObject val, String key) {
        JsonElement data = val.get(key);
        if (data != null && data.isJsonPrimitive()) {
            return data.getAsString();
        }
        return null;
    }

    /**
     * Only the first non-blank character is checked and the text is not parsed, so " {broken"
     * returns true.
     */
    public static boolean isJsonCheckStartOnly(String str) {
        boolean rs = false;
        if (str != null) {
            str = str.trim();
            if (str.startsWith("[") || str.startsWith("{")) {
                rs = true;
            }
        }
        return rs;
    }

    /**
     * Gives Gson's compact serialisation; JSON null maps to Java null rather than the text "null".
     */
    public static String jsonToString(JsonElement json) {
        if (json != null && !json.isJsonNull()) {
            return json.toString();
        }
        return null;
    }

    /**
     * Uses the shared parser. Malformed text throws from Gson, and a top-level array or scalar
     * makes getAsJsonObject throw IllegalStateException.
     */
    public static JsonObject parserJson(String jsonVal) {
        return parser.parse(jsonVal).getAsJsonObject();
    }

    /**
     * Defaults are no type flag, no nest flag, a nesting limit of 4, no nest filtering and
     * publicFlag true. The AllDataLv variants pass the same values except publicFlag, which they
     * set to false.
     */
    public static JsonObject toJson(Object val) throws LogicException {
        return toJson(val, false, null, 4, false, true);
    }

    public static JsonObject toJson(Object val, boolean typeFlag, String nestFlag, int nestLimit,
            boolean filterNest, boolean publicFlag) throws LogicException {
        if (val == null) {
            return null;
        }
        // The handler starts with its current object set to the fresh root. BeanUtil.toAssembly
        // calls its put and level methods while walking val, and the filled root is read back
        // afterwards.
        JsonFillHandler<JsonObject> fh = new JsonFillHandler<>(new JsonObject());
        BeanUtil.toAssembly(val, fh, typeFlag, nestFlag, nestLimit, filterNest, publicFlag);
        return fh.getResult();
    }

    public static JsonObject toJson(Object val, String nestFlag, int nestLimit) throws LogicException {
        return toJson(val, false, nestFlag, nestLimit, false, true);
    }

    public static JsonObject toJsonAllDataLv(Object val, boolean allFlag) throws LogicException {
        return toJson(val, allFlag, null, 4, false, false);
    }

    public static JsonObject toJsonAllDataLv(Object val) throws LogicException {
        return toJson(val, false, null, 4, false, false);
    }

    public static JsonObject toJsonAllDataLv(Object val, String nestFlag, int nestLimit) throws LogicException {
        return toJson(val, false, nestFlag, nestLimit, false, false);
    }

    /**
     * list must not be null, because its iterator is taken at once. Null elements are skipped.
     * Values that ClassUtil counts as primitive become JSON primitives via toPrimitive, and other
     * objects are expanded through toJson. An empty list yields an empty array.
     */
    public static JsonArray toJsons(Collection<?> list) throws LogicException {
        JsonArray array = new JsonArray();
        Iterator<?> vals = list.iterator();
        JsonObject temp = null;
        Object t = null;
        Class<?> type = null;
        while (vals.hasNext()) {
            if ((t = vals.next()) == null) continue;
            type = t.getClass();
            if (ClassUtil.isPrimitive(type)) {
                array.add(toPrimitive(t));
            } else if ((temp = toJson(t)) != null) {
                array.add(temp);
            }
        }
        return array;
    }

    /**
     * Same loop as toJsons, except that objects go through toJsonAllDataLv, i.e. with publicFlag
     * false.
     */
    public static JsonArray toJsonSAllDataLv(Collection<?> list) throws LogicException {
        JsonArray array = new JsonArray();
        Iterator<?> vals = list.iterator();
        JsonObject temp = null;
        Object t = null;
        Class<?> type = null;
        while (vals.hasNext()) {
            if ((t = vals.next()) == null) continue;
            type = t.getClass();
            if (ClassUtil.isPrimitive(type)) {
                array.add(toPrimitive(t));
            } else if ((temp = toJsonAllDataLv(t)) != null) {
                array.add(temp);
            }
        }
        return array;
    }

    public static <T> Map<String, T> toMap(JsonElement source, Map<String, T> target) throws LogicException {
        return toMapExtType(source, target, null);
    }

    /**
     * Anything but a JSON object, including null and arrays, yields null. beanSubToObject builds a
     * HashMap whose values are converted to type when type is given. With a target, the entries
     * are copied into it and target is returned, so its existing keys are overwritten.
     */
    public static <T> Map<String, T> toMapExtType(JsonElement source, Map<String, T> target, Class<T> type)
            throws LogicException {
        if (source == null || source.isJsonNull() || !source.isJsonObject()) {
            return null;
        }
        Map<?, ?> objs = beanSubToObject(source, HashMap.class, type, null);
        if (target != null) {
            target.putAll((Map<String, T>) objs);
            return target;
        }
        return (Map<String, T>) objs;
    }

    /**
     * Branch order matters: ClassUtil's primitive check comes first, then any List type, then any
     * Map type, and everything else is built as a bean by beanSubToObject with the handler. The
     * scalar branch converts source.getAsString(), so source must be non-null there. elType is the
     * element class for List targets and the value class for Map targets.
     */
    public static <T, O> T toObject(JsonElement source, Class<T> type, Class<O> elType,
            ExtClassConvertHandler handler) throws LogicException {
        Object rsVal = null;
        if (ClassUtil.isPrimitive(type)) {
            rsVal = ConvertUtil.convert(source.getAsString(), type);
        } else if (List.class.isAssignableFrom(type)) {
            rsVal = toObjects(source, elType, handler);
        } else if (Map.class.isAssignableFrom(type)) {
            if (elType != null) {
                rsVal = toMapExtType(source, null, elType);
            } else {
                rsVal = toMap(source, null);
            }
        } else {
            rsVal = beanSubToObject(source, type, null, handler);
        }

        return (T) rsVal;
    }

    /**
     * Returns null for null, for JSON null and for an empty array, rather than an empty list. Null
     * array entries are skipped. A non-array source is treated as a single element, so {"a":1}
     * gives a one-element list.
     */
    public static <T> List<T> toObjects(JsonElement source, Class<T> type, ExtClassConvertHandler handler)
            throws LogicException {
        if (source == null || source.isJsonNull()) {
            return null;
        }
        List<T> rsVal = new ArrayList<>();
        if (source.isJsonArray()) { // json 数组
            JsonArray elArr = source.getAsJsonArray();
            if (elArr.size() == 0) {
                return null;
            }
            JsonElement jsonEl = null;
            for (int i = 0; i < elArr.size(); i++) {
                if ((jsonEl = elArr.get(i)) == null || jsonEl.isJsonNull()) {
                    continue;
                }
                addListConverObject(rsVal, jsonEl, type, handler);
            }
        } else {
            addListConverObject(rsVal, source, type, handler);
        }
        return rsVal;
    }

    /**
     * Like toObjects, but fills a fresh instance of target, which needs an accessible no-argument
     * constructor; construction failures are wrapped in LogicException. A null target or an empty
     * array yields null, and the instance is created before the array is checked.
     */
    public static <L extends Collection<T>, T> L toObjectsWithClass(JsonElement source, Class<T> type,
            ExtClassConvertHandler handler, Class<L> target) throws LogicException {
        if (source == null || source.isJsonNull()) {
            return null;
        }
        if (target == null) {
            return null;
        }
        L rsVal = null;
        {
            try {
                rsVal = target.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw LogicException.error("build " + target + " error", e);
            }
        }
        if (source.isJsonArray()) { // json 数组
            JsonArray elArr = source.getAsJsonArray();
            if (elArr.size() == 0) {
                return null;
            }
            JsonElement jsonEl = null;
            for (int i = 0; i < elArr.size(); i++) {
                if ((jsonEl = elArr.get(i)) == null || jsonEl.isJsonNull()) {
                    continue;
                }
                addListConverObject(rsVal, jsonEl, type, handler);
            }
        } else {
            addListConverObject(rsVal, source, type, handler);
        }
        return rsVal;
    }

    /**
     * Maps and collections are never recorded, so only bean classes count as visited. A null set
     * is replaced by a new one, so the caller must use the returned set.
     */
    private static Set<Class<?>> addExclud(Set<Class<?>> exclud, Class<?> type) {
        if (exclud == null) {
            exclud = new HashSet<>();
        }
        if (!Map.class.isAssignableFrom(type) && !Collection.class.isAssignableFrom(type)) {
            exclud.add(type);
        }
        return exclud;
    }

    /**
     * Without an element type, primitives become String and everything else HashMap. A nested
     * array therefore reaches toMapExtType, which returns null for non-objects, so it is dropped:
     * toObjects on [[1]] returns an empty list. Null conversion results are never added.
     */
    private static <T> void addListConverObject(Collection<T> list, JsonElement jsonEl, Class<T> type,
            ExtClassConvertHandler handler) throws LogicException {
        if (jsonEl == null || jsonEl.isJsonNull()) {
            return;
        }
        T rs = null;
        if (type == null) {
            type = (Class<T>) (jsonEl.isJsonPrimitive() ? String.class : HashMap.class);
        }
        rs = toObject(jsonEl, type, null, handler);
        if (rs != null) {
            list.add(rs);
        }
    }

    /**
     * Describes one type. Types that ClassUtil counts as primitive become their simple name, e.g.
     * Integer, not lower-cased. Other types get a getter map under fields plus their class name.
     * The object is attached to json before it is filled, so the caller sees the finished content.
     * Getters are drawn from type.getMethods(), which includes inherited public methods. Only
     * generic element types are expanded, through extractTypeToJson, and only when they are not
     * excluded; a getter's plain return type is recorded by class name alone.
     */
    private static JsonElement classAttribsToJson(JsonObject json, String attrib, Class<?> type,
            Set<Class<?>> exclud) {
        if (ClassUtil.isPrimitive(type)) { // 基础类型
            JsonPrimitive rs = new JsonPrimitive(type.getSimpleName());
            if (json != null) {
                json.add(attrib, rs);
            }
            return rs;
        }
        JsonObject info = new JsonObject();
        JsonObject attribs = new JsonObject();
        if (json != null) {
            json.add(attrib, attribs);
        }
        boolean addFlag = false;
        for (Method method : type.getMethods()) {
            if (ClassUtil.isGetMethod(method)) {
                addFlag = true;
                // replaceFirst removes the first "get" and keeps the case, so getUserName gives
                // the key UserName.
                String name = method.getName().replaceFirst("get", "");
                Type realType = method.getGenericReturnType();
                String tempName = ClassUtil.getTypeClass(realType).getName();
                Type etype = ClassUtil.getExtractType(realType);
                JsonElement tempEl = null;
                if (etype != null) {
                    if (exclud == null || !exclud.contains(ClassUtil.getTypeClass(etype))) {
                        tempEl = extractTypeToJson(etype, exclud);
                    }
                }
                JsonObject temp = new JsonObject();
                info.add(name, temp);
                temp.addProperty(jsonKey_class, tempName);
                if (tempEl != null) {
                    temp.add(jsonKey_extractType, tempEl);
                }
            }
        }

        // fields is left out when no getter was found, leaving only the class entry.
        if (addFlag) {
            attribs.add(jsonKey_fields, info);
        }
        attribs.addProperty(jsonKey_class, type.getName());
        return attribs;
    }

    /**
     * Each property becomes one of three things. ClassUtil-primitive types become their
     * lower-cased simple name, so Integer gives integer. Non-generic types get a
     * classAttribsToJson description. When ClassUtil reports a generic element type, the property
     * gets a descriptor whose class is list, map or set for those exact interfaces; because the
     * comparison is by identity, a property declared as ArrayList keeps its full class name. The
     * element type is then described under extractType.
     */
    private static JsonObject classTypesToJson(Map<String, Type> props, Set<Class<?>> exclud) {
        JsonObject out = new JsonObject();
        Class<?> type = null;
        Entry<String, Type> prop = null;
        String name = null;
        Type etype = null;
        Type realType = null;
        for (Entry<String, Type> entry : props.entrySet()) {
            prop = entry;
            name = prop.getKey();
            realType = prop.getValue();
            etype = ClassUtil.getExtractType(realType);
            type = ClassUtil.getTypeClass(realType);
            if (ClassUtil.isPrimitive(type)) {
                out.addProperty(name, type.getSimpleName().toLowerCase());
                continue; // 基础类型
            } else if (etype == null) {
                classAttribsToJson(out, name, type, exclud);
                continue;
            }
            JsonObject tempDesc = new JsonObject();
            out.add(name, tempDesc);
            if (Map.class == type) {
                tempDesc.addProperty(jsonKey_class, jsonValue_Type_Map);
            } else if (List.class == type) {
                tempDesc.addProperty(jsonKey_class, jsonValue_Type_List);
            } else if (Set.class == type) {
                tempDesc.addProperty(jsonKey_class, jsonValue_Type_Set);
            } else {
                tempDesc.addProperty(jsonKey_class, type.getName());
            }
            tempDesc.add(jsonKey_extractType, extractTypeToJson(etype, exclud));
        }
        return out;
    }

    /**
     * exclud must not be null. A class already in the set is cut down to its name, which ends
     * cycles between element types.
     */
    private static JsonElement extractTypeToJson(Type type, Set<Class<?>> exclud) {
        if (type == null) {
            return null;
        }
        JsonElement result = null;
        Class<?> realType = ClassUtil.getTypeClass(type);
        if (ClassUtil.isPrimitive(realType)) {
            result = new JsonPrimitive(realType.getSimpleName());
        } else {
            if (exclud.contains(realType)) {
                result = new JsonPrimitive(realType.getName());
                return result;
            }
            // endFlag is the set size before adding, or 0 when the set was empty. findOut is true
            // only when the set was non-empty and realType was really added. Trace: with exclud
            // {Root} and realType Child, the size goes from 1 to 2, so Child is removed after its
            // subtree and sibling properties may expand Child again. A List adds nothing, so
            // nothing is removed. When the set starts empty, the added class stays excluded.
            int endFlag = exclud != null && exclud.size() == 0 ? 0 : exclud.size();
            boolean findOut = false;
            exclud = addExclud(exclud, realType);
            if (endFlag != 0) {
                findOut = endFlag != exclud.size();
            }

            // A nested generic, such as the inner type of a list of lists, is described first and
            // attached under extractType.
            Type returnType = ClassUtil.getExtractType(type);

            JsonElement eResult = null;
            if (returnType != null) {
                eResult = extractTypeToJson(returnType, exclud);
            }
            // realType is not primitive here, so classAttribsToJson returns a JsonObject and the
            // cast holds.
            result = classAttribsToJson(null, null, realType, exclud);
            result.getAsJsonObject().addProperty(jsonKey_class, realType.getName());
            if (eResult != null && !eResult.isJsonNull()) {
                result.getAsJsonObject().add(jsonKey_extractType, eResult);
            }
            if (findOut) { // 排除已解析的对象
                removeExclud(exclud, realType);
            }
        }
        return result;
    }

    /**
     * Mirrors addExclud: maps and collections were never added, so they are not removed.
     */
    private static Set<Class<?>> removeExclud(Set<Class<?>> exclud, Class<?> type) {
        if (!Map.class.isAssignableFrom(type) && !Collection.class.isAssignableFrom(type)) {
            exclud.remove(type);
        }
        return exclud;
    }

    /**
     * Numbers and booleans keep their JSON kind here, unlike in the fill handler, which stores
     * every value as a string. Everything else is turned into text by ConvertUtil.
     */
    public static JsonPrimitive toPrimitive(Object val) {
        if (val == null) {
            return null;
        }
        Class<?> type = val.getClass();
        if (ClassUtil.isNumber(type)) {
            return new JsonPrimitive(ConvertUtil.convert(val, Number.class));
        } else if (ClassUtil.isBoolean(type)) {
            return new JsonPrimitive(ConvertUtil.toBoolean(val));
        }
        return new JsonPrimitive(ConvertUtil.toString(val));
    }

    /**
     * curData is the object receiving put calls, and parentData is the object it hangs from.
     * stackData saves earlier parents. A list level pushes both the saved parent and the new
     * array, and goParentLevel pops both.
     */
    private static class JsonFillHandler<V> implements BeanUtil.FillFieldHandler<V> {
        private JsonObject result;

        private JsonObject curData;
        private JsonObject parentData;
        private Stack<JsonElement> stackData;

        /**
         * A non-null result must be a JsonObject, or the cast throws.
         */
        public JsonFillHandler(V result) {
            if (result == null) {
                this.result = new JsonObject();
            } else {
                this.result = (JsonObject) result;
            }
            this.curData = this.result;
        }

        /**
         * Requires a current object, so after a list level addCurLevel must open an element first.
         * Trace from root R: addChildLevel("a", false) pushes R and sets parent R and current A.
         * addChildLevel("b", true) then pushes R, sets parent A, adds array b to A, clears current
         * and pushes the array, giving the stack [R, R, b].
         */
        @Override
        public void addChildLevel(String attrib, boolean isList) {
            if (StringUtil.checkNullOrEmpty(attrib)) {
                throw InfrastructureException.error("level key is null");
            }
            if (this.curData == null) {
                throw InfrastructureException
                        .error("curData is null addChildLevel isList is true can't invoke addChildLevel");
            }
            if (this.stackData == null) {
                this.stackData = new Stack<>();
            }

            // On the first level there is no parent yet, so the current object is saved instead.
            if (this.parentData == null) { // parent data为null初始保持一条
                this.stackData.add(this.curData);
            } else {
                this.stackData.add(this.parentData);
            }

            this.parentData = this.curData;
            if (isList) {
                JsonArray jArr = new JsonArray();
                this.parentData.add(attrib, jArr);
                this.curData = null;
                this.stackData.add(jArr);
            } else {
                this.curData = new JsonObject();
                this.parentData.add(attrib, this.curData);
            }
        }

        /**
         * Opens the next list element. Only when the top of the stack is an array is a new object
         * appended and made current; at other levels nothing happens.
         */
        @Override
        public void addCurLevel() {
            if (this.stackData == null || this.stackData.size() == 0) {
                return;
            }
            if (this.stackData.lastElement() instanceof JsonArray) {
                this.curData = new JsonObject();
                this.stackData.lastElement().getAsJsonArray().add(this.curData);
            }
        }

        /**
         * stackData.lastElement() is read first, so at least one addChildLevel must come before
         * this call. Inside a list level the value goes straight into the array. Otherwise, values
         * for one attrib collect in an array on the current object, and an existing non-array
         * value under attrib makes the cast fail.
         */
        @Override
        public void addPrimitiveData(String attrib, Object val) {
            JsonPrimitive primitive = new JsonPrimitive(ConvertUtil.toString(val));
            if (this.stackData.lastElement().isJsonArray()) {
                this.stackData.lastElement().getAsJsonArray().add(primitive);
            } else if (this.curData != null) {
                JsonArray jArr = (JsonArray) this.curData.get(attrib);
                if (jArr == null) {
                    jArr = new JsonArray();
                    this.curData.add(attrib, jArr);
                }
                jArr.add(primitive);
            } else {
                throw InfrastructureException
                        .error("addPrimitiveData error curData is null or stack data last element not instanceof jsonarray.");
            }
        }

        /**
         * Resets navigation only; the built tree stays readable through getResult.
         */
        @Override
        public void clear() {
            this.stackData = null;
            this.curData = null;
            this.parentData = null;
        }

        @Override
        public V getResult() {
            return (V) this.result;
        }

        /**
         * Continuing the trace with the stack [R, R, b]: current becomes A, and popping the array
         * also pops R into parent, leaving [R]. A second call makes R current and pops R as its
         * own parent. With an empty stack, parent is cleared.
         */
        @Override
        public void goParentLevel() {
            if (this.parentData != null) {
                this.curData = this.parentData;
            }
            if (this.stackData != null && this.stackData.size() > 0) {
                JsonElement data = this.stackData.pop();
                if (data instanceof JsonArray) {
                    this.parentData = this.stackData.pop().getAsJsonObject();
                } else {
                    this.parentData = data.getAsJsonObject();
                }
            } else {
                this.parentData = null;
            }
        }

        @Override
        public boolean isChangeToString() {
            return true;
        }

        /**
         * Null values are skipped, so no key is written; other values are stored as strings. A
         * current object is needed, and there is none between a list addChildLevel and the next
         * addCurLevel.
         */
        @Override
        public void put(String attrib, Object val) {
            if (val == null) {
                return;
            }
            this.curData.addProperty(attrib, ConvertUtil.toString(val));
        }
    }
}
