/*
 * Turns a string into the 32-character lowercase hex of the MD5 digest of its UTF-8 bytes.
 */
package com.brinovik.bin;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * 取得字符串的MD5值(32位小写十六进制)
     * @param str
     * @return
     */
    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, so %02x always prints two digits;
                // byte -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure returns an empty string instead of throwing.
            return "";
        }
    }
}
