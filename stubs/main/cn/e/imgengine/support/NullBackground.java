/*
 * Stand-in for cn.e.imgengine.support.NullBackground, outside code that can't be had here.
 * CaptchaController names it as kaptcha's background: it adds no background, leaving the
 * rendered (transparent) text image as it is.
 */
package cn.e.imgengine.support;

import com.google.code.kaptcha.BackgroundProducer;

import java.awt.image.BufferedImage;

public class NullBackground implements BackgroundProducer {

    @Override
    public BufferedImage addBackground(BufferedImage baseImage) {
        return baseImage;
    }
}
