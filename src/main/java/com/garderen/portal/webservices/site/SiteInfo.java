package com.garderen.portal.webservices.site;

public class SiteInfo implements java.io.Serializable {
}
