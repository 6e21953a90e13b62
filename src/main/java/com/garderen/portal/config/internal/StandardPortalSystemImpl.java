/*
 * Builds the portal's system-wide properties at startup. init picks the custom file name, layers
 * the default portalserver.properties and the custom file over the JVM system properties, and
 * expands ${name} references leniently. It then starts the encryption bootstrap, merges in the
 * encrypted properties, expands again strictly, and copies changed values back into System
 * properties. setPortalEnvironment must be called before init. setProperty and getProperties rely
 * on the fields that init fills in.
 */
package com.garderen.portal.config.internal;

import com.ixrotia.crypto.internal.EncryptionBootstrap;
import com.garderen.portal.config.external.ExternalPortalEnvironment;
import com.garderen.portal.config.external.ExternalPortalSystem;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.naming.NamingException;

public class StandardPortalSystemImpl implements ExternalPortalSystem {
    private File customPropertyFile;

    /**
     * True when the custom file name is missing or empty, or is exactly "properties.txt".
     */
    private boolean defaultCustomPropertyFileInUse = false;

    /**
     * Assigned only at the end of init, so setProperty needs init to have completed first.
     */
    private Properties internalSystemProperties;

    private Properties systemProperties;

    private ExternalPortalEnvironment environment;

    public File getCustomPropertyFile() {
        return customPropertyFile;
    }

    public boolean isDefaultCustomPropertyFileInUse() {
        return defaultCustomPropertyFileInUse;
    }

    /**
     * Writes both to the portal set and to the JVM system properties, so later System.getProperty
     * calls see the new value too.
     */
    public void setProperty(String key, String value) {
        internalSystemProperties.setProperty(key, value);
        System.setProperty(key, value);
    }

    public Properties getProperties() {
        return systemProperties;
    }

    public void setPortalEnvironment(ExternalPortalEnvironment environment) {
        this.environment = environment;
    }

    public void init() throws NamingException {
        loadContentTypeTable(environment);
        String customFilename = System.getProperty("com.garderen.portal.config.custom");
        if (StringUtils.isEmpty(customFilename) || customFilename.equals("properties.txt")) {
            customPropertyFile = new File(environment.getConfigDir(), "properties.txt");
            defaultCustomPropertyFileInUse = true;
        } else {
            customPropertyFile = new File(environment.getConfigDir(), customFilename);
        }
        // The JVM system properties become the bottom layer of the lookup chain, so file values
        // override them and unset names fall through to them.
        Properties props = readProperties(System.getProperties(), environment, customPropertyFile);
        // First pass resolves ${...} from file and system values so the encryption bootstrap gets
        // expanded values. Unknown names are left for the second pass.
        expandAll(props, false);
        try {
            // Any Throwable, Errors included, is wrapped in a NamingException with the root cause
            // kept, so callers of init see one failure type.
            EncryptionBootstrap.initializeEncryptionSystem(props, environment);
        } catch (Throwable t) {
            NamingException ne = new NamingException("Failure during encryption system initialization (" + t.toString() + ").");
            ne.setRootCause(t);
            throw ne;
        }
        Properties encryptedProps = loadEncryptedProperties(props, environment);
        Enumeration encryptedNames = encryptedProps.propertyNames();
        while (encryptedNames.hasMoreElements()) {
            String name = (String) encryptedNames.nextElement();
            // Encrypted values are copied in as top-level entries, replacing any same-named value
            // from the files or system properties.
            props.setProperty(name, encryptedProps.getProperty(name));
        }
        // The strict pass replaces every reference still unknown after the merge with an empty
        // string and logs a warning.
        expandAll(props, true);
        // Go back and set all the new properties so they take affect system-wide.
        Enumeration propNames = props.propertyNames();
        while (propNames.hasMoreElements()) {
            String name = (String) propNames.nextElement();
            String value = props.getProperty(name);
            // Only values that differ are pushed to System. For example, a system property holding
            // "${x}" that expansion turned into "/opt" is written back, while untouched system
            // values are skipped.
            if (!value.equals(System.getProperty(name))) {
                System.setProperty(name, value);
            }
        }
        internalSystemProperties = props;
        systemProperties = new UnmodifiableProperties(props);
    }

    private static void log(String message) {
        System.out.println(new Date().toString() + ": " + message);
    }

    /**
     * Runs only when content.types.user.table is unset or blank. A "/" file separator selects the
     * unix table and anything else selects the win32 table. The property is set to that path even
     * when the file does not exist; in that case only a message is printed.
     */
    private static void loadContentTypeTable(ExternalPortalEnvironment environment) {
        String mimeProp = System.getProperty("content.types.user.table");
        if (StringUtils.isEmptyIgnoreWhitespace(mimeProp)) {
            File mimeTypesFile;
            if (System.getProperty("file.separator").equals("/")) {
                mimeTypesFile = new File(environment.getSystemDir(), "content-types-unix.properties");
            } else {
                mimeTypesFile = new File(environment.getSystemDir(), "content-types-win32.properties");
            }
            if (!mimeTypesFile.exists()) {
                System.out.println("Did not find Vignette's mime table, loading standard Java table.");
            }
            System.setProperty("content.types.user.table", mimeTypesFile.getAbsolutePath());
        }
    }

    private static Properties loadEncryptedProperties(Properties defaults, ExternalPortalEnvironment environment) throws NamingException {
        return EncryptedPropertiesManager.getProperties(defaults, environment);
    }

    private static void loadPropertiesFromFile(Properties propTarget, File sourceFile) throws IOException {
        // The stream is closed in the finally block even when load fails partway through.
        FileInputStream in = new FileInputStream(sourceFile);
        try {
            propTarget.load(in);
        } finally {
            in.close();
        }
    }

    /**
     * Each file is loaded into a new Properties whose defaults are the previous layer, so lookups
     * check custom, then default, then system. For example, system a=1 with default-file a=2 and
     * no a in the custom file gives getProperty("a") = "2". Both files must exist, and a missing
     * or unreadable file raises a NamingException.
     */
    static Properties readProperties(Properties defaults, ExternalPortalEnvironment environment, File customPropFile) throws NamingException {
        Properties props = defaults;
        File defaultPropFile = new File(environment.getSystemDir(), "portalserver.properties");
        if (defaultPropFile.exists()) {
            log("Loading default properties from: " + defaultPropFile.getAbsolutePath());
            try {
                Properties tempProps = new Properties(props);
                loadPropertiesFromFile(tempProps, defaultPropFile);
                props = tempProps;
            } catch (IOException e) {
                NamingException ne = new NamingException("Error during read of default properties file '" + defaultPropFile.getAbsolutePath()
                        + "'.  Defaulting to system properties.");
                ne.setRootCause(e);
                throw ne;
            }
            if (customPropFile.exists()) {
                log("Loading custom properties from: " + customPropFile.getAbsolutePath());
                try {
                    Properties tempProps = new Properties(props);
                    loadPropertiesFromFile(tempProps, customPropFile);
                    props = tempProps;
                } catch (IOException e) {
                    NamingException ne = new NamingException("Error during read of custom properties file '" + customPropFile.getAbsolutePath() + "'.  Defaulting to non-custom properties.");
                    ne.setRootCause(e);
                    throw ne;
                }
            } else {
                throw new NamingException("Custom properties file \"" + customPropFile.getAbsolutePath() + "\" does not exist.");
            }
        } else {
            throw new NamingException("Default properties file \"" + defaultPropFile.getAbsolutePath() + "\" does not exist.");
        }
        return props;
    }

    private static void expandAll(Properties props, boolean mustResolve) {
        // propertyNames also includes keys from the default layers. Expanding them stores the
        // result as a top-level entry, which then hides the layered value.
        Enumeration enumeration = props.propertyNames();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            expandProperty(key, props, mustResolve);
        }
    }

    /**
     * Replaces each ${name} from left to right with the value of name, expanded first. Example:
     * a="${b}/x", b="/opt" gives a="/opt/x". A name that is unknown, or that refers back to a
     * property being expanded, becomes "" when mustResolve is set and is left as it is otherwise.
     */
    private static void expandProperty(String key, Properties allProperties, boolean mustResolve) {
        expandProperty(key, allProperties, mustResolve, new HashSet());
    }

    /**
     * inProgress holds the keys on the current recursion path. For example, with a="${b}" and
     * b="${a}", expanding a recurses into b, finds a in progress, and in the lenient pass leaves
     * both values as they were.
     */
    private static void expandProperty(String key, Properties allProperties, boolean mustResolve, Set inProgress) {
        String collapsedValue = allProperties.getProperty(key);
        // If nothing needs replacing, just return.
        int startVariableIndex = collapsedValue.indexOf("${");
        // Only a "}" after the "${" counts. If there is no "${", the search starts from the
        // beginning, but the check below still returns.
        int endVariableIndex = collapsedValue.indexOf("}", startVariableIndex);
        if ((startVariableIndex == -1) || (endVariableIndex == -1)) {
            return;
        }
        // The key is marked before any recursion so that a self-reference is detected. It is
        // unmarked at the end so that sibling references can expand it again.
        inProgress.add(key);
        while ((startVariableIndex != -1) && (endVariableIndex != -1)) {
            // Grab the variable name and the new value to replace the variable with.
            String variable = collapsedValue.substring(startVariableIndex + 2, endVariableIndex);
            String replaceValue = null;
            if (!inProgress.contains(variable) && allProperties.getProperty(variable) != null) {
                expandProperty(variable, allProperties, mustResolve, inProgress);
                replaceValue = allProperties.getProperty(variable);
            } else if (mustResolve) {
                log("WARNING: Failure to find property '" + variable + "' to insert into property '" + key + "'.");
                replaceValue = "";
            }
            if (replaceValue == null) {
                // An unresolved reference stays in the text, and the search resumes after its
                // closing brace.
                startVariableIndex = endVariableIndex + 1;
            } else {
                // Replace, and go on after the inserted value, which is already expanded.
                collapsedValue = collapsedValue.substring(0, startVariableIndex) + replaceValue + collapsedValue.substring(endVariableIndex + 1);
                // For example, "${b}/x${c}" with b="/opt" becomes "/opt/x${c}", and the start
                // moves from 0 to 4, so the next search finds ${c} at index 6.
                startVariableIndex += replaceValue.length();
            }
            startVariableIndex = collapsedValue.indexOf("${", startVariableIndex);
            endVariableIndex = collapsedValue.indexOf("}", startVariableIndex);
        }
        inProgress.remove(key);
        // The expanded value is stored back into the set, so later lookups and recursive callers
        // get the resolved text.
        allProperties.setProperty(key, collapsedValue);
    }
}
