package com.garderen.portal.rsm.http;

import java.util.Date;

/**
 * A cookie an HTTP remote session sends with its requests.
 */
public class Cookie {

    private final String name;
    private final String value;
    private final Date expires;
    private final String path;
    private final String domain;
    private final boolean secure;

    public Cookie(String name, String value, Date expires, String path, String domain, boolean secure) {
        this.name = name;
        this.value = value;
        this.expires = expires;
        this.path = path;
        this.domain = domain;
        this.secure = secure;
    }

    public String getName() {
        return name;
    }

    /**
     * A cookie goes with a request unless it has expired, is secure and the request is not, or
     * names a domain or path the URL is not in. An empty domain or path matches every URL.
     */
    boolean matches(java.net.URL url) {
        return (expires == null || expires.after(new Date()))
            && (!secure || "https".equalsIgnoreCase(url.getProtocol()))
            && (domain == null || domain.length() == 0 || url.getHost().endsWith(domain))
            && (path == null || path.length() == 0 || url.getPath().startsWith(path));
    }

    public String toString() {
        return name + "=" + value;
    }
}
