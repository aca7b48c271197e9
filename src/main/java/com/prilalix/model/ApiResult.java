/*
 * A plain holder of one result code and one message, both strings, that parsed responses carry and
 * pages read back.
 */
package com.prilalix.model;

/**
 * The base of every parsed server result: its code ("1" is success for most requests) and its
 * message. The parsers and pages use several names for each.
 */
public class ApiResult {

    /**
     * Shared by getResultCode, getCode, getResCode and their setters, so setting it through one
     * name changes what all of them return.
     */
    private String code;
    /**
     * Likewise, one message sits behind every message accessor.
     */
    private String message;

    public String getResultCode() {
        return code;
    }

    public void setResultCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getResCode() {
        return code;
    }


    public void setResultMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMsg() {
        return message;
    }

    public void setMsg(String message) {
        this.message = message;
    }

    public String getResMsg() {
        return message;
    }
}
