/*
 * Looks up date and time format patterns, keyed by interface class name or by generic keys, from a
 * Hashtable kept in the user's session under moduleDateFormats. Either constructor reuses the
 * stored table. When the table is missing or empty, the constructor loads it from a MetaStore
 * document, falls back to built-in defaults if needed, and writes the result back to the session.
 * The getters only read that table.
 */
package com.nortafen.hef.html;

import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;

import java.util.Hashtable;

import javax.portlet.PortletSession;
import javax.servlet.http.HttpSession;

/** A Convenience Class to Retrieve Date Formats for Different Modules.
  */
public class ModuleDateFormat {

    /**
     * Set by the constructors and replaced by getDataFromMetastore and getDefaultDateFormats; its
     * keys are those listed in getDateFormatKeys.
     */
    private Hashtable moduleDateFormats = null;

    public ModuleDateFormat (HttpSession session)   {
        moduleDateFormats = (Hashtable) session.getAttribute("moduleDateFormats");

        // If
        // dateFormatHashtable not initialized in session - retrieve values from MetaStore
        if(moduleDateFormats == null || moduleDateFormats.isEmpty())    {
            moduleDateFormats = getDataFromMetastore();
            // Storing the table lets later instances built on the same session skip the MetaStore
            // read.
            session.setAttribute("moduleDateFormats",moduleDateFormats);
        }
    }
    public ModuleDateFormat (PortletSession session) {
        // APPLICATION_SCOPE makes the attribute visible to all portlets of the same web
        // application in this session, not just the calling one.
        moduleDateFormats = (Hashtable) session.getAttribute("moduleDateFormats", PortletSession.APPLICATION_SCOPE);

        // If
        // dateFormatHashtable not initialized in session - retrieve values from MetaStore
        if(moduleDateFormats == null || moduleDateFormats.isEmpty())    {
            moduleDateFormats = getDataFromMetastore();
            session.setAttribute("moduleDateFormats",moduleDateFormats, PortletSession.APPLICATION_SCOPE);
        }
    }

    /**
     * Assigns the field as well as returning it. The field is null or empty on entry, so a missing
     * document, a stored object that is not a Hashtable, or an empty stored table all end in
     * getDefaultDateFormats.
     */
    private Hashtable getDataFromMetastore()    {
        // Retrieve MetaStore Document with this name
        MetaStoreFolder DateFormatsFolder =
            MetaStore.getDefaultMetaStoreRootFolder().getFolder("/bean/shared/dateformatstrings", true);
        MetaStoreDocument dateFormatStringsDocument =
            DateFormatsFolder.getDocument("dateformatstrings");;

        // If Date format strings found in MetaStore Populate hashtable from metastore
        if (dateFormatStringsDocument != null) {
            Object object = dateFormatStringsDocument.getObject();

            // If Successfully obtained a hashtable, Populate the properties
            if (object instanceof Hashtable)    {
                moduleDateFormats = (Hashtable) object;
            }
        }
        // If hashtable is null or empty, i.e. hasn't been initialized or was retrieved
        // incorrectly get default values
        if (null == moduleDateFormats || moduleDateFormats.isEmpty())   {
            moduleDateFormats = getDefaultDateFormats();
        }
        return moduleDateFormats;

    }
    /**
     * Each getter casts the stored value to String. A missing key yields null, which can happen
     * with a MetaStore table lacking an entry, because defaults are used only when the whole table
     * is empty.
     */
    public String getComponentObservationInterfaceDateTimeFormat()  {
        return (String) moduleDateFormats.get("com.nortafen.hef.clinical.ComponentObservationInterface");
    }
    public String getOrderInterfaceDateTimeFormat() {
        return (String) moduleDateFormats.get("com.nortafen.hef.clinical.OrderInterface");
    }
    public String getProcedureInformationInterfaceDateTimeFormat()  {
        return (String) moduleDateFormats.get("com.nortafen.hef.clinical.ProcedureInformationInterface");
    }
    public String getReportHeaderInterfaceDateTimeFormat()  {
        return (String) moduleDateFormats.get("com.nortafen.hef.clinical.ReportHeaderInterface");
    }
    public String getResultInterfaceDateTimeFormat()  {
        return (String) moduleDateFormats.get("com.nortafen.hef.clinical.ResultInterface");
    }
    public String getNursingShiftInterfaceDateTimeFormat()  {
        return (String) moduleDateFormats.get("com.nortafen.hef.organization.NursingShiftInterface");
    }
    public String getMPIEntryInterfaceDateTimeFormat()  {
        return (String) moduleDateFormats.get("com.nortafen.hef.patient.MPIEntryInterface");
    }
    public String getPatientEncounterInterfaceDateTimeFormat()  {
        return (String) moduleDateFormats.get("com.nortafen.hef.patient.PatientEncounterInterface");
    }
    public String getGenericDateFormat()    {
        return (String) moduleDateFormats.get("GENERIC_DATE_FORMAT");
    }
    public String getGenericDateTimeFormat()    {
        return (String) moduleDateFormats.get("GENERIC_DATE_TIME_FORMAT");
    }
    public String getShortDateTimeFormat()  {
        return (String) moduleDateFormats.get("SHORT_DATE_TIME_FORMAT");
    }
    public String getMediumDateTimeFormat() {
        return (String) moduleDateFormats.get("MEDIUM_DATE_TIME_FORMAT");
    }
    public String getLongDateTimeFormat()   {
        return (String) moduleDateFormats.get("LONG_DATE_TIME_FORMAT");
    }
    public String getDateInputValidationSequence()  {
        return (String) moduleDateFormats.get("DATE_INPUT_VALIDATION_SEQUENCE");
    }
    /**
     * Returns the table this instance holds, not a copy, so changes made through it show up in
     * every getter of this instance.
     */
    public Hashtable getAllDateFormats()    {

        return moduleDateFormats;
    }
    /**
     * Lists the same keys, in the same order, that getDefaultDateFormats fills, and builds a fresh
     * array on each call.
     */
    public String[] getDateFormatKeys() {
        String[] dfk = {
            "com.nortafen.hef.clinical.ComponentObservationInterface",
            "com.nortafen.hef.clinical.OrderInterface",
            "com.nortafen.hef.clinical.ProcedureInformationInterface",
            "com.nortafen.hef.clinical.ReportHeaderInterface",
            "com.nortafen.hef.clinical.ResultInterface",
            "com.nortafen.hef.organization.NursingShiftInterface",
            "com.nortafen.hef.patient.MPIEntryInterface",
            "com.nortafen.hef.patient.PatientEncounterInterface",
            "GENERIC_DATE_FORMAT",
            "GENERIC_DATE_TIME_FORMAT",
            "SHORT_DATE_TIME_FORMAT",
            "MEDIUM_DATE_TIME_FORMAT",
            "LONG_DATE_TIME_FORMAT",
            "DATE_INPUT_VALIDATION_SEQUENCE"
            };

        return dfk;
    }
    /**
     * Builds a new table and also makes it this instance's field, so calling it on a loaded
     * instance discards the MetaStore values for that instance. The session attribute is not
     * updated here.
     */
    public Hashtable getDefaultDateFormats()    {
        // Default date formats for the modules
        moduleDateFormats = new Hashtable();
        moduleDateFormats.put("com.nortafen.hef.clinical.ComponentObservationInterface", "MM/dd/yyyy HH:mm:ss");
        moduleDateFormats.put("com.nortafen.hef.clinical.OrderInterface", "MM/dd/yy hh:mm a");
        moduleDateFormats.put("com.nortafen.hef.clinical.ProcedureInformationInterface", "MM/dd/yy HH:mm");
        moduleDateFormats.put("com.nortafen.hef.clinical.ReportHeaderInterface", "MM/dd/yy HH:mm");
        moduleDateFormats.put("com.nortafen.hef.clinical.ResultInterface", "MM/dd/yy HH:mm");
        moduleDateFormats.put("com.nortafen.hef.organization.NursingShiftInterface", "MMM dd,yyyy HH:mm:ss");
        moduleDateFormats.put("com.nortafen.hef.patient.MPIEntryInterface", "MM/dd/yyyy");
        moduleDateFormats.put("com.nortafen.hef.patient.PatientEncounterInterface", "MM/dd/yyyy");
        moduleDateFormats.put("GENERIC_DATE_FORMAT", "MM/dd/yy");
        moduleDateFormats.put("GENERIC_DATE_TIME_FORMAT", "MM/dd/yy HH:mm");
        moduleDateFormats.put("SHORT_DATE_TIME_FORMAT", "M/d/yyyy HH:mm");
        moduleDateFormats.put("MEDIUM_DATE_TIME_FORMAT", "MM/dd/yyyy HH:mm");
        moduleDateFormats.put("LONG_DATE_TIME_FORMAT", "EEEE, MMMM dd, yyyy HH:mm");
        moduleDateFormats.put("DATE_INPUT_VALIDATION_SEQUENCE", "mdy");

        return moduleDateFormats;
    }

}
