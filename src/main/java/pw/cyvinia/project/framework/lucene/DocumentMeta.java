/*
 * Builds and caches, per entity class, a map from each reflected field to its FieldMeta, which
 * holds the index name, FieldType and optional custom FieldMapper. These come from the @Lucene and
 * @NonLucene annotations or, failing those, from the Java field type. The map is computed once in
 * the constructor and read by DocumentMapper on every conversion.
 */
package pw.cyvinia.project.framework.lucene;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import pw.cyvinia.project.framework.core.BeanWraper;
import pw.cyvinia.project.framework.utils.StringUtils;

public class DocumentMeta {

    /**
     * Weak keys let cached metadata be dropped once a class is no longer otherwise referenced. The
     * synchronized wrapper guards only the map's own operations.
     */
    private static final Map<Class, DocumentMeta> docMetaCache = Collections.synchronizedMap(new WeakHashMap<>());
    private Map<Field, FieldMeta> fieldMetaMap = new HashMap<>();

    private DocumentMeta(Class tClass) {
        readDocMeta(tClass);
    }

    public Map<Field, FieldMeta> getFieldMetaMap() {
        return fieldMetaMap;
    }

    public static DocumentMeta get(Class entityClass) {
        DocumentMeta docMeta = docMetaCache.get(entityClass);
        if (docMeta == null) {
            // Double-checked: the lock on the class object plus the second lookup stop two threads
            // from building metadata for the same class at once.
            synchronized (entityClass) {
                docMeta = docMetaCache.get(entityClass);
                if (docMeta == null) {
                    docMeta = new DocumentMeta(entityClass);
                    docMetaCache.put(entityClass, docMeta);
                }
            }
        }
        return docMeta;
    }

    private void readDocMeta(Class tClass) {
        BeanWraper beanWraper = BeanWraper.get(tClass);
        Map<String, Field> fieldMap = beanWraper.getFieldMap();
        for (Field field : fieldMap.values()) {
            FieldMeta fieldMeta = new FieldMeta();
            fieldMeta.setName(field.getName());
            // Fields marked @NonLucene are left out of the map entirely, so neither direction
            // touches them.
            NonLucene nonLucene = field.getAnnotation(NonLucene.class);
            if (nonLucene != null) {
                continue;
            }
            Lucene lucene = field.getAnnotation(Lucene.class);
            if (lucene != null) {
                if (StringUtils.hasText(lucene.value())) {
                    fieldMeta.setName(lucene.value());
                }
                fieldMeta.setType(lucene.type());
                // FieldMapper.class is the annotation's default and means no custom mapper.
                // Otherwise the given class is created through its no-argument constructor.
                if (lucene.mapperClass() != FieldMapper.class) {
                    try {
                        fieldMeta.setFieldMapper(lucene.mapperClass().newInstance());
                    } catch (Exception e) {
                        throw new RuntimeException(lucene.mapperClass().getName() + "无法初始化");
                    }
                }
            }
            // Only unannotated fields reach this, since @Lucene always supplies a type. Primitive
            // int and long match here but Integer and Long do not, so such fields, like any other
            // type, keep a null type and fail in DocumentMapper when their value is non-null.
            if (fieldMeta.getType() == null) {
                if (String.class.isAssignableFrom(field.getType())) {
                    fieldMeta.setType(FieldType.Text);
                } else if (int.class.isAssignableFrom(field.getType())) {
                    fieldMeta.setType(FieldType.Int);
                } else if (long.class.isAssignableFrom(field.getType())) {
                    fieldMeta.setType(FieldType.Long);
                } else if (Date.class.isAssignableFrom(field.getType())) {
                    fieldMeta.setType(FieldType.Date);
                }
            }
            fieldMetaMap.put(field, fieldMeta);
        }
    }
}
