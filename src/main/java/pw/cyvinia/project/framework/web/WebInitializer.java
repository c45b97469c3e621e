/*
 * Starts the servlet application without web.xml. All configuration goes into a single root
 * application context: AppConfig, WebConfig and this class itself. Being registered as a
 * configuration class, this class adds its controller package scan and Spring Session support to
 * that context. The DispatcherServlet is mapped to "/", and a filter proxy runs the session
 * repository filter before requests reach it.
 */
package pw.cyvinia.project.framework.web;

import javax.servlet.Filter;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.session.config.annotation.web.http.EnableSpringHttpSession;
import org.springframework.web.filter.DelegatingFilterProxy;
import org.springframework.web.servlet.support.AbstractAnnotationConfigDispatcherServletInitializer;

/**
 * web应用启动，配置都在根上下文：AppConfig、WebConfig、控制器与会话过滤器
 */
@Configuration
@ComponentScan("pw.cyvinia.project.framework.web.controller")
@EnableSpringHttpSession
public class WebInitializer extends AbstractAnnotationConfigDispatcherServletInitializer {

    @Override
    protected Class<?>[] getRootConfigClasses() {
        // Listing WebInitializer here is what makes its @ComponentScan and
        // @EnableSpringHttpSession take effect.
        return new Class<?>[]{AppConfig.class, WebConfig.class, WebInitializer.class};
    }

    @Override
    protected Class<?>[] getServletConfigClasses() {
        // null means there is no separate servlet context, so the DispatcherServlet uses the root
        // context's controllers.
        return null;
    }

    @Override
    protected String[] getServletMappings() {
        // "/" makes the DispatcherServlet the default servlet, so it receives every request that
        // no other mapping handles.
        return new String[]{"/"};
    }

    @Override
    protected Filter[] getServletFilters() {
        // DelegatingFilterProxy finds the bean named springSessionRepositoryFilter, which
        // @EnableSpringHttpSession registers, and passes each request to it.
        return new Filter[]{new DelegatingFilterProxy("springSessionRepositoryFilter")};
    }
}
