package com.brinovik.bigfish.pub_info;

/**
 * This is a public class，define the event id which the app will use
 */
public class PubEventID {
    // Register
    public static String REGISTER = "1000";

    // Login
    public static String LOGIN = "1001";
}
