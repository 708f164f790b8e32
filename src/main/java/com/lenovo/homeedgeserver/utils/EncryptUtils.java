package com.lenovo.homeedgeserver.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Derives the key that stands for a PIN: PBKDF2 with HMAC-SHA256 over the PIN and its salt, so
 * only the salt and the key ever leave the phone.
 */
public class EncryptUtils {

    /** Lowercase hex of the 256-bit key derived from pin and salt in the given iterations. */
    public static String getSha256Str(String pin, String salt, int iterations) {
        try {
            PBEKeySpec spec = new PBEKeySpec(pin.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), iterations, 256);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return VerifyUtils.toHex(key);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
