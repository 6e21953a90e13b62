/*
 * Formattable message whose resource bundle is found through an admin component rather than given
 * directly. The constructor passes a null bundle ID to FormattableBundle and keeps the component
 * ID. getBundleUID then asks ComponentRegistry for that component's resource bundle ID the first
 * time it is called and caches the result.
 */
package com.garderen.portal.website.admin.external.utils;

import com.ixrotia.i18n.format.FormattableBundle;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.component.ComponentException;
import com.garderen.portal.website.admin.internal.component.ComponentRegistry;

import java.util.Locale;

class ComponentFormattableBundle extends FormattableBundle {

	private static final long serialVersionUID = 1L;
	// Cached class reference, resolved lazily by name
	static Class classRef;
	private static final LogWrapper LOG = new LogWrapper(classRef == null ? (classRef = classForName("com.garderen.portal.website.admin.external.utils.ComponentFormattableBundle")) : classRef, "com.garderen.portal.website.admin.external.utils");
	private String componentID;
	private String bundleUID;

	public ComponentFormattableBundle(String compId, String key, String defPattern, Object[] params) {
		super(null, key, params);
		this.componentID = compId;
		this.setDefaultPattern(defPattern, Locale.ENGLISH);
	}

	protected String getBundleUID() {
		if (this.bundleUID == null) {
			try {
				// On ComponentException the error is logged and null is returned; because
				// bundleUID stays null, the next call tries the registry again.
				this.bundleUID = (ComponentRegistry.getInstance().getComponent(this.componentID)).getResourceBundleID();
			} catch (ComponentException e) {
				LOG.error((new StringBuffer()).append("getComponentFormattable: unable to retrieve component with ID [") .append(this.componentID).append("].").toString(), e);
			}
		}
		return this.bundleUID;
	}
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
