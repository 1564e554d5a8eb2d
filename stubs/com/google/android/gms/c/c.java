// Stand-in for Play services' task completion listener.
package com.google.android.gms.c;

public interface c<T> {
    void a(h<T> task);
}
