package com.lenovo.homeedgeserver.ui.local;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ProgressBar;

import com.lenovo.homeedgeserver.AppDriver;
import com.lenovo.homeedgeserver.Phone;
import com.lenovo.homeedgeserver.constant.Constants;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.StandIns;

/**
 * The phone around the app in the transfer tests: files under its external storage, photos with
 * their media store uri, Wi-Fi, and waiting for background transfers.
 */
public final class PhoneFiles {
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

    /** Writes a JPEG photo of side x side noisy pixels, which the media index then lists; returns its media store uri. */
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
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Phone.id(file));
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

    /** Settles the app until the condition holds (at most about a minute of real time), else fails. */
    public static void until(AppDriver app, BooleanSupplier condition) {
        if (!app.until(300, condition)) {
            throw new AssertionError("timed out\n" + app.screen());
        }
    }
}
