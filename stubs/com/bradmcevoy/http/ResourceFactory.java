/* Stand-in for the WebDAV library's ResourceFactory: maps a request path to a resource. */
package com.bradmcevoy.http;

public interface ResourceFactory {
    /** The resource at the decoded path, or null when there is none. */
    Resource getResource(String host, String path);

    /** The DAV compliance classes, as sent in the DAV header: "1" or "1,2". */
    String getSupportedLevels();
}
