/* Stand-in for the WebDAV library's LockToken: a lock granted on a resource. */
package com.bradmcevoy.http;

public class LockToken {
    public final String tokenId;
    public final LockInfo info;
    public final LockTimeout timeout;

    public LockToken(String tokenId, LockInfo info, LockTimeout timeout) {
        this.tokenId = tokenId;
        this.info = info;
        this.timeout = timeout;
    }
}
