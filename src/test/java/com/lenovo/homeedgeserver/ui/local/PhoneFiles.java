package com.lenovo.homeedgeserver.ui.local;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ProgressBar;

import com.lenovo.homeedgeserver.AppDriver;
import com.lenovo.homeedgeserver.constant.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.StandIns;

/**
 * The phone around the app in the transfer tests: files under its external storage, photos indexed
 * in the media store as the system's scanner does (a small "media" provider keeping the rows it is
 * given), Wi-Fi, and waiting for background transfers.
 */
public final class PhoneFiles {
    private static Media media;

    private PhoneFiles() {
    }

    /** Puts the phone on Wi-Fi, as the system reports it. */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Writes size random bytes (seeded by the path) to path under the external storage. */
    public static File write(String path, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        new Random(path.hashCode()).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Writes a JPEG photo of side x side noisy pixels and indexes it; returns its media store uri. */
    public static Uri photo(String path, int side) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(path.hashCode());
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ImageIO.write(image, "jpg", file);
        if (media == null || ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) != media) {
            media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /**
     * A file on the device, by the path the app names it with ("backup\\Documents\\a.txt"): the
     * device keeps this phone's backup and safe-box paths in a folder named by the phone's uuid.
     */
    public static File onDevice(String path) {
        int area = path.startsWith("backup\\") || path.startsWith("safebox\\") ? path.indexOf('\\') : -1;
        String kept = area < 0 ? path : path.substring(0, area + 1) + Constants.DEVICE_UUID + path.substring(area);
        return new File(StandIns.get().device().root(), kept.replace('\\', '/'));
    }

    /** The temporary parts of unfinished uploads in a device folder. */
    public static File[] partsOnDevice(String dir) {
        File[] parts = onDevice(dir).listFiles((d, name) -> name.endsWith(".tmp"));
        return parts == null ? new File[0] : parts;
    }

    /** The progress shown by the first transfer row on screen, or -1. */
    public static int progress(AppDriver app) {
        ProgressBar bar = (ProgressBar) app.find("progress_speed");
        return bar == null ? -1 : bar.getProgress();
    }

    /** Picks files in the upload screen for a type of the "+" pop-up (taps in order) and uploads them. */
    public static void upload(AppDriver app, String type, String... picks) {
        app.click("layout_add").click(type);
        for (String pick : picks) {
            app.click(pick);
        }
        app.click("Upload");
    }

    /** Settles the app until the condition holds (at most about a minute of real time). */
    public static void until(AppDriver app, BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            app.settle(1000);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out\n" + app.screen());
        }
    }

    /** The media store: rows per table, newest first when asked for date order, one row by its id. */
    public static class Media extends ContentProvider {
        private final List<Uri> tables = new ArrayList<>();
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            tables.add(uri);
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<ContentValues> found = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                if (tables.get(i).equals(uri) || ContentUris.withAppendedId(tables.get(i), i + 1).equals(uri)) {
                    found.add(rows.get(i));
                }
            }
            if (order != null && order.startsWith(MediaStore.MediaColumns.DATE_MODIFIED)) {
                found.sort((a, b) -> Long.compare(b.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED), a.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED)));
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : found) {
                Object[] values = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    values[c] = row.get(projection[c]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
