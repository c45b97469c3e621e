/*
 * Extends Spring's BeanPropertyRowMapper so that @Column annotations steer result-set mapping.
 * underscoreName matches a property to its @Column name instead of the underscored property name.
 * getColumnValue passes each annotated property's raw value through that annotation's
 * ColumnMapper.
 */
package pw.cyvinia.project.framework.jdbc;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.BeanPropertyRowMapper;

import pw.cyvinia.project.framework.core.BeanWraper;
import pw.cyvinia.project.framework.utils.ClassUtils;
import pw.cyvinia.project.framework.utils.StringUtils;

public class WeBeanPropertyRowMapper<T> extends BeanPropertyRowMapper<T> {

    private static final Logger logger = LoggerFactory.getLogger(WeBeanPropertyRowMapper.class);

    private Class<T> mappedClass;

    public WeBeanPropertyRowMapper(Class<T> mappedClass) {
        super(mappedClass);
        this.mappedClass = mappedClass;
    }

    @Override
    protected Object getColumnValue(ResultSet rs, int index, PropertyDescriptor pd) throws SQLException {
        Object value = super.getColumnValue(rs, index, pd);
        Field field = BeanWraper.get(mappedClass).getField(pd.getName());
        Column column = field == null ? null : field.getAnnotation(Column.class);
        if (column != null) {
            // A new ColumnMapper instance is created for every cell read.
            ColumnMapper columnMapper = ClassUtils.newInstance(column.columnMapper());
            if (columnMapper != null) {
                // The raw value is cast to String, so an annotated column must yield a String or
                // null here.
                value = columnMapper.from((String) value);
            }
        }

        return value;
    }

    /**
     * 字段有@Column列名时从该列读取，在父类构造时调用，此时只能用getMappedClass()
     */
    @Override
    protected String underscoreName(String name) {
        Field field = BeanWraper.get(getMappedClass()).getField(name);
        Column column = field == null ? null : field.getAnnotation(Column.class);
        // lowerCaseName puts the @Column name in the same lower-case form Spring uses for
        // result-set column labels. Fields without a non-blank @Column value keep the default
        // underscore form.
        return column != null && StringUtils.hasText(column.value()) ? lowerCaseName(column.value()) : super.underscoreName(name);
    }
}
