/*
 * Builds INSERT, UPDATE, DELETE, COUNT and SELECT statements as strings with :name placeholders
 * for an entity class, leaving value binding to the caller. Each method takes the table name and
 * column metadata from the cached TableMeta. Entity-based methods read field values through
 * BeanWraper only to decide which columns or conditions to include, so field values never enter
 * the SQL text. Placeholders are Java field names and column lists use ColumnMeta names. Column
 * and condition lists are sorted so the same input always yields the same text, and an empty
 * column or condition set raises a RuntimeException instead of producing incomplete SQL.
 */
package pw.cyvinia.project.framework.jdbc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pw.cyvinia.project.framework.core.BeanWraper;
import pw.cyvinia.project.framework.utils.StringUtils;

public class SqlGenerator {

    /**
     * Includes every mapped column whose value is non-null, except a generated primary key still
     * at its default (0 or blank), which is left for the database to assign. Example: generated
     * id=0, name="a" and age=3 give INSERT INTO user(age,name) VALUES(:age,:name), with the table
     * name taken from TableMeta.
     */
    public String insertSql(Object entity) {
        Objects.requireNonNull(entity, "无法插入null实体");

        BeanWraper beanWraper = BeanWraper.get(entity.getClass());
        TableMeta tableMeta = TableMeta.get(entity.getClass());
        Map<Field, ColumnMeta> columnMetaMap = tableMeta.getColumnMetaMap();

        Map<String, String> paramMap = new HashMap<>(columnMetaMap.size());
        for (Field field : columnMetaMap.keySet()) {
            Object value = beanWraper.get(entity, field.getName());
            if (value == null) {
                continue;
            }
            ColumnMeta columnMeta = columnMetaMap.get(field);
            if (columnMeta.isPrimaryKey() && columnMeta.isGenerated() && isDefaultValue(value)) {
                continue;
            }

            // Keyed by column name so the sort below orders by column; the value is the field name
            // used as the placeholder.
            paramMap.put(getColumnName(entity.getClass(), field), field.getName());
        }

        if (paramMap.size() == 0) {
            throw new RuntimeException("没有可插入字段，无法生成insert语句");
        }

        StringBuilder sql = new StringBuilder("INSERT INTO ");
        StringBuilder valueStr = new StringBuilder(" VALUES(");
        List<String> fieldNames = new ArrayList<>(paramMap.keySet());
        // HashMap order is unspecified, so sorting fixes one order; the column list and the VALUES
        // list are both appended in that order, which keeps each column aligned with its own
        // placeholder.
        Collections.sort(fieldNames);

        sql.append(tableMeta.getTableName()).append("(");
        for (String field : fieldNames) {
            sql.append(field).append(",");
            valueStr.append(":").append(paramMap.get(field)).append(",");
        }
        // Removes the last comma; the non-empty check above guarantees there is one.
        sql.deleteCharAt(sql.length() - 1);
        sql.append(")");

        valueStr.deleteCharAt(valueStr.length() - 1);
        valueStr.append(")");
        sql.append(valueStr);

        return sql.toString();
    }

    /**
     * Passes no explicit field or condition lists, so both the SET columns and the primary-key
     * conditions come from the entity's non-null values.
     */
    public String updateSql(Object entity, boolean ignoreDefaultValue) {
        return updateSql(entity, null, null, ignoreDefaultValue);
    }

    /**
     * fieldsStr and conditionFieldsStr are comma-separated Java field names. With fieldsStr,
     * exactly those fields are SET whatever their values, and ignoreDefaultValue has no effect.
     * Without it, the non-null fields (minus default-valued ones when ignoreDefaultValue is true)
     * are split into SET columns and primary-key conditions. conditionFieldsStr adds further
     * conditions in either case.
     */
    public String updateSql(Object entity, String fieldsStr, String conditionFieldsStr, boolean ignoreDefaultValue) {
        Objects.requireNonNull(entity, "无法更新null实体");

        BeanWraper beanWraper = BeanWraper.get(entity.getClass());
        TableMeta tableMeta = TableMeta.get(entity.getClass());
        Map<Field, ColumnMeta> columnMetaMap = tableMeta.getColumnMetaMap();

        Map<String, String> paramMap = new HashMap<>(columnMetaMap.size());
        Map<String, Object> whereParamMap = new HashMap<>(columnMetaMap.size());
        if (StringUtils.hasText(fieldsStr)) {
            String[] fields = fieldsStr.split(",");
            for (String field : fields) {
                Field field1 = beanWraper.getField(field);
                if (field1 == null) {
                    throw new RuntimeException(String.format("Class %s 没有 %s 字段", entity.getClass().getName(), field));
                }

                // In this branch primary keys are not added to the WHERE automatically, so
                // conditionFieldsStr must supply the conditions or the empty-condition check below
                // throws.
                paramMap.put(getColumnName(entity.getClass(), field1), field);
            }
        } else {
            for (Field field : columnMetaMap.keySet()) {
                Object value = beanWraper.get(entity, field.getName());
                // && binds tighter than ||, so nulls are always skipped and default values only
                // when ignoreDefaultValue is true.
                if (value == null || ignoreDefaultValue && isDefaultValue(value)) {
                    continue;
                }
                ColumnMeta columnMeta = columnMetaMap.get(field);
                if (columnMeta.isPrimaryKey()) {
                    // Only the keys of whereParamMap are used: buildWhere turns each field name
                    // into column=:field.
                    whereParamMap.put(field.getName(), field.getName());
                } else {
                    paramMap.put(columnMeta.getName(), field.getName());
                }
            }
        }

        if (paramMap.size() == 0) {
            throw new RuntimeException("没有可更新字段，无法生成update语句");
        }

        if (StringUtils.hasText(conditionFieldsStr)) {
            String[] conditionFields = conditionFieldsStr.split(",");
            for (String field : conditionFields) {
                Field field1 = beanWraper.getField(field);
                if (field1 == null) {
                    throw new RuntimeException(String.format("Class %s 没有 %s 字段", entity.getClass().getName(), field));
                }

                whereParamMap.put(field, field);
            }
        }

        if (whereParamMap.size() == 0) {
            throw new RuntimeException("没有更新条件，无法生成update语句");
        }

        StringBuilder sql = new StringBuilder("UPDATE ");
        sql.append(tableMeta.getTableName()).append(" SET ");
        List<String> fieldNames = new ArrayList<>(paramMap.keySet());
        Collections.sort(fieldNames);

        for (String field : fieldNames) {
            // Example: non-key fields name and age without @Column, plus key id, give UPDATE user
            // SET age=:age,name=:name WHERE id=:id.
            sql.append(field).append("=:").append(paramMap.get(field)).append(",");
        }
        sql.deleteCharAt(sql.length() - 1);

        sql.append(buildWhere(entity.getClass(), whereParamMap));

        return sql.toString();
    }

    /**
     * Keeps default-valued keys, so an id of 0 still produces WHERE id=:id.
     */
    public String deleteSql(Object entity) {
        return deleteSql(entity, false);
    }

    /**
     * The only conditions are primary-key fields with non-null values; with ignoreDefaultValue, a
     * key of 0 or blank is also left out. If no key remains the method throws, so no DELETE is
     * built without a WHERE.
     */
    public String deleteSql(Object entity, boolean ignoreDefaultValue) {
        Objects.requireNonNull(entity, "无法删除null实体");

        BeanWraper beanWraper = BeanWraper.get(entity.getClass());
        TableMeta tableMeta = TableMeta.get(entity.getClass());
        Map<Field, ColumnMeta> primaryKeyMap = tableMeta.getPrimaryKeyMap();

        Map<String, Field> fieldMap = beanWraper.getFieldMap();
        Map<String, Object> whereParamMap = new HashMap<>(fieldMap.size());
        for (Field field : primaryKeyMap.keySet()) {
            Object value = beanWraper.get(entity, field.getName());
            if (value == null || (isDefaultValue(value) && ignoreDefaultValue)) {
                continue;
            }
            whereParamMap.put(field.getName(), field.getName());
        }

        if (whereParamMap.size() == 0) {
            throw new RuntimeException("没有删除条件，无法生成delete语句");
        }

        StringBuilder sql = new StringBuilder("DELETE FROM ");
        sql.append(tableMeta.getTableName()).append(buildWhere(entity.getClass(), whereParamMap));

        return sql.toString();
    }

    /**
     * paramMap keys are field names turned into equality conditions; their values are not read
     * here and must be bound by the caller under the same names. A null or empty map counts every
     * row.
     */
    public <T> String countSql(Class<T> tClass, Map<String, Object> paramMap) {
        StringBuilder sql = new StringBuilder("SELECT COUNT(1) FROM ");
        sql.append(TableMeta.get(tClass).getTableName()).append(buildWhere(tClass, paramMap));

        return sql.toString();
    }

    /**
     * Uses the same WHERE rules as countSql, then ordering, then the LIMIT offset,size form. For
     * example, offset 20 with page size 10 appends " LIMIT 20,10", and a null page returns all
     * matching rows.
     */
    public <T> String selectSql(Class<T> tClass, Map<String, Object> paramMap, OrderList orderList, Page page) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ");
        sql.append(TableMeta.get(tClass).getTableName()).append(buildWhere(tClass, paramMap)).append(orderSql(tClass, orderList));
        if (page != null) {
            sql.append(" LIMIT ").append(page.getOffset()).append(",").append(page.getPageSize());
        }

        return sql.toString();
    }

    /**
     * Maps each OrderList key, a field name, to its column and appends the map's value verbatim as
     * the direction, in the map's iteration order; an unknown field throws.
     */
    private <T> String orderSql(Class<T> tClass, OrderList orderList) {
        if (orderList == null) {
            return "";
        }
        BeanWraper beanWraper = BeanWraper.get(tClass);
        Map<String, String> orderMap = orderList.getOrderMap();
        StringBuilder order = new StringBuilder(" ORDER BY ");
        for (String fieldName : orderMap.keySet()) {
            Field field = beanWraper.getField(fieldName);
            if (field == null) {
                throw new RuntimeException(String.format("Class %s 没有 %s 字段", tClass.getName(), fieldName));
            }
            order.append(getColumnName(tClass, field)).append(" ").append(orderMap.get(fieldName)).append(",");
        }
        order.deleteCharAt(order.length() - 1);

        return order.toString();
    }

    private <T> String buildWhere(Class<T> tClass, Map<String, Object> paramMap) {
        StringBuilder where = new StringBuilder();
        if (paramMap != null && paramMap.size() > 0) {
            where.append(" WHERE ");
            List<String> fieldNames = new ArrayList<>(paramMap.keySet());
            Collections.sort(fieldNames);
            BeanWraper beanWraper = BeanWraper.get(tClass);
            for (String fieldName : fieldNames) {
                Field field = beanWraper.getField(fieldName);
                if (field == null) {
                    throw new RuntimeException(String.format("Class %s 没有 %s 字段", tClass.getName(), fieldName));
                }
                where.append(getColumnName(tClass, field)).append("=:").append(fieldName).append(" AND ");
            }

            // Cuts off the final " AND " separator.
            return where.substring(0, where.length() - " AND ".length());
        }

        return "";
    }

    private String getColumnName(Class tClass, Field field) {
        TableMeta tableMeta = TableMeta.get(tClass);

        return tableMeta.getColumnMetaMap().get(field).getName();
    }

    /**
     * getClass() returns the wrapper class of a boxed value, so in practice the checks match
     * String, Integer, Long, Byte, Short, Double and Float. Blank strings and zero count as
     * default, and doubles or floats within 1e-8 of zero do too (1e-9 counts). Any other type,
     * such as Boolean or a date, is never treated as default.
     */
    private boolean isDefaultValue(Object value) {
        if (value == null) {
            return true;
        }
        if (value.getClass().isAssignableFrom(String.class)) {
            return ((String) value).trim().equals("");
        } else if (value.getClass().isAssignableFrom(int.class) || value.getClass().isAssignableFrom(Integer.class)) {
            return (int) value == 0;
        } else if (value.getClass().isAssignableFrom(long.class) || value.getClass().isAssignableFrom(Long.class)) {
            return (long) value == 0;
        } else if (value.getClass().isAssignableFrom(byte.class) || value.getClass().isAssignableFrom(Byte.class)) {
            return (byte) value == 0;
        } else if (value.getClass().isAssignableFrom(short.class) || value.getClass().isAssignableFrom(Short.class)) {
            return (short) value == 0;
        } else if (value.getClass().isAssignableFrom(double.class) || value.getClass().isAssignableFrom(Double.class)) {
            return Math.abs((double) value - 0) < 1e-8;
        } else if (value.getClass().isAssignableFrom(float.class) || value.getClass().isAssignableFrom(Float.class)) {
            return Math.abs((float) value - 0) < 1e-8;
        }

        return false;
    }
}
