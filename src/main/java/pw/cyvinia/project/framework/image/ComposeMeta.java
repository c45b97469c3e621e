/*
 * Pairs one overlay image file with the PosProvider that places it; ImageProcessor.compose takes
 * several of these and draws them in order.
 */
package pw.cyvinia.project.framework.image;

import java.io.File;

public class ComposeMeta {

    private File img;

    private PosProvider posProvider;

    public ComposeMeta(File img, PosProvider posProvider) {
        this.img = img;
        this.posProvider = posProvider;
    }

    public File getImg() {
        return img;
    }

    public void setImg(File img) {
        this.img = img;
    }

    public PosProvider getPosProvider() {
        return posProvider;
    }

    public void setPosProvider(PosProvider posProvider) {
        this.posProvider = posProvider;
    }
}
