// Stand-in for Firebase's event wrapper handed to subscribers.
package com.google.firebase.a;

public class a {
    private final Object payload;

    public a(Object payload) {
        this.payload = payload;
    }

    public Object b() {
        return payload;
    }
}
