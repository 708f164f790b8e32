/*
 * Binds remote OneFile entries into list rows showing name, time, size, star, status and a
 * thumbnail or icon. Rows also carry select-mode checkboxes, safe-box icons and names, and keyword
 * highlighting for search results. Pictures and videos fetch thumbnails through URLs built from
 * the current LoginSession, while small safe-box pictures fetch the full file instead. Selection
 * is a caller-owned list that selectAllItem can refill from the file list. Only setSelectMode
 * rebinds rows; the other setters take effect on the next bind.
 */
package com.lenovo.homeedgeserver.model.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.constant.OneDeviceApi;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.glide.EliCacheGlideUrl;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OneFileListAdapter extends BaseQuickAdapter<OneFile, BaseViewHolder> {
    private static final String TAG = OneFileListAdapter.class.getSimpleName();

    /**
     * The same reference handed to the base adapter, and the source that selectAllItem copies
     * from.
     */
    public ArrayList<OneFile> mFileList;
    private final ArrayList<OneFile> mSelectedList;
    private final Context mContext;
    private LoginSession mLoginSession;
    public boolean isSelectMode = false;
    /**
     * Only decides which drawable ibtn_select shows during binding.
     */
    private boolean checkAble = true; //当前列表是否可以被选中或者点击// true 是， false 否
    private boolean isSearchResult = false; //是否为搜索结果
    /**
     * Empty by default, so highlighting adds nothing until filters are set.
     */
    private String[] mSearchFilter = new String[]{};

    public OneFileListAdapter(Context context, LoginSession loginSession, @Nullable ArrayList<OneFile> fileList,
                              ArrayList<OneFile> selectedList) {
        super(R.layout.item_listview_filelist, fileList);
        mContext = context;
        mLoginSession = loginSession;
        mSelectedList = selectedList;
        mFileList = fileList;
    }

    private boolean isSelectedAll() {
        // Compares counts only. When selection and data have equal sizes, every row shows checked
        // without a membership test; for example, 4 rows and 4 selected entries tick all 4.
        return mSelectedList.size() == getData().size();
    }

    //获取最简根目录（盘符级）
    private boolean isTopRoot(String path) {
        // True for any path that does not end in a backslash; for example safebox\abc gives true
        // and safebox\ gives false.
        return !path.endsWith("\\");
    }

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
            // Clearing stops a pending thumbnail load on this recycled view from overwriting the
            // folder icon.
            Glide.with(mContext).clear(imageView);
            holder.setImageResource(com.lenovo.homeedgeserver.R.id.iv_icon, com.lenovo.homeedgeserver.R.drawable.file_icon_folder);
            String path = item.getPath();
            //最顶层根目录如果不是保险箱，则显示普通文件夹图标，否则显示保险箱图标
            if (item.isSafeBox() && isTopRoot(path)) {
                // Replaces the plain folder icon set above only when both checks pass.
                holder.setImageResource(com.lenovo.homeedgeserver.R.id.iv_icon, R.drawable.file_icon_safe_box);
            }
        } else {
            int resId;
            if (FileUtils.isPictureFile(item.getName())) {
                //picture
                resId = com.lenovo.homeedgeserver.R.drawable.file_icon_pic;
                String thumbnailUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, item);
                if (item.isSafeBox()) {
                    long fileSize = item.getSize();
                    // The limit is 100 * 1024 = 102400 bytes. An 80000-byte safe-box picture loads
                    // from the download URL, while a 200000-byte one keeps the thumbnail URL.
                    long thumbMaxSize = 100 * 1024;
                    //保险箱100K以内的图片使用原图作为预览图
                    if (fileSize < thumbMaxSize) {
                        thumbnailUrl = OneDeviceApi.genDownloadUrl(mLoginSession, item);
                    }
                }
                loadView(thumbnailUrl, resId, imageView);
                return;
            }
            // Videos are detected by the item's isVideo flag, not by name.
            if (item.isVideo()) {
                //video
                resId = R.drawable.file_icon_video;
                String thumbnailUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, item);
                loadView(thumbnailUrl, resId, imageView);
                return;
            }
            //other types, e.g. music or unknown
            resId = item.getIcon();
            // Cleared so an earlier Glide request cannot replace the static icon.
            Glide.with(mContext).clear(imageView);
            holder.setImageResource(com.lenovo.homeedgeserver.R.id.iv_icon, resId);
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, OneFile item) {
        String path = item.getPath();
        helper.setText(com.lenovo.homeedgeserver.R.id.txt_name, item.getName());

        //最顶层根目录。文件夹代表保险箱
        if (item.isDirectory() && path.startsWith("safebox\\")
                && isTopRoot(path) && path.contains(Constants.DEVICE_UUID)) {
            // Appends the current-phone label only to a top-level safe-box folder whose path
            // contains this device's UUID.
            helper.setText(com.lenovo.homeedgeserver.R.id.txt_name, item.getName() + mContext.getResources().getString(com.lenovo.homeedgeserver.R.string.currrent_phone));
        }
        helper.setText(com.lenovo.homeedgeserver.R.id.txt_time, item.getFmtTime());
        helper.setText(com.lenovo.homeedgeserver.R.id.txt_size, item.getFmtSize());

        //路径为空时显示状态图标，否则隐藏
        if (EmptyUtils.isEmpty(path)) {
            helper.setGone(com.lenovo.homeedgeserver.R.id.iv_status, false);
        } else {
            helper.setGone(com.lenovo.homeedgeserver.R.id.iv_status, true);
        }

        if(!checkAble) {
            // This changes only the drawable; click handling is not touched here.
            helper.setImageResource(com.lenovo.homeedgeserver.R.id.ibtn_select, com.lenovo.homeedgeserver.R.drawable.icon_right);
        } else {
            helper.setImageResource(com.lenovo.homeedgeserver.R.id.ibtn_select, com.lenovo.homeedgeserver.R.drawable.icon_selct_enabled);
        }

        if (isSelectMode) {
            helper.setGone(com.lenovo.homeedgeserver.R.id.ibtn_select, true);
            helper.setGone(com.lenovo.homeedgeserver.R.id.cb_select, false);

            //根据已选列表，勾选当前 item
            CheckBox checkBox = helper.getView(com.lenovo.homeedgeserver.R.id.cb_select);
            // isSelectedAll short-circuits the contains check, so equal list sizes tick every row.
            if (isSelectedAll() || mSelectedList.contains(item)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            helper.setGone(com.lenovo.homeedgeserver.R.id.ibtn_select, false);
            helper.setGone(com.lenovo.homeedgeserver.R.id.cb_select, true);
        }

        //如果是文件夹，隐藏选择按钮、时间和大小。如果是文件，显示时间和大小
        if (item.isDirectory()) {
            // Runs after the select-mode block, so folder rows lose both select controls in every
            // mode.
            helper.setGone(com.lenovo.homeedgeserver.R.id.ibtn_select, true);
            helper.setGone(com.lenovo.homeedgeserver.R.id.cb_select, true);
            helper.setGone(com.lenovo.homeedgeserver.R.id.txt_time, true);

            //用户已被删除
            if (item.getIsUserDelete() == 1) {
                // Folders of deleted users reuse the time field to show the tips_user_delete text.
                helper.setGone(com.lenovo.homeedgeserver.R.id.txt_time, false);
                helper.setText(com.lenovo.homeedgeserver.R.id.txt_time, com.lenovo.homeedgeserver.R.string.tips_user_delete);
            }
            helper.setGone(com.lenovo.homeedgeserver.R.id.txt_size, true);
        } else {
            // Files must show time and size again because a recycled row may have been a folder.
            helper.setGone(com.lenovo.homeedgeserver.R.id.txt_time, false);
            helper.setGone(com.lenovo.homeedgeserver.R.id.txt_size, false);
        }

        showThumbView(helper, item);

        // Only a star value of exactly 1 shows the star icon; any other value hides it.
        if (item.getStar() == 1) {
            helper.setGone(com.lenovo.homeedgeserver.R.id.iv_star, false);
        } else {
            helper.setGone(com.lenovo.homeedgeserver.R.id.iv_star, true);
        }

        if (isSearchResult) { //搜索时，高亮关键字
            if (mSearchFilter.length > 0) {
                // Spans are built on a fresh copy of the name and replace the plain text set at
                // the top of convert.
                SpannableString sbStr = new SpannableString(item.getName());
                for (String keyword : mSearchFilter) {
                    if (!keyword.isEmpty()) {
                        // Pattern.quote makes the keyword literal, so characters such as "." match
                        // themselves. For example, keyword "report" in "Report_report.txt"
                        // highlights characters 0–6 and 7–13.
                        Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);// 不区分大小写
                        Matcher matcher = pattern.matcher(item.getName());
                        while (matcher.find()) {
                            int start = matcher.start();
                            int end = matcher.end();
                            int indexColor = ContextCompat.getColor(mContext, R.color.main_color);
                            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color to the matched range.
                            // Ranges from different keywords can overlap, and both spans are kept.
                            sbStr.setSpan(new ForegroundColorSpan(indexColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                helper.setText(com.lenovo.homeedgeserver.R.id.txt_name, sbStr);
            }
        }

    }

    public ArrayList<OneFile> getSelectedList() {
        // Returns null outside select mode.
        if(isSelectMode) {
            return mSelectedList;
        } else{
            return null;
        }

    }

    public void selectAllItem(boolean isSelectAll) {
        // Does nothing outside select mode. Otherwise it clears the list and, if asked, copies
        // every entry of mFileList. It does not notify, so rows keep their old checkbox state
        // until the caller refreshes them.
        if(isSelectMode && mSelectedList != null) {
            mSelectedList.clear();
            if(isSelectAll) {
                mSelectedList.addAll(mFileList);
            }
        }
    }

    public void setCheckAble(boolean checkAble) {
        this.checkAble = checkAble;
    }

    public void setLoginSession(LoginSession loginSession) {
        // Only rows bound after this call use the new session for thumbnail and download URLs.
        mLoginSession = loginSession;
    }

    public void setSearchFilter(String[] filters) {
        // Keywords are matched independently, and empty entries are skipped during highlighting.
        mSearchFilter = filters;
    }

    public void setSearchResult(boolean searchResult) {
        isSearchResult = searchResult;
    }

    public void setSelectMode(boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
        // Rebinds all rows so checkboxes and select buttons follow the new mode.
        notifyDataSetChanged();
    }
}
