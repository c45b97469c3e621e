/*
 * Places an overlay at one of nine anchors on the base image. Left and top edges sit MARGIN pixels
 * in, right and bottom anchors leave MARGIN pixels beyond the overlay, and middle anchors centre
 * it by halving both sizes.
 */
package pw.cyvinia.project.framework.image;

import java.awt.Image;

public class EnumPosProvider implements PosProvider {

    /**
     * Gap in pixels between the overlay and the base image's edge; not applied on a centred axis.
     */
    public static final int MARGIN = 3;

    private PosEnum posEnum;

    public EnumPosProvider(PosEnum posEnum) {
        this.posEnum = posEnum;
    }

    @Override
    public Position getPos(Image img, Image topImg) {
        int x;
        int y;
        switch (posEnum) {
            case LEFT_TOP:
                x = MARGIN;
                y = MARGIN;
                break;
            case LEFT_MIDDLE:
                x = MARGIN;
                // Each height is halved separately with integer division, e.g. heights 601 and 101
                // give 300 - 50 = 250.
                y = img.getHeight(null) / 2 - topImg.getHeight(null) / 2;
                break;
            case LEFT_BOTTOM:
                x = MARGIN;
                y = img.getHeight(null) - topImg.getHeight(null) - MARGIN;
                break;
            case MIDDLE_TOP:
                x = img.getWidth(null) / 2 - topImg.getWidth(null) / 2;
                y = MARGIN;
                break;
            case MIDDLE_MIDDLE:
                x = img.getWidth(null) / 2 - topImg.getWidth(null) / 2;
                y = img.getHeight(null) / 2 - topImg.getHeight(null) / 2;
                break;
            case MIDDLE_BOTTOM:
                x = img.getWidth(null) / 2 - topImg.getWidth(null) / 2;
                y = img.getHeight(null) - topImg.getHeight(null) - MARGIN;
                break;
            case RIGHT_TOP:
                // E.g. base width 800, overlay 200: x = 800 - 200 - 3 = 597.
                x = img.getWidth(null) - topImg.getWidth(null) - MARGIN;
                y = MARGIN;
                break;
            case RIGHT_MIDDLE:
                x = img.getWidth(null) - topImg.getWidth(null) - MARGIN;
                y = img.getHeight(null) / 2 - topImg.getHeight(null) / 2;
                break;
            case RIGHT_BOTTOM:
                x = img.getWidth(null) - topImg.getWidth(null) - MARGIN;
                y = img.getHeight(null) - topImg.getHeight(null) - MARGIN;
                break;
            // No current PosEnum value reaches here; it matches RIGHT_BOTTOM.
            default:
                x = img.getWidth(null) - topImg.getWidth(null) - MARGIN;
                y = img.getHeight(null) - topImg.getHeight(null) - MARGIN;
                break;
        }
        return new Position(x, y);
    }
}
