/*
 * Adapts a fixed expiry instant into a one-argument function that asks the in-memory cookie jar
 * whether each cookie passed in has expired at that instant.
 */
package com.example.unitv.network;

import okhttp3.Cookie;

import kotlin.jvm.functions.Function1;

public final class CookieExpiryMapper implements Function1 {
    public final long expiryMillis;

    public CookieExpiryMapper(long expiryMillis) {
        this.expiryMillis = expiryMillis;
    }

    @Override
    public final Object invoke(Object value) {
        return RetrofitClient.MemoryCookieJar.isExpiredAt(this.expiryMillis, (Cookie) value);
    }
}
