/*
 * Maps a data source id to an entity type id and carries both as the string attributes
 * data-source-id and entity-type-id of one XML element, for JAXB binding. Writing goes through
 * serializeAttributes, which emits the two attributes in that order; reading goes through the
 * inner Unmarshaller, a state machine that the unmarshalling context drives with SAX-style events
 * and that writes straight into the two protected fields. States 0, 3 and 6 mean "expect
 * data-source-id", "expect entity-type-id" and "done". createRawValidator and getPrimaryInterface
 * cache their results in static fields that every instance shares.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeMapping;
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

public class EntityTypeMappingImpl
    implements EntityTypeMapping, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public static final Class version = (JAXBVersion.class);
    /**
     * Filled by setDataSourceId or by the Unmarshaller's eatText2; it stays null if the attribute
     * is never read.
     */
    protected String _DataSourceId;
    /**
     * Filled by setEntityTypeId or by the Unmarshaller's eatText1; it stays null if the attribute
     * is never read.
     */
    protected String _EntityTypeId;
    /**
     * Built on the first createRawValidator call and then reused by every instance.
     */
    private static Grammar schemaFragment;
    /**
     * Set lazily on first lookup by either PRIMARY_INTERFACE_CLASS or getPrimaryInterface; both
     * use the same cache and the same class name.
     */
    static Class entityTypeMappingClass = null;

    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        if(entityTypeMappingClass == null)
            entityTypeMappingClass = classForName("com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeMapping");
        return entityTypeMappingClass;
    }

    public String getDataSourceId()
    {
        return _DataSourceId;
    }

    public void setDataSourceId(String value)
    {
        _DataSourceId = value;
    }

    public String getEntityTypeId()
    {
        return _EntityTypeId;
    }

    public void setEntityTypeId(String value)
    {
        _EntityTypeId = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    /**
     * Writes nothing, because all of this type's data goes out as attributes in
     * serializeAttributes.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // Each attribute is written as start, text, end; endAttribute runs even after a conversion
        // failure, so the attribute is always closed before the next one starts.
        context.startAttribute("", "data-source-id");
        try
        {
            context.text(_DataSourceId, "DataSourceId");
        }
        catch(Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // Written after data-source-id, the same order the Unmarshaller expects when reading.
        context.startAttribute("", "entity-type-id");
        try
        {
            context.text(_EntityTypeId, "EntityTypeId");
        }
        catch(Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }

    /**
     * Declares no namespace URIs; both attribute names use the empty namespace.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface()
    {
        return (entityTypeMappingClass == null ? (entityTypeMappingClass = classForName("com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeMapping")) : entityTypeMappingClass);
    }

    public DocumentDeclaration createRawValidator()
    {
        // The grammar is deserialized only once; each call still wraps it in a new
        // REDocumentDeclaration.
        if(schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    public EntityTypeMappingImpl()
    {
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so
     * callers such as getPrimaryInterface need no catch block.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // State machine reading the data-source-id and entity-type-id attributes in order
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * Returns the enclosing instance, the object this handler fills.
         */
        public Object owner()
        {
            return EntityTypeMappingImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // The loop repeats the switch after each state change with continue, so one element
            // event can consume both attributes. For example, with both present, state 0 eats
            // data-source-id and moves to 3, then eats entity-type-id and moves to 6, and the
            // third pass hands control back to the parent.
            label0:
            do
            {
                int attIdx;
                switch(state)
                {
                case 0:
                    attIdx = context.getAttribute("", "data-source-id");
                    if(attIdx >= 0)
                    {
                        String attValue = context.eatAttribute(attIdx);
                        eatText2(attValue);
                        state = 3;
                        continue;
                    }
                    // If the attribute is missing, control leaves the switch and the event goes to
                    // the base class handler.
                    break;

                case 3:
                    attIdx = context.getAttribute("", "entity-type-id");
                    if(attIdx >= 0)
                    {
                        String attValue = context.eatAttribute(attIdx);
                        eatText1(attValue);
                        state = 6;
                        continue;
                    }
                    break;

                case 6:
                    // Both attributes have been read, so the element event belongs to the parent
                    // handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    break label0;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            } while(true);
        }

        /**
         * Stores entity-type-id. Any exception from the assignment is passed to
         * handleParseConversionException rather than thrown.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try
            {
                _EntityTypeId = value;
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores data-source-id, with the same exception handling as eatText1.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try
            {
                _DataSourceId = value;
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // Follows the same pattern as enterElement: attributes still waiting in the context
            // are consumed in order before the leave event is handed back or passed to the base
            // class.
            label0:
            do
            {
                int attIdx;
                switch(state)
                {
                case 0:
                    attIdx = context.getAttribute("", "data-source-id");
                    if(attIdx >= 0)
                    {
                        String attValue = context.eatAttribute(attIdx);
                        eatText2(attValue);
                        state = 3;
                        continue;
                    }
                    break;

                case 3:
                    attIdx = context.getAttribute("", "entity-type-id");
                    if(attIdx >= 0)
                    {
                        String attValue = context.eatAttribute(attIdx);
                        eatText1(attValue);
                        state = 6;
                        continue;
                    }
                    break;

                case 6:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    break label0;
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            } while(true);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(state)
            {
            case 0:
                // The == checks compare references, so they succeed only when the context passes
                // the same String instances as these literals. On a match, state 1 waits for the
                // attribute's text in handleText.
                if("data-source-id" == ___local && "" == ___uri)
                {
                    state = 1;
                    return;
                }
                break;

            case 3:
                if("entity-type-id" == ___local && "" == ___uri)
                {
                    // State 4 waits for the entity-type-id text in handleText.
                    state = 4;
                    return;
                }
                break;

            case 6:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Besides draining attributes from the context, this method closes attributes opened
         * through enterAttribute. State 2 (data-source-id text read) moves to 3, and state 5
         * (entity-type-id text read) moves to 6.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            label0:
            do
            {
                int attIdx;
                switch(state)
                {
                case 0:
                    attIdx = context.getAttribute("", "data-source-id");
                    if(attIdx >= 0)
                    {
                        String attValue = context.eatAttribute(attIdx);
                        eatText2(attValue);
                        state = 3;
                        continue;
                    }
                    break;

                case 2:
                    if("data-source-id" == ___local && "" == ___uri)
                    {
                        state = 3;
                        break label0;
                    }
                    break;

                case 3:
                    attIdx = context.getAttribute("", "entity-type-id");
                    if(attIdx >= 0)
                    {
                        String attValue = context.eatAttribute(attIdx);
                        eatText1(attValue);
                        state = 6;
                        continue;
                    }
                    break;

                case 5:
                    if("entity-type-id" == ___local && "" == ___uri)
                    {
                        state = 6;
                        break label0;
                    }
                    break;

                case 6:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    break label0;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            } while(true);
        }

        /**
         * Text in state 1 or 4 is the value of the attribute opened by enterAttribute. In states 0
         * and 3 only attributes found in the context are eaten, and the text itself is dropped. In
         * states 2 and 5 the switch matches no case, so the text is ignored.
         */
        public void handleText(String value)
            throws SAXException
        {
            try
            {
                label0:
                do
                {
                    int attIdx;
                    switch(state)
                    {
                    case 1:
                        eatText2(value);
                        state = 2;
                        break label0;

                    case 0:
                        attIdx = context.getAttribute("", "data-source-id");
                        if(attIdx >= 0)
                        {
                            String attValue = context.eatAttribute(attIdx);
                            eatText2(attValue);
                            state = 3;
                            continue;
                        }
                        break label0;

                    case 4:
                        eatText1(value);
                        state = 5;
                        break label0;

                    case 3:
                        attIdx = context.getAttribute("", "entity-type-id");
                        if(attIdx >= 0)
                        {
                            String attValue = context.eatAttribute(attIdx);
                            eatText1(attValue);
                            state = 6;
                            continue;
                        }
                        break label0;

                    case 6:
                        revertToParentFromText(value);
                        break label0;
                    }
                    break;
                } while(true);
            }
            catch(RuntimeException e)
            {
                // Only RuntimeExceptions are routed here; a SAXException from the calls inside
                // still propagates to the caller.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Lets a caller start the machine at a given state instead of 0, for example 3 to skip
         * straight to entity-type-id.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "-------");
        }
    }

}
