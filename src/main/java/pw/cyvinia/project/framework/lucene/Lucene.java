/*
 * Marks an entity field for indexing and can override its index name, FieldType and conversion.
 */
package pw.cyvinia.project.framework.lucene;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Lucene {

    /**
     * Empty keeps the Java field name.
     */
    String value() default "";

    FieldType type() default FieldType.Text;

    /**
     * FieldMapper.class itself means no custom mapper.
     */
    Class<? extends FieldMapper> mapperClass() default FieldMapper.class;
}
