/*
 * Holds the top-left coordinate of an image layer, fixed at construction and only read afterwards.
 */
package pw.cyvinia.project.framework.image;

/**
 * 图层左上角坐标
 */
public class Position {

    private int x;
    private int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
