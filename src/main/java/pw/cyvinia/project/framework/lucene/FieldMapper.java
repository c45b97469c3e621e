/*
 * Custom conversion for one field: to writes the entity's value into the document, and from reads
 * it back.
 */
package pw.cyvinia.project.framework.lucene;

import org.apache.lucene.document.Document;

public interface FieldMapper {
    void to(Document document, FieldMeta fieldMeta, Object entity);

    Object from(Document document, FieldMeta fieldMeta);
}
