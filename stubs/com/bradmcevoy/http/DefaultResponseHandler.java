/* Stand-in for the WebDAV library's DefaultResponseHandler: plain WebDAV responses over NanoHTTPD. */
package com.bradmcevoy.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

/**
 * Unlike the library's DefaultResponseHandler, whose methods write status, headers and body into a
 * Response they are handed, each method here builds and returns a new NanoHTTPD Response.
 */
public class DefaultResponseHandler implements ResponseHandler {
    private static final String XML = "application/xml; charset=utf-8";
    private final String supportedLevels;

    public DefaultResponseHandler(String supportedLevels) {
        this.supportedLevels = supportedLevels;
    }

    public Response respondStatus(Response.IStatus status) {
        return NanoHTTPD.newFixedLengthResponse(status, NanoHTTPD.MIME_PLAINTEXT, "");
    }

    public Response respondUnauthorised(Resource resource) {
        Response r = respondStatus(Status.UNAUTHORIZED);
        r.addHeader("WWW-Authenticate", "Basic realm=\"" + resource.getRealm() + "\"");
        return r;
    }

    public Response respondOptions(Resource resource) {
        Response r = respondStatus(Status.OK);
        r.addHeader("DAV", supportedLevels);
        r.addHeader("MS-Author-Via", "DAV");
        r.addHeader("Allow", "OPTIONS, GET, HEAD, PUT, DELETE, PROPFIND, MKCOL, COPY, MOVE"
                + (isLocking() ? ", LOCK, UNLOCK" : ""));
        return r;
    }

    public Response respondContent(Resource resource, boolean head) throws IOException {
        if (head) {
            Response r = NanoHTTPD.newFixedLengthResponse(Status.OK, resource.getContentType(),
                    new ByteArrayInputStream(new byte[0]), 0);
            r.addHeader("Content-Length", String.valueOf(resource.getContentLength()));
            return r;
        }
        return NanoHTTPD.newFixedLengthResponse(Status.OK, resource.getContentType(),
                resource.getInputStream(), resource.getContentLength());
    }

    public Response respondPropFind(List<Resource> resources, List<String> hrefs) {
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<D:multistatus xmlns:D=\"DAV:\">\n");
        for (int i = 0; i < resources.size(); i++) {
            Resource res = resources.get(i);
            sb.append("<D:response><D:href>").append(escape(hrefs.get(i))).append("</D:href><D:propstat><D:prop>");
            sb.append("<D:displayname>").append(escape(res.getName())).append("</D:displayname>");
            sb.append("<D:getlastmodified>").append(httpDate.format(res.getModifiedDate())).append("</D:getlastmodified>");
            if (res.isCollection()) {
                sb.append("<D:resourcetype><D:collection/></D:resourcetype>");
            } else {
                sb.append("<D:resourcetype/><D:getcontentlength>").append(res.getContentLength())
                        .append("</D:getcontentlength><D:getcontenttype>").append(escape(res.getContentType()))
                        .append("</D:getcontenttype>");
            }
            if (isLocking()) {
                sb.append("<D:supportedlock><D:lockentry><D:lockscope><D:exclusive/></D:lockscope>"
                        + "<D:locktype><D:write/></D:locktype></D:lockentry></D:supportedlock>");
            }
            sb.append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>\n");
        }
        return xml(Status.MULTI_STATUS, sb.append("</D:multistatus>\n").toString());
    }

    public Response respondLock(LockToken token, Response.IStatus status) {
        String owner = token.info.owner == null ? "" : "<D:owner>" + escape(token.info.owner) + "</D:owner>";
        Response r = xml(status, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<D:prop xmlns:D=\"DAV:\"><D:lockdiscovery><D:activelock>"
                + "<D:locktype><D:write/></D:locktype><D:lockscope>"
                + (token.info.exclusive ? "<D:exclusive/>" : "<D:shared/>") + "</D:lockscope>"
                + "<D:depth>" + (token.info.depthInfinity ? "infinity" : "0") + "</D:depth>" + owner
                + "<D:timeout>" + token.timeout + "</D:timeout>"
                + "<D:locktoken><D:href>" + escape(token.tokenId) + "</D:href></D:locktoken>"
                + "</D:activelock></D:lockdiscovery></D:prop>\n");
        r.addHeader("Lock-Token", "<" + token.tokenId + ">");
        return r;
    }

    private boolean isLocking() {
        return supportedLevels != null && supportedLevels.contains("2");
    }

    private static Response xml(Response.IStatus status, String body) {
        byte[] bytes;
        try {
            bytes = body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return NanoHTTPD.newFixedLengthResponse(status, XML, new ByteArrayInputStream(bytes), bytes.length);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
