/*
 * Declares one serializable trail menu entry: its ID, a localizable title, a link built from the
 * current admin response, and whether it is the selected entry.
 */
package com.garderen.portal.website.admin.external.trail;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.control.AdminResponse;
import com.garderen.portal.website.admin.external.control.AdminURL;

import java.io.Serializable;

public interface TrailMenuItem extends Serializable {
   public abstract String getID();
   public abstract Formattable getTitle();
   public abstract AdminURL getLink(AdminResponse response);
   public abstract boolean isSelected();
}
