/*
 * Fills a PortalInfo from the current portal context. init reads the current user and turns each
 * menu item that has a page into a PortalNode holding the portlets placed on that page for that
 * user. It then builds per-node arrays of portlet IDs and titles whose indexes follow the node
 * order. getPortlets walks a page's layout cell by cell and resolves each portlet UID through a
 * portlet manager. setCurrentPageInfo records the selected menu item, and getAllUsers reads
 * non-guest users from a database table over a pooled JDBC connection. Exceptions in init and
 * getAllUsers are logged rather than thrown.
 */
package com.nortafen.hef.portal;

import com.ixrotia.common.website.MenuItemNode;
import com.ixrotia.common.website.MenuItemUtils;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageLayout;
import com.ixrotia.page.UserModuleSet;
import com.ixrotia.site.Site;
import com.ixrotia.user.User;
import com.garderen.portal.util.WebUtils;
import com.garderen.portal.website.enduser.PortalContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VignettePortalInfo extends PortalInfo {

        /**
         * isWelcomePage compares the selected menu title against this exactly, with case counted.
         */
        private static String WELCOME_TITLE = "Welcome";

        /**
         * Taken from the context in init; only its DNS name is passed on, as the site ID.
         */
        private Site site;

        private static Logger mLogger = Logger.getLogger(VignettePortalInfo.class.getName());

        /**
         * Set at the end of init even when init stopped on an exception, so isInitialized tells
         * that init ran, not that it succeeded.
         */
        private boolean initialized = false;

        public VignettePortalInfo() {
        }

        public VignettePortalInfo(PortalContext portalContext) {
                init(portalContext);
        }

        /**
         * With init false, only the selected node ID is set, and the user, nodes and portlets wait
         * for a later init call.
         */
        public VignettePortalInfo(PortalContext portalContext, boolean init) {
                if (init) {
                        init(portalContext);
                }
                setCurrentPageInfo(portalContext);
        }

        public static boolean isWelcomePage(PortalContext portalContext) {
                MenuItemNode min = MenuItemUtils.getSelectedMenuItemNode(portalContext);
                // Putting the constant first makes a null title return false.
                return WELCOME_TITLE.equals(min.getTitle());
        }

        public void init(PortalContext portalContext) {
                long t0 = System.currentTimeMillis();
                try {
                        User user = portalContext.getCurrentUser();
                        String userId = (String) user.getProperty("logon");
                        String firstname = (String) user.getProperty("firstname");
                        String lastname = (String) user.getProperty("lastname");
                        String middlename = (String) user.getProperty("middlename");
                        user.getDisplayName();

                        // PortalUser takes the middle name before the last name, unlike the order
                        // the properties are read above.
                        setCurrentUser(new PortalUser(userId, firstname, middlename, lastname));

                        List menuItems = MenuItemUtils.getAllNodes(portalContext);

                        // A zero-length array used as a type hint for toArray, which allocates a
                        // new array sized to the list when the list is not empty.
                        PortalNode[] nodes = new PortalNode[0];
                        // Keeps nodes in menu order so that index i of the arrays built below
                        // matches the i-th node.
                        Vector list = new Vector();

                        // for each menu item that has a page
                        for (Iterator iter = menuItems.iterator(); iter.hasNext(); ) {

                                MenuItemNode min = (MenuItemNode)iter.next();
                                Page page = min.getPage();

                                // Menu items without a page are skipped, so node indexes need not
                                // match menu item positions.
                                if (null != page) {
                                        String title = WebUtils.xmlEntitiesToChars(min.getTitle());
                                        PortalNode pn = new PortalNode(min.getID(), title, min.getHref());
                                        pn.setPortlets(getPortlets(portalContext, page));
                                        // Each node is registered with the base class through
                                        // addNode and also kept in the local list used to build
                                        // the arrays.
                                        addNode(pn);
                                        list.add(pn);
                                }
                        }

                        site = portalContext.getCurrentSite();
                        if (site != null) {
                                setSiteId(site.getDNSName());
                        }

                        String modules[][] = null;
                        String moduleIds[][] = null;

                        nodes = (PortalNode[])list.toArray(nodes);

                        // When no menu item has a page, the ID and title arrays are never set
                        // here.
                        if ((nodes != null) && (nodes.length > 0)) {

                                modules = new String[nodes.length][];
                                moduleIds = new String[nodes.length][];

                                // Example: with node A holding portlets p1 and p2 and node B
                                // holding none, moduleIds becomes {{p1 id, p2 id}, null} and
                                // modules becomes {{p1 title, p2 title}, null}. A node without
                                // portlets leaves a null row rather than an empty one.
                                for (int i = 0; i < nodes.length; i++) {
                                        PortletId[] pids = new PortletId[0];
                                        pids = (PortletId[])nodes[i].getPortlets().toArray(pids);

                                        if ((pids != null) && (pids.length > 0)) {
                                                String[] ids = new String[pids.length];
                                                String[] titles = new String[pids.length];
                                                for (int j = 0; j < pids.length; j++) {

                                                        ids[j] = pids[j].getId();
                                                        titles[j] = pids[j].getTitle();
                                                }

                                                modules[i] = titles;
                                                moduleIds[i] = ids;
                                        }
                                }

                                setPortletIds(moduleIds);
                                setPortletTitles(modules);
                        }

                        // The full portlet list comes from the manager without reference to this
                        // user or to the pages found above.
                        setPortlets(getAllPortlets());
                } catch (Exception e) {
                        mLogger.log(Level.SEVERE, "Failure getting portal info.", e);
                }

                long t1 = System.currentTimeMillis();
                initialized = true;
                // Logged at FINE, so it appears only when that level is enabled for this logger.
                mLogger.fine("dt = " + (t1 - t0) + " ms");
        }


        /**
         * Walks dividers in order, then the cells of each divider, then the UIDs of each cell, so
         * the result follows layout order. Cells with no UID array and UIDs the manager cannot
         * resolve are skipped, and a UID placed twice is added twice.
         */
        protected Collection getPortlets(PortalContext portalContext, Page page) throws Exception {

                List portletList = new ArrayList();

                PageLayout pageLayout = page.getPageLayout();
                // The module set is chosen for the current user, so portlet placement on the same
                // page can differ per user.
                UserModuleSet userModuleSet = page.getPageModuleSet().getUserModuleSet(portalContext.getCurrentUser());

                VignettePortletManager vPortletManager = new VignettePortletManager();

                String[] modStringIds = null;
                for (int div = 0, divCount = pageLayout.getDividerCount(); div < divCount; div++) {

                        for (int cell = 0, cellCount = pageLayout.getCellCount(div); cell < cellCount; cell++) {

                                modStringIds = userModuleSet.getPortletUIDs(div, cell);
                                if (null != modStringIds) {

                                        for (int mod = 0; mod < modStringIds.length; mod++) {

                                                PortletId portletId = vPortletManager.getPortlet(modStringIds[mod]);
                                                if (null != portletId) {

                                                        portletList.add(portletId);
                                                }
                                        }
                                }
                        }
                }

                return portletList;
        }


        protected Collection getAllPortlets() throws Exception {

                VignettePortletManager vPortletManager = new VignettePortletManager();
                return vPortletManager.getAllPortlets();
        }

        /**
         * Prints each page node's title with its portlet titles to standard out.
         */
        public void junk() {

                List nodes = getPageNodes();

                PortalNode node = null;
                PortletId portlet = null;

                for (Iterator iter = nodes.iterator(); iter.hasNext(); ) {
                        node = (PortalNode)iter.next();
                        Collection portlets = node.getPortlets();
                        for (Iterator iterator = portlets.iterator(); iterator.hasNext(); ) {
                                portlet = (PortletId)iterator.next();
                                System.out.println(node.getTitle() + "  " + portlet.getTitle());
                        }
                }
        }


        protected void setCurrentPageInfo(PortalContext portalContext) {

                // The selected menu item must not be null, since its ID is read without a check.
                MenuItemNode node = MenuItemUtils.getSelectedMenuItemNode(portalContext);
                setCurrentNodeId(node.getID());
        }


        public boolean isInitialized() {
                return initialized;
        }

        /**
         * Returns a table keyed by user_name, so duplicate names keep only the last row read. Rows
         * come ordered by last name, but a Hashtable keeps no order. A failed query returns the
         * rows read before the failure. A missing connection returns an empty table.
         */
        public Hashtable getAllUsers()
        {
                mLogger.log(Level.INFO, "start getting all portal user from eps database in VignettePortalInfo class....");

                Connection conn = getEPSConnection();
                Statement statement = null;
                Hashtable ht = new Hashtable();

                if (conn != null)
                {
                        try
                        {
                                statement = conn.createStatement();

                                // Leaves out the guest account by its unique_id.
                                ResultSet rs = statement.executeQuery("select user_name, first_name, middle_name, last_name from Users where unique_id <> 'epi:user.guest' order by last_name");

                                PortalUser user = null;

                                while (rs.next())
                                {
                                        String userId = rs.getString("user_name");
                                        String fname = rs.getString("first_name");
                                        String mname = rs.getString("middle_name");
                                        String lname = rs.getString("last_name");

                                        user = new PortalUser(userId, fname, mname, lname);

                                        ht.put(userId, user);
                                }

                                // On the failure path, closing the statement in the finally block
                                // also closes its current result set under JDBC.
                                rs.close();
                        }
                        catch (Exception ex)
                        {
                                mLogger.log(Level.SEVERE, "Exceptions have been caught in HPPDataObject getAllUsers() " + ex.getLocalizedMessage(), ex);
                        }
                        finally
                        {
                                // Close failures are ignored so they cannot replace the returned
                                // table or a query error that was already logged.
                                try
                                {
                                        if (statement != null) {
                                                statement.close();
                                        }
                                        if (conn != null) {
                                                conn.close();
                                        }
                                }
                                catch (Exception e)
                                {
                                }
                        }
                }
                else
                {
                        mLogger.log(Level.WARNING, "JDBC Connection for eps database is null!!");
                }

                mLogger.log(Level.INFO, "finish getting all portal user from eps database from VignettePortalInfo class");
                return ht;
        }

        /**
         * Obtain connection from Vignette's Default Connection Pool.
         * @return Connection
         */
        protected Connection getEPSConnection()
        {
                Connection conn = null;
                try
                {
                        // On an exception this returns null, which getAllUsers logs as a warning
                        // before returning an empty table.
                        conn = ConnectionPoolManager.getDefaultPool().getConnection();
                }
                catch(Exception ex)
                {
                        mLogger.log(Level.SEVERE, "Exception has been caught in VignettePortalInfo getConnection() method: " + ex.getLocalizedMessage(), ex);
                }
                return conn;
        }

}
