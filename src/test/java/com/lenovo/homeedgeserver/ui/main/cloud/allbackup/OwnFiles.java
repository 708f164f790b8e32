package com.lenovo.homeedgeserver.ui.main.cloud.allbackup;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;

import com.lenovo.homeedgeserver.AppDriver;
import com.lenovo.homeedgeserver.DeviceUpload;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.model.LoginManage;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandIns;

/** Helpers of the file operation tests: this phone's files on the device, the backups browser and the device's own answers. */
final class OwnFiles {
    /** The name the device shows for this phone's folder: its model, which the app registers as its backup name. */
    static final String PHONE = android.os.Build.MODEL;

    private OwnFiles() {
    }

    /** Puts documents on the device as this phone backs them up: into its own documents folder. */
    static void documents(String... names) throws Exception {
        for (String name : names) {
            DeviceUpload.upload(Constants.PATH_BACKUP_DOC, name, ("content of " + name).getBytes(StandardCharsets.UTF_8), "android");
        }
    }

    /** From the home tab: opens "All" (phone backups) and then each folder in turn. */
    static void browse(AppDriver app, String... folders) {
        app.click("All");
        for (String folder : folders) {
            app.click(folder);
        }
    }

    /** Selects the file by its row's select button, which also starts select mode. */
    static void select(AppDriver app, String name) {
        View row = app.find(name);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.ibtn_select).performClick();
        app.settle();
    }

    /** Asks the device itself (its file API, with the app's session) for one file's details. */
    static JSONObject deviceAttributes(String devicePath) throws Exception {
        String session = LoginManage.getInstance().getLoginSession().getSession();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIns.get().device().port() + "/oneapi/v1/file").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("method", "manage").put("session", session)
                    .put("params", new JSONObject().put("cmd", "attributes").put("path", devicePath))
                    .toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
