/*
 * Holds one init-param entry from a portlet descriptor and converts it to and from XML for a
 * JAXB-style runtime. The outer class keeps the parsed data: an optional id attribute, a list of
 * description children, one name and one value. The serialize methods write that data to an
 * XMLSerializer. The inner Unmarshaller is a state machine that takes parser events in the order
 * description*, name, value and fills the same fields of its enclosing instance.
 * createRawValidator lazily builds and caches a grammar shared by all instances, for validation.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl;

import com.sun.xml.bind.JAXBObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.InitParamType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.NameType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.ValueType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingEventHandler;

import org.xml.sax.Attributes;

/**
 * Each child (description, name, value) is typed as its interface but cast to JAXBObject when
 * serialized, so values put in through the setters must also implement JAXBObject.
 */
public class InitParamTypeImpl implements InitParamType, com.sun.xml.bind.JAXBObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallableObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializable, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.ValidatableObject {

    /**
     * Filled from the value element's text by the Unmarshaller in state 10, or through setValue.
     */
    protected ValueType _Value;
    /**
     * Holds description children in document order; serialization writes them first, in list
     * order.
     */
    @SuppressWarnings("rawtypes")
	protected com.sun.xml.bind.util.ListImpl _Description;
    /**
     * Filled from the name element's text by the Unmarshaller in state 7, or through setName.
     */
    protected NameType _Name;
    /**
     * Optional id attribute; null means serializeAttributes writes no attribute.
     */
    protected String _Id;
    /**
     * Refers to the generated JAXBVersion class so the runtime can check it, and nothing in this
     * class reads it.
     */
    public final static Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion.class);
    /**
     * Cached grammar, built once by createRawValidator and shared by every instance.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * These Class fields are filled lazily through loadClass the first time each class is needed,
     * then reused.
     */
    static java.lang.Class initParamTypeClass;
    static java.lang.Class descriptionTypeImplClass;
    static java.lang.Class valueTypeImplClass;
    static java.lang.Class nameTypeImplClass;

    /**
     * Starts the description list empty, never null, so callers can add to getDescription()
     * straight after construction.
     */
    @SuppressWarnings("rawtypes")
	public InitParamTypeImpl() {
        super();
        _Description = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
    }

    public ValueType getValue() {
        return _Value;
    }

    public void setValue(ValueType value) {
        _Value = value;
    }

    /**
     * Returns the live list rather than a copy, so additions change what is serialized next.
     */
    @SuppressWarnings("rawtypes")
	public java.util.List getDescription() {
        return _Description;
    }

    public NameType getName() {
        return _Name;
    }

    public void setName(NameType value) {
        _Name = value;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    /**
     * Lets the runtime map this implementation back to the InitParamType interface it implements.
     */
    public Class getPrimaryInterface() {
        return (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.InitParamType.class);
    }

    /**
     * Writes the child elements in schema order: each description, then name, then value. Each
     * child goes through the same steps, URIs, end of namespace declarations, attributes, end of
     * attributes, body, end of element, which the serializer needs in that order.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void serializeElementBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context) throws org.xml.sax.SAXException {
        int idx1 = 0;
        // The size is read once, so the list must not change while this method runs.
        int len1 = ((java.util.List) InitParamTypeImpl.this._Description).size();
        while (true) {
            if (idx1 == len1) {
                break;
            }
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "description");
            // The post-increments act on copies of idx1, so all three get calls read the same
            // entry; for two descriptions, idx1 goes 0 then 1 and the loop stops at 2.
            int idx_0 = idx1;
            context.childAsURIs(((JAXBObject) ((java.util.List) InitParamTypeImpl.this._Description).get(idx_0++)));
            context.endNamespaceDecls();
            int idx_1 = idx1;
            context.childAsAttributes(((JAXBObject) ((java.util.List) InitParamTypeImpl.this._Description).get(idx_1++)));
            context.endAttributes();
            int idx_2 = idx1;
            context.childAsElementBody(((JAXBObject) ((java.util.List) InitParamTypeImpl.this._Description).get(idx_2++)));
            context.endElement();
            idx1 += 1;
        }
        // Name and value are written once each, with no null check before the cast and the
        // serializer calls.
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "name");
        context.childAsURIs(((JAXBObject) InitParamTypeImpl.this._Name));
        context.endNamespaceDecls();
        context.childAsAttributes(((JAXBObject) InitParamTypeImpl.this._Name));
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) InitParamTypeImpl.this._Name));
        context.endElement();
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "value");
        context.childAsURIs(((JAXBObject) InitParamTypeImpl.this._Value));
        context.endNamespaceDecls();
        context.childAsAttributes(((JAXBObject) InitParamTypeImpl.this._Value));
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) InitParamTypeImpl.this._Value));
        context.endElement();
    }

    /**
     * Writes only the id attribute, and only when _Id is non-null; the description size read here
     * takes no part in the output.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void serializeAttributes(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context) throws org.xml.sax.SAXException {
        int idx1 = 0;
        int len1 = ((java.util.List) InitParamTypeImpl.this._Description).size();
        if (InitParamTypeImpl.this._Id != null) {
            context.startAttribute("", "");
            try {
                context.text(InitParamTypeImpl.this._Id);
            } catch (Exception e) {
                // A failure while printing the id is handed to Util, which decides whether
                // serialization goes on.
                com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.Util.handlePrintConversionException(InitParamTypeImpl.this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * Writes the same description, name and value sequence as serializeElementBody.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void serializeAttributeBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context) throws org.xml.sax.SAXException {
        int idx1 = 0;
        int len1 = ((java.util.List) InitParamTypeImpl.this._Description).size();
        while (true) {
            if (idx1 == len1) {
                break;
            }
            context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "description");
            int idx_0 = idx1;
            context.childAsURIs(((JAXBObject) ((java.util.List) InitParamTypeImpl.this._Description).get(idx_0++)));
            context.endNamespaceDecls();
            int idx_1 = idx1;
            context.childAsAttributes(((JAXBObject) ((java.util.List) InitParamTypeImpl.this._Description).get(idx_1++)));
            context.endAttributes();
            int idx_2 = idx1;
            context.childAsElementBody(((JAXBObject) ((java.util.List) InitParamTypeImpl.this._Description).get(idx_2++)));
            context.endElement();
            idx1 += 1;
        }
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "name");
        context.childAsURIs(((JAXBObject) InitParamTypeImpl.this._Name));
        context.endNamespaceDecls();
        context.childAsAttributes(((JAXBObject) InitParamTypeImpl.this._Name));
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) InitParamTypeImpl.this._Name));
        context.endElement();
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "value");
        context.childAsURIs(((JAXBObject) InitParamTypeImpl.this._Value));
        context.endNamespaceDecls();
        context.childAsAttributes(((JAXBObject) InitParamTypeImpl.this._Value));
        context.endAttributes();
        context.childAsElementBody(((JAXBObject) InitParamTypeImpl.this._Value));
        context.endElement();
    }

    /**
     * Declares no namespace URIs of its own; the child elements declare theirs when
     * serializeElementBody calls childAsURIs.
     */
    @SuppressWarnings("rawtypes")
    public void serializeURIs(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context) throws org.xml.sax.SAXException {
        int idx1 = 0;
        int len1 = ((java.util.List) InitParamTypeImpl.this._Description).size();
    }

    /**
     * Builds the MSV validator declaration from the cached grammar; each call returns a new
     * declaration over the same shared grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built only on the first call; later calls reuse the static field.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Loads InitParamType by name once and caches it in initParamTypeClass.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (initParamTypeClass == null) ? (initParamTypeClass = loadClass(("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.InitParamType"))) : initParamTypeClass;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the original message, so callers need no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Each call makes a new handler that writes into this instance's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new InitParamTypeImpl.Unmarshaller(context);
    }

    /**
     * Inner, not static, so every handler fills the fields of the InitParamTypeImpl that made it.
     * States: 0 start, 1 and 2 in the id attribute, 3 and 6 before description or name, 4 and 5 in
     * a description, 7 and 8 in name, 9 before value, 10 and 11 in value, 12 done.
     */
    public class Unmarshaller extends com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------------");
        }

        /**
         * Lets the runtime resume at a chosen state instead of 0; the public constructor runs
         * first and sets up the base handler.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            this.state = startState;
        }

        public Object owner() {
            return InitParamTypeImpl.this;
        }

        /**
         * Each case either consumes the event and returns, or moves to another state and loops
         * again. A break falls through to the base class, which handles the element as unexpected.
         * Names are compared with ==, which matches only when the caller passes the same interned
         * String instances as these literals.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws org.xml.sax.SAXException {
            int $attIdx;
            while (true) {
                switch (this.state) {
                    // Before any child element, the id attribute, if present, is read from the
                    // pushed attributes and stored in _Id. The loop then goes on in state 3 either
                    // way.
                    case 0:
                        $attIdx = (this.context.getAttribute("", ""));
                        if ($attIdx >= 0) {
                            final String $value = this.context.eatAttribute($attIdx);
                            this.eatText0($value);
                            this.state = 3;
                            continue;
                        }
                        this.state = 3;
                        continue;
                    // States 3 and 6 accept any number of description elements before name. Once
                    // name has started, no more descriptions are accepted.
                    case 3:
                        if ((("description" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri))) {
                            this.context.pushAttributes(__atts, true);
                            this.state = 4;
                            return ;
                        }
                        this.state = 6;
                        continue;
                    // Any element other than description or name here goes to super.enterElement.
                    // For example, a value element with no name before it.
                    case 6:
                        if ((("description" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri))) {
                            this.context.pushAttributes(__atts, true);
                            this.state = 4;
                            return ;
                        }
                        if ((("name" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri))) {
                            this.context.pushAttributes(__atts, true);
                            this.state = 7;
                            return ;
                        }
                        break;
                    // After value has ended, the event belongs to the parent, so control goes back
                    // to the parent handler.
                    case 12:
                        this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    // If the description start tag has an xml:lang attribute, it is consumed here.
                    // The event is then sent again to context.getCurrentHandler(), so it reaches
                    // any child handler that became current while the attribute was consumed.
                    case 4:
                        $attIdx = (this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang"));
                        if ($attIdx >= 0) {
                            this.context.consumeAttribute($attIdx); // xml:lang is accepted without being stored
                            this.context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                    // Only a value element may follow name. Anything else is passed to the base
                    // class.
                    case 9:
                        if ((("value" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri))) {
                            this.context.pushAttributes(__atts, true);
                            this.state = 10;
                            return ;
                        }
                        break;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Stores the id text unchanged. Any exception goes to handleParseConversionException
         * instead of stopping the parse.
         */
        private void eatText0(final java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                InitParamTypeImpl.this._Id = value;
            } catch (java.lang.Exception e) {
                this.handleParseConversionException(e);
            }
        }

		/**
		 * The end tags close the states opened in enterElement: description (5 to 6), name (8 to
		 * 9) and value (11 to 12). After each one the attributes pushed at its start are popped,
		 * so each push is matched by one pop.
		 */
		public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException {
            int $attIdx;
            while (true) {
                switch (this.state) {
                    case 0:
                        $attIdx = (this.context.getAttribute("", ""));
                        if ($attIdx >= 0) {
                            final String $value = this.context.eatAttribute($attIdx);
                            this.eatText0($value);
                            this.state = 3;
                            continue;
                        }
                        this.state = 3;
                        continue;
                    // An end tag in state 3 goes to 6 and loops again. State 6 has no case here,
                    // so the base class gets the event.
                    case 3:
                        this.state = 6;
                        continue;
                    case 12:
                        this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case 4:
                        $attIdx = (this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang"));
                        if ($attIdx >= 0) {
                            this.context.consumeAttribute($attIdx); // xml:lang is accepted without being stored
                            this.context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case 11:
                        if ((("value" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri))) {
                            this.context.popAttributes();
                            this.state = 12;
                            return ;
                        }
                        break;
                    // Returning to 6 and not 3 lets another description or the name element
                    // follow.
                    case 5:
                        if ((("description" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri))) {
                            this.context.popAttributes();
                            this.state = 6;
                            return ;
                        }
                        break;
                    case 8:
                        if ((("name" == ___local)&&("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri))) {
                            this.context.popAttributes();
                            this.state = 9;
                            return ;
                        }
                        break;
                }
                break;
            }
            // Reached for any end tag that doesn't fit the current state.
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Called for attributes that are consumed one at a time. In state 0, the id attribute
         * moves to state 1 so handleText can store its value.
         */
        @SuppressWarnings({ "unchecked" })
		public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException {
            while (true) {
                switch (this.state) {
                    case 0:
                        if ((("" == ___local)&&("" == ___uri))) {
                            this.state = 1;
                            return ;
                        }
                        this.state = 3;
                        continue;
                    case 12:
                        this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case 3:
                        this.state = 6;
                        continue;
                    case 6:
                        break;
                    case 4:
                        // An xml:lang attribute on a description starts a DescriptionTypeImpl
                        // child, which gets the attribute. The child is added to _Description, and
                        // 5 is the state this handler takes when the child is done.
                        if ((("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri))) {
                            InitParamTypeImpl.this._Description.add(((DescriptionTypeImpl) this.spawnChildFromEnterAttribute((((descriptionTypeImplClass == null) ? (descriptionTypeImplClass = loadClass(("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DescriptionTypeImpl"))) : descriptionTypeImplClass)), 5, ___uri, ___local, ___qname)));
                            return ;
                        }
                        break;
                }
                break;
            }
            // Attributes that no state accepts end up in the base class.
            super.enterAttribute(___uri, ___local, ___qname);
        }

		/**
		 * Closes the id attribute opened in enterAttribute. State 2 goes to 3, ready for child
		 * elements.
		 */
		public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException {
            int $attIdx;
            while (true) {
                switch (this.state) {
                    case 0:
                        $attIdx = (this.context.getAttribute("", ""));
                        if ($attIdx >= 0) {
                            final String $value = this.context.eatAttribute($attIdx);
                            this.eatText0($value);
                            this.state = 3;
                            continue;
                        }
                        this.state = 3;
                        continue;
                    case 2:
                        if ((("" == ___local)&&("" == ___uri))) {
                            this.state = 3;
                            return ;
                        }
                        break;
                    case 12:
                        this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case 3:
                        this.state = 6;
                        continue;
                    case 6:
                        break;
                    case 4:
                        $attIdx = (this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang"));
                        if ($attIdx >= 0) {
                            this.context.consumeAttribute($attIdx); // xml:lang is accepted without being stored
                            this.context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text is sent by state. State 1 text is the id. States 7, 10 and 4 each start a typed
         * child handler with the text, and the child is stored in _Name, _Value or _Description.
         * The number passed with each child is the state to resume in once it is done: 8, 11 and
         * 5.
         */
        @SuppressWarnings({ "unchecked" })
		public void handleText(final java.lang.String value)
            throws org.xml.sax.SAXException {
            java.lang.Object child;
            try {
                while (true) {
                    int $attIdx;
                    switch (this.state) {
                        case 0:
                            $attIdx = (this.context.getAttribute("", ""));
                            if ($attIdx >= 0) {
                                final String $value = this.context.eatAttribute($attIdx);
                                this.eatText0($value);
                                this.state = 3;
                                continue;
                            }
                            this.state = 3;
                            continue;
                        // Gets the id attribute's value after enterAttribute has moved to state 1.
                        // State 2 then waits for leaveAttribute.
                        case 1:
                            this.eatText0(value);
                            this.state = 2;
                            return ;
                        case 12:
                            this.revertToParentFromText(value);
                            return ;
                        case 3:
                            this.state = 6;
                            continue;
                        // For example, in <name>n</name> the text n arrives in state 7 and builds
                        // a NameTypeImpl. The end tag then finds state 8 and moves to 9.
                        case 7:
                            child = ((NameTypeImpl) this.spawnChildFromText((((nameTypeImplClass == null) ? (nameTypeImplClass = loadClass(("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.NameTypeImpl"))) : nameTypeImplClass)), 8, value));
                            InitParamTypeImpl.this._Name = ((NameType) child);
                            return ;
                        // A second value would not be stored here, because after the first one the
                        // handler is in state 11 or 12, not 10.
                        case 10:
                            child = ((ValueTypeImpl) this.spawnChildFromText((((valueTypeImplClass == null) ? (valueTypeImplClass = loadClass(("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.ValueTypeImpl"))) : valueTypeImplClass)), 11, value));
                            InitParamTypeImpl.this._Value = ((ValueType) child);
                            return ;
                        // The description text is handled here only when the start tag had no
                        // xml:lang attribute. With xml:lang, that attribute is consumed and the
                        // text is sent on to the current handler.
                        case 4:
                            $attIdx = (this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang"));
                            if ($attIdx >= 0) {
                                this.context.consumeAttribute($attIdx); // xml:lang is accepted without being stored
                                this.context.getCurrentHandler().text(value);
                                return ;
                            }
                            child = ((DescriptionTypeImpl) this.spawnChildFromText((((descriptionTypeImplClass == null) ? (descriptionTypeImplClass = loadClass(("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.DescriptionTypeImpl"))) : descriptionTypeImplClass)), 5, value));
                            InitParamTypeImpl.this._Description.add(((DescriptionTypeImpl) child));
                            return ;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                // A RuntimeException from any branch, such as a failing child conversion, is
                // reported together with the text that caused it, and is not thrown again from
                // this method.
                this.handleUnexpectedTextException(value, e);
            }
        }

    }

}
