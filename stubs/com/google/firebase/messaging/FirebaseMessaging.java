/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging). The real
 * library needs a configured FirebaseApp and Google's servers to hand out a token; this one,
 * written for this project from its calls (CsFcmInitProvider), hands out a random token of its own
 * that stays the same while the process lives.
 */
package com.google.firebase.messaging;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final String token;

    private FirebaseMessaging() {
        final byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** The token as a completed task; its listeners run on the main thread. */
    public Task<String> getToken() {
        // Already complete here; the real call finishes later, after asking Firebase's servers.
        return Tasks.forResult(token);
    }
}
