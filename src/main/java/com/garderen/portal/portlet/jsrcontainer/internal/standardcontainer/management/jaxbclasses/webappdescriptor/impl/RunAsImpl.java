/*
 * Holds a run-as entry of a web application descriptor, made of an optional description, a role
 * name and an optional id, and converts it to and from XML through the JAXB runtime classes.
 * Serialization visits the fields in the serializer's fixed phase order: namespace URIs first,
 * then attributes, then element bodies. Unmarshalling goes through the inner Unmarshaller. It is a
 * state machine driven by SAX-style enter, leave and text callbacks, and it fills the enclosing
 * object's fields as events arrive. It hands each child element to that element's own
 * implementation class. The id is registered with the context's id table when read and passed
 * through onID when written.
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
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.RunAs;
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
 * Implements RunAs together with the runtime hooks for marshalling, unmarshalling, identity and
 * validation. The three fields are written directly by both the setters and the inner
 * Unmarshaller.
 */
public class RunAsImpl
    implements RunAs, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject
{

    /**
     * Optional child; when null, every serialization pass skips it.
     */
    protected Description _Description;
    /**
     * Unlike _Description, it is handed to each serialization pass without a null check.
     */
    protected RoleName _RoleName;
    /**
     * Optional id. When null, no id attribute is written; when read, the value first goes through
     * the context's id table.
     */
    protected String _Id;
    public final static Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);
    /**
     * Shared by all instances through createRawValidator and null until its first call.
     */
    private static Grammar schemaFragment;
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (RunAs.class);
    }

    /**
     * Together with the local name below, names the element the runtime maps to this class: run-as
     * in the empty namespace, the same name the serializer writes and the Unmarshaller accepts.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "run-as";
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
     * Each call returns a new handler whose events fill this instance's fields rather than a new
     * object's.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new RunAsImpl.Unmarshaller(context);
    }

    /**
     * Writes the complete run-as element. The serializer needs its phases in order: every child's
     * namespace URIs before endNamespaceDecls, all attributes before endAttributes, and only then
     * the bodies, so each child is visited three times.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "run-as");
        // The body runs exactly once, because i starts at 1 and drops to 0; the j and k loops
        // below work the same way.
        for (int i = 1; i > 0; --i) {
            if (this._Description!= null) {
                context.childAsURIs(((JAXBObject) this._Description));
            }
        }
        // The role name's URIs are collected after the description's, matching their order in the
        // body.
        context.childAsURIs(((JAXBObject) this._RoleName));
        context.endNamespaceDecls();
        // A null id writes no attribute. Otherwise onID receives this object and the id, and its
        // result becomes the attribute text.
        if (this._Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, this._Id));
            } catch (Exception e) {
                // A conversion failure is reported through Util with this object as its source
                // instead of propagating from here.
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        for (int j = 1; j > 0; --j) {
            if (this._Description!= null) {
                context.childAsAttributes(((JAXBObject) this._Description));
            }
        }
        context.childAsAttributes(((JAXBObject) this._RoleName));
        // Closes the attribute phase; from here on only element content may be written.
        context.endAttributes();
        for (int k = 1; k > 0; --k) {
            if (this._Description!= null) {
                context.childAsElementBody(((JAXBObject) this._Description));
            }
        }
        // Body order is description, then role-name, the same order the Unmarshaller expects in
        // states 4 and 5.
        context.childAsElementBody(((JAXBObject) this._RoleName));
        context.endElement();
    }

    /**
     * Adds nothing when this object is used as a child; the id attribute is written inside the
     * element body methods.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Emits the same complete element, start tag through end tag, as serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "run-as");
        for (int i = 1; i > 0; --i) {
            if (this._Description!= null) {
                context.childAsURIs(((JAXBObject) this._Description));
            }
        }
        context.childAsURIs(((JAXBObject) this._RoleName));
        context.endNamespaceDecls();
        if (this._Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, this._Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        for (int j = 1; j > 0; --j) {
            if (this._Description!= null) {
                context.childAsAttributes(((JAXBObject) this._Description));
            }
        }
        context.childAsAttributes(((JAXBObject) this._RoleName));
        context.endAttributes();
        for (int k = 1; k > 0; --k) {
            if (this._Description!= null) {
                context.childAsElementBody(((JAXBObject) this._Description));
            }
        }
        context.childAsElementBody(((JAXBObject) this._RoleName));
        context.endElement();
    }

    /**
     * Declares no namespace URIs of its own when used as a child.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Returns the same value as getId, for the marshaller's identity handling.
     */
    public String ____jaxb____getId() {
        return _Id;
    }

    public Class getPrimaryInterface() {
        return (RunAs.class);
    }

    /**
     * The grammar is deserialized on the first call and kept in the static field, but each call
     * still wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Walks the event stream for one run-as element through numbered states. State 0 waits for the
     * start tag. State 1 has the attributes pushed and looks for the id. States 2 and 3 are inside
     * the id attribute, before and after its text. State 4 may take a description and state 5
     * requires a role-name. State 6 waits for the end tag, and state 7 passes any further event
     * back to the parent handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "--------");
        }

        /**
         * Runs the one-argument constructor, then overrides its state with startState.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the outer instance, the object whose fields this handler fills.
         */
        public Object owner() {
            return RunAsImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    // Attributes are pushed here so that state 1 can look up the id among them.
                    case  0 :
                        if ((("run-as" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break;
                    // The id is looked up and consumed if present. Either way control moves to
                    // state 4 with the same event, which makes the id optional.
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            final String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue outer;
                        }
                        state = 4;
                        continue outer;
                    // Any element other than description moves to state 5 and is re-examined there
                    // as a possible role-name, so the description is optional.
                    case  4 :
                        if ((("description" == ___local)&&("" == ___uri))) {
                            // The child handler takes over and this handler resumes in state 5, so
                            // a second description is not accepted.
                            _Description = ((DescriptionImpl) spawnChildFromEnterElement((DescriptionImpl.class),5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        state = 5;
                        continue outer;
                    case  5 :
                        if ((("role-name" == ___local)&&("" == ___uri))) {
                            // Resumes in state 6 after the role-name child, where only the run-as
                            // end tag is accepted.
                            _RoleName = ((RoleNameImpl) spawnChildFromEnterElement((RoleNameImpl.class),6, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        // Unmatched events leave the switch and go to super.enterElement.
                        break;
                    case  7 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            }
        }

        /**
         * Registers the value with the context's id table and stores the string it returns.
         * Conversion errors go to handleParseConversionException instead of being thrown from
         * here.
         */
        private void eatText0(final String value)
            throws SAXException
        {
            try {
                _Id = context.addToIdTable(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * States 1 and 4 fall through as in enterElement, so an end tag still advances past the
         * optional id and description to where it can be matched.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  6 :
                        if ((("run-as" == ___local)&&("" == ___uri))) {
                            // Pops the attributes pushed on entry, which keeps the context's
                            // attribute stack balanced, then marks the element finished.
                            context.popAttributes();
                            state = 7;
                            return ;
                        }
                        break;
                    case  7 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            final String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue outer;
                        }
                        state = 4;
                        continue outer;
                    // For example, a run-as end tag arriving in state 4 steps to 5, matches no
                    // case there and reaches super.leaveElement, because a role-name is required.
                    case  4 :
                        state = 5;
                        continue outer;
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * In state 1, only the id attribute moves to state 2 to await its text. Any other
         * attribute skips ahead through states 4 and 5 and then reaches super.enterAttribute.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  1 :
                        if ((("" == ___local)&&("" == ___uri))) {
                            state = 2;
                            return ;
                        }
                        state = 4;
                        continue;
                    case  4 :
                        state = 5;
                        continue;
                    case  7 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            // Reached after the break for every state without a case, including 5.
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    // State 3 means the id text has been eaten; the matching leaveAttribute
                    // returns to state 4 for the child elements.
                    case  3 :
                        if ((("" == ___local)&&("" == ___uri))) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  7 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            final String v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue outer;
                        }
                        state = 4;
                        continue outer;
                    case  4 :
                        state = 5;
                        continue outer;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        public void handleText(final String value)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                try {
                    switch (state) {
                        case  7 :
                            revertToParentFromText(value);
                            return ;
                        // Text in state 2 is the id attribute's value. After eating it, the
                        // handler waits in state 3 for leaveAttribute.
                        case  2 :
                            eatText0(value);
                            state = 3;
                            return ;
                        case  1 :
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                final String v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 4;
                                continue outer;
                            }
                            state = 4;
                            continue outer;
                        case  4 :
                            state = 5;
                            continue outer;
                    }
                } catch (RuntimeException e) {
                    handleUnexpectedTextException(value, e);
                }
                break;
            }
        }

    }

}
