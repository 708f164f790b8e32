/*
 * Builds a full-screen popup that shows a grid of six upload categories and sends a tapped cell
 * either to a WeChat screen or to the host activity's upload screen. The constructor inflates the
 * layout, wires the close handlers, prepares fade animations and immediately requests disk space.
 * The grid gets its item click listener only when that request succeeds with usage below 90%, so
 * until then taps on cells do nothing. showPopupCenter shows the window under the status area and
 * runs the entrance animation through showTypeView. dismiss plays the exit fade and closes the
 * window, and the end of the fade notifies the dismiss listener and hides the backdrop.
 */
package com.lenovo.homeedgeserver.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.system.GetDiskSpaceOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileTypeItem;
import com.lenovo.homeedgeserver.model.phone.LocalFileType;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.main.backup.WeChatActivity;
import com.lenovo.homeedgeserver.utils.BarHeightUtils;
import com.lenovo.homeedgeserver.utils.Utils;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;

import java.util.ArrayList;

/**
 * Desc: 上传类型选择界面.
 */

public class SelectManageTypeView {

    private static final String TAG = SelectManageTypeView.class.getSimpleName();

    /**
     * The order is significant: doUploadActivity maps the clicked position to an action by index,
     * not by the item's type.
     */
    private final ArrayList<FileTypeItem> itemList = new ArrayList<>();
    /**
     * Set once in the constructor and passed unchanged to both the WeChat screen and the upload
     * screen.
     */
    private final boolean isFromBoxPage; //是否是从保险箱页面跳转
    private GridView mGridView;
    private RelativeLayout mBackLayout;
    private ImageView mClose;
    private Animation mInAnim;
    private Animation mOutAnim;
    private PopupWindow mPopupMenu;
    private MyBaseActivity context;
    private PopupWindow.OnDismissListener listener;
    /**
     * Set true by showTypeView only when a login session exists, and set false by dismiss.
     */
    private boolean isShow = false;
    private int redColor;
    private int textMainColor;
    private TextView mDiskSpaceTv;
    /**
     * This is the default grid handler, but it is attached only inside the disk-space success
     * callback. Replacing it with setOnItemClickListener therefore takes effect only if done
     * before that callback runs.
     */
    private AdapterView.OnItemClickListener manageListener = (parent, view, position, id) -> {
        //跳转到具体的上传界面
        doUploadActivity(position);
        dismiss();
    };


    public SelectManageTypeView(MyBaseActivity context) {
        this.context = context;
        redColor = ContextCompat.getColor(context, R.color.red);
        textMainColor = ContextCompat.getColor(context, R.color.text_main_color);
        // Relies on the activity's toString output containing its class name, as Object's default
        // toString does.
        isFromBoxPage = context.toString().contains("SafeBoxFileActivity");//判断是否是保险箱页面跳转过来的

        itemList.add(new FileTypeItem(R.string.file_type_pic, R.drawable.upload_icon_pic, R.drawable.upload_icon_pic, LocalFileType.PICTURE));
        itemList.add(new FileTypeItem(R.string.file_type_video, R.drawable.upload_icon_video, R.drawable.upload_icon_video, LocalFileType.VIDEO));
        itemList.add(new FileTypeItem(R.string.file_type_audio, R.drawable.upload_icon_music, R.drawable.upload_icon_music, LocalFileType.AUDIO));
        itemList.add(new FileTypeItem(R.string.item_type_doc, R.drawable.upload_icon_file, R.drawable.upload_icon_file, LocalFileType.DOC));
        itemList.add(new FileTypeItem(R.string.upload_type_other, R.drawable.upload_icon_other, R.drawable.upload_icon_other, LocalFileType.OTHER));
        // The WeChat cell reuses LocalFileType.OTHER, so the click path tells it apart by its
        // position (5), not by its type.
        itemList.add(new FileTypeItem(R.string.item_type_wechat, R.drawable.upload_icon_wechat, R.drawable.upload_icon_wechat, LocalFileType.OTHER));

        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_manage_type, null);

        //硬盘空间
        mDiskSpaceTv = contentView.findViewById(R.id.tv_space_disk);
        // The result arrives through a listener that writes to mDiskSpaceTv, which is looked up
        // just above, and attaches the grid's click listener.
        getDiskSpace();
        mBackLayout = contentView.findViewById(R.id.layout_menu);//全屏布局
        // Tapping anywhere on the full-screen backdrop closes the menu, the same as the close
        // icon.
        mBackLayout.setOnClickListener(v -> dismiss());
        PopupMenuAdapter popupMenuAdapter = new PopupMenuAdapter();

        //上传列表
        mGridView = contentView.findViewById(R.id.grid_view);
        mGridView.setAdapter(popupMenuAdapter);
        mGridView.setFocusableInTouchMode(true);
        mGridView.setFocusable(true);

        //关闭按钮.
        mClose = contentView.findViewById(R.id.iv_close);
        mClose.setOnClickListener(v -> dismiss());

        //初始化，入场动画
        mInAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_appear);
        // The duration set here overrides the one in the animation resource.
        mInAnim.setDuration(300);

        //退场动画
        mOutAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_disappear);
        mOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onDismiss();
                }
                // The backdrop is hidden only after the fade finishes, so the fade stays visible.
                // The dismiss listener is also called from this animation callback, not from the
                // PopupWindow's own dismiss.
                mBackLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mOutAnim.setDuration(300);

        mPopupMenu = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mPopupMenu.setAnimationStyle(R.style.popwin_anim_style);
        mPopupMenu.setTouchable(true);
        // 这个是为了点击"返回Back"也能使其消失，并且并不会影响你的背景
        mPopupMenu.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
    }

    /**
     * 跳转到具体的上传界面
     */
    private void doUploadActivity(int position) {
        // The default used for any position not matched below; position 4 keeps it.
        LocalFileType type = LocalFileType.PRIVATE;
        if (position == 0) {
            type = LocalFileType.PICTURE;
        } else if (position == 1) {
            type = LocalFileType.VIDEO;
        } else if (position == 2) {
            type = LocalFileType.AUDIO;
        } else if (position == 3) {
            type = LocalFileType.DOC;
        } else if (position == 5) {
            // Position 5 is the WeChat cell. It opens its own screen and returns early, so
            // gotoUploadActivity is never reached.
            Intent wechat = new Intent(context, WeChatActivity.class);
            //是否是从保险箱主页跳转
            wechat.putExtra("isFromBoxPage", isFromBoxPage);
            context.startActivity(wechat);
            return;
        }

        // Positions 0–3 arrive here with the matching LocalFileType, together with the safe-box
        // flag.
        context.gotoUploadActivity(type, isFromBoxPage);
    }


    /**
     * With no login session, no request is made: the label keeps its inflated text and the grid
     * never gets a click listener.
     */
    private void getDiskSpace() {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession == null) {
            return;
        }

        GetDiskSpaceOneDeviceApi api = new GetDiskSpaceOneDeviceApi(loginSession);
        api.setOnGetDiskSpaceListener(new GetDiskSpaceOneDeviceApi.OnGetDiskSpaceListener() {
            @Override
            public void onStart(String requestId) {

            }

            @Override
            public void onSuccess(String requestId, long bytesTotal, long bytesUsed, long bytesFree) {

                // The label always shows free space, formatted by Utils.formatSize, whatever the
                // usage branch.
                String size = Utils.formatSize(bytesFree);

                // A total of zero is treated like a failure. Handling it here also keeps the usage
                // division below from dividing by zero.
                if (bytesTotal != 0) {
                    mDiskSpaceTv.setTextColor(textMainColor);
                    // This gives integer percent used, truncated. For example, used 45 of total 50
                    // gives 4500 / 50 = 90, which disables the grid. Used 5 of 1000 gives 500 /
                    // 1000 = 0.
                    int usage = (int) (bytesUsed * 100 / bytesTotal);
                    // The below-1% branch and the final else branch do the same thing; only usage
                    // of 90% or more behaves differently.
                    if (usage < 1) {
                        //已用容量不足1%，文件管理按钮可用
                        mGridView.setOnItemClickListener(manageListener);
                        mDiskSpaceTv.setText(String.format("%s%s", context.getResources().getString(R.string.upload_select_space),
                                size));
                        mDiskSpaceTv.setTextColor(textMainColor);
                    } else if (usage >= 90) {//容量不足
                        //可用容量小于10%,文件管理按钮不可用
                        mDiskSpaceTv.setText(String.format("%s%s%s",
                                context.getResources().getString(R.string.upload_select_space),
                                size,
                                context.getResources().getString(R.string.tips_disk_space_not_enough)));
                        // In this branch no click listener is set, so the grid stays inert and the
                        // space text turns red with the warning string appended.
                        mDiskSpaceTv.setTextColor(redColor);
                    } else {
                        mGridView.setOnItemClickListener(manageListener);
                        mDiskSpaceTv.setText(String.format("%s%s",
                                context.getResources().getString(R.string.upload_select_space),
                                size));
                        mDiskSpaceTv.setTextColor(textMainColor);
                    }
                } else {
                    mDiskSpaceTv.setText(R.string.tip_disk_space_failure);
                    mDiskSpaceTv.setTextColor(redColor);
                }
            }

            @Override
            public void onFailure(String requestId, int httpCode, String errorMsg) {
                // On failure the user sees a toast built from the HTTP code and message, and the
                // label shows red failure text. The grid stays without a listener.
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(httpCode, errorMsg));
                mDiskSpaceTv.setText(R.string.tip_disk_space_failure);
                mDiskSpaceTv.setTextColor(redColor);
            }
        });
        api.getSpace();
    }

    private void rotateCloseAnim(View view) {
        // Rotates the close icon from 90° back to 0° about its centre. setFillAfter keeps the
        // final angle once the animation ends.
        Animation mEmitterRotation = new RotateAnimation(90, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mEmitterRotation.setFillAfter(true);
        mEmitterRotation.setDuration(300);
        mEmitterRotation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(mEmitterRotation);
    }

    private void rotateOpenAnim(View view) {
        // This is the reverse of rotateCloseAnim. It turns the icon to 90° over 400 ms and holds
        // it there, so the two calls must alternate for the icon to return to rest.
        Animation mEmitterRotation = new RotateAnimation(0, 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mEmitterRotation.setFillAfter(true);
        mEmitterRotation.setDuration(400);
        mEmitterRotation.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(mEmitterRotation);
    }

    /**
     * The animations run and the flag is cleared even when the window is not showing. Only the
     * PopupWindow.dismiss call is guarded.
     */
    public void dismiss() {
        rotateCloseAnim(mClose);
        mBackLayout.startAnimation(mOutAnim);

        isShow = false;

        if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mPopupMenu.dismiss();
        }
    }

    public boolean isShow() {
        return isShow;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.listener = listener;
    }

    /**
     * This replaces the handler stored in manageListener. The grid picks it up only if the
     * disk-space success callback has not already attached the previous one.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.manageListener = listener;
    }

    /**
     * The popup's height is the decor view height minus the status area and the navigation bar,
     * and it is placed just below the status area. For example, a decor of 2400 with top 80 and a
     * bar of 120 gives a height of 2200, shown at y = 80.
     */
    public void showPopupCenter(View parent) {
        showTypeView();

        Rect rect = new Rect();
        Window window = context.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int topHeight = rect.top;
        int navigationBarHeight = BarHeightUtils.getNavigationBarHeightIfRoom(context);
        mPopupMenu.setHeight(window.getDecorView().getMeasuredHeight() - topHeight - navigationBarHeight);

        mPopupMenu.showAtLocation(parent, Gravity.TOP, 0, topHeight);
        //此处必须设置getFocusable 为true,否则点击返回键无反应。
        mPopupMenu.setFocusable(true);
        //点击外部区域时菜单收回
        mPopupMenu.setOutsideTouchable(true);
        // The focus and outside-touch changes are made after showAtLocation, so update() is needed
        // to apply them to the window that is already showing.
        mPopupMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupMenu.update();
    }

    public void showTypeView() {
        //未登录的情况下，不会现在该对话框
        if (LoginManage.getInstance().getLoginSession() == null) {
            return;
        }

        // 入场动画
        mBackLayout.startAnimation(mInAnim);
        // 设置父元素可见
        mBackLayout.setVisibility(View.VISIBLE);

        // 开始修改icon顺时针旋转90度
        rotateOpenAnim(mClose);

        isShow = true;
    }

    /**
     * Backs the grid directly from itemList. Item ids are simply positions, which matches the
     * index-based dispatch in doUploadActivity.
     */
    private final class PopupMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // New rows are inflated without a parent and given a ViewHolder tag; recycled rows
                // reuse the tag, so the findViewById lookups run only once per row view.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_popup, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);

                viewHolder.mTypeTxt = convertView.findViewById(R.id.txt_type);
                viewHolder.mIconImageView = convertView.findViewById(R.id.iv_icon);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            FileTypeItem item = itemList.get(position);
            viewHolder.mTypeTxt.setText(item.getTitle());

            // Set icon
            StateListDrawable drawable = new StateListDrawable();
            Drawable normal = ContextCompat.getDrawable(context, item.getNormalIcon());
            Drawable pressed = ContextCompat.getDrawable(context, item.getPressedIcon());
            // StateListDrawable uses the first state set that matches, so selected and pressed are
            // listed first. The empty set comes last as the fallback for the normal icon.
            drawable.addState(new int[]{android.R.attr.state_selected}, pressed);
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
            drawable.addState(new int[]{}, normal);
            viewHolder.mIconImageView.setImageDrawable(drawable);

            return convertView;
        }

        private final class ViewHolder {
            ImageView mIconImageView;
            TextView mTypeTxt;
        }
    }
}
