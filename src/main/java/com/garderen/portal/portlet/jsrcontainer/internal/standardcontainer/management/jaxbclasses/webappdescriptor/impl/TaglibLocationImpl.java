/*
 * Binds a single taglib-location XML element to a Java object that holds the element's text
 * content and an optional id value, and converts it in both directions. Writing goes through the
 * serialize methods, which emit the element, its id attribute when an id is set, and the text.
 * Reading goes through the inner Unmarshaller, a state machine that the unmarshalling context
 * drives with SAX-style enter, leave and text events. The machine fills _Content and _Id of the
 * enclosing instance and hands control back to its parent once the element is closed. Validation
 * lazily builds and caches one grammar that all validators share.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.TaglibLocation;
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
 * Implements the JAXB runtime contracts so the framework can marshal, unmarshal, validate and
 * identify instances; all state lives in the two protected fields.
 */
public class TaglibLocationImpl implements TaglibLocation, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

    /**
     * Text body of the element; null until it is set or unmarshalled, and passed to the serializer
     * as is.
     */
    protected String _Content;
    /**
     * Optional id; when it is null, serialization writes no attribute.
     */
    protected String _Id;
    public final static Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);
    /**
     * Grammar shared by every instance, deserialized on the first createRawValidator call and
     * reused after that.
     */
    private static Grammar schemaFragment;
    /**
     * Cache for the TaglibLocation interface class, filled lazily by PRIMARY_INTERFACE_CLASS or
     * getPrimaryInterface.
     */
    static Class taglibLocationClass;

    /**
     * The element lives in no namespace, which matches the empty namespace the unmarshaller
     * expects.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "taglib-location";
    }

    /**
     * On the first call it loads the interface by name and stores it in the static cache, so later
     * calls skip the reflective lookup; getPrimaryInterface repeats the same logic.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return (taglibLocationClass == null) ? (taglibLocationClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.TaglibLocation")) : taglibLocationClass;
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
     * Each call returns a new handler tied to this instance, so the handler writes parsed values
     * straight into this object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new TaglibLocationImpl.Unmarshaller(context);
    }

    /**
     * The steps must follow the serializer's required order: start the element, close the
     * namespace declarations, write the attributes, close the attributes, write the text, end the
     * element.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "taglib-location");
        context.endNamespaceDecls();
        // With a null id no attribute is emitted at all, rather than an empty one.
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                // onID runs the id through the serializer before it is written, and a conversion
                // failure goes to Util instead of ending the whole marshal.
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        // The content is written even when it is null; how null text is handled is left to the
        // serializer.
        try {
            context.text(_Content);
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Writes nothing, because serializeElementBody already emits this element's attributes.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Same body as serializeElementBody, so when called this way the whole element, not just an
     * attribute value, is written.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "taglib-location");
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
     * No namespace URIs to declare, since the element and attribute names used here have empty
     * namespaces.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public String ____jaxb____getId() {
        return _Id;
    }

    /**
     * Returns the TaglibLocation interface, loaded and cached the same way as
     * PRIMARY_INTERFACE_CLASS.
     */
    public Class getPrimaryInterface() {
        return (taglibLocationClass == null)?(taglibLocationClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.TaglibLocation")):taglibLocationClass;
    }

    /**
     * Each call builds a new validator declaration, but all of them wrap the same cached grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
     * message, so callers need no throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * States: 0 before the element, 1 after its start tag while attributes are checked, 2 and 3
     * inside the id attribute, 4 waiting for content, 5 after the content, 6 done. For example,
     * with a body of x.tld and no attributes the states run 0, 1, 4, 5, 6 and _Content ends up as
     * x.tld.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a caller begin at a state other than the one the super constructor sets.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Gives the context the enclosing object, which receives the parsed values.
         */
        public Object owner() {
            return TaglibLocationImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            String v;
            switch (state) {
                // Once the element is finished, any further event belongs to the parent handler.
                case  6 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                case  0 :
                    // Local name and URI are compared by reference, not with equals. A match saves
                    // the attributes so that state 1 can look up the id.
                    if ((("taglib-location" == ___local)&&("" == ___uri))) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                // In state 1 every event first consumes the id attribute, if there is one, and
                // then moves on to content state 4, so the id is read no matter which event comes
                // first.
                case  1 :
                    attIdx = context.getAttribute("", "");
                    if (attIdx >= 0) {
                        v = context.eatAttribute(attIdx);
                        eatText0(v);
                        state = 4;
                        break ;
                    }
                    state = 4;
                    break ;
            }
            // Events not consumed above go to the base handler, including a nested element
            // arriving once state 4 is reached.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        private void eatText0(String v)
            throws SAXException
        {
            try {
                // The id is registered with the context's id table and the value it returns is
                // stored. Failures are reported as parse conversion errors.
                TaglibLocationImpl.this._Id = context.addToIdTable(v);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            String v;
            switch (state) {
                // Only the matching end tag in state 5 closes the element. It pops the attributes
                // pushed on entry, keeping the context's attribute stack balanced.
                case  5 :
                    if ((("taglib-location" == ___local)&&("" == ___uri))) {
                        context.popAttributes();
                        state = 6;
                        return ;
                    }
                    break;
                case  6 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                case  1 :
                    attIdx = context.getAttribute("", "");
                    if (attIdx >= 0) {
                        v = context.eatAttribute(attIdx);
                        eatText0(v);
                        state = 4;
                        break ;
                    }
                    state = 4;
                    break ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  6 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                case  1 :
                    // An attribute event for the id leads into states 2 and 3, where its text
                    // becomes the id. Any other attribute skips straight to content state 4.
                    if ((("" == ___local)&&("" == ___uri))) {
                        state = 2;
                        return ;
                    }
                    state = 4;
                    break ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            String v;
            switch (state) {
                case  6 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                // The end of the id attribute returns to content state 4.
                case  3 :
                    if ((("" == ___local)&&("" == ___uri))) {
                        state = 4;
                        return ;
                    }
                    break;
                case  1 :
                    attIdx = context.getAttribute("", "");
                    if (attIdx >= 0) {
                        v = context.eatAttribute(attIdx);
                        eatText0(v);
                        state = 4;
                        break ;
                    }
                    state = 4;
                    break ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            int attIdx;
            String v;
            try {
                // loop so that a state change in case 1 is handled again with the same text
                while (true) {
                    switch (state) {
                        case  6 :
                            revertToParentFromText(value);
                            return;
                        // After the attribute check the state is 4, so the same text is then taken
                        // as content, not lost.
                        case  1 :
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 4;
                                continue ;
                            }
                            state = 4;
                            continue ;
                        // Text inside the id attribute becomes the id.
                        case  2 :
                            eatText0(value);
                            state = 3;
                            return ;
                        // Element text becomes the content, and state 5 then waits for the end
                        // tag.
                        case  4 :
                            eatText1(value);
                            state = 5;
                            return;
                        // In states 0, 3 and 5 the text is dropped without comment.
                        default :
                            return;
                    }
                }
            } catch (RuntimeException e) {
                // Runtime failures during text handling are reported together with the text that
                // caused them.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the text as is, with no conversion.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                TaglibLocationImpl.this._Content = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
