/*
 * Binds a portlet preference element to Java fields and converts it to and from XML events: a
 * required name child, any number of value children, an optional read-only text child and an
 * optional id attribute. The serialize methods write the children in that order from the fields.
 * The inner Unmarshaller walks the same order as a numbered state machine, filling the fields as
 * events arrive and handing control back to the parent handler when it meets anything it cannot
 * consume. Class objects for related types are looked up by name on first use and cached in static
 * fields shared by all instances.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.NameType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PreferenceType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PreferenceTypeImpl implements PreferenceType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Live list of ValueTypeImpl children in document order; the unmarshaller appends to it, and
     * the serializers write one value element per entry.
     */
    protected ListImpl _Value = new ListImpl(new ArrayList());
    protected String _ReadOnly;
    protected NameType _Name;
    protected String _Id;
    /**
     * Set once in the static initializer to the loaded JAXBVersion class, so loading this class
     * fails early with NoClassDefFoundError if that class is absent.
     */
    public static final Class version;
    /**
     * Cached parsed schema fragment, built on the first createRawValidator call and then reused by
     * every instance.
     */
    private static Grammar schemaFragment = null;
    /**
     * These four fields cache Class lookups; each stays null until the code that needs it first
     * loads the class through classForName.
     */
    static Class jaxbVersionClass;
    static Class preferenceTypeClass;
    static Class nameTypeImplClass;
    static Class valueTypeImplClass;

    /**
     * Returns the PreferenceType interface class, loading and caching it on the first call; it
     * does the same lookup as getPrimaryInterface.
     */
    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        if(preferenceTypeClass == null)
            preferenceTypeClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PreferenceType");
        return preferenceTypeClass;
    }

    /**
     * Returns the backing list itself rather than a copy, so callers add or remove values by
     * changing this list.
     */
    public List getValue()
    {
        return _Value;
    }

    public String getReadOnly()
    {
        return _ReadOnly;
    }

    public void setReadOnly(String value)
    {
        _ReadOnly = value;
    }

    public NameType getName()
    {
        return _Name;
    }

    public void setName(NameType value)
    {
        _Name = value;
    }

    public String getId()
    {
        return _Id;
    }

    public void setId(String value)
    {
        _Id = value;
    }

    /**
     * Gives a fresh state machine that starts in state 0 and writes into this instance.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    /**
     * Writes the name element first, then one value element per list entry, then read-only only
     * when it is set. Each child goes through URIs, then attributes, then body, because the
     * serializer expects namespace declarations and attributes to be closed before content.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Value.size();
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "name");
        context.childAsURIs((JAXBObject)_Name);
        context.endNamespaceDecls();
        context.childAsAttributes((JAXBObject)_Name);
        context.endAttributes();
        context.childAsElementBody((JAXBObject)_Name);
        context.endElement();
        // The loop runs until idx reaches the size captured before it, so an empty list writes no
        // value elements; for two values, idx goes 0 to 1 to 2 and stops.
        while(idx != len) 
        {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "value");
            // uriIdx and attrIdx are copies, so only the final get(idx++) advances the loop and
            // all three calls see the same list entry.
            int uriIdx = idx;
            context.childAsURIs((JAXBObject)_Value.get(uriIdx++));
            context.endNamespaceDecls();
            int attrIdx = idx;
            context.childAsAttributes((JAXBObject)_Value.get(attrIdx++));
            context.endAttributes();
            context.childAsElementBody((JAXBObject)_Value.get(idx++));
            context.endElement();
        }
        // A null read-only field means the optional element was absent, so nothing is written for
        // it.
        if(_ReadOnly != null)
        {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "read-only");
            context.endNamespaceDecls();
            context.endAttributes();
            // A failure while printing the text is passed to Util.handlePrintConversionException
            // instead of ending serialization here.
            try
            {
                context.text(_ReadOnly);
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    /**
     * Writes the id attribute only when _Id is non-null; otherwise this object adds no attributes
     * to its element.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Value.size();
        if(_Id != null)
        {
            context.startAttribute("", "");
            try
            {
                context.text(_Id);
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * Emits the same child element sequence as serializeElementBody, in the same order.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Value.size();
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "name");
        context.childAsURIs((JAXBObject)_Name);
        context.endNamespaceDecls();
        context.childAsAttributes((JAXBObject)_Name);
        context.endAttributes();
        context.childAsElementBody((JAXBObject)_Name);
        context.endElement();
        while(idx != len) 
        {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "value");
            int uriIdx = idx;
            context.childAsURIs((JAXBObject)_Value.get(uriIdx++));
            context.endNamespaceDecls();
            int attrIdx = idx;
            context.childAsAttributes((JAXBObject)_Value.get(attrIdx++));
            context.endAttributes();
            context.childAsElementBody((JAXBObject)_Value.get(idx++));
            context.endElement();
        }
        if(_ReadOnly != null)
        {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "read-only");
            context.endNamespaceDecls();
            context.endAttributes();
            try
            {
                context.text(_ReadOnly);
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    /**
     * Declares no namespace URIs for this object itself.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Value.size();
    }

    /**
     * Lazily loads and caches the PreferenceType interface class in the shared static field.
     */
    public Class getPrimaryInterface()
    {
        if(preferenceTypeClass == null)
            preferenceTypeClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PreferenceType");
        return preferenceTypeClass;
    }

    /**
     * The schema fragment is deserialized once and cached, but each call wraps it in a new
     * REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator()
    {
        if(schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers such as
     * static initializers need no throws clause.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static 
    {
        version = (jaxbVersionClass == null ? (PreferenceTypeImpl.jaxbVersionClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion")) : jaxbVersionClass);
    }

    /**
     * Inner class, so each handler writes straight into the fields of the enclosing instance.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Object owner()
        {
            return PreferenceTypeImpl.this;
        }

        /**
         * Loops so that states which only move forward, such as state 0 settling on 3, can run
         * again on the same start-tag event. Name matching uses reference equality, so a match
         * needs the same String instances as these literals, such as interned names.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                default:
                    break;

                // State 0 first takes any pending attribute already recorded in the context for
                // this element, storing it as the id, then moves to state 3 whether or not one was
                // found.
                case 0: // '\0'
                    int idx;
                    if((idx = context.getAttribute("", "")) >= 0)
                    {
                        String v = context.eatAttribute(idx);
                        eatText0(v);
                        state = 3;
                    } else
                    {
                        state = 3;
                    }
                    continue;

                // State 3 accepts only the name element; it saves the element's attributes for the
                // child and waits for its text in state 4.
                case 3: // '\003'
                    if("name" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
                    {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return;
                    }
                    break;

                // After the name, a value element moves to state 7; any other element makes values
                // optional and drops into state 9.
                case 6: // '\006'
                    if("value" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
                    {
                        context.pushAttributes(__atts, true);
                        state = 7;
                        return;
                    } else
                    {
                        state = 9;
                    }
                    // fall through

                case 9: // '\t'
                    // State 9 accepts further value elements or the read-only element; anything
                    // else means this preference is finished.
                    if("value" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
                    {
                        context.pushAttributes(__atts, true);
                        state = 7;
                        return;
                    }
                    if("read-only" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
                    {
                        context.pushAttributes(__atts, true);
                        state = 10;
                        return;
                    } else
                    {
                        state = 12;
                    }
                    // fall through

                case 12: // '\f'
                    // State 12 is final, so the event belongs to the parent handler, which is
                    // given control and the same start tag.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                // Reached when no case consumed the event, leaving the base class to deal with an
                // unexpected element.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        /**
         * Stores raw attribute text as the id with no whitespace processing; a conversion failure
         * goes to handleParseConversionException.
         */
        private void eatText0(String value)
            throws SAXException
        {
            try
            {
                _Id = value;
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * End tags close the children in order: name in state 5 to 6, value in state 8 to 9,
         * read-only in state 11 to 12. Each match pops the attributes that enterElement pushed, so
         * the push and pop calls must stay paired.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(state)
            {
            default:
                break;

            case 0: // '\0'
                int idx;
                if((idx = context.getAttribute("", "")) >= 0)
                {
                    String v = context.eatAttribute(idx);
                    eatText0(v);
                    state = 3;
                } else
                {
                    state = 3;
                }
                break;

            case 5: // '\005'
                if("name" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
                {
                    context.popAttributes();
                    state = 6;
                    return;
                }
                break;

            // States 6 and 9 fall through to 12, so ending the parent element with no values or
            // read-only still completes this object before handing back.
            case 6: // '\006'
                state = 9;
                // fall through

            case 9: // '\t'
                state = 12;
                // fall through

            case 12: // '\f'
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;

            case 8: // '\b'
                if("value" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
                {
                    context.popAttributes();
                    state = 9;
                    return;
                }
                break;

            case 11: // '\013'
                if("read-only" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
                {
                    context.popAttributes();
                    state = 12;
                    return;
                }
                break;
            }
            // An end tag that no state expected goes to the base class.
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * State 0 moves to 1 when the attribute whose text becomes the id starts; any other
         * attribute moves to 3 and is examined again there.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return;

                case 0: // '\0'
                    if("" == ___local && "" == ___uri)
                    {
                        state = 1;
                        return;
                    } else
                    {
                        state = 3;
                    }
                    continue;

                // Once past the name, an attribute event means this element's content is finished,
                // so states 6 and 9 close out and give control to the parent.
                case 6: // '\006'
                    state = 9;
                    // fall through

                case 9: // '\t'
                    state = 12;
                    // fall through

                case 12: // '\f'
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                }
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(state)
            {
            default:
                break;

            case 0: // '\0'
                int idx;
                if((idx = context.getAttribute("", "")) >= 0)
                {
                    String v = context.eatAttribute(idx);
                    eatText0(v);
                    state = 3;
                } else
                {
                    state = 3;
                }
                break;

            // State 2 is reached after the id text is eaten in state 1; the matching end of that
            // attribute moves on to state 3.
            case 2: // '\002'
                if("" == ___local && "" == ___uri)
                {
                    state = 3;
                    return;
                }
                break;

            case 6: // '\006'
                state = 9;
                // fall through

            case 9: // '\t'
                state = 12;
                // fall through

            case 12: // '\f'
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Routes text to the field for the current state; a RuntimeException thrown while doing so
         * is reported through handleUnexpectedTextException instead of propagating.
         */
        public void handleText(String value)
            throws SAXException
        {
            try
            {
                while(true)
                {
                    switch(state)
                    {
                    case 0: // '\0'
                        int idx;
                        if((idx = context.getAttribute("", "")) >= 0)
                        {
                            String v = context.eatAttribute(idx);
                            eatText0(v);
                            state = 3;
                        } else
                        {
                            state = 3;
                        }
                        continue;

                    case 6: // '\006'
                        state = 9;
                        // fall through

                    case 9: // '\t'
                        state = 12;
                        // fall through

                    case 12: // '\f'
                        revertToParentFromText(value);
                        return;

                    // Text inside a value element creates a ValueTypeImpl child and appends it at
                    // once; 8 matches the state in which leaveElement waits for the closing value
                    // tag.
                    case 7: // '\007'
                        _Value.add((ValueTypeImpl)spawnChildFromText((valueTypeImplClass == null ? (PreferenceTypeImpl.valueTypeImplClass = PreferenceTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.ValueTypeImpl")) : PreferenceTypeImpl.valueTypeImplClass), 8, value));
                        return;

                    // Attribute text for the id, after which the handler waits in state 2 for the
                    // attribute to end.
                    case 1: // '\001'
                        eatText0(value);
                        state = 2;
                        return;

                    // Text of the read-only element, stored after whitespace collapsing; state 11
                    // then waits for its end tag.
                    case 10: // '\n'
                        eatText1(value);
                        state = 11;
                        return;

                    // Text inside the name element creates a NameTypeImpl child that replaces any
                    // earlier name; 5 matches the state that expects the closing name tag.
                    case 4: // '\004'
                        _Name = (NameTypeImpl)spawnChildFromText((nameTypeImplClass == null ? (PreferenceTypeImpl.nameTypeImplClass = PreferenceTypeImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.NameTypeImpl")) : PreferenceTypeImpl.nameTypeImplClass), 5, value);
                        return;
                    }
                    // Text in any other state, such as whitespace between children, is ignored.
                    return;
                }
            }
            catch(RuntimeException e)
            {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Collapses whitespace in the read-only text, so "  true  " is stored as "true".
         */
        private void eatText1(String value)
            throws SAXException
        {
            try
            {
                _ReadOnly = WhiteSpaceProcessor.collapse(value);
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "-------------");
        }

        /**
         * Lets a caller resume parsing from a given state instead of 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }
    }

}
