package pw.cyvinia.project.framework.weixin;

import java.util.Date;

/**
 * jsapi ticket，createTime为获取时间
 */
public class JsApiTicketResponse {

    private String ticket;
    private int expires_in;
    private Date createTime;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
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
