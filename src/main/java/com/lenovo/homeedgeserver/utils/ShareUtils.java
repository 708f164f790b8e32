package com.lenovo.homeedgeserver.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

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
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToast(R.string.error_app_not_found_to_open_file);
        }
    }
}
