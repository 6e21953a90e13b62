/*
 * Reads reason-for-access entries from a shared MetaStore folder and splits each stored value into
 * a consult flag and a description. The class then renders them as an HTML form with a reason pick
 * list and records the reason a user picks. The constructor reads the folder once into arrays that
 * share one sorted order, so a single index names the same reason in each. The form's option
 * values are those indices. processReason takes an index back and writes an audit entry. For a "Y"
 * flag it first calls processConsultantAccess on a user service by reflection, and if that call
 * returns true the audit text changes.
 */
package com.nortafen.hef.portal.reasonforaccess;

import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.nortafen.hef.context.HPPContext;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.portal.HPPAuditLogger;
import com.nortafen.hef.service.ServiceManager;
import com.nortafen.hef.user.UserServiceI;
import com.nortafen.hef.util.logging.audit.Constants;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class ReasonForRecordAccess
{
    private static Logger mLogger = Logger.getLogger(ReasonForRecordAccess.class.getName());
        
    // MetaStore constants
    public static final String REASON_FOR_ACCESS_FOLDERNAME =
        "/bean/shared/SERIES/reasons";
    /**
     * These four arrays run in parallel, so position i in each belongs to the i-th code after
     * sorting; all four stay null when the folder has no properties.
     */
    private String[] m_reasonCodes;
    private String[] m_reasonStrings;
    private String[] m_consultReasons;
    private String[] m_reasonDescs;
    
    public ReasonForRecordAccess() 
    {
        MetaStoreFolder reasonFolder = 
            MetaStore.getDefaultMetaStoreRootFolder().getFolder(REASON_FOR_ACCESS_FOLDERNAME);
        m_reasonCodes = reasonFolder.getProperties();
        
        if (m_reasonCodes != null && m_reasonCodes.length > 0)
        {
            // Sorting fixes the order, so the index rendered as an option value is the same index
            // processReason later uses into these arrays.
            Arrays.sort(m_reasonCodes);
            m_reasonStrings = new String[m_reasonCodes.length];
            m_consultReasons = new String[m_reasonCodes.length];
            m_reasonDescs = new String[m_reasonCodes.length];

            for(int i = 0; i < m_reasonCodes.length; i++)
            {
                m_reasonStrings[i] = reasonFolder.getProperty(m_reasonCodes[i]);
                // The flag, kept raw ("Y" or " "), ends at the first '|'; the rest is the text.
                int sep = m_reasonStrings[i].indexOf('|');
                m_consultReasons[i] = m_reasonStrings[i].substring(0, sep);
                // For a stored value of "Y|Consult" this gives flag "Y" and description "Consult";
                // for " |Other" the flag is a single space.
                m_reasonDescs[i] = m_reasonStrings[i].substring(sep + 1);
            }
        }
    }
    
    public String[] getReasonCodes ()
    {
        return m_reasonCodes;
    }
    
    public String[] getReasonStrings ()
    {
        return m_reasonStrings;
    }
    
    public String[] getConsultReasons ()
    {
        return m_consultReasons;
    }
    
    public String[] getReasonDescs ()
    {
        return m_reasonDescs;
    }
    
    /**
     * Builds a table form with an explanation row, a row holding the reason select and the Submit
     * and Cancel buttons, and a blank spacer row. Both buttons are plain BUTTON inputs, so the
     * named JavaScript function, called with 'submit' or 'cancel', decides what happens on click.
     */
    public Form getReasonsForm (String formElementName, String selectElementName, String cancelElementName, String submitElementName, String jScriptFunctionName)
    {
        Form form = new Form();
        form.setName(formElementName);
        
        Table table = new Table(0);
        form.addElement(table);
        
        table.setCellPadding(0).setCellSpacing(0);

        //add a row with a single cell for the explanation
        TR tr0 = new TR();
        table.addElement(tr0);
        
        TD td0 = new TD();
        td0.addElement("<b>You do not have a relationship to this patient for the selected vist/encounter.</b><br> You must provide a reason for accessing this information before continuing.");
        tr0.addElement(td0);
        
        //add the pick list for reasons along with submit and cancel buttons
        TR tr1 = new TR();
        table.addElement(tr1);
        
        td0 = new TD();
        td0.addElement ("Reason for Access:&nbsp;");
        td0.addElement(getReasonsSelect(selectElementName));
        tr1.addElement(td0);
        
        Input submitButton = new Input("BUTTON", submitElementName, "Submit");
        submitButton.setOnClick("javascript:"+jScriptFunctionName+"('submit')");
        td0.addElement(submitButton);
        
        Input cancelButton = new Input("BUTTON", cancelElementName, "Cancel");
        cancelButton.setOnClick("javaScript:"+jScriptFunctionName+"('cancel')");
        td0.addElement("&nbsp;");
        td0.addElement(cancelButton);
        tr1.addElement(td0);
        
        tr1 = new TR();
        td0 = new TD();
        td0.addElement("&nbsp;");
        tr1.addElement(td0);
        table.addElement(tr1);
        
        return form;
    }

    public Select getReasonsSelect (String selectElementName)
    {
        Select select = new Select(selectElementName);

        // The placeholder carries value -1 and starts selected, so a user who picks nothing
        // submits -1 rather than a reason index.
        Option option = new Option ("-1");
        option.setSelected (true);
        option.addElement("Select Reason");
        select.addElement(option);

        Option opt;        
        if (m_reasonDescs != null) 
        {
            for (int i = 0; i < m_reasonDescs.length; i++)
            {
                // Option values are array positions, not reason codes; for example the third
                // sorted code gets value "2".
                opt = new Option (Integer.toString(i));
                // Descriptions are free text read from the MetaStore, so they are escaped before
                // being placed inside the option.
                opt.addElement (escapeHtml(m_reasonDescs[i]));
                select.addElement (Integer.toString(i), opt);
            }
        }
        return select;
    }

    /**
     * Escapes the five HTML-special characters, so "a<b" becomes "a&lt;b". A null input returns
     * null.
     */
    private static String escapeHtml (String text)
    {
        if (text == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void processReason (int reasonIndex, HPPContext hppContext, int epiUserId)
    {
        try
        {
            // The patient is the one at the selected index of the context's patient list. Its
            // suffix serves as the system id for the user id lookup, the user service and the
            // patient context passed to the audit logger.
            PatientContextI patientContext = (PatientContextI)hppContext.getPatientList().get(hppContext.getSelectedPatientIndex());
            String systemId = patientContext.getSuffix();
            String userId = hppContext.getUserId(systemId);
            
            String encoutnerId = hppContext.getSelectedEncounter().getEncounterIdentifier();
            // For example, user "u1", encounter "E7" and description "Consult" give "u1 is viewing
            // patient E7's data. reason: Consult". An index outside the arrays, such as -1, throws
            // here and ends in the outer catch, so nothing is audited.
            String auditStr = userId + " is viewing patient " + encoutnerId + "'s data. reason: " + getReasonDescs()[reasonIndex];
            
            HPPAuditLogger auditLogger = hppContext.getAuditLogger();

            // The comparison is case-sensitive, so only the exact flag "Y" leads to the consultant
            // call; a space or any other flag logs the default message.
            if (this.getConsultReasons()[reasonIndex].equals("Y"))
            {
                 String facility = hppContext.getSelectedEncounter().getFacility();
                
                 try
                 {
                     ServiceManager sm = ServiceManager.getInstance();
        
                     UserServiceI userService =
                         (UserServiceI) sm.createService(UserServiceI.class, systemId);

                     Class[] parTypes = new Class[4];
                     parTypes[0] = String.class;
                     parTypes[1] = String.class;
                     parTypes[2] = String.class;
                     parTypes[3] = int.class;
                     
                     // The method is looked up on the service's runtime class with (String,
                     // String, String, int) parameters. If no such public method exists, getMethod
                     // throws and the inner catch keeps the default audit text.
                     Method method = userService.getClass().getMethod("processConsultantAccess", parTypes);
        
                     Object[] object = new Object[4];
                     object[0] = new String(facility);
                     object[1] = new String(userId);
                     object[2] = new String(encoutnerId);
                    
                     object[3] = new Integer(epiUserId);
                     // The result is compared as text, so a Boolean true or a string "true" in any
                     // letter case switches the message.
                     String resp = String.valueOf(method.invoke(userService, object));
                     if (resp.equalsIgnoreCase("true"))
                     {
                         //log a slightly different message when a consultant is added
                         auditStr = "Added " + userId + " as consultant reason: " + getReasonDescs()[reasonIndex];
                         
                     }
                 }
                 catch (Exception e)
                 {
                     // consultant access failures are ignored; the default audit message is logged
                 }
             }
            //log whatever the message is to the audit logger
            auditLogger.log(auditStr, "U", Constants.EVENT_OUTCOME_SUCCESS,
                    hppContext.getPatientContext(systemId));            
        }
        catch (Exception e)
        {
            // Failures anywhere above, such as a missing selected encounter or a bad reason index,
            // are logged here and no audit entry is written.
            String msg =
                "Unable to process submitted reason";
            mLogger.log(Level.SEVERE, msg, e);
        }
    }
}
