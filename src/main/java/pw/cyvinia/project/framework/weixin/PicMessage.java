/*
 * Picture message that adds the picture URL, media id and message id to the common message fields.
 */
package pw.cyvinia.project.framework.weixin;

/**
 * 图片消息
 */
public class PicMessage extends BaseMessage {

    private String picUrl;
    private String mediaId;
    private long msgId;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }
}
