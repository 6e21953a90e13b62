/*
 * Holds a mime-type child, a list of portlet-mode children and an optional id string, and moves
 * them between objects and XML for the JAXB runtime. The serialize methods write the id as an
 * attribute, then one mime-type element followed by one portlet-mode element per list entry. The
 * inner Unmarshaller reads the same shape back as a state machine driven by SAX-style events:
 * first the id, then exactly one mime-type, then zero or more portlet-mode elements, after which
 * it hands control back to its parent handler. Child values are built by spawning their own
 * handlers, and the results are written straight into this object's fields. createRawValidator
 * supplies a grammar, parsed once and kept in a static field, for validation.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl;

import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.MimeTypeType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.SupportsType;

public class SupportsTypeImpl implements SupportsType, com.sun.xml.bind.JAXBObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallableObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializable, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.ValidatableObject
{


    /**
     * Filled in by the unmarshaller in state 4 and written first by serializeElementBody; the
     * serializer casts it to JAXBObject with no null check.
     */
    protected MimeTypeType _MimeType;
    /**
     * Created eagerly, so getPortletMode never returns null on a new object; entries are
     * PortletModeTypeImpl instances added by the unmarshaller in state 7.
     */
    protected com.sun.xml.bind.util.ListImpl _PortletMode = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
    protected java.lang.String _Id;
    /**
     * Ties this class to the JAXBVersion class in the same package.
     */
    public static final java.lang.Class version = com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion.class;

    /**
     * Returns the same class as getPrimaryInterface, in static form.
     */
    static private final java.lang.Class PRIMARY_INTERFACE_CLASS() {return SupportsType.class;}

    public MimeTypeType getMimeType() {
        return _MimeType;
    }

    public void setMimeType(MimeTypeType _MimeType) {
        this._MimeType = _MimeType;
    }

    /**
     * Returns the live list rather than a copy, and there is no setter, so callers add or remove
     * portlet modes through this list.
     */
    public java.util.List getPortletMode() {
        return _PortletMode;
    }

    public java.lang.String getId() {
        return _Id;
    }

    public void setId(java.lang.String _Id) {
        this._Id = _Id;
    }

    /**
     * Each call builds a fresh handler bound to this instance, so the unmarshalled values land in
     * this object.
     */
    public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes the mime-type element, then loops over the portlet modes in list order; the body
     * always contains the mime-type element even when the list is empty.
     */
    public void serializeElementBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx = 0;
        final int len$ = this._PortletMode.size();
        // For each child the serializer needs, in order: start element, the child's namespace
        // URIs, end of namespace declarations, its attributes, end of attributes, its body, end
        // element.
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "mime-type");
        context.childAsURIs(((com.sun.xml.bind.JAXBObject)_MimeType));
        context.endNamespaceDecls();
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject)_MimeType));
        context.endAttributes();
        context.childAsElementBody(((com.sun.xml.bind.JAXBObject)_MimeType));
        context.endElement();
        // Runs once per list entry; with two modes, idx goes 0 to 1 to 2 and the loop stops when
        // it equals the size read before the loop.
        while( idx!= len$ ) {
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-mode");
            // idx3 and idx2 are throwaway copies, so the three reads of the same entry all use the
            // current index and only the body read advances idx.
            int idx3 = idx;
            context.childAsURIs(((com.sun.xml.bind.JAXBObject)_PortletMode.get(idx3++)));
        context.endNamespaceDecls();
            int idx2 = idx;
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject)_PortletMode.get(idx2++)));
        context.endAttributes();
            context.childAsElementBody(((com.sun.xml.bind.JAXBObject)_PortletMode.get(idx++)));
        context.endElement();
        }
    }

    /**
     * Only the id is written as an attribute, and nothing is written when it is null; the mime
     * type and portlet modes are child elements and belong to the body methods.
     */
    public void serializeAttributes(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx = 0;
        final int len$ = this._PortletMode.size();
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
            context.text(_Id);
            } catch (java.lang.Exception e) {
                // Any exception from writing the text is passed to the runtime's print-conversion
                // handler instead of propagating directly.
                com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.Util.handlePrintConversionException(this,e, context);
            }
        context.endAttribute();
        }
    }

    /**
     * Emits the same sequence as serializeElementBody: one mime-type element, then one
     * portlet-mode element per list entry.
     */
    public void serializeAttributeBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx = 0;
        final int len$ = this._PortletMode.size();
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "mime-type");
        context.childAsURIs(((com.sun.xml.bind.JAXBObject)_MimeType));
        context.endNamespaceDecls();
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject)_MimeType));
        context.endAttributes();
        context.childAsElementBody(((com.sun.xml.bind.JAXBObject)_MimeType));
        context.endElement();
        while( idx!= len$ ) {
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-mode");
            int idx3 = idx;
            context.childAsURIs(((com.sun.xml.bind.JAXBObject)_PortletMode.get(idx3++)));
        context.endNamespaceDecls();
            int idx2 = idx;
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject)_PortletMode.get(idx2++)));
        context.endAttributes();
            context.childAsElementBody(((com.sun.xml.bind.JAXBObject)_PortletMode.get(idx++)));
        context.endElement();
        }
    }

    public void serializeURIs(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx = 0;
        final int len$ = this._PortletMode.size();
    }

    /**
     * Reports SupportsType as the interface this implementation stands for.
     */
    public java.lang.Class getPrimaryInterface() {
        return (SupportsType.class);
    }

    /**
     * Shared by every instance and filled in on the first createRawValidator call.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * The grammar is deserialized only while the static field is still null; later calls reuse it
     * and wrap it in a new document declaration each time.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if(schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * States used below: 0 start, 1 to 2 inside the id attribute, 3 expects mime-type, 4 to 5
     * inside mime-type, 6 and 9 after a child where another portlet-mode may follow, 7 to 8 inside
     * portlet-mode.
     */
    public class Unmarshaller
        extends com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Starts the machine at a given state instead of 0, by running the normal constructor and
         * then overriding the state it set.
         */
        protected Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing SupportsTypeImpl, the object whose fields this handler fills.
         */
        public java.lang.Object owner() {
            return SupportsTypeImpl.this;
        }

        /**
         * The loop re-dispatches the same event after a state change made with continue, and
         * return marks the event as consumed.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            while (true) {
                state: switch (state) {
                    case  3 :
                        // Names are compared with ==, so a match requires the context to pass the
                        // same String instances as these literals.
                        if (("mime-type" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return ;
                        }
                        break;
                    // The first portlet-mode after mime-type is optional; any other element moves
                    // to state 9 and is handled there.
                    case  6 :
                        if (("portlet-mode" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue;
                    // Entered after mime-type or after a finished portlet-mode, so this state
                    // accepts any number of further portlet-mode elements.
                    case  9 :
                        if (("portlet-mode" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return ;
                        } else {
                            // An element that is not portlet-mode ends this object, and the event
                            // is passed to the parent handler.
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                    // The id is read from the attribute set already pushed for this element before
                    // the first child is processed; if it is absent, _Id stays unchanged and
                    // parsing moves on to mime-type.
                    case  0 :
                        int idx = context.getAttribute("", "");
                        if (idx >= 0) {
                            java.lang.String v = context.eatAttribute(idx);
                            eatText0(v);
                            state = 3;
                            continue;
                        } else {
                            state = 3;
                            continue;
                        }
                }
                break;
            }
            // Reached only when no state consumed the event, and the base class handles it.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Stores the id text as is; any exception is passed to the runtime's parse-conversion
         * handler.
         */
        private void eatText0(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Id = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                state: switch (state) {
                    // The end tag of the element enclosing this object belongs to the parent, so
                    // it is handed back.
                    case  9 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  6 :
                        state = 9;
                        continue;
                    // State 5 is the return state given when the mime-type child was spawned, so
                    // the child's end tag resumes here and pops the attributes pushed in state 3.
                    case  5 :
                        if (("mime-type" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    // Same for a portlet-mode child, returning to state 9 so another one may
                    // follow.
                    case  8 :
                        if (("portlet-mode" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    // Same id pickup as in enterElement, for an end tag that arrives while still
                    // in state 0.
                    case  0 :
                        int idx = context.getAttribute("", "");
                        if (idx >= 0) {
                            java.lang.String v = context.eatAttribute(idx);
                            eatText0(v);
                            state = 3;
                            continue;
                        } else {
                            state = 3;
                            continue;
                        }
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Attribute events come in this order: enter (state 0 to 1), text (1 to 2), leave (2 to
         * 3).
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                state: switch (state) {
                    case  6 :
                        state = 9;
                        continue;
                    case  9 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    // A matching attribute moves to state 1 so handleText stores it as the id; any
                    // other attribute skips straight to state 3.
                    case  0 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue;
                    default :
                        break;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * State 2 is set after the id text is stored, and the matching leave event advances to
         * state 3.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                state: switch (state) {
                    case  6 :
                        state = 9;
                        continue;
                    case  9 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  2 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  0 :
                        int idx = context.getAttribute("", "");
                        if (idx >= 0) {
                            java.lang.String v = context.eatAttribute(idx);
                            eatText0(v);
                            state = 3;
                            continue;
                        } else {
                            state = 3;
                            continue;
                        }
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in states 4 and 7 does not belong to this object; it starts a child handler that
         * parses it and later returns control at the given state.
         */
        public void handleText(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                while (true) {
                    state: switch (state) {
                        // The text of the id attribute becomes _Id.
                        case  1 :
                            eatText0(value);
                            state = 2;
                            return ;
                        // The spawned child becomes the mime type, and the machine resumes at
                        // state 5 when that child finishes.
                        case  4 :
                            _MimeType = ((MimeTypeTypeImpl) spawnChildFromText((MimeTypeTypeImpl.class), 5, value));
                            return ;
                        case  6 :
                            state = 9;
                            continue;
                        case  9 :
                            revertToParentFromText(value);
                            return ;
                        // Each spawned child is appended, so list order follows document order;
                        // the machine resumes at state 8.
                        case  7 :
                            _PortletMode.add(((PortletModeTypeImpl) spawnChildFromText((PortletModeTypeImpl.class), 8, value)));
                            return ;
                        case  0 :
                            int idx = context.getAttribute("", "");
                            if (idx >= 0) {
                                java.lang.String v = context.eatAttribute(idx);
                                eatText0(v);
                                state = 3;
                                continue;
                            } else {
                                state = 3;
                                continue;
                            }
                    }
                    break;
                }
            } catch (java.lang.RuntimeException e) {
                // Runtime exceptions raised while handling text are passed, together with the
                // text, to the runtime's unexpected-text handler.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
