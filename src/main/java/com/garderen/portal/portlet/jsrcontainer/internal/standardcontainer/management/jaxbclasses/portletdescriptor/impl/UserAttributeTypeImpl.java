/*
 * Maps a user-attribute entry of a portlet descriptor to and from XML, and holds a list of
 * description children, a name child and an `_Id` string. Serialization writes each description
 * element in list order and then one name element, each in the namespace given in the
 * `startElement` calls, and writes `_Id` as an attribute only when it is set. Parsing goes through
 * the inner `Unmarshaller`, a state machine driven by SAX-style events. It fills the fields of the
 * enclosing object and hands nested content to `DescriptionTypeImpl` and `NameTypeImpl` child
 * handlers. `createRawValidator` builds a grammar once and shares it between all instances.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.NameType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.UserAttributeType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserAttributeTypeImpl implements UserAttributeType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Holds descriptions in document order. The unmarshaller appends a `DescriptionTypeImpl` for
     * each description it meets, and the serializer casts every element to `JAXBObject`, so
     * anything added through `getDescription` must be one.
     */
    protected ListImpl _Description = new ListImpl(new java.util.ArrayList());
    /**
     * Filled either by `setName` or by the unmarshaller once a name element's text has been handed
     * to a `NameTypeImpl` child. `serializeElementBody` casts it to `JAXBObject` and writes it
     * unconditionally.
     */
    protected NameType _Name;
    protected String _Id;
    public final static java.lang.Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion.class);
    /**
     * Static, so one grammar is shared by every instance. It stays null until the first
     * `createRawValidator` call fills it.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (UserAttributeType.class);
    }

    /*
     * java.util.List getDescription()
     * 
     * _Description
     */
    public java.util.List getDescription() {
        // Returns the field itself, not a copy, so whatever a caller adds or removes through this
        // list is exactly what gets serialized.
        return (_Description);
    }

    /*
     * com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.
     * management .jaxbclasses.portletdescriptor.NameType getName()
     * 
     * _Name
     */
    public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.NameType getName() {
        return (_Name);
    }

    /*
     * void setName(com.garderen.portal.portlet.jsrcontainer.internal.
     * standardcontainer.management
     * .jaxbclasses.portletdescriptor.NameType value)
     * 
     * _Name
     */
    public void setName(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.NameType value) {
        _Name = value;
    }

    /*
     * java.lang.String getId()
     * 
     * _Id
     */
    public java.lang.String getId() {
        return (_Id);
    }

    /*
     * void setId(java.lang.String value)
     * 
     * _Id
     */
    public void setId(java.lang.String value) {
        _Id = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return (new Unmarshaller(context));
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException {
        // Walks the descriptions from index 0 up to the size taken before the loop. With two
        // entries, index goes 0, then 1, and the loop stops at 2.
        int index = 0;
        final int len = (_Description.size());
        while (index!=len) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "description");
            // `idx` is a scratch copy, so only the final `get` advances `index`. URIs, attributes
            // and body therefore all come from the same element. The serializer needs that order:
            // namespace declarations must end before attributes, and attributes before the body.
            int idx = index;
            context.childAsURIs(((JAXBObject)_Description.get((idx++))));
            context.endNamespaceDecls();
            idx = index;
            context.childAsAttributes(((JAXBObject)_Description.get((idx++))));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject)_Description.get((index++))));
            context.endElement();
        }
        {
            // The name element follows all descriptions, matching the order the unmarshaller
            // accepts (descriptions before name).
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "name");
            context.childAsURIs(((JAXBObject)_Name));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject)_Name));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject)_Name));
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException {
        int index = 0;
        final int len = (_Description.size());
        // With `_Id` null nothing is emitted. A failure while writing the text goes to
        // `Util.handlePrintConversionException` instead of escaping this block.
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(_Id);
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException {
        int index = 0;
        final int len = (_Description.size());
        // Emits the same description-then-name element sequence as `serializeElementBody`, using
        // the same URI, attribute and body order per child.
        while (index!=len) {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "description");
            int idx = index;
            context.childAsURIs(((JAXBObject)_Description.get((idx++))));
            context.endNamespaceDecls();
            idx = index;
            context.childAsAttributes(((JAXBObject)_Description.get((idx++))));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject)_Description.get((index++))));
            context.endElement();
        }
        {
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "name");
            context.childAsURIs(((JAXBObject)_Name));
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject)_Name));
            context.endAttributes();
            context.childAsElementBody(((JAXBObject)_Name));
            context.endElement();
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException {
        int index = 0;
        final int len = (_Description.size());
    }

    public java.lang.Class getPrimaryInterface() {
        return (UserAttributeType.class);
    }

    public DocumentDeclaration createRawValidator() {
        // Only the first call deserializes the grammar and caches it in the static field. Every
        // call still wraps it in a new `REDocumentDeclaration`, so each validator is separate
        // while the grammar is shared.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Parse states held in the inherited `state` field. 0 looks for the attribute that feeds `_Id`
     * (states 1 and 2 when it arrives as attribute events), then goes to 3. 3 allows a description
     * and otherwise falls to 6. 6 accepts a description or the name. 4 is inside a description,
     * and its child handler returns to 5, which pops back to 6. 7 is inside name, whose child
     * handler returns to 8. Leaving name gives 9, where every event reverts to the parent handler.
     */
    public class Unmarshaller
        extends com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Runs the plain constructor first, then overwrites whatever state it left with the
         * requested start state.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            // Child handlers and field writes act on the enclosing instance, so the parse result
            // is that outer object.
            return (UserAttributeTypeImpl.this);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // `continue attLoop` replays the same event after a state change that consumes no
            // input (0→3, 3→6), while `break` hands the event to the superclass. For example,
            // enterElement(name) in state 0 with no attribute goes 0→3, fails the description
            // test, goes 3→6, matches name, pushes attributes and ends in state 7.
            attLoop:
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = (context).getAttribute("", "");
                        if (attIdx >= 0) {
                            java.lang.String v = (context).eatAttribute(attIdx);
                            eatIdText(v);
                            state = 3;
                            continue attLoop;
                        } else {
                            state = 3;
                            continue attLoop;
                        }
                    default:
                        break attLoop;
                    case  9 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    case  6 :
                        // Element names are compared with `==`, so a match needs the passed
                        // strings to be the very instances of these literals, not merely equal
                        // text.
                        if ("description" == ___local&&"http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            // The element's attributes are pushed so state 4 can look up
                            // `xml:lang` inside it. They are popped in `leaveElement` when leaving
                            // from state 5 or 8.
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return;
                        }
                        if ("name" == ___local&&"http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return;
                        }
                        break attLoop;
                    case  3 :
                        if ("description" == ___local&&"http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return;
                        }
                        state = 6;
                        continue attLoop;
                    case  4 :
                        // In state 4, a pending `xml:lang` attribute is consumed first and the
                        // event is then re-sent to the context's current handler instead of being
                        // handled here.
                        attIdx = (context).getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break attLoop;
                }
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Stores the raw string in `_Id` without any conversion. Any exception would be routed to
         * `handleParseConversionException`.
         */
        private void eatIdText(java.lang.String value)
            throws SAXException
        {
            try {
                _Id = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            attLoop:
            while (true) {
                switch (state) {
                    case  8 :
                        // Reached after the `NameTypeImpl` child hands control back with state 8.
                        // Closing name finishes this element's content, so state 9 sends every
                        // later event to the parent.
                        if ("name" == ___local&&"http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            context.popAttributes();
                            state = 9;
                            return;
                        }
                        break attLoop;
                    default:
                        break attLoop;
                    case  9 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    case  3 :
                        state = 6;
                        continue attLoop;
                    case  5 :
                        // State 5 is the return state given to each `DescriptionTypeImpl` child.
                        // Closing the description pops its attributes and allows another
                        // description or the name.
                        if ("description" == ___local&&"http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri) {
                            context.popAttributes();
                            state = 6;
                            return;
                        }
                        break attLoop;
                    case  0 :
                        attIdx = (context).getAttribute("", "");
                        if (attIdx >= 0) {
                            java.lang.String v = (context).eatAttribute(attIdx);
                            eatIdText(v);
                            state = 3;
                            continue attLoop;
                        } else {
                            state = 3;
                            continue attLoop;
                        }
                    case  4 :
                        attIdx = (context).getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break attLoop;
                }
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            attLoop:
            while (true) {
                switch (state) {
                    case  3 :
                        state = 6;
                        continue attLoop;
                    case  9 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    default:
                        break attLoop;
                    case  0 :
                        // Only an attribute matching these literal name and URI strings leads into
                        // state 1 to collect `_Id` text. Any other attribute skips ahead to state
                        // 3 and is replayed there.
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return;
                        }
                        state = 3;
                        continue attLoop;
                    case  4 :
                        // An `xml:lang` attribute inside a description starts a new
                        // `DescriptionTypeImpl` child that will resume this handler in state 5.
                        // The child is appended to `_Description` at once, so list order follows
                        // document order.
                        if ("lang" == ___local&&"http://www.w3.org/XML/1998/namespace" == ___uri) {
                            (_Description).add(((DescriptionTypeImpl)(spawnChildFromEnterAttribute((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DescriptionTypeImpl.class), 5, ___uri, ___local, ___qname))));
                            return;
                        }
                        break attLoop;
                }
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            attLoop:
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = (context).getAttribute("", "");
                        if (attIdx >= 0) {
                            java.lang.String v = (context).eatAttribute(attIdx);
                            eatIdText(v);
                            state = 3;
                            continue attLoop;
                        } else {
                            state = 3;
                            continue attLoop;
                        }
                    case  2 :
                        // Closing the attribute whose text was taken in state 1 completes the
                        // attribute path 0→1→2 and moves on to state 3.
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return;
                        }
                        break attLoop;
                    case  3 :
                        state = 6;
                        continue attLoop;
                    default:
                        break attLoop;
                    case  9 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    case  4 :
                        attIdx = (context).getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break attLoop;
                }
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(java.lang.String value)
            throws SAXException
        {
            int attIdx;
            try {
                attLoop:
                while (true) {
                    switch (state) {
                        case  7 :
                            // Name text is handed to a new `NameTypeImpl` child that resumes this
                            // handler in state 8, and that child becomes `_Name`.
                            _Name = ((NameTypeImpl)(spawnChildFromText((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.NameTypeImpl.class), 8, value)));
                            return;
                        case  9 :
                            revertToParentFromText(value);
                            return;
                        case  1 :
                            // Attribute text becomes `_Id`, and state 2 then waits for the
                            // matching `leaveAttribute`.
                            eatIdText(value);
                            state = 2;
                            return;
                        case  4 :
                            attIdx = (context).getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            // If the description has a pending `xml:lang`, that attribute is
                            // consumed and the text goes to the current handler. Otherwise a
                            // `DescriptionTypeImpl` child is created straight from the text,
                            // appended to `_Description`, and resumes this handler in state 5.
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            (_Description).add(((DescriptionTypeImpl)(spawnChildFromText((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DescriptionTypeImpl.class), 5, value))));
                            return;
                        case  0 :
                            attIdx = (context).getAttribute("", "");
                            if (attIdx >= 0) {
                                java.lang.String v = (context).eatAttribute(attIdx);
                                eatIdText(v);
                                state = 3;
                                continue attLoop;
                            } else {
                                state = 3;
                                continue attLoop;
                            }
                        case  3 :
                            state = 6;
                            continue attLoop;
                        default:
                            // Unlike the other event methods, text in any state not listed is
                            // dropped silently instead of being passed to the superclass.
                            return;
                    }
                }
            } catch (RuntimeException e) {
                // A `RuntimeException` from any text transition is passed to
                // `handleUnexpectedTextException` together with the offending text.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
