/*
 * Stand-in for Firebase Crashlytics (not served by the registries here): keeps the keys and the
 * user id that would go with a crash report. No report is ever sent.
 */
package com.google.firebase.crashlytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseCrashlytics {
    /**
     * Needs no FirebaseApp, unlike Firebase, whose getInstance throws without an initialized
     * default app.
     */
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> keys = new ConcurrentHashMap<>();
    private volatile String userId = "";

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        keys.put(key, value == null ? "" : value);
    }

    public void setUserId(String id) {
        userId = id == null ? "" : id;
    }
}
