/*
 * Storage contract for the access token and the JS API ticket, each saved from a response and read
 * back as a string.
 */
package pw.cyvinia.project.framework.weixin;

public interface WeixinRepository {
    String getAccessToken();

    void saveAccessToken(AccessTokenResponse response);

    String getJsApiToken();

    void saveJsApiToken(JsApiTicketResponse response);
}
