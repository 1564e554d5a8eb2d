// Stand-in for Firebase's event handler interface.
package com.google.firebase.a;

public interface b {
    void a(a event);
}
