/*
 * Mutable settings of the official account: app id and secret, token, host and image host. Each
 * one is filled in through a setter and read back through a getter, with no defaults and no
 * checks.
 */
package pw.cyvinia.project.framework.weixin;

/**
 * 公众号配置
 */
public class WeixinConfig {

    private String appId;
    private String appSecret;
    private String token;
    private String host;
    private String imgHost;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getImgHost() {
        return imgHost;
    }

    public void setImgHost(String imgHost) {
        this.imgHost = imgHost;
    }
}
