package com.nortafen.hef.portal;

import static com.garderen.portal.website.internal.PortalWebAppTest.behind;
import static com.garderen.portal.website.internal.PortalWebAppTest.call;
import static com.garderen.portal.website.internal.PortalWebAppTest.find;
import static com.garderen.portal.website.internal.PortalWebAppTest.follow;
import static com.garderen.portal.website.internal.PortalWebAppTest.get;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garderen.portal.portlet.management.external.PortletPermission;
import com.garderen.portal.website.enduser.SitePagesInJetty;
import com.garderen.portal.website.internal.PortalWebAppTest;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.site.SiteManager;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Map;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The healthcare admin modules in the running portal (PortalWebAppTest's container), behind the
 * licence check: on the site "hefadmin" each module is a portlet on a page of its own, granted in
 * the site to the site's admin group only; the site's admin signs in on the site's sign-in page.
 */
public class AdminModulesInJetty {

    private static final String DNS = "hefadmin.example.org";


    /** The modules, each on its page (a menu item of that title). */
    private static final String[] MODULES = {"Site Preferences", "Customer Query", "Service Providers", "Page Migration",
        "Preference Migration", "User Preference Migration", "Preference Utilities"};

    /**
     * In the container: the site, enabled and letting registered users in, with a page for each
     * module; the portlets enabled, editable and configurable in the site for its admin group; the
     * users "hefadmin" (a member of that group) and "hefclerk". Answers each page's menu item UID,
     * a line each, in the order of MODULES.
     */
    public static String adminSite(HttpServletRequest request) throws Exception {
        String[][] pages = new String[MODULES.length][];
        for (int i = 0; i < MODULES.length; i++)
            pages[i] = new String[] {MODULES[i], MODULES[i]};
        String uids = SitePagesInJetty.site("Hospital admin", DNS, pages, MODULES.length,
            new PortletPermission[] {PortletPermission.ENABLED, PortletPermission.EDITABLE, PortletPermission.CAN_EDIT_DETAILS});
        SitePagesInJetty.user("hefadmin", null);
        SitePagesInJetty.user("hefclerk", null);
        SiteManager.getInstance().getSiteFromDNSName(DNS).getAdminGroup().addChild((ChildEntity) EntityUtils.getUserByLogonAndRealmID("hefadmin", "realm1"));
        return uids;
    }

    /**
     * In the container: what an upgrade from the old portal brings. The old portal's database
     * (HSQLDB, <install>/oldportal/db) with its pages census_page and worklist_page and its
     * properties file <install>/oldportal/properties.txt; their page map config/page.xml; and, in
     * the clerk's metastore folder, the settings of a Station Census module that name those old
     * pages (settings: target_page census_page, worklist worklist_page, facility CGH; portalColumn/first:
     * target census_page), and a second Station Census module. Answers the settings folder's path.
     */
    public static String oldPortal(HttpServletRequest request) throws Exception {
        File install = new File(System.getProperty("com.garderen.portal.installdir.path"));
        File old = new File(install, "oldportal");
        old.mkdirs();
        String url = "jdbc:hsqldb:file:" + new File(old, "db").getAbsolutePath() + ";shutdown=true";
        Connection connection = DriverManager.getConnection(url, "sa", "");
        try {
            connection.createStatement().execute("CREATE TABLE Page (page_id VARCHAR(64))");
            PreparedStatement insert = connection.prepareStatement("INSERT INTO Page VALUES (?)");
            for (String page : new String[] {"census_page", "worklist_page"}) {
                insert.setString(1, page);
                insert.execute();
            }
        } finally {
            connection.close();
        }
        Files.write(new File(old, "properties.txt").toPath(), ("default.db.driver=org.hsqldb.jdbcDriver\ndefault.db.url=" + url
            + "\ndefault.db.user=sa\ndefault.db.password=\n").getBytes("UTF-8"));
        Files.write(new File(install, "config/page.xml").toPath(), ("<pages><page><id>census_page</id><name>Census</name>"
            + "<defaultmatch>Customer Query</defaultmatch><description>the census</description></page></pages>").getBytes("UTF-8"));
        PortalBean census = PortalBeanManager.createFromDescriptorID("hef_station_census");
        PortalBeanManager.createFromDescriptorID("hef_station_census");
        MetaStoreFolder bean = EntityUtils.getUserSystemFolder(EntityUtils.getUserByLogonAndRealmID("hefclerk", "realm1"), true)
            .getFolder("beans", true).getFolder(String.valueOf(census.getID()), true);
        MetaStoreFolder settings = bean.getFolder("settings", true);
        settings.setProperty("target_page", "census_page");
        settings.setProperty("worklist", "worklist_page");
        settings.setProperty("facility", "CGH");
        bean.getFolder("portalColumn", true).getFolder("first", true).setProperty("target", "census_page");
        return settings.getPath();
    }

    /** In the container: the property `name` of the metastore folder `path`, and the values of its preferences document. */
    public static String setting(HttpServletRequest request) throws Exception {
        MetaStoreFolder folder = MetaStore.getDefaultMetaStore().getFolder(request.getParameter("path"));
        MetaStoreDocument preferences = folder.getDocument("preferences");
        String[] values = preferences == null ? null : (String[]) ((Map) preferences.getObject()).get(request.getParameter("name"));
        return folder.getProperty(request.getParameter("name")) + " " + (values == null ? "-" : Arrays.asList(values).toString());
    }

    /** In the container: the UtilLogRecord rows of the module performance, "user module", a line each. */
    public static String modulePerformance(HttpServletRequest request) throws Exception {
        StringBuilder out = new StringBuilder();
        Connection connection = ((DataSource) new InitialContext().lookup(System.getProperty("uma.datasourcename"))).getConnection();
        try {
            PreparedStatement select = connection.prepareStatement("SELECT userid, module FROM UtilLogRecord WHERE event = ?");
            select.setString(1, "ModulePerf");
            for (ResultSet rows = select.executeQuery(); rows.next();)
                out.append(rows.getString(1)).append(' ').append(rows.getString(2)).append('\n');
        } finally {
            connection.close();
        }
        return out.toString();
    }

    private static String[] uids;

    private static String settings;

    @BeforeClass
    public static void adminSiteAndOldPortal() {
        uids = call(AdminModulesInJetty.class, "adminSite", null).split("\n");
        settings = call(AdminModulesInJetty.class, "oldPortal", null).trim();
        signIn("hefadmin");
    }

    private static void signIn(String logon) {
        PortalWebAppTest.cookie = null;
        PortalWebAppTest.signIn("/site/" + DNS + "/", logon, "secret");
    }

    /** The page of the module MODULES[module], as the session's user sees it, after the form is posted when there is one. */
    private static String page(int module, String form) {
        String page = behind("/site/" + DNS + "/template.PAGE/menuitem." + uids[module] + "/", form);
        assertTrue(page, page.startsWith("200"));
        return page;
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /** Site Preferences shows the site's preferences; its admin edit view changes one, and the site keeps it. */
    @Test
    public void sitePreferencesChangesAPreferenceThatTheSiteKeeps() throws Exception {
        String view = page(0, null);
        assertTrue(view, view.contains("<tr><td>suspendTimeout</td><td>10</td></tr>"));
        String edit = follow(find("<a href=\"([^\"]*)\">Edit the site's preferences</a>", view), null);
        String action = find("<form name=\"[^\"]*\" method=\"post\" action=\"([^\"]*)\">", edit);
        String saved = follow(action, "navAllowUserChangePatData=true&navAllowUserViewEncList=true&navAllowUserChangeEncData=true&suspendTimeout=25&update=Save");
        assertTrue(saved, saved.startsWith("302"));
        signIn("hefadmin");
        view = page(0, null);
        assertTrue(view, view.contains("<tr><td>suspendTimeout</td><td>25</td></tr>") && view.contains("<tr><td>navDisplayMRN</td><td>false</td></tr>"));
    }

    /**
     * The module views of this session are the module performance records that Customer Query
     * runs on: one query for the views of Site Preferences, one for those of Service Providers.
     */
    @Test
    public void customerQueryRunsOnTwoModules() throws Exception {
        page(0, null);
        page(2, null);
        page(2, null);
        // The usage handler writes a record when the next one comes.
        String records = "";
        for (long deadline = System.currentTimeMillis() + 20000; !records.contains("hefadmin ServiceProviders") && System.currentTimeMillis() < deadline; Thread.sleep(500))
            records = call(AdminModulesInJetty.class, "modulePerformance", null);
        assertTrue(records, records.contains("hefadmin SitePreferences"));
        signIn("hefadmin");
        String view = page(1, null);
        assertTrue(view, view.contains("<option >ServiceProviders</option>") && view.contains("<option >hefadmin</option>"));
        String action = find("<form name=\"CustomerQuery_Form\" method=\"post\" action=\"([^\"]*)\">", view);
        String[] modules = {"SitePreferences", "ServiceProviders"};
        for (int i = 0; i < modules.length; i++) {
            String dates = "";
            for (String field : new String[] {"StartMonth", "StartDate", "StartYear", "EndMonth", "EndDate", "EndYear"})
                dates += "&CustomerQuery_sel" + field + "=" + find("name=\"CustomerQuery_sel" + field + "\" value=\"(\\d+)\"", view);
            follow(action, "CustomerQuery_selUsers=hefadmin&CustomerQuery_selModules=" + encode(modules[i]) + dates + "&CustomerQuery_SubmitAction=CUSTOMER_QUERY_FORM_UPDATE");
            view = page(1, null);
            assertTrue(view, view.contains("<tr><td>hefadmin</td><td>" + modules[i] + "</td><td>"));
            assertFalse(view, view.contains("<td>" + modules[1 - i] + "</td>"));
        }
    }

    /** Service Providers lists the configured clinical system, and its edit view shows that system's settings. */
    @Test
    public void serviceProvidersListTheClinicalSystem() {
        String view = page(2, null);
        assertTrue(view, view.contains("value=\"clinical\">clinical</td>\n<td>Clinical systems</td><td>" + PortalWebAppTest.install.getAbsolutePath() + "/config/services/clinical.xml</td>"));
        String edit = follow(find("<form name=\"form\" method=\"post\" action=\"([^\"]*)\">", view), "systemId=clinical");
        assertTrue(edit, edit.contains("<input type=\"hidden\" name=\"systemId\" value=\"clinical\">"));
    }

    /** Page Migration reads the old portal's pages and points the old page id in the users' module settings at the new page. */
    @Test
    public void pageMigrationConvertsAnOldPageIdToANewPage() throws Exception {
        String file = encode(new File(PortalWebAppTest.install, "oldportal/properties.txt").getAbsolutePath());
        String view = page(3, null);
        String name = find("name=\"([^\"]*propertyFile)\"", view);
        view = page(3, name + "=" + file);
        assertTrue(view, view.contains("<td>census_page\n<input type=hidden name=pageid value=census_page>") && view.contains("<option value=\"Customer Query\" selected>"));
        // A page left on "Select a page to match" keeps its old id.
        page(3, name + "=" + file + "&pageid=census_page&selectedNewPage=");
        assertTrue(call(AdminModulesInJetty.class, "setting", "name=target_page&path=" + settings).startsWith("census_page "));
        view = page(3, name + "=" + file + "&pageid=census_page&selectedNewPage=Customer+Query&pageid=worklist_page&selectedNewPage=");
        assertTrue(view, view.contains("Convert old target page id 'census_page' of page Census"));
        assertTrue(call(AdminModulesInJetty.class, "setting", "name=target_page&path=" + settings).startsWith("Customer Query "));
    }

    /** Preference Migration copies the module settings of each user into the module's user preferences. */
    @Test
    public void preferenceMigrationMovesAUsersModuleSettingsIntoItsPreferences() {
        String view = page(4, null);
        follow(find("<form method=\"post\" action=\"([^\"]*)\">\n<button type=\"submit\" name=\"buttonpressed\" value=\"MIGRATEPREFS\">", view), "buttonpressed=MIGRATEPREFS");
        String bean = settings.substring(0, settings.lastIndexOf("settings"));
        assertTrue(call(AdminModulesInJetty.class, "setting", "name=facility&path=" + bean).endsWith(" [CGH]"));
    }

    /**
     * User Preference Migration lists the old portal's pages that its properties file names, and
     * points a user's module setting that names the old page checked at the new page chosen.
     */
    @Test
    public void userPreferenceMigrationConvertsAnOldTargetPage() throws Exception {
        String view = page(5, null);
        String ns = find("name=\"([^\"]*)Property_File_Directory\"", view);
        String file = encode(ns + "Property_File_Directory") + "=" + encode(new File(PortalWebAppTest.install, "oldportal/properties.txt").getAbsolutePath());
        view = page(5, file);
        assertTrue(view, view.contains("<td>worklist_page<input name='" + ns + "old_page_id' type='HIDDEN' value='worklist_page'></td>"));
        String page = encode(ns + "SelectedNewPage"), old = encode(ns + "old_page_id");
        page(5, file + "&" + encode(ns + "PageCheckBox") + "=1&" + old + "=census_page&" + page + "=&" + old + "=worklist_page&" + page + "=Service+Providers&Migrate=YES");
        assertTrue(call(AdminModulesInJetty.class, "setting", "name=worklist&path=" + settings).startsWith("Service Providers "));
    }

    /**
     * User Preference Migration's page defines the scripts that its Get button (after a file that it
     * cannot read) and its images of the pages' check boxes call, and the images are served.
     */
    @Test
    public void userPreferenceMigrationDefinesTheScriptsOfItsGetButtonAndCheckImages() throws Exception {
        String ns = find("name=\"([^\"]*)Property_File_Directory\"", page(5, null));
        String files = encode(ns + "Property_File_Directory") + "=";
        String wrong = page(5, files + encode("/missing.txt"));
        assertTrue(wrong, wrong.contains("is not valid") && wrong.contains("onClick='javascript:getDir()'") && wrong.contains("function getDir() {"));
        String view = page(5, files + encode(new File(PortalWebAppTest.install, "oldportal/properties.txt").getAbsolutePath()));
        String image = find("<img alt='Check all pages to migrate' onClick=\"javascript:checkAll\\('" + ns + "PageCheckBox', true\\)\" src='([^']*)'>", view);
        assertTrue(view, view.contains("function checkAll(name, checked) {"));
        assertTrue(get(image.replace('\\', '/').substring("/portal".length()), null).startsWith("200 image/gif"));
    }

    /**
     * Preference Utilities lists the modules whose settings users keep and copies those settings
     * to the end-user module (category ENDUSER) chosen for each: here the clerk's old Station
     * Census settings to another Station Census module.
     */
    @Test
    public void preferenceUtilitiesCopiesTheSettingsThatUsersKeepToAnotherModule() {
        String view = page(6, null);
        String bean = settings.split("/")[4];
        assertTrue(view, view.contains("<input type=\"hidden\" name=\"oldModId\" value=\"" + bean + "\">StationCensus</td>"));
        java.util.regex.Matcher option = java.util.regex.Pattern.compile("<option value=\"(\\d+)\">StationCensus</option>").matcher(view);
        String target = bean;
        while (target.equals(bean) && option.find())
            target = option.group(1);
        view = follow(find("<form name=\"[^\"]*frmPrefMigration\" method=\"post\" action=\"([^\"]*)\">", view),
            "selectedMod=" + bean + "&oldModId=" + bean + "&newModId=" + target);
        assertTrue(view, view.contains("Your request has been processed"));
        assertTrue(call(AdminModulesInJetty.class, "setting", "name=facility&path=" + settings.replace("/" + bean + "/", "/" + target + "/")).startsWith("CGH "));
    }
}
