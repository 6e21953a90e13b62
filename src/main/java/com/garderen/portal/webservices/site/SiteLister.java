package com.garderen.portal.webservices.site;

import java.rmi.RemoteException;

/**
 * The SiteLister web service: lists the portal's end-user sites.
 */
public interface SiteLister extends java.rmi.Remote {
    public SiteInfo[] getSiteList(String[] pageIDs) throws RemoteException;

    public SiteInfo getSiteInfo(String siteID) throws RemoteException;

    public SiteInfo[] getAllSites() throws RemoteException;
}
