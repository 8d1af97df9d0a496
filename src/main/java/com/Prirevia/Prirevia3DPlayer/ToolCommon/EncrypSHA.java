package com.Prirevia.Prirevia3DPlayer.ToolCommon;

import java.security.MessageDigest;

public class EncrypSHA {
    /**
     * Lower-case hex of the "SHA" (SHA-1) digest of the UTF-8 text; "" if hashing fails.
     */
    public static String getSha(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            byte[] bytes = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
