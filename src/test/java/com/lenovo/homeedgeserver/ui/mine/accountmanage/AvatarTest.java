/*
 * Picks an avatar twice from the account's avatar grid and checks what the device keeps under
 * backup/.avatar/10001. The first pick is a built-in image at grid position 2, stored as
 * avatar_3.png. The second, at position 8, leads to the gallery: a PNG is written and returned as
 * the other app's result, then cropped in ClipImageActivity. Only the cropped file may remain
 * afterwards, and it must be square.
 */
package com.lenovo.homeedgeserver.ui.mine.accountmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.ui.mine.ClipImageActivity;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

import javax.imageio.ImageIO;

import standin.StandIns;

/** The user picks an avatar from the list, then one cropped from a photo; the device keeps it. */
public class AvatarTest extends AppTest {

    @Test
    public void avatarFromTheListThenFromACroppedPhoto() throws Exception {
        File avatars = new File(StandIns.get().device().root(), "backup/.avatar/10001");
        toMainScreen();
        app.click("Me").click("Demo").click("layout_account_icon");
        // Adapter positions start at zero, so position 2 is the third image, which is stored as
        // avatar_3.png.
        cell(2).performClick();
        app.settle().click("OK").top(AccountManageActivity.class);
        assertEquals("avatar_3.png", Objects.requireNonNull(avatars.list())[0]);

        app.click("layout_account_icon");
        assertTrue("the stored avatar is preselected", ((CheckBox) cell(2).findViewById(R.id.cb_select)).isChecked());
        cell(8).performClick();
        app.settle().click("Choose from gallery");
        File photo = new File(app.app.getExternalFilesDir(null), "photo.png");
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Acts as the gallery's reply, delivering the photo's file URI with RESULT_OK.
        app.answerOtherApp(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        app.top(ClipImageActivity.class);
        app.click("bt_ok").top(AvatarActivity.class);
        assertTrue(((CheckBox) cell(8).findViewById(R.id.cb_select)).isChecked());
        app.click("OK").top(AccountManageActivity.class);

        File[] stored = Objects.requireNonNull(avatars.listFiles());
        assertEquals(1, stored.length);
        assertTrue(stored[0].getName(), stored[0].getName().startsWith("cropped_"));
        BufferedImage cropped = ImageIO.read(stored[0]);
        // The photo is 800 by 600 and not square, so equal sides show that the crop frame was
        // applied.
        assertEquals("the square inside the frame", cropped.getWidth(), cropped.getHeight());
    }

    private android.view.View cell(int position) {
        RecyclerView grid = (RecyclerView) app.find("recycler_view");
        // findViewHolderForAdapterPosition returns null for cells that are not laid out, so the
        // positions used must be visible in the grid.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }
}
