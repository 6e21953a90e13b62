/*
 * Maps a session-config XML element to and from an object with an optional SessionTimeout child
 * and an optional ID string. Serialization writes the child's namespace declarations, then the ID
 * attribute and the child's attributes, then the child's body, because the XMLSerializer closes
 * each phase in that order. Unmarshalling goes through the inner Unmarshaller, a state machine
 * that receives element, attribute and text events and fills the fields of the enclosing instance.
 * Class objects are looked up lazily through classForName and cached in static fields, and the
 * validation grammar is built once and shared by every instance.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SessionConfig;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SessionTimeout;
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
 * Either field may be null, and each serializer skips a null field instead of writing it.
 */
public class SessionConfigImpl implements SessionConfig, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

    /**
     * Filled during unmarshalling by the child handler spawned for a session-timeout element;
     * serialization casts it to JAXBObject, so any value set here must also implement that
     * interface.
     */
    protected SessionTimeout _SessionTimeout;
    /**
     * Holds the value returned by the context's ID table rather than the raw attribute text.
     */
    protected String _Id;
    static java.lang.Class jAXBVersionClass;
    /**
     * Resolved while the class loads, so if that class is absent, the NoClassDefFoundError from
     * classForName makes loading this class fail.
     */
    public final static Class version =
        (jAXBVersionClass == null)?(jAXBVersionClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion")):jAXBVersionClass;
    /**
     * Built on the first createRawValidator call and reused by every later call and every
     * instance.
     */
    private static Grammar schemaFragment;
    /**
     * Lazily filled caches, left null until first use, which avoid repeating Class.forName
     * lookups.
     */
    static java.lang.Class sessionConfigClass;
    static java.lang.Class sessionTimeoutImplClass;

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    /**
     * The unmarshaller checks for this same local name when it enters and leaves the element.
     */
    public String ____jaxb_ri____getLocalName() {
        return "session-config";
    }

    /**
     * Uses the same cache field as getPrimaryInterface, so whichever runs first fills it for both.
     */
    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (sessionConfigClass == null)?(sessionConfigClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SessionConfig")):sessionConfigClass;
    }

    public SessionTimeout getSessionTimeout() {
        return _SessionTimeout;
    }

    public void setSessionTimeout(SessionTimeout value) {
        _SessionTimeout = value;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    /**
     * Each call gives a fresh handler in its start state, bound to this instance.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Empty serializeAttributes and serializeURIs methods leave everything to this method, which
     * writes the whole element in one pass.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "session-config");
        // The counter starts at 1, so the child is emitted at most once in this phase; the same
        // holds for the two later counters.
        int idx_0 = 1;
        if (idx_0 > 0) {
            if (_SessionTimeout!= null) {
                idx_0 = (idx_0 -1);
                // The child's namespace URIs must be declared before endNamespaceDecls closes that
                // phase.
                context.childAsURIs(((JAXBObject) _SessionTimeout));
            }
        }
        context.endNamespaceDecls();
        {
            if (_Id!= null) {
                context.startAttribute("", "");
                try {
                    // The ID passes through onID before it is written, and any exception from that
                    // goes to the print-conversion handler instead of ending serialization.
                    context.text(context.onID(this, _Id));
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                context.endAttribute();
            }
        }
        int idx_1 = 1;
        if (idx_1 > 0) {
            if (_SessionTimeout!= null) {
                idx_1 = (idx_1 -1);
                // The child's attributes must be added to this element before endAttributes, after
                // which only content can be written.
                context.childAsAttributes(((JAXBObject) _SessionTimeout));
            }
        }
        context.endAttributes();
        int idx_2 = 1;
        if (idx_2 > 0) {
            if (_SessionTimeout!= null) {
                idx_2 = (idx_2 -1);
                context.childAsElementBody(((JAXBObject) _SessionTimeout));
            }
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Runs the same sequence as serializeElementBody, so output is the same whichever of the two
     * the serializer calls.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "session-config");
        int idx_0 = 1;
        if (idx_0 > 0) {
            if (_SessionTimeout!= null) {
                idx_0 = (idx_0 -1);
                context.childAsURIs(((JAXBObject) _SessionTimeout));
            }
        }
        context.endNamespaceDecls();
        {
            if (_Id!= null) {
                context.startAttribute("", "");
                try {
                    context.text(context.onID(this, _Id));
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                context.endAttribute();
            }
        }
        int idx_1 = 1;
        if (idx_1 > 0) {
            if (_SessionTimeout!= null) {
                idx_1 = (idx_1 -1);
                context.childAsAttributes(((JAXBObject) _SessionTimeout));
            }
        }
        context.endAttributes();
        int idx_2 = 1;
        if (idx_2 > 0) {
            if (_SessionTimeout!= null) {
                idx_2 = (idx_2 -1);
                context.childAsElementBody(((JAXBObject) _SessionTimeout));
            }
        }
        context.endElement();
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Returns the same stored ID value as getId.
     */
    public String ____jaxb____getId() {
        return _Id;
    }

    public Class getPrimaryInterface() {
        return (sessionConfigClass == null)?(sessionConfigClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SessionConfig")):sessionConfigClass;
    }

    public DocumentDeclaration createRawValidator() {
        // The check and assignment are not synchronized, so two threads may both deserialize, and
        // the later one overwrites the earlier result.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        // Each call wraps the shared grammar in a new declaration object.
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so that field initializers and
     * expressions can call this without a try block.
     */
    static java.lang.Class classForName(java.lang.String className) {
        java.lang.Class clazz;
        try {
            clazz = java.lang.Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clazz;
    }

    /**
     * Tracks progress through the element in the inherited state field. State 0 waits for the
     * start tag, 1 reads the ID attribute, 2 and 3 handle the attribute when it arrives as events,
     * 4 allows a session-timeout child, 5 waits for the end tag, and 6 hands events back to the
     * parent.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a caller resume parsing partway through the element by setting the state after
         * normal construction.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Events are applied to the enclosing SessionConfigImpl that created this handler.
         */
        public Object owner() {
            return SessionConfigImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            java.lang.String v;
            while (true) {
                // Cases that change state and continue let one event pass through several states.
                // For example, with no ID attribute, a session-timeout start in state 1 moves to 4
                // and then spawns the child.
                switch (state) {
                    // Taking the attribute from the pushed attribute set here means the ID is read
                    // no matter which event arrives first after the start tag.
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  0 :
                        // Pushing the attributes makes them available to the getAttribute lookup
                        // in state 1; leaveElement pops them in state 5.
                        if (("session-config" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break;
                    case  6 :
                        // Once the element has ended, any further event belongs to the parent
                        // handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  4 :
                        if (("session-timeout" == ___local)&&("" == ___uri)) {
                            // The child handler takes over until its element ends, then returns
                            // control here in state 5, so at most one session-timeout is read.
                            _SessionTimeout = ((SessionTimeoutImpl) spawnChildFromEnterElement((sessionTimeoutImplClass == null)?(sessionTimeoutImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SessionTimeoutImpl")):sessionTimeoutImplClass, 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        // Any other element means the optional child is absent, so it is retried
                        // against the end-tag state.
                        state = 5;
                        continue;
                }
                // Reached only by break, when no case accepted the event; the base handler deals
                // with the unexpected element.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Registers the value in the context's ID table and stores what it returns; a failed
         * conversion is reported through handleParseConversionException instead of being thrown
         * directly.
         */
        private void eatText0(java.lang.String value)
            throws SAXException
        {
            try {
                _Id = context.addToIdTable(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            java.lang.String v;
            while (true) {
                switch (state) {
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  4 :
                        state = 5;
                        continue;
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    // For <session-config><session-timeout>30</session-timeout></session-config>,
                    // the end tag arrives here in state 5, so attributes are popped and state 6
                    // hands control back to the parent.
                    case  5 :
                        if (("session-config" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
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
                        // An attribute reported as its own event moves to 2, where handleText
                        // takes its value; any other attribute skips to state 4.
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        }
                        state = 4;
                        continue;
                    case  4 :
                        state = 5;
                        continue;
                    case  6 :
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
            java.lang.String v;
            while (true) {
                switch (state) {
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    // Closing the attribute read in state 2 returns to the optional-child state.
                    case  3 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  4 :
                        state = 5;
                        continue;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Runtime exceptions from any state go to handleUnexpectedTextException instead of
         * propagating from the handler.
         */
        public void handleText(String value)
            throws SAXException
        {
            int attIdx;
            java.lang.String v;
            try {
                while (true) {
                    switch (state) {
                        case  1 :
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 4;
                                continue;
                            }
                            state = 4;
                            continue;
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                        // Text in state 2 is the attribute's value, and state 3 then waits for
                        // leaveAttribute.
                        case  2 :
                            eatText0(value);
                            state = 3;
                            return ;
                        case  4 :
                            state = 5;
                            continue;
                    }
                    // Text in states with no matching case is dropped without being passed to the
                    // base handler.
                    return ;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
