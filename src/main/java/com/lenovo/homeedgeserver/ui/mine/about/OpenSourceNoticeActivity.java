/*
 * Displays the open-source notice as plain text. initViews sets up the title bar, then reads the
 * whole raw notice resource into a byte array and places it in a TextView; finish adds a slide
 * exit animation.
 */
package com.lenovo.homeedgeserver.ui.mine.about;

import android.os.Bundle;
import android.widget.TextView;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;

import java.io.InputStream;

public class OpenSourceNoticeActivity extends MyBaseActivity {

    private void initTitleLayout() {
        final TitleBackLayout titleLayout = $(R.id.layout_title);

        titleLayout.setTitle(R.string.txt_about_open_licenses);
        titleLayout.addBackClickListener(v -> OpenSourceNoticeActivity.this.finish());
        mRootView = titleLayout;
        titleLayout.setLeftTextVisible(false);

    }

    private void initViews() {
        initTitleLayout();

        TextView tv = findViewById(R.id.tvTxt);
        try (InputStream is = getResources().openRawResource(R.raw.android_notice_file)) {//这是文本文件
            // Sizes the buffer from available() and reads once, taking that single read as the
            // full file; the bytes are decoded with the platform default charset.
            byte[] bytes = new byte[is.available()];
            int cnt = is.read(bytes);
            // When nothing is read, the TextView keeps its layout text; any read error is printed
            // and likewise leaves the text unchanged.
            if (cnt != 0) {
                tv.setText(new String(bytes));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source_notice);

        initViews();
    }
}
