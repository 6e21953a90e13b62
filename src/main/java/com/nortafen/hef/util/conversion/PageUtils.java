/*
 * Maps page ids stored in users' portal settings onto titles of current portal pages through a
 * two-step form. getHtmlTable lists old page ids read from a database table, each with a hidden
 * pageid field and a dropdown of current page titles, preselecting the title that page.xml pairs
 * with that id. doView reads the submitted pageid and selectedNewPage arrays, which pair by
 * position, and convert rewrites matching target and target_page properties under every user's
 * bean folders. The instance field comment carries state between the two steps: doView sets it to
 * the prompt or to the conversion report, and getHtmlTable draws the form only while it still
 * holds the prompt.
 */
package com.nortafen.hef.util.conversion;

import com.ixrotia.common.website.MenuItemNode;
import com.ixrotia.common.website.MenuItemUtils;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.portal.HPPModule;
import com.nortafen.hef.portal.PortalModuleBean;
import com.nortafen.hef.portal.PortalModuleException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/*
 * Utility module that rewrites the old page ids stored in the users' bean
 * settings of the MetaStore to the new page titles chosen in the form.
 */
public class PageUtils extends HPPModule {

    /**
     * Holds the class whose name the logger uses; it is filled on first use in the next line.
     */
    static Class hppPatientModuleClass;
    /**
     * The logger is named after HPPPatientModule rather than this class; classForName turns a
     * missing class into NoClassDefFoundError, which would fail initialization of this class.
     */
    private static Logger mLogger = Logger.getLogger(hppPatientModuleClass == null ? (hppPatientModuleClass = classForName("com.nortafen.hef.portal.HPPPatientModule")).getName(): hppPatientModuleClass.getName());
    /**
     * Qualified form element name, reassigned from getQName on every doView call.
     */
    public String FORM_ELEMENT_NAME;
    /**
     * Messages shown by getHtmlTable; after a doView without a submission it holds exactly
     * initComment, after one it holds the conversion report. It belongs to the instance, not to a
     * single request.
     */
    private StringBuffer comment = new StringBuffer();
    /**
     * Static cache of the page.xml entries, shared by all instances; null until first loaded, and
     * set back to null whenever a load fails, so the next lookup retries the file.
     */
    private static PortalPage[] ppages;
    /**
     * getHtmlTable compares comment to this exact string with equals to decide whether to draw the
     * form.
     */
    private final static String initComment = "\nPlease make selection from the dropdown boxes to convert the pages.<br>";
    /**
     * Keys looked up in the properties file to build the JDBC connection.
     */
    protected static String defaultDriverPropertyName = "default.db.driver";
    protected static String defaultDBURLPropertyName = "default.db.url";
    protected static String defaultDBUserPropertyName = "default.db.user";
    protected static String defaultDBPasswordPropertyName = "default.db.password";
    /**
     * Properties file read on each getConnection call; setPropertyFileName replaces it for this
     * instance only.
     */
    private String epicPropertyFileName = "c:\\hpp81481\\eps\\config\\properties.txt";
    /**
     * Filled by obtainProperties; a value stays from an earlier read when a later file lacks the
     * key or cannot be read.
     */
    private String dbDriver = null;
    private String dbURL = null;
    private String dbUser = null;
    private String dbPass = null;

    public PageUtils(PortalModuleBean bean, PortalPageContext context, String jspFilename) {
        super(bean, context, jspFilename);
    }

    public String getPropertyFileName() {
        return epicPropertyFileName;
    }

    public void setPropertyFileName(String p) {
        epicPropertyFileName = p;
    }

    /**
     * Both request arrays must be present and non-empty for a conversion to run; otherwise comment
     * is reset to the prompt so the next getHtmlTable draws the form.
     */
    public void doView(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException {
        FORM_ELEMENT_NAME = getQName("PageConversion");
        comment = new StringBuffer();
        // One entry per table row from getHtmlTable: pageid comes from the hidden field and
        // selectedNewPage from the dropdown, paired by position.
        String[] page_ids = request.getParameterValues("pageid");
        String[] page_urls = request.getParameterValues("selectedNewPage");
        Enumeration pages = null;

        // Prints every page title between asterisks on standard output so leading or trailing
        // spaces show; nothing here affects the result.
        pages = PageManager.getInstance().getPages();
        while (pages.hasMoreElements()) {
            Page page = (Page) pages.nextElement();

            System.out.println("Page name = *" + page.getTitle() + "*");
        }

        if ((page_ids != null) && (page_ids.length > 0) && (page_urls != null) && (page_urls.length > 0)) {
            convert(page_ids, page_urls);
        } else {
            comment.append(initComment);
        }
    }

    /**
     * Command-line check that prints each page.xml entry; it also fills the static cache as a side
     * effect of getPagesFromXML.
     */
    public static void main(String[] args) {
        PortalPage[] pages = PageUtils.getPagesFromXML("page.xml");

        if ((pages != null) && (pages.length > 0)) {
            for (int i = 0; i < pages.length; i++) {
                System.out.println("Page[" + i + "] ID = " + pages[i].getId());
                System.out.println("Page[" + i + "] Name = " + pages[i].getName());
                System.out.println("Page[" + i + "] Match Name = " + pages[i].getMatchName());
                System.out.println("Page[" + i + "] Description = " + pages[i].getDescription());
            }
        }
    }

    private void convert(String[] old_page_ids, String[] urls) {
        try {
            // Cleared so the report holds only this run; a run with no rewrite falls through to
            // the no-match message below.
            comment = new StringBuffer();

            // A missing folder at the users, beans or portalColumn level just skips that branch
            // rather than failing.
            MetaStoreFolder root = MetaStore.getDefaultMetaStoreRootFolder();

            if (root != null) {
                MetaStoreFolder user = root.getFolder("users");

                if (user != null) {
                    MetaStoreFolder[] user_folders = user.getChildFolders();

                    if ((user_folders != null) && (user_folders.length > 0)) {
                        for (int i = 0; i < user_folders.length; i++) {
                            MetaStoreFolder bean = user_folders[i].getFolder("beans");

                            if (bean != null) {
                                MetaStoreFolder[] bean_folders = bean.getChildFolders();

                                if ((bean_folders != null) && (bean_folders.length > 0)) {
                                    for (int j = 0; j < bean_folders.length; j++) {
                                        MetaStoreFolder column = bean_folders[j].getFolder("portalColumn");

                                        if (column != null) {
                                            MetaStoreFolder[] column_folders = column.getChildFolders();

                                            if ((column_folders != null) && (column_folders.length > 0)) {
                                                for (int k = 0; k < column_folders.length; k++) {
                                                    String target = column_folders[k].getProperty("target");

                                                    if ((target != null) && !target.trim().equals("")) {
                                                        boolean found = false;

                                                        // old_page_ids[m] and urls[m] pair by position; if
                                                        // urls is shorter, the index error lands in the
                                                        // catch below and is reported as a conversion error.
                                                        // The first matching pair wins.
                                                        for (int m = 0; m < old_page_ids.length; m++) {
                                                            // An empty url means the row was left on the
                                                            // placeholder option, so that id is left unchanged.
                                                            if (target.equalsIgnoreCase(old_page_ids[m]) && !urls[m].equals("")) {
                                                                column_folders[k].setProperty("target", urls[m]);
                                                                comment.append("Convert old page id '" + target +
                                                                    "' of page " + getOldPageName(old_page_ids[m]) +
                                                                    " to new format of page id of Vignatte Portal Server.<br>");
                                                                found = true;

                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Each bean folder is also checked for a settings
                                        // target_page, whether or not it had a portalColumn.
                                        MetaStoreFolder settings = bean_folders[j].getFolder("settings");

                                        if (settings != null) {
                                            String target = settings.getProperty("target_page");

                                            if ((target != null) && !target.trim().equals("")) {
                                                boolean found = false;

                                                for (int m = 0; m < old_page_ids.length; m++) {
                                                    if (target.equalsIgnoreCase(old_page_ids[m]) && !urls[m].equals("")) {
                                                        settings.setProperty("target_page", urls[m]);
                                                        comment.append("Convert old target page id '" + target +
                                                            "' of page " + getOldPageName(old_page_ids[m]) +
                                                            " to new format of page id of Vignatte Portal Server.<br>");
                                                        found = true;

                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Only a run with no rewrite leaves comment empty at this point.
            if (comment.toString().trim().equals("")) {
                comment.append("\nThere is no match found for pages.<br>");
            }
        } catch (Exception e) {
            e.printStackTrace();
            comment.append("\nError during page conversion: " + e.getLocalizedMessage() + "<br>");
        }
    }

    /** The name that the page map gives the old page id, or the id when the map has none. */
    private static String getOldPageName(String id) {
        // Loads page.xml lazily; if the load fails the loop below is skipped and the raw id is
        // returned.
        if (ppages == null) {
            ppages = getPagesFromXML("page.xml");
        }

        for (int i = 0; (ppages != null) && (i < ppages.length); i++) {
            // Stored ids are trimmed before a case-insensitive compare; the argument itself is not
            // trimmed.
            if (ppages[i].getId().trim().equalsIgnoreCase(id)) {
                return ppages[i].getName();
            }
        }

        return id;
    }

    /**
     * Reads the page elements of filename in the config directory into PortalPage objects, in
     * document order. Each element needs name, id, defaultmatch and description children; a
     * missing one throws inside the try, so the whole result becomes null, as it does for an
     * unreadable or malformed file.
     */
    public static PortalPage[] getPagesFromXML(String filename) {
        String configDirName = System.getProperty("horizonwp.config");
        PortalPage[] pages = null;

        // Without the horizonwp.config system property a fixed local directory is used.
        if (configDirName == null) {
            System.out.println("Not initialized.  Property horizonwp.config is not set.");
            configDirName = "c:\\hfn91\\config";
        }

        try {
            SAXBuilder builder = new SAXBuilder();
            Document doc = builder.build(new File(configDirName, filename));
            Element root = doc.getRootElement();
            List pageList = root.getChildren("page");
            Iterator i = pageList.iterator();
            pages = new PortalPage[pageList.size()];

            int index = 0;
            while (i.hasNext()) {
                Element page = (Element) i.next();
                PortalPage ppage = new PortalPage();
                ppage.setName(page.getChild("name").getText());
                ppage.setId(page.getChild("id").getText());
                ppage.setMatchName(page.getChild("defaultmatch").getText());
                ppage.setDescription(page.getChild("description").getText());
                pages[index] = ppage;
                System.out.println("Old page ID = *" + ppage.getId() + "*");
                System.out.println("Old page match name = *" + ppage.getMatchName() + "*");
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            pages = null;
        }

        // Always overwrites the static cache, with null on failure too, so a call from anywhere
        // refreshes what getOldPageName and the selection builders see.
        ppages = pages;

        return pages;
    }

    /**
     * Returns only the top-level menu nodes from MenuItemUtils, in list order, or null when the
     * lookup throws or yields none; callers must check for null rather than for an empty array.
     */
    public static MenuItemNode[] getVignettePages(PageContext pageContext) {
        List menuItems = null;
        Page[] targetPages = new Page[0];
        MenuItemNode[] tabNodes = new MenuItemNode[0];

        System.out.println("Page Context = null ? " + (pageContext == null));

        try {
            menuItems = MenuItemUtils.getAllNodes(pageContext);
        } catch (Exception ex) {
            System.out.println("Exceptions occured when trying to get MenuItems " + ex.getLocalizedMessage());
            menuItems = null;
            ex.printStackTrace();
        }

        if (menuItems != null) {
            Iterator iter = menuItems.iterator();
            Vector pages = new Vector();
            Vector nodes = new Vector();

            while (iter.hasNext()) {
                MenuItemNode min = (MenuItemNode) iter.next();

                // Level 0 keeps the top entries and drops nested ones.
                if (min.getLevel() == 0) {
                    pages.addElement(min.getPage());
                    nodes.addElement(min);
                }
            }

            if ((pages != null) && (pages.size() > 0)) {
                targetPages = (Page[]) pages.toArray(targetPages);
            } else {
                targetPages = null;
            }

            if ((nodes != null) && (nodes.size() > 0)) {
                tabNodes = (MenuItemNode[]) nodes.toArray(tabNodes);
            } else {
                tabNodes = null;
            }
        } else {
            tabNodes = null;
        }

        return tabNodes;
    }

    /**
     * Draws the form only while comment equals initComment and the database returned at least one
     * old page id; in every other case it shows comment in a single cell, which after a submission
     * is the conversion report.
     */
    public String getHtmlTable(PageContext context) {
        // Old ids come from the Page table, not from page.xml; each entry's name equals its id.
        PortalPage[] pages = getOldPageNames();

        StringBuffer bf = new StringBuffer();

        // The prompt text goes above the table only in the first step.
        if (comment.toString().equals(initComment)) {
            bf.append(comment.toString());
            bf.append("\n<p>");
            bf.append("\n<p>");
        }

        bf.append("\n<table border=0 align=left>");

        if ((pages != null) && (pages.length > 0) && comment.toString().equals(initComment)) {
            bf.append("\n<tr>");
            bf.append("\n<th width=\"10%\"  align=left>");
            bf.append("\n</th>");
            bf.append("\n<th align=left style=\"border-width:0px 0px 1px 0px; border-style: solid; border-color: #000000;\">Page Name in 8.1 or 7.4 ");
            bf.append("\n</th>");
            bf.append("\n<th align=left style=\"border-width:0px 0px 1px 0px; border-style: solid; border-color: #000000;\">Page Name in 9.1");
            bf.append("\n</th>");
            bf.append("\n</tr>");

            // Each row emits one hidden pageid and the dropdown from getPageSelection; the browser
            // submits them in row order, which doView relies on to pair them.
            for (int i = 0; i < pages.length; i++) {
                // The match passed is the old page id, since getOldPageNames sets name to page_id.
                String selection = getPageSelection(pages[i].getName());
                bf.append("\n<tr>");
                bf.append("\n<td>");
                bf.append("\n</td>");
                bf.append("\n<td>" + pages[i].getName());
                bf.append("\n<input type=hidden name=pageid value=" + pages[i].getId() + ">");
                bf.append("\n</td>");
                bf.append("\n<td>" + selection);
                bf.append("\n</td>");
                bf.append("\n</tr>");
            }

            // Row with the submit button
            bf.append("\n<tr>");
            bf.append("\n<td>");
            bf.append("\n</td>");
            bf.append("\n<td>");
            bf.append("\n</td>");
            bf.append("\n<td>");
            bf.append("\n<input type=submit value=\"Convert\">");
            bf.append("\n</td>");
            bf.append("\n</tr>");
        } else {
            // Result or message branch: comment is written as raw HTML, so the messages carry
            // their own br tags.
            bf.append("\n<tr>");
            bf.append("\n<td>");
            bf.append(comment.toString());
            bf.append("\n</tr>");
            bf.append("\n</td>");
        }

        bf.append("\n</table>");

        return bf.toString();
    }

    /**
     * Builds a selectedNewPage dropdown of top-level menu titles, marking every title that equals
     * match ignoring case once the title is trimmed; returns an empty string when no nodes are
     * found.
     */
    private static String getMenuItemNodeSelection(PageContext context, String match) {
        StringBuffer bf = new StringBuffer();
        MenuItemNode[] tabNodes = getVignettePages(context);

        if (tabNodes != null) {
            bf.append("\n<select name=\"selectedNewPage\">");
            bf.append("\n<option value=\"\">Select a page to match</option>");

            String selected = "";

            for (int i = 0; i < tabNodes.length; i++) {
                if (tabNodes[i].getTitle().trim().equalsIgnoreCase(match)) {
                    selected = "selected";
                } else {
                    selected = "";
                }

                bf.append("\n<option value=\"" + tabNodes[i].getTitle() + "\" " + selected + ">" +
                    tabNodes[i].getTitle() + "</option>");
            }

            bf.append("\n</select>");
        }

        return bf.toString();
    }

    /**
     * Builds a dropdown from the page.xml default match names, skipping blank ones, with the match
     * name as both option value and label; every entry whose trimmed match name equals match
     * ignoring case is marked selected.
     */
    private static String getPortalPageSelection(String match) {
        if (ppages == null) {
            ppages = getPagesFromXML("page.xml");
        }

        StringBuffer bf = new StringBuffer();

        if (ppages != null) {
            bf.append("\n<select name=\"selectedNewPage\">");
            bf.append("\n<option value=\"\">Select a page to match</option>");

            String selected = "";

            for (int i = 0; i < ppages.length; i++) {
                if (ppages[i].getMatchName().trim().equalsIgnoreCase(match)) {
                    selected = "selected";
                } else {
                    selected = "";
                }

                if (!ppages[i].getMatchName().trim().equals("")) {
                    bf.append("\n<option value=\"" + ppages[i].getMatchName() + "\" " + selected + ">" +
                        ppages[i].getMatchName() + "</option>");
                }
            }

            bf.append("\n</select>");
        }

        return bf.toString();
    }

    /**
     * Lists every current page title as an option and preselects the first one whose trimmed title
     * equals the trimmed defaultmatch that page.xml gives for the old id match. Example: for match
     * "home1" and a page.xml entry with id "HOME1" and defaultmatch "Home", the option titled
     * "Home" is marked selected. Returns an empty string when PageManager has no pages.
     */
    private String getPageSelection(String match) {
        if (ppages == null) {
            ppages = getPagesFromXML("page.xml");
        }

        StringBuffer bf = new StringBuffer();
        Vector newPages = getAllPages();

        if (newPages.size() > 0) {
            bf.append("\n<select name=\"selectedNewPage\">");
            bf.append("\n<option value=\"\">Select a page to match</option>");

            // Once set, no later option is selected, so at most one option carries the mark even
            // when titles repeat.
            boolean found = false;

            for (int i = 0; i < newPages.size(); i++) {
                String selected = "";

                if ((ppages != null) && (ppages.length > 0) && !found) {
                    for (int j = 0; j < ppages.length; j++) {
                        if (ppages[j].getId().trim().equalsIgnoreCase(match)) {
                            // Unlike the id test, this title compare is case-sensitive.
                            if (((Page) newPages.get(i)).getTitle().trim().equals(ppages[j].getMatchName().trim())) {
                                selected = "selected";
                                found = true;

                                break;
                            }
                        }
                    }
                }

                // The option value is the page title, which convert writes into the stored target.
                bf.append("\n<option value=\"" + ((Page) newPages.get(i)).getTitle() + "\" " + selected + ">" +
                    ((Page) newPages.get(i)).getTitle() + "</option>");
            }

            bf.append("\n</select>");
        }

        return bf.toString();
    }

    /**
     * Copies PageManager's page enumeration into a Vector in the order it is returned, so callers
     * can index it and read its size.
     */
    private Vector getAllPages() {
        Vector vp = new Vector();
        Enumeration pages = PageManager.getInstance().getPages();

        while (pages.hasMoreElements()) {
            Page p = (Page) pages.nextElement();
            vp.add(p);
        }

        return vp;
    }

    /**
     * Collects the distinct non-blank target values of every portalColumn child in all users'
     * beans, in first-seen order, and wraps each in a PortalPage whose id and name are both the
     * raw value. Settings target_page values are not gathered. Returns null when nothing is found;
     * duplicates are found with case-sensitive equals, so "Home" and "HOME" both appear.
     */
    private PortalPage[] getOldTargetPages() {
        Vector vtp = new Vector();
        PortalPage[] pages = null;

        MetaStoreFolder root = MetaStore.getDefaultMetaStoreRootFolder();

        if (root != null) {
            MetaStoreFolder user = root.getFolder("users");

            if (user != null) {
                MetaStoreFolder[] user_folders = user.getChildFolders();

                if ((user_folders != null) && (user_folders.length > 0)) {
                    for (int i = 0; i < user_folders.length; i++) {
                        MetaStoreFolder bean = user_folders[i].getFolder("beans");

                        if (bean != null) {
                            MetaStoreFolder[] bean_folders = bean.getChildFolders();

                            if ((bean_folders != null) && (bean_folders.length > 0)) {
                                for (int j = 0; j < bean_folders.length; j++) {
                                    MetaStoreFolder column = bean_folders[j].getFolder("portalColumn");

                                    if (column != null) {
                                        MetaStoreFolder[] column_folders = column.getChildFolders();

                                        if ((column_folders != null) && (column_folders.length > 0)) {
                                            for (int k = 0; k < column_folders.length; k++) {
                                                String target = column_folders[k].getProperty("target");

                                                if ((target != null) && !target.trim().equals("")) {
                                                    if (!vtp.contains(target)) {
                                                        vtp.add(target);
                                                        System.out.println("target = " + target);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (vtp.size() > 0) {
            pages = new PortalPage[vtp.size()];

            for (int i = 0; i < vtp.size(); i++) {
                pages[i] = new PortalPage();
                pages[i].setId((String) vtp.get(i));
                pages[i].setDescription(null);
                pages[i].setName((String) vtp.get(i));
                pages[i].setMatchName(null);
            }
        }

        return pages;
    }

    /**
     * Reads every page_id from the Page table into PortalPages with id and name set to it. Returns
     * an empty array, not null, when no connection is available; on an SQL error the rows read
     * before it are kept.
     */
    private PortalPage[] getOldPageNames() {
        PortalPage[] pages = new PortalPage[0];

        Vector v = new Vector();
        String sqlStr = "SELECT page_id from Page";

        Connection conn = getConnection();

        if (conn == null) {
            return pages;
        }

        Statement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sqlStr);

            while (rs.next()) {
                PortalPage page = new PortalPage();
                page.setDescription(null);
                page.setId(rs.getString("page_id"));
                page.setMatchName(null);
                page.setName(rs.getString("page_id"));
                v.add(page);
            }
        } catch (SQLException e) {
            mLogger.log(Level.SEVERE,
                "Exception has been caught in PageUtils getOldPageNames() method : " + e.getLocalizedMessage());
        } finally {
            // The result set, statement and connection are closed in separate try blocks so a
            // failure closing one still lets the others close.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                mLogger.log(Level.WARNING, e.getLocalizedMessage());
            }

            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                mLogger.log(Level.WARNING, e.getLocalizedMessage());
            }

            try {
                conn.close();
            } catch (SQLException e) {
                mLogger.log(Level.WARNING, e.getLocalizedMessage());
            }
        }

        pages = (PortalPage[]) v.toArray(pages);

        return pages;
    }

    /**
     * Rereads the properties file on every call, so edits take effect on the next table draw. The
     * driver class is loaded only when named, and a connection is opened only when URL, user and
     * password are all set; otherwise, or on any exception, the result is null.
     */
    private Connection getConnection() {
        obtainProperties();

        Connection conn = null;

        try {
            if (dbDriver != null) {
                Class.forName(dbDriver);
            }

            if ((dbURL != null) && (dbUser != null) && (dbPass != null)) {
                conn = DriverManager.getConnection(dbURL, dbUser, dbPass);
            }
        } catch (Exception ex) {
            mLogger.log(Level.SEVERE,
                "Exception has been caught in PageUtils getConnection() method: " + ex.getLocalizedMessage());
        }

        return conn;
    }

    /**
     * A missing or unreadable file leaves properties empty, so the four fields keep whatever
     * earlier calls set on this instance.
     */
    private void obtainProperties() {
        Properties properties = new Properties();

        FileInputStream in = null;

        try {
            in = new FileInputStream(epicPropertyFileName);
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Enumeration eprops = properties.keys();

        while (eprops.hasMoreElements()) {
            String propkey = (String) eprops.nextElement();

            // Keys must match exactly, case included.
            if ((propkey != null) && propkey.equals(defaultDriverPropertyName)) {
                dbDriver = properties.getProperty(propkey);
            }

            if ((propkey != null) && propkey.equals(defaultDBURLPropertyName)) {
                dbURL = properties.getProperty(propkey);
            }

            if ((propkey != null) && propkey.equals(defaultDBUserPropertyName)) {
                dbUser = properties.getProperty(propkey);
            }

            if ((propkey != null) && propkey.equals(defaultDBPasswordPropertyName)) {
                dbPass = properties.getProperty(propkey);
            }
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so the method can be
     * called from a static field initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
