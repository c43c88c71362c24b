package app.callbacks;

import com.example.unitv.models.AppInfoModel;

import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class AppInfoContinuation implements Function1 {
    public final CancellableContinuationImpl continuation;
    public AppInfoContinuation(CancellableContinuationImpl continuation) { this.continuation = continuation; }
    /**
     * Resumes the suspended caller with the model; a non-AppInfoModel value throws
     * ClassCastException.
     */
    @Override public Object invoke(Object appInfo) {
        continuation.resumeWith((AppInfoModel) appInfo);
        // Returned as the unit result.
        return Unit.INSTANCE;
    }
}
