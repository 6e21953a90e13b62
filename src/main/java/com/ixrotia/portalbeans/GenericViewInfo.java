package com.ixrotia.portalbeans;

import com.ixrotia.doctype.DocumentType;
import com.ixrotia.doctype.DocumentTypeManager;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.portalbeans.viewutils.GenericMappingService;
import com.ixrotia.portalbeans.viewutils.MappingFactory;
import com.ixrotia.portalbeans.viewutils.ViewToIsRootMapping;
import com.ixrotia.portalbeans.viewutils.ViewToPageMapping;
import com.ixrotia.portalbeans.viewutils.ViewToUserLevelMapping;
import com.ixrotia.services.ServiceManager;

import java.text.CollationKey;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A default implementation for the ViewInfo interface.
 * @see ViewInfo
 */
public class GenericViewInfo 
    implements ViewInfo
{
	// static XML tag Strings to identify things in ViewToInfo files.
	protected static final String ID_TAG = "ID";
	protected static final String TITLE_TAG = "TITLE";
	protected static final String USERLEVEL_TAG = "USERLEVEL";
	protected static final String IS_NAVIGATION_ROOT_TAG = "IS_NAVIGATION_ROOT";
	protected static final String PREFERRED_PAGE_ID_TAG = "PREFERRED_PAGE_ID";
    protected static final String DOCUMENT_TYPES_TAG = "DOCUMENT_TYPES";
    /**
     * Collation keys are built once at class load from the tag strings.
     */
    static final CollationKey DOCUMENT_TYPES_TAG_KEY =
        StackableHandlerBase.getCollationKey(DOCUMENT_TYPES_TAG);
    protected static final String DOCUMENT_TYPE_TAG = "DOCUMENT_TYPE";
    static final CollationKey DOCUMENT_TYPE_TAG_KEY =
        StackableHandlerBase.getCollationKey(DOCUMENT_TYPE_TAG);
    /**
     * Same text as ID_TAG, but read from each DOCUMENT_TYPE child rather than from the view
     * element.
     */
    protected static final String DOCUMENT_TYPE_ID_TAG = "ID";
	
	// static Strings for the attributes in an epi:view's
	// USERLEVEL and IS_NAVIGATION_ROOT child.
	public static final String IS_NAVIGATION_ROOT_TRUE = "true";
	public static final String IS_NAVIGATION_ROOT_FALSE = "false";
	public static final String USER_LEVEL_ADMIN = "admin";
	public static final String USER_LEVEL_GUEST = "guest";
	public static final String USER_LEVEL_REGISTERED_USER = "registered_user";
	
	// static int values for user levels
	// these can be or'ed together to create user privelege "sets".
	// this is the way that userLevel is represented internally.
	protected static final int USER_LEVEL_ADMIN_ENUM = 1;
	protected static final int USER_LEVEL_GUEST_ENUM = 2;
	protected static final int USER_LEVEL_REGISTERED_USER_ENUM = 4;
	
	// default field values
	public static final boolean IS_ADMIN_DEFAULT = false;
	public static final boolean IS_GUEST_DEFAULT = false;
	// Assume true - easier to open a wrong page, than not to open a page.
	public static final boolean IS_NAVIGATION_ROOT_DEFAULT = true;
	
	// values of this view's info
	private String viewID = null;
	private String title = null;
	private String preferredPageID = null;
	private boolean isNavigationRoot = IS_NAVIGATION_ROOT_DEFAULT;
	/**
	 * 0 means no level bit is set, so isAdmin and isGuest are both false until a level is applied.
	 */
	private int userLevel = 0;
    /**
     * Holds trimmed document type IDs from the DOCUMENT_TYPES child; duplicates collapse.
     */
    private HashSet supportedDocumentTypes = new HashSet();

    /**
     * Factory method for making the ViewInfo interface.
     * Given an XML <code>element</code>, this method 
     * returns an instance of ViewInfo set as follows:
     * <p>
     * <blockquote><pre>
     * &lt;!ELEMENT epi:view (UserLevel, IsNavigationRoot, PreferredPageID) &gt;<br>
     * </pre></blockquote>
     * </p>
     * @param element the DOM Element for parsing out the settings of 
     * this ViewInfo object
     * @return the newly constructed ViewInfo object.
     */

    static ViewInfo makeViewInfo(Element element) 
    {
        // element should be of kind epi:view with an id=someview
        String viewID = null;
        // The ID is read in a first pass because the mapping defaults are keyed by it; the second
        // pass then lets explicit attributes override those defaults.
        GenericViewInfo viewInfo = new GenericViewInfo();
        NamedNodeMap attributes = element.getAttributes(); // listing of remaining attributes of the object element
        int length = attributes.getLength();

	    // Parse through and get the ID value first so we can use it to set defaults.
        for (int i=0;i<length; i++) 
        {
            Node attribute = attributes.item(i);
            String attributeName = attribute.getNodeName();
            
		    if (ID_TAG.equalsIgnoreCase(attributeName)) 
            {
                // An ID attribute with a null value aborts with null; a missing ID attribute
                // leaves ID and title null and parsing continues.
                if ( (viewID = attribute.getNodeValue()) == null )
                    return null;
                
                // Get the real viewID without case
                String mapKeyString = null;
                // An ID that matches a mapped view ignoring case takes the mapping's spelling;
                // unmapped IDs are kept as given. The title starts as the ID.
                if ( (mapKeyString = 
                        getMapKeyIgnoreCase( viewID, "view_to_page_mapping" ))
                        != null )
                {
                    viewInfo.setID(mapKeyString);
                    viewInfo.setTitle(mapKeyString);
                }
                else
                {
                    viewInfo.setID(viewID);
                    viewInfo.setTitle(viewID);
                }
            }
        }
        
        // First, set all the default values!!!
        viewInfo.applyDefaultAccessLevels();
	    
	    // Re-parse through and get the real values.
	    // These will overwrite the defaults.
        for (int i=0; i<length; i++) 
        {
            // Unrecognised USERLEVEL or IS_NAVIGATION_ROOT values leave the defaults from
            // applyDefaultAccessLevels in place.
            Node attribute = attributes.item(i);
            String attributeName = attribute.getNodeName();
            
		    if (TITLE_TAG.equalsIgnoreCase(attributeName)) 
            {
		        String title = null;
                if ( (title = attribute.getNodeValue()) != null )
		        {
                    viewInfo.setTitle(title);
		        }
            }
		    else if (USERLEVEL_TAG.equalsIgnoreCase(attributeName)) 
            {
		        String userLevel = null;
                if ( (userLevel = attribute.getNodeValue()) != null )
		        {
		            if (USER_LEVEL_ADMIN.equalsIgnoreCase(userLevel))
		                viewInfo.setUserLevel(USER_LEVEL_ADMIN_ENUM);
		            else if (USER_LEVEL_GUEST.equalsIgnoreCase(userLevel))
		                viewInfo.setUserLevel(USER_LEVEL_GUEST_ENUM);
		            else if (USER_LEVEL_REGISTERED_USER.equalsIgnoreCase(userLevel))
		                viewInfo.setUserLevel(USER_LEVEL_REGISTERED_USER_ENUM);
		        }
            }
            else if (IS_NAVIGATION_ROOT_TAG.equalsIgnoreCase(attributeName))
            {
		        String isNavigationRoot = null;
                if ( (isNavigationRoot = attribute.getNodeValue()) != null )
		        {
		            if (IS_NAVIGATION_ROOT_TRUE.equalsIgnoreCase(isNavigationRoot))
		                viewInfo.setNavigationRoot(true);
		            else if (IS_NAVIGATION_ROOT_FALSE.equalsIgnoreCase(isNavigationRoot))
		                viewInfo.setNavigationRoot(false);
		        }
            }
            else if (PREFERRED_PAGE_ID_TAG.equalsIgnoreCase(attributeName))
		    {
		        String preferredPageID = null;
                if ( (preferredPageID = attribute.getNodeValue()) != null )
                {
                    // The preferred page is kept only if page_id_to_url_mapping has a
                    // case-insensitive match, stored with the mapping's spelling; otherwise the
                    // mapping default or null stays.
                    if ( (preferredPageID = 
                    		getMapKeyIgnoreCase(preferredPageID, "page_id_to_url_mapping")) 
                    		!= null )
                    {
		                viewInfo.setPreferredPageID(preferredPageID);
                    }
		        }
            }
	    }
    
        // Parse the document types
        Node docTypesNode = DOMUtils.getChild(element, DOCUMENT_TYPES_TAG);
        // With no DOCUMENT_TYPES element child the set stays empty, which
        // getSupportedDocumentTypes reports as HTML only.
        if (docTypesNode == null || !(docTypesNode instanceof Element))
        {
            return viewInfo;
        }
        NodeList docTypeNodes = DOMUtils.getNodesByName(docTypesNode, DOCUMENT_TYPE_TAG);
        for (int docTypeNum = 0; docTypeNum < docTypeNodes.getLength(); docTypeNum++)
        {
            Node docTypeNode = docTypeNodes.item(docTypeNum);
            if (docTypeNode == null || !(docTypeNode instanceof Element))
            {
                continue;
            }
            // A null ID is skipped by addSupportedDocumentType.
            viewInfo.addSupportedDocumentType(DOMUtils.getAttribute(docTypeNode, DOCUMENT_TYPE_ID_TAG));
        }
        return viewInfo;
    }
    
    /**
     * Apply default access levels (user level, etc) for the appropriate system
     * views.  Requires that <code>viewID</code> be set before running this
     * method.
     */
    void applyDefaultAccessLevels()
    {
        // Apply system view defaults for access levels
        if (isStandardView(getID()))
        {
            // See if we can find an entry in the ViewID->UserLevel mapping
            String userLevel = null;
            // Only views with a page in the default view-to-page mapping get mapped defaults;
            // others keep the field initial values.
            String preferredPageID = null;
            String isNavigationRoot = null;
            ViewToUserLevelMapping viewToUserLevelMapping = 
                (ViewToUserLevelMapping)ServiceManager.getServiceManager(
                        "view_to_user_level_mapping").getService("default");
            // Unrecognised level strings are ignored, leaving userLevel at 0.
            if ( (userLevel = viewToUserLevelMapping.getUserLevel(getID()))
                    != null )
            {
                if (USER_LEVEL_ADMIN.equalsIgnoreCase(userLevel))
                    setUserLevel(USER_LEVEL_ADMIN_ENUM);
                else if (USER_LEVEL_GUEST.equalsIgnoreCase(userLevel))
                    setUserLevel(USER_LEVEL_GUEST_ENUM);
                else if (USER_LEVEL_REGISTERED_USER.equalsIgnoreCase(userLevel))
                    setUserLevel(USER_LEVEL_REGISTERED_USER_ENUM);
            }
            
            // See if we can find an entry in the ViewID->IsNavRoot mapping
            ViewToIsRootMapping viewToIsRootMapping = 
                (ViewToIsRootMapping)ServiceManager.getServiceManager(
                        "view_to_is_root_mapping").getService("default");
            // Unrecognised strings leave isNavigationRoot at its current value, true by default.
            if ( (isNavigationRoot = viewToIsRootMapping.isNavigationRoot(getID()))
                    != null )
            {
                if (IS_NAVIGATION_ROOT_TRUE.equalsIgnoreCase(isNavigationRoot))
                    setNavigationRoot(true);
                else if (IS_NAVIGATION_ROOT_FALSE.equalsIgnoreCase(isNavigationRoot))
                    setNavigationRoot(false);
            }            

            // See if we can find an entry in the ViewID->PageID mapping
            ViewToPageMapping viewToPageMapping = 
                (ViewToPageMapping)ServiceManager.getServiceManager(
                        "view_to_page_mapping").getService("default");
            if ( (preferredPageID = viewToPageMapping.getPageID(getID()))
                    != null )
            {
                setPreferredPageID(preferredPageID);
            }            
        }
    }
    
    /**
     * Return a value indicating whether <code>viewID</code> is one of our
     * standard views.  Requires that <code>viewID</code> be set before 
     * running this method.
     * @return <code>true</code> if it is one of our standard views; 
     * <code>false</code> otherwise.
     */
    private boolean isStandardView(String viewID)
    {
        // A view is standard exactly when the default view-to-page mapping has a page for its ID.
        ViewToPageMapping viewToPageMapping = 
            MappingFactory.getDefaultViewToPageMapping();
        if (viewToPageMapping.getPageID(viewID) != null)
            return true;
        else
            return false;
    }
    

    /**
     * Get the real (with case) map key from the map <code>serviceCode</code>
     * of the string <code>key</code>.  This allows us to declare strings 
     * with lowercase names in the mapping xml files, and the code will 
     * still find them.
     * @param key the String to translate.
     * @param serviceCode mapping to look up the real key in.
     * @return the real key if it is found, null otherwise.
     */
    static String getMapKeyIgnoreCase(String key, String serviceCode)
    {
        String mapKeyString = null;
        
        // Only these two service codes are recognised, ignoring case; any other code returns null.
        if (serviceCode.equalsIgnoreCase(
                "page_id_to_url_mapping"))
        {
            GenericMappingService pageIDToURLMapping = (GenericMappingService)ServiceManager.getServiceManager("page_id_to_url_mapping")
	        .getService("default");
            mapKeyString =
                    pageIDToURLMapping.getMapKeyIgnoreCase(key);
        }
        else if (serviceCode.equalsIgnoreCase(
                "view_to_page_mapping"))
        {
	        GenericMappingService viewToPageMapping =
                (GenericMappingService)ServiceManager.getServiceManager("view_to_page_mapping")
	            .getService("default");
            mapKeyString =
                    viewToPageMapping.getMapKeyIgnoreCase( key );
        }

        return mapKeyString;
    }
       
    protected void setID( String str ) { viewID = str; }
    protected void setTitle( String str ) { title = str; }	
    /**
     * Clears before OR-ing, so exactly one level bit is ever set and the last level applied wins.
     */
    protected void setUserLevel( int level ) 
    { 
        // For now the userLevel is overwritten only, and
        // can't be turned on or off.
		userLevel = 0;
        userLevel |= level; // turn new level on
    }
	protected void setNavigationRoot( boolean bool ) { isNavigationRoot = bool; }
	protected void setPreferredPageID( String str ) { preferredPageID = str; }
	
    public String getID() { return viewID; }
    public String getTitle() { return title; }
	public String getPreferredPageID() { return preferredPageID; }
	
    public boolean isAdmin() 
    { 
        // With userLevel 4 (registered user) both isAdmin and isGuest return false.
        return ( (userLevel & USER_LEVEL_ADMIN_ENUM) == USER_LEVEL_ADMIN_ENUM );
    }
    
    public boolean isGuest()
    {
        return ( (userLevel & USER_LEVEL_GUEST_ENUM) == USER_LEVEL_GUEST_ENUM );
    }
    
    /**
     * Get a value indicating whether this view info is
     * could serve as a root node in a navigation tree.
     * @return <code>true</code> if this can be a root;
     * <code>false</code> otherwise.
     */
    public boolean isNavigationRoot() { return isNavigationRoot; }
    
    public boolean supportsDocumentType(DocumentType documentType)
    {
        if (documentType == null)
        {
            return false;
        }
        // A null type never matches; otherwise its ID is compared with the supported IDs.
        return getSupportedDocumentTypes().contains(documentType.getID());
    }
    public Set getSupportedDocumentTypes()
    {
        Set setToReturn = null;
        // An empty set stands for HTML only; a new set is built on each such call.
        if (supportedDocumentTypes.size() == 0)
        {
            setToReturn = new HashSet();
            setToReturn.add(DocumentTypeManager.getHTMLDocumentTypeID());
        }
        else
        {
            setToReturn = supportedDocumentTypes;
        }
        // Callers get a read-only view; when non-empty it is backed by the live set.
        return Collections.unmodifiableSet(setToReturn);
    }

    protected void addSupportedDocumentType(String documentTypeID)
    {
        if (documentTypeID != null)
        {
            // Trimmed so whitespace around an ID in the XML does not stop it matching a
            // DocumentType ID.
            supportedDocumentTypes.add(documentTypeID.trim());
        }
    }
}
