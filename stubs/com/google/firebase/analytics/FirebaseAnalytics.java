// Stand-in for Firebase Analytics (firebase-analytics is not on Maven Central): it keeps each
// logged event in memory and writes it to the log, so a run can show what the app sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /** Every event logged so far, in order: its name and its parameters. */
    public final List<Event> events = new ArrayList<>();

    public static final class Param {
        public static final String ITEM_NAME = "item_name";
    }

    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Kept in memory and the log only, where Firebase Analytics queues events for upload.
     */
    public void logEvent(String name, Bundle params) {
        Event event = new Event(name, params == null ? new Bundle() : new Bundle(params));
        synchronized (events) {
            events.add(event);
        }
        Log.i("FirebaseAnalytics", "logEvent " + event);
    }
}
