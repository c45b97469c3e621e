/*
 * Builds and caches, per entity class, the table name, an optional RowMapper and the column
 * metadata that SqlGenerator reads. All reading happens once in the constructor through
 * readTableMeta, using @Table, @Column and @NonColumn and the fields BeanWraper reports. get
 * returns one shared instance per class, so its maps are seen by every caller and should be
 * treated as read-only.
 */
package pw.cyvinia.project.framework.jdbc;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.springframework.jdbc.core.RowMapper;

import pw.cyvinia.project.framework.core.BeanWraper;
import pw.cyvinia.project.framework.utils.ClassUtils;
import pw.cyvinia.project.framework.utils.StringUtils;

public class TableMeta {

    /**
     * Weak keys let an entry be dropped once its class is otherwise unreachable; the synchronized
     * wrapper makes each single get or put thread-safe.
     */
    private static final Map<Class, TableMeta> tableMetaCache = Collections.synchronizedMap(new WeakHashMap<>());
    private String tableName;
    private RowMapper rowMapper;
    private Map<Field, ColumnMeta> columnMetaMap = new HashMap<>();
    private Map<Field, ColumnMeta> primaryKeyMap = new HashMap<>();

    private TableMeta(Class tClass) {
        readTableMeta(tClass);
    }

    public String getTableName() {
        return tableName;
    }

    public Map<Field, ColumnMeta> getColumnMetaMap() {
        return columnMetaMap;
    }

    public Map<Field, ColumnMeta> getPrimaryKeyMap() {
        return primaryKeyMap;
    }

    public RowMapper getRowMapper() {
        return rowMapper;
    }

    public void setRowMapper(RowMapper rowMapper) {
        this.rowMapper = rowMapper;
    }

    /**
     * Returns the key field only for a single-field key; it returns null when there is no key or
     * the key is composite.
     */
    public Field getPrimaryKeyField() {
        if (primaryKeyMap.size() == 1) {
            Iterator<Field> fieldIterator = primaryKeyMap.keySet().iterator();
            return fieldIterator.next();
        }

        return null;
    }

    /**
     * Reads without a lock first; on a miss it locks the class object and checks again, so
     * concurrent first calls build only one instance.
     */
    public static TableMeta get(Class entityClass) {
        TableMeta tableMeta = tableMetaCache.get(entityClass);
        if (tableMeta == null) {
            synchronized (entityClass) {
                tableMeta = tableMetaCache.get(entityClass);
                if (tableMeta == null) {
                    tableMeta = new TableMeta(entityClass);
                    tableMetaCache.put(entityClass, tableMeta);
                }
            }
        }

        return tableMeta;
    }

    private void readTableMeta(Class tClass) {
        Table tableAnno = (Table) tClass.getAnnotation(Table.class);
        // The default name is StringUtils.toCammelCase of the simple class name; a non-blank
        // @Table value replaces it.
        tableName = StringUtils.toCammelCase(tClass.getSimpleName());
        if (tableAnno != null) {
            if (StringUtils.hasText(tableAnno.value())) {
                tableName = tableAnno.value();
            }
            // RowMapper.class itself means no custom mapper; any other class is instantiated once
            // here.
            if (!tableAnno.rowMapper().equals(RowMapper.class)) {
                rowMapper = ClassUtils.newInstance(tableAnno.rowMapper());
            }
        }

        Map<String, Field> fieldMap = BeanWraper.get(tClass).getFieldMap();
        for (Field field : fieldMap.values()) {
            NonColumn nonColumn = field.getAnnotation(NonColumn.class);
            if (nonColumn != null) {
                continue;
            }

            // The column name defaults to the field name.
            ColumnMeta columnMeta = new ColumnMeta(field.getName());
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                if (StringUtils.hasText(column.value())) {
                    columnMeta.setName(column.value());
                }
                columnMeta.setPrimaryKey(column.primaryKey());
                columnMeta.setGenerated(column.genrated());
                if (!column.columnMapper().equals(ColumnMapper.class)) {
                    columnMeta.setColumnMapper(ClassUtils.newInstance(column.columnMapper()));
                }
            }

            // an int/long field named "id" is treated as a generated primary key
            if (field.getName().equals("id") && (field.getType().isAssignableFrom(int.class) || field.getType().isAssignableFrom(long.class))) {
                // Applied after @Column, so it overrides any primaryKey or genrated setting given
                // there. The isAssignableFrom test holds only for primitive int and long, so
                // Integer or Long id fields do not get these defaults.
                columnMeta.setPrimaryKey(true);
                columnMeta.setGenerated(true);
            }

            columnMetaMap.put(field, columnMeta);

            if (columnMeta.isPrimaryKey()) {
                primaryKeyMap.put(field, columnMeta);
            }
        }

    }
}
