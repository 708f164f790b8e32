/*
 * Binds timeline groups to list rows, each showing a styled label built from the group's time
 * string and item count, plus a cover image. convert splits the time into year and optional month,
 * joins sized and coloured spans into one CharSequence, then picks a cover loader from the type of
 * the group's path. Picture and video covers are server thumbnails loaded through Glide with the
 * login session passed to the constructor. With no session, or for other file types, a static icon
 * is shown instead.
 */
package com.lenovo.homeedgeserver.model.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.etiennelawlor.trestle.library.Span;
import com.etiennelawlor.trestle.library.Trestle;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.OneDeviceApi;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.TimeLineInfo;
import com.lenovo.homeedgeserver.model.glide.EliCacheGlideUrl;
import com.lenovo.homeedgeserver.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeLineAdapter extends BaseQuickAdapter<TimeLineInfo, BaseViewHolder> {

    private final Context mContext;
    /**
     * May be null, so both preview methods check it before building a thumbnail URL, which needs
     * the session.
     */
    private final LoginSession mLoginSession;

    public TimeLineAdapter(Context mContext, @Nullable List<TimeLineInfo> data, LoginSession mLoginSession) {
        super(R.layout.item_listview_timeline, data);
        this.mContext = mContext;
        this.mLoginSession = mLoginSession;
    }

    /**
     * Loads a remote thumbnail into imageView, using resId as both placeholder and error image.
     * DiskCacheStrategy.RESOURCE keeps the decoded, transformed result on disk rather than the
     * source bytes.
     */
    private void loadView(String url, int resId, ImageView imageView)  {
        Glide.with(mContext).load(new EliCacheGlideUrl(url))
                    .apply(new RequestOptions().placeholder(resId).error(resId).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .listener(new RequestListener<Drawable>() {
                        // Returning false from either callback lets Glide go on with its default
                        // handling, so the error drawable or the loaded image is still set on the
                        // view.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            new EliCacheGlideUrl(url).getCacheKey();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            return false;
                        }
                    })
                    .into(imageView);
    }

    /**
     * Picture covers go through loadView. Any exception while building or starting the request is
     * only logged, and the view keeps whatever it showed before.
     */
    private void showPicturePreview(ImageView imageView, String path) {
        if (mLoginSession == null) {
            imageView.setImageResource(R.drawable.file_icon_pic);
            return;
        }
        String thumbnailUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, path);
        try {
            loadView(thumbnailUrl, R.drawable.file_icon_pic, imageView);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same work as showPicturePreview, but with the video icon. The Glide request is
     * written inline, and the session check sits inside the try block.
     */
    private void showVideoPreview(ImageView imageView, String path) {
        try {
            if (mLoginSession == null) {
                imageView.setImageResource(R.drawable.file_icon_video);
                return;
            }
            String thumbnailUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, path);
            Glide.with(mContext).load(new EliCacheGlideUrl(thumbnailUrl))
                    .apply(new RequestOptions().placeholder(R.drawable.file_icon_video)
                            .error(R.drawable.file_icon_video).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void convert(BaseViewHolder helper, TimeLineInfo item) {
        // A fresh holder is made on every bind and only carries the cover view down to the preview
        // methods.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mIconView = helper.getView(R.id.iv_cover);
        String str = item.getTime();
        // A time of "2021-05" gives two parts, year "2021" and month "05". A time of "2021" gives
        // one part. For any other number of parts the label text is not set on this bind.
        String[] split = str.split("-");
        String count = String.valueOf(item.getCount());

        // The month, in the larger 16 size, is followed by the year at 12, then the count in
        // parentheses in the dimmer colour. For example, a count of 8 gives "  (8)".
        if (split.length == 2) {
            String month = split[1] + mContext.getString(R.string.txt_month);
            String year = split[0];
            List<Span> spanList = new ArrayList<>();
            spanList.add(new Span.Builder(month)
                    .foregroundColor(mContext, R.color.text_main_color)
                    .absoluteSize(16).build());
            spanList.add(new Span.Builder(year).foregroundColor(mContext, R.color.text_main_color).absoluteSize(12).build());
            spanList.add(new Span.Builder("  (" + count + ")").foregroundColor(mContext, R.color.text_black_50).absoluteSize(12).build());
            CharSequence text = Trestle.getFormattedText(spanList);
            helper.setText(R.id.tv_timeline_info, text);
        } else if (split.length == 1) {
            String year;
            // A year containing the 1970 string is shown as the unknown-date label, with no year
            // suffix added.
            if (split[0].contains(mContext.getResources().getString(R.string.txt_1970))) {
                 year = mContext.getString(R.string.unknown_photo_date);
            } else {
                year = split[0] + mContext.getResources().getString(R.string.common_year);
            }
            List<Span> spanList = new ArrayList<>();
            spanList.add(new Span.Builder(year)
                    .foregroundColor(mContext, R.color.text_main_color)
                    .absoluteSize(16).build());
            spanList.add(new Span.Builder("  (" + count + ")").foregroundColor(mContext, R.color.text_black_50).absoluteSize(12).build());
            CharSequence text = Trestle.getFormattedText(spanList);
            helper.setText(R.id.tv_timeline_info, text);
        }
        String path = item.getPath();
        // The picture check runs before the video check, so a path matching both gets the picture
        // preview.
        if (FileUtils.isPictureFile(item.getPath())) {
            showPicturePreview(viewHolder.mIconView, path);
        } else if (FileUtils.isVideoFile(item.getPath())) {
            showVideoPreview(viewHolder.mIconView, path);
        } else {
            // Clearing first cancels any Glide request still pending for this recycled view, so it
            // cannot replace the static icon later.
            Glide.with(mContext).clear(viewHolder.mIconView);
            viewHolder.mIconView.setImageResource(R.drawable.file_icon_pic);
        }
    }

    static class ViewHolder{
        ImageView mIconView;
    }
}
