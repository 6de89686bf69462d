// Stand-in for Firebase's com.google.firebase.events.Publisher (firebase-common).
package com.google.firebase.events;

public interface Publisher {
    void publish(Event<?> event);
}
