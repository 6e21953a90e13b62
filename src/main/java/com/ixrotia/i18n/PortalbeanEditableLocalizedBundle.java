/*
 * Keeps a settings-backed editable bundle in step with the bundle of the portal bean behind a
 * portlet UID. On construction, if the UID resolves to a portlet served by the portal-bean
 * provider, a second EditableLocalizedBundle is opened on the bean's UID, and its keys, values and
 * comments are copied into this bundle. On save, this bundle is saved first, then its settings are
 * pushed into the bean bundle, which is saved last. When no such bean is found, the bean bundle
 * stays null and saving does only the parent's work.
 */
package com.ixrotia.i18n;

import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletServiceProvider;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.portlet.management.external.extension.portalbean.PortalBeanPortletManager;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;

/**
 * Editable localized bundle that keeps the bundle of a backing portal bean<br>
 * in step with its own keys.
 * 
 */
public class PortalbeanEditableLocalizedBundle extends EditableLocalizedBundle {

    //Lazily loaded class reference, used for logging
    static Class bundleClass;

    /**
     * The class reference is loaded by name once, cached in bundleClass, and then used to build
     * the logger.
     */
    private static final LogWrapper LOG = new LogWrapper(bundleClass == null ? (bundleClass = loadClass("com.ixrotia.i18n.PortalbeanEditableLocalizedBundle")) : bundleClass, "com.ixrotia.i18n");

    private EditableLocalizedBundle portalBeanBundle = null;
    private String portalBeanUID = null;

    /**
     * Construct a new settings editable bundle.
     * @param uid The UID. May not be null.
     * @param siteID The site ID. May be null.
     * @param user The user requesting the bundle.
     * @param requestedLocale The locale requested.
     */
    protected PortalbeanEditableLocalizedBundle(String uid, String siteID, UniquelyIdentifiable user, Locale requestedLocale) {
        super(uid, siteID, user, requestedLocale);

        try {
            // getPortalBean returns null for anything but a portal-bean portlet, so getUID throws
            // here; the catch below turns that into the plain case, with portalBeanBundle left
            // null.
            portalBeanUID = getPortalBean(uid).getUID();
            portalBeanBundle = new EditableLocalizedBundle(portalBeanUID, siteID, user, requestedLocale);
            syncBeanKeys();
        } catch (Exception e) {
            // There is no PortalBean Backed Portlet, it is the Base Settings
        }
    }

    /**
     * Save the bundle.
     * @throws SettingsException If there is a problem.
     */
    public void save() throws SettingsException {
        // The bean bundle is updated and saved only after the parent save returns without
        // throwing.
        super.save();
        if (portalBeanBundle != null) {
            try {
                Settings settings = source.getSettings(uid);
                Iterator i = settings.keySet().iterator();
                while (i.hasNext()) {
                    String key = (String) i.next();
                    String langValue = settings.getSetting(key);
                    // For the base bundle (null locale), every key is added to the bean bundle
                    // with its value and its secondary setting as the comment. For a specific
                    // locale, keys with a non-empty value are set, and keys with a null or ""
                    // value are deleted; for example, a translation cleared to "" removes that key
                    // from the bean bundle.
                    if (locale == null) {
                        portalBeanBundle.addKey(key, settings.getSetting(key), settings.getSecondarySetting(key));
                    } else {
                        if (langValue != null && !langValue.equals("")) { //$NON-NLS-1$
                            portalBeanBundle.setValue(key, settings.getSetting(key));
                            portalBeanBundle.setComment(key, settings.getSecondarySetting(key));
                        } else {
                            portalBeanBundle.deleteKey(key);
                        }
                    }
                }
                // The bean bundle is saved once, after all keys are copied. A SettingsException
                // from any step is logged and rethrown to the caller.
                portalBeanBundle.save();
            } catch (SettingsException se) {
                LOG.error("ERROR PortalbeanEditableLocalizedBundle: Could not get resource file.", se);
                throw se;
            }
        }
    }

    /**
     * Copies every bean-bundle key, with its value and comment, into this bundle. Any failure is
     * logged and ends the copy, and keys already copied stay in place.
     */
    private void syncBeanKeys() {
        if (portalBeanBundle != null) {
            try {
                for (Enumeration keys = portalBeanBundle.getKeys(); keys.hasMoreElements();) {
                    String key = (String) keys.nextElement();
                    String value = portalBeanBundle.getString(key);
                    String comment = portalBeanBundle.handleGetComment(key);
                    setValue(key, value);
                    setComment(key, comment);
                }
            } catch (Exception e) {
                LOG.error("ERROR PortalbeanEditableLocalizedBundle: Could not get sync keys.", e);
            }
        }
    }

    /**
     * Returns null when the object is not a Portlet, when its provider is not the portal-bean
     * provider (compared by reference), or when any lookup throws.
     */
    private PortalBean getPortalBean(String uid) {
        try {
            UniquelyIdentifiable obj = UIDRegistry.getInstance().getObjectFromUID(uid);
            if (!(obj instanceof Portlet))
                return null;
            Portlet portlet = (Portlet) obj;
            PortletServiceProvider sp = portlet.getPortletServiceProvider();
            if (sp != PortalBeanPortletManager.PROVIDER)
                return null;
            return PortalBeanRegistry.getInstance().getPortalBeanFromPortlet(portlet);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Applies the same checks as getPortalBean but only reports whether they pass, without
     * fetching the bean.
     */
    protected static boolean isPortalBeanPortlet(String uid) {
        try {
            UniquelyIdentifiable obj = UIDRegistry.getInstance().getObjectFromUID(uid);
            if (!(obj instanceof Portlet))
                return false;
            Portlet portlet = (Portlet) obj;
            PortletServiceProvider sp = portlet.getPortletServiceProvider();
            if (sp != PortalBeanPortletManager.PROVIDER)
                return false;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * <p>Load a class.</p>
     * 
     * @param className Qualified name of class to load.
     * @return The class.
     */
    static Class loadClass(String className) {

        // A missing class becomes a NoClassDefFoundError, so failing to load it breaks
        // initialization of the logger.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException notFound) {
            throw new NoClassDefFoundError(notFound.getMessage());
        }
    }

}
