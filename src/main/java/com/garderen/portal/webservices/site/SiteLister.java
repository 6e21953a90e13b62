package com.garderen.portal.webservices.site;

public interface SiteLister extends java.rmi.Remote {
}
