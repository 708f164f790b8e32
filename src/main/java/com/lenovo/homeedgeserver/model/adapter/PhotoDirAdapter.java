/*
 * Binds local phone media directories into rows showing a cover, a name, an item count and a
 * switch that is checked when the directory's folder path is in backUpList. In backup mode the
 * switch is shown and the right button is hidden, and otherwise the reverse. The constructor
 * without a list keeps the empty default, so every switch is unchecked.
 */
package com.lenovo.homeedgeserver.model.adapter;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.phone.PhotoDirectory;
import com.lenovo.homeedgeserver.widget.SwitchButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoDirAdapter extends BaseQuickAdapter<PhotoDirectory, BaseViewHolder> {

    private final boolean isBackup;
    /**
     * Folder paths matched with contains. The four-argument constructor stores the caller's list
     * itself, so later changes to that list show on the next bind.
     */
    private ArrayList<String> backUpList = new ArrayList<>();
    private final Context mContext;

    public PhotoDirAdapter(Context context, List<PhotoDirectory> data, ArrayList<String> backUpList,
                           boolean isBackup) {
        super(R.layout.item_listview_photo, data);
        mContext = context;
        this.isBackup = isBackup;
        this.backUpList = backUpList;
    }
    public PhotoDirAdapter(Context context, List<PhotoDirectory> data ,boolean isBackup) {
        super(R.layout.item_listview_photo, data);
        mContext = context;
        this.isBackup = isBackup;
    }

    @Override
    protected void convert(BaseViewHolder helper, PhotoDirectory photoDirectory) {
        String coverPath = photoDirectory.getCoverPath();

        // Cuts the cover path at its last slash. For example, "/sdcard/DCIM/a.jpg" gives
        // "/sdcard/DCIM". The cover path must contain a '/', or substring gets an end index of -1
        // and throws.
        String  folderName = coverPath.substring(0,coverPath.lastIndexOf("/"));
        File coverFile = new File(photoDirectory.getCoverPath());
        // Media types 1 and 2 load the cover file itself, and types 3 and 4 load a folder icon.
        // Other types set no image here.
        if (photoDirectory.getMediaType() == 1
                || photoDirectory.getMediaType() == 2) {
            Glide.with(mContext).load(Uri.fromFile(coverFile)).apply(new RequestOptions()
                    .error(R.drawable.icon_file_pic_default)
                    .centerCrop()).into((ImageView) helper.getView(R.id.photo_cover));
        } else if (photoDirectory.getMediaType() == 3
                || photoDirectory.getMediaType() == 4) {
            Glide.with(mContext).load(R.drawable.file_icon_folder).apply(
                    new RequestOptions().error(R.drawable.icon_file_default)
                            .centerInside()).into((ImageView) helper.getView(R.id.photo_cover));
        }
        SwitchButton btnBackup = (SwitchButton) helper.getView(R.id.btn_state);
        // Set on every bind because row holders are reused.
        btnBackup.setChecked(backUpList.contains(folderName));
        if (isBackup) {
            //设置备份状态
            helper.setVisible(R.id.btn_state,true);
            helper.setVisible(R.id.btn_right,false);
        } else {
            //设置备份状态
            helper.setVisible(R.id.btn_state,false);
            helper.setVisible(R.id.btn_right,true);
        }

        helper.setText(R.id.photo_name, photoDirectory.getName());
        // The count shown is the size of the directory's photo list.
        helper.setText(R.id.photo_num, String.valueOf(photoDirectory.getPhotos().size()));


    }

}
