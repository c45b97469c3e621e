/*
 * Supplies named SQL parameters from one bean, reading each field by name and converting it with
 * that column's mapper when one is set; Dao builds one per entity for insert, update and delete.
 */
package pw.cyvinia.project.framework.jdbc;

import java.lang.reflect.Field;
import java.util.Objects;

import org.springframework.jdbc.core.StatementCreatorUtils;
import org.springframework.jdbc.core.namedparam.AbstractSqlParameterSource;

import pw.cyvinia.project.framework.core.BeanWraper;

public class BeanPropertySqlParameterSource extends AbstractSqlParameterSource {

	private Object object;
	private BeanWraper beanWraper;
	private TableMeta tableMeta;

	public BeanPropertySqlParameterSource(Object object) {
		Objects.requireNonNull(object, "无法使用null对象作为sql参数");
		this.object = object;
		this.beanWraper = BeanWraper.get(object.getClass());
		this.tableMeta = TableMeta.get(object.getClass());
	}

	/**
	 * A field that holds null counts as having no value.
	 */
	public boolean hasValue(String paramName) {
		return beanWraper.get(object, paramName) != null;
	}

	/**
	 * The parameter name is resolved to its field, and that field finds the column metadata; a
	 * mapper, if present, turns the raw value into its string form before binding.
	 */
	public Object getValue(String paramName) throws IllegalArgumentException {
		Object value = beanWraper.get(object, paramName);
		Field field = beanWraper.getField(paramName);
		ColumnMeta columnMeta = tableMeta.getColumnMetaMap().get(field);
		ColumnMapper columnMapper = columnMeta.getColumnMapper();
		if (columnMapper == null) {
			return value;
		} else {
			return columnMapper.to(value);
		}
	}

	/**
	 * The SQL type comes from the field's declared Java class, not from its current value.
	 */
	public int getSqlType(String paramName) {
		Field field = beanWraper.getField(paramName);
		return StatementCreatorUtils.javaTypeToSqlParameterType(field.getType());
	}
}
