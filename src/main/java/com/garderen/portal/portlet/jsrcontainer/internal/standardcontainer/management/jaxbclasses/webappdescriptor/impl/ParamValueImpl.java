/*
 * Maps a param-value element with no namespace to an object that holds its text content and an
 * optional id. The two serialize methods write the start tag, the id attribute when one is set,
 * the content text and the end tag. Reading is done by the inner Unmarshaller, a state machine
 * driven by parser callbacks. State 0 waits for the start tag, states 1 to 3 read the id
 * attribute, state 4 reads the content, state 5 waits for the end tag and state 6 passes events
 * back to the parent handler. Validation builds its grammar once, caches it in a static field and
 * wraps it in a fresh declaration on each call.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ParamValue;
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

public class ParamValueImpl implements ParamValue, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

    /**
     * Element text. The serializers write it as element content, and eatText1 sets it when text
     * arrives in state 4.
     */
    protected String _Content;
    /**
     * Optional identifier. When it is null the serializers write no attribute; when parsing,
     * eatText0 fills it through the context's id table.
     */
    protected String _Id;
    public final static Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);

    /**
     * This namespace and the local name below are the same values the serializers write and the
     * unmarshaller compares against.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "param-value";
    }

    private static final Class PRIMARY_INTERFACE_CLASS() {
        return com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ParamValue.class;
    }

    public String getContent() {
        return this._Content;
    }

    public void setContent(String value) {
        this._Content = value;
    }

    public String getId() {
        return this._Id;
    }

    public void setId(String value) {
        this._Id = value;
    }

    /**
     * Each call returns a new handler tied to this instance, so the values it parses are stored in
     * this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * The calls run in a fixed order: open element, close namespace declarations, optional
     * attribute, close attributes, content, close element.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "param-value");
        context.endNamespaceDecls();
        // A null id leaves the attribute out completely, so the element carries only its content.
        if (this._Id!= null) {
            context.startAttribute("", "");
            try {
                // The context receives this object and the id through onID, and the string it
                // returns is written as the attribute text.
                context.text(context.onID((this), this._Id));
            } catch (Exception e) {
                // Conversion failures go to Util together with this object and the context instead
                // of being thrown from here.
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        try {
            context.text(this._Content);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Does nothing because the id attribute is written inside the body methods, between
     * startElement and endAttributes.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Uses the same sequence as serializeElementBody, so it also writes the whole element.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "param-value");
        context.endNamespaceDecls();
        if (this._Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, this._Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        try {
            context.text(this._Content);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Declares no namespace URIs because the element and its attribute are both in the empty
     * namespace.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Returns the same field as getId, for the marshaller's identity bookkeeping.
     */
    public String ____jaxb____getId() {
        return this._Id;
    }

    public Class getPrimaryInterface() {
        return com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ParamValue.class;
    }

    /**
     * The grammar is deserialized on the first call and kept in a static field shared by every
     * instance; each call then wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    private static Grammar schemaFragment;

    /**
     * A non-static inner class, so parsed values go straight into the enclosing ParamValueImpl's
     * fields.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a caller begin the state machine at a given state rather than at the one the
         * superclass constructor sets.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, which is the object this handler fills in.
         */
        public Object owner() {
            return ParamValueImpl.this;
        }

        /**
         * The == tests compare references, so a match depends on the parser passing the same
         * string instances as the literals. In state 1 the pending id attribute is consumed first,
         * and the event then goes to the superclass in state 4.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  0 :
                    if (("param-value" == ___local)&&("" == ___uri)) {
                        // The attributes pushed here are popped in leaveElement at state 5, so
                        // each push is matched by one pop.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    attIdx = context.getAttribute("", "");
                    if (attIdx >= 0) {
                        final String vv = context.eatAttribute(attIdx);
                        eatText0(vv);
                        state = 4;
                        break;
                    }
                    state = 4;
                    break;
                case  6 :
                    // State 6 means the element is complete, so the event belongs to the parent
                    // handler and is handed back.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Registers the value with addToIdTable and stores the returned string as the id; failures
         * go to handleParseConversionException.
         */
        private void eatText0(final String value)
            throws SAXException
        {
            try {
                ParamValueImpl.this._Id = context.addToIdTable(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * In state 1 the element is closing before any content event, so the attribute is consumed
         * and the state moves to 4 before the superclass sees the event.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  1 :
                    attIdx = context.getAttribute("", "");
                    if (attIdx >= 0) {
                        final String vv = context.eatAttribute(attIdx);
                        eatText0(vv);
                        state = 4;
                        break;
                    }
                    state = 4;
                    break;
                case  5 :
                    // Only a matching end tag ends the element: it pops the attributes and moves
                    // to 6, after which later events return to the parent.
                    if (("param-value" == ___local)&&("" == ___uri)) {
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
        }

        /**
         * In state 1, an attribute matching the lookup moves to 2 so that its value arrives as
         * text. Any other attribute moves to 4 and loops again, where the default branch passes it
         * to the superclass.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  1 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        }
                        state = 4;
                        continue;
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
            switch (state) {
                case  1 :
                    final int idx0 = context.getAttribute("", "");
                    if (idx0 >= 0) {
                        final String vv = context.eatAttribute(idx0);
                        eatText0(vv);
                        state = 4;
                        break;
                    }
                    state = 4;
                    break;
                // Closing the id attribute in state 3 returns to state 4, ready for the element's
                // content.
                case  3 :
                    if (("" == ___local)&&("" == ___uri)) {
                        state = 4;
                        return ;
                    }
                    break;
                case  6 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * In state 1 the loop consumes the pending attribute and continues with the same text in
         * state 4. For example, text "abc" arriving in state 1 sets the id, then eatText1("abc")
         * stores the content and leaves state 5. In state 2 the text is the attribute value. A
         * RuntimeException goes to handleUnexpectedTextException.
         */
        public void handleText(final String value)
            throws SAXException
        {
            try {
                int idx0;
                while (true) {
                    switch (state) {
                        case  1 :
                            idx0 = context.getAttribute("", "");
                            if (idx0 >= 0) {
                                final String vv = context.eatAttribute(idx0);
                                eatText0(vv);
                                state = 4;
                                continue;
                            }
                            state = 4;
                            continue;
                        case  2 :
                            eatText0(value);
                            state = 3;
                            break;
                        case  4 :
                            eatText1(value);
                            state = 5;
                            break;
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the raw text unchanged; the try block routes failures the same way eatText0 does.
         */
        private void eatText1(final String value)
            throws SAXException
        {
            try {
                ParamValueImpl.this._Content = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
