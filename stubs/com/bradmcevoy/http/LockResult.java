/* Stand-in for the WebDAV library's LockResult: a granted lock, or why none was granted. */
package com.bradmcevoy.http;

public class LockResult {
    public enum FailureReason {
        ALREADY_LOCKED, PRECONDITION_FAILED
    }

    private final LockToken token;
    private final FailureReason failureReason;

    private LockResult(LockToken token, FailureReason failureReason) {
        this.token = token;
        this.failureReason = failureReason;
    }

    public static LockResult success(LockToken token) {
        return new LockResult(token, null);
    }

    public static LockResult failed(FailureReason reason) {
        return new LockResult(null, reason);
    }

    public boolean isSuccessful() {
        return token != null;
    }

    public LockToken getLockToken() {
        return token;
    }

    public FailureReason getFailureReason() {
        return failureReason;
    }
}
