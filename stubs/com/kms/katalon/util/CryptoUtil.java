// Stand-in for the host's password encryption.
package com.kms.katalon.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    private static final byte[] KEY = "stand-in-key-16b".getBytes(StandardCharsets.US_ASCII);

    public static final class CrytoInfo {
        private final Cipher cipher;
        private final String plainText;

        private CrytoInfo(Cipher cipher, String plainText) {
            this.cipher = cipher;
            this.plainText = plainText;
        }
    }

    public static CrytoInfo getDefault(String plainText) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return new CrytoInfo(cipher, plainText);
    }

    public static String encode(CrytoInfo info) throws GeneralSecurityException, IOException {
        byte[] encrypted = info.cipher.doFinal(info.plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(encrypted);
    }
}
