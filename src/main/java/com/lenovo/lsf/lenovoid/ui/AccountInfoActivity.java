/*
 * The account screen shows who is signed in, hides or shows rows by region and configuration
 * flags, and starts one-shot background tasks. onResume resolves the current account, finishing if
 * there is none, then binds every view, masks the account text and starts the loaders once per
 * instance. onClick drops repeat taps within 500 ms and routes each row to another screen. The
 * avatar flow goes from camera (request 1) or gallery (request 2) through cropImage (request 3),
 * then scales the cropped bitmap and hands it to an upload task. onDestroy cancels every task
 * field and unregisters the close receiver.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.resource.ResourceUtil;
import com.lenovo.lsf.lenovoid.resource.UserAccountInfo;
import com.lenovo.lsf.lenovoid.ui.circle.RoundedBitmapDrawable;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.SsoUserAuth;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.PrefsStore;
import com.lenovo.lsf.lenovoid.utility.RegionUtil;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AccountInfoActivity extends BaseActivity implements
		View.OnClickListener
{

	// -------------------------------------------------------------------- //

	private ImageButton titleBackButton;

	private RelativeLayout safeLayout;

	ImageView accountLogoView;

	TextView aliasText;

	private TextView accountText;

	TextView safeRateText;

	TextView safeRateTipsText;

	TextView activateButton;

	TextView realnameStateText;

	TextView safeMailSubtitle;

	TextView safeMailState;

	RelativeLayout realnameLayout;

	TextView safePhoneSubtitle;

	TextView safePhoneState;

	private RelativeLayout safePhoneLayout;

	ImageView nextArrowImage;

	private RelativeLayout safeMailLayout;

	private TextView h5InfoText;

	private RelativeLayout changePwdLayout;

	private RelativeLayout guardLayout;

	TextView guardHighlightText;

	TextView guardStateText;

	private RelativeLayout moreLayout;

	private Button logoutButton;

	/**
	 * Loaded account details, read only for the deputy account name; while it is null, no subUname
	 * extra is sent, and startBindSafeInfo falls back to reloading.
	 */
	UserAccountInfo userInfo;

	/**
	 * Set again on each onResume from SsoUserAuth or SingleUserAuth; a value containing "@" is
	 * treated as an email login and anything else as a phone login.
	 */
	String currentAccount;

	/**
	 * Each task field doubles as a started flag: onResume creates a task only while its field is
	 * null, and only onDestroy cancels it and sets it back to null, so each loader runs once per
	 * activity instance.
	 */
	AccountInfoLoadTask safeStatusTask;

	AccountInfoTask aliasLoadTask;

	RealNameCheckTask safeInfoLoadTask;

	PortraitLoadTask portraitLoadTask;

	PortraitUploadTask avatarUploadTask;

	HasSafeQuestionTask accountLoadTask;

	UserExtraInfoTask guardLoadTask;

	AccountInfoLogoutTask logoutTask;

	/**
	 * The three flags below are only read in this class; updateSafeRate and the row clicks in
	 * onClick branch on them.
	 */
	boolean isSecureEnabled = false;

	boolean isPhoneBound = false;

	boolean isRealnameAuthed = false;

	/**
	 * Rounded 44 dp drawable built from the cropped avatar just before it is uploaded.
	 */
	RoundedBitmapDrawable avatarDrawable;

	/**
	 * Fixed crop output file and its URI, set once in onCreate; below API 21 with no external
	 * files directory both stay null, and crop result handling is then skipped.
	 */
	private File cropFile = null;

	private Uri cropUri = null;

	private CloseSdkReceiver closeReceiver;

	/**
	 * Time of the last accepted click, used by the 500 ms debounce in onClick.
	 */
	private long lastClickTime = 0;

	/**
	 * Taken from lenovoSetBean.show_uki in onCreate; when false, tapping the logo does nothing and
	 * no portrait is loaded.
	 */
	private boolean portraitEnabled = true;

	PrefsStore prefsStore;

	/**
	 * Cached display names, read from PrefsStore in onResume; nickName is shown in the domestic
	 * region and firstName overseas.
	 */
	String nickName;

	String firstName;

	// -------------------------------------------------------------------- //

	// Encodes the bitmap as a Base64 JPEG string
	String bitmapToBase64(Bitmap bitmap)
	{
		// Returns null when the bitmap is null or compression throws.
		ByteArrayOutputStream stream = null;
		String result = null;
		try
		{
			if (bitmap != null)
			{
				stream = new ByteArrayOutputStream();
				// Quality 100 keeps the full JPEG quality before Base64 encoding.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				stream.flush();
				stream.close();
				// ByteArrayOutputStream.close has no effect, so toByteArray still returns the data
				// after the close above.
				result = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.flush();
					stream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	// Reset the display account number as xxx****xxxx
	String hideAccount(String account)
	{
		try
		{
			// Only domestic phone-style accounts are masked: "13812345678" becomes "138****5678",
			// keeping 3 leading and 4 trailing digits. Email accounts and overseas accounts come
			// back unchanged, and a null account throws inside the try and is returned as null.
			if (!account.contains("@") && !RegionUtil.isOverseas(this))
			{
				account = account.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
			}
		}
		catch (Exception e)
		{
		}
		return account;
	}

	void loadCachePortrait()
	{
		Logger.info("AccountInfoActivity", "loadCachePortrait");
		// Each call starts a new thread; onResume repeats these same two steps inline rather than
		// calling this method.
		new Thread(new CachePortraitLoader(this)).start();
	}

	// Shows the security rating from the safe question and phone binding state
	void updateSafeRate()
	{
		String tipName;
		// Both protections present give strong, neither gives weak, and exactly one gives normal;
		// the tip string key always matches the chosen rating.
		if (isPhoneBound && isSecureEnabled)
		{
			safeRateText.setText(ResourceUtil.getResourceId(this, "string", "info_rate_strong"));
			tipName = "info_rate_strong_tip";
		}
		else if (!isPhoneBound && !isSecureEnabled)
		{
			safeRateText.setText(ResourceUtil.getResourceId(this, "string", "info_rate_weak"));
			tipName = "info_rate_weak_tip";
		}
		else
		{
			safeRateText.setText(ResourceUtil.getResourceId(this, "string", "info_rate_normal"));
			tipName = "info_rate_normal_tip";
		}
		safeRateTipsText.setText(ResourceUtil.getResourceId(this, "string", tipName));
	}

	@Override
	public void onClick(View v)
	{

		long currentTime = System.currentTimeMillis();
		boolean isClick;
		// Only accepted clicks move lastClickTime, so taps at 0, 300 and 600 ms give accepted,
		// ignored, accepted (600 − 0 ≥ 500). Math.abs also rejects a tap when the clock has moved
		// backwards by less than 500 ms.
		if (Math.abs(currentTime - lastClickTime) < 500)
		{
			isClick = true;
		}
		else
		{
			lastClickTime = currentTime;
			isClick = false;
		}
		if ((!isClick) && (!isFinishing()))
		{

			int id = v.getId();
			// The back button is handled before the network check so the screen can still be
			// closed offline.
			if (id == ResourceUtil.getViewId(this, "id", "base_title_imb"))
			{
				finish();
				return;
			}
			// Every other action needs a network connection.
			if (!ResourceUtil.isNetworkAvailable(this))
			{
				ResourceUtil.showNetworkError(AccountInfoActivity.this);
				return;
			}

			// account h5 info page
			Intent intent = null;
			if (id == ResourceUtil.getViewId(this, "id", "tv_account_h5_info"))
			{
				intent = new Intent(AccountInfoActivity.this,
						AccountH5InfoActivity.class);
				startActivity(intent);
				return;
			}

			// bind mobile or email
			else if (id == ResourceUtil.getViewId(this, "id", "rl_info_safephone"))
			{
				// For a phone login this row changes the login name: overseas goes straight to
				// renaming, while domestic goes through SafeQuestion with request 4 (renaming
				// afterwards in onActivityResult) or, without a safe question, to PwdGuide. For an
				// email login it binds a phone instead, directly overseas or through request 5
				// domestically.
				if (!currentAccount.contains("@"))
				{
					if (RegionUtil.isOverseas(this))
					{
						startUpdateAccountName();
					}
					else if (isSecureEnabled)
					{
						startSafeQuestion(4);
					}
					else
					{
						startPwdGuide();
					}
				}
				else
				{
					if (RegionUtil.isOverseas(this))
					{
						startBindSafeInfo();
					}
					else
					{
						if (isSecureEnabled)
						{
							startSafeQuestion(5);
						}
						else
						{
							startPwdGuide();
						}
					}
				}
				return;
			} else if (id == ResourceUtil.getViewId(this, "id", "rl_info_safemail"))
			{
				// Mirrors the phone row with the roles swapped: an email login renames through
				// request 4, and a phone login binds a mail through request 5 or directly
				// overseas.
				if (currentAccount.contains("@"))
				{
					if (RegionUtil.isOverseas(this))
					{
						startUpdateAccountName();
					}
					else if (isSecureEnabled)
					{
						startSafeQuestion(4);
					}
					else
					{
						startPwdGuide();
					}
				}
				else
				{
					if (!RegionUtil.isOverseas(this))
					{
						if (isSecureEnabled)
						{
							startSafeQuestion(5);
						}
						else
						{
							startPwdGuide();
						}
					}
					else
					{
						startBindSafeInfo();
					}
				}
				return;
			}
			else if (id == ResourceUtil.getViewId(this, "id", "rl_info_changepwd"))
			{
				// Falls through to the shared startActivity at the end of the method.
				intent = new Intent(AccountInfoActivity.this,
						ChangePasswordFirstActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("disable_account_change", true);
				intent.putExtra("current_account", currentAccount);
			} else if (id == ResourceUtil.getViewId(this, "id", "rl_info_realname"))
			{
				// A verified user only sees a toast; otherwise the intent falls through to
				// startActivity.
				if (isRealnameAuthed)
				{
					ResourceUtil.showToast(this, "realname_already");
					return;
				}
				else {
				intent = new Intent(AccountInfoActivity.this,
						RealnameAuthActivity.class);
				}
			}
			else if (id == ResourceUtil.getViewId(this, "id", "rl_info_guard"))
			{
				intent = new Intent(AccountInfoActivity.this, IdAuthActivty.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("current_account", currentAccount);
				// subUname is only added when a deputy account exists.
				if (userInfo != null && userInfo.getDeputyAccount() != null) {
					intent.putExtra("subUname", userInfo.getDeputyAccount().getUserName());
				}
			}
			else if (id == ResourceUtil.getViewId(this, "id", "rl_info_morethings"))
			{
					// This row is clickable but does nothing.
					return;
			}

			else if (id == ResourceUtil.getViewId(this, "id", "bt_logout"))
			{
				// Logout happens only after confirmation; AccountInfoCallback handles the button
				// the user picks.
				DialogUtil.showCustomDialogForced(
						this,
						"myaccount_string_logout",
						ResourceUtil.getResourceId(this, "string",
								"logout_are_you_sure_logout_lenovo_account"), null,
						ResourceUtil.getResourceId(this, "string",
								"lenovouser_btn_ok"), ResourceUtil.getResourceId(
								this, "string", "lenovouser_btn_cancel"),
						true, new AccountInfoCallback(this), false, true);
				return;
			} else if (id == ResourceUtil.getViewId(this, "id", "btn_activate"))
			{
				// An empty account shows login_error7 and a missing network shows a send failure;
				// either stops here.
				boolean isPass = true;
				if (TextUtils.isEmpty(currentAccount))
				{
					ResourceUtil.showMessage(this, "lenovouser_login_error7");
					isPass = false;
				}
				else if (!ResourceUtil.isNetworkAvailable(this))
				{
					ResourceUtil.showMessage(this, "lenovouser_register_sendfailure");
					isPass = false;
				}

				if (!isPass)
				{
					return;
				}

				// The account format picks the activation screen: "@" means mail, anything else
				// means phone.
				if (currentAccount != null && currentAccount.contains("@"))
				{
					intent = new Intent(AccountInfoActivity.this,
							ActivationbyMailActivity.class);
				}
				else
				{
					intent = new Intent(AccountInfoActivity.this,
							ActivationbyPhoneActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("current_account", currentAccount);
			}

			 else if (id == ResourceUtil.getViewId(this, "id", "account_logo"))
			 {
				if(portraitEnabled){
					// The picker view's camera and gallery items use this same listener, so their
					// taps come back into onClick under their own ids.
					View view = this.getLayoutInflater().inflate(
							ResourceUtil.getResourceId(this, "layout",
									"avatar_get_picture"), null);
					View camera = view.findViewById(ResourceUtil.getViewId(this,
							"id", "camera_info"));
					View vGallery = view.findViewById(ResourceUtil.getViewId(this,
							"id", "gallery_info"));
					// Hide the camera option when there is no camera
					if (!getPackageManager().hasSystemFeature(
							PackageManager.FEATURE_CAMERA))
					{
						camera.setVisibility(View.GONE);
	
					}
					else
					{
						camera.setOnClickListener(this);
					}
					vGallery.setOnClickListener(this);
					DialogUtil.showCustomDialog(this, "lenovo_avatar", -1, view, -1,
							ResourceUtil.getResourceId(this, "string",
									"login_entrance_onekey_logining_dialog_cancle"),
							false, null, false);
				}
				return;

			}
			 else if (id == ResourceUtil.getViewId(this, "id", "camera_info"))
			 {
				// On API 23 and above without camera permission, the request uses code 223, and
				// onRequestPermissionsResult opens the camera once the user grants it.
				DialogUtil.dismissDialog();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				{
					this.requestPermissions(new String[] { Manifest.permission.CAMERA },
							223);
				}
				else
				{
					openCamera();
				}
				return;
			}
			 else if (id == ResourceUtil.getViewId(this, "id", "gallery_info")) {
					// The gallery pick returns under request 2; if no activity can handle it, a
					// failure toast is shown. The dialog is dismissed either way.
					try
					{
						Intent intent2 = new Intent(Intent.ACTION_PICK, null);
						intent2.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent2, 2);
					}
					catch (Exception ex)
					{
						Toast.makeText(
								this,
								ResourceUtil.getResourceId(this, "string",
										"gallery_failure"),
								Toast.LENGTH_SHORT).show();
					}
					DialogUtil.dismissDialog();
					return;
				}
			else
			{
				// Unknown ids end here so the shared startActivity never gets a null intent.
				return;
			}

			// Reached only by the change password, real-name, guard and activate branches, each of
			// which built an intent.
			startActivity(intent);
		}

	}

	private void startUpdateAccountName()
	{
		Intent intent = new Intent(AccountInfoActivity.this,
				UpdateAccountNameActivityStepSecond.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("current_account", currentAccount);
		startActivity(intent);
	}

	/**
	 * The int parameter is the request code, 4 or 5, which onActivityResult turns into the rename
	 * or bind step once SafeQuestion returns RESULT_OK.
	 */
	private void startSafeQuestion(int intent)
	{
		Intent profileIntent = new Intent(AccountInfoActivity.this,
				SafeQuestionActivity.class);
		profileIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		profileIntent.putExtra("current_account", currentAccount);
		profileIntent.putExtra("modify", true);
		startActivityForResult(profileIntent, intent);
	}

	private void startPwdGuide()
	{
		Intent pwdIntent = new Intent(AccountInfoActivity.this,
				PwdGuideActivity.class);
		pwdIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pwdIntent.putExtra("current_account", currentAccount);
		if (userInfo != null && userInfo.getDeputyAccount() != null) {
			pwdIntent.putExtra("subUname", userInfo.getDeputyAccount().getUserName());
		}
		startActivity(pwdIntent);
	}

	private void startBindSafeInfo()
	{
		// With account details loaded, a non-empty deputy name is passed as the bind target. toSet
		// is added when either row's state label shows the unbind text.
		if (userInfo != null)
		{
			String bindAccountName = null;
			boolean isBindDeputyAccount = false;
			if (userInfo.getDeputyAccount() != null && !TextUtils.isEmpty(userInfo.getDeputyAccount().getUserName()))
			{
				bindAccountName = userInfo.getDeputyAccount().getUserName();
				isBindDeputyAccount = true;
			}
			Intent safeMailOrPhone = new Intent(AccountInfoActivity.this,
					SetSafemailOrBindPhoneNumActivity.class);
			safeMailOrPhone.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			safeMailOrPhone.putExtra("current_account", currentAccount);
			safeMailOrPhone.putExtra("isBindDeputyAccount",
					isBindDeputyAccount);
			safeMailOrPhone.putExtra("bindAccountName", bindAccountName);
			if (safeMailState.getText().toString().trim().equals(this.getString(ResourceUtil.getResourceId(this, "string", "info_unbind")))||
					safePhoneState.getText().toString().trim().equals(this.getString(ResourceUtil.getResourceId(this, "string", "info_unbind"))))
			{
				safeMailOrPhone.putExtra("toSet", true);
			}
			startActivity(safeMailOrPhone);
		}
		else if (!isPhoneBound && safeStatusTask == null)
		{
			safeStatusTask = new AccountInfoLoadTask(this);
			safeStatusTask.execute();
		}
	}

	private void openCamera() {
		try {
			Uri cameraUri = null;
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			camera.putExtra("android.intent.extras.CAMERA_FACING", 1);
			// On API 21 and above the photo goes to files/image/portrait_lenovoid.jpg through the
			// FileProvider authority package name + ".lenovoid.fileprovider", with read and write
			// grants for the camera app. onActivityResult case 1 rebuilds this exact URI.
			if (Build.VERSION.SDK_INT >= 21) {
				File folder = new File(getFilesDir(), "image");
				if (!folder.exists()) {
					folder.mkdirs();
				}
				camera.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_READ_URI_PERMISSION);
				File imagename = new File(folder, "portrait_lenovoid.jpg");
				cameraUri = FileProvider.getUriForFile(this, getPackageName()
						+ ".lenovoid.fileprovider", imagename);

				camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			} else {
				// Older versions write to the external files directory; if that is unavailable, no
				// output URI is set.
				File externalDir = getExternalFilesDir(null);
				if (externalDir != null) {
					cameraUri = Uri.fromFile(new File(externalDir,
							"portrait_lenovoid.jpg"));

					camera.putExtra(
							MediaStore.EXTRA_OUTPUT, cameraUri);
				}
			}
			// Request code 1; any failure here, such as no camera app, shows camera_failure
			// instead.
			startActivityForResult(camera, 1);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("AccountInfoActivity", e.toString());
			Toast.makeText(
					AccountInfoActivity.this,
					ResourceUtil.getResourceId(
							this, "string", "camera_failure"), Toast.LENGTH_SHORT)
					.show();

		}
	}

	public void cropImage(Uri uri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			if (Build.VERSION.SDK_INT >= 21) {
				intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// A 1:1 aspect ratio and a 200 × 200 output with return-data false make the cropper
			// write a square JPEG to cropUri rather than return it in the result intent.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);

			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("return-data", false);
			intent.putExtra("output", cropUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			// cropUri may be a FileProvider content URI, so each package that can handle the crop
			// intent is granted read and write access to it first.
			List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				grantUriPermission(packageName, cropUri,
						Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			// Request code 3 is handled by onActivityResult case 3, which reads the result back
			// from cropUri.
			startActivityForResult(intent, 3);
		} catch (Exception e) {
			e.printStackTrace();
			if (cropFile.exists()) {
				cropFile.delete();
			}
		}
	}

	@SuppressWarnings("resource")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Request code 8 closes this screen.
		if (requestCode == 8) {
			finish();
			return;
		}
		Uri imgUri = null;
		switch (requestCode) {
		// Avatar cropping
		case 1:
			// Rebuilds the same output URI openCamera passed to the camera, so the crop reads the
			// photo just taken.
			if (Build.VERSION.SDK_INT >= 21) {
				File folder = new File(getFilesDir(), "image");
				if (!folder.exists()) {
					folder.mkdirs();
				}
				File imagename = new File(folder, "portrait_lenovoid.jpg");
				imgUri = FileProvider.getUriForFile(this, getPackageName()
						+ ".lenovoid.fileprovider", imagename);
				Logger.debug("AccountInfoActivity", "URI:----"+imgUri);
			} else {
				File outImagFile = getExternalFilesDir(null);
				if (outImagFile != null) {
					String temp = outImagFile + "/portrait_lenovoid.jpg";
					outImagFile = new File(temp);
					imgUri = Uri.fromFile(outImagFile);
				} else {
					return;
				}
			}
			cropImage(imgUri);
			break;

		// Clipping image from album
		case 2:
			// A null intent means nothing was picked, so no crop starts.
			if (data != null) {
				Logger.info("AccountInfoActivity", "imaguri=====" + data.getData());
				if (Build.VERSION.SDK_INT >= 21) {
					File folder = new File(getFilesDir(), "image");
					if (!folder.exists()) {
						folder.mkdirs();
					}
					File imagename = new File(folder, "portrait_lenovoid.jpg");
					imgUri = FileProvider.getUriForFile(this, getPackageName()
							+ ".lenovoid.fileprovider", imagename);
					Logger.debug("AccountInfoActivity", "URI:----"+imgUri);
					// The picked image is copied into the app's own portrait file first so the
					// crop reads from a URI this app can grant. If the copy fails, the file is
					// removed and the crop does not start.
					copyUriToFile(imagename,data.getData());
					if (!imagename.exists()) {
						return;
					}
				} else {
					File outImagFile = getExternalFilesDir(null);
					if (outImagFile != null) {
						String temp = outImagFile + "/portrait_lenovoid.jpg";
						outImagFile = new File(temp);
						copyUriToFile(outImagFile,data.getData());
						if (!outImagFile.exists()) {
							return;
						}
						imgUri = Uri.fromFile(outImagFile);
					} else {
						return;
					}
				}
				cropImage(imgUri);
			}
			break;
		// Users get avatar data
		case 3:
			if (cropUri != null) {
				Logger.info("AccountInfoActivity", "imaguri=====" + cropUri);
				Bitmap bmp = null;

				InputStream input;
				try {
					// The cropped image is read from cropUri rather than from the result intent,
					// matching return-data false in cropImage.
					input = getContentResolver().openInputStream(
							cropUri);
					if (input != null) {
						bmp = BitmapFactory.decodeStream(input);

						input.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The crop file is deleted once read, whether or not decoding succeeded.
				if (cropFile.exists()) {
					cropFile.delete();
				}

				if (bmp != null) {
					// Without a network the upload is skipped, even though the crop already
					// succeeded.
					if (!ResourceUtil.isNetworkAvailable(this)) {
						ResourceUtil.showNetworkError(AccountInfoActivity.this);
						return;
					}
					// Larger images are forced to exactly 200 × 200, so a 400 × 300 result becomes
					// 200 × 200 without keeping its aspect ratio; smaller images stay as they are.
					if (bmp.getWidth() > 200 || bmp.getHeight() > 200) {
						bmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
					}
					avatarDrawable = new RoundedBitmapDrawable(
							bmp,
							StringUtil.dpToPx(this, 44.0f));
					avatarUploadTask = new PortraitUploadTask(this);
					avatarUploadTask.execute(bmp);
				}
			}
			break;

		// Requests 4 and 5 come from startSafeQuestion and continue to the step chosen in onClick.
		case 4:
			startUpdateAccountName();
			break;
		case 5:
			startBindSafeInfo();
			break;

		default:
			break;
		}
	}

	// -------------------------------------------------------------------- //

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceId(this, "layout",
				"activity_account_info"));
		String pkgName = getPackageName();
		// cropFile and cropUri are fixed here for the activity's lifetime, using the same folder
		// and authority scheme as openCamera but with a separate file name.
		if (Build.VERSION.SDK_INT >= 21) {
			File folder = new File(getFilesDir(), "image");
			Logger.debug("AccountInfoActivity", "api>21---"+folder);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			cropFile = new File(folder, "portrait_lenovoid_crop.jpg");
			cropUri = FileProvider.getUriForFile(this,
					pkgName + ".lenovoid.fileprovider", cropFile);
		} else {
			File outImagFile = getExternalFilesDir( null);
			Logger.debug("AccountInfoActivity", "api<21---"+outImagFile);
			if (outImagFile != null) {
				cropFile = new File(outImagFile, "portrait_lenovoid_crop.jpg");
				cropUri = Uri.fromFile(cropFile);
			}
		}
		// portraitEnabled keeps its default of true when lenovoSetBean is null.
		if (lenovoSetBean!=null)
		{
			portraitEnabled = lenovoSetBean.show_uki;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Any exception, such as unregistering a receiver that is not registered, is swallowed so
		// super.onDestroy always runs.
		try
		{
			if (safeStatusTask != null)
			{
				safeStatusTask.cancel(true);
				safeStatusTask = null;
			}
			if (aliasLoadTask != null)
			{
				aliasLoadTask.cancel(true);
				aliasLoadTask = null;
			}
			if (portraitLoadTask != null)
			{
				portraitLoadTask.cancel(true);
				portraitLoadTask = null;
			}

			if (accountLoadTask != null)
			{
				accountLoadTask.cancel(true);
				accountLoadTask = null;
			}
			if (safeInfoLoadTask != null)
			{
				safeInfoLoadTask.cancel(true);
				safeInfoLoadTask = null;
			}
			if (guardLoadTask != null)
			{
				guardLoadTask.cancel(true);
				guardLoadTask = null;
			}
			if (avatarUploadTask != null)
			{
				avatarUploadTask.cancel(true);
				avatarUploadTask = null;
			}
			if (logoutTask != null)
			{
				logoutTask.cancel(true);
				logoutTask = null;
			}

			if (closeReceiver != null)
			{
				unregisterReceiver(closeReceiver);
			}
		}
		catch (Exception e)
		{
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			// 223 matches the camera permission request made in onClick; a denial shows an
			// explanation dialog instead of opening the camera.
			case 223:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					openCamera();
				}
				else
				{
					DialogUtil
							.showCustomDialog(this,
									null,
									ResourceUtil.getResourceId(this, "string",
											"no_such_permission_camera"), null,
									-1,
									ResourceUtil.getResourceId(this, "string",
											"lenovouser_btn_ok"), true, null, true);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		int statusCode = -1;
		// This package reads account status through SsoUserAuth, and all others use
		// SingleUserAuth.
		if ("com.lenovo.lsf.user".equals(
				getPackageName()))
		{
			statusCode = SsoUserAuth.getStatus(this);
		}
		else
		{
			// Without a signed-in account name the status is 1 (signed out), otherwise 2.
			String validAccount = SingleUserAuth
					.getAccountName(this);
			if (validAccount == null)
			{
				Logger.debug("NormalSingleUserAuth", "getStatus offline");
				statusCode = 1;
			}
			else
			{
				statusCode = 2;
			}
		}
		// Only status 1 closes the screen; any other value keeps it open.
		if (statusCode == 1)
		{
			Logger.debug("BaseActivity", "not login, close the activity");
			finish();
			return;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Logger.info("AccountInfoActivity", "onResume");
		// The close receiver is registered once per instance, since the field stays set after the
		// first resume, and onDestroy unregisters it.
		if (closeReceiver == null)
		{
			closeReceiver = new CloseSdkReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
			registerReceiver(closeReceiver, filter);
		}
		currentAccount = "com.lenovo.lsf.user".equals(
				getPackageName()) ? SsoUserAuth
				.getAccountName(this) : SingleUserAuth
				.getAccountName(this);
		// Without a signed-in account the screen closes before any view is looked up.
		if (currentAccount == null)
		{
			Logger.debug("AccountInfoActivity", "curAccountName == null");
			finish();
			return;
		}
		// Views and listeners are looked up again on every resume; the lookups are not guarded.
		titleBackButton = findViewById(ResourceUtil.getViewId(this, "id",
				"base_title_imb"));
		titleBackButton.setOnClickListener(this);
		safeRateText = findViewById(ResourceUtil.getViewId(this, "id",
				"tv_account_saferate"));
		safeRateTipsText = findViewById(ResourceUtil.getViewId(this, "id",
				"tv_account_saferate_tips"));
		safeLayout = findViewById(ResourceUtil.getViewId(this, "id",
				"rl_account_safe"));
		accountLogoView = findViewById(ResourceUtil.getViewId(this, "id",
				"account_logo"));
		accountLogoView.setOnClickListener(this);

		aliasText = findViewById(ResourceUtil.getViewId(this, "id",
				"tv_alias"));
		accountText = findViewById(ResourceUtil.getViewId(this, "id",
				"tv_account"));
		// Reset the display account number as xxx****xxxx
		String newAccount = currentAccount;
		try
		{
			if (!newAccount.contains("@") && !RegionUtil.isOverseas(AccountInfoActivity.this))
			{
				newAccount = newAccount.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
			}
		}
		catch (Exception e)
		{

		}
		accountText.setText(newAccount);
		h5InfoText = findViewById(ResourceUtil.getViewId(this, "id",
				"tv_account_h5_info"));
		h5InfoText.setOnClickListener(this);
		activateButton = findViewById(ResourceUtil.getViewId(this, "id",
				"btn_activate"));
		activateButton.setOnClickListener(this);

		safePhoneLayout = findViewById(ResourceUtil.getViewId(this,
				"id", "rl_info_safephone"));
		safePhoneLayout.setOnClickListener(this);
		safePhoneSubtitle = findViewById(ResourceUtil.getViewId(this, "id",
				"tv_safephone_subtitle"));
		safePhoneState = findViewById(ResourceUtil.getViewId(this, "id",
				"tv_safephone_state"));
		safeMailLayout = findViewById(ResourceUtil.getViewId(this,
				"id", "rl_info_safemail"));
		safeMailLayout.setOnClickListener(this);
		safeMailSubtitle = findViewById(ResourceUtil.getViewId(this, "id",
				"tv_safemail_subtitle"));
		safeMailState = findViewById(ResourceUtil.getViewId(this, "id",
				"tv_safemail_state"));

		changePwdLayout = findViewById(ResourceUtil.getViewId(this,
			"id", "rl_info_changepwd"));
		changePwdLayout.setOnClickListener(this);
		TextView changePwdView = findViewById(ResourceUtil.getViewId(this,
			"id", "tv_changepwd_subtitle"));
		TextView changePwdTip = findViewById(ResourceUtil.getViewId(this,
			"id", "tv_changpwd_state"));
		
		realnameLayout = findViewById(ResourceUtil.getViewId(this, "id", "rl_info_realname"));
		realnameLayout.setOnClickListener(this);
		
		TextView realnameView = findViewById(ResourceUtil.getViewId(this,
				"id", "tv_realname_subtitle"));
		realnameStateText = findViewById(ResourceUtil.getViewId(this, "id",
				"tv_realname_state"));

		nextArrowImage = findViewById(ResourceUtil.getViewId(this, "id",
				"iv_toNext"));

		guardLayout = findViewById(ResourceUtil.getViewId(this,
			"id", "rl_info_guard"));
		guardLayout.setOnClickListener(this);
		guardHighlightText = findViewById(ResourceUtil.getViewId(this, "id",
			"tv_guard_highlight"));
		guardStateText = findViewById(ResourceUtil.getViewId(this, "id",
			"tv_guard_state"));

		moreLayout = findViewById(ResourceUtil.getViewId(this,
			"id", "rl_info_morethings"));
		moreLayout.setOnClickListener(this);
		
		logoutButton = findViewById(ResourceUtil.getViewId(this, "id",
				"bt_logout"));
		logoutButton.setOnClickListener(this);

		// Row visibility rules apply in order, and the third undoes the first two. For example,
		// domestic with both phone and mail login off: the first rule hides real-name and phone,
		// the second hides mail, and the third shows mail and phone again, so only real-name stays
		// hidden.
		if (RegionUtil.isOverseas(AccountInfoActivity.this)
				|| !lenovoSetBean.login_coo_phone)
		{
			realnameLayout.setVisibility(View.GONE);
			safePhoneLayout.setVisibility(View.GONE);
		}
		if (!RegionUtil.isOverseas(AccountInfoActivity.this)
				&& !lenovoSetBean.login_coo_mail)
		{
			safeMailLayout.setVisibility(View.GONE);
		}
		if (!lenovoSetBean.login_coo_phone && !lenovoSetBean.login_coo_mail)
		{
			safeMailLayout.setVisibility(View.VISIBLE);
			safePhoneLayout.setVisibility(View.VISIBLE);
		}
		// Overseas, the guard row and the safety-rating block are hidden as well.
		if (RegionUtil.isOverseas(AccountInfoActivity.this))
		{
			guardLayout.setVisibility(View.GONE);
			safeLayout.setVisibility(View.GONE);
		}

		// Offline, this return skips every loader, the cached portrait and the alias text until a
		// later resume.
		if (!ResourceUtil.isNetworkAvailable(AccountInfoActivity.this))
		{
			ResourceUtil.showNetworkError(AccountInfoActivity.this);
			return;
		}

		// The guard loader runs in every region; the safe question and real-name loaders below run
		// only in the domestic region.
		if (guardLoadTask == null)
		{
			guardLoadTask = new UserExtraInfoTask(this);
			guardLoadTask
					.execute();
		}
		
		if (!RegionUtil.isOverseas(AccountInfoActivity.this))
		{
			if (accountLoadTask == null)
			{
				accountLoadTask = new HasSafeQuestionTask(
						AccountInfoActivity.this);
				accountLoadTask
						.execute();
			}
		}
		if (!RegionUtil.isOverseas(this))
		{
			if (safeInfoLoadTask == null)
			{
				safeInfoLoadTask = new RealNameCheckTask(this);
				safeInfoLoadTask
						.execute();
			}
		}
		
		if(portraitEnabled){
			Logger.info("AccountInfoActivity", "loadCachePortrait");
			new Thread(new CachePortraitLoader(this)).start();
		}

		prefsStore = new PrefsStore(this);
		String curAccount = SingleUserAuth.getUserId(this);
		String preAccount = prefsStore.getString(this, "Userid", "");
		nickName = prefsStore.getString(this, "nick_name", "");
		firstName = prefsStore.getString(this, "firstname", "");
		// The cached name is shown only when the stored Userid equals the current user id, so a
		// previous user's name is never shown; domestic uses nick_name and overseas uses
		// firstname.
		if(!RegionUtil.isOverseas(AccountInfoActivity.this)){
			if(!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(curAccount) && curAccount.equals(preAccount))
				aliasText.setText(nickName);
		}else{
			if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(curAccount) && curAccount.equals(preAccount)) {
				aliasText.setText(firstName);
			}
		}
		if (safeStatusTask == null)
		{
			safeStatusTask = new AccountInfoLoadTask(this);
			safeStatusTask.execute();
		}
		if (aliasLoadTask == null)
		{
			aliasLoadTask = new AccountInfoTask(this);
			aliasLoadTask.execute();
		}
		// The portrait loader follows the same portraitEnabled gate as the cached portrait thread
		// above.
		if (portraitLoadTask == null && portraitEnabled)
		{
			portraitLoadTask = new PortraitLoadTask(this);
			portraitLoadTask.execute();
		}
		
	}

	/**
	 * Replaces the file with the content at inputUri, copied in 1 KB chunks. On error the file is
	 * deleted and a gallery failure message is shown.
	 */
	private void copyUriToFile(File file,Uri inputUri){
		FileOutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			// Deleting and recreating the file means a shorter image never leaves stale bytes from
			// an earlier one.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			outputStream = new FileOutputStream(file);
			inputStream = getContentResolver().openInputStream(inputUri);
			byte[] data = new byte[1024];
			if (inputStream != null) {
				// read returns -1 at the end of the stream, which ends the loop; each 1024-byte
				// chunk is written only up to the length actually read.
				for (int length; (length = inputStream.read(data)) > 0; ) {
					outputStream.write(data, 0, length);
				}
				outputStream.close();
				inputStream.close();
			}
		} catch (Exception e) {
			Logger.error("AccountInfoActivity", e.toString());
			file.delete();
			Toast.makeText(this, ResourceUtil.getResourceId(this, "string",
					"gallery_failure"), Toast.LENGTH_SHORT).show();
		} finally {
			// Closes whichever streams were open when an exception cut the copy short; errors
			// while closing are ignored.
			try{
				if (outputStream != null){
					outputStream.close();
				}
				if (inputStream != null){
					inputStream.close();
				}
			}catch (Exception e1){

			}
		}
	}
}
