/*
 * Beetl formatter that turns a Date into relative Chinese text; null gives an empty string and any
 * non-Date gives null. The constants are in seconds.
 */
package pw.cyvinia.project.framework.web.beetl;

import java.util.Date;

import org.beetl.core.Format;

import pw.cyvinia.project.framework.utils.SafeDateFormat;

/**
 * 文本时间格式化
 *
 */
public class TextTimeFormat implements Format {

    public static final long TEN_MINUTES = 600L;
    public static final long ONE_HOUR = 3600L;
    public static final long ONE_DAY = 86400L;

    @Override
    public Object format(Object o, String s) {
        if (o == null) {
            return "";
        }

        if (o instanceof Date) {
            SafeDateFormat dateFormat = new SafeDateFormat("yyyy-MM-dd");
            SafeDateFormat dateTimeFormat = new SafeDateFormat("yyyy-MM-dd HH:mm:ss");

            Date time = (Date) o;

            Date now = new Date();
            // A future time gives a negative value and therefore falls into the first branch.
            long seconds = (now.getTime() - time.getTime()) / 1000;      // 过去了多少秒

            // Up to 600 seconds gives the just-now text; up to 3600 gives whole minutes, so 1500
            // seconds becomes 25 minutes.
            if (seconds <= TEN_MINUTES) {   // 过去了10分
                return "刚刚";
            } else if (seconds <= ONE_HOUR) {   // 1小时内
                return (seconds / 60) + "分钟前";
            }

            // Midnight at the start of today in local time is found by formatting now as a date
            // and parsing it back with 00:00:00.
            Date today = new Date(dateTimeFormat.parse(dateFormat.format(now) + " 00:00:00").getTime());
            Date yesterday = new Date(today.getTime() - ONE_DAY * 1000);

            // Older than one hour but after midnight gives whole hours, so 18000 seconds shows 5
            // hours. Just after midnight, a time two hours old falls before today and shows as
            // yesterday.
            if (time.getTime() > today.getTime()) { // 当天
                return (seconds / ONE_HOUR) + "小时前";
            } else if (time.getTime() > yesterday.getTime()) {  // 昨天
                return "昨天";
            }

            // Whole days, rounded up: 216000 seconds, which is 2.5 days, gives (216000 + 86399) /
            // 86400 = 3. Thirty days or more shows the plain date.
            long days = (seconds + ONE_DAY - 1) / (ONE_DAY);
            if (days < 30) {
                return days + "天前";
            }

            return dateFormat.format(time);
        }

        return null;
    }

}
