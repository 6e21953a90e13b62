/*
 * Models one init-param entry of a web application descriptor as a JAXB-bound object holding a
 * parameter name, a parameter value, an optional description and an optional id. Serialization
 * walks the children in three passes (namespace URIs, attributes, element bodies), always in the
 * order param-name, param-value, description. Unmarshalling runs through the inner Unmarshaller, a
 * numbered state machine driven by SAX-style events. It moves from state 0 (waiting for the start
 * tag) through the id attribute and the three child elements to state 8, where control returns to
 * the parent handler. Class references are resolved lazily by name and cached in static fields
 * shared by all instances.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Description;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.InitParam;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ParamName;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ParamValue;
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
 * Implements the generated InitParam interface plus the runtime contracts needed for marshalling,
 * unmarshalling, ID tracking and validation.
 */
public class InitParamImpl implements InitParam, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject,
        ValidatableObject {

    /**
     * Optional child. It is set by unmarshalling only if a description element follows
     * param-value, and it is serialized only when non-null.
     */
    protected Description _Description;
    /**
     * Required first child. Serialization casts it to JAXBObject without a null check, so it
     * should be set before marshalling.
     */
    protected ParamName _ParamName;
    /**
     * Required second child, with the same cast-before-use rule as _ParamName.
     */
    protected ParamValue _ParamValue;
    /**
     * Value registered in the unmarshalling context's ID table. When null, serialization writes no
     * id attribute.
     */
    protected String _Id;
    /**
     * Initializing this field forces the JAXBVersion class to load when InitParamImpl loads, and
     * fails with NoClassDefFoundError if it is absent. The conditional stores the result in
     * jaxbVersionClass so later lookups reuse it.
     */
    public final static Class version = (InitParamImpl.jaxbVersionClass == null) ? (InitParamImpl.jaxbVersionClass =
            InitParamImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion"))
            : InitParamImpl.jaxbVersionClass;

    /**
     * Reports the element's namespace as empty, matching the empty URI that the unmarshaller
     * requires for init-param.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    /**
     * Local element name used both here and in the startElement calls during serialization.
     */
    public String ____jaxb_ri____getLocalName() {
        return "init-param";
    }

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return ((InitParamImpl.initParamClass == null) ? (InitParamImpl.initParamClass =
                InitParamImpl
                        .classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.InitParam")) : InitParamImpl.initParamClass);
    }

    public Description getDescription() {
        return _Description;
    }

    public void setDescription(Description value) {
        _Description = value;
    }

    public ParamName getParamName() {
        return _ParamName;
    }

    public void setParamName(ParamName value) {
        _ParamName = value;
    }

    public ParamValue getParamValue() {
        return _ParamValue;
    }

    public void setParamValue(ParamValue value) {
        _ParamValue = value;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    /**
     * Each call returns a fresh state machine bound to this instance, so unmarshalled children are
     * stored into this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new InitParamImpl.Unmarshaller(context);
    }

    /**
     * Writes the full element in the order the serializer requires: start tag, namespace
     * declarations of all children, endNamespaceDecls, attributes, endAttributes, then child
     * bodies, then endElement. Reordering these phases would break the serializer's sequence.
     */
    public void serializeElementBody(XMLSerializer context) throws SAXException {
        context.startElement("", "init-param");
        // First pass lets each child declare the namespace URIs it needs before the declarations
        // are closed.
        context.childAsURIs(((JAXBObject) _ParamName));
        context.childAsURIs(((JAXBObject) _ParamValue));
        // The loop runs at most once: i starts at 1 and drops to 0 after one pass. It is skipped
        // entirely when _Description is null, so it acts as an optional-child guard.
        for (int i = (1); ((i > 0) && (_Description != null)); i--) {
            context.childAsURIs(((JAXBObject) _Description));
        }
        context.endNamespaceDecls();
        // The id attribute is emitted only when an id has been set.
        if (_Id != null) {
            context.startAttribute("", "");
            try {
                // onID lets the serializer record this object under its id before the text is
                // written.
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                // Conversion failures go to Util's handler instead of leaving the method, so
                // endAttribute below still runs.
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Children may contribute attributes to this element, so this pass must come before
        // endAttributes.
        context.childAsAttributes(((JAXBObject) _ParamName));
        context.childAsAttributes(((JAXBObject) _ParamValue));
        for (int i = (1); ((i > 0) && (_Description != null)); i--) {
            context.childAsAttributes(((JAXBObject) _Description));
        }
        context.endAttributes();
        // Child element content is written last, in the same name, value, description order the
        // unmarshaller expects.
        context.childAsElementBody(((JAXBObject) _ParamName));
        context.childAsElementBody(((JAXBObject) _ParamValue));
        for (int i = (1); ((i > 0) && (_Description != null)); i--) {
            context.childAsElementBody(((JAXBObject) _Description));
        }
        context.endElement();
    }

    /**
     * Intentionally empty: this element's attribute is written inside serializeElementBody.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {

    }

    /**
     * Emits exactly the same event sequence as serializeElementBody, including the start and end
     * tags.
     */
    public void serializeAttributeBody(XMLSerializer context) throws SAXException {
        context.startElement("", "init-param");
        context.childAsURIs(((JAXBObject) _ParamName));
        context.childAsURIs(((JAXBObject) _ParamValue));
        for (int i = (1); ((i > 0) && (_Description != null)); i--) {
            context.childAsURIs(((JAXBObject) _Description));
        }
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
        context.childAsAttributes(((JAXBObject) _ParamName));
        context.childAsAttributes(((JAXBObject) _ParamValue));
        for (int i = (1); ((i > 0) && (_Description != null)); i--) {
            context.childAsAttributes(((JAXBObject) _Description));
        }
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) _ParamName));
        context.childAsElementBody(((JAXBObject) _ParamValue));
        for (int i = (1); ((i > 0) && (_Description != null)); i--) {
            context.childAsElementBody(((JAXBObject) _Description));
        }
        context.endElement();
    }

    /**
     * Empty because namespace URIs are declared by the childAsURIs pass inside the body methods.
     */
    public void serializeURIs(XMLSerializer context) throws SAXException {

    }

    /**
     * Resolves the InitParam interface by name on first use and caches it in initParamClass for
     * later calls.
     */
    public Class getPrimaryInterface() {
        return ((InitParamImpl.initParamClass == null) ? (InitParamImpl.initParamClass =
                InitParamImpl
                        .classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.InitParam")) : InitParamImpl.initParamClass);
    }

    /**
     * Exposes the same value as getId to the runtime's identifier lookup.
     */
    public String ____jaxb____getId() {
        return _Id;
    }

    /**
     * Grammar deserialized on the first call to createRawValidator and then shared by all
     * instances.
     */
    private static Grammar schemaFragment;

    /**
     * Each call wraps the shared grammar in a new REDocumentDeclaration, so validators don't share
     * state.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer
                    .deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    // Loads a class by name, turning a missing class into a NoClassDefFoundError.
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Lazily resolved class references.
    static Class jaxbVersionClass;
    static Class initParamClass;
    static Class paramValueImplClass;
    static Class descriptionImplClass;
    static Class paramNameImplClass;

    /**
     * SAX-driven parser for one init-param element. The inherited state field records progress: 1
     * after the start tag, 2 and 3 inside the id attribute, 4, 5 and 6 awaiting param-name,
     * param-value and description, 7 awaiting the end tag, 8 finished.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "---------");
        }

        /**
         * Allows starting the machine at a given state instead of 0. The state is set after the
         * default constructor runs.
         */
        protected Unmarshaller(UnmarshallingContext context, int state) {
            this(context);
            this.state = state;
        }

        /**
         * Returns the enclosing InitParamImpl whose fields this handler fills.
         */
        public Object owner() {
            return (InitParamImpl.this);
        }

        /**
         * Each case either consumes the event and returns, or changes state and loops through
         * continue outer to re-dispatch the same event. Unmatched events fall to the base handler.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
            int attIdx;
            outer: while (true) {
                switch (this.state) {
                // Once the element is complete, any further start tag belongs to the parent, so
                // control is handed back.
                case (8):
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                // Names are compared with ==, which matches only when the incoming String is the
                // same instance as the literal.
                case (0):
                    if ("init-param" == ___local) {
                        if ("" == ___uri) {
                            // Saves the start tag's attributes so later states can look up and
                            // consume the id attribute. The matching popAttributes happens in
                            // leaveElement state 7.
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return;
                        }
                    }
                    break;
                // Description is optional. If the next element is not description, the state moves
                // to 7 and the event is re-dispatched there.
                case (6):
                    if ("description" == ___local) {
                        if ("" == ___uri) {
                            // Creates a child DescriptionImpl handler for the element and passes 7
                            // as the state to resume in after it finishes.
                            _Description =
                                    ((DescriptionImpl) spawnChildFromEnterElement(
                                            ((InitParamImpl.descriptionImplClass == null) ? (InitParamImpl.descriptionImplClass =
                                                    classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DescriptionImpl"))
                                                    : InitParamImpl.descriptionImplClass), 7, ___uri, ___local,
                                            ___qname, __atts));
                            return;
                        }
                    }
                    state = 7;
                    continue outer;
                // param-value must follow param-name. Any other element here breaks out to the
                // base handler.
                case (5):
                    if ("param-value" == ___local) {
                        if ("" == ___uri) {
                            // Hands control to a ParamValueImpl child with 6 as the state to
                            // resume in, so an optional description can follow.
                            _ParamValue =
                                    ((ParamValueImpl) spawnChildFromEnterElement(
                                            ((InitParamImpl.paramValueImplClass == null) ? (InitParamImpl.paramValueImplClass =
                                                    classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ParamValueImpl"))
                                                    : InitParamImpl.paramValueImplClass), 6, ___uri, ___local,
                                            ___qname, __atts));
                            return;
                        }
                    }
                    break;
                // The first event after the start tag checks for a pending id attribute. If one is
                // found, its value is stored through eatText0. Either way the state becomes 4 and
                // the event is replayed.
                case (1):
                    attIdx = context.getAttribute("", "");
                    if (attIdx >= 0) {
                        final String $value = context.eatAttribute(attIdx);
                        this.eatText0($value);
                        state = 4;
                        continue outer;
                    }
                    state = 4;
                    continue outer;
                // param-name is the only element accepted first, and its child resumes this
                // handler in state 5.
                case (4):
                    if ("param-name" == ___local) {
                        if ("" == ___uri) {
                            _ParamName =
                                    ((ParamNameImpl) spawnChildFromEnterElement(
                                            ((InitParamImpl.paramNameImplClass == null) ? (InitParamImpl.paramNameImplClass =
                                                    classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ParamNameImpl"))
                                                    : InitParamImpl.paramNameImplClass), 5, ___uri, ___local,
                                            ___qname, __atts));
                            return;
                        }
                    }
                    break;
                }
                // Reached on break, meaning the event matched nothing expected in the current
                // state.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        /**
         * Registers the id text with the context's ID table and stores whatever string the table
         * returns.
         */
        private void eatText0(final String value)
                throws SAXException {
            try {
                _Id = context.addToIdTable(value);
            } catch (Exception e) {
                // Conversion errors are reported through the base class instead of propagating
                // directly.
                handleParseConversionException(e);
            }
        }

        /**
         * Only state 7 accepts the closing tag. States 1 and 6 advance and replay it, so a missing
         * description still lets init-param close.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
            int attIdx;
            outer: while (true) {
                switch (this.state) {
                case (8):
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                case (7):
                    if ("init-param" == ___local) {
                        if ("" == ___uri) {
                            // Balances the pushAttributes from the start tag before state 8 hands
                            // later events to the parent.
                            context.popAttributes();
                            state = 8;
                            return;
                        }
                    }
                    break;
                case (6):
                    state = 7;
                    continue outer;
                case (1):
                    attIdx = context.getAttribute("", "");
                    if (attIdx >= 0) {
                        final String $value = context.eatAttribute(attIdx);
                        this.eatText0($value);
                        state = 4;
                        continue outer;
                    }
                    state = 4;
                    continue outer;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * In state 1 a matching attribute moves to state 2, where handleText reads its value. Any
         * other attribute skips ahead to state 4.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            outer: while (true) {
                switch (this.state) {
                case (8):
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                case (7):
                    break;
                case (6):
                    state = 7;
                    continue outer;
                case (1):
                    if ("" == ___local) {
                        if ("" == ___uri) {
                            state = 2;
                            return;
                        }
                    }
                    state = 4;
                    continue outer;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * State 3 closes the id attribute and moves to state 4, ready for param-name.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            int attIdx;
            outer: while (true) {
                switch (this.state) {
                case (8):
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                case (7):
                    break;
                case (6):
                    state = 7;
                    continue outer;
                case (3):
                    if ("" == ___local) {
                        if ("" == ___uri) {
                            state = 4;
                            return;
                        }
                    }
                    break;
                case (1):
                    attIdx = context.getAttribute("", "");
                    if (attIdx >= 0) {
                        final String $value = context.eatAttribute(attIdx);
                        this.eatText0($value);
                        state = 4;
                        continue outer;
                    }
                    state = 4;
                    continue outer;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * Text is consumed only as the id value in state 2. Text in the other non-final states is
         * dropped by the plain return at the loop's end.
         */
        public void handleText(final String value)
                throws SAXException {
            try {
                int attIdx;
                outer: while (true) {
                    switch (this.state) {
                    case (8):
                        revertToParentFromText(value);
                        return;
                    case (7):
                        break;
                    case (6):
                        state = 7;
                        continue outer;
                    // Stores the attribute text as the id. State 3 then waits for leaveAttribute
                    // to close it.
                    case (2):
                        this.eatText0(value);
                        state = 3;
                        return;
                    case (1):
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            this.eatText0($value);
                            state = 4;
                            continue outer;
                        }
                        state = 4;
                        continue outer;
                    }
                    // Text arriving in a state with no case of its own is ignored here rather than
                    // passed to the base handler.
                    return;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
