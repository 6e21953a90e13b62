/*
 * Maps a taglib element of the web application descriptor to an object holding a URI child, a
 * location child and an optional identifier string. Serializing writes the element in a fixed
 * sequence: namespace declarations, then attributes, then the two child bodies. Parsing runs
 * through the inner Unmarshaller, a state machine driven by element, attribute and text callbacks.
 * State 0 waits for the start tag, state 1 reads the identifier attribute, states 4 and 5 hand the
 * URI and location children to their own handlers, state 6 waits for the end tag, and state 7
 * passes control back to the parent handler.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Taglib;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.TaglibLocation;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.TaglibUri;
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
 * JAXB implementation of the {@code taglib} element of the web application descriptor.
 *
 */
public class TaglibImpl
    implements Taglib, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject
{


    /**
     * Filled by the unmarshaller in state 5 and written after the URI child when serializing.
     */
    protected TaglibLocation _TaglibLocation;
    /**
     * Optional identifier. Serialization writes it only when it is non-null, and parsing stores
     * the value that the context's ID table returns.
     */
    protected String _Id;
    /**
     * Filled by the unmarshaller in state 4 and always serialized before the location child.
     */
    protected TaglibUri _TaglibUri;
    public final static Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);
    /**
     * Built lazily on the first createRawValidator call and then reused by every instance.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (Taglib.class);
    }
    /**
     * Cached handler class for the location child, loaded by name the first time a taglib-location
     * start tag is seen.
     */
    static Class taglibLocationImplClass;
    /**
     * Cached handler class for the URI child, loaded by name the first time a taglib-uri start tag
     * is seen.
     */
    static Class taglibUriImplClass;

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "taglib";
    }

    public TaglibLocation getTaglibLocation() {
        return _TaglibLocation;
    }

    public void setTaglibLocation(TaglibLocation value) {
        _TaglibLocation = value;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    public TaglibUri getTaglibUri() {
        return _TaglibUri;
    }

    public void setTaglibUri(TaglibUri value) {
        _TaglibUri = value;
    }

    /**
     * Each call returns a new handler bound to this instance, so parsed values land in this
     * object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new TaglibImpl.Unmarshaller(context);
    }

    /**
     * The order of calls matters: child namespace URIs must be collected before endNamespaceDecls,
     * and every attribute must be written before endAttributes, which comes before any child body.
     * Both children are cast and used with no null check, so they must be set before serializing.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "taglib");
        context.childAsURIs(((JAXBObject) _TaglibUri));
        context.childAsURIs(((JAXBObject) _TaglibLocation));
        context.endNamespaceDecls();
        // The identifier attribute is left out entirely when no identifier was set.
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                // onID lets the serializer record the identifier against this object before the
                // text is written. A failure is reported through Util rather than thrown.
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.childAsAttributes(((JAXBObject) _TaglibUri));
        context.childAsAttributes(((JAXBObject) _TaglibLocation));
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) _TaglibUri));
        context.childAsElementBody(((JAXBObject) _TaglibLocation));
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Writes exactly the same sequence as serializeElementBody, a complete element with its
     * attributes and children.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "taglib");
        context.childAsURIs(((JAXBObject) _TaglibUri));
        context.childAsURIs(((JAXBObject) _TaglibLocation));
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
        context.childAsAttributes(((JAXBObject) _TaglibUri));
        context.childAsAttributes(((JAXBObject) _TaglibLocation));
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) _TaglibUri));
        context.childAsElementBody(((JAXBObject) _TaglibLocation));
        context.endElement();
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Exposes the same identifier value that serializeElementBody passes to onID.
     */
    public String ____jaxb____getId() {
        return _Id;
    }

    public Class getPrimaryInterface() {
        return (Taglib.class);
    }

    /**
     * The schema fragment is deserialized only while the static field is still null, and each call
     * wraps the shared grammar in a new validator declaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns a missing class into a NoClassDefFoundError, an Error, so callers in the unmarshaller
     * need no checked exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The int state field inherited from the base class drives every callback below, and each
     * callback dispatches on it in a switch.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "--------");
        }

        /**
         * Delegates to the public constructor and then overrides the starting state, so the
         * handler can resume partway through the element.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Names the outer TaglibImpl as the object this handler fills.
         */
        public Object owner() {
            return TaglibImpl.this;
        }

        /**
         * Tags are matched by comparing the local name and URI with == against literals, so a name
         * matches only when the very same String instance is passed in.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            String v;
            int attIdx;
            LOOP:
            while (true) {
                switch (state) {
                    // The start tag pushes its attributes onto the context so later states can
                    // look them up and consume them.
                    case  0 :
                        if (("taglib" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break;
                    // Reached on the first event after the start tag. It consumes the identifier
                    // attribute if present, moves to state 4, and then re-runs the same event
                    // through the loop.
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
                        // For example, enterElement for taglib in state 0 pushes the attributes
                        // and returns in state 1. The next enterElement for taglib-uri then eats
                        // the identifier in state 1, loops into state 4, and spawns the URI child
                        // here with resume state 5.
                        if (("taglib-uri" == ___local)&&("" == ___uri)) {
                            // The spawned child handler takes over the event stream, and control
                            // comes back to this handler in state 5 once the child finishes.
                            _TaglibUri = ((TaglibUriImpl) spawnChildFromEnterElement((TaglibImpl.taglibUriImplClass == null)?(TaglibImpl.taglibUriImplClass = TaglibImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.TaglibUriImpl")):TaglibImpl.taglibUriImplClass, 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    case  5 :
                        if (("taglib-location" == ___local)&&("" == ___uri)) {
                            // The child handler resumes this one in state 6, where only the
                            // closing taglib tag is accepted.
                            _TaglibLocation = ((TaglibLocationImpl) spawnChildFromEnterElement((TaglibImpl.taglibLocationImplClass == null)?(TaglibImpl.taglibLocationImplClass = TaglibImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.TaglibLocationImpl")):TaglibImpl.taglibLocationImplClass, 6, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    case  7 :
                        // The element is finished, so the event belongs to the parent and is
                        // passed back to it after the loop.
                        break LOOP;
                }
                // Any event that no case handles falls through to the superclass handling.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return ;
        }

        /**
         * Shared by every path that sees the identifier, whether it arrives from the pushed
         * attributes or as attribute text.
         */
        private void eatText0(String value)
            throws SAXException
        {
            try {
                // The context's ID table returns the value that is stored, so the field holds the
                // registered identifier and not necessarily the raw input. A conversion failure
                // goes to handleParseConversionException instead of propagating.
                _Id = context.addToIdTable(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            String v;
            int attIdx;
            LOOP:
            while (true) {
                switch (state) {
                    // An element that closes right after its start tag still gets its identifier
                    // consumed here before the end tag is matched.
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
                        if (("taglib" == ___local)&&("" == ___uri)) {
                            // Pops the attributes pushed in state 0, which keeps the context's
                            // attribute stack balanced.
                            context.popAttributes();
                            state = 7;
                            return ;
                        }
                        break;
                    case  7 :
                        break LOOP;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
            revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return ;
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            LOOP:
            while (true) {
                switch (state) {
                    case  1 :
                        // When the identifier attribute starts, move to state 2 so the next text
                        // callback is treated as its value. Any other attribute skips straight to
                        // state 4 and re-runs the event there.
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        }
                        state = 4;
                        continue;
                    case  7 :
                        break LOOP;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return ;
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            String v;
            int attIdx;
            LOOP:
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
                    // The end of the identifier attribute returns the handler to state 4, where it
                    // waits for the URI child.
                    case  3 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  7 :
                        break LOOP;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return ;
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                String v;
                int attIdx;
                LOOP:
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
                        // The text is the identifier attribute's value, and state 3 then expects
                        // the end of that attribute.
                        case  2 :
                            eatText0(value);
                            state = 3;
                            return ;
                        case  7 :
                            break LOOP;
                        // Text in any other state is dropped without changing state.
                        default:
                            return ;
                    }
                }
                revertToParentFromText(value);
                return ;
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
