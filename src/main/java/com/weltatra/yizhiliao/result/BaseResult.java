/*
 * Holds the status code and message that every answer type shares. There are no setters, so the
 * values come only from parsing the JSON by field name.
 */
package com.weltatra.yizhiliao.result;

/**
 * The fields every server answer carries: {"result": int, "message": String, "data": ...}.
 * Each result class adds its own data.
 */
public class BaseResult {

    /**
     * 0 means success; any other value is an error code.
     */
    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
