/*
 * Shows remote OneFile entries in a photo-style grid. Each cell gets a thumbnail or icon and, in
 * select mode, a checkbox that reflects the caller's selection list. Pictures and videos request a
 * thumbnail URL built from the LoginSession and the item, loaded by Glide through EliCacheGlideUrl
 * with only the decoded resource cached on disk. Folders and other files get a static drawable
 * after any Glide load on the view is cancelled. setSelectMode flips the mode and rebinds every
 * cell.
 */
package com.lenovo.homeedgeserver.model.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.OneDeviceApi;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.glide.EliCacheGlideUrl;
import com.lenovo.homeedgeserver.utils.FileUtils;

import java.util.ArrayList;

public class OneFileGridAdapter extends BaseQuickAdapter<OneFile, BaseViewHolder> {
    private static final String TAG = OneFileGridAdapter.class.getSimpleName();

    /**
     * The same list reference that was passed to the base adapter as its data.
     */
    public ArrayList<OneFile> mFileList;
    /**
     * Owned by the caller; this adapter only reads it through getSelectedList.
     */
    private final ArrayList<OneFile> mSelectedList;
    private final Context mContext;
    private final LoginSession mLoginSession;
    public boolean isSelectMode = false;

    public OneFileGridAdapter(Context context, ArrayList<OneFile> fileList,
                              ArrayList<OneFile> selectedList, LoginSession loginSession) {
        super(R.layout.item_gridview_filelist_photo, fileList);
        mContext = context;
        mLoginSession = loginSession;
        mFileList = fileList;
        mSelectedList = selectedList;
    }

    /**
     * Placeholder and error share resId, so a slow or failed load still shows the type icon.
     * Exceptions thrown while building the request are printed and swallowed, leaving the view as
     * it was.
     */
    private void loadView(String url, int resId, ImageView imageView) {
        try {
            Glide.with(mContext).load(new EliCacheGlideUrl(url))
                    .apply(new RequestOptions().placeholder(resId).error(resId).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showThumbView(BaseViewHolder holder, OneFile item) {
        ImageView imageView = holder.getView(R.id.iv_icon);
        if (item.isDirectory()) {
            // Clearing first stops an earlier thumbnail request for this recycled view from
            // replacing the folder icon later.
            Glide.with(mContext).clear(imageView);
            holder.setImageResource(com.lenovo.homeedgeserver.R.id.iv_icon, com.lenovo.homeedgeserver.R.drawable.file_icon_folder);
        } else {
            int resId;
            // Pictures are detected by file name, while videos are detected by the item's own
            // isVideo flag.
            if (FileUtils.isPictureFile(item.getName())) {
                //picture
                resId = com.lenovo.homeedgeserver.R.drawable.file_icon_pic;
                String thumbnailUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, item);
                loadView(thumbnailUrl, resId, imageView);
                return;
            }
            if (item.isVideo()) {
                //video
                resId = R.drawable.file_icon_video;
                String thumbnailUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, item);
                loadView(thumbnailUrl, resId, imageView);
                return;
            }
            //other types, e.g. music or unknown
            resId = item.getIcon();
            // Cleared for the same reason as for folders, then set to the drawable the item
            // reports for its type.
            Glide.with(mContext).clear(imageView);
            holder.setImageResource(com.lenovo.homeedgeserver.R.id.iv_icon, resId);
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, OneFile item) {
        showThumbView(helper, item);

        if(isSelectMode) {
            CheckBox checkBox = helper.getView(com.lenovo.homeedgeserver.R.id.cb_select);
            // setGone(false) makes the checkbox visible again on a cell that was recycled from
            // normal mode.
            helper.setGone(com.lenovo.homeedgeserver.R.id.cb_select, false);

            // getSelectedList() is non-null here because select mode is on. The box is ticked when
            // the item is in the caller's list.
            checkBox.setChecked(getSelectedList().contains(item));
        } else {
            helper.setGone(com.lenovo.homeedgeserver.R.id.cb_select, true);
        }
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, not tied to the item.
        return position;
    }

    public ArrayList<OneFile> getSelectedList() {
        // Returns null outside select mode.
        if(isSelectMode) {
            return mSelectedList;
        } else{
            return null;
        }

    }

    public void setSelectMode(boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
        // Rebinds every cell so checkbox visibility follows the new mode.
        notifyDataSetChanged();
    }
}
