/*
 * Unchecked exception raised when an IndexWriter cannot be opened, carrying the cause.
 */
package pw.cyvinia.project.framework.lucene;

public class FailOpenIndexerException extends RuntimeException {
    public FailOpenIndexerException(String message, Throwable cause) {
        super(message, cause);
    }
}
