/*
 * Binds the listener element of a web application descriptor to a Java object that holds an
 * optional id and a ListenerClass child. Reading is done by the inner Unmarshaller, a state
 * machine that the unmarshalling context drives with SAX events. It reads the attribute that feeds
 * _Id through the context's ID table, spawns a ListenerClassImpl handler for the listener-class
 * child, and hands control back to the parent once the element closes. Writing goes the other way
 * through the serialize methods, which open the element and then emit namespace declarations,
 * attributes and the child body in that order. createRawValidator builds a schema verifier from a
 * grammar cached in a static field.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Listener;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ListenerClass;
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
 * One instance serves as data holder, owner of its unmarshaller, serializer and validation target,
 * because it implements both the generated Listener interface and the runtime callbacks.
 */
public class ListenerImpl implements Listener, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable,
        IdentifiableObject, ValidatableObject {

    /**
     * Null when no matching attribute was read, and serialization then leaves the attribute out.
     * When the unmarshaller fills it, the value is whatever the context's addToIdTable returned
     * for the attribute text.
     */
    protected String _Id;
    /**
     * Set by the unmarshaller to the ListenerClassImpl spawned for the listener-class child. The
     * serialize methods cast it to JAXBObject, so a value passed to setListenerClass must also
     * implement that interface.
     */
    protected ListenerClass _ListenerClass;
    public static final Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);

    /**
     * This namespace and local name match the literals that the unmarshaller and the serializers
     * compare against and write.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "listener";
    }

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Listener.class;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    public ListenerClass getListenerClass() {
        return _ListenerClass;
    }

    public void setListenerClass(ListenerClass value) {
        _ListenerClass = value;
    }

    /**
     * Each call returns a fresh inner Unmarshaller bound to this instance, so its field writes
     * land on this object through ListenerImpl.this.
     */
    public UnmarshallingEventHandler createUnmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context) {
        return new com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ListenerImpl.Unmarshaller(context);
    }

    /**
     * The XMLSerializer needs this order: child namespace URIs come before endNamespaceDecls, all
     * attributes before endAttributes, and only then the child body. For example, when _Id is set,
     * the element gets that attribute first and then any attributes the listener-class child
     * contributes.
     */
    public void serializeElementBody(XMLSerializer context) throws SAXException {
        context.startElement("", "listener");
        context.childAsURIs((JAXBObject) _ListenerClass);
        context.endNamespaceDecls();
        if (_Id!=null) {
            context.startAttribute("", "");
            try {
                // onID lets the serializer register this object's identifier before the text is
                // written. A conversion failure is caught and passed to
                // Util.handlePrintConversionException along with this object and the serializer.
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.childAsAttributes((JAXBObject) _ListenerClass);
        context.endAttributes();
        context.childAsElementBody((JAXBObject) _ListenerClass);
        context.endElement();
    }

    /**
     * Does nothing, because every attribute is written inside the body methods.
     */
    public void serializeAttributes(XMLSerializer context)throws SAXException {
    }

    /**
     * Emits exactly the same event sequence as serializeElementBody, so this object still produces
     * a whole listener element when written in this position.
     */
    public void serializeAttributeBody(XMLSerializer context)throws SAXException {
        context.startElement("", "listener");
        context.childAsURIs((JAXBObject) _ListenerClass);
        context.endNamespaceDecls();
        if (_Id!=null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.childAsAttributes((JAXBObject) _ListenerClass);
        context.endAttributes();
        context.childAsElementBody((JAXBObject) _ListenerClass);
        context.endElement();
    }

    /**
     * Does nothing, because child namespace URIs are declared from within the body methods.
     */
    public void serializeURIs(XMLSerializer context)throws SAXException {
    }

    public String ____jaxb____getId() {
        return _Id;
    }

    /**
     * Returns the public Listener interface rather than this implementation class, so the runtime
     * can map the object back to its generated type.
     */
    public Class getPrimaryInterface() {
        return com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Listener.class;
    }

    /**
     * Built on the first createRawValidator call and reused by later calls.
     */
    private static Grammar schemaFragment = null;

    /**
     * Each call returns a new declaration object over the same cached grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("" );
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    // State machine driven by SAX events while reading a <listener> element.
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl {

        /**
         * The protected constructor below calls this one and then overwrites state, so a handler
         * can begin partway through the machine.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * For example, a startState of 4 skips the element and attribute steps and expects the
         * listener-class child next.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return ListenerImpl.this;
        }

        /**
         * The while(true) loop lets a state change re-dispatch the same event through continue.
         * Any state without a matching case breaks out to the superclass handler.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
                throws SAXException {
            int attIdx;
            while (true) {
                switch (state) {
                    default:
                        break;
                    case  0 :
                        // The strings are compared with ==, so a match needs the context to pass
                        // the very same String instances as these literals.
                        if (("listener" == ___local)&&("" == ___uri)) {
                            // The attributes stay pushed so that state 1 can look them up and
                            // consume them, and leaveElement pops them at the closing tag.
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return;
                        }
                        break;
                    // Whatever event arrives first in state 1, the attribute is consumed if
                    // present and the machine moves to 4 to re-dispatch. For example, a
                    // listener-class start arriving in state 1 stores the attribute, switches to 4
                    // and then spawns the child.
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  4 :
                        if (("listener-class" == ___local)&&("" == ___uri)) {
                            // The child is spawned with 5 as its return state, so when
                            // listener-class ends, control resumes here waiting for the closing
                            // listener tag.
                            _ListenerClass = ((ListenerClassImpl) spawnChildFromEnterElement(ListenerClassImpl.class, 5, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        break;
                    case  6 :
                        // State 6 means this element is complete, so the event is handed back to
                        // the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        /**
         * Every path that reads the attribute value goes through here. A conversion failure from
         * addToIdTable is caught and passed to handleParseConversionException.
         */
        private void eatText0(String value)
                throws SAXException {
            try {
                _Id = context.addToIdTable(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * A leave in state 1 means the element closed with no children. The attribute is still
         * consumed, and then state 4 re-dispatches; 4 has no case here, so the event reaches the
         * superclass.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            while (true) {
                switch (state) {
                    default:
                        break;
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  5 :
                        // Only the closing listener tag ends the element. It pops the attributes
                        // pushed on entry, and state 6 marks completion.
                        if (("listener" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return;
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            while (true) {
                switch (state) {
                    case  6 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    case  1 :
                        // A matching attribute name moves to state 2, where handleText will read
                        // its value. Any other name sends the machine to 4 and re-dispatches.
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return;
                        }
                        state = 4;
                        continue;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            while (true) {
                switch (state) {
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  3 :
                        // handleText has already stored the value by state 3, so leaving the
                        // matching attribute moves on to the listener-class state.
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return;
                        }
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * The default case breaks out of inner and returns without calling the superclass, so text
         * in any state that has no case here is ignored.
         */
        public void handleText(String value)
                throws SAXException {
            int attIdx;
            try {
                inner:
                while (true) {
                    switch (state) {
                        default:
                            break inner;
                        case  6 :
                            revertToParentFromText(value);
                            return;
                        case  1 :
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                String v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 4;
                                continue inner;
                            }
                            state = 4;
                            continue inner;
                        case  2 :
                            // State 2 is entered only from enterAttribute, so this text is the
                            // attribute value. It is stored, and the machine waits in state 3 for
                            // leaveAttribute.
                            eatText0(value);
                            state = 3;
                            return;
                    }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }
    }

}
