/*
 * Holds one mapping made of three string identifiers: a data source, a child entity type and a
 * parent entity type. It moves them to and from XML attributes through the JAXB runtime. Writing
 * goes through serializeAttributes, which emits the three attributes in a fixed order, while the
 * body and namespace steps emit nothing. Reading goes through createUnmarshaller, whose inner
 * handler is driven by callbacks from an UnmarshallingContext and stores each attribute value
 * straight into this instance's fields. Validation builds a verifier from a grammar that is
 * deserialized once and kept in a static field shared by every instance.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipMapping;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingEventHandler;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.Util;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.ValidatableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializable;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EntityTypeRelationshipMappingImpl implements EntityTypeRelationshipMapping, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * The three fields keep the attribute text as is, with no type conversion. Each stays null
     * until a setter or the unmarshaller writes it.
     */
    protected String _DataSourceId;
    protected String _ChildEntityTypeId;
    protected String _ParentEntityTypeId;
    public final static Class version = (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion.class);
    /**
     * Stays null until the first createRawValidator call fills it. Later calls from any instance
     * reuse that grammar.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * Returns the same interface class as getPrimaryInterface, but through a static method that
     * needs no instance.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipMapping.class;
    }

    public String getDataSourceId() {
        return _DataSourceId;
    }

    public void setDataSourceId(String value) {
        _DataSourceId = value;
    }

    public String getChildEntityTypeId() {
        return _ChildEntityTypeId;
    }

    public void setChildEntityTypeId(String value) {
        _ChildEntityTypeId = value;
    }

    public String getParentEntityTypeId() {
        return _ParentEntityTypeId;
    }

    public void setParentEntityTypeId(String value) {
        _ParentEntityTypeId = value;
    }

    /**
     * Each call returns a new handler. Because it is an inner class, the values it reads land in
     * this instance and not in a copy.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new EntityTypeRelationshipMappingImpl.Unmarshaller(context);
    }

    /**
     * Writes nothing, because the element carries all of its data in attributes and has no
     * content.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // Writes child-entity-type-id, then data-source-id, then parent-entity-type-id, the same
        // order the unmarshaller's states expect. The second argument to text names the property
        // for error reporting. A conversion failure goes to Util.handlePrintConversionException,
        // and endAttribute still runs afterwards, so every started attribute is closed.
        context.startAttribute("", "child-entity-type-id");
        try {
            context.text(_ChildEntityTypeId, "ChildEntityTypeId");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        context.startAttribute("", "data-source-id");
        try {
            context.text(_DataSourceId, "DataSourceId");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        context.startAttribute("", "parent-entity-type-id");
        try {
            context.text(_ParentEntityTypeId, "ParentEntityTypeId");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }

    /**
     * Declares no namespace URIs, since all three attributes are written with the empty namespace
     * "".
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipMapping.class);
    }

    /**
     * Each call wraps the shared grammar in a new REDocumentDeclaration, so a validator carries no
     * state from an earlier one.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    // State machine reading the three attributes in order: child-entity-type-id, data-source-id, parent-entity-type-id.
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            // Passes a fixed string to the superclass constructor, which keeps it as the handler's
            // description.
            super(context, "----------");
        }

        /**
         * Lets a caller start the handler at a chosen state instead of the one the superclass
         * sets.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Reports the outer instance as the object this handler fills, which is the instance
         * eatText1, eatText2 and eatText3 write into.
         */
        public Object owner() {
            return EntityTypeRelationshipMappingImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // Consumes attributes still waiting in the context's attribute set. The continue
            // re-enters the switch with the new state, so one call can read all three. For
            // example, with all three present, state goes 0 to 3 to 6 to 9, and case 9 then hands
            // the element back to the parent handler.
            while (true) {
                switch (state) {
                    case  0 : {
                        attIdx = (context).getAttribute("", "child-entity-type-id");
                        if (attIdx >= 0) {
                            final String v = (context).eatAttribute(attIdx);
                            eatText1(v);
                            state = 3;
                            continue;
                        }
                        // When the expected attribute is missing, the loop ends and the superclass
                        // enterElement decides what happens with the element.
                        break;
                    }
                    case  3 : {
                        attIdx = (context).getAttribute("", "data-source-id");
                        if (attIdx >= 0) {
                            final String v = (context).eatAttribute(attIdx);
                            eatText3(v);
                            state = 6;
                            continue;
                        }
                        break;
                    }
                    case  6 : {
                        attIdx = (context).getAttribute("", "parent-entity-type-id");
                        if (attIdx >= 0) {
                            final String v = (context).eatAttribute(attIdx);
                            eatText2(v);
                            state = 9;
                            continue;
                        }
                        break;
                    }
                    case  9 : {
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        // Returns here so the superclass enterElement does not also see an element
                        // the parent handler has already taken.
                        return ;
                    }
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * eatText1 stores the child id, eatText2 the parent id and eatText3 the data source id.
         * Their numbers do not follow the attribute order. Any exception goes to
         * handleParseConversionException.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                _ChildEntityTypeId = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText2(String value)
            throws SAXException
        {
            try {
                _ParentEntityTypeId = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText3(String value)
            throws SAXException
        {
            try {
                _DataSourceId = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Runs the same attribute consumption as enterElement before the element closes, so
         * attributes not yet read are still stored. Once state 9 is reached, the end tag is passed
         * to the parent handler.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 : {
                        attIdx = (context).getAttribute("", "child-entity-type-id");
                        if (attIdx >= 0) {
                            final String v = (context).eatAttribute(attIdx);
                            eatText1(v);
                            state = 3;
                            continue;
                        }
                        break;
                    }
                    case  3 : {
                        attIdx = (context).getAttribute("", "data-source-id");
                        if (attIdx >= 0) {
                            final String v = (context).eatAttribute(attIdx);
                            eatText3(v);
                            state = 6;
                            continue;
                        }
                        break;
                    }
                    case  6 : {
                        attIdx = (context).getAttribute("", "parent-entity-type-id");
                        if (attIdx >= 0) {
                            final String v = (context).eatAttribute(attIdx);
                            eatText2(v);
                            state = 9;
                            continue;
                        }
                        break;
                    }
                    case  9 : {
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                }
                break;
            }
            // Reached when state is 0, 3 or 6 and the expected attribute is absent, or when the
            // state is not in the switch.
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Handles attributes that arrive as separate events rather than through the attribute set.
         * A matching name moves state 0, 3 or 6 to 1, 4 or 7. handleText then stores the value and
         * moves to 2, 5 or 8, and leaveAttribute finishes at 3, 6 or 9. For example,
         * child-entity-type-id goes 0 to 1, then 1 to 2, then 2 to 3.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  0 : {
                    if (("child-entity-type-id" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return ;
                    }
                    break;
                }
                case  3 : {
                    if (("data-source-id" == ___local)&&("" == ___uri)) {
                        state = 4;
                        return ;
                    }
                    break;
                }
                case  6 : {
                    if (("parent-entity-type-id" == ___local)&&("" == ___uri)) {
                        state = 7;
                        return ;
                    }
                    break;
                }
                case  9 : {
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                }
            }
            // A name that does not match the current state, or a state outside the switch, is
            // passed to the superclass.
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Covers both paths. States 2, 5 and 8 close an attribute read through events. States 0, 3
         * and 6 first consume any attributes still pending in the attribute set.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 : {
                        attIdx = (context).getAttribute("", "child-entity-type-id");
                        if (attIdx >= 0) {
                            final String v = (context).eatAttribute(attIdx);
                            eatText1(v);
                            state = 3;
                            continue;
                        }
                        break;
                    }
                    case  2 : {
                        // Only the same attribute that was opened may close it. Any other name
                        // breaks out of the loop and goes to the superclass leaveAttribute.
                        if (("child-entity-type-id" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    }
                    case  3 : {
                        attIdx = (context).getAttribute("", "data-source-id");
                        if (attIdx >= 0) {
                            final String v = (context).eatAttribute(attIdx);
                            eatText3(v);
                            state = 6;
                            continue;
                        }
                        break;
                    }
                    case  5 : {
                        if (("data-source-id" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    }
                    case  6 : {
                        attIdx = (context).getAttribute("", "parent-entity-type-id");
                        if (attIdx >= 0) {
                            final String v = (context).eatAttribute(attIdx);
                            eatText2(v);
                            state = 9;
                            continue;
                        }
                        break;
                    }
                    case  8 : {
                        if (("parent-entity-type-id" == ___local)&&("" == ___uri)) {
                            state = 9;
                            return ;
                        }
                        break;
                    }
                    case  9 : {
                        // Once all three values are stored, the leave event belongs to the
                        // enclosing handler, so it is passed up and this method returns.
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * States 1, 4 and 7 take the text as the value of the attribute just opened. States 0, 3
         * and 6 first try the attribute set, and if the expected attribute is absent they return,
         * so the text is ignored. Text in states 2, 5 and 8 matches no case and is ignored as
         * well.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                int attIdx;
                while (true) {
                    switch (state) {
                        case  0 : {
                            attIdx = (context).getAttribute("", "child-entity-type-id");
                            if (attIdx >= 0) {
                                final String v = (context).eatAttribute(attIdx);
                                eatText1(v);
                                state = 3;
                                continue;
                            }
                            return ;
                        }
                        case  1 : {
                            // Stores the text and moves to the matching closing state, 2, 5 or 8.
                            // The next leaveAttribute call checks that closing state.
                            eatText1(value);
                            state = 2;
                            return ;
                        }
                        case  3 : {
                            attIdx = (context).getAttribute("", "data-source-id");
                            if (attIdx >= 0) {
                                final String v = (context).eatAttribute(attIdx);
                                eatText3(v);
                                state = 6;
                                continue;
                            }
                            return ;
                        }
                        case  4 : {
                            eatText3(value);
                            state = 5;
                            return ;
                        }
                        case  6 : {
                            attIdx = (context).getAttribute("", "parent-entity-type-id");
                            if (attIdx >= 0) {
                                final String v = (context).eatAttribute(attIdx);
                                eatText2(v);
                                state = 9;
                                continue;
                            }
                            return ;
                        }
                        case  7 : {
                            eatText2(value);
                            state = 8;
                            return ;
                        }
                        case  9 : {
                            // After all three attributes are read, any further text belongs to the
                            // enclosing handler and is passed to it.
                            revertToParentFromText(value);
                            return ;
                        }
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
