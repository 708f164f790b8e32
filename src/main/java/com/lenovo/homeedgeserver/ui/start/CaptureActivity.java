/*
 * Single-shot QR scanner screen built on the ZXing embedded barcode view; it returns its answer
 * through setResult and finishes after the first code. An optional "title" extra replaces the
 * status text.
 */
package com.lenovo.homeedgeserver.ui.start;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.client.android.R;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Scans one QR code with the camera and returns what it names: a web page ("isHtml", "url"), a
 * device to bind by its serial number ("isBindDevice" true, "sn"), or another user's device to
 * join by the invite code that follows "lenovo_" ("isBindDevice" false, "inviteCode").
 */
public class CaptureActivity extends Activity implements BarcodeCallback {
    private static final String INVITE_MARK = "lenovo_";
    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_capture);
        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            barcodeView.setStatusText(title);
        }
        // decodeSingle delivers only the first decoded code to barcodeResult.
        barcodeView.decodeSingle(this);
        // The camera permission is requested only if it is not yet granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starting here and stopping in onPause ties camera use to the screen being in front.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        String text = result.getText().trim();
        Intent data = new Intent();
        int mark = text.indexOf(INVITE_MARK);
        // Web addresses are checked first, so a URL that contains INVITE_MARK still comes back as
        // a web page.
        if (text.startsWith("http://") || text.startsWith("https://")) {
            data.putExtra("isHtml", true).putExtra("url", text);
        } else if (mark >= 0) {
            // The code is everything after the first INVITE_MARK, whatever comes before it: text
            // "x" + INVITE_MARK + "42" gives "42".
            data.putExtra("isBindDevice", false).putExtra("inviteCode", text.substring(mark + INVITE_MARK.length()));
        } else {
            // Any other text is taken whole, after trimming, as a serial number.
            data.putExtra("isBindDevice", true).putExtra("sn", text);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
