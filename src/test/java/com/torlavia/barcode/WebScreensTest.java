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

    private static String page(String url) throws Exception {
        return new String(Host.fetch(url), "UTF-8");
    }

    @Test
    public void messagesLoadsThisDevicesPageAndKeepsLinks() throws Exception {
        Host.phone(Host.DEVICE_ID);
        WebView view = Robolectric.buildActivity(MessagesActivity.class).setup().get().findViewById(R.id.messagesWb);
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals("https://server.example/apps/qronda/messages.php?imei=" + Host.DEVICE_ID, url);
        assertTrue(page(url).contains("<h1>Mensajes del equipo " + Host.DEVICE_ID + "</h1>"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://server.example/otra.php"));
        assertEquals("https://server.example/otra.php", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void messagesWithoutDeviceIdAsksWithAnEmptyId() throws Exception {
        Host.phone(null);
        assertEquals("https://server.example/apps/qronda/messages.php?imei=",
                loaded(MessagesActivity.class, R.id.messagesWb));
    }

    @Test
    public void schedulesLoadsThisDevicesPageAndKeepsLinks() throws Exception {
        Host.phone(Host.DEVICE_ID);
        WebView view = Robolectric.buildActivity(SchedulesActivity.class).setup().get().findViewById(R.id.schedulesWb);
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals("https://app-server.example/apps/qronda/schedules.php?imei=" + Host.DEVICE_ID, url);
        assertTrue(page(url).contains("<td>Lunes</td><td>08:00-16:00</td><td>Entrada principal</td>"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://app-server.example/x.php"));
        assertEquals("https://app-server.example/x.php", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void schedulesWithoutDeviceIdAsksWithAnEmptyId() throws Exception {
        Host.phone(null);
        assertEquals("https://app-server.example/apps/qronda/schedules.php?imei=",
                loaded(SchedulesActivity.class, R.id.schedulesWb));
    }
}
