/*
 * Interactive console tool that rebuilds the entity data-source XML file from a template shipped
 * under the install's config directory. generate() drives the session: it prints prompts to out
 * and reads one answer line at a time from in. The chosen mode picks a template, which JAXB reads
 * into DataSources objects. The entered config properties are patched into those objects, which
 * are then marshalled over the file named by getDataSourceXML(). When init() finds the user
 * manager already set to data sources, generate() first asks whether to go on and copies the
 * current file into a timestamped backup folder; init() must therefore run before generate(),
 * since it sets configPath, usingDataSources and existingMode.
 */
package com.ixrotia.user.tools;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperty;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSource;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSources;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.EntityTypeSchema;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.ObjectFactory;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.PrimitiveEntityTypeSchema;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class DataSourceConfigGenerator {
	/**
	 * Source of every answer; each prompt consumes exactly one line, except the realm prompt,
	 * which reads lines until an empty one.
	 */
	BufferedReader in;
	/**
	 * Receives prompts and error messages; every prompt block ends with flush so the text shows
	 * before the blocking read.
	 */
	PrintWriter out;
	
	/**
	 * Package name given to JAXBContext.newInstance for both reading and writing, so the context
	 * binds the generated classes of that package.
	 */
	private static final String JAXB_CONTEXT = "com.ixrotia.entity.implementations.datasource.jaxbclasses";
	/**
	 * Creates ConfigProperty elements when a key is absent from the loaded template.
	 */
	private ObjectFactory jaxbObjectFactory = new ObjectFactory();
	/**
	 * SQL_MODE and LDAP_MODE are the modes getMode can return; EXIT and CONTINUE are negative so
	 * they never clash with these two.
	 */
	private static final int SQL_MODE = 1;
	private static final int LDAP_MODE = 2;
	private static final int EXIT = -1;
	private static final int CONTINUE = -2;
	
	/**
	 * Install directory plus "config"; base for templates, backups and the default output file.
	 */
	private String configPath;
	/**
	 * True only when the user-manager type property contains the data-source package name; it
	 * enables confirmation, backup and the mode-change check.
	 */
	private boolean usingDataSources = false;
	/**
	 * Mode of the current output file, read only when usingDataSources is true; -1 when that file
	 * could not be parsed.
	 */
	private int existingMode;
	
	public DataSourceConfigGenerator() {
		// This PrintWriter is built without autoflush, which is why each prompt flushes
		// explicitly.
		this(System.in, new PrintWriter(System.out));
	}
	
	public DataSourceConfigGenerator(InputStream in, PrintWriter out) {
		this.in = new BufferedReader(new InputStreamReader(in));
		this.out = out;
		// Runs after both streams are set, because getExistingMode may print an error to out.
		init();
	}

	private void init() {
		String installDirPath = System.getProperty("com.garderen.portal.installdir.path");
		configPath = installDirPath + File.separator + "config";	
		
		String umProperty = System.getProperty("usermanager.default.type");
		if (umProperty.indexOf("com.ixrotia.users.datasource") != -1) {
			usingDataSources = true;
		}
		if (usingDataSources) {
			// Parses the file that will later be overwritten, so the user can be warned if the new
			// mode differs.
			existingMode = getExistingMode();
		}
	}
	
	/**
	 * Returns true only when a new file was written; any exit choice or failure returns false. The
	 * order is fixed: confirm, back up, choose mode, confirm a mode change, then generate.
	 */
	public boolean generate() {
		boolean result = true;
		//Provide some introductory information and proceed pending user input
		out.println();
		out.println("Hint: When selecting options or entering configuration values, the <ENTER> key must be pressed for the entry to take affect.");
		out.println("Press <ENTER> to continue.");
		out.flush();
		try {
			// The line's content is ignored, and so is a read failure; this only pauses the
			// session.
			in.readLine();
		} catch (IOException ioe) {
			//proceed
		}
		
		//If the DataSources are in place, backup existing configuration and get mode
		//otherwise get the mode
		if (usingDataSources) {
			// The backup runs only after the user agrees to continue and before any step that can
			// overwrite the file; a failed backup aborts the run.
			if (confirmConversion() == EXIT) {
				return false;
			} else if (!backupFiles()) {
				return false;
			}
		}
			
		int mode = getMode();
		if (mode == EXIT) {
			return false;
		}
		
		//If the DataSources are in place, but the mode has changed then confirm changes
		if (usingDataSources && (existingMode != mode) && confirmNewMode(mode) == EXIT) {
			return false;
		}
		
		if (mode == SQL_MODE) {
			result = generateSQLMode();
		} else if (mode == LDAP_MODE) {
			result = generateLDAPMode();
		} 
		
		return result;
	}
	
	/**
	 * Only "x" in either case exits; any other line, including an empty one, continues. A read
	 * error also exits.
	 */
	private int confirmConversion() {
		out.println();
		out.println("Already using DataSource configuration.");
		out.println("Hit x/X to exit or any other key to continue.");
		out.flush();
		
		try {
			String mode = in.readLine();
			if (mode.toLowerCase().equals("x")) {
				return EXIT;
			} else {
				return CONTINUE;
			}
		} catch (IOException ioe) {
			return EXIT;
		}
	}
	
	/**
	 * Builds both mode names for the warning; any value other than SQL_MODE is printed as LDAP.
	 */
	private int confirmNewMode(int mode) {
		String modeStr = (existingMode == SQL_MODE)? "SQL":"LDAP";
		String newModeStr = (mode == SQL_MODE)? "SQL":"LDAP";
		out.println();
		out.println("Changing from " + modeStr + " mode to " + newModeStr + " mode.");
		out.println("Warning: Data will not be migrated.");
		out.println("Hit x/X to exit or any other key to continue.");
		out.flush();
		
		try {
			String input = in.readLine();
			if (input.toLowerCase().equals("x")) {
				return EXIT;
			} else {
				return CONTINUE;
			}
		} catch (IOException ioe) {
			return EXIT;
		}
	}
	
	/**
	 * Repeats the prompt until the reply is s, l or x in any case; other replies and read errors
	 * loop again with no message.
	 */
	private int getMode() {
		while(true) {
			out.println();
			out.println("Select Mode: SQL (s/S) or LDAP (l/L)");
			out.println("Hit x/X to exit");
			out.flush();
			
			try {
				String mode = in.readLine();
				if (mode.toLowerCase().equals("s")) {
					return SQL_MODE;
				} else if (mode.toLowerCase().equals("l")) {
					return LDAP_MODE;
				} else if (mode.toLowerCase().equals("x")) {
					return EXIT;
				} else {
					continue;
				}
			} catch (IOException ioe) {
				//loop again and get the mode
				continue;
			}
		}
	}

	/**
	 * Loads the fixed SQL template and changes only its connectionpool property. Here the default
	 * is the literal "default", not the template's value.
	 */
	public boolean generateSQLMode() {
		DataSources dataSources = null;
		
		//look specifically for this file name
		File sqlExample = new File(getDataSourceExamplesDir(), "entity_datasource_sql.xml");
		
		try {
			dataSources = getDataSources(sqlExample);
		} catch (JAXBException e) {
			out.println("Error reading " + sqlExample.getName());
			out.flush();
			return false;
		}
		
		// The id must match one in the template; getDataSource returns null if none does.
		DataSource dataSource = getDataSource("vgn:datasource.sql", dataSources);
		
		//get configuration for connection pool
		String connectionpool = getConfigPropertyInput("Please enter connectionpool for SQL.","default");
		setDataSourceConfigProperty(dataSource, "connectionpool", connectionpool);

		// Replaces the target file with the patched template.
		return writeNewDataSourceFile(dataSources);
	}
	
	/**
	 * The vendor choice picks the template; then contextpool, the user schema and the group schema
	 * are prompted in that order before the file is written.
	 */
	public boolean generateLDAPMode() {
		String ldapServer = getLdapServer();
		if (ldapServer == null) {
			return false;
		}
		
		// For example, vendor choice 2 gives "entity_datasource_ldap_ad.xml".
		String sourceFile = "entity_datasource_ldap_" + ldapServer + ".xml";
		DataSources dataSources = null;
		File example = new File(getDataSourceExamplesDir(), sourceFile);
		
		try {
			dataSources = getDataSources(example);
		} catch (JAXBException e) {
			out.println("Error reading " + example.getName());
			out.flush();
			return false;
		}
		
		DataSource dataSource = getDataSource("vgn:datasource.ldap", dataSources);
		
		// Unlike the SQL path, the default shown is the template's current value, with multiple
		// values joined by ", ".
		String defaultValue = getDataSourceConfigProperty(dataSource, "contextpool", "default");
		//get configuration for context pool
		String contextPool = getConfigPropertyInput("Please enter contextpool for LDAP.",defaultValue);
		setDataSourceConfigProperty(dataSource, "contextpool", contextPool);
		
		setConfigPropertiesForUsers(dataSource);
		setConfigPropertiesForGroups(dataSource);
		
		return writeNewDataSourceFile(dataSources);
	}

	/**
	 * @return String search string to get an LDAP example file
	 */
	private String getLdapServer() {
		// The input is lowercased first, so "X" also exits and returns null, which stops
		// generateLDAPMode. An empty line picks choice 1.
		while(true) {
			out.println();
			out.println("Please enter your LDAP server vendor");
			out.println("Sun \t\t1 (default)");
			out.println("Microsoft\t2");
			out.println("Novell\t\t3");
			out.println("IBM\t\t4");
			out.println("Hit x/X to exit");
			out.flush();
				
			try {
				String mode = in.readLine().toLowerCase();

				if (mode.length() == 0) {
					return "sun";
				} else if (mode.equals("x")) {
					return null;
				}
					
				int modeInt = -1;
				try {
					// For example, "3" parses to 3 and returns "novell". Numbers outside 1 to 4
					// reprompt silently; non-numbers print a message first.
					modeInt = Integer.valueOf(mode).intValue();
					switch (modeInt) {
						case 1:
							return "sun";
						case 2:
							return "ad";
						case 3:
							return "novell";
						case 4:
							return "ibm";
						default:
							continue;
					}
				} catch (NumberFormatException nfe) {
					out.println("Invalid entry, try again");					
				}
			} catch (IOException ioe) {
				//do nothing, loop again
			}
		}

	}

	/**
	 * Each prompt's default is the template's current value for that key, or the literal shown
	 * when the key is absent; the cast assumes the user schema is a PrimitiveEntityTypeSchema.
	 */
	private void setConfigPropertiesForUsers(DataSource dataSource) {
		PrimitiveEntityTypeSchema schema = (PrimitiveEntityTypeSchema) getEntityTypeSchema(dataSource, "epi:user.standard");
		
		// For example, pressing Enter at the default "top, person, organizationalPerson,
		// inetOrgPerson" yields four trimmed values.
		Object[] objectClasses = getMultiValuedConfigPropertyInput("Please enter objectclass for users, use ',' to separate values.",
				getSchemaConfigProperty(schema, "objectclass", "top, person, organizationalPerson, inetOrgPerson"));
		setSchemaConfigProperty(schema, "objectclass", objectClasses);
						
		String rdnAttribute = getConfigPropertyInput("Please enter rdn attribute.",
				getSchemaConfigProperty(schema, "rdn_attribute", "cn"));
		// Single-valued answers are wrapped in a one-element array, because the schema setter
		// takes an array.
		setSchemaConfigProperty(schema, "rdn_attribute", new Object[] {rdnAttribute});

		Object[] userRealms = getRealmConfigPropertyInput(schema);
		setSchemaConfigProperty(schema, "user_realms", userRealms);
		
		// This prompt has no default, so pressing Enter yields null, which setSchemaConfigProperty
		// stores as "".
		String searchFilter = getConfigPropertyInput("Please enter search filter for users, use the form &(someAttribute=someValue)(someOtherAttribute=someOtherValue).",null);
		setSchemaConfigProperty(schema,"search_filter", new Object[] {searchFilter});

	}

	/**
	 * Same steps as for users, on the group schema, with group_context in place of the realm list.
	 */
	private void setConfigPropertiesForGroups(DataSource dataSource) {
		PrimitiveEntityTypeSchema schema = (PrimitiveEntityTypeSchema) getEntityTypeSchema(dataSource, "epi:usergroup.standard");
		
		Object[] objectClasses = getMultiValuedConfigPropertyInput("Please enter objectclass for groups, use ',' to separate values.",
				getSchemaConfigProperty(schema, "objectclass", "top, groupOfUniqueNames"));
		setSchemaConfigProperty(schema, "objectclass", objectClasses);
		
		String rdnAttribute = getConfigPropertyInput("Please enter rdn attribute.",
				getSchemaConfigProperty(schema, "rdn_attribute", "cn"));
		setSchemaConfigProperty(schema, "rdn_attribute", new Object[] {rdnAttribute});
		
		String context = getConfigPropertyInput("Please enter group context, use the form ou=LDAP_CONTEXT.",
				getSchemaConfigProperty(schema, "group_context", "ou=Groups"));
		setSchemaConfigProperty(schema, "group_context", new Object[] {context});
		
		String searchFilter = getConfigPropertyInput("Please enter search filter for groups, use the form &(someAttribute=someValue)(someOtherAttribute=someOtherValue).",null);
		setSchemaConfigProperty(schema,"search_filter", new Object[] {searchFilter});
	}
	
	/**
	 * Reads realm lines until an empty one, trimming each line into one value. If none is entered,
	 * the single default is used instead. For example, template realms r1 and r2 give a default
	 * "r1, r2", stored as one element.
	 */
	Object[] getRealmConfigPropertyInput(PrimitiveEntityTypeSchema schema) {
		ArrayList values = new ArrayList();
		
		String defaultValue = getSchemaConfigProperty(schema, "user_realms", "realm1=\"ou=People\"");
		
		out.println();
		out.println("Please enter user realms. Each value is of the form REALM_ID=\"LDAP_CONTEXT\".");
		out.println("Enter an empty string to finish entering realms.");

		if (defaultValue != null) {
			out.println("Default value is: " + defaultValue);	
		} else {
			out.println("No default value");
		}
		out.flush();
		
		while(true) {
			try {
				String input = in.readLine();
				// Only a zero-length line ends input; a line of spaces is trimmed to "" and added
				// as a value.
				if (input.length() == 0) {
					break;
				} else {
					values.add(input.trim());
				}
			} catch (IOException ioe) {
				//keep looping
			}
		}
		//use default if there are no user entered values
		if (values.size() == 0) {
			values.add(defaultValue);
		}

		return values.toArray();
	}
	
	/**
	 * Shows the message and the default. An empty reply or a read error returns the default, which
	 * may be null; any other reply is returned trimmed.
	 */
	String getConfigPropertyInput(String message, String defaultValue) {
		try {
			String value;
			out.println();
			out.println(message);
			if (defaultValue != null) {
				out.println("default value is: " + defaultValue);	
			} else {
				out.println("No default value");
			}
			out.flush();
			
			value = in.readLine();
			// Only zero length selects the default; a line of blanks trims to "" and is returned
			// instead.
			if (value.length() == 0) {
				value = defaultValue;
			} else {
				value = value.trim();
			}
			return value;
		} catch (IOException ioe) {
			return defaultValue;
		}
	}
	
	/**
	 * Splits the single answer on commas and trims each part; StringTokenizer skips empty tokens,
	 * so " top ,, person" gives ["top", "person"].
	 */
	Object[] getMultiValuedConfigPropertyInput(String message, String defaultValue) {
		String input = getConfigPropertyInput(message, defaultValue);
		StringTokenizer tokenizer = new StringTokenizer(input, ",");
		ArrayList values = new ArrayList();
		
		while (tokenizer.hasMoreTokens()) {
			String value = tokenizer.nextToken();
			values.add(value.trim());
		}
		return values.toArray();
	}
	
	/**
	 * The mode is SQL unless some data source id contains "ldap" as a case-sensitive substring;
	 * prints a message and returns -1 if the file cannot be read.
	 */
	private int getExistingMode() {
		int mode = SQL_MODE;
		File dataSourceXML = getDataSourceXML();
		try {
			DataSources dataSources = getDataSources(dataSourceXML);
			List dataSourceList = dataSources.getDataSource();
			for (Iterator iter = dataSourceList.iterator(); iter.hasNext();) {
				DataSource ds = (DataSource) iter.next();
				if (ds.getId().indexOf("ldap") != -1) {
					mode = LDAP_MODE;
					break;
				}
			}
			return mode;
		} catch (JAXBException e) {
			out.println("Exception reading " + dataSourceXML.getName());
			out.flush();
			return -1;
		}
	}
	
	/*
	 * Tries to set a datasource config property, if it does not exist, it creates and sets it 
	 * otherwise it clears and sets it.
	 */
	private void  setDataSourceConfigProperty(DataSource dataSource, String key, String value) {
		boolean found = false;
		ConfigProperty property = null;
		// The live JAXB list, so adding to it changes the document that is later marshalled.
		List configProperties = dataSource.getConfigProperties().getConfigProperty();
		
		for (Iterator iter = configProperties.iterator(); iter.hasNext();) {
			property = (ConfigProperty) iter.next();
			// If no key matches, property ends the loop holding the last element, so the found
			// flag alone decides whether to create a new entry.
			if (property.getKey().equals(key)) {
				found = true;
				break;
			}
		}
		
		if (!found) {
			try {
				property = jaxbObjectFactory.createConfigProperty();
				property.setKey(key);
				configProperties.add(property);
			} catch (JAXBException e) {
				out.println("Could not create config property " + key);
				return;
			}
		}
		
		List values = property.getValue();
		// The existing values are cleared, so the property ends up with exactly one value.
		values.clear();
		
		if (value == null) {
			value = "";
		}
		// The list is empty here, so inserting at index 0 is the same as appending.
		values.add(0, value);
	}

	/*
	 * Tries to get a datasource config property, if it does not exist, returns the default 
	 * value otherwise it returns the comma delimited list of values 
	 */
	private String getDataSourceConfigProperty(DataSource dataSource, String key, String defaultValue) {
		// Joins every value of the first entry with a matching key using ", "; for example, ["a",
		// "b"] gives "a, b". A key present with no values gives "", not the default.
		boolean found = false;
		ConfigProperty property = null;
		List configProperties = dataSource.getConfigProperties().getConfigProperty();
		
		for (Iterator iter = configProperties.iterator(); iter.hasNext();) {
			property = (ConfigProperty) iter.next();
			if (property.getKey().equals(key)) {
				found = true;
				break;
			}
		}
		
		if (!found) {
			return defaultValue;
		} else {
			StringBuffer buff = new StringBuffer();
			
			List values = property.getValue();
			for (int i=0; i < values.size(); i++) {
				buff.append(values.get(i));
				if ((i+1) < values.size()) {
					buff.append(", ");
				}
			}
			
			return buff.toString();
		}
	}

	/**
	 * Same lookup and joining as getDataSourceConfigProperty, but over the schema's primitive
	 * mapping properties.
	 */
	private String getSchemaConfigProperty(PrimitiveEntityTypeSchema schema, String key, String defaultValue) {
		boolean found = false;
		ConfigProperty property = null;
		List configProperties = schema.getPrimitiveSchemaMapping().getConfigProperties().getConfigProperty();
		
		for (Iterator iter = configProperties.iterator(); iter.hasNext();) {
			property = (ConfigProperty) iter.next();
			if (property.getKey().equals(key)) {
				found = true;
				break;
			}
		}
		
		if (!found) {
			return defaultValue;
		} else {
			StringBuffer buff = new StringBuffer();
			
			List values = property.getValue();
			for (int i=0; i < values.size(); i++) {
				buff.append(values.get(i));
				if ((i+1) < values.size()) {
					buff.append(", ");
				}
			}
			
			return buff.toString();
		}
	}

	/**
	 * Replaces every value of the key with the array's elements, in order. A null array leaves the
	 * key present with no values.
	 */
	private void setSchemaConfigProperty(PrimitiveEntityTypeSchema schema, String key, Object[] value) {
		boolean found = false;
		ConfigProperty property = null;
		List configProperties = schema.getPrimitiveSchemaMapping().getConfigProperties().getConfigProperty();
		
		for (Iterator iter = configProperties.iterator(); iter.hasNext();) {
			property = (ConfigProperty) iter.next();
			if (property.getKey().equals(key)) {
				found = true;
				break;
			}
		}
		
		if (!found) {
			try {
				property = jaxbObjectFactory.createConfigProperty();
				property.setKey(key);
				configProperties.add(property);
			} catch (JAXBException e) {
				out.println("Could not create config property " + key);
				return;
			}
		}
		
		List values = property.getValue();
		values.clear();
		
		if (value != null) {
			for (int i=0; i < value.length; i++) {
				if (value[i] == null) {
					// Writes "" back into the caller's array as well as into the stored list.
					value[i] = "";
				}
				values.add(i, value[i]);
			}
		}
	}
	
	/**
	 * Returns the first schema whose entity type id matches exactly, or null if none does.
	 */
	private EntityTypeSchema getEntityTypeSchema(DataSource dataSource, String entityType) {
		List list = dataSource.getEntityTypeSchemas().getEntityTypeSchema();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			EntityTypeSchema schema = (EntityTypeSchema) iter.next();
			if (schema.getEntityTypeId().equals(entityType)) {
				return schema;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first data source whose id matches exactly, or null if none does.
	 */
	private DataSource getDataSource(String id, DataSources dataSources) {
		List dataSourceList = dataSources.getDataSource();
		
		for (Iterator iter = dataSourceList.iterator(); iter.hasNext();) {
			DataSource ds = (DataSource) iter.next();
			if (ds.getId().equals(id)) {
				return ds;
			}
		}
		return null;
	}

	private DataSources getDataSources(File source) throws JAXBException {
		// A new context is built on each call; getExistingMode and the generate paths each call
		// this once.
		JAXBContext jaxbContext = JAXBContext.newInstance(JAXB_CONTEXT);
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		return (DataSources) unmarshaller.unmarshal(source);
	}

	/**
	 * Opening the stream truncates the target before marshalling starts; on any failure this
	 * prints a message and returns false.
	 */
	private boolean writeNewDataSourceFile(DataSources dataSources) {
		File newFile = getDataSourceXML();
		
		try {
			// This local stream shadows the out field inside the try block only.
			FileOutputStream out = new FileOutputStream(newFile);
			try {
			
			JAXBContext jaxbContext = JAXBContext.newInstance(JAXB_CONTEXT);
			Marshaller marshaller = jaxbContext.createMarshaller();
			
			//Need to set the property which specifies that the output also
			//be "indented" for readability
			marshaller.setProperty("jaxb.formatted.output", new Boolean(true));
			//Need to set the property which specifies the xml schema location
			marshaller.setProperty("jaxb.noNamespaceSchemaLocation", "schema/entity_datasource.xsd");
			//Use the Marshaller object to go from object representation to xml
			marshaller.marshal(dataSources, out);
			} finally {
				// Closes the stream even when marshalling throws; the exception then reaches the
				// catch below.
				out.close();
			}
			
			return true;
		} catch (Exception e) {
			// The stream variable is out of scope here, so out is again the console writer.
			out.println("Error writing " + newFile.getName());
			out.flush();
			return false;
		}
		
	}

	private File getDataSourceExamplesDir() {
		// Resolves to config/examples/datasource under the install directory.
		return new File(configPath, "examples" + File.separator + "datasource");
	}
	
	private File getDataSourceXML() {
		File dataSourceXML = null;

		// Default target; a non-null system property path replaces it, and the result serves
		// reading, backup and writing alike.
		dataSourceXML = new File(configPath, "entity_datasource.xml");

		String dataSourceFileName = System.getProperty("entity_datasource.definition.file");

		if (dataSourceFileName != null) {
			dataSourceXML = new File(dataSourceFileName);
		}
		
		return dataSourceXML;
	}

	/**
	 * Creates datasource_config under config if needed, then a subfolder named by the current date
	 * and time. mkdir returns false when the folder already exists or cannot be made, and either
	 * failure returns false.
	 */
	private boolean backupFiles() {
		File configDir = new File(configPath);
		File backupDir = new File(configDir, "datasource_config");
		
		if (!backupDir.exists()) {
			if (!backupDir.mkdir()) {
				return false;
			}
		}
		
		boolean ret = true;
		
		//Create a timestamped directory in the backup dir
		//to hold the backed up files
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		String dirName = df.format(new Date());
		
		//replace ',', ':' and '/' in the timestamp with '_'
		dirName = dirName.replace(',', '_');
		dirName = dirName.replace(':', '_');
		dirName = dirName.replace('/', '_');
		
		File newBackupDir = new File(backupDir, dirName);
		
		if(!newBackupDir.mkdir()) {
			return false;
		}
		
		File sourceFile = getDataSourceXML();
		// A missing source file is not an error: ret stays true and the empty backup folder
		// remains.
		if (sourceFile.exists()) {
			ret = backupFile(sourceFile, newBackupDir);
		}
		
		return ret;
	}
	
	/**
	 * Copies the file's text into destDir under the same name; an I/O error prints the path and
	 * returns false.
	 */
	private boolean backupFile(File source, File destDir) {
		try {
			String sourceData = readFile(source);
			File destFile = new File(destDir, source.getName());
			writeFile(destFile, sourceData);
			return true;
		} catch (IOException ioe) {
			out.println("Cannot backup " + source.getPath());
			out.flush();
			return false;
		}
	}
	
	private String readFile(File file) throws IOException {
		// The buffer is sized from the file's byte length; the loop stops when it is full or read
		// returns -1, and only the characters read are kept.
		char[] fileContent = new char[(int)file.length()];
		FileReader reader = new FileReader(file);
		int length = 0;
		int count;
		while (length < fileContent.length && (count = reader.read(fileContent, length, fileContent.length - length)) > 0) {
			length += count;
		}
		reader.close();
		return new String(fileContent, 0, length);
	}
	
	private void writeFile(File file, String data) throws IOException {
		// Writes with the platform default charset, the same one FileReader used in readFile.
		FileWriter writer = new FileWriter(file);
		writer.write(data);
		writer.close();
	}
}
