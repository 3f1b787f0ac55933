package com.zalvaro.nijsolsmp.pgs.gcm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Relays each received push as the local broadcast "pushNotification" that MainActivity listens for.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pushNotification"));
    }
}
