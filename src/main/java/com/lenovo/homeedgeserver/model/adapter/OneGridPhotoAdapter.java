/*
 * Drives a sectioned grid of pictures and videos. Header entries use the timeline header layout
 * and show a date label; item entries show a thumbnail and, in select mode, a checkbox. Thumbnails
 * come from URLs built from the LoginSession and loaded by Glide through EliCacheGlideUrl. Without
 * a session, a static picture or video icon is shown instead. Selection is a caller-owned list of
 * GridPhotoSection entries that selectAllItem refills and convert reads when ticking cells. Only
 * setSelectMode triggers a rebind.
 */
package com.lenovo.homeedgeserver.model.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.homeedgeserver.constant.OneDeviceApi;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.GridPhotoSection;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.glide.EliCacheGlideUrl;
import com.lenovo.homeedgeserver.utils.FileUtils;

import java.util.ArrayList;

/**
 * 图片、视频网格界面适配器。
 */
public class OneGridPhotoAdapter extends BaseSectionQuickAdapter<GridPhotoSection, BaseViewHolder> {

    private static final String TAG = OneGridPhotoAdapter.class.getSimpleName();

    /**
     * Caller-owned; cells are ticked by contains() on GridPhotoSection entries.
     */
    private final ArrayList<GridPhotoSection> mSelectedGridPhotoSectionList;
    private final Context mContext;
    /**
     * The same list passed to the base adapter, and the source that selectAllItem copies from.
     */
    private final ArrayList<GridPhotoSection> mGridPhotoSectionList;
    /**
     * May be null; preview methods then fall back to static icons.
     */
    private LoginSession mLoginSession;
    public boolean isSelectMode = false;

    public OneGridPhotoAdapter(Context context, LoginSession loginSession,
                               ArrayList<GridPhotoSection> gridPhotoSectionList,
                               ArrayList<GridPhotoSection> selectedGridPhotoSectionList) {
        super(com.lenovo.homeedgeserver.R.layout.layout_timeline_header, com.lenovo.homeedgeserver.R.layout.item_gridview_filelist_photo, gridPhotoSectionList);
        mContext = context;
        mGridPhotoSectionList = gridPhotoSectionList;
        mLoginSession = loginSession;
        mSelectedGridPhotoSectionList = selectedGridPhotoSectionList;
    }

    private boolean isSelectedAll() {
        // Compares counts only: with equal sizes every cell shows checked, for example 12 entries
        // and 12 selected.
        return mSelectedGridPhotoSectionList.size() == getData().size();
    }

    private void loadView(String url, int resId, ImageView imageView) {
        // Has no try/catch of its own; showPicturePreview wraps the call.
        Glide.with(mContext).load(new EliCacheGlideUrl(url))
                .apply(new RequestOptions().placeholder(resId).error(resId).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // A new wrapper of the same URL is built only to log the cache key it
                        // yields.
                        EliCacheGlideUrl eliCacheGlideUrl = new EliCacheGlideUrl(url);
                        String cacheKey = eliCacheGlideUrl.getCacheKey();
                        Log.d(TAG, "onLoadFailed: cache key is " + cacheKey);
                        // Returning false lets Glide go on and apply the error drawable to the
                        // view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide set the loaded drawable on the view as usual.
                        return false;
                    }
                })
                .into(imageView);
    }

    private void showPicturePreview(ImageView imageView, OneFile file) {
        if (mLoginSession == null) {
            // With no session no request is made, so the static icon is set directly.
            imageView.setImageResource(com.lenovo.homeedgeserver.R.drawable.file_icon_pic);
        } else {
            String thumbnailUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, file);
            try {
                loadView(thumbnailUrl, com.lenovo.homeedgeserver.R.drawable.file_icon_pic, imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showVideoPreview(ImageView imageView, OneFile file) {
        try {
            if (mLoginSession == null) {
                imageView.setImageResource(com.lenovo.homeedgeserver.R.drawable.file_icon_video);
            } else {
                String thumbnailUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, file);
                // Uses the same options as loadView but adds no failure logging.
                Glide.with(mContext).load(new EliCacheGlideUrl(thumbnailUrl))
                        .apply(new RequestOptions().placeholder(com.lenovo.homeedgeserver.R.drawable.file_icon_video).error(com.lenovo.homeedgeserver.R.drawable.file_icon_video).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, GridPhotoSection gridPhotoSection) {
        // A new holder is made on every bind. It only names the two views and caches nothing
        // between binds.
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.mIconView = helper.getView(com.lenovo.homeedgeserver.R.id.iv_icon);
        viewHolder.mSelectCb = helper.getView(com.lenovo.homeedgeserver.R.id.cb_select);

        // All item binding is skipped while the backing list is empty.
        if (mGridPhotoSectionList.size() > 0) {
            OneFile file = gridPhotoSection.getOneFile();
            if (FileUtils.isPictureFile(file.getName())) {
                //picture
                showPicturePreview(viewHolder.mIconView, file);
            } else {
                // Unlike pictures loaded in other adapters here, videos are matched by file name.
                if (FileUtils.isVideoFile(file.getName())) {
                    //显示视频缩略图作为预览
                    showVideoPreview(viewHolder.mIconView, file);
                } else {
                    // Clearing stops an earlier thumbnail request on this recycled cell from
                    // replacing the type icon.
                    Glide.with(mContext).clear(viewHolder.mIconView);
                    helper.setImageResource(com.lenovo.homeedgeserver.R.id.iv_icon, file.getIcon());
                }
            }

            if (isSelectMode) {
                helper.setVisible(com.lenovo.homeedgeserver.R.id.cb_select, true);

                // When sizes match, every cell is ticked without checking membership.
                if (isSelectedAll()) {
                    viewHolder.mSelectCb.setChecked(true);
                } else {
                    viewHolder.mSelectCb.setChecked(mSelectedGridPhotoSectionList.contains(gridPhotoSection));
                }
            } else {
                helper.setVisible(com.lenovo.homeedgeserver.R.id.cb_select, false);
            }
        }
    }

    /**
     * Plain holder for the two view references used in convert.
     */
    static class ViewHolder {
        ImageView mIconView;
        CheckBox mSelectCb;
    }

    @Override
    protected void convertHeader(@NonNull BaseViewHolder helper, GridPhotoSection item) {
        String headerText = item.getHeader();
        // Any header containing the txt_1970 string is replaced by the unknown-photo-date label.
        if (item.getHeader().contains(mContext.getString(com.lenovo.homeedgeserver.R.string.txt_1970))) {
            headerText = mContext.getString(com.lenovo.homeedgeserver.R.string.unknown_photo_date);
        }

        helper.setText(com.lenovo.homeedgeserver.R.id.header, headerText);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position, not tied to the entry.
        return position;
    }

    public ArrayList<GridPhotoSection> getSelectedList() {
        // Returns null outside select mode.
        if(isSelectMode) {
            return mSelectedGridPhotoSectionList;
        } else{
            return null;
        }

    }

    public void selectAllItem(boolean isSelectAll) {
        // Does nothing outside select mode. Otherwise it clears the list and, if asked, copies
        // every entry of the section list. It does not notify, so the caller must refresh the
        // cells.
        if(isSelectMode && mSelectedGridPhotoSectionList != null) {
            mSelectedGridPhotoSectionList.clear();
            if(isSelectAll) {
                mSelectedGridPhotoSectionList.addAll(mGridPhotoSectionList);
            }
        }
    }

    public void setLoginSession(LoginSession loginSession) {
        // Only cells bound afterwards use the new session; a null session gives static icons.
        mLoginSession = loginSession;
    }

    public void setSelectMode(boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
        // Rebinds every cell so checkbox visibility follows the new mode.
        notifyDataSetChanged();
    }
}
