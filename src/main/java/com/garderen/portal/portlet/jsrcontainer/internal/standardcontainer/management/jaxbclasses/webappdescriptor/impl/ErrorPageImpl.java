/*
 * Holds an error-page element of a web application descriptor as a JAXB object. It keeps its child
 * objects in an ordered content list plus an optional ID, writes them back through an
 * XMLSerializer, and rebuilds them from SAX events through the inner Unmarshaller state machine.
 * Unmarshalling appends an error-code or exception-type child and then a location child, so
 * serialization reads those two entries by position. Class objects for the interface and the child
 * implementations are loaded lazily into static fields by loadClass, and the validation grammar is
 * deserialized once and cached.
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
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ErrorPage;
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

public class ErrorPageImpl implements ErrorPage, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

    /**
     * Children in document order. The serializers read indices 0 and 1 as the two children, so the
     * list needs at least two entries before serializing.
     */
    protected ListImpl _Content = new ListImpl(new ArrayList());
    /**
     * ID value. When read, it is registered through the unmarshalling context's ID table; when
     * written, it is passed through the serializer's onID.
     */
    protected String _Id;
    /**
     * Evaluated during class initialization, so JAXBVersion is loaded as soon as ErrorPageImpl is.
     * If that class is absent, loadClass turns the failure into NoClassDefFoundError.
     */
    public final static Class version = (ErrorPageImpl.jaxbVersionClass == null)?(ErrorPageImpl.jaxbVersionClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion")):ErrorPageImpl.jaxbVersionClass;

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "error-page";
    }

    /**
     * Same lazy caching as getPrimaryInterface. The first call loads the ErrorPage interface and
     * later calls reuse the static field.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (errorPageClass == null)?(errorPageClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ErrorPage")):errorPageClass;
    }

    /**
     * Returns the field itself, so changes a caller makes to this list are what the serializers
     * later write.
     */
    public List getContent() {
        return _Content;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ErrorPageImpl.Unmarshaller(context);
    }

    /**
     * Visits each of the two children three times: for namespace URIs, for attributes, then for
     * element bodies. Each pass uses its own counter (idx_0, idx_2, idx1), all starting at 0, so
     * every pass walks indices 0 and 1 again. The ID attribute, when set, is written between the
     * namespace declarations and the children's attributes.
     */
    public void serializeElementBody(XMLSerializer context)
            throws SAXException
    {
        int idx1 = 0;
        _Content.size();
        context.startElement("", "error-page");
        int idx_0 = idx1;
        context.childAsURIs(((JAXBObject) _Content.get(idx_0++)));
        context.childAsURIs(((JAXBObject) _Content.get(idx_0++)));
        context.endNamespaceDecls();
        int idx_2 = idx1;
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                // A conversion failure here goes to Util.handlePrintConversionException instead of
                // escaping, and the attribute is still closed afterwards.
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.childAsAttributes(((JAXBObject) _Content.get(idx_2++)));
        context.childAsAttributes(((JAXBObject) _Content.get(idx_2++)));
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) _Content.get(idx1++)));
        context.childAsElementBody(((JAXBObject) _Content.get(idx1++)));
        context.endElement();
    }

    /**
     * Writes nothing, so an error-page adds no attributes to an enclosing element.
     */
    public void serializeAttributes(XMLSerializer context)
            throws SAXException
    {
        int idx1 = 0;
        _Content.size();
    }

    /**
     * Emits the same event sequence as serializeElementBody, starting and ending the error-page
     * element itself.
     */
    public void serializeAttributeBody(XMLSerializer context)
            throws SAXException
    {
        int idx1 = 0;
        _Content.size();
        context.startElement("", "error-page");
        int idx_0 = idx1;
        context.childAsURIs(((JAXBObject) _Content.get(idx_0++)));
        context.childAsURIs(((JAXBObject) _Content.get(idx_0++)));
        context.endNamespaceDecls();
        int idx_2 = idx1;
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.childAsAttributes(((JAXBObject) _Content.get(idx_2++)));
        context.childAsAttributes(((JAXBObject) _Content.get(idx_2++)));
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) _Content.get(idx1++)));
        context.childAsElementBody(((JAXBObject) _Content.get(idx1++)));
        context.endElement();
    }

    /**
     * Declares no namespace URIs at this level.
     */
    public void serializeURIs(XMLSerializer context)
            throws SAXException
    {
        int idx1 = 0;
        _Content.size();
    }

    public String ____jaxb____getId() {
        return _Id;
    }

    public Class getPrimaryInterface() {
        if (errorPageClass == null) {
            errorPageClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ErrorPage");
        }
        return errorPageClass;
    }

    private static Grammar schemaFragment;

    /**
     * The grammar is deserialized on the first call and then shared by all instances. Each call
     * wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * SAX-driven state machine. State 0 waits for the error-page start tag and state 1 reads the
     * ID. States 2 and 3 handle the ID arriving as an attribute event. State 4 waits for
     * error-code or exception-type, state 5 for location, and state 6 for the closing tag. In
     * state 7 it hands events back to the parent handler.
     */
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "--------");
        }

        /**
         * Lets a caller resume parsing in a given state instead of state 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Parsed children and the ID are stored on this enclosing instance.
         */
        public Object owner() {
            return ErrorPageImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
                throws SAXException
        {
            int attIdx;
        	// Cases that only change state use continue, which replays the same event under the
        	// new state. Cases that return consume the event. A break falls through to the
        	// superclass handler.
        	while(true) {
            switch (state) {
                case  0 :
                    // Names are compared with ==, which compares references. A match needs the
                    // parser to supply the very String instances equal to these literals, such as
                    // interned names.
                    if (("error-page" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  5 :
                    if (("location" == ___local)&&("" == ___uri)) {
                        // The child handler is spawned with return state 6. When the location
                        // element finishes, control comes back here waiting for the closing
                        // error-page tag.
                        _Content.add(((LocationImpl) spawnChildFromEnterElement((locationImplClass == null)?(locationImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LocationImpl")):locationImplClass, 6, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    break;
                case  1 :
                    // The ID is taken directly from the attribute set pushed in state 0. Whether
                    // or not it is found, the state becomes 4 and the event is replayed. Example:
                    // for <error-page><error-code>, the error-code start arrives in state 1, any
                    // ID is eaten, and the loop spawns ErrorCodeImpl under state 4.
                    attIdx = context.getAttribute("", "");
                    if (attIdx>= 0) {
                        final String v = context.eatAttribute(attIdx);
                        eatText0(v);
                        state = 4;
                        continue ;
                    }
                    state = 4;
                    continue ;
                case  4 :
                    if (("error-code" == ___local)&&("" == ___uri)) {
                        // Both alternatives return to state 5, so exactly one of error-code or
                        // exception-type is accepted before location.
                        _Content.add(((ErrorCodeImpl) spawnChildFromEnterElement((errorCodeImplClass == null)?(errorCodeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ErrorCodeImpl")):errorCodeImplClass, 5, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    if (("exception-type" == ___local)&&("" == ___uri)) {
                        _Content.add(((ExceptionTypeImpl) spawnChildFromEnterElement((exceptionTypeImplClass == null)?(exceptionTypeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ExceptionTypeImpl")):exceptionTypeImplClass, 5, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    break;
                case  7 :
                    // Parsing of this element is finished, so any further event belongs to the
                    // parent.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        	}
        }

        /**
         * Stores the value returned by addToIdTable, so the ID is known to the context for later
         * reference resolution. Failures go to handleParseConversionException.
         */
        private void eatText0(final String value)
                throws SAXException
        {
            try {
                _Id = context.addToIdTable(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException
        {
            int attIdx;
        	while(true) {
            switch (state) {
                case  6 :
                    // Only the closing error-page tag ends the element. popAttributes balances the
                    // pushAttributes done in state 0.
                    if (("error-page" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 7;
                        return ;
                    }
                    break;
                case  1 :
                    // An error-page closed with no children still consumes its ID here first. The
                    // end tag is then replayed in state 4, which has no case in this method and so
                    // goes to the superclass.
                    attIdx = context.getAttribute("", "");
                    if (attIdx>= 0) {
                        final String v = context.eatAttribute(attIdx);
                        eatText0(v);
                        state = 4;
                        continue ;
                    }
                    state = 4;
                    continue ;
                case  7 :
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
        	while(true) {
            switch (state) {
                case  1 :
                    // An attribute event with the matching name moves to state 2, where the next
                    // text is taken as the ID. Any other attribute skips ahead to state 4 and is
                    // replayed.
                    if (("" == ___local)&&("" == ___uri)) {
                        state = 2;
                        return ;
                    }
                    state = 4;
                    continue ;
                case  7 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        	}
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException
        {
            int attIdx;
        	while(true) {
            switch (state) {
                case  3 :
                    // After the ID text, closing that attribute resumes waiting for the first
                    // child.
                    if (("" == ___local)&&("" == ___uri)) {
                        state = 4;
                        return ;
                    }
                    break;
                case  1 :
                    attIdx = context.getAttribute("", "");
                    if (attIdx>= 0) {
                        final String v = context.eatAttribute(attIdx);
                        eatText0(v);
                        state = 4;
                        continue ;
                    }
                    state = 4;
                    continue ;
                case  7 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        	}
        }

        /**
         * In state 2 the text is the ID value. Text in a state with no case leaves the loop
         * through the break and is ignored without reaching the superclass. RuntimeExceptions are
         * routed to handleUnexpectedTextException.
         */
        public void handleText(final String value)
                throws SAXException
        {
            try {
            	while(true) {
                switch (state) {
                    case  2 :
                        eatText0(value);
                        state = 3;
                        return ;
                    case  1 :
                        int attIdx = context.getAttribute("", "");
                        if (attIdx>= 0) {
                            final String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue ;
                        }
                        state = 4;
                        continue ;
                    case  7 :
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

    /**
     * Cached Class objects, null until loadClass first fills them.
     */
    static Class jaxbVersionClass;
    static Class errorPageClass;
    static Class locationImplClass;
    static Class errorCodeImplClass;
    static Class exceptionTypeImplClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers and static
     * initializers need no catch clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
