/*
 * Inserts a width suffix before the last dot of an image path. For example, a.jpg with width 200
 * becomes a_200.jpg, and a path with no dot is returned unchanged.
 */
package pw.cyvinia.project.framework.utils;

/*
图片格式化工具类
 */
public abstract class ImageFormatUtils {

    /*
    格式化成适合web前端到图片宽度
     */
    public static String format(String image,String width){
        return addWidth(image,width);
    }

    /*
    为图片地址添加宽度信息
     */
    private static String addWidth(String image,String width){
        int pos = image.lastIndexOf(".");
        if(pos != -1)
            return image.substring(0,pos) + "_" + width + image.substring(pos);
        return image;
    }
}
