/*
 * Access token for API calls plus the time it was obtained.
 */
package pw.cyvinia.project.framework.weixin;

import java.util.Date;

/**
 * 接口调用的access token，createTime为获取时间
 */
public class AccessTokenResponse {

    /**
     * Has no setter, so it can only be filled by code that writes the field directly.
     */
    private String access_token;
    private Date createTime;

    public String getAccess_token() {
        return access_token;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * createTime is the only field with a setter. It is set by the caller, not read from the token
     * data.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
