package com.lenovo.homeedgeserver.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Nonces, random tokens and SHA-256 digests for the cloud login and the client id.
 */
public class VerifyUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A fresh nonce of 32 hex digits. */
    public static String random() {
        return generateRandomHexToken(16);
    }

    /** The login signature of a nonce. */
    public static String sign(String nonce) {
        return shaEncrypt(nonce);
    }

    /** Hex text of byteCount random bytes. */
    public static String generateRandomHexToken(int byteCount) {
        byte[] bytes = new byte[byteCount];
        RANDOM.nextBytes(bytes);
        return toHex(bytes);
    }

    /** SHA-256 of the text as 64 lowercase hex digits. */
    public static String shaEncrypt(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
