/*
 * Robolectric test of the photo sync screen. It puts two JPEGs and a text file in the
 * Fotografias_Srv folder of external storage, then checks that the screen lists them. It then taps
 * the send button and waits until the server serves both photos under their names and every dialog
 * the uploads showed has closed.
 */
package com.torlavia.barcode;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZincroActivityTest {

    @Test
    public void listsStoredPhotosAndUploadsEach() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Fotografias_Srv");
        folder.mkdirs();
        for (String code : new String[] {"SYNC1", "SYNC2"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, code + ".jpg"))) {
                Bitmap.createBitmap(600, 350, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // a file that is no photo is left out of the upload
        Files.write(new File(folder, "NOTA.txt").toPath(), "ronda".getBytes());
        ZincroActivity activity = Robolectric.buildActivity(ZincroActivity.class).setup().get();
        String[] listed = ((TextView) activity.findViewById(R.id.txArchivos)).getText().toString().split("\n");
        // The listing's order is not fixed, so it is sorted first. The screen's lines are the
        // CODIGO: heading and each file name without its extension, the text file included.
        Arrays.sort(listed);
        assertEquals("[CODIGO:, NOTA, SYNC1, SYNC2]", Arrays.toString(listed));

        activity.findViewById(R.id.save_buttonz).performClick();
        // Uploads run in the background, so the test polls until both photos can be fetched.
        Host.waitFor(() -> {
            try {
                return Host.fetch("https://sample-host.example/apps/patrol/fotos/SYNC1.jpg") != null
                        && Host.fetch("https://sample-host.example/apps/patrol/fotos/SYNC2.jpg") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Host.assertSize(Host.storedPhoto("SYNC2.jpg"), 600, 350);
        // each upload task ends and closes its dialog
        Host.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
