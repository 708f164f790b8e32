/*
 * Shows an invitation code for the current device as text and as a QR image. Each onResume calls
 * getInviteCode, which asks OneServerInviteGenCodeApi for a code using the session string and the
 * device serial number. The listener shows loading on start. On success it fills mCodeTv, and
 * fills mCodeImageView with a bitmap from createQrCode. A first 401 triggers one token refresh and
 * a delayed retry, and other failures end in a toast.
 */
package com.lenovo.homeedgeserver.ui.mine.usermanage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerInviteGenCodeApi;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.widget.TitleBackLayout;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;

import java.util.Hashtable;

public class AddUserActivity extends MyBaseActivity {
    TextView mCodeTv;
    ImageView mCodeImageView;
    private LoginSession mLoginSession;

    /**
     * Encodes str as a QR code with UTF-8 text, error correction level H and a one-module margin.
     * It trims the white border with deleteWhite, then paints each set module opaque black and
     * every other pixel opaque white. Because of the trim, the bitmap can be smaller than widthPix
     * by heightPix. Any exception returns null.
     */
    public static Bitmap createQrCode(String str, int widthPix, int heightPix) {
        String character = "UTF-8";
        Hashtable hsd = new Hashtable();

        //字符转码格式设置
        hsd.put(EncodeHintType.CHARACTER_SET, character);

        //误差校正
        hsd.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

        //空白边距设置
        hsd.put(EncodeHintType.MARGIN, 1);

        try {
            BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, widthPix, heightPix, hsd);
            matrix = deleteWhite(matrix);

            int width = matrix.getWidth();
            int height = matrix.getHeight();

            int[] data = new int[width * height];
            // Pixels are stored row by row: with a width of 150, the module at x 3, y 2 goes to
            // index 2 * 150 + 3 = 303, matching the stride of width given to setPixels.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        data[y * width + x] = 0xff000000;
                    } else {
                        data[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(data, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Crops the matrix to the rectangle enclosing its set bits, which ZXing returns as left, top,
     * width and height. With a rectangle of 4, 4, 159, 159 the result is 159 by 159, and its cell
     * 0, 0 is read from input cell 4, 4.
     */
    private static BitMatrix deleteWhite(BitMatrix matrix) {
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2];
        int resHeight = rec[3];

        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rec[0], j + rec[1]))
                    resMatrix.set(i, j);
            }
        }
        return resMatrix;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_add_user);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A code is requested each time the screen returns to the foreground, not only on
        // creation, so the text and the QR image are refreshed each time.
        getInviteCode();
    }

    /**
     * isFirst 用于刷新token后，可以再请求一次
     */
    boolean isFirst = true;

    final void getInviteCode() {
        String session = mLoginSession.getSession();
        if (!isFirst) {
            session = mLoginSession.getSession();
        }
        // The serial is read from the session LoginManage holds at call time, and the username
        // sent is always empty.
        String pin = LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn();
        String userName = "";
        OneServerInviteGenCodeApi api = new OneServerInviteGenCodeApi(session, pin, userName);
        api.setGenCodeListener(new OneServerInviteGenCodeApi.OnGenCodeListener() {

            @Override
            public void onFailure(String s, int i, String errMsg) {
                String msg = HttpErrorNo.getServerMsg(i, errMsg);
                // Only the first 401 retries: refreshToken is started, isFirst turns false, and
                // getInviteCode runs again 1500 ms later without waiting for the refresh to report
                // back. Nothing here sets isFirst back to true, so a later 401 takes the toast
                // branch.
                if (isFirst && i == 401) {
                    TokenManage.getInstance().refreshToken();
                    isFirst = false;
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        try {
                            getInviteCode();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 1500);
                } else {
                    dismissLoading();
                    ToastHelper.showToast(msg);
                }
            }

            @Override
            public void onStart(String s) {
                showLoading(R.string.loading);
            }

            @Override
            public void onSuccess(String s, String inviteCode) {
                dismissLoading();
                // The QR payload is the tips string followed by lenovo_ and the code, while the
                // text view shows only the prefix string and the bare code.
                String inviteStr = getString(R.string.txt_invite_code_tips) + "lenovo_" + inviteCode;
                mCodeTv.setText(String.format("%s%s", getString(R.string.txt_pre_invite_code), inviteCode));
                Bitmap mBitmap = createQrCode(inviteStr, 167 * 1, 167 * 1);
                mCodeImageView.setImageBitmap(mBitmap);
            }
        });
        api.genCode();
    }

    /**
     * Binds the title bar and the two views that onSuccess writes to. onCreate runs it after
     * setContentView and before onResume starts the request.
     */
    private void initViews() {
        TitleBackLayout backLayout = $(R.id.layout_title);
        backLayout.setLeftTextVisible(false);
        backLayout.setTitle(R.string.txt_tool_add_user);
        backLayout.setOnClickBack(this);


        mCodeTv = $(R.id.tv_invite_code);
        mCodeImageView = $(R.id.invite_code);

    }
}
