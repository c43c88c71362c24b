/*
 * Zero-argument function that returns whatever RetrofitClient.createClient yields each time it is
 * invoked.
 */
package com.example.unitv.network;

import kotlin.jvm.functions.Function0;

public final class RetrofitClientSupplier implements Function0 {
    @Override
    public final Object invoke() {
        return RetrofitClient.createClient();
    }
}
