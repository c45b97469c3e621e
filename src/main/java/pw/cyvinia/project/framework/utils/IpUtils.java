/*
 * Gives a request's client address: the trimmed first comma-separated X-Forwarded-For entry when
 * StringUtils.hasText accepts that header, otherwise the connection's remote address.
 */
package pw.cyvinia.project.framework.utils;

import javax.servlet.http.HttpServletRequest;

/*
客户端IP工具类
 */
public abstract class IpUtils {

    /*
    优先使用代理转发的客户端地址(X-Forwarded-For的第一个)，否则为请求的远端地址
     */
    public static String getRemoteAddress(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        if (StringUtils.hasText(forwarded)) {
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
