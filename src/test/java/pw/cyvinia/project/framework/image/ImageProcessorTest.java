/*
 * Tests ImageProcessor.compose, which draws each overlay image of a ComposeMeta onto a base image
 * at the place its position provider returns. The result is written beside the input under a
 * 32-hex-character name that keeps the input's extension, and that name is returned. The tests
 * also check the nine positions of EnumPosProvider and how out-of-range positions are pulled back
 * inside the image. All inputs and outputs live in a TemporaryFolder, so counting its files shows
 * whether compose wrote anything.
 */
package pw.cyvinia.project.framework.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ImageProcessorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A single processor is used for every call in a test, so two compositions of the same base
     * must still get different names.
     */
    private final ImageProcessor processor = new ImageProcessor();

    @Test
    public void composesOntoPngBesideTheInput() throws Exception {
        File base = image("base.png", "png", 100, 80, Color.BLUE);
        File logo = image("logo.png", "png", 10, 10, Color.RED);
        String name = processor.compose(base, meta(logo, PosEnum.LEFT_TOP), meta(logo, PosEnum.RIGHT_BOTTOM));
        assertTrue(name, name.matches("[0-9a-f]{32}\\.png"));

        BufferedImage composed = ImageIO.read(new File(folder.getRoot(), name));
        // On a 100x80 base with a 10x10 logo, LEFT_TOP lands at (3,3) and covers 3..12, so (8,8)
        // is red. RIGHT_BOTTOM lands at (87,67) and covers 87..96 by 67..76, so (92,72) is red.
        // (1,1) lies in the 3-pixel margin and stays blue.
        assertEquals(Color.RED.getRGB(), composed.getRGB(8, 8));
        assertEquals(Color.RED.getRGB(), composed.getRGB(92, 72));
        assertEquals(Color.BLUE.getRGB(), composed.getRGB(50, 40));
        assertEquals(Color.BLUE.getRGB(), composed.getRGB(1, 1));
    }

    @Test
    public void composesOntoJpegNamedAfterEachComposition() throws Exception {
        File base = image("base.jpg", "jpg", 100, 80, Color.BLUE);
        File logo = image("logo.png", "png", 10, 10, Color.RED);
        String middle = processor.compose(base, meta(logo, PosEnum.MIDDLE_MIDDLE));
        String top = processor.compose(base, meta(logo, PosEnum.MIDDLE_TOP));
        assertTrue(middle, middle.matches("[0-9a-f]{32}\\.jpg"));
        // Composing the same base twice gives two distinct file names, so the second call does not
        // overwrite the first.
        assertNotEquals(middle, top);

        BufferedImage composed = ImageIO.read(new File(folder.getRoot(), middle));
        // JPEG is lossy, so colours are compared with near() instead of exact RGB. MIDDLE_MIDDLE
        // at (45,35) covers (50,40), and MIDDLE_TOP at (45,3) covers (50,8).
        assertTrue(near(Color.RED, composed.getRGB(50, 40)));
        assertTrue(near(Color.BLUE, composed.getRGB(50, 8)));
        assertTrue(near(Color.RED, ImageIO.read(new File(folder.getRoot(), top)).getRGB(50, 8)));
    }

    @Test
    public void missingInputOrUnwritableFormatGivesNullAndWritesNothing() throws Exception {
        File logo = image("logo.png", "png", 10, 10, Color.RED);
        assertNull(processor.compose(new File(folder.getRoot(), "missing.jpg"), meta(logo, PosEnum.LEFT_TOP)));
        // Only logo.png is in the folder, so a count of 1 proves the missing input produced no
        // output file.
        assertEquals(1, folder.getRoot().list().length);
        assertNull(processor.compose(image("base.gif", "gif", 100, 80, Color.BLUE), meta(logo, PosEnum.LEFT_TOP)));
        // The image() call itself adds base.gif, so a count of 2 means compose returned null for
        // the gif without writing a result.
        assertEquals(2, folder.getRoot().list().length);
    }

    @Test
    public void placesAreNineAroundTheImageAndPulledBackInside() throws Exception {
        BufferedImage img = new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB);
        BufferedImage top = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        // Rows are indexed by PosEnum ordinal, so the constant order matters. For example, x
        // centre = (100-10)/2 = 45 and x right = 100-10-3 = 87; y centre = (80-10)/2 = 35 and y
        // bottom = 80-10-3 = 67.
        int[][] expected = {{3, 3}, {3, 35}, {3, 67}, {45, 3}, {45, 35}, {45, 67}, {87, 3}, {87, 35}, {87, 67}};
        for (PosEnum place : PosEnum.values()) {
            Position position = new EnumPosProvider(place).getPos(img, top);
            assertEquals(place.name(), expected[place.ordinal()][0], position.getX());
            assertEquals(place.name(), expected[place.ordinal()][1], position.getY());
        }

        // 超出右边的x拉回到右边，小于0的y拉到居中
        File base = image("base.png", "png", 100, 80, Color.BLUE);
        File logo = image("logo.png", "png", 10, 10, Color.RED);
        // The provider asks for (500,-7). The test expects x clamped to 100-10 = 90 with no
        // margin, so (95,40) is red and (89,40) is blue. It expects y reset to the centre 35,
        // which covers 35..44.
        String name = processor.compose(base, new ComposeMeta(logo, (i, t) -> new Position(500, -7)));
        BufferedImage composed = ImageIO.read(new File(folder.getRoot(), name));
        assertEquals(Color.RED.getRGB(), composed.getRGB(95, 40));
        assertEquals(Color.BLUE.getRGB(), composed.getRGB(89, 40));
    }

    /**
     * Writes a solid w by h image of one colour in the given ImageIO format into the temporary
     * folder.
     */
    private File image(String name, String format, int w, int h, Color color) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        File file = new File(folder.getRoot(), name);
        ImageIO.write(image, format, file);
        return file;
    }

    private static ComposeMeta meta(File logo, PosEnum place) {
        return new ComposeMeta(logo, new EnumPosProvider(place));
    }

    /**
     * Sums the absolute differences of the three channels; staying under 60 tolerates JPEG
     * compression shifts while still telling red from blue.
     */
    private static boolean near(Color color, int rgb) {
        Color actual = new Color(rgb);
        return Math.abs(actual.getRed() - color.getRed()) + Math.abs(actual.getGreen() - color.getGreen())
                + Math.abs(actual.getBlue() - color.getBlue()) < 60;
    }
}
