package com.ixrotia.common.website;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authorization.Principal;
import com.ixrotia.category.Category;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.website.wizards.sitecreationwizard.SiteCreationWizard;
import com.ixrotia.i18n.locale.LocaleManager;
import com.ixrotia.i18n.locale.LocaleWrapper;
import com.ixrotia.repository.RepositoryException;
import com.ixrotia.repository.ShareableRepositoryElement;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.site.SiteShare;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UIDTypes;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class contains methods that are used to retrieve lists of page
 * elements. These elements are often iterated over, and their values
 * reflected in the page.
 */
public class ElementUtils {
  private static final LogWrapper LOG = new LogWrapper(ElementUtils.class, "com.ixrotia.common.website");
  
  /**
   * These are component type names, except the last entry, which is a user group uid type matched
   * again in getSharedElementsMap.
   */
  public static final String[] SHAREABLE_COMPONENT_TYPES = new String[] { "Modules", 
 "ModuleTypes", "Pages", "Secondary Pages",
      "Secondary Page Types", "JSP Includes", "Grids", "Themes",
      "Styles", "Style Types", "Menus", "epi:usergroup.standard"
  };
  
  /**
   * Unlike the shareable list, this one also covers DisplayCategories and Sites and leaves out
   * user groups.
   */
  public static final String[] LANGUAGE_COMPONENT_TYPES = new String[] { "Modules", 
 "DisplayCategories", "ModuleTypes", "Pages", 
 "JSP Includes", "Secondary Pages", "Secondary Page Types", "Grids",
      "Themes", "Styles", "Style Types", "Menus", "Sites"};
  
  /* These methods are meant to retrieve a list of elements that can be used to
   * populate content areas based on the regions they occupy.
   * If the list is null, then an error occurred.
   * If the list is empty, then it means there are no elements
   * in that list to display.
   */
  
  public static PagedIterator getListOfElements (Parameters params) {
    return null;
  }
  
  public static List getSelectionHeaderElements (Parameters params) {
    return null;
  }
  
  /**
   * Retrieve a list of elements, by type, that are shared into this site.
   *
   * @param params a Parameters object--assumed to have a parameter
   * containing the type of element to retrieve, keyed by "epi_component_type"
   */
  public static List getSharedInElements (Parameters params) {
    List elements = new LinkedList();
    
    // collect the repository elements of all inbound shares, then keep only
    // those that are also among the repository items of the requested type
    // (intersection of the two lists)
    Site currentSite = SiteManager.getInstance().getSite(params.getString("epi_siteUID"));
    if (currentSite == null) {
      ErrorMessage em = new ErrorMessage(ErrorMessage.SYSTEM_ERROR, "Unable to retrieve current site object.");
      params.put("epi_errorMessage", em);
      return null;
    }

    String componentType = params.getString("epi_component_type");
    Collection siteSharedIn = null;
    try {
      siteSharedIn = currentSite.buildInboundSiteShares();
      // System shares are appended to the collection built from the inbound shares, so one loop
      // covers both kinds.
      siteSharedIn.addAll(currentSite.buildInboundSystemSiteShares());
      Iterator i = siteSharedIn.iterator();
      SiteShare ss = null;
      while (i.hasNext()) {
        ss = (SiteShare)i.next();
        // An element reached through several shares is added only once.
        if (! elements.contains(ss.getRepositoryElement()))
          elements.add(ss.getRepositoryElement());
      }
      // The result keeps only elements that are also repository items of the requested type for
      // this site and context.
      elements.retainAll(RepositoryUtils.getRepositoryItems(componentType, params.getString("epi_siteUID"), params.getString("epi_context")));
    } catch (SiteException e) {
      ErrorMessage em = new ErrorMessage(ErrorMessage.SYSTEM_ERROR, "Error retrieving outbound shares.");
      LOG.error("ElementUtils:getSharedInElements:Error retrieving outbound shares. e=" + e.getMessage());
      params.put("epi_errorMessage", em);
      return null;
    } catch (UIDException e) {
      ErrorMessage em = new ErrorMessage(ErrorMessage.SYSTEM_ERROR, "Error retrieving repository elements.");
      LOG.error("ElementUtils:getSharedInElements:Error retrieving repository element. e=" + e.getMessage());
      params.put("epi_errorMessage", em);
      return null;
    } catch (RepositoryException e) {
      ErrorMessage em = new ErrorMessage(ErrorMessage.SYSTEM_ERROR, "Error retrieving items from site repository.");
      LOG.error("ElementUtils:getSharedInElements:Error retrieving items from site repository. e=" + e.getMessage());
      params.put("epi_errorMessage", em);
      return null;
    }
//  If label parameter exists, retain only the elements with this label
    String labelID = params.getString("epi_label_param");
    Category labelToFilterBy = null;
    try 
    {
      labelToFilterBy = (Category)UIDRegistry.getInstance().getObjectFromUID(labelID);
      // Category is passed to retainAll, so it is used here as the collection of labeled items. A
      // missing or unknown label makes the lookup or retainAll throw, and the catch below then
      // returns the list unfiltered instead of failing.
      elements.retainAll(labelToFilterBy);
    } catch (Exception e) {
      // no usable label: keep the unfiltered list
    }
    return elements;
  }
  
  /**
   * Retrieve a list of elements, by type, that are shared out from this site.
   *
   * @param params a Parameters object--assumed to have a parameter
   * containing the type of element to retrieve, keyed by "epi_component_type"
   */
  public static List getSharedOutElements (Parameters params) {
    List elements = new LinkedList();
    
    // collect the repository elements of all outbound shares, then keep only
    // those that are also among the repository items of the requested type
    // (intersection of the two lists)
    Site currentSite = SiteManager.getInstance().getSite(params.getString("epi_siteUID"));
    if (currentSite == null) {
      ErrorMessage em = new ErrorMessage(ErrorMessage.SYSTEM_ERROR, "Unable to retrieve current site object.");
      params.put("epi_errorMessage", em);
      return null;
    }

    String componentType = params.getString("epi_component_type");
    Collection siteSharedOut = null;
    try {
      siteSharedOut = currentSite.buildOutboundIndirectSiteShares();
      // System shares are appended to the outbound indirect shares, so one loop covers both kinds.
      siteSharedOut.addAll(currentSite.buildOutboundSystemSiteShares());
      Iterator i = siteSharedOut.iterator();
      SiteShare ss = null;
      while (i.hasNext()) {
        ss = (SiteShare)i.next();
        if (! elements.contains(ss.getRepositoryElement()))
          elements.add(ss.getRepositoryElement());
      }
      // The result keeps only shared-out elements that are also repository items of the requested
      // type for this site and context.
      elements.retainAll(RepositoryUtils.getRepositoryItems(componentType, params.getString("epi_siteUID"), params.getString("epi_context")));
    } catch (SiteException e) {
      ErrorMessage em = new ErrorMessage(ErrorMessage.SYSTEM_ERROR, "Error retrieving outbound shares.");
      LOG.error("ElementUtils:getSharedOutElements:Error retrieving outbound shares. e=" + e.getMessage());
      params.put("epi_errorMessage", em);
      return null;
    } catch (UIDException e) {
      ErrorMessage em = new ErrorMessage(ErrorMessage.SYSTEM_ERROR, "Error retrieving repository elements.");
      LOG.error("ElementUtils:getSharedOutElements:Error retrieving repository element. e=" + e.getMessage());
      params.put("epi_errorMessage", em);
      return null;
    } catch (RepositoryException e) {
      ErrorMessage em = new ErrorMessage(ErrorMessage.SYSTEM_ERROR, "Error retrieving items from site repository.");
      LOG.error("ElementUtils:getSharedOutElements:Error retrieving items from site repository. e=" + e.getMessage());
      params.put("epi_errorMessage", em);
      return null;
    }
//  If label parameter exists, retain only the elements with this label
    String labelID = params.getString("epi_label_param");
    Category labelToFilterBy = null;
    try 
    {
      labelToFilterBy = (Category)UIDRegistry.getInstance().getObjectFromUID(labelID);
      // Same label filter as the inbound case. Any exception leaves the outbound list unfiltered
      // rather than returning null.
      elements.retainAll(labelToFilterBy);
    } catch (Exception e) {
      // no usable label: keep the unfiltered list
    }
    return elements;
  }
  
  public static List getStyleTypeStyleListingElements (Parameters params) {
    return null;
  }
  
  public static List getServerToolsElements (Parameters params) {
    return null;
  }
  
  public static List getServerSettingsElements (Parameters params) {
    // The feature checks decide which optional rows appear. The rows keep a fixed order, with
    // optional ones in the middle.
    boolean canRetrieveForgottenPassword =
      AuthenticationManager.getDefaultAuthenticationManager().getDefaultRealm().supportsFeature(
        "retrieve-forgotten-password");
    boolean canCreateAccount =
      AuthenticationManager.getDefaultAuthenticationManager().getDefaultRealm().supportsFeature(
        "create-account");

    List elements = new LinkedList();
    elements.add("Allow Guest Access");
    
    if (canCreateAccount)
      elements.add("Allow Self Registration");
    if (canRetrieveForgottenPassword)
      elements.add("Allow Email Replacement Passwords");
    elements.add("Force Reauthentication");
    elements.add("Use Server's Module Categories");
    elements.add("Enabled");
    return elements;
  }
  
  /**
   * Convenience function that filters a list of elements and returns a list of
   * those elements that are System Elements, as defined by the UIDRegistry.
   *
   * @param elements list of elements to filter
   */
  public static List getSystemElements (List elements) {
    List systemElements = new LinkedList();
    UIDRegistry uidRegistry = UIDRegistry.getInstance();
    Object element = null;
    for (int i = 0; i < elements.size(); i++) {
      element = elements.get(i);
      // Elements that are not UniquelyIdentifiable are skipped rather than rejected.
      if(element instanceof UniquelyIdentifiable && uidRegistry.isSystem((UniquelyIdentifiable)element))
        // add the element(s)
        systemElements.add(element);
    }
    return systemElements;
  }
  
  public static List getSelectedElements (Parameters params) {
    List elements = new LinkedList();

    boolean nothingSelected = true;
    String id = null;
    HttpServletRequest request = (HttpServletRequest)params.get("request");

    // Each id is tried in this order: a registry UID, then a key in the site URL map, then a page
    // of the wizard in session. The result can therefore mix repository objects, Map.Entry objects
    // and wizard pages.
    for (Enumeration e = RequestUtils.getParameterValuesByPrefix(request, "select_"); e.hasMoreElements();) {
      id = (String)e.nextElement();
      try {
        elements.add(UIDRegistry.getInstance().getObjectFromUID(id));
        nothingSelected = false;
      }
      catch (UIDException uidex){
          // not a UID - try to get the entry from the site URL map
          Map.Entry mapping = getMappingFromSiteURLMap(id);
          if(mapping != null){
              elements.add(mapping);              
              nothingSelected = false;
          } else {
              // if that didn't pan out, look in the current SiteCreationWizard...
              SiteCreationWizard.Page page = getPageFromSiteCreationWizard(params, id);
              if(page != null){
                  elements.add(page);              
                  nothingSelected = false;
              } else {
                  // no place left to look
                  LOG.error("ElementUtils.getSelectedElements: Unable to locate object for ID, " +
                          id + ".", uidex);
              }
          }
      }
    }
    // The flag is only ever set here, never cleared, and only when no id resolved. Ids that
    // resolve nowhere are logged and skipped.
    if (nothingSelected)
      params.put("nothingSelected", Boolean.TRUE);
    return elements;
  }
  
  protected static Map.Entry getMappingFromSiteURLMap(String key){
      Settings us = null;
      try {
          us = SiteManager.getInstance().getSiteURLMap();
      } catch (SettingsException setex) {
          LOG.warning("[ElementUtils].[getMappingFromSiteURLMap] " +
          		"Could not retrieve URLToSiteMap from the SiteManager: " + setex.toString());
          // Failure to read the map is logged as a warning and treated as "not found", so the
          // caller can fall through to its next lookup.
          return null;
      } catch (UIDException uidex) {
          LOG.warning("[ElementUtils].[getMappingFromSiteURLMap] " +
          "Could not retrieve URLToSiteMap from the SiteManager: " + uidex.toString());
          return null;
      }
      Map.Entry keyValuePair;
      for(Iterator i = us.entrySet().iterator(); i.hasNext(); ){
          keyValuePair = (Map.Entry)i.next();
          // The stored Map.Entry itself is returned, so the caller gets both the URL key and its
          // value. Matching uses equals on the key, and the first match wins.
          if(keyValuePair.getKey().equals(key)){
              return keyValuePair;
          }
      }
      // if we didn't find it, let 'em know...
      return null;
  }
  
  public static List getUsersAddChooseRealmElements (Parameters params) {
    List elements = new LinkedList();
    AuthenticationManager authMgr = AuthenticationManager.getDefaultAuthenticationManager();
    
    List realmList = authMgr.getRealms();
    // A null realm list yields an empty list, never null. The realms are copied into a new list,
    // so callers can change the result.
    if (realmList != null)
      elements.addAll(realmList);
    return elements;
  }
  
  /**
   * Retrieves the list of all registered locales, and their settings
   * arranged in a List of Maps in the form:
   * <pre>
   * [{title : String, localeWrapper : LocaleWrapper, isDefault : Boolean, isAvailable : Boolean},
   *  ...
   *  {...}]
   * </pre>
   */
  public static List getSiteOptionsAvailableLanguages (Parameters params) {
    List elements = new LinkedList();
    LocaleManager localeMgr = LocaleManager.getInstance();
    Site currentSite = (Site)params.get("epi_site");
    
    Principal siteAdminGroup = null;
    try {
      siteAdminGroup = currentSite.getAdminGroup();
      currentSite.getAvailableLocales();
      Locale siteDefaultLocale = currentSite.getDefaultLocale();

      Locale locale = null;
      LocaleWrapper locWrapper = null;
      
      for (Iterator i = localeMgr.getRegisteredLocales().iterator(); i.hasNext(); ) {
        locale = (Locale)i.next();
        locWrapper = localeMgr.getWrapperFromLocale(locale);
        // now build the map
        Map map = new HashMap(7);
        // put the elements in to construct the map object
        map.put("title", ObjectUtils.getTitle(locWrapper));
        map.put("localeWrapper", locWrapper);
        // Locale.equals needs language, country and variant to match. For example, en_US is not
        // the default when the site default is plain en.
        map.put("isDefault", new Boolean(locale.equals(siteDefaultLocale)));
        // A locale is offered to end users when the site admin group is authorized for
        // "end_user_available" on its wrapper.
        map.put("isAvailable", new Boolean(AuthorizationUtils.isAuthorized(locWrapper, siteAdminGroup, currentSite, "end_user_available")));
        elements.add(map);
      }
    } catch (UIDException e) {
      // unable to retrieve the site admin group from the current site...
      LOG.error("ElementUtils.getSiteOptionsAvailableLanguages: Unable to retrieve Site Admin Group for Site, " + 
          currentSite.getTitle() + ".", e);
    }
    
    return elements;
  }
  
  /**
   * Retrieves the list of all items of a specified component type that have the sharing label specified  
   * by the value in the request under the epi_itemUID/epi_component_type keys.
   * @param params Parameters object which should contain the following request parameters:
   * epi_component_type (the component type of items to retrieve) and epi_itemUID (the sharing label UID)
   * @return List of items if retrieved successfully, null otherwise, in which case an error message is put
   * under the epi_errorMessage key in the params
   */
  public static List getSharingLabelComponentsElements(Parameters params) {
    List elements = new LinkedList();
    // Both parameters are required. If either is empty, null is returned with an error message,
    // before any lookup.
    String labelID = params.getString("epi_itemUID");
    if (StringUtils.isEmpty(labelID)) {
      ErrorMessage em = new ErrorMessage(ErrorMessage.SYSTEM_ERROR, "No sharing label id specified");
      params.put("epi_errorMessage", em);
      return null;
    }
    String componentType = params.getString("epi_component_type");
    if (StringUtils.isEmpty(componentType)) {
      ErrorMessage em = new ErrorMessage(ErrorMessage.SYSTEM_ERROR, "No component type specified");
      params.put("epi_errorMessage", em);
      return null;
    }
    Category label;
    try {
      label = (Category)UIDRegistry.getInstance().getObjectFromUID(labelID);
      // A null site UID and the system context select items system-wide. This list replaces the
      // empty one created above.
      elements = RepositoryUtils.getRepositoryItems(componentType,null, "epi_context_system");
      // Only items carrying the sharing label survive.
      elements.retainAll(label);

    } catch (UIDException e) {
      ErrorMessage em = new ErrorMessage(ErrorMessage.SYSTEM_ERROR, "Error retrieving sharing label");
      params.put("epi_errorMessage", em);
      return null;
    } catch (RepositoryException e) {
      ErrorMessage em = new ErrorMessage(ErrorMessage.SYSTEM_ERROR, "Error retrieving objects of type:" + componentType);
      params.put("epi_errorMessage", em);
      return null;
    }
    return elements;
  }
  
////////// Below are convenience methods for Share Items type pages
  
  /**
   * Helper method to put the elements that should be shared in a Map.
   * The UID type is used as the key for the map, with the value being a List of 
   * elements that have the same type. Only visible elements are included,
   * except for user groups, which are always included.
   * If nothing is selected in the request, the UIDs stored in the session under
   * "epi_objects_to_share" are used instead.
   * If the parameter "recursive" is true, all child shareable elements of the
   * selected elements are included.
   *
   * @param params params object
   * @return map of UID types to objects
   */
  public static Map getSharedElementsMap (Parameters params) {
    // Map to return
    Map sharedElementsMap = new HashMap(3);
    UIDRegistry uidRegistry = UIDRegistry.getInstance();

    // Each selected object must be a ShareableRepositoryElement for the cast below. Site URL map
    // entries and wizard pages that getSelectedElements can return do not fit that cast.
    Iterator selectedElements = ElementUtils.getSelectedElements(params).iterator();
    
    // Only when the request selects nothing are the UIDs saved in the session under
    // "epi_objects_to_share" used. A request selection always takes priority over the session
    // list.
    if (!selectedElements.hasNext()) {
        HttpSession session = (HttpSession) params.get("session");
        List objectsToShare = new ArrayList();
        List uidsToShare = (List) SessionUtils.getNamespacedAttribute(session, "epi_objects_to_share", null);

    	if (uidsToShare != null) {
    	for (Iterator it = uidsToShare.iterator(); it.hasNext(); ) {
    		try {
				objectsToShare.add(UIDRegistry.getInstance().
						getObjectFromUID((String)it.next()));
			} catch (UIDException uide) {
				LOG.error("ElementUtils.getSharedElementsMap(): attempt to share " +
						"object with invalid UID: " + uide);
			}
    	}
    	}
    	if (objectsToShare != null) {
    		selectedElements = objectsToShare.iterator();
    		// The "nothingSelected" flag set by getSelectedElements is cleared only if at least
    		// one session UID resolved. If none resolve, the flag stays set and the map comes back
    		// empty.
    		if (objectsToShare.size() > 0)
    			params.remove("nothingSelected");
    	}        
    }
    List sharedElements = new ArrayList(10);
    // When true, each selected element is replaced by all of its child shareable elements instead
    // of being added by itself.
    boolean sharedRecursively = params.getBoolean("recursive");
    
    while (selectedElements.hasNext()) {
    	ShareableRepositoryElement sre = (ShareableRepositoryElement)selectedElements.next();
	
    	if(sharedRecursively) {
    		sharedElements.addAll(RepositoryUtils.getAllChildShareableRepositoryElements(sre));
    	}
    	else
    		sharedElements.add(sre);
    }
    
    // handle lists broken out separately per each type in a map
    // if nothing selected for a given UID type, don't include that map object,
    // particularly not null as its value
    for(Iterator i = UIDTypes.REPOSITORY_TYPES.iterator(); i.hasNext(); ){
      String uidType = (String)i.next();
      
      List elements = new ArrayList(5);
      // go through and find elements that have this UID type and build a list of them
      for(Iterator j = sharedElements.iterator(); j.hasNext(); ){
        UniquelyIdentifiable ui = (UniquelyIdentifiable)j.next();
        // User groups are kept even when the registry reports them as not visible. This uid type
        // string also appears in SHAREABLE_COMPONENT_TYPES.
        if(uidType.equals(ui.getUIDType()) && (uidRegistry.isVisible(ui) || uidType.equals("epi:usergroup.standard"))){
          // add the element to the list
          elements.add(ui);
        }
      }
      // put the list of these elements (only if not empty) into the Map
      if(! elements.isEmpty()){
        // Types with no matches get no key at all, so callers can test containsKey instead of
        // checking for null or empty lists.
        sharedElementsMap.put(uidType, elements);
      }
    }
    return sharedElementsMap;
  }
  
  /**
   * Retrieves the page with the given key from the Site Creation Wizard
   * stored in the current session.
   * 
   * @param params params object--assumed to have the session keyed by "session"
   * @param key key of the page
   * @return the page, or null if there is no session, wizard or matching page
   */
  protected static SiteCreationWizard.Page getPageFromSiteCreationWizard(Parameters params, String key){
      HttpSession session = (HttpSession)params.get("session");
      // No session, no wizard in session, or no matching page all give null, which
      // getSelectedElements treats as "not found".
      if(session != null){
       SiteCreationWizard wizardData = (SiteCreationWizard)SessionUtils.getNamespacedAttribute(session, "wizard_in_session", null); 
       if(wizardData != null){
           return wizardData.getPage(key);
       }
      }
      return null;
  }
  
  public static List getMultipleLists(Parameters params){
      return null;
  }
}
