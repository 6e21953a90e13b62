/*
 * Maps one XML element named home, with an optional identifier attribute and text content, onto an
 * object holding two string fields. Serialization writes the element, passes the identifier
 * through the serializer's ID handling, and writes the content. Unmarshalling runs the inner state
 * machine, which the runtime feeds SAX events and which fills the same two fields of the enclosing
 * instance. Validation wraps a schema grammar that is deserialized once and shared by the whole
 * class, and the Class objects for the interface and the version marker are looked up by name and
 * cached in static fields on first use.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Home;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HomeImpl
    implements Home, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject
{

    /**
     * Text content of the element, set by eatText1 during unmarshalling and written unchanged by
     * both serialize methods.
     */
    protected String _Content;
    /**
     * Identifier value; while it is null the serializers write no identifier attribute.
     */
    protected String _Id;
    /**
     * Assigned once, in the static initializer, to the JAXBVersion class.
     */
    public static final Class version;
    /**
     * Filled by the first createRawValidator call and then reused by every instance.
     */
    private static Grammar schemaFragment;
    static Class jAXBVersionClass; /* synthetic field */
    /**
     * Lazy cache shared by PRIMARY_INTERFACE_CLASS and getPrimaryInterface; the first call to
     * either one does the by-name lookup.
     */
    static Class homeClass; /* synthetic field */

    /**
     * Reports the empty namespace, which matches the namespace the unmarshaller checks before
     * accepting the element.
     */
    public String ____jaxb_ri____getNamespaceURI()
    {
        return "";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "home";
    }

    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return homeClass != null ? homeClass : (homeClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Home"));
    }

    public String getContent()
    {
        return _Content;
    }

    public void setContent(String value)
    {
        _Content = value;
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
     * Each call returns a fresh handler that is bound to this instance, so parsed values are
     * written into this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    /**
     * The steps must run in this order: start the element, close the namespace declarations, write
     * the attributes, close the attributes, then the text, then the end tag.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "home");
        context.endNamespaceDecls();
        if(_Id != null)
        {
            context.startAttribute("", "");
            try
            {
                // The identifier goes through the serializer's onID with this object, and the text
                // that call returns is what gets written.
                context.text(context.onID(this, _Id));
            }
            catch(Exception e)
            {
                // Conversion failures are passed to Util together with this object and the
                // context, instead of leaving this method as raw exceptions.
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        try
        {
            context.text(_Content);
        }
        catch(Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Empty because the element's own attribute is written inside the body methods, between
     * endNamespaceDecls and endAttributes.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Writes exactly the same complete element as serializeElementBody, start tag included.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "home");
        context.endNamespaceDecls();
        if(_Id != null)
        {
            context.startAttribute("", "");
            try
            {
                context.text(context.onID(this, _Id));
            }
            catch(Exception e)
            {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        try
        {
            context.text(_Content);
        }
        catch(Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Empty: the element and its attribute both use the empty namespace, so there are no URIs to
     * declare.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Gives IdentifiableObject the same value as getId.
     */
    public String ____jaxb____getId()
    {
        return _Id;
    }

    public Class getPrimaryInterface()
    {
        return homeClass != null ? homeClass : (homeClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Home"));
    }

    /**
     * The grammar is deserialized only while the cached field is null; each call still wraps it in
     * a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator()
    {
        if(schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so a missing class shows
     * up as an Error.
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

    static 
    {
        // Runs when the class loads; if JAXBVersion cannot be found, the Error from classForName
        // makes the class fail to initialize.
        version = jAXBVersionClass != null ? jAXBVersionClass : (jAXBVersionClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion"));
    }

    // State machine fed by SAX events: 0 expects <home>, 1-3 handle the id attribute,
    // 4-5 the text content, 6 hands control back to the parent.
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Object owner()
        {
            // Hands the runtime the enclosing HomeImpl, the object that the parsed values are
            // written into.
            return HomeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // A continue sends the same event through the switch again after a state change, and a
            // return consumes it.
            while(true)
            {
                switch(state)
                {
                case 0:
                    // The strings are compared by identity, so this matches only when the context
                    // passes interned strings.
                    if("home" == ___local && "" == ___uri)
                    {
                        // The attributes are pushed so that state 1 can take the identifier from
                        // them; they are popped again when the element ends in state 5.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return;
                    }
                    break;

                // Every handler has this same state 1 branch: whatever event comes next first
                // consumes the identifier attribute if it exists, then moves to 4 and handles the
                // event again.
                case 1:
                {
                    // A negative index means the pushed attributes do not hold the identifier.
                    int idx = context.getAttribute("", "");
                    if(idx >= 0)
                    {
                        String v = context.eatAttribute(idx);
                        eatText0(v);
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                }

                // State 6 means the element is finished, so the event is returned to the parent
                // handler.
                case 6:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                // Events that match no case in the current state go to the base-class handling.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        private void eatText0(String value)
            throws SAXException
        {
            try
            {
                // The value is registered in the context's ID table, and the field stores the
                // value that call returns.
                _Id = context.addToIdTable(value);
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                // Trace of home with an id and the text x: enterElement takes state 0 to 1;
                // handleText in state 1 eats the id, moves to 4 and stores x, giving state 5;
                // leaveElement in state 5 pops the attributes and moves to 6.
                case 1:
                {
                    int idx = context.getAttribute("", "");
                    if(idx >= 0)
                    {
                        String v = context.eatAttribute(idx);
                        eatText0(v);
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                }

                // An element with no text event is still in state 4 at its end tag, so that end
                // tag is passed to super.leaveElement.
                case 5:
                    if("home" == ___local && "" == ___uri)
                    {
                        context.popAttributes();
                        state = 6;
                        return;
                    }
                    break;

                case 6:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * No case falls through here; the default branch covers every state not handled
         * explicitly.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while(true)
                switch(state)
                {
                case 6:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;

                // If the identifier attribute starts, the machine moves to 2 so that the following
                // text is read as the identifier; any other attribute moves to 4 and is handled
                // again.
                case 1:
                    if("" == ___local && "" == ___uri)
                    {
                        state = 2;
                        return;
                    }
                    state = 4;
                    continue;

                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return;
                }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while(true)
            {
                switch(state)
                {
                // The end of the identifier attribute returns the machine to 4, where it waits for
                // content.
                case 3:
                    if("" == ___local && "" == ___uri)
                    {
                        state = 4;
                        return;
                    }
                    break;

                case 6:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;

                case 1:
                {
                    int idx = context.getAttribute("", "");
                    if(idx >= 0)
                    {
                        String v = context.eatAttribute(idx);
                        eatText0(v);
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                }
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            try
            {
                while(true)
                    switch(state)
                    {
                    case 6:
                        revertToParentFromText(value);
                        return;

                    // Text in state 2 is the identifier's value, and state 3 then waits for the
                    // attribute to end.
                    case 2:
                        eatText0(value);
                        state = 3;
                        return;

                    // Text in state 4 is the element content, and the next step is the end tag in
                    // state 5.
                    case 4:
                        eatText1(value);
                        state = 5;
                        return;

                    case 1:
                    {
                        int idx = context.getAttribute("", "");
                        if(idx >= 0)
                        {
                            String v = context.eatAttribute(idx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    }

                    // Text in any other state, such as 0, 3 or 5, is dropped without an error.
                    default:
                        return;
                    }
            }
            catch(RuntimeException e)
            {
                // Runtime exceptions raised while handling text are reported together with the
                // text that caused them.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(String value)
            throws SAXException
        {
            try
            {
                // The content is stored as a plain string with no conversion.
                _Content = value;
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "-------");
        }

        /**
         * Lets the runtime resume partway through the element by setting the state after the
         * normal construction has run.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }
    }

}
