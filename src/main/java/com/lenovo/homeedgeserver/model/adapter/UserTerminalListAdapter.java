/*
 * Renders each BoxTerminalBean as a terminal row with a name, a check box and a client icon. The
 * check state is read from mSelectedList, a list the caller passes in and can change; this class
 * only reads it. After changing the selection, the caller must refresh the adapter for the check
 * boxes to update.
 */
package com.lenovo.homeedgeserver.model.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.serverapi.bean.BoxTerminalBean;
import com.lenovo.homeedgeserver.utils.EmptyUtils;

import java.util.ArrayList;

public class UserTerminalListAdapter extends BaseQuickAdapter<BoxTerminalBean, BaseViewHolder> {
    private static final String TAG = UserTerminalListAdapter.class.getSimpleName();
    private final Context context;
    public boolean isSelectMode = false;
    /**
     * Shared with the caller by reference. Membership is tested with contains, so BoxTerminalBean
     * equality decides which rows appear checked.
     */
    private final ArrayList<BoxTerminalBean> mSelectedList;

    public UserTerminalListAdapter(Context context, ArrayList<BoxTerminalBean> listData,
                                   ArrayList<BoxTerminalBean> mSelectedList) {
        super(R.layout.item_listview_user_terminal, listData);
        this.context = context;
        this.mSelectedList = mSelectedList;
    }


    @Override
    protected void convert(BaseViewHolder helper, BoxTerminalBean item) {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.mClientIcon = helper.getView(R.id.iv_client_icon);
        viewHolder.mClientName = helper.getView(R.id.txt_terminal_name);
        viewHolder.checkBox = helper.getView(R.id.cb_select);

        String displayName = item.getDisplayName();
        String client = item.getClient();
        if (!EmptyUtils.isEmpty(displayName)) {
            viewHolder.mClientName.setText(displayName);
        } else {
            // Fixed literal used when displayName is null or empty.
            viewHolder.mClientName.setText("defaultClientName");
        }

        // Set on every bind so a recycled row never keeps the previous item's check state.
        viewHolder.checkBox.setChecked(mSelectedList.contains(item));

        // Only the exact value "win" gets the PC icon; any other client value, "WIN" included,
        // gets the phone icon.
        if (client.equals("win")) {
            Glide.with(context).load(R.drawable.icon_client_pc).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(viewHolder.mClientIcon);
        } else {
            Glide.with(context).load(R.drawable.icon_client_phone).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(viewHolder.mClientIcon);
        }

    }

    @Override
    public long getItemId(int position) {
        // Position used as the id, so ids move when the list changes.
        return position;
    }

    static class ViewHolder {
        ImageView mClientIcon;
        TextView mClientName;
        CheckBox checkBox;
    }

}
