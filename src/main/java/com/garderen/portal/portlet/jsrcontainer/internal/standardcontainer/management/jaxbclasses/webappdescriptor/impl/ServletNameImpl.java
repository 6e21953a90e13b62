/*
 * Binds one servlet-name XML element to an object that holds its text content and an optional
 * identifier attribute. Getters and setters expose the two fields. The serialize methods write
 * them back through an XMLSerializer, and the inner Unmarshaller is a state machine that fills
 * them from parser events. Unmarshalling starts in state 0 at the element's start and reads the
 * attribute before the text. Once the element closes, the handler is in state 6 and hands every
 * later event back to its parent. Class lookups and the validation grammar are loaded on first use
 * and cached in static fields.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ServletName;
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

/**
 * Acts at once as the bound value, a serializable element and the owner of its own unmarshaller,
 * so one instance is both filled and written out by the runtime.
 */
public class ServletNameImpl implements ServletName, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject
{

    /**
     * Element text, set by eatText1 during unmarshalling; null until text arrives or setContent is
     * called.
     */
    protected String _Content;
    /**
     * Identifier from the element's attribute; when null, serialization writes no attribute at
     * all.
     */
    protected String _Id;
    /**
     * Set once in the static initializer from the lazily loaded JAXBVersion class.
     */
    public static final Class version;
    /**
     * Validation grammar shared by all instances, built on the first createRawValidator call and
     * reused afterwards.
     */
    private static Grammar schemaFragment;
    static Class jaxbVersionClass;
    static Class servletNameClass;

    public ServletNameImpl()
    {
    }

    public String ____jaxb_ri____getNamespaceURI()
    {
        return "";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "servlet-name";
    }

    /**
     * Same lazy lookup as getPrimaryInterface; both write the loaded class into servletNameClass
     * so it is resolved once.
     */
    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return servletNameClass != null ? servletNameClass : (servletNameClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ServletName"));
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
     * Each call makes a new handler bound to this instance, so its parse state starts fresh at
     * state 0.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    /**
     * Writes the complete element: start tag, optional attribute, then the text. The attribute
     * must be finished with endAttributes before any text is written.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "servlet-name");
        context.endNamespaceDecls();
        if(_Id != null)
        {
            context.startAttribute("", "");
            try
            {
                // onID is given both this object and the id, so the serializer can record the
                // identifier before it is printed.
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
            // A conversion failure here goes to the shared handler rather than aborting, so
            // endElement still runs and the element stays balanced.
            context.text(_Content);
        }
        catch(Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Empty on purpose, since the attribute is written inside the element body above.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Same output as serializeElementBody, so the element is written whole whichever of the two
     * entry points the serializer uses.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "servlet-name");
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

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public String ____jaxb____getId()
    {
        return _Id;
    }

    /**
     * Loads the interface class by name on first call and caches it in servletNameClass; a missing
     * class becomes a NoClassDefFoundError.
     */
    public Class getPrimaryInterface()
    {
        return servletNameClass != null ? servletNameClass : (servletNameClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ServletName"));
    }

    public DocumentDeclaration createRawValidator()
    {
        // The null check makes deserialization run only once per class, after which every
        // validator wraps the same grammar.
        if(schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // Turns the checked exception into an error, so callers of the lazy lookups need no
            // try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static
    {
        // Runs at class load, so a missing JAXBVersion class fails loading of this class as well.
        version = jaxbVersionClass == null ? (jaxbVersionClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion")) : jaxbVersionClass;
    }

    /**
     * States run 0 (before the element), 1 (attributes pushed), 2 and 3 (inside the id attribute),
     * 4 (awaiting text), 5 (text read) and 6 (done, delegate to parent).
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "-------");
        }

        /**
         * Lets a caller resume parsing in a chosen state rather than at 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }

        public Object owner()
        {
            return ServletNameImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch(state)
            {
            default:
                break;

            case 6: // '\006'
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;

            case 0: // '\0'
                // Names are compared by reference, so a match needs the parser to pass the same
                // string instances as these literals, such as interned strings.
                if("servlet-name" == ___local && "" == ___uri)
                {
                    // The attributes are pushed here and popped only in state 5 of leaveElement,
                    // so the two calls always come in pairs for a well-formed element.
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return;
                }
                break;

            // A child element arrives before any text, so the id attribute is read from the pushed
            // set now, and the event then goes to the base class from state 4.
            case 1: // '\001'
                int attIdx = context.getAttribute("", "");
                if(attIdx >= 0)
                {
                    String v = context.eatAttribute(attIdx);
                    eatText0(v);
                    state = 4;
                    break;
                }
                state = 4;
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * addToIdTable registers the value with the context, so later references can resolve to
         * this object; a failure is reported through handleParseConversionException rather than
         * thrown.
         */
        private void eatText0(String value)
            throws SAXException
        {
            try
            {
                ServletNameImpl.this._Id = context.addToIdTable(value);
                return;
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
// The loop lets a state change be re-dispatched on the same event. For example, state 1 with no
// attribute breaks out to set state 4, loops once, and state 4 then falls to the base class.
label0:
            while(true)
            {
label1:
                {
                    switch(state)
                    {
                    default:
                        break;

                    case 6: // '\006'
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        break label0;

                    // Only the matching end tag completes the element; any other name drops
                    // through to the base class.
                    case 5: // '\005'
                        if("servlet-name" != ___local || "" != ___uri)
                            break;
                        context.popAttributes();
                        state = 6;
                        break label0;

                    case 1: // '\001'
                        int attIdx = context.getAttribute("", "");
                        if(attIdx >= 0)
                        {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        break label1;
                    }
                    super.leaveElement(___uri, ___local, ___qname);
                    break;
                }
                state = 4;
            }
        }

        /**
         * In state 1, a matching attribute start moves to 2 so its text becomes the id. Any other
         * attribute sets state 4 and re-dispatches, reaching the base class.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
label0:
            while(true)
            {
                switch(state)
                {
                default:
                    break label0;

                case 6: // '\006'
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    break;

                case 1: // '\001'
                    if("" == ___local && "" == ___uri)
                    {
                        state = 2;
                        return;
                    }
                    state = 4;
                    continue;
                }
                return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
label0:
            while(true)
            {
                switch(state)
                {
                default:
                    break label0;

                case 6: // '\006'
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;

                // Closing the id attribute moves on to state 4, where the element text is
                // expected.
                case 3: // '\003'
                    if("" == ___local && "" == ___uri)
                    {
                        state = 4;
                        return;
                    }
                    break label0;

                // With no attribute found, the state is set to 4 and the loop reaches default, so
                // the event then goes to the base class.
                case 1: // '\001'
                    int attIdx = context.getAttribute("", "");
                    if(attIdx >= 0)
                    {
                        String v = context.eatAttribute(attIdx);
                        eatText0(v);
                        state = 4;
                        continue;
                    }
                    state = 4;
                    break;
                }
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Any RuntimeException from the state handling goes to handleUnexpectedTextException, so
         * bad text is reported through the context instead of escaping the parser.
         */
        public void handleText(String value)
            throws SAXException
        {
            try
            {
label0:
                while(true)
                {
                    int attIdx;
                    switch(state)
                    {
                    default:
                        break label0;

                    case 6: // '\006'
                        revertToParentFromText(value);
                        break;

                    // Text inside the id attribute is stored as the id, and state 3 then waits for
                    // the attribute to close.
                    case 2: // '\002'
                        eatText0(value);
                        state = 3;
                        break;

                    // Text reached in state 4 becomes the element content. Since state 5 accepts
                    // no more text, only the first text event is stored.
                    case 4: // '\004'
                        eatText1(value);
                        state = 5;
                        break;

                    // Text can arrive straight after the start tag, so the id attribute is read
                    // from the pushed set first. The loop then runs state 4 on the same text.
                    case 1: // '\001'
                        attIdx = context.getAttribute("", "");
                        if(attIdx >= 0)
                        {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    }
                    return;
                }
            }
            catch(RuntimeException e)
            {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the text unchanged, so the try block has nothing to convert here.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try
            {
                ServletNameImpl.this._Content = value;
                return;
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }
    }

}
