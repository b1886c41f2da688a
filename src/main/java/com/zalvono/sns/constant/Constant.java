package com.zalvono.sns.constant;

/**
 * Address of the push relay (SNS server) that pairing, unpairing and pulls are posted to. It is a
 * setting: the system property "sns.server" points it at a relay; by default it is this machine.
 */
public class Constant {
    private static final String DEFAULT_SNS_SERVER = "http://127.0.0.1:8094/sns/";

    public static String getSNSServer() {
        return System.getProperty("sns.server", DEFAULT_SNS_SERVER);
    }
}
