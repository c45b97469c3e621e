/*
 * Sends HTTP requests through a shared OkHttpClient and returns each outcome as a Response. The
 * get, post and upload methods only build a Request and then pass it to execute, so calls and
 * errors are handled in one place. post turns a String body into JSON text as it stands. Any other
 * body is serialized with the Gson set by setGson, so setGson must be called before posting a
 * non-String object.
 */
package pw.cyvinia.project.framework.http;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于OkHttp的网络请求
 */
public class HttpApi {

    private static final Logger logger = LoggerFactory.getLogger(HttpApi.class);

    /**
     * JSON is the content type of post bodies, and OCTET_STREAM is the content type of the
     * uploaded file part.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private OkHttpClient okHttpClient;

    /**
     * Stays null until setGson is called. Only post uses it, and only for non-String bodies.
     */
    private Gson gson;

    public HttpApi(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public void setGson(Gson gson) {
        this.gson = gson;
    }

    public Response get(String url) {
        return execute(new Request.Builder().url(url).get().build());
    }

    /**
     * post json，字符串视为已是json，其他对象使用gson转换
     */
    public Response post(String url, Object body) {
        // A String is assumed to be JSON already and is sent unchanged. For example, "{\"a\":1}"
        // is not wrapped in extra quotes, as gson.toJson would do.
        String json = body instanceof String ? (String) body : gson.toJson(body);
        return execute(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build());
    }

    /**
     * 上传文件，文件内容放在表单字段media中
     */
    public Response upload(String url, String filename, byte[] content) {
        // Builds a multipart/form-data body with a single part named media that holds the raw
        // bytes under the given filename.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("media", filename, RequestBody.create(OCTET_STREAM, content))
                .build();
        return execute(new Request.Builder().url(url).post(body).build());
    }

    /**
     * Runs the call synchronously on the calling thread.
     */
    private Response execute(Request request) {
        try {
            return new DefaultResponse(okHttpClient.newCall(request).execute());
        } catch (IOException e) {
            logger.error("请求失败 url:{} e:{}", request.url(), e.getMessage());
            // On an IOException, it logs the URL and the message and returns a DefaultResponse
            // around null instead of throwing, so the failure reaches the caller as a returned
            // object.
            return new DefaultResponse(null);
        }
    }
}
