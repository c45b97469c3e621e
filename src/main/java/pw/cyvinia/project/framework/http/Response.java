/*
 * Reads an HTTP response body as text, bytes or a stream.
 */
package pw.cyvinia.project.framework.http;

import java.io.InputStream;

public interface Response {

    String string();

    byte[] bytes();

    InputStream byteStream();
}
