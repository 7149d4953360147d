package com.galdelia;

/**
 * A failure to send the event log; the code is the status the log listener is given.
 */
public class JBCPLogException extends JBCPException {
    public JBCPLogException(int code) {
        super(code, "event log error " + code);
    }
}
