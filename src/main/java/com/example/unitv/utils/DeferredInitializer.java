/*
 * Lazily produces one of three values chosen by kind. These are an HTTP client carrying the
 * request interceptor, a list built by mapping every stored dialog key through fromKey, or a flag
 * saying whether the DASH media source class can be loaded.
 */
package com.example.unitv.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import okhttp3.OkHttpClient;

public final class DeferredInitializer implements Function0 {
    public final int kind;

    public DeferredInitializer(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        Object result;
        switch (this.kind) {
            case 0:
                return new OkHttpClient.Builder().addInterceptor(new RequestInterceptor()).build();
            case 1:
                Iterable iterable = DialogSubmitHelper.keys;
                // Presizes the list to the key count when the iterable is a Collection, and to 10
                // otherwise.
                Collection destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                Iterator iterator = iterable.iterator();
                while (iterator.hasNext()) {
                    destination.add(DialogSubmitHelper.fromKey((String) iterator.next()));
                }
                return destination;
            default:
                // Reports whether the DASH module is on the classpath
                try {
                    result = Class.forName("androidx.media3.exoplayer.dash.DashMediaSource");
                } catch (Throwable error) {
                    result = kotlin.ResultKt.createFailure(error);
                }
                // Any Throwable from loading, such as ClassNotFoundException, becomes a failure
                // result, so the answer is false rather than an exception.
                return Boolean.valueOf(!(result instanceof kotlin.Result.Failure));
        }
    }
}
