/*
 * Renders a caller-supplied code string as a PNG captcha image and streams it to the HTTP
 * response. The constructor creates one renderer that every request shares. Each request builds a
 * new config with a clamped size and fixed colours, then swaps that config in and renders while
 * holding a lock on the shared renderer.
 */
package pw.cyvinia.project.framework.web.controller;

import com.google.code.kaptcha.impl.DefaultKaptcha;
import com.google.code.kaptcha.util.Config;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

import pw.cyvinia.project.framework.utils.StringUtils;
import pw.cyvinia.project.framework.web.Mvc;

@Controller
@RequestMapping("/captcha/")
public class CaptchaController {
    /**
     * Shared by all requests, and its config is replaced on every request, so any use must hold
     * the lock on this object.
     */
    private DefaultKaptcha captcha;

    public CaptchaController() {
        captcha = getKaptcha();
    }

    @RequestMapping("generate")
    public void generate(@RequestParam("code") String code, @RequestParam("w") int w, @RequestParam("h") int h, HttpServletResponse response) {
        if (!StringUtils.hasText(code))
            return;

        // The code is trimmed and lowercased before rendering, so "  AbC " is drawn as "abc".
        code = code.trim().toLowerCase();

        // Sizes out of range fall back to defaults: w=0 or w=600 becomes 100, and an h outside
        // 1..500 becomes 30.
        if (w <= 0 || w > 500)
            w = 100;
        if (h <= 0 || h > 500)
            h = 30;

        Properties properties = new Properties();
        properties.setProperty("kaptcha.image.width", w + "");
        properties.setProperty("kaptcha.image.height", h + "");
        properties.setProperty("kaptcha.noise.color", "255,255,255");
        properties.setProperty("kaptcha.noise.impl", "com.google.code.kaptcha.impl.NoNoise");
        properties.setProperty("kaptcha.textproducer.font.color", "180,32,38");
        properties.setProperty("kaptcha.background.impl", "cn.e.imgengine.support.NullBackground");
        properties.setProperty("kaptcha.border", "no");

        BufferedImage image;
        // setConfig and createImage must run as a pair under this lock; otherwise a concurrent
        // request could swap in its own width and height between the two calls.
        synchronized (captcha) {
            captcha.setConfig(new Config(properties));
            image = captcha.createImage(code);
        }

        try {
            ImageIO.write(image, "png", Mvc.context().response().getOutputStream());
            Mvc.context().response().flushBuffer();
        } catch (IOException e) {
        }
    }

    /**
     * Builds a renderer with an empty property set; generate replaces this config before each
     * render.
     */
    public static DefaultKaptcha getKaptcha() {
        DefaultKaptcha kaptcha = new DefaultKaptcha();
        kaptcha.setConfig(new Config(new Properties()));
        return kaptcha;
    }
}
