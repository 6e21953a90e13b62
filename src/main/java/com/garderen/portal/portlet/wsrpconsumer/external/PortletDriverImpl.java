package com.garderen.portal.portlet.wsrpconsumer.external;

public class PortletDriverImpl {
}
