/* Stand-in for the WebDAV library's resource types: a file or a collection that HttpManager serves. */
package com.bradmcevoy.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * The library spreads these operations over separate interfaces, such as CollectionResource and
 * LockableResource; here one interface holds them all.
 */
public interface Resource {
    String getName();

    boolean isCollection();

    long getContentLength();

    String getContentType();

    Date getModifiedDate();

    /** Non-null when the login is accepted. */
    Object authenticate(String user, String password);

    String getRealm();

    InputStream getInputStream() throws IOException;

    List<? extends Resource> getChildren();

    Resource child(String name);

    Resource createNew(String name, InputStream in) throws IOException;

    Resource createCollection(String name) throws IOException;

    void delete() throws IOException;

    void moveTo(Resource destFolder, String name) throws IOException;

    void copyTo(Resource destFolder, String name) throws IOException;

    LockResult lock(LockTimeout timeout, LockInfo info);

    LockResult refreshLock(String tokenId);

    void unlock(String tokenId);

    /** The lock in force, or null. */
    LockToken getCurrentLock();
}
