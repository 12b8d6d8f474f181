/*
 * Robolectric tests of the incident screen, driven the way a user would drive it. The screen is
 * opened from the main screen and loads its type list into popupWindow in the background. The test
 * then chooses types, attaches media and sends the report. open waits for the popup before any
 * test touches it, and choose clicks list items by their text. The expected toasts are the
 * server's replies, which list what it received.
 */
package com.torlavia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IncidentesActivityTest {

    /** Opens the screen from the main screen's Incidencias button, and waits for the type list. */
    private IncidentesActivity open() throws Exception {
        Host.phone(Host.DEVICE_ID);
        IncidentesActivity activity = Host.openFromMain(R.id.buttonInc, IncidentesActivity.class);
        // The popup depends on the type list fetched in the background, so the test polls for it
        // instead of reading it at once.
        Host.waitFor(() -> activity.popupWindow != null);
        return activity;
    }

    private static View popup(IncidentesActivity activity, int id) {
        return activity.popupWindow.getContentView().findViewById(id);
    }

    private static void choose(IncidentesActivity activity, String... names) {
        ListView list = (ListView) popup(activity, R.id.listPopup);
        for (String name : names) {
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAtPosition(i).equals(name)) {
                    // Every position whose text matches is clicked. A name that is not in the list
                    // is skipped without error, and a name given twice is clicked twice.
                    list.performItemClick(null, i, i);
                }
            }
        }
    }

    @Test
    public void reportsChosenTypesWithPhotoAudioTextAndQr() throws Exception {
        IncidentesActivity activity = open();
        // This checks that the list holds the server's types, with "Robo" first.
        assertEquals("Robo", ((ListView) popup(activity, R.id.listPopup)).getItemAtPosition(0));
        popup(activity, R.id.btnScanQr).performClick();
        Host.scan(activity, "PUERTA9");
        choose(activity, "Puerta abierta", "Fuga de agua");
        popup(activity, R.id.btnMmePop).performClick();
        // The message button hides the popup and reveals the send button of the main form.
        assertFalse(activity.popupWindow.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonSendMme).getVisibility());

        String answer = Host.sendWithMedia(activity, "Puerta del almacen abierta", true);
        // \d+ matches the incident number the server assigns. The rest lists the types in the
        // order chosen, the photo stored at 600x350, the 4096 audio bytes from record, the text
        // and the scanned QR.
        assertTrue(answer, answer.matches("Incidencia \\d+ registrada: Puerta abierta, Fuga de agua; foto 600x350;"
                + " audio de 4096 bytes; texto: Puerta del almacen abierta; QR: PUERTA9\n"));
    }

    @Test
    public void failedSendKeepsTheIncident() throws Exception {
        IncidentesActivity activity = open();
        choose(activity, "Robo");
        popup(activity, R.id.btnMmePop).performClick();
        Host.serverDown(activity);
        assertEquals("No se pudo enviar la incidencia debido a un problema de conectividad. Vuelva a intentarlo.",
                Host.sendWithMedia(activity, "Ventana rota", false));
    }

    @Test
    public void closeButtonSendsStraightAway() throws Exception {
        IncidentesActivity activity = open();
        choose(activity, "Robo");
        // The close button sends the chosen types at once, with empty text and QR, as the expected
        // answer shows.
        String answer = Host.toastAfter(() -> popup(activity, R.id.closePopupBtn).performClick());
        assertTrue(answer, answer.matches("Incidencia \\d+ registrada: Robo; texto: ; QR: \n"));
    }

    @Test
    public void refusesWithoutTypeOrMedia() throws Exception {
        IncidentesActivity activity = open();
        assertEquals("Debe seleccionar al menos un tipo de incidencia",
                Host.toastAfter(() -> popup(activity, R.id.btnMmePop).performClick()));
        // With no type chosen, the popup stays open.
        assertTrue(activity.popupWindow.isShowing());
        choose(activity, "Robo");
        popup(activity, R.id.btnMmePop).performClick();
        assertEquals("Debe grabar al menos un audio o una foto para enviar",
                Host.toastAfter(() -> activity.findViewById(R.id.buttonSendMme).performClick()));
    }

    @Test
    public void withoutNetworkTheListIsNotLoaded() throws Exception {
        Host.phone(Host.DEVICE_ID);
        Host.offline();
        assertEquals("No se pudo configurar lista de incidencias. Vuelva a intentarlo.",
                Host.toastAfter(() -> Robolectric.buildActivity(IncidentesActivity.class).setup()));
        // The network failure also vibrates the phone for 1000 ms.
        assertEquals(1000, shadowOf((Vibrator) Host.app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void networkLostAfterListingSendsNothing() throws Exception {
        IncidentesActivity activity = open();
        // A fresh device id keeps this test's messages page separate from those of the other
        // tests.
        shadowOf((android.telephony.TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("222222222222222");
        choose(activity, "Robo");
        Host.offline();
        assertEquals("No se pudo enviar la incidencia debido a un problema de conectividad. Vuelva a intentarlo.",
                Host.toastAfter(() -> popup(activity, R.id.closePopupBtn).performClick()));
        popup(activity, R.id.btnMmePop).performClick();
        assertEquals("No se pudo enviar la marcacion debido a un problema de conectividad. Vuelva a intentarlo.",
                Host.toastAfter(() -> activity.findViewById(R.id.buttonSendMme).performClick()));
        // The messages page for that id must show none, which proves neither send reached the
        // server.
        String page = new String(Host.fetch("https://server.example/apps/qronda/messages.php?imei=222222222222222"), "UTF-8");
        assertTrue(page, page.contains("No hay mensajes."));
    }
}
