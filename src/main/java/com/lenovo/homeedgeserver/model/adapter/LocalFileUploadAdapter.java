/*
 * Binds phone-side LocalFile items into rows in one of two layouts, chosen once by the isListView
 * constructor flag. The list layout shows name, time, size, icon and select controls; the grid
 * layout shows only the icon and a checkbox. Picture, GIF and video icons are loaded by Glide from
 * the file's URI, and other files get a static drawable. Selection lives in a list owned by the
 * caller, which the adapter only reads. setSelectMode switches the mode and rebinds every row.
 */
package com.lenovo.homeedgeserver.model.adapter;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.phone.LocalFile;
import com.lenovo.homeedgeserver.utils.FileUtils;

import java.util.ArrayList;

public class LocalFileUploadAdapter extends BaseQuickAdapter<LocalFile, BaseViewHolder> {

    /**
     * Caller-owned list of selected items. Checkboxes are ticked by contains(), so a match depends
     * on how LocalFile defines equality.
     */
    private final ArrayList<LocalFile> mSelectedList;
    /**
     * Public and writable directly, but only setSelectMode also triggers a rebind.
     */
    public boolean isSelectMode = false;
    private final boolean isListView;

    public LocalFileUploadAdapter(int layoutResId, ArrayList<LocalFile> data, ArrayList<LocalFile> selectedList, boolean isListView) {
        super(layoutResId, data);
        this.mSelectedList = selectedList;
        this.isListView = isListView;
    }



    @Override
    protected void convert(@NonNull BaseViewHolder helper, LocalFile item) {

        // Looked up for both layouts, so both item layouts must contain cb_select.
        CheckBox checkBox = helper.getView(com.lenovo.homeedgeserver.R.id.cb_select);

        if (isListView) {
            helper.setText(R.id.txt_name, item.getName());
            helper.setText(R.id.txt_time, FileUtils.formatTime(item.lastModified()));
            helper.setText(R.id.txt_size, item.isDirectory() ? "" : FileUtils.fmtFileSize(item.length()));

            ImageView iconImv = helper.getView(R.id.iv_icon);
            showFileIcon(iconImv, item);

            // In this library setVisible(false) makes a view invisible but keeps its space, unlike
            // setGone(true), which removes it from the layout.
            if (isSelectMode) {
                helper.setVisible(com.lenovo.homeedgeserver.R.id.ibtn_select, false);
                helper.setVisible(com.lenovo.homeedgeserver.R.id.cb_select, true);

                // getSelectedList() is non-null here because select mode is on.
                checkBox.setChecked(getSelectedList().contains(item));
            } else {
                helper.setVisible(com.lenovo.homeedgeserver.R.id.ibtn_select, true);
                helper.setVisible(com.lenovo.homeedgeserver.R.id.cb_select, false);
            }

            // Runs after the mode branch, so directory rows never show either select control. A
            // recycled row gets the controls back through the setVisible calls above.
            if (item.isDirectory()) {
                helper.setGone(com.lenovo.homeedgeserver.R.id.ibtn_select, true);
                helper.setGone(com.lenovo.homeedgeserver.R.id.cb_select, true);
            }
        } else {
            ImageView iconImv = helper.getView(R.id.iv_icon);
            showFileIcon(iconImv, item);

            // The grid layout has no ibtn_select handling, and directories are treated like files
            // here.
            if(isSelectMode) {
                helper.setVisible(R.id.cb_select, true);
                checkBox.setChecked(getSelectedList().contains(item));
            } else {
                helper.setVisible(R.id.cb_select, false);
            }
        }

    }

    /**
     * GIF and picture names are loaded as images from the file URI with the picture icon as
     * placeholder and error. Video names go through the same Glide path with the video icon, so a
     * frame is decoded. Anything else gets the folder icon, or an icon that FileUtils picks from
     * the name.
     */
    private void showFileIcon(ImageView imageView, LocalFile file) {
        boolean isGif = FileUtils.isGifFile(file.getName());
        if (isGif || FileUtils.isPictureFile(file.getName())) {
            //picture
            Glide.with(MyApplication.getAppContext()).load(Uri.fromFile(file.getFile()))
                    .apply(new RequestOptions().placeholder(R.drawable.file_icon_pic).error(R.drawable.file_icon_pic).centerCrop()).into(imageView);
        } else {
            if (FileUtils.isVideoFile(file.getName())) {
                //显示视频第一帧作为预览
                Glide.with(MyApplication.getAppContext()).load(Uri.fromFile(file.getFile()))
                        .apply(new RequestOptions().placeholder(R.drawable.file_icon_video).error(R.drawable.file_icon_video).centerCrop()).into(imageView);

            } else {
                imageView.setImageResource(file.isDirectory() ? R.drawable.file_icon_folder : FileUtils.fmtFileIcon(file.getName()));
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The ID is the row position, so it is not tied to the item and changes whenever items
        // shift.
        return position;
    }

    /**
     * Returns null outside select mode, so callers must check the mode or handle null.
     */
    public ArrayList<LocalFile> getSelectedList() {
        if(isSelectMode) {
            return mSelectedList;
        } else{
            return null;
        }

    }

    public void setSelectMode(boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
        // Rebinds all rows so checkboxes and buttons switch together.
        notifyDataSetChanged();
    }
}
