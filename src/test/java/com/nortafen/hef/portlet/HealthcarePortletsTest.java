package com.nortafen.hef.portlet;

import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.action;
import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.jspRequest;
import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.portletAppSession;
import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.render;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerImpl;
import com.ixrotia.sql.tools.TableInstaller;
import com.nortafen.hef.context.HPPContext;
import com.nortafen.hef.patient.PatientContext;
import com.nortafen.hef.portal.PortalInfo;
import com.nortafen.hef.portal.PortalUser;
import com.nortafen.hef.portlet.billingnotes.BillingNotesCodes;
import com.nortafen.hef.portlet.billingnotes.BillingNotesDataObject;
import com.nortafen.hef.portlet.billingnotes.BillingNotesEditHelper;
import com.nortafen.hef.portlet.billingnotes.BillingNotesHelper;
import com.nortafen.hef.portlet.billingnotes.BillingNotesViewHelper;
import com.nortafen.hef.portlet.billingnotes.UserPermission;
import com.nortafen.hef.portlet.demographics.DemographicsHelper;
import com.nortafen.hef.portlet.login.HPPLoginPortlet;
import com.nortafen.hef.portlet.personalworklist.PersonalWorklistEditHelper;
import com.nortafen.hef.portlet.personalworklist.PersonalWorklistViewHelper;
import com.nortafen.wso.profservices.reports.ReportDatabase;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The healthcare portlets of src/portletapp rendered in a page through the portlet container, each
 * action changing what the next render shows. The portal's sign-in leaves HPPContext and PortalInfo
 * for HPPLoginPortlet as PageDisplayAction does; the clinical services are the stand-in of
 * install/config/services, the portlets' tables those of tables.xml.
 */
public class HealthcarePortletsTest {

	private static HPPContext hppContext;
	private static PortalInfo portalInfo = new PortalInfo();

	@BeforeClass
	public static void startPortal() throws Exception {
		System.setProperty("horizonwp.config", "install/config");
		PortletContainerFixture.start();
		new TableInstaller("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:reports;sql.syntax_ora=true", "sa", "",
			"install/system/dbSetup/tables.xml").createTables(new PrintWriter(new StringWriter(), true));
		ReportDatabase.open().close();
		hppContext = new HPPContext();
		portalInfo.setCurrentUser(new PortalUser("okafor", "Dr. Okafor"));
		hppContext.signIn("okafor", "physician", "Dr. Okafor",
			PortletContainerFixture.servletRequest(new HashMap(), new HashMap()));
	}

	/**
	 * A page with the HPP Login portlet (by the name that portlet.xml gives it), after the portal's
	 * sign-in, as PageDisplayAction leaves it; a portlet's first render that follows keeps it.
	 */
	private static void signInPage() throws Exception {
		signInPage(hppContext);
	}

	private static void signInPage(HPPContext context) throws Exception {
		Map attributes = new HashMap();
		attributes.put("com.garderen.portal.attribute.portlet.hpplogin.HPPContext", context);
		attributes.put("com.garderen.portal.attribute.portlet.hpplogin.PortalInfo", portalInfo);
		Iterator portlets = PortletContainerImpl.getInstance().getApplicationInfo("portletapp").getDescriptor().getPortletDescriptors();
		PortletDescriptor login = (PortletDescriptor) portlets.next();
		while (!HPPLoginPortlet.class.getName().equals(login.getPortletClassName())) login = (PortletDescriptor) portlets.next();
		render(login.getName(), "view", new HashMap(), attributes, new HashMap());
	}

	/** Patient P100 of the clinical systems selected in the portal, in the given encounter. */
	private static void selectPatientEncounter(String encounter) throws Exception {
		PatientContext patient = new PatientContext("clinical");
		patient.setFacility("CGH");
		patient.setPatientId("P100");
		patient.setMRN("MRN100");
		patient.setAccountNumber(encounter);
		hppContext.setPatientContext(patient);
	}

	private static Map parameters(String[] pairs) {
		Map map = new HashMap();
		for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], new String[] {pairs[i + 1]});
		return map;
	}

	@Test
	public void loginPortletHandsTheSignInToThePortlets() throws Exception {
		signInPage();
		assertSame(hppContext, portletAppSession.getAttribute(HPPContext.SESSION_NAME));
		assertSame(portalInfo, portletAppSession.getAttribute(PortalInfo.SESSION_NAME));
	}

	/** One portlet serves all users: another user's request that comes while a helper is filled leaves it its own user. */
	@Test
	public void beanPortletFillsEachHelperWithItsOwnUser() {
		final BeanPortlet portlet = new BeanPortlet();
		final PortletSession other = session("tanaka");
		PortalModuleHelper helper = new PortalModuleHelper() {
			public void setNodeList(List list) {
				portlet.processPortalInfo(new PortalModuleHelper(), other);
			}
		};
		portlet.processPortalInfo(helper, session("okafor"));
		assertEquals("okafor", helper.userId);
	}

	private static PortletSession session(String user) {
		final PortalInfo info = new PortalInfo();
		info.setCurrentUser(new PortalUser(user, user));
		return (PortletSession) Proxy.newProxyInstance(PortletSession.class.getClassLoader(), new Class[] {PortletSession.class},
			new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					return "getAttribute".equals(method.getName()) ? info : null;
				}
			});
	}

	/**
	 * The selected patient's encounter from the clinical-services stand-in; a click on a row of
	 * the encounters (row 0 is the selected one) selects that encounter for the next view.
	 */
	@Test
	public void demographicsShowsTheSelectedEncounterOfThePatient() throws Exception {
		signInPage();
		selectPatientEncounter("E1001");

		assertEquals("[/jsp/demographics/view.jsp]", render("Demographics", "view", new HashMap()));
		DemographicsHelper helper = (DemographicsHelper) jspRequest.getAttribute(BeanPortlet.VIEW_ATTR_NAME);
		assertEquals("E1001", helper.patientEncounter[0].getEncounterIdentifier());

		action("Demographics", "view", parameters(new String[] {"rowIndex", "2", "colIndex", "0"}), new HashMap());
		render("Demographics", "view", new HashMap());
		helper = (DemographicsHelper) jspRequest.getAttribute(BeanPortlet.VIEW_ATTR_NAME);
		assertEquals("E0950", helper.patientEncounter[0].getEncounterIdentifier());
	}

	/**
	 * The current patient added to a worklist group by the view's action; a note added to the
	 * patient's encounter shows in the notes page that follows.
	 */
	@Test
	public void personalWorklistAddsTheCurrentPatientWithANote() throws Exception {
		signInPage();
		selectPatientEncounter("E1001");
		render("PersonalWorklist", "view", new HashMap());
		String ns = ((PersonalWorklistViewHelper) jspRequest.getAttribute(BeanPortlet.VIEW_ATTR_NAME)).getNamespace();
		action("PersonalWorklist", "view", parameters(new String[] {ns + "moduleAction", "Add Current Patient",
			ns + "worklistGroup", "rounds", ns + "owner", "okafor"}), new HashMap());

		assertEquals("[/jsp/personalworklist/view.jsp]", render("PersonalWorklist", "view", new HashMap()));
		PersonalWorklistViewHelper helper = (PersonalWorklistViewHelper) jspRequest.getAttribute(BeanPortlet.VIEW_ATTR_NAME);
		String list = helper.searchResultDiv.toString();
		assertTrue(list, list.contains("Rivera, Ana L") && list.contains("viewNotes('P100','E1001','CGH')"));

		assertEquals("[/jsp/personalworklist/note.jsp]", render("PersonalWorklist", "view", parameters(new String[] {
			ns + "moduleAction", "Add Notes", ns + "worklistGroup", "rounds", ns + "owner", "okafor",
			ns + "selectedFacility", "CGH", ns + "selectedEncounterID", "E1001", ns + "PatientNotes", "Recheck potassium"})));
		helper = (PersonalWorklistViewHelper) jspRequest.getAttribute(BeanPortlet.VIEW_ATTR_NAME);
		assertTrue(helper.noteString, helper.noteString.contains("okafor</td></tr><tr><td style=\"padding-left:20px; padding-bottom:10px; \">Recheck potassium"));
	}

	/** Add Current Patient before any patient is chosen adds nothing and the worklist still shows. */
	@Test
	public void personalWorklistAddsNoPatientBeforeOneIsChosen() throws Exception {
		HPPContext noPatient = new HPPContext();
		noPatient.signIn("okafor", "physician", "Dr. Okafor", PortletContainerFixture.servletRequest(new HashMap(), new HashMap()));
		signInPage(noPatient);
		render("PersonalWorklist", "view", new HashMap());
		String ns = ((PersonalWorklistViewHelper) jspRequest.getAttribute(BeanPortlet.VIEW_ATTR_NAME)).getNamespace();
		action("PersonalWorklist", "view", parameters(new String[] {ns + "moduleAction", "Add Current Patient",
			ns + "worklistGroup", "ward", ns + "owner", "okafor"}), new HashMap());
		assertEquals("[/jsp/personalworklist/view.jsp]", render("PersonalWorklist", "view", new HashMap()));
	}

	/** The edit page of a worklist shared with a colleague alone lists the owner first, then the colleague. */
	@Test
	public void personalWorklistEditPageListsTheOwnerBeforeTheColleagueSharedWith() throws Exception {
		signInPage();
		render("PersonalWorklist", "view", new HashMap());
		String ns = ((PersonalWorklistViewHelper) jspRequest.getAttribute(BeanPortlet.VIEW_ATTR_NAME)).getNamespace();
		action("PersonalWorklist", "edit", parameters(new String[] {ns + "worklistGroups", "rounds", ns + "defaultWorklist", "rounds",
			ns + "shareWorklist", "rounds", ns + "allowedUsers", "lberg", ns + "action_option", "Save"}), new HashMap());
		render("PersonalWorklist", "edit", new HashMap());
		String allowed = String.valueOf(((PersonalWorklistEditHelper) jspRequest.getAttribute(BeanPortlet.VIEW_ATTR_NAME)).getAllowedUserList());
		assertTrue(allowed, allowed.matches("(?s).*value='okafor'.*value='lberg'.*"));
	}

	/** The tab that the billing notes portlet's action chooses is the page that it shows next. */
	@Test
	public void billingNotesShowsTheTabChosenInItsAction() throws Exception {
		signInPage();
		render("BillingNotes", "view", new HashMap());
		String tab = ((BillingNotesHelper) jspRequest.getAttribute(BeanPortlet.VIEW_ATTR_NAME)).DEFAULT_DISPLAY_TAB;
		action("BillingNotes", "view", parameters(new String[] {tab, BillingNotesHelper.REVIEW_NOTES_TAB}), new HashMap());
		assertEquals("[/jsp/billingnotes/view_reviewNotes.jsp]", render("BillingNotes", "view", new HashMap()));
		action("BillingNotes", "view", parameters(new String[] {tab, BillingNotesHelper.SEND_NOTES_TAB}), new HashMap());
		assertEquals("[/jsp/billingnotes/view_sendNotes.jsp]", render("BillingNotes", "view", new HashMap()));
	}

	/** Rows of the create tab posted together keep their own descriptions: a row without any takes none of the row before. */
	@Test
	public void billingNotesRowsKeepTheirOwnDescriptions() throws Exception {
		signInPage();
		render("BillingNotes", "view", new HashMap());
		BillingNotesHelper helper = (BillingNotesHelper) jspRequest.getAttribute(BeanPortlet.VIEW_ATTR_NAME);
		String ns = helper.getNamespace();
		action("BillingNotes", "view", parameters(new String[] {helper.DEFAULT_DISPLAY_TAB, BillingNotesHelper.CREATE_NOTES_TAB, ns + "number of codes", "2",
			ns + "proc0", "99213 Office visit", ns + "dxCode0", "401.9 Hypertension", ns + "proc1", "99214"}), new HashMap());
		List rows = (List) portletAppSession.getAttribute("javax.portlet.p.BillingNotes?" + ns + "_billing_code_list");
		BillingNotesCodes first = (BillingNotesCodes) rows.get(0), second = (BillingNotesCodes) rows.get(1);
		assertEquals("Office visit Hypertension |", first.getPxInfo() + " " + first.getDxInfo());
		assertEquals("99214", second.getProc() + second.getPxInfo() + second.getDxInfo());
	}

	/** Create Charges opened on a listed charge takes the patient's birth month and day each in its place. */
	@Test
	public void billingNotesCreateFromAChargeKeepsTheBirthDate() throws Exception {
		signInPage();
		render("BillingNotes", "view", new HashMap());
		BillingNotesViewHelper helper = (BillingNotesViewHelper) jspRequest.getAttribute(BeanPortlet.VIEW_ATTR_NAME);
		BillingNotesCodes charge = new BillingNotesCodes();
		charge.setPatientDOB(new SimpleDateFormat("MM/dd/yyyy").parse("04/21/1960"));
		String session = "javax.portlet.p.BillingNotes?";
		portletAppSession.setAttribute(session + helper.BILLING_CODE_ARRAY_SESSION_NAME, new BillingNotesCodes[] {charge});
		action("BillingNotes", "view", parameters(new String[] {helper.DEFAULT_DISPLAY_TAB, BillingNotesHelper.CREATE_NOTES_TAB,
			helper.getNamespace() + "INDEX", "0"}), new HashMap());
		assertEquals("04/21", portletAppSession.getAttribute(session + helper.BILLING_NOTES_SELECTED_BIRTH_MONTH) + "/"
			+ portletAppSession.getAttribute(session + helper.BILLING_NOTES_SELECTED_BIRTH_DAY));
	}

	/** The preferences give a user ticked below an unticked one the edit right chosen on its own row. */
	@Test
	public void billingNotesPreferencesGiveEachTickedUserTheRightOfItsRow() throws Exception {
		signInPage();
		render("BillingNotes", "view", new HashMap());
		render("BillingNotes", "edit", new HashMap());
		BillingNotesEditHelper helper = (BillingNotesEditHelper) jspRequest.getAttribute(BeanPortlet.VIEW_ATTR_NAME);
		action("BillingNotes", "edit", parameters(new String[] {helper.SELECTED_USERS_CHECKBOX, "baker",
			helper.ALLOW_EDIT_ADD_OPTIONS + "adeyemi", "No", helper.ALLOW_EDIT_ADD_OPTIONS + "baker", "Yes"}), new HashMap());
		UserPermission[] allowed = BillingNotesDataObject.getInstance().getAllowedUsers("okafor", null);
		assertEquals("baker Yes", allowed[0].getCode() + " " + allowed[0].getAllowEdit());
	}

	/**
	 * The admin's Upload loads the procedure codes of cpt4.txt in the folder that horizonwp.config
	 * names, as it is named; an Upload that finds no file there keeps the codes.
	 */
	@Test
	public void billingNotesUploadLoadsTheCodesOfTheConfigFolder() throws Exception {
		File config = Files.createTempDirectory("Config").toFile(), codes = new File(config, "cpt4.txt");
		Files.write(codes.toPath(), "1|99213|Office visit\n".getBytes("UTF-8"));
		System.setProperty("horizonwp.config", config.getPath());
		try {
			signInPage();
			action("BillingNotes", "config", parameters(new String[] {"Upload", "Upload"}), new HashMap());
			codes.delete();
			action("BillingNotes", "config", parameters(new String[] {"Upload", "Upload"}), new HashMap());
		} finally {
			System.setProperty("horizonwp.config", "install/config");
		}
		assertEquals(1, BillingNotesDataObject.getInstance().getProcedureCodes(null).length);
	}
}
