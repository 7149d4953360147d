package com.galdelia.aws;

/**
 * The SDK's activation values, set by its caller before the event log is used.
 */
public class Activation {
    private static final Activation instance = new Activation();

    public String requestToken;
    public String user_id;
    public String kinesis_stream;

    public static Activation getInstance() {
        return instance;
    }
}
