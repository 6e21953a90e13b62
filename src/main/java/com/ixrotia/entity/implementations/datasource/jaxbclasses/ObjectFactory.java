/*
 * Builds the JAXB context for the data-source configuration binding. A static setup pairs each
 * bound interface with the name of its implementation class and registers the XML element names
 * that may appear as document roots. It then hands both tables to a GrammarInfoImpl, which every
 * ObjectFactory instance passes to DefaultJAXBContextImpl. Class objects are resolved by name
 * through loadClass and cached in static fields, so one lookup serves every later reference to the
 * same type. The create methods construct implementation objects directly, while newInstance,
 * getProperty and setProperty pass straight through to the inherited context.
 */
package com.ixrotia.entity.implementations.datasource.jaxbclasses;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.DefaultJAXBContextImpl;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.GrammarInfo;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.runtime.GrammarInfoImpl;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;

/**
 * Acts both as the JAXB context for this binding, through its superclass, and as the factory for
 * content objects. All instances share the single static grammarInfo built during class
 * initialization.
 */
public class ObjectFactory extends DefaultJAXBContextImpl {
    /**
     * Keys are interface Class objects and values are fully qualified implementation class names
     * as strings, not Class objects. It is filled only by the static block, which runs after
     * grammarInfo's constructor has already received it, so it is empty at that moment.
     */
    private static HashMap defaultImplementations = new HashMap();
    /**
     * Maps a root element QName to the interface registered for it. Every key uses the empty
     * namespace URI, and the static block adds three entries: data-sources, property-mappings and
     * property-mapping. Like defaultImplementations, it is still empty when grammarInfo is
     * constructed.
     */
    private static HashMap rootTagMap = new HashMap();

    // Lazily resolved class references; declared before the initializers that read them.
    static java.lang.Class objectFactoryClass;
    /**
     * Read only by the initializer of the public version field.
     */
    static java.lang.Class jaxbVersionClass;
    static java.lang.Class configPropertiesClass;
    static java.lang.Class primitiveRelationshipSchemaMappingClass;
    static java.lang.Class secondarySchemaMappingClass;
    static java.lang.Class primitiveEntityTypeSchemaClass;
    static java.lang.Class foreignKeyClass;
    /**
     * Loaded by the DataSources entry of defaultImplementations and then reused by the
     * data-sources root tag entry, so forName runs once for this type.
     */
    static java.lang.Class dataSourcesClass;
    static java.lang.Class compositeEntityTypeSchemaClass;
    static java.lang.Class configPropertyClass;
    static java.lang.Class entityTypeRelationshipMappingsClass;
    static java.lang.Class dataSourcesTypeClass;
    static java.lang.Class entityTypeSchemaClass;
    static java.lang.Class primitiveSchemaMappingClass;
    static java.lang.Class entityTypeMappingsClass;
    static java.lang.Class entityTypeSchemasClass;
    static java.lang.Class entityTypeRelationshipSchemasClass;
    static java.lang.Class entityTypeRelationshipMappingClass;
    /**
     * Loaded for the PropertyMappings default implementation and reused for the property-mappings
     * root tag, so the two tables refer to the same Class object.
     */
    static java.lang.Class propertyMappingsClass;
    static java.lang.Class primarySchemaMappingClass;
    static java.lang.Class propertyMappingsTypeClass;
    static java.lang.Class compositeEntityTypeRelationshipSchemaClass;
    static java.lang.Class dataSourceClass;
    static java.lang.Class foreignKeysClass;
    static java.lang.Class entityTypeMappingClass;
    static java.lang.Class secondarySchemaMappingsClass;
    static java.lang.Class primitiveEntityTypeRelationshipSchemaClass;
    static java.lang.Class entityTypeRelationshipSchemaClass;
    /**
     * Loaded for the PropertyMapping default implementation and reused for the property-mapping
     * root tag.
     */
    static java.lang.Class propertyMappingClass;
    static java.lang.Class schemaMappingClass;
    static java.lang.Class propertyMappingTypeClass;

    /**
     * Static initializers run in text order, and the static block comes after this field, so both
     * maps are still empty when they are passed here. The third argument resolves ObjectFactory by
     * its own name. Because the current thread is already initializing that class, forName returns
     * the Class object without running this setup again.
     */
    public static final GrammarInfo grammarInfo = new GrammarInfoImpl(
        rootTagMap,
        defaultImplementations,
        (objectFactoryClass == null)?(objectFactoryClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.ObjectFactory")):objectFactoryClass);
    /**
     * Resolving JAXBVersion by name also initializes that class. If it cannot be found, loadClass
     * throws NoClassDefFoundError and initialization of ObjectFactory fails, leaving the whole
     * factory unusable.
     */
    public static final java.lang.Class version = (jaxbVersionClass == null)?(jaxbVersionClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.JAXBVersion")):jaxbVersionClass;

    static {
        // Each entry pairs an interface in this package with the class of the same name plus an
        // Impl suffix in the impl package. Adding a bound type means adding an entry here and a
        // matching create method, because the create methods do not read this map.
        defaultImplementations.put(
                (configPropertiesClass == null)?(configPropertiesClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties")):configPropertiesClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl"
            );
        defaultImplementations.put(
                (primitiveRelationshipSchemaMappingClass == null)?(primitiveRelationshipSchemaMappingClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveRelationshipSchemaMapping")):primitiveRelationshipSchemaMappingClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveRelationshipSchemaMappingImpl"
            );
        defaultImplementations.put(
                (secondarySchemaMappingClass == null)?(secondarySchemaMappingClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.SecondarySchemaMapping")):secondarySchemaMappingClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SecondarySchemaMappingImpl"
            );
        defaultImplementations.put(
                (primitiveEntityTypeSchemaClass == null)?(primitiveEntityTypeSchemaClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveEntityTypeSchema")):primitiveEntityTypeSchemaClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveEntityTypeSchemaImpl"
            );
        defaultImplementations.put(
                (foreignKeyClass == null)?(foreignKeyClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.ForeignKey")):foreignKeyClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ForeignKeyImpl"
            );
        // This is the first use of dataSourcesClass, so this call performs the lookup. The
        // data-sources root tag entry at the end of the block then finds the field non-null and
        // skips forName.
        defaultImplementations.put(
                (dataSourcesClass == null)?(dataSourcesClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSources")):dataSourcesClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourcesImpl"
            );
        defaultImplementations.put(
                (compositeEntityTypeSchemaClass == null)?(compositeEntityTypeSchemaClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.CompositeEntityTypeSchema")):compositeEntityTypeSchemaClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.CompositeEntityTypeSchemaImpl"
            );
        defaultImplementations.put(
                (configPropertyClass == null)?(configPropertyClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperty")):configPropertyClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertyImpl"
            );
        defaultImplementations.put(
                (entityTypeRelationshipMappingsClass == null)?(entityTypeRelationshipMappingsClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipMappings")):entityTypeRelationshipMappingsClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipMappingsImpl"
            );
        defaultImplementations.put(
                (dataSourcesTypeClass == null)?(dataSourcesTypeClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSourcesType")):dataSourcesTypeClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourcesTypeImpl"
            );
        defaultImplementations.put(
                (entityTypeSchemaClass == null)?(entityTypeSchemaClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchema")):entityTypeSchemaClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeSchemaImpl"
            );
        defaultImplementations.put(
                (primitiveSchemaMappingClass == null)?(primitiveSchemaMappingClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveSchemaMapping")):primitiveSchemaMappingClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveSchemaMappingImpl"
            );
        defaultImplementations.put(
                (entityTypeMappingsClass == null)?(entityTypeMappingsClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeMappings")):entityTypeMappingsClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeMappingsImpl"
            );
        defaultImplementations.put(
                (entityTypeSchemasClass == null)?(entityTypeSchemasClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchemas")):entityTypeSchemasClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeSchemasImpl"
            );
        defaultImplementations.put(
                (entityTypeRelationshipSchemasClass == null)?(entityTypeRelationshipSchemasClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchemas")):entityTypeRelationshipSchemasClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl"
            );
        defaultImplementations.put(
                (entityTypeRelationshipMappingClass == null)?(entityTypeRelationshipMappingClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipMapping")):entityTypeRelationshipMappingClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipMappingImpl"
            );
        // This is the first use of propertyMappingsClass. The property-mappings root tag entry
        // later takes the cached value.
        defaultImplementations.put(
                (propertyMappingsClass == null)?(propertyMappingsClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappings")):propertyMappingsClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingsImpl"
            );
        defaultImplementations.put(
                (primarySchemaMappingClass == null)?(primarySchemaMappingClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimarySchemaMapping")):primarySchemaMappingClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimarySchemaMappingImpl"
            );
        defaultImplementations.put(
                (propertyMappingsTypeClass == null)?(propertyMappingsTypeClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappingsType")):propertyMappingsTypeClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingsTypeImpl"
            );
        defaultImplementations.put(
                (compositeEntityTypeRelationshipSchemaClass == null)?(compositeEntityTypeRelationshipSchemaClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.CompositeEntityTypeRelationshipSchema")):compositeEntityTypeRelationshipSchemaClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.CompositeEntityTypeRelationshipSchemaImpl"
            );
        defaultImplementations.put(
                (dataSourceClass == null)?(dataSourceClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSource")):dataSourceClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourceImpl"
            );
        defaultImplementations.put(
                (foreignKeysClass == null)?(foreignKeysClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.ForeignKeys")):foreignKeysClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ForeignKeysImpl"
            );
        defaultImplementations.put(
                (entityTypeMappingClass == null)?(entityTypeMappingClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeMapping")):entityTypeMappingClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeMappingImpl"
            );
        defaultImplementations.put(
                (secondarySchemaMappingsClass == null)?(secondarySchemaMappingsClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.SecondarySchemaMappings")):secondarySchemaMappingsClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SecondarySchemaMappingsImpl"
            );
        defaultImplementations.put(
                (primitiveEntityTypeRelationshipSchemaClass == null)?(primitiveEntityTypeRelationshipSchemaClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveEntityTypeRelationshipSchema")):primitiveEntityTypeRelationshipSchemaClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveEntityTypeRelationshipSchemaImpl"
            );
        defaultImplementations.put(
                (entityTypeRelationshipSchemaClass == null)?(entityTypeRelationshipSchemaClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchema")):entityTypeRelationshipSchemaClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemaImpl"
            );
        // This is the first use of propertyMappingClass, later reused for the property-mapping
        // root tag.
        defaultImplementations.put(
                (propertyMappingClass == null)?(propertyMappingClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMapping")):propertyMappingClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingImpl"
            );
        defaultImplementations.put(
                (schemaMappingClass == null)?(schemaMappingClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.SchemaMapping")):schemaMappingClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SchemaMappingImpl"
            );
        defaultImplementations.put(
                (propertyMappingTypeClass == null)?(propertyMappingTypeClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappingType")):propertyMappingTypeClass,
                "com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingTypeImpl"
            );
        // QName equality compares namespace URI and local part but ignores the prefix. So any
        // element named data-sources with no namespace matches this key, whatever prefix it
        // carries, while the same name in a non-empty namespace does not match.
        rootTagMap.put(new javax.xml.namespace.QName("","data-sources"),
                (dataSourcesClass == null)?(dataSourcesClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSources")):dataSourcesClass);
        // Both the plural property-mappings and the singular property-mapping elements are
        // registered as possible roots, each to its own interface.
        rootTagMap.put(new javax.xml.namespace.QName("","property-mappings"),
                (propertyMappingsClass == null)?(propertyMappingsClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappings")):propertyMappingsClass);
        rootTagMap.put(new javax.xml.namespace.QName("","property-mapping"),
                (propertyMappingClass == null)?(propertyMappingClass = loadClass("com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMapping")):propertyMappingClass);
    }

    /**
     * Every instance is built on the same static grammarInfo, so contexts created from this class
     * share one set of tables. The JVM finishes the static setup above before this constructor can
     * run, so the maps are fully populated by then.
     */
    public ObjectFactory() {
        super(grammarInfo);
    }

    /**
     * Adds no behavior of its own. The returned object and any JAXBException come from
     * DefaultJAXBContextImpl, working with the grammar passed in the constructor.
     */
    public java.lang.Object newInstance(java.lang.Class javaContentInterface)
        throws JAXBException {
        return super.newInstance(javaContentInterface);
    }

    /**
     * Forwards directly to the inherited context. Which property names are recognised, and when
     * PropertyException is thrown, is decided there.
     */
    public Object getProperty(String name)
        throws PropertyException {
        return super.getProperty(name);
    }

    /**
     * Forwards unchanged to the inherited context, so validation of name and value happens there.
     */
    public void setProperty(String name, Object value)
        throws PropertyException {
        super.setProperty(name, value);
    }

    /**
     * Instantiates the implementation class directly rather than going through
     * defaultImplementations or newInstance. Each call returns a fresh object, and changing the
     * map entry for ConfigProperties would not change what this method returns.
     */
    public ConfigProperties createConfigProperties()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertiesImpl();
    }

    public PrimitiveRelationshipSchemaMapping createPrimitiveRelationshipSchemaMapping()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveRelationshipSchemaMappingImpl();
    }

    public SecondarySchemaMapping createSecondarySchemaMapping()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SecondarySchemaMappingImpl();
    }

    public PrimitiveEntityTypeSchema createPrimitiveEntityTypeSchema()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveEntityTypeSchemaImpl();
    }

    public ForeignKey createForeignKey()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ForeignKeyImpl();
    }

    /**
     * Builds the same implementation type that the data-sources root entry and
     * defaultImplementations associate with DataSources, as a new unshared instance on every call.
     */
    public DataSources createDataSources()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourcesImpl();
    }

    public CompositeEntityTypeSchema createCompositeEntityTypeSchema()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.CompositeEntityTypeSchemaImpl();
    }

    public ConfigProperty createConfigProperty()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertyImpl();
    }

    public EntityTypeRelationshipMappings createEntityTypeRelationshipMappings()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipMappingsImpl();
    }

    /**
     * Separate from createDataSources: it returns DataSourcesTypeImpl, which the static block
     * pairs with the DataSourcesType interface rather than with the data-sources root element.
     */
    public DataSourcesType createDataSourcesType()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourcesTypeImpl();
    }

    public EntityTypeSchema createEntityTypeSchema()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeSchemaImpl();
    }

    public PrimitiveSchemaMapping createPrimitiveSchemaMapping()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveSchemaMappingImpl();
    }

    public EntityTypeMappings createEntityTypeMappings()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeMappingsImpl();
    }

    public EntityTypeSchemas createEntityTypeSchemas()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeSchemasImpl();
    }

    public EntityTypeRelationshipSchemas createEntityTypeRelationshipSchemas()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemasImpl();
    }

    public EntityTypeRelationshipMapping createEntityTypeRelationshipMapping()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipMappingImpl();
    }

    /**
     * Creates the object type registered for the property-mappings root element, as a new instance
     * per call.
     */
    public PropertyMappings createPropertyMappings()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingsImpl();
    }

    public PrimarySchemaMapping createPrimarySchemaMapping()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimarySchemaMappingImpl();
    }

    /**
     * Returns PropertyMappingsTypeImpl, the implementation paired with PropertyMappingsType, which
     * is distinct from the PropertyMappings interface used for the root element.
     */
    public PropertyMappingsType createPropertyMappingsType()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingsTypeImpl();
    }

    public CompositeEntityTypeRelationshipSchema createCompositeEntityTypeRelationshipSchema()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.CompositeEntityTypeRelationshipSchemaImpl();
    }

    /**
     * Returns DataSourceImpl, matching the DataSource entry in defaultImplementations; it is not a
     * root element type in rootTagMap.
     */
    public DataSource createDataSource()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourceImpl();
    }

    public ForeignKeys createForeignKeys()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ForeignKeysImpl();
    }

    public EntityTypeMapping createEntityTypeMapping()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeMappingImpl();
    }

    public SecondarySchemaMappings createSecondarySchemaMappings()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SecondarySchemaMappingsImpl();
    }

    public PrimitiveEntityTypeRelationshipSchema createPrimitiveEntityTypeRelationshipSchema()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PrimitiveEntityTypeRelationshipSchemaImpl();
    }

    public EntityTypeRelationshipSchema createEntityTypeRelationshipSchema()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.EntityTypeRelationshipSchemaImpl();
    }

    /**
     * Creates the object type registered for the property-mapping root element, as a new instance
     * per call.
     */
    public PropertyMapping createPropertyMapping()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingImpl();
    }

    public SchemaMapping createSchemaMapping()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.SchemaMappingImpl();
    }

    /**
     * Returns PropertyMappingTypeImpl, the implementation paired with PropertyMappingType rather
     * than with PropertyMapping. This is the last create method, matching the last entry of the
     * static block.
     */
    public PropertyMappingType createPropertyMappingType()
        throws JAXBException {
        return new com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.PropertyMappingTypeImpl();
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error. That
     * lets it be called from field initializers and the static block, which may not throw checked
     * exceptions. Any failure therefore aborts class initialization of ObjectFactory.
     */
    static java.lang.Class loadClass(java.lang.String className) {
        try {
            // The single-argument forName uses the class loader that defined ObjectFactory and
            // initializes the named class if that has not happened yet.
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException _x) {
            // The new error is given only the message of the caught exception; no cause is
            // attached to it.
            throw new java.lang.NoClassDefFoundError(_x.getMessage());
        }
    }

}
