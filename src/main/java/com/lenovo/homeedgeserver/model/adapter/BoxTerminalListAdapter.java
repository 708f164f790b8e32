/*
 * Binds terminal entries to rows that show a display name, a masked account and a circular PC or
 * phone icon. Fixed placeholder texts appear when the name or account is empty.
 */
package com.lenovo.homeedgeserver.model.adapter;

import android.content.Context;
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

public class BoxTerminalListAdapter extends BaseQuickAdapter<BoxTerminalBean, BaseViewHolder> {

  private static final String TAG = "BoxTerminalListAdapter";
  private final Context context;
  public boolean isSelectMode = false;

  public BoxTerminalListAdapter(Context cTx, ArrayList<BoxTerminalBean> boxTerminalBeanList,
          ArrayList<BoxTerminalBean> data) {
    super(R.layout.item_listview_box_terminal, boxTerminalBeanList);
    this.context = cTx;
  }

  /**
   * The item id is just the position, so ids follow the row's place rather than the entry.
   */
  @Override public long getItemId(int position) {
    return position;
  }

  @Override protected void convert(BaseViewHolder helper, BoxTerminalBean data) {
    // A fresh holder is made on each bind only to group the three views; it is not cached.
    ViewHolder holder = new ViewHolder();
    holder.mClientIcon = helper.getView(R.id.iv_client_icon);
    holder.mClientName = helper.getView(R.id.txt_terminal_name);
    holder.mBoxInitAccount = helper.getView(R.id.txt_box_init_no);
    String displayName = data.getDisplayName();
    String boxInitAccount = data.getOuname();
    // 处理账号名称
    String newBoxInitAccount = "";
    if (!EmptyUtils.isEmpty(boxInitAccount)) {
      if (boxInitAccount.contains("@")) {
        String nameStr = boxInitAccount.substring(0, boxInitAccount.lastIndexOf("@"));

        newBoxInitAccount =
                nameStr.substring(0, 1) + "xxxx" + nameStr.substring(nameStr.length() - 1) + boxInitAccount
                        .substring(boxInitAccount.lastIndexOf("@"));
      } else {
        // Other form: keep the first three characters and everything from index 7 on, so
        // "13812345678" becomes "138xxxx5678" and "abcde" becomes "abcxxxx".
        newBoxInitAccount =
                boxInitAccount.substring(0, Math.min(3, boxInitAccount.length())) + "xxxx"
                        + boxInitAccount.substring(Math.min(7, boxInitAccount.length()));
      }
    }
    String client = data.getClient();
    if (!EmptyUtils.isEmpty(displayName)) {
      holder.mClientName.setText(displayName);
    } else {
      holder.mClientName.setText("defaultBoxClientName");
    }

    if (!EmptyUtils.isEmpty(boxInitAccount)) {
      holder.mBoxInitAccount.setText(newBoxInitAccount);
    } else {
      holder.mBoxInitAccount.setText("defaultBoxInitAccount");
    }
    // Only the exact value "win" gets the PC icon; every other client value gets the phone icon,
    // both cropped to a circle by Glide.
    if (client.equals("win")) {
      Glide.with(context).load(R.drawable.icon_client_pc).apply(RequestOptions.bitmapTransform(new CircleCrop()))
        .into(holder.mClientIcon);
    } else {
      Glide.with(context).load(R.drawable.icon_client_phone).apply(RequestOptions.bitmapTransform(new CircleCrop()))
        .into(holder.mClientIcon);
    }
  }

  /**
   * Plain holder grouping the icon, name and account views for one bind.
   */
  static class ViewHolder {
    ImageView mClientIcon;
    TextView mClientName;
    TextView mBoxInitAccount;
  }
}
