package app.storage;

import coroutines.ContinuationBase;
import sync.Permits;

public final class ResumableContinuation extends ContinuationBase {
    public Object L$0;
    public Permits L$1;
    public int label;
    public Object result;
    public final SuspendTask this$0;

    public ResumableContinuation(SuspendTask task, ContinuationBase continuation) {
        super(continuation);
        this.this$0 = task;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        int n = Integer.MIN_VALUE;
        // Setting the sign bit tells execute it is being resumed, not called fresh.
        this.label |= n;
        return this.this$0.execute(this);
    }
}
