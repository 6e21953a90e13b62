package com.garderen.portal.webservices.url;

public interface URLBuilder extends java.rmi.Remote {
}
