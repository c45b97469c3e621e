/*
 * Creates an instance through the class's no-argument constructor. A null class fails at once,
 * while a failed construction is logged and returns null, so callers must check the result.
 */
package pw.cyvinia.project.framework.utils;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
   实例化类公共实用类
 */
public abstract class ClassUtils {
    private final static Logger logger = LoggerFactory.getLogger(ClassUtils.class);

    public static <T> T newInstance(Class<T> tClass){
        Objects.requireNonNull(tClass,"无法实例化null类");
        try {
            return tClass.newInstance();
        } catch (Exception e) {
            logger.error("无法实例化类, class={}",tClass.getName());
        }
        return null;
    }

}
