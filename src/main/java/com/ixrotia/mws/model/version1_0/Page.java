package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.Identifyable;

/**
 * A portal page that a remote module may link to: its ID and its URL. PageInfo looks pages up by
 * the upper-cased ID, so that is the object ID.
 */
public class Page implements Identifyable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String url;

    public Page() {
    }

    public Page(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public Object objectID() {
        return id == null ? null : id.toUpperCase();
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }
}
