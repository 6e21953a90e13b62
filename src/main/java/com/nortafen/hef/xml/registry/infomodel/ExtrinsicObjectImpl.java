package com.nortafen.hef.xml.registry.infomodel;

import com.sun.xml.registry.uddi.infomodel.ConceptImpl;
import com.sun.xml.registry.uddi.infomodel.InternationalStringImpl;
import com.sun.xml.registry.uddi.infomodel.RegistryEntryImpl;
import com.sun.xml.registry.uddi.infomodel.SlotImpl;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.xml.registry.JAXRException;
import javax.xml.registry.UnsupportedCapabilityException;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExtrinsicObject;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.Slot;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Concrete class representing ebXML Registry ExtrinsicObject.
 * This class provides access to picking out select attributes
 * from an ExtrinsicObject element.  The ExtrinsicObject is
 * passed into the constructor as an org.w3c.dom.Element.  
 * Public methods are provided to pick out select attributes.
 * However, it is possible to get at any information in the
 * XML document by using standard DOM access methods.
 * 
 */

public class ExtrinsicObjectImpl 
    extends RegistryEntryImpl
    implements ExtrinsicObject
{

    /**
     * These are unqualified attribute names read with getAttribute, so they match attributes
     * written without a prefix.
     */
    static final String       ID_ATTR_NAME           = "id";
    static final String       MIME_TYPE_ATTR_NAME    = "mimeType";
    static final String       IS_OPAQUE_ATTR_NAME    = "isOpaque";
    private      Element      mElement;
    private      String       mNamespacePrefix;
    private      String       mNamespaceURI;
    protected    Logger       mLogger           = Logger.getLogger (ExtrinsicObjectImpl.class.getName());
    final        static String NAME_ELEMENT_NAME = "Name";
    final        static String NAME_ATTR_NAME    = "name";
    final        static String VALUE_LIST_ELEMENT_NAME = "ValueList";
    final        static String VALUE_ELEMENT_NAME = "Value";
    
    /**
     * getStatus returns -1 for any status text it does not recognise.
     */
    public  static final int STATUS_UNKOWN      = -1;
    public  static final String STATUS_APPROVED_STRING    = "Approved";
    public  static final String STATUS_SUBMITTED_STRING   = "Submitted";
    public  static final String STATUS_WITHDRAWN_STRING   = "Withdrawn";
    public  static final String STATUS_DEPRECATED_STRING  = "Deprecated";
    public  static final String STATUS_UNKNOWN_STRING     = "Unknown";
    static final       String STATUS_ATTR_NAME            = "status";
    static final       String MAJOR_VERSION_ATTR_NAME     = "majorVersion";
    static final       String MINOR_VERSION_ATTR_NAME     = "minorVersion";
    static final       String OBJECT_TYPE_ATTR_NAME       = "objectType";
    
    static final       String LOCALIZED_STRING_ELEMENT_NAME  = "LocalizedString";
    static final       String VALUE_NAME                     = "value";
    
    /**
     * NsPrefix is the namespace associated with the RegistryObject.
     * elem is the Element representing the RegistryObject
     */
    
     public ExtrinsicObjectImpl (String NsPrefix, String NsURI, Element elem)
    {
        mElement         = elem;
        mNamespacePrefix = NsPrefix;
        mNamespaceURI    = NsURI;
        // Slots are read from the element once, here, but the attribute getters below read the
        // element on every call. init is overridable, and an override runs before the subclass's
        // own field initializers.
        init();
    }

    // Get the MIME type of the repository item.
    
    public String getMimeType ()
        throws JAXRException 
    {
        // Under DOM, a missing attribute gives an empty string, not null.
        return mElement.getAttribute (MIME_TYPE_ATTR_NAME);
    }

    // Get the repository item associated with this RegistryEntry.
    
    public DataHandler getRepositoryItem ()
        throws JAXRException
    {
        throw new UnsupportedCapabilityException();
    }

    // Get the opaque field of the repository item.

    public boolean isOpaque ()
        throws JAXRException
    {
        // Boolean.valueOf is true only for "true", ignoring case. A missing attribute, "1" or
        // "yes" all give false.
        return Boolean.valueOf (mElement.getAttribute (IS_OPAQUE_ATTR_NAME)).booleanValue();
    }

    // Set the MIME type of the repository item.

    public void setMimeType (String mime)
        throws JAXRException
    {
        // Every setter throws, so this class only reads from the element.
        throw new UnsupportedCapabilityException();
    }

    // Set the opaque field of the repository item.

    public void setOpaque (boolean state)
        throws JAXRException
    {
        throw new UnsupportedCapabilityException();
    }

    // Set the repository item associated with this RegistryEntry.
    
    public void setRepositoryItem (DataHandler handler)
        throws JAXRException
    {
        throw new UnsupportedCapabilityException();
    }

    // Get the time at which the RegistryObject expires, in terms of the years/months/days.

    public Date getExpiration ()
        throws JAXRException
    {
        throw new UnsupportedCapabilityException();
    }

    // Get the major version number.
    
    public int getMajorVersion ()
        throws JAXRException
    {
        // Returns 0 when the attribute is missing, empty or not an int. For example, "2" gives 2,
        // while "2.1" gives 0 and a SEVERE log entry. A parse failure is logged and never thrown.
        int    version      = 0;
        String versionValue = this.mElement.getAttribute (MAJOR_VERSION_ATTR_NAME);
        if (versionValue != null && versionValue.length() > 0) {
            try {
                version = Integer.parseInt (versionValue);
            } catch (NumberFormatException nfe) {
                mLogger.log (Level.SEVERE, "Failure parsing major version", nfe);
            }
        }
        return version;
    }

    // Get the minor version number.

    public int getMinorVersion ()
        throws JAXRException
    {
        // Same rules as getMajorVersion: 0 when missing or unparsable, and failures are only
        // logged.
        int    version      = 0;
        String versionValue = this.mElement.getAttribute (MINOR_VERSION_ATTR_NAME);
        if (versionValue != null && versionValue.length() > 0) {
            try {
                version = Integer.parseInt (versionValue);
            } catch (NumberFormatException nfe) {
                mLogger.log (Level.SEVERE, "Failure parsing minor version", nfe);
            }
        }
        return version;
    }

    // Get the degree to which the object will be changed in the future.

    public int getStability ()
        throws JAXRException
    {
        throw new UnsupportedCapabilityException();
    }

    // Get the status of the RegistryObject.

    public int getStatus ()
        throws JAXRException
    {
        // The match is exact and case-sensitive. "approved" or a missing attribute (empty string)
        // gives STATUS_UNKOWN.
        int status      = 0;
        String statusValue = this.mElement.getAttribute (STATUS_ATTR_NAME);
        if (STATUS_APPROVED_STRING.equals (statusValue)) {
            status = javax.xml.registry.infomodel.RegistryEntry.STATUS_APPROVED;
        } else if (STATUS_SUBMITTED_STRING.equals (statusValue)) {
            status = javax.xml.registry.infomodel.RegistryEntry.STATUS_SUBMITTED;
        } else if (STATUS_WITHDRAWN_STRING.equals (statusValue)) {
            status = javax.xml.registry.infomodel.RegistryEntry.STATUS_WITHDRAWN;
        } else if (STATUS_DEPRECATED_STRING.equals (statusValue)) {
            status = javax.xml.registry.infomodel.RegistryEntry.STATUS_DEPRECATED;
        } else {
            String msg = "Unrecognized status '" +  statusValue + "'.";
            status = STATUS_UNKOWN;
        }
        return status;
    }

    // Get the string form of a status value.

    public static String  getStatusString (int status)
        throws JAXRException
    {
        // Any int other than the four RegistryEntry constants, including STATUS_UNKOWN, maps to
        // "Unknown". This makes the strings round-trip with getStatus.
        String statusString = STATUS_UNKNOWN_STRING;
        switch (status) {
            
            case javax.xml.registry.infomodel.RegistryEntry.STATUS_APPROVED:
                statusString = STATUS_APPROVED_STRING;
                break;  
            case javax.xml.registry.infomodel.RegistryEntry.STATUS_DEPRECATED:
                statusString = STATUS_DEPRECATED_STRING;
                break;  
          
            case javax.xml.registry.infomodel.RegistryEntry.STATUS_SUBMITTED:
                statusString = STATUS_SUBMITTED_STRING;
                break;  

            case javax.xml.registry.infomodel.RegistryEntry.STATUS_WITHDRAWN:
                statusString = STATUS_WITHDRAWN_STRING;
                break;  
            }
        return statusString;
    }

    // Get the user defined version for the object.

    public String getUserVersion ()
    throws JAXRException
    {
        throw new UnsupportedCapabilityException();
    }

    // Set the time at which the RegistryObject expires, in terms of the years/months/days

    public void setExpiration (Date date)
        throws JAXRException
    {
        throw new UnsupportedCapabilityException();
    }

    // Set the major version number.

    public void setMajorVersion (int ver)
        throws JAXRException
    {
        throw new UnsupportedCapabilityException();
    }

    // Set the minor version number.
    
    public void setMinorVersion (int ver)
        throws JAXRException
    {
        throw new UnsupportedCapabilityException();
    }

    // Set the degree to which the RegistryObject will be changed in the future.

    public void setStability (int stability)
        throws JAXRException
    {
        throw new UnsupportedCapabilityException();
    }

    // Set the user defined version for the object.

    public void setUserVersion (String version)
        throws JAXRException
    {
        throw new UnsupportedCapabilityException();
    }

    // Get the human friendly name of the RegistryObject.

    public InternationalString getName ()
    {
        mLogger.fine ("--------------------------------------------------");
        InternationalString      internationalName = null;
        // Only direct children are searched, so a Name nested in a child element is not taken as
        // the object's own Name.
        NodeList nl = mElement.getChildNodes ();
        Element  nameElement = null;
        for (int i = 0; i < nl.getLength() && nameElement == null; i++) {
            Node n = nl.item(i);
            if (n instanceof Element && NAME_ELEMENT_NAME.equals (n.getLocalName())
                && (mNamespaceURI == null ? n.getNamespaceURI() == null : mNamespaceURI.equals (n.getNamespaceURI()))) {
                nameElement = (Element)n;
            }
        }

        if (nameElement != null) {
            // Only the first LocalizedString is used, and any further languages are ignored.
            // Without a Name or a LocalizedString the method returns null.
            Element  ls = (Element)nameElement.getElementsByTagNameNS (mNamespaceURI, LOCALIZED_STRING_ELEMENT_NAME).item(0);
            mLogger.fine ("ls = '" + ls + "'");

            if (ls != null) {
                String value = ls.getAttributeNode (VALUE_NAME).getNodeValue();   
                mLogger.fine ("value = '" + value + "'");        
                internationalName = new InternationalStringImpl (value);       
            }    
        }  

        mLogger.fine ("is = '" +  internationalName + "'");
        return internationalName;
    }

    public String getId ()
    {
        // The result is an empty string when the id attribute is absent.
        return mElement.getAttribute (ID_ATTR_NAME);
    }

    public Concept getObjectType()
        throws JAXRException
    {
        // A new Concept is built on each call, and only its value is set from the objectType
        // attribute.
        Concept objectType = new ConceptImpl ();
        objectType.setValue (mElement.getAttribute (OBJECT_TYPE_ATTR_NAME));
        return objectType;
    }

    // Returns the same localName with namespace as prefix.

    public String getQname (String localName)
    {
        // For example, prefix "rim" and "Slot" give "rim:Slot". init compares this against
        // getNodeName, which is the name as written, so the same namespace under another prefix or
        // a default namespace does not match.
        StringBuffer buf = new StringBuffer ().append (mNamespacePrefix).append (':').append (localName);
        return buf.toString();
    }

    /**
     * Pick out select attributes of the ExtrinsicObject that we
     * deem important as these will later be used to create
     * XDSDocumentEntry(s)
     */
    
    protected void init()
    {
        String slotElementName           = getQname ("Slot");
        String classificationElementName = getQname ("Classification");

        Node     child  = null;
        // Only direct children are scanned, so Slot or Classification elements nested deeper
        // are not picked up here.
        NodeList children = mElement.getChildNodes ();
        for (int i = 0; i < children.getLength(); i++) {          
            child = children.item(i);
            String name     = child.getNodeName();
            // Matching is by prefixed name, not by namespace URI. Text and comment nodes have
            // names like "#text", so they never match.
            try {
                if (slotElementName.equals (name)) {
                    addSlot ((Element)child);
                } else if (classificationElementName.equals (name)) {
                    addClassification ((Element)child);           
                }
            } catch (JAXRException jre) {
                String msg = "Failure initilizing.";
                if (child != null) {
                    msg = msg + "  Node name = " + child.getNodeName() + "  Node value = " + child.getNodeValue();
                }
                mLogger.log (Level.SEVERE,  msg, jre);      
            }
        }
    }

    protected void addSlot (Element slotElement)
        throws JAXRException
    {
        // If the Slot has no name attribute, the name is an empty string.
        String name = slotElement.getAttribute (NAME_ATTR_NAME);
        try {
            // Only the first ValueList under the Slot is read.
            NodeList vlNodeList = slotElement.getElementsByTagNameNS(mNamespaceURI, VALUE_LIST_ELEMENT_NAME);
            Element  vlElement  = (Element)vlNodeList.item (0);
            // Each Value becomes its own Slot with the same name. For example, a Slot with three
            // Values gives three single-value Slots.
            NodeList vNodeList  = vlElement.getElementsByTagNameNS (mNamespaceURI, VALUE_ELEMENT_NAME);
            for (int j = 0; j < vNodeList.getLength(); j++) {
                Node   valueNode = vNodeList.item(j);
                // An empty Value element or a missing ValueList raises an exception here, which
                // the catch wraps.
                Slot   slot      = new SlotImpl (name, valueNode.getFirstChild().getNodeValue(), null);
                addSlot (slot);
            }
        } catch (Exception e) {
            throw new JAXRException ("Exception adding Slot.   Slot name = '" + name + "'", e);
        }
        name = null;
    }

    //TODO add setClassifications
    
    protected void addClassification (Element slotElement)
        throws JAXRException
    {
    }

}
