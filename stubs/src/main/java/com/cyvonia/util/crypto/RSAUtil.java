// Replacement for the maker's com.cyvonia.util.crypto library, written from this project's calls.
package com.cyvonia.util.crypto;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import javax.crypto.Cipher;

/** RSA public keys and public-key decryption of PKCS#1 v1.5 blocks. */
public class RSAUtil {
    public static PublicKey generateRSAPublicKey(byte[] modulus, byte[] exponent) throws EncryptException {
        if (modulus == null || modulus.length == 0 || exponent == null || exponent.length == 0)
            throw new EncryptException("missing RSA key parts");
        try {
            return KeyFactory.getInstance("RSA")
                    .generatePublic(new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, exponent)));
        } catch (GeneralSecurityException e) {
            throw new EncryptException(e);
        }
    }

    /** Recovers the data of a block made with the matching private key; any failure -> EncryptException. */
    public static byte[] decrypt(Key key, byte[] data) throws EncryptException {
        if (key == null || data == null || data.length == 0) throw new EncryptException("nothing to decrypt");
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, key);
            byte[] out = c.doFinal(data);
            if (out == null || out.length == 0) throw new EncryptException("empty RSA block");
            return out;
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new EncryptException(e);
        }
    }
}
