/*
 * Builds and shows one shared custom dialog at a time, keeping it in static fields under the class
 * lock. Each show call dismisses the previous dialog and inflates the dialog layout. It then fills
 * or hides the title, tip, extra view and buttons, and wires listeners that call dismissDialog
 * before calling the caller's DialogCallback. A resource id of -1 or null text hides that part,
 * and hiding a button aligns the button area to the right. forceShow keeps a custom dialog open on
 * confirm until dismissDialog clears it. showLoadingDialog works separately, on a dialog the
 * caller owns.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

public class DialogUtil {
	/**
	 * 线程安全的显示Dialog
	 *
	 */
	private static Dialog dialog = null;
	/**
	 * The view currently placed in extraLayout. A view can have only one parent, so dismissDialog
	 * removes it to let the same view join a later dialog.
	 */
	private static View extraView = null;
	/**
	 * extraLayout and tipLayout point into the most recently built dialog and are replaced on each
	 * show.
	 */
	private static LinearLayout extraLayout = null;
	private static RelativeLayout tipLayout = null;
	/**
	 * Read by OkClickListener; set only by showCustomDialogForced and cleared only by
	 * dismissDialog.
	 */
	static boolean forceShow = false;

	private DialogUtil() {
	}

	/**
	 * Passing -1 for titleResourceId, confirmTextResource or cancelTextResource hides that part,
	 * and a null tipString hides the tip. Buttons use ConfirmClickListener and
	 * NegativeClickListener, and no back-key listener is set here.
	 */
	public synchronized static void showDialog(Context context, int titleResourceId, String tipString, View extra,
			int confirmTextResource, int cancelTextResource, boolean cancelable, DialogCallback callback,
			boolean isConfirmEmphasize) {
		// Dismiss errors are only logged, so the new dialog is still built.
		if (dialog != null) {
			try {
				// 之前的对话框还存在，要将其消除
				dialog.dismiss();// 关闭当前的Dialog
			} catch (Exception e) {
				Logger.e("DialogUtil", e.toString());
			}
			dialog = null;
		}
		extraView = extra;
		// new一个新的dialog  new Dialog(Context context, int theme)
		dialog = new Dialog(context, ResourceUtil.getResIdByName(context,
				"style", "LenovoSDKDialog"));
		dialog.setContentView(ResourceUtil.getResIdByName(context, "layout",
				"com_lenovo_lsf_dialog_lenovo"));

		// 设置对话框的界面
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER); // 设置对话框在屏幕中央
		window.setAttributes(lp);
		// 获取自定义的各个属性
		View middleRelativeLayout = window
				.findViewById(ResourceUtil.getResIdByName(context, "id",
						"lenovodialog_ok_cancel_mid"));
		// 标题栏
		TextView tView = window.findViewById(ResourceUtil
				.getResIdByName(context, "id", "lenovodialog_title"));
		RelativeLayout tLayout = window.findViewById(ResourceUtil.getResIdByName(context, "id", "lenovodialog_titlelayout"));
		TextView cView = window.findViewById(ResourceUtil
				.getResIdByName(context, "id", "lenovodialog_tip"));
		extraLayout = window.findViewById(ResourceUtil
				.getResIdByName(context, "id", "lenovodialog_extralayout"));
		TextView okButton = window.findViewById(ResourceUtil
				.getResIdByName(context, "id", "lenovodialog_ok"));
		TextView negativeButton = window.findViewById(ResourceUtil
				.getResIdByName(context, "id", "lenovodialog_cancel"));
		
		// The same selector highlights whichever button isConfirmEmphasize picks; the other button
		// keeps the layout's color.
		ColorStateList csl = context.getResources().getColorStateList(
				ResourceUtil.getResId(context, "drawable",
						"dialog_button_text_field_focus_selector"));
		if (isConfirmEmphasize) {
			okButton.setTextColor(csl);
		} else {
			negativeButton.setTextColor(csl);
		}

		// 处理各个区域的内容
		if (titleResourceId != -1) {
			tView.setText(titleResourceId);
		} else {
			tLayout.setVisibility(ViewGroup.GONE);
		}
		if (tipString != null) {
			cView.setText(tipString);
		} else {
			cView.setVisibility(ViewGroup.GONE);
		}
		if (extra != null) {
			extraLayout.setVisibility(ViewGroup.VISIBLE);
			extraLayout.addView(extra);
		}
		if (confirmTextResource != -1) {
			okButton.setText(confirmTextResource);
			okButton.setOnClickListener(new ConfirmClickListener(callback));
		} else {
			// Whenever a button is hidden, the middle button area is aligned to the parent's right
			// edge.
			alignToEnd(middleRelativeLayout);
			okButton.setVisibility(ViewGroup.GONE);
		}
		if (cancelTextResource != -1) {
			negativeButton.setText(cancelTextResource);
			negativeButton.setOnClickListener(new NegativeClickListener(callback));
		} else {
			alignToEnd(middleRelativeLayout);
			negativeButton.setVisibility(ViewGroup.GONE);
		}

		dialog.setCancelable(cancelable);// 对话框是否可取消
		// Cancel events reach the callback only when the dialog is cancelable.
		if (cancelable) {
			dialog.setOnCancelListener(new CancelCallbackListener(callback));
		}

		// Failures from show are logged rather than passed to the caller.
		try {
			dialog.show();// 显示对话框
		} catch (Exception e) {
			Logger.e("DialogUtil", e.toString());
		}
	}
	
	/**
	 * Touches no shared state. It makes the caller's dialog non-cancelable, shows it, then swaps
	 * in the loading layout, setting the tip only if that layout has the tip view.
	 */
	public static void showLoadingDialog(Context context, Dialog dialog, String tip) {
		dialog.setCancelable(false);
		dialog.show();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceUtil.getResId(context, "layout", "alert_dialog_doing"), null);
		TextView textView = view.findViewById(ResourceUtil.getResId(context, "id", "iv_progress_dialog_tips"));
		if (textView != null) {
			textView.setText(tip);
		}
		dialog.setContentView(view);
	}

	/**
	 * Unlike showDialog, title here is a string resource name resolved at runtime, and tipString
	 * is a resource id where -1 means none. Back goes through BackKeyListener, and confirm uses
	 * OkClickListener so that forceShow is honored.
	 */
	public synchronized static void showCustomDialog(Context context,
			String title, int tipString, View extra, int confirmTextResource,
			int cancelTextResource, boolean cancelable, DialogCallback callback,
			boolean isConfirmEmphasize) {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				Logger.e("DialogUtil", e.toString());
			}
			dialog = null;
		}

		// A view still attached to the previous dialog's extraLayout must be detached first;
		// otherwise addView below throws because the view already has a parent.
		if (extraLayout != null && extra != null && extra.getParent() != null) {
			extraLayout.removeView(extra);
		}
		extraView = extra;
		dialog = new Dialog(context, ResourceUtil.getResIdByName(context,
				"style", "LenovoSDKDialog"));
		dialog.setContentView(ResourceUtil.getResIdByName(context, "layout",
				"com_lenovo_lsf_dialog_lenovo"));

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);

		if ("country_select_title".equals(title)) {
			// The country picker gets 77.5% of the screen height, rounded: 1920 px gives
			// 1920*0.775+0.5 = 1488.5, cast to 1488.
			lp.height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.775 + 0.5);
		}
		window.setAttributes(lp);
		View middleRelativeLayout = window
				.findViewById(ResourceUtil.getResIdByName(context, "id",
						"lenovodialog_ok_cancel_mid"));
		TextView tView = window.findViewById(ResourceUtil
				.getResIdByName(context, "id", "lenovodialog_title"));
		RelativeLayout tLayout = (RelativeLayout) window
				.findViewById(ResourceUtil.getResIdByName(context, "id",
						"lenovodialog_titlelayout"));
		TextView cView = window.findViewById(ResourceUtil
				.getResIdByName(context, "id", "lenovodialog_tip"));
		extraLayout = window.findViewById(ResourceUtil
				.getResIdByName(context, "id", "lenovodialog_extralayout"));
		tipLayout = window.findViewById(ResourceUtil
				.getResIdByName(context, "id", "lenovodialog_tiplayout"));
		TextView okButton = window.findViewById(ResourceUtil
				.getResIdByName(context, "id", "lenovodialog_ok"));
		TextView negativeButton = window.findViewById(ResourceUtil
				.getResIdByName(context, "id", "lenovodialog_cancel"));

		ColorStateList csl = context.getResources().getColorStateList(
				ResourceUtil.getResId(context, "drawable",
						"dialog_button_text_field_focus_selector"));
		if (isConfirmEmphasize) {
			okButton.setTextColor(csl);
		} else {
			negativeButton.setTextColor(csl);
		}
		if (title != null) {
			tView.setText(ResourceUtil.getResId(context, "string", title));
		} else {
			tLayout.setVisibility(ViewGroup.GONE);
		}
		if (tipString != -1) {
			cView.setText(tipString);
			// Without a title bar, the tip area takes the rounded-top background so the dialog's
			// top corners stay rounded.
			if (tLayout.getVisibility() == ViewGroup.GONE)
				tipLayout
						.setBackgroundResource(ResourceUtil.getResIdByName(context,
								"drawable",
								"com_lenovo_lsf_roundconner_white_upper"));
		} else {
			cView.setVisibility(ViewGroup.GONE);
			tipLayout.setVisibility(ViewGroup.GONE);
		}
		if (extra != null) {
			extraLayout.setVisibility(ViewGroup.VISIBLE);
			// An addView failure is logged, so the dialog still shows without the extra view.
			try {
				extraLayout.addView(extra);
			} catch (Exception e) {
				Logger.e("DialogUtil", e.toString());
			}
		}

		if (confirmTextResource != -1) {
			okButton.setText(confirmTextResource);
			okButton.setOnClickListener(new OkClickListener(callback));
		} else {
			alignToEnd(middleRelativeLayout);
			okButton.setVisibility(ViewGroup.GONE);
		}
		if (cancelTextResource != -1) {
			// For this one title, the negative button gets a fixed color that overrides the
			// emphasis color set above.
			if ("vb_info_title".equals(title)) {
				int color = context
						.getResources()
						.getColor(
								ResourceUtil.getResId(context, "color",
										"next_button"));
				negativeButton.setTextColor(color);
			}
			negativeButton.setText(cancelTextResource);
			negativeButton.setOnClickListener(new CancelClickListener(callback));
		} else {
			alignToEnd(middleRelativeLayout);
			negativeButton.setVisibility(ViewGroup.GONE);
		}

		dialog.setCancelable(cancelable);
		if (cancelable) {
			dialog.setOnCancelListener(new CancelCallbackListener(callback));
		}
		// BackKeyListener consumes back whether or not the dialog is cancelable, so back dismisses
		// and calls onBack.
		dialog.setOnKeyListener(new BackKeyListener(callback));

		try {
			dialog.show();
		} catch (Exception e) {
			Logger.e("DialogUtil", e.toString());
		}
	}

	public synchronized static void showCustomDialogForced(Context context, String title,
			int tipString, View extra, int confirmTextResource,
			int cancelTextResource, boolean cancelable, DialogCallback callback,
			boolean isConfirmEmphasize, boolean force) {
		// Passing false never clears an earlier forced flag; only dismissDialog does.
		if (force) {
			forceShow = force;
		}
		showCustomDialog(context, title, tipString, extra,
				confirmTextResource, cancelTextResource, cancelable, callback,
				isConfirmEmphasize);
	}

	/**
	 * Casts to RelativeLayout params, which holds only when v's parent is a RelativeLayout.
	 */
	private static void alignToEnd(View v) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		v.setLayoutParams(lp);
	}

	public synchronized static void dismissDialog() {
		// Clearing forceShow here ends forced mode on any dismissal through this method, including
		// the back key and cancel buttons.
		forceShow = false;
		if (dialog != null) {
			try {
				// The dialog field stays set, and the next show call dismisses it again inside its
				// try block.
				dialog.dismiss();
				if (extraLayout != null && extraView != null)
					extraLayout.removeView(extraView);
			} catch (Exception e) {
				Logger.e("DialogUtil", e.toString());
			}
		}
	}
}
