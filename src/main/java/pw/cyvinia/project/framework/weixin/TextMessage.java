/*
 * Text message that adds the text content and message id to the common message fields.
 */
package pw.cyvinia.project.framework.weixin;

/**
 * 文本消息
 */
public class TextMessage extends BaseMessage {

    private String content;
    private long msgId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }
}
