/*
 * Produces a lowercase hex MD5 digest of a string.
 */
package com.telratro.musicdownloader.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    public static String md5(String s) {
        // Empty or null input returns an empty string instead of a digest.
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            // getBytes() uses the platform default charset, so the digest depends on that
            // encoding.
            byte md5Bytes[] = MessageDigest.getInstance("MD5").digest(s.getBytes());
            StringBuilder ret = new StringBuilder();
            for (byte b : md5Bytes) {
                // Masking with 0xff avoids sign extension, and single digits get a leading zero.
                // For example, byte 0x0a becomes "a" and then "0a", so the output is always 32
                // characters.
                String item = Integer.toHexString(b & 0xff);
                if (item.length() == 1) {
                    item = "0" + item;
                }
                ret.append(item);
            }
            return ret.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
