/*
 * Stand-in for Firebase Instance ID. The served firebase-iid (21.1.0) resolves, but its getInstance
 * needs a FirebaseApp initialised with Google's project settings (app id, API key, project id),
 * which this project does not have; without them it throws and the splash screen never moves on.
 * This one makes a random id once per process; the app keeps it (KNFirebaseUtil).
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
