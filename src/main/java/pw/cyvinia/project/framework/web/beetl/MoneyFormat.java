/*
 * Beetl formatter for money: null or any value other than Integer or Long prints "0"; an Integer
 * is widened to Long, and the result comes from MoneyUtils.format.
 */
package pw.cyvinia.project.framework.web.beetl;

import org.beetl.core.Format;

import pw.cyvinia.project.framework.utils.MoneyUtils;

/**
 * 金额格式化
 *
 */
public class MoneyFormat implements Format {

    @Override
    public String format(Object data, String pattern) {
        if (data == null) {
            return "0";
        }

        if (!(data instanceof Integer) && !(data instanceof Long)) {
            return "0";
        }
        Long money;
        if (data instanceof Integer) {
            money = Long.valueOf((Integer) data);
        } else {
            money = (Long) data;
        }

        return MoneyUtils.format(money);
    }

}
