/*
 * Caches the access token and jsapi ticket response objects as ServletContext attributes, so they
 * are shared across the web application and live only as long as that context. The ServletContext
 * arrives through Spring's initServletContext callback, which must run before any get or save. A
 * read returns null when nothing is stored or when the stored object is more than 115 minutes old,
 * and that null makes WeixinService fetch and save a new one.
 */
package pw.cyvinia.project.framework.weixin;

import java.util.Date;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.support.WebApplicationObjectSupport;

/**
 * 基于ServletContext的微信资源缓存（access token和jsapi ticket在2小时内过期）
 */

public class WeixinServletContextRepository extends WebApplicationObjectSupport implements WeixinRepository {

    private static final Logger logger           = LoggerFactory.getLogger
        (WeixinServletContextRepository.class);
    private static final String accessTokenName  = "access_token";
    private static final String ticketTokenName  = "ticket_token";
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms; the checks below subtract 300,000 ms, leaving a 6,900,000
     * ms (115 minute) lifetime.
     */
    private static final int    TWO_HOUR         = 2 * 60 * 60 * 1000;

    private ServletContext servletContext;

    @Override
    protected void initServletContext(ServletContext servletContext) {
        super.initServletContext(servletContext);
        this.servletContext = servletContext;
    }

    @Override
    public String getAccessToken() {
        AccessTokenResponse accessTokenResponse = (AccessTokenResponse) servletContext.getAttribute(accessTokenName);
        if (accessTokenResponse == null) {
            return null;
        }
        //判断是否过期
        if (new Date().getTime() - accessTokenResponse.getCreateTime().getTime() > TWO_HOUR - 300000) {
            logger.debug("access token:{} 过期", accessTokenResponse);
            return null;
        }
        logger.debug("缓存accessToken:{}",accessTokenResponse);
        return accessTokenResponse.getAccess_token();
    }

    @Override
    public void saveAccessToken(AccessTokenResponse accessTokenResponse) {
        // Saving overwrites whatever token was stored before, with no check of its contents.
        servletContext.setAttribute(accessTokenName, accessTokenResponse);
    }

    @Override
    public String getJsApiToken() {
        JsApiTicketResponse ticketResponse = (JsApiTicketResponse) servletContext.getAttribute(ticketTokenName);
        if (ticketResponse == null) {
            return null;
        }
        //判断是否过期
        if (new Date().getTime() - ticketResponse.getCreateTime().getTime() > TWO_HOUR - 300000) {
            logger.debug("ticket token:{} 过期", ticketResponse);
            return null;
        }
        logger.debug("缓存jsapiTicket:{}",ticketResponse);
        return ticketResponse.getTicket();
    }

    @Override
    public void saveJsApiToken(JsApiTicketResponse ticketResponse) {
        servletContext.setAttribute(ticketTokenName, ticketResponse);
    }
}
