package com.garderen.portal.util.internal;

/**
 * Host name helpers beside the XML escaping of com.garderen.portal.util.WebUtils.
 */
public class WebUtils extends com.garderen.portal.util.WebUtils {

    /**
     * The host name without its first label: "news.portal.example.com" gives
     * "portal.example.com". A name with no dot is its own domain.
     */
    public static String getServerDomain(String hostName) {
        int dot = hostName == null ? -1 : hostName.indexOf('.');
        return dot < 0 ? hostName : hostName.substring(dot + 1);
    }

    /**
     * The first label of the host name, the part that names a site under a wildcard DNS domain:
     * "news.portal.example.com" gives "news". "" for a name with no dot.
     */
    public static String getSiteDNSFromHostName(String hostName) {
        int dot = hostName == null ? -1 : hostName.indexOf('.');
        return dot < 0 ? "" : hostName.substring(0, dot);
    }
}
