package com.ixrotia.page.website.internal;

import com.ixrotia.page.Page;
import com.ixrotia.page.PageException;
import com.ixrotia.page.PageLayout;
import com.ixrotia.page.PageModuleSet;
import com.ixrotia.page.UserModuleSet;
import com.ixrotia.page.website.PageBean;
import com.ixrotia.page.website.PageDividerBean;
import com.ixrotia.page.website.PagePanelBean;
import com.ixrotia.page.website.PortletPlaceholderBean;
import com.ixrotia.page.website.external.PageBuilder;
import com.ixrotia.page.website.external.PagePortletEntry;
import com.ixrotia.page.website.external.PagePortletRequestBroker;
import com.ixrotia.page.website.external.PagePortletRequestBrokerFactory;
import com.ixrotia.page.website.external.PageRequestContext;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.filter.PortletFilter;
import com.garderen.portal.portlet.website.PortletWindowBean;
import com.garderen.portal.portlet.website.external.InvocationFailedPortletWindowBean;
import com.garderen.portal.portlet.website.external.UnsecureTransportErrorPortletWindowBean;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalRequest;
import com.garderen.portal.website.enduser.PortalURI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *  Builds the PageBean for a page and renders its portlets
 *
 *
 */
public class PageBuilderImpl implements PageBuilder {
    /**
     * The factory is fetched once when the class loads. A broker is requested from it on every
     * call through getPagePortletRequestBroker.
     */
    private static final PagePortletRequestBrokerFactory pagePortletRequestBrokerFactory = PagePortletRequestBrokerFactory.getInstance();

    /**
     *  The Logger for this class
     */
    protected final static LogWrapper LOG = new LogWrapper((PageBuilderImpl.pageBuilderImplClass == null ? (PageBuilderImpl.pageBuilderImplClass = loadClass("com.ixrotia.page.website.internal.PageBuilderImpl")) : PageBuilderImpl.pageBuilderImplClass), "com.ixrotia.page");

    /**
     * @see com.ixrotia.page.website.external.PageBuilder#buildPage(com.garderen.portal.website.enduser.PortalContext, com.ixrotia.page.Page, java.util.Collection)
     */
    public PortalURI buildPage(PortalContext portalContext, Page pageToBuild, Collection portletFilters) throws PageException {
        // Builds the PageBean (dividers, then panels, then placeholders) for the current user's
        // module set and renders the accepted portlets. It publishes both as request attributes.
        // All three arguments are required.
        if(portalContext == null) {
            throw new IllegalArgumentException("PortalContext cannot be null");
        }

        if(pageToBuild == null) {
            throw new IllegalArgumentException("PageToBuild cannot be null");
        }

        if(portletFilters == null) {
            throw new IllegalArgumentException("PortletFilters cannot be null");
        }

        User currentUser = portalContext.getCurrentUser();
        PageModuleSet pageModuleSet = pageToBuild.getPageModuleSet();
        UserModuleSet userModuleSet = pageModuleSet.getUserModuleSet(currentUser);
        PageLayout pageLayout = pageToBuild.getPageLayout();
        int dividerCount = pageLayout.getDividerCount();
        PortletManager portletManager = PortletManager.getInstance();
        PortalRequest portalRequest = portalContext.getPortalRequest();
        portalRequest.getRequest().isSecure();
        Map renderedPortlets = new HashMap();
        Map portletEntriesToRender = new HashMap();
        java.util.List pageDividerBeans = new LinkedList();
        
        for(int i = 0; i < dividerCount; i++) {
            int cellCount = pageLayout.getCellCount(i);
            java.util.List pagePanelBeans = new LinkedList();
            for(int j = 0; j < cellCount; j++) {
                String[] portletUIDs = userModuleSet.getPortletUIDs(i, j);
                java.util.List portletPlaceHolderBeans = new LinkedList();
                if(portletUIDs != null) {
                    for(int k = 0; k < portletUIDs.length; k++) {
                        try {
                            Portlet nextPortlet = (Portlet) portletManager.getObjectFromUID(portletUIDs[k]);
                            boolean portletAccepted = true;
                            Iterator portletFilterIterator = portletFilters.iterator();
                            // Filters are ANDed: the loop stops at the first filter that rejects
                            // the portlet. An empty filter collection accepts every portlet.
                            while(portletFilterIterator.hasNext() && portletAccepted) {
                                PortletFilter portletFilter = (PortletFilter) portletFilterIterator.next();
                                portletAccepted = portletFilter.accept(nextPortlet);
                            }

                            if(portletAccepted) {
                                String portletUID = nextPortlet.getUID();

                                try {
                                    // A secure portlet on an insecure request is never sent to the
                                    // broker. It gets an error window bean straight away, but
                                    // still gets a placeholder so the layout keeps its slot.
                                    boolean securityConflictExists = securityConflictExists(portalContext, nextPortlet);
                                    if(securityConflictExists) {
                                        renderedPortlets.put(portletUID, new UnsecureTransportErrorPortletWindowBean(nextPortlet));
                                    } else {
                                        PagePortletEntry pagePortletEntry = new PagePortletEntryImpl(portletUID, nextPortlet, i, j);
                                        // Entries are keyed by the Portlet object so
                                        // PageRequestContextImpl.getPagePortletEntry can look them
                                        // up by portlet. A later put with an equal key replaces
                                        // the earlier entry and its divider and panel position.
                                        portletEntriesToRender.put(nextPortlet, pagePortletEntry);
                                    }

                                    boolean isPortletLocked = pageModuleSet.isPortletLocked(portletUID);
                                    
                                    // The index k is the position in the stored UID array, not in
                                    // the filtered list. Rejected or missing portlets therefore
                                    // leave gaps, e.g. UIDs {a, b, c} with b filtered out give
                                    // indices 0 and 2.
                                    portletPlaceHolderBeans.add(new PortletPlaceholderBeanImpl(k, portletUID, portletUID, isPortletLocked));
                                } catch(PortletPersistenceException e) {
                                    StringBuffer errorMessage = new StringBuffer("Failed to check security constraints for portlet with UID, ");
                                    errorMessage.append(nextPortlet.getUID());
                                    errorMessage.append(".");
                                    LOG.error(errorMessage.toString(), e);
                                    PortletWindowBean renderFailedWindowBean = new InvocationFailedPortletWindowBean(nextPortlet, errorMessage.toString(), e);
                                    renderedPortlets.put(nextPortlet.getUID(), renderFailedWindowBean);
                                    // securityConflictExists throws before anything is queued for
                                    // the broker, so this portlet shows only the failure bean. Its
                                    // placeholder is always marked locked, whatever the page
                                    // module set says.
                                    portletPlaceHolderBeans.add(new PortletPlaceholderBeanImpl(k, portletUID, portletUID, true));
                                }
                            }
                        } catch(UIDException e) {
                            // An unloadable UID is skipped entirely, with no placeholder and no
                            // window bean. It is logged only at debug level, since a deleted
                            // portlet is an expected cause.
                            StringBuffer errorMessage = new StringBuffer("Failed to retrieve portlet with UID, ");
                            errorMessage.append(portletUIDs[k]);
                            errorMessage.append(". It may be the case that this portlet has been deleted. Exception Message: ");
                            errorMessage.append(e.getMessage());
                            LOG.debug(errorMessage.toString());
                        }
                    }
                }
                
                String panelUID = pageLayout.getCellID(i, j);
                String panelTitle = pageLayout.getCellName(i, j);
                int panelWidth = pageLayout.getCellWidth(i, j);
                int maxPanelWidth = pageLayout.getMaxModuleWidth(i, j);
                boolean isPanelLocked = pageModuleSet.isCellLocked(i, j); 
                pagePanelBeans.add(new PagePanelBeanImpl(j, panelUID, panelTitle, panelWidth, maxPanelWidth, isPanelLocked, portletPlaceHolderBeans));
            }

            int dividerWidth = pageLayout.getDividerWidth(i);
            pageDividerBeans.add(new PageDividerBeanImpl(i, dividerWidth, pagePanelBeans));
        }

        PageBean pageBean = new PageBeanImpl(pageToBuild.getTitle(),
            pageModuleSet.isPageLocked(), 
            pageLayout.getIsVerticallyOriented(), 
            pageLayout.usesRelativeWidths(), pageDividerBeans);
            
        PageRequestContext pageRequestContext = new PageRequestContextImpl(pageToBuild, portalContext, portletEntriesToRender);
        
        // When nothing was prefilled, the broker's map is used as is. Otherwise its results are
        // merged in, and putAll lets a broker result replace a prefilled error bean stored under
        // the same UID.
        if(renderedPortlets.isEmpty()) {
            renderedPortlets = getPagePortletRequestBroker().renderPortlets(pageRequestContext);
        }
        else {
            renderedPortlets.putAll(getPagePortletRequestBroker().renderPortlets(pageRequestContext));
        }
        
        // The page is handed on only through these request attributes, so the key names must match
        // whatever reads them.
        portalRequest.setAttribute("portletWindowBeans", renderedPortlets);
        portalRequest.setAttribute("pageBean", pageBean);
        
        return null;
    }
    
    
    private PagePortletRequestBroker getPagePortletRequestBroker() {
        return pagePortletRequestBrokerFactory.getPagePortletRequestBroker();
    }
    
    
    /**
     * Returns true when a secure portlet is requested over an insecure connection.
     */
    private boolean securityConflictExists(PortalContext portalContext, Portlet portletToCheck) throws PortletPersistenceException {

        // There is a conflict only when the request is not secure and the portlet type is secure.
        // Every branch below assigns the result, so the initial value is never returned.
        boolean valueToReturn = true;
        PortalRequest portalRequest = portalContext.getPortalRequest();
        boolean requestIsSecure = portalRequest.getRequest().isSecure();
        boolean portletIsSecure = portletToCheck.getPortletType().isSecure();

        if(!requestIsSecure && portletIsSecure) {
            valueToReturn = true;
        } else {
            valueToReturn = false;
        }

        return valueToReturn;
    }

    /**
     * Builds the layout bean only; no portlets are rendered. The bean is set on the underlying
     * servlet request, and a null page stores a null bean.
     */
    public void buildPageLayout(PortalContext portalContext, Page pageToBuild, Collection portletFilters) throws PageException {
        
        PageBean pageBean = buildPageBean(pageToBuild, portalContext.getCurrentUser(), portletFilters);
        portalContext.getPortalRequest().getRequest().setAttribute("pageBean", pageBean);
    }

    /**
     * This method uses the passed in page to construct a bean that can be used
     * to display its contents easily in the admin context.
     *
     * @param pageToBuild    The passed-in Page
     */
    public void buildPageLayout(AdminRequest request, Page pageToBuild, Collection portletfilters) throws PageException {

        PageBean pageBean = buildPageBean(pageToBuild);
        request.setAttribute("pageBean", pageBean);
    }
    
    PageBean buildPageBean(Page page, User user, Collection portletFilters) throws PageException {

        PageBean result = null;
        if (page != null) {

            boolean pageLocked = false;
            java.util.List dividerList = new ArrayList();
            UserModuleSet ums = page.getPageModuleSet().getUserModuleSet(user);
            // Lock state is read through the user's module set; without one the page counts as
            // unlocked.
            if (ums != null) {
                pageLocked = ums.getPageModuleSet().isPageLocked();
            }
            PageLayout layout = page.getPageLayout();
            boolean isColumnOriented = layout.getIsVerticallyOriented();
            boolean usesPercentageWidths = layout.usesRelativeWidths();

            dividerList = initDividers(layout, ums, portletFilters);

            result = new PageBeanImpl(page.getTitle(), pageLocked,
                    isColumnOriented, usesPercentageWidths, dividerList);
        }
        return result;
    }

    /**
     * This method initialized all the divider objects for a given layout.
     *
     * @param layout    The layout of the page, used to create the objects
     * @param ums    The UserModuleSet
     * @return List
     * @throws PageException
     */
    private List initDividers(PageLayout layout, UserModuleSet ums, Collection portletFilters) throws PageException {

        int numberOfDividers = layout.getDividerCount();
        java.util.List dividerList = new ArrayList(numberOfDividers);
        for (int counter = 0; counter < numberOfDividers; counter++) {
            dividerList.add(buildPageDividerBean(counter, layout, ums, portletFilters));
        }
        return dividerList;
    }

    /**
     * This method returns an PageDividerBean Object
     *
     * @param dividerID    The ID of the divider
     * @param layout    The layout associated with the page that the divider bean applies to.
     * @param ums    The UserModulSet
     * @return PageDividerBean
     * @throws PageException
     */
    private PageDividerBean buildPageDividerBean(int dividerID, PageLayout layout, UserModuleSet ums, Collection portletFilters) throws PageException {

        PageDividerBean result = null;

        int dividerWidth = layout.getDividerWidth(dividerID);
        java.util.List pagePanels = initPagePanels(dividerID, layout, ums, portletFilters);

        result = new PageDividerBeanImpl(dividerID, dividerWidth, pagePanels);

        return result;
    }

    /**
     * This method is responsible for instantiating a List object that will be used by the
     * PageDividerBean.
     *
     * @param dividerID     The ID of divider
     * @param layout    The layout that applies to this divider
     * @param ums    The UserModuleSet
     * @return List    List of objects that implement the PagePanelBean interface
     * @throws PageException
     */
    private List initPagePanels(int dividerID, PageLayout layout, UserModuleSet ums, Collection portletFilters) throws PageException {

        int numberOfPanels = layout.getCellCount(dividerID);
        java.util.List panelsList = new ArrayList(numberOfPanels);
        for (int counter = 0; counter < numberOfPanels; counter++) {
            panelsList.add(buildPagePanelBean(dividerID, counter, layout, ums, portletFilters));
        }
        return panelsList;

    }

    /**
     * This method is responsible for returning an object that implements the PagePanelBean interface.
     *
     * @param dividerID     The ID of the divider
     * @param cellID     The ID of the cell
     * @param layout    The layout associated with this cell
     * @param ums    The UserModuleSet
     * @return PagePanelBean
     * @throws PageException
     */
    private PagePanelBean buildPagePanelBean(int dividerID, int cellID, PageLayout layout, UserModuleSet ums, Collection portletFilters) throws PageException {

        String panelID = layout.getCellID(dividerID, cellID);
        String panelTitle = layout.getCellName(dividerID, cellID);
        int panelWidth = layout.getCellWidth(dividerID, cellID);
        int maximumPanelWidth = layout.getMaxModuleWidth(dividerID, cellID);
        boolean isPanelLocked = ums != null && ums.getPageModuleSet().isCellLocked(dividerID, cellID);

        java.util.List portletPlaceholders = initPortletPlaceholders(dividerID, cellID, ums, portletFilters);

        return new PagePanelBeanImpl(cellID, panelID, panelTitle, panelWidth, maximumPanelWidth, isPanelLocked, portletPlaceholders);
    }

    /**
     * This method returns a List object that contains the PortletPlaceHolderBeans for the given cell.
     *
     * @param dividerID    The ID of the divider
     * @param cellID     The ID of the cell that we are currrently dealing with
     * @param ums    The UserModuleSet
     * @return List
     */
    private List initPortletPlaceholders(int dividerID, int cellID, UserModuleSet ums, Collection portletFilters) {

        java.util.List portletPlaceholders = new LinkedList();
        // A null array means an empty cell and yields an empty list.
        String[] arrayOfPortlets = ums != null ? ums.getPortletUIDs(dividerID, cellID) : null;
        if (arrayOfPortlets != null) {
            PortletManager portletManager = PortletManager.getInstance();
            for (int counter = 0; counter < arrayOfPortlets.length; counter++) {

                try {
                    Portlet nextPortlet = (Portlet) portletManager.getObjectFromUID(arrayOfPortlets[counter]);

                    boolean portletAccepted = true;
                    Iterator portletFilterIterator = portletFilters.iterator();
                    while(portletFilterIterator.hasNext() && portletAccepted) {
                        PortletFilter portletFilter = (PortletFilter) portletFilterIterator.next();
                        portletAccepted = portletFilter.accept(nextPortlet);
                    }

                    if(portletAccepted) {
                        portletPlaceholders.add(buildPortletPlaceholderBean(counter, arrayOfPortlets[counter], ums));
                    }
                } catch(UIDException e) {
                    // Unloadable UIDs are logged and skipped; the cell keeps its other
                    // placeholders.
                    LOG.warning("Failed to retrieve porlet with UID, " + arrayOfPortlets[counter], e);
                }
            }
        }

        return portletPlaceholders;
    }

    /**
     * This method creates a PortletPlaceholderBean that reflects each portlet in the given cell.
     *
     * @param placeholderIndex    The index of the given portlet, used for ordering.
     * @param portletUID     The UID for the current portlet in the cell
     * @param ums    The UserModuleSet
     * @return PortletPlaceholderBean
     */
    private PortletPlaceholderBean buildPortletPlaceholderBean(int placeholderIndex, String portletUID, UserModuleSet ums) {
        boolean isPortletLocked = ums.getPageModuleSet().isPortletLocked(portletUID);
        return new PortletPlaceholderBeanImpl(placeholderIndex, portletUID, portletUID, isPortletLocked);
    }

    /**
     * This method uses the passed in page to construct a bean that can be used
     * to display its contents easily.
     *
     * @param page    The passed-in Page
     */
    private PageBean buildPageBean(Page page) throws PageException {

        PageBean result = null;
        if (page != null) {

            boolean pageLocked = false;
            java.util.List dividerList = new ArrayList();
            PageModuleSet pms = page.getPageModuleSet();
            pageLocked = pms.isPageLocked();

            PageLayout layout = page.getPageLayout();
            boolean isColumnOriented = layout.getIsVerticallyOriented();
            boolean usesPercentageWidth = layout.usesRelativeWidths();

            dividerList = initDividers(layout, pms);

            result = new PageBeanImpl(page.getTitle(), pageLocked,
                    isColumnOriented, usesPercentageWidth, dividerList);
        }
        return result;
    }

    /**
     * This method initialized all the divider objects for a given layout.
     *
     * @param layout    The layout of the page, used to create the objects
     * @return List
     * @throws PageException
     */
    private List initDividers(PageLayout layout, PageModuleSet pms) throws PageException {

        int numberOfDividers = layout.getDividerCount();
        java.util.List dividerList = new ArrayList(numberOfDividers);
        for (int counter = 0; counter < numberOfDividers; counter++) {
            dividerList.add(buildPageDividerBean(counter, layout, pms));
        }
        return dividerList;
    }

    /**
     * This method returns an PageDividerBean Object
     *
     * @param dividerID    The ID of the divider
     * @param layout    The layout associated with the page that the divider bean applies to.
     * @return PageDividerBean
     * @throws PageException
     */
    private PageDividerBean buildPageDividerBean(int dividerID, PageLayout layout, PageModuleSet pms) throws PageException {

        PageDividerBean result = null;

        int dividerWidth = layout.getDividerWidth(dividerID);
        java.util.List pagePanels = initPagePanels(dividerID, layout, pms);

        result = new PageDividerBeanImpl(dividerID, dividerWidth, pagePanels);

        return result;
    }

    /**
     * This method is responsible for instantiating a List object that will be used by the
     * PageDividerBean.
     *
     * @param dividerID     The ID of divider
     * @param layout    The layout that applies to this divider
     * @return List    List of objects that implement the PagePanelBean interface
     * @throws PageException
     */
    private List initPagePanels(int dividerID, PageLayout layout, PageModuleSet pms) throws PageException {

        int numberOfPanels = layout.getCellCount(dividerID);
        java.util.List panelsList = new ArrayList(numberOfPanels);
        for (int counter = 0; counter < numberOfPanels; counter++) {
            panelsList.add(buildPagePanelBean(dividerID, counter, layout, pms));
        }
        return panelsList;

    }

    /**
     * This method is responsible for returning an object that implements the PagePanelBean interface.
     *
     * @param dividerID     The ID of the divider
     * @param cellID     The ID of the cell
     * @param layout    The layout associated with this cell
     * @return PagePanelBean
     * @throws PageException
     */
    private PagePanelBean buildPagePanelBean(int dividerID, int cellID, PageLayout layout, PageModuleSet pms) throws PageException {

        String panelID = layout.getCellID(dividerID, cellID);
        String panelTitle = layout.getCellName(dividerID, cellID);
        int panelWidth = layout.getCellWidth(dividerID, cellID);
        int maximumPanelWidth = layout.getMaxModuleWidth(dividerID, cellID);
        boolean isPanelLocked = pms.isCellLocked(dividerID, cellID);

        java.util.List portletPlaceholders = initPortletPlaceholders(dividerID, cellID, pms);

        return new PagePanelBeanImpl(cellID, panelID, panelTitle, panelWidth, maximumPanelWidth, isPanelLocked, portletPlaceholders);
    }

    /**
     * This method returns a List object that contains the PortletPlaceHolderBeans for the given cell.
     *
     * @param dividerID    The ID of the divider
     * @param cellID     The ID of the cell that we are currrently dealing with
     * @return List
     */
    private List initPortletPlaceholders(int dividerID, int cellID, PageModuleSet pms) {

        java.util.List portletPlaceholders = new ArrayList();
        String[] arrayOfPortlets = pms.getPortletUIDs(dividerID, cellID);
        if (arrayOfPortlets != null) {
            // Presized to the stored UID count, which is the upper bound once missing portlets are
            // dropped.
            portletPlaceholders = new ArrayList(arrayOfPortlets.length);
            for (int counter = 0; counter < arrayOfPortlets.length; counter++) {
                // Existence is checked through the UID registry without loading the portlet.
                // Missing UIDs are dropped, and the remaining ones keep their original array
                // index.
                if (doesPortletExist(arrayOfPortlets[counter])) {
                    portletPlaceholders.add(buildPortletPlaceholderBean(counter, arrayOfPortlets[counter], pms));
                }
            }
        }

        return portletPlaceholders;
    }

    /**
     * This method creates a PortletPlaceholderBean that reflects each portlet in the given cell.
     *
     * @param placeholderIndex    The index of the given portlet, used for ordering.
     * @param portletUID     The UID for the current portlet in the cell
     * @return PortletPlaceholderBean
     */
    private PortletPlaceholderBean buildPortletPlaceholderBean(int placeholderIndex, String portletUID, PageModuleSet pms) {
        boolean isPortletLocked = pms.isPortletLocked(portletUID);
        return new PortletPlaceholderBeanImpl(placeholderIndex, portletUID, portletUID, isPortletLocked);
    }

    /**
     * This method will check to see if the given portlet exists.
     *
     * @param uid
     * @return boolean true if it exists; false if it does not exist
     */
    private boolean doesPortletExist(String uid) {

        // Stays false when the registry throws or reports no type, so a failed lookup counts as a
        // missing portlet.
        boolean result = false;
        try {
            if (null == UIDRegistry.getInstance().getTypeFromUID(uid)) {
                result = false;
            } else {
                result = true;
            }
        } catch (UIDException e) {
        }
        return result;
    }

    /**
     * Loads the class with the given name.
     *
     * @param clsname    The name of the class to be loaded
     * @return Class
     */
    static Class loadClass(String clsname) {

        // ClassNotFoundException is rethrown as NoClassDefFoundError, an Error, so the static
        // logger initializer that calls this needs no checked-exception handling.
        Class result = null;
        try {
            result = Class.forName(clsname);
        } catch (java.lang.ClassNotFoundException classexcep) {
            throw new java.lang.NoClassDefFoundError(classexcep.getMessage());
        }
        return result;
    }
    
    /**
     * Holds the Class given to the logger; it is filled on first use in the LOG initializer.
     */
    static Class pageBuilderImplClass;
    
    /**
     * Records where a portlet sits: dividerLocation and panelLocation are the divider and cell
     * loop indices from buildPage. As a non-static inner class, each instance also refers to the
     * enclosing builder.
     */
    private class PagePortletEntryImpl implements PagePortletEntry {
        private int dividerLocation;
        private int panelLocation;
        private Portlet portlet;
        private String uid;
        
        
        private PagePortletEntryImpl(String uid, Portlet portlet, int dividerLocation, int panelLocation) {
            this.uid = uid; 
            this.portlet = portlet; 
            this.dividerLocation = dividerLocation;
            this.panelLocation = panelLocation;
        }
        
        public String getUID() {
            return this.uid;
        }
        
        public Portlet getPortlet() {
            return this.portlet;
        }
        
        public int getDividerLocation() {
            return this.dividerLocation;
        }
        
        public int getPanelLocation() {
            return this.panelLocation;
        }
    }
    
    
    /**
     * Read-only view handed to the request broker. It stores the caller's map itself, so later
     * changes to that map would be visible here.
     */
    private class PageRequestContextImpl implements PageRequestContext {
        private final Page page;
        private final PortalContext portalContext;
        private final Map pagePortletEntries;
        
        
        private PageRequestContextImpl(Page page, PortalContext portalContext, Map pagePortletEntries) {
            this.page = page; 
            this.portalContext = portalContext; 
            this.pagePortletEntries = pagePortletEntries;
        }
        
        
        /**
         * @see com.ixrotia.page.website.external.PageRequestContext#getPage()
         */
        public Page getPage() {
            return this.page;
        }
        
        
        /**
         * @see com.ixrotia.page.website.external.PageRequestContext#getPortalContext()
         */
        public PortalContext getPortalContext() {
            return this.portalContext;
        }
        

        /**
         * Iterates the values of a HashMap, so the order is unspecified and is not page order.
         * Callers must use the divider and panel location of each entry.
         */
        public Iterator getPagePortletEntries() {
            return this.pagePortletEntries.values().iterator();
        }
        
        
        /**
         * Fails with IllegalArgumentException instead of returning null, for both a null portlet
         * and a portlet with no entry. The lookup relies on the Portlet's equals and hashCode.
         */
        public PagePortletEntry getPagePortletEntry(Portlet portlet) {
            if(portlet == null) { 
                throw new IllegalArgumentException("Portlet cannot be null"); 
            }

            if(!pagePortletEntries.containsKey(portlet)) { 
                throw new IllegalArgumentException("Portlet does not have an entry on this page."); 
            }
            
            return (PagePortletEntry)this.pagePortletEntries.get(portlet);
        }
    }
}
