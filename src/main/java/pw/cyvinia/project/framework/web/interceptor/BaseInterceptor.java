/*
 * Base class for Spring MVC interceptors. preHandle makes sure the Mvc context belongs to the
 * current request, and postHandle hands control to the after hook that subclasses override.
 * preHandle always returns true, so these interceptors never stop a request. Several interceptors
 * built on this class share one context for each request, because only the first one to run
 * creates it.
 */
package pw.cyvinia.project.framework.web.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

import pw.cyvinia.project.framework.web.Mvc;
import pw.cyvinia.project.framework.web.MvcContext;

/**
 * 拦截器基类，请求开始时创建本请求的mvc context，子类覆盖after处理返回视图前的逻辑
 */
public abstract class BaseInterceptor extends HandlerInterceptorAdapter {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        MvcContext context = Mvc.context();
        // 前面的拦截器已创建本请求的上下文时保留其中的内容
        if (context == null || context.request() != request) {
            Mvc.init(request, response);
        }
        return true;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
                           ModelAndView modelAndView) throws Exception {
        // Spring calls postHandle only after the handler returns normally and before the view is
        // rendered. after does not run when the handler throws.
        after(request, response, handler, modelAndView);
    }

    /**
     * Does nothing by default. Subclasses override it to change the model or view.
     */
    protected void after(HttpServletRequest request, HttpServletResponse response, Object handler,
                         ModelAndView modelAndView) throws Exception {
    }
}
