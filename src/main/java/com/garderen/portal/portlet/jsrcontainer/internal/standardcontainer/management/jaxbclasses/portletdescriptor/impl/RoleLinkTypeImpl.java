/*
 * Holds the text of one XML element in a single string field and moves it between SAX events and
 * the serializer. Unmarshalling runs through the inner Unmarshaller from createUnmarshaller, which
 * stores the first text it sees into the enclosing object's _Value and then returns each later
 * event to the parent handler. Serializing writes that field as element text or as an attribute
 * value and adds no attributes or namespace URIs. The interface Class, the JAXBVersion Class and
 * the validation grammar sit in static fields shared by all instances.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.RoleLinkType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RoleLinkTypeImpl implements RoleLinkType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * The element's text; null until text is unmarshalled or setValue stores one.
     */
    protected String _Value;
    /**
     * Assigned once, by the static initializer, to the JAXBVersion class.
     */
    public static final java.lang.Class version;
    /**
     * Grammar built on the first createRawValidator call and kept for every later call.
     */
    private static Grammar schemaFragment;
    static java.lang.Class jaxbVersionClass;
    /**
     * Lazily filled cache for the RoleLinkType interface class, used by getPrimaryInterface and
     * PRIMARY_INTERFACE_CLASS.
     */
    static java.lang.Class roleLinkTypeClass;

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS()
    {
        return roleLinkTypeClass != null ? roleLinkTypeClass : (roleLinkTypeClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.RoleLinkType"));
    }

    public java.lang.String getValue()
    {
        return _Value;
    }

    public void setValue(java.lang.String value)
    {
        _Value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        // Being an inner-class object, the handler writes parsed text into this instance's _Value.
        return new Unmarshaller(context);
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // A printing failure goes to Util.handlePrintConversionException with this object and the
        // serializer.
        try
        {
            context.text(_Value);
        }
        catch(Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
    }

    /**
     * No attributes are written, since the type holds only text.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Emits the same text as serializeElementBody, so the value can also be written as an
     * attribute value.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        try
        {
            context.text(_Value);
        }
        catch(Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
    }

    /**
     * Declares no namespace URIs.
     */
    public void serializeURIs(XMLSerializer xmlserializer)
        throws SAXException
    {
    }

    public Class getPrimaryInterface()
    {
        // The first call loads the interface by name into roleLinkTypeClass; later calls reuse it.
        return roleLinkTypeClass != null ? roleLinkTypeClass : (roleLinkTypeClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.RoleLinkType"));
    }

    public DocumentDeclaration createRawValidator()
    {
        // Only the grammar is reused; every call returns a new REDocumentDeclaration around it.
        if(schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError, an Error, so callers such as the
     * static initializer need not handle a checked exception.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Runs when the class is initialized; a missing JAXBVersion makes initialization of this class
     * fail with NoClassDefFoundError.
     */
    static 
    {
        if(jaxbVersionClass == null)
            jaxbVersionClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion");
        version = jaxbVersionClass;
    }

    /**
     * State 0 expects the element's text; state 1 means the text is taken, and every following
     * event is given back to the parent.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "--");
        }

        /**
         * Starting at state 1 skips the text entirely and passes events straight back to the
         * parent.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }

        public Object owner()
        {
            return RoleLinkTypeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
            throws SAXException
        {
            // A nested element start in state 1 is replayed on the parent; other states defer to
            // the base handler.
            int h = state;
            switch(h)
            {
            case 1: // '\001'
                revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                break;

            default:
                super.enterElement(___uri, ___local, ___qname, attrs);
                break;
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // After the text has set state 1, the end tag of this element comes here and goes back
            // through revertToParentFromLeaveElement.
            int h = state;
            switch(h)
            {
            case 1: // '\001'
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                break;

            default:
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // Attribute events obey the same split between the parent in state 1 and the base
            // handler otherwise.
            int h = state;
            switch(h)
            {
            case 1: // '\001'
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                break;

            default:
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int h = state;
            switch(h)
            {
            case 1: // '\001'
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                break;

            default:
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            try
            {
                // Trace: in state 0 the text "admin" becomes _Value and the state moves to 1, and
                // further text in state 1 goes to the parent. Other states match no case, and the
                // text is not used.
                int h = state;
                JJT:
                switch(h)
                {
                case 1: // '\001'
                    revertToParentFromText(value);
                    return;

                case 0: // '\0'
                    eatText0(value);
                    state = 1;
                    break JJT;
                }
            }
            catch(RuntimeException e)
            {
                // A runtime failure while handling text is passed, with that text, to
                // handleUnexpectedTextException.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText0(String value)
            throws SAXException
        {
            // The string is stored as is, without conversion; any failure would be passed to
            // handleParseConversionException.
            try
            {
                _Value = value;
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }
    }

}
