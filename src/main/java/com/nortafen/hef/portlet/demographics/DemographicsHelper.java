/*
 * Builds the demographics view for the selected patient encounter: on first need it loads the
 * authorized encounters, their audit levels, the selected encounter and all encounters from the
 * HPP context and caches them in fields for the life of the helper. doView turns the selected
 * encounter into a one-row hierarchical HTML table; when the row is expanded, the authorized
 * encounters become its children. The column model built for that table is stored in the session,
 * so a later action request can map a clicked row and column to a patient context change and a
 * redirect. The encounter getters call getAuthPatientEncounterIs before reading the cached fields.
 */
package com.nortafen.hef.portlet.demographics;

import com.nortafen.hef.html.BooleanRenderer;
import com.nortafen.hef.html.DateRenderer;
import com.nortafen.hef.html.ExpansionCellRenderer;
import com.nortafen.hef.html.NonSortHeaderRenderer;
import com.nortafen.hef.html.PatientListHtmlTable;
import com.nortafen.hef.html.PortalColumn;
import com.nortafen.hef.html.PortalColumnModel;
import com.nortafen.hef.patient.PatientEncounterI;
import com.nortafen.hef.patient.PatientEncounterServiceI;
import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.hef.portlet.preferences.ColumnPreferencesUtil;
import com.nortafen.hef.swing.table.BeanTableModel;
import com.nortafen.hef.swing.table.HierarchicalTableModel;
import com.nortafen.hef.user.UserInformationI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * Helper class for Demographics portlet. This Class gets the data required for the gui from the server
 *  and returns a html structure as required.
 */

public class DemographicsHelper extends com.nortafen.hef.portlet.HPPWorklistHelper
{

	/**
	 * Session keys are prefixed with the portlet namespace, so two instances of this portlet in
	 * one session do not overwrite each other's encounters.
	 */
	protected String PATIENT_ENCOUNTERS_SESSION_NAME = getNamespace() + "PatientEncounters";
	protected String AUDIT_LEVEL_SESSION_NAME = PATIENT_ENCOUNTERS_SESSION_NAME + "_AuditLevel";

	protected com.nortafen.hef.patient.PatientEncounterI mPatientEncounter;
	protected PatientEncounterI[] mPatientEncounters;
	protected static java.util.logging.Logger mLogger =
		java.util.logging.Logger.getLogger(DemographicsHelper.class.getName());
	protected boolean bShowExpansion = true;
	protected boolean bShowCheckBox = true;
	/**
	 * Holds 0 (collapsed) or 1 (expanded); doView flips it when the request carries an "Expanded"
	 * parameter, and prepareHtmlTable adds child rows only when it is 1.
	 */
	protected int expanded = 0;
	/**
	 * True only when the portlet preference display_hmi_launcher equals "true", ignoring case; any
	 * other value, or no value, leaves it false.
	 */
	public boolean displayHmiLauncher = false;
	private final String DISPLAY_HMI_LAUNCHER = "display_hmi_launcher";
	protected ArrayList mAuditLevelList = null;

	/** Constructor for interacting with the Demographics portlet. */
	public DemographicsHelper(
		GenericPortlet portlet,
		PortletRequest request,
		PortletResponse response)
	{
		super(portlet, request, response);
		try {
			// Any exception from the service lookup or the preference read is swallowed. If
			// setTableClass fails, the preference is never read and displayHmiLauncher stays
			// false.
			setTableClass(getPatientEncounterClass());
			String displaylauncher = request.getPreferences().getValue(DISPLAY_HMI_LAUNCHER, null);
			if (displaylauncher != null && displaylauncher.equalsIgnoreCase("true")){
				displayHmiLauncher = true;
			}
		} catch (Exception ex) {
			//ignore
		}
		// Created outside the try, so cpUtil is set even when the lookups above fail;
		// getPortalColumnModel depends on it.
		this.cpUtil = new ColumnPreferencesUtil(this);
	}

	protected PatientEncounterI[] mAuthPatientEncounterIs;
	public PatientEncounterI[] patientEncounter;
	public PatientListHtmlTable htmlTable = null;

	/**
	 * Is the active patient episode part of a bigger parent episode.
	 */
	public boolean isMoreEncounters() throws PortalModuleException {
		// The loader runs at most once successfully, so the second call only reads the cache. Each
		// call appends the audit levels to a new list that is then discarded.
		return (getAuthPatientEncounterIs(new ArrayList()) != null && getAuthPatientEncounterIs(new ArrayList()).length > 1);
	}

	/**
	 * Get the patient Encounter
	 */
	public PatientEncounterI getPatientEncounter() throws PortalModuleException {
		// Triggers the lazy load, because mPatientEncounter is filled only as a side effect of
		// getAuthPatientEncounterIs.
		if (mAuthPatientEncounterIs == null)
			getAuthPatientEncounterIs(new ArrayList());
		return mPatientEncounter;
	}

	/**
	 * Replaces the cached encounter list and stores it and the audit levels in the session. The
	 * authorized encounters and mAuditLevelList are left unchanged.
	 */
	public void setPatientEncounters(PatientEncounterI[] pes, ArrayList auditLevelList)
	{
		mPatientEncounters = pes;
		putSessionValue(PATIENT_ENCOUNTERS_SESSION_NAME, pes);
		putSessionValue(AUDIT_LEVEL_SESSION_NAME, auditLevelList);
	}

	/**
	 * Get the patient Encounter ID's associated with the active patient episode that this user is authorized to see.
	 */
	public PatientEncounterI[] getAuthPatientEncounterIs(ArrayList auditLevel) throws PortalModuleException {
		// Loads only while mAuthPatientEncounterIs is null. If the context call throws, the field
		// stays null, so the next call retries; mAuditLevelList, however, has already been
		// replaced by an empty list.
		if(mAuthPatientEncounterIs == null) {
			try {
				// On the first load the levels are collected into a new list that becomes mAuditLevelList.
				mAuditLevelList = new ArrayList();
				mAuthPatientEncounterIs = getHPPContext().getAuthEncounterIs(mAuditLevelList);
				mPatientEncounter = getHPPContext().getSelectedEncounter();
				mPatientEncounters = getHPPContext().getEncounters();
			} catch (Exception e) {
				mLogger.log(java.util.logging.Level.SEVERE, "Error while trying to get authorized patient encounters", e);
				throw new PortalModuleException(e);
			}
		}
		if (auditLevel == null) {
			auditLevel = new ArrayList();
		}
		// Appends the levels instead of replacing them, so a caller that passes the same list
		// twice gets the levels twice. A null argument gets a local list, and the levels are then
		// lost to the caller.
		auditLevel.addAll(mAuditLevelList);
		return mAuthPatientEncounterIs;
	}

	/**
	 * Get the audit level of the of the active patient episode.
	 */
	public ArrayList getAuditLevelList() {
		return mAuditLevelList;
	}

	/**
	 * Get the patient Encounters associated with the active patient episode. (did not say if
	 *  audited or not).
	 */
	public PatientEncounterI[] getPatientEncounters() throws PortalModuleException {
		if (mPatientEncounters == null)
			getAuthPatientEncounterIs(new ArrayList());	//just to be sure the array is populated
		return mPatientEncounters;
	}

	private void auditAccess(UserInformationI ui) {
		String methodName = "auditAccess()";
		ArrayList authorizedPatientEncounterIList = new ArrayList();
		ArrayList auditLevelList = new ArrayList();

		byte defaultAuditLevel = 0;
		try {
			if (ui != null)
				defaultAuditLevel = Byte.parseByte(ui.getRestrictions());
		} catch (Exception e) {
		}
		for (int i=0; i<mPatientEncounters.length; i++) {
			int auditLevel = defaultAuditLevel;
			try {
				if (mPatientEncounters[i].getPhysicianOfRecord()) {
					auditLevel = 1;
				}
			} catch (Exception e) {
			}
			if (auditLevel > 0) {
				authorizedPatientEncounterIList.add(mPatientEncounters[i]);
				auditLevelList.add(new Integer(auditLevel));
				mLogger.fine(methodName + " :: Finished adding audit level " + auditLevel);
			}
		}
		mAuthPatientEncounterIs = new PatientEncounterI[authorizedPatientEncounterIList.size()];
		mAuthPatientEncounterIs =
			(PatientEncounterI[])authorizedPatientEncounterIList.toArray(mAuthPatientEncounterIs);
		mAuditLevelList = auditLevelList;
		mLogger.fine(methodName + " :: end");
	}

	public Class getPatientEncounterClass() throws Exception
	{
		Class peClass = null;

		PatientEncounterServiceI pes = (PatientEncounterServiceI)getService(PatientEncounterServiceI.class);
		peClass = pes.getPatientEncounterClass();

		return peClass;
	}

	public void doView(
		javax.portlet.RenderRequest request,
		javax.portlet.RenderResponse response)
		throws PortalModuleException
	{
		// The table is built only while the clinical link is intact; otherwise htmlTable keeps
		// whatever value it already had.
		super.doView(request, response);
		if (!getHPPContext().isClinicalLinkBroken()) {
			 // The expansion column is shown only when more than one authorized encounter exists.
			 bShowExpansion = isMoreEncounters();
			 patientEncounter = new PatientEncounterI[1];
			 patientEncounter[0] = getPatientEncounter();
			 // A non-empty "Expanded" value is parsed and inverted: "0" gives expanded 1, and any
			 // other number gives 0. A non-numeric value throws NumberFormatException out of
			 // doView.
			 String tempEx = request.getParameter("Expanded");
			 if(tempEx != null && !tempEx.equals(""))
			 {
				expanded=Integer.parseInt(tempEx);
				if(expanded == 0)
				{
					expanded=1;
				}
				else
				{
					expanded=0;
				}
			 }
			 // With no selected encounter, no table is built.
			 if(patientEncounter[0] != null)
			 {
				prepareHtmlTable(patientEncounter);
			  }
		}
	}

	public void doEdit(
		javax.portlet.RenderRequest request,
		javax.portlet.RenderResponse response)
		throws PortalModuleException
	{
		super.doEdit(request, response);
		setDisplayTarget(true);
		setNeedSort(false);

		StringBuffer buffer = new StringBuffer("requestURL");
		String queryString = "queryString";
		buffer.append('?');
		String pageID = request.getParameter("pageID");
			queryString += "?pageID=" + pageID;
		boolean hasWrittenAmpersand = false;
		Enumeration names = request.getParameterNames();
		while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
			if (!"CensusSelection_FacilityCode".equals(name)) {
					String[] values = request.getParameterValues(name);
					for (int i = 0; i < values.length; i++) {
							if (hasWrittenAmpersand) {
									buffer.append('&');
							} else {
									hasWrittenAmpersand = true;
							}
							buffer.append(name).append('=').append(values[i]);
					}
			}
		}
	}

	public void doProcessView(ActionRequest request, ActionResponse response)
				throws PortalModuleException {
			try {
				// A missing or non-numeric rowIndex or colIndex throws here; the catch below logs
				// it, and no redirect is sent.
				int intRowIndex = Integer.parseInt(request.getParameter("rowIndex"));
				int colIndex = Integer.parseInt(request.getParameter("colIndex"));
				PatientEncounterServiceI peService =
							(PatientEncounterServiceI) getService(PatientEncounterServiceI.class);
				String systemId = peService.getSystemId();

				// rowIndex counts from 1 into the authorized encounters, so rowIndex 2 selects
				// element 1. Zero or less leaves the patient context unchanged.
				if (intRowIndex > 0) {
						PatientEncounterI selectedPatientEncounter =
										getAuthPatientEncounterIs(new ArrayList())[intRowIndex - 1];
						getHPPContext().setPatientContext(selectedPatientEncounter,systemId);
				}
				
				if(getNamespace() !=null)
				{
					// The field is reassigned with the namespace prefix before being used as the
					// session key for the column model.
					SESSION_NAME_COLUMN_MODEL = getNamespace() + "_" + SESSION_NAME_COLUMN_MODEL;
				}
				
				setPageAnchor();
				PortalColumnModel columnModel =
					(PortalColumnModel) getSessionValue(SESSION_NAME_COLUMN_MODEL);
				// Reads the column model that getPortalColumnModel saved during the last render.
				// colIndex counts the expansion column when that column is shown.
				response.sendRedirect(getRedirectURL((PortalColumn) columnModel.getColumn(colIndex)));
			} catch (Exception e) {
				mLogger.log(java.util.logging.Level.SEVERE, "Error in doProcessView, may be while working with the patientEncounterService", e);
			}
	}


	public void doAdmin(RenderRequest request, RenderResponse response)
			throws PortalModuleException {
		setDisplayTarget(false);
		setNeedSort(false);
	}

	private PortalColumnModel getPortalColumnModel() throws PortalModuleException
	{
		PortalColumnModel columnModel = cpUtil.getColumnModel();

		if(bShowExpansion)
		{
			// Inserted at position 0, so every stored column index shifts up by one while
			// expansion is shown.
			columnModel.insertColumn(0, "expansion", "&nbsp", null);
			columnModel.getColumn(0).setCellRenderer(new ExpansionCellRenderer());
		}

		for(int i=0; i<columnModel.getColumnCount(); i++)
		{
			Object name = columnModel.getColumn(i).getIdentifier();
			if(name.equals("physicianOfRecord") || name.equals("accountActive") || name.equals("patientOnList"))
			{
				columnModel.getColumn(i).setCellRenderer(new BooleanRenderer(true));
			}
		}

		columnModel.setHeaderRenderer(new NonSortHeaderRenderer());

		// An out-of-range sort column is reset to the first data column: 1 when the expansion
		// column takes position 0, otherwise 0. For example, sort column 7 with 5 columns becomes
		// 1.
		if((columnModel.getSortColumn()<0)||(columnModel.getSortColumn()> (columnModel.getColumnCount()-1) ))
		{
		 if(bShowExpansion)
			columnModel.setSortColumn(1);
		 else
			columnModel.setSortColumn(0);
		}
		// Stored so that doProcessView can resolve the clicked column on the following action
		// request.
		putSessionValue(SESSION_NAME_COLUMN_MODEL, columnModel);
		return columnModel;
	}

	/** Prepare a Html Table for showing Patient Encounters.
	 *
	 */
	protected void prepareHtmlTable(PatientEncounterI[] episods)
	{
		ArrayList auditList = new ArrayList();
		try
		{
			PatientEncounterI[] childEncounters = null;
			// Children are fetched only in the expanded state; otherwise childEncounters stays
			// null and the table has just the parent row.
			if (expanded == 1)
				childEncounters = getAuthPatientEncounterIs(auditList);

			BeanTableModel tableModel = new BeanTableModel(episods);

			if(bShowExpansion)
			{
				int rows=1;
				if(childEncounters != null)
					rows = rows + childEncounters.length;

				// One empty cell for the parent plus one for each child: with 3 authorized
				// encounters and expanded 1, rows is 4; collapsed, rows is 1.
				String[] strExpansion = new String[rows];
				Arrays.fill(strExpansion,"");

				tableModel.addColumn("expansion", strExpansion);
			}
			PortalColumnModel columnModel = getPortalColumnModel();

			HierarchicalTableModel comboTableModel = new HierarchicalTableModel(tableModel);
			if(expanded ==1)
			{
				BeanTableModel childModel = null;
				Vector vEmptyVector = new Vector();
				if(bShowExpansion)
				{
					int parentIndexinChildren =0;
					String[] sActiveEpisodds= new String[0];
					Vector v = new Vector();
					for(int i=0;i<childEncounters.length;i++)
					{
						// Records the position of the selected encounter among the children by
						// matching encounter identifiers; if nothing matches, it stays 0.
						if(childEncounters[i].getEncounterIdentifier().equals(episods[0].getEncounterIdentifier()))
						{
							parentIndexinChildren=i;
						}
						// A child with no discharge date-time, or one whose text is blank, counts
						// as still open. Its index is collected and passed as a significant child
						// of row 0; for example, open children at 0 and 2 give {0, 2}.
						if(((childEncounters[i].getDischargeDateTime()==null)||(childEncounters[i].getDischargeDateTime().toString().trim().equals(""))))
						{
							v.add(String.valueOf(i));
						}
					}

					if(v.size()>0)
					{
						sActiveEpisodds = (String[])v.toArray(sActiveEpisodds);
						int[] iTemp = new int[ sActiveEpisodds.length ];
						for(int i=0; i< sActiveEpisodds.length;i++)
							iTemp[i]= Integer.parseInt(sActiveEpisodds[i]);
						comboTableModel.setSignificantChildIndex(0 , iTemp);
					}

					String[] childexpansion = new String[childEncounters.length -1 ];
					Arrays.fill(childexpansion,"");

					childModel = new BeanTableModel(childEncounters);
					childModel.addColumn("expansion",childexpansion);
					comboTableModel.setChild(0,childModel);

					// Set only when the selected encounter is not the first child; an index of 2
					// is passed as 3.
					if(parentIndexinChildren>0)
						comboTableModel.setParentIndexinChildren(0,parentIndexinChildren+1);
				}
				else
				{
					// Without the expansion column, row 0 gets no child model, and its expanded
					// index is set to 2.
					comboTableModel.setChild(0,null);
					comboTableModel.setExpandedIndex(0,2);
				}
			}
			columnModel.setModelIndexes(tableModel);
			htmlTable = new PatientListHtmlTable(comboTableModel, columnModel, 1);
			htmlTable.setNamespace(getNamespace());
			htmlTable.setCellPadding("0");
			htmlTable.setCellSpacing("0");
			htmlTable.setBorder("1");

			htmlTable.setExpandStyleSheet("indentCol1");
			htmlTable.setExpandStyleSheet("indentBottom1");
			htmlTable.setExpandStyleSheet("expandCellCol1");
			htmlTable.setExpandStyleSheet("expandCellCol1Bottom");
			htmlTable.setExpandStyleSheet("expandCell");
			htmlTable.setExpandStyleSheet("expandCellBottom");
			htmlTable.setExpandStyleSheet("expandCell");
			htmlTable.setExpandStyleSheet("expandCellBottom");

			String dateFormat ="MM/dd/yyyy";

			DateRenderer dateRenderer = new DateRenderer(dateFormat);
			// Every java.util.Date cell is formatted as month/day/year through DateRenderer.
			htmlTable.setDefaultRenderer(Class.forName("java.util.Date"), dateRenderer);
			htmlTable.build();
		}
		catch(Exception ex)
		{
			// Any failure while building leaves htmlTable at its previous value, which may be
			// null, so the view has no new table.
			mLogger.log(java.util.logging.Level.SEVERE, "Error while preparing HTML Table in PatientDemographicsModule.", ex);
			return;
		}
	}
}
