package com.lenovo.homeedgeserver.model.phone.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.lenovo.homeedgeserver.model.phone.LocalFile;
import com.lenovo.homeedgeserver.utils.MIMETypeUtils;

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
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".lenovoid.fileprovider", files.get(0).getFile()));
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            for (LocalFile file : files) {
                uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".lenovoid.fileprovider", file.getFile()));
            }
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // Another app may read a file of this one only through a content uri it is granted.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
