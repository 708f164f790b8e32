/*
 * Collects static file helpers: extension-based type checks and icon choice, date and size
 * formatting, block reads, HTTP download to local storage, and routing of local or device files to
 * a viewer, player or download dialog. openOneFile is the main dispatcher. It sends pictures to
 * PictureViewActivity through a sticky EventBus event, some videos to VideoPlayerActivity,
 * documents and safe-box files to DownloadView, some audio to a shared popup player, and other
 * openable files to an ACTION_VIEW intent. The audio player, its focus manager, the popup and the
 * popup's views live in static fields. openAudioPlayer and initPlayerPopWindow fill these fields
 * and exitPlayerPopWindow releases and nulls them, so all calls share one player. gotoDownload
 * pairs a worker thread with a main-looper handler that opens the saved file when the download
 * ends.
 */
package com.lenovo.homeedgeserver.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.constant.OneDeviceApi;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFileType;
import com.lenovo.homeedgeserver.model.eventbus.EventFileMsg;
import com.lenovo.homeedgeserver.model.phone.LocalFile;
import com.lenovo.homeedgeserver.ui.MyBaseActivity;
import com.lenovo.homeedgeserver.ui.media.PictureViewActivity;
import com.lenovo.homeedgeserver.ui.media.VideoPlayerActivity;
import com.lenovo.homeedgeserver.utils.mediaplayer.AudioFocusManager;
import com.lenovo.homeedgeserver.utils.mediaplayer.MediaPlayerHelper;
import com.lenovo.homeedgeserver.utils.mediaplayer.PlaybackInfoListener;
import com.lenovo.homeedgeserver.utils.popwindow.MediaPopWindow;
import com.lenovo.homeedgeserver.widget.popupview.DownloadView;
import com.lenovo.homeedgeserver.widget.toast.ToastHelper;
import com.zenvivio.libm2m.common.CameraInfo;
import com.zenvivio.libm2m.manager.M2MDeviceManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();
    /**
     * Shared by gotoDownload, the download thread and the main-thread handler. Each gotoDownload
     * call replaces it, so the handler only dismisses the most recent dialog.
     */
    private static ProgressDialog mProgressDialog;

    /**
     * Rebuilt by initHandler on every gotoDownload call and bound to the main looper, so result
     * handling and the activity launch run on the UI thread.
     */
    private static Handler handler;
    /**
     * Message.what codes sent from the download thread to the handler. On success, message.obj
     * carries the saved File.
     */
    private static final int DOWNLOAD_SUCCESS = 1;
    private static final int DOWNLOAD_ERROR = 2;

    /**
     * Pattern used by formatTime, fmtTimeByZone and parseFmtTime when the caller gives no other
     * pattern.
     */
    private static final String DEFAULT_TIME_FMT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 判断文件是否可以直接打开
     *
     * @param filepathName
     * @return
     */
    private static boolean canOpenFile(String filepathName) {
        // openOneFile lowercases the name before calling, so these suffix checks only need
        // lowercase. Any other name, including one with no extension, counts as openable:
        // "setup.dll" gives false and "notes.txt" gives true.
        if (filepathName.endsWith(".log") || filepathName.endsWith(".msix") || filepathName.endsWith(".dll")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检查文件夹是否存在，不存在则创建
     *
     * @param dirPath 文件夹路径
     * @return 创建成功的路径或存在的路径
     */
    public static String checkDirPath(String dirPath) {
        // Returns "" for null or empty input instead of touching the file system.
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }
        File file = new File(dirPath);
        // mkdirs also creates missing parents. Its result is not checked, so the input path is
        // returned even when creation fails.
        if (!file.exists()) {
            file.mkdirs();
        }
        return dirPath;
    }

    /**
     * Turns milliseconds into minutes:seconds, each padded to two digits, with no hour field.
     * 125000 gives 125 s, which is 2 min 5 s, shown as "02:05"; 3725000 gives "62:05". The popup
     * player passes it MediaPlayer durations and positions, which are in milliseconds.
     */
    public static String convert(int duration) {
        int second = duration / 1000;
        int minute = second / 60;
        second = second % 60;
        return (minute < 10 ? "0" + minute : String.valueOf(minute)) + ":" + (second < 10 ? "0" + second : String.valueOf(second));
    }

    /**
     * Streams an HTTP GET response to outfile while updating the given dialog in kilobytes.
     * Returns the saved File on status 200, and null on any other status or any exception. The
     * streams and connection are closed in the finally block in every case.
     */
    public static File downLoad(String url, String outfile, ProgressDialog dialog) {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL httpurl = new URL(url);
            conn = (HttpURLConnection) httpurl.openConnection();
            // Only the connect timeout is set; reads use the connection's default timeout.
            conn.setConnectTimeout(5 * 1000);
            if (conn.getResponseCode() == 200) {
                // Length comes from the response header. Both the dialog maximum and the
                // percentage below are derived from it.
                int maxsize = conn.getContentLength();
                Log.d(TAG, "max size = " + maxsize);
                fmtFileSize(maxsize);
                // The dialog shows received and total kilobytes, so both setMax and setProgress
                // divide bytes by 1024.
                dialog.setProgressNumberFormat("%1d kb/%2d kb");
                dialog.setMax(maxsize / 1024);
                is = conn.getInputStream();
                File saveFile = new File(outfile);
                // Creates missing parent folders so the FileOutputStream can open the target path.
                File saveDir = saveFile.getParentFile();
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                fos = new FileOutputStream(saveFile);
                int line = 0;
                int total = 0;
                int progressOld = 0;
                byte[] buffer = new byte[1024];
                while ((line = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, line);
                    total += line;
                    // Percent is computed in long arithmetic so total*100 cannot overflow int on
                    // large files. The dialog changes only when the whole percent rises, not on
                    // every 1 KB chunk. Example: maxsize 204800 sets max 200; after 10240 bytes,
                    // progress is 5 and the bar is set to 10.
                    int progress = (int) ((total * 100L) / (maxsize));
                    Log.d(TAG, "progress == " + progress);
                    if (progress > progressOld) {
                        progressOld = progress;
                        dialog.setProgress(total / 1024);
                        Log.d(TAG, "progress size = " + total); //设置进度条的位置
                    }
                }
                // Closes explicitly on success. closeQuietly in the finally block repeats these
                // closes and also covers the failure path.
                fos.flush();
                fos.close();
                is.close();
                return saveFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Closes the stream if present and prints an IOException rather than throwing it, so cleanup
     * in finally blocks cannot replace the method's result with an exception.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Decodes a drawable resource and writes it as PNG to filePath + fileName. The two are joined
     * with no separator, so filePath must end with one, as in "/a/b/" + "x.png". The File is
     * returned whether or not the write succeeded; errors are only printed.
     */
    public static File drawableToFile(Context context, int id, String fileName, String filePath) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        File disFile = new File(filePath);
        // Creates the directory part first so createNewFile has a parent folder to create the file
        // in.
        if (!disFile.exists()) {
            disFile.mkdirs();
        }
        filePath = filePath + fileName;
        File file = new File(filePath);
        try {
            file.createNewFile();

            // 以PNG格式压缩写入文件
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Tears down shared audio playback in a fixed order: release the player, give up audio focus,
     * then dismiss the popup, whose dismiss listener restores window alpha. Each field is nulled
     * so that the next openAudioPlayer, preparedCompled and initPlayerPopWindow build fresh
     * objects. A second call does nothing because of the null checks. It is reached from the close
     * view, playback completion, error state and a refused focus request.
     */
    public static void exitPlayerPopWindow() {
        if (mMediaPlayerHelper != null) {
            mMediaPlayerHelper.release();
            mMediaPlayerHelper = null;
        }
        if (audioFocusManager != null) {
            audioFocusManager.releaseTheAudioFocus();
            audioFocusManager = null;

        }
        if (mediaPopWindow != null) {
            mediaPopWindow.dismiss();
            mediaPopWindow = null;

        }

    }

    /**
     * Directories get the folder icon. Files are classified by name alone through the String
     * overload.
     */
    public static int fmtFileIcon(File file) {
        if (file.isDirectory()) {
            return R.drawable.file_icon_folder;
        }
        return fmtFileIcon(file.getName());
    }

    public static int fmtFileIcon(String fileName) {
        if (EmptyUtils.isEmpty(fileName)) {
            return R.drawable.icon_file_default;
        }
        // Null or empty names get the default icon, while unrecognised extensions keep the unknown
        // icon. Lowercasing and trimming make "SONG.MP3 " match .mp3. Branches are tested in order
        // and the first match wins. These lists are separate from isVideoFile and isPictureFile,
        // so "clip.m4v" is a video there but gets the unknown icon here.
        fileName = fileName.toLowerCase().trim();
        int iconId = R.drawable.file_icon_unknown;
        if (fileName.endsWith(".mp3")
                || fileName.endsWith(".wma")
                || fileName.endsWith(".fla")
                || fileName.endsWith(".wav")
                || fileName.endsWith(".aac")
                || fileName.endsWith(".ape")
                || fileName.endsWith(".m4a")
                || fileName.endsWith(".flac")
                || fileName.endsWith(".ogg")) {
            iconId = R.drawable.file_icon_music;
        } else if (fileName.endsWith(".mp4")
                || fileName.endsWith(".avi")
                || fileName.endsWith(".rmvb")
                || fileName.endsWith(".3gp")
                || fileName.endsWith(".rm")
                || fileName.endsWith(".asf")
                || fileName.endsWith(".wmv")
                || fileName.endsWith(".flv")
                || fileName.endsWith(".mov")
                || fileName.endsWith(".mkv")
                || fileName.endsWith(".webm")
                || fileName.endsWith(".mpe")
        ) {
            iconId = R.drawable.file_icon_video;
        } else if (fileName.endsWith(".txt") || fileName.endsWith(".log")) {
            iconId = R.drawable.file_icon_txt;
        } else if (fileName.endsWith(".png")
                || fileName.endsWith(".jpg")
                || fileName.endsWith(".gif")
                || fileName.endsWith(".jpeg")
                || fileName.endsWith(".bmp")
                || fileName.endsWith(".heic")
                || fileName.endsWith(".tif")
        ) {
            iconId = R.drawable.file_icon_pic;
        } else if (fileName.endsWith(".apk")) {
            iconId = R.drawable.file_icon_apk;
        } else if (fileName.endsWith(".zip")
                || fileName.endsWith(".rar")
                || fileName.endsWith(".tar")
                || fileName.endsWith(".jar")
                || fileName.endsWith(".tar.gz")
                || fileName.endsWith(".7z")
        ) {
            iconId = R.drawable.file_icon_zip;
        } else if (fileName.endsWith(".xls")
                || fileName.endsWith(".xlsx")
                || fileName.endsWith(".et")
                || fileName.endsWith(".ett")
                || fileName.endsWith(".xlt")
        ) {
            iconId = R.drawable.file_icon_exl;
        } else if (fileName.endsWith(".ppt")
                || fileName.endsWith(".pptx")
                || fileName.endsWith(".wpt")
                || fileName.endsWith(".dps")
                || fileName.endsWith(".dpt")
                || fileName.endsWith(".pps")
                || fileName.endsWith(".pot")
        ) {
            iconId = R.drawable.file_icon_ppt;
        } else if (fileName.endsWith(".doc")
                || fileName.endsWith(".docx")
                || fileName.endsWith("wps")) {
            iconId = R.drawable.file_icon_doc;
        } else if (fileName.endsWith(".pdf")) {
            iconId = R.drawable.file_icon_pdf;
        } else if (fileName.endsWith(".bin")) {

        } else if (fileName.endsWith(".exe")) {

        } else if (fileName.endsWith(".torrent")) {
            iconId = R.drawable.file_icon_bt;

        }
        return iconId;
    }

    public static String fmtFileSize(long fileSize) {
        return Utils.formatSize(fileSize);
    }

    /**
     * Treats time as seconds since the epoch and formats it with DEFAULT_TIME_FMT.
     */
    public static String fmtTimeByZone(long time) {
        return fmtTimeByZone(time, DEFAULT_TIME_FMT);
    }

    public static String fmtTimeByZone(long time, String fmt) {
        // Sets the process-wide default time zone to Asia/Shanghai on every call. This also
        // changes how formatTime, getFileTime and every other default-zone formatter render times
        // afterwards. The input is multiplied by 1000, so seconds are expected: 0 prints with hour
        // 08 because that zone is eight hours ahead of UTC.
        System.setProperty("user.timezone", "Asia/Shanghai");
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(tz);
        Date date = new Date(time * 1000);
        SimpleDateFormat format = new SimpleDateFormat(fmt);
        return format.format(date);
    }

    /**
     * Takes milliseconds, unlike fmtTimeByZone, and formats in whatever the default time zone
     * currently is.
     */
    public static String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat(DEFAULT_TIME_FMT);
        return format.format(new Date(time));
    }

    public static String formatTime(long time, String fmt) {
        // Returns null for a null or empty pattern, rather than falling back to DEFAULT_TIME_FMT
        // as parseFmtTime does.
        if (EmptyUtils.isEmpty(fmt)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(fmt);
        return format.format(new Date(time));
    }

    /**
     * Reads up to blockSize bytes from offset with a single read call, and returns a trimmed copy
     * when fewer arrive: a 2500-byte file with offset 2048 and blockSize 1024 yields 452 bytes. An
     * offset at or past the end makes read return -1, giving null, and an IOException also gives
     * null. A blockSize of 0 returns an empty array. The file is reopened and closed on every
     * call.
     */
    public static byte[] getBlock(long offset, File file, int blockSize) {
        byte[] result = new byte[blockSize];
        RandomAccessFile accessFile = null;
        try {
            accessFile = new RandomAccessFile(file, "r");
            accessFile.seek(offset);
            int readSize = accessFile.read(result);
            if (readSize == -1) {
                return null;
            } else if (readSize == blockSize) {
                return result;
            } else {
                byte[] tmpByte = new byte[readSize];
                System.arraycopy(result, 0, tmpByte, 0, readSize);
                return tmpByte;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String getCurFormatTime() {
        return formatTime(System.currentTimeMillis());
    }

    /**
     * Returns null when fmt is empty, through formatTime's check.
     */
    public static String getCurFormatTime(String fmt) {
        return formatTime(System.currentTimeMillis(), fmt);
    }

    /**
     * Formats lastModified, which File reports as 0 for a missing file, so a missing file shows
     * the epoch instant.
     */
    public static String getFileTime(File file) {
        long l = file.lastModified();
        String strs = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat formatter1 = new SimpleDateFormat(strs);
        return formatter1.format(new Date(l));
    }

    /**
     * Returns the EXIF capture time in seconds since the epoch. It returns 0 when the file is over
     * 30 MB (31457280 bytes), when the tag is missing or unparsable, or when the file cannot be
     * read. EXIF stores the date part with colons, hence the yyyy:MM:dd pattern. The string is
     * read as local time in the default zone.
     */
    public static long getPhotoDate(File photoFile) {
        //小于30M的照片进行时间获取
        if (photoFile.length() > 30 * 1024 * 1024) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(photoFile.getAbsolutePath());
            String dateStr = exif.getAttribute(ExifInterface.TAG_DATETIME);
            SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            try {
                // A missing tag gives a null string, which makes parse throw; the generic catch
                // maps that to 0.
                Date date = format.parse(dateStr);
                return date.getTime() / 1000;
            } catch (Exception e) {
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Maps a Uri to a file-system path. A missing or file scheme returns the Uri's path directly.
     * A content Uri is queried for the MediaStore DATA column of its first row. Any other scheme,
     * a null or empty cursor, or a missing column gives null.
     */
    public static String getRealFilePathFromUri(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // Closes the cursor whether or not a row or column was found.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Returns only the year and month of lastModified, in yyyy-MM form, using the default time
     * zone.
     */
    public static String getVideoDate(File videoFile) {
        long l = videoFile.lastModified();
        String strs = "yyyy-MM";
        SimpleDateFormat formatter1 = new SimpleDateFormat(strs);
        return formatter1.format(new Date(l));
    }

    /**
     * Returns the media duration in whole seconds, truncated: a DURATION string of "125400" ms
     * gives 125. An unreadable source returns 0 after releasing the retriever. On the normal path
     * the retriever is released before the string is parsed.
     */
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
        } catch (Exception e) {
            e.printStackTrace();
            releaseRetriever(media);
            return 0;
        }
        String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        releaseRetriever(media);
        if (!EmptyUtils.isEmpty(duration)) {
            return Long.parseLong(duration) / 1000;
        }
        return 0;
    }

    /**
     * Any exception from release is printed and swallowed so that getVideoDuration still returns a
     * value.
     */
    private static void releaseRetriever(MediaMetadataRetriever media) {
        try {
            media.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable horizontal progress dialog, then downloads url on a new thread to the
     * session's download path plus "/Files/" plus filename. initHandler runs first because the
     * thread posts its result to the handler it creates. An existing file at that path is deleted
     * before downloading.
     */
    public static void gotoDownload(LoginSession loginSession, MyBaseActivity context, String url, String filename) {
        initHandler();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        String savePath = loginSession.getDownloadPath() + "/Files/" + filename;
        Log.d(TAG, "savePath == " + savePath);
        new Thread() {
            @Override
            public void run() {
                File file = new File(savePath);
                if (file.exists()) {
                    file.delete();
                }
                File file1 = downLoad(url, savePath, mProgressDialog);
                Message message = Message.obtain();
                if (file1 != null) {
                    message.obj = file1;
                    message.what = DOWNLOAD_SUCCESS;
                } else {
                    message.what = DOWNLOAD_ERROR;
                }
                // Success carries the File in obj; failure carries only its code. The thread
                // dismisses the dialog whatever the result, and the handler dismisses it again on
                // success.
                handler.sendMessage(message);
                mProgressDialog.dismiss();
            }
        }.start();
    }

    /**
     * Initialize a handler with a looper that is tied to the main thread. A Handler is an object responsible for executing
     * what is passed to it in a message queue. The action to take is defined by overriding the handleMessage method
     */
    private static void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case DOWNLOAD_SUCCESS:
                        // Opens the saved file with ACTION_VIEW and a MIME type taken from its
                        // name. The launch goes through the application context, which is why
                        // FLAG_ACTIVITY_NEW_TASK is set. If no app handles the type, a toast says
                        // so.
                        File outfile = (File) message.obj;
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            String type = MIMETypeUtils.getMIMEType(outfile.getName());
                            Uri uri = Uri.fromFile(outfile);
                            intent.setDataAndType(uri, type);
                            MyApplication.getAppContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            ToastHelper.showToast(R.string.error_app_not_found_to_open_file);
                        }
                        mProgressDialog.dismiss();
                        break;
                    // Failure only shows a toast; the download thread has already dismissed the
                    // dialog.
                    case DOWNLOAD_ERROR:
                        ToastHelper.showToast(R.string.tips_file_loading_failed);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Builds the popup and caches its views in static fields only while mediaPopWindow is null.
     * Repeated calls reuse the first popup, and the activity captured by its dismiss listener,
     * until exitPlayerPopWindow clears it. The close view tears playback down, and dismissing
     * restores the window alpha that showPopWindow dims to 0.4.
     */
    public static void initPlayerPopWindow(Activity activity) {
        if (mediaPopWindow == null) {
            mediaPopWindow = new MediaPopWindow(activity);
            leftTime = mediaPopWindow.getContentView().findViewById(R.id.pop_tv_current_time);
            rightTime = mediaPopWindow.getContentView().findViewById(R.id.pop_tv_time);
            name = mediaPopWindow.getContentView().findViewById(R.id.pop_tv_name);
            cancel = mediaPopWindow.getContentView().findViewById(R.id.pop_tv_close);
            cancel.setOnClickListener(v -> {
                exitPlayerPopWindow();
            });
            progressBar = mediaPopWindow.getContentView().findViewById(R.id.pop_progressBar);
            mediaPopWindow.setOnDismissListener(() -> {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 1f;
                activity.getWindow().setAttributes(params);
            });
        }
    }

    /**
     * Case-insensitive suffix test; null gives false. This list is wider than what openOneFile
     * streams in the popup player, which accepts only names ending in mp3, m4a or wav.
     */
    public static boolean isAudioFile(String title) {
        boolean result = false;
        if (title != null) {
            title = title.toLowerCase();
            if (title.endsWith(".mp3")
                    || title.endsWith(".m4a")
                    || title.endsWith(".flac")
                    || title.endsWith(".ape")
                    || title.endsWith(".fla")
                    || title.endsWith(".flc")
                    || title.endsWith(".aac")
                    || title.endsWith(".wav")
                    || title.endsWith(".amr")
                    || title.endsWith(".awm")
                    || title.endsWith(".wma")
                    || title.endsWith(".ogg")
                    || title.endsWith(".xmf")
                    || title.endsWith(".mid")
                    || title.endsWith(".3gpp")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Broader document test that openOneFile uses to route files to DownloadView. Compared with
     * isDocFile, it adds .txt and the wps, wpt, dps, dpt, pps and pot suffixes. Null gives false.
     */
    public static boolean isDoc(String fileName) {
        boolean result = false;
        if (fileName != null) {
            fileName = fileName.toLowerCase();
            if (fileName.endsWith(".doc")
                    || fileName.endsWith(".xls")
                    || fileName.endsWith(".ppt")
                    || fileName.endsWith(".wps")
                    || fileName.endsWith(".wpt")
                    || fileName.endsWith(".dps")
                    || fileName.endsWith(".dpt")
                    || fileName.endsWith(".pps")
                    || fileName.endsWith(".pot")
                    || fileName.endsWith(".docx")
                    || fileName.endsWith(".xlsx")
                    || fileName.endsWith(".pptx")
                    || fileName.endsWith(".pdf")
                    || fileName.endsWith(".txt")
                    || fileName.endsWith(".csv")) {
                result = true;
            }
        }
        return result;
    }

      /**
       * Narrower test covering office formats, PDF and .csv. Unlike isDoc it excludes .txt and the
       * wps family, so "a.txt" gives false here.
       */
      public static boolean isDocFile(String fileName) {
        boolean result = false;
        if (fileName != null) {
            fileName = fileName.toLowerCase();
            if (fileName.endsWith(".doc")
                    || fileName.endsWith(".xls")
                    || fileName.endsWith(".ppt")
                    || fileName.endsWith(".docx")
                    || fileName.endsWith(".xlsx")
                    || fileName.endsWith(".pptx")
                    || fileName.endsWith(".pdf")
                    || fileName.endsWith(".csv")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Shared popup-player state. The helper is created lazily by openAudioPlayer and the focus
     * manager by preparedCompled; exitPlayerPopWindow releases both and nulls them together with
     * the popup.
     */
    public static MediaPlayerHelper mMediaPlayerHelper;// 音频-播放帮助类
    public static AudioFocusManager audioFocusManager;
    public static MediaPopWindow mediaPopWindow;// 底部弹窗
    //控制悬浮窗
    public static TextView leftTime;
    /**
     * Views found in the popup by initPlayerPopWindow and updated by the player callbacks. They
     * are reassigned whenever a new popup is built; exitPlayerPopWindow does not clear them.
     */
    public static TextView rightTime;
    public static TextView name;
    public static TextView cancel;
    public static ProgressBar progressBar;

    /**
     * 是否是gif图片
     *
     * @param title 根据后缀判断
     */
    public static boolean isGifFile(String title) {
        if (title != null) {
            return title.toLowerCase().endsWith(".gif");
        }
        return false;
    }

    /**
     * 是否是图片
     *
     * @param title 根据后缀判断
     */
    public static boolean isPictureFile(String title) {
        // Case-insensitive suffix test; null gives false. It filters the list in openLocalFile,
        // and it accepts .tiff, which fmtFileIcon does not map to the picture icon.
        boolean result = false;
        if (title != null) {
            title = title.toLowerCase();
            if (title.endsWith(".png")
                    || title.endsWith(".jpg")
                    || title.endsWith(".gif")
                    || title.endsWith(".jpeg")
                    || title.endsWith(".bmp")
                    || title.endsWith(".heic")
                    || title.endsWith(".tif")
                    || title.endsWith(".tiff")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Only the name is examined, so the file need not exist.
     */
    public static boolean isPictureOrVideo(File file) {
        return isPictureFile(file.getName()) || isVideoFile(file.getName());
    }

    public static boolean isPictureOrVideo(String title) {
        return isPictureFile(title) || isVideoFile(title);
    }

    /**
     * 是否是视频文件，通过后缀名判断
     *
     * @param title 文件名称
     */
    public static boolean isVideoFile(String title) {
        // Case-insensitive suffix test; null gives false. Its list is wider than the video list in
        // fmtFileIcon, which lacks .m4v, .ts, .m2ts and others.
        boolean result = false;
        if (title != null) {
            title = title.toLowerCase();
            if (title.endsWith(".m2ts")
                    || title.endsWith(".divx")
                    || title.endsWith(".mpeg")
                    || title.endsWith(".mpg")
                    || title.endsWith(".vob")
                    || title.endsWith(".webm")
                    || title.endsWith(".m4v")
                    || title.endsWith(".mts")
                    || title.endsWith(".ts")
                    || title.endsWith(".tivo")
                    || title.endsWith(".f4v")
                    || title.endsWith(".hevc")
                    || title.endsWith(".mp4")
                    || title.endsWith(".avi")
                    || title.endsWith(".rmvb")
                    || title.endsWith(".3gp")
                    || title.endsWith(".rm")
                    || title.endsWith(".asf")
                    || title.endsWith(".wmv")
                    || title.endsWith(".flv")
                    || title.endsWith(".mov")
                    || title.endsWith(".mkv")
                    || title.endsWith(".mpe")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Streams a remote audio file in the shared popup player. The helper is built only when no
     * helper exists, and its listener is set on every call so it refers to the current activity
     * and file; exitPlayerPopWindow nulls the helper, so the next call
     * builds a fresh one. The loading indicator stays up until the player reports prepared or an
     * error state.
     */
    private static void openAudioPlayer(MyBaseActivity activity, OneFile currentFile, LoginSession loginSession) {
        if (mMediaPlayerHelper == null) {
            mMediaPlayerHelper = new MediaPlayerHelper();
        }
        if (mMediaPlayerHelper != null) {
            mMediaPlayerHelper.setmPlaybackInfoListener(new PlaybackInfoListener() {
                @Override
                public void getOnError(int what, int extra) {
                    // Every error shows a toast naming the file. The two switches below only
                    // translate what and extra into log labels and change no state.
                    ToastHelper.showToast(String.format(activity.getString(R.string.tips_audio_loading_failed), currentFile.getName()));
                    Log.e(TAG, currentFile.getName());
                    Log.e(TAG, "OnError - Error code: " + what + " Extra code: " + extra);
                    switch (what) {
                        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                            Log.e(TAG, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                            break;
                        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                            Log.e(TAG, "MEDIA_ERROR_SERVER_DIED");
                            break;
                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                            Log.e(TAG, "MEDIA_ERROR_UNKNOWN");
                            break;
                        case -1010:
                            Log.e(TAG, "MEDIA_ERROR_UNSUPPORTED");
                            break;
                        case -1007:
                            Log.e(TAG, "MEDIA_ERROR_MALFORMED");
                            break;
                        case -1004:
                            Log.e(TAG, "MEDIA_ERROR_IO");
                            break;
                        case -110:
                            Log.e(TAG, "MEDIA_ERROR_TIMED_OUT");
                            break;
                    }
                    switch (extra) {
                        case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                            Log.e(TAG, "MEDIA_INFO_BAD_INTERLEAVING");
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            Log.e(TAG, "MEDIA_INFO_BUFFERING_END");
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            Log.e(TAG, "MEDIA_INFO_METADATA_UPDATE");
                            break;
                        case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                            Log.e(TAG, "MEDIA_INFO_METADATA_UPDATE");
                            break;
                        case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                            Log.e(TAG, "MEDIA_INFO_NOT_SEEKABLE");
                            break;
                        case MediaPlayer.MEDIA_INFO_UNKNOWN:
                            Log.e(TAG, "MEDIA_INFO_UNKNOWN");
                            break;
                        case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                            Log.e(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                            break;
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            Log.e(TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
                            break;
                    }
                }

                @Override
                public void onDurationChanged(int duration) {
                    // Duration and position arrive in milliseconds and are applied on the UI
                    // thread. The progress bar maximum uses the same unit, so
                    // setProgress(position) needs no scaling.
                    activity.runOnUiThread(() -> {
                        progressBar.setMax(duration);
                        rightTime.setText(convert(duration));
                    });
                }


                @Override
                public void onPlaybackCompleted() {
                    // Completion tears down the whole popup player instead of leaving it paused at
                    // the end.
                    exitPlayerPopWindow();
                }


                @Override
                public void onPositionChanged(int position) {
                    activity.runOnUiThread(() -> {
                        name.requestFocus();
                        progressBar.setProgress(position);
                        leftTime.setText(convert(position));
                    });
                }

                @Override
                public void onStateChanged(int state) {
                    Log.e(TAG, "onStateChanged === " + state);
                    // Only three state values act: -1 dismisses loading and tears everything down,
                    // 3 is handled as completion, and 4 as prepared. Other values are only logged.
                    switch (state) {
                        case -1:
                            activity.dismissLoading();
                            exitPlayerPopWindow();
                            break;
                        case 3:
                            onPlaybackCompleted();
                            break;
                        case 4:
                            preparedCompled();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void preparedCompled() {
                    // The focus manager is created once per session. Its listener pauses or
                    // resumes the shared helper when focus changes, and both callbacks null-check
                    // the helper because exitPlayerPopWindow may already have cleared it.
                    if (audioFocusManager == null) {
                        audioFocusManager = new AudioFocusManager();
                        audioFocusManager.setmAudioFocusChangeListener(new AudioFocusManager.AudioListener() {
                            @Override
                            public void pause() {
                                if (mMediaPlayerHelper != null && mMediaPlayerHelper.isPlaying()) {
                                    mMediaPlayerHelper.pause();
                                }
                            }

                            @Override
                            public void start() {
                                if (mMediaPlayerHelper != null) {
                                    mMediaPlayerHelper.play();
                                }
                            }
                        });
                    }
                    int requestCode = audioFocusManager.requestTheAudioFocus();
                    Log.e(TAG, "requestCode ==== " + requestCode);
                    // Only a request result of 1 starts playback: loading is dismissed, the popup
                    // is shown with the file name, then play is called. Any other result tears
                    // everything down. showPopWindow does nothing without a popup;
                    // initPlayerPopWindow builds it right after loadMedia is called below.
                    if (requestCode == 1) {
                        activity.dismissLoading();
                        showPopWindow(activity, currentFile.getName());
                        mMediaPlayerHelper.play();
                    } else {
                        Log.e(TAG, "拿不到音频焦点，播放失败！！");
                        exitPlayerPopWindow();
                    }
                }
            });
        }
        if (mMediaPlayerHelper != null) {
            // Loading is shown before loadMedia. The stream URL comes from OneDeviceApi.genOpenUrl
            // for this session and file.
            activity.showLoading(R.string.loading, true);
            mMediaPlayerHelper.loadMedia(OneDeviceApi.genOpenUrl(loginSession, currentFile));
            initPlayerPopWindow(activity);
        }
    }

    //本地文件
    public static void openLocalFile(Context context, File file) {
        // Opens an existing regular file with an ACTION_VIEW intent typed from its name. A missing
        // path or a directory shows file_not_found, and a missing handler shows the not-found-app
        // message. The launch uses the application context, so FLAG_ACTIVITY_NEW_TASK is required.
        int textId = -1;
        if (file.exists() && file.isFile()) {
            try {
                Intent intent = new Intent();
                String type = MIMETypeUtils.getMIMEType(file.getName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), type);
                MyApplication.getAppContext().startActivity(intent);
                // Returning here skips the toast below after a successful launch.
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                textId = R.string.error_app_not_found_to_open_file;
            }
        } else {
            textId = R.string.file_not_found;
        }
        ToastHelper.showToast(textId);
    }

    /**
     * Pictures open in the viewer with only the picture entries, so position is remapped from the
     * full list to the filtered one when the clicked File is matched by reference. For [a.txt,
     * b.jpg, c.mp4, d.png] and position 3, pictures is [b, d] and position becomes 1. Other files
     * go to openLocalFile(Context, File).
     */
    public static void openLocalFile(MyBaseActivity activity, int position, ArrayList<LocalFile> oneFiles) {
        File file = oneFiles.get(position).getFile();
        if (isPictureFile(file.getName())) {
            ArrayList<File> pictures = new ArrayList<>();
            for (LocalFile oneFile : oneFiles) {
                if (isPictureFile(oneFile.getName())) {
                    pictures.add(oneFile.getFile());
                    if (oneFile.getFile() == file) {
                        position = pictures.size() - 1;
                    }
                }
            }
            openLocalPicture(activity, position, pictures);
        } else {
            openLocalFile(activity, file);
        }
    }

    /**
     * The file list travels as a sticky EventBus event posted before startActivity, so
     * PictureViewActivity can read it after it starts. The intent carries only showManageView,
     * fixed to false here.
     */
    public static void openLocalPicture(Context context, int position, ArrayList<File> files) {
        Intent intent = new Intent(context, PictureViewActivity.class);
        intent.putExtra("showManageView", false);
        EventBus.getDefault().postSticky(new EventFileMsg(position, true, files));
        context.startActivity(intent);
    }

    /**
     * Dispatches a device file by type. Branches are tested in this order: safe-box files,
     * documents per isDoc, pictures, videos, audio, then anything canOpenFile accepts. A negative
     * position returns at once. When an M2M device manager exists, the call stops with a toast if
     * the network is down or the mapped local HTTP port is not positive.
     */
    public static void openOneFile(LoginSession loginSession, MyBaseActivity activity, int position, ArrayList<OneFile> oneFiles,
                                   OneFileType oneFileType) {
        if (position < 0) {
            return;
        }
         M2MDeviceManager m2mDeviceManager = LoginManage.getInstance().getM2mDeviceManager();
        if (null != m2mDeviceManager ) {
            Log.d(TAG, " m2m type is " + m2mDeviceManager.getP2PType());
            int port = m2mDeviceManager.getLocalPort(((CameraInfo)m2mDeviceManager.getCameraInfo()).HTTP_PORT);
            Log.d(TAG, "startPlayAgain: port:"+port);

            boolean connected = NetCheckUtil.isNetworkAvailable(MyApplication.getAppContext());
            int messageId = -1;
            if(!connected){
                messageId = R.string.network_not_available;
                ToastHelper.showToast(messageId);
                return;
            }else if (port<=0 ){
                messageId = R.string.m2m_not_available;
                ToastHelper.showToast(messageId);
                return;
            }
        }
        // build mark to lower mark to compare
        String mark = DeviceUtils.getDeviceVendor(activity).toLowerCase();
        Log.d(TAG, "openOneFile: build mark is "+ mark);
        OneFile oneFile = oneFiles.get(position);
        // Safe-box files are downloaded, not streamed. Over 100 MB (104857600 bytes) shows the
        // big-file dialog; otherwise a DownloadView downloads the single file, and its mid button
        // only dismisses the view.
        if (oneFile.isSafeBox()) {
            if (oneFile.getSize() > 100 * 1024 * 1024) {
                activity.showBigFileDownloadDialog();
            } else {
                OneFile downloadFile = oneFiles.get(position);
                DownloadView downloadView = new DownloadView(activity, downloadFile);
                downloadView.setOnItemClickListener(v -> {
                    if (v.getId() == R.id.btn_dialog_mid) {
                        downloadView.dismiss();
                    }
                });
                downloadView.doDownload();
            }
        } else if (isDoc(oneFile.getName())) {
            // Documents use the list-based DownloadView with the clicked position.
            DownloadView downloadView = new DownloadView(activity, oneFiles, position,false);
            downloadView.setOnItemClickListener(v -> {
                if (v.getId() == R.id.btn_dialog_mid) {
                    downloadView.dismiss();
                }
            });
            downloadView.doDownload();
        } else if (oneFile.isPicture()) {
            // The viewer gets only the picture entries. Position is remapped by a reference match
            // on the clicked entry, which is the same object taken from oneFiles above.
            ArrayList<OneFile> pictures = new ArrayList<>();
            for (OneFile file : oneFiles) {
                if (file.isPicture()) {
                    pictures.add(file);
                    if (file == oneFile) {
                        position = pictures.size() - 1;
                    }
                }
            }
            openOnePicture(activity, position, pictures, oneFileType, true);
        } else if (oneFile.isVideo()) {
            if (oneFile.isSafeBox()) {
                if (oneFile.getSize() > 100 * 1024 * 1024) {
                    activity.showBigFileDownloadDialog();
                } else {
                    OneFile downloadFile = oneFiles.get(position);
                    DownloadView downloadView = new DownloadView(activity, downloadFile);
                    downloadView.setOnItemClickListener(v -> {
                        if (v.getId() == R.id.btn_dialog_mid) {
                            downloadView.dismiss();
                        }
                    });
                    downloadView.doDownload();
                }
            } else {
                String name = oneFile.getName();
                // Only these suffixes open VideoPlayerActivity with the OneFile as an extra; other
                // videos get the download dialog. Suffixes are matched without a dot, so any name
                // ending in those letters counts, while "x.wmv" goes to the dialog.
                if (name.toLowerCase().endsWith("mp4")||name.toLowerCase().endsWith("mkv")
                        ||name.toLowerCase().endsWith("mov")||name.toLowerCase().endsWith("3gp")
                ||name.toLowerCase().endsWith("mpg")||name.toLowerCase().endsWith("mpeg")
                ||name.toLowerCase().endsWith("avi")||name.toLowerCase().endsWith("asf")
                ||name.toLowerCase().endsWith("divx")){
                    Intent intent = new Intent(activity, VideoPlayerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("file", oneFile);
                    activity.startActivity(intent);
                }else{
                    activity.showFileDownloadDialog();
                }
            }
        } else if (oneFile.getType().equalsIgnoreCase("audio")) {
            // This branch tests the type string, not isAudioFile. Only names ending in mp3, m4a or
            // wav stream in the popup player; other audio gets the download dialog.
            String name = oneFile.getName();
            if(name.toLowerCase().endsWith("mp3") ||name.toLowerCase().endsWith("m4a") ||name.toLowerCase().endsWith("wav")){
                openAudioPlayer(activity, oneFile, loginSession);
            }else{
                activity.showFileDownloadDialog();
            }
        } else if (canOpenFile(oneFile.getName().toLowerCase())) {
            // Other openable files are handed to an external app as a genOpenUrl URL with a MIME
            // type from the name. The return skips the toast, which appears when no app handles
            // the intent or when canOpenFile rejects the name.
            String url = OneDeviceApi.genOpenUrl(loginSession, oneFile);
            try {
                Intent intent = new Intent();
                String type = MIMETypeUtils.getMIMEType(oneFile.getName());
                Log.d(TAG, "Open OneOS file: " + url + "; type: " + type);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), type);
                MyApplication.getAppContext().startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            ToastHelper.showToast(R.string.error_app_not_found_to_open_file);
        } else {
            ToastHelper.showToast(R.string.error_app_not_found_to_open_file);
        }

    }

    /**
     * Uses the same sticky-event handoff as openLocalPicture, but for device files, adding the
     * file type and a caller-chosen showManageView.
     */
    public static void openOnePicture(Context context, int position, ArrayList<OneFile> oneFiles, OneFileType oneFileType,
                                      boolean showManageView) {
        Intent intent = new Intent(context, PictureViewActivity.class);
        intent.putExtra("showManageView", showManageView);
        EventBus.getDefault().postSticky(new EventFileMsg(position, false, oneFiles, oneFileType));
        context.startActivity(intent);
    }


    /**
     * Returns epoch milliseconds, or 0 for an empty or unparsable time, and uses DEFAULT_TIME_FMT
     * when fmt is empty. Parsing uses the current default time zone, which fmtTimeByZone may have
     * changed.
     */
    public static long parseFmtTime(String time, String fmt) {
        if (EmptyUtils.isEmpty(time)) {
            return 0;
        }
        if (EmptyUtils.isEmpty(fmt)) {
            fmt = DEFAULT_TIME_FMT;
        }
        long result = 0;
        SimpleDateFormat oleFormat = new SimpleDateFormat(fmt);
        try {
            result = oleFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Does nothing until initPlayerPopWindow has built the popup. Otherwise it sets the title,
     * dims the activity window to 0.4 alpha and centres the popup over the decor view; the popup's
     * dismiss listener restores alpha 1.
     */
    public static void showPopWindow(Activity activity, String titleName) {
        if (mediaPopWindow != null) {
            name.setText(titleName);
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = 0.4f;
            activity.getWindow().setAttributes(params);
            mediaPopWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }
}
