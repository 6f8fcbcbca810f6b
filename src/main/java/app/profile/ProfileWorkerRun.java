/*
 * Continuation state for the suspend function ProfileWorker.run. Across suspensions it keeps run's
 * locals in the L$ and I$ fields, the value delivered on resumption in result, and the point to
 * resume at in label. invokeSuspend feeds both of these back into run.
 */
package app.profile;

import com.cyralix.power.service.ProfileWorker;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.cyralix.power.service.ProfileWorker", f = "ProfileWorker.kt", l = {80, 84, 223, 223}, m = "run")
public final class ProfileWorkerRun extends ContinuationImpl {

    public Object L$0;

    public Object L$1;

    public Object L$2;

    public int I$0;
    public Object result;
    // Besides the resume point, its sign bit marks a resumption in progress.
    public int label;
    public final ProfileWorker this$0;

    public ProfileWorkerRun(ProfileWorker profileWorker, Continuation<? super ProfileWorkerRun> continuation) {
        super((Continuation) continuation);
        this.this$0 = profileWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit tells run that this continuation is being resumed. run then reuses
        // this object and continues from the saved point instead of starting a fresh call.
        this.label |= Integer.MIN_VALUE;
        // The null argument is not read on resumption; run takes its state from this object.
        return ProfileWorker.run(this.this$0, (Object) null, this);
    }
}
