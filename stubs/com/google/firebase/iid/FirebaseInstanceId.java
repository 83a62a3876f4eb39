/*
 * Stand-in for Firebase Instance ID. The served firebase-iid needs an initialised FirebaseApp
 * with Google's project settings, and its getId blocks on a task that may not be awaited on the
 * main thread, where SplashActivity asks for it. This one makes a random id once per process;
 * the app keeps it (KNFirebaseUtil).
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String id = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getId() {
        return id;
    }
}
