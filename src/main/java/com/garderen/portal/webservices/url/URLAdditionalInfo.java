package com.garderen.portal.webservices.url;

public class URLAdditionalInfo implements java.io.Serializable {
}
