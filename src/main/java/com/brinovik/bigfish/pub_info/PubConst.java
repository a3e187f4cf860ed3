package com.brinovik.bigfish.pub_info;

/**
 * Public constants used across the app.
 */
public class PubConst {

    // The interface url
    public static String mApiHostUrl = "http://www.sample-host.example/bigfish";

    // The storage name
    public static String mLocalInfoName = "bigfish";

    // The Request Code
    public static int mRequestCodeForRegister = 1;

    public static int mRequestCodeForLogin2Register = 2;

    // The Document Class
    public static String CLASS_DOC = "1";

    public static String CLASS_TYPE = "2";

    // The favorite type
    public static String FAVORITE_PLATFORM = "0";

    public static String FAVORITE_DOC = "1";
}
