/*
 * Declares locking for file-system resources: lock with a timeout and lock details, refresh or
 * release by token id, and read the current token.
 */
package com.renrorio.http.fs;

import com.bradmcevoy.http.LockInfo;
import com.bradmcevoy.http.LockResult;
import com.bradmcevoy.http.LockTimeout;
import com.bradmcevoy.http.LockToken;

public interface FsLockManager {

    LockResult lock( LockTimeout timeout, LockInfo li, FsResource res );

    LockResult refresh( String tokenId, FsResource res );

    void unlock( String tokenId, FsResource res );

    LockToken getCurrentToken( FsResource res );

}
