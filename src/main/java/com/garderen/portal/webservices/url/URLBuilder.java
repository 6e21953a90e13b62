/*
 * Declares remote calls that return URLs as strings for a site, a page of a site, a page with one
 * extra parameter, a navigation item or a secondary page; each can fail with RemoteException.
 */
package com.garderen.portal.webservices.url;

import java.rmi.RemoteException;

/**
 * The URLBuilder web service: builds URLs of sites, pages and navigation items.
 */
public interface URLBuilder extends java.rmi.Remote {
    public String getSiteURL(String siteID) throws RemoteException;

    public String getPageURL(String siteID, String pageID) throws RemoteException;

    public String getPageURLWithAdditionalInfo(String siteID, String pageID, URLAdditionalInfo moreInfo) throws RemoteException;

    public String getNavItemURL(String siteID, String navID) throws RemoteException;

    public String getSecondaryPageURL(String siteID, String secPageID) throws RemoteException;
}
