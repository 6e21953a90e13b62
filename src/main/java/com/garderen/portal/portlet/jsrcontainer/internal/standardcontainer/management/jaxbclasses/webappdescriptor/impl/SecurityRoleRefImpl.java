/*
 * Holds the content of a security-role-ref element: an optional description, a role name, an
 * optional role link and an ID string, which the runtime reads and writes through the getters and
 * setters. Serialization writes the element in fixed passes inside one start/end pair. First come
 * the children's namespace URIs, then the ID attribute and the children's attributes, then the
 * children's bodies. The inner Unmarshaller is a state machine fed by parser events that writes
 * straight into the outer instance's fields and spawns child handlers for nested elements. The
 * validator grammar is built lazily and cached in a static field shared by all instances.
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
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.RoleLink;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.RoleName;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.SecurityRoleRef;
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

public class SecurityRoleRefImpl implements SecurityRoleRef, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

    /**
     * Optional child; the serializer and unmarshaller both treat null as "element absent".
     */
    protected Description _Description;
    protected RoleLink _RoleLink;
    /**
     * Written by the serializer without a null check, matching the unmarshaller, where state 5
     * offers no path that skips role-name.
     */
    protected RoleName _RoleName;
    /**
     * Set by eatText0 from the ID table, so the stored string is whatever addToIdTable returned,
     * not necessarily the raw text.
     */
    protected String _Id;
    public final static Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);

    /**
     * Namespace and local name reported to the runtime; the same pair is tested in the
     * unmarshaller's states 0 and 7 and written by startElement.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "security-role-ref";
    }

    private static final Class PRIMARY_INTERFACE_CLASS() {
        return (SecurityRoleRef.class);
    }

    public Description getDescription() {
        return _Description;
    }

    /**
     * No validation here; null is accepted and simply makes the serializer skip the description.
     */
    public void setDescription(Description value) {
        _Description = value;
    }

    public RoleLink getRoleLink() {
        return _RoleLink;
    }

    public void setRoleLink(RoleLink value) {
        _RoleLink = value;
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

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "security-role-ref");
        // Acts as an if: i starts at 1, so the body runs once when _Description is non-null, then
        // i becomes 0 and the test fails.
        for (int i = 1; (i>0)&&(_Description!= null); i--) {
            context.childAsURIs(((JAXBObject) _Description));
        }
        context.childAsURIs(((JAXBObject) _RoleName));
        for (int i = 1; (i>0)&&(_RoleLink!= null); i--) {
            context.childAsURIs(((JAXBObject) _RoleLink));
        }
        // Ends the namespace pass; any attribute may only be written after all children have
        // declared their URIs.
        context.endNamespaceDecls();
        // The ID attribute is written only when set; onID registers this object under the ID, and
        // a conversion failure goes to Util.handlePrintConversionException rather than escaping.
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Second pass: children contribute attributes to this start tag before endAttributes
        // closes it.
        for (int i = 1; (i>0)&&(_Description!= null); i--) {
            context.childAsAttributes(((JAXBObject) _Description));
        }
        context.childAsAttributes(((JAXBObject) _RoleName));
        for (int i = 1; (i>0)&&(_RoleLink!= null); i--) {
            context.childAsAttributes(((JAXBObject) _RoleLink));
        }
        context.endAttributes();
        // Third pass: child bodies in schema order, description, role-name, then role-link, which
        // is the order the unmarshaller accepts.
        for (int i = 1; (i>0)&&(_Description!= null); i--) {
            context.childAsElementBody(((JAXBObject) _Description));
        }
        context.childAsElementBody(((JAXBObject) _RoleName));
        for (int i = 1; (i>0)&&(_RoleLink!= null); i--) {
            context.childAsElementBody(((JAXBObject) _RoleLink));
        }
        context.endElement();
    }

    /**
     * Empty because this element adds nothing to an enclosing start tag; its own ID is written
     * inside serializeElementBody.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Writes the complete element, identical to serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "security-role-ref");
        for (int i = 1; (i>0)&&(_Description!= null); i--) {
            context.childAsURIs(((JAXBObject) _Description));
        }
        context.childAsURIs(((JAXBObject) _RoleName));
        for (int i = 1; (i>0)&&(_RoleLink!= null); i--) {
            context.childAsURIs(((JAXBObject) _RoleLink));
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
        for (int i = 1; (i>0)&&(_Description!= null); i--) {
            context.childAsAttributes(((JAXBObject) _Description));
        }
        context.childAsAttributes(((JAXBObject) _RoleName));
        for (int i = 1; (i>0)&&(_RoleLink!= null); i--) {
            context.childAsAttributes(((JAXBObject) _RoleLink));
        }
        context.endAttributes();
        for (int i = 1; (i>0)&&(_Description!= null); i--) {
            context.childAsElementBody(((JAXBObject) _Description));
        }
        context.childAsElementBody(((JAXBObject) _RoleName));
        for (int i = 1; (i>0)&&(_RoleLink!= null); i--) {
            context.childAsElementBody(((JAXBObject) _RoleLink));
        }
        context.endElement();
    }

    /**
     * Empty because child namespace declarations are emitted inside serializeElementBody's first
     * pass.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Returns the same _Id as getId for the runtime's ID handling.
     */
    public String ____jaxb____getId() {
        return _Id;
    }

    public Class getPrimaryInterface() {
        return (SecurityRoleRef.class);
    }

    /**
     * Shared by every instance once created by createRawValidator.
     */
    private static Grammar schemaFragment;

    /**
     * The first call deserializes the grammar and caches it; each call then wraps the cached
     * grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    // State machine that fills this object from SAX events
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * Used by createUnmarshaller; the string argument is passed to the base handler unchanged.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "---------");
        }

        /**
         * Set after the delegating constructor runs, so startState overrides whatever state the
         * base left.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            this.state = startState;
        }

        /**
         * The runtime receives the outer instance as the unmarshalled result.
         */
        public Object owner() {
            return SecurityRoleRefImpl.this;
        }

        /**
         * Each continue re-dispatches the same event after a state change, so optional parts are
         * skipped without consuming it. Example: start tag, then role-name with no description:
         * state 1 finds no ID and moves to 4, 4 sees no description and moves to 5, 5 spawns the
         * role-name child. A break hands the event to the base class as unexpected.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            while (true) {
                switch (this.state) {
                    case  0 :
                        // Compares by reference, so it matches only when the runtime passes the
                        // same String instances as these literals.
                        if (("security-role-ref" == ___local)&&("" == ___uri)) {
                            // Makes the start tag's attributes available to the state-1 lookup;
                            // popped again at the matching end tag.
                            context.pushAttributes(__atts, false);
                            this.state = 1;
                            return ;
                        }
                        break;
                    case  1 :
                        {
                            // Every handler that can meet state 1 runs this same step: consume the
                            // ID attribute if present, then go to 4. eatAttribute removes it so it
                            // is not read twice.
                            int idx = context.getAttribute("", "");
                            if (idx >= 0) {
                                String v = context.eatAttribute(idx);
                                eatText0(v);
                                this.state = 4;
                                continue;
                            } else {
                                this.state = 4;
                                continue;
                            }
                        }
                    case  4 :
                        if (("description" == ___local)&&("" == ___uri)) {
                            // The description child's handler takes over the following events; 5
                            // is the state this handler resumes in when that child finishes.
                            _Description = ((DescriptionImpl) spawnChildFromEnterElement((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DescriptionImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        // No description here, so the event is retried as a possible role-name.
                        this.state = 5;
                        continue;
                    case  5 :
                        if (("role-name" == ___local)&&("" == ___uri)) {
                            _RoleName = ((RoleNameImpl) spawnChildFromEnterElement((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RoleNameImpl.class), 6, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        // Without role-name there is no skip path, so the base class reports the
                        // element.
                        break;
                    case  6 :
                        if (("role-link" == ___local)&&("" == ___uri)) {
                            _RoleLink = ((RoleLinkImpl) spawnChildFromEnterElement((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RoleLinkImpl.class), 7, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        // Role link is optional; skipping to 7 lets the event be checked against
                        // the closing tag logic.
                        this.state = 7;
                        continue;
                    // After this element's own end tag, any further event belongs to the parent
                    // handler.
                    case  8 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    default:
                        break;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Registers the value in the ID table and keeps the returned string; conversion errors go
         * to handleParseConversionException.
         */
        private void eatText0(String value)
            throws SAXException
        {
            try {
                _Id = context.addToIdTable(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * States 4 and 6 pass through because their optional children may be absent; state 5 is
         * missing, so an end tag before any role-name falls to the base class. Example: after a
         * role-name child returns, the state is 6; the closing tag moves it to 7, matches, pops
         * attributes and reaches 8.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (this.state) {
                    case  1 :
                        {
                            int idx = context.getAttribute("", "");
                            if (idx >= 0) {
                                String v = context.eatAttribute(idx);
                                eatText0(v);
                                this.state = 4;
                                continue;
                            } else {
                                this.state = 4;
                                continue;
                            }
                        }
                    case  4 :
                        this.state = 5;
                        continue;
                    case  6 :
                        this.state = 7;
                        continue;
                    case  7 :
                        if (("security-role-ref" == ___local)&&("" == ___uri)) {
                            // Pairs with pushAttributes in state 0.
                            context.popAttributes();
                            this.state = 8;
                            return ;
                        }
                        break;
                    case  8 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * In state 1, the matching attribute moves to 2 so handleText reads its value; any other
         * attribute makes the handler skip ahead and re-dispatch.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (this.state) {
                    case  1 :
                        if (("" == ___local)&&("" == ___uri)) {
                            this.state = 2;
                            return ;
                        }
                        this.state = 4;
                        continue;
                    case  4 :
                        this.state = 5;
                        continue;
                    case  6 :
                        this.state = 7;
                        continue;
                    case  8 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (this.state) {
                    case  1 :
                        {
                            int idx = context.getAttribute("", "");
                            if (idx >= 0) {
                                String v = context.eatAttribute(idx);
                                eatText0(v);
                                this.state = 4;
                                continue;
                            } else {
                                this.state = 4;
                                continue;
                            }
                        }
                    // Closes the ID attribute read through states 2 and 3 and resumes at the
                    // description check.
                    case  3 :
                        if (("" == ___local)&&("" == ___uri)) {
                            this.state = 4;
                            return ;
                        }
                        break;
                    case  4 :
                        this.state = 5;
                        continue;
                    case  6 :
                        this.state = 7;
                        continue;
                    case  8 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * State 2 stores the attribute text as the ID and moves to 3; text in states not listed is
         * ignored by the default return, and runtime exceptions go to
         * handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                while (true) {
                    switch (this.state) {
                        case  1 :
                            {
                                int idx = context.getAttribute("", "");
                                if (idx >= 0) {
                                    String v = context.eatAttribute(idx);
                                    eatText0(v);
                                    this.state = 4;
                                    continue;
                                } else {
                                    this.state = 4;
                                    continue;
                                }
                            }
                        case  2 :
                            eatText0(value);
                            this.state = 3;
                            return ;
                        case  4 :
                            this.state = 5;
                            continue;
                        case  6 :
                            this.state = 7;
                            continue;
                        case  8 :
                            revertToParentFromText(value);
                            return ;
                        default:
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
