package com.garderen.portal.webservices.page;

import java.rmi.RemoteException;

/**
 * The PageLister web service: lists the pages of the portal's sites.
 */
public interface PageLister extends java.rmi.Remote {
    public PageInfo[] getPageList(String[] siteIDs) throws RemoteException;

    public PageInfo getPageInfo(String pageID) throws RemoteException;

    public PageInfo[] getAllPages() throws RemoteException;
}
