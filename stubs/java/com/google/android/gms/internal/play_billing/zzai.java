package com.google.android.gms.internal.play_billing;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's internal immutable list (play_billing.zzai): the empty list handed
 * to listeners on failures.
 */
public final class zzai {
    private zzai() {
    }

    public static <E> List<E> zzk() {
        return Collections.emptyList();
    }
}
