/*
 * Runtime-visible annotation on entity classes that gives the table name and an optional RowMapper
 * class for reading rows.
 */
package pw.cyvinia.project.framework.jdbc;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.jdbc.core.RowMapper;

/**
 * 数据库表，未设置表名时使用类名的驼峰格式
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Table {

    String value() default "";

    /**
     * The default is the RowMapper interface itself, which is used when the element is not set.
     */
    Class<? extends RowMapper> rowMapper() default RowMapper.class;
}
