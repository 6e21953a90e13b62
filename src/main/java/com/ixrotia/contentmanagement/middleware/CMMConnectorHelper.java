package com.ixrotia.contentmanagement.middleware;

import com.ixrotia.contentmanagement.connectors.ConnectorHelper;

import java.net.URL;

import javax.servlet.http.HttpServletRequest;

/**
 * A helper created to allow connectors to generate URLs for items/documents
 * without knowing about the middleware's complexities.
 * 
 * <p>The basic flow is that the connector tells the helper the path to the
 * item/document that links need to be generated for, and the helper
 * converts this relative path into the global paths needed by the
 * middleware.
 */
public class CMMConnectorHelper implements ConnectorHelper {

    private ContentManagementMiddleware middleware;
    private String mountPath;

    /**
     * Creates a helper for the connector mounted at the given mount path.
     */
    CMMConnectorHelper(ContentManagementMiddleware middleware, String mountPath) {
        this.middleware = middleware;
        this.mountPath = mountPath;
    }

    /**
     * Uses the middleware helper functionality to take a specified path and
     * return a URL to documents located at that path.
     * 
     * @see com.ixrotia.contentmanagement.connectors.ConnectorHelper#getContentURL(
     *  String, javax.servlet.http.HttpServletRequest, int)
     */
    public URL getContentURL(String relativePath, HttpServletRequest request, int urlType) {

        // Generate the fully-qualified path, dropping a leading slash of the relative path
        String path = new StringBuffer().append(mountPath).append(
            relativePath.startsWith("/") ? relativePath.substring(1) : relativePath).toString();
        // The mount path is prepended as given, with no separator added, and at most one leading
        // slash is dropped from relativePath. So mount "/docs/" with either "/a.txt" or "a.txt"
        // gives "/docs/a.txt". A null relativePath throws before the middleware is reached.
        return middleware.getContentURL(path, request, urlType);
    }
}
