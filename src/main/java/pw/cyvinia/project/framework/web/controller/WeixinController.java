/*
 * Single Weixin endpoint with two modes. A request carrying echostr is a verification handshake,
 * answered with whatever WeixinService.echostr derives from echostr, signature, timestamp and
 * nonce. Any other request has its body text passed to WeixinService.getReply, and the result is
 * written back as XML. Failures while writing the response are swallowed in both modes.
 */
package pw.cyvinia.project.framework.web.controller;

import javax.inject.Inject;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

import pw.cyvinia.project.framework.utils.StringUtils;
import pw.cyvinia.project.framework.web.Mvc;
import pw.cyvinia.project.framework.weixin.WeixinService;

@Controller
@RequestMapping("/weixin/")
public class WeixinController {
    private static final Logger logger = LoggerFactory.getLogger(WeixinController.class);

    @Inject
    private WeixinService weixinService;

    @RequestMapping("index")
    public void index(@RequestParam(value = "echostr", required = false) String echostr, @RequestParam("signature") String signature, @RequestParam("timestamp") String timestamp, @RequestParam("nonce") String nonce, HttpServletResponse response) {
        // Whether echostr is present decides the mode: handshake or message delivery.
        if (StringUtils.hasText(echostr)) {
            response.setContentType("text/plain;charset=UTF-8");

            // These three parameters are required, but they may still be blank; in that case an
            // empty body is returned and the service is not called.
            if (StringUtils.hasText(signature) && StringUtils.hasText(timestamp) && StringUtils.hasText(nonce)) {
                String echo = weixinService.echostr(echostr, signature, timestamp, nonce);

                logger.debug("echo:{}", echo);
                try {
                    response.getWriter().write(echo);
                    response.getWriter().flush();
                } catch (Exception e) {
                }
            } else {
                try {
                    response.getWriter().write("");
                    response.getWriter().flush();
                } catch (Exception e) {
                }
            }
        } else {
            // The raw body is read through Mvc rather than bound as a parameter, and the service's
            // reply is written out unchanged.
            String reply = weixinService.getReply(Mvc.getRequestBodyText());
            logger.debug("reply:{}", reply);
            response.setContentType("text/xml;charset=UTF-8");
            try {
                response.getWriter().write(reply);
                response.getWriter().flush();
            } catch (Exception e) {
            }
        }
    }
}
