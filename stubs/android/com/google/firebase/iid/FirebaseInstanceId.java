package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for the instance-ID class of the Firebase instance-ID library (firebase-iid). The
 * served library asks the device's Google Play services for the push token, which a host without
 * them lacks, so its token stays null and push is never registered. This stand-in hands out the
 * token of this app instance: made once, then the same until the process ends.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
