/*
 * Full-screen picture pager fed by a sticky EventFileMsg, which holds either local pictures or
 * device files plus a start index. The event is removed as it is read, so it serves one opening,
 * and without one the screen closes. Each page is an ImageView that Glide fills: a local item is
 * loaded directly, a device item through an open URL built from the login session. A name bar
 * shows the current name with its 1-based position and the total.
 */
package com.lenovo.homeedgeserver.ui.media;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.OneDeviceApi;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.eventbus.EventFileMsg;
import com.lenovo.homeedgeserver.model.glide.EliCacheGlideUrl;
import com.lenovo.homeedgeserver.ui.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows pictures one at a time, starting at the tapped one; swiping moves between them. The
 * pictures arrive as the sticky EventFileMsg: phone files, or device files loaded from the device.
 */
public class PictureViewActivity extends BaseActivity {
    private EventFileMsg msg;
    private TextView nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_view);
        msg = EventBus.getDefault().removeStickyEvent(EventFileMsg.class);
        if (msg == null) {
            finish();
            return;
        }
        nameView = $(R.id.tv_picture_name);
        $(R.id.iv_back, v -> finish());
        ViewPager pager = $(R.id.picture_pager);
        pager.setAdapter(new PicturePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showName(position);
            }
        });
        pager.setCurrentItem(msg.getStartIndex());
        // Set explicitly because onPageSelected fires only when the item changes, so a start index
        // of 0 would otherwise leave the name bar unset.
        showName(msg.getStartIndex());
    }

    private int count() {
        // Both this and showName pick the list by isLocalPicture, so position and count always
        // refer to the same list.
        return msg.isLocalPicture() ? msg.getPicList().size() : msg.getOneFileList().size();
    }

    private void showName(int position) {
        String name = msg.isLocalPicture() ? msg.getPicList().get(position).getName()
                : msg.getOneFileList().get(position).getName();
        // For position 2 of 10 pictures this passes the name, 3 and 10 to the format string.
        nameView.setText(getString(R.string.fmt_picture_position, name, position + 1, count()));
    }

    private class PicturePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return count();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity is the
            // match.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (msg.isLocalPicture()) {
                // Glide.with on this activity ties the load to the activity's lifecycle, so it
                // stops when the screen is destroyed.
                Glide.with(PictureViewActivity.this).load(msg.getPicList().get(position)).into(image);
            } else {
                String url = OneDeviceApi.genOpenUrl(LoginManage.getInstance().getLoginSession(), msg.getOneFileList().get(position));
                Glide.with(PictureViewActivity.this).load(new EliCacheGlideUrl(url)).into(image);
            }
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
