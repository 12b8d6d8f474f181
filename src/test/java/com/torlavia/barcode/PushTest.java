/*
 * Robolectric tests of the push path. The token service must save the token that
 * FirebaseInstanceId gives into the app's shared preferences. The message service must turn a data
 * payload into one notification that opens the messages screen when tapped, and that carries the
 * server's picture when the payload names one. The receive helper feeds a payload through the
 * service, then reads every notification that the shadowed NotificationManager holds.
 */
package com.torlavia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    @Test
    public void refreshedTokenIsSaved() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String saved = Host.app().getSharedPreferences(SharedPrefManager.SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .getString(SharedPrefManager.KEY_ACCESS_TOKEN, null);
        // The stub keeps one token per process, so this second getToken call gives the same value
        // the service saved.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), saved);
    }

    /** The push service hands the message over on a background thread. */
    private static List<Notification> receive(String data) throws InterruptedException {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The payload is one map entry, under the key data, holding a JSON text with title,
        // message and image. Joining the thread before reading the notifications ensures they have
        // all been posted by then.
        Thread push = new Thread(() -> service.onMessageReceived(new RemoteMessage(Collections.singletonMap("data", data))));
        push.start();
        push.join();
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void tapOpensMessages(Notification notification) throws Exception {
        // Fires the notification's PendingIntent, then checks which activity the app was asked to
        // start next.
        notification.contentIntent.send();
        assertEquals(MessagesActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageWithoutImageShowsSmallNotification() throws Exception {
        List<Notification> shown = receive("{\"title\":\"Aviso\",\"message\":\"Revise la puerta 3\",\"image\":\"null\"}");
        assertEquals(1, shown.size());
        assertEquals("Aviso", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Revise la puerta 3", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        tapOpensMessages(shown.get(0));
    }

    @Test
    public void messageWithImageShowsItsPicture() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(600, 350, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Stores PUSH1.jpg on the server first, through the same form a mark uses, so that the
        // image URL in the payload below can be fetched. A name with no device part adds no
        // report.
        URLConnection upload = new URL("https://server.example/apps/patrol/access_pdo.php").openConnection();
        upload.setDoOutput(true);
        try (OutputStream out = upload.getOutputStream()) {
            out.write(("name=PUSH1.jpg&photo=" + URLEncoder.encode(Base64.getEncoder().encodeToString(jpeg.toByteArray()), "UTF-8")).getBytes("UTF-8"));
        }
        // Opening the response makes the connection send the form and wait for the answer, so the
        // photo is stored before the push arrives.
        upload.getInputStream().close();

        List<Notification> shown = receive("{\"title\":\"Foto\",\"message\":\"Punto PUSH1\","
                + "\"image\":\"https://server.example/apps/patrol/fotos/PUSH1.jpg\"}");
        assertEquals(1, shown.size());
        Bitmap picture = shown.get(0).extras.getParcelable(Notification.EXTRA_PICTURE);
        // the notification may scale the picture down, keeping its shape
        assertEquals(600 / 350f, picture.getWidth() / (float) picture.getHeight(), 0.02f);
        tapOpensMessages(shown.get(0));
    }

    @Test
    public void payloadWithoutItsKeysShowsNothing() throws Exception {
        assertTrue(receive("{\"title\":\"Sin mensaje\"}").isEmpty());
    }
}
