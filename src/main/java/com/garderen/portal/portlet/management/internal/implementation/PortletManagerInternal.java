/*
 * Internal contract for finding, creating, importing, saving and deleting portlets. Lookups work
 * by spID, friendly ID or UID and signal a miss with PortletResourceNotFoundException, kept apart
 * from storage failures. Creation starts from a PortletType, a LegacyPortletSpi or a JsrPortlet
 * template.
 */
package com.garderen.portal.portlet.management.internal.implementation;

import com.ixrotia.site.Site;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletProperties;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.extension.jsr.JsrPortlet;
import com.garderen.portal.portlet.management.internal.managementspi.legacy.LegacyPortletSpi;

import java.io.InputStream;

public interface PortletManagerInternal {

    /**
     * Returns the full Portlet, while getPortletUIDBySpID returns only its UID string.
     */
    public Portlet getPortletBySpID(String spID)
    	throws PortletResourceNotFoundException, PortletPersistenceException;

    public String getPortletUIDBySpID(String spID)
    	throws PortletResourceNotFoundException, PortletPersistenceException;

    public Portlet getPortletByFriendlyID(String ID) 
		throws PortletResourceNotFoundException, PortletPersistenceException;

    public Portlet getPortletByUID(String UID) 
		throws PortletResourceNotFoundException, PortletPersistenceException;

    /**
     * The only creation method that can also throw UIDException.
     */
    public Portlet createPortlet(PortletType pt)
        throws PortletResourceNotFoundException, PortletPersistenceException, UIDException;

    public Portlet createLegacyPortlet(LegacyPortletSpi legacy, PortletType pt)
        throws PortletPersistenceException, PortletResourceNotFoundException;

    /**
     * Takes an existing JsrPortlet as template and a Site, and returns a JsrPortlet rather than a
     * plain Portlet.
     */
    public JsrPortlet createPortlet(JsrPortlet templateJsr, Site baseSite)
        throws PortletResourceNotFoundException, PortletPersistenceException;

    /**
     * Takes every portlet attribute as a separate argument, with metadata given as an InputStream.
     * The final flag decides whether an existing portlet may be overwritten.
     */
    public Portlet importPortlet(
        String UID,
        String name,
        String title,
        String description,
        String keywords,
        String category,
        int width,
        int height,
        boolean showBorder,
        boolean scrollable,
        boolean template,
        String uri,
        PortletProperties portletProperties,
        InputStream meta,
        String imagePath,
        boolean overwrite)
        throws PortletPersistenceException, PortletResourceNotFoundException;

    /**
     * Returns a Portlet; callers should use the returned object, since the contract does not say
     * it is the same instance as p.
     */
    public Portlet savePortlet(Portlet p, boolean forceOverwrite)
        throws PortletResourceNotFoundException, PortletPersistenceException;
        
    /**
     * A failed delete can only raise PortletPersistenceException; no not-found case is declared.
     */
    public void deletePortlet(Portlet p)
    	throws PortletPersistenceException;
}
