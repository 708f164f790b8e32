package com.lenovo.homeedgeserver.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;

import java.io.File;

public class ShareUtils {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * Hands the file to WeChat to send to a friend.
     */
    public static void shareWechatFriend(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WECHAT_PACKAGE);
        intent.setType(MIMETypeUtils.getMIMEType(file.getName()));
        intent.putExtra(Intent.EXTRA_STREAM, contentUri(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToast(R.string.error_app_not_found_to_open_file);
        }
    }

    /**
     * Another app may read a file of this one only through a content uri from the app's file
     * provider, with FLAG_GRANT_READ_URI_PERMISSION on the intent that carries it.
     */
    public static Uri contentUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".lenovoid.fileprovider", file);
    }
}
