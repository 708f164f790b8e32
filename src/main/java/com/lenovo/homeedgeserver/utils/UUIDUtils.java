/*
 * Keeps one persistent device id in two places, the shared-preferences key "deviceId" and a hidden
 * file under the app root directory, and keeps them in step. getUuid reads preferences first; when
 * that is empty it falls back to the file, and only when the file value is missing or not 64
 * characters long does it build a new id with createUuid and write it to the file. The chosen id
 * is then stored in preferences. When preferences already hold an id, that value wins and is
 * written back to the file if the file is missing or differs. File errors are only logged, so a
 * caller still gets an id.
 */
package com.lenovo.homeedgeserver.utils;

import android.os.Build;

import com.bosphere.filelogger.FL;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.db.SharedPreferencesHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

public class UUIDUtils {

    private static final String TAG = UUIDUtils.class.getName();
    private static final String UUID_FILE_PATH = Constants.DEFAULT_APP_ROOT_DIR_NAME + File.separator + ".system_device_lenovo_uuid";

    /**
     * 首先先从SP中读取生成的ID
     * 如果有就直接返回，文件中的ID不一致时写回文件。
     * 如果没有就去检查文件中是否保存过。
     * 如果没有就新生成ID。
     */
    public static String getUuid() {
        String str = SharedPreferencesHelper.get("deviceId", "");
        String id;
        if (EmptyUtils.isEmpty(str)) {
            id = checkAndroidFile();
            // A file value that is null, empty or of any length other than 64 counts as absent, so
            // a new id replaces it rather than being trusted.
            if (EmptyUtils.isEmpty(id) || id.length() != 64) {
                id = createUuid();
                FL.d(TAG, "new devices, create uuid :" + id );
                saveAndroidFile(id);
            }
            SharedPreferencesHelper.put("deviceId", id);
            str = id;
        } else {
            id = checkAndroidFile();
            // Preferences are authoritative here: a file that is unreadable or holds another value
            // is overwritten with the preferences id, and the id returned is unchanged.
            if (EmptyUtils.isEmpty(id) || !id.equals(str)) {
                FL.d(TAG, " save uuid into file, " + str);
                saveAndroidFile(str);
            }
        }
        return str;
    }

    /**
     * 保存UUID 的文件
     *
     * @param id
     */
    private static void saveAndroidFile(String id) {
        FileWriter fw = null;
        try {
            FL.d(TAG, "--------start save uuid to file--------" );
            File fosPath = new File(UUID_FILE_PATH);
            // FileWriter opened on a File without an append flag truncates it, so the new id
            // replaces any earlier content.
            fw = new FileWriter(fosPath);
            fw.write("");
            fw.write(id);
            fw.flush();
            fw.close();
            FL.d(TAG, "--------end save uuid to file success--------" );
        } catch (Exception e) {
            e.printStackTrace();
            FL.d(TAG, "--------end save uuid to file exception:" + e.getMessage() );
        } finally {
            if (null != fw) {
                try {
                    fw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 检查文件中保存的uuid。
     */
    private static String checkAndroidFile() {
        FL.d(TAG, "--------start check file uuid --------" );
        BufferedReader fr = null;
        String result = null;
        try {
            File fdir = new File(UUID_FILE_PATH);
            fr = new BufferedReader(new FileReader(fdir));
            // Only the first line is read; an empty file yields null, which getUuid treats as no
            // stored id.
            result = fr.readLine();
            FL.d(TAG, "read uuid by file uuid:" + result);
            FL.d(TAG, "--------end check file uuid --------" );
        } catch (Exception e) {
            FL.d(TAG, "read uuid by file except:" +  e.getMessage());
            FL.d(TAG, "--------end check file uuid --------" );
        } finally {
            if (null != fr) {
                try {
                    fr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    FL.d(TAG, "read uuid by file except:" +  e.getMessage());
                }
            }
            FL.d(TAG, "--------end check file uuid --------" );
        }

        // Null when the file is missing or the read failed, since result is set only after a
        // successful readLine.
        return result;
    }

    /*
     * 生成 UUID
     */
    private static String createUuid() {
        // The id is built from the constant prefix, Build fields and a random UUID, so devices with
        // identical build properties still get different ids. Changing the prefix or the field order
        // changes every newly created id.
        StringBuilder sb = new StringBuilder();
        sb.append("2019");
        sb.append(Build.BOARD);
        sb.append(Build.BRAND);
        sb.append(Build.DEVICE);
        sb.append(Build.DISPLAY);
        sb.append(Build.HOST);
        sb.append(Build.ID);
        sb.append(Build.MANUFACTURER);
        sb.append(Build.USER);
        sb.append(Build.MODEL);
        sb.append(Build.PRODUCT);
        sb.append(Build.TAGS);
        sb.append(Build.TYPE);
        sb.append(UUID.randomUUID().toString());

        // getUuid accepts a file id only when it is 64 characters long, so this hash output must
        // keep that length or ids read back from the file would be regenerated.
        return VerifyUtils.shaEncrypt(sb.toString());
    }
}
