/*
 * Fixed user-facing messages of the SDK, each read through getString.
 */
package com.galdelia.util;

public enum UtilMessage {
    BLUETOOTH_LE_NOT_ENABLED("Bluetooth LE is not available or not enabled.");

    private final String message;

    UtilMessage(String message) {
        this.message = message;
    }

    public String getString() {
        return message;
    }
}
