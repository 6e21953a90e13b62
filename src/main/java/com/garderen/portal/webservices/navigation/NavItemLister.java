package com.garderen.portal.webservices.navigation;

public interface NavItemLister extends java.rmi.Remote {
}
