// Stand-in for Play services' null-check helper.
package com.google.android.gms.common.internal;

import java.util.Objects;

public final class p {
    private p() {
    }

    public static <T> T a(T x) {
        return Objects.requireNonNull(x);
    }
}
