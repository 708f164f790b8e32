/*
 * Shows the privacy agreement screen and routes the user onward. Agreeing records that the guide
 * is done and hands off to LoginActivity, while disagreeing hides the buttons and asks whether to
 * exit. Two tappable ranges in the title text open WebViewActivity with different page ids. Each
 * time the screen becomes visible it also checks storage permissions and, if any are missing,
 * offers the app settings.
 */
package com.lenovo.homeedgeserver.ui.start;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.db.SharedPreferencesHelper;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.mine.WebViewActivity;
import com.lenovo.homeedgeserver.utils.Utils;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.List;

public class PrivacyActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = PrivacyActivity.class.getSimpleName();
    /**
     * The button container. It is hidden while the exit prompt is up and shown again when that
     * prompt closes.
     */
    private LinearLayout mContentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_privacy);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Done in onStart rather than onCreate, so coming back from settings or a web page runs
        // the check again.
        checkStoragePermission();
    }

    private SpannableString getClickableSpan() {
        String string = getString(R.string.txt_privacy_link_title);
        SpannableString spanableInfo = new SpannableString(string);
        // Offsets 12–23 and 24–30 are character positions in the localized title string, so each
        // span covers whatever text sits there. Changing the string in any language means
        // rechecking these ranges, and an end past the string length makes setSpan throw.
        spanableInfo.setSpan(new UnderlineSpan(), 12, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//underline
        spanableInfo.setSpan(new ClickableSpan() {//add hyperlink properties
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrivacyActivity.this, WebViewActivity.class);
                // mLoadId 1 is paired with the licenses title here, and 0 with the privacy policy
                // title in the second span.
                intent.putExtra("mLoadId", 1);
                intent.putExtra("Title", getString(R.string.txt_about_licenses));
                startActivity(intent);
            }
        }, 12, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.BLUE), 12, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new UnderlineSpan(), 24, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//underline
        spanableInfo.setSpan(new ClickableSpan() {//add hyperlink properties
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrivacyActivity.this, WebViewActivity.class);
                intent.putExtra("mLoadId", 0);
                intent.putExtra("Title", getString(R.string.txt_about_privacy_policy));
                startActivity(intent);
            }
        }, 24, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.BLUE), 24, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    private void gotoLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The flag is written before leaving so the guide counts as done. finish removes this
        // screen from the back stack, so back from login does not return here.
        SharedPreferencesHelper.put("isNeedPrivateGuide", false);
        startActivity(intent);
        finish();
    }

    private void initViews() {
        // onClick below switches on these two button ids.
        Button btn_agree = $(R.id.btn_agree, this);
        Button btn_disagree = $(R.id.btn_disagree, this);
        mContentLayout = $(R.id.layout_button);
        TextView mTextView = $(R.id.tv_link_title);
        mTextView.setText(getClickableSpan());
        // The ClickableSpan ranges only receive taps with LinkMovementMethod set.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showThinkDialog() {
        // Every way of closing this prompt restores the buttons through the dismiss listener,
        // check-once included. Only the exit button ends the app.
        new LenovoDialog.Builder(this)
                .title(R.string.txt_think_later)
                .positive(R.string.txt_check_once)
                .onPositive((dialog, action) -> {
                    dialog.dismiss();
                }).negative(R.string.txt_logout_app)
                .onNegative((dialog, action) -> {
                    dialog.dismiss();
                    MyApplication.exit();
                })
                .dismissListener(dialogInterface -> {
                    mContentLayout.setVisibility(View.VISIBLE);
                })
                .show();
    }

    protected void checkStoragePermission() {
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Unlike LoginActivity, a denial here only offers settings. Cancel just
                        // closes the dialog, and nothing else in this screen waits on the result.
                        if (!report.areAllPermissionsGranted()) {
                            new LenovoDialog.Builder(PrivacyActivity.this)
                                    .title(R.string.permission_denied)
                                    .content(R.string.permission_denied_storage)
                                    .positive(R.string.txt_setting)
                                    .onPositive((dialog, action) -> {
                                        Utils.gotoAppDetailsSettings(PrivacyActivity.this);
                                        dialog.dismiss();
                                    }).negative(R.string.cancel)
                                    .onNegative((dialog, action) -> dialog.dismiss())
                                    .show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system prompt without a custom rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    public void onClick(View view) {
        // Agree leaves for login. Disagree hides the buttons first, so only the prompt is visible
        // until it closes.
        switch (view.getId()) {
            case R.id.btn_agree:
                gotoLoginActivity();
                break;
            case R.id.btn_disagree:
                mContentLayout.setVisibility(View.GONE);
                showThinkDialog();
                break;
        }
    }
}
