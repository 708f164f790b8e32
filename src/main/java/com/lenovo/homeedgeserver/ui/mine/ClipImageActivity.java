/*
 * Lets the user crop the image whose URI arrives as the launching Intent's data, and hands the
 * crop back to the caller. onCreate inflates the layout and wires the buttons. onResume shows one
 * of two ClipViewLayout views, chosen by type, and loads the image into it. The OK button clips
 * from that same view and writes a JPEG to the login session's download path, or to
 * Constants.LOG_DIR when there is no session. It then finishes with RESULT_OK, carrying both a
 * "path" extra and a file URI.
 */
package com.lenovo.homeedgeserver.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.mine.avatar.ClipViewLayout;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ClipImageActivity extends MyBaseActivity implements View.OnClickListener {
    private ClipViewLayout clipViewLayout1;
    private ClipViewLayout clipViewLayout2;

    /**
     * Selects the clip view to show and crop: 1 picks clipViewLayout1 and any other value picks
     * clipViewLayout2. Nothing in this class changes it, so clipViewLayout2 is the one used.
     */
    private int type = 2;

    private void generateUriAndReturn() {
        // Must pick the same view that onResume made visible, which holds because both read type
        // the same way.
        Bitmap zoomedCropBitmap = (type == 1 ? clipViewLayout1 : clipViewLayout2).clip();
        // With no bitmap, nothing is written and the activity stays open, so the user can try
        // again.
        if (zoomedCropBitmap == null) {
            Log.e("android", "zoomedCropBitmap == null");
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        String dirPath;
        if (mLoginSession != null) {
            dirPath = mLoginSession.getDownloadPath();
        } else {
            dirPath = Constants.LOG_DIR;
        }
        // The name carries the current time in milliseconds, so repeated crops in one directory
        // get distinct files.
        String filePath = dirPath + File.separator + "cropped_" + System.currentTimeMillis() + ".jpg";
        Uri uri = Uri.fromFile(new File(filePath));
        if (uri != null) {
            OutputStream outputStream = null;
            try {
                // Opens the file URI through the content resolver; if that throws, the method
                // returns without setting a result and the screen stays open.
                outputStream = this.getContentResolver().openOutputStream(uri);
                if (outputStream != null) {
                    zoomedCropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
            } catch (IOException e) {
                Log.e("android", "Cannot open file: " + uri, e);
                return;
            } finally {
                // The stream is closed before the result is built, so the caller finds the whole
                // JPEG on disk when it reads the file.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Intent intent = new Intent();
            // The caller may read the location either as the "path" string extra or as the Intent
            // data URI.
            intent.putExtra("path", filePath);
            intent.setData(uri);
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    private void initTitleLayout() {
        int colorStr = ContextCompat.getColor(this, R.color.white);
        TitleBackLayout mLayoutTitle = $(R.id.layout_title);
        mLayoutTitle.addBackClickListener(v -> finish());
        mLayoutTitle.setLeftTextVisible(false);
        mLayoutTitle.setBackBtnRes(R.drawable.nav_back_white);
        mLayoutTitle.setBackground(R.color.black);
        mLayoutTitle.setTitleColor(colorStr);
        mLayoutTitle.setRightTxtColor(R.color.white);
        mLayoutTitle.setTitleLineVisible(false);
        mLayoutTitle.setTitle(getString(R.string.tv_scale));
    }

    public void initView() {
        initTitleLayout();
        clipViewLayout1 = findViewById(R.id.clipViewLayout1);
        clipViewLayout2 = findViewById(R.id.clipViewLayout2);
        ImageView ivBack = findViewById(R.id.iv_back);
        TextView btnCancel = findViewById(R.id.btn_cancel);
        TextView btnOk = findViewById(R.id.bt_ok);
        ivBack.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // These paths finish without calling setResult, so the caller receives the default
        // RESULT_CANCELED and no image.
        if (i == R.id.iv_back || i == R.id.btn_cancel) {
            finish();
        } else if (i == R.id.bt_ok) {
            generateUriAndReturn();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        // Gives the status bar a black background with light icons, matching the black title bar
        // set in initTitleLayout.
        ImmersionBar.with(this).statusBarAlpha(1.0f).statusBarDarkFont(false).statusBarColor(R.color.black).init();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ClipViewLayout clipViewLayout;
        // Done in onResume, so the image from getIntent().getData() is reloaded each time the
        // activity comes back to the front.
        if (type == 1) {
            clipViewLayout1.setVisibility(View.VISIBLE);
            clipViewLayout2.setVisibility(View.GONE);
            clipViewLayout = clipViewLayout1;
        } else {
            clipViewLayout2.setVisibility(View.VISIBLE);
            clipViewLayout1.setVisibility(View.GONE);
            clipViewLayout = clipViewLayout2;
        }
        clipViewLayout.setImageSrc(getIntent().getData());
    }
}
