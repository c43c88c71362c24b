/*
 * Wraps one of three cookie tests behind a single Predicate, chosen by kind. Kind 0 delegates to a
 * function filter, kind 1 delegates to an expiry mapper, and any other kind compares entry names.
 */
package com.example.unitv.network;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;
import cookies.CookieEntry;
import cookies.CookieName;

public final class CookiePredicate implements Predicate {
    public final int kind;
    public final Object target;

    public CookiePredicate(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean test(Object candidate) {
        switch (kind) {
            case 0:
                return RetrofitClient.MemoryCookieJar.matchesFilter((Function1) target, candidate);
            case 1:
                return RetrofitClient.MemoryCookieJar.matchesExpiry((CookieExpiryMapper) target, candidate);
            // Any kind other than 0 or 1 needs target to be a CookieName and the candidate to be a
            // CookieEntry, or the cast throws ClassCastException.
            default:
                CookieName cookieName = (CookieName) target;
                return ((CookieEntry) candidate).name.equals(cookieName.name);
        }
    }
}
