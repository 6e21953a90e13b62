package com.garderen.portal.webservices.page;

public interface PageLister extends java.rmi.Remote {
}
