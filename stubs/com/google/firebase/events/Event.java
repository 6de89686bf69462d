// Stand-in for Firebase's com.google.firebase.events.Event (firebase-common is not on Maven
// Central): an event of one type, as zzh dispatches it.
package com.google.firebase.events;

public class Event<T> {

    /**
     * No payload here, unlike Firebase's.
     */
    private final Class<T> type;

    public Event(Class<T> type) {
        this.type = type;
    }

    public Class<T> getType() {
        return type;
    }
}
