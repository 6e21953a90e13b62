/*
 * Builds the default worklist table: an optional checkbox column, an optional expansion column,
 * then six patient-encounter properties from the class the active worklist service reports. Also
 * supplies the five constrained columns, a default set of thirteen column preferences, and display
 * names for a list of properties. The two show flags are instance state. The overloads set them
 * and the no-argument getDefaultColumnModel reads them, so a plain call reuses the last values
 * set, which start as true.
 */
package com.nortafen.hef.portlet;

import com.nortafen.hef.census.ActiveWorklistServiceI;
import com.nortafen.hef.html.ExpansionCellRenderer;
import com.nortafen.hef.html.PortalColumn;
import com.nortafen.hef.html.PortalColumnModel;
import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.hef.portal.preferences.ColumnPreferences;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

/*
 * Provides specific helper capabilities for the table and list modules.
 */
public class HPPWorklistHelper extends HPPPatientTableHelper {
    private static Logger mLogger
            = Logger.getLogger(HPPWorklistHelper.class.getName());
    /**
     * Both start true and keep whatever an overload last assigned, across later calls on this
     * helper.
     */
    private boolean bShowExpansion = true;
	private boolean bShowCheckBox = true;

    public HPPWorklistHelper(GenericPortlet portlet, PortletRequest request,
        PortletResponse response) {

        super(portlet, request, response);
    }

    public PortalColumnModel getDefaultColumnModel(boolean displayExpansion, boolean displayCheckBox)
    throws PortalModuleException {
        // The flags are set before delegating because the no-argument builder reads them rather
        // than taking parameters.
        this.bShowExpansion = displayExpansion;
        this.bShowCheckBox = displayCheckBox;
        return (getDefaultColumnModel());
    }
    
    public PortalColumnModel getDefaultColumnModel(boolean displayExpansion)
    throws PortalModuleException {
    	this.bShowExpansion = displayExpansion;
    	// The one-argument form always drops the checkbox; for example, passing true gives the
    	// expansion column alone at index 0.
    	this.bShowCheckBox = false;
        return (getDefaultColumnModel(bShowExpansion, bShowCheckBox));
    }
    
    public PortalColumnModel getDefaultColumnModel()
    throws PortalModuleException {

        PortalColumnModel columnModel = new PortalColumnModel();

        try {
        	// When shown, the checkbox column is added first so it sits at index 0.
        	if (bShowCheckBox)
        	{
                columnModel.addColumn("selected", //NOI18N
                        "Add", null);  //NOI18N
        	}

            if (bShowExpansion) {
                columnModel.addColumn("expansion", "&nbsp", null); //NOI18N
                // The expansion column's index depends on the checkbox: it is 1 when the checkbox
                // was added and 0 otherwise.
                if (bShowCheckBox)
                    columnModel.getColumn(1).setCellRenderer(
                            new ExpansionCellRenderer());
                else
                    columnModel.getColumn(0).setCellRenderer(
                            new ExpansionCellRenderer());
            }

            // get the class of the object that we are using as a model.
            ActiveWorklistServiceI service =
                    (ActiveWorklistServiceI) getService(
                    ActiveWorklistServiceI.class);
            // Column properties come from the service's encounter class, not from this helper's
            // table class.
            Class theClass = service.getPatientEncounterClass();
            String targetPage = getTargetPage();
            // The name column carries a link target only when the target page resolves to a URL;
            // otherwise null is passed.
            boolean found = getPageURL(targetPage) != null;
            if (!found)
                targetPage = null;

            columnModel.addColumn(new PortalColumn("name", theClass, targetPage)); //NOI18N
            columnModel.addColumn(new PortalColumn("admissionDateTime", theClass, null)); //NOI18N
            columnModel.addColumn(new PortalColumn("sex", theClass, null)); //NOI18N
            columnModel.addColumn(new PortalColumn("age", theClass, null)); //NOI18N
            columnModel.addColumn(new PortalColumn("roomBed", theClass, null)); //NOI18N
            columnModel.addColumn(new PortalColumn("admittingDiagnosis", theClass,null)); //NOI18N
        } catch (java.lang.Exception e) {
            throw new PortalModuleException("Exception creating default column model", e);
        }

        return columnModel;
    }

    public PortalColumn[] getDefaultConstrainedColumns(Class theClass)
    {
        // The size is fixed at five. If a constructor throws, the later entries stay null and the
        // partly filled array is still returned.
        PortalColumn[] columns = new PortalColumn[5];

        try {
            columns[0]  = new PortalColumn("socialSecurityNumber", theClass,null); //NOI18N
            columns[1]  = new PortalColumn("medicalRecordNumber", theClass,null); //NOI18N
            columns[2]  = new PortalColumn("physicianOfRecord", theClass,null); //NOI18N
            columns[3]  = new PortalColumn("patientOnList", theClass,null); //NOI18N
            columns[4]  = new PortalColumn("financialClass", theClass,null); //NOI18N
        } catch(Exception ex ) {
            mLogger.log(Level.SEVERE,"Exception in HPPWorklistModule.getDefaultConstrainedColumns()",ex);
        }

        return columns;
    }

    public PortletPreferences getDefaultColumnPreferences()
    {
        PortletPreferences pp = null;

        try{
            ColumnPreferences cp = new ColumnPreferences(getPreferences());
            // Display names resolve against the default table class, because getDisplayName(name)
            // passes a null preference name. Only the name column gets the target page. The eight
            // columns marked "S" include displayAllergy and relationship, which the default column
            // model leaves out. The five marked "C" match getDefaultConstrainedColumns.
            cp.addColumn("name",                    getDisplayName("name"),getTargetPage(),null,"S"); //NOI18N
            cp.addColumn("admissionDateTime",       getDisplayName("admissionDateTime"),null,null,"S"); //NOI18N
            cp.addColumn("sex",                     getDisplayName("sex"),null,null,"S"); //NOI18N
            cp.addColumn("age",                     getDisplayName("age"),null,null,"S"); //NOI18N
            cp.addColumn("roomBed",                 getDisplayName("roomBed"),null,null,"S"); //NOI18N
            cp.addColumn("displayAllergy",          getDisplayName("displayAllergy"),null,null,"S"); //NOI18N
            cp.addColumn("relationship",            getDisplayName("relationship"),null,null,"S"); //NOI18N
            cp.addColumn("admittingDiagnosis",      getDisplayName("admittingDiagnosis"),null,null,"S"); //NOI18N
            cp.addColumn("socialSecurityNumber",    getDisplayName("socialSecurityNumber"),null,null,"C"); //NOI18N
            cp.addColumn("medicalRecordNumber",     getDisplayName("medicalRecordNumber"),null,null,"C"); //NOI18N
            cp.addColumn("physicianOfRecord",       getDisplayName("physicianOfRecord"),null,null,"C"); //NOI18N
            cp.addColumn("patientOnList",           getDisplayName("patientOnList"),null,null,"C"); //NOI18N
            cp.addColumn("financialClass",          getDisplayName("financialClass"),null,null,"C"); //NOI18N
            // Any exception while adding columns is logged and null is returned instead of partial
            // preferences.
            pp = cp.getPreferences();
        } catch(Exception ex){
           mLogger.log(Level.WARNING, "Exception has been thrown when creating default ColumnPreferences", ex);
        }

        return pp;
    }

    protected String[] getDisplayNames(String[] names)
    {
            String[] display = null;

            // A null or empty input returns null, not an empty array.
            if(names != null && names.length > 0)
            {
                try {
                    display = new String[names.length];

                    // One introspection of the default table class serves every name;
                    // per-preference classes are not consulted.
                    BeanInfo beanInfo = Introspector.getBeanInfo(getTableClass());
                    for(int i=0;i<names.length;i++)
                    {
                        PropertyDescriptor pd = getPropertyDescriptor(names[i],
                            beanInfo.getPropertyDescriptors());

                        if(pd != null)
                            display[i] = pd.getDisplayName();
                        else
                            display[i] = names[i];
                    }
                } catch (java.beans.IntrospectionException ex) {
                    // The array is already allocated, so after this failure it is returned with
                    // null entries.
                    mLogger.log(Level.SEVERE,"IntrospectionException has been thrown in getDisplayName()",ex);
                }
            }

            return display;
    }
}
