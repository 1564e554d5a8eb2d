// Stand-in for Play services' task.
package com.google.android.gms.c;

import java.util.ArrayList;
import java.util.List;

public class h<T> {
    private final List<c<T>> waiting = new ArrayList<>();
    private boolean complete;
    private boolean successful;

    /** Calls the listener once complete (at once if already complete). */
    public h<T> a(c<T> listener) {
        synchronized (this) {
            if (!complete) {
                waiting.add(listener);
                return this;
            }
        }
        listener.a(this);
        return this;
    }

    /** Did the task complete successfully? */
    public synchronized boolean b() {
        return complete && successful;
    }

    /** Completes the task once and calls the waiting listeners. */
    public void setComplete(boolean successful) {
        List<c<T>> listeners;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            this.successful = successful;
            listeners = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (c<T> listener : listeners) {
            listener.a(this);
        }
    }
}
