/*
 * Binds the root "data-sources" element to a DataSourcesType value object. The accessors pass
 * straight through to that object. serializeBody writes the element around the value object's
 * output. The inner Unmarshaller is a state machine driven by SAX events, and it puts a freshly
 * parsed DataSourcesTypeImpl in place of the value object. Class references and the schema grammar
 * are loaded lazily into static fields that every instance shares.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses.impl;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSources;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSourcesType;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeMappings;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipMappings;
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

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DataSourcesImpl implements DataSources, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Holds all of the element's content. Every accessor below delegates to it, and unmarshalling
     * replaces it with the child object spawned in state 1.
     */
    protected DataSourcesType _ValueObject;
    public static final Class version = (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion.class);
    /**
     * Built on the first createRawValidator call and then reused by every instance and every later
     * validator.
     */
    private static Grammar schemaFragment;
    /**
     * Filled lazily, with no locking, by both PRIMARY_INTERFACE_CLASS and getPrimaryInterface.
     * Concurrent first calls may each run Class.forName before one of them stores the result.
     */
    static java.lang.Class dataSourcesClass;
    /**
     * Filled the first time an entity-type-mappings start tag reaches Unmarshaller.enterElement in
     * state 1.
     */
    static java.lang.Class dataSourcesTypeImplClass;

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        if (dataSourcesClass == null) {
            dataSourcesClass = DataSourcesImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSources");
        }
        return dataSourcesClass;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "data-sources";
    }

    public DataSourcesImpl() {
        super();
        // Starts with an empty value object so the delegating accessors work on a new instance
        // before any unmarshalling or setter call.
        _ValueObject = new DataSourcesTypeImpl();
    }

    public DataSourcesType getValueObject() {
        return _ValueObject;
    }

    public void setValueObject(DataSourcesType value) {
        _ValueObject = value;
    }

    public List getDataSource() {
        return _ValueObject.getDataSource();
    }

    public EntityTypeRelationshipMappings getEntityTypeRelationshipMappings() {
        return _ValueObject.getEntityTypeRelationshipMappings();
    }

    public void setEntityTypeRelationshipMappings(EntityTypeRelationshipMappings value) {
        _ValueObject.setEntityTypeRelationshipMappings(value);
    }

    public EntityTypeMappings getEntityTypeMappings() {
        return _ValueObject.getEntityTypeMappings();
    }

    public void setEntityTypeMappings(EntityTypeMappings value) {
        _ValueObject.setEntityTypeMappings(value);
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new DataSourcesImpl.Unmarshaller(context);
    }

    /**
     * The serializer needs this order: namespace URIs, then the end of namespace declarations,
     * then attributes, then the end of attributes, and only then the body. Each pass is handed to
     * the value object so that its URIs, attributes and content all land inside this element.
     */
    public void serializeBody(XMLSerializer context) throws SAXException {
        context.startElement("", "data-sources");
        context.childAsURIs(((JAXBObject) _ValueObject), "ValueObject");
        context.endNamespaceDecls();
        context.childAsAttributes(((JAXBObject) _ValueObject), "ValueObject");
        context.endAttributes();
        context.childAsBody(((JAXBObject) _ValueObject), "ValueObject");
        context.endElement();
    }

    /**
     * Left empty because this element's attributes come from the value object, written inside
     * serializeBody.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
    }

    public Class getPrimaryInterface() {
        if (dataSourcesClass == null) {
            dataSourcesClass = DataSourcesImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSources");
        }
        return dataSourcesClass;
    }

    /**
     * Each call returns a new declaration wrapped around the one cached grammar. The grammar is
     * deserialized only while schemaFragment is still null.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the lazy lookups
     * above need no throws clause or catch block.
     */
    static java.lang.Class loadClass(String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // States: 0 expects <data-sources>, 1 expects its content, 2 expects </data-sources>, 3 finished.
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Sets state after the public constructor has run, so an unmarshaller can be resumed at a
         * given point in the state machine instead of at the start.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return (DataSourcesImpl.this);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    // Uses == on strings, which matches only when the parser passes the same
                    // String instances as these literals.
                    if (("data-sources" == ___local)&&("" == ___uri)) {
                        // Pushes the element's attributes; leaveElement pops them in state 2 when
                        // the matching end tag arrives.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    // In state 3 this element is complete, so the event belongs to an enclosing
                    // handler and control is handed back to it.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  2 :
                    break;
                case  1 :
                    if (("entity-type-mappings" == ___local)&&("" == ___uri)) {
                        // Passes 2 as the state to resume in, so once the child handler finishes
                        // its content this handler expects the closing tag. The spawned child
                        // replaces the default value object. Any other start tag in state 1 falls
                        // through to super.enterElement.
                        _ValueObject = ((DataSourcesTypeImpl) spawnChildFromEnterElement((((dataSourcesTypeImplClass == null)?(dataSourcesTypeImplClass = DataSourcesImpl.loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourcesTypeImpl")):dataSourcesTypeImplClass)), 2, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    break;
            }
            // Any event that no state above accepted is left to the superclass's default handling.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  2 :
                    if (("data-sources" == ___local)&&("" == ___uri)) {
                        // Balances the pushAttributes from state 0 before this element is marked
                        // finished.
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  0 :
                    break;
                case  1 :
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // Only state 3 is handled here; in the other states attribute events go to the
            // superclass.
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            // Text in states 0 to 2 is dropped without any call, because the switch handles state
            // 3 only.
            try {
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                // A RuntimeException raised while handing text back to the parent is routed
                // through the context's unexpected-text handling instead of escaping.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
