/*
 * Formats an amount given in cents as a yuan string by placing a decimal point two digits from the
 * right.
 */
package pw.cyvinia.project.framework.utils;

/**
 * 
 * MoneyUtils 
 *  功能:工具类
 */
public abstract class MoneyUtils {
    /**
     * 将金额格式化成两位小数
     * @param money 分单位
     * @return 元单位，两位小数
     */
    public static String format(long money) {
        // A negative amount formats its absolute value and then adds a leading minus sign.
        if (money < 0) {
            return "-" + format(-money);
        }
        String val = String.valueOf(money);
        // Examples: 12345 gives 123.45, 45 gives 0.45, 5 gives 0.05, and 0 gives plain 0 with no
        // decimals.
        if (val.length() > 2) {
            return val.substring(0, val.length() - 2) + "." + val.substring(val.length() - 2);
        } else if (val.length() == 2) {
            return "0." + val;
        } else if ("0".equals(val)) {
            return "0";
        } else {
            return "0.0" + val;
        }

    }
}
