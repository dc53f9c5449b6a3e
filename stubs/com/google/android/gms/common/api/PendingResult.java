/*
 * Stand-in for Play services' PendingResult (play-services-base, kept off the class path): the
 * result of a call to the Play Games stand-in, already there when it is returned.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Returns at once; the real await blocks until the result arrives.
     */
    public R await() {
        return result;
    }

    /**
     * Runs the callback at once on the calling thread instead of delivering it later.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
