/*
 * Spring MVC JSON converter backed by Gson that reads and writes java.util.Date as yyyy-MM-dd
 * HH:mm:ss.
 */
package pw.cyvinia.project.framework.web.gson;

import com.google.gson.GsonBuilder;

import org.springframework.http.converter.json.GsonHttpMessageConverter;

/**
 * 使用gson的json转换，日期格式yyyy-MM-dd HH:mm:ss
 */
public class GsonBuilderHttpMessageConverter extends GsonHttpMessageConverter {

    public GsonBuilderHttpMessageConverter() {
        // The pattern has no time zone, so dates are formatted and parsed in the JVM's default
        // zone.
        setGson(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create());
    }
}
