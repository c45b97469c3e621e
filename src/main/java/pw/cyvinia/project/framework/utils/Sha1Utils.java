/*
 * Computes the SHA-1 of a string's UTF-8 bytes and returns it as lowercase hex.
 */
package pw.cyvinia.project.framework.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*
sha1摘要工具类
 */
public abstract class Sha1Utils {

    /*
    返回UTF-8文本的小写十六进制sha1，与微信签名一致
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x prints a Byte as two unsigned hex digits, so -1 becomes "ff". The 20-byte
                // digest gives 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected in practice.
            throw new IllegalStateException("不支持SHA-1", e);
        }
    }
}
