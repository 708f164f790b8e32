package com.lenovo.homeedgeserver.ui.main.cloud.audio;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.DeviceUpload;

import org.junit.Test;

/** Music lists the songs, the singers and the albums; a singer opens its songs. */
public class AudioTest extends AppTest {

    @Test
    public void musicListsSongsSingersAndAlbumsAndASingerOpensItsSongs() throws Exception {
        toMainScreen();
        // A recording without tags: it has no singer or album of its own.
        DeviceUpload.upload("backup\\Sample Phone\\Music", "Street Noise.mp3", new byte[64], "android");
        app.click("Music").waitFor(AudioDbActivity.class);
        assertTrue(app.screen(), app.shows("Morning Walk.mp3") && app.shows("Street Noise.mp3"));

        app.click("Albums");
        assertTrue(app.screen(), app.shows("Sample Songs") && app.shows("1 songs"));

        app.click("Artists");
        assertTrue(app.screen(), app.shows("Demo Band") && !app.shows("Morning Walk.mp3"));
        app.click("Demo Band").waitFor(AudioDbDetailActivity.class);
        assertTrue(app.screen(), app.shows("Demo Band") && app.shows("Morning Walk.mp3") && !app.shows("Street Noise.mp3"));
    }

    /** Sorting by name again after Music is opened anew turns the order around, as the menu's arrow shows. */
    @Test
    public void sortingByNameAgainAfterReopeningTurnsTheOrderAround() throws Exception {
        toMainScreen();
        DeviceUpload.upload("backup\\Sample Phone\\Music", "Street Noise.mp3", new byte[64], "android");
        app.click("Music").waitFor(AudioDbActivity.class);
        app.click("ibtn_sort").click("Name");
        boolean streetFirst = streetFirst();
        app.back();
        app.click("Music").waitFor(AudioDbActivity.class);
        app.click("ibtn_sort").click("Name");
        assertNotEquals(app.screen(), streetFirst, streetFirst());
    }

    private boolean streetFirst() {
        String screen = app.screen();
        return screen.indexOf("Street Noise.mp3") < screen.indexOf("Morning Walk.mp3");
    }
}
