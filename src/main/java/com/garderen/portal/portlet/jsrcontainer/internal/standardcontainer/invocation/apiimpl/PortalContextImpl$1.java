/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

class PortalContextImpl$1
{
}
