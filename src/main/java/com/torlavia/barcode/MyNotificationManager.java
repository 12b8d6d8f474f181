/*
 * Turns a push message into a system notification. Both public methods build the same base through
 * builder, which wraps the message's intent in a PendingIntent, and then post it through notify
 * under a fixed id. The big variant first downloads the picture with getBitmapFromURL and attaches
 * it through BigPictureStyle. Each kind always posts under its own id, so a new message of one
 * kind replaces the one of that kind already on screen instead of stacking.
 */
package com.torlavia.barcode;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Posts the push messages as notifications. A tap opens the intent that comes with the message.
 */
public class MyNotificationManager {

    /**
     * These are fixed ids. Posting again with the same id updates the notification already shown,
     * so at most one big and one small notification are visible at a time.
     */
    public static final int ID_BIG_NOTIFICATION = 234;
    public static final int ID_SMALL_NOTIFICATION = 235;

    private Context mCtx;

    public MyNotificationManager(Context mCtx) {
        this.mCtx = mCtx;
    }

    /**
     * Shows the picture at url below the text. It is fetched here, so this must not run on the UI
     * thread.
     */
    public void showBigNotification(String title, String message, String url, Intent intent) {
        Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(message);
        bigPictureStyle.bigPicture(getBitmapFromURL(url));
        Notification notification = builder(title, message, intent).setStyle(bigPictureStyle).build();
        notify(ID_BIG_NOTIFICATION, notification);
    }

    public void showSmallNotification(String title, String message, Intent intent) {
        notify(ID_SMALL_NOTIFICATION, builder(title, message, intent).build());
    }

    private Notification.Builder builder(String title, String message, Intent intent) {
        // Both kinds use request code 0, and FLAG_UPDATE_CURRENT lets a new intent's extras
        // overwrite those of a matching PendingIntent already held. So when intents differ only in
        // their extras, an older notification still on screen opens with the latest message's
        // extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // setAutoCancel makes the notification disappear once it is tapped. setWhen stamps it with
        // the time it was built.
        return new Notification.Builder(mCtx)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
    }

    private void notify(int id, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    /**
     * Null when the picture can't be fetched; the notification then shows without it.
     */
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            InputStream input = new URL(strURL).openStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            Log.e("MyNotificationManager", "Picture not loaded: " + e.getMessage());
            return null;
        }
    }
}
