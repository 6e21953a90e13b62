/*
 * Binds the filter-mapping element of a web application descriptor: it reads the element from
 * SAX-style events into a content list plus an optional id, writes it back through an
 * XMLSerializer, and supplies a validator grammar. The nested Unmarshaller is a state machine that
 * expects a filter-name child, then either url-pattern or servlet-name, appending each spawned
 * child object to _Content in that order. Serialization assumes that layout and reads content
 * entries 0 and 1 in three passes: namespace URIs, then attributes, then element bodies. The id is
 * registered through the unmarshalling context's id table when read and passed through onID when
 * written.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class FilterMappingImpl implements com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FilterMapping, com.sun.xml.bind.JAXBObject, com.sun.xml.bind.RIElement, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallableObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializable, com.sun.xml.bind.marshaller.IdentifiableObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.ValidatableObject {

    /**
     * Child objects in document order: index 0 is the FilterNameImpl, index 1 is a UrlPatternImpl
     * or ServletNameImpl, as appended by the Unmarshaller; the serializers read exactly these two
     * indexes and cast them to JAXBObject.
     */
    protected ListImpl _Content = new ListImpl(new ArrayList());
    /**
     * Filled by eatText0 while unmarshalling; when null, serialization writes no id attribute at
     * all.
     */
    protected String _Id;
    public final static java.lang.Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);

    /**
     * Together with the next method this names the element as local name filter-mapping in the
     * empty namespace, the same pair the Unmarshaller matches in state 0 and when leaving the
     * element.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "filter-mapping";
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FilterMapping.class);
    }

    /**
     * Returns the live list rather than a copy, so edits by callers change what
     * serializeElementBody writes and must keep the two-entry order.
     */
    public List getContent() {
        return _Content;
    }

    public java.lang.String getId() {
        return _Id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value the new id
     */
    public void setId(String value) {
        _Id = value;
    }

    /**
     * The handler is an inner instance of this object, so everything it parses is stored into this
     * object's _Content and _Id.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FilterMappingImpl.Unmarshaller(context);
    }

    /**
     * Requires _Content to hold at least two entries, since indexes 0 and 1 are read without
     * checking the size.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException {
        int idx = 0;
        int len = _Content.size();
        context.startElement("", "filter-mapping");
        // Separate counters restart at idx so each pass (URIs, attributes, bodies) visits the same
        // two children from index 0; all namespace declarations must be finished before any
        // attribute, and all attributes before any body.
        int uriIdx = idx;
        context.childAsURIs(((JAXBObject) _Content.get(uriIdx++)));
        context.childAsURIs(((JAXBObject) _Content.get(uriIdx++)));
        context.endNamespaceDecls();
        int attIdx = idx;
        // The id attribute goes out before the children's attributes; a conversion failure from
        // onID is routed to Util.handlePrintConversionException instead of propagating directly.
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.childAsAttributes(((JAXBObject) _Content.get(attIdx++)));
        context.childAsAttributes(((JAXBObject) _Content.get(attIdx++)));
        context.endAttributes();
        // Element bodies are written last, in content order, and only then is the element closed.
        context.childAsElementBody(((JAXBObject) _Content.get(idx++)));
        context.childAsElementBody(((JAXBObject) _Content.get(idx++)));
        context.endElement();
    }

    /**
     * Emits nothing: this element's own id attribute and its children's attributes are written
     * inside the element-body methods.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException {
        int idx = 0;
        int len = _Content.size();
    }

    /**
     * Performs the same sequence as serializeElementBody, opening and closing a complete
     * filter-mapping element with the same two-entry requirement on _Content.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException {
        int idx = 0;
        int len = _Content.size();
        context.startElement("", "filter-mapping");
        int uriIdx = idx;
        context.childAsURIs(((JAXBObject) _Content.get(uriIdx++)));
        context.childAsURIs(((JAXBObject) _Content.get(uriIdx++)));
        context.endNamespaceDecls();
        int attIdx = idx;
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.childAsAttributes(((JAXBObject) _Content.get(attIdx++)));
        context.childAsAttributes(((JAXBObject) _Content.get(attIdx++)));
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) _Content.get(idx++)));
        context.childAsElementBody(((JAXBObject) _Content.get(idx++)));
        context.endElement();
    }

    /**
     * Emits nothing; the children's namespace URIs are declared inside the element-body methods
     * instead.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException {
        int idx = 0;
        int len = _Content.size();
    }

    public java.lang.String ____jaxb____getId() {
        return _Id;
    }

    public java.lang.Class getPrimaryInterface() {
        return (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.FilterMapping.class);
    }

    /**
     * The grammar is deserialized on the first call and kept in the static field, so later calls
     * and all instances reuse it and only wrap it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * States: 0 waits for the start tag, 1 resolves the id attribute, 2 and 3 handle an id
     * delivered as attribute events, 4 waits for filter-name, 5 for url-pattern or servlet-name, 6
     * for the end tag, 7 hands every further event back to the parent handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "--------");
        }

        /**
         * Starts the machine in the given state rather than the superclass default, for resuming
         * part way through.
         */
        protected Unmarshaller(UnmarshallingContext context, int something) {
            this(context);
            state = something;
        }

        /**
         * The object being filled is the enclosing FilterMappingImpl, which the parent uses to
         * collect the result.
         */
        public Object owner() {
            return FilterMappingImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  1 :
                        // State 1 is left on any event: if the pushed attributes contain the id,
                        // it is consumed and stored; either way the state becomes 4 and the loop
                        // re-dispatches the same event, so e.g. the filter-name start tag arriving
                        // in state 1 is handled by state 4.
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            final java.lang.String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            if(true) {
                                continue outer;
                            }
                        }
                        state = 4;
                        if(true) {
                            continue outer;
                        }
                        
                    case  4 :
                        // Names are compared with == rather than equals, so a match depends on the
                        // parser supplying the same interned string instances as the literals.
                        if (("filter-name" == ___local)&&("" == ___uri)) {
                            // The child handler receives 5 as the state to resume in once the
                            // filter-name element has been fully read.
                            _Content.add(((FilterNameImpl) spawnChildFromEnterElement((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.FilterNameImpl.class), 5, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break;
                    case  5 :
                        // Either alternative moves to state 6, so exactly one url-pattern or
                        // servlet-name is accepted per mapping.
                        if (("url-pattern" == ___local)&&("" == ___uri)) {
                            _Content.add(((UrlPatternImpl) spawnChildFromEnterElement((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.UrlPatternImpl.class), 6, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("servlet-name" == ___local)&&("" == ___uri)) {
                            _Content.add(((ServletNameImpl) spawnChildFromEnterElement((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ServletNameImpl.class), 6, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break;
                    case  0 :
                        // The start tag's attributes are pushed so state 1 can look up the id; the
                        // matching popAttributes happens in leaveElement from state 6.
                        if (("filter-mapping" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break;
                    case  7 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                break;
            }
            // Events not matched by any state fall through to the superclass, which deals with
            // them as unexpected.
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }

        /**
         * The id value is registered in the context's id table and the returned string is stored;
         * a conversion failure goes to handleParseConversionException and leaves _Id unchanged.
         */
        private void eatText0(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Id = context.addToIdTable(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * An end tag is only accepted in state 6, that is after both children, so a mapping closed
         * right after filter-name falls through to the superclass.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            final java.lang.String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            if(true) {
                                continue outer;
                            }
                        }
                        state = 4;
                        if(true) {
                            continue outer;
                        }
                        
                    case  6 :
                        if (("filter-mapping" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 7;
                            return ;
                        }
                        break;
                    case  7 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }

        /**
         * Only the id attribute name in state 1 enters the attribute path (state 2); any other
         * attribute moves to state 4 and is re-dispatched, where no case matches.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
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
                    case  7 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            final java.lang.String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            if(true) {
                                continue outer;
                            }
                        }
                        state = 4;
                        if(true) {
                            continue outer;
                        }
                        
                    case  7 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    // State 3 is reached after handleText has stored the id value; closing that
                    // attribute resumes at state 4 to wait for filter-name.
                    case  3 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }

        /**
         * Text arriving in states 0, 3, 4, 5 or 6 matches no case and is ignored here; a
         * RuntimeException while handling text is passed to handleUnexpectedTextException and the
         * method then returns.
         */
        public void handleText(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                try {
                    switch (state) {
                        case  1 :
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                final java.lang.String v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 4;
                                if(true) {
                                    continue outer;
                                }
                            }
                            state = 4;
                            if(true) {
                                continue outer;
                            }
                            
                        // The text is the id attribute's value, delivered between enterAttribute
                        // and leaveAttribute.
                        case  2 :
                            eatText0(value);
                            state = 3;
                            return ;
                        case  7 :
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                } catch (java.lang.RuntimeException e) {
                    handleUnexpectedTextException(value, e);
                }
                break;
            }
            return ;
        }

    }
}
