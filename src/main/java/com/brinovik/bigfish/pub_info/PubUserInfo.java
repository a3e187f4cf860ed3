package com.brinovik.bigfish.pub_info;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * To set and get the User Information
 * Public Class
 */
public class PubUserInfo {

    // User ID
    private static String mUserId = "";

    // User nick name
    private static String mNickName = "";

    // User signature
    private static String mSignature = "";

    // The app connect token
    private static String mToken = "";

    /**
     * To set the user's information: user Id, nick name and signature.
     * The values are also saved to the local preferences.
     *
     * @param context
     * @param userId
     * @param nickName
     * @param signature
     */
    public static void setUserInfo(Context context, String userId, String nickName, String signature) {
        mUserId = userId;
        mNickName = nickName;
        mSignature = signature;

        SharedPreferences sharedPref = context.getSharedPreferences(
                PubConst.mLocalInfoName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("userId", userId);
        editor.putString("nickName", nickName);
        editor.putString("signature", signature);
        editor.apply();
    }

    /**
     * Get the User Id
     *
     * @return
     */
    public static String getUserId() {
        return mUserId;
    }

    /**
     * Get the User nick name
     *
     * @return
     */
    public static String getNickName() {
        return mNickName;
    }

    /**
     * Get the user signature
     *
     * @return
     */
    public static String getSignature() {
        return mSignature;
    }

    public static String setToken(String token) {
        mToken = token;
        return mToken;
    }

    public static String getToken() {
        return mToken;
    }

    /**
     * 获取本地用户信息
     *
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    public static String readUserInfoFromLocal(Context context, String key, String defValue) {
        String readValue = "";
        SharedPreferences userInfo = context.getSharedPreferences(PubConst.mLocalInfoName, Context.MODE_PRIVATE);
        if (userInfo != null) {
            readValue = userInfo.getString(key, defValue);
        }

        return readValue;
    }
}
