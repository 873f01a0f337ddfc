/*
 * Reads JPA annotations from entity classes into EntityInfo records and keeps them in a static map
 * keyed by fully qualified class name. addEntity must run for a class before getEntity returns
 * anything for it; until then getEntity gives null. Each record lists the class's @Column getters
 * as ColumnInfo entries. It also picks out the primary key, the orgId column and the ver column,
 * and marks tables whose names start with "dic" as dictionary tables.
 */
package net.mitaren.j9.framework.core.db;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.util.ClassUtil;

public class EntityCache {

    private static Map<String,EntityInfo> cache = new HashMap<>();

    public static final String entityKeyOrgId = "orgId";
    public static final String entityKeyVer = "ver";

    public static final String dicTablePrefix = "dic";

    /**
     * A null class throws an InfrastructureException; a class never added returns null.
     */
    public static EntityInfo getEntity(Class<?> clazz){
        if(clazz==null){
            throw InfrastructureException.error("entity class can't be empty.!");
        }
        return getEntity(clazz.getName());
    }

    public static EntityInfo getEntity(String name){
        return  cache.get(name);
    }
    public static void addEntity(Class<?> entity){

        if(entity==null){
            return;
        }
        Table table = entity.getAnnotation(javax.persistence.Table.class);
        if(table==null){
            return;
        }
        EntityInfo info = new EntityInfo();
        info.setTableName(table.name());
        info.setSimpleName(entity.getSimpleName());
        info.setName(entity.getName());
        String name = entity.getName();
        // getMethods returns public methods, including inherited ones, so annotated getters in
        // superclasses are picked up too.
        Method[] arr = entity.getMethods();
        Map<String,ColumnInfo> fields = new HashMap<>();
        for(Method method:arr){
            if(!ClassUtil.isGetMethod(method)){continue ;}
            String fieldName = ClassUtil.removeGSflag(method.getName());
            Id  id = method.getAnnotation(javax.persistence.Id.class);
            // Only getters carrying @Column become fields; an @Id getter without @Column is not
            // recorded as the key.
            Column column = method.getAnnotation(javax.persistence.Column.class);
            //主键,orgId
            if(column!=null){
                ColumnInfo columnInfo = new ColumnInfo(fieldName,column.name(),method.getReturnType());
                fields.put(fieldName, columnInfo);
                // If several getters carry @Id, the last one met wins, and getMethods gives no
                // fixed order.
                if(id!=null){
                    info.setPkField(columnInfo);
                }
                //orgId
                if(entityKeyOrgId.equals(fieldName)){
                    info.setOrgField(columnInfo);
                }else if(entityKeyVer.equals(fieldName)){
                    info.setVerField(columnInfo);
                }
            }
        }
        info.setFields(fields);
        cache.put(name, info);
    }

    public static class EntityInfo {
        private String simpleName;
        private String name;
        private String tableName;
        private boolean isdic = false;
        private ColumnInfo pkField;
        private ColumnInfo verField;
        private ColumnInfo orgField;
        private Map<String,ColumnInfo> fields=new HashMap<>();

        public ColumnInfo getPkField() {
            return pkField;
        }
        public void setPkField(ColumnInfo pkField) {
            this.pkField = pkField;
        }
        public String getTableName() {
            return tableName;
        }
        public void setTableName(String tableName) {
            this.tableName = tableName;
            // The flag is only ever set to true here, never reset to false; a name such as
            // "DIC_AREA" matches because the check lowercases it first.
            if(tableName!=null&&tableName.toLowerCase().startsWith(dicTablePrefix)){
                setIsDic(true);
            }
        }
        public Map<String,ColumnInfo> getFields() {
            return fields;
        }
        public void setFields(Map<String,ColumnInfo> fields) {
            this.fields = fields;
        }

        public ColumnInfo getVerField() {
            return verField;
        }
        public void setVerField(ColumnInfo verField) {
            this.verField = verField;
        }
        public ColumnInfo getOrgField() {
            return orgField;
        }
        public void setOrgField(ColumnInfo orgField) {
            this.orgField = orgField;
        }

        public boolean isDic(){
            return isdic;
        }

        public void setIsDic(boolean isdic){
            this.isdic = isdic;
        }

        public String getSimpleName() {
            return simpleName;
        }

        public void setSimpleName(String simpleName) {
            this.simpleName = simpleName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Describes one mapped property: its bean field name, its column name, and the getter's return
     * type as the column type.
     */
    public static class ColumnInfo{
        private String beanFieldName;
        private String columnName;
        private Class<?> columnType;
        public ColumnInfo(String beanFieldName, String columnName,
                          Class<?> columnType) {
            this.beanFieldName = beanFieldName;
            this.columnName = columnName;
            this.columnType = columnType;
        }
        public String getColumnName() {
            return columnName;
        }
        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }
        public Class<?> getColumnType() {
            return columnType;
        }
        public void setColumnType(Class<?> columnType) {
            this.columnType = columnType;
        }
        public String getBeanFieldName() {
            return beanFieldName;
        }
        public void setBeanFieldName(String beanFieldName) {
            this.beanFieldName = beanFieldName;
        }
    }

}
