// Stand-in for the Firebase app (default app only).
package com.google.firebase;

import android.content.Context;

import com.google.firebase.a.c;

public class b_2 {
    private static volatile b_2 instance;
    private final Context context;
    // One per process, as the connector that subscribes to it at the first start.
    private static final c events = new c();
    private volatile boolean dataCollection = true;

    private b_2(Context context) {
        this.context = context;
    }

    /** Initialises the default app once per application; later calls return it. */
    public static synchronized b_2 a(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new b_2(context.getApplicationContext());
            com.google.firebase.analytics.connector.b.a(instance, instance.context, instance.events);
        }
        return instance;
    }

    /** The default app; throws when a(Context) has not run. */
    public static synchronized b_2 d() {
        if (instance == null) {
            throw new IllegalStateException("Default app is not initialised");
        }
        return instance;
    }

    public Context g() {
        return context;
    }

    public boolean f() {
        return this == instance;
    }

    public boolean e() {
        return dataCollection;
    }

    /** Sets the data collection default and tells subscribers of a_2 events. */
    public void a(boolean enabled) {
        dataCollection = enabled;
        events.publish(new a_2(enabled));
    }
}
