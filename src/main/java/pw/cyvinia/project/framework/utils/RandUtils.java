/*
 * Builds random strings from letters and digits using one static SecureRandom.
 */
package pw.cyvinia.project.framework.utils;

import java.security.SecureRandom;
import java.util.Random;

/*
随机字符串工具类
 */
public abstract class RandUtils {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * SecureRandom can be used by several threads at once, so one shared instance serves all
     * calls.
     */
    private static final Random random = new SecureRandom();

    /*
    返回指定长度的字母与数字组成的随机字符串
     */
    public static String randStr(int length) {
        StringBuilder str = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) picks an index from 0 to 61 in CHARS. A length of 0 returns "", and a
            // negative length makes the StringBuilder constructor throw.
            str.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return str.toString();
    }
}
