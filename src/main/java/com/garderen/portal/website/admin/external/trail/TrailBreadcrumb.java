/*
 * Defines a serializable breadcrumb entry: a localizable title plus a link that implementations
 * build from the current admin response.
 */
package com.garderen.portal.website.admin.external.trail;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.control.AdminResponse;
import com.garderen.portal.website.admin.external.control.AdminURL;

import java.io.Serializable;

public interface TrailBreadcrumb extends Serializable {
   public abstract Formattable getTitle();
   public abstract AdminURL getLink(AdminResponse response);
}
