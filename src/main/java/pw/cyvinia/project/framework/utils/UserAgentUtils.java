/*
 * Reports whether a user-agent string contains the MicroMessenger token; a null string yields
 * false.
 */
package pw.cyvinia.project.framework.utils;

public abstract class UserAgentUtils {

    /*
    判断是否为微信到userAgent
     */
    public static boolean isWeixin(String userAgent){
        if(userAgent != null && userAgent.indexOf("MicroMessenger") != -1)
            return true;
        return false;
    }
}
