package com.google.android.gms.internal.play_billing;

import java.util.Iterator;

/**
 * Stand-in for Play Billing's internal iterables helper (play_billing.zzan): the first element of
 * a collection, or the given default when it is empty.
 */
public final class zzan {
    private zzan() {
    }

    public static <T> T zza(Iterable<? extends T> iterable, T defaultValue) {
        Iterator<? extends T> iterator = iterable.iterator();
        return iterator.hasNext() ? iterator.next() : defaultValue;
    }
}
