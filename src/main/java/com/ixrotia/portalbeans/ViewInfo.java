package com.ixrotia.portalbeans;

import com.ixrotia.doctype.DocumentType;

import java.util.Set;

/**
 * The <TT>ViewInfo</TT> interface encapsulates the simple attributes of a view
 * as opposed to a {@link PortalBeanView} which implements the init, mode and
 * service methods of a PortalBean.
 */
public interface ViewInfo {
    
    /**
     * Returns an identifier that uniquely identifies the view.
     */
    String getID();

    /**
     * Returns the title of the view.
     */
    String getTitle();
    
    /**
     * Returns the AS preferred page I.D. for page specific branding and themes
     */
    String getPreferredPageID();
    
    /**
     * Determines whether this view requires administrative priviledges.
     * If so then users of this view must have been authorized 
     * as a portal administrator.
     */
    boolean isAdmin();
    
    /**
     * Determines whether this view allows content to be accessed
     * by Guests (anonymous users)
     */
    boolean isGuest();

	/**
	 * Determines whether this is a root navigation level.
	 */
	boolean isNavigationRoot();
    
    /**
     * supportsDocumentType answers for a single type, while getSupportedDocumentTypes returns the
     * whole set as a raw Set. PortalBeanView extends this interface and redeclares several of its
     * methods with the same signatures.
     */
    boolean supportsDocumentType(DocumentType type);
    Set getSupportedDocumentTypes();
}
