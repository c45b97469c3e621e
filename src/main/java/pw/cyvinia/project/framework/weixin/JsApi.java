/*
 * Holds the appId, timestamp, nonceStr and signature that a page needs to configure the JS API.
 * Every field is set from outside. Nothing here computes the signature.
 */
package pw.cyvinia.project.framework.weixin;

/**
 * 微信js api的配置数据
 */
public class JsApi {

    private String appId;
    /**
     * Whole seconds or milliseconds are not enforced. The value is stored exactly as the caller
     * passes it.
     */
    private long timestamp;
    private String nonceStr;
    private String signature;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
