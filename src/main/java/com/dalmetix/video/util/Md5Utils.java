/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters; null or
 * empty input returns an empty string, as does a missing algorithm.
 */
package com.dalmetix.video.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {


    public static String md5(String string) {
        if (!TextUtils.isEmpty(string)) {
            try {
                /* 参数为加密算法 */
                MessageDigest instance = MessageDigest.getInstance("MD5");
                /* 将数据进行哈希运算 */
                byte[] digest = instance.digest(string.getBytes());
                StringBuffer stringBuffer = new StringBuffer();

                for (byte b : digest) {
                    // Masking with 0xff maps a negative byte into 0 to 255, so -1 gives ff rather
                    // than ffffffff.
                    int i = b & 0xff;
                    /* 转成16进制 */
                    String hexString = Integer.toHexString(i);

                    // Pads single hex digits to keep two characters per byte; for example, byte 10
                    // gives a, which is written as 0a.
                    if (hexString.length() == 1) {
                        hexString = "0" + hexString;
                    }
                    stringBuffer.append(hexString);
                }
                return stringBuffer.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

}
