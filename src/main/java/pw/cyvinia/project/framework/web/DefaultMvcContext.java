/*
 * Holds the state of one HTTP exchange: a map of values for the view, the cookies that came with
 * the request, and the cookies queued for the response. Request cookies are indexed by name once,
 * at construction. Cookies added here go only into the outgoing map, so getCookie cannot see them
 * during the same request. Session and servlet-context helpers pass straight through to the
 * container objects. Nothing here writes the map or the queued cookies to the request or response;
 * Mvc.output copies them across.
 */
package pw.cyvinia.project.framework.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * mvc上下文
 */
public class DefaultMvcContext implements MvcContext{
    /**
     * Values meant for the view. Keys are unique, so a second put with the same key replaces the
     * first.
     */
    private Map<String,Object> context = new HashMap<>();
    /**
     * When two request cookies share a name, the later one in the array wins.
     */
    private Map<String,Cookie> requestCookieMap = new HashMap<>();
    /**
     * Keyed by name, so adding a cookie whose name already exists replaces the earlier one.
     */
    private Map<String,Cookie> responseCookieMap = new HashMap<>();
    private HttpServletRequest request;
    private HttpServletResponse response;

    /**
     * 创建http请求的上下文
     * @param request
     * @param response
     */
    public DefaultMvcContext(HttpServletRequest request,HttpServletResponse response){
        this.request = request;
        this.response = response;
        Cookie[] cookies = request.getCookies();
        if(cookies != null){
            for(Cookie cookie:cookies){
                requestCookieMap.put(cookie.getName(),cookie);
            }
        }
    }


    /**
     * 功能:向上下文添加对象
     * @param key 键
     * @param <T> 对象类型
     * @return MvcContext
     */
    @Override
    public <T> MvcContext put(String key,T t){
        context.put(key,t);
        return this;
    }
    /**
     * 功能:从上下文获取对象
     * @param key 键
     * @param <T> 对象类型
     * @return 对象
     */
    @Override
    public <T> T get(String key){
        // Unchecked cast: a stored value of the wrong type fails with ClassCastException where the
        // caller assigns it, not here.
        return (T)context.get(key);
    }

    /**
     * 功能:返回所有的键
     * @return Set<String>
     */
    @Override
    public Set<String> getAllKeys(){
        // This is the map's live key set, not a copy.
        return context.keySet();
    }

    /**
     * 获取request
     * @return request
     */
    @Override
    public HttpServletRequest request(){
        return request;
    }
    /**
     * 获取response
     * @return
     */
    @Override
    public HttpServletResponse response(){
        return response;
    }
    /**
     * 获取session
     * @return
     */
    @Override
    public HttpSession session(){
        // getSession() creates a session when none exists, so every s-prefixed method can start a
        // new session.
        return request.getSession();
    }

    /**
     * 返回request中的cookie
     * @param name
     * @return
     */
    @Override
    public Cookie getCookie(String name){
        return requestCookieMap.get(name);
    }
    /**
     * 返回request中的cookie的值
     * @param name
     * @return
     */
    @Override
    public String getCookieValue(String name){
        Cookie cookie = requestCookieMap.get(name);
        return cookie != null ? cookie.getValue() : null;
    }

    /**
     * 添加cookie
     * @param cookie
     */
    @Override
    public MvcContext addCookie(Cookie cookie){
        responseCookieMap.put(cookie.getName(),cookie);
        return this;
    }

    // 添加cookie，seconds为有效期(s)，0即为失效
    @Override
    public MvcContext addCookie(String name, String value, int seconds) {
        Cookie cookie = new Cookie(name, value);
        cookie.setPath("/");
        // Path / makes the cookie visible site-wide. A max age of 0 tells the browser to delete
        // it, and a negative age keeps it only for the browser session.
        cookie.setMaxAge(seconds);
        this.addCookie(cookie);
        return this;
    }

    /**
     * 获取所有请求cookie
     * @return
     */
    @Override
    public List<Cookie> getRequestCookies(){
        // The result is a new list, so changing it leaves the stored cookies alone. Its order
        // follows the HashMap and is not fixed.
        List<Cookie> cookies = new ArrayList<>();
        cookies.addAll(requestCookieMap.values());
        return cookies;
    }

    /**
     * 获取所有响应cookie
     * @return
     */
    @Override
    public List<Cookie> getResponseCookies(){
        List<Cookie> cookies = new ArrayList<>();
        cookies.addAll(responseCookieMap.values());
        return cookies;
    }
    /**
     * 功能:向会话添加对象
     * @param key 键
     * @param <T> 对象类型
     * @return MvcContext
     */
    @Override
    public <T> MvcContext sSet(String key,T t){
        session().setAttribute(key,t);
        return this;
    }
    /**
     * 功能:从会话获取对象
     * @param key 键
     * @param <T> 对象类型
     * @return 对象
     */
    @Override
    public <T> T sGet(String key){
        return (T)session().getAttribute(key);
    }

    /**
     * 功能:从会话移除对象
     * @param key
     * @return
     */
    @Override
    public MvcContext sRemove(String key){
        session().removeAttribute(key);
        return this;
    }

    @Override
    public <T> MvcContext scSet(String key, T t) {
        // Servlet-context attributes are shared by every request of the web application, unlike
        // the per-request map.
        request.getServletContext().setAttribute(key,t);
        return this;
    }

    @Override
    public <T> T scGet(String key){
        return (T)request.getServletContext().getAttribute(key);
    }

    @Override
    public MvcContext scRemove(String key){
        request.getServletContext().removeAttribute(key);
        return this;
    }
}
