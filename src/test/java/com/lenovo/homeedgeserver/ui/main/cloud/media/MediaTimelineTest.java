/*
 * Uploads two more photos into the sample phone's Pictures folder, one ten minutes after the March
 * photo and one later in March. It then reads the section lists that the day and month fragments
 * build. rows flattens those sections into headers and file names in grid order, so one assertion
 * checks both the grouping and the newest-first order. The year view's label then counts all four
 * photos.
 */
package com.lenovo.homeedgeserver.ui.main.cloud.media;

import static com.lenovo.homeedgeserver.ui.main.cloud.media.MediaTest.MARCH;
import static com.lenovo.homeedgeserver.ui.main.cloud.media.MediaTest.MARCH_TIME;
import static com.lenovo.homeedgeserver.ui.main.cloud.media.MediaTest.MAY;
import static com.lenovo.homeedgeserver.ui.main.cloud.media.MediaTest.MAY_TIME;
import static com.lenovo.homeedgeserver.ui.main.cloud.media.MediaTest.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.DeviceUpload;
import com.lenovo.homeedgeserver.model.deviceapi.bean.file.GridPhotoSection;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Grouping rules of the timeline: photos of one day share a header, one month's days share a
 * month, newest first; the year counts them all.
 */
public class MediaTimelineTest extends AppTest {
    private static final String SAME_DAY = "IMG_later.jpg", SAME_MONTH = "IMG_28th.jpg";
    /**
     * SAME_DAY_TIME is 600 seconds after MARCH_TIME, the same day; SAME_MONTH_TIME is a later
     * March time, which the expected order places between the March day and May.
     */
    private static final long SAME_DAY_TIME = MARCH_TIME + 600, SAME_MONTH_TIME = 1711620000L;

    /** Headers and file names in the order the grid shows them. */
    private static List<String> rows(List<GridPhotoSection> sections) {
        List<String> rows = new ArrayList<>();
        for (GridPhotoSection section : sections) {
            rows.add(section.isHeader() ? section.getHeader() : section.getOneFile().getName());
        }
        return rows;
    }

    @Test
    public void photosAreGroupedByTheirDayAndMonthNewestFirstAndCountedByYear() throws Exception {
        toMainScreen();
        String pictures = "backup\\Sample Phone\\Pictures";
        // The names hold no date, so the timeline can place these photos only by the time passed
        // as the last argument.
        DeviceUpload.upload(pictures, SAME_DAY, new byte[16], "android", SAME_DAY_TIME);
        DeviceUpload.upload(pictures, SAME_MONTH, new byte[16], "android", SAME_MONTH_TIME);

        MediaActivity media = app.click("Photos").waitFor(MediaActivity.class);
        String day = "yyyy-MM-dd";
        // Day view (fragment 0): each day's header is followed by its photos newest first, so
        // SAME_DAY, 600 seconds later, precedes MARCH.
        assertEquals(List.of(date(day, MAY_TIME), MAY, date(day, SAME_MONTH_TIME), SAME_MONTH, date(day, MARCH_TIME), SAME_DAY, MARCH),
                rows(((MediaDbDayFragment) media.mFragmentList.get(0)).mGridPhotoSectionList));

        app.click("ibtn_sort").click("Month");
        // Month view (fragment 1): the three March photos share one 2024-03 header, newest first,
        // under the May group.
        assertEquals(List.of("2024-05", MAY, "2024-03", SAME_MONTH, SAME_DAY, MARCH),
                rows(((MediaDbMonthFragment) media.mFragmentList.get(1)).mGridPhotoSectionList));

        app.click("ibtn_sort").click("Year");
        // The year label counts all four photos: the two sample photos and the two uploads.
        assertTrue(app.screen(), app.shows("2024 Year  (4)"));
    }
}
