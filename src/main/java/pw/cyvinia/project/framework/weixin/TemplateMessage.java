/*
 * Template message with the recipient, the template id and the values for each template item.
 */
package pw.cyvinia.project.framework.weixin;

import java.util.Map;

/**
 * 模板消息，data为模板中各项的值
 */
public class TemplateMessage {

    private String touser;
    private String template_id;
    private Map<String, Object> data;

    /**
     * The class has setters only, so the fields are read only by code that accesses them directly.
     */
    public void setTouser(String touser) {
        this.touser = touser;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
