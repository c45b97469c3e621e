/*
 * Renders a Beetl template to a string outside the view-resolver path. Template variables come
 * from three sources bound in a fixed order: the current MvcContext, the request attributes, then
 * the caller's map.
 */
package pw.cyvinia.project.framework.web.beetl;

import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.beetl.core.GroupTemplate;
import org.beetl.core.Template;

import pw.cyvinia.project.framework.utils.StringUtils;
import pw.cyvinia.project.framework.web.Mvc;
import pw.cyvinia.project.framework.web.MvcContext;

/**
 * beetl渲染
 *
 */
public class BeetlHtmlRender {

    /**
     * Stored but not used by render; the prefix takes effect through the template root that
     * BeetlViewResolver sets on the shared GroupTemplate.
     */
    private String viewPrefix;
    private String viewSuffix;
    private GroupTemplate groupTemplate;

    public BeetlHtmlRender(String viewPrefix, String viewSuffix, GroupTemplate groupTemplate) {
        this.viewPrefix = viewPrefix;
        this.viewSuffix = viewSuffix;
        this.groupTemplate = groupTemplate;
    }

    /**
     * Only the suffix is appended, so a view name of "mail/welcome" with suffix .html loads
     * "mail/welcome.html" relative to the loader root. A later binding of the same name replaces
     * an earlier one, so paramMap overrides request attributes, which override context values.
     * Mvc.context() must return a context with a request, and paramMap must not be null.
     */
    public String render(String viewName, Map<String, Object> paramMap) {
        String toUseView = viewName;
        if (StringUtils.hasText(viewSuffix)) {
            toUseView = toUseView + viewSuffix;
        }
        Template template = groupTemplate.getTemplate(toUseView);

        MvcContext context = Mvc.context();
        for (String key : context.getAllKeys()) {
            template.binding(key, context.get(key));
        }

        HttpServletRequest request = context.request();

        Enumeration<String> attrs = request.getAttributeNames();
        while (attrs.hasMoreElements()) {
            String attrName = attrs.nextElement();
            template.binding(attrName, request.getAttribute(attrName));
        }

        for (String key : paramMap.keySet()) {
            template.binding(key, paramMap.get(key));
        }

        StringWriter writer = new StringWriter();
        template.renderTo(writer);

        return writer.toString();

    }

}
