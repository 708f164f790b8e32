/*
 * Routes file actions picked in the UI (attributes, delete, rename, move, safe-box move in and
 * out, download, star and unstar) to the device file API, after the checks and confirmation
 * dialogs each one needs. manage() stores the selection and splits it into files whose path
 * contains the device UUID and all others; delete and safe-box moves act only on the first group.
 * Most requests go through one API instance whose shared listener shows loading text and toasts
 * and then reports to OnManageCallback. move() uses its own API instance and listener. The ATTR
 * result handler and downloadFiles read the list stored by manage, so manage must run first.
 */
package com.lenovo.homeedgeserver.model;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import com.lenovo.homeedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.homeedgeserver.db.bean.TransferHistory;
import com.lenovo.homeedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.model.deviceapi.api.file.FileManageOneDeviceApi;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.FileManageAction;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.homeedgeserver.model.serverapi.api.OneServerGetSafePinApi;
import com.lenovo.homeedgeserver.model.transfer.DownloadElement;
import com.lenovo.homeedgeserver.model.transfer.TransferState;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.utils.Utils;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.lenovo.homeedgeserver.widget.tools.base.BaseDialog;
import com.lenovo.homeedgeserver.widget.tools.dialog.MenuDialog;
import com.lenovo.homeedgeserver.widget.tools.dialog.baseDialog.ListItemGenerator;
import com.lenovo.homeedgeserver.widget.tools.dialog.lenovoDialog.LenovoDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 管理删除文件、文件夹，移动文件到保险箱，移动文件到目录、下载文件
 */
public class OneFileManage {

    private final static String TAG = OneFileManage.class.getSimpleName();
    /**
     * Built once in the constructor from the session's ip, port and session, with mListener
     * attached; every request except move() goes through it.
     */
    private final FileManageOneDeviceApi fileManageApi;
    private final MyBaseActivity mActivity;
    private final LoginSession loginSession;
    private final OnManageCallback callback;
    /**
     * Last selection passed to manage(); the ATTR handler reads its first element and
     * downloadFiles iterates it later.
     */
    private List<OneFile> fileList;
    /**
     * Holds the last new name requested by a rename and is handed to every onComplete call that
     * passes the field, so callers can read the name back after success.
     */
    private String msg = null;
    /**
     * Shared listener for all requests sent through fileManageApi; it maps each action to its own
     * loading text, toast or tip view.
     */
    private FileManageOneDeviceApi.OnFileManageListener mListener = new FileManageOneDeviceApi.OnFileManageListener() {

        @Override
        public void onStart(String tag, FileManageAction action) {
            // All three move variants share one loading text; actions not listed here, such as
            // DOWNLOAD, show no loading.
            if (action == FileManageAction.MOVE || action == FileManageAction.MOVE_OUT || action == FileManageAction.MOVE_IN) {
                mActivity.showLoading(R.string.tip_start_move_safe);
            } else if (action == FileManageAction.DELETE) {
                mActivity.showLoading(R.string.txt_deleting);
            } else if (action == FileManageAction.RENAME) {
                mActivity.showLoading(R.string.renaming_file);
            } else if (action == FileManageAction.ATTR) {
                mActivity.showLoading(R.string.getting_file_attr);
            } else if (action == FileManageAction.STAR) {
                mActivity.showLoading(R.string.staring);
            } else if (action == FileManageAction.CANCEL_STAR) {
                mActivity.showLoading(R.string.cancel_staring);
            }
        }

        @Override
        public void onSuccess(String tag, FileManageAction action, String result) {
            // If the activity is gone, nothing is shown and the callback is skipped as well,
            // because the return comes before it.
            if (mActivity.isDestroyed()) return;

            if (action == FileManageAction.DELETE) {
                ToastHelper.showToast(R.string.tip_delete_success);
            } else if (action == FileManageAction.RENAME) {
                ToastHelper.showToast(R.string.rename_file_success);
            } else if (action == FileManageAction.STAR) {
                mActivity.showTipView(R.string.tip_star_success, true);
            } else if (action == FileManageAction.CANCEL_STAR) {
                mActivity.showTipView(R.string.tip_cancel_star_success, true);
            } else if (action == FileManageAction.ATTR) {
                mActivity.dismissLoading();
                try {
                    // The attribute request is sent for the first selected file only, so the
                    // displayed name is taken from that same element.
                    OneFile oneFile = fileList.get(0);
                    Resources mres = mActivity.getResources();
                    // Expects a body shaped like {"data":{"size":..,"modtime":..,"path":..}}; a
                    // missing key throws JSONException, which the catch below turns into the JSON
                    // error toast.
                    JSONObject jsonobject = new JSONObject(result);
                    JSONObject dataObject = jsonobject.getJSONObject("data");

                    long size = dataObject.getLong("size");
                    long modtime = dataObject.getLong("modtime");
                    String path = dataObject.getString("path");

                    String strName = mres.getString(R.string.file_attr_name) + oneFile.getName();
                    // modtime arrives in seconds and formatTime takes milliseconds, so a modtime
                    // of 1000 becomes 1000000.
                    String strTime = mres.getString(R.string.file_attr_time) + FileUtils.formatTime(modtime * 1000);
                    String strPath = mres.getString(R.string.file_attr_path) + " " + path;
                    // Shows the formatted size followed by the raw byte count in brackets, e.g.
                    // size 2048 gives the fmtFileSize text, then "(2048", the bytes suffix and
                    // ")".
                    String strSize = mres.getString(R.string.file_attr_size) + " " + FileUtils.fmtFileSize(size) + " " + "(" + size + mres.getString(R.string.tail_file_attr_size_bytes) + ")";

                    String[] array = new String[]{strName, strTime, strSize, strPath};
                    ArrayList<ListItemGenerator> actions = new ArrayList<>();
                    for (String v : array) {
                        actions.add(new ListItemGenerator(v, R.color.black80, false));
                    }

                    // The dialog lists these four lines in a fixed order: name, time, size, path.
                    List<String> textList = new ArrayList<>();
                    textList.add(strName);
                    textList.add(strTime);
                    textList.add(strSize);
                    textList.add(strPath);
                    new MenuDialog.Builder(mActivity)
                            .setTitle(R.string.txt_file_attr1)
                            .setGravity(Gravity.BOTTOM)
                            .setTxtListGravity(Gravity.LEFT)
                            .setList(textList)
                            .setListener(new MenuDialog.OnListener<String>() {

                                // The attribute sheet is display only, so selecting a row does
                                // nothing.
                                @Override
                                public void onSelected(BaseDialog dialog, int position, String text) {

                                }

                                // Cancelling needs no extra work because the loading view was
                                // already dismissed above.
                                @Override
                                public void onCancel(BaseDialog dialog) {

                                }
                            })
                            .setAnimStyle(R.style.BottomAnimStyle)
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.showToast(R.string.request_error_json_exception);
                }
            }
            // Reached for every successful action, ATTR included, with the stored rename name as
            // msg.
            if (callback != null) {
                callback.onComplete(true, msg);
            }
        }

        @Override
        public void onFailure(String tag, FileManageAction action, int errorNo, String errorMsg) {
            // This local msg hides the field. The toast uses the device error text, while the
            // callback below still receives the field value.
            String msg = HttpErrorNo.getDeviceMsg(errorNo, errorMsg);
            mActivity.dismissLoading();
            if (action == FileManageAction.DELETE) {
                // A failed delete always shows the file-in-use text, whatever errorNo is.
                ToastHelper.showToast(R.string.error_file_using);
            } else {
                ToastHelper.showToast(msg);
            }

            if (callback != null) {
                callback.onComplete(false, OneFileManage.this.msg);
            }
        }
    };

    /**
     * Binds the shared API to mListener, so any later request made through fileManageApi reports
     * back to this instance.
     */
    public OneFileManage(MyBaseActivity activity, LoginSession session, View rlayout, OnManageCallback callback) {
        this.mActivity = activity;
        this.loginSession = session;
        this.callback = callback;

        fileManageApi = new FileManageOneDeviceApi(loginSession.getIp(), loginSession.getPort(), loginSession.getSession());
        fileManageApi.setOnFileManageListener(mListener);
    }

    /**
     * Rebuilt by every manage() call and read later by dialog and safe-box PIN callbacks, so a
     * newer manage() call changes what those callbacks act on.
     */
    private final ArrayList<OneFile> mySelectedList = new ArrayList<>();
    private final ArrayList<OneFile> otherSelectedList = new ArrayList<>();

    /**
     * Entry point for one action on a selection. It splits the selection by owner, then either
     * sends the request straight away or first shows a dialog, a PIN check or a Wi-Fi warning.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void manage(OneFileType type, FileManageAction action, ArrayList<OneFile> fileList) {

        this.fileList = fileList;

        // Cleared first so the counts shown in dialogs reflect only this selection.
        mySelectedList.clear();
        otherSelectedList.clear();
        for (OneFile file : fileList) {
            // A path containing the device UUID marks a file as the user's own; only those can be
            // deleted or moved into and out of the safe box.
            if (file.getPath().contains(Constants.DEVICE_UUID)) {
                mySelectedList.add(file);
            } else {
                otherSelectedList.add(file);
            }
        }
        // An empty list or a null action sends nothing and reports success at once with the
        // current msg.
        if (!EmptyUtils.isEmpty(fileList) && action != null) {
            if (action == FileManageAction.ATTR) {
                // The user's show-hidden-files setting is passed with the attribute request.
                boolean showHidden = loginSession.getUserSettings().getShowHiddenFiles();
                fileManageApi.attr(fileList.get(0), showHidden);
            } else if (action == FileManageAction.DELETE) {
                // Other users' files are left out of the delete but counted in the dialog title;
                // with no own files, a refusal dialog is shown instead.
                if (!EmptyUtils.isEmpty(mySelectedList)) {
                    showFileManageDialog(action, mySelectedList.size(), otherSelectedList.size());
                } else {
                    showNoPermissionDialog(action);
                }
            } else if (action == FileManageAction.RENAME) {

                final OneFile renameFile = fileList.get(0);
                String oldFileName = renameFile.getName();
                // Old extension, including the dot, taken from the last dot, e.g.
                // "report.final.pdf" gives ".pdf" and "README" gives "". Directories always get
                // "".
                String posfix = "";
                if (!renameFile.isDirectory() && oldFileName.lastIndexOf(".") >= 0)
                    posfix = oldFileName.substring(oldFileName.lastIndexOf("."));

                String finalPosfix = posfix;
                new LenovoDialog.Builder(mActivity)
                        .title(R.string.tip_rename_file)
                        .positive(R.string.confirm)
                        .negative(R.string.cancel)
                        .onNegative((dialog, which) -> dialog.dismiss())
                        .input(mActivity.getResources().getString(R.string.hint_rename_file), oldFileName, false, renameFile.isDirectory(), new LenovoDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull LenovoDialog dialog, CharSequence input) {
                                String newFileName = input.toString();
                                // name without extension; the whole name when it has no dot
                                String prefix = newFileName;
                                // e.g. "a.b.txt" gives prefix "a.b".
                                if (newFileName.lastIndexOf(".") >= 0)
                                    prefix = newFileName.substring(0, newFileName.lastIndexOf("."));
                                int rstrId = 0;
                                // The length limit applies to the prefix only, so a 256-character
                                // prefix plus an extension still passes.
                                if (prefix.length() > 256) {
                                    rstrId = R.string.tip_filename_too_long;
                                } else if (EmptyUtils.isEmpty(prefix)) {
                                    rstrId = R.string.tip_filename_not_empty;
                                } else if (prefix.startsWith(".")) {
                                    rstrId = R.string.tip_filename_not_start_point;
                                } else if (checkFileName(newFileName)) {
                                    rstrId = R.string.tip_filename_not_format;
                                }

                                // Only the first failing rule is reported, and the dialog stays
                                // open so the user can correct the input.
                                if (rstrId != 0) {
                                    ToastHelper.showToast(rstrId);
                                } else {
                                    dialog.dismiss();
                                    // Extensions of files are compared without regard to case:
                                    // "a.JPG" to "a.jpg" needs no prompt, while "a.jpg" to "a.png"
                                    // asks for confirmation first.
                                    if (!renameFile.isDirectory()) {
                                        String posfix2 = "";
                                        if (newFileName.lastIndexOf(".") >= 0)
                                            posfix2 = newFileName.substring(newFileName.lastIndexOf("."));
                                        if (!finalPosfix.equalsIgnoreCase(posfix2)) {
                                            showRenameTypeDialog(renameFile, newFileName);
                                            return;
                                        } else if (oldFileName.equals(newFileName)) {
                                            // An unchanged name sends no request, so no callback
                                            // fires either.
                                            return;
                                        }
                                    } else if (oldFileName.equals(newFileName)) {
                                        return;
                                    }
                                    // Set before the request so both listener outcomes pass the
                                    // new name to the callback.
                                    msg = newFileName;
                                    fileManageApi.rename(renameFile, newFileName);
                                }
                            }
                        })
                        .show();
            } else if (action == FileManageAction.MOVE) {
                // A plain move sends the whole selection, not the own-file list, into the safe-box
                // folder chosen by move().
                move(fileList, true);
            } else if (action == FileManageAction.MOVE_IN) {
                if (!EmptyUtils.isEmpty(mySelectedList)) {
                    // Moving into the safe box first checks whether a safe-box PIN exists; the
                    // confirmation dialog comes only after that check succeeds.
                    getBoxPin(FileManageAction.MOVE_IN);
                } else {
                    showNoPermissionDialog(action);
                }
            } else if (action == FileManageAction.MOVE_OUT) {
                // Moving out shows the confirmation directly, without a PIN lookup or an own-file
                // check.
                showFileManageDialog(action, mySelectedList.size(), otherSelectedList.size());
            } else if (action == FileManageAction.DOWNLOAD) {
                // Only when not on Wi-Fi and the user asked to be warned does a confirmation come
                // before downloading.
                if (!Utils.isWifiAvailable(mActivity) && loginSession.getUserSettings().getIsTipTransferNotWifi()) {
                    new LenovoDialog.Builder(mActivity)
                            .title(R.string.tips)
                            .content(R.string.confirm_download_not_wifi)
                            .positive(R.string.confirm)
                            .onPositive((dialog, which) -> {
                                dialog.dismiss();
                                downloadFiles();
                            })
                            .negative(R.string.cancel)
                            .onNegative((dialog, which) -> dialog.dismiss())
                            .show();
                } else {
                    downloadFiles();
                }
            } else if (action == FileManageAction.STAR || action == FileManageAction.CANCEL_STAR) {
                // Star and unstar send the whole selection in one request, with null as the third
                // argument.
                fileManageApi.star(action, fileList, null);
            }
        } else {
            if (callback != null) {
                callback.onComplete(true, msg);
            }
        }
    }

    /**
     * Returns true when the name contains a rejected character: the ASCII set \ / : * ? " < > | or
     * one of the full-width and CJK lookalikes listed with their code points.
     */
    private boolean checkFileName(String newFileName) {
        if (newFileName.contains("\\") || newFileName.contains("/") || newFileName.contains(":") ||
                newFileName.contains("*") || newFileName.contains("?") || newFileName.contains("\"") ||
                newFileName.contains("<") || newFileName.contains(">") || newFileName.contains("|") ||
                newFileName.contains("｜") || //FF5C

                newFileName.contains("〈") || //3008
                newFileName.contains("〉") || //3009
                newFileName.contains("＼") || //FF3C
                newFileName.contains("／") || //FF0F
                newFileName.contains("*") ||
                newFileName.contains("？") || //FF1F
                newFileName.contains("?") ||
                newFileName.contains("”") || //201D
                newFileName.contains("“") || //201C
                newFileName.contains("：") || //FF1A
                newFileName.contains("/") ||
                newFileName.contains("、") || //3001
                newFileName.contains("〃") || //3003
                newFileName.contains("＂") || //FF02
                newFileName.contains("＜") || //FF1C
                newFileName.contains("∶") || //2236
                newFileName.contains("＊") || //FF0A
                newFileName.contains("＊") //FF0A
        ) {
            return true;
        } else {
            return false;
        }
    }

    //获取保险箱密码设置状态
    private void getBoxPin(FileManageAction action) {
        // Uses the session held by LoginManage rather than the constructor's session, and quietly
        // does nothing if there is none.
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession == null) return;
        String session = loginSession.getSession();
        String serverSn = loginSession.getDeviceInfo().getSn();
        OneServerGetSafePinApi safePinApi = new OneServerGetSafePinApi(session, serverSn);
        safePinApi.setListener(new OneServerGetSafePinApi.OnSafePinListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onSuccess(String msg, String pin, String uid) {
                Log.d(TAG, "onSuccess: initUid:" + uid);
                // An empty PIN opens the password screen to set one; the pending action is not
                // resumed afterwards.
                if (EmptyUtils.isEmpty(pin)) { //未设置或者已删除， 需设置
                    Intent intent = new Intent(mActivity, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false); //尚未设置密码
                    // The "salt" extra tells the password screen which no-PIN case occurred:
                    // "noPin" here and "needBuild" for the not-found error below.
                    intent.putExtra("salt", "noPin");
                    intent.putExtra("fromWhere", "safeBox");
                    mActivity.startActivity(intent);
                } else { //已设置密码
                    Log.d(TAG, "onSuccess: initUid:" + uid);
                    // The own-file list is checked again because it is read when the PIN reply
                    // arrives, not when the request was made.
                    if (EmptyUtils.isEmpty(mySelectedList)) {
                        showNoPermissionDialog(action);
                    } else {
                        showFileManageDialog(action, mySelectedList.size(), otherSelectedList.size());
                    }
                }

            }

            @Override
            public void onFailure(String msg, int errorNo, String errorMsg) {
                // A not-found error is handled like a missing PIN; any other error only shows the
                // server message.
                if (errorNo == HttpErrorNo.ERR_ONE_NO_FOUND) { //尚未设置密码
                    Intent intent = new Intent(mActivity, SafeBoxPwdActivity.class);
                    intent.putExtra("isInitialized", false); //尚未设置密码
                    intent.putExtra("salt", "needBuild");
                    intent.putExtra("fromWhere", "safeBox");
                    mActivity.startActivity(intent);
                } else { //错误提醒
                    ToastHelper.showToast(HttpErrorNo.getServerMsg(errorNo, errorMsg));
                }
            }

            @Override
            public void onStart(String msg) {
            }
        });
        // The outcome comes back only through the listener set above.
        safePinApi.getPin();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showFileManageDialog(FileManageAction fileManageAction, int mynum, int othernum) {
        String selectedTip = "";
        String tip = "";

        // With only own files, e.g. 3, the title uses tip2 with 3. With 3 own and 2 other files it
        // uses tip1 with 5 and 2.
        if (othernum <= 0) {
            selectedTip = String.format(mActivity.getResources().getString(R.string.title_file_manage_tip2), mynum);
        } else {
            selectedTip = String.format(mActivity.getResources().getString(R.string.title_file_manage_tip1), mynum + othernum, othernum);
        }

        if (fileManageAction.equals(FileManageAction.DELETE)) { //删除
            tip = String.format(mActivity.getResources().getString(R.string.tips_file_manage_delete), mynum);
        } else if (fileManageAction.equals(FileManageAction.MOVE_IN) || fileManageAction.equals(FileManageAction.MOVE_OUT)) {//移入或移出保险箱
            tip = String.format(mActivity.getResources().getString(R.string.tips_file_manage_move), mynum);
        }

        List<String> textList = new ArrayList<>();
        // The list holds one entry, so position 0 is the confirm choice; for actions other than
        // delete and safe-box moves its text stays "".
        textList.add(tip);
        new MenuDialog.Builder(mActivity)
                .setTitle(selectedTip)
                .setGravity(Gravity.BOTTOM)
                .setTxtListGravity(Gravity.CENTER)
                .setTxtListColor(R.color.red)
                .setTitleTxtStyle(12, R.color.text_main_color, false)
                .setList(textList)
                .setListener(new MenuDialog.OnListener<String>() {

                    @Override
                    public void onSelected(BaseDialog dialog, int position, String text) {
                        switch (position) {
                            case 0:
                                if (fileManageAction.equals(FileManageAction.DELETE)) { //删除
                                    // Only the own-file list is deleted; its result reaches
                                    // mListener.
                                    fileManageApi.delete(mySelectedList);
                                } else if (fileManageAction.equals(FileManageAction.MOVE_IN)) {//移动文件到保险箱
                                    move(mySelectedList, true);
                                } else if (fileManageAction.equals(FileManageAction.MOVE_OUT)) {//移出保险箱
                                    move(mySelectedList, false);
                                }
                                break;
                            case 1:
                                break;
                        }
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }
                })
                .setAnimStyle(R.style.BottomAnimStyle)
                .show();
    }

    /**
     * Asks the user to confirm a rename that changes the file extension; cancelling sends nothing
     * and fires no callback.
     */
    private void showRenameTypeDialog(OneFile renameFile, String newFileName) {
        new LenovoDialog.Builder(mActivity)
                .title(R.string.title_1)
                .content(R.string.tips_file_cannot_use)
                .positive(R.string.confirm)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    // A same-name check is done here too, because this path skips the equality
                    // check in the input handler.
                    if (renameFile.getName().equals(newFileName)) return;
                    msg = newFileName;
                    fileManageApi.rename(renameFile, newFileName);
                })
                .negative(R.string.cancel)
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                    //不需回调
                })
                .show();
    }

    private void showNoPermissionDialog(FileManageAction action) {
        // MOVE_IN gets the move refusal text; DELETE and every other action get the delete refusal
        // text.
        int rstrId = -1;
        if (action.equals(FileManageAction.DELETE)) {
            rstrId = R.string.tips_file_manage_refuse_delete;
        } else if (action.equals(FileManageAction.MOVE_IN)) {
            rstrId = R.string.tips_file_manage_refuse_move;
        } else {
            rstrId = R.string.tips_file_manage_refuse_delete;
        }

        new LenovoDialog.Builder(mActivity)
                .content(rstrId)
                .neutral(R.string.tv_i_know_le)
                .onNeutral((materialDialog, dialogAction1) -> {
                    materialDialog.dismiss();
                }).show();
    }

    /**
     * Moves files into the safe box (isInBox true) or back to backup folders (false). The target
     * folder is picked from the type of the first file only, so a mixed selection all goes to that
     * one folder.
     */
    private void move(ArrayList<OneFile> selectedList, boolean isInBox) {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession == null) return;

        ArrayList<OneFile> files = new ArrayList<>();
        // e.g. if the first path is an audio file and isInBox is false, every file goes to the
        // backup audio folder.
        if (!selectedList.isEmpty()) {
            files.addAll(selectedList);
            String path = files.get(0).getPath();
            String destPath = "";
            if (FileUtils.isAudioFile(path)) {
                destPath = isInBox ? Constants.PATH_SAFE_BOX_AUDIO : Constants.PATH_BACKUP_AUDIO;
            } else if (FileUtils.isVideoFile(path)) {
                destPath = isInBox ? Constants.PATH_SAFE_BOX_VIDEO : Constants.PATH_BACKUP_VIDEO;
            } else if (FileUtils.isDoc(path)) {
                destPath = isInBox ? Constants.PATH_SAFE_BOX_DOC : Constants.PATH_BACKUP_DOC;
            } else if (FileUtils.isPictureFile(path)) {
                destPath = isInBox ? Constants.PATH_SAFE_BOX_PIC : Constants.PATH_BACKUP_PIC;
            } else {
                destPath = isInBox ? Constants.PATH_SAFE_BOX_OTHER : Constants.PATH_BACKUP_OTHER;
            }

            // A separate API instance with its own listener, so mListener's loading text and
            // toasts do not appear for moves.
            FileManageOneDeviceApi fileManageApi = new FileManageOneDeviceApi(loginSession);
            fileManageApi.setOnFileManageListener(new FileManageOneDeviceApi.OnFileManageListener() {
                @Override
                public void onStart(String tag, FileManageAction action) {

                }

                @Override
                public void onSuccess(String tag, FileManageAction action, String resultJson) {
                    ToastHelper.showToast(R.string.tip_start_move_safe);
                    if (callback != null) {
                        callback.onComplete(true, msg);
                    }
                }

                @Override
                public void onFailure(String tag, FileManageAction action, int errorNo, String errorMsg) {
                    // Unlike mListener, this failure passes the device error text to the callback
                    // instead of the rename name.
                    String msg = HttpErrorNo.getDeviceMsg(errorNo, errorMsg);
                    ToastHelper.showToast(msg);
                    if (callback != null) {
                        callback.onComplete(false, msg);
                    }
                }
            });
            fileManageApi.move(files, destPath);
        } else {
            // An empty selection only shows a hint and does not call the callback.
            ToastHelper.showToast(R.string.panel_hint_select_file);
        }
    }

    // 下载
    private void downloadFiles() {
        // Reads the download folder from the global session; there is no null check here, unlike
        // move() and getBoxPin().
        String downloadPathStr = LoginManage.getInstance().getLoginSession().getDownloadPath();
        OneSpaceService service = MyApplication.getService();
        // Without the service, no tasks are queued, yet the start toast and the success callback
        // still happen.
        List<DownloadElement> downloadList = service != null ? service.getDownloadList() : null;
        ToastHelper.showToast(R.string.tip_start_download);
        final ArrayList<OneFile> files = new ArrayList<>();
        // Locks the caller's list, because paths already downloading are removed from it with
        // iter.remove().
        synchronized (fileList) {
            for (Iterator<OneFile> iter = fileList.iterator(); iter.hasNext(); ) {
                OneFile oneFile = iter.next();
                // Paths starting with "safebox\" are queued as safe-box downloads without a
                // duplicate check and are not added to files.
                if (oneFile.getPath().startsWith("safebox\\")) {
                    if (service != null) {
                        service.addBoxDownloadTask(oneFile, downloadPathStr);
                    }
                } else {
                    if (service != null) {
                        boolean isTransfer = false;
                        // Finished downloads are ignored; a pending one with the same source path
                        // marks the file as already in transfer, so no second task is queued.
                        for (DownloadElement downloadElement : downloadList) {
                            if (downloadElement.getState() == TransferState.COMPLETE) {
                                continue;
                            }
                            if (downloadElement.getSrcPath().equals(oneFile.getPath())) {
                                isTransfer = true;
                                iter.remove();
                                break;
                            }
                        }

                        // Newly queued files are kept so a history row can be written for each.
                        if (!isTransfer) {
                            service.addDownloadTask(oneFile, downloadPathStr);
                            files.add(oneFile);
                        }
                    }
                }
            }
        }
        // History rows are written on a background thread so the database inserts stay off the
        // calling thread.
        Thread thread = new Thread() {
            public void run() {
                for (OneFile file : files) {
                    DownloadElement downloadElement = new DownloadElement(file, downloadPathStr);
                    // The uid is narrowed with intValue and then widened to long for the row.
                    long userId = LoginManage.getInstance().getLoginSession().getUserInfo().getUid().intValue();
                    String boxSN = LoginManage.getInstance().getLoginSession().getDeviceInfo().getSn();
                    if (file.getPath().startsWith("safebox\\")) {
                        // Safe-box rows and normal rows use different DAOs; both start with zero
                        // progress counters, the current time and false flags.
                        SafeBoxTrans safeBoxTrans = new SafeBoxTrans(null,
                                userId,
                                boxSN,
                                SafeBoxTransferDao.getTransferType(true),
                                downloadElement.getSrcName(),
                                downloadElement.getSrcPath(),
                                downloadElement.getToPath(),
                                downloadElement.getSize(),
                                0L,
                                0L,
                                System.currentTimeMillis(),
                                false);
                        SafeBoxTransferDao.insert(safeBoxTrans);
                    } else {
                        TransferHistory history = new TransferHistory(
                                null,
                                userId,
                                boxSN,
                                TransferHistoryDao.getTransferType(true),
                                downloadElement.getSrcName(),
                                downloadElement.getSrcPath(),
                                downloadElement.getToPath(),
                                downloadElement.getSize(),
                                0L,
                                0L,
                                System.currentTimeMillis(),
                                false, false);
                        TransferHistoryDao.insert(history);
                    }
                }
            }
        };
        thread.start();
        // Reported right after queuing, before any download finishes.
        if (callback != null) {
            callback.onComplete(true, msg);
        }
    }

    /**
     * Receives the outcome of each action: true or false, plus msg, which is the stored rename
     * name or, for a failed move, the device error text.
     */
    public interface OnManageCallback {
        void onComplete(boolean success, String msg);
    }
}
