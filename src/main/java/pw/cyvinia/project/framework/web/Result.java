/*
 * Generic response wrapper that holds a code, a message and a data payload.
 */
package pw.cyvinia.project.framework.web;

/**
 * 操作结果，code为0表示成功
 */
public class Result<T> {

    private int code;
    private String message;
    private T data;

    /**
     * Used for errors or custom codes. data stays null.
     */
    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The data constructor leaves code at 0, which means success, and leaves message null.
     */
    public Result(T data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
