/* Stand-in for the WebDAV library's ResourceFactoryFactory (not served by any registry). */
package com.bradmcevoy.http;

public interface ResourceFactoryFactory {
    void init();

    ResourceFactory createResourceFactory();

    ResponseHandler createResponseHandler();
}
