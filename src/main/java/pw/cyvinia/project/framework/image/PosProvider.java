/*
 * Computes an overlay's top-left drawing position from the base and overlay images.
 */
package pw.cyvinia.project.framework.image;

import java.awt.Image;

public interface PosProvider {

    Position getPos(Image img, Image topImg);
}
