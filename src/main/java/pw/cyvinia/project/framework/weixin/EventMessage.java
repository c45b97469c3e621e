/*
 * Event message that adds the event name and event key to the common message fields.
 */
package pw.cyvinia.project.framework.weixin;

/**
 * 事件消息
 */
public class EventMessage extends BaseMessage {

    private String event;
    private String eventKey;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }
}
