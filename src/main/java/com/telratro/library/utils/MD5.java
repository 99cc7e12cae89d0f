/*
 * Computes MD5 digests of strings or byte arrays as 32-character lowercase hex; any exception is
 * printed and the result is null.
 */
package com.telratro.library.utils;

import java.security.MessageDigest;

/**
 * MD5摘要工具
 */
public class MD5 {

    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String hexdigest(String text) {
        String result = null;
        try {
            // getBytes uses the platform default charset, so non-ASCII text hashes according to
            // that charset; a null text throws inside the try and returns null.
            byte[] bytes = text.getBytes();
            result = hexdigest(bytes);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    public static String hexdigest(byte[] data) {
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            byte[] digest = messageDigest.digest();
            char[] hexChars = new char[32];
            int index = 0;
            for (int j = 0; j < 16; j++) {
                byte value = digest[j];
                // Shifting promotes the signed byte to int, so the mask keeps only the high
                // nibble, e.g. byte 0xA5 (-91) gives index 10 'a', then the low nibble gives '5',
                // producing "a5".
                hexChars[index++] = hexDigits[value >>> 4 & 0xf];
                hexChars[index++] = hexDigits[value & 0xf];
            }
            result = new String(hexChars);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }
}
