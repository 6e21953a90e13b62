package com.nortafen.hef.portal;

import static com.garderen.portal.website.internal.PortalWebAppTest.behind;
import static com.garderen.portal.website.internal.PortalWebAppTest.call;
import static com.garderen.portal.website.internal.PortalWebAppTest.find;
import static com.garderen.portal.website.internal.PortalWebAppTest.follow;
import static com.garderen.portal.website.internal.PortalWebAppTest.get;
import static com.garderen.portal.website.internal.PortalWebAppTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.PortletPermission;
import com.garderen.portal.website.enduser.SitePagesInJetty;
import com.garderen.portal.website.internal.PortalWebAppTest;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.nortafen.hef.context.HPPContext;
import com.nortafen.hef.stub.ClinicalData;
import com.nortafen.hef.stub.Encounter;
import com.nortafen.hef.util.user.UserImportUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.URLEncoder;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The clinician's path in the running portal (PortalWebAppTest's container, whose sessions fire
 * binding events): a clinician imported with UserImportUtil signs in at a clinic site through its
 * sign-in form, which signs the session's HPPContext in, and out through the site's sign-out; the
 * usage records reach UtilLogRecord on jdbc/portal, the audit the audit record repository's syslog
 * port. The input is made in the container (the test-call methods).
 */
public class HealthcareInJetty {

    private static final String CLINIC = "clinic25.example.org";

    private static final String SITE = "/site/" + CLINIC + "/";

    /**
     * In the container: the clinic site, enabled and letting registered users in, with the pages
     * Welcome (HPP Login), Chart (Station Census, Patient Navigator, Patient Demographics, Personal
     * Worklist), Billing (Billing Notes), Orders (Active Worklist, Medications), Policy (Password
     * Policy) and Access (Reason for Record Access, for the site's admin group, of which clinicadmin
     * is a member), and its clinicians, a physician and a nurse, imported as an administrator
     * imports them. Answers each page's menu item UID, a line each.
     */
    public static String clinic(HttpServletRequest request) throws Exception {
        if (SiteManager.getInstance().getSiteFromDNSName(CLINIC) != null)
            return (String) pages.get(CLINIC);
        String uids = SitePagesInJetty.site("Clinic", CLINIC, new String[][] {{"Welcome", "HPP Login"},
            {"Chart", "Station Census", "Patient Navigator", "Patient Demographics", "Personal Worklist"}, {"Billing", "Billing Notes"},
            {"Orders", "Active Worklist", "Medications"}, {"Policy", "Password Policy"}}, 0, new PortletPermission[] {PortletPermission.ENABLED, PortletPermission.EDITABLE});
        // The page Access: Reason for Record Access, for the site's admin group, clinicadmin a member.
        Site site = SiteManager.getInstance().getSiteFromDNSName(CLINIC);
        Page page = PageManager.getInstance().createPage("Access", "a page", null);
        site.add(page);
        MenuItem item = site.getMenu().createMenuItem(CLINIC + "-5", "Access", "Access", "linktype_page", page.getID());
        AuthorizationManager authorization = AuthorizationManager.getAuthorizationManager();
        authorization.grant(item, (Principal) site.getAdminGroup(), authorization.getAuthorizationSpace("menu_item").getPermissionByID("enabled"), site);
        Portlet portlet = PortletManager.getInstance().createPortlet(SitePagesInJetty.type("Reason for Record Access"));
        site.add(portlet);
        PortletPermission[] granted = {PortletPermission.ENABLED, PortletPermission.EDITABLE, PortletPermission.CAN_EDIT_DETAILS};
        for (int i = 0; i < granted.length; i++)
            authorization.grant(portlet, (Principal) site.getAdminGroup(), granted[i].getPermission(), site);
        page.getPageModuleSet().addPortlet(0, 0, portlet.getUID());
        page.getPageModuleSet().save();
        site.getMenu().save();
        SitePagesInJetty.user("clinicadmin", null);
        site.getAdminGroup().addChild((ChildEntity) EntityUtils.getUserByLogonAndRealmID("clinicadmin", "realm1"));
        uids += item.getUID() + "\n";
        HealthcareInJetty.pages.put(CLINIC, uids);
        File install = new File(System.getProperty("com.garderen.portal.installdir.path"));
        File config = new File(install, "config/config-c25.xml");
        Files.write(config.toPath(), new String(Files.readAllBytes(new File(install, "config/config.xml").toPath()), "UTF-8")
                .replace("file:install/db", "file:" + install.getAbsolutePath() + "/db").getBytes("UTF-8"));
        File users = new File(install, "clinicians.txt");
        Files.write(users.toPath(), ("physicians\taokafor/secret1\tOkafor\tAda\tphysician\tclinical/okafor\n"
            + "nurses\tlberg/secret2\tBerg\tLena\tnurse\tclinical/berg\n").getBytes("UTF-8"));
        UserImportUtil tool = new UserImportUtil(new String[] {users.getPath()});
        // What main() takes from -Dhorizonwp.domain.config.xml (main itself ends the JVM).
        Field configXML = UserImportUtil.class.getDeclaredField("configXML");
        configXML.setAccessible(true);
        configXML.set(tool, config.getPath());
        tool.importUsers();
        return uids;
    }

    /** The clinic's menu item UIDs, as clinic() answered them in this container. */
    private static final java.util.Map pages = new java.util.HashMap();

    private static final String WARD = "ward46.example.org";

    /**
     * In the container: the clinic and its clinicians, and the ward site of registered users, whose pages hold Station
     * Census, Patient Navigator, the Patient Demographics module and Billing Codes: "Ward" in this order, "Ward 2" with
     * the module above the census. Answers each page's menu item UID, a line each.
     */
    public static String ward(HttpServletRequest request) throws Exception {
        clinic(request);
        if (SiteManager.getInstance().getSiteFromDNSName(WARD) == null)
            pages.put(WARD, SitePagesInJetty.site("Ward 46", WARD, new String[][] {
                {"Ward", "Station Census", "Patient Navigator", "Patient Demographics (module)", "Billing Codes"},
                {"Ward 2", "Patient Demographics (module)", "Station Census", "Patient Navigator", "Billing Codes"}}, 0,
                new PortletPermission[] {PortletPermission.ENABLED, PortletPermission.EDITABLE}));
        return (String) pages.get(WARD);
    }

    /** A new session of the physician, signed in at the ward site. */
    private static void physicianOnTheWard() {
        call(HealthcareInJetty.class, "ward", null);
        PortalWebAppTest.cookie = null;
        signIn("/site/" + WARD + "/", "aokafor", "secret1");
    }

    /** A page of the ward site (its line in ward()'s answer: 0 Ward, 1 Ward 2), shown to the session's user. */
    private static String wardPage(int line) {
        return behind("/site/" + WARD + "/template.PAGE/menuitem." + call(HealthcareInJetty.class, "ward", null).split("\n")[line] + "/", null);
    }

    /** In the container: the session's HPPContext, as the portal's code reads it. */
    public static String context(HttpServletRequest request) throws Exception {
        HPPContext context = HPPContext.getHPPContext(request.getSession());
        return context == null ? "none" : context.getUserContext("portal").getUserId() + " " + context.getUserContext("portal").getRole()
            + " " + context.getUserContext("portal").getName() + " signed in " + context.isSignedIn() + " clinical " + context.getUserId("clinical");
    }

    /** In the container: the logon's rows of UtilLogRecord through jdbc/portal. */
    public static String records(HttpServletRequest request) throws Exception {
        StringBuilder out = new StringBuilder();
        Connection connection = ((DataSource) new InitialContext().lookup(System.getProperty("uma.datasourcename"))).getConnection();
        try {
            PreparedStatement select = connection.prepareStatement("SELECT event, userid, userrole FROM UtilLogRecord WHERE userid = ? ORDER BY eventstartdttm, event");
            select.setString(1, request.getParameter("logon"));
            for (ResultSet rows = select.executeQuery(); rows.next();)
                out.append(rows.getString(1)).append(' ').append(rows.getString(2)).append(' ').append(rows.getString(3)).append('\n');
        } finally {
            connection.close();
        }
        return out.toString();
    }

    private static String records(String logon, String expected) throws Exception {
        String records = "";
        // The usage handler writes a record when the next one comes, on a thread of its own.
        for (long deadline = System.currentTimeMillis() + 20000; !records.contains(expected) && System.currentTimeMillis() < deadline; Thread.sleep(500))
            records = call(HealthcareInJetty.class, "records", "logon=" + logon);
        return records;
    }

    /**
     * The clinic, and the audit record repository as hef-logging.properties names it (syslog://localhost:514): its
     * syslog port, and port 80, where AuditServiceSyslogHandler looks for the host before it sends: its connections
     * are taken as they come, since a full backlog would hold each audit message until its connection times out.
     */
    @BeforeClass
    public static void clinicAndAuditRecordRepository() throws IOException {
        call(HealthcareInJetty.class, "clinic", null);
        syslog = new DatagramSocket(514);
        syslog.setSoTimeout(10000);
        try {
            probe = new ServerSocket(80);
            Thread accept = new Thread(() -> {
                try {
                    while (true)
                        probe.accept().close();
                } catch (IOException closed) {
                }
            });
            accept.setDaemon(true);
            accept.start();
        } catch (IOException alreadyAnswered) {
        }
    }

    @AfterClass
    public static void closeAuditRecordRepository() throws IOException {
        syslog.close();
        if (probe != null)
            probe.close();
    }

    private static DatagramSocket syslog;

    private static ServerSocket probe;

    /** The next audit message of the clinician with this event that reaches the syslog port. */
    private static String audit(String event) throws IOException {
        DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
        String message;
        do {
            syslog.receive(packet);
            message = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
        } while (!message.contains("<EventID code=\"" + event + "\"/>") || !message.contains("UserID=\"aokafor\""));
        return message;
    }

    @Test
    public void clinicianSignsInAtTheClinic() throws Exception {
        PortalWebAppTest.cookie = null;
        assertTrue(get(SITE + "?epi-content=LOGIN", null).contains("name=\"password\""));
        assertTrue(signIn(SITE, "aokafor", "wrong").contains("The logon or password is wrong."));
        assertTrue(audit("300_SignInError").startsWith("<86>SyslogTest: <?xml"));
        String signedIn = signIn(SITE, "aokafor", "secret1");
        assertTrue(signedIn, signedIn.contains("URL=/portal/site/" + CLINIC + "/"));
        assertTrue(audit("100_SignIn").contains("<UserIdentification UserID=\"aokafor\" UserRole=\"physician\"/>"));
        assertEquals("aokafor physician Ada Okafor signed in true clinical okafor", call(HealthcareInJetty.class, "context", null));
        // A second sign-in of the clinician, in a session of its own, brings the first one's usage record out.
        PortalWebAppTest.cookie = null;
        signIn(SITE, "aokafor", "secret1");
        String records = records("aokafor", "Sign-In aokafor physician");
        assertTrue(records, records.contains("Sign-In aokafor physician"));
    }

    /** The site's sign-out signs the session's HPPContext out before the session's user goes back to the guest. */
    @Test
    public void clinicianSignsOut() throws Exception {
        PortalWebAppTest.cookie = null;
        signIn(SITE, "aokafor", "secret1");
        audit("100_SignIn");
        String signedOut = behind(SITE + "template.LOGOUT/", null);
        assertTrue(signedOut, signedOut.contains("URL=/portal/site/" + CLINIC + "/?epi-content=LOGIN"));
        assertTrue(audit("100_SignOut").contains("<UserIdentification UserID=\"aokafor\" UserRole=\"physician\"/>"));
        PortalWebAppTest.cookie = null;
        signIn(SITE, "aokafor", "secret1");
        String records = records("aokafor", "Sign-Out aokafor physician");
        assertTrue(records, records.contains("Sign-Out aokafor physician"));
    }

    /** A page of the clinic (its line in clinic()'s answer: 0 Welcome, 1 Chart, 2 Billing, 3 Orders, 4 Policy, 5 Access), shown to the session's user. */
    private static String page(int line, String form) {
        String page = behind(SITE + "template.PAGE/menuitem." + call(HealthcareInJetty.class, "clinic", null).split("\n")[line] + "/", form);
        assertTrue(page, page.startsWith("200"));
        return page;
    }

    private static String form(String[] pairs) throws Exception {
        StringBuffer form = new StringBuffer();
        for (int i = 0; i < pairs.length; i += 2)
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], "UTF-8")).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        return form.toString();
    }

    /**
     * A new session of the clinician: signed in, the Welcome page (HPP Login) hands the context to
     * the portlet application; on the Chart, the census of station 3N fills the patient navigator's
     * list with the names clicked (Rivera, then Chen), and the navigator chooses the first, Rivera.
     * Answers the Chart as it then shows.
     */
    public static String chooseAPatientOnTheChart() throws Exception {
        PortalWebAppTest.cookie = null;
        signIn(SITE, "aokafor", "secret1");
        return chooseAPatient();
    }

    /**
     * The Welcome page, then the census and the navigator on the Chart, as chooseAPatientOnTheChart() does for the
     * session's clinician; before the choice, Patient Demographics says that no patient is chosen (no failed window).
     */
    private static String chooseAPatient() throws Exception {
        String welcome = page(0, null);
        assertTrue(welcome, welcome.contains("<div class=\"portlet-title\">HPP Login"));
        String chart = page(1, null);
        assertTrue(chart, chart.contains("<p>No patient is selected.</p>") && !chart.contains("This portlet failed to render"));
        String census = find("name=\"(\\w+)facility\"", chart);
        String action = find("<form name=\"" + census + "form\" method=\"post\" action=\"([^\"]*)\"", chart);
        for (int row = 0; row < 2; row++)
            follow(action, form(new String[] {census + "facility", "CGH", census + "station", "3N", census + "row", "" + row}));
        chart = page(1, null);
        assertTrue(chart, chart.contains("<option value='0'>Rivera, Ana L; MRN100; P100; null</option><option selected value='1'>Chen, Wei; MRN200; P200; null</option>"));
        return page(1, "PatientNavigatorpatientIndex=0");
    }

    /** The patient that the navigator chose shows in Patient Demographics with the clinical systems' data of the encounter. */
    @Test
    public void theChartShowsThePatientThatTheNavigatorChose() throws Exception {
        String chart = chooseAPatientOnTheChart();
        assertTrue(chart, chart.contains("<option selected value='0'>Rivera, Ana L; MRN100; P100; null</option>"));
        assertTrue(chart, chart.contains("handleTableCell(0,1,'Results','');\">Rivera, Ana L</a></td><td >12/10/2026</td><td >F</td><td >68Y</td><td >301-A</td><td >Penicillin</td><td >Attending</td><td >Pneumonia</td>"));
    }

    /** The Personal Worklist, given its worklist on its edit page, adds the chosen patient and a note to the patient's encounter. */
    @Test
    public void theWorklistAddsTheChosenPatientWithANote() throws Exception {
        String chart = chooseAPatientOnTheChart();
        String ns = find("<form name=\"(\\w+)personalWorklistForm\"", chart);
        String edit = follow(find("<div class=\"portlet-title\">Personal Worklist\\s*<a href=\"([^\"]*)\">Edit</a>", chart), null);
        follow(find("<form method=\"post\" action=\"([^\"]*)\">\\s*Worklists", edit), form(new String[] {ns + "worklistGroups", "rounds", ns + "defaultWorklist", "rounds", ns + "action_option", "Save"}));
        chart = page(1, null);
        follow(find("<form name=\"" + ns + "personalWorklistForm\" method=\"post\" action=\"([^\"]*)\"", chart),
            form(new String[] {ns + "owner", "aokafor", ns + "worklistGroup", "rounds", ns + "moduleAction", "Add Current Patient"}));
        chart = page(1, null);
        assertTrue(chart, chart.contains("handleTableCell(0,1,'','null');\" style='{white-space:nowrap;}'>Rivera, Ana L</a>") && chart.contains(ns + "viewNotes('P100','E1001','CGH')"));
        String notes = follow(find("<form name=\"" + ns + "notesForm\" method=\"post\" action=\"([^\"]*)\"", chart),
            form(new String[] {ns + "moduleAction", "View Previous Notes", ns + "selectedPatientID", "P100", ns + "selectedEncounterID", "E1001", ns + "selectedFacility", "CGH"}));
        notes = follow(find("<form name=\"" + ns + "patientNotesForm\" method=\"post\" action=\"([^\"]*)\"", notes),
            form(new String[] {ns + "PatientNotes", "Recheck potassium", ns + "moduleAction", "Add Notes"}));
        assertTrue(notes, notes.contains("Personal Worklist: rounds, encounter E1001</div>"));
        assertTrue(notes, notes.contains(" - Okafor, Ada</td></tr><tr><td style=\"padding-left:20px; padding-bottom:10px; \">Recheck potassium</td>"));
    }

    /** Billing Notes opens on the clinician's Billing page with its tabs (its SQL is bound to the hospital's database). */
    @Test
    public void billingNotesOpensWithItsTabs() throws Exception {
        PortalWebAppTest.cookie = null;
        signIn(SITE, "aokafor", "secret1");
        page(0, null);
        String billing = page(2, null);
        assertTrue(billing, billing.contains("<td class=\"lit\"><b>Create&nbsp;Charges</b></td>") && billing.contains("_changeTab(1)\">Review&nbsp;Charges</a>")
            && billing.contains("_changeTab(3)\">Send&nbsp;Charges</a>") && billing.contains("_changeTab(2)\">Purge&nbsp;Charges</a>"));
    }

    /**
     * Billing Codes' Add Current Patient on the ward's page, in a fresh session where no patient is chosen, posted with
     * its form's fields as the page's script posts them, adds nothing: the Create Notes tab shows its form and empty
     * list again, and portal.log gets no ERROR.
     */
    @Test
    public void billingCodesAddCurrentPatientWithNoPatientChosenAddsNothing() throws Exception {
        physicianOnTheWard();
        String ward = wardPage(0);
        String form = find("(?s)(<form name=\"\\w+createForm\".*?</form>)", ward);
        StringBuffer fields = new StringBuffer();
        for (java.util.regex.Matcher input = java.util.regex.Pattern.compile("<input type=\"(?:hidden|text)\"[^>]* name=\"(\\w+)\"(?: value=\"([^\"]*)\")?").matcher(form); input.find();)
            fields.append('&').append(input.group(1)).append('=').append(input.group(1).endsWith("MODE") ? "addCurrentPatient" : input.group(2) == null ? "" : input.group(2));
        File log = new File(PortalWebAppTest.install, "logs/portal.log");
        int logged = (int) log.length();
        assertTrue(follow(find("method=\"post\" action=\"([^\"]*)\"", form), fields.substring(1)).startsWith("302"));
        ward = follow(new java.net.URL(PortalWebAppTest.location).getFile(), null);
        assertTrue(ward, ward.contains("<td class=\"lit\"><b>Create&nbsp;Notes</b></td>") && ward.contains("value=\"Add Current Patient\"") && ward.contains("<td>List is empty</td>"));
        byte[] text = Files.readAllBytes(log.toPath());
        String added = new String(text, logged, text.length - logged, "UTF-8");
        assertTrue(added, !added.contains(" ERROR "));
    }

    /**
     * A sign-out ends the clinician's session: the nurse who signs in next in the same browser, after the physician
     * chose two patients in the census of a station, opened a patient's notes from his Personal Worklist and signed
     * out, finds none of them chosen, an empty census and her own worklist, and nothing reaches the audit record
     * repository in the physician's name after his sign-out.
     */
    @Test
    public void theNextClinicianStartsFromAnEmptyContext() throws Exception {
        String chart = chooseAPatientOnTheChart(), ns = find("<form name=\"(\\w+)personalWorklistForm\"", chart);
        follow(find("<form name=\"" + ns + "notesForm\" method=\"post\" action=\"([^\"]*)\"", chart), form(new String[] {ns + "moduleAction", "View Previous Notes",
            ns + "owner", "aokafor", ns + "selectedPatientID", "P100", ns + "selectedEncounterID", "E1001", ns + "selectedFacility", "CGH"}));
        behind(SITE + "template.LOGOUT/", null);
        audit("100_SignOut");
        signIn(SITE, "lberg", "secret2");
        page(0, null);
        chart = page(1, null);
        assertTrue(chart, chart.contains("<option value=''>No patients</option>") && !chart.contains("'Results','');\">") && chart.contains("station\" value=\"\"")
            && chart.contains("<option selected value='lberg' label='lberg'>Berg, Lena</option></select> Worklist"));
        assertEquals("lberg nurse Lena Berg signed in true clinical berg", call(HealthcareInJetty.class, "context", null));
        // The portlets take the nurse's context: Demographics shows the patient that the navigator chooses for her.
        chart = chooseAPatient();
        assertTrue(chart, chart.contains("'Results','');\">Rivera, Ana L</a>"));
        StringBuffer audits = new StringBuffer();
        DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
        syslog.setSoTimeout(2000);
        try {
            for (;;) {
                syslog.receive(packet);
                audits.append(new String(packet.getData(), 0, packet.getLength(), "UTF-8")).append('\n');
            }
        } catch (java.net.SocketTimeoutException allReceived) {
        } finally {
            syslog.setSoTimeout(10000);
        }
        assertTrue(audits.toString(), audits.indexOf("UserID=\"lberg\"") >= 0 && audits.indexOf("UserID=\"aokafor\"") < 0);
    }

    /** The Active Worklist shows each imported clinician's own, from the clinical user that his user mapping names. */
    @Test
    public void theActiveWorklistIsTheClinicianOwn() throws Exception {
        PortalWebAppTest.cookie = null;
        signIn(SITE, "aokafor", "secret1");
        String orders = page(3, null);
        assertTrue(orders, orders.contains(">Rivera, Ana L<") && !orders.contains(">Chen, Wei<"));
        PortalWebAppTest.cookie = null;
        signIn(SITE, "lberg", "secret2");
        orders = page(3, null);
        assertTrue(orders, orders.contains(">Chen, Wei<") && orders.contains(">Novak, Eva<") && !orders.contains(">Rivera, Ana L<"));
    }

    /**
     * A patient's name in the Active Worklist, whose setting names the page Chart, calls the
     * page's script of the module's namespace; what the script posts chooses the patient, and the
     * Chart that it then opens shows him.
     */
    @Test
    public void aPatientsNameInTheWorklistOpensThePageThatItsSettingNames() throws Exception {
        String orders = ordersWhoseNamesLinkTheChart();
        String ns = find("href=\"javascript:(\\w+)handleTableCell\\(0,0,'Chart','null'\\);\">Rivera, Ana L</a>", orders);
        assertTrue(orders, orders.contains("function " + ns + "handleTableCell(row, column, target, module) {"));
        follow(find("<form name=\"" + ns + "form\" method=\"post\" action=\"([^\"]*)\"", orders), ns + "row=0");
        String chart = follow(find("pages = \\{[^}]*\"Chart\": \"([^\"]*)\"", orders), null);
        assertTrue(chart, chart.contains("<h1>Chart</h1>") && chart.contains("<option selected value='0'>Rivera, Ana L; MRN100"));
    }

    /** Okafor's Orders, in a new session, after the Active Worklist's Edit view has set the page Chart for a patient's name. */
    private static String ordersWhoseNamesLinkTheChart() throws Exception {
        PortalWebAppTest.cookie = null;
        signIn(SITE, "aokafor", "secret1");
        page(0, null);
        String edit = follow(find("<div class=\"portlet-title\">Active Worklist\\s*<a href=\"([^\"]*)\">Edit</a>", page(3, null)), null);
        follow(find("<form method=\"post\" action=\"([^\"]*)\">\\s*Page that", edit), HPPTableModule.TARGET_PAGE_PROPERTY_NAME + "=Chart");
        return page(3, null);
    }

    /**
     * The clinic's admin, on the page Access, has the clinic ask for a reason for record access (the
     * module's admin edit view) and enters the reasons, one a consultation (its edit view). The
     * navigator then marks the encounters without a relationship code, Rivera's older one; what its
     * Submit posts with "Select Reason" still chosen chooses the encounter and records no reason;
     * Chen, chosen next, and the reason given reach the audit record repository.
     */
    @Test
    public void theNavigatorAsksAReasonForAnEncounterWithoutARelationship() throws Exception {
        PortalWebAppTest.cookie = null;
        signIn(SITE, "clinicadmin", "secret");
        String access = page(5, null);
        String admin = follow(find("<a href=\"([^\"]*)\">Ask for a reason for record access</a>", access), null);
        follow(find("<form method=\"post\" action=\"([^\"]*)\">", admin), "showReasonForAccess=true&update=Update");
        String edit = follow(find("<div class=\"portlet-title\">Reason for Record Access\\s*<a href=\"([^\"]*)\">Edit</a>", access), null);
        follow(find("<form method=\"post\" action=\"([^\"]*)\">", edit), form(new String[] {"reasonText1", "Covering for the attending physician",
            "reasonText2", "Consultation requested", "reasonDesc2", "Y", "saveReasons", "Save"}));
        String chart = chooseAPatientOnTheChart();
        assertTrue(chart, chart.contains("PatientNavigatorshowReasons = [\"N\", \"Y\"]") && chart.contains("<div id='PatientNavigatorreasonsDiv' style='display:none;'"));
        chart = page(1, "PatientNavigatorencounterIndex=1&PatientNavigatorreasonIndex=-1&PatientNavigatorauditaccess=");
        assertTrue(chart, chart.matches("(?s).*<option selected value='1'>[^<]*Hypertension follow-up.*"));
        page(1, "PatientNavigatorpatientIndex=1");
        page(1, "PatientNavigatorreasonIndex=1");
        assertTrue(audit("okafor is viewing patient E1002&apos;s data. reason: Consultation requested").contains("ParticipantObjectID=\"P200\""));
    }

    /** A reason whose text holds a '|', updated in the Reason for Record Access module's edit view, shows there again whole. */
    @Test
    public void aReasonWithABarShowsAgainWhole() throws Exception {
        PortalWebAppTest.cookie = null;
        signIn(SITE, "clinicadmin", "secret");
        String edit = find("<div class=\"portlet-title\">Reason for Record Access\\s*<a href=\"([^\"]*)\">Edit</a>", page(5, null));
        follow(find("<form method=\"post\" action=\"([^\"]*)\">", follow(edit, null)), form(new String[] {"reasonText1", "Covering | night shift", "update", "Update"}));
        String again = follow(edit, null);
        assertTrue(again, again.contains("name=\"reasonText1\" value=\"Covering | night shift\""));
    }

    /** Medications shows the medications of the chosen patient's encounter, for one patient and then another. */
    @Test
    public void medicationsOfTheChosenPatient() throws Exception {
        chooseAPatientOnTheChart();
        String orders = page(3, null);
        assertTrue(orders, orders.contains("2026-12-10  active  Amoxicillin-clavulanate 875 mg PO BID") && !orders.contains("Lisinopril"));
        page(1, "PatientNavigatorpatientIndex=1");
        orders = page(3, null);
        assertTrue(orders, orders.contains("2026-12-12  active  Aspirin 81 mg PO daily") && !orders.contains("Amoxicillin"));
    }

    /** The Password Policy shows the shipped policy; a setting changed and saved shows again in a later session. */
    @Test
    public void passwordPolicyIsChangedAndShownAgain() throws Exception {
        PortalWebAppTest.cookie = null;
        signIn(SITE, "aokafor", "secret1");
        String policy = page(4, null);
        assertTrue(policy, policy.contains("name='minimum_password_length'><option value='1' label='1'>1</option>") && policy.contains("<option selected value='5' label='5'>5</option>"));
        // The length selects call the page's checkMaxLength(), which names them: the minimum and the maximum kept no shorter.
        String minimum = find("<select onChange='javascript:checkMaxLength\\(\\)' id='([^']*)' name='minimum_password_length'>", policy);
        String maximum = find("<select onChange='javascript:checkMaxLength\\(\\)' id='([^']*)' name='maximum_password_length'>", policy);
        assertTrue(policy, policy.contains("function checkMaxLength() {\n    var minimum = document.getElementById('" + minimum + "'), maximum = document.getElementById('" + maximum + "');"));
        // What a browser posts: the hidden field, the checked radio buttons, each enabled select's chosen option.
        String form = find("(<form name=\"[^\"]*Password_Manager_Form\"[\\s\\S]*?</form>)", policy);
        StringBuffer fields = new StringBuffer();
        java.util.regex.Matcher field = java.util.regex.Pattern.compile("type=\"(?:hidden|radio)\" name=\"(\\w+)\" value=\"(\\w+)\"(?: checked)?>|name='(\\w+)'>.*?<option selected value='(\\w+)'")
            .matcher(form.replaceAll("value=\"\\w+\" >", ""));
        while (field.find())
            fields.append(field.group(1) != null ? field.group(1) + "=" + field.group(2) : field.group(3) + "=" + (field.group(3).equals("minimum_password_length") ? "8" : field.group(4))).append('&');
        String saved = follow(find("<form name=\"[^\"]*Password_Manager_Form\" method=\"post\" action=\"([^\"]*)\"", policy), fields.toString());
        assertTrue(saved, saved.contains("Please restart the portal to take your changes in effect."));
        PortalWebAppTest.cookie = null;
        signIn(SITE, "aokafor", "secret1");
        policy = page(4, null);
        assertTrue(policy, policy.contains("<option selected value='8' label='8'>8</option>") && policy.contains("<option selected value='90' label='90'>90 days</option>"));
    }

    /**
     * In the container: three patients of station 4W of County General (CGH) in the clinical stand-in, Young (room 402),
     * Adams (403) and Moss (401) in this order, admitted on 12/14, 12/15 and 12/13, and on Dr. Okafor's active worklist
     * after Rivera (its model rows 1 to 3).
     */
    public static String station4W(HttpServletRequest request) throws Exception {
        ClinicalData data = ClinicalData.get(new File(System.getProperty("horizonwp.config"), "services/clinical-data.txt").getPath());
        String[][] patients = {{"Young", "Tom", "402", "14"}, {"Adams", "Bea", "403", "15"}, {"Moss", "Kai", "401", "13"}};
        for (int i = 0; i < patients.length && data.getEncounter("E410" + i) == null; i++) {
            Encounter encounter = new Encounter();
            encounter.setEncounterIdentifier("E410" + i);
            encounter.setPatientIdentifier("P410" + i);
            encounter.setMedicalRecordNumber("MRN410" + i);
            encounter.setLastName(patients[i][0]);
            encounter.setFirstName(patients[i][1]);
            encounter.setFacility("CGH");
            encounter.setStation("4W");
            encounter.setRoomBed(patients[i][2]);
            encounter.setAdmissionDateTime(ClinicalData.parseDate("2026-12-" + patients[i][3]));
            data.getEncounters().add(encounter);
            data.getWorklist("okafor").add(encounter.getEncounterIdentifier());
        }
        return "";
    }

    /** The names in the table of the module of this namespace, in the order of its rows, and its sort indicator. */
    private static String rows(String ns, String page) {
        StringBuffer rows = new StringBuffer(find(ns + "sortTable\\(\\d\\);'>\\w+<img border='0' src='/portal/images/nortafen/general/gen_sortarrow_(\\w+).gif'>", page));
        for (java.util.regex.Matcher name = java.util.regex.Pattern.compile(ns + "handleTableCell\\(\\d+,0,'\\w*','null'\\);\">([^<]*)<").matcher(page); name.find();)
            rows.append(": ").append(name.group(1));
        return rows.toString();
    }

    /**
     * The census of station 4W, Young, Adams and Moss, sorts by a column's header: its link calls the page's
     * sortTable, which posts the column with the form; the name's header sorts by name, again in reverse, and the room's
     * by room, which the Chart keeps for the session.
     */
    @Test
    public void theCensusSortsByAColumnHeader() throws Exception {
        call(HealthcareInJetty.class, "station4W", null);
        PortalWebAppTest.cookie = null;
        signIn(SITE, "aokafor", "secret1");
        page(0, null);
        String chart = page(1, null);
        String ns = find("name=\"(\\w+)facility\"", chart);
        String action = find("<form name=\"" + ns + "form\" method=\"post\" action=\"([^\"]*)\"", chart);
        String[] fields = {ns + "row", "", ns + "facility", "CGH", ns + "station", "4W", ns + "type", "", ns + "sortColumn", "0"};
        chart = follow(action, form(fields));
        assertTrue(chart, chart.contains("<a href='javascript:" + ns + "sortTable(0);'>name<img") && chart.contains("<a href='javascript:" + ns + "sortTable(3);'>roomBed</a>")
            && chart.contains("function " + ns + "sortTable(column) {\n  var form = document.forms[\"" + ns + "form\"];\n  form[\"" + ns + "sortColumn\"].value = column;\n  form.submit();"));
        assertEquals("up: Adams, Bea: Moss, Kai: Young, Tom", rows(ns, chart));
        assertEquals("dn: Young, Tom: Moss, Kai: Adams, Bea", rows(ns, follow(action, form(fields))));
        fields[9] = "3";
        assertEquals("up: Moss, Kai: Young, Tom: Adams, Bea", rows(ns, follow(action, form(fields))));
        assertEquals("up: Moss, Kai: Young, Tom: Adams, Bea", rows(ns, page(1, null)));
    }

    /**
     * Young, Adams and Moss chosen in a row in the census of station 4W, on the ward's pages, whose menu has no page of the
     * names' link: the page's script posts each row to the census's view and goes back to the view, where the Patient
     * Demographics module (below the census on "Ward", above it on "Ward 2") and the navigator show that patient.
     */
    @Test
    public void eachPatientChosenInTheCensusShowsInTheModuleAboveOrBelowIt() throws Exception {
        call(HealthcareInJetty.class, "station4W", null);
        String[] names = {"Young, Tom", "Adams, Bea", "Moss, Kai"};
        physicianOnTheWard();
        for (int line = 0; line < 2; line++) {
            String ward = wardPage(line);
            String ns = find("name=\"(\\w+)facility\"", ward), action = find("<form name=\"" + ns + "form\" method=\"post\" action=\"([^\"]*)\"", ward);
            assertTrue(ward, ward.contains("fetch(form.action, {method: \"POST\", body: new URLSearchParams(new FormData(form))}).then(function () { location.href = pages.hasOwnProperty(target) ? pages[target] : form.action.split(\"#\")[0]; });"));
            for (int row = 0; row < names.length; row++) {
                follow(action, form(new String[] {ns + "facility", "CGH", ns + "station", "4W", ns + "row", "" + row}));
                ward = follow(action, null);
                assertTrue(ward, ward.matches("(?s)(?=.*Demographics\\w+handleTableCell\\(0,\\d,'Results',''\\);\">" + names[row] + "</a>)(?=.*<option selected value='\\d'>" + names[row] + "; MRN410" + row + ";).*"));
            }
        }
    }

    /**
     * The Active Worklist, Rivera, Young, Adams and Moss, sorts by a column's header as the census does (by name,
     * again in reverse, then by admission); a name in the sorted worklist, Moss in its second row, opens the Chart with
     * Moss chosen.
     */
    @Test
    public void theWorklistSortsByAColumnHeaderAndANameInItOpensThePatient() throws Exception {
        call(HealthcareInJetty.class, "station4W", null);
        String orders = ordersWhoseNamesLinkTheChart();
        String ns = find("href='javascript:(\\w+)sortTable\\(0\\);'>name</a>", orders);
        String action = find("<form name=\"" + ns + "form\" method=\"post\" action=\"([^\"]*)\"", orders);
        assertEquals("up: Adams, Bea: Moss, Kai: Rivera, Ana L: Young, Tom", rows(ns, follow(action, ns + "row=&" + ns + "sortColumn=0")));
        assertEquals("dn: Young, Tom: Rivera, Ana L: Moss, Kai: Adams, Bea", rows(ns, follow(action, ns + "row=&" + ns + "sortColumn=0")));
        orders = follow(action, ns + "row=&" + ns + "sortColumn=1");
        assertEquals("up: Rivera, Ana L: Moss, Kai: Young, Tom: Adams, Bea", rows(ns, orders));
        // Moss's link names his model row, 3, which his choice posts.
        follow(action, ns + "row=" + find(ns + "handleTableCell\\((3),0,'Chart','null'\\);\">Moss, Kai</a>", orders) + "&" + ns + "sortColumn=");
        String chart = follow(find("pages = \\{[^}]*\"Chart\": \"([^\"]*)\"", orders), null);
        assertTrue(chart, chart.contains("<h1>Chart</h1>") && chart.matches("(?s).*<option selected value='\\d'>Moss, Kai; MRN4102.*"));
    }

    /**
     * Patient Demographics of Rivera, who has two encounters, draws the expansion indicator from an image that the
     * portal serves: clicked (what its script posts), the earlier encounter shows under the indicator that hides it;
     * clicked again, it is hidden.
     */
    @Test
    public void theExpansionIndicatorShowsAndHidesTheEarlierEncounter() throws Exception {
        showsAndHidesTheEarlierEncounter(chooseAPatientOnTheChart());
        String[] images = {"gen_plus.gif", "gen_minus.gif", "gen_white_alert.jpg"};
        for (int i = 0; i < images.length; i++)
            assertTrue(images[i], get("/images/nortafen/general/" + images[i], null).startsWith("200"));
    }

    /**
     * The expansion indicator of Rivera's encounter in the Demographics table of the page (the portlet's or the
     * module's): what its script posts shows the earlier encounter, then hides it. Answers the page that shows it.
     */
    private static String showsAndHidesTheEarlierEncounter(String page) {
        String ns = find("<img width='21' src='/portal/images/nortafen/general/gen_plus.gif' height='15' onClick='javascript:(\\w+)expand\\(0, 0, 0\\)'", page);
        assertTrue(page, !page.contains("<td class=\"expandCellBottom\">Hypertension follow-up</td>"));
        String action = find("<form name=\"" + ns + "expandForm\" method=\"post\" action=\"([^\"]*)\"", page);
        String expanded = follow(action, "Expanded=0");
        assertTrue(expanded, expanded.contains("src='/portal/images/nortafen/general/gen_minus.gif' height='15' onClick='javascript:" + ns + "expand(1, 0, 0)'")
            && expanded.contains("<td class=\"expandCellBottom\">06/02/2026</td>") && expanded.contains("<td class=\"expandCellBottom\">Hypertension follow-up</td>"));
        page = follow(action, "Expanded=1");
        assertTrue(page, page.contains("gen_plus.gif") && !page.contains("Hypertension follow-up</td>"));
        return expanded;
    }

    /**
     * The Patient Demographics module on the ward's page, of Rivera chosen in the census, defines the scripts that its
     * table calls: its indicator shows and hides Rivera's earlier encounter, and a click on it (what the script posts)
     * chooses it: the page that the browser goes on to shows it in the navigator and the module.
     */
    @Test
    public void theModuleShowsTheEarlierEncounterAndAClickOnItChoosesIt() throws Exception {
        physicianOnTheWard();
        String page = wardPage(0);
        String census = find("name=\"(\\w+)facility\"", page);
        follow(find("<form name=\"" + census + "form\" method=\"post\" action=\"([^\"]*)\"", page),
            form(new String[] {census + "facility", "CGH", census + "station", "3N", census + "row", "0"}));
        page = wardPage(0);
        String ns = find("onClick='javascript:(\\w+)expand\\(0, 0, 0\\)'", page);
        assertTrue(page, page.contains("function " + ns + "expand(state) {") && page.contains("function " + ns + "handleTableCell(row, column) {"));
        String row = find(ns + "handleTableCell\\((\\d),1,'Results',''\\);\">Rivera, Ana L</a></td><td class=\"expandCellBottom\">06/02/2026<", showsAndHidesTheEarlierEncounter(page));
        String chosen = follow(find("<form name=\"" + ns + "form\" method=\"post\" action=\"([^\"]*)\"", page), "rowIndex=" + row + "&colIndex=1");
        page = follow(find("location.replace\\(\"([^\"]*)\"\\)", chosen), null);
        assertTrue(page, page.contains("<option selected value='1'>6/2/26; 6/2/26; Hypertension follow-up")
            && page.contains("handleTableCell(0,1,'Results','');\">Rivera, Ana L</a></td><td >06/02/2026</td>"));
    }
}
