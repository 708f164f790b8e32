/*
 * Checks how a tapped file is opened, depending on its type and where it lives. Pictures, videos
 * and music from the phone backup open inside the app, while other types are handed to another app
 * as a VIEW intent recorded in app.external. streamPlayable must run before a video or song is
 * tapped, because Robolectric's media player plays only data sources registered with
 * ShadowMediaPlayer. openingRules covers types the players refuse, files opened by their device
 * address, and safe-box files, which are downloaded first.
 */
package com.lenovo.homeedgeserver.ui.media;

import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.onDevice;
import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.ui.MainActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.safebox.SafeBoxFileActivity;
import com.lenovo.homeedgeserver.ui.main.cloud.safebox.SafeBoxPwdActivity;
import com.lenovo.homeedgeserver.utils.FileUtils;
import com.lenovo.homeedgeserver.widget.VideoPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.StandIns;

/** Opening a tapped file: by its kind (picture viewer, video player, audio pop-up, a viewer app after download) and place. */
public class OpenFileTest extends AppTest {
    /**
     * Device path prefix of the phone's backup, written with backslashes; streamPlayable turns
     * these into slashes to find the local file.
     */
    private static final String PHONE = "backup\\Sample Phone\\";

    /** Makes the device's stream address of a file (which must serve the file) playable for Android's player here. */
    private void streamPlayable(String path) throws Exception {
        // The URL must equal the address the player is given, character for character, or the
        // registered media info is not matched.
        LoginSession session = LoginManage.getInstance().getLoginSession();
        String url = "http://127.0.0.1:" + StandIns.get().device().port() + "/oneapi/v1/file/download?session="
                + session.getSession() + "&path=" + Uri.encode(path) + "&action=open&client=android";
        // Fetching the URL first proves the device serves the file's bytes at that address before
        // the player is told it is playable.
        try (InputStream in = new URL(url).openStream()) {
            byte[] device = Files.readAllBytes(new File(StandIns.get().device().root(), path.replace('\\', '/')).toPath());
            assertArrayEquals(device, in.readAllBytes());
        }
        // MediaInfo takes a duration of 60000 ms and a preparation delay of 0, so the shadow
        // player is ready at once and its position can move past 0, as eachKindOpensInItsViewer
        // checks.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Each kind opens in its viewer. */
    @Test
    public void eachKindOpensInItsViewer() throws Exception {
        toMainScreen();
        streamPlayable(PHONE + "Videos\\VID_20240520_170500.mp4");
        streamPlayable(PHONE + "Music\\Morning Walk.mp3");
        app.click("All").click("Sample Phone");

        // The (2/2) in the title shows that the viewer opened on the second of the two pictures it
        // was given.
        app.click("Pictures").click("IMG_20240520_163000.png");
        app.top(PictureViewActivity.class);
        assertTrue(app.screen(), app.shows("IMG_20240520_163000.png (2/2)"));
        app.back().back();

        app.click("Videos").click("VID_20240520_170500.mp4");
        VideoPlayer player = app.top(VideoPlayerActivity.class).findViewById(R.id.video_player);
        assertTrue(player.getCurrentPositionWhenPlaying() > 0);
        app.back().back();

        app.click("Music").click("Morning Walk.mp3");
        assertTrue(app.screen(), app.shows("Morning Walk.mp3") && app.shows("Close"));
        // Audio plays in a pop-up over the list through the shared FileUtils.mMediaPlayerHelper,
        // with no player activity of its own.
        assertTrue(FileUtils.mMediaPlayerHelper.isPlaying());
        app.click("Close").back();

        app.click("Documents").click("notes.txt");
        // A document is downloaded before it is handed over, so the test waits until an outside
        // intent has been recorded and then takes the latest one.
        until(app, () -> !app.external.isEmpty());
        Intent view = app.external.get(app.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        File local = new File(view.getData().getPath());
        // The intent points at the downloaded copy in Files under the session's download path, and
        // that copy's content must match the device's file.
        assertEquals(new File(LoginManage.getInstance().getLoginSession().getDownloadPath() + "/Files/notes.txt"), local);
        assertEquals("Shopping list: milk, bread, apples.\n", new String(Files.readAllBytes(local.toPath())));
    }

    /** Writes a file on the device, by the path the app names it with. */
    private static void deviceFile(String path, String content) throws Exception {
        // Parent folders are created so that nested paths, such as the safe-box picture's, can be
        // written.
        File file = onDevice(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
    }

    /** Kinds the players don't take, other files, and safe-box files, which are downloaded whatever they are. */
    @Test
    public void openingRules() throws Exception {
        // wmv and flac are types the players refuse, zip is handed to another app by address, and
        // log has no app that opens it.
        for (String name : new String[]{"clip.wmv", "song.flac", "setup.log", "archive.zip"}) {
            deviceFile("Family\\" + name, "bytes of " + name);
        }
        toMainScreen();
        app.click("PC share").click("Family");

        app.click("clip.wmv");
        // Both refused types, the audio one included, get the same download prompt, which OK
        // dismisses.
        assertTrue(app.shows("Download the video to watch it."));
        app.click("OK");
        app.click("song.flac");
        assertTrue(app.shows("Download the video to watch it."));
        app.click("OK");

        app.click("archive.zip");
        Intent view = app.external.get(app.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The zip is not downloaded: the intent carries the device's own address, with the device
        // path in its path query parameter.
        assertEquals("the device's address, not a copy", "127.0.0.1", view.getData().getHost());
        assertEquals("Family\\archive.zip", view.getData().getQueryParameter("path"));

        app.click("setup.log");
        // When no app can take the file, a toast is shown instead of an intent.
        assertEquals("No app can open this file", ShadowToast.getTextOfLatestToast());
        app.back().back().top(MainActivity.class);

        // The picture is written before the box is made; the first Safe box tap sets the PIN, and
        // the second one enters it.
        deviceFile("safebox\\Pictures\\locked.png", "picture bytes");
        app.click("Safe box").waitFor(SafeBoxPwdActivity.class);
        app.type("password_edit", "box123").type("password_edit_again", "box123").click("btn_confirm");
        app.click("Safe box").waitFor(SafeBoxPwdActivity.class);
        app.type("password_edit", "box123").click("btn_confirm").waitFor(SafeBoxFileActivity.class);
        // Intents recorded before this point are counted, so the wait below reacts only to the
        // download's hand-over.
        int handedOver = app.external.size();
        app.click(android.os.Build.MODEL).click("Pictures").click("locked.png");
        until(app, () -> app.external.size() > handedOver);
        view = app.external.get(app.external.size() - 1);
        assertEquals("a safe-box picture is downloaded and handed over, not shown in the viewer", "image/png", view.getType());
        assertEquals(Uri.fromFile(new File(LoginManage.getInstance().getLoginSession().getDownloadPath() + "/Files/locked.png")), view.getData());
    }
}
