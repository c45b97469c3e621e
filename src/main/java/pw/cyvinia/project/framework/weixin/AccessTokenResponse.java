package pw.cyvinia.project.framework.weixin;

import java.util.Date;

/**
 * 接口调用的access token，createTime为获取时间
 */
public class AccessTokenResponse {

    private String access_token;
    private int expires_in;
    private Date createTime;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
