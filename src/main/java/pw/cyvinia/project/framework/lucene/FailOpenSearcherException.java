/*
 * Unchecked exception for a searcher that cannot be opened, carrying the cause.
 */
package pw.cyvinia.project.framework.lucene;

public class FailOpenSearcherException extends RuntimeException {
    public FailOpenSearcherException(String message, Throwable cause) {
        super(message, cause);
    }
}
