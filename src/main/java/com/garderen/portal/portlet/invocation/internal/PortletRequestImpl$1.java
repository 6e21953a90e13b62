package com.garderen.portal.portlet.invocation.internal;

/*synthetic*/ class PortletRequestImpl$1
{
}
