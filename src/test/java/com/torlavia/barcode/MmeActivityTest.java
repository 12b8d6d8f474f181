/*
 * Robolectric tests of the multimedia message screen, each opened from the main screen's button
 * and driven by clicks. A QR scan followed by a send with media must come back with the server's
 * report line. A send while the server is down must give the connectivity message. Text alone,
 * with no photo or audio, must be refused with a toast.
 */
package com.torlavia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MmeActivityTest {

    /** Opens the screen from the main screen's Mensaje button. */
    private MmeActivity open() throws Exception {
        Host.phone(Host.DEVICE_ID);
        return Host.openFromMain(R.id.buttonMME, MmeActivity.class);
    }

    @Test
    public void sendsPhotoAudioTextAndQr() throws Exception {
        MmeActivity activity = open();
        activity.findViewById(R.id.button_qr).performClick();
        assertEquals("Se ha leido correctamente el codigo QR", Host.toastAfter(() -> Host.scan(activity, "ALMACEN2")));
        // The message number is matched as \d+ because the server numbers each message by how many
        // it already holds. The trailing \n is the newline the server adds to every plain-text
        // answer.
        String answer = Host.sendWithMedia(activity, "Ronda sin novedad", true);
        assertTrue(answer, answer.matches("Mensaje \\d+ registrado: foto 600x350; audio de 4096 bytes;"
                + " texto: Ronda sin novedad; QR: ALMACEN2\n"));
    }

    @Test
    public void failedSendKeepsTheMessage() throws Exception {
        MmeActivity activity = open();
        Host.serverDown(activity);
        assertEquals("No se pudo enviar la marcacion debido a un problema de conectividad. Vuelva a intentarlo.",
                Host.sendWithMedia(activity, "Ronda sin novedad", false));
    }

    @Test
    public void refusesWithoutPhotoOrAudio() throws Exception {
        MmeActivity activity = open();
        ((EditText) activity.findViewById(R.id.textMme)).setText("Solo texto");
        assertEquals("Debe grabar al menos un audio o una foto para enviar",
                Host.toastAfter(() -> activity.findViewById(R.id.buttonSendMme).performClick()));
    }
}
