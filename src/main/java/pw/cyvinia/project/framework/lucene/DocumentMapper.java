package pw.cyvinia.project.framework.lucene;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Objects;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pw.cyvinia.project.framework.core.BeanWraper;

public class DocumentMapper {
    private static final Logger logger = LoggerFactory.getLogger(DocumentMapper.class);

    /**
     * Null field values are skipped with a warning rather than written, so the document carries
     * only non-null fields. A custom mapper receives the whole entity, not the extracted value.
     */
    public static <T> Document toDocument(T t) {
        Objects.requireNonNull(t, "无法索引null对象");
        BeanWraper beanWraper = BeanWraper.get(t.getClass());
        DocumentMeta documentMeta = DocumentMeta.get(t.getClass());
        Document document = new Document();
        // Set once any field is written. It stays false if the entity has no mapped fields or all
        // of them are null, which triggers the exception below.
        boolean hasData = false;
        for (Field field : documentMeta.getFieldMetaMap().keySet()) {
            FieldMeta fieldMeta = documentMeta.getFieldMetaMap().get(field);
            Object value = beanWraper.get(t, field.getName());
            if (value == null) {
                logger.warn("无法索引null数据 fieldMeta: {} t:{}", fieldMeta, t);
                continue;
            }
            if (fieldMeta.getFieldMapper() != null) {
                fieldMeta.getFieldMapper().to(document, fieldMeta, t);
            } else {
                toIndexableField(document, fieldMeta, value);
            }
            hasData = true;
        }
        if (!hasData) {
            throw new RuntimeException(String.format("无法索引空文档, t:{%s}", t.toString()));
        }
        return document;
    }

    public static <T> T fromDocument(Class<T> tClass, Document document) {
        BeanWraper beanWraper = BeanWraper.get(tClass);
        DocumentMeta documentMeta = DocumentMeta.get(tClass);
        T t = null;
        try {
            // Needs an accessible no-argument constructor. Any failure is rethrown without the
            // original cause.
            t = tClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(String.format("无法实例化:%s", tClass.toString()));
        }
        for (Field field : documentMeta.getFieldMetaMap().keySet()) {
            FieldMeta fieldMeta = documentMeta.getFieldMetaMap().get(field);
            Object value = null;
            if (fieldMeta.getFieldMapper() != null) {
                value = fieldMeta.getFieldMapper().from(document, fieldMeta);
            } else {
                // A field absent from the document, such as one that was null at indexing time,
                // yields null here and is set as null.
                value = fromString(fieldMeta, document.get(fieldMeta.getName()));
            }
            beanWraper.set(t, field.getName(), value);
        }
        return t;
    }

    /**
     * Each cast needs the value's runtime type to match the FieldType, for example an Integer for
     * Int; a mismatch raises ClassCastException. Each numeric kind gets three fields: a point for
     * range queries, doc values for sorting, and a stored copy for reading back.
     */
    private static void toIndexableField(Document document, FieldMeta fieldMeta, Object value) {
        if (fieldMeta.getType() == FieldType.Int) {
            document.add(new IntPoint(fieldMeta.getName(), (int) value));
            document.add(new NumericDocValuesField(fieldMeta.getName(), (int) value));
            document.add(new StoredField(fieldMeta.getName(), (int) value));
        } else if (fieldMeta.getType() == FieldType.Long) {
            document.add(new LongPoint(fieldMeta.getName(), (long) value));
            document.add(new NumericDocValuesField(fieldMeta.getName(), (long) value));
            document.add(new StoredField(fieldMeta.getName(), (long) value));
        } else if (fieldMeta.getType() == FieldType.Date) {
            // Dates are kept as epoch milliseconds. For example, 2000 ms becomes the long 2000,
            // which fromString turns back into new Date(2000).
            long t = ((Date) value).getTime();
            document.add(new LongPoint(fieldMeta.getName(), t));
            document.add(new NumericDocValuesField(fieldMeta.getName(), t));
            document.add(new StoredField(fieldMeta.getName(), t));
        } else if (fieldMeta.getType() == FieldType.String) {
            // String is indexed as one untokenized term for exact matching, while Text goes
            // through the writer's analyzer. Both are stored so fromDocument can read them.
            document.add(new StringField(fieldMeta.getName(), (String) value, org.apache.lucene.document.Field.Store.YES));
        } else if (fieldMeta.getType() == FieldType.Text) {
            document.add(new TextField(fieldMeta.getName(), (String) value, org.apache.lucene.document.Field.Store.YES));
        } else {
            throw new RuntimeException(String.format("未知类型:%s", fieldMeta.toString()));
        }
    }

    /**
     * value is the text form of the stored field, so numeric kinds arrive as decimal digits and
     * are parsed with valueOf. Malformed text raises NumberFormatException.
     */
    private static Object fromString(FieldMeta fieldMeta, String value) {
        if (value == null) {
            // 索引时值为null的字段没有存入文档
            return null;
        }
        if (fieldMeta.getType() == FieldType.Int) {
            return Integer.valueOf(value);
        } else if (fieldMeta.getType() == FieldType.Long) {
            return Long.valueOf(value);
        } else if (fieldMeta.getType() == FieldType.Date) {
            long t = Long.valueOf(value);
            return new Date(t);
        } else if (fieldMeta.getType() == FieldType.String) {
            return value;
        } else if (fieldMeta.getType() == FieldType.Text) {
            return value;
        } else {
            throw new RuntimeException(String.format("未知类型:%s", fieldMeta.toString()));
        }
    }
}
