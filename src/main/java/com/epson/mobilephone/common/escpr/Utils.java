/*
 * Byte and Base64 helpers for the encryption code: fixing a key's length, converting to and from
 * Base64, and building random alphanumeric strings.
 */
package com.epson.mobilephone.common.escpr;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * 暗号化関連で必要なクラス
 *
 */
class Utils {

    private Utils() {
    }

    /**
     * Copies up to target bytes and zero-fills the rest: with target 16, 10 source bytes get 6
     * trailing zeros and 20 source bytes lose their last 4.
     */
    static byte[] makeKeyBytes(int target, byte[] sourceBytes) {
        byte[] keyBytes = new byte[target];
        for (int i = 0; i < target; i++) {
            if (i < sourceBytes.length) {
                keyBytes[i] = sourceBytes[i];
            } else {
                keyBytes[i] = 0x00;
            }
        }
        return keyBytes;
    }

    static String getBase64String(byte[] byteBase64) {
        return Base64.getEncoder().encodeToString(byteBase64);
    }

    static byte[] getByteFromBase64String(String stringBase64) {
        // The basic Base64 decoder throws IllegalArgumentException on characters outside the
        // standard alphabet.
        return Base64.getDecoder().decode(stringBase64);
    }

    /**
     * ランダムな文字列を生成する
     * 引数で指定した数を利用して文字列を生成する
     *
     * @param len 生成する文字数
     * @return 英数字のランダムな文字列
     */
    static String generateRandomUniqueString(int len){
        byte[] byteData = new byte[256];
        SecureRandom r = new SecureRandom();
        r.nextBytes(byteData);
        // Random bytes decoded as UTF-8 mostly become replacement characters. The regex below
        // strips those and every non-alphanumeric, leaving a small pool of ASCII letters and
        // digits whose frequencies weight the later picks.
        String seedChar = new String (byteData, StandardCharsets.UTF_8);
        seedChar = seedChar.replaceAll("[^A-Za-z0-9]","");

        StringBuilder uniqueId = new StringBuilder();
        for(int i = 0; i < len; i++){
            // If the pool ends up empty, nextInt(0) throws IllegalArgumentException whenever len
            // is above zero.
            int num = r.nextInt(seedChar.length());
            char selectedChar = seedChar.charAt(num);
            uniqueId.append(selectedChar);
        }
        return uniqueId.toString();
    }
}
