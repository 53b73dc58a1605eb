package com.jalsarel.treasurear.exception;

/**
 * An error the server reported, by its code (e.g. "err100005"); ExceptionManager maps the code
 * to the message shown.
 */
@SuppressWarnings("serial")
public class BusinessException extends Exception {

    private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
