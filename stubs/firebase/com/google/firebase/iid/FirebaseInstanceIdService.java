/*
 * Stand-in for Firebase Cloud Messaging's token service. The push service calls onTokenRefresh
 * when it issues or replaces this device's token.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
