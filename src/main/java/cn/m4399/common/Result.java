/*
 * Holds the outcome of one server request: a result code where 0 means success, the server's
 * message and optional JSON data, all fixed at construction.
 */
package cn.m4399.common;

import org.json.JSONObject;

/**
 * 一次操作的结果：结果码（0为成功）、信息及JSON数据
 */
public class Result {

    private final int code;
    private final String message;
    private final JSONObject data;

    public Result(int code, String message, JSONObject data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * Any non-zero code counts as failure, including the local network and server error codes.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Result [code=" + code + ", message=" + message + ", data=" + data + "]";
    }
}
