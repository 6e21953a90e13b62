/*
 * Binds the XML element property-mappings, in the empty namespace, to a wrapper object that
 * delegates its content to an inner PropertyMappingsType value object. Marshalling opens the
 * element and has the value object write its namespace URIs, attributes and body inside it.
 * Unmarshalling runs through the inner state machine, which consumes the opening tag, spawns a
 * PropertyMappingsTypeImpl child for everything between the tags, and then returns control to the
 * parent handler. Validation builds a verifier declaration from a schema grammar that is cached in
 * a static field shared by all instances.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappings;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappingsType;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingContext;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.UnmarshallingEventHandler;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.ValidatableObject;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializable;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.XMLSerializer;

/**
 * Element wrapper: it holds no data of its own, and every content accessor forwards to the value
 * object.
 */
public class PropertyMappingsImpl implements PropertyMappings, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Replaced during unmarshalling by the spawned child; the constructor makes it non-null at the
     * start.
     */
    protected PropertyMappingsType _ValueObject;

    /**
     * Filled on the first createRawValidator call and reused by every later call on any instance.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappings.class;
    }

    /**
     * Together with the local name below, this identifies the element this class binds:
     * property-mappings with an empty namespace URI.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return  "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "property-mappings";
    }

    /**
     * Creating the value object eagerly lets getPropertyMapping work on a new, empty instance
     * right away.
     */
    public PropertyMappingsImpl() {
        super();
        _ValueObject = new PropertyMappingsTypeImpl();
    }

    public PropertyMappingsType getValueObject() {
        return _ValueObject;
    }

    public void setValueObject(PropertyMappingsType valueObject) {
        _ValueObject = valueObject;
    }

    /**
     * Forwards to the value object, so calling it after setValueObject(null) throws
     * NullPointerException.
     */
    public java.util.List getPropertyMapping() {
        return _ValueObject.getPropertyMapping();
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new PropertyMappingsImpl.Unmarshaller(context);
    }

    /**
     * Call order matters: namespace URIs must come before endNamespaceDecls, and attributes before
     * endAttributes, so the child's declarations and attributes land on this element's start tag.
     */
    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "property-mappings");
        context.childAsURIs(((com.sun.xml.bind.JAXBObject) _ValueObject), "ValueObject");
        context.endNamespaceDecls();
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _ValueObject), "ValueObject");
        context.endAttributes();
        context.childAsBody(((com.sun.xml.bind.JAXBObject) _ValueObject), "ValueObject");
        context.endElement();
    }

    /**
     * Left empty because the child's attributes are written from serializeBody, inside this
     * element.
     */
    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappings.class);
    }

    /**
     * The grammar is deserialized only while the static field is null; each call still returns a
     * new REDocumentDeclaration over the shared grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * State machine that unmarshals the property-mappings element and
     * hands its content over to a PropertyMappingsTypeImpl child.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a handler resume partway through, for example at state 1 once the start tag has
         * been consumed.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Spawned children hand their results back to this enclosing wrapper instance.
         */
        public Object owner() {
            return PropertyMappingsImpl.this;
        }

        /**
         * States: 0 waits for the start tag, 1 hands content to a child, 2 waits for the end tag,
         * 3 returns control to the parent. The == checks compare references, so they match only
         * when the names passed in are the same instances as these literals.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  1 :
                    if (("property-mapping" == ___local)&&("" == ___uri)) {
                        _ValueObject = ((PropertyMappingsTypeImpl)spawnChildFromEnterElement(PropertyMappingsTypeImpl.class ,2, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    if (("property-mapping" == ___local)&&("" == ___uri)) {
                        _ValueObject = ((PropertyMappingsTypeImpl)spawnChildFromEnterElement(PropertyMappingsTypeImpl.class ,2, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    // In state 1 every element, matching or not, spawns the child with return
                    // state 2, so the child decides whether the content is valid.
                    _ValueObject = ((PropertyMappingsTypeImpl)spawnChildFromEnterElement(PropertyMappingsTypeImpl.class ,2, ___uri, ___local, ___qname, __atts));
                    return ;
                case  0 :
                    // Pushing the attributes makes them available to the child spawned in state 1;
                    // the matching pop happens in leaveElement.
                    if (("property-mappings" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                // Once the element is finished, the event is replayed on the parent handler rather
                // than consumed here.
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                // Popping here balances the push done on entry; only the property-mappings end tag
                // moves the machine to state 3.
                case  2 :
                    if (("property-mappings" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                // Reaching an end tag while still in state 1 means empty content, so the child is
                // still spawned to build an empty value object.
                case  1 :
                    _ValueObject = ((PropertyMappingsTypeImpl)spawnChildFromLeaveElement(PropertyMappingsTypeImpl.class ,2, ___uri, ___local, ___qname));
                    return ;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  1 :
                    _ValueObject = ((PropertyMappingsTypeImpl)spawnChildFromEnterAttribute(PropertyMappingsTypeImpl.class ,2, ___uri, ___local, ___qname));
                    return ;
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  1 :
                    _ValueObject = ((PropertyMappingsTypeImpl)spawnChildFromLeaveAttribute(PropertyMappingsTypeImpl.class ,2, ___uri, ___local, ___qname));
                    return ;
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * In states 0 and 2 text falls through the switch and is dropped without error.
         */
        public void handleText(String value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                    case  1 :
                        _ValueObject = ((PropertyMappingsTypeImpl)spawnChildFromText(PropertyMappingsTypeImpl.class ,2, value));
                        return ;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

    public final static java.lang.Class version = (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion.class);

}
