/*
 * Computes the MD5 of a byte array as lowercase hex through Spring's DigestUtils.
 */
package pw.cyvinia.project.framework.utils;

import org.springframework.util.DigestUtils;

/*
md5摘要工具类
 */
public abstract class Md5Utils {

    /*
    返回小写十六进制的md5
     */
    public static String hash(byte[] bytes) {
        return DigestUtils.md5DigestAsHex(bytes);
    }
}
