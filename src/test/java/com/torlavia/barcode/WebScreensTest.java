/*
 * Robolectric tests of the messages and schedules screens, each of which shows a server page in a
 * WebView. The URL loaded must carry this device's id as imei, or an empty imei when the device
 * has none. The server page at that URL must hold the expected content, and a tapped link must
 * stay in the same WebView.
 */
package com.torlavia.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private static String loaded(Class<? extends Activity> screen, int webView) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }

    /** The screen loads url, a page of the stand-in that holds onPage, and keeps links in its WebView. */
    private static void loadsDevicePageAndKeepsLinks(Class<? extends Activity> screen, int webView, String url,
            String onPage) throws Exception {
        Host.phone(Host.DEVICE_ID);
        WebView view = Robolectric.buildActivity(screen).setup().get().findViewById(webView);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertTrue(new String(Host.fetch(url), "UTF-8").contains(onPage));
        // shouldOverrideUrlLoading returning true means the client handled the link itself. The
        // next assertion shows it loaded the link in this same view.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://server.example/otra.php"));
        assertEquals("https://server.example/otra.php", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void messagesLoadsThisDevicesPageAndKeepsLinks() throws Exception {
        loadsDevicePageAndKeepsLinks(MessagesActivity.class, R.id.messagesWb,
                "https://server.example/apps/qronda/messages.php?imei=" + Host.DEVICE_ID,
                "<h1>Mensajes del equipo " + Host.DEVICE_ID + "</h1>");
    }

    @Test
    public void messagesWithoutDeviceIdAsksWithAnEmptyId() throws Exception {
        Host.phone(null);
        // With no id, the parameter is left empty; it is neither dropped nor set to the text null.
        assertEquals("https://server.example/apps/qronda/messages.php?imei=",
                loaded(MessagesActivity.class, R.id.messagesWb));
    }

    @Test
    public void schedulesLoadsThisDevicesPageAndKeepsLinks() throws Exception {
        // Schedules come from a different host than messages. This row only appears if the
        // server's horarios.txt holds a line for Host.DEVICE_ID with these three cells.
        loadsDevicePageAndKeepsLinks(SchedulesActivity.class, R.id.schedulesWb,
                "https://app-server.example/apps/qronda/schedules.php?imei=" + Host.DEVICE_ID,
                "<td>Lunes</td><td>08:00-16:00</td><td>Entrada principal</td>");
    }

    @Test
    public void schedulesWithoutDeviceIdAsksWithAnEmptyId() throws Exception {
        Host.phone(null);
        assertEquals("https://app-server.example/apps/qronda/schedules.php?imei=",
                loaded(SchedulesActivity.class, R.id.schedulesWb));
    }
}
