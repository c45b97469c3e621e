/*
 * Fallback provider that answers every message and every subscribe, unsubscribe and click event
 * with the same welcome text, each time as a new Reply of type 0.
 */
package pw.cyvinia.project.framework.weixin;

public class DefaultWeixinReplyProvider implements WeixinReplyProvider {
    /**
     * Set once in the constructor and used as the content of all four replies.
     */
    private String welcome;

    public DefaultWeixinReplyProvider(String welcome) {
        this.welcome = welcome;
    }

    /**
     * Creates a fresh Reply on each call, so a caller can modify it without affecting later
     * replies.
     */
    public Reply getReply(BaseMessage message) {
        Reply reply = new Reply();
        reply.setType(0);
        reply.setContent(welcome);

        return reply;
    }

    public Reply subscribe(EventMessage eventMessage) {
        Reply reply = new Reply();
        reply.setType(0);
        reply.setContent(welcome);

        return reply;
    }

    public Reply unsubscribe(EventMessage eventMessage) {
        Reply reply = new Reply();
        reply.setType(0);
        reply.setContent(welcome);

        return reply;
    }

    public Reply click(EventMessage eventMessage) {
        Reply reply = new Reply();
        reply.setType(0);
        reply.setContent(welcome);

        return reply;
    }
}
