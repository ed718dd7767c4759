/* Stand-in for Play services' OptionalPendingResult: a result that may be known at once (isDone) or
   arrive later through a ResultCallback. */
package com.google.android.gms.common.api;

public abstract class OptionalPendingResult<R> {

    public abstract boolean isDone();

    /**
     * The result; only when isDone() says it is there.
     */
    public abstract R get();

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
