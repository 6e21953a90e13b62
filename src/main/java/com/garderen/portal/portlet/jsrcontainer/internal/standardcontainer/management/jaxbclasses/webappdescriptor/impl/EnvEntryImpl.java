/*
 * Holds one env-entry element of a web application descriptor and converts it to and from XML
 * through the runtime's serializer and unmarshalling framework. The element has an optional
 * description, a required name, an optional value, a required type and an optional id. Writing
 * goes through serializeElementBody, which walks the children three times: first for namespace
 * URIs, then for attributes, then for element bodies, with the id attribute written between the
 * first and second pass. Reading goes through createUnmarshaller, whose inner Unmarshaller steps
 * through numbered states as SAX events arrive, assigning the enclosing object's fields directly
 * and handing each child element to a spawned child handler. Implementation classes for the
 * children and the primary interface are loaded by name on first use and cached in static fields
 * shared by every instance.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Description;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EnvEntry;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EnvEntryName;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EnvEntryType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EnvEntryValue;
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

public class EnvEntryImpl implements EnvEntry, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

    protected EnvEntryType _EnvEntryType;
    protected Description _Description;
    protected EnvEntryValue _EnvEntryValue;
    /**
     * Treated as required by both directions: serialization writes it without a null check, and
     * the Unmarshaller cannot skip past state 5 without it.
     */
    protected EnvEntryName _EnvEntryName;
    /**
     * Set while unmarshalling by eatText0, which registers it in the context's id table; when
     * null, serialization writes no id attribute.
     */
    protected String _Id;

    public final static Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    /**
     * The local name matches the tag that serializeElementBody writes and that the Unmarshaller
     * expects in state 0.
     */
    public String ____jaxb_ri____getLocalName() {
        return "env-entry";
    }

    public EnvEntryType getEnvEntryType() {
        return _EnvEntryType;
    }

    public void setEnvEntryType(EnvEntryType value) {
        _EnvEntryType = value;
    }

    public Description getDescription() {
        return _Description;
    }

    public void setDescription(Description value) {
        _Description = value;
    }

    public EnvEntryValue getEnvEntryValue() {
        return _EnvEntryValue;
    }

    public void setEnvEntryValue(EnvEntryValue value) {
        _EnvEntryValue = value;
    }

    public EnvEntryName getEnvEntryName() {
        return _EnvEntryName;
    }

    public void setEnvEntryName(EnvEntryName value) {
        _EnvEntryName = value;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    /**
     * Each call returns a fresh handler bound to this instance, so unmarshalled values land in
     * this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new EnvEntryImpl.Unmarshaller(context);
    }

    public void serializeElementBody(XMLSerializer context)
            throws SAXException {
        context.startElement("", "env-entry");
        // The body runs exactly once: the counter starts at 1 and the loop ends after one
        // decrement. The description is therefore written at most once, and only when it is set.
        // The other single-pass loops follow the same pattern.
        for (int descriptionIndex = 1; descriptionIndex > 0; descriptionIndex --) {
            if (_Description!= null) {
                context.childAsURIs(((JAXBObject) _Description));
                continue;
            }
        }
        // Name and type are written unconditionally, unlike description and value, so both must be
        // set before serializing.
        context.childAsURIs(((JAXBObject) _EnvEntryName));
        for (int valueIndex = 1; valueIndex > 0; valueIndex --) {
            if (_EnvEntryValue!= null) {
                context.childAsURIs(((JAXBObject) _EnvEntryValue));
                continue;
            }
        }
        context.childAsURIs(((JAXBObject) _EnvEntryType));
        // Closes the URI pass fed by the childAsURIs calls above; namespace declarations have to
        // be finished before any attribute starts.
        context.endNamespaceDecls();
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                // onID receives this object and its id and returns the text to write. Any
                // exception from it is handed to Util.handlePrintConversionException rather than
                // propagating directly from here.
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Second pass: children may contribute attributes to this element, and endAttributes
        // closes that phase before any child content.
        for (int descriptionIndex = 1; descriptionIndex > 0; descriptionIndex --) {
            if (_Description!= null) {
                context.childAsAttributes(((JAXBObject) _Description));
                continue;
            }
        }
        context.childAsAttributes(((JAXBObject) _EnvEntryName));
        for (int valueIndex = 1; valueIndex > 0; valueIndex --) {
            if (_EnvEntryValue!= null) {
                context.childAsAttributes(((JAXBObject) _EnvEntryValue));
                continue;
            }
        }
        context.childAsAttributes(((JAXBObject) _EnvEntryType));
        context.endAttributes();
        // Third pass: writes child elements in the order description, name, value, type, which is
        // the same order the Unmarshaller accepts.
        for (int descriptionIndex = 1; descriptionIndex > 0; descriptionIndex --) {
            if (_Description!= null) {
                context.childAsElementBody(((JAXBObject) _Description));
                continue;
            }
        }
        context.childAsElementBody(((JAXBObject) _EnvEntryName));
        for (int valueIndex = 1; valueIndex > 0; valueIndex --) {
            if (_EnvEntryValue!= null) {
                context.childAsElementBody(((JAXBObject) _EnvEntryValue));
                continue;
            }
        }
        context.childAsElementBody(((JAXBObject) _EnvEntryType));
        context.endElement();
    }

    /**
     * Empty because namespaces and the id attribute are written inside serializeElementBody
     * itself.
     */
    public void serializeAttributes(XMLSerializer context)
            throws SAXException {
    }

    /**
     * Emits the same complete env-entry element as serializeElementBody, using the same three
     * passes.
     */
    public void serializeAttributeBody(XMLSerializer context)
            throws SAXException {
        context.startElement("", "env-entry");
        for (int descriptionIndex = 1; descriptionIndex > 0; descriptionIndex --) {
            if (_Description!= null) {
                context.childAsURIs(((JAXBObject) _Description));
                continue;
            }
        }
        context.childAsURIs(((JAXBObject) _EnvEntryName));
        for (int valueIndex = 1; valueIndex > 0; valueIndex --) {
            if (_EnvEntryValue!= null) {
                context.childAsURIs(((JAXBObject) _EnvEntryValue));
                continue;
            }
        }
        context.childAsURIs(((JAXBObject) _EnvEntryType));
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
        for (int descriptionIndex = 1; descriptionIndex > 0; descriptionIndex --) {
            if (_Description!= null) {
                context.childAsAttributes(((JAXBObject) _Description));
                continue;
            }
        }
        context.childAsAttributes(((JAXBObject) _EnvEntryName));
        for (int valueIndex = 1; valueIndex > 0; valueIndex --) {
            if (_EnvEntryValue!= null) {
                context.childAsAttributes(((JAXBObject) _EnvEntryValue));
                continue;
            }
        }
        context.childAsAttributes(((JAXBObject) _EnvEntryType));
        context.endAttributes();
        for (int descriptionIndex = 1; descriptionIndex > 0; descriptionIndex --) {
            if (_Description!= null) {
                context.childAsElementBody(((JAXBObject) _Description));
                continue;
            }
        }
        context.childAsElementBody(((JAXBObject) _EnvEntryName));
        for (int valueIndex = 1; valueIndex > 0; valueIndex --) {
            if (_EnvEntryValue!= null) {
                context.childAsElementBody(((JAXBObject) _EnvEntryValue));
                continue;
            }
        }
        context.childAsElementBody(((JAXBObject) _EnvEntryType));
        context.endElement();
    }

    public void serializeURIs(XMLSerializer context)
            throws SAXException {
    }

    /**
     * Exposes the same id as getId, for the IdentifiableObject contract.
     */
    public String ____jaxb____getId() {
        return _Id;
    }

    public Class getPrimaryInterface() {
        // The first call loads the EnvEntry interface by name and caches it in the shared static
        // field; later calls return the cached Class.
        if (EnvEntryImpl.envEntryClass == null) {
            EnvEntryImpl.envEntryClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EnvEntry");
            return EnvEntryImpl.envEntryClass;
        } else {
            return EnvEntryImpl.envEntryClass;
        }
    }

    /**
     * Returns a validator built from this element's schema fragment,
     * which is deserialized once and then cached.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Shared by all instances; null until the first createRawValidator call fills it.
     */
    private static Grammar schemaFragment;

    /**
     * Lazily filled caches of loaded classes, shared by all instances. The Unmarshaller fills each
     * of the four implementation-class fields the first time it meets the matching child element.
     */
    static Class envEntryClass;
    static Class envEntryTypeImplClass;
    static Class descriptionImplClass;
    static Class envEntryNameImplClass;
    static Class envEntryValueImplClass;

    /**
     * Turns a missing class into NoClassDefFoundError carrying the lookup message, an Error that
     * callers need not declare.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Performs the same lazy load-and-cache as getPrimaryInterface and shares the envEntryClass
     * field with it.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        if (EnvEntryImpl.envEntryClass == null) {
            EnvEntryImpl.envEntryClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EnvEntry");
            return EnvEntryImpl.envEntryClass;
        } else {
            return EnvEntryImpl.envEntryClass;
        }
    }

    /**
     * State machine that fills in the enclosing object from SAX events;
     * states that only advance re-dispatch the same event in the new state.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            // Replaces the state left by the one-argument constructor, so event handling starts
            // from the given state.
            state = startState;
        }

        public Object owner() {
            // The enclosing instance is the object this handler fills.
            return EnvEntryImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
            throws SAXException
        {
            // Inside this loop, a case that changes state and continues re-tests the same event. A
            // break falls through to super.enterElement, and a return ends handling.
            while (true) {
                switch (state) {
                    // State 9 means the env-entry element has closed, so every later event goes
                    // back to the parent handler.
                    case  9:
                        revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                        return;
                    case  0:
                        // Names are compared with ==, which for String is reference equality. A
                        // match therefore needs the same instances as these literals, as interned
                        // strings are.
                        if (("env-entry" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(attrs, false);
                            // The attributes are pushed so that state 1 can read the id from them
                            // on the next event.
                            state = 1;
                            return ;
                        }
                        break;
                    case  1:
                        // Looks up the id among the pushed attributes. A negative index means it
                        // is absent, and the element moves on to state 4 with no id.
                        int idx_1 = context.getAttribute("", "");
                        if (idx_1 >= 0) {
                            String tmp = context.eatAttribute(idx_1);
                            eatText0(tmp);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  4:
                        // Description is optional: if this event is some other element, state 5
                        // re-tests it as the name.
                        if (("description" == ___local)&&("" == ___uri)) {
                            // A child handler reads the description, and 5 is passed as this
                            // handler's follow-on state once the child is done.
                            _Description = ((DescriptionImpl) spawnChildFromEnterElement((((EnvEntryImpl.descriptionImplClass == null)?(EnvEntryImpl.descriptionImplClass = EnvEntryImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DescriptionImpl")):EnvEntryImpl.descriptionImplClass)), 5, ___uri, ___local, ___qname, attrs));
                            return ;
                        }
                        state = 5;
                        continue;
                    case  5:
                        // Name is required, so any other element breaks to super.enterElement
                        // instead of advancing. Example: for <env-entry><env-entry-name>, the
                        // first event moves state 0 to 1. The second event passes through states
                        // 1, 4 and 5, and the name child is spawned with follow-on state 6.
                        if (("env-entry-name" == ___local)&&("" == ___uri)) {
                            _EnvEntryName = ((EnvEntryNameImpl) spawnChildFromEnterElement((((EnvEntryImpl.envEntryNameImplClass == null)?(EnvEntryImpl.envEntryNameImplClass = EnvEntryImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EnvEntryNameImpl")):EnvEntryImpl.envEntryNameImplClass)), 6, ___uri, ___local, ___qname, attrs));
                            return ;
                        }
                        break;
                    case  6:
                        // Value is optional like description, so a type element arriving here is
                        // re-tested in state 7.
                        if (("env-entry-value" == ___local)&&("" == ___uri)) {
                            _EnvEntryValue = ((EnvEntryValueImpl) spawnChildFromEnterElement((((EnvEntryImpl.envEntryValueImplClass == null)?(EnvEntryImpl.envEntryValueImplClass = EnvEntryImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EnvEntryValueImpl")):EnvEntryImpl.envEntryValueImplClass)), 7, ___uri, ___local, ___qname, attrs));
                            return ;
                        }
                        state = 7;
                        continue;
                    case  7:
                        // Type is the last child; after it, state 8 waits only for the closing
                        // env-entry tag.
                        if (("env-entry-type" == ___local)&&("" == ___uri)) {
                            _EnvEntryType = ((EnvEntryTypeImpl) spawnChildFromEnterElement((((EnvEntryImpl.envEntryTypeImplClass == null)?(EnvEntryImpl.envEntryTypeImplClass = EnvEntryImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EnvEntryTypeImpl")):EnvEntryImpl.envEntryTypeImplClass)), 8, ___uri, ___local, ___qname, attrs));
                            return ;
                        }
                        break;
                }
                // Reached only when the event fits no state; such events are passed to the base
                // handler.
                super.enterElement(___uri, ___local, ___qname, attrs);
                return;
            }
        }

        private void eatText0(String value)
            throws SAXException
        {
            try {
                // Registers the id with the context's id table and stores what that call returns.
                // Conversion failures go to handleParseConversionException.
                _Id = context.addToIdTable(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  9:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    case  8:
                        // A closing env-entry tag in state 8 pops the attributes pushed in state 0
                        // and moves this handler to state 9.
                        if (("env-entry" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    // An element with no children still passes through state 1, so the id is read
                    // here too before advancing.
                    case  1:
                        int idx_2 = context.getAttribute("", "");
                        if (idx_2 >= 0) {
                            String tmp = context.eatAttribute(idx_2);
                            eatText0(tmp);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    // Optional children absent at the close are skipped before re-testing. Once
                    // the state reaches 5 or 7, the close goes to super because name or type is
                    // missing.
                    case  4:
                        state = 5;
                        continue;
                    case  6:
                        state = 7;
                        continue;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  9:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    case  1:
                        // Attribute-event path for the id: a matching attribute start moves to
                        // state 2, where handleText reads the value. leaveAttribute in state 3
                        // then returns to 4.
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
                    // Unmatched states return through super.enterAttribute directly from inside
                    // the switch.
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return;
                }
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  9:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    case  1:
                        int idx_3 = context.getAttribute("", "");
                        if (idx_3 >= 0) {
                            String tmp = context.eatAttribute(idx_3);
                            eatText0(tmp);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  3:
                        // Ends the id-attribute read begun in states 2 and 3 and resumes child
                        // processing at state 4.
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
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            // Runtime exceptions from any state, including from eatText0, go to
            // handleUnexpectedTextException together with the text.
            try {
                while (true) {
                    switch (state) {
                        case  9:
                            revertToParentFromText(value);
                            return;
                        case  1:
                            int idx_4 = context.getAttribute("", "");
                            if (idx_4 >= 0) {
                                String tmp = context.eatAttribute(idx_4);
                                eatText0(tmp);
                                state = 4;
                                continue;
                            }
                            state = 4;
                            continue;
                        case  2:
                            // Text inside the id attribute becomes the id.
                            eatText0(value);
                            state = 3;
                            return ;
                        case  4:
                            state = 5;
                            continue;
                        case  6:
                            state = 7;
                            continue;
                        default:
                            // Text arriving in states 0, 3, 5, 7 or 8 is dropped without error.
                            return;
                    }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
