/*
 * Common fields of a message received by the official account: recipient, sender, creation time
 * and message type. Its subclasses EventMessage, PicMessage and TextMessage each add the fields
 * for their own kind of message.
 */
package pw.cyvinia.project.framework.weixin;

/**
 * 公众号收到的消息
 */
public class BaseMessage {

    private String toUserName;
    private String fromUserName;
    /**
     * Kept as a long number. This class does not convert it to a date.
     */
    private long createTime;
    private String msgType;

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
