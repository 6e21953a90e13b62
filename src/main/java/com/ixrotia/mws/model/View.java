package com.ixrotia.mws.model;

import java.util.Set;

/**
 * Views are areas of the screen where content is drawn. Views are responsible
 * for rendering themselves onto a response stream. Implementations of View
 * should extend the BaseView, which provides default action handlers and branch
 * routing.
 * 
 * @see BaseView
 */
public interface View extends Identifyable {

    /**
     * Default serialVersionUID for View instances. Increment on any 
     * incompatible upgrades - i.e. if new members are added well, you get the idea - 
     * adding of members is incompatible!
     */
    long serialVersionUID = -1106216197966507186L;

    /**
     * Get the branch ID for this view.
     */
    String getID();

    /**
     * Get an Object identifying this view. For normal Views, this will be the
     * view's branch ID. For selectable Modules, this will be the profile ID.
     */
    public Object objectID();

    /**
     * @return The default page for this View. Will only return non-null for
     *         Views supporting statically bound UI.
     */
    public String getDefaultPageID();
    
    /**
     * Get the minimum user level required to select this view. Command event
     * handling is capped at this level (i.e. if you send a command event, you
     * will only be granted the user level specified here). Returns one of
     * <A HREF="UserInfo.html#LEVEL_GUEST">UserInfo.LEVEL_GUEST</A>,
     * <A HREF="UserInfo.html#LEVEL_REGISTERED_USER">UserInfo.LEVEL_REGISTERED_USER</A>,
     * or <A HREF="UserInfo.html#LEVEL_ADMIN">UserInfo.LEVEL_ADMIN</A>.
     */
    int getUserLevel();

    /**
     * @return true if this view supports navigation - e.g. it contains child
     *         views with navbar or plugbar links.
     */
    boolean isNavigationRoot();

    /**
     * Determine if this view supports a particular document type.
     * @param docType document type to check
     * @return true if the document type is supported by this view
     */
    boolean supportsDocType(String docType);

    /**
     * Get the set of document types supported by this view.
     */
    Set getSupportedDocumentTypes();
}
