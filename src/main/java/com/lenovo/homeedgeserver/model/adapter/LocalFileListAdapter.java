/*
 * Lists local files with an icon, name, time and size, plus, in select mode, a checkbox whose
 * state comes from a selection list the caller supplies. selectAllItem fills that list from
 * mFileList, and getSelectedList exposes it only in select mode. setSelectMode redraws every row
 * so each switches between the per-row select button and the checkbox. In upload mode folder rows
 * show neither control.
 */
package com.lenovo.homeedgeserver.model.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.phone.LocalFile;
import com.lenovo.homeedgeserver.utils.FileUtils;

import java.util.ArrayList;

/**
 * 本地文件列表适配器<br>
 * 注意：此适配器开启选择模式后，会记录所有选中的条目信息<br>
 * 选中的文件均来自 mFileList 中的选项
 */

public class LocalFileListAdapter extends BaseQuickAdapter<LocalFile, BaseViewHolder> {
    private static final String TAG = LocalFileListAdapter.class.getSimpleName();
    public ArrayList<LocalFile> mFileList;
    public boolean isSelectMode = false;
    private final Context mContext;
    private final boolean isUpload;
    private final ArrayList<LocalFile> mSelectedList;

    public LocalFileListAdapter(Context context, boolean isUpload, ArrayList<LocalFile> fileList, ArrayList<LocalFile> selectedList) {
        super(R.layout.item_listview_filelist, fileList);
        this.mContext = context;
        this.isUpload = isUpload;
        this.mFileList = fileList;
        this.mSelectedList = selectedList;
    }

    /**
     * 获得所有被选中的条目，非选择模式时返回 null
     */
    public ArrayList<LocalFile> getSelectedList() {
        // Returns the caller's own list, so changes made through it show in later binds.
        if (isSelectMode) {
            return mSelectedList;
        }
        return null;
    }

    /**
     * 全选、全不选
     */
    public void selectAllItem(boolean isSelect) {
        // Outside select mode, or with a null list, nothing changes. Selecting all adds every
        // entry of mFileList, folders included.
        if (isSelectMode && mSelectedList != null) {
            mSelectedList.clear();
            if (isSelect) {
                mSelectedList.addAll(mFileList);
            }
        }
    }

    /**
     * 展示文件的图标
     *
     * @param imageView 展示用的 view
     * @param upFile    展示用文件
     */
    private void showFileIcon(ImageView imageView, LocalFile upFile) {
        // GIF, picture and video files load from their local path through Glide with type-specific
        // placeholders; folders and other files get a static drawable.
        if (FileUtils.isGifFile(upFile.getName())) {
            Glide.with(mContext)
                    .load(Uri.fromFile(upFile.getFile()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.file_icon_pic)
                            .error(R.drawable.file_icon_pic)
                            .centerCrop()).into(imageView);
        } else if (FileUtils.isPictureFile(upFile.getName())) {
            Glide.with(mContext)
                    .load(Uri.fromFile(upFile.getFile()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.file_icon_pic)
                            .error(R.drawable.file_icon_pic)
                            .centerCrop()).into(imageView);
        } else if (FileUtils.isVideoFile(upFile.getName())) {
            Glide.with(mContext)
                    .load(Uri.fromFile(upFile.getFile()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.file_icon_video)
                            .error(R.drawable.file_icon_video)
                            .centerCrop()).into(imageView);
        } else {
            int fileIcon;
            if (upFile.isDirectory()) {
                fileIcon = R.drawable.file_icon_folder;
            } else {
                fileIcon = FileUtils.fmtFileIcon(upFile.getName());
            }
            imageView.setImageResource(fileIcon);
        }
    }

    public void setSelectMode(boolean selectMode) {
        isSelectMode = selectMode;
        // A full redraw is needed because the control on every visible row changes with the mode.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalFile item) {
        // A new holder is built on each bind only to group the views; nothing is kept between
        // binds.
        LocalFileListAdapter.ViewHolder mHolder = new LocalFileListAdapter.ViewHolder();
        mHolder.mIconView = helper.getView(R.id.iv_icon);
        mHolder.mNameTxt = helper.getView(R.id.txt_name);
        mHolder.mSelectCb = helper.getView(R.id.cb_select);
        mHolder.mSizeTxt = helper.getView(R.id.txt_size);
        mHolder.mTimeTxt = helper.getView(R.id.txt_time);
        mHolder.mSelectIBtn = helper.getView(R.id.ibtn_select);
        mHolder.mNameTxt.setText(item.getName());
        mHolder.mIconView.setTag(item.getName());
        mHolder.mTimeTxt.setText(FileUtils.formatTime(item.lastModified()));
        // Folders show an empty size.
        mHolder.mSizeTxt.setText(item.isDirectory() ? "" : FileUtils.fmtFileSize(item.length()));
        showFileIcon(mHolder.mIconView, item);
        if (isSelectMode) {
            mHolder.mSelectIBtn.setVisibility(View.GONE);
            mHolder.mSelectCb.setVisibility(View.VISIBLE);
            // getSelectedList is non-null here because select mode is on; the check uses the
            // list's contains, so it depends on how LocalFile defines equality.
            mHolder.mSelectCb.setChecked(getSelectedList().contains(item));
        } else {
            mHolder.mSelectCb.setVisibility(View.GONE);
            mHolder.mSelectIBtn.setVisibility(View.VISIBLE);
        }
        // 上传时选择文件夹项不显示选择按钮
        if (isUpload && item.isDirectory()) {
            // This runs after the mode branch and overrides it, so in upload mode a folder row has
            // neither control in either mode.
            mHolder.mSelectIBtn.setVisibility(View.GONE);
            mHolder.mSelectCb.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when the list is reordered or filtered.
        return position;
    }

    static class ViewHolder {
        ImageView mIconView;
        ImageView mSelectIBtn;
        TextView mNameTxt;
        TextView mSizeTxt;
        TextView mTimeTxt;
        CheckBox mSelectCb;
    }
}
