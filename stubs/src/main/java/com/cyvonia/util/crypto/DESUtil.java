// Replacement for the maker's com.cyvonia.util.crypto library, written from this project's calls.
package com.cyvonia.util.crypto;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.Key;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES decryption (ECB, PKCS#5 padding); failures are raised as IllegalArgumentException. */
public class DESUtil {
    private static final Charset GBK = Charset.forName("GBK");

    /** DES key from the first 8 bytes of s (GBK). */
    public static Key transKey(String s) {
        try {
            return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(s.getBytes(GBK)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("bad DES key", e);
        }
    }

    public static String decrypt(Key key, byte[] data) {
        return new String(crypt(Cipher.DECRYPT_MODE, key, data), GBK);
    }

    private static byte[] crypt(int mode, Key key, byte[] data) {
        if (data == null) throw new IllegalArgumentException("no data");
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(mode, key);
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("DES operation failed", e);
        }
    }
}
