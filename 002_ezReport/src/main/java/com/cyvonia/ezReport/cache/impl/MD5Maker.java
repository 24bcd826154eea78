/*
 * Produces the 32-character lowercase hexadecimal MD5 digest of a string, which the file and
 * memcached caches use in place of unusable keys.
 */
package com.cyvonia.ezReport.cache.impl;

import java.security.MessageDigest;

class MD5Maker {

    private static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    public static String toMd5(String strMd5) {
        try {
            // The string is encoded with the platform's default charset before hashing.
            byte[] strTemp = strMd5.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");

            mdTemp.update(strTemp);

            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;

            // Each of the 16 digest bytes becomes two hex characters, high nibble first, so a byte
            // of 0x3c yields "3" then "c". The mask after >>> keeps the sign bits of negative
            // bytes out of the index.
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];

                // 高位字节
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];

                // 低位字节
                str[k++] = hexDigits[byte0 & 0xf];
            }

            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();

            // On failure the input string is returned unchanged, so the caller still gets a key.
            return strMd5;
        }
    }

    /**
     * Prints digests of sample strings, then times a million hashes in milliseconds.
     */
    public static void main(String[] args) {
        System.out.println(toMd5(""));
        System.out.println(toMd5("a"));
        System.out.println(toMd5("abc"));
        System.out.println(toMd5("message digest"));
        System.out.println(toMd5("abcdefghijklmnopqrstuvwxyz"));

        long t1 = System.currentTimeMillis();

        for (int i = 0; i < 1000000; i++) {
            toMd5("asdfadsf");
        }

        long t2 = System.currentTimeMillis();
        System.out.print(t2 - t1);
    }
}
