package pw.cyvinia.project.framework.lucene;

/**
 * Decides how DocumentMapper indexes, stores and parses a field.
 */
public enum FieldType {
    Int,
    Long,
    Date,
    String,        //string 字段不分词索引并存储
    Text,        //string 字段分词索引并存储
}
