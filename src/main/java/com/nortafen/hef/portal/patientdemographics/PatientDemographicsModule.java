/*
 * Shows the current patient's encounter as a one-row portal table that can expand into every other
 * encounter the user may see, and stores the user's column preferences. service maps the page's
 * view id to a mode and sends the request to one view, edit, admin or process handler.
 * getAuthPatientEncounterIs builds the list of allowed encounters once per instance, reusing
 * session values when they still contain the current patient context, and fills the
 * current-encounter field as it goes. doView and doProcessView call it before prepareHtmlTable,
 * which joins that list, the expand/collapse state and the column model into the table to render.
 */
package com.nortafen.hef.portal.patientdemographics;

import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.html.BooleanRenderer;
import com.nortafen.hef.html.DateRenderer;
import com.nortafen.hef.html.ExpansionCellRenderer;
import com.nortafen.hef.html.ModuleDateFormat;
import com.nortafen.hef.html.NonSortHeaderRenderer;
import com.nortafen.hef.html.PatientListHtmlTable;
import com.nortafen.hef.html.PortalColumn;
import com.nortafen.hef.html.PortalColumnModel;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.patient.PatientEncounterI;
import com.nortafen.hef.patient.PatientEncounterServiceI;
import com.nortafen.hef.portal.HPPWorklistModule;
import com.nortafen.hef.portal.PortalModuleBean;
import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.hef.portal.preferences.ColumnPreferencesUtil;
import com.nortafen.hef.swing.table.BeanTableModel;
import com.nortafen.hef.swing.table.HierarchicalTableModel;
import com.nortafen.hef.user.HPPUser;
import com.nortafen.hef.user.UserI;
import com.nortafen.hef.user.UserInformationI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PatientDemographicsModule extends HPPWorklistModule
{
	/**
	 * The key is prefixed with the module's namespace, so each module instance reads its own
	 * session entry; the audit-level key below adds a suffix to it.
	 */
	protected String PATIENT_ENCOUNTERS_SESSION_NAME = getNamespace() + "PatientEncounters";
	protected String AUDIT_LEVEL_SESSION_NAME = PATIENT_ENCOUNTERS_SESSION_NAME + "_AuditLevel";

	protected PatientEncounterI mPatientEncounter = null;
	/**
	 * Allowed encounters after a load; getAuthPatientEncounterIs briefly holds the unfiltered
	 * service result here before replacing it with the allowed list.
	 */
	protected PatientEncounterI[] mPatientEncounters = null;
	protected static Logger mLogger = Logger.getLogger(PatientDemographicsModule.class.getName());
	protected boolean bShowExpansion = true;
	protected boolean bShowCheckBox = true;
	/**
	 * Holds 1 when child encounter rows are shown and 0 when they are folded; doView flips it from
	 * the Expanded request parameter.
	 */
	protected int expanded =0; // set initially to false
	protected ArrayList mAuditLevelList = null;
	protected PatientEncounterI[] mAuthPatientEncounterIs = null;
	/**
	 * Single-element array holding the current encounter, used as the parent row of the table.
	 */
	public PatientEncounterI[] patientEncounter ;
	public PatientListHtmlTable htmlTable = null;
	public HttpSession session;
		
	/**
	 * Extra mode values beyond the inherited ones, returned by getMode for the process view ids.
	 */
	public final static int PROCESS_VIEW_MODE = 3;
	public final static int PROCESS_EDIT_MODE = 4;
	public final static int PROCESS_ADMIN_MODE = 5;
	/**
	 * Set by doProcessView from the column the user clicked.
	 */
	public String   redirectURL;

	public PatientDemographicsModule(	PortalModuleBean bean, 
		PortalPageContext portalPageContext, 
		String jspFilename)
	{

		super(bean, portalPageContext, jspFilename);	
		// Kept so prepareHtmlTable can build a date format tied to this session.
		session = portalPageContext.getSession();
		bShowCheckBox  = false;
		// The row class comes from the encounter service and is null if the service lookup fails.
		setTableClass( getPatientEncounterClass());
		cpUtil = new ColumnPreferencesUtil( this ) ;
	}
	
	/**
	 * Both calls return the cached array once it is non-null, so the second call normally costs
	 * nothing; true only when two or more encounters are allowed.
	 */
	public boolean isMoreEncounters() throws PortalModuleException 
    {
		return getAuthPatientEncounterIs( new ArrayList() ) != null && getAuthPatientEncounterIs( new ArrayList() ).length > 1 ; 
    }

    public PatientEncounterI getPatientEncounter() throws PortalModuleException 
	{
		// The load is the only place that sets the current encounter, so it must run before the
		// field is read.
		if( mAuthPatientEncounterIs == null ) getAuthPatientEncounterIs( new ArrayList() ) ;
		return mPatientEncounter ; 
	}

	public void setPatientEncounters(PatientEncounterI[] pes, ArrayList auditLevelList)
	{
		mPatientEncounters = pes;
		// The encounters go only into the field, while the audit levels go into the session under
		// the namespaced key.
		putSessionValue(AUDIT_LEVEL_SESSION_NAME, auditLevelList);
	}
    
    /**
     * The caller's auditLevelList is filled only on a full rebuild, one Integer per allowed
     * encounter in the same order; on a cache hit it is left untouched. Any failure, including a
     * wrong type in the session, comes out as PortalModuleException.
     */
    public PatientEncounterI[] getAuthPatientEncounterIs( ArrayList auditLevelList ) throws PortalModuleException 
    {
    		mLogger.fine("Entry");

        	if( mAuthPatientEncounterIs == null )
        	{
				ArrayList authEncounterIs = new ArrayList();

				try
            	{
										   	
                    // Session values from an earlier request are tried first so that the service
                    // is not queried again.
                    mAuthPatientEncounterIs = (PatientEncounterI[]) getSessionValue(PATIENT_ENCOUNTERS_SESSION_NAME);
                    mAuditLevelList = (java.util.ArrayList) getSessionValue(AUDIT_LEVEL_SESSION_NAME);

                   
                    PatientEncounterServiceI service = (PatientEncounterServiceI)getService( PatientEncounterServiceI.class );
					String systemId = service.getSystemId();

                   	PatientContextI pc =  getHPPContext().getPatientContext(systemId);
						
					// Session values are kept only when they include an encounter for the current
					// patient context; otherwise both are cleared and rebuilt below.
					if(mAuthPatientEncounterIs != null)
	                    mPatientEncounter = findPatientEncounter( pc, mAuthPatientEncounterIs);

					if(mPatientEncounter == null) 
					{
					    mAuditLevelList        = null;
						mAuthPatientEncounterIs = null;
					}	

					if( (mAuthPatientEncounterIs != null) && (mAuditLevelList != null) )
                    {
    		    	     	mLogger.finer("Got the patient encounters from the session.");
                        mPatientEncounter = findPatientEncounter( pc, mAuthPatientEncounterIs );
                    }
                    else if( (mAuthPatientEncounterIs == null) || 
					         (mPatientEncounter == null) )
                    {
						UserInformationI userInformation = null;
                
                        mLogger.fine("Retrieving the patient encounters.");
      					UserI user = getHPPContext().getUser(systemId);
						mPatientEncounters = retrievePatientEncounters(service, user, pc);            
                    
						if( user instanceof HPPUser )     
                        {
							int defaultAuditLevel = 0;
							    String restrictions = "";
                                try
								{
                                    // Restrictions are only expected on STAR users
								    HPPUser hppuser = (HPPUser) user;
                                    restrictions = hppuser.getRestrictions();
									// A null or non-numeric restriction string makes parseByte
									// throw; the catch below logs it and keeps whatever encounters
									// were added before the failure.
									defaultAuditLevel = (Byte.parseByte(restrictions));

									for( int i = 0; i < mPatientEncounters.length; i++ )
		                            {
										// Physician of record always gets level 1. For example,
										// with restrictions "0" only physician-of-record
										// encounters are kept, and with "2" all are kept at level
										// 2 except physician-of-record ones at level 1.
										int auditLevel = defaultAuditLevel;
			            			    if(mPatientEncounters[i].getPhysicianOfRecord())
		        					        auditLevel = 1;
											
										if(auditLevel > 0)
			                    		{
											authEncounterIs.add( mPatientEncounters[i] );
											auditLevelList.add( new Integer( auditLevel ) );
		                            	}
									}
								}
								catch(Exception e)
								{
									mLogger.log(Level.FINE, 
												"IGNORING exception when trying to get restrictions off of user. Should not see this exception for systems other then STAR.", 
												e.getLocalizedMessage());
								}
						}
						else
						{
	           			    // Users who are not HPPUser get every encounter at level 1.
	           			    int auditLevel = 1;
								
							if(mPatientEncounters != null)
							{
								for( int i = 0; i < mPatientEncounters.length; i++ )
    	                        {
        	                		authEncounterIs.add( mPatientEncounters[i] );
            	                	auditLevelList.add( new Integer( auditLevel ) );
							  	}
							}								
						}
                        PatientEncounterI aAuthPatientEncounterIs[] = new PatientEncounterI[ authEncounterIs.size() ];
                        mAuthPatientEncounterIs = (PatientEncounterI[]) (authEncounterIs.toArray( aAuthPatientEncounterIs ));
            			// Current encounter is looked up in the filtered list, so it is null when
            			// the patient's own encounter was filtered out.
            			mPatientEncounter = findPatientEncounter( pc, mAuthPatientEncounterIs ) ;
            			setPatientEncounters( mAuthPatientEncounterIs, auditLevelList );  
            			mAuditLevelList = auditLevelList;
					}
				}                
            	catch(Exception e)
				{
            		throw new PortalModuleException( e );
				}
			}
			// Callers of getPatientEncounters then see the allowed list and not the raw service
			// result.
			mPatientEncounters = mAuthPatientEncounterIs;

		return mAuthPatientEncounterIs;
	}

	public PatientEncounterI[] retrievePatientEncounters(PatientEncounterServiceI service, UserI user, PatientContextI pc) throws PortalModuleException
	{
 		mLogger.fine("Entry");

		PatientEncounterI[] peIs = null;

		try
		{								   								
			peIs = service.getPatientEncounters( user, pc );
		}                
        catch(Exception e)
        {
        	throw new PortalModuleException( e );
		}                

		return peIs;
	}

	/**
	 * Returns the first encounter whose patient context, taken for pc's suffix, equals pc, or null
	 * when none matches; peIs must not be null.
	 */
	protected PatientEncounterI findPatientEncounter( PatientContextI pc, PatientEncounterI[] peIs )
	{
		mLogger.fine("Entry");

		PatientEncounterI pe = null;

		String systemId = pc.getSuffix();
		for( int i = 0; i < peIs.length; i++ )
		{
			if( peIs[i].getPatientContext( systemId ).equals( pc ) )
			{
				mLogger.finer("Found at index " + i);
				pe = peIs[i];
				break;
			}
		}
		return pe;
	}

	public ArrayList getAuditLevelList() { return mAuditLevelList ;}

    public PatientEncounterI[] getPatientEncounters() throws PortalModuleException  
    {
       if( mPatientEncounters == null )
         getAuthPatientEncounterIs( new ArrayList() );
       return mPatientEncounters ; 
	}
    
    /**
     * Failures are logged at SEVERE and yield null rather than an exception.
     */
    public Class getPatientEncounterClass()
    {
        Class peClass = null ;
        try {
        		PatientEncounterServiceI pes = (PatientEncounterServiceI)getService( PatientEncounterServiceI.class );
          		peClass = pes.getPatientEncounterClass();
           	} 
  		    catch ( Exception e ){
          		mLogger.log(Level.SEVERE,
	        			"Exceptions haven been caught in PatientDemographicsModule getPatientEncounterClass() method " +
        				e.getLocalizedMessage());
        		  	} 
            return peClass ;
    }
	

	/**
	 * Both admin edit ids map to ADMIN_MODE; service tells them apart again by id.
	 */
	public int getMode()
	{
		String id = getID();

		if( "MY_PORTAL_VIEW".equals(id) )
			return VIEW_MODE;
		else if( "USER_BEAN_EDIT_VIEW".equals(id) )
			return EDIT_MODE;
		else if( "ADMIN_BEAN_EDIT_VIEW".equals(id))
			return ADMIN_MODE;
		else if ( "process_view".equals(id))
			return PROCESS_VIEW_MODE;
		else if ( "USER_BEAN_EDIT_PROCESS_VIEW".equals(id))
			return PROCESS_EDIT_MODE;
		else if ( "ADMIN_BEAN_EDIT_PROCESS_VIEW".equals(id))
			return ADMIN_MODE;
		else
		{
			mLogger.fine("Unrecognized view id '" + id + "'. Returning UNKNOWN_MODE");
			return UNKNOWN_MODE; 
		}
	}

	public void service( HttpServletRequest request, HttpServletResponse response) 
		throws PortalModuleException
	{
		String id = getID();
		switch( getMode() )
		{
			case VIEW_MODE :
				doView(request, response);
				break;
			case EDIT_MODE :
				doEdit(request, response);
				break;
			case ADMIN_MODE :
				// The process variant of the admin view shares ADMIN_MODE, so the id decides
				// whether preferences are saved or shown.
				if("ADMIN_BEAN_EDIT_PROCESS_VIEW".equals(id))
					doProcessAdmin(request, response);
				else
					doAdmin(request, response);
				break;
			case PROCESS_VIEW_MODE :
				doProcessView(request, response);
				break;
			case PROCESS_EDIT_MODE :
				doProcessEdit(request, response);
				break;			
			case PROCESS_ADMIN_MODE:				    
				doProcessAdmin(request, response);
				break;                
                
			case UNKNOWN_MODE :
				break;
			default :
				mLogger.warning("Unrecognized mode: " + getMode());
				break;
		}

	}

	public void doView(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException
	{
			super.doView(request,response); // Set date/time on the footer

			// Must run before the table is prepared, because the expansion column is added only
			// when more than one encounter is allowed.
			bShowExpansion = isMoreEncounters();

			patientEncounter =  new PatientEncounterI[1];
			patientEncounter[0] = getPatientEncounter() ;

			String tempEx= request.getParameter("Expanded");
			if (( tempEx!=null)&& (!tempEx.equals(""))) 
			{
				// A value of 0 expands and any other number folds; for example Expanded=0 sets
				// expanded to 1. A non-numeric value throws NumberFormatException out of this
				// method.
				expanded = Integer.parseInt(tempEx);
				if (expanded ==0) 
					expanded=1;
				else 
					expanded=0;
			}	 
			// With no current encounter no table is built and htmlTable keeps its previous value.
			if( patientEncounter[0] != null ) 
				prepareHtmlTable(patientEncounter); 
	}

	public void doEdit(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException
	{
		super.doEdit(request,response); // Set date/time on the footer

		setDisplayTarget(true);
		setNeedSort(false);

		// Rebuilds the request URL with every parameter value except the facility code, joining
		// pairs with '&'; queryString is replaced by the pageID form.
		StringBuffer buffer = request.getRequestURL();
	    String queryString = request.getQueryString();
		buffer.append( '?' );

		String pageID =  request.getParameter("pageID");
		queryString = "?pageID=" + pageID;	

		boolean hasWrittenAmpersand = false;

		for (Enumeration names = request.getParameterNames(); names.hasMoreElements(); )
		{	
			String name = (String) names.nextElement();
			if (  !"CensusSelection_FacilityCode".equals(name) )
			{
				String values[] = request.getParameterValues(name);
				for (int i=0; i < values.length; i++ )
				{			
					if (hasWrittenAmpersand)
						buffer.append( '&' );
					else
						hasWrittenAmpersand = true;
					buffer.append( name ).append( '=' ).append( values[i] );
				}
			}
		}		
	}
	public void doProcessView(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException
	{
		String strPatientId = null;
		 
		try
		{			
			// Missing or non-numeric indexes throw, which the catch below logs; doView still runs
			// afterward.
			int intRowIndex = Integer.parseInt( request.getParameter("rowIndex"));
			int colIndex = Integer.parseInt( request.getParameter("colIndex"));

			// Set before the column model is built, because the expansion column shifts every
			// column index by one.
			bShowExpansion = isMoreEncounters();
						 // Determine system id that this patientcontext came from.
			PatientEncounterServiceI peService = (PatientEncounterServiceI)getService( PatientEncounterServiceI.class );
			String systemId = peService.getSystemId();

			// rowIndex is 1-based into the allowed encounters, so rowIndex 2 selects element 1; 0
			// or less keeps the current selection.
			if (intRowIndex > 0)
			{
				PatientEncounterI selectedPatientEncounter = getAuthPatientEncounterIs( new ArrayList() )[ intRowIndex - 1 ];
				// Set the PatientContext for the portal user to use in this session.
				getHPPContext().setPatientContext(selectedPatientEncounter, systemId);
				mPatientEncounter = selectedPatientEncounter;
			}
						
						 // Get the URL for this column
			PortalColumnModel columnModel = getPortalColumnModel();				
			// The redirect target is taken from the clicked column's settings.
			redirectURL = getRedirectURL((PortalColumn)columnModel.getColumn(colIndex));
        }
		catch(Exception e)
		{
			mLogger.log(Level.SEVERE, "Error in doProcessView, may be while working with the patientEncounterService", e);
		}
		doView(request,response);
	}

	public void doAdmin(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException
	{
		super.doAdmin(request,response); // Set date/time on the footer

		setDisplayTarget(false);
		setNeedSort(false);
 
		// selectedPreference and cpUtil are inherited; this loads the stored column choices for
		// the admin page.
		cpUtil.getColumnPreferences( selectedPreference );		
	}

	public void doProcessEdit(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException
	{
		// Saves column preferences; edit and admin process views do the same thing.
		cpUtil.setColumnPreferences();  
	}
    
    public void doProcessAdmin(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException
    {
        cpUtil.setColumnPreferences();  
    }
    
    /**
     * Builds the column model from saved preferences, adds the expansion column at index 0 when
     * needed, gives the Boolean columns check-style renderers and disables header sorting.
     */
    private PortalColumnModel getPortalColumnModel() throws PortalModuleException
	{
		PortalColumnModel columnModel = null;

		columnModel = cpUtil.getColumnModelFromColumnPreferences();
		
				// If there is more than one encounter, show the [ + ] or [ - ] column.
		if( bShowExpansion )	
		{
			columnModel.insertColumn(0, "expansion", "&nbsp", null);
			columnModel.getColumn(0).setCellRenderer( new ExpansionCellRenderer());
		}
		
		for ( int i =0; i < columnModel.getColumnCount(); i++)
		{
			Object name = columnModel.getColumn(i).getIdentifier();

			if (name.equals("physicianOfRecord") || 
				name.equals("accountActive") ||
				name.equals("patientOnList")) 
				columnModel.getColumn(i).setCellRenderer( new BooleanRenderer(true) );
		
			columnModel.setHeaderRenderer( new NonSortHeaderRenderer() );

			// An out-of-range sort column is reset to the first data column: index 1 when the
			// expansion column sits at 0, otherwise 0. For example, with 5 columns a sort column
			// of 7 becomes 1 or 0.
			if ((columnModel.getSortColumn() < 0) || 
				(columnModel.getSortColumn() > columnModel.getColumnCount() -1 ))
			{
				if (bShowExpansion )
					columnModel.setSortColumn( 1 );
				else
					columnModel.setSortColumn( 0 );
			}
		}
		
		return columnModel;
	}	
   
	protected void prepareHtmlTable(PatientEncounterI[] encounters)
	{
		ArrayList auditList =  new ArrayList();
		try{
				PatientEncounterI[] childEncounters = null;
				// Children are loaded only while expanded; when folded the table has the parent
				// row alone.
				if (expanded ==1) 
				{
					childEncounters = getAuthPatientEncounterIs(auditList);  
				}

				// First create a BeanTableModel for the model in use
				BeanTableModel tableModel = new BeanTableModel( encounters );               
				if (bShowExpansion ) 
				 {
					// One blank expansion cell for the parent plus one per child encounter.
					int rows = 1;
					if (childEncounters != null) rows+=childEncounters.length;
					String[] strExpansion = new String[rows];
					Arrays.fill( strExpansion, "");
					tableModel.addColumn( "expansion", strExpansion );
				 }

				PortalColumnModel columnModel = getPortalColumnModel() ;
						   
				HierarchicalTableModel comboTableModel= new HierarchicalTableModel( tableModel);

				if (expanded ==1) {
					BeanTableModel childModel = null;
					Vector v = new  Vector() ;  

					if (bShowExpansion) 
					{		
						// Position of the current encounter among the children, matched by
						// encounter identifier; if several match, the last one wins.
						int parentIndexinChildren = 0; // this to determine the parents index in the children
						String activeChildren[] = {};

						for (int i=0; i<childEncounters.length;i++)
						{
							if (childEncounters[i].getEncounterIdentifier().equals(encounters[0].getEncounterIdentifier()))
								parentIndexinChildren = i;
							// A child with no discharge time, or a blank one, counts as active;
							// active indexes are collected as strings and parsed back to int
							// below.
							if (childEncounters[i].getDischargeDateTime() == null ||
							childEncounters[i].getDischargeDateTime().toString().trim().equals("") ) 

								v.add(String.valueOf(i));

						}
						if( v.size() > 0 )
						{		
							activeChildren = (String[]) v.toArray(activeChildren);	
							int[] activeChildrenIndex = new int[activeChildren.length];
							for (int i =0; i<activeChildren.length; i++ )
							{
								activeChildrenIndex[i]= Integer.parseInt(activeChildren[i]);
							}	
							// Marks the active children of parent row 0.
							comboTableModel.setSignificantChildIndex(0,activeChildrenIndex); 
						}
						String[] childexpansion = new String[childEncounters.length -1];
						Arrays.fill( childexpansion, "");
						childModel = new BeanTableModel( childEncounters);
						childModel.addColumn( "expansion", childexpansion );
						comboTableModel.setChild(0,childModel);
						// Passed only when the parent is not the first child, and is stored
						// one-based.
						if ( parentIndexinChildren > 0 )
						comboTableModel.setParentIndexinChildren(0,parentIndexinChildren +1);
					 }
					 else {
						// With one allowed encounter there are no child rows, and the parent row
						// is fixed as expanded.
						comboTableModel.setChild(0,null);  // no childrows
						comboTableModel.setExpandedIndex(0,2); // no folding possible and therefore columns in parent
					 }
				}
							// Maps each column to its index in the parent table model, including
							// the added expansion column.
							columnModel.setModelIndexes( tableModel ) ;

				// Replaced only when every step above succeeds; any exception, such as null
				// children while expanded, is logged below and the old table stays.
				htmlTable = new PatientListHtmlTable( comboTableModel, columnModel,1);
				htmlTable.setNamespace( getNamespace() );
				htmlTable.setCellPadding( "0" );
				htmlTable.setCellSpacing( "0" );
				htmlTable.setBorder( "1" );
				htmlTable.setExpandStyleSheet("indentCol1");
				htmlTable.setExpandStyleSheet("indentBottom1");
				htmlTable.setExpandStyleSheet("expandCellCol1");
				htmlTable.setExpandStyleSheet("expandCellCol1Bottom");
				htmlTable.setExpandStyleSheet("expandCell");
				htmlTable.setExpandStyleSheet("expandCellBottom");
				htmlTable.setExpandStyleSheet("expandCell");
				htmlTable.setExpandStyleSheet("expandCellBottom");
				ModuleDateFormat dateFormatUtil =  new ModuleDateFormat( session );
				DateRenderer dateRenderer = new DateRenderer(dateFormatUtil.getPatientEncounterInterfaceDateTimeFormat() );
				// Every Date cell is shown in the session's encounter date-time format.
				htmlTable.setDefaultRenderer( Class.forName( "java.util.Date" ), dateRenderer );
				htmlTable.build(); 
		}
		catch(Exception ex)
		{
			mLogger.log(Level.SEVERE, "Error while preparing HTML Table in PatientDemographicsModule.", ex);
		}
	 }
   
}
