package pw.cyvinia.project.framework.web;

import java.util.List;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * mvc上下文接口
 */
public interface MvcContext{
    /**
     * 向上下文添加对象
     * @param key 键
     * @param <T> 对象类型
     * @return MvcContext
     */
    <T> MvcContext put(String key,T t);
    /**
     * 从上下文获取对象
     * @param key 键
     * @param <T> 对象类型
     * @return 对象
     */
    <T> T get(String key);
    /**
     * 返回所有的键
     * @return Set<String>
     */
    Set<String> getAllKeys();
    /**
     * 向会话添加对象
     * @param key 键
     * @param <T> 对象类型
     * @return MvcContext
     */
    <T> MvcContext sSet(String key,T t);
    /**
     * 从会话获取对象
     * @param key 键
     * @param <T> 对象类型
     * @return 对象
     */
    <T> T sGet(String key);
    /**
     * 从会话移除对象
     * @param key 键
     * @return MvcContext
     */
    MvcContext sRemove(String key);
    /**
     * 向servlet context添加对象
     * @param key 键
     * @param <T> 对象类型
     * @return MvcContext
     */
    <T> MvcContext scSet(String key,T t);

    /**
     * 从servlet context获取对象
     * @param key 键
     * @param <T> 对象类型
     * @return 对象
     */
    <T> T scGet(String key);

    /**
     * 从servlet context移除对象
     * @param key 键
     * @return MvcContext
     */
    MvcContext scRemove(String key);

    /**
     * 获取request
     * @return request
     */
    HttpServletRequest request();
    /**
     * 获取response
     * @return
     */
    HttpServletResponse response();
    /**
     * 获取session
     * @return
     */
    HttpSession session();

    /**
     * 返回request中的cookie
     * @param name
     * @return
     */
    Cookie getCookie(String name);

    /**
     * 返回request中的cookie的值
     * @param name
     * @return
     */
    String getCookieValue(String name);

    /**
     * 添加cookie,此方法有一个问题就是添加的cookie第一次不能够立即获取，重定向后再获取
     * @param cookie
     */
    MvcContext addCookie(Cookie cookie);
    /**
     * 添加cookie，seconds为有效期(s)，0即为失效
     * @param seconds
     */
    MvcContext addCookie(String name, String value, int seconds);

    /**
     * 获取所有请求cookie
     * @return
     */
    List<Cookie> getRequestCookies();
    /**
     * 获取所有响应cookie
     * @return
     */
    List<Cookie> getResponseCookies();

}
