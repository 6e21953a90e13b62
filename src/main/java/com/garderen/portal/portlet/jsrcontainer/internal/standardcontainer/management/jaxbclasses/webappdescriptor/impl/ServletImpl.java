/*
 * Holds one servlet element of a web application descriptor as an ordered list of child binding
 * objects plus an optional id, and converts it to and from XML through the binding runtime.
 * Writing walks the content list three times, once each for namespace declarations, attributes and
 * element bodies, and emits the id attribute between the first two passes. Reading goes through
 * the inner Unmarshaller, a numbered state machine that accepts child elements in a fixed order.
 * It appends each child object it spawns to the shared content list and records the id through the
 * context's id table. Each handler writes straight into the fields of the instance that created
 * it.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Servlet;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializable;

// declares an implementation of the Servlet interface
public class ServletImpl implements Servlet, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

    /**
     * Public static reference to the JAXBVersion class; it carries no per-instance state.
     */
    public final static java.lang.Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);
    /**
     * Child objects in document order: the Unmarshaller appends to it and the serializers iterate
     * it. Every entry must be a JAXBObject, because each serializer pass casts entries to that
     * type and a ClassCastException would escape otherwise.
     */
    protected com.sun.xml.bind.util.ListImpl _Content;
    /**
     * Null means no id attribute is written; eatText0 sets it to the value returned by the
     * context's id table while reading.
     */
    protected java.lang.String _Id;

    /**
     * Together with the local name below, this gives the qualified name that the runtime reports
     * for this element.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "servlet";
    }

    /**
     * Returns the same interface class that getPrimaryInterface returns.
     */
    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Servlet.class);
    }

    /**
     * The list is created here, so getContent never returns null and the serializers can call size
     * without a null check.
     */
    public ServletImpl() {
        super();
        _Content = (new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList()));
    }

    /**
     * Returns the field itself, not a copy, so changes a caller makes through this list go
     * straight into the next serialization.
     */
    public java.util.List getContent() {
        return _Content;
    }

    public java.lang.String getId() {
        return _Id;
    }

    /**
     * The value is not checked; passing null means the id attribute is left out when the element
     * is written.
     */
    public void setId(java.lang.String value) {
        _Id = value;
    }

    /**
     * Each call builds a new handler bound to this instance, so several handlers created from one
     * object all fill the same content list and id.
     */
    public UnmarshallingEventHandler createUnmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context) {
        return new com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ServletImpl.Unmarshaller(context);
    }

    /**
     * Emits the whole servlet element in the order the serializer requires: namespace URIs before
     * endNamespaceDecls, attributes before endAttributes, then child bodies. With three children,
     * childAsURIs runs three times, then the id attribute if set, then childAsAttributes three
     * times, then childAsElementBody three times.
     */
    public void serializeElementBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException {
        int idx = 0;
        java.util.List contentLocal0 = _Content;
        // The size is read once, so all three passes cover the same count; the list must not
        // shrink while serializing, or get will fail on a missing index.
        int contentLocal1 = _Content.size();
        context.startElement("", "servlet");
        while (idx != contentLocal1) {
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) contentLocal0.get(idx++)));
        }
        context.endNamespaceDecls();
        // The first pass left idx equal to the size, so it must start from zero again before the
        // attribute pass.
        idx = 0;
        // The attribute is written only when an id has been set or read.
        if (_Id != null) {
            context.startAttribute("", "");
            try {
                // The id goes through the serializer's onID handling before being written as text;
                // any failure goes to Util.handlePrintConversionException instead of propagating
                // directly.
                context.text(context.onID(this, _Id));
            } catch (java.lang.Exception e) {
                com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        while (idx != contentLocal1) {
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) contentLocal0.get(idx++)));
        }
        context.endAttributes();
        // Reset again so the body pass starts from the first child.
        idx = 0;
        while (idx != contentLocal1) {
            context.childAsElementBody(((com.sun.xml.bind.JAXBObject) contentLocal0.get(idx++)));
        }
        context.endElement();
    }

    public void serializeAttributes(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException {
        int idx = 0;
        java.util.List contentLocal0 = _Content;
        int contentLocal1 = _Content.size();
    }

    /**
     * Runs the same sequence as serializeElementBody, writing the full servlet element with its
     * namespaces, id attribute and child bodies.
     */
    public void serializeAttributeBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException {
        int idx = 0;
        java.util.List contentLocal0 = _Content;
        int contentLocal1 = _Content.size();
        context.startElement("", "servlet");
        while (idx != contentLocal1) {
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) contentLocal0.get(idx++)));
        }
        context.endNamespaceDecls();
        idx = 0;
        if (_Id != null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (java.lang.Exception e) {
                com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        while (idx != contentLocal1) {
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) contentLocal0.get(idx++)));
        }
        context.endAttributes();
        idx = 0;
        while (idx != contentLocal1) {
            context.childAsElementBody(((com.sun.xml.bind.JAXBObject) contentLocal0.get(idx++)));
        }
        context.endElement();
    }

    public void serializeURIs(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer context)
            throws org.xml.sax.SAXException {
        int idx = 0;
        java.util.List contentLocal0 = _Content;
        int contentLocal1 = _Content.size();
    }

    /**
     * Returns the same field as getId, for the IdentifiableObject contract.
     */
    public java.lang.String ____jaxb____getId() {
        return _Id;
    }

    /**
     * Reports the Servlet interface as the type this implementation stands for.
     */
    public java.lang.Class getPrimaryInterface() {
        return (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Servlet.class);
    }

    /**
     * Builds the grammar on the first call and caches it in the static field; each call then wraps
     * the cached grammar in a new REDocumentDeclaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return (new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment));
    }

    /**
     * Shared by all instances and null until createRawValidator first runs.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * States used below: 0 waits for the servlet start tag, 1 looks for the id attribute, 2 and 3
     * are inside that attribute, 4 through 13 step through the child elements in order, and 14
     * means the element has ended. Optional states move forward and re-test the same event;
     * required states fall through to the superclass when nothing matches.
     */
    public class Unmarshaller extends com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context) {
            super(context, "---------------");
        }

        /**
         * Lets a handler resume at a given state instead of at the start, with the rest of the
         * setup done by the public constructor.
         */
        protected Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The object being filled is the enclosing ServletImpl, not the handler.
         */
        public java.lang.Object owner() {
            return ServletImpl.this;
        }

        /**
         * The loop lets one event pass through several states: continue re-tests the same element
         * in the next state, and break hands an unmatched element to the superclass. Example:
         * after servlet-name the state is 6; a servlet-class element fails in 6 and moves to 7,
         * fails in 7 and moves to 8, then matches in 8 and leaves the handler in state 9.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
                throws org.xml.sax.SAXException {
            int attIdx;
            while (true) {
                switch(state) {
                case(0):
                    if(("servlet" == ___local) && ("" == ___uri)) {
                        // The attributes stay available to state 1 for the id lookup and are
                        // removed again when the end tag is handled in state 13.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return;
                    }
                    break;
                case(1):
                    // The lookup runs when the next event arrives, whatever it is. A found id is
                    // consumed so it is not reported again, and both branches continue at state 4.
                    attIdx = context.getAttribute("", "");
                    if(attIdx >= 0) {
                        java.lang.String v = context.eatAttribute(attIdx);
                        eatText0(v);
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                case(5):
                    if(("servlet-name" == ___local) && ("" == ___uri)) {
                        // The spawned child handler reads this element; the number given is the
                        // state this handler resumes in once the child finishes, here 6.
                        _Content.add(((ServletNameImpl) spawnChildFromEnterElement((ServletNameImpl.class), 6, ___uri, ___local, ___qname, __atts)));
                        return;
                    }
                    break;
                case(4):
                    if(("icon" == ___local) && ("" == ___uri)) {
                        _Content.add(((IconImpl) spawnChildFromEnterElement((IconImpl.class), 5, ___uri, ___local, ___qname, __atts)));
                        return;
                    }
                    state = 5;
                    continue;
                case(7):
                    if(("description" == ___local) && ("" == ___uri)) {
                        _Content.add(((DescriptionImpl) spawnChildFromEnterElement((DescriptionImpl.class), 8, ___uri, ___local, ___qname, __atts)));
                        return;
                    }
                    state = 8;
                    continue;
                case(6):
                    if(("display-name" == ___local) && ("" == ___uri)) {
                        _Content.add(((DisplayNameImpl) spawnChildFromEnterElement((DisplayNameImpl.class), 7, ___uri, ___local, ___qname, __atts)));
                        return;
                    }
                    state = 7;
                    continue;
                case(8):
                    if(("servlet-class" == ___local) && ("" == ___uri)) {
                        _Content.add(((ServletClassImpl) spawnChildFromEnterElement((ServletClassImpl.class), 9, ___uri, ___local, ___qname, __atts)));
                        return;
                    }
                    if(("" == ___local) && ("" == ___uri)) {
                        // This is a second alternative accepted in state 8; like servlet-class, it
                        // resumes at state 9.
                        _Content.add(((JspFileImpl) spawnChildFromEnterElement((JspFileImpl.class), 9, ___uri, ___local, ___qname, __atts)));
                        return;
                    }
                    break;
                case(9):
                    if(("init-param" == ___local) && ("" == ___uri)) {
                        _Content.add(((InitParamImpl) spawnChildFromEnterElement((InitParamImpl.class), 10, ___uri, ___local, ___qname, __atts)));
                        return;
                    }
                    state = 10;
                    continue;
                case(10):
                    // Resuming at 10 again lets init-param repeat any number of times, until
                    // load-on-startup or a later element arrives.
                    if(("init-param" == ___local) && ("" == ___uri)) {
                        _Content.add(((InitParamImpl) spawnChildFromEnterElement((InitParamImpl.class), 10, ___uri, ___local, ___qname, __atts)));
                        return;
                    }
                    if(("load-on-startup" == ___local) && ("" == ___uri)) {
                        _Content.add(((LoadOnStartupImpl) spawnChildFromEnterElement((LoadOnStartupImpl.class), 11, ___uri, ___local, ___qname, __atts)));
                        return;
                    }
                    state = 11;
                    continue;
                case(11):
                    if(("run-as" == ___local) && ("" == ___uri)) {
                        _Content.add(((RunAsImpl) spawnChildFromEnterElement((RunAsImpl.class), 12, ___uri, ___local, ___qname, __atts)));
                        return;
                    }
                    state = 12;
                    continue;
                case(13):
                    if(("security-role-ref" == ___local) && ("" == ___uri)) {
                        // Staying in 13 lets security-role-ref repeat; state 13 is also the only
                        // place where the closing servlet tag is accepted.
                        _Content.add(((SecurityRoleRefImpl) spawnChildFromEnterElement((SecurityRoleRefImpl.class), 13, ___uri, ___local, ___qname, __atts)));
                        return;
                    }
                    break;
                case(12):
                    if(("security-role-ref" == ___local) && ("" == ___uri)) {
                        _Content.add(((SecurityRoleRefImpl) spawnChildFromEnterElement((SecurityRoleRefImpl.class), 13, ___uri, ___local, ___qname, __atts)));
                        return;
                    }
                    state = 13;
                    continue;
                case(14):
                    // The servlet element is finished, so every further event is handed back to
                    // the parent handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                // Reached only through break, when an element does not match in states 0, 5, 8 or
                // 13.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        /**
         * Optional states skip forward until state 13, where only the servlet end tag is accepted.
         * Example: for a servlet with just servlet-name and servlet-class, the end tag arrives in
         * state 9, passes 10, 11 and 12, matches in 13, pops the attributes and leaves state 14.
         * An end tag in state 5 or 8 goes to the superclass.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws org.xml.sax.SAXException {
            int attIdx;
            while (true) {
                switch(state) {
                // The id lookup has to be repeated here because the event after the start tag may
                // be an end tag.
                case(1):
                    attIdx = context.getAttribute("", "");
                    if(attIdx >= 0) {
                        java.lang.String v = context.eatAttribute(attIdx);
                        eatText0(v);
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                case(4):
                    state = 5;
                    continue;
                case(6):
                    state = 7;
                    continue;
                case(7):
                    state = 8;
                    continue;
                case(9):
                    state = 10;
                    continue;
                case(10):
                    state = 11;
                    continue;
                case(11):
                    state = 12;
                    continue;
                case(12):
                    state = 13;
                    continue;
                case(13):
                    if(("servlet" == ___local) && ("" == ___uri)) {
                        context.popAttributes();
                        state = 14;
                        return;
                    }
                    break;
                case(14):
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * In state 1, an attribute matching the expected name moves to state 2 to wait for its
         * value; any other attribute makes the optional states skip forward, as in the element
         * handlers.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws org.xml.sax.SAXException {
            while (true) {
                switch(state) {
                case(1):
                    if(("" == ___local) && ("" == ___uri)) {
                        state = 2;
                        return;
                    }
                    state = 4;
                    continue;
                case(7):
                    state = 8;
                    continue;
                case(9):
                    state = 10;
                    continue;
                case(10):
                    state = 11;
                    continue;
                case(6):
                    state = 7;
                    continue;
                case(14):
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                case(12):
                    state = 13;
                    continue;
                case(4):
                    state = 5;
                    continue;
                case(11):
                    state = 12;
                    continue;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * State 3 closes the id attribute and moves on to the icon check in state 4.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws org.xml.sax.SAXException {
            int attIdx;
            while (true) {
                switch(state) {
                case(1):
                    attIdx = context.getAttribute("", "");
                    if(attIdx >= 0) {
                        java.lang.String v = context.eatAttribute(attIdx);
                        eatText0(v);
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                case(7):
                    state = 8;
                    continue;
                case(3):
                    if(("" == ___local) && ("" == ___uri)) {
                        state = 4;
                        return;
                    }
                    break;
                case(9):
                    state = 10;
                    continue;
                case(10):
                    state = 11;
                    continue;
                case(6):
                    state = 7;
                    continue;
                case(14):
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                case(12):
                    state = 13;
                    continue;
                case(4):
                    state = 5;
                    continue;
                case(11):
                    state = 12;
                    continue;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * State 2 takes the text as the id attribute's value and moves to 3. Text arriving in any
         * state not listed falls into default and returns without effect. A RuntimeException from
         * any branch goes to handleUnexpectedTextException.
         */
        public void handleText(java.lang.String value)
                throws org.xml.sax.SAXException {
            try {
                int attIdx;
                while (true) {
                    switch(state) {
                    case(1):
                        attIdx = context.getAttribute("", "");
                        if(attIdx >= 0) {
                            java.lang.String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case(7):
                        state = 8;
                        continue;
                    case(2):
                        eatText0(value);
                        state = 3;
                        return;
                    case(9):
                        state = 10;
                        continue;
                    case(10):
                        state = 11;
                        continue;
                    case(6):
                        state = 7;
                        continue;
                    case(14):
                        revertToParentFromText(value);
                        return;
                    case(12):
                        state = 13;
                        continue;
                    case(4):
                        state = 5;
                        continue;
                    case(11):
                        state = 12;
                        continue;
                    default:
                        return;
                    }
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Registers the value in the context's id table and stores the returned string as the id.
         * If addToIdTable throws, the assignment never happens, so the previous id stays, and the
         * error goes to handleParseConversionException.
         */
        private void eatText0(java.lang.String value)
                throws org.xml.sax.SAXException {
            try {
                _Id = (context.addToIdTable(value));
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
    }

}
