/*
 * Holds one property mapping (a property id, an optional data field name and an optional default
 * value) and converts it to and from XML attributes through the JAXB runtime classes it imports.
 * Serialization writes the fields as attributes through an XMLSerializer, and the inner
 * Unmarshaller fills the same fields from SAX-style events. The Unmarshaller is a small state
 * machine that takes property-id first, then data-field-name, then default-value, and hands
 * control back to its parent handler once it reaches the final state. Static helpers load the
 * version class and the primary interface class by name, and a validator is built from a schema
 * grammar that is read once and cached.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappingType;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingEventHandler;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.Util;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.ValidatableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializable;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

import org.xml.sax.SAXException;

public class PropertyMappingTypeImpl implements PropertyMappingType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Value of the property-id attribute; serializeAttributes writes it whether or not it is set.
     */
    protected String _PropertyId;

    /**
     * Plain accessor for the data-field-name value; null means the attribute is left out when
     * serializing.
     */
    public String getDataFieldName() {
        return (this._DataFieldName);
    }

    public void setDataFieldName(String value) {
        _DataFieldName = value;
    }

    /**
     * Value of the optional data-field-name attribute; stays null when the attribute was absent
     * during unmarshalling.
     */
    protected String _DataFieldName;

    public String getDefaultValue() {
        return (this._DefaultValue);
    }

    public void setDefaultValue(String value) {
        _DefaultValue = value;
    }

    /**
     * Value of the optional default-value attribute; null both when unset and when the attribute
     * was absent.
     */
    protected String _DefaultValue;

    public String getPropertyId() {
        return (this._PropertyId);
    }

    public void setPropertyId(String value) {
        _PropertyId = value; 
    }

    /**
     * Each call returns a new handler bound to this instance, so the parsed attributes land in
     * this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes nothing, because all of this type's content is carried in attributes.
     */
    public void serializeBody(XMLSerializer context)
      throws SAXException {
    }

    /**
     * Attributes are written in a fixed order: property-id, then data-field-name, then
     * default-value. A conversion failure on any one is passed to
     * Util.handlePrintConversionException, and endAttribute still runs, so each attribute is
     * closed before the next one starts.
     */
    public void serializeAttributes(XMLSerializer context)
      throws SAXException {
        context.startAttribute("", "property-id");
        try {
            context.text(_PropertyId, "PropertyId");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // Optional attributes are emitted only when non-null, so a field left unset produces no
        // attribute at all.
        if (_DataFieldName != null) {
            context.startAttribute("", "data-field-name");
            try {
                context.text(_DataFieldName, "DataFieldName");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_DefaultValue != null) {
            context.startAttribute("", "default-value");
            try {
                context.text(_DefaultValue, "DefaultValue");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    public void serializeURIs(XMLSerializer context)
      throws SAXException {
    }

    /**
     * Returns the class literal directly; PRIMARY_INTERFACE_CLASS reaches the same interface
     * through a name lookup instead.
     */
    public Class getPrimaryInterface() {
        return (com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappingType.class);
    }

    /**
     * States: 0 waits for property-id, 1 and 2 are inside that attribute before and after its
     * text, 3 to 5 do the same for data-field-name, 6 to 8 for default-value, and 9 means all
     * attributes are done. Each event method first drains any attribute the context still holds
     * for the current state.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Lets a caller resume unmarshalling at a given state instead of state 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The enclosing instance is the object whose fields this handler fills.
         */
        public Object owner() {
            return PropertyMappingTypeImpl.this;
        }

        /**
         * Example: for property-id="a" default-value="b", state 0 consumes "a" and moves to 3,
         * state 3 finds no data-field-name and moves to 6, and state 6 consumes "b" and moves to
         * 9. State 9 then returns control to the parent handler, which receives the same element
         * event.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer: while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "property-id");
                        if (attIdx >= 0) {
                            final String tmp = context.eatAttribute(attIdx);
                            eatText1(tmp);
                            state = 3;
                            continue outer;
                        }
                        // Without a property-id attribute this falls out of the switch to the
                        // superclass handler instead of moving on.
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "data-field-name");
                        if (attIdx >= 0) {
                            final String tmp = context.eatAttribute(attIdx);
                            eatText2(tmp);
                            state = 6;
                            continue outer;
                        }
                        // data-field-name is optional, so when it is absent the loop moves
                        // straight on to the default-value check.
                        state = 6;
                        continue outer;
                    case  6 :
                        attIdx = context.getAttribute("", "default-value");
                        if (attIdx >= 0) {
                            final String tmp = context.eatAttribute(attIdx);
                            eatText3(tmp);
                            state = 9;
                            continue outer;
                        }
                        state = 9;
                        continue outer;
                    case  9 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                // Reached from state 0 with no property-id, or from any state the switch does not
                // list (1, 2, 4, 5, 7, 8).
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            }
        }

        /**
         * Stores the raw attribute string with no type conversion; eatText2 and eatText3 do the
         * same for the other two fields.
         */
        private void eatText1(final String value)
            throws org.xml.sax.SAXException
        {
            try {
                _PropertyId = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText2(final String value)
            throws org.xml.sax.SAXException
        {
            try {
                _DataFieldName = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText3(final String value)
            throws org.xml.sax.SAXException
        {
            try {
                _DefaultValue = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Runs the same attribute-draining scan as enterElement, so pending attributes are
         * consumed before the element end is handed back to the parent at state 9.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer: while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "property-id");
                        if (attIdx >= 0) {
                            final String tmp = context.eatAttribute(attIdx);
                            eatText1(tmp);
                            state = 3;
                            continue outer;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "data-field-name");
                        if (attIdx >= 0) {
                            final String tmp = context.eatAttribute(attIdx);
                            eatText2(tmp);
                            state = 6;
                            continue outer;
                        }
                        state = 6;
                        continue outer;
                    case  6 :
                        attIdx = context.getAttribute("", "default-value");
                        if (attIdx >= 0) {
                            final String tmp = context.eatAttribute(attIdx);
                            eatText3(tmp);
                            state = 9;
                            continue outer;
                        }
                        state = 9;
                        continue outer;
                    case  9 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Used when attributes arrive as separate events rather than being read from the context.
         * A matching name moves to the in-attribute state (1, 4 or 7) and waits for text. For an
         * optional attribute, a different name skips ahead to the next check.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            outer: while (true) {
                switch (state) {
                    case  0 :
                        // Attribute names are matched by reference comparison with the literals.
                        if (("property-id" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        // At state 0 any attribute other than property-id goes to the superclass
                        // handler, because property-id must come first.
                        break;
                    case  3 :
                        if (("data-field-name" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue outer;
                    case  6 :
                        if (("default-value" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue outer;
                    case  9 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * States 2, 5 and 8 close the attribute whose text was just read and advance to the next
         * group. The other listed states drain pending attributes the same way enterElement does.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer: while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "property-id");
                        if (attIdx >= 0) {
                            final String tmp = context.eatAttribute(attIdx);
                            eatText1(tmp);
                            state = 3;
                            continue outer;
                        }
                        break;
                    case  2 :
                        if (("property-id" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        // A leave event that does not match the open attribute is passed to the
                        // superclass handler.
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "data-field-name");
                        if (attIdx >= 0) {
                            final String tmp = context.eatAttribute(attIdx);
                            eatText2(tmp);
                            state = 6;
                            continue outer;
                        }
                        state = 6;
                        continue outer;
                    case  5 :
                        if (("data-field-name" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  6 :
                        attIdx = context.getAttribute("", "default-value");
                        if (attIdx >= 0) {
                            final String tmp = context.eatAttribute(attIdx);
                            eatText3(tmp);
                            state = 9;
                            continue outer;
                        }
                        state = 9;
                        continue outer;
                    case  8 :
                        if (("default-value" == ___local)&&("" == ___uri)) {
                            state = 9;
                            return ;
                        }
                        break;
                    case  9 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * States 1, 4 and 7 take the text of the open attribute and move to the matching
         * after-text state (2, 5 or 8). A RuntimeException thrown anywhere in the scan goes to
         * handleUnexpectedTextException with the text value.
         */
        public void handleText(final String value)
            throws org.xml.sax.SAXException
        {
            try {
                int attIdx;
                outer: while (true) {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "property-id");
                            if (attIdx >= 0) {
                                final String tmp = context.eatAttribute(attIdx);
                                eatText1(tmp);
                                state = 3;
                                continue outer;
                            }
                            // In state 0 with no pending property-id, the text is dropped here
                            // rather than passed on.
                            return ;
                        case  1 :
                            eatText1(value);
                            state = 2;
                            return ;
                        case  3 :
                            attIdx = context.getAttribute("", "data-field-name");
                            if (attIdx >= 0) {
                                final String tmp = context.eatAttribute(attIdx);
                                eatText2(tmp);
                                state = 6;
                                continue outer;
                            }
                            state = 6;
                            continue outer;
                        case  4 :
                            eatText2(value);
                            state = 5;
                            return ;
                        case  6 :
                            attIdx = context.getAttribute("", "default-value");
                            if (attIdx >= 0) {
                                final String tmp = context.eatAttribute(attIdx);
                                eatText3(tmp);
                                state = 9;
                                continue outer;
                            }
                            state = 9;
                            continue outer;
                        case  7 :
                            eatText3(value);
                            state = 8;
                            return ;
                        // Once all attributes are handled, the text belongs to the parent, so
                        // control reverts along with the value.
                        case  9 :
                            revertToParentFromText(value);
                            return ;
                    }
                    // States 2, 5 and 8 are not listed, so text arriving there is ignored.
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

    /**
     * Set once in the static initializer to the class loaded by name through loadClass.
     */
    public static final Class version;

    static java.lang.Class jaxbVersionClass;

    static {


        // Loading goes through loadClass, so a missing class fails class initialization with
        // NoClassDefFoundError.
        if (jaxbVersionClass == null) {
            jaxbVersionClass = (loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion"));
            version = jaxbVersionClass;
        } else {
            version = jaxbVersionClass;
        }
    }

    /**
     * The grammar is deserialized on the first call and kept in the static schemaFragment, but
     * each call wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
                ""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    private static Grammar schemaFragment;
    /**
     * Only index 0 is valid, and it lazily loads and caches the PropertyMappingType interface
     * class; any other index throws InternalError.
     */
    static java.lang.Class ___AutoPrimaryInterfaceClass$(int i) {
        switch (i +  0) {
            case  0 :
                if (propertyMappingTypeClass == null) {
                    propertyMappingTypeClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappingType");
                }
                return propertyMappingTypeClass;
        }
        throw new InternalError();
    }

    /**
     * Always asks for index 0, the only one the lookup accepts.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (___AutoPrimaryInterfaceClass$( 0 ));
    }

    /**
     * Cache for the interface class; it stays null until the first lookup fills it.
     */
    static java.lang.Class propertyMappingTypeClass = null;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, keeping the message, so
     * static initializers can call this without a throws clause.
     */
    static java.lang.Class loadClass(final String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
