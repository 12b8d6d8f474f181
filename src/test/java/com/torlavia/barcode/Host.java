/*
 * Test helpers that act as the device and the world around the app under Robolectric. phone sets
 * up the device id, the permission, the scanner activity and a media provider. offline and
 * serverDown cut the network or the server, and scan, photo and record answer for the scanner,
 * camera and microphone. The app works on background threads while results arrive on the main
 * looper, so started, openFromMain and toastAfter all poll through waitFor. sendWithMedia chains
 * photo, record and toastAfter into one complete send and then checks what remains.
 */
package com.torlavia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part in the tests: the phone's id, the network, the barcode scanner app, the camera,
 * and waiting for the app's background work.
 */
final class Host {

    /**
     * This is the default device id. Some tests pass other ids to phone so that their server-side
     * messages pages stay apart.
     */
    static final String DEVICE_ID = "356938035643809";
    /**
     * This is the intent action the app uses to start the scanner. phone registers a filter for
     * it, and scan checks each request against it.
     */
    static final String SCAN = "com.google.zxing.client.android.SCAN";

    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone with this id, READ_PHONE_STATE granted, and the barcode scanner app installed. */
    static void phone(String deviceId) throws Exception {
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
        ComponentName scanner = new ComponentName("com.google.zxing.client.android",
                "com.google.zxing.client.android.CaptureActivity");
        // The scanner activity is registered together with a filter for the SCAN action and the
        // DEFAULT category, so an implicit SCAN intent resolves to it.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter(SCAN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(scanner, filter);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * The phone's media provider: Android hands the camera a content Uri for the app's file://
     * Uri, which it scans here; the Uri keeps the file's path.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file").buildUpon()
                    .appendQueryParameter("path", arg).build());
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Opens a screen from a button of the main screen, as the user does. */
    static <T extends Activity> T openFromMain(int button, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // A one-element array lets the lambda store the intent it found.
        Intent[] next = new Intent[1];
        // The main screen may start the next screen only after background work, so the test polls
        // for it instead of reading it once.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** The next activity that the app started for a result, once it has started one. */
    static IntentForResult started(Activity activity) {
        IntentForResult[] next = new IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    /** The scanner app reads contents, or is cancelled when contents is null. */
    static void scan(Activity activity, String contents) {
        IntentForResult request = started(activity);
        assertEquals(SCAN, request.intent.getAction());
        // A cancelled scan delivers RESULT_CANCELED with no data. A successful read delivers
        // RESULT_OK with the contents and the QR_CODE format as extras.
        Intent result = contents == null ? null
                : new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(activity).receiveResult(request.intent, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    /** The camera writes a width x height JPEG where the app asked, and returns its path. */
    static String photo(Activity activity, int width, int height) throws IOException {
        IntentForResult request = started(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 120, 200));
        String path = "file".equals(output.getScheme()) ? output.getPath() : output.getQueryParameter("path");
        try (FileOutputStream out = new FileOutputStream(path)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // No result data is sent back, because the camera's answer is the file written at the
        // requested place.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        return path;
    }

    static MediaRecorder recorder(Activity activity) {
        // Each screen declares its own grabadora field, so the concrete class decides which field
        // is read.
        return activity instanceof MmeActivity ? ((MmeActivity) activity).grabadora : ((IncidentesActivity) activity).grabadora;
    }

    /** A press on the record button, 4096 bytes from the microphone, and a press to stop. */
    static File record(Activity activity) throws IOException {
        activity.findViewById(R.id.scan_audiosave).performClick();
        File file = new File(shadowOf(recorder(activity)).getOutputPath());
        // Writing 4096 zero bytes to the recorder's output path acts as the microphone. The
        // incident report later states this byte count.
        Files.write(file.toPath(), new byte[4096]);
        activity.findViewById(R.id.scan_audiosave).performClick();
        return file;
    }

    /**
     * On the incident or message screen: takes a photo, records an audio note, writes text and
     * presses send. Gives the answer; once delivered the media are deleted and the main screen
     * opens, else all of it stays.
     */
    static String sendWithMedia(Activity activity, String text, boolean delivered) throws IOException {
        activity.findViewById(R.id.button_imagen).performClick();
        // The camera gives 1024x768, and the screen must store a 600x350 copy, which assertSize
        // checks.
        photo(activity, 1024, 768);
        File saved = new File(Environment.getExternalStorageDirectory(), "Fotografias_Srv/FotoIncidencia.jpg");
        assertSize(BitmapFactory.decodeFile(saved.getPath()), 600, 350);
        File audio = record(activity);
        ((EditText) activity.findViewById(R.id.textMme)).setText(text);
        String answer = toastAfter(() -> activity.findViewById(R.id.buttonSendMme).performClick());
        assertEquals(!delivered, saved.exists());
        assertEquals(!delivered, audio.exists());
        assertEquals(delivered ? "" : text, ((EditText) activity.findViewById(R.id.textMme)).getText().toString());
        // the last activity started: the main screen, else still the camera
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(delivered, new ComponentName(activity, MainActivity.class).equals(next.getComponent()));
        return answer;
    }

    /** The screen's server can't be reached: its host name resolves nowhere. */
    static void serverDown(Activity activity) throws ReflectiveOperationException {
        // Reflection overwrites the screen's own URL_Serv field, so this must run after the
        // activity exists and before the send.
        java.lang.reflect.Field url = activity.getClass().getDeclaredField("URL_Serv");
        url.setAccessible(true);
        url.set(activity, "https://unreachable.example/apps/patrol");
    }

    /** Runs the main looper until done holds, while the app's background threads work. */
    static void waitFor(BooleanSupplier done) {
        // A 60-second deadline turns a stuck background task into a test failure instead of a
        // hang.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Idling the main looper runs posted work, such as toasts and results handed over from
            // background threads, before done is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // A short sleep gives the background threads time to run between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Does action, then waits for the next toast and gives its text. */
    static String toastAfter(Runnable action) {
        // The count is taken before the action runs, so a toast shown earlier is not mistaken for
        // the answer.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A GET from the patrol server stand-in; null when it has no such thing. */
    static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (FileNotFoundException notThere) {
            return null;
        }
    }

    static Bitmap storedPhoto(String file) throws IOException {
        // Photos are read back by file name from the server's fotos folder. Null means the photo
        // was never stored.
        byte[] bytes = fetch("https://server.example/apps/patrol/fotos/" + file);
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    static void assertSize(Bitmap bitmap, int width, int height) {
        assertNotNull(bitmap);
        // Comparing one "WxH" string puts both sizes in the failure message, for example "600x350"
        // against "800x600".
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
