/* Stand-in for the WebDAV library's ResponseHandler: writes the responses HttpManager decides on. */
package com.bradmcevoy.http;

import java.io.IOException;
import java.util.List;

import fi.iki.elonen.NanoHTTPD.Response;

public interface ResponseHandler {
    Response respondStatus(Response.IStatus status);

    Response respondUnauthorised(Resource resource);

    Response respondOptions(Resource resource);

    /** The file's content; for HEAD only its headers. */
    Response respondContent(Resource resource, boolean head) throws IOException;

    /** hrefs.get(i) is the encoded path of resources.get(i). */
    Response respondPropFind(List<Resource> resources, List<String> hrefs);

    Response respondLock(LockToken token, Response.IStatus status);
}
