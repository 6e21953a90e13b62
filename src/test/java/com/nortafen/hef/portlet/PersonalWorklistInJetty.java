package com.nortafen.hef.portlet;

import static com.garderen.portal.website.internal.PortalWebAppTest.behind;
import static com.garderen.portal.website.internal.PortalWebAppTest.call;
import static com.garderen.portal.website.internal.PortalWebAppTest.find;
import static com.garderen.portal.website.internal.PortalWebAppTest.follow;
import static com.garderen.portal.website.internal.PortalWebAppTest.signIn;
import static org.junit.Assert.assertTrue;

import com.garderen.portal.portlet.management.external.PortletPermission;
import com.garderen.portal.website.enduser.SitePagesInJetty;
import com.garderen.portal.website.internal.PortalWebAppTest;
import com.ixrotia.site.SiteManager;
import com.nortafen.hef.portal.HealthcareInJetty;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Personal Worklist portlet (the clinic's Chart, HealthcareInJetty) and module (the ward's page, with Station
 * Census) in the running portal (PortalWebAppTest's container), behind the licence check: the physician's worklist
 * "ward36" (of the worklists ward36 and discharge36) holds Chen (model row 0) and Rivera (row 1), who the census chose;
 * the forms are posted as the pages' scripts post them.
 */
public class PersonalWorklistInJetty {

    private static final String CLINIC = "/site/clinic25.example.org/";

    private static final String WARD = "ward36.example.org";

    /** In the container: the clinic and its clinicians, and the ward, whose page holds Station Census and the Personal Worklist module. Answers the page's menu item UID. */
    public static String ward(HttpServletRequest request) throws Exception {
        HealthcareInJetty.clinic(request);
        if (SiteManager.getInstance().getSiteFromDNSName(WARD) == null)
            ward = SitePagesInJetty.site("Ward", WARD, new String[][] {{"Ward", "Station Census", "Personal Worklist (module)"}}, 0,
                new PortletPermission[] {PortletPermission.ENABLED, PortletPermission.EDITABLE}).trim();
        return ward;
    }

    private static String ward;

    /** The Chart (line 1 of the clinic's pages) or the ward's page, shown to the session's user; once signed in, the clinic's Welcome first. */
    private static String page(boolean module, boolean signedIn, String form) {
        String[] pages = call(HealthcareInJetty.class, "clinic", null).split("\n");
        if (signedIn && !module)
            behind(CLINIC + "template.PAGE/menuitem." + pages[0] + "/", null);
        String page = module ? behind("/site/" + WARD + "/template.PAGE/menuitem." + call(PersonalWorklistInJetty.class, "ward", null) + "/", form)
            : behind(CLINIC + "template.PAGE/menuitem." + pages[1] + "/", form);
        assertTrue(page, page.startsWith("200"));
        return page;
    }

    /** A new session of the clinician on the Chart or the ward's page. */
    private static String signedIn(boolean module, String logon, String password) {
        PortalWebAppTest.cookie = null;
        signIn(module ? "/site/" + WARD + "/" : CLINIC, logon, password);
        return page(module, true, null);
    }

    /**
     * Posts the page's form as a browser does, its hidden fields and chosen options, with the fields given (which the
     * form must hold) set in their place, as the page's script sets them.
     */
    private static String post(String page, String form, String[] fields) throws Exception {
        String html = find("(<form name=\"" + form + "\"[\\s\\S]*?</form>)", page);
        Map posted = new LinkedHashMap();
        Matcher field = Pattern.compile("<(input|textarea|select)([^>]*) name=[\"'](\\w+)[\"']([^>]*)>").matcher(html);
        while (field.find())
            if ((field.group(2) + field.group(4)).contains("type=\"hidden\""))
                posted.put(field.group(3), field.group(4).startsWith(" value=\"") ? field.group(4).split("\"")[1] : "");
            else
                posted.put(field.group(3), field.group(1).equals("select") ? chosen(html.substring(field.end(), html.indexOf("</select>", field.end()))) : null);
        for (int i = 0; i < fields.length; i += 2) {
            assertTrue(fields[i] + " in " + html, posted.containsKey(fields[i]));
            posted.put(fields[i], fields[i + 1]);
        }
        StringBuffer query = new StringBuffer();
        for (Iterator i = posted.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            if (entry.getValue() != null)
                query.append(URLEncoder.encode((String) entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode((String) entry.getValue(), "UTF-8")).append('&');
        }
        return follow(find("<form name=\"" + form + "\" method=\"post\" action=\"([^\"]*)\"", page), query.toString());
    }

    /** The value that a select of these options posts: the selected option's, else the first's (none without options). */
    private static String chosen(String options) {
        Matcher option = Pattern.compile("<option selected value='([^']*)'|<option value='([^']*)'").matcher(options);
        String first = option.find() ? (option.group(1) != null ? option.group(1) : option.group(2)) : null;
        do
            if (option.group(1) != null)
                return option.group(1);
        while (option.find());
        return first;
    }

    private static String ns(String page) {
        return find("<form name=\"(\\w+)personalWorklistForm\"", page);
    }

    /** The worklist's table of the page. */
    private static String table(String page) {
        return find("(<form name=\"\\w+personalWorklistForm\"[\\s\\S]*?</form>)", page);
    }

    /**
     * The physician's worklists "ward36" and "discharge36", on the portlet's edit page and on the module's edit view,
     * ward36 holding the patients that the census chooses on each page, Chen first (row 0), then Rivera.
     */
    @BeforeClass
    public static void physiciansWorklist() throws Exception {
        call(PersonalWorklistInJetty.class, "ward", null);
        for (int module = 0; module < 2; module++) {
            String page = module == 0 ? HealthcareInJetty.chooseAPatientOnTheChart() : signedIn(true, "aokafor", "secret1");
            String ns = ns(page);
            String edit = follow(find("<div class=\"portlet-title\">Personal Worklist\\s*<a href=\"([^\"]*)\">Edit</a>", page), null);
            follow(find("<form method=\"post\" action=\"([^\"]*)\">\\s*Worklists", edit),
                ns + "worklistGroups=ward36:discharge36&" + ns + "defaultWorklist=ward36&" + ns + "action_option=Save");
            for (int row = 1; row >= 0; row--) {
                if (module == 0) {
                    page = page(false, false, "PatientNavigatorpatientIndex=" + row);
                } else {
                    String census = find("name=\"(\\w+)facility\"", page);
                    follow(find("<form name=\"" + census + "form\" method=\"post\" action=\"([^\"]*)\"", page),
                        census + "facility=CGH&" + census + "station=3N&" + census + "row=" + row);
                    page = page(true, false, null);
                }
                post(page, ns + "personalWorklistForm", new String[] {ns + "worklistGroup", "ward36", ns + "moduleAction", "Add Current Patient"});
            }
        }
    }

    /** In a new session, the note icon's form carries the owner and the worklist shown: the note page shows the patient's notes, and adds one. */
    @Test
    public void aNoteIsAddedInANewSession() throws Exception {
        String chart = signedIn(false, "aokafor", "secret1");
        String ns = ns(chart);
        String notes = post(chart, ns + "notesForm", new String[] {ns + "selectedPatientID", "P100", ns + "selectedEncounterID", "E1001", ns + "selectedFacility", "CGH"});
        assertTrue(notes, notes.contains("Personal Worklist: ward36, encounter E1001</div>"));
        notes = follow(find("<form name=\"" + ns + "patientNotesForm\" method=\"post\" action=\"([^\"]*)\"", notes),
            ns + "PatientNotes=Bring+the+scans&" + ns + "moduleAction=Add+Notes");
        assertTrue(notes, notes.contains(" - Okafor, Ada</td></tr><tr><td style=\"padding-left:20px; padding-bottom:10px; \">Bring the scans</td>"));
    }

    /** The column's header link sorts the table by it, ascending, then descending. */
    @Test
    public void theTableSortsByAColumn() throws Exception {
        sortsByName(false);
    }

    /** The portlet's table (or the module's), in a new session, sorted by the patient's name twice. */
    private static void sortsByName(boolean module) throws Exception {
        String page = signedIn(module, "aokafor", "secret1");
        String ns = ns(page);
        assertTrue(page, page.contains("<a href='javascript:" + ns + "sortTable(1);' class='nav'>Patient Name</a>"));
        String[] sort = {ns + "sortColumn", "1", ns + "moduleAction", "Sort Patient Table"};
        post(page, ns + "personalWorklistForm", sort);
        String table = table(page = page(module, false, null));
        assertTrue(table, table.indexOf(">Chen, Wei") < table.indexOf(">Rivera, Ana L"));
        post(page, ns + "personalWorklistForm", sort);
        table = table(page(module, false, null));
        assertTrue(table, table.indexOf(">Rivera, Ana L") < table.indexOf(">Chen, Wei"));
    }

    /** The follow-up date chosen in the first row of the table, sorted so that its patient is not the list's first (row 0), is that patient's. */
    @Test
    public void aFollowUpDateGoesToThePatientOfItsRow() throws Exception {
        String chart = signedIn(false, "aokafor", "secret1");
        String ns = ns(chart);
        Pattern first = Pattern.compile("handleTableCell\\((\\d+),1,[^>]*>([^<]+)</a></td><td>[^<]*</td><td ><input type=text size=10 name=\"(" + ns
            + "FollowupDate_row\\d+)\"[^>]*changeFollowupDate\\(this, (\\d+)\\)\" >&nbsp;&nbsp;<a tabindex=-1 href=\"javascript:calendarShow\\('document\\." + ns + "personalWorklistForm\\.");
        Matcher row = first.matcher(table(chart));
        for (int sorts = 0; row.find() && row.group(1).equals("0") && sorts < 2; sorts++) {
            post(chart, ns + "personalWorklistForm", new String[] {ns + "sortColumn", "1", ns + "moduleAction", "Sort Patient Table"});
            row = first.matcher(table(chart = page(false, false, null)));
        }
        assertTrue(table(chart), !row.group(1).equals("0"));
        post(chart, ns + "personalWorklistForm", new String[] {row.group(3), "03/15/2027", ns + "selectedRow", row.group(4), ns + "moduleAction", "Update Followup Date"});
        String table = table(page(false, false, null));
        assertTrue(table, table.matches("(?s).*>" + row.group(2) + "</a></td><td>[^<]*</td><td ><input [^>]*value=\"03/15/2027\".*")
            && table.indexOf("03/15/2027") == table.lastIndexOf("03/15/2027"));
    }

    /** The header's select-all link and Delete Patient: the checked patient leaves the worklist. */
    @Test
    public void checkedPatientsAreDeleted() throws Exception {
        String chart = HealthcareInJetty.chooseAPatientOnTheChart();
        String ns = ns(chart);
        post(chart, ns + "personalWorklistForm", new String[] {ns + "worklistGroup", "discharge36", ns + "moduleAction", "Add Current Patient"});
        String table = table(chart = page(false, false, null));
        Matcher row = Pattern.compile("value='(\\d+)' name='checkbox' type='CHECKBOX'></td><td><a [^>]*>([^<]+)</a>").matcher(table);
        assertTrue(table, table.contains("href='javascript:" + ns + "CheckAll(true)'") && table.contains("value=\"Delete Patient\"") && row.find());
        post(chart, ns + "personalWorklistForm", new String[] {"checkbox", row.group(1), ns + "moduleAction", "Delete Patient"});
        table = table(page(false, false, null));
        assertTrue(table, table.contains("<option selected value='discharge36'") && !table.contains(">" + row.group(2) + "</a>"));
    }

    /**
     * The edit page shares the worklist with the users moved to the allowed list: the colleague finds the owner in the
     * Owner list, and the owner's worklists for the Worklist list, and sees the patients.
     */
    @Test
    public void aWorklistSharedOnTheEditPageIsShownToTheColleague() throws Exception {
        String chart = signedIn(false, "aokafor", "secret1");
        String ns = ns(chart);
        String edit = follow(find("<div class=\"portlet-title\">Personal Worklist\\s*<a href=\"([^\"]*)\">Edit</a>", chart), null);
        assertTrue(edit, edit.contains("name='" + ns + "availableUsers' size='15'>") && edit.contains("<option value='lberg' label='lberg'>Berg, Lena</option>")
            && edit.contains("name='" + ns + "allowedUserList' size='15'><option value='aokafor' label='aokafor'>Okafor, Ada</option>")
            && edit.contains("onChange='javascript:doSwitch()' name='" + ns + "shareWorklist'>"));
        follow(find("<form method=\"post\" action=\"([^\"]*)\">\\s*Worklists", edit), ns + "worklistGroups=ward36:discharge36&" + ns + "defaultWorklist=ward36&"
            + ns + "shareWorklist=ward36&" + ns + "allowedUsers=aokafor:lberg&" + ns + "action_option=Save");
        chart = signedIn(false, "lberg", "secret2");
        assertTrue(chart, chart.contains("<option value='aokafor' label='aokafor'>Okafor, Ada</option>") || chart.contains("<option selected value='aokafor'"));
        assertTrue(chart, chart.contains("new Option(\"ward36\",\"ward36\")"));
        post(chart, ns + "personalWorklistForm", new String[] {ns + "owner", "aokafor", ns + "worklistGroup", "ward36"});
        String table = table(page(false, false, null));
        assertTrue(table, table.contains(">Rivera, Ana L</a>") && table.contains(">Chen, Wei </a>"));
    }

    /**
     * Patients added one after another without the menu, each chosen on the page that the last Add led back to, in
     * the census and in the navigator in turn: the address holds each portlet's state once, and the page still shows
     * the census's station, the chosen patient and the patients added.
     */
    @Test
    public void eachAddLeadsBackToAnAddressThatHoldsEachStateOnce() throws Exception {
        String chart = HealthcareInJetty.chooseAPatientOnTheChart(), address = null;
        String ns = ns(chart), census = find("name=\"(\\w+)facility\"", chart);
        String[] patients = {"Rivera, Ana L", "Chen, Wei"};
        for (int i = 0; i < 6; i++) {
            if (i % 2 == 0)
                chart = follow(find("<form name=\"" + census + "form\" method=\"post\" action=\"([^\"]*)\"", chart),
                    census + "facility=CGH&" + census + "station=3N&" + census + "row=0");
            else
                chart = follow(address, "PatientNavigatorpatientIndex=1");
            post(chart, ns + "personalWorklistForm", new String[] {ns + "worklistGroup", "discharge36", ns + "moduleAction", "Add Current Patient"});
            address = PortalWebAppTest.location.substring(PortalWebAppTest.location.indexOf("/portal/"));
            java.util.Set names = new java.util.HashSet();
            for (String parameter : address.substring(address.indexOf('?') + 1).split("&"))
                assertTrue(i + ": " + address, names.add(parameter.substring(0, parameter.indexOf('='))));
            chart = follow(address, null);
            assertTrue(chart, chart.contains("name=\"" + census + "station\" value=\"3N\"") && chart.contains("<option selected value='" + i % 2 + "'>" + patients[i % 2] + ";")
                && table(chart).contains(">" + patients[i % 2]));
        }
    }

    /** The module's column header sorts its table, ascending, then descending. */
    @Test
    public void theModulesTableSortsByAColumn() throws Exception {
        sortsByName(true);
    }

    /**
     * The module's worklist, shared on its edit view: the colleague changes the owner (the owner and the owner's
     * worklist that the page's script posts), sees the patients, and opens a patient's notes from the note icon.
     */
    @Test
    public void theModuleShowsTheColleagueASharedWorklistAndItsNotes() throws Exception {
        String page = signedIn(true, "aokafor", "secret1");
        String ns = ns(page);
        String edit = follow(find("<div class=\"portlet-title\">Personal Worklist\\s*<a href=\"([^\"]*)\">Edit</a>", page), null);
        follow(find("<form method=\"post\" action=\"([^\"]*)\">\\s*Worklists", edit), ns + "worklistGroups=ward36:discharge36&" + ns + "defaultWorklist=ward36&"
            + ns + "shareWorklist=ward36&" + ns + "allowedUsers=aokafor:lberg&" + ns + "action_option=Save");
        page = signedIn(true, "lberg", "secret2");
        assertTrue(page, page.contains("<option selected value='aokafor' label='aokafor'>Okafor, Ada</option>") || page.contains("<option value='aokafor' label='aokafor'>Okafor, Ada</option>"));
        assertTrue(page, page.contains("new Option('ward36','ward36')") && page.contains("personalWorklist(\"" + ns + "\""));
        post(page, ns + "personalWorklistForm", new String[] {ns + "owner", "aokafor", ns + "worklistGroup", "ward36"});
        page = page(true, false, null);
        assertTrue(table(page), table(page).contains(">Rivera, Ana L</a>") && table(page).contains(ns + "viewNotes('P100','E1001','CGH')"));
        String notes = post(page, ns + "notesForm", new String[] {ns + "selectedPatientID", "P100", ns + "selectedEncounterID", "E1001", ns + "selectedFacility", "CGH"});
        notes = post(notes, ns + "personalWorklistForm", new String[] {ns + "PatientNotes", "Ask about allergies", ns + "moduleAction", "Add Notes"});
        assertTrue(notes, notes.contains(" - Lena Berg</td></tr><tr><td style=\"padding-left:20px; padding-bottom:10px; \">Ask about allergies</td>"));
    }

    /** The module's edit view of a worklist shared with a colleague alone lists the owner first, then the colleague. */
    @Test
    public void theModulesEditViewListsTheOwnerBeforeTheColleagueSharedWith() throws Exception {
        String page = signedIn(true, "aokafor", "secret1");
        String ns = ns(page), editLink = "<div class=\"portlet-title\">Personal Worklist\\s*<a href=\"([^\"]*)\">Edit</a>";
        follow(find("<form method=\"post\" action=\"([^\"]*)\">\\s*Worklists", follow(find(editLink, page), null)), ns + "worklistGroups=ward36:discharge36&"
            + ns + "defaultWorklist=ward36&" + ns + "shareWorklist=ward36&" + ns + "allowedUsers=lberg&" + ns + "action_option=Save");
        String edit = follow(find(editLink, page), null);
        assertTrue(edit, edit.contains("name='" + ns + "allowedUserList' size='15'><option value='aokafor' label='aokafor'>Okafor, Ada</option><option value='lberg'"));
    }

    /**
     * Back to oneself in the Owner list, on the portlet and the module: a new user's first Save, posted as the edit page
     * posts it once the placeholder "Worklist" is removed and the worklist added there is chosen to share, shares that
     * worklist; after the colleague's shared worklist, the first of one's own worklists in the page's array (doChangeOwner)
     * shows its patient.
     */
    @Test
    public void theOwnerListLeadsBackToOnesOwnWorklist() throws Exception {
        for (int module = 0; module < 2; module++) {
            String page = signedIn(module == 1, "aokafor", "secret1");
            String ns = ns(page), editLink = "<div class=\"portlet-title\">Personal Worklist\\s*<a href=\"([^\"]*)\">Edit</a>", form = "<form method=\"post\" action=\"([^\"]*)\">\\s*Worklists";
            follow(find(form, follow(find(editLink, page), null)), ns + "worklistGroups=ward36:discharge36&" + ns + "defaultWorklist=ward36&"
                + ns + "shareWorklist=ward36&" + ns + "allowedUsers=aokafor:lberg&" + ns + "action_option=Save");
            page = signedIn(module == 1, "lberg", "secret2");
            String edit = follow(find(editLink, page), null);
            assertTrue(edit, edit.contains("name='" + ns + "shareWorklist'><option selected value='Worklist'") && edit.contains("share: \"" + ns + "shareWorklist\""));
            follow(find(form, edit), ns + "worklistGroups=berg36&" + ns + "defaultWorklist=berg36&" + ns + "shareWorklist=berg36&" + ns + "allowedUsers=lberg&" + ns + "action_option=Save");
            String census = find("name=\"(\\w+)facility\"", page);
            follow(find("<form name=\"" + census + "form\" method=\"post\" action=\"([^\"]*)\"", page), census + "facility=CGH&" + census + "station=3N&" + census + "row=1");
            post(page(module == 1, false, null), ns + "personalWorklistForm", new String[] {ns + "worklistGroup", "berg36", ns + "moduleAction", "Add Current Patient"});
            String[] owners = {"aokafor", "lberg"}, patients = {">Rivera, Ana L</a>", ">Chen, Wei </a>"};
            for (int i = 0; i < owners.length; i++) {
                page = page(module == 1, false, null);
                java.util.List order = new java.util.ArrayList(), first = new java.util.ArrayList();
                for (Matcher m = Pattern.compile("<option (?:selected )?value='(\\w+)'").matcher(find("(name='" + ns + "owner'>.*?</select>)", page)); m.find();)
                    order.add(m.group(1));
                for (Matcher m = Pattern.compile("new Array\\(new Option\\([\"']([^\"']*)").matcher(find("\\}, (\\[new Array.*\\]),", page)); m.find();)
                    first.add(m.group(1));
                post(page, ns + "personalWorklistForm", new String[] {ns + "owner", owners[i], ns + "worklistGroup", (String) first.get(order.indexOf(owners[i]))});
                String table = table(page(module == 1, false, null));
                assertTrue(table, table.contains(patients[i]) && (i == 0 || !table.contains(patients[0]) && table.contains("<option selected value='berg36'")));
            }
        }
    }
}
