/*
 * Wraps a DateFormat so that formatting and parsing do not throw on null or bad input. Formatting
 * a null date yields the text null, and parsing null or unparseable text yields null, with the bad
 * text logged.
 */
package pw.cyvinia.project.framework.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 安全的日期格式化工具类
 */
public class SafeDateFormat{
    private static final Logger logger = LoggerFactory.getLogger(SafeDateFormat.class);

    private DateFormat dateFormat;

    /**
     * The default pattern is year-month-day with 24-hour time to the second.
     */
    public SafeDateFormat(){
        this(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    }

    public SafeDateFormat(String pattern){
        this(new SimpleDateFormat(pattern));
    }

    public SafeDateFormat(DateFormat dateFormat){
        this.dateFormat = dateFormat;
    }

    public String format(Date date) {
        return date==null?"null":dateFormat.format(date);
    }

    public Date parse(String timeStr){
        if(timeStr == null)
            return null;

        try {
            return dateFormat.parse(timeStr);
        } catch (ParseException e) {
            // A parse failure is logged and swallowed, and the method falls through to return
            // null.
            logger.error("无法解析{}",timeStr);
        }

        return null;
    }
}
