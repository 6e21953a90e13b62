/*
 * Subtype of PortletRequest for the action phase; it declares no members of its own.
 */
package com.garderen.portal.portlet.management.external.invocationspi;

public abstract interface PortletActionRequest extends PortletRequest
{
}
