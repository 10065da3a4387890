/*
 * Scrambles a string by inserting random letters and digits at fixed spacing, after
 * Base64-encoding it on API 26 and up; decode undoes both steps. Both directions must run on the
 * same side of API 26 (O), or the Base64 step is applied on one side only. Errors are printed and
 * an empty string is returned.
 */
package com.dalmetix.video.util;

import android.os.Build;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Random;

public class StringUtil {

    /**
     * Holds 62 characters, matching the bound passed to nextInt.
     */
    private static String mix_str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public static String encode(String str) {
        String result = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Base64.DEFAULT wraps lines, so the encoded text can contain newlines, which are
                // mixed like any other character.
                str = Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            }
            StringBuffer sb = new StringBuffer();
            Random random = new Random();
            //每5个字符位置后插入一个随机混淆字符
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                sb.append(c);
                // Fires at input indexes 0, 5, 10 and so on, so "abcdefg" becomes "a?bcdef?g",
                // with each ? a random character.
                if (i % 5 == 0) {
                    int rand_i = random.nextInt(62);
                    c = mix_str.charAt(rand_i);
                    sb.append(c);
                }
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String decode(String str) {
        String result = "";
        try {
            StringBuffer sb = new StringBuffer();
            boolean has_mix = false;
            //跳过encode插入的混淆字符
            for (int i = 0; i < str.length(); i++) {
                if (has_mix) {
                    has_mix = false;
                } else {
                    sb.append(str.charAt(i));
                }
                // Skips the character after output indexes 0, 6, 12 and so on: in "a?bcdef?g",
                // indexes 1 and 7 are dropped, which gives "abcdefg" back.
                if (i % 6 == 0) {
                    has_mix = true;
                }
            }
            result = sb.toString();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                byte[] decode_byte = Base64.decode(result.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                result = new String(decode_byte);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
