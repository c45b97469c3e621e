/*
 * Static facade over the current request. init builds a DefaultMvcContext and stores it in a
 * per-thread slot, and the other methods reach the request, response or context map through
 * context(). init must therefore run on a thread before any other method here; otherwise context()
 * returns null and the calls fail with NullPointerException. output() publishes the context map as
 * request attributes and adds queued cookies to the response, so it has to run before the response
 * is committed for those cookies to be sent. The next init on the same thread overwrites the slot,
 * and nothing here clears it.
 */
package pw.cyvinia.project.framework.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pw.cyvinia.project.framework.utils.IpUtils;
import pw.cyvinia.project.framework.utils.StringUtils;

/**
 * mvc操作
 */
public class Mvc{
    private static final Logger logger = LoggerFactory.getLogger(Mvc.class);

    /**
     * Each thread gets a one-element array. Only the element is replaced, so context() reads
     * whatever the latest init on this thread stored.
     */
    private static final ThreadLocal<MvcContext[]> localContext = new ThreadLocal<MvcContext[]>(){
        @Override
        protected MvcContext[] initialValue() {
            return new MvcContext[1];
        }
    };

    /**
     * 创建mvc context
     * @param request
     * @param response
     * @return
     */
    public static MvcContext init(HttpServletRequest request,HttpServletResponse response){
        MvcContext[] reference = localContext.get();

        // Replaces any context left by an earlier request on this thread.
        reference[0]= new DefaultMvcContext(request,response);

        logger.debug("create context:{} tid:{}",reference[0],Thread.currentThread().getId());

        return reference[0];
    }

    /**
     * 返回上下文，这里只能使用，这里绝对不能清除，否则会造成整个上下文丢失
     * @return
     */
    public static MvcContext context(){
        return localContext.get()[0];
    }

    /**
     * 输出mvc context中的内容到request attribute
     */
    public static void output(){
        MvcContext mvcContext = context();

        logger.debug("output context:{} tid:{}",mvcContext,Thread.currentThread().getId());

        Set<String> allKeys = mvcContext.getAllKeys();
        for(String name:allKeys){
            // Each context value becomes a request attribute of the same name, replacing any
            // attribute already there.
            mvcContext.request().setAttribute(name,mvcContext.get(name));
        }
        List<Cookie> cookies = mvcContext.getResponseCookies();
        for(Cookie cookie:cookies){
            // A cookie with no path gets /. Cookies made by the three-argument addCookie already
            // have it.
            if(!StringUtils.hasText(cookie.getPath())) cookie.setPath("/");
            logger.debug("set cookie: {} {} {} {}",cookie.getName(),cookie.getPath(),cookie.getValue(),cookie.getMaxAge());
            mvcContext.response().addCookie(cookie);
        }
    }

    /**
     * 功能:判断请求是否为ajax请求
     * @return
     */
    public static boolean isAjax() {
        String requestedWithHeader = Mvc.context().request().getHeader("X-Requested-With");
        return requestedWithHeader != null && requestedWithHeader.contains("XMLHttpRequest");
    }
    /**
     * 获得请求路径
     */
    public static String getRequestURI() {
        return Mvc.context().request().getRequestURI();
    }

    /**
     * 获取请求路径
     * @return
     */
    public static String getRequestURL(){
        String queryString = Mvc.context().request().getQueryString();
        // Appends ?query to the full request URL only when a query string is present.
        return queryString == null ? Mvc.context().request().getRequestURL().toString() : Mvc.context().request().getRequestURL().toString()+"?"+queryString ;
    }
    /**
     * 返回请求参数
     * @param name
     * @return
     */
    public static String getParameter(String name){
        return Mvc.context().request().getParameter(name);
    }
    /**
     * 获取请求参数
     * @param name
     * @return
     */
    public static String[] getParameterValues(String name){
        return  Mvc.context().request().getParameterValues(name);
    }
    /**
     * 功能:返回所有参数名称
     * @return
     */
    public static Set<String> getParameterNames(){
        Set<String> parameterSet = new HashSet<>();
        Enumeration<String> paraEnum = Mvc.context().request().getParameterNames();
        while (paraEnum.hasMoreElements()) {
            parameterSet.add(paraEnum.nextElement());
        }

        return parameterSet;
    }

    /**
     * 功能:设置响应类型
     * @param contentType
     */
    public static void setContentType(String contentType){
        Mvc.context().response().setContentType(contentType);
    }

    /**
     * 功能:设置输出流编码
     */
    public static void setCharacterEncoding(String charset){
        Mvc.context().response().setCharacterEncoding(charset);
    }

    /**
     * 功能:为HTTP响应设置HTTP状态码
     * @param sc
     */
    public static void setStatus(int sc){
        Mvc.context().response().setStatus(sc);
    }

    /**
     * 功能:向http流中输出内容
     * @param message
     */
    public static void output(String message){
        try {
            // Flushing commits the response, so any headers, status or cookies set after this call
            // are no longer sent.
            Mvc.context().response().getWriter().write(message);
            Mvc.context().response().getWriter().flush();
        } catch (IOException e) {
            // A write failure is only logged, and the caller is not told the output was lost.
            logger.error("请求{}，无法输出{} e:{}",Mvc.getRequestURI(),message,e);
        }
    }

    /**
     * 获取useragent
     * @return
     */
    public static String getUserAgent(){
        return Mvc.context().request().getHeader("user-agent");
    }

    /**
     * 获取HttpReferer
     * @return
     */
    public static String getHttpReferer(){
        return Mvc.context().request().getHeader("Referer") ;
    }
    /**
     * 获取用户客户端IP
     * @return
     */
    public static String getClientIp(){
        return IpUtils.getRemoteAddress(Mvc.context().request());
    }

    /**
     * 读取request中的数据推文本数据
     * @return
     */
    public static String getRequestBodyText(){
        int length = Mvc.context().request().getContentLength();
        // 长度未知或为0时没有可读取的内容
        if(length <= 0) return "";
        String encoding = Mvc.context().request().getCharacterEncoding();
        // Falls back to UTF-8 when the request declares no charset.
        if(!StringUtils.hasText(encoding))  encoding = "UTF-8";

        // The buffer is the declared length capped at 4096 bytes. The loop reads until end of
        // stream, so a 10000-byte body arrives in chunks of 4096, 4096 and 1808.
        byte[] data = new byte[Math.min(length, 4096)];
        int count = -1;
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            while ((count = Mvc.context().request().getInputStream().read(data, 0, data.length)) != -1) {
                outStream.write(data, 0, count);
            }

            data = null;

            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so it ends up in the catch below.
            return new String(outStream.toByteArray(), encoding);
        } catch (IOException e) {
            logger.error("无法读取request输入{}",getRequestURL(), e);
            // Unlike output(String), which only logs, this logs the failure and then rethrows it
            // unchecked.
            throw new RuntimeException("无法读取request输入", e);
        }
    }


    public static String getWebRoot() {
        // getRealPath can return null when the application is not served from an unpacked
        // directory.
        return Mvc.context().request().getServletContext().getRealPath("/");
    }
}
