/* Stand-in for the WebDAV library's LockInfo: what a LOCK request asks for. */
package com.bradmcevoy.http;

/**
 * The library's LockInfo holds scope, type and depth as enums and the owner as lockedByUser; here
 * they are two booleans and an owner string.
 */
public class LockInfo {
    public final boolean exclusive;
    public final String owner;
    public final boolean depthInfinity;

    public LockInfo(boolean exclusive, String owner, boolean depthInfinity) {
        this.exclusive = exclusive;
        this.owner = owner;
        this.depthInfinity = depthInfinity;
    }
}
