/*
 * Converts a column value to a string and back.
 */
package pw.cyvinia.project.framework.jdbc;

public interface ColumnMapper {

    String to(Object t);

    <T> T from(String str);

}
