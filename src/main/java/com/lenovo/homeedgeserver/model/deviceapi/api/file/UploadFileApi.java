/*
 * Uploads one local file to the device in 512 KiB blocks over its HTTP file API, then sends a
 * thumbnail for pictures and videos and records progress in the local transfer database. upload()
 * is the entry point: it may first ask the device whether the target already exists, then calls
 * doHttpUpload(). doHttpUpload() loops over the blocks, retries failures with growing pauses and
 * resumes from the offset or length stored on the UploadElement. When every byte is sent,
 * compressImage() or videoThumb() build a thumbnail and pass it to uploadThumb(), whose callbacks
 * set the final state and call updateDb(true), which in turn calls complete(). The UploadElement
 * carries the progress state the methods share (length, offset, pid, state, exception), and
 * stopUpload() can end the loop from another thread.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.file;

import com.lenovo.homeedgeserver.constant.HttpErrorNo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.constant.Constants;
import com.lenovo.homeedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.homeedgeserver.db.bean.TransferHistory;
import com.lenovo.homeedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.http.OnHttpListener;
import com.lenovo.homeedgeserver.http.RequestBody;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.TokenManage;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.homeedgeserver.model.phone.api.DeleteFileApi;
import com.lenovo.homeedgeserver.model.transfer.OnTransferFileListener;
import com.lenovo.homeedgeserver.model.transfer.TransferException;
import com.lenovo.homeedgeserver.model.transfer.TransferState;
import com.lenovo.homeedgeserver.model.transfer.UploadElement;
import com.lenovo.homeedgeserver.service.OneSpaceService;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.utils.LogLevel;
import com.lenovo.homeedgeserver.utils.LogUtils;
import com.lenovo.homeedgeserver.utils.MD5Utils;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Upload file to the device
 */
public class UploadFileApi extends BaseOneDeviceApi {
    private static final String TAG = UploadFileApi.class.getSimpleName();
    /**
     * Limit on consecutive failed attempts at one block; the loop stops once retryCount exceeds
     * it, so the fourth consecutive failure ends the upload.
     */
    private static final int HTTP_UPLOAD_RETRY_TIMES = 3;
    /**
     * Number of accepted blocks counted between database writes during the loop; see the
     * throttling after each accepted block in doHttpUpload().
     */
    private static final int UPDATE_SQL_TIMES = 4;
    /**
     * 524,288 bytes; both the block count and the resume position are derived from it, so offsets
     * and lengths stored under one block size only resume correctly under the same size.
     */
    private static final long HTTP_BLOCK_SIZE = 512 * 1024;
    private final UploadElement uploadElement;
    private OnTransferFileListener<UploadElement> listener;
    private long startTimeInMillis;
    /**
     * Volatile so a value written by stopUpload() on another thread is seen by the upload loop,
     * which checks it before reading and again before sending each block.
     */
    private volatile boolean isInterrupt = false;
    /**
     * Replaced with the current session from LoginManage at the start of every block, so
     * uploadThumb() reads the one fetched last.
     */
    private LoginSession loginSession;
    /**
     * Target directory reported by the device in the reply to an accepted block; uploadThumb()
     * sends nothing while it is empty.
     */
    private String uploadPath = null;
    /**
     * Starts as the source name, may be renamed by the WeChat rule in upload(), and is overwritten
     * by the name the device returns for each accepted block; the thumbnail name is built from it.
     */
    private String uploadFileName = null;
    /**
     * Counts accepted blocks since the last database write in the loop; reset to zero whenever the
     * loop writes.
     */
    private int sqlTimes = 0;

    /**
     * The session goes both to the base class and to the field; no network work happens until
     * upload() is called.
     */
    public UploadFileApi(LoginSession loginSession, UploadElement uploadElement) {
        super(loginSession);
        this.loginSession = loginSession;
        this.uploadElement = uploadElement;
    }

    /**
     * Set the util for handling the upload result listener
     */
    public void setOnUploadFileListener(OnTransferFileListener<UploadElement> listener) {
        this.listener = listener;
    }

    /**
     * Stop uploading file immediately
     */
    public void stopUpload() {
        // Only raises the flag; the loop sees it before the next read or send, and the element
        // ends in PAUSE unless every byte had already been sent.
        isInterrupt = true;
        LogUtils.log(LogLevel.DEBUG, TAG, "Upload Stopped");
    }

    /**
     * Upload file
     */
    public boolean upload() {
        // Kept for the elapsed time that complete() reports to analytics.
        startTimeInMillis = Calendar.getInstance().getTimeInMillis();
        if (null != listener) {
            listener.onStart(url, uploadElement);
        }

        uploadFileName = uploadElement.getSrcName();
        // Documents sent by a backup skip the existence check and are always uploaded; other
        // elements are checked only when isCheck() is set.
        if (uploadElement.getUploadAction().equals("backup") && FileUtils.isDoc(uploadFileName)) {
            doHttpUpload();
        } else if (uploadElement.isCheck()) {
            String toDir = uploadElement.getToPath();
            // Ensures one separator between directory and name, e.g. "Photos" becomes "Photos/"
            // and the checked path "Photos/a.jpg"; the normalized path is stored back for
            // doHttpUpload() and updateDb().
            if (!toDir.endsWith(File.separator)) {
                toDir = toDir + File.separator;
            }
            uploadElement.setToPath(toDir);

            String path = toDir + uploadElement.getSrcName();
            // 1 means a file of the same name and size is already on the device, -1 same name but
            // another size, 0 absent or not determinable.
            int res = checkExist(path, uploadElement.getSize());
            if (res == 1) { // file exist not need to upload
                uploadElement.setState(TransferState.COMPLETE);
            } else if (res == -1) { // file exist, but not same
                // Only targets under the WeChat prefix are renamed and checked again here.
                if (path.startsWith(Constants.PATH_WECHAT_START)) {
                    // rename to filename-[size], for wechat file
                    int extStart = uploadFileName.lastIndexOf(".");
                    // extStart > 0 treats a leading dot as part of the name: "IMG.jpg" of 2048
                    // bytes becomes "IMG-2048.jpg", while ".nomedia" and "notes" become
                    // ".nomedia-2048" and "notes-2048".
                    if (extStart > 0) {
                        String ext = uploadFileName.substring(extStart);
                        uploadFileName = uploadFileName.substring(0, extStart) + "-" + uploadElement.getSize() + ext;
                    } else {
                        uploadFileName = uploadFileName + "-" + uploadElement.getSize();
                    }
                    // Checks the renamed path, so a copy sent earlier under the same size suffix
                    // is recognized and skipped; an absent copy or one of another size leads to an
                    // upload.
                    res = checkExist(uploadElement.getToPath() + uploadFileName, uploadElement.getSize());
                    if (res == 1) {
                        uploadElement.setState(TransferState.COMPLETE);
                    } else { // not exist
                        doHttpUpload();
                    }
                }
            } else { // not exist
                doHttpUpload();
            }
        } else {
            doHttpUpload();
        }

        // Called on every path, including the skip when the file already exists; for pictures and
        // videos the thumbnail callbacks may set the state later, so the returned value reflects
        // the state at this point.
        if (null != listener) {
            listener.onComplete(url, uploadElement);
        }

        return uploadElement.getState() == TransferState.COMPLETE;
    }

    /**
     * Asks the device for the attributes of filePath with a synchronous "manage" request and
     * compares the reported size with fileSize. Any exception, such as a network error, malformed
     * JSON or a missing field, is caught and yields 0, so the caller uploads.
     */
    private int checkExist(String filePath, long fileSize) {
        int result = 0;
        // check file exist
        Map<String, Object> bodyKv = new HashMap<>();
        bodyKv.put("cmd", "attributes");
        bodyKv.put("path", filePath);

        try {
            String attrUrl = genOneDeviceApiUrl("/oneapi/v1/file");
            bodyKv.put("path", filePath);
            String s = (String) httpUtils.postSync(attrUrl, new RequestBody("manage", session, bodyKv));
            LogUtils.log(LogLevel.DEBUG, TAG, "File Attr: " + s);
            JSONObject attrRet = new JSONObject(s);
            // A reply whose result is false leaves 0, the same as an absent file.
            if (attrRet.getBoolean("result")) {
                // to safebox always upload
                if (filePath.startsWith("safebox\\")) {
                    // The prefix is "safebox" followed by one backslash; such targets return 0
                    // even when present, so they are always sent again.
                    return result;
                }

                JSONObject object = attrRet.getJSONObject("data");
                long size = object.getLong("size");
                // file exists and size is same with uploadFile, then do not upload it
                if (size == fileSize) {
                    result = 1;
                    LogUtils.log(LogLevel.DEBUG, TAG, "****Upload file exist on server: " + filePath);
                } else {
                    result = -1;
                    LogUtils.log(LogLevel.DEBUG, TAG, "****Upload file exist on server， but size is not same ");
                }
            }
        } catch (Exception ex) {
            LogUtils.log(LogLevel.DEBUG, TAG, "****Upload file not exist on server: " + filePath);
        }
        return result;
    }

    /**
     * The real upload
     */
    private void doHttpUpload() {
        // Sends the file block by block, each as a request carrying the form fields in kvMap plus
        // the block's bytes; the first request announces the file, later ones only name the pid
        // the device issued. Progress is written to uploadElement as it goes, and the final state
        // is chosen after the loop from whether the counted bytes equal the file length.
        url = genOneDeviceApiUrl("/oneapi/v1/file/upload");
        uploadElement.setState(TransferState.START);

        String uploadDir = uploadElement.getToPath();
        String pid = uploadElement.getPid();
        File file = new File(uploadElement.getSrcPath());
        // A missing source fails at once with FILE_NOT_FOUND and sends no request.
        if (!file.exists()) {
            LogUtils.log(LogLevel.ERROR, TAG, "upload file does not exist");
            uploadElement.setState(TransferState.FAILED);
            uploadElement.setException(TransferException.FILE_NOT_FOUND);
            return;
        }

        long fileLen = file.length();
        long bufLen = 0L;
        long blockIndex = 0L;
        // Rounds up: 1,300,000 bytes / 524,288 ≈ 2.48 gives 3 blocks, the last holding 251,424
        // bytes; an empty file gives 0 blocks, the loop is skipped and 0 == 0 counts as fully
        // sent.
        long blockNum = (long) Math.ceil(fileLen / (double) HTTP_BLOCK_SIZE);
        long uploadLen = 0L;
        long retryCount = 0L;

        Log.d(TAG, "doHttpUpload: upload element is " + uploadElement.toString());
        // The offset holds the index of the last accepted block, so offset 2 resumes at block 3
        // with 1,572,864 bytes counted. Without an offset, a stored length is rounded down to
        // whole blocks: 1,000,000 bytes resumes at block 1 with 524,288 counted, so a partly sent
        // block is sent again.
        if (uploadElement.getOffset() > 0L) { // continue uploading
            blockIndex = uploadElement.getOffset() + 1;
            uploadLen = blockIndex * HTTP_BLOCK_SIZE;
            uploadElement.setLength(uploadLen);
        } else if (uploadElement.getLength() > 0L) {
            blockIndex = uploadElement.getLength() / HTTP_BLOCK_SIZE;
            uploadLen = blockIndex * HTTP_BLOCK_SIZE;
            uploadElement.setLength(uploadLen);
        }
        // First ready to upload, or retry is ready to upload
        for (; blockIndex < blockNum; blockIndex++) {
            LogUtils.log(LogLevel.DEBUG, TAG, "=====>>> BlockIndex:" + blockIndex + ", BlockNum:" + blockNum
                    + ", BlockSize:" + HTTP_BLOCK_SIZE);

            bufLen = 0L;
            long startTime = System.currentTimeMillis();
            // Session and URL are fetched again for every block, so a token refreshed after
            // ERR_ONE_NO_LOGIN is used on the retry.
            loginSession = LoginManage.getInstance().getLoginSession();
            String session = loginSession.getSession();
            url = genOneDeviceApiUrl("/oneapi/v1/file/upload");
            String tempName = "";

            Map<String, String> kvMap = new HashMap<>();
            kvMap.put("offset", "" + uploadLen);
            // Once the device has issued a pid, offset and pid are the only fields; the file's
            // metadata is sent on the first request of an upload and after any reset that clears
            // the pid.
            if (!EmptyUtils.isEmpty(pid)) { // last upload is success
                // use the unique id generated this time
                kvMap.put("pid", pid);
            } else { // the first time uploading
                kvMap.put("session", session);
                kvMap.put("name", uploadFileName);
                kvMap.put("todir", "" + uploadDir);
                kvMap.put("size", "" + uploadElement.getSize());
                kvMap.put("action", uploadElement.getUploadAction());
                kvMap.put("client", "android");
                kvMap.put("overwrite", uploadElement.isOverwrite() ? "1" : "0");
                // MD5 is only computed for files up to 1G
                if (uploadElement.getSize() <= 1024 * 1024 * 1024) {
                    // Applies up to 1,073,741,824 bytes; larger files send no md5 field. The state
                    // is CHECKING while the whole file is hashed, and a null hash is sent as an
                    // empty value.
                    uploadElement.setState(TransferState.CHECKING);
                    String md5 = MD5Utils.getFileMD5(file);
                    if (md5 == null) {
                        md5 = "";
                    }
                    kvMap.put("md5", md5);
                }

                uploadElement.setState(TransferState.START);
                if (FileUtils.isPictureFile(uploadElement.getSrcName())) { // Photo
                    // Pictures over 102,400 bytes send thumb "max"; every picture sends its photo
                    // date, every video its modification time, and a video duration is sent only
                    // when positive.
                    if (uploadElement.getSize() > 100 * 1024) {
                        kvMap.put("thumb", "max");
                    }
                    kvMap.put("cttime", FileUtils.getPhotoDate(uploadElement.getFile()) + "");
                } else if (FileUtils.isVideoFile(uploadElement.getSrcName())) { // Video
                    long duration = FileUtils.getVideoDuration(uploadElement.getSrcPath());
                    if (duration > 0) {
                        kvMap.put("duration", "" + duration); // s
                    }
                    kvMap.put("cttime", uploadElement.getFile().lastModified() + "");
                }
            }

            try {
                // Interruption is tested before the read and again before the send; a stop between
                // them sends nothing, skips the retry step, and the next pass of the loop breaks
                // here.
                if (!isInterrupt) {
                    // Reads the block at byte position blockIndex × 524,288, e.g. 1,048,576 for
                    // block 2.
                    byte[] buf = FileUtils.getBlock(blockIndex * HTTP_BLOCK_SIZE,
                            file, (int) HTTP_BLOCK_SIZE);
                    // A source removed during the upload counts as one failed attempt at the same
                    // block.
                    if (!file.exists()) { // file does not exist
                        retryCount++;
                        uploadElement.setException(TransferException.FILE_NOT_FOUND);
                    } else if (buf == null) {
                        uploadLen = 0L;
                        blockIndex = 0L;
                        pid = "";
                        uploadElement.setLength(0L);
                        uploadElement.setPid("");
                        uploadElement.setOffset(0);
                        retryCount++;
                        uploadElement.setException(TransferException.IO_EXCEPTION);
                    } else if (!isInterrupt) {
                        // Counts buf.length rather than the block size, so the total can end equal
                        // to fileLen.
                        uploadLen += buf.length;
                        bufLen = buf.length;
                        uploadElement.setLength(uploadLen);
                        // Progress is reported with this block already counted, before the
                        // request; a failure subtracts it again in finally.
                        if (null != listener) listener.onTransmission(url, uploadElement);
                        String result = (String) httpUtils.uploadFile(url, kvMap, uploadFileName, buf);

                        LogUtils.log(LogLevel.DEBUG, TAG, "doHttpUpload: result is " + result);
                        // An empty reply is treated as lost connectivity and the block is retried.
                        if (EmptyUtils.isEmpty(result)) {
                            uploadElement.setException(TransferException.WIFI_UNAVAILABLE);
                            retryCount++;
                        } else {
                            JSONObject json = new JSONObject(result);
                            if (json.getBoolean("result")) {
                                // Clearing the count makes the backoff and the retry limit apply
                                // only to consecutive failures of one block.
                                retryCount = 0;
                                if (null != listener) listener.onTransmission(url, uploadElement);
                                // the time of one block
                                long elapsed1 = System.currentTimeMillis() - startTime;
                                // speed
                                double s1 = (double) elapsed1 / 1000;
                                // Bytes per second for this block: 524,288 bytes in 2,000 ms gives
                                // 2.0 s and a speed of 262,144.
                                long speed = (long) (bufLen / s1);
                                uploadElement.setSpeed(speed);
                                JSONObject data = json.getJSONObject("data");
                                uploadPath = data.getString("dir");
                                // The device may answer with another name than the one requested;
                                // later blocks and the thumbnail use the returned one.
                                uploadFileName = data.getString("name");
                                // Keeping the pid switches the following requests to the short
                                // form with only offset and pid.
                                pid = data.getString("pid");
                                tempName = data.getString("tmp_name");
                                uploadElement.setTmpName(tempName);
                                // save the offset of this block for uploading the next block
                                uploadElement.setOffset(blockIndex);
                                uploadElement.setPid(pid);

                                // whether the file has been uploaded
                                boolean isComplete = (uploadElement.getSize() == uploadElement.getLength());
                                // isComplete is true only when the stored length has reached the
                                // element's size, i.e. after the last block. The first block is
                                // written, then one write every fifth accepted block (blocks 0, 5,
                                // 10, …), and the last block always writes; these writes pass
                                // false because the completed record is written after the loop.
                                if (sqlTimes < UPDATE_SQL_TIMES && !isComplete) {
                                    if (blockIndex == 0) {
                                        updateDb(isComplete);
                                    } else {
                                        sqlTimes++;
                                    }
                                } else {
                                    sqlTimes = 0;
                                    updateDb(false);
                                }

                                // Skips the failure handling; finally still runs but finds
                                // retryCount at 0 and does nothing.
                                continue;
                            } else {
                                if (json.has("error")) {
                                    int code = json.getJSONObject("error").getInt("code");
                                    // These codes mean the device no longer accepts the pid,
                                    // offset or temporary file, so the upload restarts from block
                                    // 0 under a new pid, as with a null block.
                                    if (code == HttpErrorNo.ERR_TASK_PID || code == HttpErrorNo.ERR_TRANS_OFFSET_ERROR || code == HttpErrorNo.ERR_ONE_UPLOAD_TMP_NOT_EXIST) {
                                        uploadLen = 0L;
                                        blockIndex = 0L;
                                        pid = "";
                                        uploadElement.setException(TransferException.IO_EXCEPTION);
                                        uploadElement.setLength(0L);
                                        uploadElement.setPid("");
                                        uploadElement.setOffset(0);
                                        retryCount++;
                                    } else if (code == HttpErrorNo.ERR_ONE_DISK_SPACE) {
                                        // Space insufficient
                                        OneSpaceService service = MyApplication.getService();
                                        // Pauses downloads, uploads and every backup kind on the
                                        // service, when the service exists.
                                        if (null != service) {
                                            service.pauseDownload();
                                            service.pauseUpload();

                                            service.pauseBackup();
                                            service.pauseBackupVideo();
                                            service.pauseBackupAudio();
                                            service.pauseBackupWechat();
                                            service.pauseBackupDoc();
                                        }
                                        // The pause above stops this upload too; it still ends FAILED, so its reason shows.
                                        isInterrupt = false;

                                        // Progress is cleared so a later attempt starts from the
                                        // first block; break leaves the loop with uploadLen 0, so
                                        // the state becomes FAILED.
                                        uploadElement.setException(TransferException.SERVER_SPACE_INSUFFICIENT);
                                        uploadElement.setLength(0L);
                                        uploadElement.setPid("");
                                        uploadElement.setOffset(0);
                                        uploadLen = 0L;

                                        break;
                                    } else if (code == HttpErrorNo.ERR_ONE_NO_LOGIN) {
                                        // The refreshed token is picked up by the per-block
                                        // session fetch on the retry.
                                        TokenManage.getInstance().refreshToken();
                                        retryCount++;
                                    } else {
                                        retryCount++;
                                    }
                                } else {
                                    retryCount++;
                                }
                            }
                        }
                    }
                } else {
                    LogUtils.log(LogLevel.DEBUG, TAG, "End, file upload interrupt");
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retryCount++;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                uploadElement.setException(TransferException.WIFI_UNAVAILABLE);
                retryCount++;
            } finally {
                // Retry step: this decrement plus the loop's increment repeats the same block, and
                // uploadLen drops by bufLen to undo the bytes counted before the send (bufLen is 0
                // when nothing was counted). Skipped when interrupted so a stop does not wait out
                // a pause.
                if (!isInterrupt && retryCount > 0) {
                    // retry the same block
                    blockIndex--;
                    if (uploadLen > 0) {
                        uploadLen -= bufLen;
                    }
                    try {
                        uploadElement.setLength(uploadLen);
                        // The pause grows with the square of consecutive failures: 100, 400, 900,
                        // then 1,600 ms before the limit check below ends the loop.
                        Thread.sleep(retryCount * retryCount * 100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // With a limit of 3, the fourth consecutive failure at one block stops the upload;
                // uploadLen then falls short of fileLen and the state becomes FAILED.
                if (!isInterrupt && retryCount > HTTP_UPLOAD_RETRY_TIMES) {
                    LogUtils.log(LogLevel.WARN, TAG, "Upload exception: Retry " +
                            HTTP_UPLOAD_RETRY_TIMES + " times, Exit...");
                    break;
                }
            }
        }

        LogUtils.log(LogLevel.DEBUG, TAG, "The end of the file upload: FileLen = " + fileLen + ", UploadLen = " + uploadLen);
        // All bytes sent: pictures and videos go on to the thumbnail step, which sets COMPLETE or
        // FAILED itself, other files complete now. Bytes short: PAUSE if stopped, otherwise
        // FAILED.
        if (fileLen == uploadLen) {
            if (FileUtils.isPictureFile(uploadElement.getSrcName())) {
                compressImage();
            } else if (FileUtils.isVideoFile(uploadElement.getSrcName())) {
                videoThumb();
            } else {
                uploadElement.setState(TransferState.COMPLETE);
                updateDb(true);
            }
        } else {
            uploadElement.setState(isInterrupt ? TransferState.PAUSE : TransferState.FAILED);
        }
    }

    /**
     * Compresses an uploaded picture into the external cache directory and passes the result to
     * uploadThumb(); pictures under 102,400 bytes or at least 20,971,520 bytes skip the thumbnail
     * and complete at once. Failures set FAILED with UNKNOWN_EXCEPTION, although the file data is
     * already on the device.
     */
    private void compressImage() {
        long size = uploadElement.getSize();
        // only handle image size between 100KB and 20MB
        if (size < 100 * 1024 || size >= 20 * 1024 * 1024) {
            Log.d(TAG, "Invalid image size, pass it: " + size);
            uploadElement.setState(TransferState.COMPLETE);
            updateDb(true);
            return;
        }

        try {
            // getExternalCacheDir() can return null on Android; the exception from dir.getPath()
            // then lands in the catch below and fails the element.
            File dir = context.getExternalCacheDir();
            // ignoreBy(100) leaves files under 100 KB uncompressed in Luban, and the filter passes
            // only non-empty paths that do not end in ".gif".
            Luban.with(context).load(uploadElement.getFile()).ignoreBy(100)
                    .setTargetDir(dir.getPath()).filter(new CompressionPredicate() {
                @Override
                public boolean apply(String path) {
                    return !(TextUtils.isEmpty(path)
                            || path.toLowerCase().endsWith(".gif"));
                }
            }).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    Log.d(TAG, "onSuccess: file path is " + file.getAbsolutePath());
                    // The element stays in START until uploadThumb() reports back.
                    uploadThumb(file, uploadElement.isOverwrite());
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "image compress failed ...");
                    uploadElement.setException(TransferException.UNKNOWN_EXCEPTION);
                    uploadElement.setState(TransferState.FAILED);
                }
            }).launch();
        } catch (Exception e) {
            uploadElement.setException(TransferException.UNKNOWN_EXCEPTION);
            uploadElement.setState(TransferState.FAILED);
            Log.e(TAG, "image compress error, msg is  " + e);
        }
    }

    /**
     * Update record to the database
     */
    private void updateDb(boolean isComplete) {
        // Writes the transfer record only for the "upload" action and only with a full login
        // session; other actions skip the database. For any action, isComplete true ends with
        // complete().
        if (uploadElement.getUploadAction().equalsIgnoreCase("upload")) {
            LoginSession loginSession = LoginManage.getInstance().getLoginSession();
            if (loginSession != null
                    && loginSession.getUserInfo() != null
                    && loginSession.getDeviceInfo() != null) {
                long uid = loginSession.getUserInfo().getUid();
                String sn = loginSession.getDeviceInfo().getSn();

                long offset = uploadElement.getOffset();
                String pid = uploadElement.getPid();
                if (uploadElement.getToPath().startsWith("safebox\\")) { // safebox
                    List<SafeBoxTrans> query;
                    // For offsets above 1 the record is found by pid, otherwise by source and
                    // target path; only the first match is updated, and with no match a new record
                    // is inserted with the current length.
                    if (offset > 1) {
                        query = SafeBoxTransferDao.query(uid, sn, uploadElement.getPid(), false);
                    } else {
                        query = SafeBoxTransferDao.query(uid, sn,
                                uploadElement.getSrcPath(), uploadElement.getToPath(), false);
                    }

                    // insert data
                    if (EmptyUtils.isEmpty(query)) {
                        SafeBoxTrans trans = new SafeBoxTrans(null, uid, sn, SafeBoxTransferDao.getTransferType(false),
                                uploadElement.getSrcName(), uploadElement.getSrcPath(), uploadElement.getToPath(),
                                uploadElement.getSize(), uploadElement.getLength(), 0L,
                                System.currentTimeMillis(), isComplete);
                        trans.setPid(pid);
                        SafeBoxTransferDao.insert(trans);
                    } else {
                        SafeBoxTrans task = query.get(0);
                        // update data
                        task.setLength(uploadElement.getLength());
                        task.setPid(pid);
                        task.setTime(System.currentTimeMillis());
                        task.setIsComplete(isComplete);
                        SafeBoxTransferDao.update(task);
                    }
                } else { // local
                    List<TransferHistory> query;
                    if (offset > 1) {
                        query = TransferHistoryDao.query(uid, sn, uploadElement.getPid(), false);
                    } else {
                        query = TransferHistoryDao.query(uid, sn,
                                uploadElement.getSrcPath(), uploadElement.getToPath(), false);
                    }

                    Log.d(TAG, "doHttpUpload: list is " + query.toString());
                    // insert data
                    if (EmptyUtils.isEmpty(query)) {
                        TransferHistory transferHistory = new TransferHistory(null, uid,
                                sn, TransferHistoryDao.getTransferType(false),
                                uploadElement.getSrcName(), uploadElement.getSrcPath(), uploadElement.getToPath(),
                                uploadElement.getSize(), uploadElement.getLength(),
                                0L, System.currentTimeMillis(), isComplete, false);
                        transferHistory.setPid(pid);
                        TransferHistoryDao.insert(transferHistory);
                    } else {
                        TransferHistory transferHistory = query.get(0);
                        // update data
                        transferHistory.setLength(uploadElement.getLength());
                        transferHistory.setPid(pid);
                        transferHistory.setTime(System.currentTimeMillis());
                        transferHistory.setIsComplete(isComplete);
                        if (isComplete) {
                            // Status 2 is set only on completion; earlier updates leave the stored
                            // status as it is.
                            transferHistory.setStatus(2);
                        }
                        TransferHistoryDao.update(transferHistory);
                    }
                }
            }
        }

        if (isComplete) {
            complete();
        }
    }

    /**
     * Complete
     */
    private void complete() {
        // Reports the milliseconds since upload() began to analytics and notifies the listener;
        // without a listener nothing is reported.
        if (null != listener) {
            long endTimeInMillis = Calendar.getInstance().getTimeInMillis();
            long gap = Math.abs(endTimeInMillis - startTimeInMillis);
            ParamMap param = new ParamMap();
            param.put(1, "time", String.valueOf(gap));
            AnalyticsTracker.getInstance().trackEvent("task", "upload_time", param);
            listener.onComplete(url, uploadElement);
        }
    }

    /**
     * Upload the thumbnail of an image or video
     */
    private void uploadThumb(File file, boolean isOverwrite) {
        // sn holds the session string of loginSession, the one last fetched by the upload loop.
        String sn = loginSession.getSession();
        String toPath = uploadElement.getToPath();

        // uploadPath is set only by a block accepted during this run; when it is empty no
        // thumbnail is sent and the state is not changed here.
        if (EmptyUtils.isEmpty(uploadPath)) {
            return;
        }

        Map<String, Object> bodyKv = new HashMap<>();
        bodyKv.put("session", sn);
        bodyKv.put("todir", toPath);
        bodyKv.put("overwrite", isOverwrite);
        bodyKv.put("offset", 0);
        bodyKv.put("size", file.length());
        // The thumbnail name is ".tb_" + the file name + ".jpg", e.g. ".tb_IMG.jpg.jpg" for
        // "IMG.jpg".
        bodyKv.put("name", ".tb_" + uploadFileName + ".jpg");
        bodyKv.put("file", file);

        String fullUrl = genOneDeviceApiUrl("/oneapi/v1/file/uploadthumb");
        httpUtils.uploadFile(fullUrl, bodyKv, new OnHttpListener() {
            @Override
            public void onSuccess(Object res) {
                Log.d(TAG, "onSuccess: upload image thumb");
                uploadElement.setState(TransferState.COMPLETE);
                updateDb(true);

                // local files delete the compressed thumbnail file after thumbnail upload
                if (uploadElement.getSrcPath().equals(file.getAbsolutePath())) {
                    // Returning here keeps the file when it is the source itself.
                    return;
                }
                DeleteFileApi deleteFileApi = new DeleteFileApi();
                deleteFileApi.delete(file);
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                // A thumbnail failure marks the whole element FAILED although its data was fully
                // sent.
                uploadElement.setState(TransferState.FAILED);
                Log.e(TAG, "onFailure: upload image thumb ," + strMsg);
            }
        });
    }

    /**
     * Video creates thumbnail and compresses it
     */
    private void videoThumb() {
        // Takes one frame of the uploaded video, saves it as JPEG in the external cache and sends
        // it through uploadThumb(). An unreadable source fails the element; a missing duration, no
        // cache directory, no frame or a failed encode complete it without a thumbnail. The
        // retriever is released on each of these exits.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uploadElement.getSrcPath());
        } catch (Exception e) {
            releaseRetriever(retriever);
            uploadElement.setException(TransferException.UNKNOWN_EXCEPTION);
            uploadElement.setState(TransferState.FAILED);
            e.printStackTrace();
            return;
        }
        // audio and video duration: 226543 = 226s
        String videoDurationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (EmptyUtils.isEmpty(videoDurationStr)) {
            releaseRetriever(retriever);
            uploadElement.setState(TransferState.COMPLETE);
            updateDb(true);
            return;
        }
        // Milliseconds to whole seconds, truncated: 226543 gives 226.
        int videoDuration = Integer.parseInt(videoDurationStr) / 1000; // s

        File dir = context.getExternalCacheDir();
        String tmpName = uploadFileName.substring(0, uploadFileName.lastIndexOf(".")) + ".png";
        // Strips backslashes and ".." from the name before it is joined to the cache directory
        // path.
        tmpName = tmpName.replace("\\", "").replace("..", "");
        File file = null;
        if (dir != null) {
            file = new File(dir.getAbsolutePath() + "/" + tmpName);
        } else {
            releaseRetriever(retriever);
            uploadElement.setState(TransferState.COMPLETE);
            updateDb(true);
            return;
        }
        // A file of the same name left from before is removed first.
        if (file.exists()) {
            file.delete();
        }

        // frame time in us: half the duration, at most 30s
        Bitmap bit = retriever.getFrameAtTime(
                videoDuration > 30 ? 30 * 1000 * 1000 : videoDuration / 2 * 1000 * 1000);
        // Released once the frame is taken; a 226 s video gave the frame at 30,000,000 µs, a 20 s
        // one at 10,000,000 µs, and a 7 s one at 3,000,000 µs because 7 / 2 truncates to 3.
        releaseRetriever(retriever);
        // JPEG at quality 40; closing before uploadThumb() ensures the bytes are on disk before
        // the file's length is read, and the second close by try-with-resources has no effect.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A missing frame or a failed encode uploads no thumbnail; the file itself is complete.
            if (bit != null && bit.compress(Bitmap.CompressFormat.JPEG, 40, out)) {
                out.flush();
                out.close();
                if (file.exists()) {
                    uploadThumb(file, uploadElement.isOverwrite());
                }
            } else {
                uploadElement.setState(TransferState.COMPLETE);
                updateDb(true);
            }
        } catch (IOException e) {
            // An I/O error while opening or writing the file fails the element with IO_EXCEPTION.
            e.printStackTrace();
            uploadElement.setException(TransferException.IO_EXCEPTION);
            uploadElement.setState(TransferState.FAILED);
        }
    }

    /**
     * Exceptions from release() are printed and ignored, so the state the caller set on the
     * element stands.
     */
    private void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set audio information for custom fields upload
     *
     * @param para  Upload custom fields
     * @param audio file path
     */
    private void getAudioInfo(Map<String, String> para, String audio) {
        // Fills para with the track's title, album and artist, skipping empty values and, for
        // album and artist, the text "unknown" in any case, plus the duration in whole seconds.
        // Any exception stops reading and leaves the keys already added in place.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        Log.d(TAG, "audio path:" + audio);
        try {
            retr.setDataSource(audio);
            String title = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            Log.d(TAG, "audio title: " + title);
            if (!EmptyUtils.isEmpty(title)) {
                para.put("audioName", title);
            }

            String album = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            Log.d(TAG, "album name: " + album);
            if (!EmptyUtils.isEmpty(album) && !album.equalsIgnoreCase("unknown")) {
                para.put("album_name", album);
            }

            String artist = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            Log.d(TAG, "artist: " + artist);
            if (!EmptyUtils.isEmpty(artist) && !artist.equalsIgnoreCase("unknown")) {
                para.put("artist", artist);
            }

            String durationstr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!EmptyUtils.isEmpty(durationstr)) {
                int duration = Integer.parseInt(durationstr) / 1000; // s
                Log.d(TAG, "duration: " + duration);
                para.put("duration", "" + duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
