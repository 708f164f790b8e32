/*
 * Fills the device to 9 GB of a 10 GB capacity and expects Mine's space line to show the low-space
 * text in red. The capacity is then set to zero, and after the page is shown again the line must
 * read as an error.
 */
package com.lenovo.homeedgeserver.ui.mine;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.R;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;

import standin.StandIns;

/** The rules of Mine's space line: a warning in red from 90 % used, an error text for a zero total. */
public class MineSpaceTest extends AppTest {

    @Test
    public void warnsWhenNearlyFullAndSaysSoWhenTheDeviceReportsNoTotal() throws Exception {
        try (RandomAccessFile big = new RandomAccessFile(new File(StandIns.get().device().root(), "Family/big.bin"), "rw")) {
            // 9L << 30 is 9 × 2^30 bytes, which the line shows as 9.00 GB, 90 % of the capacity
            // set below.
            big.setLength(9L << 30);
        }
        StandIns.get().device().setCapacity(10L << 30);
        toMainScreen();
        app.click("Me");
        TextView space = (TextView) app.find("9.00 GB / 10.00 GB (space low)");
        assertEquals(app.screen(), ContextCompat.getColor(app.app, R.color.red), space.getCurrentTextColor());

        StandIns.get().device().setCapacity(0);
        // Going to Settings and back makes Mine read the space again, now with a total of zero.
        app.click("Settings").back();
        assertEquals("Could not get the information", space.getText().toString());
    }
}
