package app.callbacks;

import com.example.unitv.models.AppInfoModel;

import j3.j_2;
import kotlinx.coroutines.CancellableContinuationImpl;
import u3.c_2;

public final class AppInfoContinuation implements c_2 {
    public final CancellableContinuationImpl continuation;
    public AppInfoContinuation(CancellableContinuationImpl continuation) { this.continuation = continuation; }
    /**
     * Resumes the suspended caller with the model; a non-AppInfoModel value throws
     * ClassCastException.
     */
    @Override public Object invoke(Object appInfo) {
        continuation.resumeWith((AppInfoModel) appInfo);
        // Returned as the unit result.
        return j_2.a;
    }
}
