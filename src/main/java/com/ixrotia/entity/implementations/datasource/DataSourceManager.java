/*
 * Loads a data source configuration file with JAXB, creates each configured data source class by
 * reflection, and records which data source serves each entity type and each parent/child entity
 * type relationship. The constructor runs the steps in a fixed order. It parses the file, fills
 * the id cache with instances, fills the two mapping caches from that cache, and builds a
 * configuration and context for each data source. It then validates all of them and initializes
 * all of them, primitive ones before composite ones each time, and ends with a report per entity
 * type. Later callers use the getDataSource overloads and getPrimitiveDatasources, which read the
 * caches filled here. The static debug flag is shared by every instance and set again by each
 * constructor.
 */
package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.common.internal.DoubleHashMap;
import com.ixrotia.common.internal.DoubleMap;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityRelation;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.datasource.CompositeEntityTypeRelationshipSchema;
import com.ixrotia.entity.datasource.CompositeEntityTypeSchema;
import com.ixrotia.entity.datasource.ConfigProperty;
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.DataSourceContext;
import com.ixrotia.entity.datasource.DataSourceValidateException;
import com.ixrotia.entity.datasource.EntityTypeRelationshipSchema;
import com.ixrotia.entity.datasource.EntityTypeSchema;
import com.ixrotia.entity.datasource.PrimarySchemaMapping;
import com.ixrotia.entity.datasource.PrimitiveEntityTypeRelationshipSchema;
import com.ixrotia.entity.datasource.PrimitiveEntityTypeSchema;
import com.ixrotia.entity.datasource.SecondarySchemaMapping;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperties;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSources;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeMapping;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeMappings;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipMapping;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipMappings;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchemas;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.ForeignKeys;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappingType;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMappingsType;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.SecondarySchemaMappings;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourceImpl;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.DataSourcesImpl;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ForeignKeyImpl;
import com.garderen.portal.cache.LinkedHashSet;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * DataSourceManager reads the entity data source configuration file
 * (entity_datasource.xml by default). It maps every entity type and every
 * entity type relationship to a data source, and creates, validates and
 * initializes all the data sources defined in the configuration file.
 * A data source is composite when it maps entity types or relationships to
 * other data sources, otherwise it is primitive.
 *
 * @see com.ixrotia.entity.datasource.DataSource
 *
 */
public class DataSourceManager
{
    /**
    * The Logger for this class.
    */
    private static final LogWrapper LOG = new LogWrapper(DataSourceManager.class, "com.ixrotia.entity.implementations.datasource.DataSourceManager");

    /**
     * The JAXB context used to unmarshal the datasource XML files.
     */
    private static final String JAXB_CONTEXT = "com.ixrotia.entity.implementations.datasource.jaxbclasses";

    /**
    * the datasource configuration file. If it doesn't exist, it is looked up
    * in the config directory of the portal installation.
    */
    private String dataSourceConfigFile;

    /**
     * The cache for the xml data sources
     */
    private Map xmlDataSourcesCache;

    /**
     * The cache for the data sources
     */
    private Map dataSourcesCache;

    /**
     * The cache for the Entity To Data Source map
     * It is a map E (String) to DS (DataSource)
     */
    private Map entityTypeToDataSourceCache;

    /**
     * The cache for the Entity Relationship To Data Source map
     * It is a map PE (String), CE (String) to RDS (DataSource)
     * PE = Parent Entity, CE = Child Entity, RDS = Relationship Data Source
     */
    private DoubleMap entityTypeRelationshipToDataSourceCache;

    /**
     * print debug
     */
    private static boolean debug;

    /**
     * Constant to check if you wanna print out debugging info
     */
    private static final String DEBUG_PROPERTY = "datasource.manager.debug";

    /**
     * Constant to specify a different configFile
     */
    private static final String DATASOURCE_CONFIG_FILE = "entity_datasource.definition.file";

    /**
     *  Constant which keeps the default config file
     */
    public static final String DATASOURCE_DEFAULT_CONFIG_FILE = "entity_datasource.xml";

    /**
     * protected constructor
     * intializes the caches and datastructures, parses the config file and
     * then processes, validates and initializes the data sources.
     * @param configFile
     */
    protected DataSourceManager(String configFile)
    {
        // All four caches are created before the file is parsed. When parsing yields null and the
        // remaining steps are skipped, the lookup methods still find empty maps and return null
        // instead of failing.
        this.xmlDataSourcesCache = new HashMap();
        this.dataSourcesCache = new HashMap();
        // A LinkedHashMap keeps entity types in the order they appear in the mapping section,
        // which is the order validateConfiguration() reports them in.
        this.entityTypeToDataSourceCache = new LinkedHashMap();
        // Lookups pass the parent ID and then the child ID, the same order
        // processEntityTypeRelationshipMappings() stores them in. Swapping the two finds the
        // reverse relationship, if any.
        this.entityTypeRelationshipToDataSourceCache = new DoubleHashMap();


        // A null argument is only logged here; construction continues, and the system property
        // read below can still supply a file name.
        if (configFile == null)
        {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("DataSourceManager: "
                + "dataSourceConfigFile should not be null");
            LOG.error(errorMessage);
        }

        // Only the exact string "true" turns debugging on. The field is static, so this also
        // changes the flag for any DataSourceManager already created, and while it is set
        // initDataSource() skips init on every data source.
        debug = System.getProperty(DEBUG_PROPERTY, "false").equals("true");


        // When this system property is set it replaces the constructor argument entirely, so the
        // argument is used only when the property is absent.
        String tmpDataSourceConfigFile = System.getProperty(DATASOURCE_CONFIG_FILE);
        if (tmpDataSourceConfigFile != null) {
            configFile = tmpDataSourceConfigFile;
        }
        this.dataSourceConfigFile = configFile;

        // parse() returns null on every failure it catches. A root element of some other JAXB type
        // would make this cast throw ClassCastException out of the constructor.
        DataSources dataSources = (DataSourcesImpl) parse(this.dataSourceConfigFile);

        // The order matters. preProcessDataSources() fills dataSourcesCache, which the two mapping
        // steps and the composite schema builders inside processDataSources() look up by id.
        // validateConfiguration() comes last because it reads both mapping caches and each data
        // source's configuration. If the file could not be read, all five steps are skipped and
        // the manager keeps empty caches.
        if (dataSources != null)
        {
            preProcessDataSources(dataSources);
            processEntityTypeMappings(dataSources.getEntityTypeMappings());
            processEntityTypeRelationshipMappings(dataSources.getEntityTypeRelationshipMappings());
            processDataSources();
            validateConfiguration();
        }

        // Logged whether or not the file was found and parsed, so this message alone does not show
        // that any data source was loaded.
        StringBuffer msg = new StringBuffer();
        msg.append("DataSourceManager: created with config file " + this.dataSourceConfigFile);
        LOG.info(msg);
    }


    /**
     * Walks every entity type that has an entry in the entity type mapping, in file order. The
     * report goes to the logger at debug level, and missing mappings go at error level. An entry
     * whose data source id was unknown is still present here with a null value and is reported as
     * having no data source mapped.
     */
    private void validateConfiguration() {
        Iterator iter = this.entityTypeToDataSourceCache.keySet().iterator();

        while (iter.hasNext())
        {
            String entityTypeID = (String) iter.next();
            // The EntityType is fetched from the EntityManager for that ID because the report
            // needs the type's declared properties and parent relations, not just its ID.
            EntityManager entityManager = EntityManager.getEntityManager(entityTypeID);
            EntityType entityType = entityManager.getEntityType(entityTypeID);

            // Passes false, so the startup report goes to the logger and leaves standard output
            // alone.
            validateConfiguration(entityType, false);
        }

    }

    /**
     * Public entry for an on-demand report on one entity type. It runs the same checks as the
     * startup pass, but every line, errors included, goes to standard output instead of the
     * logger, after a blank separator line.
     */
    public void validateConfiguration(EntityType entityType) {
        System.out.println("");
        validateConfiguration(entityType, true);
    }

    /**
     * Builds the report for one entity type in three parts: the properties its data source
     * supports and those it lacks, the chain of data sources behind it, and the data source of
     * each relationship to a valid parent. The verbose flag only picks the output, standard output
     * when true and the logger when false.
     */
    private void validateConfiguration(EntityType entityType, boolean verbose) {
        String entityTypeID = entityType.getID();
        // A missing key and a key stored with a null value both give null here and fall into the
        // final else branch.
        DataSource dataSource = (DataSource) this.entityTypeToDataSourceCache.get(entityTypeID);

        if (dataSource != null) {
            StringBuffer msg = new StringBuffer();

            msg.append("-> Entity Type: " + entityTypeID);
            if (verbose) {
                System.out.println(msg.toString());

            } else {
                LOG.debug(msg.toString());
            }

            // Both sets hold property ID strings. The data source is asked per entity type because
            // one data source configuration can hold schemas for several entity types.
            Set entityProperties = entityType.getPropertyIDs();
            Set dataSourceProperties = dataSource.getPropertiesSupported(entityType);

            // list the properties supported by the data source
            Iterator props = dataSourceProperties.iterator();
            // The "- properties: " header is printed once, before the first supported property, so
            // nothing at all is printed when the data source reports no properties.
            boolean once = true;

            while (props.hasNext()) {
                if (once) {
                    String log = "- properties: ";
                    if (verbose) {
                        System.out.println(log);
                    } else {
                        LOG.debug(log);
                    }
                    once = false;
                }

                String propertyID = (String) props.next();

                msg = new StringBuffer();
                msg.append("-- " + propertyID);

                if (verbose) {
                    System.out.println(msg.toString());
                } else {
                    LOG.debug(msg.toString());
                }

            }


            // report the entity type properties which the data source doesn't support
            Iterator iter = entityProperties.iterator();
            while (iter.hasNext()) {
                String propertyID = (String) iter.next();

                // Only entity properties absent from the data source's set are listed here.
                // Example: entity properties {name, email} and supported {name, phone} print "--
                // name" and "-- phone" above, then "-- email (entity property missing)" here;
                // phone, supported but not declared by the entity type, gets no tag.
                if (!dataSourceProperties.contains(propertyID)) {
                    msg = new StringBuffer();
                    msg.append("-- " + propertyID + " (entity property missing)");

                    if (verbose) {
                        System.out.println(msg.toString());
                    } else {
                        LOG.debug(msg.toString());
                    }
                }
            }

            if (verbose)
                System.out.println("");

            // Descends from the top-level data source through every composite mapping down to the
            // primitive ones, printing one line per hop.
            validateConfiguration(dataSource, entityTypeID, verbose);


            // now check the data source of each valid parent relation of the entity type
            iter = entityType.getValidParentRelations().iterator();
            while (iter.hasNext())
            {
                if (verbose)
                    System.out.println("");

                EntityRelation entityRelation = (EntityRelation) iter.next();
                String parentEntityTypeID = entityRelation.getRelatedEntityTypeID();
                // The current entity type is the child in each of these lookups, with the related
                // entity type of the relation as parent.
                dataSource = (DataSource) this.entityTypeRelationshipToDataSourceCache.get(parentEntityTypeID, entityTypeID);
                msg = new StringBuffer();
                msg.append("relationship with parent " + parentEntityTypeID);

                if (verbose) {
                    System.out.println(msg.toString());
                } else {
                    LOG.debug(msg.toString());
                }

                // A missing relationship mapping is reported, but the remaining parents are still
                // checked.
                if (dataSource != null) {
                    validateConfiguration(dataSource,
                                          parentEntityTypeID,
                                          entityTypeID,
                                          verbose);
                } else {
                    msg = new StringBuffer();
                    msg.append("- " + entityTypeID + ", can't find a data source mapped for parent " + parentEntityTypeID);
                    if (verbose) {
                        System.out.println(msg.toString());
                    } else {
                        LOG.error(msg.toString());
                    }
                }
            }
        } else {
            // Reached when the entity type has no data source entry or its entry is null. Nothing
            // else is checked for it, including its parent relations.
            StringBuffer msg = new StringBuffer();
            msg.append("- " + entityTypeID + ", can't find a data source mapped");
            if (verbose) {
                System.out.println("\n" + msg.toString());
            } else {
                LOG.error(msg.toString());
            }
        }
    }

    /**
     * Reports the chain of data sources that serve one entity type, starting from dataSource. A
     * composite schema prints a line for its primary mapping and for each secondary mapping and
     * recurses into each target; a primitive schema ends the chain. Example: composite "main" with
     * primary "store1" at search order 1 and secondary "store2" at order 2, both primitive, prints
     * "main -> store1 (primary - search 1)", "store1 (primitive)", "main -> store2 (secondary -
     * search 2)", "store2 (primitive)". The recursion ends only if the mappings contain no cycle.
     */
    private void validateConfiguration(DataSource dataSource, String entityTypeID,
        boolean verbose) {
        String dataSourceID = dataSource.getDataSourceConfig().getID();
        boolean found = false;
        Iterator entitySchemas = dataSource.getDataSourceConfig()
                                           .getEntityTypeSchemas().iterator();

        // The loop stops at the first schema whose entity type ID matches, so a later schema for
        // the same entity type in this data source is not reported.
        while (entitySchemas.hasNext() && !found)
        {
            EntityTypeSchema schema = (EntityTypeSchema) entitySchemas.next();

            if (schema.getEntityTypeID().equals(entityTypeID))
            {
                found = true;

                if (schema instanceof CompositeEntityTypeSchema) {
                    CompositeEntityTypeSchema cSchema = (CompositeEntityTypeSchema) schema;
                    PrimarySchemaMapping primarySchemaMapping = cSchema.getPrimarySchemaMapping();
                    DataSource primaryDataSource = primarySchemaMapping.getDataSource();
                    // A primary mapping whose data source id did not resolve during loading has no
                    // data source. The report then shows placeholder text in its place and does
                    // not descend further.
                    String primaryDataSourceID = (primaryDataSource != null) ? primaryDataSource.getDataSourceConfig().getID() : "(data source not found)";

                    Set secondarySchemaMappings = cSchema.getSecondarySchemaMappings();
                    // A composite schema with no secondary mappings is a plain pass-through to its
                    // primary data source. It is printed without the "(primary - search n)"
                    // suffix.
                    boolean isCache = secondarySchemaMappings.isEmpty();

                    if (isCache) {
                        StringBuffer msg = new StringBuffer();
                        msg.append(dataSourceID + " -> " + primaryDataSourceID);
                        if (verbose) {
                            System.out.println(msg.toString());
                        } else {
                            LOG.debug(msg.toString());
                        }
                    } else {
                        int searchOrder = primarySchemaMapping.getSearchOrder();
                        StringBuffer msg = new StringBuffer();
                        msg.append(dataSourceID + " -> " + primaryDataSourceID + " (primary - search " + searchOrder + ")");
                        if (verbose) {
                            System.out.println(msg.toString());
                        } else {
                            LOG.debug(msg.toString());
                        }
                    }

                    // The primary chain is walked in full before any secondary line is printed, so
                    // it always appears first in the output.
                    if (primaryDataSource != null) {
                        validateConfiguration(primaryDataSource, entityTypeID, verbose);
                    }

                    // Each secondary mapping is printed with its own search order and then walked
                    // recursively, in the set's iteration order.
                    if (!isCache) {
                        Iterator iter = secondarySchemaMappings.iterator();

                        while (iter.hasNext())
                        {
                            SecondarySchemaMapping sSchemaMapping = (SecondarySchemaMapping) iter.next();
                            int searchOrder = sSchemaMapping.getSearchOrder();
                            DataSource secondaryDataSource = sSchemaMapping.getDataSource();
                            String secondaryDataSourceID = secondaryDataSource.getDataSourceConfig().getID();
                            StringBuffer msg = new StringBuffer();
                            msg.append(dataSourceID + " -> " + secondaryDataSourceID + " (secondary - search " + searchOrder + ")");
                            if (verbose) {
                                System.out.println(msg.toString());
                            } else {
                                LOG.debug(msg.toString());
                            }

                            validateConfiguration(secondaryDataSource, entityTypeID, verbose);
                        }
                    }
                } else {
                    // Schemas built by this class are either composite or primitive, so any schema
                    // that is not composite is taken as primitive and ends the chain here.
                    PrimitiveEntityTypeSchema pSchema = (PrimitiveEntityTypeSchema)schema;
                    StringBuffer msg = new StringBuffer();
                    msg.append(dataSourceID + " (primitive)");
                    if (verbose) {
                        System.out.println(msg.toString());
                    } else {
                        LOG.debug(msg.toString());
                    }
                }
            }
        }

        // Reached when no schema in this data source matches the entity type. This happens when
        // the top-level mapping, or a composite parent, points at a data source that has no schema
        // for this entity type.
        if (!found) {
            StringBuffer msg = new StringBuffer();
            msg.append(dataSourceID + " -> can't find EntityTypeSchema");
            if (verbose) {
                System.out.println(msg.toString());
            } else {
                LOG.error(msg.toString());
            }
        }
    }

    /**
     * Does the same walk as the entity type overload, but for the relationship schema that matches
     * both the parent and the child ID. A composite relationship schema names exactly one target
     * data source, with no primary or secondary split. The walk recurses into that target until it
     * reaches a primitive relationship schema.
     */
    private void validateConfiguration(DataSource dataSource, String parentEntityTypeID,
        String entityTypeID, boolean verbose) {
        String dataSourceID = dataSource.getDataSourceConfig().getID();
        boolean found = false;
        Iterator entityRelationshipSchemas = dataSource.getDataSourceConfig()
                                                       .getEntityTypeRelationshipSchemas()
                                                       .iterator();

        while (entityRelationshipSchemas.hasNext() && !found)
        {
            EntityTypeRelationshipSchema relationshipSchema = (EntityTypeRelationshipSchema) entityRelationshipSchemas.next();

            // Both IDs must match in their roles. A schema declared for the reverse pair, with
            // child and parent swapped, does not count.
            if (relationshipSchema.getParentEntityTypeID().equals(parentEntityTypeID) &&
                    relationshipSchema.getChildEntityTypeID().equals(entityTypeID))
            {
                found = true;

                if (relationshipSchema instanceof CompositeEntityTypeRelationshipSchema)
                {
                    CompositeEntityTypeRelationshipSchema cRelationshipSchema = (CompositeEntityTypeRelationshipSchema) relationshipSchema;
                    DataSource primaryDataSource = cRelationshipSchema.getDataSource();
                    String primaryDataSourceID = primaryDataSource.getDataSourceConfig()
                                                                  .getID();

                    StringBuffer msg = new StringBuffer();
                    msg.append(dataSourceID + " -> " + primaryDataSourceID);
                    if (verbose) {
                        System.out.println(msg.toString());
                    } else {
                        LOG.debug(msg.toString());
                    }

                    // The parent and child IDs are passed through unchanged, so every data source
                    // in the chain must hold a schema for the same pair.
                    validateConfiguration(primaryDataSource, parentEntityTypeID,
                        entityTypeID, verbose);
                }
                else
                {
                    PrimitiveEntityTypeRelationshipSchema pRelationshipSchema = (PrimitiveEntityTypeRelationshipSchema) relationshipSchema;
                    StringBuffer msg = new StringBuffer();
                    msg.append(dataSourceID + " -> primitive");
                    if (verbose) {
                        System.out.println(msg.toString());
                    } else {
                        LOG.debug(msg.toString());
                    }
                }
            }
        }

        // Reached when the data source holds no schema for this parent/child pair, even though a
        // mapping points at it.
        if (!found) {
            StringBuffer msg = new StringBuffer();
            msg.append(dataSourceID + " -> can't find EntityTypeRelationshipSchema");
            if (verbose) {
                System.out.println(msg.toString());
            } else {
                LOG.error(msg.toString());
            }
        }
    }
    /**
     * this method identifies all the sub data sources which store a particular
     * entity type. In case a datasource is composite the data source is further
     * resolved to find the primitive datasources which it is mapped to. It traverses
     * through the hierarchy and finds out the primitive datasources.
     */
    public List getPrimitiveDatasources(EntityType entityType) {
        // Unlike getDataSource(), this never returns null. An unmapped entity type gives an empty
        // list, after getDataSource() has logged an error.
        DataSource dataSource = getDataSource(entityType);

        if (dataSource == null) {
            return new ArrayList();
        }

        return getPrimitiveDataSources(dataSource, entityType);
    }

    /**
     * Collects the leaves of the mapping tree for one entity type. Every matching schema in the
     * data source contributes, not just the first. A composite schema adds the leaves of its
     * primary target, then those of each secondary target. The result is a List, so a primitive
     * data source reached along two paths appears twice. Example: "main" with primary "store1" and
     * secondary "store2", both primitive, gives [store1, store2].
     */
    private List getPrimitiveDataSources(DataSource dataSource, EntityType entityType) {
        List ret = new ArrayList();

        String entityTypeID = entityType.getID();
        Iterator entitySchemas = dataSource.getDataSourceConfig()
                                           .getEntityTypeSchemas().iterator();

        while (entitySchemas.hasNext())
        {
            EntityTypeSchema schema = (EntityTypeSchema) entitySchemas.next();

            if (schema.getEntityTypeID().equals(entityTypeID))
            {
                if (schema instanceof CompositeEntityTypeSchema) {
                    CompositeEntityTypeSchema cSchema = (CompositeEntityTypeSchema) schema;
                    PrimarySchemaMapping primarySchemaMapping = cSchema.getPrimarySchemaMapping();
                    DataSource primaryDataSource = primarySchemaMapping.getDataSource();

                    // The primary target's leaves come first in the list, ahead of those of any
                    // secondary mapping.
                    ret.addAll(getPrimitiveDataSources(primaryDataSource, entityType));

                    Set secondarySchemaMappings = cSchema.getSecondarySchemaMappings();
                    Iterator iter = secondarySchemaMappings.iterator();
                    while (iter.hasNext())
                    {
                        SecondarySchemaMapping sSchemaMapping = (SecondarySchemaMapping) iter.next();
                        DataSource secondaryDataSource = sSchemaMapping.getDataSource();

                        ret.addAll(getPrimitiveDataSources(secondaryDataSource, entityType));
                    }
                } else {
                    // A primitive schema makes this data source itself a leaf; it is added once
                    // for each matching primitive schema.
                    ret.add(dataSource);
                }
            }
        }

        return ret;
    }

    /**
     * returns the top level data source mapped to the entity type, or null
     * if no data source is mapped to it.
     */
    public DataSource getDataSource(EntityType entityType)
    {
        DataSource dataSource = null;
        // The cache is keyed by the entity type's ID string, so two EntityType objects with the
        // same ID get the same data source.
        Object obj = this.entityTypeToDataSourceCache.get(entityType.getID());

        // A stored null value, left by a mapping to an unknown data source id, is handled like a
        // missing key and logged as an error.
        if (obj != null)
        {
            dataSource = (DataSource) obj;
        }
        else
        {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append(
                "DataSourceManager.getDataSource(): can't find data source for entity ");
            errorMessage.append(entityType.getID());
            errorMessage.append(", something wrong in your " +
                "config file ");
            errorMessage.append(this.dataSourceConfigFile);
            LOG.error(errorMessage);
        }

        return dataSource;
    }

    /**
     * get the data source between the parent and the child entity type
     * @param parentEntityType
     * @param childEntityType
     * @return dataSource
     */
    public DataSource getDataSource(EntityType parentEntityType,
        EntityType childEntityType)
    {
        DataSource dataSource = null;
        // The parent ID comes first, matching the order in which
        // processEntityTypeRelationshipMappings() stored the pair.
        Object obj = this.entityTypeRelationshipToDataSourceCache.get(parentEntityType.getID(),
                childEntityType.getID());

        if (obj != null)
        {
            dataSource = (DataSource) obj;
        }
        else
        {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append(
                "DataSourceManager.getDataSource(): can't find data source for parent entity ");
            errorMessage.append(parentEntityType.getID());
            errorMessage.append(" and child entity ");
            errorMessage.append(childEntityType.getID());
            errorMessage.append(", something wrong in your " +
                "config file ");
            errorMessage.append(this.dataSourceConfigFile);
            LOG.error(errorMessage);
        }

        return dataSource;
    }

    /**
     * get a datasource specify by the datasource ID
     * @param dataSourceID
     * @return the data source, or null if there is none with this id
     */
    public DataSource getDataSource(String dataSourceID)
    {
        // Looks up the instance created by reflection in preProcessDataSources(). An id whose
        // class could not be instantiated is stored with a null value and produces the same error
        // as an unknown id.
        DataSource dataSource = (DataSource)this.dataSourcesCache.get(dataSourceID);
        if (dataSource == null)
        {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append(
                "DataSourceManager.getDataSource(): can't find data source with id ");
            errorMessage.append(dataSourceID);
            errorMessage.append(", something wrong in your " +
                "config file ");
            errorMessage.append(this.dataSourceConfigFile);
            LOG.error(errorMessage);
        }

        return dataSource;
    }
    /**
     * parse the data source configuration xml file
     *
     * @param fileName data source configuration xml
     * @return Object
     */
    private Object parse(String fileName)
    {
        // Stays null unless unmarshalling completes, so a missing file and every caught failure
        // end in a null return.
        Object parsedObject = null;

        if (fileName == null)
        {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append(
                "DataSourceManager.parse(): filename can't be null");
            LOG.error(errorMessage);
        }

        try
        {
            File file = new File(fileName);

            // The name is first tried as given, which for a relative name means relative to the
            // working directory. Only if no file exists there is it tried under the installation's
            // config directory.
            if (file == null || !file.exists())
            {
                // The fallback is <installdir>/config/<fileName>. If
                // com.garderen.portal.installdir.path is unset, StringBuffer.append writes "null".
                // On Unix the default name then becomes null/config/entity_datasource.xml.
                String installDir = System.getProperty("com.garderen.portal.installdir.path");
                StringBuffer fullName = new StringBuffer();
                fullName.append(installDir);
                fullName.append(File.separator);
                fullName.append("config");
                fullName.append(File.separator);
                fullName.append(fileName);

                file = new File(fullName.toString());

                StringBuffer msg = new StringBuffer();
                msg.append("DataSourceManager.parse(): "
                    + "file " + fileName + " doesn't exist, "
                    + "will try " + fullName.toString());
                LOG.debug(msg);

                // fileName is replaced so that the stream opened below and the error message
                // further down both use the fallback path.
                fileName = fullName.toString();
            }

            // Checked again because the fallback path may not exist either; in that case the error
            // message names the fallback path, not the original name.
            if (file != null && file.exists())
            {
                // The stream is opened outside the inner try. A failure to open it goes straight
                // to the IOException handler, and there is nothing to close.
                FileInputStream fileStream = new FileInputStream(fileName);
                try
                {
                // The context is built from a package name, which JAXB resolves through that
                // package's ObjectFactory or jaxb.index. It is created anew on every parse.
                JAXBContext jaxbContext = JAXBContext.newInstance(JAXB_CONTEXT);
                Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

                // read the file with external entities disabled
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                parserFactory.setNamespaceAware(true);
                // Going through a SAXSource with its own XMLReader, instead of passing the stream
                // to the unmarshaller, is what lets the two parser features below apply to this
                // file. Namespace awareness is turned on because JAXB binds elements by namespace.
                XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // The unmarshaller returns the root object of the document, which the constructor
                // then casts to the data sources root type.
                parsedObject = unmarshaller.unmarshal(new SAXSource(xmlReader, new InputSource(fileStream)));
                }
                finally
                {
                    // Closing in finally releases the file even when unmarshalling throws. An
                    // exception from close() itself reaches the IOException handler.
                    fileStream.close();
                }
            }
            else
            {
                StringBuffer errorMessage = new StringBuffer();
                errorMessage.append("DataSourceManager.parse(): file ");
                errorMessage.append(fileName);
                errorMessage.append(" doesn't exist");
                LOG.error(errorMessage);
            }
        }
        catch (UnmarshalException e)
        {
            // UnmarshalException is a subclass of JAXBException, so this handler must stay above
            // the JAXBException one to be reached. Like the other handlers, it only logs and
            // leaves the result null.
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("DataSourceManager.parse(): Caught UnmarshalException");
            LOG.error(errorMessage, e);
        }
        catch (JAXBException e)
        {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("DataSourceManager.parse(): Caught JAXBException");
            LOG.error(errorMessage, e);
        }
        catch (ParserConfigurationException e)
        {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("DataSourceManager.parse(): Caught ParserConfigurationException");
            LOG.error(errorMessage, e);
        }
        catch (SAXException e)
        {
            // setFeature() reports an unrecognized or unsupported feature with subclasses of
            // SAXException, so a parser lacking either feature ends up here and nothing is parsed.
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("DataSourceManager.parse(): Caught SAXException");
            LOG.error(errorMessage, e);
        }
        catch (IOException e)
        {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("DataSourceManager.parse(): Caught IOException");
            LOG.error(errorMessage, e);
        }

        return parsedObject;
    }

    /**
     * processes the Entity Type Mappings and populates the DataStructures and
     * caches.
     *
     * @param entityTypeMappings
     */
    private void processEntityTypeMappings(EntityTypeMappings entityTypeMappings)
    {
        if (debug)
        {
            System.out.println("");
        }

        if (entityTypeMappings != null)
        {
            // Each mapping line assigns one entity type to one data source id. A later line for
            // the same entity type replaces the earlier value but keeps the key's original
            // position in iteration order.
            Iterator iter = entityTypeMappings.getEntityTypeMapping().iterator();

            while (iter.hasNext())
            {
                EntityTypeMapping XMLentityTypeMapping = (EntityTypeMapping) iter.next();

                String entityTypeID = XMLentityTypeMapping.getEntityTypeId();
                String dataSourceID = XMLentityTypeMapping.getDataSourceId();
                // An unknown id, or one whose class failed to instantiate, yields null here, and
                // the entity type is still stored with that null value.
                DataSource dataSource = (DataSource) this.dataSourcesCache.get(dataSourceID);
                EntityTypeMappingImpl entityTypeMapping = new EntityTypeMappingImpl(entityTypeID,
                        dataSource);

                if (debug)
                {
                    System.out.println(" entityType(" + entityTypeID +
                        ") mapped to dataSource(" + dataSourceID + ")");
                }

                // intialise the entity type -> data source map
                this.entityTypeToDataSourceCache.put(entityTypeID, dataSource);
            }

            if ((this.entityTypeToDataSourceCache.size() > 0) && (debug))
            {
                System.out.println("");
            }
        }
    }

    /**
     * processes the Entity Type Relationship Mappings and populates the Data
     * Structures and caches
     *
     * @param entityTypeRelationshipMappings
     */
    private void processEntityTypeRelationshipMappings(
        EntityTypeRelationshipMappings entityTypeRelationshipMappings)
    {
        if (debug)
        {
            System.out.println("");
        }

        if (entityTypeRelationshipMappings != null)
        {
            Iterator iter = entityTypeRelationshipMappings.getEntityTypeRelationshipMapping()
                                                          .iterator();

            while (iter.hasNext())
            {
                EntityTypeRelationshipMapping XMLentityTypeMapping = (EntityTypeRelationshipMapping) iter.next();

                String parentEntityTypeID = XMLentityTypeMapping.getParentEntityTypeId();
                String childEntityTypeID = XMLentityTypeMapping.getChildEntityTypeId();
                String dataSourceID = XMLentityTypeMapping.getDataSourceId();
                // The same null rule as for entity type mappings applies. An unknown id stores the
                // pair with a null data source, which getDataSource(EntityType, EntityType) then
                // reports.
                DataSource dataSource = (DataSource) this.dataSourcesCache.get(dataSourceID);
                EntityTypeRelationshipMappingImpl entityTypeRelationshipMapping = new EntityTypeRelationshipMappingImpl(parentEntityTypeID,
                        childEntityTypeID, dataSource);

                if (debug)
                {
                    System.out.println(" parentEntityType(" + parentEntityTypeID +
                        ") childEntityType(" + childEntityTypeID +
                        ") mapped to dataSource(" + dataSourceID + ")");
                }

                // initialise the entity type relationship -> data source map
                this.entityTypeRelationshipToDataSourceCache.put(parentEntityTypeID,
                    childEntityTypeID, dataSource);
            }

            if ((this.entityTypeRelationshipToDataSourceCache.size() > 0) &&
                    debug)
            {
                System.out.println("");
            }
        }
    }


    /**
     * This method loops through all the datasources populates the data structures
     */
    private void preProcessDataSources(DataSources dataSources)
    {
        // Must run before any mapping is processed, because every later lookup by data source id
        // reads the caches filled here.
        List dataSourcesList = dataSources.getDataSource();

        if (dataSourcesList != null)
        {
            Iterator iter = dataSourcesList.iterator();

            while (iter.hasNext())
            {
                DataSourceImpl dataSource = (DataSourceImpl)iter.next();
                // Both caches are HashMaps keyed by id. A repeated id keeps only the last
                // definition, and the instance created for the earlier one is dropped without
                // being validated or initialized.
                this.xmlDataSourcesCache.put(dataSource.getId(), dataSource);
                // The instance is null when reflection fails, and it is stored anyway. Later
                // lookups of that id then return null and log errors instead of throwing.
                this.dataSourcesCache.put(dataSource.getId(), getDataSource(dataSource));
            }
        }
    }

    /**
     * This utility method resolves the class name of the datasource with reflection and tries to
     * instantiate the datasource class.
     * @param xmlDataSource The dataSource to be instantiated.
     * @return the instantiated datasource or null (if errors or if xmlDataSource is null)
     */
    private DataSource getDataSource(DataSourceImpl xmlDataSource)
    {
        // Builds one data source from the class name in the XML type attribute. Each reflective
        // failure is logged with the data source id and the class name and ends in a null return,
        // so one bad entry does not stop the others from loading.
        if (xmlDataSource != null)
        {
            String className = xmlDataSource.getType();
            String id = xmlDataSource.getId();

            try
            {
                // Class.forName() loads the class through this class's loader and initializes it,
                // so the class's static initializers run here.
                java.lang.Class dataSourceClass = java.lang.Class.forName(className);
                java.lang.Class[] params = new java.lang.Class[]{};
                // getConstructor() finds only public constructors. A class whose no-argument
                // constructor is not public therefore raises NoSuchMethodException here.
                Constructor dataSourceClassConstructor = dataSourceClass.getConstructor(params);
                // The cast to DataSource raises ClassCastException for a class that does not
                // implement it, after the object has already been constructed.
                return (DataSource)dataSourceClassConstructor.newInstance();
            }
            catch (ClassNotFoundException exception)
            {
                StringBuffer errorMessage = new StringBuffer();
                errorMessage.append("DataSourceManager.getDataSource(): ");
                errorMessage.append("The class, ");
                errorMessage.append(className);
                errorMessage.append(", specified in the type attribute of a data-source tag with id, ");
                errorMessage.append(id);
                errorMessage.append(", could not be found in the classpath");
                LOG.error(errorMessage.toString(), exception);
            }
            catch (NoSuchMethodException exception)
            {
                StringBuffer errorMessage = new StringBuffer();
                errorMessage.append("DataSourceManager.getDataSource(): ");
                errorMessage.append("The class, ");
                errorMessage.append(className);
                errorMessage.append(", specified in the type attribute of a data-source tag with id, ");
                errorMessage.append(id);
                errorMessage.append(", does not have a default constructor.");
                LOG.error(errorMessage.toString(), exception);
            }
            catch (java.lang.InstantiationException exception)
            {
                StringBuffer errorMessage = new StringBuffer();
                errorMessage.append("DataSourceManager.getDataSource(): ");
                errorMessage.append("The class, ");
                errorMessage.append(className);
                errorMessage.append(", specified in the type attribute of a data-source tag with id, ");
                errorMessage.append(id);
                errorMessage.append(", is an abstract class and cannot be instantiated.");
                LOG.error(errorMessage.toString(), exception);
            }
            catch (IllegalAccessException exception)
            {
                StringBuffer errorMessage = new StringBuffer();
                errorMessage.append("DataSourceManager.getDataSource(): ");
                errorMessage.append("The class, ");
                errorMessage.append(className);
                errorMessage.append(", specified in the type attribute of a data-source tag with id, ");
                errorMessage.append(id);
                errorMessage.append(", has a default constructor that is not accessible from the package, ");
                errorMessage.append("com.ixrotia.entity.implementations.datasource");
                LOG.error(errorMessage.toString(), exception);
            }
            catch (InvocationTargetException exception)
            {
                StringBuffer errorMessage = new StringBuffer();
                errorMessage.append("DataSourceManager.getDataSource(): ");
                errorMessage.append("The class, ");
                errorMessage.append(className);
                errorMessage.append(", specified in the type attribute of a data-source tag with id, ");
                errorMessage.append(id);
                errorMessage.append(", could not be instantiated. The constructor threw an exception");
                LOG.error(errorMessage.toString(), exception);
            }
            catch (java.lang.ClassCastException exception)
            {
                StringBuffer errorMessage = new StringBuffer();
                errorMessage.append("DataSourceManager.getDataSource(): ");
                errorMessage.append("The class, ");
                errorMessage.append(className);
                errorMessage.append(", specified in the type attribute of a data-source tag with id, ");
                errorMessage.append(id);
                errorMessage.append(", is not of type DataSource.");
                LOG.error(errorMessage.toString(), exception);
            }
        }
        else
        {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("DataSourceManager.getDataSource(): Null datasource passed");
            LOG.error(errorMessage);
        }

        // Reached only after a caught failure or a null argument, since the successful path
        // returns from inside the try.
        return null;
    }

    /**
     * processes the datasources and populates the DataStructures and caches.
     */
    private void processDataSources()
    {
        // Both maps are keyed by the DataSource instance and hold the context built for it.
        // HashMap gives no defined order within a group; only the primitive-before-composite order
        // is fixed by the passes below.
        Map primitiveDataSources = new HashMap();
        Map compositeDataSources = new HashMap();

        if (debug)
        {
            System.out.println("");
        }

        // pass 1: build the data source configurations
        Iterator iter = this.xmlDataSourcesCache.values().iterator();
        // Pass 1 iterates the XML definitions in unspecified HashMap order and pairs each one with
        // the instance created earlier under the same id.
        while (iter.hasNext())
        {
            DataSourceImpl XMLDataSource = (DataSourceImpl) iter.next();

            String dataSourceID = XMLDataSource.getId();

            // find if is primitve or composite
            boolean isPrimitive = true;

            if (debug)
            {
                System.out.println("=== DataSource = " + dataSourceID);
            }

            DataSource dataSource = (DataSource) this.dataSourcesCache.get(dataSourceID);
            // A new configuration and context are built for every data source; the configuration
            // carries the id and the class name from the type attribute.
            DataSourceConfigImpl dataSourceConfig = new DataSourceConfigImpl(XMLDataSource.getId(), XMLDataSource.getType());
            DataSourceContextImpl dataSourceContext = new DataSourceContextImpl();

            ConfigProperties XMLconfigProperties = XMLDataSource.getConfigProperties();
            dataSourceConfig.setConfigProperties(getConfigProperties(XMLconfigProperties));

            // The entity type schemas element is read without a null check, so every data source
            // definition must contain it. The relationship schemas element below is optional.
            List XMLentityTypeSchemas = XMLDataSource.getEntityTypeSchemas().getEntityTypeSchema();
            Set primitiveSchemas = getPrimitiveEntityTypeSchemas(XMLentityTypeSchemas);
            // The same XML list is split twice, and each builder keeps only the elements of its
            // own kind. The composite builder also records in dataSourceConfig every data source
            // its mappings point to.
            Set compositeSchemas = getCompositeEntityTypeSchemas(XMLentityTypeSchemas, dataSourceConfig);

            // A data source counts as composite as soon as it has one composite schema of either
            // the entity type or the relationship kind. Only a data source with none of either
            // stays primitive.
            if (compositeSchemas.size() > 0)
            {
                isPrimitive = false;
            }

            // The primitive set object receives the composite schemas and becomes the
            // configuration's single schema set, so later code tells the two kinds apart with
            // instanceof.
            primitiveSchemas.addAll(compositeSchemas);
            dataSourceConfig.setEntityTypeSchemas(primitiveSchemas);

            List XMLentityTypeRelationshipSchemas = null;
            // A null relationship schemas element leaves the list null, and both builders then
            // return empty sets.
            EntityTypeRelationshipSchemas XMLtmpSchemas = XMLDataSource.getEntityTypeRelationshipSchemas();
            if (XMLtmpSchemas != null) {
                XMLentityTypeRelationshipSchemas = XMLtmpSchemas.getEntityTypeRelationshipSchema();
            }
            primitiveSchemas = getPrimitiveEntityTypeRelationshipSchemas(XMLentityTypeRelationshipSchemas);
            compositeSchemas = getCompositeEntityTypeRelationshipSchemas(XMLentityTypeRelationshipSchemas, dataSourceConfig);

            if (compositeSchemas.size() > 0)
            {
                isPrimitive = false;
            }

            primitiveSchemas.addAll(compositeSchemas);
            dataSourceConfig.setEntityTypeRelationshipSchemas(primitiveSchemas);

            dataSourceContext.setDataSourceConfig(dataSourceConfig);
            // The context holding the finished configuration is filed under the instance, so the
            // validate and init passes can hand each data source its own context.
            if (isPrimitive)
            {
                primitiveDataSources.put(dataSource, dataSourceContext);
            }
            else
            {
                compositeDataSources.put(dataSource, dataSourceContext);
            }

            if (debug)
            {
                System.out.println("");
            }
        }

        // pass 2: validate data sources
        iter = primitiveDataSources.keySet().iterator();
        // Pass 2 validates all primitive data sources before any composite one. A validation
        // failure is only logged, so the same data source still goes through init in pass 3.
        while (iter.hasNext())
        {
            DataSource dataSource = (DataSource) iter.next();
            DataSourceContextImpl dataSourceContext = (DataSourceContextImpl) primitiveDataSources.get(dataSource);

            validateDataSource(dataSource, dataSourceContext);
        }

        iter = compositeDataSources.keySet().iterator();
        while (iter.hasNext())
        {
            DataSource dataSource = (DataSource) iter.next();
            DataSourceContextImpl dataSourceContext = (DataSourceContextImpl) compositeDataSources.get(dataSource);

            validateDataSource(dataSource, dataSourceContext);
        }

        // pass 3: initialize data sources
        iter = primitiveDataSources.keySet().iterator();
        // Pass 3 initializes all primitive data sources before any composite one, so the primitive
        // data sources a composite maps to have run init first. The order among composites is
        // unspecified, so a composite that maps onto another composite may be initialized before
        // it.
        while (iter.hasNext())
        {
            DataSource dataSource = (DataSource) iter.next();
            DataSourceContextImpl dataSourceContext = (DataSourceContextImpl) primitiveDataSources.get(dataSource);

            initDataSource(dataSource, dataSourceContext);
        }

        iter = compositeDataSources.keySet().iterator();
        while (iter.hasNext())
        {
            DataSource dataSource = (DataSource) iter.next();
            DataSourceContextImpl dataSourceContext = (DataSourceContextImpl) compositeDataSources.get(dataSource);

            initDataSource(dataSource, dataSourceContext);
        }
    }

    /**
     * Records that the configuration being built depends on dataSource. It is called for each
     * primary, secondary and relationship target that resolves while a composite configuration is
     * built.
     */
    private void addDataSource(DataSource dataSource, DataSourceConfigImpl dataSourceConfig)
    {
        // When either argument is null nothing happens, so a mapping to an unknown id leaves no
        // entry in the dependency set.
        if ((dataSourceConfig != null) && (dataSource != null))
        {
            // The set is read, extended and written back. Because it is a Set, a data source
            // targeted by several mappings of one configuration is recorded once.
            Set dataSources = dataSourceConfig.getDataSources();
            dataSources.add(dataSource);
            dataSourceConfig.setDataSources(dataSources);
        }
    }


    /**
     * Runs the data source's own validation against its context and lets no exception escape, so
     * one failing data source does not stop the rest of the pass.
     */
    private void validateDataSource(DataSource dataSource, DataSourceContext dataSourceContext)
    {
        try
        {
            dataSource.validate(dataSourceContext);
        }
        catch (DataSourceValidateException e)
        {
            // A DataSourceValidateException is logged with its message only; any other exception
            // is logged together with the exception object.
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append(
                "DataSourceManager.processDataSources(): validate for datasource with id ");
            errorMessage.append(dataSourceContext.getDataSourceConfig().getID());
            errorMessage.append(" failed with error ");
            errorMessage.append(e.getMessage());
            LOG.error(errorMessage);
        }
        catch (Exception e)
        {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append(
                "DataSourceManager.processDataSources(): validate for datasource with id ");
            errorMessage.append(dataSourceContext.getDataSourceConfig().getID());
            errorMessage.append(" failed with nested exception ");
            LOG.error(errorMessage, e);
        }
    }


    private void initDataSource(DataSource dataSource, DataSourceContext dataSourceContext)
    {
        // With debug on, init is skipped for every data source, so the data sources are configured
        // and validated but never initialized.
        if (debug)
        {
            System.out.println("DEBUG: skip init for " + dataSourceContext.getDataSourceConfig().getID());
        }
        else
        {
            try
            {
                dataSource.init(dataSourceContext);
            }
            catch (Exception e)
            {
                // Unlike the validation pass, an init failure of any type is logged with its
                // message only, without the exception object.
                StringBuffer errorMessage = new StringBuffer();
                errorMessage.append(
                    "DataSourceManager.processDataSources(): init for datasource with id ");
                errorMessage.append(dataSourceContext.getDataSourceConfig().getID());
                errorMessage.append(" failed with error ");
                errorMessage.append(e.getMessage());
                LOG.error(errorMessage);
            }
        }
    }


    /**
     * builds the primitive entity type schemas from the XML entity type schemas,
     * skipping the composite ones.
     *
     * @param XMLentityTypeSchemas
     */
    private Set getPrimitiveEntityTypeSchemas(List XMLentityTypeSchemas)
    {
        // Starts empty and is returned even for a null list, so callers can merge into it without
        // checks.
        Set schemas = new LinkedHashSet();

        if (XMLentityTypeSchemas != null)
        {
            Iterator iter = XMLentityTypeSchemas.iterator();

            while (iter.hasNext())
            {
                try
                {
                    // The XML list mixes primitive and composite schema objects, and this cast
                    // failing is how composite ones are skipped. Any other ClassCastException
                    // raised later in the same try block also drops the element without a message.
                    com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveEntityTypeSchema XMLprimitiveEntityTypeSchema = (com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveEntityTypeSchema) iter.next();

                    String entityTypeID = XMLprimitiveEntityTypeSchema.getEntityTypeId();

                    if (debug)
                    {
                        System.out.println(
                            " primitive entity type schema for entityType(" +
                            entityTypeID + ")");
                    }

                    // The runtime schema gets its own config properties and one primitive schema
                    // mapping. That mapping carries the mapping element's config properties and
                    // the property-to-field mappings.
                    PrimitiveEntityTypeSchemaImpl entitySchema = new PrimitiveEntityTypeSchemaImpl(entityTypeID);
                    PrimitiveSchemaMappingImpl schemaMapping = new PrimitiveSchemaMappingImpl();

                    ConfigProperties XMLconfigProperties = XMLprimitiveEntityTypeSchema.getConfigProperties();
                    entitySchema.setConfigProperties(getConfigProperties(XMLconfigProperties));

                    // The primitive schema mapping element is read without a null check, so every
                    // primitive schema must contain it.
                    XMLconfigProperties = XMLprimitiveEntityTypeSchema.getPrimitiveSchemaMapping().getConfigProperties();
                    schemaMapping.setConfigProperties(getConfigProperties(XMLconfigProperties));

                    PropertyMappingsType XMLpropertyMappings = XMLprimitiveEntityTypeSchema.getPrimitiveSchemaMapping()
                                                                                           .getPropertyMappings();
                    schemaMapping.setPropertyMappings(getPropertyMappings(
                            XMLpropertyMappings));

                    entitySchema.setPrimitiveSchemaMapping(schemaMapping);
                    schemas.add(entitySchema);

                    if (debug)
                    {
                        System.out.println("");
                    }
                }
                catch (ClassCastException e)
                {
                    // not a primitive schema, ignore
                }
            }

            return schemas;
        }

        return schemas;
    }

    /**
     * builds the composite entity type schemas from the XML entity type schemas,
     * skipping the primitive ones. The mapped data sources are added to dataSourceConfig.
     * @param XMLentityTypeSchemas
     * @param dataSourceConfig
     * @return the composite entity type schemas
     */
    private Set getCompositeEntityTypeSchemas(List XMLentityTypeSchemas, DataSourceConfigImpl dataSourceConfig)
    {
        // Builds one runtime composite schema for each composite XML element, with a primary
        // mapping and any number of secondary mappings, and skips other elements through the
        // ClassCastException handler. Each target data source that resolves is added to
        // dataSourceConfig, which is how the composite's configuration learns what it depends on.
        Set schemas = new LinkedHashSet();

        if (XMLentityTypeSchemas != null)
        {
            Iterator iter = XMLentityTypeSchemas.iterator();

            while (iter.hasNext())
            {
                try
                {
                    com.ixrotia.entity.implementations.datasource.jaxbclasses.CompositeEntityTypeSchema XMLcompositeEntityTypeSchema = (com.ixrotia.entity.implementations.datasource.jaxbclasses.CompositeEntityTypeSchema) iter.next();

                    String entityTypeID = XMLcompositeEntityTypeSchema.getEntityTypeId();

                    if (debug)
                    {
                        System.out.println(
                            " composite entity type schema for entityType(" +
                            entityTypeID + ")");
                    }

                    CompositeEntityTypeSchemaImpl entitySchema = new CompositeEntityTypeSchemaImpl(entityTypeID);
                    PrimarySchemaMappingImpl schemaMapping = new PrimarySchemaMappingImpl();

                    ConfigProperties XMLconfigProperties = XMLcompositeEntityTypeSchema.getConfigProperties();
                    entitySchema.setConfigProperties(getConfigProperties(XMLconfigProperties));

                    // process primary schema mapping
                    String dataSourceID = XMLcompositeEntityTypeSchema.getPrimarySchemaMapping()
                                                                      .getDataSourceId();
                    // The search order is copied as an int. getSearchOrder() is used without a
                    // null check, so the attribute must be present.
                    int searchOrder = XMLcompositeEntityTypeSchema.getPrimarySchemaMapping().getSearchOrder().intValue();
                    schemaMapping.setSearchOrder(searchOrder);

                    // Only the exact string "true" enables auto-create; "TRUE", "yes" and "1" all
                    // give false. equals() is called on the attribute, so it must be present.
                    boolean autoCreate = XMLcompositeEntityTypeSchema.getPrimarySchemaMapping().getAutoCreate().equals("true");
                    schemaMapping.setAutoCreate(autoCreate);

                    if (debug)
                    {
                        System.out.println("  primary schema mapping --> dataSource(" +
                            dataSourceID + ") searchOrder " + searchOrder +
                            " autoCreate " + autoCreate);
                    }

                    // Looked up directly in the id cache. An unknown or failed id is logged, and
                    // the primary mapping is kept without a data source, which
                    // validateConfiguration() later shows as "(data source not found)".
                    DataSource dataSource = (DataSource) this.dataSourcesCache.get(dataSourceID);
                    if (dataSource != null)
                    {
                        schemaMapping.setDataSource(dataSource);
                        addDataSource(dataSource, dataSourceConfig);
                    }
                    else
                    {
                        StringBuffer errorMessage = new StringBuffer();
                        errorMessage.append(
                            "DataSourceManager.getCompositeEntityTypeSchemas(): primary schema mapping for datasource with id ");
                        errorMessage.append(dataSourceID);
                        errorMessage.append(" not found");
                        LOG.error(errorMessage);
                    }

                    ConfigProperties XMLconfigProperties2 = XMLcompositeEntityTypeSchema.getPrimarySchemaMapping()
                                                                                        .getConfigProperties();
                    schemaMapping.setConfigProperties(getConfigProperties(
                            XMLconfigProperties2));

                    // process secondary schema mapping
                    Set secondaryMappingSet = new LinkedHashSet();
                    // Secondary mappings are optional. Without them the set stays empty, and
                    // validateConfiguration() reports the schema as a pass-through to its primary.
                    SecondarySchemaMappings secondaryMappings = XMLcompositeEntityTypeSchema.getSecondarySchemaMappings();
                    if (secondaryMappings != null)
                    {

                        Iterator secondaryIter = secondaryMappings.getSecondarySchemaMapping().iterator();

                        while (secondaryIter.hasNext())
                        {
                            // dataSourceID, searchOrder, autoCreate and dataSource from the
                            // primary mapping are reused for each secondary mapping. The primary
                            // mapping has already copied its values, so overwriting the variables
                            // does not change it.
                            com.ixrotia.entity.implementations.datasource.jaxbclasses.SecondarySchemaMapping XMLschemaMapping = (com.ixrotia.entity.implementations.datasource.jaxbclasses.SecondarySchemaMapping) secondaryIter.next();
                            SecondarySchemaMappingImpl secondaryMapping = new SecondarySchemaMappingImpl();

                            // data source
                            dataSourceID = XMLschemaMapping.getDataSourceId();

                            // search order
                            searchOrder = XMLschemaMapping.getSearchOrder().intValue();
                            secondaryMapping.setSearchOrder(searchOrder);

                            // auto create
                            autoCreate = XMLschemaMapping.getAutoCreate().equals("true");
                            secondaryMapping.setAutoCreate(autoCreate);

                            // This message is built on every iteration but printed only in debug
                            // mode.
                            StringBuffer tmpMsg = new StringBuffer(
                                    "  secondary schema mapping --> dataSource(");
                            tmpMsg.append(dataSourceID);
                            tmpMsg.append(") searchOrder " + searchOrder);
                            tmpMsg.append(") autoCreate " + autoCreate);

                            // As with the primary mapping, an unresolved id is logged and the
                            // secondary mapping is still kept, without a data source.
                            dataSource = (DataSource) this.dataSourcesCache.get(dataSourceID);

                            if (dataSource != null)
                            {
                                secondaryMapping.setDataSource(dataSource);
                                addDataSource(dataSource, dataSourceConfig);
                            }
                            else
                            {
                                StringBuffer errorMessage = new StringBuffer();
                                errorMessage.append(
                                    "DataSourceManager.getCompositeEntityTypeSchemas(): secondary schema mapping for datasource with id ");
                                errorMessage.append(dataSourceID);
                                errorMessage.append(" not found");
                                LOG.error(errorMessage);
                            }

                            // foreign keys
                            ForeignKeys keys = XMLschemaMapping.getForeignKeys();

                            // Foreign keys are kept as property IDs only. The foreign keys element
                            // is read without a null check, so every secondary mapping needs one,
                            // though it may list no keys. Example: keys for properties "userId"
                            // and "groupId" give {userId, groupId} and, in debug mode, the text
                            // "foreign keys = userId-groupId-".
                            Set foreignKeyNames = new LinkedHashSet();
                            tmpMsg.append(" foreign keys = ");

                            Iterator keyIter = keys.getForeignKey()
                                                    .iterator();
                            while (keyIter.hasNext())
                            {
                                ForeignKeyImpl key = (ForeignKeyImpl) keyIter.next();
                                foreignKeyNames.add(key.getPropertyId());

                                if (debug)
                                {
                                    tmpMsg.append(key.getPropertyId() + "-");
                                }
                            }

                            if (debug)
                            {
                                System.out.println(tmpMsg);
                            }

                            secondaryMapping.setForeignKeys(foreignKeyNames);

                            // config properties
                            XMLconfigProperties = XMLschemaMapping.getConfigProperties();
                            secondaryMapping.setConfigProperties(getConfigProperties(
                                    XMLconfigProperties));

                            secondaryMappingSet.add(secondaryMapping);
                        }
                    }

                    // Mappings are attached only after all secondary ones are built, so a
                    // ClassCastException raised midway drops the whole schema. Data sources
                    // already added to dataSourceConfig before that point stay recorded.
                    entitySchema.setPrimarySchemaMapping(schemaMapping);
                    entitySchema.setSecondarySchemaMappings(secondaryMappingSet);

                    schemas.add(entitySchema);

                    if (debug)
                    {
                        System.out.println("");
                    }
                }
                catch (ClassCastException e)
                {
                    // not a composite schema, ignore
                }
            }

            return schemas;
        }

        return schemas;
    }

    /**
     * builds the primitive entity type relationship schemas from the XML
     * relationship schemas, skipping the composite ones.
     *
     * @param XMLentityTypeRelationshipSchemas
     */
    private Set getPrimitiveEntityTypeRelationshipSchemas(
        List XMLentityTypeRelationshipSchemas)
    {
        // Does the same job as getPrimitiveEntityTypeSchemas() for relationship schemas; elements
        // of the other kind are skipped through the ClassCastException handler.
        Set schemas = new LinkedHashSet();

        if (XMLentityTypeRelationshipSchemas != null)
        {
            Iterator iter = XMLentityTypeRelationshipSchemas.iterator();

            while (iter.hasNext())
            {
                try
                {
                    com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveEntityTypeRelationshipSchema XMLprimitiveEntityTypeRelationshipSchema = (com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveEntityTypeRelationshipSchema) iter.next();

                    String childID = XMLprimitiveEntityTypeRelationshipSchema.getChildEntityTypeId();
                    String parentID = XMLprimitiveEntityTypeRelationshipSchema.getParentEntityTypeId();

                    if (debug)
                    {
                        System.out.println(
                            " primitive entity type relationship child entityType(" +
                            childID + ") parent entityType(" + parentID + ")");
                    }

                    // The constructor takes the child ID first and the parent ID second, the
                    // reverse of the order used for the relationship cache keys.
                    PrimitiveEntityTypeRelationshipSchemaImpl entityTypeRelationshipSchema = new PrimitiveEntityTypeRelationshipSchemaImpl(childID,
                            parentID);
                    // A primitive relationship schema gets a plain SchemaMappingImpl that carries
                    // config properties only, with no property mappings.
                    SchemaMappingImpl schemaMapping = new SchemaMappingImpl();

                    ConfigProperties XMLconfigProperties = XMLprimitiveEntityTypeRelationshipSchema.getConfigProperties();
                    entityTypeRelationshipSchema.setConfigProperties(getConfigProperties(
                            XMLconfigProperties));

                    // config properties
                    XMLconfigProperties = XMLprimitiveEntityTypeRelationshipSchema.getPrimitiveRelationshipSchemaMapping()
                                                                                  .getConfigProperties();
                    schemaMapping.setConfigProperties(getConfigProperties(
                            XMLconfigProperties));

                    entityTypeRelationshipSchema.setPrimitiveRelationshipSchemaMapping(schemaMapping);

                    schemas.add(entityTypeRelationshipSchema);

                    if ((schemas.size() > 0) && debug)
                    {
                        System.out.println("");
                    }
                }
                catch (ClassCastException e)
                {
                    // not a primitive relationship schema, ignore
                }
            }

            return schemas;
        }

        return schemas;
    }

    /**
     * builds the composite entity type relationship schemas from the XML
     * relationship schemas, skipping the primitive ones. The mapped data
     * sources are added to dataSourceConfig.
     *
     * @param XMLentityTypeRelationshipSchemas
     * @param dataSourceConfig
     */
    private Set getCompositeEntityTypeRelationshipSchemas(
        List XMLentityTypeRelationshipSchemas, DataSourceConfigImpl dataSourceConfig)
    {
        // Builds composite relationship schemas, each pointing at exactly one data source. Unlike
        // the entity type builder, it resolves the target through getDataSource(String).
        Set schemas = new LinkedHashSet();

        if (XMLentityTypeRelationshipSchemas != null)
        {
            Iterator iter = XMLentityTypeRelationshipSchemas.iterator();

            while (iter.hasNext())
            {
                try
                {
                    com.ixrotia.entity.implementations.datasource.jaxbclasses.CompositeEntityTypeRelationshipSchema XMLcompositeEntityTypeRelationshipSchema = (com.ixrotia.entity.implementations.datasource.jaxbclasses.CompositeEntityTypeRelationshipSchema) iter.next();

                    String childID = XMLcompositeEntityTypeRelationshipSchema.getChildEntityTypeId();
                    String parentID = XMLcompositeEntityTypeRelationshipSchema.getParentEntityTypeId();
                    CompositeEntityTypeRelationshipSchemaImpl entityTypeRelationshipSchema = new CompositeEntityTypeRelationshipSchemaImpl(childID,
                            parentID);
                    ConfigProperties XMLconfigProperties = XMLcompositeEntityTypeRelationshipSchema.getConfigProperties();
                    entityTypeRelationshipSchema.setConfigProperties(getConfigProperties(
                            XMLconfigProperties));

                    String dataSourceID = XMLcompositeEntityTypeRelationshipSchema.getDataSourceId();

                    if (debug)
                    {
                        System.out.println(
                            " composite entity type relationship child entityType(" +
                            childID + ") parent entityType(" + parentID +
                            ") dataSource(" + dataSourceID + ")");
                    }

                    // getDataSource(String) logs its own error for an unknown id, so an unresolved
                    // target is logged twice, once there and once below.
                    DataSource dataSource = getDataSource(dataSourceID);
                    if (dataSource != null)
                    {
                        entityTypeRelationshipSchema.setDataSource(dataSource);
                        addDataSource(dataSource, dataSourceConfig);
                    }
                    else
                    {
                        StringBuffer errorMessage = new StringBuffer();
                        errorMessage.append(
                            "DataSourceManager.getCompositeEntityTypeRelationshipSchemas(): entity type relationship schema for datasource with id ");
                        errorMessage.append(dataSourceID);
                        errorMessage.append(" not found");
                        LOG.error(errorMessage);
                    }

                    // The schema is kept even when its target did not resolve, leaving it with no
                    // data source.
                    schemas.add(entityTypeRelationshipSchema);

                    if ((schemas.size() > 0) && debug)
                    {
                        System.out.println("");
                    }
                }
                catch (ClassCastException e)
                {
                    // not a composite relationship schema, ignore
                }
            }

            return schemas;
        }

        return schemas;
    }

    /**
     * Turns each XML property mapping into a PropertyMappingImpl that ties an entity property ID
     * to a data field name. A null element gives an empty set.
     */
    private Set getPropertyMappings(PropertyMappingsType propertyMappings)
    {
    	Set mappings = new LinkedHashSet();

        if (propertyMappings != null)
        {
            Iterator iter = propertyMappings.getPropertyMapping().iterator();
            while (iter.hasNext())
            {
            	PropertyMappingType XMLpropertyMapping = (PropertyMappingType) iter.next();
                String id = XMLpropertyMapping.getPropertyId();
                String name = XMLpropertyMapping.getDataFieldName();
                String defaultValue = XMLpropertyMapping.getDefaultValue();
                if (debug)
                {
                    System.out.println("   property id(" + id + ") mapped to dataField(" + name + ") defaultValue(" + defaultValue + ")");
                }
                PropertyMappingImpl propertyMapping = new PropertyMappingImpl(id, name);
                // setDefaultValue() is called only when the XML supplies a value. Example:
                // property "email" mapped to field "mail_addr" with no default gets no
                // setDefaultValue() call, and in debug mode its line shows defaultValue(null).
                if (defaultValue != null)
                    propertyMapping.setDefaultValue(defaultValue);
                mappings.add(propertyMapping);
            }

            if ((mappings.size() > 0) && debug)
            {
                System.out.println("");
            }

            return mappings;
        }

        return mappings;
    }

    /**
     * Converts the XML config property list into ConfigProperty objects, one for each XML entry,
     * each holding all the values listed for its key. A null element gives an empty set, which is
     * how every optional config properties block in the file is handled.
     */
    private Set getConfigProperties(ConfigProperties configProperties)
    {
        Set configs = new LinkedHashSet();

        if (configProperties != null)
        {
            Iterator iter = configProperties.getConfigProperty().iterator();

            while (iter.hasNext())
            {
                Object obj = iter.next();
                com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertyImpl configProperty = (com.ixrotia.entity.implementations.datasource.jaxbclasses.impl.ConfigPropertyImpl) obj;

                String key = configProperty.getKey();

                Iterator iter2 = configProperty.getValue().iterator();
                // Values are gathered in a Set, so repeated values for one key collapse. Example:
                // key "timeout" with values "30", "30" and "60" keeps 30 and 60. The debug line
                // still reads "config property timeout = 30-30-60-", because that text records
                // every value as read.
                Set valuesSet = new LinkedHashSet();

                StringBuffer tmp = new StringBuffer();

                while (iter2.hasNext())
                {
                    String value = (String) iter2.next();
                    valuesSet.add(value);
                    if (debug)
                    {
                        tmp.append(value + "-");
                    }
                }

                if (debug)
                {
                    System.out.println("   config property " + key + " = " +
                        tmp);
                }

                ConfigProperty configProp = new ConfigPropertyImpl(key,
                        valuesSet);
                configs.add(configProp);
            }

            if ((configs.size() > 0) && debug)
            {
                System.out.println("");
            }

            return configs;
        }

        return configs;
    }
}
