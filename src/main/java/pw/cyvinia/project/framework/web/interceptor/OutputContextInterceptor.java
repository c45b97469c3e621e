/*
 * Calls Mvc.output() after each handler, once the base interceptor's after-processing has
 * finished; @Order(10000) ranks it behind interceptors with lower order values.
 */
package pw.cyvinia.project.framework.web.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.ModelAndView;

import pw.cyvinia.project.framework.web.Mvc;

@Component
@Order(10000)
public class OutputContextInterceptor extends BaseInterceptor {
    @Override
    protected void after(HttpServletRequest request,
                         HttpServletResponse response, Object handler,
                         ModelAndView modelAndView) throws Exception {
        // The base after-processing runs before the Mvc output step.
        super.after(request, response, handler, modelAndView);
        Mvc.output();
    }
}
