/*
 * Identifies a server by id, portal base URL and version string. Both constructors set the URL and
 * version to empty strings, while the id stays null unless it is given.
 */
package com.ixrotia.mws.model.version1_0;

import java.io.Serializable;

public class ServerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String portalBaseURL;
    private String version;

    public ServerInfo(String id, String portalBaseURL) {

        // The empty default is overwritten on the next lines by the argument, so a null
        // portalBaseURL argument leaves the field null.
        this.portalBaseURL = "";
        version = "";

        setID(id);
        setPortalBaseURL(portalBaseURL);
    }

    /**
     * The version is not taken by either constructor; it stays "" until setVersion is called.
     */
    public ServerInfo() {
        portalBaseURL = "";
        version = "";
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getPortalBaseURL() {
        return portalBaseURL;
    }

    public void setPortalBaseURL(String portalBaseURL) {
        this.portalBaseURL = portalBaseURL;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
