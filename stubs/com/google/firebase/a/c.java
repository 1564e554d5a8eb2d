// Stand-in for Firebase's event bus (subscriber and publisher).
package com.google.firebase.a;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class c implements d {
    private final Map<Class<?>, Map<b, Executor>> handlers = new HashMap<>();

    @Override
    public synchronized <T> void a(Class<T> type, Executor executor, b handler) {
        handlers.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(handler, executor);
    }

    /** Runs each handler subscribed to the payload's class on its executor. */
    public void publish(Object payload) {
        Map<b, Executor> matching;
        // Copied so no handler runs under this lock.
        synchronized (this) {
            Map<b, Executor> m = handlers.get(payload.getClass());
            matching = m == null ? new HashMap<>() : new LinkedHashMap<>(m);
        }
        a event = new a(payload);
        for (Map.Entry<b, Executor> e : matching.entrySet()) {
            e.getValue().execute(() -> e.getKey().a(event));
        }
    }
}
