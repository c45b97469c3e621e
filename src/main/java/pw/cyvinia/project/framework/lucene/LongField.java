/*
 * Defines a Lucene field for long values. Its shared type indexes the value without tokenizing,
 * stores it, and adds numeric doc values.
 */
package pw.cyvinia.project.framework.lucene;

import org.apache.lucene.document.Field;
import org.apache.lucene.index.DocValuesType;
import org.apache.lucene.index.IndexOptions;

/**
 * 索引并存储的long型字段,同时写入NUMERIC类型的DocValues,可用于排序。
 */

public class LongField extends Field{

  /** Indexed, not tokenized, stored. */
  public static final org.apache.lucene.document.FieldType TYPE;

  static {
    TYPE = new org.apache.lucene.document.FieldType();
    // DOCS records only which documents hold the term, without frequencies or positions.
    TYPE.setIndexOptions(IndexOptions.DOCS);
    TYPE.setTokenized(false);
    TYPE.setStored(true);
    TYPE.setDocValuesType(DocValuesType.NUMERIC);
    // Freezing makes the shared type immutable, since every instance uses it.
    TYPE.freeze();
  }

  /** 
   * @param name field name
   * @param value field value
   */
  public LongField(String name, long value) {
    super(name, TYPE);
    fieldsData = value;
  }

}
