package com.garderen.portal.webservices.page;

public class PageInfo implements java.io.Serializable {
}
