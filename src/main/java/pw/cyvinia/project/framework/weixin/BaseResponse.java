/*
 * Base for passive reply XML. Subclasses supply the message type and the body elements, and this
 * class wraps them in the shared header.
 */
package pw.cyvinia.project.framework.weixin;

/**
 * 被动回复消息的xml
 */
public abstract class BaseResponse {
    private String fromUserName;
    private String toUserName;

    /**
     * Both setters return this so calls can be chained. The return type is BaseResponse, so a
     * subclass's toXml needs a cast or a separate reference after chaining.
     */
    public BaseResponse setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
        return this;
    }

    public BaseResponse setToUserName(String toUserName) {
        this.toUserName = toUserName;
        return this;
    }

    protected String toXml(String msgType, String body) {
        // The body is inserted as given. It must already be XML elements ending in a newline,
        // because the format string puts </xml> straight after it.
        return String.format("<xml>\n" +
                        "<ToUserName><![CDATA[%s]]></ToUserName>\n" +
                        "<FromUserName><![CDATA[%s]]></FromUserName>\n" +
                        "<CreateTime>%d</CreateTime>\n" +
                        "<MsgType><![CDATA[%s]]></MsgType>\n" +
                        "%s" +
                        "</xml>",
                toUserName, fromUserName, System.currentTimeMillis() / 1000, msgType, body);
    }
}
