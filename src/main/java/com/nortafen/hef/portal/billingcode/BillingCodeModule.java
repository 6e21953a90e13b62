/*
 * Imports procedure and diagnosis billing code lists from delimited text files in a config
 * directory into a per-site store, reads them back, and renders a patient billing list as an HTML
 * table plus HTML and JavaScript lists of post dates. fillCodesTable reads the file line by line
 * and hands each row to a parser. The parser splits the row on the delimiter, strips quotes
 * through cleanString and adds the code through the shared data object. prepareHtmlTable builds a
 * bean table model with extra per-row columns, pairs it with the column model from
 * getPortalColumnModel, applies sort state kept in the session, and stores the built table in
 * htmlTable for getHtmlTable. Most display methods read cView, which among these constructors only
 * the one taking a view sets.
 */
package com.nortafen.hef.portal.billingcode;

import com.ixrotia.user.User;
import com.nortafen.hef.html.JavascriptUtil;
import com.nortafen.hef.html.LinkRenderer;
import com.nortafen.hef.html.PatientListHtmlTable;
import com.nortafen.hef.html.PortalColumnModel;
import com.nortafen.hef.portal.HPPModuleUtils;
import com.nortafen.hef.portal.HPPPatientModule;
import com.nortafen.hef.swing.table.BeanTableModel;
import com.nortafen.hef.swing.table.HierarchicalTableModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BillingCodeModule extends HPPPatientModule {
	/**
	 * These values are passed as the option argument of prepareHtmlTable and getPortalColumnModel;
	 * REVIEW and PURGE decide which extra columns are added.
	 */
	public static final int CREATE_NOTES_OPTION = 1;
	public static final int REVIEW_NOTES_OPTION = 2;
	public static final int PURGE_NOTES_OPTION = 3;
	
	
	/**
	 * Every read, insert and delete goes through this shared instance, keyed by siteID.
	 */
	protected BillingCodeDataObject BDO_;
	protected boolean addCodes = false;
	protected User user;
	/**
	 * StringTokenizer treats consecutive delimiters as one, so empty fields vanish and later
	 * fields shift left: "7||Visit" gives tokens "7" and "Visit", and "Visit" lands in the second
	 * field.
	 */
	protected String myDelimeter = "|";
	public String moduleID;
	/**
	 * getPostDateOptions marks the option whose value equals this string as selected.
	 */
	public String postDate;
	public String siteID;
	public BillingCodeModuleViewController cView;

	private PatientListHtmlTable htmlTable;

	/**
	 * Session key that holds the direction to apply the next time the same sort column is chosen
	 * again.
	 */
	private final String SORT_OPTION = getNamespace() + "_Sort_Option";
    
	public BillingCodeModule(){
		super();
		BDO_ = BillingCodeDataObject.getInstance();
	}

	public BillingCodeModule(String siteid) {
		super();
		BDO_ = BillingCodeDataObject.getInstance();
		this.siteID = siteid;
	}

	private static Logger mLogger = Logger.getLogger(BillingCodeModule.class.getName());

	public BillingCodeModule(BillingCodeModuleViewController view){
		super(view);
		BDO_ = BillingCodeDataObject.getInstance();
		setView(view);
		cView = view;
		// The view bean's numeric ID, kept as a decimal string.
		moduleID = (new Integer(getView().getBean().getID())).toString();
		siteID = view.siteID;
	}
		
	public void finalize() throws java.lang.Throwable {
		super.finalize();
	}

	public synchronized ProcedureCode[] getProcedureCodes() {
		long start = System.currentTimeMillis();
		ProcedureCode[] codes = BDO_.getProcedureCodes(siteID);
		long stop = System.currentTimeMillis();
		mLogger.log(Level.FINE,"total time to load all procedure data from database is " + (stop-start) + " miliseconds");
		return codes;
	}

	public synchronized DiagnosisCode[] getDiagnosisCodes() {
		long start = System.currentTimeMillis();
		DiagnosisCode[] codes = BDO_.getDiagnosisCodes(siteID);
		long stop = System.currentTimeMillis();
		mLogger.log(Level.FINE,"total time to load all diagnosis data from database is " + (stop-start) + " miliseconds");
		return codes;
	}

	/**
	 * The site's existing codes of this type are deleted once the file is found readable, and kept
	 * when it cannot be read. Lines starting with "#" are skipped and lines starting with "&" go to
	 * parseMetaData; every other line becomes one code row.
	 */
	public synchronized void fillCodesTable(String filename, boolean procedure) {
		String configDirName = System.getProperty("horizonwp.config"); 
		long start = 0, stop = 0;
		// An unset or blank horizonwp.config property falls back to a fixed default directory.
		if (configDirName == null || configDirName.trim().equals("")){
			mLogger.log(Level.WARNING, "Not initialized.  Property horizonwp.config is not set.");
			configDirName = "c://hpp81481//config";
		}		
		// The given filename is resolved relative to the config directory.
		filename = configDirName + "//" + filename;
		try{
			File codefile = new File(filename);
			if (!codefile.canRead() || !codefile.isFile()){
				mLogger.log(Level.SEVERE,"Error, cannot read file "+filename);
				return;
			}
			if(procedure){
				BDO_.deleteProcedureCode(siteID);
			}
			else{
				BDO_.deleteDiagnosisCode(siteID);
			}
			start = System.currentTimeMillis();
			BufferedReader fileReader = new BufferedReader(new FileReader(filename)); 
			try {
			String line;
			while((line = fileReader.readLine()) != null){
				// Metadata rows reach parseMetaData, which does nothing with them, so they add no
				// codes.
				if(line.startsWith("&"))parseMetaData(line);
				// An empty line is not skipped; it reaches the parser with no tokens, and a row is
				// added with whatever a new code object holds.
				if(!line.startsWith("#") && !line.startsWith("&") && procedure)parseLineAndProcedure(line);
				else if(!line.startsWith("#") && !line.startsWith("&"))parseLineAndDiagnosis(line);
			}
			} finally {
				fileReader.close();
			}
			stop = System.currentTimeMillis();
			mLogger.log(Level.FINE,"total time to load the text data to database is " + (stop-start) + " miliseconds.");
		}catch(Exception ex){
			mLogger.log(Level.SEVERE, "Error reading file: "+filename);
			mLogger.log(Level.SEVERE, "Ex: "+ex.getLocalizedMessage());
		}
	}

	private void parseMetaData(String line) {
		// metadata lines are currently ignored
	}

	private void parseLineAndProcedure(String line) {
		StringTokenizer toke ;
		ProcedureCode pCode;
		toke = new StringTokenizer(line,myDelimeter);
		pCode = new ProcedureCode();
		int num = 0;
		// Fields are taken in order: key, code, description, SB, facility. Fields past the fifth
		// are ignored, and missing ones stay unset. For example, "12|A100|Visit|X|Main" gives key
		// 12, code A100, description Visit, SB X and facility Main.
		while(toke.hasMoreTokens() && num < 5){
			// A non-numeric key throws NumberFormatException, which ends the whole import in
			// fillCodesTable's catch.
			if(num == 0) pCode.setKey( Long.parseLong(cleanString(toke.nextToken())) );
			if(num == 1) pCode.setCode( cleanString(toke.nextToken()) );
			if(num == 2) pCode.setDescription( cleanString(toke.nextToken()) );
			if(num == 3) pCode.setSB( cleanString(toke.nextToken()) );
			if(num == 4) pCode.setFacility( cleanString(toke.nextToken()) );
			num++;
		}
		BDO_.addProcedureCode(
			pCode.getKey(), pCode.getCode(), siteID, pCode.getDescription(), pCode.getSB(), pCode.getFacility()
		);
	}

	private void parseLineAndDiagnosis(String line) {
		StringTokenizer toke ;
		DiagnosisCode dCode;
		toke = new StringTokenizer(line,myDelimeter);
		dCode = new DiagnosisCode();
		int num = 0;
		// Only the first two fields are read: the code and its description.
		while(toke.hasMoreTokens() && num < 2){
			if(num == 0) dCode.setCode( cleanString(toke.nextToken()) );
			if(num == 1) dCode.setDescription( cleanString(toke.nextToken()) );
			num++;
		}
		BDO_.addDiagnosisCode(dCode.getCode(), siteID, dCode.getDescription());
	}

	// single quotes become backticks, double quotes are dropped
	private String cleanString(String dirtyString) {
		// For example, O'Neil "Jr" becomes O`Neil Jr.
		StringBuffer buff = new StringBuffer();
		for(int i=0;i<dirtyString.length();i++){
			char aChar = dirtyString.charAt(i);
			if(aChar == '\'' || aChar == '"'){
				if(aChar == '\''){
					buff.append('`');
				}
			}else{
				buff.append(aChar);
			}
		}
		return buff.toString();
	}

	public String getPostDateOptions() {
		return getPostDateOptions(false);
	}
	
	public String getPostDateOptions(boolean recorded) {

		// The list holds the post dates of the view's selected user.
		ArrayList list = BDO_.getPostDates(cView.selectedUser, null, recorded);
		StringBuffer strB = new StringBuffer();
		if(list != null && list.size() > 0) {
			for(int i=0; i<list.size(); i++) {
				strB.append("<option value=\"");
				strB.append(list.get(i));
				strB.append("\"");
				if(postDate!=null && postDate.equals(list.get(i))) {
					strB.append(" selected ");
				}
				strB.append(">");
				strB.append(list.get(i));
				strB.append("</option>");
			}
		} else {
			// A null or empty list yields a single option with no value attribute.
			strB.append("<option>No Post Date</option>");
		}
		return strB.toString();

	}
	
	protected void prepareHtmlTable(BillingCodes[] bcodes, int option) {
		// The arrays run parallel to bcodes and become extra columns of the bean model.
		try {
			BeanTableModel tableModel = new BeanTableModel(bcodes);
			
			String [] pNames = new String[bcodes.length];
			Date [] pDobs = new Date[bcodes.length];
			Boolean [] rRecorded = new Boolean[bcodes.length];;
			String [] pRecorded = new String [bcodes.length];;
			String [] doctors = new String [bcodes.length];;
			Date [] bdates = new Date[bcodes.length];
			
			Arrays.fill(rRecorded, Boolean.FALSE);
			Arrays.fill(pRecorded, null);
			// Every row gets the full name of the first row's owner.
			if (bcodes.length > 0) Arrays.fill(doctors, cView.getFullUserName(bcodes[0].getOwner()));

			String iconTag = "<img src=\"/portal/images/nortafen/general/gen_info_icon.gif\" alt=\"info\" width=\"13\" height=\"13\" align=\"absmiddle\">";
			if(bcodes != null && bcodes.length > 0) {
				for(int i=0;i<bcodes.length;i++){
					pNames[i] = bcodes[i].getPatientName();
					pDobs[i] = bcodes[i].getPatientDOB();
					// The checks run in order: Recorded "Yes" is checked; otherwise any DX or
					// procedure text leaves the row unchecked; otherwise Readytopurge "Yes" is
					// checked. So Recorded "No", DX "250.0" and Readytopurge "Yes" stays
					// unchecked, because the DX test comes first.
					if (bcodes[i].getRecorded() != null && bcodes[i].getRecorded().trim().equals("Yes")){
						pRecorded[i] = "<img src=\"/portal/images/nortafen/general/gen_check.gif\" alt=\"info\" width=\"16\" height=\"16\" align=\"absmiddle\">";
						rRecorded[i] = Boolean.TRUE;
					} else if((bcodes[i].getDX() != null && !bcodes[i].getDX().trim().equals("")) || (bcodes[i].getProc() != null && !bcodes[i].getProc().trim().equals(""))) {
						pRecorded[i] = null;
						rRecorded[i] = Boolean.FALSE;
					} else if(bcodes[i].getReadytopurge() != null && bcodes[i].getReadytopurge().trim().equals("Yes")) {
						pRecorded[i] = "<img src=\"/portal/images/nortafen/general/gen_check.gif\" alt=\"info\" width=\"16\" height=\"16\" align=\"absmiddle\">";
						rRecorded[i] = Boolean.TRUE;
					} else {
						pRecorded[i] = null;
						rRecorded[i] = Boolean.FALSE;
					}

					bdates[i] = bcodes[i].getBillingDate();

					// The icon is appended to the bean itself, so building the table again on the
					// same array appends it again.
					if (bcodes[i].getPxInfo() != null && bcodes[i].getPxInfo().trim().equals("Yes")){
						bcodes[i].setProc(bcodes[i].getProc() + "&nbsp" + iconTag);
					}
					if (bcodes[i].getDxInfo() != null && bcodes[i].getDxInfo().trim().equals("Yes")){
						bcodes[i].setDX(bcodes[i].getDX() + "&nbsp" + iconTag);
					}
				}
			}
			tableModel.addColumn("patientName",pNames);
			tableModel.addColumn("patientDOB",pDobs);
			
			// Review mode uses Boolean values for the selected column, while purge mode uses image
			// HTML and also adds doctor and post date. When cView.recorded is false, neither is
			// added.
			if(cView.recorded && option == REVIEW_NOTES_OPTION) {
				tableModel.addColumn("selected",rRecorded);
			} else if(cView.recorded && option == PURGE_NOTES_OPTION) {
				tableModel.addColumn("selected",pRecorded);
				tableModel.addColumn("doctor",doctors);
				tableModel.addColumn("bdates",bdates);
			}

			HierarchicalTableModel comboTableModel = new HierarchicalTableModel(tableModel);
			
			PortalColumnModel columnModel = getPortalColumnModel(option);
			// if a new sort column is set, apply it to the column model
			String sortColumnParm = (String) cView.getSessionAttribute(cView.NEW_SORT_COLUMN);
			if (sortColumnParm != null && !sortColumnParm.equals("")) {
				// A non-numeric value throws and ends in the catch below, so no new table is
				// built.
				columnModel.setSortColumn(Integer.parseInt(sortColumnParm));
				// if clicking on same table column change the sort order
				if (cView.getSession().getAttribute(cView.SORT_COLUMN) != null
					&& ((String) cView.getSession().getAttribute(cView.SORT_COLUMN)).equals(sortColumnParm)) {
					String sortOption = "Ascending";
					if (cView.getSession().getAttribute(SORT_OPTION) != null) 
						sortOption = (String) cView.getSession().getAttribute(SORT_OPTION);
					if (sortOption.equals("Ascending")) {
						columnModel.setAscending(true);
						cView.getSession().setAttribute(SORT_OPTION,"Descending");
					} else if (sortOption.equals("Descending")) {
						columnModel.setAscending(false);
						cView.getSession().setAttribute(SORT_OPTION,"Ascending");
					}
				}	
				cView.getSession().setAttribute(cView.SORT_COLUMN,sortColumnParm);
			} else {
				
				// With no new choice, the last stored column is reused and the direction is left
				// alone.
				if (cView.getSession().getAttribute(cView.SORT_COLUMN) != null) {
					sortColumnParm =(String) cView.getSession().getAttribute(cView.SORT_COLUMN);
					columnModel.setSortColumn(Integer.parseInt(sortColumnParm));
				}
			}
			// A table is built only when there are rows.
			if (bcodes != null && bcodes.length > 0) {
	
				columnModel.setModelIndexes(tableModel);
				
				((LinkRenderer)columnModel.getHeaderRenderer()).setClass("nav");
				
				htmlTable = new PatientListHtmlTable(comboTableModel,columnModel,1);
				htmlTable.setNamespace(cView.getNameSpace());
				
				htmlTable.setCellPadding("0");
				htmlTable.setCellSpacing("0");
				htmlTable.setBorder("0");
				
				htmlTable.build();
			} 
		} catch (Exception ex){
			System.out.println("Class com.nortafen.hef.portal.billingcode.BillingCodes was not found: "+ex.getLocalizedMessage());
		}
	}
	public Object getHtmlTable() {
		// Callers get either this message string or the table itself, so the return type is
		// Object.
		if(htmlTable == null || htmlTable.getRowMap() == null || htmlTable.getRowMap().length == 0) {
			return "There is no patient";
		} else {
			return htmlTable;
		}
	}

	/**
	 * Removes both code types for this site.
	 */
	public void delelteAllCodes() {
		BDO_.deleteDiagnosisCode(siteID);
		BDO_.deleteProcedureCode(siteID);
	}

	private PortalColumnModel getPortalColumnModel(int option) {
		PortalColumnModel columnModel = null;
		// The model starts from the user's column preferences, and fixed columns are inserted
		// before them. With recorded and purge, the order is Recorded, Doctor, Patient Name, DOB,
		// Post Date at indexes 0 to 4. With purge only, it is Patient Name, DOB and Post Date at 0
		// to 2.
		columnModel = cView.cpUtil.getColumnModelFromColumnPreferences();
		
		int numColumn = 0;
		if(cView.recorded) {
			columnModel.insertColumn(numColumn,"selected","Recorded",null);
			numColumn++;
			if(option == PURGE_NOTES_OPTION) {
				columnModel.insertColumn(numColumn,"doctor","Doctor",null);
				numColumn++;
			}
		}

		columnModel.insertColumn(numColumn,"patientName","Patient Name",null);
		numColumn++;
		columnModel.insertColumn(numColumn,"patientDOB","DOB",null);
		numColumn++;

		if(option == PURGE_NOTES_OPTION) {
			columnModel.insertColumn(numColumn,"bdates","Post Date",null);
		}

		// The finished model is also stored in the session under the view's column model key.
		if(columnModel != null)cView.getSession().setAttribute(cView.SESSION_NAME_COLUMN_MODEL,columnModel);
		return columnModel;
	}

	public String getPostDateOptionArray(boolean recorded) {
		// Index 0 is always the logged-on user, and the selected users follow it shifted by one,
		// so a selection of [a, b] becomes [logon, a, b].
		String [] users = cView.selectedUsers;
		String [] allUsers = null;
		if(users!=null && users.length>0) {
			allUsers = new String[users.length+1];
			for(int i=0;i<users.length;i++) allUsers[i+1] = users[i];
		} else {
			allUsers = new String[1];
		}
		allUsers[0] = HPPModuleUtils.getUser(cView.getSession()).getProperty("logon").toString();
		int len = allUsers.length;
		Object [][] pdates = new String[len][];
		String [] pdOptions = new String[len];
		for(int i=0;i<len;i++) {
			// Each user's post dates become one JavaScript array, at the same index as the user in
			// allUsers.
			ArrayList pdList = BDO_.getPostDates(allUsers[i], null, recorded);
			pdates[i] = new String[pdList.size()];
			for(int j=0;j<pdList.size();j++) {
				pdates[i][j] = pdList.get(j).toString();
			}
			pdOptions[i] = JavascriptUtil.toJavaScriptArray(pdates[i], false, true);
			// A user with no dates gets a single placeholder option whose value is empty.
			if(pdOptions[i].equals("new Array()")) {
				pdOptions[i] = "new Array(new Option('No Post Date', ''))";
			}
		}
		// The result is one JavaScript array of the per-user arrays, in allUsers order.
		return JavascriptUtil.toArray(pdOptions);
	}

}
