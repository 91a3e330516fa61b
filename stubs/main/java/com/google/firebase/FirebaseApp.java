/*
 * Stand-in for Firebase's FirebaseApp (com.google.firebase.FirebaseApp), which is not served here.
 * initializeApp makes the one default app of the process; nothing is read from google-services
 * and nothing is sent.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp sDefaultApp;

    private FirebaseApp() {
    }

    /**
     * The first call makes the default app; later calls return it.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sDefaultApp == null) {
            sDefaultApp = new FirebaseApp();
        }
        return sDefaultApp;
    }
}
