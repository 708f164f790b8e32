package com.lenovo.homeedgeserver.ui.local;

import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.onDevice;
import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.partsOnDevice;
import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.until;
import static com.lenovo.homeedgeserver.ui.local.PhoneFiles.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.R;

import org.junit.Test;

import standin.StandIns;

/** A device that reports it is full stops an upload, and the transfer list says why. */
public class DeviceFullTest extends AppTest {

    @Test
    public void aFullDeviceStopsTheUploadWithItsReason() throws Exception {
        PhoneFiles.write("Documents/plan.txt", 1_500_000);
        PhoneFiles.onWifi();
        toMainScreen();
        // The file is larger than the whole capacity (1,500,000 against 1,000,000 bytes), so it
        // cannot fit whatever the device already holds.
        StandIns.get().device().setCapacity(1_000_000);

        upload(app, "Documents", "plan.txt");
        app.click("Transfers").click("Upload");
        until(app, () -> app.shows("Upload failed"));
        assertTrue(app.shows(app.app.getString(R.string.trans_server_space_insufficient)));
        assertFalse(onDevice("backup\\Documents\\plan.txt").exists());
        // partsOnDevice returns an empty array when the folder does not exist, so this check also
        // holds when no part was ever written.
        assertEquals(0, partsOnDevice("backup\\Documents").length);
    }
}
