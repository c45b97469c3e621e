/*
 * Renders a throwable and each cause beneath it as plain text. Each link gives an optional message
 * line and then one line per stack frame, and a "caused by:" line separates one link from the
 * next.
 */
package pw.cyvinia.project.framework.utils;

public class ExceptionUtils {

    /**
     * 输出异常信息字符串
     * @param e
     * @return
     */
    public static String formatException(Throwable e) {
        if (e == null)
            return "exception";

        StringBuilder sb = new StringBuilder();
        append(sb, e);

        Throwable cause = e.getCause();
        while(cause != null) {
            sb.append("caused by:" + System.lineSeparator());
            append(sb, cause);
            cause = cause.getCause();
        }

        return sb.toString();
    }

    /**
     * When getMessage returns null the message line is left out, so that throwable adds only its
     * stack frames.
     */
    private static void append(StringBuilder sb, Throwable t) {
        if (t.getMessage() != null)
            sb.append("message:").append(t.getMessage()).append(System.lineSeparator());
        StackTraceElement[] elements = t.getStackTrace();
        for (StackTraceElement element : elements) {
            sb.append(element.toString()).append(System.lineSeparator());
        }
    }
}
