/*
 * Streams a PNG QR code for the given text to the HTTP response, clamping width and height first
 * and delegating drawing to a QrcodeGenerator held by the controller.
 */
package pw.cyvinia.project.framework.web.controller;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

import pw.cyvinia.project.framework.image.QrcodeGenerator;
import pw.cyvinia.project.framework.web.Mvc;

@Controller
@RequestMapping("/qrcode/")
public class QrcodeController {
    private QrcodeGenerator qrcodeGenerator = new QrcodeGenerator();

    @RequestMapping("generate")
    public void generate(@RequestParam("text") String text, @RequestParam("w") int w, @RequestParam("h") int h, HttpServletResponse response) {
        // A size of 30 or less, or above 1000, resets to 100; for example, w=30 becomes 100 while
        // w=31 is kept.
        if (w <= 30 || w > 1000) {
            w = 100;
        }

        if (h <= 30 || h > 1000) {
            h = 100;
        }

        try {
            ImageIO.write(qrcodeGenerator.generate(text, w, h), "png", Mvc.context().response().getOutputStream());
            Mvc.context().response().flushBuffer();
        } catch (Exception e) {
            // Any failure, including one raised during generation, is rethrown unchecked with the
            // text in the message.
            throw new RuntimeException(String.format("生成二维码失败 text:%s", text), e);
        }
    }
}
