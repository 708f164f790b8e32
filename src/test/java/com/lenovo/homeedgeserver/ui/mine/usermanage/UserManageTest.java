package com.lenovo.homeedgeserver.ui.mine.usermanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.ui.start.CaptureActivity;
import com.lenovo.homeedgeserver.ui.start.DeviceListActivity;
import com.lenovo.homeedgeserver.ui.start.LoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;

import org.junit.Test;

import java.util.Map;

import standin.StandIns;

/** The admin invites a user with a code, the user joins with it and is listed, then removed. */
public class UserManageTest extends AppTest {

    @Test
    public void invitedUserJoinsIsListedAndIsRemoved() throws Exception {
        toMainScreen();
        app.click("Me").click("Users").click("Invite user");
        // Stripping the label's prefix leaves only the code, so "Invite code: 1A2B3C4D" becomes
        // "1A2B3C4D".
        String code = ((TextView) app.find("tv_invite_code")).getText().toString().replace("Invite code: ", "");
        String scanned = qrText((ImageView) app.find("invite_code"));
        // Only the end of the QR text is checked, so whatever prefix the picture carries before
        // "lenovo_" may change freely.
        assertTrue(scanned, scanned.endsWith("lenovo_" + code));

        app.back().back().click("Demo").click("Log out").click("OK");
        app.waitFor(LoginActivity.class);
        signInHere("guest@home.example", "guest1234");
        app.click("Add device");
        // The decoded text goes straight into the capture screen's result callback, as if the
        // camera had read it, so no camera is needed.
        app.top(CaptureActivity.class).barcodeResult(new BarcodeResult(new Result(scanned, null, null, BarcodeFormat.QR_CODE), null));
        app.settle();
        app.click("OK");
        assertTrue(app.screen(), app.shows("Home Storage"));

        app.back().click("OK").waitFor(LoginActivity.class);
        signInHere(ACCOUNT, PASSWORD);
        app.click("Connect").waitFor(MainActivity.class);
        app.click("Me").click("Users");
        app.click("guest@home.example").click("Log out user").click("Log out");
        app.waitFor(UserManageActivity.class);
        assertFalse(app.screen(), app.shows("guest@home.example"));
        // The cloud must also have dropped the guest's role on SN0001, not only the screen.
        assertNull(StandIns.get().cloud().role("SN0001", "10002"));
        app.back();
        // With the guest gone only the admin is counted.
        assertTrue(app.screen(), app.shows("1 users"));
    }

    /**
     * The caller must be on the login screen. This returns once the device list is on top.
     */
    private void signInHere(String account, String password) {
        app.click("Sign in").waitFor(PsLoginActivity.class);
        app.type("et_countrycity", account).type("et_login_or_psw_edit", password).click("Sign in");
        app.waitFor(DeviceListActivity.class);
    }

    /** What a scanner reads from the QR code the screen shows. */
    private static String qrText(ImageView view) throws Exception {
        // A drawable that is not a BitmapDrawable fails here with a ClassCastException. The pixels
        // are copied row by row with a stride of the bitmap's width.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // PURE_BARCODE tells ZXing that the image holds only the code, so it skips searching for
        // it. If no code is read, decode throws instead of returning null.
        return new QRCodeReader().decode(image, Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }
}
