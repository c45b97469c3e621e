/*
 * Adapts an OkHttp response to Response. string and bytes read the whole body and return null on
 * any exception. byteStream hands back the body stream without catching. An OkHttp body is
 * consumed by one read.
 */
package pw.cyvinia.project.framework.http;

import java.io.InputStream;

public class DefaultResponse implements Response {

    private okhttp3.Response response;

    public DefaultResponse(okhttp3.Response response) {
        this.response = response;
    }

    @Override
    public String string() {
        try {
            return response.body().string();
        }catch (Exception e) {
            return null;
        }
    }

    @Override
    public byte[] bytes() {
        try {
            return response.body().bytes();
        }catch (Exception e) {
            return null;
        }
    }

    @Override
    public InputStream byteStream() {
        return response.body().byteStream();
    }
}
