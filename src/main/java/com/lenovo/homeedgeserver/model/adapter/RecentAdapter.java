/*
 * Binds recent-activity records into four row types. Document and audio rows show one name, with a
 * count when the record covers several files, plus a file-type icon. Picture and video rows show
 * up to four device thumbnails and a "+n" badge for the rest. Every bound row starts with the
 * record time, a client label and the action text. setSelectMode turns on a per-row checkbox,
 * checked from the caller-owned mSelectedList, and rebinds every row. Thumbnail URLs are built
 * from the current login session, which setLoginSession can replace.
 */
package com.lenovo.homeedgeserver.model.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.OneDeviceApi;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.ActionRecord;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.MultipleRecent;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.glide.EliCacheGlideUrl;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentAdapter extends BaseMultiItemQuickAdapter<MultipleRecent, BaseViewHolder> {
    private final Context mContext;
    private boolean isSelectMode = false;
    /**
     * Owned by the caller and only read here. Membership uses contains, so it depends on
     * MultipleRecent equality.
     */
    private final List<MultipleRecent> mSelectedList;
    private LoginSession mLoginSession;

    public RecentAdapter(Context mContext, LoginSession loginSession,
                         List data, List<MultipleRecent> mSelectedList){
        super(data);
        this.mContext = mContext;
        this.mLoginSession = loginSession;
        this.mSelectedList = mSelectedList;
        // item types: 1 picture, 2 video, 3 audio, 4 document
        addItemType(4,R.layout.layout_recent_file);
        addItemType(3,R.layout.layout_recent_file);
        addItemType(1,R.layout.layout_recent_pic);
        addItemType(2,R.layout.layout_recent_pic);
    }

    private boolean isSelectedAll() {
        // Compares sizes only. For example, 5 selected entries against 5 rows marks every checkbox
        // as checked.
        return mSelectedList.size() == getData().size();
    }


    @Override
    protected void convert(BaseViewHolder helper, MultipleRecent entity) {

        ActionRecord actionRecord = entity.getRecord();
        ArrayList<OneFile> fileList = entity.getRecord().getFileList();

        // A record with no files returns before any view is set.
        if (EmptyUtils.isEmpty(fileList)) {
            return;
        }

        String actionStr;
        int action = entity.getRecord().getAction();
        String client = entity.getRecord().getClient();
        if (EmptyUtils.isEmpty(client)) {
            client = "";
        } else {
            // "ios", in any case, becomes "iPhone". Any other client gets its first letter
            // upper-cased, so "android" becomes "Android".
            if ("ios".equalsIgnoreCase(client)) {
                client = "iPhone";
            } else {
                client = client.substring(0, 1).toUpperCase() + client.substring(1);
            }
        }

        // Reached as "unknown" only when the client was null or empty above.
        if (EmptyUtils.isEmpty(client)) {
            client = "unknown";
        }
        // The action value is used as a string resource id, so getAction must return a valid one.
        actionStr = client +  mContext.getResources().getString(action);

        // ctime is in seconds and is multiplied by 1000 to get milliseconds for formatting.
        helper.setText(R.id.tv_time,
                FileUtils.formatTime(actionRecord.getCtime() * 1000L) + "  " + actionStr);
        // Select mode shows the checkbox and hides the select button. Normal mode does the
        // reverse.
        if (isSelectMode) {
            helper.setGone(R.id.cb_select,false);
            helper.setGone(R.id.ibtn_select,true);
            CheckBox checkBox = (CheckBox) helper.getView(R.id.cb_select);
            if (isSelectedAll()) {
                checkBox.setChecked(true);
            } else if (mSelectedList.contains(entity)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

        } else {
            helper.setGone(R.id.cb_select,true);
            helper.setGone(R.id.ibtn_select,false);
        }

        // The view type is the one registered with addItemType in the constructor.
        switch (helper.getItemViewType()) {
            case 4:

                int total = entity.getTotal();
                OneFile oneFile;
                // With a total of 2 or more, the format gets the first name and the total. With a
                // total of 1, only the name is shown. Any other total returns without setting the
                // name or the icon.
                if (!EmptyUtils.isEmpty(fileList) && total > 1) {
                    oneFile = fileList.get(0);
                    String format = mContext.getString(R.string.txt_recent_doc);
                    String name = String.format(format,oneFile.getName(),total);
                    helper.setText(R.id.tv_name,name);
                } else if (!EmptyUtils.isEmpty(fileList) && total == 1) {
                    oneFile = fileList.get(0);
                    helper.setText(R.id.tv_name,oneFile.getName());
                } else {
                    return;
                }
                String iconleff = oneFile.getName();
                // The icon is chosen from the file name's type by FileUtils.fmtFileIcon.
                helper.setImageResource(R.id.iv_icon, FileUtils.fmtFileIcon(iconleff));
                break;
            case 1:
                String fileUrl;
                // All four slots are hidden first, so a reused row shows only as many thumbnails
                // as this record has, at most four. Files past the fourth get no slot.
                helper.setVisible(R.id.pic_one,false);
                helper.setVisible(R.id.pic_two,false);
                helper.setVisible(R.id.pic_three,false);
                helper.setVisible(R.id.pic_four,false);

                if (!EmptyUtils.isEmpty(fileList)) {
                    total = entity.getTotal();
                    for (int i = 0; i < fileList.size(); i++) {
                        OneFile file = fileList.get(i);
                        // Each thumbnail URL is built from the current session and the file.
                        fileUrl = OneDeviceApi.genThumbnailUrl(mLoginSession,file);
                        if (i == 0) {
                            helper.setVisible(R.id.pic_one,true);
                            // A failing load is logged, and the other slots still load.
                            try {
                                Glide.with(mContext).load(new EliCacheGlideUrl(fileUrl)).apply(
                                        new RequestOptions().error(R.drawable.file_icon_pic)
                                                .placeholder(R.drawable.file_icon_pic)
                                                .centerCrop())
                                        .into((ImageView) helper.getView(R.id.pic_one));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (i == 1) {
                            helper.setVisible(R.id.pic_two,true);
                            try {
                                Glide.with(mContext).load(new EliCacheGlideUrl(fileUrl)).apply(
                                        new RequestOptions().error(R.drawable.file_icon_pic)
                                                .placeholder(R.drawable.file_icon_pic)
                                                .centerCrop())
                                        .into((ImageView) helper.getView(R.id.pic_two));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (i == 2) {
                            helper.setVisible(R.id.pic_three,true);
                            try {
                                Glide.with(mContext).load(new EliCacheGlideUrl(fileUrl)).apply(
                                        new RequestOptions().error(R.drawable.file_icon_pic)
                                                .placeholder(R.drawable.file_icon_pic)
                                                .centerCrop())
                                        .into((ImageView) helper.getView(R.id.pic_three));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (i == 3) {
                            helper.setVisible(R.id.pic_four,true);
                            try {
                                Glide.with(mContext).load(new EliCacheGlideUrl(fileUrl)).apply(
                                        new RequestOptions().error(R.drawable.file_icon_pic)
                                                .placeholder(R.drawable.file_icon_pic)
                                                .centerCrop())
                                        .into((ImageView) helper.getView(R.id.pic_four));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The badge uses the record total, not the list size. For example, a total
                        // of 7 shows "+3". The check runs once per file but gives the same result
                        // each time.
                        if (total > 4) {
                            helper.setVisible(R.id.more_count,true);
                            helper.setText(R.id.more_count,"+" + (total - 4));
                        } else {
                            helper.setVisible(R.id.more_count,false);
                        }
                    }
                }
                break;
                case 2:
                // Same layout as pictures but with video placeholders. fileUrl, total, oneFile and
                // iconleff are declared in earlier cases and share the switch block's scope, so
                // they are assigned before each use here and moving those earlier cases breaks
                // compilation.
                helper.setVisible(R.id.pic_one,false);
                helper.setVisible(R.id.pic_two,false);
                helper.setVisible(R.id.pic_three,false);
                helper.setVisible(R.id.pic_four,false);

                if (!EmptyUtils.isEmpty(fileList)) {
                    total = entity.getTotal();
                    for (int i = 0; i < fileList.size(); i++) {
                        OneFile file = fileList.get(i);
                        fileUrl = OneDeviceApi.genThumbnailUrl(mLoginSession,file);
                        if (i == 0) {
                            helper.setVisible(R.id.pic_one,true);
                            try {
                                Glide.with(mContext).load(new EliCacheGlideUrl(fileUrl)).apply(
                                        new RequestOptions().error(R.drawable.file_icon_video)
                                                .placeholder(R.drawable.file_icon_video)
                                                .centerCrop())
                                        .into((ImageView) helper.getView(R.id.pic_one));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (i == 1) {
                            helper.setVisible(R.id.pic_two,true);
                            try {
                                Glide.with(mContext).load(new EliCacheGlideUrl(fileUrl)).apply(
                                        new RequestOptions().error(R.drawable.file_icon_video)
                                                .placeholder(R.drawable.file_icon_video)
                                                .centerCrop())
                                        .into((ImageView) helper.getView(R.id.pic_two));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (i == 2) {
                            helper.setVisible(R.id.pic_three,true);
                            try {
                                Glide.with(mContext).load(new EliCacheGlideUrl(fileUrl)).apply(
                                        new RequestOptions().error(R.drawable.file_icon_video)
                                                .placeholder(R.drawable.file_icon_video)
                                                .centerCrop())
                                        .into((ImageView) helper.getView(R.id.pic_three));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (i == 3) {
                            helper.setVisible(R.id.pic_four,true);
                            try {
                                Glide.with(mContext).load(new EliCacheGlideUrl(fileUrl)).apply(
                                        new RequestOptions().error(R.drawable.file_icon_video)
                                                .placeholder(R.drawable.file_icon_video)
                                                .centerCrop())
                                        .into((ImageView) helper.getView(R.id.pic_four));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (total > 4) {
                            helper.setVisible(R.id.more_count,true);
                            helper.setText(R.id.more_count,"+" + (total - 4));
                        } else {
                            helper.setVisible(R.id.more_count,false);
                        }
                    }
                }
                break;
            case 3:
                // Mirrors the document case, using the audio format string.
                total = entity.getTotal();
                if (!EmptyUtils.isEmpty(fileList) && total > 1) {
                    oneFile = fileList.get(0);
                    String format = mContext.getString(R.string.txt_recent_audio);
                    String name = String.format(format,oneFile.getName(),total);
                    helper.setText(R.id.tv_name,name);
                } else if (!EmptyUtils.isEmpty(fileList) && total == 1) {
                    oneFile = fileList.get(0);
                    helper.setText(R.id.tv_name,oneFile.getName());
                } else {
                    return;
                }
                iconleff = oneFile.getName();
                helper.setImageResource(R.id.iv_icon, FileUtils.fmtFileIcon(iconleff));
                break;
        }
    }
    public boolean isSelectMode() {
        return isSelectMode;
    }

    /**
     * A new session affects only thumbnails built on later binds.
     */
    public void setLoginSession(LoginSession mLoginSession) {
        this.mLoginSession = mLoginSession;
    }

    public void setSelectMode(boolean selectMode) {
        isSelectMode = selectMode;
        // Rebinds every row so the checkbox visibility follows the new mode.
        notifyDataSetChanged();
    }
}
