/*
 * Binds an error-code XML element, which has a text body and one optional attribute, to and from
 * Java objects. The serialize methods write the element from _Content and _Id. The nested
 * Unmarshaller rebuilds both fields from SAX events through states 0 to 6: open the element, take
 * the attribute, take the text, close the element, then hand later events back to the parent
 * handler. createUnmarshaller gives each parse a new handler that writes straight into this
 * instance. Class objects for the interface and the version marker are loaded lazily and cached in
 * static fields.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ErrorCode;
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

public class ErrorCodeImpl
	implements ErrorCode, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject
{

    /**
     * Returns the namespace half of the element name, the same empty namespace the Unmarshaller
     * compares against and the serializers write.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "error-code";
    }

    /**
     * Loads the ErrorCode interface on first use and caches it in errorCodeClass, the same cache
     * getPrimaryInterface reads, so later calls reuse the Class object.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return errorCodeClass == null ? (errorCodeClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ErrorCode")) : errorCodeClass;
    }

    public String getContent() {
        return _Content;
    }

    public void setContent(String value) {
        _Content = value;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    /**
     * Each call makes a fresh handler bound to this object, so parsing twice with the same
     * instance overwrites _Content and _Id.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        // The serializer calls follow a fixed order: namespace declarations end before the
        // attribute, attributes end before the text, and the element ends last.
        context.startElement("", "error-code");
        context.endNamespaceDecls();
        // The attribute is written only when _Id is set. onID receives both this object and the
        // id, and its result is what gets written.
        if (_Id != null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            }
            catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        // A failure while writing the text goes to Util.handlePrintConversionException instead of
        // escaping this method directly.
        try {
            context.text(_Content);
        }
        catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Produces the same output as serializeElementBody, using the same order of serializer calls.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "error-code");
        context.endNamespaceDecls();
        if (_Id != null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            }
            catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        try {
            context.text(_Content);
        }
        catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public String ____jaxb____getId() {
        return _Id;
    }

    public Class getPrimaryInterface() {
        return errorCodeClass == null ? (errorCodeClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ErrorCode")) : errorCodeClass;
    }

    /**
     * The grammar is deserialized on the first call and kept in the static schemaFragment, so all
     * instances share it. Each call still wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error,
     * so the static initializer needs no try block. As a result, a missing class makes loading of
     * this class fail.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Holds the element's text. It is set by eatText1 or setContent and read by both serialize
     * methods.
     */
    protected String _Content;
    /**
     * Holds the attribute value. Null means there is no attribute, and both serializers then skip
     * writing one.
     */
    protected String _Id;
    /**
     * Assigned once, in the static initializer at the end of the class.
     */
    public final static Class version;
    private static Grammar schemaFragment;
    static Class jaxbVersionClass;
    static Class errorCodeClass;

    // State-driven SAX handler that fills the id attribute and the text content of an error-code element
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a caller start the machine at a chosen state. The assignment runs after the public
         * constructor, so it overrides whatever state that constructor leaves.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return ErrorCodeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    // State 0 accepts only the error-code element in the empty namespace. Its
                    // attributes are pushed so that state 1 can look them up later.
                    case  0 :
                        if (("error-code" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        break;
                    // In state 1 the attribute may not arrive as its own event, so it is looked up
                    // among the pushed attributes. eatAttribute removes it and eatText0 stores it.
                    // The continue then re-runs the switch in state 4 for this same event.
                    case  1 :
                        int attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        } else {
                            state = 4;
                            continue;
                        }
                    // State 6 means the element is complete, so the event belongs to the parent
                    // handler.
                    case  6 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                // Reached from state 0 with another element and from any state without a case
                // here, such as 4 or 5. Those events go to the base class handler.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        private void eatText0(String value)
            throws SAXException
        {
            try {
                // addToIdTable registers the value with the context, and its result becomes _Id. A
                // failure goes to handleParseConversionException.
                _Id = context.addToIdTable(value);
            }
            catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    // An empty element ends while still in state 1, so the attribute is taken
                    // first. The loop then lands in state 4, which falls through to the base
                    // class.
                    case  1 :
                        int attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        } else {
                            state = 4;
                            continue;
                        }
                    // State 5 is reached only after the text has been stored. Popping here
                    // balances the pushAttributes done in enterElement.
                    case  5 :
                        if (("error-code" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  1 :
                        // A matching attribute event moves to state 2, so the next text is read as
                        // the attribute value. Any other name skips to state 4 and the event is
                        // retried there, which reaches the default branch.
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        } else {
                            state = 4;
                            continue;
                        }
                    case  6 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                     super.enterAttribute(___uri, ___local, ___qname);
                     return ;
                }
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    // Closing the attribute in state 3 moves on to state 4, where the element text
                    // is expected.
                    case  3 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  1 :
                        int attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        } else {
                            state = 4;
                            continue;
                        }
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Trace for an element with text 404 and no attribute: enterElement moves to state 1. Text
         * in state 1 finds no attribute and moves to state 4. In state 4, eatText1 sets _Content
         * to 404 and the state becomes 5. leaveElement then pops the attributes and the state
         * becomes 6.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case  1 :
                            int attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                String v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 4;
                                continue;
                            } else {
                                state = 4;
                                continue;
                            }
                        case  4 :
                            eatText1(value);
                            state = 5;
                            return ;
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                        // State 2 follows enterAttribute, so this text is the attribute value. It
                        // goes to _Id through the id table, and the state becomes 3.
                        case  2 :
                            eatText0(value);
                            state = 3;
                            return ;
                    }
                    // Text in states 0, 3 and 5 is dropped here without calling the base class.
                    return ;
                }
            }
            catch (RuntimeException e) {
                // A RuntimeException raised while storing text is passed on together with the text
                // that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(String value)
            throws SAXException
        {
            try {
                // The text is stored exactly as received, with no conversion or trimming.
                _Content = value;
            }
            catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

    static {
        // Loads the JAXBVersion class when this class is initialized. If it cannot be found,
        // loadClass throws NoClassDefFoundError and initialization fails.
        version = jaxbVersionClass == null ? (jaxbVersionClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion")) : jaxbVersionClass;
    }

}
