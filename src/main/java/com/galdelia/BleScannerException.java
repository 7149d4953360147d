/*
 * Scanner error carrying the Bluetooth scan failure code.
 */
package com.galdelia;

public class BleScannerException extends JBCPException {
    public BleScannerException(int code, String message) {
        super(code, message);
    }
}
