/*
 * Binds each home category row to the text and icon resource taken directly from its HomeType
 * item.
 */
package com.lenovo.homeedgeserver.model.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.deviceapi.bean.HomeType;

import java.util.List;

public class HomeFileTypeAdapter extends BaseQuickAdapter<HomeType, BaseViewHolder> {

    public HomeFileTypeAdapter(int layoutResId, @Nullable List<HomeType> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeType item) {
        helper.setText(R.id.tv_item_name, item.getItemText());
        helper.setImageResource(R.id.iv_icon, item.getItemIcon());
    }
}
