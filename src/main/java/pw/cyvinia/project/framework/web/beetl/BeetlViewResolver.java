/*
 * Resolves Spring MVC view names to BeetlView instances that render through a shared Beetl
 * GroupTemplate. initServletContext stores the servlet context, afterPropertiesSet then points the
 * GroupTemplate at a directory under the web app root, and buildView appends the suffix and hands
 * that GroupTemplate to each view. setGroupTemplate must be called before afterPropertiesSet,
 * which relies on both the servlet context and the template being set.
 */
package pw.cyvinia.project.framework.web.beetl;

import javax.servlet.ServletContext;

import org.beetl.core.GroupTemplate;
import org.beetl.core.resource.WebAppResourceLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.web.servlet.view.AbstractTemplateViewResolver;
import org.springframework.web.servlet.view.AbstractUrlBasedView;

import pw.cyvinia.project.framework.utils.StringUtils;

/**
 * Beetl视图解析器
 *
 */
public class BeetlViewResolver extends AbstractTemplateViewResolver implements InitializingBean {

    private static Logger logger = LoggerFactory.getLogger(BeetlViewResolver.class);

    private String viewPrefix;
    private String viewSuffix;
    private ServletContext servletContext;

    private GroupTemplate groupTemplate = null;

    public void setGroupTemplate(GroupTemplate groupTemplate) {
        this.groupTemplate = groupTemplate;
    }

    /**
     * Uses an empty prefix and suffix, which makes the web app root itself the template root and
     * leaves view names unchanged.
     */
    public BeetlViewResolver() {
        this("", "");
    }

    public BeetlViewResolver(String viewPrefix, String viewSuffix) {
        setViewClass(BeetlView.class);
        this.viewPrefix = viewPrefix;
        this.viewSuffix = viewSuffix;
        // Every view built by this resolver reports HTML in UTF-8.
        setContentType("text/html;charset=UTF-8");
    }

    /**
     * 初始化servlet context
     *
     * @param servletContext
     */
    @Override
    protected void initServletContext(ServletContext servletContext) {
        super.initServletContext(servletContext);
        // Kept because afterPropertiesSet needs the real path; Spring supplies the context during
        // the application-context callback, which runs before afterPropertiesSet.
        this.servletContext = servletContext;
    }

    @Override
    public void afterPropertiesSet() throws NoSuchBeanDefinitionException,
            NoUniqueBeanDefinitionException, SecurityException,
            NoSuchFieldException {
        // With a real path of /srv/app and prefix WEB-INF/pages/, the root becomes
        // /srv/app/WEB-INF/pages/, so a template name is looked up relative to that folder.
        String root = this.servletContext.getRealPath("/");
        if (StringUtils.hasText(viewPrefix)) {
            root = root + "/" + viewPrefix;
        }

        WebAppResourceLoader webAppResourceLoader = new WebAppResourceLoader(root);
        // Auto-check makes Beetl check template files for changes, so edits are picked up without
        // a restart.
        webAppResourceLoader.setAutoCheck(true);
        // The change applies to the shared GroupTemplate, so BeetlHtmlRender loads its templates
        // from the same root.
        this.groupTemplate.setResourceLoader(webAppResourceLoader);
        logger.debug("beetl root:{} viewSuffix:{}", root, this.viewSuffix);
    }

    /**
     * Requires {@link BeetlView}.
     */
    @Override
    protected Class<BeetlView> requiredViewClass() {
        return BeetlView.class;
    }

    /**
     * 构建视图
     *
     * @param viewName
     */
    @Override
    protected AbstractUrlBasedView buildView(String viewName) throws Exception {
        // The suffix is added before the superclass builds the view, so a view name of "index"
        // becomes the template name "index.html".
        if (StringUtils.hasText(viewSuffix)) {
            viewName = viewName + viewSuffix;
        }

        BeetlView beetlView = (BeetlView) super.buildView(viewName);
        beetlView.setGroupTemplate(this.groupTemplate);
        return beetlView;
    }

}
