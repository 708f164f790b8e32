/*
 * Opens the photo timeline and checks the day headers for the two sample photos. It waits for a
 * thumbnail to report full progress, switches to month and year grouping, and opens a year to list
 * its photos. The names and times here are shared with MediaTimelineTest. date formats a time in
 * seconds in the JVM's default zone, which is the form the headers are expected to take.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.OneFile;
import com.lenovo.homeedgeserver.model.glide.ProgressInterceptor;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The photo timeline by day, month and year with thumbnails, and a year's photos. */
public class MediaTest extends AppTest {
    static final String MARCH = "IMG_20240312_101500.jpg", MAY = "IMG_20240520_163000.png";
    /**
     * Times in seconds since the epoch; date multiplies by 1000 for Date's milliseconds.
     */
    static final long MARCH_TIME = 1710238500L, MAY_TIME = 1716222600L;

    static String date(String format, long seconds) {
        return new SimpleDateFormat(format).format(new Date(seconds * 1000));
    }

    static List<String> names(List<OneFile> files) {
        List<String> names = new ArrayList<>();
        for (OneFile file : files) {
            names.add(file.getName());
        }
        // Sorted so the comparison does not depend on the order in mFileList.
        names.sort(null);
        return names;
    }

    @Test
    public void timelineGroupsPhotosByDayMonthAndYearAndAYearListsItsPhotos() {
        // Thumbnails come through the client that the app's Glide module registers, which reports progress.
        AtomicInteger thumbnail = new AtomicInteger(-1);
        // The listener is keyed by the URI-encoded device path of the March photo and records each
        // progress value; -1 means none has arrived yet.
        ProgressInterceptor.LISTENER_MAP.put(Uri.encode("backup\\Sample Phone\\Pictures\\" + MARCH), (url, p) -> thumbnail.set(p));
        toMainScreen();
        app.click("Photos").waitFor(MediaActivity.class);
        assertTrue(app.screen(), app.shows(date("yyyy-MM-dd", MARCH_TIME)) && app.shows(date("yyyy-MM-dd", MAY_TIME)));
        // Waits for the thumbnail load to reach 100, then checks that it is exactly 100.
        app.until(10, () -> thumbnail.get() >= 100);
        assertEquals(100, thumbnail.get());

        app.click("ibtn_sort").click("Month");
        assertTrue(app.screen(), app.shows("2024-03") && app.shows("2024-05"));
        // Month headers replace the day headers.
        assertFalse(app.shows(date("yyyy-MM-dd", MARCH_TIME)));

        app.click("ibtn_sort").click("Year");
        // The year label carries the photo count, 2 for the two sample photos.
        app.click("2024 Year  (2)");
        MediaDbYearDetailActivity year = app.waitFor(MediaDbYearDetailActivity.class);
        assertTrue(app.shows("2024 Year"));
        assertEquals(List.of(MARCH, MAY), names(year.mFileList));
    }
}
