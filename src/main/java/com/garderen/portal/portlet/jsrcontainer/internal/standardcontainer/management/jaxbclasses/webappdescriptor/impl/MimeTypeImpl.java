/*
 * Maps a mime-type XML element to and from a Java object that holds a text body and an optional
 * identifier. Writing goes through XMLSerializer: start the element, emit the id attribute only
 * when set, then write the body text and close the element. Reading is done by the inner
 * Unmarshaller, a state machine driven by element, attribute and text events from
 * UnmarshallingContext. It writes straight into the outer object's _Id and _Content fields, so
 * those two fields are shared between the outer object and its handler. createRawValidator builds
 * a grammar on its first call and keeps it in a static field for later calls.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.MimeType;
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

public class MimeTypeImpl implements MimeType, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

    /**
     * Body text of the element. It is set by setContent or by eatText1 while unmarshalling, and
     * written as the element's text when serializing.
     */
    protected String _Content;
    /**
     * When this is null, serialization writes no id attribute. When unmarshalling, it holds the
     * string returned by context.addToIdTable rather than the raw attribute text.
     */
    protected String _Id;
    /**
     * Assigned once, in the static initializer below.
     */
    public final static Class version;

    /**
     * Together with the local name below, this forms the element's qualified name. The same
     * literals are written by the serialize methods and checked by the unmarshaller in states 0
     * and 5.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "mime-type";
    }

    public MimeTypeImpl() {
        super();
    }

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (MimeType.class);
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
     * Each call returns a new handler bound to this instance, so parsed values land in this
     * object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new MimeTypeImpl.Unmarshaller(context);
    }

    /**
     * The calls follow the order the serializer needs: start the element, end the namespace
     * declarations, write the attributes, call endAttributes, write the body, end the element.
     * Conversion failures in the id or the body go to Util.handlePrintConversionException instead
     * of being thrown from here.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "mime-type");
        context.endNamespaceDecls();
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                // The id is passed through onID, and the string it returns is what gets written as
                // the attribute value.
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        try {
            context.text(_Content);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Adds nothing, because this element's only attribute is written inside the element-body
     * methods.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Emits the same event sequence as serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "mime-type");
        context.endNamespaceDecls();
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        try {
            context.text(_Content);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Contributes no namespace declarations.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Returns the same value as getId, for the IdentifiableObject contract.
     */
    public String ____jaxb____getId() {
        return _Id;
    }

    public Class getPrimaryInterface() {
        return (MimeType.class);
    }

    /**
     * Shared by all instances and stays null until the first createRawValidator call.
     */
    private static Grammar schemaFragment;

    /**
     * The first call deserializes the grammar and caches it. Every call wraps the cached grammar
     * in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return ((DocumentDeclaration)new REDocumentDeclaration(schemaFragment));
    }

    static {
        version = JAXBVersion.class;
    }

    /**
     * States are 0 (waiting for the start tag), 1 (start tag seen, attributes pushed), 2 (inside
     * the id attribute), 3 (id value read), 4 (waiting for body text), 5 (body read, waiting for
     * the end tag) and 6 (done, so events go back to the parent). Any event with no case in the
     * current state falls through to the base-class method.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a caller resume at a chosen state instead of the one the base constructor sets.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return MimeTypeImpl.this;
        }

        /**
         * The do/continue loop lets a state that only moves to another state, such as state 1,
         * re-run the same event under the new state without recursion.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            LOOP:
            do {
                switch (state) {
                    case  0 :
                        // Names are compared with ==, so a match depends on the incoming strings
                        // being the same instances as these literals.
                        if ((("mime-type" == ___local)&&("" == ___uri))) {
                            // Pushing the attributes lets state 1 find and consume the id with
                            // getAttribute and eatAttribute. The popAttributes call in
                            // leaveElement, state 5, balances this push.
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        break;
                    case  1 :
                        // Example: a child start tag arrives in state 1. Any id attribute is
                        // consumed and stored, the state becomes 4 and the loop repeats. State 4
                        // has no case here, so super.enterElement receives the unexpected element.
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue LOOP;
                    case  6 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                break;
            } while (true);
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Registers the value in the context's ID table and stores the string that comes back. A
         * conversion exception goes to handleParseConversionException.
         */
        private void eatText0(String value)
            throws SAXException
        {
            try {
                _Id = context.addToIdTable(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Example for an empty element: entering moves state 0 to 1. Leaving in state 1 consumes
         * the id, sets state 4 and loops. State 4 has no case here, so super.leaveElement handles
         * the missing body. The normal finish is state 5, which pops the attributes and moves to
         * 6.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            LOOP:
            do {
                switch (state) {
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue LOOP;
                    case  5 :
                        if ((("mime-type" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            } while (true);
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Covers attributes delivered as separate events. A matching name moves to state 2, where
         * handleText stores the value, and then to 3, which waits for the attribute end. Any other
         * name sets state 4 and re-dispatches the event.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            LOOP:
            do {
                switch (state) {
                    case  1 :
                        if ((("" == ___local)&&("" == ___uri))) {
                            state = 2;
                            return ;
                        } else {
                            state = 4;
                        }
                        continue LOOP;
                    case  6 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            } while (true);
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * State 3 closes the id attribute and moves to 4, ready for the body. State 1 consumes the
         * pushed id first, as in the other handlers.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            LOOP:
            do {
                switch (state) {
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue LOOP;
                    case  3 :
                        if ((("" == ___local)&&("" == ___uri))) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            } while (true);
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * State 2 takes the id text and state 4 takes the body text. Example: "text/html" arriving
         * in state 4 is stored in _Content and the state becomes 5. A RuntimeException from any
         * branch is passed to handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                int attIdx;
                LOOP:
                do {
                    switch (state) {
                        case  1 :
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                String v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 4;
                            } else {
                                state = 4;
                            }
                            continue LOOP;
                        case  2 :
                            eatText0(value);
                            state = 3;
                            return ;
                        case  4 :
                            eatText1(value);
                            state = 5;
                            return ;
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                } while (true);
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the text unchanged in _Content, so no type conversion happens for the body.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                _Content = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
