package com.garderen.portal.webservices.navigation;

import java.rmi.RemoteException;

/**
 * The NavItemLister web service: lists the navigation items of sites and request processors.
 */
public interface NavItemLister extends java.rmi.Remote {
    public NavItemInfo[] getNavItemList(String[] siteIDs, String requestProcessorID) throws RemoteException;

    public NavItemInfo[] getNavItemsOfSites(String[] siteIDs) throws RemoteException;

    public NavItemInfo[] getNavItemsOfRequiretProcessor(String requestProcessorID) throws RemoteException;

    public NavItemInfo[] getAllNavItems() throws RemoteException;

    public NavItemInfo getNavItemInfo(String navItemID) throws RemoteException;
}
