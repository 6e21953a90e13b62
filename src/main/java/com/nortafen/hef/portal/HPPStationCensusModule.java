/*
 * Builds the default column model for a station census patient table, and reads once a shared
 * setting on whether the census replaces the patient navigator list. The overloads of
 * getDefaultColumnModel store their flags in instance fields that the no-argument form then reads,
 * so flags set by one call stay in force for later no-argument calls. Column classes come from the
 * patient service's encounter class, and links point at the page that getTargetPage resolves.
 */
package com.nortafen.hef.portal;

import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.html.ExpansionCellRenderer;
import com.nortafen.hef.html.PortalColumn;
import com.nortafen.hef.html.PortalColumnModel;
import com.nortafen.hef.patient.PatientServiceI;

import java.util.logging.Logger;

public class HPPStationCensusModule extends HPPPatientTableModule {
    private static Logger mLogger = Logger.getLogger (HPPStationCensusModule.class.getName());
    private boolean bShowExpansion = true;
    private boolean bShowCheckBox = true;
    /**
     * Cached result of replacePatientNavigatorList; it is null until the first call reads the
     * folder property, and later calls return the cached value without reading the folder again.
     */
    private Boolean mReplacePatientNavigatorList;


    public HPPStationCensusModule(PortalModuleBean bean, PortalPageContext portalPageContext, String jspFilename) {
        super(bean, portalPageContext, jspFilename);
    }

    public PortalColumnModel getDefaultColumnModel(boolean displayExpansion, boolean displayCheckBox)
            throws PortalModuleException {

        bShowExpansion = displayExpansion;
        bShowCheckBox = displayCheckBox;

        return getDefaultColumnModel();
    }

    public PortalColumnModel getDefaultColumnModel(boolean displayExpansion)
            throws PortalModuleException {
        bShowExpansion = displayExpansion;
        // The one-flag form always drops the check box column and overwrites any flag an earlier
        // call left.
        bShowCheckBox = false;
        return getDefaultColumnModel();
    }


    public PortalColumnModel getDefaultColumnModel()
            throws PortalModuleException {

        PortalColumnModel columnModel = new PortalColumnModel();
        String targetPage = getTargetPage();

        try {
            if (bShowCheckBox) {
                columnModel.addColumn("selected", "Add", targetPage);
            }

            if (bShowExpansion) {
                columnModel.addColumn("expansion", "&nbsp", null);

                // The expansion column's index depends on whether the selected column was added
                // first: with the check box it sits at index 1, without it at index 0.
                if (bShowCheckBox)
                    columnModel.getColumn(1).setCellRenderer(new ExpansionCellRenderer());
                else
                    columnModel.getColumn(0).setCellRenderer(new ExpansionCellRenderer());
            }

            PatientServiceI ps = (PatientServiceI) getService(PatientServiceI.class);
            Class theClass = ps.getPatientEncounterClass();

            columnModel.addColumn(new PortalColumn("name", theClass, targetPage));
            columnModel.addColumn(new PortalColumn("sex", theClass, null));
            columnModel.addColumn(new PortalColumn("age", theClass, null));
            columnModel.addColumn(new PortalColumn("roomBed", theClass, null));
            columnModel.addColumn(new PortalColumn("admissionDateTime", theClass, null));
            columnModel.addColumn(new PortalColumn("medicalRecordNumber", theClass, null));
            columnModel.addColumn(new PortalColumn("attendingDoctor", theClass, null));
            columnModel.addColumn(new PortalColumn("admittingDiagnosis", theClass, null));

            return columnModel;
        } catch (Exception e) {
            throw new PortalModuleException("Exception creating default column model", e);
        }
    }

    public boolean replacePatientNavigatorList() {

        if (mReplacePatientNavigatorList == null) {
            String PATIENT_LOCATOR_FOLDER_PATH = "/bean/shared/patientlocator";
            MetaStoreFolder folder = getFolder().getRoot();
            MetaStoreFolder patientLocatorFolder = folder.getFolder(PATIENT_LOCATOR_FOLDER_PATH, true);
            String stationCensusOverwritesNavBanner = patientLocatorFolder.getProperty("StationCensusOverwritesNavBanner", "false");
            // Boolean(String) yields true only for the text true in any letter case, so a missing
            // property, which defaults to false here, or any other value gives false.
            mReplacePatientNavigatorList = new Boolean(stationCensusOverwritesNavBanner);
        }

        return mReplacePatientNavigatorList.booleanValue();
    }

}
