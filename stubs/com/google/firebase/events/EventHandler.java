// Stand-in for Firebase's com.google.firebase.events.EventHandler (firebase-common).
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
