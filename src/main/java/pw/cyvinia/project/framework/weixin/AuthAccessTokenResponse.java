/*
 * Holds the page-authorization access token and the user's openid.
 */
package pw.cyvinia.project.framework.weixin;

/**
 * 网页授权的access token
 */
public class AuthAccessTokenResponse {

    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
