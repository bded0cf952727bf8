/*
 * Wraps one java.io.File as a WebDAV resource. Reads come straight from the file, writes create,
 * move, copy or delete files under it, and lock calls go to the factory's lock manager keyed by
 * this resource. Authentication and the realm come from the factory's security manager.
 * java.io.File reports most failures only as false, so each failed file operation is logged and
 * turned into an IOException through failure.
 */
package com.renrorio.http.fs;

import com.bradmcevoy.http.LockInfo;
import com.bradmcevoy.http.LockResult;
import com.bradmcevoy.http.LockTimeout;
import com.bradmcevoy.http.LockToken;
import com.bradmcevoy.http.Resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;
import jp.co.velbemex.android.filemanager.webdav.Logger;

/**
 * A file or a folder under the root of a FileSystemResourceFactory.
 */
public class FsResource implements Resource {
    private static final Logger log = new Logger();
    private final FileSystemResourceFactory factory;
    private final File file;

    FsResource(FileSystemResourceFactory factory, File file) {
        this.factory = factory;
        this.file = file;
    }

    /**
     * The absolute path is the key MemoryLockManager stores locks under, so two FsResource objects
     * for the same file share one lock.
     */
    String getPath() {
        return file.getAbsolutePath();
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public boolean isCollection() {
        return file.isDirectory();
    }

    @Override
    public long getContentLength() {
        return file.length();
    }

    @Override
    public String getContentType() {
        String type = NanoHTTPD.getMimeTypeForFile(file.getName());
        // Names with no known MIME type are served as generic binary data.
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public Date getModifiedDate() {
        return new Date(file.lastModified());
    }

    @Override
    public Object authenticate(String user, String password) {
        return factory.getSecurityManager().authenticate(user, password);
    }

    @Override
    public String getRealm() {
        return factory.getSecurityManager().getRealm();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    @Override
    public List<FsResource> getChildren() {
        List<FsResource> children = new ArrayList<FsResource>();
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                children.add(new FsResource(factory, f));
            }
        }
        return children;
    }

    @Override
    public FsResource child(String name) {
        File f = new File(file, name);
        return f.exists() ? new FsResource(factory, f) : null;
    }

    @Override
    public FsResource createNew(String name, InputStream in) throws IOException {
        File dest = new File(file, name);
        // FileOutputStream creates or truncates dest, so an existing file of that name is
        // overwritten; the input stream is not closed here and stays with the caller.
        OutputStream out = new FileOutputStream(dest);
        try {
            copy(in, out);
        } finally {
            out.close();
        }
        return new FsResource(factory, dest);
    }

    @Override
    public FsResource createCollection(String name) throws IOException {
        File dest = new File(file, name);
        if (!dest.mkdir()) {
            throw failure("mkdir failed:", dest);
        }
        return new FsResource(factory, dest);
    }

    @Override
    public void delete() throws IOException {
        delete(file);
    }

    @Override
    public void moveTo(Resource destFolder, String name) throws IOException {
        // destFolder must be an FsResource, since its File is read directly; a false from renameTo
        // becomes an IOException.
        File dest = new File(((FsResource) destFolder).file, name);
        if (!file.renameTo(dest)) {
            throw failure("move failed:", dest);
        }
    }

    @Override
    public void copyTo(Resource destFolder, String name) throws IOException {
        // This also assumes destFolder is an FsResource; a folder is copied with everything inside
        // it.
        copy(file, new File(((FsResource) destFolder).file, name));
    }

    @Override
    public LockResult lock(LockTimeout timeout, LockInfo info) {
        // lock, refreshLock and unlock need a lock manager set on the factory, unlike
        // getCurrentLock, which answers null without one.
        return factory.getLockManager().lock(timeout, info, this);
    }

    @Override
    public LockResult refreshLock(String tokenId) {
        return factory.getLockManager().refresh(tokenId, this);
    }

    @Override
    public void unlock(String tokenId) {
        factory.getLockManager().unlock(tokenId, this);
    }

    @Override
    public LockToken getCurrentLock() {
        FsLockManager lockManager = factory.getLockManager();
        return lockManager == null ? null : lockManager.getCurrentToken(this);
    }

    /**
     * Children go first because File.delete fails on a folder that is not empty; the first failure
     * stops the walk, and whatever was already removed stays deleted.
     */
    private static void delete(File f) throws IOException {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!f.delete()) {
            throw failure("delete failed:", f);
        }
    }

    private static void copy(File from, File to) throws IOException {
        // A folder is recreated with mkdir, which fails if the target already exists, and is then
        // filled child by child.
        if (from.isDirectory()) {
            if (!to.mkdir()) {
                throw failure("mkdir failed:", to);
            }
            for (File child : from.listFiles()) {
                copy(child, new File(to, child.getName()));
            }
            return;
        }
        // Both streams are closed on every path: out in the inner finally and in in the outer one,
        // even when opening out fails.
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop; each chunk is at most
        // 8192 bytes.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    /**
     * The exception is returned rather than thrown, so each caller writes throw failure(...) and
     * the exit stays visible there; the path is both logged and put in the message.
     */
    private static IOException failure(String what, File f) {
        log.error(what, f.getAbsolutePath());
        return new IOException(what + " " + f.getAbsolutePath());
    }
}
