/*
 * Holds at most one lock token per absolute file path, with its expiry time in a second map, and
 * both maps are always changed together. Expired locks are not swept; getCurrentToken drops one
 * the next time that path is asked about, and lock, refresh and unlock all go through it first.
 * Every public method is synchronized on this manager, so put runs only under that lock.
 */
package com.renrorio.http.fs;

import com.bradmcevoy.http.LockInfo;
import com.bradmcevoy.http.LockResult;
import com.bradmcevoy.http.LockTimeout;
import com.bradmcevoy.http.LockToken;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the locks in memory, one lock per file, until unlocked or timed out.
 */
public class MemoryLockManager implements FsLockManager {
    private final Map<String, LockToken> locks = new HashMap<String, LockToken>();
    private final Map<String, Long> expiries = new HashMap<String, Long>();

    @Override
    public synchronized LockResult lock(LockTimeout timeout, LockInfo li, FsResource res) {
        if (getCurrentToken(res) != null) {
            return LockResult.failed(LockResult.FailureReason.ALREADY_LOCKED);
        }
        // The token id is "opaquelocktoken:" plus a random UUID, so each new lock gets a new id.
        LockToken token = new LockToken("opaquelocktoken:" + UUID.randomUUID(), li, timeout);
        put(res, token);
        return LockResult.success(token);
    }

    @Override
    public synchronized LockResult refresh(String tokenId, FsResource res) {
        LockToken current = getCurrentToken(res);
        if (current == null || !current.tokenId.equals(tokenId)) {
            return LockResult.failed(LockResult.FailureReason.PRECONDITION_FAILED);
        }
        // Storing the same token again restarts its timeout from now.
        put(res, current);
        return LockResult.success(current);
    }

    @Override
    public synchronized void unlock(String tokenId, FsResource res) {
        LockToken current = getCurrentToken(res);
        if (current != null && current.tokenId.equals(tokenId)) {
            locks.remove(res.getPath());
            expiries.remove(res.getPath());
        }
    }

    @Override
    public synchronized LockToken getCurrentToken(FsResource res) {
        String key = res.getPath();
        Long expiry = expiries.get(key);
        // A null expiry means the token never times out.
        if (expiry != null && expiry < System.currentTimeMillis()) {
            locks.remove(key);
            expiries.remove(key);
        }
        return locks.get(key);
    }

    private void put(FsResource res, LockToken token) {
        Long seconds = token.timeout.getSeconds();
        locks.put(res.getPath(), token);
        // Example: a timeout of 600 seconds expires 600000 ms after this call; a timeout with no
        // seconds stores null, so that lock lasts until it is unlocked.
        expiries.put(res.getPath(), seconds == null ? null : System.currentTimeMillis() + seconds * 1000);
    }
}
