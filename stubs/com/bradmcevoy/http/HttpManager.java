/*
 * Stand-in for the WebDAV library's HttpManager: an HTTP server (NanoHTTPD) that hands each
 * WebDAV request to the resources of a ResourceFactory, after a Basic login check.
 */
package com.bradmcevoy.http;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.Status;

/**
 * Unlike the library's HttpManager, which is given a Request and a Response to process and passes
 * them to a handler for each method, this class is itself the HTTP server and does all WebDAV
 * handling in place.
 */
public class HttpManager extends NanoHTTPD {
    static final Response.IStatus LOCKED = new Response.IStatus() {
        public String getDescription() {
            return "423 Locked";
        }

        public int getRequestStatus() {
            return 423;
        }
    };

    private final ResourceFactory resourceFactory;
    private final ResponseHandler responseHandler;

    /**
     * Listens on every interface of the given port once started. A port out of range fails here:
     * NanoHTTPD's start() would wait for ever on the listener that dies on it.
     */
    public HttpManager(int port, ResourceFactory resourceFactory, ResponseHandler responseHandler) {
        super(new InetSocketAddress(port).getPort());
        this.resourceFactory = resourceFactory;
        this.responseHandler = responseHandler;
    }

    @Override
    protected boolean useGzipWhenAccepted(Response r) {
        return false;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> headers = session.getHeaders();
        String length = headers.get("content-length");
        BodyStream body = new BodyStream(session.getInputStream(), length == null ? 0 : Long.parseLong(length.trim()));
        try {
            return process(session.getMethod(), normalise(session.getUri()), headers, body);
        } catch (IOException e) {
            return responseHandler.respondStatus(Status.INTERNAL_ERROR);
        } finally {
            body.drain();
        }
    }

    private Response process(Method method, String path, Map<String, String> headers, BodyStream body)
            throws IOException {
        String host = headers.get("host");
        Resource root = resourceFactory.getResource(host, "/");
        if (root == null) {
            return responseHandler.respondStatus(Status.NOT_FOUND);
        }
        // Every request, OPTIONS included, must pass a Basic login against the root resource; the
        // library also supports Digest and checks authorisation on the requested resource for each
        // method.
        if (!authenticate(root, headers.get("authorization"))) {
            return responseHandler.respondUnauthorised(root);
        }
        if (method == Method.OPTIONS) {
            return responseHandler.respondOptions(root);
        }
        Resource res = resourceFactory.getResource(host, path);
        String name = path.substring(path.lastIndexOf('/') + 1);
        Resource parent = path.equals("/") ? null : resourceFactory.getResource(host, parentOf(path));
        if (method == Method.PUT || method == Method.MKCOL || method == Method.LOCK && res == null) {
            if (parent == null || !parent.isCollection()) {
                return responseHandler.respondStatus(Status.CONFLICT);
            }
            if (method == Method.MKCOL) {
                if (res != null) {
                    return responseHandler.respondStatus(Status.METHOD_NOT_ALLOWED);
                }
                parent.createCollection(name);
                return responseHandler.respondStatus(Status.CREATED);
            }
            if (method == Method.PUT) {
                if (res != null && res.isCollection()) {
                    return responseHandler.respondStatus(Status.METHOD_NOT_ALLOWED);
                }
                if (isLockedOut(res, headers)) {
                    return responseHandler.respondStatus(LOCKED);
                }
                parent.createNew(name, body);
                return responseHandler.respondStatus(res == null ? Status.CREATED : Status.NO_CONTENT);
            }
            res = parent.createNew(name, new ByteArrayInputStream(new byte[0]));
            return lock(res, headers, body.readString(), Status.CREATED);
        }
        if (res == null) {
            return responseHandler.respondStatus(Status.NOT_FOUND);
        }
        switch (method) {
        case GET:
        case HEAD:
            if (res.isCollection()) {
                return responseHandler.respondStatus(Status.METHOD_NOT_ALLOWED);
            }
            return responseHandler.respondContent(res, method == Method.HEAD);
        case PROPFIND:
            // The PROPFIND body is never read, only drained, so every request gets the same fixed
            // properties; the library parses the body and answers with the properties it names.
            return propFind(res, path, headers.get("depth"));
        case DELETE:
            if (parent == null) {
                return responseHandler.respondStatus(Status.FORBIDDEN);
            }
            if (isLockedOut(res, headers)) {
                return responseHandler.respondStatus(LOCKED);
            }
            res.delete();
            return responseHandler.respondStatus(Status.NO_CONTENT);
        case COPY:
        case MOVE:
            return copyOrMove(method == Method.MOVE, res, path, parent, host, headers);
        case LOCK:
            return lock(res, headers, body.readString(), Status.OK);
        case UNLOCK:
            String token = headers.get("lock-token");
            token = token == null ? "" : token.trim().replaceAll("^<|>$", "");
            LockToken current = res.getCurrentLock();
            if (current == null || !current.tokenId.equals(token)) {
                return responseHandler.respondStatus(Status.CONFLICT);
            }
            res.unlock(token);
            return responseHandler.respondStatus(Status.NO_CONTENT);
        // PROPPATCH and POST end here with 405, though the library handles both.
        default:
            return responseHandler.respondStatus(Status.METHOD_NOT_ALLOWED);
        }
    }

    private Response propFind(Resource res, String path, String depth) {
        List<Resource> list = new ArrayList<Resource>();
        List<String> hrefs = new ArrayList<String>();
        String href = encode(path);
        if (res.isCollection() && !href.endsWith("/")) {
            href += "/";
        }
        list.add(res);
        hrefs.add(href);
        if (res.isCollection() && !"0".equals(depth)) {
            for (Resource child : res.getChildren()) {
                list.add(child);
                hrefs.add(href + encode(child.getName()).substring(1) + (child.isCollection() ? "/" : ""));
            }
        }
        return responseHandler.respondPropFind(list, hrefs);
    }

    private Response copyOrMove(boolean move, Resource res, String path, Resource parent, String host,
            Map<String, String> headers) throws IOException {
        String destination = headers.get("destination");
        if (destination == null) {
            return responseHandler.respondStatus(Status.BAD_REQUEST);
        }
        String destPath;
        try {
            destPath = normalise(URLDecoder.decode(new URI(destination.trim()).getRawPath().replace("+", "%2B"), "UTF-8"));
        } catch (Exception e) {
            return responseHandler.respondStatus(Status.BAD_REQUEST);
        }
        if (parent == null || destPath.equals("/") || destPath.equals(path) || destPath.startsWith(path + "/")) {
            return responseHandler.respondStatus(Status.FORBIDDEN);
        }
        if (move && isLockedOut(res, headers)) {
            return responseHandler.respondStatus(LOCKED);
        }
        Resource destParent = resourceFactory.getResource(host, parentOf(destPath));
        if (destParent == null || !destParent.isCollection()) {
            return responseHandler.respondStatus(Status.CONFLICT);
        }
        Resource dest = resourceFactory.getResource(host, destPath);
        if (dest != null) {
            if ("F".equalsIgnoreCase(headers.get("overwrite"))) {
                return responseHandler.respondStatus(Status.PRECONDITION_FAILED);
            }
            if (isLockedOut(dest, headers)) {
                return responseHandler.respondStatus(LOCKED);
            }
            dest.delete();
        }
        String destName = destPath.substring(destPath.lastIndexOf('/') + 1);
        if (move) {
            res.moveTo(destParent, destName);
        } else {
            res.copyTo(destParent, destName);
        }
        return responseHandler.respondStatus(dest == null ? Status.CREATED : Status.NO_CONTENT);
    }

    private Response lock(Resource res, Map<String, String> headers, String body, Response.IStatus okStatus) {
        LockResult result;
        if (body.trim().length() == 0) {
            String ifHeader = headers.get("if");
            LockToken current = res.getCurrentLock();
            if (ifHeader == null || current == null || !ifHeader.contains(current.tokenId)) {
                return responseHandler.respondStatus(Status.PRECONDITION_FAILED);
            }
            result = res.refreshLock(current.tokenId);
        } else {
            LockInfo info;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes("UTF-8")));
                NodeList owner = doc.getElementsByTagNameNS("DAV:", "owner");
                info = new LockInfo(doc.getElementsByTagNameNS("DAV:", "shared").getLength() == 0,
                        owner.getLength() == 0 ? null : owner.item(0).getTextContent().trim(),
                        !"0".equals(headers.get("depth")));
            } catch (Exception e) {
                return responseHandler.respondStatus(Status.BAD_REQUEST);
            }
            result = res.lock(LockTimeout.parseTimeout(headers.get("timeout")), info);
        }
        if (!result.isSuccessful()) {
            return responseHandler.respondStatus(result.getFailureReason() == LockResult.FailureReason.ALREADY_LOCKED
                    ? LOCKED : Status.PRECONDITION_FAILED);
        }
        return responseHandler.respondLock(result.getLockToken(), okStatus);
    }

    private static boolean isLockedOut(Resource res, Map<String, String> headers) {
        LockToken token = res == null ? null : res.getCurrentLock();
        String ifHeader = headers.get("if");
        return token != null && (ifHeader == null || !ifHeader.contains(token.tokenId));
    }

    private static boolean authenticate(Resource root, String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            return false;
        }
        String login;
        try {
            login = new String(Base64.decode(authorization.substring(6).trim(), Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return false;
        }
        int colon = login.indexOf(':');
        return colon >= 0 && root.authenticate(login.substring(0, colon), login.substring(colon + 1)) != null;
    }

    /** Drops empty and "." segments and resolves ".." without ever going above "/". */
    static String normalise(String path) {
        List<String> segments = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (s.equals("..")) {
                if (!segments.isEmpty()) {
                    segments.remove(segments.size() - 1);
                }
            } else if (s.length() > 0 && !s.equals(".")) {
                segments.add(s);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String s : segments) {
            sb.append('/').append(s);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    private static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    private static String encode(String path) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String s : path.split("/")) {
                if (s.length() > 0) {
                    sb.append('/').append(URLEncoder.encode(s, "UTF-8").replace("+", "%20"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    /** The request body: at most Content-Length bytes, the rest left to the next request. */
    private static class BodyStream extends FilterInputStream {
        private long left;

        BodyStream(InputStream in, long length) {
            super(in);
            left = length;
        }

        @Override
        public int read() throws IOException {
            if (left <= 0) {
                return -1;
            }
            int b = super.read();
            left = b < 0 ? 0 : left - 1;
            return b;
        }

        @Override
        public int read(byte[] buf, int off, int len) throws IOException {
            if (left <= 0) {
                return -1;
            }
            int n = super.read(buf, off, (int) Math.min(len, left));
            left = n < 0 ? 0 : left - n;
            return n;
        }

        @Override
        public void close() {
        }

        String readString() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = read(buf, 0, buf.length)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }

        void drain() {
            try {
                byte[] buf = new byte[4096];
                while (read(buf, 0, buf.length) > 0) {
                }
            } catch (IOException e) {
                left = 0;
            }
        }
    }
}
