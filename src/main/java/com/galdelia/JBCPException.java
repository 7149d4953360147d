package com.galdelia;

/**
 * An error of the beacon SDK, with its code.
 */
public class JBCPException extends Exception {
    private final int code;

    public JBCPException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
