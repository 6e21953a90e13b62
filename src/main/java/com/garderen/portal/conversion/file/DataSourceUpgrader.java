/*
 * Converts an installation's user-management configuration to the data source entity manager.
 * upgrade first calls init to read the merged settings and derive the mode flags, then rewrites
 * the entity management XML. When conversion is needed, it replaces the data source XML with a
 * template chosen by user and LDAP mode, fills that template from the old settings, and switches
 * the manager types in properties.txt. The inner upgraders are created per call and share the
 * outer fields: the mode flags, the merged properties, and the old user and group property ids
 * that EntityManagementXMLUpgrader collects and DataSourceXMLUpgrader filters on, so the entity
 * XML step must run first. Each step backs up the file it changes under a numbered name and
 * reports failure by returning false, and upgrade turns any false into a FileUpgradeException.
 */
package com.garderen.portal.conversion.file;

import com.ixrotia.common.Props;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.CompositeEntityTypeRelationshipSchema;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperty;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSource;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSources;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeRelationshipSchema;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchema;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.ObjectFactory;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveEntityTypeRelationshipSchema;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveEntityTypeSchema;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveRelationshipSchemaMapping;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveSchemaMapping;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.PropertyMapping;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.SchemaMapping;
import com.ixrotia.users.jndiusermanager.JNDIDictionary;
import com.ixrotia.users.jndiusermanager.JNDISchemaMap;
import com.ixrotia.users.sqlusermanager.SQLDictionary;
import com.ixrotia.users.sqlusermanager.SQLSchemaMap;
import com.garderen.portal.conversion.Version;
import com.garderen.portal.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.Validator;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * For upgrading to data source entity manager
 */ 
public class DataSourceUpgrader implements FileUpgradable
{
    /**
     * Three values that init stores in ldapMode. isMappedMode treats MAPPED_MODE and
     * READ_ONLY_MODE alike, and isFullMode is true only for FULL_MODE, which init assigns to any
     * LDAP user manager type that names neither mapped variant.
     */
    private static final String MAPPED_MODE =  "MappedMode";
    private static final String FULL_MODE = "FullMode";
    private static final String READ_ONLY_MODE = "ReadOnlyMode";
    /**
     * Values init stores in ldapServer after matching jndi.user.schema.map. They select the
     * template file name, the group schema map rewrite and the server-specific mappings; a schema
     * map that matches none of them leaves ldapServer as unknown.
     */
    private static final String SUN = "sun";
    private static final String ACTIVE_DIRECTORY = "microsoft";
    private static final String NOVELL = "novell";
    private static final String IBM = "ibm";

    /**
     * Set by init when a manager type lies outside the standard user package and config tool mode
     * is off; it also clears needsConversion. EntityManagementXMLUpgrader then only moves class to
     * classname instead of merging the managers.
     */
    boolean customUserManager = false;
    /**
     * Starts true. init clears it for custom managers, or when all three manager types already
     * name the datasource package, and upgrade then only rewrites the entity management XML.
     */
    boolean needsConversion = true;
    /**
     * Must be set through setConfigToolMode before upgrade runs, because init reads it once to
     * decide whether custom manager types block conversion.
     */
    boolean configToolMode = false;
    /**
     * Defaults to SQL. init switches it off only when the user manager type contains the JNDI
     * package, so any other type keeps SQL mode.
     */
    boolean sqlUserMode = true;
    /**
     * True only when users are in LDAP and the group manager is the SQL one; it selects the
     * sqlgroup template and skips LDAP group property mapping.
     */
    boolean sqlUserGroupMode = false;
    /**
     * Cleared by init when jndi.group.parents.relations.context is set to anything but sql. False
     * selects the ldaprel template and makes DataSourceXMLUpgrader configure group to group
     * relationships in the LDAP source.
     */
    boolean sqlGroupRelationships = true;
    /**
     * Overwritten by init whenever LDAP users are converted; the starting value equals SUN.
     */
    String ldapServer = "sun";
    /**
     * Null until init sees LDAP users and stays null in SQL mode, so isFullMode and isMappedMode
     * both return false there.
     */
    String ldapMode = null;
    
    /**
     * These four are set by init from the parent of the entity management file's directory, and
     * must be in place before any other method runs.
     */
    String fileSeparator;
    String configPath;
    String sourcePath;
    Properties properties;
    
    // These are used to upgrade the schema mapping files
    // Store all the old user property ids (from entity Management XML). 
    // Used by DataSourceUpgrader.DataSourceXMLUpgrader to map old SQL table mappings to new property names
    Set oldUserPropertyIDs = new HashSet();
    // Store all the old user group property ids (from entity management XML).
    // Used by DataSourceUpgrader.DataSourceXMLUpgrader to map old SQL table mappings to new property names
    Set oldUserGroupPropertyIDs = new HashSet();
    
    /**
     * Upgrades the config directory for use with the data source entity manager
     * 
     * @param entityManagement
     * @param version
     * @throws FileUpgradeException
     */
    public void upgrade(File entityManagement, Version version)
        throws FileUpgradeException
    {
        String versionString = version.getVersion();
        int buildNumber =  version.getBuild();
        
        // init must run first: it sets the paths, the merged properties and every mode flag that
        // the later steps and the inner upgraders read. The entity management file's directory is
        // taken as the config directory, and its parent as the install directory.
        init(entityManagement.getParent(), versionString);
        
        boolean ret = true;
        
        // The entity XML step runs even when no conversion is needed. It fills oldUserPropertyIDs
        // and oldUserGroupPropertyIDs, which the data source mappings later filter on, so it has
        // to come before modifyDataSourceXml.
        ret = modifyEntityXml(entityManagement, versionString, buildNumber);

        // When init decided that no conversion is needed, the entity XML result alone decides
        // success.
        if (needsConversion)
        {
            if ( ret ) {
                // copy file from upgrade/datasource
                String sourceFileName = determineDatasourceExampleFileName();
                // A null name comes only from full mode with a server value matching none of the
                // four constants, such as unknown. SQL mode and mapped mode always produce a name
                // or throw.
                if (sourceFileName == null)
                {
                    System.out.println("Could not determine datasource filename");
                    throw new FileUpgradeException("Could not determine datasource filename");
                }
                // check for group mapping file
                if (!sqlUserMode && !sqlUserGroupMode && ( (ldapServer.equals(ACTIVE_DIRECTORY) && isFullMode()) || ldapServer.equals(NOVELL)))
                {
                    upgradeGroupSchemaMappingFile(versionString, buildNumber);
                }
                // The template comes from system/upgrade/datasource. The target defaults to
                // config/entity_datasource.xml unless the properties name another file.
                File sourceFile = new File(sourcePath, sourceFileName);
                File dataSourceXML = new File( configPath, "entity_datasource.xml");

                System.out.println("Using datasource source file: " + sourceFile.getAbsolutePath());
                
                // check if user has defined this property
                String dataSourceFileName = properties.getProperty("entity_datasource.definition.file");
                if (dataSourceFileName != null)
                {
                    // The configured value is used as a path as given, so a relative name resolves
                    // against the working directory rather than the config directory.
                    dataSourceXML = new File(dataSourceFileName);
                }
                
                // A missing target is created first. An existing one is copied to a numbered
                // backup before the template overwrites it.
                if ( !dataSourceXML.exists() ) {
                    try 
                    {
                        dataSourceXML.createNewFile();
                    }
                    catch (IOException e) 
                    {
                        throw new FileUpgradeException("Could not create datasource file " + dataSourceXML.getPath() + ": " + e.getMessage());            
                    }
                }
                else 
                {
                    //backup the datasource file so it can be replaced.
                    File backup = getBackupFile(dataSourceXML);
                    FileUtils.copy(dataSourceXML, backup);
                }
                // The template replaces the target wholesale, and modifyDataSourceXml then fills
                // it in place from the old settings.
                FileUtils.copy(sourceFile, dataSourceXML);
                ret = modifyDataSourceXml(dataSourceXML, versionString, buildNumber);
            }
            
            // properties.txt is changed last, and only after the data source file succeeded, so a
            // failure in an earlier step leaves the manager types pointing at the old
            // implementations.
            if ( ret ) {
                File propertiesTxt = new File(configPath + fileSeparator + "properties.txt");
                File backup = getBackupFile(propertiesTxt);
                FileUtils.copy(propertiesTxt, backup);
                ret = modifyPropertiesTxt(propertiesTxt, versionString, buildNumber);
            }
        }
        // A false result skips the later steps, so ret is false here exactly when a step that ran
        // failed, and that failure becomes this exception.
        if ( !ret )
        {
            throw new FileUpgradeException("Could not upgrade user management subsystem.");
        }
    }

    /**
     * Backs up and upgrades the group schema mapping file, if one is configured.
     * 
     * @param versionString
     * @param buildNumber
     */
    private void upgradeGroupSchemaMappingFile(String versionString, int buildNumber)
    {
        // The property value is a file name resolved against the config directory. A missing,
        // empty or non-existent name leaves the mapping file untouched.
        String mappingFileName = properties.getProperty( "jndi.group.schema.map");
        if (mappingFileName != null && mappingFileName.length() > 0)
        {
            File mappingFile = new File(configPath, mappingFileName);
            if (mappingFile.exists())
            {
               // The backup is written before GroupSchemaMappingFileUpgrader edits the file in
               // place.
               File backup = getBackupFile(mappingFile);
               FileUtils.copy(mappingFile, backup); 
               modifyMapppingFileXML(mappingFile, versionString, buildNumber);                
            }
        }
    }

    /**
     * @return the name of the example datasource file to start from
     * @throws FileUpgradeException
     */
    private String determineDatasourceExampleFileName()
        throws FileUpgradeException
    {
        // SQL users always get the SQL template, whatever the group settings say.
        String sourceFileName = null;
        if ( sqlUserMode ) {
            sourceFileName = "entity_datasource_sql.xml";
        }
        else
        if ( isMappedMode() ) {
            // Mapped and read-only modes build the name from the server value with an optional
            // suffix. Example: ldapServer unknown with LDAP groups and SQL relationships gives
            // entity_datasource_ldap_mapped_unknown.xml; with LDAP relationships it gives
            // entity_datasource_ldap_mapped_unknown_ldaprel.xml.
            StringBuffer buff = new StringBuffer();
            buff.append("entity_datasource_ldap_mapped_");
            buff.append(ldapServer);
            if (sqlUserGroupMode)
            {
                // An IBM server has no sqlgroup or ldaprel variant, so these combinations throw
                // instead of building a name.
                if (IBM.equals(ldapServer))
                {
                    throw new FileUpgradeException("Could not upgrade user management subsystem. " +
                            "SQL UserGroup mode is not supported on the LDAP server - " + ldapServer);
                }
                buff.append("_");
                buff.append("sqlgroup");
            }
            else
            if (!sqlGroupRelationships)
            {
                if (IBM.equals(ldapServer))
                {
                    throw new FileUpgradeException("Could not upgrade user management subsystem. " +
                            "SQL UserGroup Relationship mode is not supported on the LDAP server - " + ldapServer);
                }
                buff.append("_");
                buff.append("ldaprel");
                
            }
            buff.append(".xml");
            sourceFileName = buff.toString();
        }
        else
        {
            // Full mode has a fixed name for each known server. IBM throws, and any other value
            // leaves the name null for upgrade to reject.
            if ( ldapServer.equals(SUN) ) sourceFileName = "entity_datasource_ldap_full_sun.xml";
            else
            if ( ldapServer.equals(ACTIVE_DIRECTORY) ) sourceFileName = "entity_datasource_ldap_full_microsoft.xml";
            else
            if ( ldapServer.equals(NOVELL) ) sourceFileName = "entity_datasource_ldap_full_novell.xml";
            else
            if ( ldapServer.equals(IBM) )
            {
                throw new FileUpgradeException("Could not upgrade user management subsystem. " +
                        "Full mode is not supported on the LDAP server - " +
                        ldapServer);
            }
        }
        return sourceFileName;
    }

    /**
     * Custom usermanager can be configured using the config tool. 
     * This sets a boolean flag so that there is no check for com.ixrotia.users.*
     * and the upgrader can modify the entity_management.xml
     * @param mode
     */
    public void setConfigToolMode(boolean mode)
    {
        this.configToolMode = mode;
    }
        
    /**
     * @param entityXML
     * @return whether the upgrade succeeded
     */
    private boolean modifyEntityXml(File entityXML, String versionString, int buildNumber)
    {
        System.out.println("Upgrading entity management file " + entityXML.getAbsolutePath());
        // A new upgrader is made on each call. It writes into the outer oldUserPropertyIDs and
        // oldUserGroupPropertyIDs sets, which nothing here clears, so calling upgrade twice on one
        // instance adds to the earlier ids.
        EntityManagementXMLUpgrader upgrader = new EntityManagementXMLUpgrader();
        boolean ret = upgrader.upgrade(entityXML);
        System.out.println("Finished upgrading entity management file " + entityXML.getAbsolutePath());
        return ret;
    }

    /**
     * @param mappingFile
     * @return whether the upgrade succeeded
     */
    private boolean modifyMapppingFileXML(File mappingFile, String versionString, int buildNumber)
    {
        System.out.println("Upgrading group schema mapping file " + mappingFile.getAbsolutePath());
        // The upgrader picks its column replacement from ldapServer, so it relies on init having
        // run.
        GroupSchemaMappingFileUpgrader upgrader = new GroupSchemaMappingFileUpgrader();
        boolean ret = upgrader.upgrade(mappingFile);
        System.out.println("Finished upgrading group schema mapping file " + mappingFile.getAbsolutePath());
        return ret; 
    }


    

    /**
     * @param dataSourceXML
     * @return whether the upgrade succeeded
     */
    private boolean modifyDataSourceXml(File dataSourceXML, String versionString, int buildNumber)
    {
        System.out.println("Upgrading datasource file " + dataSourceXML.getAbsolutePath());
        // DataSourceXMLUpgrader also writes its own numbered backup of the parsed template before
        // changing it, in addition to the backup upgrade made of the previous target.
        DataSourceXMLUpgrader upgrader = new DataSourceXMLUpgrader();
        boolean ret = upgrader.upgrade(dataSourceXML);
        System.out.println("Finished upgrading datasource file " + dataSourceXML.getAbsolutePath());
        return ret; 
    }

    /**
     * @param propertiesTxt
     * @return whether the upgrade succeeded
     */
    private boolean modifyPropertiesTxt(File propertiesTxt, String versionString, int buildNumber)
    {
        System.out.println("Upgrading properties file " + propertiesTxt.getAbsolutePath());
        // Manager types are read from the outer merged properties, but only the text of
        // properties.txt is edited.
        PropertiesDotTxtUpgrader upgrader = new PropertiesDotTxtUpgrader();
        boolean ret = upgrader.upgrade(propertiesTxt);
        System.out.println("Finished upgrading properties file " + propertiesTxt.getAbsolutePath());
        return ret;
    }

    /**
     * @param configDirPath
     * @param version
     */
    private void init(String configDirPath, String version)
    {
        // The install directory is the parent of the given directory, and the config and system
        // paths are built under it with the platform separator. Example: an entity file at
        // /opt/app/config/entity-management.xml gives config path /opt/app/config and source path
        // /opt/app/system/upgrade/datasource.
        String installDirPath = new File( configDirPath ).getParent();

        fileSeparator = System.getProperty( "file.separator" );
        configPath = installDirPath + fileSeparator + "config";
        String systemPath = installDirPath + fileSeparator + "system";
        sourcePath = systemPath + fileSeparator + "upgrade"
            + fileSeparator + "datasource";

        File propertiesServer = new File( systemPath, "portalserver.properties" );
        // Values in properties.txt override the defaults read from system/portalserver.properties,
        // and every later lookup in the class goes through this merged set.
        Properties defaultProperties = Props.getPropertiesFromFile( propertiesServer );
        File propertiesTxt = new File( configPath, "properties.txt" );
        properties = Props.getPropertiesFromFile( defaultProperties, propertiesTxt );
        
        // All three manager types must be present, because the checks below call methods on them
        // directly.
        String umProperty = properties.getProperty( "usermanager.default.type" );
        String ugmProperty = properties.getProperty( "usergroupmanager.default.type" );
        String sugmProperty = properties.getProperty( "systemusergroupmanager.default.type" );

        //
        // Cannot upgrade custom user managers, groups manager implementations.
        //
        //
        if ( !configToolMode && ( umProperty.indexOf("com.ixrotia.users") == -1 || ugmProperty.indexOf("com.ixrotia.users") == -1 || sugmProperty.indexOf("com.ixrotia.users") == -1 ) )
        {
            // Custom types block conversion only outside config tool mode. The entity XML is still
            // rewritten afterwards, but only its class attributes change.
            customUserManager = true;
            needsConversion = false;
        }

        //
        // Upgrade has already happened if all three are set to com.ixrotia.users.datasource.
        //
        if ( umProperty.indexOf("com.ixrotia.users.datasource") != -1 && ugmProperty.indexOf("com.ixrotia.users.datasource") != -1 && sugmProperty.indexOf("com.ixrotia.users.datasource") != -1 )
        {
            // This is a substring test on all three types, so conversion counts as done only when
            // every one names the datasource package; mixed old and new types still convert.
            needsConversion = false;
        }

        //
        // figure out what type of user components are being upgraded so that we know which source files to use.
        //
        if ( umProperty.equals("com.ixrotia.users.sqlusermanager.SQLUserManager") )
        {
            // Only an exact match sets SQL mode and only a JNDI package match clears it. Other
            // types keep the current value, which starts as true.
            sqlUserMode = true;
        }
        else
        if ( umProperty.indexOf("com.ixrotia.users.jndiusermanager") != -1 )
        {
            sqlUserMode = false;
        }

        // Group, server and mode detection is skipped for SQL users, leaving sqlUserGroupMode
        // false, sqlGroupRelationships true and ldapMode null.
        if ( needsConversion && !sqlUserMode ) 
        {

            // The SQL group manager forces SQL relationships too. Otherwise relationships move to
            // LDAP when the parents relations context is set to anything but sql, and stay in SQL
            // when it is absent.
            if ( ugmProperty.equals("com.ixrotia.users.sqlusermanager.SQLUserGroupManager") )
            {
                sqlUserGroupMode = true;
                sqlGroupRelationships = true;
            }
            else
            {
                String groupRelationships = properties.getProperty("jndi.group.parents.relations.context");
                if (groupRelationships != null && !groupRelationships.equals("sql"))
                {
                    sqlGroupRelationships = false;
                }
            }

            //
            // figure out what type of LDAP components are being upgraded so that we know which source files to use.
            //
            String ldapSchema = properties.getProperty( "jndi.user.schema.map" );
            // jndi.user.schema.map must be set here. The first matching substring wins, tested in
            // this order, and no match stores unknown, which later yields no full mode template.
            if ( ldapSchema.indexOf( "netscape" ) != -1 )
            {
                ldapServer = SUN ;
            }
            else if ( ldapSchema.indexOf( "microsoft" ) != -1 )
            {

                ldapServer = "microsoft";
            }
            else if ( ldapSchema.indexOf( "novell" ) != -1 )
            {
                ldapServer = NOVELL ;
            }
            else if ( ldapSchema.indexOf( "ibm" ) != -1 )
            {
                ldapServer = "ibm";
            }
            else
            {
                ldapServer = "unknown";
            }

            // These are case-sensitive substring checks on the user manager type. Any other LDAP
            // type, including the plain JNDI user manager, counts as full mode.
            if ( umProperty.indexOf( "JNDIMappedUserManager" ) != -1 )
            {
                ldapMode = MAPPED_MODE;
            }
            else
            if (umProperty.indexOf( "JNDIMappedReadOnlyUserManager" ) != -1)
            {
                ldapMode = READ_ONLY_MODE;
            }
            else
            {
                ldapMode = FULL_MODE;
            }

        }
    }
    
    /**
     * Read contents of a file as a String
     *
     * @param file the file for which content is returned
     * @return a String containing the file's content
     */
    String readContent( File file )
    {
        try
        {
            // Reads into a buffer sized by the file length in bytes, with the platform
            // default charset. Any IOException prints a message and returns null, so callers test
            // for null.
            char fileContent[] = new char[(int)file.length()];
            FileReader reader;
            reader = new FileReader( file );
            int length = 0;
            int count;
            // One read call may return fewer characters than asked for, hence the loop. It stops
            // at the end of the buffer or of the stream, and the string keeps only the characters
            // actually read, which can be fewer than the byte length for multi-byte text.
            while ( length < fileContent.length && ( count = reader.read( fileContent, length, fileContent.length - length ) ) > 0 )
            {
                length += count;
            }
            reader.close();
            return new String( fileContent, 0, length );
        }
        catch ( IOException e )
        {
            System.out.println("Cannot find/open " + file.getPath());
            return null;
        }
    }
    
    /**
     * Finds an unused backup file name by replacing the last three characters
     * of the original path with a three-digit counter.
     * 
     * @param originalFile
     * @return the backup file
     */
    private File getBackupFile(File originalFile)
    {
        String originalPath = originalFile.getPath();
        // Drops the last three characters and appends a three-digit counter from 001 upward until
        // the name is free. Example: config/properties.txt is tried as config/properties.001, then
        // config/properties.002, and entity-management.xml becomes entity-management.001.
        String originalFileName = originalPath.substring(0,(originalPath.length() - 3));
        // A minimum and maximum of three integer digits pad 1 to 001 and 12 to 012.
        NumberFormat formatter = NumberFormat.getIntegerInstance();
        formatter.setMinimumIntegerDigits(3);
        formatter.setMaximumIntegerDigits(3);
        
        long seed = 1;
        while (true)
        {
            String extension = formatter.format(seed);
            File ret = new File(originalFileName + extension);
            if (!ret.exists()) return ret;
            seed++;
        }
    }

    /**
     * @return whether the LDAP mode is full mode
     */
    private boolean isFullMode()
    {
        return FULL_MODE.equals(ldapMode);
    }
    /**
     * @return whether the LDAP mode is mapped or read only mode
     */
    private boolean isMappedMode()
    {
        return MAPPED_MODE.equals(ldapMode) || READ_ONLY_MODE.equals(ldapMode);
    }
    
    /**
     * Rewrites the entity management XML through DOM while carrying its internal DTD as text.
     * upgrade cuts the DOCTYPE out of the raw file, edits that string with the DTD helpers, and
     * edits the parsed document. generateXML then writes the document and splices the DTD back in
     * before the root element.
     */
    class EntityManagementXMLUpgrader
    {
        /**
         * Set by initFormatFlag before any DTD edit. It is true when the entity-manager class
         * attribute is declared in its own ATTLIST; every helper then adds or removes whole
         * one-attribute ATTLIST declarations instead of lines inside a combined one.
         */
        private boolean oldDTDFormat = false;
        /**
         * This method should upgrade the entity management xml, by adding new tags,
         * and removing deprecated tags.
         * 
         * @param entityXML
         * @return whether the upgrade succeeded
         */
        boolean upgrade(File entityXML)
        {
            // The DTD is located by plain text search, from the first DOCTYPE to the first ]>
            // after it. A file without an internal subset fails here and is left unchanged.
            String beginningOfDtd = "<!DOCTYPE";
            String endOfDtd = "]>";
            String dtdContent = null;
            try 
            {
                String fileContent = readContent( entityXML );
                if (fileContent == null) return false;
                int start = fileContent.indexOf(beginningOfDtd);
                int end = fileContent.indexOf(endOfDtd, start);
                
                // A start of -1 also makes the second search begin at the start of the file, hence
                // the check on both indexes and on their order.
                if (start == -1 || end == -1 || start >= end)
                {
                    System.out.println("entity-management.xml:Cannot find DTD content!");
                    return false;
                }
                // The cut keeps the closing ]> so the string can be reinserted as a whole.
                dtdContent = fileContent.substring(start, end + endOfDtd.length());
                
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // External general and parameter entities are switched off, so parsing uses only
                // the file itself.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document xmlDoc = builder.parse(entityXML);
                // Old property ids must be read from the parsed document before any change,
                // because later steps add uid and other descriptors.
                initOldPropertyIDs(xmlDoc);
                
                // upgrade DTD  
                dtdContent = upgradeDTD(dtdContent);

                // Custom managers keep their structure and only have class moved to classname.
                // Otherwise the managers are merged and the default entity types are edited.
                if ( !customUserManager )
                {
                    Element newEntityManager = mergeEntityManagers(xmlDoc);
                    // A null result means a DataSourceEntityManager already exists, so none of the
                    // edits below run. This keeps the appended relationship and search elements
                    // from being added twice to a file that was already converted.
                    if ( newEntityManager != null )
                    {
                        // which relationships to index
                        setRelationshipSearchableAttributes(newEntityManager);
                        
                        // General modifications to entity-types
                        upgradeEntityType(xmlDoc, newEntityManager);
                        // Upgrade the guest user
                        upgradeGuestUser(xmlDoc, newEntityManager);
                        // Upgrade the system groups
                        upgradeSystemGroups(xmlDoc, newEntityManager);
                        // Upgrade the user properties
                        upgradeUserProperties(xmlDoc, newEntityManager);
                    }
                }
                else
                {
                    setLegacyClassnameAttributes(xmlDoc);
                }

                // rename the entity XML to backup and generate the xml
                File backup = getBackupFile(entityXML);
                // The original is renamed to a free numbered backup before anything is written. A
                // failed rename stops the upgrade with the file untouched, and a later failure
                // leaves the backup in place.
                if (!entityXML.renameTo(backup))
                {
                    throw new IOException("Could not rename " + entityXML.getPath());
                }
                
                generateXML( xmlDoc, entityXML, beginningOfDtd, endOfDtd, dtdContent);
                return true;
            } 
            catch (Throwable t)
            {
                // Any exception, including DOM navigation on an element that is absent, ends as
                // false, which makes the outer upgrade throw.
                System.out.println("Exception while configuring Entity-Management");
                t.printStackTrace();
                return false;
            }
        }
        /**
         * Store the old user and user group property ids.
         * @param entityManagement
         */
        private void initOldPropertyIDs(Document entityManagement)
        {
            // Collects descriptor ids from every entity-type, at any depth, whose id is the
            // standard user or user group type. Descriptors anywhere under those types are
            // included, and the sets ignore duplicates.
            NodeList entityTypes = entityManagement.getElementsByTagName("entity-type");
            for (int i = 0; i < entityTypes.getLength();i++)
            {
                Element entityType = (Element) entityTypes.item(i);
                String entityTypeID = entityType.getAttribute("id");
                if (entityTypeID.equals("epi:user.standard"))
                {
                    NodeList descriptors = entityType.getElementsByTagName("entity-property-descriptor");
                    for (int j = 0; j < descriptors.getLength();j++)
                    {
                        Element descriptor = (Element) descriptors.item(j);
                        String propertyID = descriptor.getAttribute("id");
                        oldUserPropertyIDs.add(propertyID);
                    }
                }
                else
                if (entityTypeID.equals("epi:usergroup.standard"))
                {
                    NodeList descriptors = entityType.getElementsByTagName("entity-property-descriptor");
                    for (int j = 0; j < descriptors.getLength();j++)
                    {
                        Element descriptor = (Element) descriptors.item(j);
                        String propertyID = descriptor.getAttribute("id");
                        oldUserGroupPropertyIDs.add(propertyID);
                    }
                }
            }
        }
        
        /**
         * Upgrades the DTD portion of the entity manager XML 
         * either replaces or adds the appropriate entries in the  
         * DTD portion of the entity xml
         * 
         * @param dtdContent
         * @return the upgraded DTD
         */
        private String upgradeDTD(String dtdContent)
        {
            // This must run first, because every helper below chooses its text layout from
            // oldDTDFormat.
            initFormatFlag(dtdContent);
            
            // Change class to classname for entity-type 
            dtdContent = replaceDTDAttributeName(dtdContent, "class", "classname");
            
            // add classname to entity-type
            // Only remove classname first, it will be added if not found
            dtdContent = removeDTDAttribute(dtdContent, "entity-type", "classname");
            dtdContent = addDTDAttribute(dtdContent, "entity-type", "classname", false);

            // add config-file to entity-manager
            dtdContent = addDTDAttribute(dtdContent, "entity-manager", "config-file", false);
            
            // add can-search to parent-relationship
            dtdContent = addBooleanDTDAttribute(dtdContent, "parent-relationship", "can-search", true);
            // add can-search to child-relationship
            dtdContent = addBooleanDTDAttribute(dtdContent, "child-relationship", "can-search", true);
            
            // add default to entity-property-descriptor
            dtdContent = addDTDAttribute(dtdContent, "entity-property-descriptor", "default", false);
            
            return dtdContent;
        }
        
        /**
         * @param dtdContent
         */
        private void initFormatFlag(String dtdContent)
        {
            // Detection rests on one exact string with single spaces and the closing >; any other
            // spacing is read as the combined layout.
            oldDTDFormat = dtdContent.indexOf("!ATTLIST entity-manager class CDATA #REQUIRED>") != -1;
        }
        
        /**
         * Adds/replaces an attribute on an element.
         * 
         * @param dtdContent
         * @param element
         * @param attribute
         * @param required whether attribute is required or not
         * @return the modified DTD
         */
        private String addDTDAttribute(String dtdContent, String element, String attribute, boolean required)
        {
            // An existing declaration is removed first, so the attribute ends up declared once
            // with the requested required flag.
            if (hasDTDAttribute(dtdContent, element, attribute))
            {
                dtdContent = removeDTDAttribute(dtdContent, element, attribute);
            }
            String temp = required ? "#REQUIRED" : "#IMPLIED";
            StringBuffer buff = new StringBuffer();
            if (oldDTDFormat)
            {
                // In the old layout a one-attribute ATTLIST is placed before the element's first
                // ATTLIST, and the character just before that ATTLIST is replaced by the leading
                // newline. Example: for entity-manager and config-file the text \n<!ATTLIST
                // entity-manager config-file CDATA #IMPLIED>\n is inserted.
                int elementStartIndex = dtdContent.indexOf("<!ATTLIST " + element);
                buff.append(dtdContent.substring(0, elementStartIndex - 1));
                buff.append("\n<!ATTLIST " + element + " " + attribute + " CDATA " + temp + ">\n");
                buff.append(dtdContent.substring(elementStartIndex));
            }
            else
            {                
                // In the combined layout the new attribute line goes at the end of the element's
                // first ATTLIST, just before its closing >.
                int elementStartIndex = dtdContent.indexOf("<!ATTLIST " + element);
                int closingIndex = dtdContent.indexOf(">", elementStartIndex);
                int elementEndIndex;
                // A newline right before > is left out of the copied body and skipped in the tail,
                // so the added line, which ends in its own newline, sits directly before >.
                // Example: a body ending in name CDATA #IMPLIED\n> becomes name CDATA #IMPLIED,
                // then \nattr\t\tCDATA\t\t#IMPLIED\n, then >.
                if ( dtdContent.substring(closingIndex - 1, closingIndex).equals("\n") )
                {
                    elementEndIndex = closingIndex - 1;
                }
                else
                {
                    elementEndIndex = closingIndex;
                }
                
                String elementString = dtdContent.substring(elementStartIndex, elementEndIndex);
                
                buff.append(dtdContent.substring(0, elementStartIndex));
                buff.append(elementString);
                buff.append("\n" + attribute + "\t\tCDATA\t\t" + temp + "\n");
                if ( dtdContent.substring(closingIndex - 1, closingIndex).equals("\n") )
                {
                    buff.append(dtdContent.substring(elementEndIndex + 1));
                }
                else
                {
                    buff.append(dtdContent.substring(elementEndIndex));
                }
            }
            return buff.toString();
        }
        
        
        
        /**
         * @param dtdContent
         * @param oldName
         * @param newName
         * @return the modified DTD
         */
        private String replaceDTDAttributeName(
            String dtdContent,
            String oldName,
            String newName)
        {
            // Skipped entirely once newName appears anywhere in the DTD. Otherwise replaceAll
            // treats oldName as a regular expression and changes every occurrence, so with class
            // and classname each class in any declaration becomes classname.
            if (dtdContent.indexOf(newName) == -1)
            {
                dtdContent = dtdContent.replaceAll(oldName, newName);
            }
            return dtdContent;
        }

        /**
         * Adds/replaces a boolean attribute on an element.
         * 
         * @param dtdContent
         * @param element
         * @param attribute
         * @param defaultValue the default value of the attribute
         * @return the modified DTD
         */
        private String addBooleanDTDAttribute(String dtdContent, String element, String attribute, boolean defaultValue)
        {
            // Same flow as addDTDAttribute, but it declares an enumerated true|false type with a
            // default value instead of a required flag.
            if (hasDTDAttribute(dtdContent, element, attribute))
            {
                dtdContent = removeDTDBooleanAttribute(dtdContent, element, attribute);
            }
            StringBuffer buff = new StringBuffer();
            String temp = defaultValue ? "true" : "false";
            if (oldDTDFormat)
            {
                int elementStartIndex = dtdContent.indexOf("<!ATTLIST " + element);
                buff.append(dtdContent.substring(0, elementStartIndex - 1));
                // The old layout quotes the default in single quotes, as in <!ATTLIST
                // parent-relationship can-search (true|false) 'true'>, which is the form
                // removeDTDBooleanAttribute searches for.
                buff.append("\n<!ATTLIST " + element + " " + attribute + " (true|false) '" + temp + "'>\n");
                buff.append(dtdContent.substring(elementStartIndex));
            }
            else
            {
                int elementStartIndex = dtdContent.indexOf("<!ATTLIST " + element);
                // Unlike addDTDAttribute, the character before > is always treated as a line
                // break: the body stops one short of > and that character is skipped in the tail.
                int elementEndIndex = dtdContent.indexOf(">", elementStartIndex) - 1;
                String elementString = dtdContent.substring(elementStartIndex, elementEndIndex);
                
                buff.append(dtdContent.substring(0, elementStartIndex));
                buff.append(elementString);
                // The combined layout puts the default in double quotes, matching the search for
                // quoted true and false in removeDTDBooleanAttribute.
                buff.append("\n" + attribute + "\t\t(true|false)\t\t\"" + temp + "\"\n");
                buff.append(dtdContent.substring(elementEndIndex + 1));
            }
            return buff.toString();
        }
        /**
         * Removes an attribute from an element.
         * 
         * @param dtdContent
         * @param element
         * @param attribute
         * @return the modified DTD
         */
        private String removeDTDAttribute(String dtdContent, String element, String attribute)
        {
            StringBuffer buff = new StringBuffer();
            if (oldDTDFormat)
            {
                // In the old layout the whole one-attribute ATTLIST is found, trying #REQUIRED and
                // then #IMPLIED, and cut through its closing >.
                int elementStartIndex = dtdContent.indexOf("<!ATTLIST " + element + " " + attribute + " CDATA #REQUIRED");
                if (elementStartIndex == -1)
                {
                    elementStartIndex = dtdContent.indexOf("<!ATTLIST " + element + " " + attribute + " CDATA #IMPLIED");
                }
                int elementEndIndex = dtdContent.indexOf(">", elementStartIndex);

                buff.append(dtdContent.substring(0, elementStartIndex));
                buff.append(dtdContent.substring(elementEndIndex + 1));
            }
            else
            {
                // The combined layout works inside the element's first ATTLIST. The attribute text
                // runs from the first occurrence of its name to the end of the next #REQUIRED, or
                // of #IMPLIED when no #REQUIRED follows.
                int elementStartIndex = dtdContent.indexOf("<!ATTLIST " + element);
                int elementEndIndex = dtdContent.indexOf(">", elementStartIndex) - 1;
                
                String elementString = dtdContent.substring(elementStartIndex, elementEndIndex);
                int attributeStartIndex = elementString.indexOf(attribute);
                String temp = elementString.substring(attributeStartIndex);
                int reqIndex = temp.indexOf("#REQUIRED");
                int attributeEndIndex;
                if (reqIndex == -1)
                {
                    reqIndex = temp.indexOf("#IMPLIED");
                    // The end index is relative to temp, which starts at the attribute, hence the
                    // sum in the cut below. Example: with temp starting default CDATA #IMPLIED,
                    // reqIndex is 14 and the cut spans 22 characters from the attribute start.
                    attributeEndIndex = reqIndex + "#IMPLIED".length();
                }
                else
                {
                    attributeEndIndex = reqIndex + "#REQUIRED".length();
                }                
                
                buff.append(dtdContent.substring(0, elementStartIndex));
                buff.append(elementString.substring(0, attributeStartIndex));
                buff.append(elementString.substring(attributeStartIndex + attributeEndIndex));
                // The tail resumes one character after the body end, at the closing >, so the
                // character before > is dropped as in the add methods.
                buff.append(dtdContent.substring(elementEndIndex + 1));
            }
            return buff.toString();
        }
        
        /**
         * Removes a boolean attribute from an element.
         * 
         * @param dtdContent
         * @param element
         * @param attribute
         * @return the modified DTD
         */
        private String removeDTDBooleanAttribute(String dtdContent, String element, String attribute)
        {
            StringBuffer buff = new StringBuffer();
            if (oldDTDFormat)
            {
                // The old layout searches for the single-quoted forms written by
                // addBooleanDTDAttribute, true first and then false.
                int elementStartIndex = dtdContent.indexOf("<!ATTLIST " + element + " " + attribute + " (true|false) 'true'");
                if (elementStartIndex == -1)
                {
                    elementStartIndex = dtdContent.indexOf("<!ATTLIST " + element + " " + attribute + " (true|false) 'false'");
                }
                int elementEndIndex = dtdContent.indexOf(">", elementStartIndex);
                
                buff.append(dtdContent.substring(0, elementStartIndex));
                buff.append(dtdContent.substring(elementEndIndex + 1));
            }
            else
            {
                int elementStartIndex = dtdContent.indexOf("<!ATTLIST " + element);
                int elementEndIndex = dtdContent.indexOf(">", elementStartIndex) - 1;
                
                String elementString = dtdContent.substring(elementStartIndex, elementEndIndex);
                int attributeStartIndex = elementString.indexOf(attribute);
                String temp = elementString.substring(attributeStartIndex);
                // The combined layout ends the cut after the first quoted true, or after quoted
                // false when no quoted true follows the attribute name; the end offset is relative
                // to the attribute start, as in removeDTDAttribute.
                int reqIndex = temp.indexOf("\"true\"");
                int attributeEndIndex;
                if (reqIndex == -1)
                {
                    reqIndex = temp.indexOf("\"false\"");
                    attributeEndIndex = reqIndex + "\"false\"".length();
                }
                else
                {
                    attributeEndIndex = reqIndex + "\"true\"".length();
                }                
                
                buff.append(dtdContent.substring(0, elementStartIndex));
                buff.append(elementString.substring(0, attributeStartIndex));
                buff.append(elementString.substring(attributeStartIndex + attributeEndIndex));
                
                buff.append(dtdContent.substring(elementEndIndex + 1));
            }
            return buff.toString();
        }
        
        /**
         * returns whether attribute exists or not.
         * 
         * @param dtdContent
         * @param element
         * @param attribute
         */
        boolean hasDTDAttribute(String dtdContent, String element, String attribute)
        {
                // Looks only inside the element's first ATTLIST, from its start to one character
                // before >, and uses a plain substring test. A name contained in another attribute
                // name, such as class inside classname, therefore also counts.
                int elementStartIndex = dtdContent.indexOf("<!ATTLIST " + element);
                int elementEndIndex = dtdContent.indexOf(">", elementStartIndex) - 1;
                String elementString = dtdContent.substring(elementStartIndex, elementEndIndex);
                return elementString.indexOf(attribute) != -1;
        }
        
        /**
         * Creates a new entity-manager element for the data source entity manager
         * and moves the children of all existing entity managers into it.
         * 
         * @param xmlDoc
         * @return the new entity-manager element, or null if a data source entity manager already exists
         */
        private Element mergeEntityManagers(Document xmlDoc)
        {
            // Takes the first entity-management element and reads its direct children: the
            // entity-manager elements plus any comments and whitespace.
            NodeList entityManagementList = xmlDoc.getElementsByTagName("entity-management");
            Node entityManagement = entityManagementList.item(0);
            NodeList entityManagers = entityManagement.getChildNodes();
            int numManagers = entityManagers.getLength();

            // If an entity-manager with class com.ixrotia.entity.implementations.datasource.DataSourceEntityManager
            //    is found, we can stop configuring.
            for (int i = 0; i < numManagers ; i++)
            {                    
                Node node = entityManagers.item(i);
                // The check reads classname only. Any direct child element carrying the data
                // source class ends the method with null before anything is built.
                if (node != null)
                {     
                    switch (node.getNodeType())
                    {
                        case Node.ELEMENT_NODE:
                            Element element = (Element) node;
                            String classname = element.getAttribute("classname");
                            if (classname.equals("com.ixrotia.entity.implementations.datasource.DataSourceEntityManager"))
                            {
                                // do nothing
                                return null;
                            }
                        default: break;
                    }
                }
            }
            // Builds a fresh root that holds a single entity-manager pointing at
            // entity_datasource.xml. The old root's own attributes are not carried over.
            Element newEntityManagement = xmlDoc.createElement("entity-management");
            Element newEntityManager = xmlDoc.createElement("entity-manager");
            newEntityManager.setAttribute("classname", "com.ixrotia.entity.implementations.datasource.DataSourceEntityManager");
            newEntityManager.setAttribute("config-file", "entity_datasource.xml");
            
            for (int i = 0; i < numManagers ; i++)
            {                    
                Node entityManager = entityManagers.item(i);
                if (entityManager != null)
                {     
                    switch (entityManager.getNodeType())
                    {
                        // The children of each old manager element are deep-cloned into the new
                        // manager in document order, so entity types from all managers end up side
                        // by side and the old managers' own attributes are dropped.
                        case Node.ELEMENT_NODE:
                            //attach all children of entity-manager
                            //to the newEntityManager
                            NodeList entityTypes = entityManager.getChildNodes();
                            int numTypes = entityTypes.getLength();
                            for (int j = 0; j<numTypes;j++)
                            {
                                Node entityType = entityTypes.item(j);
                                newEntityManager.appendChild(entityType.cloneNode(true));
                            }
                            break;
                        // Comments and whitespace between the managers are cloned into the new
                        // manager as well; both cases then fall through to the default break.
                        case Node.COMMENT_NODE:
                        case Node.TEXT_NODE:
                            newEntityManager.appendChild(entityManager.cloneNode(true));
                        default:
                            break;
                    }
                }
            }
            newEntityManagement.appendChild(newEntityManager);
            // replaceChild on the Document swaps the document element, so this assumes
            // entity-management is the root.
            xmlDoc.replaceChild(newEntityManagement, entityManagement);
            
            return newEntityManager;
        }
        
        /**
         * determine which relationships can-search will be set to true.
         * 
         * @param newEntityManager
         */
        public void setRelationshipSearchableAttributes(Element newEntityManager)
        {
            // Get user and user group entity types
            // If their relationship is to them, then set can search to true
            NodeList entityTypes = newEntityManager.getElementsByTagName("entity-type");
            for (int i = 0; i < entityTypes.getLength();i++)
            {
                Element entityType = (Element) entityTypes.item(i);
                String entityTypeID = entityType.getAttribute("id");
                // Only the standard user and user group types are scanned, and each needs a direct
                // entity-relationships child. Any relationship element in it that points at either
                // of those two types gets can-search true.
                if (entityTypeID.equals("epi:user.standard") || entityTypeID.equals("epi:usergroup.standard"))
                {
                    NodeList entityRelationshipsList = entityType.getChildNodes();
                    Element entityRelationships = getElementFromList(entityRelationshipsList,"entity-relationships");
                    
                    // Get all relationships
                    NodeList relationshipsList = entityRelationships.getChildNodes();
                    for (int j = 0; j < relationshipsList.getLength();j++)
                    {
                        Node rnode = relationshipsList.item(j);
                        
                        if ( rnode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            Element relationship = (Element) rnode;
                            String rentityTypeID = relationship.getAttribute("entity-type");
                            if (rentityTypeID.equals("epi:user.standard") || rentityTypeID.equals("epi:usergroup.standard"))
                            {
                                relationship.setAttribute("can-search", "true");
                            }       
                            else
                            if (entityTypeID.equals("epi:user.standard") && rentityTypeID.equals("epi:usergroup.system.admin"))
                            {
                                // User to system admin group is the one extra searchable link;
                                // relationships to other targets keep whatever can-search value
                                // they had.
                                relationship.setAttribute("can-search", "true");
                            }
                        }
                    }
                }
            }
        }
        
        /**
         * For all entity types,  the upgrade needs to do the following:
         * remove the class attribute
         * create property called uid
         * 
         * @param xmlDoc
         * @param newEntityManager
         */
        private void upgradeEntityType(Document xmlDoc, Element newEntityManager)
        {
            // Get all entity types
            NodeList entityTypes = newEntityManager.getElementsByTagName("entity-type");
            for (int i = 0; i < entityTypes.getLength();i++)
            {
                Element entityType = (Element) entityTypes.item(i);
                // class is removed rather than renamed on every entity type; only the custom path
                // in setLegacyClassnameAttributes copies it to classname.
                entityType.removeAttribute("class");
                
            }
            // One template element is built and cloned into each container, so every descriptor
            // list under the merged manager gets its own uid descriptor with field length 64 and
            // unique true.
            Element uidProperty = xmlDoc.createElement("entity-property-descriptor");
            uidProperty.setAttribute("id", "uid");
            uidProperty.setAttribute("title", "UID");
            uidProperty.setAttribute("description", "The unique ID.");
            uidProperty.setAttribute("type", "java.lang.String");
            uidProperty.setAttribute("field-length", "64");
            uidProperty.setAttribute("editable", "false");
            uidProperty.setAttribute("searchable", "true");
            uidProperty.setAttribute("displayable", "false");
            uidProperty.setAttribute("required", "false");
            uidProperty.setAttribute("unique", "true");
            
            NodeList descriptors = newEntityManager.getElementsByTagName("entity-property-descriptors");
            for (int i = 0; i < descriptors.getLength(); i++)
            {
                Element properties = (Element) descriptors.item(i);
                // Inserting before the first child puts uid first in each list. For an empty
                // container first is null, and insertBefore then appends.
                Node first = properties.getFirstChild();
                properties.insertBefore(uidProperty.cloneNode(true), first);
            }
        }
        
        /**
         * Upgrades the system group and system admin.
         * 
         * change can create to true for everyone.
         * change title default on everyone
         * change can-add to true on everyone's relationship to registered
         * change can create to true for registered
         * change title default on registered
         * add a parent relationship from registered to everyone
         * change can create and can search to true on system admin
         * change title and description on system admin
         * add created_date property and search settings to system admin
         * 
         * @param xmlDoc
         * @param newEntityManager
         */
        private void upgradeSystemGroups(Document xmlDoc, Element newEntityManager)
        {
            // Get Everyone entity type
            Element entityType = getEntityTypeElement("epi:usergroup.system.everyone", newEntityManager);
            // Each lookup assumes the type and its title descriptor exist; a missing one throws,
            // and upgrade reports failure.
            entityType.setAttribute("can-create","true");
            Element property = getPropertyFromEntityType(entityType, "title");
            property.setAttribute("default","Everyone Group");
            property = getPropertyFromEntityType(entityType, "description");

            // Get Everyone's registered group child relationship. 
            // Add that  we can add to the relationship
            NodeList entityRelationshipsList = entityType.getChildNodes();
            Element entityRelationships = getElementFromList(entityRelationshipsList,"entity-relationships");
            
            // Get all relationships
            NodeList relationshipsList = entityRelationships.getChildNodes();
            // Marks every relationship of Everyone that points at the registered group as addable.
            for (int j = 0; j < relationshipsList.getLength();j++)
            {
                Node rnode = relationshipsList.item(j);
                
                if ( rnode.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element relationship = (Element) rnode;
                    String rentityTypeID = relationship.getAttribute("entity-type");
                    if (rentityTypeID.equals("epi:usergroup.system.registered"))
                    {
                        relationship.setAttribute("can-add","true");
                    }
                }
            }

            // Get Registered Users group
            entityType = getEntityTypeElement("epi:usergroup.system.registered", newEntityManager);
            entityType.setAttribute("can-create", "true");
            property = getPropertyFromEntityType(entityType,"title");
            property.setAttribute("default","Registered Users Group");

            // Add Registered's parent relationship to everyone
            // with can-add set to true
            entityRelationshipsList = entityType.getChildNodes();
            entityRelationships = getElementFromList(entityRelationshipsList,"entity-relationships");
            
            // Appended unconditionally, so the registered group gains this parent link once per
            // merge; the null check on the merge result is what stops a second one.
            Element relationship = xmlDoc.createElement("parent-relationship");
            relationship.setAttribute("entity-type","epi:usergroup.system.everyone");
            relationship.setAttribute("can-add", "true");
            relationship.setAttribute("can-remove", "false");
            entityRelationships.appendChild(relationship);
            
            entityType = getEntityTypeElement("epi:usergroup.system.admin", newEntityManager);
            entityType.setAttribute("can-create","true");
            entityType.setAttribute("can-search","true");
            property = getPropertyFromEntityType(entityType, "title");
            property.setAttribute("default","Admin System User Group");
            property = getPropertyFromEntityType(entityType, "description");
            property.setAttribute("default","A group of all Portal Uber Admins");
            // created_date is appended to the admin group's first descriptor list with a Date type
            // and field length 10.
            addPropertyDescriptor(xmlDoc, entityType, "created_date");

            // The search block is appended after all existing children: an equals operator on
            // strings, 10 results per page, ascending sort by title, and max-results written as -1
            // as given.
            Element entitySearch = xmlDoc.createElement("entity-search");
            entityType.appendChild(entitySearch);
            Element searchOperator = xmlDoc.createElement("search-operator");
            searchOperator.setAttribute("id", "equals");
            entitySearch.appendChild(searchOperator);
            Element dataType = xmlDoc.createElement("data-type");
            dataType.setAttribute("id", "java.lang.String");
            searchOperator.appendChild(dataType);
            Element searchResults = xmlDoc.createElement("search-results");
            searchResults.setAttribute("descending-order-enabled","true");
            searchResults.setAttribute("results-per-page", "10");
            searchResults.setAttribute("max-results","-1");
            searchResults.setAttribute("property-to-sort-by", "title");
            searchResults.setAttribute("sort-order","ascending");
            entitySearch.appendChild(searchResults);
        }

        /**
         * For guest user, the upgrade needs to do the following:
         * 
         *   Guest user needs the following values
         *       userName=guest user
         *       default_first_name = Guest
         *       default_last_name = User
         *   Guest needs to be able to create and search
         *   Guest need add relationships to everyone.
         *   Everyone needs add relationships to guest.
         *   Search operator is equals
         *   Search results is 10 rows
         * 
         * @param xmlDoc
         * @param newEntityManager
         */
        private void upgradeGuestUser(Document xmlDoc, Element newEntityManager)
        {
            // Get Guest entity type
            Element entityType = getEntityTypeElement("epi:user.guest", newEntityManager);
            // Guest gets create and search rights plus defaults for username, firstname and
            // lastname; all three descriptors must exist on the guest type.
            entityType.setAttribute("can-create","true");
            entityType.setAttribute("can-search","true");
            Element property = getPropertyFromEntityType(entityType, "username");
            property.setAttribute("default","guest user");
            property.setAttribute("title","User Name");
            property = getPropertyFromEntityType(entityType, "firstname");
            property.setAttribute("default","Guest");
            property = getPropertyFromEntityType(entityType, "lastname");
            property.setAttribute("default","User");
            // The relationship flags are set before the search block is appended to the guest
            // type.
            setGuestRelationshipAttributes(entityType, newEntityManager);
            
            Element entitySearch = xmlDoc.createElement("entity-search");
            entityType.appendChild(entitySearch);
            Element searchOperator = xmlDoc.createElement("search-operator");
            searchOperator.setAttribute("id", "equals");
            entitySearch.appendChild(searchOperator);
            Element dataType = xmlDoc.createElement("data-type");
            dataType.setAttribute("id", "java.lang.String");
            searchOperator.appendChild(dataType);
            Element searchResults = xmlDoc.createElement("search-results");
            searchResults.setAttribute("descending-order-enabled","true");
            searchResults.setAttribute("results-per-page", "10");
            searchResults.setAttribute("max-results","-1");
            // Same search block as the admin group's, but sorted by username.
            searchResults.setAttribute("property-to-sort-by", "username");
            searchResults.setAttribute("sort-order","ascending");
            entitySearch.appendChild(searchResults);
        }

        /**
         * Makes guest and Everyone addable to each other. On each side, every relationship element
         * that points at the other type gets can-add true, and both types need a direct
         * entity-relationships child.
         */
        private void setGuestRelationshipAttributes(Element entityType, Element newEntityManager)
        {
            // Get Guest's parent relationship. 
            // Add that we can add to guests to the everyone relationship
            NodeList entityRelationshipsList = entityType.getChildNodes();
            Element entityRelationships = getElementFromList(entityRelationshipsList,"entity-relationships");
            
            // Get all relationships
            NodeList relationshipsList = entityRelationships.getChildNodes();
            for (int j = 0; j < relationshipsList.getLength();j++)
            {
                Node rnode = relationshipsList.item(j);
                
                if ( rnode.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element relationship = (Element) rnode;
                    String rentityTypeID = relationship.getAttribute("entity-type");
                    if (rentityTypeID.equals("epi:usergroup.system.everyone"))
                    {
                        relationship.setAttribute("can-add","true");
                    }
                }
            }
            
            // Get Everyone's child relationship. 
            // Add that everyone can add guests to the guest relationship
            Element everyoneType = getEntityTypeElement("epi:usergroup.system.everyone", newEntityManager);
            entityRelationshipsList = everyoneType.getChildNodes();
            entityRelationships = getElementFromList(entityRelationshipsList,"entity-relationships");
            
            // Get all relationships
            relationshipsList = entityRelationships.getChildNodes();
            for (int j = 0; j < relationshipsList.getLength();j++)
            {
                Node rnode = relationshipsList.item(j);
                
                if ( rnode.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element relationship = (Element) rnode;
                    String rentityTypeID = relationship.getAttribute("entity-type");
                    if (rentityTypeID.equals("epi:user.guest"))
                    {
                        relationship.setAttribute("can-add","true");
                    }
                }
            }
        }
        
        /**
         * For users, the upgrade needs to do the following:
         * create property called uid. This was done in another method.
         * timezone searchable needs to be false
         * should have a default tzid value of 0
         * username needs a title of "User Name"
         * 
         * @param xmlDoc
         * @param newEntityManager
         */
        private void upgradeUserProperties(Document xmlDoc, Element newEntityManager)
        {
            // Get user entity type
            Element entityType = getEntityTypeElement("epi:user.standard", newEntityManager);
            // Timezone stops being searchable and defaults to 0. Both the timezone and username
            // descriptors must exist on the standard user type.
            Element property = getPropertyFromEntityType(entityType, "timezone");
            property.setAttribute("searchable", "false");
            property.setAttribute("default", "0");
            
            property = getPropertyFromEntityType(entityType, "username");
            property.setAttribute("title", "User Name");
        }

        /**
         * adds a property to the entity type for the given property id.
         * 
         * @param xmlDoc
         */
        private void addPropertyDescriptor(Document xmlDoc, Element entityType, String propertyID)
        {
            String title = "";
            String description = "";
            String type = "java.lang.String";
            String fieldLength = "64";
            String editable = "false";
            String searchable = "true";
            String displayable = "false";
            String required = "false";
            String unique = "false";
            String defaultValue = null;

            // Only created_date is known; any other id leaves the type unchanged. The defaults
            // above apply unless this branch overrides them, and defaultValue stays null, so no
            // default attribute is written.
            if (propertyID.equals("created_date"))
            {
                title = "Created Date";
                description = "The date the entity was first created.";
                type = "java.util.Date";
                fieldLength = "10";
                displayable = "true";

                NodeList descriptorList = entityType.getElementsByTagName("entity-property-descriptors");
                // The descriptor goes into the first descriptor container found anywhere under the
                // type.
                Element descriptors = (Element) descriptorList.item(0);
                
                Element property = xmlDoc.createElement("entity-property-descriptor");
                property.setAttribute("id", propertyID);
                property.setAttribute("title", title);
                property.setAttribute("description", description);
                property.setAttribute("type", type);
                property.setAttribute("field-length", fieldLength);
                property.setAttribute("editable", editable);
                property.setAttribute("searchable", searchable);
                property.setAttribute("displayable", displayable);
                property.setAttribute("required", required);
                property.setAttribute("unique", unique);
                if (defaultValue != null)
                {
                    property.setAttribute("default", defaultValue);
                }
                descriptors.appendChild(property);
            }
        }

        /**
         * In a custom user manager implementation, the only change to be done
         * in entity_management is to 
         *   change the class attribute to classname in entity-type
         * 
         * @param xmlDoc
         */
        private void setLegacyClassnameAttributes(Document xmlDoc)
        {
            NodeList entityTypes = xmlDoc.getElementsByTagName("entity-type");
            for (int i = 0; i < entityTypes.getLength(); i++)
            {
                Element entityType = (Element) entityTypes.item(i);
                // Every entity-type in the document, across all managers, has its class value
                // moved to classname.
                String className = entityType.getAttribute("class");
                entityType.removeAttribute("class");
                entityType.setAttribute("classname", className);
            }
        }
        
        
        /**
         * Convenience method for returning an element in a list of nodes.
         * @param nodeList
         * @param elementTag
         * @return the first element with the given tag, or null
         */
        private Element getElementFromList(NodeList nodeList, String elementTag)
        {
            // Searches direct children only, comparing node names exactly, and returns the first
            // match or null.
            for (int i = 0; i< nodeList.getLength();i++)
            {
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element element = (Element) node;
                    if (element.getNodeName().equals(elementTag))
                    {
                        return element;
                    }
                }
            }    
            return null;        
        }
        
        /**
         * Searches all descendants of the given element and returns the first entity-type with an
         * exact id match, or null.
         */
        private Element getEntityTypeElement(String entityTypeID, Element element)
        {
            NodeList entityTypes = element.getElementsByTagName("entity-type");
            for (int i = 0; i < entityTypes.getLength();i++)
            {
                Element entityType = (Element) entityTypes.item(i);
                String id = entityType.getAttribute("id");
                if (entityTypeID.equals(id))
                {
                    return entityType;
                }
            }
            return null;
        }
        
        /**
         * Uses a descendant search, so a descriptor nested anywhere under the type can match; the
         * first one with the id is returned, or null.
         */
        private Element getPropertyFromEntityType(Element entityType, String propertyID)
        {
            NodeList properties = entityType.getElementsByTagName("entity-property-descriptor");
            for (int i = 0; i < properties.getLength();i++)
            {
                Element property = (Element) properties.item(i);
                if (property.getAttribute("id").equals(propertyID))
                {
                    return property;
                }
            }
            return null;
        }
        
        /**
         * The match is removed from the type's first descriptor container, so it has to be a
         * direct child of that container for removeChild to succeed.
         */
        private boolean removePropertyFromEntityType(Element entityType, String propertyID)
        {
            NodeList properties = entityType.getElementsByTagName("entity-property-descriptor");
            for (int i = 0; i < properties.getLength();i++)
            {
                Element property = (Element) properties.item(i);
                if (property.getAttribute("id").equals(propertyID))
                {
                    NodeList propdescs = entityType.getElementsByTagName("entity-property-descriptors");
                    Element propdescselem = (Element) propdescs.item(0);
                    propdescselem.removeChild(property);                    
                    return true;
                }
            }
            return false;
        }
        
        
        /**
         * Writes the document and puts the upgraded DTD back before the root element.
         * 
         * @param xmlDoc
         * @param entityXML
         * @throws IOException
         * @throws TransformerException
         */
        private void generateXML(Document xmlDoc, File entityXML, String beginningOfDtd, String endOfDtd, String dtdContent)
            throws IOException, TransformerException
        {
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            Source source = new DOMSource( xmlDoc );
            Result result = new StreamResult( entityXML );
            // The document is first written as indented UTF-8 by an identity transform; the saved
            // DTD text is then added by rewriting the file.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, result);
            
            // A null DTD leaves the transformed output as the final file.
            if (dtdContent != null)
            { 
                String newContent = readContent(entityXML); 
                String total = "";
                
                // Any DOCTYPE the transform wrote after the start of the file is cut out, from its
                // first DOCTYPE to the first ]>, before the saved one is inserted.
                if (newContent.indexOf(beginningOfDtd) > 0)
                {
                    int startDtdContent = newContent.indexOf(beginningOfDtd);
                    int endDtdContent = newContent.indexOf(endOfDtd);
                    String preDTD = newContent.substring(0, startDtdContent);
                    String postDTD = newContent.substring(endDtdContent + endOfDtd.length());
                    newContent = preDTD + postDTD;
                }
                
                // The saved DTD goes right before the literal <entity-management> start tag, which
                // must appear without attributes; the root built by mergeEntityManagers has none.
                String addPointString = "<entity-management>";
                int addPoint = newContent.indexOf(addPointString);
                String firstHalf = newContent.substring(0,addPoint);
                String secondHalf = newContent.substring(addPoint);
                
                // Newlines are added on both sides of the DTD, and the result replaces the whole
                // file.
                total = firstHalf + "\n" + dtdContent + "\n" + secondHalf;
                FileOutputStream out = new FileOutputStream( entityXML );
                out.write(total.getBytes());
                out.close();
            }
        }
        
    }
    
    /**
     * Edits the data source XML through JAXB objects. upgrade loads the file into dataSources,
     * runs the SQL or LDAP mapping steps by the outer mode flags, adds the metastore mappings,
     * validates the tree and writes it back. Every lookup helper works on that single loaded tree,
     * so the helpers are meaningful only during upgrade.
     */
    class DataSourceXMLUpgrader
    {
        /**
         * Context path naming the package whose ObjectFactory and bound classes JAXB loads.
         */
        private static final String JAXB_CONTEXT = "com.ixrotia.entity.implementations.datasource.jaxbclasses";
        private ObjectFactory jaxbObjectFactory = new ObjectFactory();
        /**
         * Root of the loaded file, set at the start of upgrade; getDataSourceByID and every
         * mapping step read it.
         */
        private DataSources dataSources = null;
        /**
         * Only the keys matter here: canAddLDAPProperty checks whether a key is present in order
         * to drop it in mapped mode.
         */
        private HashMap fullModeKeys = new HashMap();
        public boolean upgrade(File dataSourceXML)
        {
            // Filled on each upgrade call, before any mapping is built.
            initFullModeKeys();
            try
            {
                JAXBContext jaxbContext = JAXBContext.newInstance(JAXB_CONTEXT);
                Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
                dataSources = (DataSources) unmarshaller.unmarshal(dataSourceXML);
                
                // The loaded tree is written out, formatted, to a numbered backup before any
                // change, so the backup holds the template content as JAXB reads it.
                File backup = getBackupFile(dataSourceXML);
                FileOutputStream out = new FileOutputStream(backup);
                Marshaller marshaller = jaxbContext.createMarshaller();
                // Formatted output and the schema location attribute are set on both marshallers,
                // so the backup and the result have the same layout.
                marshaller.setProperty( "jaxb.formatted.output", new Boolean(true));
                marshaller.setProperty("jaxb.noNamespaceSchemaLocation", "schema/entity_datasource.xsd");
                marshaller.marshal(dataSources, out); 
                
                out.close();
                // The mode is decided once from sqlUserMode, and SQL mode never touches the LDAP
                // data source.
                if ( sqlUserMode )
                {
                    System.out.println("Upgrading SQL mode");
                    upgradeSQLMode();
                }
                else
                {
                    System.out.println("Upgrading LDAP mode");
                    upgradeLDAPMode();
                    
                }
                
                // Metastore mappings are added in both modes, after the user and group steps.
                upgradeMetaStore();
                
                // Validation runs before the target file is opened, so an invalid tree throws
                // while the file still holds the template content.
                Validator validator = jaxbContext.createValidator();
                validator.validate(dataSources);

                // The original path is overwritten only at the very end.
                out = new FileOutputStream(dataSourceXML);
                marshaller = jaxbContext.createMarshaller();
                marshaller.setProperty( "jaxb.formatted.output", new Boolean(true));
                marshaller.setProperty("jaxb.noNamespaceSchemaLocation", "schema/entity_datasource.xsd");
                marshaller.marshal(dataSources, out);                
                
                out.close();
            }
            catch (Throwable t)
            {
                System.out.println("Exception while upgrading entity_datasource.xml");
                t.printStackTrace();
                return false;
            }
            return true;
        }
        
        /**
         * Upgrades the SQL data source: connection pool, user and group mappings.
         */
        private void upgradeSQLMode()
            throws JAXBException
        {
            // Assumes the template has the vgn:datasource.sql source with standard user and user
            // group schemas; the casts assume primitive schemas there.
            DataSource sqlDataSource = getDataSourceByID("vgn:datasource.sql");
            // A missing connection pool property keeps the template value, because
            // setConfigPropertyValue ignores null.
            String connectionPool = properties.getProperty("sqluser.connectionpool");
            ConfigProperty configProperty = getDataSourceConfigProperty(sqlDataSource, "connectionpool");
            setConfigPropertyValue(configProperty, connectionPool);
            
            // user mapping
            
            PrimitiveEntityTypeSchema userEntityTypeSchema = (PrimitiveEntityTypeSchema)getEntityTypeSchema(sqlDataSource, "epi:user.standard");
            PrimitiveSchemaMapping schemaMapping = userEntityTypeSchema.getPrimitiveSchemaMapping();
            upgradeUserSchemaMappingForSQL(schemaMapping);
           
            // Must run after the SQL user mappings are rebuilt, because it reads them to decide
            // which old properties are still unmapped.
            upgradeCustomUserPropertyMappings();
            
            // group mapping
            PrimitiveEntityTypeSchema groupEntityTypeSchema = (PrimitiveEntityTypeSchema)getEntityTypeSchema(sqlDataSource, "epi:usergroup.standard");
            schemaMapping = groupEntityTypeSchema.getPrimitiveSchemaMapping();
            upgradeGroupSchemaMappingForSQL(schemaMapping);
            
        }
        

        private void upgradeLDAPMode()
            throws JAXBException
        {
            System.out.println("Current LDAP Mode is " + ldapMode);
            System.out.println("LDAP server is " + ldapServer);
            upgradeLDAPCommon();
        }
        
        /**
         * Upgrades the LDAP data source settings and the user, group and relationship mappings.
         */
        private void upgradeLDAPCommon()
            throws JAXBException
        {
            DataSource ldapDataSource = getDataSourceByID("vgn:datasource.ldap");
            String property = null;

            // context must exist
            property = properties.getProperty("jndi.contextpool");
            // jndi.contextpool falls back to default. The other data source settings below are
            // written only when their property is set, and the template values stay otherwise.
            if (property == null)
            {
                property = "default";
            }
            
            ConfigProperty configProperty = getDataSourceConfigProperty(ldapDataSource, "contextpool");
            setConfigPropertyValue(configProperty, property);
            
            property = properties.getProperty("jndi.writecontextpool");
            if (property != null)
            {
                configProperty = getDataSourceConfigProperty(ldapDataSource, "contextpool_writable");
                setConfigPropertyValue(configProperty, property);
            }
            
            property = properties.getProperty("jndi.search.retries");
            if (property != null)
            {
                configProperty = getDataSourceConfigProperty(ldapDataSource, "error_retries");
                setConfigPropertyValue(configProperty, property);
            }
            
            property = properties.getProperty("jndi.search.retries.delay");
            if (property != null)
            {
                configProperty = getDataSourceConfigProperty(ldapDataSource, "error_delay");
                setConfigPropertyValue(configProperty, property);
            }
            
            property = properties.getProperty("jndi.sort.enable");
            if (property != null)
            {
                configProperty = getDataSourceConfigProperty(ldapDataSource, "sorting_enabled");
                setConfigPropertyValue(configProperty, property);
            }

            property = properties.getProperty("jndi.disable.namingenumeration.close");
            if (property != null)
            {
                configProperty = getDataSourceConfigProperty(ldapDataSource, "disable_naming_enumeration_close");
                setConfigPropertyValue(configProperty, property);
            }
            
            property = properties.getProperty("jndi.property.value.separator");
            if (property != null)
            {
                configProperty = getDataSourceConfigProperty(ldapDataSource, "multivalue_separator");
                setConfigPropertyValue(configProperty, property);
            }

            PrimitiveEntityTypeSchema userEntityTypeSchema = (PrimitiveEntityTypeSchema)getEntityTypeSchema(ldapDataSource, "epi:user.standard");
            PrimitiveSchemaMapping schemaMapping = userEntityTypeSchema.getPrimitiveSchemaMapping();
            upgradeUserSchemaMappingForLDAP(schemaMapping);
            
            // In mapped mode the SQL user mappings are rebuilt after the LDAP ones, because
            // upgradeUserPropertyMappingsForSQL skips ids that LDAP already maps.
            if ( isMappedMode() )
            {
                DataSource sqlDataSource = getDataSourceByID("vgn:datasource.sql");
                userEntityTypeSchema = (PrimitiveEntityTypeSchema)getEntityTypeSchema(sqlDataSource, "epi:user.standard");
                schemaMapping = userEntityTypeSchema.getPrimitiveSchemaMapping();
                upgradeUserPropertyMappingsForSQL(schemaMapping);
            }
            
            // Custom properties go into the LDAP user list, since sqlUserMode is false on this
            // path.
            upgradeCustomUserPropertyMappings();
            
            // With SQL groups the LDAP group schema keeps what the template has.
            if ( !sqlUserGroupMode )
            {
                // group mapping
                PrimitiveEntityTypeSchema groupEntityTypeSchema = (PrimitiveEntityTypeSchema)getEntityTypeSchema(ldapDataSource, "epi:usergroup.standard");
                schemaMapping = groupEntityTypeSchema.getPrimitiveSchemaMapping();
                upgradeGroupSchemaMappingForLDAP(schemaMapping);
            }
            
            // Mapped mode also rebuilds the SQL group mappings from the user group table's
            // columns.
            if ( isMappedMode() )
            {
                DataSource sqlDataSource = getDataSourceByID("vgn:datasource.sql");
                userEntityTypeSchema = (PrimitiveEntityTypeSchema)getEntityTypeSchema(sqlDataSource, "epi:usergroup.standard");
                schemaMapping = userEntityTypeSchema.getPrimitiveSchemaMapping();
                upgradeGroupPropertyMappingsForSQL(schemaMapping);
            }
                
            
            PrimitiveEntityTypeRelationshipSchema relationshipSchema = (PrimitiveEntityTypeRelationshipSchema)
                getEntityTypeRelationshipSchema(ldapDataSource, "epi:user.standard", "epi:usergroup.standard");
            // The user to group relationship is set only when the LDAP source in the template has
            // one; its membership attribute comes from jndi.group.search.attribute.
            if (relationshipSchema != null)
            {
                PrimitiveRelationshipSchemaMapping relationshipMapping = relationshipSchema.getPrimitiveRelationshipSchemaMapping();
                upgradeUserGroupRelationshipMappingForLDAP(relationshipMapping);
            }
            
            // Group to group relationships are configured in LDAP only when init found a parents
            // relations context other than sql.
            if (!sqlGroupRelationships)
            {
                relationshipSchema = (PrimitiveEntityTypeRelationshipSchema)
                getEntityTypeRelationshipSchema(ldapDataSource, "epi:usergroup.standard", "epi:usergroup.standard");
                if (relationshipSchema != null)
                {
                    PrimitiveRelationshipSchemaMapping relationshipMapping = relationshipSchema.getPrimitiveRelationshipSchemaMapping();
                    upgradeGroupGroupRelationshipMappingForLDAP(relationshipMapping);
                }
            }
        }
        
        /**
         * Sets the table name and the username/email case sensitivity,
         * then upgrades the property mappings.
         * 
         * @param schemaMapping
         */
        private void upgradeUserSchemaMappingForSQL(PrimitiveSchemaMapping schemaMapping)
            throws JAXBException
        {
            // The table name comes from the SQL dictionary's Users map; the two case sensitivity
            // flags are copied only when they are set.
            SQLSchemaMap map = SQLDictionary.getInstance().getSchemaMap("Users");
            String tableName = map.getTableName();
            ConfigProperty configProperty = getSchemaMappingConfigProperty(schemaMapping, "table_name");
            setConfigPropertyValue(configProperty, tableName);
            
            String casesensitive = properties.getProperty("user.username.casesensitive");
            if (casesensitive != null)
            {
                configProperty = getSchemaMappingConfigProperty(schemaMapping, "username_case_sensitive");
                setConfigPropertyValue(configProperty, casesensitive);
            }
            
            casesensitive = properties.getProperty("user.e-mail.casesensitive");
            if (casesensitive != null)
            {
                configProperty = getSchemaMappingConfigProperty(schemaMapping, "email_case_sensitive");
                setConfigPropertyValue(configProperty, casesensitive);
            }
            
            upgradeUserPropertyMappingsForSQL(schemaMapping);
        }
        
        /**
         * @param schemaMapping
         */
        private void upgradeUserPropertyMappingsForSQL(PrimitiveSchemaMapping schemaMapping)
            throws JAXBException
        {
            SQLSchemaMap map = SQLDictionary.getInstance().getSchemaMap("Users");

            // in mapped mode, skip properties already mapped in LDAP
            Set alreadyMappedIds = new HashSet();
            // Mapped mode collects the ids already present in the LDAP user mappings, so each such
            // property is mapped in one source only.
            if ( isMappedMode() )
            {
                List list = getUserMappings("vgn:datasource.ldap");
                Iterator it = list.iterator();
                PropertyMapping propertyMapping = null;
                while(it.hasNext())
                {
                    propertyMapping = (PropertyMapping) it.next();
                    String id = propertyMapping.getPropertyId();
                    alreadyMappedIds.add(id);
                }
            }

            List propertyMappings = schemaMapping.getPropertyMappings().getPropertyMapping();
            // The list is cleared and rebuilt from the dictionary's columns, where each key is a
            // property name and each value a column name.
            propertyMappings.clear();
            Set propertyIDs = getUserPropertyIDs();
            Map columns = map.getUnmodifiableColumns();
            Iterator iter = columns.keySet().iterator();
            while (iter.hasNext())
            {
                String key = (String) iter.next();
                String name = (String) columns.get(key);
                
                // Column keys that are not old property ids are renamed to the new ids. Example:
                // key email_address with column email_address becomes property email; if email is
                // an old id the mapping email to email_address is kept, otherwise the key is
                // logged and skipped.
                if (!propertyIDs.contains(key))
                {
                    if (key.equals("email_address"))
                    {
                        key = "email";
                    }
                    else
                    if (key.equals("last_name"))
                    {
                        key = "lastname";
                    }
                    else
                    if (key.equals("first_name"))
                    {
                        key = "firstname";
                    }
                    else
                    if (key.equals("middle_name"))
                    {
                        key = "middlename";
                    }
                    else
                    if (key.equals("user_name"))
                    {
                        key = "username";
                    }
                    else
                    if (key.equals("user_id"))
                    {
                        key = "id";
                    }
                    else
                    if (key.equals("unique_id"))
                    {
                        key = "uid";
                    }
                    
                    if (!propertyIDs.contains(key))
                    {
                        System.out.println("Upgrade User SQL Schema Mapping: No entity mapping for  " + key);
                        continue;
                    }
                }
                // uid, domain and username are held back from the loop and appended below with
                // fixed columns, so each appears exactly once, even in mapped mode when LDAP maps
                // them as well.
                if (!key.equals("uid") && !key.equals("domain") && !key.equals("username") && !alreadyMappedIds.contains(key))
                {
                    propertyMappings.add(createPropertyMapping(key, name));
                }
            }
            
            propertyMappings.add(createPropertyMapping("domain", "domain"));
            propertyMappings.add(createPropertyMapping("uid", "unique_id"));
            propertyMappings.add(createPropertyMapping("username", "user_name"));
            propertyMappings.add(createPropertyMapping("vgn.entity_type", "entity_type"));            
        }
        
        /**
         * Adds a mapping for every old user property that is not mapped by
         * any data source and is not a metastore property.
         */
        private void upgradeCustomUserPropertyMappings()
            throws JAXBException
        {
            List propertyMappingsToUpdate = new ArrayList();
            List allPropertyMappings = new ArrayList();
            List sqlPropertyMappings = new ArrayList();
            // read all property mappings from the sql user type
            if (sqlUserMode || isMappedMode() )
            {
                // SQL mappings are read in SQL and mapped modes; in LDAP full mode the SQL source
                // is not consulted.
                sqlPropertyMappings = getUserMappings("vgn:datasource.sql");
            }

            // read all property mappings from the ldap user type.
            List ldapPropertyMappings = new ArrayList();
            if (!sqlUserMode)
            {
                ldapPropertyMappings = getUserMappings("vgn:datasource.ldap");
            }
            
            // Ids from both sources together decide what already counts as mapped.
            allPropertyMappings.addAll(sqlPropertyMappings);
            allPropertyMappings.addAll(ldapPropertyMappings);
            
            // New mappings go to the SQL list in SQL mode and to the LDAP list otherwise. These
            // are the lists getUserMappings took from the schema mapping, so adding to them is how
            // the loaded tree changes, as with the clear and add calls elsewhere.
            if (sqlUserMode)
            {
                propertyMappingsToUpdate = sqlPropertyMappings;
            }
            else
            {
                propertyMappingsToUpdate = ldapPropertyMappings;
            }
            
            Iterator it = allPropertyMappings.iterator();
            Set datasourcePropertyIds = new HashSet();
            PropertyMapping propertyMapping = null;
            while(it.hasNext())
            {
                propertyMapping = (PropertyMapping) it.next();
                String id = propertyMapping.getPropertyId();
                datasourcePropertyIds.add(id);
            }
            
            // remove all ids from datasource ids from user property ids
            // add all custom ids to mapping
            Set customAttrIds = new HashSet();
            // Custom ids are the old user property ids minus every mapped id and minus the
            // metastore list, and each remaining id maps to a field of the same name. Example: old
            // ids email and nickname, with email already mapped and no metastore setting, add
            // nickname to nickname.
            customAttrIds.addAll(getUserPropertyIDs());
            customAttrIds.removeAll(datasourcePropertyIds);
            customAttrIds.removeAll(getMetaStoreUserProperties());
            it = customAttrIds.iterator();
            while(it.hasNext())
            {
                String propertyId = (String) it.next();
                propertyMappingsToUpdate.add(createPropertyMapping(propertyId, propertyId));
            }
        }
        
        /**
         * Gets a list of PropertyMapping elements for user mappings
         * for a the specific dataSourceID.
         * 
         * @param dataSourceID
         * @return the user property mappings, or an empty list if the data source is missing
         */
        private List getUserMappings(String dataSourceID)
        {
            List mappings = new ArrayList();
            
            DataSource dataSource = getDataSourceByID(dataSourceID);
            // A missing data source gives a new empty list, so additions to it do not reach the
            // loaded tree.
            if ( dataSource != null )
            {
                PrimitiveEntityTypeSchema userEntityTypeSchema = (PrimitiveEntityTypeSchema)getEntityTypeSchema(dataSource, "epi:user.standard");
                PrimitiveSchemaMapping schemaMapping = userEntityTypeSchema.getPrimitiveSchemaMapping();
                mappings = schemaMapping.getPropertyMappings().getPropertyMapping();
                
            }
            return mappings;
        }
        
        /**
         * @return the user properties kept in the metastore
         */
        private List getMetaStoreUserProperties()
        {
            String propertiesString = properties.getProperty("entity_management.user.metastore_properties", "");
            List metaStoreProperties = new ArrayList();
            // primary_site_id is always included
            metaStoreProperties.add("primary_site_id");
            // Entries are split on commas only, trimmed, and dropped when empty. Example: the
            // value nickname, ,bio gives primary_site_id, nickname and bio.
            StringTokenizer st = new StringTokenizer(propertiesString,",", false);
            while (st.hasMoreTokens())
            {
                String property = st.nextToken().trim();
                if (property.length() > 0)
                {
                    metaStoreProperties.add(property);
                }
            }
            
            return metaStoreProperties;
        }
        
        /**
         * @param schemaMapping
         */
        private void upgradeUserSchemaMappingForLDAP(PrimitiveSchemaMapping schemaMapping)
            throws JAXBException
        {
            List objClasses = new ArrayList();
            // jndi.user.objectclass must be set. Each comma-separated entry, untrimmed, becomes
            // one value, and together they replace all template values.
            String property = properties.getProperty("jndi.user.objectclass");
            ConfigProperty configProperty = getSchemaMappingConfigProperty(schemaMapping, "objectclass");
            StringTokenizer tokenizer = new StringTokenizer(property, ",");
            while(tokenizer.hasMoreTokens())
            {
                String object = tokenizer.nextToken();
                objClasses.add(object);
            }
            setConfigPropertyValues(configProperty, objClasses);
            
            property = properties.getProperty("jndi.user.rdn.attribute");
            configProperty = getSchemaMappingConfigProperty(schemaMapping, "rdn_attribute");
            setConfigPropertyValue(configProperty, property);
            
            List realmList = new ArrayList();
            configProperty = getSchemaMappingConfigProperty(schemaMapping, "user_realms");
            // jndi.user.realms must be set, since the tokenizer needs a string.
            String realms = properties.getProperty("jndi.user.realms");
            tokenizer = new StringTokenizer(realms, ",");
            // Several realms each take their context from jndi.user.<realm>.context; a single
            // realm, or none, uses jndi.user.context. Example: realms a,b give the values
            // a="<context of a>" and b="<context of b>".
            if (tokenizer.countTokens() > 1)
            {
                while (tokenizer.hasMoreTokens())
                {
                    String realmName = tokenizer.nextToken();
                    String realmValue = properties.getProperty("jndi.user." + realmName + ".context");
                    StringBuffer value = new StringBuffer(realmName);
                    value.append("=\"").append(realmValue).append("\"");
                    realmList.add(value.toString());
                }
            }
            else
            {
                property = properties.getProperty("jndi.user.context");
                // The capacity covers both strings plus the three added characters: = and two
                // quotes. Example: realm main with context ou=people yields main="ou=people".
                StringBuffer buffer = new StringBuffer(realms.length() + property.length() + 3);
                buffer.append(realms).append("=\"").append(property).append('"');
                realmList.add(buffer.toString());
            }
            setConfigPropertyValues(configProperty, realmList);
            
            property = properties.getProperty("jndi.user.search.filter");
            if (property != null)
            {
                configProperty = getSchemaMappingConfigProperty(schemaMapping, "search_filter");
                setConfigPropertyValue(configProperty, property);
            }
            upgradeUserPropertyMappingsForLDAP(schemaMapping);
        }
        
        /**
         * @param schemaMapping
         */
        private void upgradeUserPropertyMappingsForLDAP(PrimitiveSchemaMapping schemaMapping)
            throws JAXBException
        {
            JNDISchemaMap map = JNDIDictionary.getInstance().getSchemaMap("Users");
            // The list is cleared and rebuilt from the JNDI dictionary's Users columns. Each key
            // is first tried as an old property id and otherwise renamed from its attribute name,
            // and the column value becomes the data field.
            List propertyMappings = schemaMapping.getPropertyMappings().getPropertyMapping();
            propertyMappings.clear();
            Set propertyIDs = getUserPropertyIDs();
            Map columns = map.getUnmodifiableColumns();
            Iterator iter = columns.keySet().iterator();
            while (iter.hasNext())
            {
                String key = (String) iter.next();
                String name = (String) columns.get(key);

                // All user mode should map the following:
                // 	email->mail
                // 	last name ->sn
                // 	first name -> givenname
                // 	username -> uid
                // 	address, city, state, zip
                // 	day phone -> telephoneNumber
                // 	night phone -> homePhone
                // 	mobile phone -> mobile
                // 	fax-> facsimileTelephoneNumber
                // 	language -> preferredLanguage
                if (!propertyIDs.contains(key))
                {
                    // Attribute names are matched case-sensitively in lower case, except
                    // preferredLanguage, which ignores case. Only full mode adds the
                    // portal-specific renames below.
                    if (key.equals("mail")) key = "email";
                    else
                    if (key.equals("sn")) key = "lastname";
                    else
                    if (key.equals("givenname")) key = "firstname";
                    else
                    if (key.equals("uid")) key = "username";
                    else
                    if (key.equals("street")) key = "address1";
                    else
                    if (key.equals("l")) key = "city";
                    else
                    if (key.equals("st")) key = "state";
                    else
                    if (key.equals("postalcode")) key = "zip";
                    else
                    if (key.equals("telephonenumber")) key = "day_phone";
                    else
                    if (key.equals("homephone")) key = "night_phone";
                    else
                    if (key.equals("mobile")) key = "mobile_phone";
                    else
                    if (key.equals("facsimiletelephonenumber")) key = "fax";
                    else
                    if (key.equalsIgnoreCase("preferredLanguage")) key = "language";
                    else
                    if (isFullMode())
                    {

                        if (key.equals("portaluid")) key = "id";
                        else
                        if (key.equals("portalcreateddate")) key = "created_date";
                        else
                        if (key.equals("c")) key = "country";
                        else
                        if (key.equals("uniqueid")) key = "uid";
                    }
                }
                else
                if (key.equals("uid"))
                {
                    // the LDAP uid attribute always maps to username
                    key = "username";
                }
                // skip unknown properties, but uid is ok
                if (!propertyIDs.contains(key) && !"uid".equals(key))
                {
                    // A key that is still unknown is skipped, except uid, which can survive only
                    // from the full mode uniqueid rename and is kept even when uid is not an old
                    // id. Example: an LDAP key uid always ends as username, whether or not uid was
                    // an old property id.
                    System.out.println("Upgrade User LDAP Schema Mapping: No entity mapping for  " + key);
                    continue;
                }
                // In mapped mode, keys listed in fullModeKeys are dropped here.
                if (canAddLDAPProperty(key))
                {
                    propertyMappings.add(createPropertyMapping(key, name));
                }
            }
            
            if ( isMappedMode() ) 
            {
                // Mapped mode adds domain with no data field.
                propertyMappings.add(createPropertyMapping("domain", null));
            }
            
            // These fixed vgn mappings are appended after the dictionary entries in every LDAP
            // mode.
            propertyMappings.add(createPropertyMapping("vgn.fulldn", "distinguishedName"));
            propertyMappings.add(createPropertyMapping("vgn.fullname", "cn"));
            propertyMappings.add(createPropertyMapping("vgn.ou", "ou"));
            propertyMappings.add(createPropertyMapping("vgn.objectclass", "objectclass"));
            // ACTIVE_DIRECTORY servers also get vgn.userAccountControl, with the default value
            // given here.
            if ( ldapServer.equals(ACTIVE_DIRECTORY) )
            {
                propertyMappings.add(createPropertyMapping("vgn.userAccountControl", "userAccountControl", "66048"));
            }
            
        }
        
        /**
         * @param key
         * @return false if in mapped mode and the key is one of the full mode keys
         */
        private boolean canAddLDAPProperty(String key)
        {
            // Keys are compared exactly against the lower-case map keys, and full mode accepts
            // every key.
            boolean ret = true;
            if (isMappedMode())
            {
                if (fullModeKeys.get(key) != null)
                {
                    ret = false;
                }
            }
            return ret;
        }

       
        /**
         * @param schemaMapping
         */
        private void upgradeGroupSchemaMappingForSQL(PrimitiveSchemaMapping schemaMapping)
            throws JAXBException
        {
            // The table name comes from the SQL dictionary's UserGroups map, and then the property
            // list is rebuilt.
            SQLSchemaMap map = SQLDictionary.getInstance().getSchemaMap("UserGroups");
            String tableName = map.getTableName();
            ConfigProperty configProperty = getSchemaMappingConfigProperty(schemaMapping, "table_name");
            setConfigPropertyValue(configProperty, tableName);
            upgradeGroupPropertyMappingsForSQL(schemaMapping);
        }

        /**
         * @param schemaMapping
         */
        private void upgradeGroupPropertyMappingsForSQL(PrimitiveSchemaMapping schemaMapping)
            throws JAXBException
        {
            SQLSchemaMap map = SQLDictionary.getInstance().getSchemaMap("UserGroups");
            List propertyMappings = schemaMapping.getPropertyMappings().getPropertyMapping();
            // The list is cleared and rebuilt. name becomes title and unique_id becomes uid when
            // they are not already old group ids, and other unknown keys are logged and skipped.
            propertyMappings.clear();
            Set propertyIDs = getUserGroupPropertyIDs();
            Map columns = map.getUnmodifiableColumns();
            Iterator iter = columns.keySet().iterator();
            while (iter.hasNext())
            {
                String key = (String) iter.next();
                String name = (String) columns.get(key);
                
                if (!propertyIDs.contains(key))
                {
                    if (key.equals("name"))
                    {
                        key = "title";
                    }
                    else
                    if (key.equals("unique_id"))
                    {
                        key = "uid";
                    }
                }
                if (!propertyIDs.contains(key))
                {
                    System.out.println("Upgrade Group Property Mapping for SQL: No entity mapping for  " + key);
                    continue;
                }
                // uid is held back and appended last, mapped to unique_id, so it appears once
                // whatever the dictionary holds.
                if (!key.equals("uid"))
                {
                    propertyMappings.add(createPropertyMapping(key, name)); 
                }
            }
            propertyMappings.add(createPropertyMapping("uid", "unique_id"));
        }


        /**
         * @param schemaMapping
         */
        private void upgradeGroupSchemaMappingForLDAP(PrimitiveSchemaMapping schemaMapping)
            throws JAXBException
        {
            List objClasses = new ArrayList();
            String property = properties.getProperty("jndi.group.objectclass");
            ConfigProperty configProperty = getSchemaMappingConfigProperty(schemaMapping, "objectclass");
            // jndi.group.objectclass must be set. The rdn, context and search filter values are
            // copied only when present, because setConfigPropertyValue ignores null.
            StringTokenizer tokenizer = new StringTokenizer(property, ",");
            while(tokenizer.hasMoreTokens())
            {
                String object = tokenizer.nextToken();
                objClasses.add(object);
            }
            setConfigPropertyValues(configProperty, objClasses);
            
            property = properties.getProperty("jndi.group.rdn.attribute");
            configProperty = getSchemaMappingConfigProperty(schemaMapping, "rdn_attribute");
            setConfigPropertyValue(configProperty, property);

            property = properties.getProperty("jndi.group.context");
            configProperty = getSchemaMappingConfigProperty(schemaMapping, "group_context");
            setConfigPropertyValue(configProperty, property);

            property = properties.getProperty("jndi.group.search.filter");
            if (property != null)
            {
                configProperty = getSchemaMappingConfigProperty(schemaMapping, "search_filter");
                setConfigPropertyValue(configProperty, property);
            }
            
            // With SQL groups the property list follows the SQL dictionary, otherwise the JNDI
            // one.
            if ( sqlUserGroupMode )
            {
                upgradeGroupPropertyMappingsForSQL(schemaMapping);
            }
            else
            {
                upgradeGroupPropertyMappingsForLDAP(schemaMapping);
            }
        }
        
        /**
         * @param schemaMapping
         */
        private void upgradeGroupPropertyMappingsForLDAP(PrimitiveSchemaMapping schemaMapping)
            throws JAXBException
        {
            List propertyMappings = schemaMapping.getPropertyMappings().getPropertyMapping();
            JNDISchemaMap map = JNDIDictionary.getInstance().getSchemaMap("UserGroups");
            propertyMappings.clear();
            Set propertyIDs = getUserGroupPropertyIDs();
            Map columns = map.getUnmodifiableColumns();
            Iterator iter = columns.keySet().iterator();
            while (iter.hasNext())
            {
                String key = (String) iter.next();
                String name = (String) columns.get(key);

                // All Group mode should map the following:
                // 	 cn -> title
                if (!propertyIDs.contains(key))
                {
                    // cn becomes title in every mode. portaluid and portalcreateddate are renamed
                    // only in full mode, and in mapped mode canAddLDAPProperty drops the keys
                    // listed in fullModeKeys.
                    if (key.equals("cn")) key = "title";
                    else
                    if ( isFullMode() )
                    {
                        if (key.equals("portaluid")) key = "id";
                        else
                        if (key.equals("portalcreateddate")) key = "created_date";
                    }
                }
                if (!propertyIDs.contains(key))
                {
                    System.out.println("Upgrade Group Property Mapping for LDAP: No entity mapping for  " + key);
                    continue;
                }
                if (canAddLDAPProperty(key))
                {
                    propertyMappings.add(createPropertyMapping(key, name)); 
                }
                
            }
            
            // vgn.ou is added for every server except ACTIVE_DIRECTORY outside full mode.
            if ( ldapServer.equals(ACTIVE_DIRECTORY) )
            {
                if (isFullMode())
                {
                    propertyMappings.add(createPropertyMapping("vgn.ou", "ou")); 
                }
            }
            else
            {
                propertyMappings.add(createPropertyMapping("vgn.ou", "ou")); 
            }

            propertyMappings.add(createPropertyMapping("vgn.fullname", "cn")); 
            propertyMappings.add(createPropertyMapping("vgn.fulldn", "distinguishedName")); 
            propertyMappings.add(createPropertyMapping("vgn.objectclass", "objectclass")); 

            // Full mode adds uid with no data field.
            if (isFullMode())
            {
                propertyMappings.add(createPropertyMapping("uid", null)); 
            }
        }
        

        
        /**
         * @param propertyId
         * @param dataFieldName
         * @return the new property mapping
         */
        private PropertyMapping createPropertyMapping(String propertyId, String dataFieldName)
            throws JAXBException
        {
            // Builds a detached mapping through the object factory, and callers add it to a list
            // themselves. A null data field name is passed through as is.
            PropertyMapping propertyMapping = jaxbObjectFactory.createPropertyMapping();
            propertyMapping.setPropertyId(propertyId);
            propertyMapping.setDataFieldName(dataFieldName);
            return propertyMapping;
        }
            
        
        /**
         * @param propertyId
         * @param dataFieldName
         * @param defaultValue
         * @return the new property mapping
         */
        private PropertyMapping createPropertyMapping(String propertyId, String dataFieldName, String defaultValue)
            throws JAXBException
        {
            // The three-argument form only sets a default value on top of the two-argument one.
            PropertyMapping propertyMapping = createPropertyMapping(propertyId, dataFieldName);
            propertyMapping.setDefaultValue(defaultValue);
            return propertyMapping;
        }
        
        
        /**
         * @return the old user property ids
         */
        private Set getUserPropertyIDs()
        {
            // Returns the outer set itself, filled by EntityManagementXMLUpgrader; it is empty
            // unless that step has already run on this instance.
            return oldUserPropertyIDs;
        }
        
        
        /**
         * @return the old user group property ids
         */
        private Set getUserGroupPropertyIDs()
        {
            return oldUserGroupPropertyIDs;
        }
        
        
        /**
         * @param relationshipMapping
         */
        private void upgradeUserGroupRelationshipMappingForLDAP(PrimitiveRelationshipSchemaMapping relationshipMapping)
            throws JAXBException
        {
            // Writes jndi.group.search.attribute as the child membership attribute; when the
            // property is unset the template value stays.
            String property = properties.getProperty("jndi.group.search.attribute");
            ConfigProperty configProperty = getRelationshipMappingConfigProperty(relationshipMapping,"child_membership_attribute");
            setConfigPropertyValue(configProperty, property);
        }

        /**
         * Points the group to group relationship of the aggregate data source at LDAP.
         */
        private void setGroupGroupRelationshipMappingToLDAP()
        {
            DataSource aggregateDataSource = getDataSourceByID("vgn:datasource.aggregate");
            // Takes the group to group schema from the aggregate source, casts it to the composite
            // form and points it at the LDAP source id.
            CompositeEntityTypeRelationshipSchema groupToGroup = (CompositeEntityTypeRelationshipSchema)
                getEntityTypeRelationshipSchema(aggregateDataSource, "epi:usergroup.standard", "epi:usergroup.standard"); 
            groupToGroup.setDataSourceId("vgn:datasource.ldap");
            
        }

        /**
         * @param relationshipMapping
         */
        private void upgradeGroupGroupRelationshipMappingForLDAP(PrimitiveRelationshipSchemaMapping relationshipMapping)
            throws JAXBException
        {
            String property = properties.getProperty("jndi.group.search.attribute");
            ConfigProperty configProperty = getRelationshipMappingConfigProperty(relationshipMapping, "child_membership_attribute");
            setConfigPropertyValue(configProperty, property);
            
            // also set children and parents relations contexts.
            property = properties.getProperty("jndi.group.children.relations.context");
            // The children and parents relations contexts are copied from the matching jndi.group
            // properties, and unset ones keep the template value.
            configProperty = getRelationshipMappingConfigProperty(relationshipMapping, "children_relations_context");
            setConfigPropertyValue(configProperty, property);

            property = properties.getProperty("jndi.group.parents.relations.context");
            configProperty = getRelationshipMappingConfigProperty(relationshipMapping, "parents_relations_context");
            setConfigPropertyValue(configProperty, property);
        }
        
        /**
         * Adds a metastore mapping for each configured metastore user property
         * except primary_site_id.
         */
        private void upgradeMetaStore()
            throws JAXBException
        {
            DataSource metaStoreDataSource = getDataSourceByID("vgn:datasource.metastore");
            PrimitiveEntityTypeSchema userEntityTypeSchema = (PrimitiveEntityTypeSchema)getEntityTypeSchema(metaStoreDataSource, "epi:user.standard");
            PrimitiveSchemaMapping schemaMapping = userEntityTypeSchema.getPrimitiveSchemaMapping();
            // Mappings are appended to the metastore's user list without clearing it.
            List propertyMappings = schemaMapping.getPropertyMappings().getPropertyMapping();
            String metaStoreProperties = properties.getProperty("entity_management.user.metastore_properties", "");
            // Comma and space are each a delimiter on their own. A missing property adds no
            // mapping. Example: primary_site_id, nickname adds one mapping, nickname to
            // nickname.
            StringTokenizer tokenizer = new StringTokenizer(metaStoreProperties,", ");
            while ( tokenizer.hasMoreTokens() )
            {
                String metaStoreProperty = tokenizer.nextToken();
                // don't include primary site id
                if (metaStoreProperty.equals("primary_site_id"))
                {
                    continue;
                }
                propertyMappings.add(createPropertyMapping(metaStoreProperty, metaStoreProperty));
            }
        }
        
        
        /**
         * @param dataSourceID
         * @return the data source with the given id, or null
         */
        private DataSource getDataSourceByID(String dataSourceID)
        {
            // Linear search by exact id that returns null when the id is absent; callers other
            // than getUserMappings assume it exists.
            List dataSourceList = dataSources.getDataSource();
            for (Iterator iter = dataSourceList.iterator(); iter.hasNext();)
            {
                DataSource dataSource = (DataSource)iter.next();
                if (dataSource.getId().equals(dataSourceID))
                {
                    return dataSource;
                }
            }
            
            return null;
        }

        /**
         * @param key
         * @return the config property with the given key, created if missing
         */
        private ConfigProperty getDataSourceConfigProperty(DataSource dataSource, String key)
            throws JAXBException
        {
            // Get-or-create: a missing key is appended to the data source's config list by
            // createConfigProperty, so writing a value always has an entry to write into.
            List configProperties = dataSource.getConfigProperties().getConfigProperty();
            for (Iterator iter = configProperties.iterator(); iter.hasNext();)
            {
                ConfigProperty configProperty = (ConfigProperty) iter.next();
                if (configProperty.getKey().equals(key))
                {
                    return configProperty;
                }
            }
            return createConfigProperty(configProperties, key);
        }
        
        /**
         * @param dataSource
         * @param entityTypeID
         * @return the entity type schema, or null
         */
        private EntityTypeSchema getEntityTypeSchema(DataSource dataSource, String entityTypeID)
        {
            // Exact match on the entity type id; the first match wins, or null.
            List entityTypeSchemas = dataSource.getEntityTypeSchemas().getEntityTypeSchema();
            for (Iterator iter = entityTypeSchemas.iterator(); iter.hasNext();)
            {
                EntityTypeSchema entityTypeSchema = (EntityTypeSchema) iter.next();
                if (entityTypeSchema.getEntityTypeId().equals(entityTypeID))
                {
                    return entityTypeSchema;
                }
            }
            
            return null;
        }
        
        
        /**
         * @param dataSource
         * @param childEntityTypeID
         * @param parentEntityTypeID
         * @return the relationship schema, or null
         */
        private EntityTypeRelationshipSchema getEntityTypeRelationshipSchema(
            DataSource dataSource,
            String childEntityTypeID,
            String parentEntityTypeID)
        {
            // Both ids must match, child first and then parent; for membership the callers pass
            // the user type as child and the group type as parent.
            List relationshipSchemas = dataSource.getEntityTypeRelationshipSchemas().getEntityTypeRelationshipSchema();
            for (Iterator iter = relationshipSchemas.iterator(); iter.hasNext();)
            {
                EntityTypeRelationshipSchema relationshipSchema = (EntityTypeRelationshipSchema) iter.next();
                if (relationshipSchema.getChildEntityTypeId().equals(childEntityTypeID))
                {
                    if (relationshipSchema.getParentEntityTypeId().equals(parentEntityTypeID))
                    {
                        return relationshipSchema;
                    }
                }
            }
            
            return null;
        }
        
        /**
         * @param key
         * @return the config property with the given key, created if missing
         */
        private ConfigProperty getSchemaMappingConfigProperty(SchemaMapping schemaMapping, String key)
            throws JAXBException
        {
            // Same get-or-create lookup as getDataSourceConfigProperty, but over the schema
            // mapping's config list.
            List configProperties = schemaMapping.getConfigProperties().getConfigProperty();
            for (Iterator iter = configProperties.iterator(); iter.hasNext();)
            {
                ConfigProperty configProperty = (ConfigProperty) iter.next();
                String propertyKey = configProperty.getKey();
                if (propertyKey.equals(key))
                {
                    return configProperty;
                }
            }
            return createConfigProperty(configProperties, key);
        }
        
        /**
         * @param relationshipMapping
         * @param key
         * @return the config property with the given key, created if missing
         */
        private ConfigProperty getRelationshipMappingConfigProperty(PrimitiveRelationshipSchemaMapping relationshipMapping, String key)
            throws JAXBException
        {
            // Same get-or-create lookup again, over the relationship mapping's config list.
            List configProperties = relationshipMapping.getConfigProperties().getConfigProperty();
            for (Iterator iter = configProperties.iterator(); iter.hasNext();)
            {
                ConfigProperty configProperty = (ConfigProperty) iter.next();
                String propertyKey = configProperty.getKey();
                if (propertyKey.equals(key))
                {
                    return configProperty;
                }
            }
            return createConfigProperty(configProperties, key);
        }
        
        

        /**
         * Set the first value of the config property, replacing any existing first value.
         * 
         * @param configProperty
         * @param value
         */
        private void setConfigPropertyValue(ConfigProperty configProperty, String value)
        {
            // Null leaves the property untouched, which is how absent settings keep the template
            // value. Otherwise only the first value is replaced and later values stay. Example:
            // values [a, b] set to x become [x, b].
            if ( value != null )
            {
                List values = configProperty.getValue();
                if (values.size() != 0)
                {
                    values.remove(0);
                }
                values.add(0, value);
            }
        }
        
        
        private void setConfigPropertyValues(ConfigProperty configProperty, List values)
        {
            // Replaces every value with the given list; null leaves them as they are, and an empty
            // list clears them.
            if ( values != null )
            {
                List exValues = configProperty.getValue();
                exValues.clear();
                exValues.addAll(values);
            }
        }

        /**
         * @param configProperties
         * @param key
         * @return the new config property
         */
        private ConfigProperty createConfigProperty(List configProperties, String key)
            throws JAXBException
        {
            // A new property gets a single placeholder value, so a following
            // setConfigPropertyValue replaces it instead of adding a second one; the property is
            // then appended to the given list.
            ConfigProperty configProperty = jaxbObjectFactory.createConfigProperty();
            configProperty.setKey(key);
            setConfigPropertyValue(configProperty, "");
            configProperties.add(configProperty);
            return configProperty;
        }
        
        
        /**
         * keys that will not be mapped in mapped mode
         */
        private void initFullModeKeys()
        {
            // Keys are lower case to match the dictionary keys that canAddLDAPProperty receives,
            // and repeated calls put the same entries again.
            fullModeKeys.put("portaluid", "portalUID");
            fullModeKeys.put("lastusedgroupid", "lastUsedGroupID");
            fullModeKeys.put("lastuseduserid", "lastUsedUserID");
            fullModeKeys.put("middlename", "middlename");
            fullModeKeys.put("gender", "gender");
            fullModeKeys.put("dob", "dob");
            fullModeKeys.put("employer", "employer");
            fullModeKeys.put("domain", "domain");
            fullModeKeys.put("altdomain", "altDomain");
            fullModeKeys.put("uniqueid", "uniqueId");
            fullModeKeys.put("timezone", "timeZone");
            fullModeKeys.put("portalcreateddate", "portalCreatedDate");
            fullModeKeys.put("portalowner", "portalowner");
            fullModeKeys.put("primarygroup", "primaryGroup");
        }
            
        
    }
    
    /**
     * Switches the user manager types in properties.txt to the data source implementations.
     */
    class PropertiesDotTxtUpgrader
    {
        /**
         * @param propertiesTxt
         * @return whether the upgrade succeeded
         */
        boolean upgrade(File propertiesTxt)
        {
            // Returns false before writing when the file cannot be read. The file is rewritten as
            // text, so comments and the order of lines outside the replaced ones stay.
            String fileContent = readContent(propertiesTxt);
            if (fileContent == null) return false;
            Properties props = Props.getPropertiesFromFile( propertiesTxt );
            fileContent = upgradeProperties(fileContent, props);
            
            try 
            {
                // The whole file is rewritten with the platform default encoding that getBytes
                // uses.
                FileOutputStream out = new FileOutputStream( propertiesTxt );
                out.write(fileContent.getBytes());
                out.close();
            }
            catch (Throwable t)
            {
                System.out.println("Exception while configuring properties.txt");
                t.printStackTrace();
                return false;
            }
            return true;
        }
        
        /**
         * @param content
         * @param props
         * @return the upgraded content
         */
        private String upgradeProperties(String content, Properties props)
        {
            // Decisions use the merged outer properties, while the replacements act only on the
            // text of properties.txt.
            String userMgr = properties.getProperty( "usermanager.default.type" );
            String userGroupMgr = properties.getProperty( "usergroupmanager.default.type" );
            String systemUserGroupMgr = properties.getProperty( "systemusergroupmanager.default.type" );
            String schemaMappingFileName = null;
            // Nothing is replaced or appended for users when the user manager is already the data
            // source one.
            if ( !userMgr.equals("com.ixrotia.users.datasource.DataSourceUserManager") )
            {
                // A missing final newline is added first, so appended lines start on their own
                // line.
                if ( content.length() > 0 && !content.endsWith("\n") )
                {
                    content += "\n";
                }
                // SQL
                if ( userMgr.equals("com.ixrotia.users.sqlusermanager.SQLUserManager") )
                {
                    // replaceAll takes the key=value pair as a regular expression, in which each
                    // dot matches any character.
                    content = content.replaceAll("usermanager.default.type=com.ixrotia.users.sqlusermanager.SQLUserManager",
                        "usermanager.default.type=com.ixrotia.users.datasource.DataSourceUserManager");
                     schemaMappingFileName = "sql_users.xml"; 
                }
                // LDAP full modes
                else
                if ( userMgr.equals("com.ixrotia.users.jndiusermanager.JNDIUserManager") )
                {
                    content = content.replaceAll("usermanager.default.type=com.ixrotia.users.jndiusermanager.JNDIUserManager",
                    "usermanager.default.type=com.ixrotia.users.datasource.DataSourceUserManager");
                    // The full JNDI manager records ldap_mode=full; the mapped and read-only
                    // managers both record mapped.
                    content += "usermanager.default.type.legacy.ldap_mode=full\n";
                    // The schema map name falls back to the file given here when
                    // jndi.user.schema.map is unset.
                    schemaMappingFileName = properties.getProperty("jndi.user.schema.map", "jndi_users_schema_map_netscape.xml");
                }
                // LDAP mapped modes
                else 
                if ( userMgr.equals("com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUserManager") )
                {
                    content = content.replaceAll("usermanager.default.type=com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUserManager",
                    "usermanager.default.type=com.ixrotia.users.datasource.DataSourceUserManager");
                    content += "usermanager.default.type.legacy.ldap_mode=mapped\n";
                    schemaMappingFileName = properties.getProperty("jndi.user.schema.map", "jndi_users_schema_map_netscape.xml");
                }
                else 
                if ( userMgr.equals("com.ixrotia.users.jndiusermanager.jndimappedusermanager.jndimappedreadonlyusermanager.JNDIMappedReadOnlyUserManager") )
                {
                    // LDAP read only modes
                    content = content.replaceAll("usermanager.default.type=com.ixrotia.users.jndiusermanager.jndimappedusermanager.jndimappedreadonlyusermanager.JNDIMappedReadOnlyUserManager",
                    "usermanager.default.type=com.ixrotia.users.datasource.DataSourceUserManager");
                    content += "usermanager.default.type.legacy.ldap_mode=mapped\n";
                    schemaMappingFileName = properties.getProperty("jndi.user.schema.map", "jndi_users_schema_map_netscape.xml");
                }
                // An unrecognized user manager sets no schema mapping line.
                if (schemaMappingFileName != null)
                {
                    content += "usermanager.default.type.legacy.schema_mapping=" + schemaMappingFileName + "\n";
                }
            }
            
            // Group manager types are swapped only for the four known classes; any other value
            // stays as it is.
            if ( !userGroupMgr.equals("com.ixrotia.users.datasource.DataSourceUserGroupManager") )
            {
                // SQL
                if ( userGroupMgr.equals("com.ixrotia.users.sqlusermanager.SQLUserGroupManager") )
                {
                    content = content.replaceAll("usergroupmanager.default.type=com.ixrotia.users.sqlusermanager.SQLUserGroupManager",
                        "usergroupmanager.default.type=com.ixrotia.users.datasource.DataSourceUserGroupManager");
                }
                // LDAP and mapped modes
                else
                if ( userGroupMgr.equals("com.ixrotia.users.jndiusermanager.JNDIUserGroupManager") )
                {
                    content = content.replaceAll("usergroupmanager.default.type=com.ixrotia.users.jndiusermanager.JNDIUserGroupManager",
                        "usergroupmanager.default.type=com.ixrotia.users.datasource.DataSourceUserGroupManager");
                }
                else
                if ( userGroupMgr.equals("com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUserGroupManager") )
                {
                    content = content.replaceAll("usergroupmanager.default.type=com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUserGroupManager",
                        "usergroupmanager.default.type=com.ixrotia.users.datasource.DataSourceUserGroupManager");
                }
                else
                if ( userGroupMgr.equals("com.ixrotia.users.jndiusermanager.jndimappedusermanager.jndimappedreadonlyusermanager.JNDIMappedReadOnlyUserGroupManager") )
                {
                    content = content.replaceAll("usergroupmanager.default.type=com.ixrotia.users.jndiusermanager.jndimappedusermanager.jndimappedreadonlyusermanager.JNDIMappedReadOnlyUserGroupManager",
                        "usergroupmanager.default.type=com.ixrotia.users.datasource.DataSourceUserGroupManager");
                }
            }
            // Only the standard system group manager is replaced.
            if ( !systemUserGroupMgr.equals("com.ixrotia.users.datasource.DataSourceSystemUserGroupManager") &&
                    systemUserGroupMgr.equals("com.ixrotia.users.system.SystemUserGroupManager") )
            {
                content = content.replaceAll("systemusergroupmanager.default.type=com.ixrotia.users.system.SystemUserGroupManager",
                    "systemusergroupmanager.default.type=com.ixrotia.users.datasource.DataSourceSystemUserGroupManager");
            }
            return content;
            
        }
    }

    /**
     *  Used for changing properties in the groups
     */
    class GroupSchemaMappingFileUpgrader
    {
        /**
         * Column names compared case-insensitively against the cn mapping; CN is also the
         * replacement value.
         */
        public static final String CN = "cn";
        public static final String SAMACCOUNTNAME = "samaccountname";
        public static final String FULLNAME = "fullname";

        /**
         * @param mappingFile
         * @return whether the upgrade succeeded
         */
        boolean upgrade(File mappingFile)
        {
            // NOVELL maps cn from fullname and ACTIVE_DIRECTORY from samaccountname, and when that
            // is the current column it is switched to cn. Other servers succeed without any
            // change.
            if (ldapServer.equalsIgnoreCase(NOVELL))
            {
                return replaceColumnMapping(mappingFile, CN, FULLNAME, CN);
            }
            else
            if (ldapServer.equalsIgnoreCase(ACTIVE_DIRECTORY))
            {
                return replaceColumnMapping(mappingFile, CN, SAMACCOUNTNAME, CN);
            }
            return true;
        }
        
        /**
         * Replaces the column mapped to key with newValue if it is currently oldValue.
         * 
         * @param mappingFile
         * @return whether the upgrade succeeded
         */
        boolean replaceColumnMapping(File mappingFile, String key, String oldValue, String newValue)
        {
            FileOutputStream out = null;
            try
            {
                // The file is parsed as a JNDI schema map to read the column for the key, then
                // edited as plain text.
                JNDISchemaMap sourceSchemaMap = new JNDISchemaMap(mappingFile.getAbsolutePath());
                String columnName = sourceSchemaMap.getColumnName(key);
                // The comparison ignores case, but the text search uses the column name exactly as
                // the map returned it and replaces its first occurrence anywhere in the file.
                if (columnName.equalsIgnoreCase(oldValue))
                {
                    String content = readContent(mappingFile);
                    int location = content.indexOf(columnName);
                    StringBuffer newContent = new StringBuffer(content.substring(0, location)); 
                    // Example: if cn maps to samaccountname, the first samaccountname in the file
                    // becomes cn and the rest of the text is kept.
                    newContent.append(newValue);
                    newContent.append(content.substring(location+columnName.length()));
                    out = new FileOutputStream(mappingFile);
                    out.write(newContent.toString().getBytes());
                }
            }
            catch (Throwable t)
            {
                System.out.println("Exception while upgrading " + mappingFile.getAbsolutePath());
                t.printStackTrace();
                return false;            
            }
            finally
            {
                // The stream is closed in finally whether or not writing succeeded, and errors
                // from close are ignored.
                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (IOException ignore) { }
                }
            }
            return true;
        }
    }

}
