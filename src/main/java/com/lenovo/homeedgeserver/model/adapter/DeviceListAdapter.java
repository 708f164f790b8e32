/*
 * Binds device rows with a name and a login button whose label and style depend on the mode. In
 * change mode, set by setIsChange, the row whose serial equals the one given to setmCurDeviceSn is
 * shown as the current login with a non-clickable button, and other rows offer switching. Outside
 * change mode every row offers a plain login. Both setters only store values, so the caller must
 * refresh the list to see them.
 */
package com.lenovo.homeedgeserver.model.adapter;

import android.content.Context;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.db.bean.DeviceInfo;
import com.lenovo.homeedgeserver.utils.EmptyUtils;

import java.util.List;

public class DeviceListAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {

    private final Context mContext;
    private String mCurDeviceSn;
    private boolean isChange = false;

    public DeviceListAdapter(Context context, int layoutResId, @Nullable List<DeviceInfo> data) {
        super(layoutResId, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceInfo item) {
        int mainColor = ContextCompat.getColor(mContext, R.color.main_color);
        int whiteColor = ContextCompat.getColor(mContext, R.color.white);
        String deviceName = item.getName();

        // An empty device name falls back to the app name.
        deviceName = EmptyUtils.isEmpty(deviceName) ? mContext.getString(R.string.app_name) : deviceName;
        helper.setText(R.id.tv_device_name, deviceName);

        if (isChange) {
            Button deviceBtn = helper.getView(R.id.btn_login_device);
            // A null current serial matches no row, so every row then offers switching.
            if (item.getSn().equals(mCurDeviceSn)) {
                deviceBtn.setClickable(false);
                helper.setText(R.id.btn_login_device, R.string.device_cur_login);
                helper.setTextColor(R.id.btn_login_device, whiteColor);
                helper.setBackgroundResource(R.id.btn_login_device, R.drawable.bg_button_device_disable);
                // Returning here skips the main-color styling below, which keeps the disabled look
                // on the current device row.
                return;
            } else {
                // Clickability is restored because a recycled holder may have shown the current
                // device before.
                deviceBtn.setClickable(true);
                helper.setText(R.id.btn_login_device, R.string.device_change_login);
            }
        } else {
            helper.setText(R.id.btn_login_device, R.string.device_user_login);
        }
        helper.setTextColor(R.id.btn_login_device, mainColor);
        helper.setBackgroundResource(R.id.btn_login_device, R.drawable.bg_button_cancel);

    }

    public void setIsChange(boolean isChange) {
        this.isChange = isChange;
    }

    public void setmCurDeviceSn(String mCurDeviceSn) {
        this.mCurDeviceSn = mCurDeviceSn;
    }
}
