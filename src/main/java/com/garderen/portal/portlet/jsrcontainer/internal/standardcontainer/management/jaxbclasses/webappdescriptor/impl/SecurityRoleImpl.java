/*
 * Binds a security-role element with an optional description child, a required role-name child and
 * an optional ID value, reading and writing it through the surrounding runtime. Writing makes
 * three ordered passes over the children (namespace URIs, then attributes, then element bodies),
 * and the ID is written in the attribute pass. Reading is done by the inner Unmarshaller, whose
 * integer state moves from 0 to 7 as SAX events arrive and which stores the fields directly on its
 * enclosing instance. The static Class caches and the grammar are filled lazily on first use and
 * then shared by all instances.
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
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.RoleName;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SecurityRole;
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
 * Each accessor returns or replaces the field reference directly, with no checks, so null is
 * accepted for any of the three properties.
 */
public class SecurityRoleImpl implements SecurityRole, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable,
        IdentifiableObject, ValidatableObject {

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "security-role";
    }

    /**
     * Optional child; every serialization loop below skips it while it is null.
     */
    protected Description _Description;
    /**
     * Required child; unlike the description, it is handed to the serializer without a null check.
     */
    protected RoleName _RoleName;
    /**
     * Holds the string returned by the context's ID table during reading, and is passed through
     * onID during writing.
     */
    protected String _Id;
    public final static Class version = (JAXBVersion.class);
    /**
     * Built on the first createRawValidator call and reused by all later calls.
     */
    private static Grammar schemaFragment;
    /**
     * These three caches start null and are filled by classForName on first use, so each class
     * name is resolved at most once per successful load.
     */
    static Class securityRoleClass;
    static Class roleNameImplClass;
    static Class descriptionImplClass;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (securityRoleClass == null) ? (securityRoleClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SecurityRole"))
                : securityRoleClass;
    }

    public Description getDescription() {
        return _Description;
    }

    public void setDescription(Description value) {
        _Description = value;
    }

    public RoleName getRoleName() {
        return _RoleName;
    }

    public void setRoleName(RoleName value) {
        _RoleName = value;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    /**
     * Each call returns a fresh handler bound to this instance, so the fields it sets land on this
     * object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new SecurityRoleImpl.Unmarshaller(context);
    }

    /**
     * The order of passes matters: namespace URIs must be collected before endNamespaceDecls, and
     * attributes must all be written before endAttributes, or the serializer would emit them in
     * the wrong part of the start tag.
     */
    public void serializeElementBody(XMLSerializer context) throws SAXException {
        context.startElement("", "security-role");
        // With len fixed at 1, each loop below runs once when the description is set and not at
        // all when it is null.
        int len = 1;
        for (int i = 0; (i < len) && (_Description != null); i++) {
            context.childAsURIs(((JAXBObject) _Description));
        }
        context.childAsURIs(((JAXBObject) _RoleName));
        context.endNamespaceDecls();
        // The ID attribute is written only when an ID was set; a conversion failure in onID or
        // text is passed to Util rather than thrown from here.
        if (_Id != null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        for (int i = 0; (i < len) && (_Description != null); i++) {
            context.childAsAttributes(((JAXBObject) _Description));
        }
        context.childAsAttributes(((JAXBObject) _RoleName));
        context.endAttributes();
        // Body pass: description content comes before role-name content, matching the order the
        // unmarshaller accepts.
        for (int i = 0; (i < len) && (_Description != null); i++) {
            context.childAsElementBody(((JAXBObject) _Description));
        }
        context.childAsElementBody(((JAXBObject) _RoleName));
        context.endElement();
    }

    /**
     * Both of these methods are empty, so this object adds nothing when a parent asks only for its
     * attributes or its URIs.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {
    }

    /**
     * Emits the same start, attribute, body and end sequence as serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer context) throws SAXException {
        context.startElement("", "security-role");
        int len = 1;
        for (int i = 0; (i < len) && (_Description != null); i++) {
            context.childAsURIs(((JAXBObject) _Description));
        }
        context.childAsURIs(((JAXBObject) _RoleName));
        context.endNamespaceDecls();
        if (_Id != null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        for (int i = 0; (i < len) && (_Description != null); i++) {
            context.childAsAttributes(((JAXBObject) _Description));
        }
        context.childAsAttributes(((JAXBObject) _RoleName));
        context.endAttributes();
        for (int i = 0; (i < len) && (_Description != null); i++) {
            context.childAsElementBody(((JAXBObject) _Description));
        }
        context.childAsElementBody(((JAXBObject) _RoleName));
        context.endElement();
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
    }

    /**
     * Returns the same field as getId and is used where the runtime needs this object's
     * identifier.
     */
    public String ____jaxb____getId() {
        return _Id;
    }

    public Class getPrimaryInterface() {
        return (securityRoleClass == null) ? (securityRoleClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SecurityRole"))
                : securityRoleClass;
    }

    /**
     * Only the first call deserializes the grammar; each call still wraps that shared grammar in a
     * new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
     * such as the lazy caches need no try block.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // State machine that reads a security-role element; a state change may re-dispatch the same event.
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "--------");
        }

        /**
         * Lets a caller resume parsing partway through by starting at a given state instead of the
         * default one.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return SecurityRoleImpl.this;
        }

        /**
         * Traced for a security-role element holding only role-name: the security-role start at
         * state 0 moves to 1; the role-name start at 1 finds no ID attribute and moves to 4, at 4
         * it is not description and moves to 5, and at 5 it spawns the role-name child, which
         * hands control back at state 6.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
            int attIdx;
            while (true) {
                switch (state) {
                case 0:
                    if (("security-role" == ___local) && ("" == ___uri)) {
                        // The pushed attributes stay visible to getAttribute in state 1 until the
                        // matching leaveElement pops them in state 6.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return;
                    }
                    break;
                case 1:
                    // Looks up and consumes the ID attribute from the pushed set; whether it is
                    // found or not, the loop continues into state 4 with the same event.
                    attIdx = context.getAttribute("", "");
                    if (attIdx >= 0) {
                        String v = context.eatAttribute(attIdx);
                        eatText0(v);
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                // Description is optional: a description start spawns a child that returns at
                // state 5, and any other element skips straight to state 5 and is checked again.
                case 4:
                    if (("description" == ___local) && ("" == ___uri)) {
                        _Description = ((DescriptionImpl) spawnChildFromEnterElement(((descriptionImplClass == null) ? (descriptionImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DescriptionImpl"))
                                : descriptionImplClass), 5, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    state = 5;
                    continue;
                // Role-name is required here; any other element falls through to the base handler.
                case 5:
                    if (("role-name" == ___local) && ("" == ___uri)) {
                        _RoleName = ((RoleNameImpl) spawnChildFromEnterElement(((roleNameImplClass == null) ? (roleNameImplClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RoleNameImpl"))
                                : roleNameImplClass), 6, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    break;
                // At state 7 the element is complete, so every later event is handed back to the
                // parent handler.
                case 7:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                default:
                    break;
                }
                // Reached when no state accepts the event; the base class decides what to do with
                // it.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        /**
         * The ID value is registered in the context's ID table and the returned string is stored;
         * a failure goes to handleParseConversionException instead of propagating.
         */
        private void eatText0(String value) throws SAXException {
            try {
                _Id = context.addToIdTable(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * States 1 and 4 have to advance here too, because an empty-bodied element can close
         * before any child start event moves them forward.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
            int attIdx;
            while (true) {
                switch (state) {
                case 1:
                    attIdx = context.getAttribute("", "");
                    if (attIdx >= 0) {
                        String v = context.eatAttribute(attIdx);
                        eatText0(v);
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                case 4:
                    state = 5;
                    continue;
                // Only the closing security-role tag ends this element; the attributes pushed in
                // state 0 are popped here so the parent's set is current again.
                case 6:
                    if (("security-role" == ___local) && ("" == ___uri)) {
                        context.popAttributes();
                        state = 7;
                        return;
                    }
                    break;
                case 7:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                default:
                    break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * This method and leaveAttribute and handleText handle an ID delivered as an attribute
         * event: a matching enterAttribute in state 1 moves to 2, handleText in state 2 stores the
         * value and moves to 3, and leaveAttribute in state 3 moves to 4.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            while (true) {
                switch (state) {
                case 1:
                    if (("" == ___local) && ("" == ___uri)) {
                        state = 2;
                        return;
                    }
                    // Any other attribute means the ID is absent, so the machine advances and
                    // retries the same event.
                    state = 4;
                    continue;
                case 4:
                    state = 5;
                    continue;
                case 7:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return;
                }
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            int attIdx;
            while (true) {
                switch (state) {
                case 1:
                    attIdx = context.getAttribute("", "");
                    if (attIdx >= 0) {
                        String v = context.eatAttribute(attIdx);
                        eatText0(v);
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                case 3:
                    if (("" == ___local) && ("" == ___uri)) {
                        state = 4;
                        return;
                    }
                    break;
                case 4:
                    state = 5;
                    continue;
                case 7:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                default:
                    break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * Text that arrives in a state with no case (such as 0, 5 or 6) returns without effect, so
         * it is dropped.
         */
        public void handleText(String value) throws SAXException {
            try {
                int attIdx;
                while (true) {
                    switch (state) {
                    case 1:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    // The text is the ID attribute's value, so it is stored exactly as it is read
                    // from the ID table.
                    case 2:
                        eatText0(value);
                        state = 3;
                        return;
                    case 4:
                        state = 5;
                        continue;
                    case 7:
                        revertToParentFromText(value);
                        return;
                    default:
                        return;
                    }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
