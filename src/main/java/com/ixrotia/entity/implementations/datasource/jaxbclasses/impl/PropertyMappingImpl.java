/*
 * Binds the "property-mapping" XML element, with no namespace, to a PropertyMapping object that
 * keeps its data field name, default value and property id in a separate value object. Calls to
 * the property accessors are passed on to that value object. Serialization writes the element and
 * then hands its namespaces, attributes and body to the value object. The inner Unmarshaller is a
 * state machine: it enters the element, builds the value object from the "property-id" attribute,
 * closes the element, and then gives every later event back to its parent handler.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMapping;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappingType;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingEventHandler;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.ValidatableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializable;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PropertyMappingImpl implements PropertyMapping, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Each new instance starts with its own empty value object. The Unmarshaller replaces it, and
     * setValueObject can swap it. If it is set to null, every delegating accessor below throws a
     * NullPointerException.
     */
    protected PropertyMappingType _ValueObject = new PropertyMappingTypeImpl();
    public final static Class version = (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion.class);
    /**
     * Shared by all instances and filled on the first call to createRawValidator, so later
     * validators reuse the same grammar.
     */
    private static Grammar schemaFragment;
    static Class jAXBVersionClass; /* synthetic field */
    static Class propertyMappingClass; /* synthetic field */
    static Class propertyMappingTypeImplClass; /* synthetic field */

    /**
     * Fills the same static cache as getPrimaryInterface, so whichever runs first does the class
     * lookup and the other reuses it.
     */
    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return (propertyMappingClass != null) ? propertyMappingClass : (propertyMappingClass = classForName("com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMapping"));
    }

    public String ____jaxb_ri____getNamespaceURI()
    {
        return "";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "property-mapping";
    }

    public PropertyMappingType getValueObject()
    {
        return _ValueObject;
    }

    /**
     * Replaces the delegate, so values set through the old value object are no longer seen by the
     * accessors.
     */
    public void setValueObject(PropertyMappingType value)
    {
        _ValueObject = value;
    }

    /**
     * Reads from the current value object. There is no copy kept on this element.
     */
    public String getDataFieldName()
    {
        return _ValueObject.getDataFieldName();
    }

    public void setDataFieldName(String value)
    {
        _ValueObject.setDataFieldName(value);
    }

    public String getDefaultValue()
    {
        return _ValueObject.getDefaultValue();
    }

    public void setDefaultValue(String value)
    {
        _ValueObject.setDefaultValue(value);
    }

    public String getPropertyId()
    {
        return _ValueObject.getPropertyId();
    }

    public void setPropertyId(String value)
    {
        _ValueObject.setPropertyId(value);
    }

    /**
     * Builds a new handler in state 0 each time. The handler writes the parsed value object into
     * this instance.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    /**
     * The XMLSerializer calls must come in this order: namespace URIs before endNamespaceDecls,
     * attributes before endAttributes, then the body and endElement.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "property-mapping");
        // The cast means the value object must also implement JAXBObject, or serialization fails
        // with a ClassCastException.
        context.childAsURIs((JAXBObject) _ValueObject, "ValueObject");
        context.endNamespaceDecls();
        context.childAsAttributes((JAXBObject) _ValueObject, "ValueObject");
        context.endAttributes();
        context.childAsBody((JAXBObject) _ValueObject, "ValueObject");
        context.endElement();
    }

    /**
     * Left empty because the element writes its own attributes inside serializeBody, through the
     * value object.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Uses lazy caching: the first call loads the class by name and stores it, and later calls
     * return the stored Class.
     */
    public Class getPrimaryInterface()
    {
        return (propertyMappingClass != null) ? propertyMappingClass : (propertyMappingClass = classForName("com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMapping"));
    }

    /**
     * The grammar is deserialized once and cached, but each call wraps it in a new
     * REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator()
    {
        if(schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
     * need no try block.
     */
    static Class classForName(String x0)
    {
        try
        {
            return Class.forName(x0);
        }
        catch(ClassNotFoundException x1)
        {
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }

    public PropertyMappingImpl()
    {
    }


    /**
     * States: 0 waits for the element start, 1 means inside the element with its attributes
     * pushed, 2 means the value object is done, and 3 means the element is closed and events go to
     * the parent.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Object owner()
        {
            return PropertyMappingImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch(state)
            {
            case 0:
                // == compares references, so a match needs the caller to pass the very string
                // instances that equal these literals.
                if("property-mapping" == ___local && "" == ___uri)
                {
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return;
                }
                break;

            case 3:
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;

            // If "property-id" is still waiting among the pushed attributes, it is consumed first
            // and the event is then replayed to whatever handler is current.
            case 1:
                int idx = context.getAttribute("", "property-id");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    return;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Moves to state 3 only when the matching end tag arrives in state 2. Anything else that
         * cannot be matched falls through to the base class.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(state)
            {
            case 3:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;

            // Popping here balances the pushAttributes done in state 0.
            case 2:
                if("property-mapping" == ___local && "" == ___uri)
                {
                    context.popAttributes();
                    state = 3;
                    return;
                }
                break;

            case 1:
                int idx = context.getAttribute("", "property-id");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * In state 1, only the "property-id" attribute without a namespace starts the value
         * object. Other attributes go to the base class.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(state)
            {
            case 3:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;

            case 1:
                if("property-id" == ___local && "" == ___uri)
                {
                    // The child handler builds a PropertyMappingTypeImpl. When it finishes, this
                    // handler resumes in state 2, and the result becomes the new value object.
                    _ValueObject = (PropertyMappingTypeImpl)spawnChildFromEnterAttribute((propertyMappingTypeImplClass != null) ? propertyMappingTypeImplClass : (propertyMappingTypeImplClass = PropertyMappingImpl.classForName("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingTypeImpl")), 2, ___uri, ___local, ___qname);
                    return;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Mirrors enterAttribute. A pending "property-id" is consumed and the event goes to the
         * current handler.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(state)
            {
            case 3:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;

            case 1:
                int idx = context.getAttribute("", "property-id");
                if(idx >= 0)
                {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                    return;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text is forwarded only in states 1 and 3. Any RuntimeException while handling it goes to
         * handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            try
            {
                switch(state)
                {
                case 3:
                    revertToParentFromText(value);
                    return;

                case 1:
                    int idx = context.getAttribute("", "property-id");
                    if(idx >= 0)
                    {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().text(value);
                        return;
                    }
                    break;
                }
                // Text that arrives in state 0 or 2 is dropped without an error.
                return;
            }
            catch(RuntimeException e)
            {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Lets a handler start directly in a given state instead of state 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int state)
        {
            this(context);
            this.state = state;
        }

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "----");
        }

    }

}
