/*
 * Contract for building a Reply to a parsed message or to subscribe, unsubscribe and click events.
 */
package pw.cyvinia.project.framework.weixin;

public interface WeixinReplyProvider {
    Reply getReply(BaseMessage message);

    Reply subscribe(EventMessage eventMessage);

    Reply unsubscribe(EventMessage eventMessage);

    Reply click(EventMessage eventMessage);
}
