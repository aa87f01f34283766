/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging),
 * written for this project from its subclass CsFcmMessagingService. A message reaches the app's
 * service as an intent with the action MESSAGING_EVENT (the manifest's intent filter) whose extras
 * make the RemoteMessage; onMessageReceived runs on a worker thread, as network work may follow.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        final Bundle extras = intent == null ? null : intent.getExtras();
        new Thread(() -> {
            try {
                // The action is not checked: any intent with extras is a message, unlike
                // Firebase's service.
                if (extras != null) {
                    onMessageReceived(new RemoteMessage(extras));
                }
            } finally {
                stopSelf(startId);
            }
        }, "fcm-message").start();
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
