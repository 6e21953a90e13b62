/*
 * Maps a composite entity-type relationship schema to and from XML, adding a data-source-id
 * attribute on top of what EntityTypeRelationshipSchemaImpl handles. Serialization writes that
 * attribute and then defers to the superclass for the rest. Reading is driven by the nested
 * Unmarshaller, a state machine that stores into the outer instance's _DataSourceId and then hands
 * child-entity-type-id to the superclass's own unmarshaller bound to the same object. Validation
 * builds a declaration from a grammar cached in a static field shared by all instances.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.CompositeEntityTypeRelationshipSchema;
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
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CompositeEntityTypeRelationshipSchemaImpl extends EntityTypeRelationshipSchemaImpl implements CompositeEntityTypeRelationshipSchema, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Holds the data-source-id attribute value; the nested Unmarshaller writes it directly through
     * eatText1 as well as through the setter.
     */
    protected String _DataSourceId;
    public final static Class version = (JAXBVersion.class);
    /**
     * Filled on the first createRawValidator call and reused by every later call and instance.
     */
    private static Grammar schemaFragment;
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return CompositeEntityTypeRelationshipSchema.class;
    }

    public String getDataSourceId() {
        return _DataSourceId;
    }

    public void setDataSourceId(String value) {
        _DataSourceId = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new CompositeEntityTypeRelationshipSchemaImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        super.serializeBody(context);
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // The attribute goes out in the empty namespace and before the superclass's attributes, so
        // data-source-id precedes the inherited ones in the output.
        context.startAttribute("", "data-source-id");
        try {
            context.text(_DataSourceId, "DataSourceId");
        } catch (Exception e) {
            // A conversion failure is passed to Util instead of being thrown, and endAttribute
            // below still runs, so the open attribute is always closed.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        super.serializeAttributes(context);
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        super.serializeURIs(context);
    }

    public Class getPrimaryInterface() {
        return com.ixrotia.entity.implementations.datasource.jaxbclasses.CompositeEntityTypeRelationshipSchema.class;
    }

    public DocumentDeclaration createRawValidator() {
        // Deserialized only while the cache is empty; later calls only wrap the cached grammar in
        // a new REDocumentDeclaration.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((
                ""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-----");
        }

        /**
         * Lets a caller start the handler in a later state instead of 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return ((Object) CompositeEntityTypeRelationshipSchemaImpl.this);
        }

        /**
         * State 0 means data-source-id is still pending, 3 means it is stored and
         * child-entity-type-id is expected, and 4 means the superclass part is done. For an
         * element carrying data-source-id="ds1", state 0 eats "ds1" into _DataSourceId, moves to 3
         * and re-dispatches this same event so that state 3 can look for child-entity-type-id.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case (0):
                    attIdx = context.getAttribute("", "data-source-id");
                    if (attIdx >= 0) {
                        final String v = context.eatAttribute(attIdx);
                        eatText1(v);
                        state = 3;
                        // The recursive call is needed because the attribute lookup alone consumes
                        // no element event; without it the element would fall through to the base
                        // handler in state 3 unprocessed.
                        enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
                case (3):
                    attIdx = context.getAttribute("", "child-entity-type-id");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        // Once the attribute is consumed, the element event goes to whichever
                        // handler the context now reports as current rather than being handled
                        // here.
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
                case (4):
                    // In state 4 this object's part is complete, so the event is handed back to
                    // the parent handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Any state and event not matched above goes to the base handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        private void eatText1(final String value)
            throws SAXException
        {
            try {
                _DataSourceId = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same states and transitions as enterElement, applied to an element end.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case (0):
                    attIdx = context.getAttribute("", "data-source-id");
                    if (attIdx >= 0) {
                        final String v = context.eatAttribute(attIdx);
                        eatText1(v);
                        state = 3;
                        leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case (3):
                    attIdx = context.getAttribute("", "child-entity-type-id");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case (4):
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case (0):
                    // Names are compared with == rather than equals, so a match depends on the SAX
                    // layer passing the very same string instances as these literals.
                    if ((("data-source-id" == ___local)&&("" == ___uri))) {
                        // State 1 waits for the attribute's text, which handleText stores before
                        // moving to 2.
                        state = 1;
                        return ;
                    }
                    break;
                case (3):
                    if ((("child-entity-type-id" == ___local)&&("" == ___uri))) {
                        // The superclass's Unmarshaller is created on this same outer instance, so
                        // the inherited fields it reads land on this object; 4 is the state this
                        // handler resumes in once that handler finishes.
                        spawnHandlerFromEnterAttribute((((EntityTypeRelationshipSchemaImpl) CompositeEntityTypeRelationshipSchemaImpl.this).new Unmarshaller(context)), 4, ___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case (4):
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case (0):
                    attIdx = context.getAttribute("", "data-source-id");
                    if (attIdx >= 0) {
                        final String v = context.eatAttribute(attIdx);
                        eatText1(v);
                        state = 3;
                        leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                // State 2 is reached only after the data-source-id text is stored; leaving that
                // attribute completes it and moves on to 3.
                case (2):
                    if ((("data-source-id" == ___local)&&("" == ___uri))) {
                        state = 3;
                        return ;
                    }
                    break;
                case (3):
                    attIdx = context.getAttribute("", "child-entity-type-id");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case (4):
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text is stored only in state 1, as the data-source-id value; in states 0 and 3 it is
         * either re-dispatched after an attribute is taken or dropped by the return.
         */
        public void handleText(final String value)
            throws SAXException
        {
            try {
                int attIdx;
                switch (state) {
                    case (0):
                        attIdx = context.getAttribute("", "data-source-id");
                        if (attIdx >= 0) {
                            final String v = context.eatAttribute(attIdx);
                            eatText1(v);
                            state = 3;
                            handleText(value);
                            return ;
                        }
                        // With no data-source-id available, text in state 0 is ignored rather than
                        // passed to the base handler.
                        return ;
                    case (1):
                        eatText1(value);
                        state = 2;
                        return ;
                    case (3):
                        attIdx = context.getAttribute("", "child-entity-type-id");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            // Text is forwarded as text to the handler now current, matching how
                            // the other callbacks forward their events.
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        return ;
                    case (4):
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                // A RuntimeException from any branch, including a nested handler, is reported
                // through handleUnexpectedTextException with the text that triggered it.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
