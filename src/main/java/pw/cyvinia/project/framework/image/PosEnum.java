/*
 * Nine overlay anchors: left, middle or right, by top, middle or bottom.
 */
package pw.cyvinia.project.framework.image;

public enum  PosEnum {

    LEFT_TOP,
    LEFT_MIDDLE,
    LEFT_BOTTOM,

    MIDDLE_TOP,
    MIDDLE_MIDDLE,
    MIDDLE_BOTTOM,

    RIGHT_TOP,
    RIGHT_MIDDLE,
    RIGHT_BOTTOM
}
