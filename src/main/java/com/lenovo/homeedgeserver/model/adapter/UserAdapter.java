/*
 * Renders each OneServerUserDevice as a user list row. For every row, convert finds the row's
 * views, sets the admin tag and client button from two flags (whether the viewer is an admin and
 * whether the row's user is an admin), chooses a display name, loads a circular avatar and formats
 * the creation time. The login session is read once in the constructor and reused for every avatar
 * URL, and row ids are the row positions.
 */
package com.lenovo.homeedgeserver.model.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.OneDeviceApi;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.serverapi.bean.OneServerUserDevice;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;

import java.util.ArrayList;

public class UserAdapter extends BaseQuickAdapter<OneServerUserDevice, BaseViewHolder> {

    private static final String TAG = UserAdapter.class.getSimpleName();
    private final Context context;
    /**
     * Captured when the adapter is built; every row's avatar URL is derived from this one session.
     */
    private final LoginSession loginSession;
    public boolean isSelectMode = false;
    private final boolean isAdminLogin;


    /**
     * isAdminLogin describes the viewer, not any row, and selects which of the two visibility
     * branches in convert applies.
     */
    public UserAdapter(Context context, ArrayList<OneServerUserDevice> listData, boolean isAdminLogin) {
        super(R.layout.item_listview_user, listData);
        this.context = context;
        this.isAdminLogin = isAdminLogin;
        loginSession = LoginManage.getInstance().getLoginSession();
    }

    @Override
    protected void convert(BaseViewHolder helper, OneServerUserDevice item) {

        // A new holder is filled on each bind; it only groups the views looked up through helper
        // for this call and is not stored anywhere.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mLayoutItem = helper.getView(R.id.layout_item_user_list);
        viewHolder.mUserAvatar = helper.getView(R.id.iv_user_avatar);
        viewHolder.mUserClientBtn = helper.getView(R.id.btn_user_client);
        viewHolder.mUserName = helper.getView(R.id.tv_user_name);
        viewHolder.mUserCreateTime = helper.getView(R.id.tv_user_create_time);
        viewHolder.mIsAdminTag = helper.getView(R.id.tv_is_admin);

        String avatarUrl = OneDeviceApi.getAvatarUrl(loginSession, item.getUid());
        String platName = item.getPlatName();
        String username = item.getUserInfo().getUsername();
        String uid = item.getUid();
        Log.d(TAG, "convert: name##" + platName + "///" + username + "//" + uid);

        boolean isAdmin = item.isAdmin();
        boolean isDelete = item.isDelete();
        // Both branches set the button and the tag, because a recycled row still carries the state
        // of the user it showed before. An admin viewer sees the client button on non-admin rows
        // and the admin badge on admin rows; any other viewer never sees the button and sees the
        // badge only on admin rows.
        if (isAdminLogin) {
            // Shown up front, then hidden again just below for non-admin rows.
            viewHolder.mIsAdminTag.setVisibility(View.VISIBLE);
            if (!isAdmin) {
                viewHolder.mUserClientBtn.setVisibility(View.VISIBLE);
                viewHolder.mIsAdminTag.setVisibility(View.GONE);
            } else {
                viewHolder.mUserClientBtn.setVisibility(View.GONE);
                viewHolder.mIsAdminTag.setText(R.string.txt_admin);
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.selector_button_lenovo_orange);
                viewHolder.mIsAdminTag.setBackground(drawable);
            }
        } else {
            viewHolder.mUserClientBtn.setVisibility(View.GONE);
            if (!isAdmin) {
                viewHolder.mIsAdminTag.setVisibility(View.GONE);
            } else {
                viewHolder.mIsAdminTag.setVisibility(View.VISIBLE);
                viewHolder.mIsAdminTag.setText(R.string.txt_admin);
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.selector_button_lenovo_orange);
                viewHolder.mIsAdminTag.setBackground(drawable);
            }
        }

        // Name fallback order is platform name, then username, then uid. Deleted users get the
        // txt_has_logout string appended, so a deleted user "alice" shows as "alice" followed by
        // that text.
        if (!EmptyUtils.isEmpty(platName)) {
            if (isDelete) {
                viewHolder.mUserName.setText(platName + context.getString(R.string.txt_has_logout));
            } else {
                viewHolder.mUserName.setText(platName);
            }
        } else if (!EmptyUtils.isEmpty(username)) {
            if (isDelete) {
                viewHolder.mUserName.setText(username + context.getString(R.string.txt_has_logout));
            } else {
                viewHolder.mUserName.setText(username);
            }
        } else {
            if (isDelete) {
                viewHolder.mUserName.setText(uid + context.getString(R.string.txt_has_logout));
            } else {
                viewHolder.mUserName.setText(uid);
            }
        }


        // A remote avatar skips Glide's disk cache, so it is fetched again unless still in memory,
        // and avatar_1 is shown if loading fails. With no URL, avatar_1 is loaded directly with
        // the same circular crop.
        if (!EmptyUtils.isEmpty(avatarUrl)) {
            Glide.with(context)
                    .load(avatarUrl)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop())
                            .error(R.drawable.avatar_1)
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(viewHolder.mUserAvatar);
        } else {
            Glide.with(context)
                    .load(R.drawable.avatar_1)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(viewHolder.mUserAvatar);
        }

        // createAt is treated as seconds and scaled to milliseconds. The cast to long comes before
        // the multiply, so the product is computed in long, and 1700000000 seconds becomes
        // 1700000000000 ms without int overflow.
        String timeStr = FileUtils.formatTime((long) item.getCreateAt() * 1000, "yyyy-MM-dd HH:mm:ss");
        viewHolder.mUserCreateTime.setText(timeStr);
    }


    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes whenever items above it are inserted
        // or removed.
        return position;
    }

    static class ViewHolder {
        RelativeLayout mLayoutItem;
        ImageView mUserAvatar;
        TextView mIsAdminTag;
        ImageView mUserClientBtn;
        TextView mUserName;
        TextView mUserCreateTime;
    }


}
