/*
 * Bridges a callback that delivers an AppInfoModel into a suspended Kotlin coroutine. Invoking it
 * resumes the held continuation with that model, which may be null.
 */
package app.callbacks;

import com.example.unitv.models.AppInfoModel;

import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;
import kotlin.jvm.functions.Function1;

public final class AppInfoContinuation implements Function1<AppInfoModel, Unit> {
    /**
     * A continuation can be resumed only once, so each instance serves a single delivery.
     */
    public final CancellableContinuation<? super AppInfoModel> continuation;
    public AppInfoContinuation(CancellableContinuation<? super AppInfoModel> continuation) { this.continuation = continuation; }
    /**
     * Resumes the suspended caller with the model (null when the panel refused).
     */
    @Override public Unit invoke(AppInfoModel appInfo) {
        continuation.resumeWith(appInfo);
        return Unit.INSTANCE;
    }
}
