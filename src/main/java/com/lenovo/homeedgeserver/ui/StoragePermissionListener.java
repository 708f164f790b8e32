/*
 * Handles the result of the two-permission storage request started by checkStoragePermission. It
 * either opens the upload screen matching the file type or explains the denial and offers the
 * settings page. Rationale prompts are skipped by continuing the request at once. The host's
 * isFromBoxPage flag, set before the request, is forwarded along with the chosen file type.
 */
package com.lenovo.homeedgeserver.ui;

import android.content.Intent;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.phone.LocalFileType;
import com.lenovo.homeedgeserver.ui.local.UploadFileActivity;
import com.lenovo.homeedgeserver.ui.local.UploadPhotoActivity;
import com.lenovo.homeedgeserver.utils.Utils;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.List;

class StoragePermissionListener implements MultiplePermissionsListener {

    /**
     * Used as the dialog context and as the activity that starts the upload screen.
     */
    final MyBaseActivity host;

    final LocalFileType fileType;

    StoragePermissionListener(MyBaseActivity host, LocalFileType fileType) {
        this.host = host;
        this.fileType = fileType;

    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // Goes straight on to the system prompt instead of showing an explanation first.
        token.continuePermissionRequest();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // If either permission is denied, the settings dialog appears. Its positive button opens
        // the app's details settings, and cancel simply closes it.
        if (!report.areAllPermissionsGranted()) {
            new LenovoDialog.Builder(host).title(R.string.permission_denied)
                    .content(R.string.permission_denied_storage).positive(R.string.txt_setting)
                    .onPositive((dialog, which) -> {
                        Utils.gotoAppDetailsSettings(host);
                        dialog.dismiss();
                    }).negative(R.string.cancel).onNegative((dialog, which) -> dialog.dismiss()).show();
        } else {
            Intent intent = new Intent();
            // Video, audio, document, private and safe-box types share the file upload screen.
            // Pictures use the photo upload screen.
            if (fileType == LocalFileType.VIDEO || fileType == LocalFileType.AUDIO || fileType == LocalFileType.DOC || fileType == LocalFileType.PRIVATE
                    || fileType == LocalFileType.SAFEBOX) {
                intent = new Intent(host, UploadFileActivity.class);
            } else if (fileType == LocalFileType.PICTURE) {
                intent = new Intent(host, UploadPhotoActivity.class);
            }
            intent.putExtra("fileType", fileType);
            // Read from the host only now, so the value from the most recent gotoUploadActivity
            // call is the one passed on.
            intent.putExtra("isFromBoxPage", host.isFromBoxPage);
            host.startActivity(intent);
        }
    }
}
