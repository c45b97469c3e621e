/*
 * Runtime-visible annotation for entity fields that gives the column name and marks the primary
 * key, generated values and a custom ColumnMapper class.
 */
package pw.cyvinia.project.framework.jdbc;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库字段，未设置列名时使用字段名
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Column {

    String value() default "";

    boolean primaryKey() default false;

    /**
     * The element name is spelled genrated, so it must be written exactly that way when used.
     */
    boolean genrated() default false;

    Class<? extends ColumnMapper> columnMapper() default ColumnMapper.class;
}
