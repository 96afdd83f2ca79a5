/*
 * Adapts the activity to OkHttp's Interceptor: each request chain goes to
 * SlitteActivity.onIntercept, and any throwable it raises reaches OkHttp unwrapped, even checked
 * exceptions that intercept does not declare.
 */
package com.Renrivo.android.slitte;

import okhttp3.Interceptor;
import okhttp3.Response;

final class ChaynsInterceptor implements Interceptor {
    private final SlitteActivity activity;

    private ChaynsInterceptor(SlitteActivity activity) {
        this.activity = activity;
    }

    public static Interceptor create(SlitteActivity activity) {
        return new ChaynsInterceptor(activity);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) {
        try {
            return activity.onIntercept(chain);
        } catch (Throwable thrown) {
            // rethrowUnchecked never returns, and the throw only lets the compiler see that this
            // path cannot complete normally.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to the type variable is erased and unchecked, so the original throwable
        // propagates as it is.
        throw (T) thrown;
    }
}
