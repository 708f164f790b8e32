package com.lenovo.homeedgeserver.model.phone.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lenovo.homeedgeserver.model.phone.LocalFile;
import com.lenovo.homeedgeserver.utils.MIMETypeUtils;
import com.lenovo.homeedgeserver.utils.ShareUtils;

import java.util.ArrayList;

/**
 * 通过系统分享发送手机本地文件
 */
public class ShareFileApi {

    public void share(ArrayList<LocalFile> files, Activity activity) {
        Intent intent = new Intent();
        if (files.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType(MIMETypeUtils.getMIMEType(files.get(0).getName()));
            intent.putExtra(Intent.EXTRA_STREAM, ShareUtils.contentUri(activity, files.get(0).getFile()));
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            for (LocalFile file : files) {
                uris.add(ShareUtils.contentUri(activity, file.getFile()));
            }
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // Lets the receiving app read the content Uris carried by this intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title leaves the chooser with its default title.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
