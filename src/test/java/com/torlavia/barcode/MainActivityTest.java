/*
 * Robolectric tests of the main screen's checkpoint marking and SOS. A scan button starts the
 * scanner, a read code leads to a camera request, and the photo is scaled, saved and sent with the
 * code and a type. Each step is played through Host, so scan and photo must follow the button
 * press, and the answers come back as toasts. Failures are checked both by their toast and by the
 * server's messages page for the device id, which must not list what failed.
 */
package com.torlavia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Vibrator;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private MainActivity launch() {
        // Building from the package's launch intent checks that MainActivity is the launcher
        // activity.
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage("com.torlavia.barcode");
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** The camera returns an 800x600 photo; gives the toast that follows. */
    private static String photoAnswer(MainActivity activity) {
        // photo throws a checked IOException, which a Runnable for toastAfter cannot throw, so it
        // is wrapped in an AssertionError.
        return Host.toastAfter(() -> {
            try {
                Host.photo(activity, 800, 600);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void launcherOpensMainScreenWithItsButtons() {
        MainActivity activity = launch();
        int[] ids = {R.id.scan_button, R.id.scan_buttonA, R.id.scan_buttonC, R.id.button_sos,
                R.id.buttonInc, R.id.buttonMME};
        String[] words = {"Marcar", "Apertura", "Cierre", "SOS", "Incidencias", "Mensaje"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(words[i], ((Button) activity.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void eachScanButtonMarksItsCheckpointWithItsType() throws Exception {
        Host.phone(Host.DEVICE_ID);
        MainActivity activity = launch();
        int[] buttons = {R.id.scan_button, R.id.scan_buttonA, R.id.scan_buttonC};
        // type runs from 1 to 3 and picks buttons[type - 1]: Marcar is 1, Apertura is 2 and Cierre
        // is 3, as the "tipo" in each answer confirms.
        for (int type = 1; type <= 3; type++) {
            String code = "MARK" + type;
            activity.findViewById(buttons[type - 1]).performClick();
            assertEquals("Se ha leido correctamente el codigo QR", Host.toastAfter(() -> Host.scan(activity, code)));
            String answer = Host.toastAfter(() -> {
                try {
                    // The camera is asked to write to Fotografias/<code>.jpg, while the scaled
                    // copy goes to Fotografias_Srv.
                    assertTrue(Host.photo(activity, 1600, 1200).endsWith("/Fotografias/" + code + ".jpg"));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            assertEquals("Marcacion registrada: punto " + code + ", tipo " + type + ", foto 600x350\n", answer);
            // A 1600x1200 photo must come out as 600x350 in three places: the saved copy, the
            // image view and the server's stored photo.
            Host.assertSize(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Fotografias_Srv/" + code + ".jpg"), 600, 350);
            Host.assertSize(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView1)).getDrawable()).getBitmap(), 600, 350);
            Host.assertSize(Host.storedPhoto(code + ".jpg"), 600, 350);
        }
        // Only the last mark, MARK3, is looked up on the messages page.
        String page = new String(Host.fetch("https://server.example/apps/qronda/messages.php?imei=" + Host.DEVICE_ID), "UTF-8");
        assertTrue(page, page.contains("Marcacion del punto MARK3, tipo 3, foto 600x350"));
    }

    @Test
    public void codeWithPercentSignKeepsItsName() throws Exception {
        Host.phone(Host.DEVICE_ID);
        MainActivity activity = launch();
        activity.findViewById(R.id.scan_button).performClick();
        // A percent sign must not be read as an escape, so both the file name and the answer keep
        // "50%".
        Host.scan(activity, "50%");
        assertEquals("Marcacion registrada: punto 50%, tipo 1, foto 600x350\n", photoAnswer(activity));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Fotografias_Srv/50%.jpg").exists());
    }

    /** A photo that can't be read or saved, or a server out of reach, is told and not marked. */
    @Test
    public void failedMarkIsToldAsFailed() throws Exception {
        Host.phone(Host.DEVICE_ID);
        MainActivity activity = launch();
        activity.findViewById(R.id.scan_button).performClick();
        Host.scan(activity, "VACIA1");
        // RESULT_OK with nothing written at the requested path means there is no photo, and the
        // screen must ask for one.
        assertEquals("Debe tomar una fotografia del punto de control", Host.toastAfter(() ->
                shadowOf(activity).receiveResult(Host.started(activity).intent, Activity.RESULT_OK, null)));

        // Making Fotografias/ZONA first lets the camera write Fotografias/ZONA/P1.jpg. The failure
        // checked is then the screen's own save of its copy.
        new File(Environment.getExternalStorageDirectory(), "Fotografias/ZONA").mkdirs();
        activity.findViewById(R.id.scan_button).performClick();
        Host.scan(activity, "ZONA/P1");
        assertEquals("No se pudo guardar la fotografia del punto de control. Vuelva a intentarlo.", photoAnswer(activity));

        Host.serverDown(activity);
        activity.findViewById(R.id.scan_button).performClick();
        Host.scan(activity, "CAIDO1");
        assertEquals("No se pudo enviar la marcacion debido a un problema de conectividad. Vuelva a intentarlo.", photoAnswer(activity));
        String page = new String(Host.fetch("https://server.example/apps/qronda/messages.php?imei=" + Host.DEVICE_ID), "UTF-8");
        assertFalse(page, page.contains("VACIA1") || page.contains("P1") || page.contains("CAIDO1"));
    }

    @Test
    public void cancelledOrEscapingScanStartsNoPhoto() throws Exception {
        Host.phone(Host.DEVICE_ID);
        MainActivity activity = launch();
        activity.findViewById(R.id.scan_button).performClick();
        // A null result is a cancelled scan. "../x" is refused in the same way, so a code cannot
        // steer the photo path out of its folder.
        assertEquals("No se ha leido Punto de Control!", Host.toastAfter(() -> Host.scan(activity, null)));
        activity.findViewById(R.id.scan_button).performClick();
        assertEquals("No se ha leido Punto de Control!", Host.toastAfter(() -> Host.scan(activity, "../x")));
        // Neither refusal is followed by a camera request, and no x.jpg appears on the device or
        // on the server.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "x.jpg").exists());
        assertNull(Host.storedPhoto("x.jpg"));
    }

    @Test
    public void markWithoutNetworkVibratesAndSendsNothing() throws Exception {
        Host.phone(Host.DEVICE_ID);
        MainActivity activity = launch();
        activity.findViewById(R.id.scan_buttonC).performClick();
        Host.scan(activity, "OFFLINE1");
        // Going offline after the scan but before the photo shows that the network is checked when
        // the mark is sent.
        Host.offline();
        assertEquals("No se pudo enviar la marcacion debido a un problema de conectividad. Vuelva a intentarlo.",
                photoAnswer(activity));
        // The failure also vibrates the phone for 1000 ms.
        assertEquals(1000, shadowOf((Vibrator) Host.app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertNull(Host.storedPhoto("OFFLINE1.jpg"));
    }

    @Test
    public void sosReachesTheServer() throws Exception {
        Host.phone(Host.DEVICE_ID);
        MainActivity activity = launch();
        String answer = Host.toastAfter(() -> activity.findViewById(R.id.button_sos).performClick());
        // Only the start of the answer is fixed, because it ends with a time.
        assertTrue(answer, answer.startsWith("SOS recibido del equipo " + Host.DEVICE_ID + " a las "));
        Host.serverDown(activity);
        assertEquals("No se pudo enviar SOS debido a un problema de conectividad. Vuelva a intentarlo.",
                Host.toastAfter(() -> activity.findViewById(R.id.button_sos).performClick()));
    }

    @Test
    public void sosWithoutNetworkVibratesAndSendsNothing() throws Exception {
        // A separate device id keeps this device's messages page free of other tests' marks.
        Host.phone("111111111111111");
        Host.offline();
        MainActivity activity = launch();
        assertEquals("No se pudo enviar SOS debido a un problema de conectividad. Vuelva a intentarlo.",
                Host.toastAfter(() -> activity.findViewById(R.id.button_sos).performClick()));
        assertEquals(1000, shadowOf((Vibrator) Host.app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        String page = new String(Host.fetch("https://server.example/apps/qronda/messages.php?imei=111111111111111"), "UTF-8");
        assertTrue(page, page.contains("No hay mensajes."));
    }
}
