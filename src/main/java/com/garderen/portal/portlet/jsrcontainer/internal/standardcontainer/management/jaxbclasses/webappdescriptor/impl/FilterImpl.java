/*
 * Maps a filter entry of a web application descriptor between XML and Java objects. FilterImpl
 * holds the parsed children (an optional icon, display name and description, a required filter
 * name and filter class, a list of init parameters, and an id) and writes them back in that fixed
 * order through an XMLSerializer in three passes. Its inner Unmarshaller is a state machine driven
 * by SAX-style callbacks from an UnmarshallingContext. It fills the enclosing object's fields as
 * child elements arrive and hands control back to the parent when the filter element closes.
 * createRawValidator supplies a grammar-based validator whose grammar is built on first use and
 * shared by all instances.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Description;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.DisplayName;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Filter;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FilterClass;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FilterName;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Icon;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Serves as both the data holder and the entry point for marshalling, unmarshalling and
 * validation. All fields are protected and are written directly by the inner Unmarshaller as well
 * as by the setters.
 */
public class FilterImpl implements Filter, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject
{

    protected FilterClass _FilterClass;
    protected DisplayName _DisplayName;
    protected Description _Description;
    /**
     * This is the only field with no setter. It is created in the constructor, so it is never
     * null, and callers change it through the list returned by getInitParam. Parsing appends one
     * InitParamImpl per init-param element, in document order.
     */
    protected ListImpl _InitParam;
    protected FilterName _FilterName;
    protected Icon _Icon;
    /**
     * Holds the id as returned by the context's id table during parsing, and is written back
     * through context.onID when serializing. A null value means no id attribute is emitted.
     */
    protected String _Id;
    public final static Class version = (JAXBVersion.class);
    /**
     * Shared by all instances and filled lazily by createRawValidator; once it is set, later calls
     * reuse it instead of deserializing again.
     */
    private static Grammar schemaFragment;
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return (Filter.class);
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    /**
     * Gives the element name this object stands for; the serializer's startElement and the
     * Unmarshaller's checks use the same literal.
     */
    public String ____jaxb_ri____getLocalName() {
        return "filter";
    }

    public FilterImpl() {
        // The list starts empty, so serializing an object with no init parameters just skips the
        // init-param loops because len is 0.
        _InitParam = new ListImpl(new ArrayList());
    }

    public FilterClass getFilterClass() {
        return _FilterClass;
    }

    public void setFilterClass(FilterClass value) {
        _FilterClass = value;
    }

    public DisplayName getDisplayName() {
        return _DisplayName;
    }

    public void setDisplayName(DisplayName value) {
        _DisplayName = value;
    }

    public Description getDescription() {
        return _Description;
    }

    public void setDescription(Description value) {
        _Description = value;
    }

    /**
     * Returns the live list itself, not a copy, so adding or removing entries here changes what is
     * serialized next.
     */
    public List getInitParam() {
        return _InitParam;
    }

    public FilterName getFilterName() {
        return _FilterName;
    }

    public void setFilterName(FilterName value) {
        _FilterName = value;
    }

    public Icon getIcon() {
        return _Icon;
    }

    public void setIcon(Icon value) {
        _Icon = value;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new FilterImpl.Unmarshaller(context);
    }

    /**
     * Writes the whole filter element in three passes over the same children: first their
     * namespace URIs, then their attributes, then their element bodies. Each pass visits children
     * in the same order (icon, filter-name, display-name, description, filter-class, init-params),
     * which is also the order the Unmarshaller accepts them in.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        // len is read once and reused by all three loops. idx is reset to 0 before each later pass
        // so that every loop walks the list from the start.
        int len = _InitParam.size();
        context.startElement("", "filter");
        if (_Icon != null) {
            context.childAsURIs(((JAXBObject) _Icon));
        }
        // Filter name and filter class are passed without a null check, unlike icon, display name
        // and description, so both must be set before marshalling.
        context.childAsURIs(((JAXBObject) _FilterName));
        if (_DisplayName != null) {
            context.childAsURIs(((JAXBObject) _DisplayName));
        }
        if (_Description != null) {
            context.childAsURIs(((JAXBObject) _Description));
        }
        context.childAsURIs(((JAXBObject) _FilterClass));
        // Visits init parameters by index until idx reaches len; with an empty list, the first
        // check breaks at once.
        do {
            if (idx == len) {
                break;
            }
            context.childAsURIs(((JAXBObject) _InitParam.get(idx++)));
        } while (true);
        context.endNamespaceDecls();
        idx = 0;
        // The id attribute is written only when set. A conversion failure in onID is reported
        // through Util.handlePrintConversionException instead of escaping, and endAttribute still
        // runs afterwards.
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Icon != null) {
            context.childAsAttributes(((JAXBObject) _Icon));
        }
        context.childAsAttributes(((JAXBObject) _FilterName));
        if (_DisplayName != null) {
            context.childAsAttributes(((JAXBObject) _DisplayName));
        }
        if (_Description != null) {
            context.childAsAttributes(((JAXBObject) _Description));
        }
        context.childAsAttributes(((JAXBObject) _FilterClass));
        do {
            if (idx == len) {
                break;
            }
            context.childAsAttributes(((JAXBObject) _InitParam.get(idx++)));
        } while (true);
        // Closes the attribute phase, after which only child element content is written.
        context.endAttributes();
        idx = 0;
        if (_Icon != null) {
            context.childAsElementBody(((JAXBObject) _Icon));
        }
        context.childAsElementBody(((JAXBObject) _FilterName));
        if (_DisplayName != null) {
            context.childAsElementBody(((JAXBObject) _DisplayName));
        }
        if (_Description != null) {
            context.childAsElementBody(((JAXBObject) _Description));
        }
        context.childAsElementBody(((JAXBObject) _FilterClass));
        do {
            if (idx == len) {
                break;
            }
            context.childAsElementBody(((JAXBObject) _InitParam.get(idx++)));
        } while (true);
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _InitParam.size();
    }

    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _InitParam.size();
        context.startElement("", "filter");
        if (_Icon != null) {
            context.childAsURIs(((JAXBObject) _Icon));
        }
        context.childAsURIs(((JAXBObject) _FilterName));
        if (_DisplayName != null) {
            context.childAsURIs(((JAXBObject) _DisplayName));
        }
        if (_Description != null) {
            context.childAsURIs(((JAXBObject) _Description));
        }
        context.childAsURIs(((JAXBObject) _FilterClass));
        do {
            if (idx == len) {
                break;
            }
            context.childAsURIs(((JAXBObject) _InitParam.get(idx++)));
        } while (true);
        context.endNamespaceDecls();
        idx = 0;
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Icon != null) {
            context.childAsAttributes(((JAXBObject) _Icon));
        }
        context.childAsAttributes(((JAXBObject) _FilterName));
        if (_DisplayName != null) {
            context.childAsAttributes(((JAXBObject) _DisplayName));
        }
        if (_Description != null) {
            context.childAsAttributes(((JAXBObject) _Description));
        }
        context.childAsAttributes(((JAXBObject) _FilterClass));
        do {
            if (idx == len) {
                break;
            }
            context.childAsAttributes(((JAXBObject) _InitParam.get(idx++)));
        } while (true);
        context.endAttributes();
        idx = 0;
        if (_Icon != null) {
            context.childAsElementBody(((JAXBObject) _Icon));
        }
        context.childAsElementBody(((JAXBObject) _FilterName));
        if (_DisplayName != null) {
            context.childAsElementBody(((JAXBObject) _DisplayName));
        }
        if (_Description != null) {
            context.childAsElementBody(((JAXBObject) _Description));
        }
        context.childAsElementBody(((JAXBObject) _FilterClass));
        do {
            if (idx == len) {
                break;
            }
            context.childAsElementBody(((JAXBObject) _InitParam.get(idx++)));
        } while (true);
        context.endElement();
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _InitParam.size();
    }

    public String ____jaxb____getId() {
        return _Id;
    }

    public Class getPrimaryInterface() {
        return (Filter.class);
    }

    /**
     * Each call returns a new REDocumentDeclaration, but all of them wrap the one static grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Declared non-static so it can assign the enclosing FilterImpl's fields directly. Its int
     * state walks the content model: 0 before the filter start tag, 1 while reading the id
     * attribute, 2 and 3 inside that attribute, 4 to 10 for the child elements in order, and 11
     * once the end tag is consumed. In state 11 every callback hands control back to the parent
     * handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "------------");
        }

        /**
         * Starts the handler in a given state rather than the one set by the delegating
         * constructor, so parsing can resume partway through the content model.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return (FilterImpl.this);
        }

        /**
         * Example for <filter><filter-name/><filter-class/></filter>: the start tag moves the
         * state from 0 to 1. At filter-name, state 1 finds no id and falls to 4, skips the icon to
         * reach 5, and spawns a FilterNameImpl that resumes at 6. Filter-class walks through 6, 7
         * and 8 and resumes at 9. The end tag in leaveElement moves 9 to 10, then pops the
         * attributes and reaches 11.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // The loop lets a case skip an optional item by changing state and using continue to
            // re-test the same event in the next state. A break from the switch leaves the loop
            // and passes the event to the superclass, which handles events that fit no state.
            while (true) {
                switch (state) {
                    case  0:
                        // Names are compared with ==, so a match needs the very same String
                        // instances as these literals, not just equal text.
                        if (("filter" == ___local)&&("" == ___uri)) {
                            // The attributes pushed here stay available to the id lookup in state
                            // 1 until leaveElement pops them at the filter end tag.
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break;
                    case  1:
                        // The id attribute may already be among the pushed attributes. If so, it
                        // is consumed and stored by eatText0; in both cases parsing moves on to
                        // the optional icon at state 4.
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  4:
                        if (("icon" == ___local)&&("" == ___uri)) {
                            // The number passed is the state this handler resumes in when the
                            // child element ends; here it is 5, so a filter-name must come next.
                            _Icon = ((IconImpl) spawnChildFromEnterElement((IconImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        state = 5;
                        continue;
                    case  5:
                        if (("filter-name" == ___local)&&("" == ___uri)) {
                            _FilterName = ((FilterNameImpl) spawnChildFromEnterElement((FilterNameImpl.class), 6, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        // The filter name is required: any other element in state 5 is not skipped
                        // but falls through to the superclass.
                        break;
                    case  6:
                        if (("display-name" == ___local)&&("" == ___uri)) {
                            _DisplayName = ((DisplayNameImpl) spawnChildFromEnterElement((DisplayNameImpl.class), 7, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        state = 7;
                        continue;
                    case  7:
                        if (("description" == ___local)&&("" == ___uri)) {
                            _Description = ((DescriptionImpl) spawnChildFromEnterElement((DescriptionImpl.class), 8, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        state = 8;
                        continue;
                    case  8:
                        if (("filter-class" == ___local)&&("" == ___uri)) {
                            _FilterClass = ((FilterClassImpl) spawnChildFromEnterElement((FilterClassImpl.class), 9, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        // The filter class is likewise required at state 8.
                        break;
                    case  9:
                        if (("init-param" == ___local)&&("" == ___uri)) {
                            // Both states 9 and 10 resume at 10, so any number of consecutive
                            // init-param elements are appended in order.
                            _InitParam.add(((InitParamImpl) spawnChildFromEnterElement((InitParamImpl.class), 10, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        state = 10;
                        continue;
                    case  10:
                        if (("init-param" == ___local)&&("" == ___uri)) {
                            _InitParam.add(((InitParamImpl) spawnChildFromEnterElement((InitParamImpl.class), 10, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break;
                    case  11:
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Registers the parsed value with the context's id table and keeps what it returns as _Id.
         * Conversion failures go to handleParseConversionException rather than propagating
         * directly.
         */
        private void eatText0(String v)
            throws SAXException
        {
            try {
                _Id = context.addToIdTable(v);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * End tags drain optional states the same way: states 4, 6, 7 and 9 step forward until the
         * next required point. States 5 and 8 have no case here, so a filter closed without its
         * name or class goes to the superclass. Only state 10 accepts the filter end tag.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  1:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  4:
                        state = 5;
                        continue;
                    case  6:
                        state = 7;
                        continue;
                    case  7:
                        state = 8;
                        continue;
                    case  9:
                        state = 10;
                        continue;
                    case  10:
                        if (("filter" == ___local)&&("" == ___uri)) {
                            // Pops the attributes pushed at the start tag, which keeps the
                            // context's attribute stack balanced with pushAttributes.
                            context.popAttributes();
                            state = 11;
                            return ;
                        }
                        break;
                    case  11:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Handles the id arriving as a separate attribute event. A matching name in state 1 enters
         * state 2, whose text handleText stores; leaveAttribute then closes the attribute from
         * state 3.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  1:
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        }
                        state = 4;
                        continue;
                    case  4:
                        state = 5;
                        continue;
                    case  6:
                        state = 7;
                        continue;
                    case  7:
                        state = 8;
                        continue;
                    case  9:
                        state = 10;
                        continue;
                    case  11:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * State 3 is reached only after handleText has consumed the attribute value; the matching
         * end moves straight to the icon state 4.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  1:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  3:
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  4:
                        state = 5;
                        continue;
                    case  6:
                        state = 7;
                        continue;
                    case  7:
                        state = 8;
                        continue;
                    case  9:
                        state = 10;
                        continue;
                    case  11:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Runtime exceptions thrown while processing text are routed to
         * handleUnexpectedTextException instead of propagating.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                int attIdx;
                while (true) {
                    switch (state) {
                        case  1:
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                String v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 4;
                                continue;
                            }
                            state = 4;
                            continue;
                        case  2:
                            // This is the attribute value text for the id. Moving to 3 means the
                            // next expected event is the attribute end.
                            eatText0(value);
                            state = 3;
                            return ;
                        case  4:
                            state = 5;
                            continue;
                        case  6:
                            state = 7;
                            continue;
                        case  7:
                            state = 8;
                            continue;
                        case  9:
                            state = 10;
                            continue;
                        case  11:
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
