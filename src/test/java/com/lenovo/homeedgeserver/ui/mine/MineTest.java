/*
 * Sets a capacity of 8 × 2^30 bytes and writes a 2^30-byte file into Family, then expects Mine to
 * show 1.00 GB of 8.00 GB used, one user, the device name, the nickname and the administrator
 * role.
 */
package com.lenovo.homeedgeserver.ui.mine;

import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;

import standin.StandIns;

/** The Mine tab shows the device's space, its users, its name and the user's nickname. */
public class MineTest extends AppTest {

    @Test
    public void showsSpaceUsersDeviceNameAndNickname() throws Exception {
        StandIns.get().device().setCapacity(8L << 30);
        try (RandomAccessFile big = new RandomAccessFile(new File(StandIns.get().device().root(), "Family/big.bin"), "rw")) {
            big.setLength(1L << 30);
        }
        toMainScreen();
        app.click("Me");
        assertTrue(app.screen(), app.shows("1.00 GB / 8.00 GB"));
        assertTrue(app.shows("1 users"));
        assertTrue(app.shows("Home Storage"));
        assertTrue(app.shows("Demo"));
        assertTrue(app.shows("Administrator"));
    }
}
