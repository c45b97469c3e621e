/*
 * Stamps overlay images onto a base image file and saves the result next to it, under a name taken
 * from its content. compose reads the base through getBufferedImage. doCompose paints it on a
 * white-backed ARGB canvas, then draws each ComposeMeta's image at the position its PosProvider
 * gives, clamped to the canvas. writeImage encodes the canvas in the format of the base file's
 * extension. The output is named by the MD5 of a PNG rendering.
 */
package pw.cyvinia.project.framework.image;

import com.idrsolutions.image.jpeg.JpegEncoder;
import com.idrsolutions.image.png.PngEncoder;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.Imaging;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pw.cyvinia.project.framework.utils.Md5Utils;

public class ImageProcessor {

    private static final Logger logger = LoggerFactory.getLogger(ImageProcessor.class);

    /**
     * Returns only the new file's name, e.g. "<md5>.jpg" for a .jpg base, without its directory;
     * any failure is logged and gives null.
     */
    public String compose(File img, ComposeMeta... metas) {
        String path = img.getParent() + "/";
        try {
            String format = getFormat(img);
            BufferedImage bufferedImage = doCompose(img, metas);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ImageIO.write(bufferedImage, "png", bout); // ARGB图片ImageIO无法写成jpg，md5统一取自png
            byte[] bytes = bout.toByteArray();
            // Equal composed pixels give the same name, so composing the same inputs again
            // overwrites one file rather than adding another.
            String md5 = Md5Utils.hash(bytes);
            writeImage(bufferedImage, new File(path + md5 + "." + format));
            logger.debug("完成图片合成，保存文件, file:{}", path + md5 + "." + format);
            return md5 + "." + format;
        } catch (Exception e) {
            logger.error("图片合成失败 targetImg:{} e:{}", img.getPath(), e);
            return null;
        }
    }

    public void writeImage(BufferedImage bufferedImage, File file) throws IOException {
        String format = getFormat(file);
        // Checked before the FileOutputStream opens, so an unsupported extension leaves no empty
        // file behind.
        if (!format.equals("png") && !format.equals("jpg") && !format.equals("jpeg")) {
            throw new IOException(String.format("不支持的图片格式:%s", format));
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG and JPEG output are encoded by the PngEncoder and JpegEncoder libraries, which
            // receive the ARGB canvas directly.
            if (format.equals("png")) {
                PngEncoder encoder = new PngEncoder();
                encoder.write(bufferedImage, out);
            } else if (format.equals("jpg") || format.equals("jpeg")) {
                JpegEncoder encoder = new JpegEncoder();
                encoder.write(bufferedImage, out);
            }
        }
    }

    private BufferedImage doCompose(File img, ComposeMeta... metas) throws IOException, ImageReadException {
        Image image = getBufferedImage(img);
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        // The canvas takes the base image's size, so any part of an overlay beyond its edges is
        // clipped.
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Map<RenderingHints.Key, Object> hints = new HashMap<>();
        hints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        Graphics2D g = bufferedImage.createGraphics();
        g.setRenderingHints(hints);
        // 绘制底层图片，透明处填充白色
        g.drawImage(image, 0, 0, width, height, Color.WHITE, null);
        // 绘制图层
        for (ComposeMeta meta : metas) {
            Image onTopImg = getBufferedImage(meta.getImg());
            int onTopWidth = onTopImg.getWidth(null);
            int onTopHeight = onTopImg.getHeight(null);

            // The white fill leaves the canvas fully opaque, so SRC_ATOP at alpha 1 blends each
            // overlay by its own transparency over what is already drawn.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 1.0f));
            int widthDiff = width - onTopWidth;
            int heightDiff = height - onTopHeight;

            // 设置偏移坐标
            Position pos = meta.getPosProvider().getPos(image, onTopImg);
            int x = pos.getX();
            int y = pos.getY();
            // Out-of-range coordinates are pulled back: a negative one centres the overlay, and
            // one past the far edge pins it there. E.g. base 800 wide, overlay 200: widthDiff is
            // 600, so x of -5 becomes 300 and x of 650 becomes 600.
            if (x < 0) {
                x = widthDiff / 2;
            } else if (x > widthDiff) {
                x = widthDiff;
            }
            if (y < 0) {
                y = heightDiff / 2;
            } else if (y > heightDiff) {
                y = heightDiff;
            }
            g.drawImage(onTopImg, x, y, onTopWidth, onTopHeight, null);
        }
        // Releases the Graphics2D; the canvas stays usable and is returned.
        g.dispose();
        return bufferedImage;
    }

    /**
     * 使用Imaging读取文件
     */
    private BufferedImage getBufferedImage(File file) throws IOException {
        try {
            // Only ImageReadException triggers the fallback; an IOException from Imaging goes
            // straight to the caller.
            return Imaging.getBufferedImage(file);
        } catch (ImageReadException e) {
            logger.debug("no supported by Imaging: {}", e.getMessage());
            // 否则使用ImageIO读取
            return ImageIO.read(file);
        }
    }

    /**
     * Lowercased text after the last dot of the absolute path, e.g. "Logo.PNG" gives "png"; "jpg"
     * when there is no dot.
     */
    private String getFormat(File file) {
        String filename = file.getAbsolutePath();
        int pos = filename.lastIndexOf(".");
        if (pos != -1) {
            return filename.substring(pos + 1).toLowerCase();
        }
        return "jpg";
    }

    /**
     * Demo: stamps one logo at all nine PosEnum positions on a sample JPEG in a local folder.
     */
    public static void main(String[] args) throws Exception {
        String path = "D:/tmp/";
        ImageProcessor processor = new ImageProcessor();
        processor.compose(new File(path + "1.jpg"),
                new ComposeMeta(new File(path + "logo.png"), new EnumPosProvider(PosEnum.LEFT_TOP)),
                new ComposeMeta(new File(path + "logo.png"), new EnumPosProvider(PosEnum.LEFT_MIDDLE)),
                new ComposeMeta(new File(path + "logo.png"), new EnumPosProvider(PosEnum.LEFT_BOTTOM)),

                new ComposeMeta(new File(path + "logo.png"), new EnumPosProvider(PosEnum.MIDDLE_TOP)),
                new ComposeMeta(new File(path + "logo.png"), new EnumPosProvider(PosEnum.MIDDLE_MIDDLE)),
                new ComposeMeta(new File(path + "logo.png"), new EnumPosProvider(PosEnum.MIDDLE_BOTTOM)),

                new ComposeMeta(new File(path + "logo.png"), new EnumPosProvider(PosEnum.RIGHT_TOP)),
                new ComposeMeta(new File(path + "logo.png"), new EnumPosProvider(PosEnum.RIGHT_MIDDLE)),
                new ComposeMeta(new File(path + "logo.png"), new EnumPosProvider(PosEnum.RIGHT_BOTTOM))
                );
    }

}
