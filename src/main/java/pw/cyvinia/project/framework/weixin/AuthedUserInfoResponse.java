/*
 * Holds the openid, nickname and avatar URL read after page authorization.
 */
package pw.cyvinia.project.framework.weixin;

/**
 * 网页授权后的用户信息
 */
public class AuthedUserInfoResponse {

    private String openid;
    private String nickname;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
