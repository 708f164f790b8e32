package com.lenovo.homeedgeserver.ui.main.backup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.MyApplication;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.ui.local.PhoneFiles;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import standin.StandIns;

/**
 * Backup tests: the phone is on Wi-Fi (backups wait for it by default), the device has room, and
 * the backups a test started end with it (the next test's phone storage has the same path).
 */
abstract class BackupTestBase extends AppTest {
    protected static final long HOUR_AGO = System.currentTimeMillis() - 3_600_000;

    @Before
    public void phoneOnWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        StandIns.get().device().setCapacity(1L << 30);
    }

    @After
    public void stopBackups() {
        MyApplication.getService().changeUser();
    }

    /** Signs in, connects to "Home Storage" and opens Backup settings from the home tab. */
    protected BackupActivity backupSettings() {
        toMainScreen();
        app.click("Backup settings");
        return app.waitFor(BackupActivity.class);
    }

    /** In the folder chooser, taps the switch of the folder with this name. */
    protected void choose(String folder) {
        View row = (View) app.find(folder).getParent().getParent();
        row.findViewById(R.id.btn_state).performClick();
        app.settle();
    }

    protected static File onDevice(String path) {
        return PhoneFiles.onDevice(path);
    }

    /** Lets the app run until the device holds these files (about 30 s at most). */
    protected void awaitOnDevice(String... paths) {
        for (String path : paths) {
            for (int i = 0; i < 150 && !onDevice(path).isFile(); i++) {
                app.settle(200);
            }
            if (!onDevice(path).isFile()) {
                throw new AssertionError(path + " is not on the device\n" + app.screen());
            }
        }
    }

    /** Lets the app run for about this many seconds. */
    protected void runFor(int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            app.settle(200);
        }
    }

    /** Bytes the device counts as used: its files. */
    protected static long deviceUsed() throws IOException {
        try (Stream<Path> files = Files.walk(StandIns.get().device().root().toPath())) {
            return files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        }
    }
}
