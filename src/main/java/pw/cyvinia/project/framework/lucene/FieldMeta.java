/*
 * Mutable holder for an index field's name, its FieldType and the FieldMapper that converts its
 * value. All three are set through setters after construction.
 */
package pw.cyvinia.project.framework.lucene;

/**
 * 索引字段信息
 */
public class FieldMeta {

    private String name;
    private FieldType type;
    /**
     * Left null until setFieldMapper is called. Nothing in this class checks it.
     */
    private FieldMapper fieldMapper;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FieldType getType() {
        return type;
    }

    public void setType(FieldType type) {
        this.type = type;
    }

    public FieldMapper getFieldMapper() {
        return fieldMapper;
    }

    public void setFieldMapper(FieldMapper fieldMapper) {
        this.fieldMapper = fieldMapper;
    }

    @Override
    public String toString() {
        // Shows all three fields in one string for logging. Null values print as the text null.
        return "FieldMeta{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", fieldMapper=" + fieldMapper +
                '}';
    }
}
