/*
 * Holds an icon element's optional small and large icon children and an optional ID, and converts
 * it to and from XML events. Writing goes through serializeElementBody, which emits namespace
 * declarations, then attributes, then child bodies, always handling the small icon before the
 * large icon. Reading goes through the inner Unmarshaller, a state machine driven by SAX callbacks
 * that fills the same three fields. The Class objects used for lookups and child creation are
 * loaded by name on first use and cached in static fields.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Icon;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.LargeIcon;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SmallIcon;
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

public class IconImpl
        implements Icon, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {
    /**
     * Each of these may be null, and a null field is left out when serializing; the unmarshaller
     * fills them as matching input arrives.
     */
    protected LargeIcon _LargeIcon;
    protected SmallIcon _SmallIcon;
    protected java.lang.String _Id;
    /**
     * Initialized when the class loads, so a missing version class fails class initialization with
     * NoClassDefFoundError from loadClass.
     */
    public final static Class version = (IconImpl.jaxbVersionClass == null ? (IconImpl.jaxbVersionClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion")) : IconImpl.jaxbVersionClass);
    /**
     * Filled on the first createRawValidator call and reused by every later call.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * Lazy caches for loadClass results; each use site checks for null, loads once, and then
     * reuses the stored Class.
     */
    static java.lang.Class jaxbVersionClass;
    static java.lang.Class iconClass;
    static java.lang.Class largeIconImplClass;
    static java.lang.Class smallIconImplClass;

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "icon";
    }

    /**
     * Shares the iconClass cache with getPrimaryInterface, so both return the same Class object.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (iconClass == null ? (iconClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Icon")) : iconClass);
    }

    public LargeIcon getLargeIcon() {
        return _LargeIcon;
    }

    public void setLargeIcon(LargeIcon value) {
        _LargeIcon = value;
    }

    public SmallIcon getSmallIcon() {
        return _SmallIcon;
    }

    public void setSmallIcon(SmallIcon value) {
        _SmallIcon = value;
    }

    public java.lang.String getId() {
        return _Id;
    }

    public void setId(java.lang.String value) {
        _Id = value;
    }

    /**
     * Each call returns a new handler bound to this instance, so parsed values are written into
     * this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes the whole element, including its start and end tags, so a caller should not also open
     * the element itself.
     */
    public void serializeElementBody(XMLSerializer context)
            throws SAXException {
        context.startElement("", "icon");
        {
            // The loop body runs at most once, and only when the field is non-null; with a
            // non-null small icon, i starts at 1, the child is visited, i drops to 0 and the loop
            // ends.
            for (int i = 1; ((i >0)&&(_SmallIcon!= null)); i--) {
                context.childAsURIs((JAXBObject) _SmallIcon);
            }
        }
        {
            for (int i = 1; ((i >0)&&(_LargeIcon!= null)); i--) {
                context.childAsURIs((JAXBObject) _LargeIcon);
            }
        }
        // Children get their namespace pass first, because declarations must be closed before any
        // attribute is written.
        context.endNamespaceDecls();
        // The ID attribute is written only when an ID is set, and it is passed through onID before
        // its text is emitted.
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                // A conversion failure is passed to the shared handler instead of propagating, and
                // endAttribute still runs afterwards.
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        {
            // Children may add attributes to this element, and this happens only after this
            // element's own ID attribute.
            for (int i = 1; ((i >0)&&(_SmallIcon!= null)); i--) {
                context.childAsAttributes((JAXBObject) _SmallIcon);
            }
        }
        {
            for (int i = 1; ((i >0)&&(_LargeIcon!= null)); i--) {
                context.childAsAttributes((JAXBObject) _LargeIcon);
            }
        }
        // Attributes must all be written before any child content, so the child bodies come after
        // this call.
        context.endAttributes();
        {
            // Small icon before large icon is the same order the unmarshaller accepts, so written
            // output can be read back in.
            for (int i = 1; ((i >0)&&(_SmallIcon!= null)); i--) {
                context.childAsElementBody((JAXBObject) _SmallIcon);
            }
        }
        {
            for (int i = 1; ((i >0)&&(_LargeIcon!= null)); i--) {
                context.childAsElementBody((JAXBObject) _LargeIcon);
            }
        }
        context.endElement();
    }

    /**
     * Empty because this element's attributes are written inside serializeElementBody, between
     * endNamespaceDecls and endAttributes.
     */
    public void serializeAttributes(XMLSerializer context)
            throws SAXException {
    }

    /**
     * Emits exactly the same event sequence as serializeElementBody, start and end tags included.
     */
    public void serializeAttributeBody(XMLSerializer context)
            throws SAXException {
        context.startElement("", "icon");
        {
            for (int i = 1; ((i >0)&&(_SmallIcon!= null)); i--) {
                context.childAsURIs((JAXBObject) _SmallIcon);
            }
        }
        {
            for (int i = 1; ((i >0)&&(_LargeIcon!= null)); i--) {
                context.childAsURIs((JAXBObject) _LargeIcon);
            }
        }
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
        {
            for (int i = 1; ((i >0)&&(_SmallIcon!= null)); i--) {
                context.childAsAttributes((JAXBObject) _SmallIcon);
            }
        }
        {
            for (int i = 1; ((i >0)&&(_LargeIcon!= null)); i--) {
                context.childAsAttributes((JAXBObject) _LargeIcon);
            }
        }
        context.endAttributes();
        {
            for (int i = 1; ((i >0)&&(_SmallIcon!= null)); i--) {
                context.childAsElementBody((JAXBObject) _SmallIcon);
            }
        }
        {
            for (int i = 1; ((i >0)&&(_LargeIcon!= null)); i--) {
                context.childAsElementBody((JAXBObject) _LargeIcon);
            }
        }
        context.endElement();
    }

    /**
     * Empty; namespace work for this element and its children happens inside the body serializers.
     */
    public void serializeURIs(XMLSerializer context)
            throws SAXException {
    }

    /**
     * Returns the same field as getId; the serializer registers this value through onID.
     */
    public java.lang.String ____jaxb____getId() {
        return _Id;
    }

    public Class getPrimaryInterface() {
        return (iconClass == null ? (iconClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Icon")) : iconClass);
    }

    /**
     * The grammar is deserialized once and kept in schemaFragment, while every call returns a new
     * declaration object wrapping it.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
                    ""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    // Resolves a class by name, turning a missing class into a linkage error.
    static java.lang.Class loadClass(java.lang.String className) {
        try {
            // The one-argument forName resolves through the class loader that defined this class.
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // State machine that reads an icon element and its children from SAX events.
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl {


        /**
         * A handler built this way begins in state 0 and waits for the icon start tag.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "--------");
        }

        /**
         * Lets a caller resume parsing from a state other than 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return IconImpl.this;
        }

        /**
         * The loop applies the current state to the event: a matching case returns, and a case
         * that only moves to the next state continues to re-test the same event. Anything that
         * matches no case goes to the superclass.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
                throws SAXException {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    // On the icon start tag the attributes are pushed to the context so state 1
                    // can read the ID from them.
                    case  0:
                        if (("icon" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return;
                        }
                        break;
                    // The ID is taken from the pushed attributes whichever event comes first after
                    // the start tag. If it is absent, parsing goes straight on to the children in
                    // state 4.
                    case  1:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            final java.lang.String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue outer;
                        }
                        state = 4;
                        continue outer;
                    // Small icon is optional: anything else moves to state 5 and the same event is
                    // checked against large icon.
                    case  4:
                        if (("small-icon" == ___local)&&("" == ___uri)) {
                            // A child handler takes over the small-icon subtree, and the 5 passed
                            // here is the state this handler continues in afterwards.
                            _SmallIcon = ((SmallIconImpl) spawnChildFromEnterElement((((IconImpl.this.smallIconImplClass == null)?(IconImpl.this.smallIconImplClass = IconImpl.this.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.SmallIconImpl")):IconImpl.this.smallIconImplClass)), 5, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        state = 5;
                        continue outer;
                    // If large-icon arrives first, state 4 falls through to here and accepts it,
                    // ending in state 6, where a later small-icon start matches no case and goes
                    // to the superclass.
                    case  5:
                        if (("large-icon" == ___local)&&("" == ___uri)) {
                            _LargeIcon = ((LargeIconImpl) spawnChildFromEnterElement((((IconImpl.this.largeIconImplClass == null)?(IconImpl.this.largeIconImplClass = IconImpl.this.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LargeIconImpl")):IconImpl.this.largeIconImplClass)), 6, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        state = 6;
                        continue outer;
                    // State 7 means the icon element is finished, so the event is passed back to
                    // the parent handler.
                    case  7:
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Shared by every path that reads the ID, whether from pushed attributes or from attribute
         * text events.
         */
        private void eatText0(final java.lang.String value)
                throws SAXException {
            try {
                // The value is registered in the context's ID table, and what that call returns is
                // stored as the ID.
                _Id = context.addToIdTable(value);
            } catch (Exception e) {
                // A failing ID conversion is reported through the base handler and does not throw
                // from this method, so _Id keeps its previous value.
                handleParseConversionException(e);
            }
        }

        /**
         * An end tag in states 4 or 5 means the optional children were skipped, so the state moves
         * forward until it reaches 6.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws SAXException {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  1:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            final java.lang.String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue outer;
                        }
                        state = 4;
                        continue outer;
                    case  4:
                        state = 5;
                        continue outer;
                    case  5:
                        state = 6;
                        continue outer;
                    // Only the icon end tag closes the element here; popping matches the push made
                    // on its start tag.
                    case  6:
                        if (("icon" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 7;
                            return;
                        }
                        break;
                    case  7:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * An attribute event in state 1 that matches is read as the ID through states 2 and 3; any
         * other attribute moves parsing on toward the children.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws SAXException {
            outer:
            while (true) {
                switch (state) {
                    case  1:
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return;
                        }
                        state = 4;
                        continue outer;
                    case  4:
                        state = 5;
                        continue outer;
                    case  5:
                        state = 6;
                        continue outer;
                    case  7:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * In state 3 the ID text has already been read, so the matching attribute end moves to
         * state 4.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws SAXException {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  1:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            final java.lang.String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue outer;
                        }
                        state = 4;
                        continue outer;
                    case  3:
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return;
                        }
                        break;
                    case  4:
                        state = 5;
                        continue outer;
                    case  5:
                        state = 6;
                        continue outer;
                    case  7:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in state 2 is the ID attribute's value; in the child states it only moves the state
         * forward, and after the element ends it goes to the parent.
         */
        public void handleText(final java.lang.String value)
                throws SAXException {
            try {
                outer:
                while (true) {
                    switch (state) {
                        case  1:
                            int attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                final java.lang.String v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 4;
                                continue outer;
                            }
                            state = 4;
                            continue outer;
                        // Reaching state 2 needs a matching enterAttribute in state 1, so this
                        // text is always the ID attribute value.
                        case  2:
                            eatText0(value);
                            state = 3;
                            return;
                        case  4:
                            state = 5;
                            continue outer;
                        case  5:
                            state = 6;
                            continue outer;
                        case  7:
                            revertToParentFromText(value);
                            return;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
