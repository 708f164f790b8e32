package com.lenovo.homeedgeserver.utils;

import android.os.Build;

import com.lenovo.homeedgeserver.constant.Constants;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The phone's model and an MD5 of its client id.
 */
public class SystemUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceMd5() {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(Constants.DEVICE_UUID.getBytes(StandardCharsets.UTF_8));
            return VerifyUtils.toHex(md5);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
