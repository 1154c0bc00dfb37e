package com.obvavo.retrofitwrapper;

/**
 * The envelope every driver API reply carries: {"status": true|false, "code": int, "message":
 * text}. Subclasses add the "data" payload.
 */
public class WebServiceBaseResponseModel {

    /**
     * Gson fills these by name. Fields missing from the reply keep their defaults: false, 0 and
     * null.
     */
    private boolean status;
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A missing status reads as false, so an envelope without it counts as an error.
     */
    public boolean isError() {
        return !status;
    }
}
