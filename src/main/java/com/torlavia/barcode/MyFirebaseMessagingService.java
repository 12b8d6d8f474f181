/*
 * Receives Firebase Cloud Messaging messages and, for those with a data payload, builds a
 * JSONObject from the text of the data map. It then reads title, message and image fields from a
 * nested "data" object and hands them to MyNotificationManager. That shows a small or big
 * notification carrying an intent aimed at MessagesActivity. Parsing failures are logged and the
 * message is dropped without a notification.
 */
package com.torlavia.barcode;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        //Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            try {
                // Any failure here is caught below, logged, and no notification is shown.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                sendPushNotification(json);

            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendPushNotification(JSONObject json) {

        Log.e(TAG, "Notification JSON " + json.toString());

        try {
            //getting the json data
            JSONObject data = json.getJSONObject("data");

            //parsing json data
            String title = data.getString("title");
            // getString throws JSONException when a key is absent, so a payload lacking title,
            // message or image shows nothing.
            String message = data.getString("message");
            String imageUrl = data.getString("image");

            MyNotificationManager notificationManager = new MyNotificationManager(getApplicationContext());

            // The same intent goes to whichever notification is chosen below.
            Intent intent = new Intent(getApplicationContext(), MessagesActivity.class);

            // check for image attachment
            if (imageUrl.equals("null")) {
                // Only the literal text "null" counts as no image; an empty or other string takes
                // the big-notification path.
                notificationManager.showSmallNotification(title, message, intent);
            } else {
                // image is present, show notification with image
                notificationManager.showBigNotification(title, message, imageUrl, intent);
            }


        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }



}
