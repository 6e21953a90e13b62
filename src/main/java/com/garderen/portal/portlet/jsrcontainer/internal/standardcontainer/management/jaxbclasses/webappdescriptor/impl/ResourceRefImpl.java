/*
 * Holds one resource-ref entry of a web application descriptor as five child objects plus an
 * identifier string, and converts it to and from XML. Serialization in serializeElementBody walks
 * the children in a fixed order through an XMLSerializer: first namespace URIs, then attributes,
 * then element bodies. Reading is done by the inner Unmarshaller, a state machine that writes
 * straight into the enclosing object's fields as SAX-style events arrive. Setters and getters just
 * assign and return the fields, with no checks.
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
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResAuth;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResRefName;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResSharingScope;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceRef;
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

public class ResourceRefImpl implements ResourceRef, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

    /**
     * The three children res-ref-name, res-type and res-auth are written without null checks
     * during serialization, so they should be set before an instance is serialized; description
     * and sharing scope may stay null.
     */
    protected ResType _ResType;
    protected Description _Description;
    protected ResAuth _ResAuth;
    protected ResSharingScope _ResSharingScope;
    protected ResRefName _ResRefName;
    /**
     * Set by the unmarshaller through context.addToIdTable and written back through context.onID,
     * so it takes part in the context's identifier handling rather than being plain text.
     */
    protected String _Id;
    public static final Class version = (JAXBVersion.class);
    /**
     * Shared by every instance and filled on the first createRawValidator call, then reused.
     */
    private static Grammar schemaFragment;
    /**
     * Returns the same interface class as getPrimaryInterface.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (ResourceRef.class);
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    /**
     * Paired with the namespace above; these are the same local name and namespace that the
     * Unmarshaller checks in state 0 and state 9.
     */
    public String ____jaxb_ri____getLocalName() {
        return "resource-ref";
    }

    public ResType getResType() {
        return _ResType;
    }

    public void setResType(ResType value) {
        _ResType = value;
    }

    public Description getDescription() {
        return _Description;
    }

    public void setDescription(Description value) {
        _Description = value;
    }

    public ResAuth getResAuth() {
        return _ResAuth;
    }

    public void setResAuth(ResAuth value) {
        _ResAuth = value;
    }

    public ResSharingScope getResSharingScope() {
        return _ResSharingScope;
    }

    public void setResSharingScope(ResSharingScope value) {
        _ResSharingScope = value;
    }

    public ResRefName getResRefName() {
        return _ResRefName;
    }

    public void setResRefName(ResRefName value) {
        _ResRefName = value;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    /**
     * Each call builds a new Unmarshaller bound to this instance, so parsed values land in this
     * object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ResourceRefImpl.Unmarshaller(context);
    }

    /**
     * Emits the whole element in the serializer's required order: every child's namespace URIs,
     * then endNamespaceDecls, then attributes including the identifier, then endAttributes, then
     * every child's body, then endElement. Moving a call across one of these end markers would
     * break that sequence.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "resource-ref");
        // Optional children are skipped in all three passes when null; the required ones are
        // passed on as is.
        if (_Description != null) context.childAsURIs(((JAXBObject) _Description));
        context.childAsURIs(((JAXBObject) _ResRefName));
        context.childAsURIs(((JAXBObject) _ResType));
        context.childAsURIs(((JAXBObject) _ResAuth));
        if (_ResSharingScope != null) context.childAsURIs(((JAXBObject) _ResSharingScope));
        context.endNamespaceDecls();
        // No attribute is written when the identifier is null.
        String ____jaxb_attValue = _Id;
        if (____jaxb_attValue!= null) {
            context.startAttribute("", "");
            try {
                // onID is handed this object together with the value; a failure in that conversion
                // is reported through Util.handlePrintConversionException and does not escape, and
                // endAttribute still runs afterwards.
                context.text(context.onID(this, ____jaxb_attValue));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Description != null) context.childAsAttributes(((JAXBObject) _Description));
        context.childAsAttributes(((JAXBObject) _ResRefName));
        context.childAsAttributes(((JAXBObject) _ResType));
        context.childAsAttributes(((JAXBObject) _ResAuth));
        if (_ResSharingScope != null) context.childAsAttributes(((JAXBObject) _ResSharingScope));
        context.endAttributes();
        // Body order is description, res-ref-name, res-type, res-auth, res-sharing-scope, which is
        // the same order the Unmarshaller accepts.
        if (_Description != null) context.childAsElementBody(((JAXBObject) _Description));
        context.childAsElementBody(((JAXBObject) _ResRefName));
        context.childAsElementBody(((JAXBObject) _ResType));
        context.childAsElementBody(((JAXBObject) _ResAuth));
        if (_ResSharingScope != null) context.childAsElementBody(((JAXBObject) _ResSharingScope));
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Emits the same complete element, step for step, as serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "resource-ref");
        if (_Description != null) context.childAsURIs(((JAXBObject) _Description));
        context.childAsURIs(((JAXBObject) _ResRefName));
        context.childAsURIs(((JAXBObject) _ResType));
        context.childAsURIs(((JAXBObject) _ResAuth));
        if (_ResSharingScope != null) context.childAsURIs(((JAXBObject) _ResSharingScope));
        context.endNamespaceDecls();
        String ____jaxb_attValue = _Id;
        if (____jaxb_attValue!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, ____jaxb_attValue));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_Description != null) context.childAsAttributes(((JAXBObject) _Description));
        context.childAsAttributes(((JAXBObject) _ResRefName));
        context.childAsAttributes(((JAXBObject) _ResType));
        context.childAsAttributes(((JAXBObject) _ResAuth));
        if (_ResSharingScope != null) context.childAsAttributes(((JAXBObject) _ResSharingScope));
        context.endAttributes();
        if (_Description != null) context.childAsElementBody(((JAXBObject) _Description));
        context.childAsElementBody(((JAXBObject) _ResRefName));
        context.childAsElementBody(((JAXBObject) _ResType));
        context.childAsElementBody(((JAXBObject) _ResAuth));
        if (_ResSharingScope != null) context.childAsElementBody(((JAXBObject) _ResSharingScope));
        context.endElement();
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public String ____jaxb____getId() {
        return _Id;
    }

    public Class getPrimaryInterface() {
        return (ResourceRef.class);
    }

    /**
     * Deserializes the schema fragment only once, while the static field is still null; each call
     * still returns a new REDocumentDeclaration built over the cached grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((
                ""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * State machine reading a resource-ref element: id attribute, optional description,
     * res-ref-name, res-type, res-auth and optional res-sharing-scope.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-----------");
        }

        /**
         * Lets a handler start partway through the machine instead of in state 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            this.state = startState;
        }

        /**
         * The enclosing instance, which is the object whose fields this machine fills.
         */
        public Object owner() {
            return ResourceRefImpl.this;
        }

        /**
         * The states run 0 (before the element), 1 (attributes pushed), 2 and 3 (inside the
         * identifier attribute), 4 (description optional), then 5, 6 and 7 (required res-ref-name,
         * res-type and res-auth), 8 (sharing scope optional), 9 (waiting for the close tag) and 10
         * (done). Each "continue outer" sends the same event again under the new state.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (this.state) {
                    case  0:
                        if (("resource-ref" == ___local)&&("" == ___uri)) {
                            // The element's attributes are pushed here and popped when the element
                            // closes in state 9, so both must happen for the context to stay
                            // balanced.
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break outer;
                    // Passing 6 along with the child class ties the child to the state that
                    // expects res-type next; the handler itself returns without changing its state
                    // here.
                    case  5:
                        if (("res-ref-name" == ___local)&&("" == ___uri)) {
                            _ResRefName = ((ResRefNameImpl) spawnChildFromEnterElement((ResRefNameImpl.class), 6, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break outer;
                    case  8:
                        // Sharing scope is optional. Any other start tag moves to state 9 and is
                        // tried again there; since state 9 has no case in this method, it then
                        // goes to the base handler.
                        if (("res-sharing-scope" == ___local)&&("" == ___uri)) {
                            _ResSharingScope = ((ResSharingScopeImpl) spawnChildFromEnterElement((ResSharingScopeImpl.class), 9, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        state = 9;
                        continue outer;
                    case  7:
                        if (("res-auth" == ___local)&&("" == ___uri)) {
                            _ResAuth = ((ResAuthImpl) spawnChildFromEnterElement((ResAuthImpl.class), 8, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break outer;
                    case  6:
                        if (("res-type" == ___local)&&("" == ___uri)) {
                            _ResType = ((ResTypeImpl) spawnChildFromEnterElement((ResTypeImpl.class), 7, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break outer;
                    case  4:
                        // For example, in state 4 a res-ref-name start tag does not match, so the
                        // state becomes 5 and the loop runs again, and that case spawns the
                        // res-ref-name child.
                        if (("description" == ___local)&&("" == ___uri)) {
                            _Description = ((DescriptionImpl) spawnChildFromEnterElement((DescriptionImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        state = 5;
                        continue outer;
                    case  1:
                        // If the identifier attribute is among the pushed attributes, it is
                        // consumed and stored at once. Either way the machine moves to 4, so the
                        // attribute is optional.
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue outer;
                        }
                        state = 4;
                        continue outer;
                    // Once the element has been closed, every event is given back to the parent
                    // handler.
                    case  10:
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    default:
                        break outer;
                }
            }
            // Reached only when no case accepted the event.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Stores the converted identifier; a conversion failure goes to
         * handleParseConversionException instead of being thrown.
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
         * Only state 9 accepts the close of resource-ref. States 8 and 4 step forward past their
         * optional child, and state 1 first takes up any pending identifier.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (this.state) {
                    case  9:
                        if (("resource-ref" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 10;
                            return ;
                        }
                        break outer;
                    // A resource-ref that ends without res-sharing-scope still closes correctly
                    // through this step.
                    case  8:
                        state = 9;
                        continue outer;
                    // From here the state becomes 5, which has no case in this method, so a close
                    // right after the description or identifier goes to the base handler.
                    case  4:
                        state = 5;
                        continue outer;
                    case  1:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue outer;
                        }
                        state = 4;
                        continue outer;
                    case  10:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    default:
                        break outer;
                }
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Only state 1 accepts an attribute event, and only for the identifier's name, which moves
         * the machine to 2 so that handleText can read its value. Any other attribute moves the
         * machine to state 4 and is tried again there.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            outer:
            while (true) {
                switch (this.state) {
                    case  8:
                        state = 9;
                        continue outer;
                    case  4:
                        state = 5;
                        continue outer;
                    case  1:
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        }
                        state = 4;
                        continue outer;
                    case  10:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break outer;
                }
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * State 3 closes the identifier attribute and goes on to 4. The skip steps for states 8, 4
         * and 1 mirror those in the other event methods.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (this.state) {
                    case  8:
                        state = 9;
                        continue outer;
                    case  4:
                        state = 5;
                        continue outer;
                    case  3:
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break outer;
                    case  1:
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue outer;
                        }
                        state = 4;
                        continue outer;
                    case  10:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break outer;
                }
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * In state 2 the text is the identifier's value. Text that arrives in any state without a
         * case below returns at default and is ignored.
         */
        public void handleText(String value)
            throws SAXException
        {
            int attIdx;
            try {
                while (true) {
                    switch (this.state) {
                        case  8:
                            state = 9;
                            continue;
                        case  4:
                            state = 5;
                            continue;
                        case  2:
                            eatText0(value);
                            state = 3;
                            return ;
                        case  1:
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                String v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 4;
                                continue;
                            }
                            state = 4;
                            continue;
                        case  10:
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
