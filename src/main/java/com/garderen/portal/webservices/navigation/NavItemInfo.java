package com.garderen.portal.webservices.navigation;

public class NavItemInfo implements java.io.Serializable {
}
