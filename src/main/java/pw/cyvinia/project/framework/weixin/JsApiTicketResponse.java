/*
 * Holds a JS API ticket plus the time it was obtained.
 */
package pw.cyvinia.project.framework.weixin;

import java.util.Date;

/**
 * jsapi ticket，createTime为获取时间
 */
public class JsApiTicketResponse {

    /**
     * Has no setter, so it is filled only by code that writes the field directly. createTime is
     * set separately.
     */
    private String ticket;
    private Date createTime;

    public String getTicket() {
        return ticket;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
