/*
 * Maps request paths to files under the root and builds an FsResource for each file found. Each
 * FsResource reaches back to this factory for the security manager and for the optional lock
 * manager. The lock manager decides whether locking works and which DAV compliance levels are
 * reported, so it is set before requests are served. Without it, only level 1 is announced.
 */
package com.renrorio.http.fs;

import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.ResourceFactory;

import java.io.File;

/**
 * Serves the files and folders under one root folder.
 */
public class FileSystemResourceFactory implements ResourceFactory {
    private final File root;
    private final SimpleSecurityManager securityManager;
    private FsLockManager lockManager;

    public FileSystemResourceFactory(File root, SimpleSecurityManager securityManager) {
        this.root = root;
        this.securityManager = securityManager;
    }

    /**
     * The resource at a decoded request path under the root, or null when it does not exist or the
     * path would leave the root (a ".." segment).
     */
    @Override
    public Resource getResource(String host, String path) {
        File file = root;
        // Empty and "." segments are skipped, so "/a//b/./c" and "a/b/c" both resolve to
        // root/a/b/c; the host plays no part.
        for (String segment : path.split("/")) {
            if (segment.equals("..")) {
                return null;
            }
            if (segment.length() > 0 && !segment.equals(".")) {
                file = new File(file, segment);
            }
        }
        if (!file.exists()) {
            return null;
        }
        return new FsResource(this, file);
    }

    @Override
    public String getSupportedLevels() {
        return lockManager == null ? "1" : "1,2";
    }

    public void setLockManager(FsLockManager lockManager) {
        this.lockManager = lockManager;
    }

    FsLockManager getLockManager() {
        return lockManager;
    }

    SimpleSecurityManager getSecurityManager() {
        return securityManager;
    }
}
