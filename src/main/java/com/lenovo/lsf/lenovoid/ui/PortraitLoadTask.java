/*
 * Loads the account avatar in the background. It fetches an ST for the accounts.example realm and
 * asks the server for portrait info. When the stored protrait_version equals the server's version,
 * it reuses the saved portrait. Otherwise it downloads the image, caps it at 200 by 200, saves it
 * with the new version and notifies the SDK photo listener. onPostExecute clears the activity's
 * task field and shows the bitmap rounded.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.LenovoIdSdk;
import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.resource.AccountRequest;
import com.lenovo.lsf.lenovoid.resource.UploadResult;
import com.lenovo.lsf.lenovoid.ui.circle.RoundedBitmapDrawable;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.StringUtil;

class PortraitLoadTask extends AsyncTask<Void, Void, Bitmap> {
  PortraitLoadTask(AccountInfoActivity activity) {
    this.activity = activity;
  }

  protected void onPreExecute() {
  }

  @Override
  protected Bitmap doInBackground(Void[] params) {
    STInfo stInfo = SingleUserAuth.fetchSTInfoForAccount(activity, "accounts.example", true);
    Bitmap avatar = null;
    UploadResult result = AccountRequest.fetchPortraitInfo(activity, "accounts.example", stInfo.getSt());
    if (TextUtils.isEmpty(result.getError())) {
      Bitmap cached;
      // The versions are compared ignoring case; if the cached file cannot be loaded, execution
      // falls through to a fresh download.
      if (activity.prefsStore.getString(activity, "protrait_version", "")
          .equalsIgnoreCase(result.getVersion())) {
        // same portrait version, use the cached avatar
        cached = StringUtil.loadPortrait(activity, activity.currentAccount);
        if (cached != null) {
          return cached;
        }
      }
      // otherwise download the avatar

      String avatarUrl = result.getUrl();

      if (!TextUtils.isEmpty(avatarUrl)) {
        avatar = StringUtil.decodeBitmap(avatarUrl);
        if (avatar != null) {
          Bitmap resize = null;
          // Scaling goes to exactly 200 by 200, so a 400 by 300 image loses its aspect ratio;
          // images within both limits are kept as they are.
          if (avatar.getWidth() > 200 || avatar.getHeight() > 200) {
            resize = Bitmap.createScaledBitmap(avatar, 200, 200, true);
          } else {
            resize = avatar;
          }
          StringUtil.savePortrait(activity, resize, activity.currentAccount);
          activity.prefsStore.putString(activity, "protrait_version", result.getVersion());
          if(LenovoIdSdk.getInstance().photoListener!=null){
            LenovoIdSdk.getInstance().photoListener.onPhotoChanged(new RoundedBitmapDrawable(resize, StringUtil.dpToPx(activity, 80.0F)));
          }
        }
      }
    }
    // Returns the unscaled download rather than the saved copy; it is null when the server
    // reported an error, the URL was empty or decoding failed.
    return avatar;
  }

  protected void onPostExecute(Bitmap avatar) {
    activity.portraitLoadTask = null;
    // A finishing activity is skipped so the closing screen's view is not touched.
    if (avatar != null && !activity.isFinishing()) {
      activity.accountLogoView.setImageDrawable(new RoundedBitmapDrawable(avatar, StringUtil.dpToPx(activity, 80.0F)));
    }

  }

  final AccountInfoActivity activity;
}
