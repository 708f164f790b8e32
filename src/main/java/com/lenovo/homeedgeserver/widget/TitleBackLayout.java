/*
 * Title bar view that inflates one layout into itself and switches between a normal navigation bar
 * and a multi-select bar. Construction inflates the layout, caches each child view it uses and
 * hides the VIP icon, turn icon, date and select bar. The public methods then set text, images,
 * visibility and click listeners on those cached children. Select mode is driven from outside:
 * showSelectedView swaps the two bars, updateCount feeds item counts into the select bar, and an
 * OnFileSelectListener receives the cancel and select-all clicks.
 */
package com.lenovo.homeedgeserver.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lenovo.homeedgeserver.R;

public class TitleBackLayout extends LinearLayout {

    /**
     * Card wrapping the bar; its elevation is what setShadowRadius changes.
     */
    private CardView mFpShadowLayout;
    //左侧返回按钮
    private TextView mBackTxt;
    private ImageView mBackIBtn;
    private TextView mTitleTxt;
    private ImageView mUploadIBtn;
    private ImageView mTransIBtn;
    /**
     * Normal navigation bar; it is hidden while the select bar is shown, and setBackground colours
     * only this bar.
     */
    private LinearLayout mRootLayout;
    private final Context mContext;

    private TextView mNameTv;
    private ImageView mUserPhoto;
    private TextView mPhoneTv;
    private TextView mRightTxt;
    private ImageView mVipIcon;
    private TextView mSpaceTv;
    private ProgressBar mProgress;
    private LinearLayout mContentLayout;
    private ImageView mTurnIcon;
    private TextView mIsAdminTv;
    private TextView mDateTv;
    private ImageView mArrowIv;
    /**
     * Select bar holding the count text and the cancel and select-all buttons; it is visible only
     * in select mode.
     */
    private RelativeLayout mSelectedLayout;
    private LinearLayout mTitleLayout;
    private TextView mTitleLine1;
    private TextView mTitleLine2;
    private TextView mTerminalNameTv;
    /**
     * Mirrors the last showSelectedView call so callers can ask whether select mode is on.
     */
    private boolean isSelectView = false;
    private TextView mCountTv;
    private OnFileSelectListener mListener;
    /**
     * These two counts come from the last updateCount call; before any call, 0 compared with -1
     * makes the select-all button report true.
     */
    private int totalCount = 0;
    private int selectCount = -1;
    private Button mSelectBtn;

    public TitleBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initTitleLayout();
    }

    public TitleBackLayout(Context context) {
        super(context);
        this.mContext = context;
        initTitleLayout();
    }

    public void setArrowVisible(int visibility) {
        mArrowIv.setVisibility(visibility);
    }

    public void setArrowButtonRes(int resid) {
        mArrowIv.setImageResource(resid);
    }

    /**
     * Calls onDismiss only when asked to and a listener is set; showSelectedView passes the flag
     * through so the cancel button, which has already notified the listener, does not notify it a
     * second time.
     */
    private void dismiss(boolean isInvokeListener) {
        if (isInvokeListener && null != mListener) {
            mListener.onDismiss();
        }
    }

    private void initTitleLayout() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById lookups below search this view's own tree.
        inflater.inflate(R.layout.layout_title_back, this);
        mFpShadowLayout = findViewById(R.id.layout_shadow);
        mTitleTxt = findViewById(R.id.txt_title);
        mBackTxt = findViewById(R.id.txt_tv_back);
        mBackIBtn = findViewById(R.id.ibtn_back);
        mUploadIBtn = findViewById(R.id.ibtn_title_upload);
        mTransIBtn = findViewById(R.id.ibtn_title_trans);
        mRootLayout = findViewById(R.id.layout_nav);
        mRightTxt = findViewById(R.id.tv_title_right);
        mContentLayout = findViewById(R.id.layout_content);
        mNameTv = findViewById(R.id.tv_name);
        mSpaceTv = findViewById(R.id.tv_space);
        mDateTv = findViewById(R.id.tv_date);
        mUserPhoto = findViewById(R.id.user_photo);
        mVipIcon = findViewById(R.id.vip_icon);
        mPhoneTv = findViewById(R.id.tv_phone);
        mIsAdminTv = findViewById(R.id.tv_is_admin);
        mTurnIcon = findViewById(R.id.iv_icon_turn);
        mProgress = findViewById(R.id.space_progress);
        mArrowIv = findViewById(R.id.iv_right_arrow);
        mSelectedLayout = findViewById(R.id.layout_select);
        mTitleLayout = findViewById(R.id.nav_title);
        mTitleLine1 = findViewById(R.id.title_line1);
        mTitleLine2 = findViewById(R.id.title_line2);
        mTerminalNameTv = findViewById(R.id.tv_title_terminal_name);
        // Optional parts start hidden; callers show them through the matching visibility methods.
        mVipIcon.setVisibility(GONE);
        mTurnIcon.setVisibility(GONE);
        mDateTv.setVisibility(GONE);

        mSelectedLayout.setVisibility(View.GONE);
        mCountTv = findViewById(R.id.text_count);
        Button cancelBtn = findViewById(R.id.btn_select_cancel);
        mSelectBtn = findViewById(R.id.btn_select_all);
        // Cancel notifies the listener first, then leaves select mode with the listener flag false
        // so onDismiss is not fired twice; with no listener set, the click does nothing, not even
        // leave select mode.
        cancelBtn.setOnClickListener(view -> {
            if (null != mListener) {
                mListener.onDismiss();
                showSelectedView(false, false);
            }
        });
        // Passes true while not every item is selected, meaning select all, and false when all
        // are, meaning clear; after updateCount(10, 3) it passes true, after updateCount(10, 10)
        // it passes false, matching the button text set there.
        mSelectBtn.setOnClickListener(view -> {
            if (null != mListener) {
                mListener.onSelect(totalCount > selectCount);
            }
        });
    }

    public boolean isSelectView() {
        return isSelectView;
    }

    public void addArrButtonClickListener(OnClickListener listener) {
        mArrowIv.setOnClickListener(listener);
    }

    public void setTerminalNameTvRes(int resid) {
        mTerminalNameTv.setText(resid);
    }

    public void setTerminalNameTvRes(String resid) {
        mTerminalNameTv.setText(resid);
    }

    public void setTitleLineVisible(boolean visible) {
        int visibility = GONE;
        if (visible) {
            visibility = VISIBLE;
        }
        mTitleLine1.setVisibility(visibility);
        mTitleLine2.setVisibility(visibility);
    }

    public void addLayoutListener(OnClickListener listener) {
        mContentLayout.setOnClickListener(listener);
    }

    public void setTurnIconVisible(boolean isVisible) {
        mTurnIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setTurnIconVisible(int visible) {
        mTurnIcon.setVisibility(visible);
    }

    public void setNameTvRes(int resid) {
        mNameTv.setText(resid);
    }

    public void setNameTvRes(String str) {
        mNameTv.setText(str);
    }

    public void setPhoneTvRes(int resid) {
        mPhoneTv.setText(resid);
    }

    public void setPhoneTvRes(String str) {
        mPhoneTv.setText(str);
    }

    public void setIsAdminTvRes(int resid) {
        mIsAdminTv.setText(resid);
    }

    public void setIsAdminTvRes(String str) {
        mIsAdminTv.setText(str);
    }

    public void setDateTvRes(int resid) {
        mDateTv.setText(resid);
    }

    public void setDateTvRes(String str) {
        mDateTv.setText(str);
    }

    public void setDateTvVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        mDateTv.setVisibility(visibility);
    }

    public void setSpaceTvRes(int resid) {
        mSpaceTv.setText(resid);
    }

    public void setSpaceTvColor(int color) {
        mSpaceTv.setTextColor(color);
    }

    public void setSpaceTvRes(String str) {
        mSpaceTv.setText(str);
    }

    public void setProgress(int progress) {
        mProgress.setProgress(progress);
    }

    /**
     * The value goes to the card elevation, not to a corner radius.
     */
    public void setShadowRadius(float radius) {
        mFpShadowLayout.setCardElevation(radius);
        mFpShadowLayout.setCardElevation(radius);
    }

    public void setLeftTxt(int resid) {
        mBackTxt.setText(resid);
    }

    public void setSpaceProgressVisible(boolean visible) {
        mProgress.setVisibility(visible ? VISIBLE : GONE);
    }

    //设置顶部点击事件
    public void addTitleClickListener(OnClickListener listener) {
        mTitleLayout.setOnClickListener(listener);
    }

    public void addLeftTextOnClickListener(OnClickListener listener) {
        mBackTxt.setOnClickListener(listener);
    }

    public void setVipIcon(int resid) {
        mVipIcon.setImageResource(resid);
    }

    public void setVipIconVisible(boolean visible) {
        mVipIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void addVipIconListener(OnClickListener listener) {
        mVipIcon.setOnClickListener(listener);
    }

    public void setContentLayoutVisible(boolean visible) {
        mContentLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void addUserPhotoListener(OnClickListener listener) {
        mUserPhoto.setOnClickListener(listener);
    }

    public void setLeftTextOnClickListener(OnClickListener listener) {
        mBackTxt.setOnClickListener(listener);
    }

    public void setLeftTextVisible(boolean visible) {
        int visibility = GONE;
        if (visible) {
            visibility = VISIBLE;
        }
        mBackTxt.setVisibility(visibility);
    }

    public void setLeftTextVisible(int visible) {
        mBackTxt.setVisibility(visible);
    }

    public void addRightTxtClickListener(OnClickListener listener) {
        mRightTxt.setOnClickListener(listener);
    }

    /**
     * Takes a colour resource id and resolves it through the context, whereas setTitleColor and
     * setSpaceTvColor take an already resolved colour value.
     */
    public void setRightTxtColor(int resid) {
        mRightTxt.setTextColor(ContextCompat.getColor(mContext, resid));
    }

    public void setRightTxtVisible(int visible) {
        mRightTxt.setVisibility(visible);
    }

    /**
     * Size is in raw pixels, so callers must convert from dp or sp themselves.
     */
    public void setNameSize(int size) {
        mNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void addTransClickListener(OnClickListener listener) {
        mTransIBtn.setOnClickListener(listener);
    }

    public void setTransBtnVisible(int visible) {
        mTransIBtn.setVisibility(visible);
    }

    public void setTransBtnClickable(boolean enable) {
        mTransIBtn.setClickable(enable);
    }

    public void setTransButtonRes(int resid) {
        mTransIBtn.setImageResource(resid);
    }

    public void setTitleColor(int color) {
        mTitleTxt.setTextColor(color);
    }

    public void addUploadClickListener(OnClickListener listener) {
        mUploadIBtn.setOnClickListener(listener);
    }

    public void setUploadBtnVisible(int visible) {
        mUploadIBtn.setVisibility(visible);
    }

    public void setUploadBtnClickable(boolean enable) {
        mUploadIBtn.setClickable(enable);
    }

    public void setUploadButtonRes(int resid) {
        mUploadIBtn.setImageResource(resid);
    }

    public void addBackClickListener(OnClickListener listener) {
        mBackIBtn.setOnClickListener(listener);
    }

    /**
     * Toggles both the back icon and the back text, whereas setBackBtnVisible toggles only the
     * icon.
     */
    public void setBackVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        mBackIBtn.setVisibility(visibility);
        mBackTxt.setVisibility(visibility);
    }

    public void setBackTitle(int resid) {
        mBackTxt.setText(resid);
    }

    public void setBackBtnVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        mBackIBtn.setVisibility(visibility);
    }

    /**
     * Takes a colour resource id, resolved through the context, and applies it only to the
     * navigation bar, not to this whole view or the select bar.
     */
    public void setBackground(int resid) {
        mRootLayout.setBackgroundColor(ContextCompat.getColor(mContext , resid));
    }

    public void setBackBtnRes(int resid) {
        mBackIBtn.setImageResource(resid);
    }

    public void setRightTxt(int resid) {
        mRightTxt.setText(resid);
    }

    public void setRightTxt(String str) {
        mRightTxt.setText(str);
    }

    public void setTitle(int resid) {
        mTitleTxt.setText(resid);
    }

    public void setTitle(String str) {
        mTitleTxt.setText(str);
    }

    /**
     * Loads the avatar from a URL cropped to a circle, writing nothing to the disk cache and
     * showing the default avatar drawable if the load fails; exceptions thrown while starting the
     * request are printed and swallowed.
     */
    public void setUserPhoto(String url) {
        try {
            Glide.with(this)
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()).error(R.drawable.avatar_1).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(mUserPhoto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the URL overload, this one uses the full disk cache strategy, has no error drawable
     * and no try block, so exceptions from starting the request reach the caller.
     */
    public void setUserPhoto(Bitmap bitmap) {
        Glide.with(this)
                .load(bitmap)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(mUserPhoto);
    }

    /**
     * With isImage true the resource is circle-cropped and cached like the other overloads; with
     * false it is loaded as is, without crop or cache options.
     */
    public void setUserPhoto(boolean isImage, int resid) {
        try {
            if (isImage) {
                Glide.with(this)
                        .load(resid)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()).diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(mUserPhoto);
            } else {
                Glide.with(this)
                        .load(resid).into(mUserPhoto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnUploadClickListener(OnClickListener listener) {
        mUploadIBtn.setOnClickListener(listener);
    }

    public void setOnBackClickListener(OnClickListener listener) {
        mBackIBtn.setOnClickListener(listener);
    }

    public void setOnRightTxtClickListener(OnClickListener listener) {
        mRightTxt.setOnClickListener(listener);
    }

    /**
     * Sets the listener on the trans button, the same target as addTransClickListener.
     */
    public void setOnRightClickListener(OnClickListener listener) {
        mTransIBtn.setOnClickListener(listener);
    }

    /**
     * Makes the back icon finish the given activity; a null activity leaves any existing back
     * listener in place.
     */
    public void setOnClickBack(Activity activity) {
        if (activity != null) {
            mBackIBtn.setOnClickListener(view -> {
                activity.finish();
            });

        }
    }

    /**
     * Short form that notifies the listener when leaving select mode.
     */
    public void showSelectedView(boolean isSelectedView) {
        showSelectedView(isSelectedView, true);
    }

    /**
     * Entering select mode hides the navigation bar and shows the select bar; leaving does the
     * reverse and, when isInvokeListener is true, calls onDismiss through dismiss. Entering never
     * calls the listener.
     */
    public void showSelectedView(boolean isSelectedView, boolean isInvokeListener) {
        this.isSelectView = isSelectedView;
        if (isSelectedView) {
            mRootLayout.setVisibility(GONE);
            mSelectedLayout.setVisibility(VISIBLE);
        } else {
            mRootLayout.setVisibility(VISIBLE);
            mSelectedLayout.setVisibility(GONE);
            dismiss(isInvokeListener);
        }
    }

    public void setOnSelectListener(OnFileSelectListener mLis) {
        this.mListener = mLis;
    }

    /**
     * Stores both counts for the select-all click and picks the button text: equal counts show the
     * select-none text, otherwise select-all; equal counts include 0 and 0, so an empty list shows
     * select-none.
     */
    public void updateCount(int totalItemCount, int selectedCount) {
        this.totalCount = totalItemCount;
        this.selectCount = selectedCount;
        mSelectBtn.setText(totalItemCount == selectedCount ?
                R.string.panel_select_none : R.string.panel_select_all);
        // The resource string is used as a format pattern with one string argument; a zero or
        // negative selected count is shown as 0, so updateCount(5, -1) displays 0 while still
        // storing -1.
        String numberStr = getResources().getString(R.string.panel_selected_item);
        if (selectedCount <= 0) {
            mCountTv.setText(String.format(numberStr, String.valueOf(0)));
        } else {
            mCountTv.setText(String.format(numberStr, String.valueOf(selectedCount)));
        }
    }


    /**
     * Callback for the select bar: onDismiss when select mode ends with notification, onSelect
     * with true for select all and false for select none.
     */
    public interface OnFileSelectListener {
        void onDismiss();

        void onSelect(boolean selected);
    }
}
