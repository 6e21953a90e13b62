/*
 * Command-line check of the JNDI/LDAP user-manager configuration, with extra timing and load tests
 * that are turned on by flags. main turns the arguments into static flags, and some flags also set
 * system properties or JNDIDictionary fields, so parsing must finish before runTest starts.
 * runTest then loads the properties, checks the configuration files, the context pool, the schema
 * maps and how the authenticator realms match the user-manager realms. It runs sample LDAP
 * searches and, if a context was obtained, the flagged UserManager and UserGroupManager tests. All
 * state is static: every failed check clears the shared success flag, and println prints nothing
 * in diagnostic mode.
 */
package com.ixrotia.users.jndiusermanager.tools;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authentication.PropertyDescriptorNotFoundException;
import com.ixrotia.authentication.Realm;
import com.ixrotia.common.Props;
import com.ixrotia.common.StringUtils;
import com.ixrotia.jndi.ContextFactory;
import com.ixrotia.jndi.ContextPool;
import com.ixrotia.jndi.ContextPoolManager;
import com.ixrotia.jndi.JNDIUtils;
import com.ixrotia.jndi.TimeoutException;
import com.ixrotia.metastore.tools.ImportExportUtils;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.UserSet;
import com.ixrotia.users.jndiusermanager.JNDIDictionary;
import com.ixrotia.users.jndiusermanager.JNDIUser;
import com.ixrotia.users.jndiusermanager.JNDIUserGroup;
import com.ixrotia.users.jndiusermanager.JNDIUserGroupManager;
import com.garderen.portal.log.LogConfiguration;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.PrintWriter;
import java.security.Principal;
import java.security.acl.Group;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class JNDITest {

    private static final LogWrapper LOG;
    /**
     * Set in the static initializer to wrap System.out. Every line of output goes through println,
     * which flushes after each line.
     */
    private static PrintWriter out = null;
    /**
     * Starts true, and every failing check sets it to false. Nothing in the class sets it back to
     * true, so runTest returns the combined result of all checks.
     */
    private static boolean success = true;
    /**
     * Copied from runTest's argument. When true, println prints nothing and runTest does not call
     * startVAP, so the caller must already have loaded the properties.
     */
    private static boolean diag = false;
    private static boolean debug = false;
    private static boolean help = false;
    private static boolean internal = false;
    /**
     * Hides the property, context-pool, schema, authenticator and LDAP-object sections and the
     * final verdict. The speed test and the internal tests still run.
     */
    private static boolean skip = false;
    /**
     * Set by -t and by -a. runTest then times the user and group searches and each next() call.
     */
    private static boolean testSpeed = false;
    private static boolean testLoadAllGroups = false;
    private static boolean testLoadGroupByName = false;
    private static boolean testLoadUserIDs = false;
    private static boolean testThreadLoadAllGroups = false;
    private static boolean testLdapGroupFactory = false;
    private static boolean testGetNumUsers = false;
    private static boolean testGetAllUsers = false;
    private static boolean testRetrieveUsersByMultipleGroupMembership = false;
    /**
     * Separator for the group list given to -retrieve_users_by_multiple_group_membership. It is
     * also printed in the internal help.
     */
    private static String GROUP_TOKEN = ":";
    /**
     * The argument that follows -load_group_by_name.
     */
    private static String groupName;
    private static String groupsStr;
    /**
     * Group names that getGroups split out of groupsStr.
     * testRetrieveUsersByMultipleGroupMembership turns them into group IDs.
     */
    private static Collection groupsList;
    private static boolean testGetGroupIDs = false;
    private static boolean testGetUserFromUserName = false;
    /**
     * Shared by -get_group_ids and -get_user_from_name. If both appear, the value after the later
     * flag on the command line is kept.
     */
    private static String userStr;
    private static boolean testUsersSync = false;
    private static boolean testGroupsSync = false;
    /**
     * Set when usergroupmanager.default.type contains "SQL". It turns off the group schema-map
     * check and the LDAP group-context searches.
     */
    private static boolean isSQLUserGroupManager = false;
    private static final String JNDITEST = "JNDITest";
    private static final String ERROR = "--> ERROR: ";
    private static final String FATAL = "--> FATAL: ";
    private static final String WARNING = "--> WARNING: ";
    private static final String NOT_FOUND = "not found";
    private static final String INTERNAL_USE_ONLY = "INTERNAL USE ONLY, NOT SUPPORTED";
    /**
     * Flag names. main and printInternalHelp compare or print the same strings as literals,
     * case-insensitively in main.
     */
    private static final String TEST_FLAG = "-t";
    private static final String DEBUG_FLAG = "-d";
    private static final String DEBUG_LONG_FLAG = "-debug";
    private static final String ALL_FLAG = "-a";
    private static final String ALL_LONG_FLAG = "-all";
    private static final String HELP_FLAG = "-h";
    private static final String HELP2_FLAG = "-?";
    private static final String HELP_LONG_FLAG = "-help";
    private static final String INTERNAL_FLAG = "-internal";
    private static final String SKIP_FLAG = "-skip";
    private static final String LOAD_ALL_GROUPS_FLAG = "-load_all_groups";
    private static final String LOAD_GROUP_BY_NAME_FLAG = "-load_group_by_name";
    private static final String LOAD_USER_IDS_FLAG = "-load_user_ids";
    private static final String THREAD_LOAD_ALL_GROUPS_FLAG = "-thread_load_all_groups";
    private static final String LDAP_GROUP_FACTORY_FLAG = "-ldap_group_factory";
    private static final String GET_NUM_USERS_FLAG = "-get_num_users";
    private static final String GET_ALL_USERS_FLAG = "-get_all_users";
    private static final String RETRIEVE_USERS_BY_MULTIPLE_GROUP_MEMBERSHIP_FLAG = "-retrieve_users_by_multiple_group_membership";
    private static final String GET_GROUP_IDS_FLAG = "-get_group_ids";
    private static final String GET_USER_FROM_USER_NAME_FLAG = "-get_user_from_name";
    private static final String USERS_SYNC_FLAG = "-users_sync";
    private static final String GROUPS_SYNC_FLAG = "-groups_sync";
    private static final String SYNC_ALL_FLAG = "-sync_all";
    /**
     * Both managers are set in runTest only after a context was obtained. The test methods and
     * ReloadThread read them from there.
     */
    private static UserGroupManager userGroupManager;
    private static UserManager userManager;

    /**
     * Worker for -thread_load_all_groups. Each thread reloads every group on the shared manager,
     * then prints the group count and the elapsed milliseconds, labelled with its index.
     */
    private static class ReloadThread extends Thread {

        int index;

        ReloadThread(int idx) {
            index = idx;
        }

        public void run() {
            println((new StringBuffer("=== Reload # ")).append(index).toString());
            long start = System.currentTimeMillis();
            ((JNDIUserGroupManager) userGroupManager).reloadAllGroups();
            int num = userGroupManager.getNumGroups();
            long end = System.currentTimeMillis() - start;
            println((new StringBuffer("=== Reload # ")).append(index).append(" total number of groups is ").append(num).append(", took ").append(end).append(" ms").toString());
        }
    }


    /**
     * Filled in lazily by the static initializer through classForName.
     */
    static Class jnditestClass;

    /**
     * Parses every argument before doing anything, so flag order does not matter, except for the
     * shared userStr. Help wins over internal help, and either one stops the tests from running.
     */
    public static void main(String argsArray[]) {
        println("");
        println("JNDITest");
        println("");
        // The array is copied into a List so that flags taking a value can read args.get(x + 1).
        List args = new ArrayList(Arrays.asList(argsArray));
        // A value read by a flag is visited again on the next pass. It is ignored unless it starts
        // with "-", in which case it is also reported as an unsupported option.
        for (int x = 0; x < args.size(); x++) {
            String param = (String) args.get(x);
            if (param.equalsIgnoreCase("-h") || param.equalsIgnoreCase("-?") || param.equalsIgnoreCase("-help")) {
                help = true;
                continue;
            }
            if (param.equalsIgnoreCase("-internal")) {
                internal = true;
                continue;
            }
            if (param.equalsIgnoreCase("-d") || param.equalsIgnoreCase("-debug")) {
                debug = true;
                continue;
            }
            if (param.equalsIgnoreCase("-t")) {
                testSpeed = true;
                continue;
            }
            if (param.equalsIgnoreCase("-a") || param.equalsIgnoreCase("-all")) {
                testSpeed = true;
                debug = true;
                continue;
            }
            if (param.equalsIgnoreCase("-skip")) {
                skip = true;
                continue;
            }
            if (param.equalsIgnoreCase("-load_all_groups")) {
                println((new StringBuffer(String.valueOf(param))).append(" ").append("INTERNAL USE ONLY, NOT SUPPORTED").toString());
                testLoadAllGroups = true;
                continue;
            }
            if (param.equalsIgnoreCase("-load_group_by_name")) {
                println((new StringBuffer(String.valueOf(param))).append(" ").append("INTERNAL USE ONLY, NOT SUPPORTED").toString());
                testLoadGroupByName = true;
                // A value must follow this flag. If the flag is last, ArrayList.get throws
                // IndexOutOfBoundsException and parsing stops.
                groupName = (String) args.get(x + 1);
                continue;
            }
            if (param.equalsIgnoreCase("-load_user_ids")) {
                println((new StringBuffer(String.valueOf(param))).append(" ").append("INTERNAL USE ONLY, NOT SUPPORTED").toString());
                testLoadUserIDs = true;
                // Set here, before runTest, so the group loads in later tests see it. With "true",
                // testGroups also stops limiting which attributes are returned.
                JNDIDictionary.groupIDStartup = "true";
                continue;
            }
            if (param.equalsIgnoreCase("-thread_load_all_groups")) {
                println((new StringBuffer(String.valueOf(param))).append(" ").append("INTERNAL USE ONLY, NOT SUPPORTED").toString());
                testThreadLoadAllGroups = true;
                continue;
            }
            if (param.equalsIgnoreCase("-ldap_group_factory")) {
                println((new StringBuffer(String.valueOf(param))).append(" ").append("INTERNAL USE ONLY, NOT SUPPORTED").toString());
                // Points the JNDI state and object factories at the LDAP group factory. This lets
                // the lookups in testLdapGroupFactory return objects that can be cast to
                // java.security.acl.Group.
                System.setProperty("java.naming.factory.state", "com.sun.jndi.ldap.obj.LdapGroupFactory");
                System.setProperty("java.naming.factory.object", "com.sun.jndi.ldap.obj.LdapGroupFactory");
                testLdapGroupFactory = true;
                continue;
            }
            if (param.equalsIgnoreCase("-get_all_users")) {
                println((new StringBuffer(String.valueOf(param))).append(" ").append("INTERNAL USE ONLY, NOT SUPPORTED").toString());
                testGetAllUsers = true;
                continue;
            }
            if (param.equalsIgnoreCase("-get_num_users")) {
                println((new StringBuffer(String.valueOf(param))).append(" ").append("INTERNAL USE ONLY, NOT SUPPORTED").toString());
                testGetNumUsers = true;
                continue;
            }
            if (param.equalsIgnoreCase("-retrieve_users_by_multiple_group_membership")) {
                println((new StringBuffer(String.valueOf(param))).append(" ").append("INTERNAL USE ONLY, NOT SUPPORTED").toString());
                testRetrieveUsersByMultipleGroupMembership = true;
                groupsStr = (String) args.get(x + 1);
                // The group list is split as soon as it is read. With "a::b", StringTokenizer
                // drops the empty token and gives [a, b].
                groupsList = getGroups(groupsStr);
                continue;
            }
            if (param.equalsIgnoreCase("-get_group_ids")) {
                println((new StringBuffer(String.valueOf(param))).append(" ").append("INTERNAL USE ONLY, NOT SUPPORTED").toString());
                testGetGroupIDs = true;
                userStr = (String) args.get(x + 1);
                continue;
            }
            if (param.equalsIgnoreCase("-get_user_from_name")) {
                println((new StringBuffer(String.valueOf(param))).append(" ").append("INTERNAL USE ONLY, NOT SUPPORTED").toString());
                testGetUserFromUserName = true;
                userStr = (String) args.get(x + 1);
                continue;
            }
            // From here on the branches are chained with else instead of continue. The
            // unsupported-option message is reached only when no known flag matched.
            if (param.equalsIgnoreCase("-users_sync")) {
                // The sync flags take effect only outside Full Mode. In Full Mode they only print
                // a notice and set no test flag.
                if (!JNDIDictionary.isFullMode()) {
                    println((new StringBuffer(String.valueOf(param))).append(" ").append("INTERNAL USE ONLY, NOT SUPPORTED").toString());
                    System.setProperty("jndi.user.synch.sql", "true");
                    testUsersSync = true;
                } else {
                    println((new StringBuffer(String.valueOf(param))).append(" will not work in Full Mode").toString());
                }
            } else
            if (param.equalsIgnoreCase("-groups_sync")) {
                if (!JNDIDictionary.isFullMode()) {
                    println((new StringBuffer(String.valueOf(param))).append(" ").append("INTERNAL USE ONLY, NOT SUPPORTED").toString());
                    System.setProperty("jndi.group.synch.sql", "true");
                    // Sets group-ID and parent-ID loading to "later" for the sync run.
                    // testGroupsSync then loads all groups after the system property has enabled
                    // group sync.
                    JNDIDictionary.groupIDStartup = "later";
                    JNDIDictionary.groupParentIDStartup = "later";
                    testGroupsSync = true;
                } else {
                    println((new StringBuffer(String.valueOf(param))).append(" will not work in Full Mode").toString());
                }
            } else
            if (param.equalsIgnoreCase("-sync_all")) {
                if (!JNDIDictionary.isFullMode()) {
                    println((new StringBuffer(String.valueOf(param))).append(" ").append("INTERNAL USE ONLY, NOT SUPPORTED").toString());
                    System.setProperty("jndi.user.synch.sql", "true");
                    System.setProperty("jndi.group.synch.sql", "true");
                    JNDIDictionary.groupIDStartup = "later";
                    JNDIDictionary.groupParentIDStartup = "later";
                    testUsersSync = true;
                    testGroupsSync = true;
                } else {
                    println((new StringBuffer(String.valueOf(param))).append(" will not work in Full Mode").toString());
                }
            } else
            if (param.startsWith("-")) {
                println((new StringBuffer(String.valueOf(param))).append(" option not supported, run ").append("-h").append(" for more information").toString());
            }
        }

        if (help) {
            printHelp();
        } else
        if (internal) {
            printInternalHelp();
        } else {
            println("");
            runTest(false);
        }
    }

    /**
     * Splits on GROUP_TOKEN and drops empty tokens. For example, "a:b" gives [a, b], and an empty
     * string gives an empty list.
     */
    private static Collection getGroups(String groupsStr) {
        Collection groups = new ArrayList();
        for (StringTokenizer st = new StringTokenizer(groupsStr, GROUP_TOKEN); st.hasMoreTokens(); groups.add(st.nextToken()));
        return groups;
    }

    private static void printHelp() {
        println("Usage: JNDITest [option]...");
        println("");
        println("= Validates JNDI/LDAP configuration files.");
        println("= Checks that context pool properties are correct and validates connection to the LDAP server.");
        println("");
        println(" no options \trun JNDITest");
        println(" -d\t\twill also print out extra information");
        println(" -t\t\twill also run some simple queries against the LDAP server");
        println(" -a\t\tall of above");
        println("");
    }

    private static void printInternalHelp() {
        println("INTERNAL USE ONLY, NOT SUPPORTED");
        println("");
        println("-load_all_groups");
        println("-load_group_by_name GROUPNAME");
        println("-load_user_ids works with other flags that load groups (i.e.-load_all_groups)");
        println("-thread_load_all_groups");
        println("-ldap_group_factory");
        println("-get_all_users");
        println("-get_num_users");
        println((new StringBuffer("-retrieve_users_by_multiple_group_membership GROUPNAME_1")).append(GROUP_TOKEN).append("GROUPNAME_2").append(GROUP_TOKEN).append("...").append(GROUP_TOKEN).append("GROUPNAME_N").toString());
        println("-get_group_ids USERNAME");
        println("-get_user_from_name USERNAME");
        println("-users_sync");
        println("-groups_sync");
        println("-sync_all");
        println("");
        println("INTERNAL USE ONLY, NOT SUPPORTED");
    }

    /**
     * Appends "\n" rather than the platform line separator, and flushes after every line so output
     * shows up at once. In diag mode nothing is written.
     */
    private static void println(String str) {
        if (!diag) {
            out.print((new StringBuffer(String.valueOf(str))).append("\n").toString());
            out.flush();
        }
    }

    /**
     * The dictionary statement for loading all groups, with no parameters. The speed test also
     * prints it.
     */
    private static String getGroupsQuery() {
        return JNDIDictionary.getStatement("loadAllGroups", null);
    }

    /**
     * Searches the whole subtree under the given group context. The caller only gets the
     * enumeration. On NamingException it returns null and clears success, so callers must check
     * for null before iterating.
     */
    private static NamingEnumeration testGroups(DirContext context, String domain) {
        NamingEnumeration enumeration = null;
        println((new StringBuffer("== Testing Groups Context (")).append(domain).append(")").toString());
        try {
            SearchControls controls = new SearchControls();
            // The whole subtree under the domain is searched.
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // Unless group-ID startup is "true", only the RDN attribute and four mapped group
            // attributes are requested. With "true", no list is set, so JNDI returns its default
            // attribute set.
            if (!JNDIDictionary.getGroupIDStartup().equals("true"))
                controls.setReturningAttributes(new String[] {
                    JNDIDictionary.getGroupRDNAttribute(), JNDIDictionary.getGroupAttribute("description"), JNDIDictionary.getGroupAttribute("portaluid"), JNDIDictionary.getGroupAttribute("portalowner"), JNDIDictionary.getGroupAttribute("portalcreateddate")
                });
            enumeration = JNDIUtils.search(context, domain, getGroupsQuery(), controls);
        }
        catch (NamingException e) {
            success = false;
            println((new StringBuffer("--> ERROR:  looking up (")).append(domain).append(") (").append(e.getMessage()).append(")").toString());
        }
        return enumeration;
    }

    /**
     * Built from the same lookup attribute that the realm check compares with the authenticator's
     * logon field.
     */
    private static String getUsersQuery() {
        return JNDIDictionary.getStatementForUsersByField(JNDIDictionary.getLookupAttribute(), "*", "=");
    }

    /**
     * Single-domain form, used once per user context by the LDAP-object check.
     */
    private static NamingEnumeration testUsers(DirContext context, String domain) {
        return testUsers(context, new String[] {
            domain
        });
    }

    /**
     * Joins the domains with ", ". For example, ["a", "b"] gives "a, b", and an empty array gives
     * "".
     */
    private static String toString(String domains[]) {
        String domain = "";
        for (int x = 0; x < domains.length; x++) {
            if (x != 0)
                domain = (new StringBuffer(String.valueOf(domain))).append(", ").toString();
            domain = (new StringBuffer(String.valueOf(domain))).append(domains[x]).toString();
        }

        return domain;
    }

    /**
     * Prints all domains as one label but searches them through JNDIUtils. On NamingException it
     * returns null and clears success.
     */
    private static NamingEnumeration testUsers(DirContext context, String domains[]) {
        NamingEnumeration enumeration = null;
        String domain = toString(domains);
        println((new StringBuffer("== Testing Users Context (")).append(domain).append(")").toString());
        try {
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String tmpDomains[];
            // When the dictionary checks realms by hand and there are several user contexts, one
            // search is made from the empty name, which is the context's own base, instead of one
            // per domain.
            if (JNDIDictionary.manuallyCheckRealm() && domains.length > 1)
                tmpDomains = new String[] {
                    ""
                };
            else
                tmpDomains = domains;
            enumeration = JNDIUtils.search(context, tmpDomains, getUsersQuery(), controls);
        }
        catch (NamingException e) {
            success = false;
            println((new StringBuffer("--> ERROR:  looking up (")).append(domain).append(") (").append(e.getMessage()).append(")").toString());
        }
        return enumeration;
    }

    private static DirContext getSslContext(Hashtable env) {
        return getSslContext(env, true);
    }

    /**
     * Tries to open an SSL context with the same environment. On CommunicationException it calls
     * itself once with retry false. Any later failure clears success and returns null.
     */
    private static DirContext getSslContext(Hashtable env, boolean retry) {
        DirContext sslContext = null;
        // These puts change the table passed in. The retry reuses that table, so it starts from
        // the URL already rewritten here.
        env.put("java.naming.security.protocol", "ssl");
        String oldConnectInfo = (String) env.get("java.naming.provider.url");
        // switch the provider URL from the plain LDAP port to the LDAPS port
        String newConnectInfo = StringUtils.replace(oldConnectInfo, "389", "636");
        env.put("java.naming.provider.url", newConnectInfo);

        // A null result makes sslContext.close() in runTest throw NullPointerException. runTest's
        // handler then reports that as a context error.
        try {
            ContextFactory cf = new ContextFactory(env);
            sslContext = (DirContext) cf.getNewContext();
        }
        catch (CommunicationException e) {
            if (retry) {
                println((new StringBuffer("--> WARNING: CommunicationException(")).append(e.getMessage()).append("), try again right away").toString());
                sslContext = getSslContext(env, false);
            } else {
                success = false;
                e.printStackTrace();
                println("--> ERROR: CommunicationException occurred twice, while getting an SSL context");
            }
        }
        catch (NamingException e) {
            success = false;
            println("--> ERROR: occurred while getting an SSL context");
        }
        return sslContext;
    }

    /**
     * True for any existing path, directories included. Callers check for null names before
     * calling.
     */
    private static boolean testFile(String fileName) {
        File file = new File(fileName);
        if (file.exists())
            return true;
        else
            return false;
    }

    /**
     * Reads the property that startVAP sets, so other code can tell it is running under this tool.
     */
    public static boolean isRunning() {
        return System.getProperty("JNDITest", "false").equals("true");
    }

    /**
     * Sets the property read by isRunning(), enables import/export and stops log echo so that only
     * this tool's output reaches the console, and loads the portal's properties into the system
     * properties that the tests read.
     */
    public static void startVAP() {
        System.setProperty("JNDITest", "true");
        ImportExportUtils.setImportExportEnabled();
        LogConfiguration.getInstance().setEcho(false);
        Props.load();
    }

    /**
     * Runs the checks in order: properties and files, context pool, schema maps, authenticator
     * realms, LDAP objects, the optional speed test, then the flagged internal tests. It returns
     * the combined success flag.
     */
    public static boolean runTest(boolean diagFlag) {
        DirContext context = null;
        ContextPool contextPool = null;
        diag = diagFlag;
        if (!diag)
            startVAP();
        if (!skip) {
            println("");
            println("= JNDI Properties");
        }
        // All three connection settings are read from system properties keyed by
        // "contextpool.<pool name>.", which Props.load filled in.
        String contextPoolName = JNDIDictionary.getContextpool();
        String providerURL = System.getProperty((new StringBuffer("contextpool.")).append(contextPoolName).append(".naming.provider.url").toString());
        String adminUser = System.getProperty((new StringBuffer("contextpool.")).append(contextPoolName).append(".naming.security.principal").toString());
        String adminPassword = System.getProperty((new StringBuffer("contextpool.")).append(contextPoolName).append(".naming.security.credentials").toString());
        String authFile = System.getProperty("authentication.default.configfile");
        String entityFile = System.getProperty("entity_management.definition.file");
        String userSchemaFile = System.getProperty("jndi.user.schema.map");
        String groupSchemaFile = System.getProperty("jndi.group.schema.map");
        String userManagerStr = System.getProperty("usermanager.default.type");
        String userGroupManagerStr = System.getProperty("usergroupmanager.default.type");
        if (!skip) {
            // Exactly one mode line is printed. If JNDI mode is not set at all, that counts as an
            // error.
            if (JNDIDictionary.isJNDIMode()) {
                if (JNDIDictionary.isReadOnlyMode())
                    println("  Read-Only Mode");
                else
                if (JNDIDictionary.isMappedMode())
                    println("  Mapped Mode");
                else
                if (JNDIDictionary.isFullMode())
                    println("  Full Mode");
            } else {
                success = false;
                println("--> ERROR: JNDI User Manager is not configured");
            }
            println((new StringBuffer("  User Manager = \"")).append(userManagerStr).append("\"").toString());
            println((new StringBuffer("  User Group Manager = \"")).append(userGroupManagerStr).append("\"").toString());
            println("");
            println((new StringBuffer("  Authenticator file = \"")).append(authFile).append("\"").toString());
            // A missing property and a missing file both clear success.
            if (authFile == null || !testFile(authFile)) {
                success = false;
                println((new StringBuffer("--> ERROR: Authenticator file \"")).append(authFile).append("\" doesn't exists !").toString());
            }
            println((new StringBuffer("  Entity file = \"")).append(entityFile).append("\"").toString());
            if (entityFile == null || !testFile(entityFile)) {
                success = false;
                println((new StringBuffer("--> ERROR: Entity file \"")).append(entityFile).append("\" doesn't exists !").toString());
            }
            println("");
            println((new StringBuffer("  Context Pool = \"")).append(contextPoolName).append("\"").toString());
            println((new StringBuffer("   LDAP URL = \"")).append(providerURL).append("\"").toString());
            try {
                String host = providerURL.substring(providerURL.indexOf(":") + 3, providerURL.lastIndexOf(":"));
                String port = providerURL.substring(providerURL.lastIndexOf(":") + 1, providerURL.lastIndexOf("/"));
                String baseDN = providerURL.substring(providerURL.lastIndexOf("/") + 1);
                println((new StringBuffer("   LDAP HOST = \"")).append(host).append("\"").toString());
                println((new StringBuffer("   LDAP PORT = \"")).append(port).append("\"").toString());
                println((new StringBuffer("   BASE DN = \"")).append(baseDN).append("\"").toString());
                println((new StringBuffer("   Admin DN = \"")).append(adminUser).append("\"").toString());
                println((new StringBuffer("   Admin Password = \"")).append(adminPassword).append("\"").toString());
            }
            catch (NullPointerException e) {
                success = false;
                println((new StringBuffer("--> ERROR")).append(": getting LDAP properties").toString());
            }
            catch (StringIndexOutOfBoundsException e) {
                // a URL without a port or a base DN is valid (see JNDIUser.validatePassword)
                println("--> WARNING: LDAP URL is not of the form ldap://host:port/baseDN");
            }
        }
        // usergroupmanager.default.type must be set. A null value throws NullPointerException
        // here, outside any handler.
        if (userGroupManagerStr.indexOf("SQL") != -1)
            isSQLUserGroupManager = true;
        // Everything below needs the earlier checks to have passed. Without a context, the
        // internal tests after this block are skipped as well.
        if (success == true) {
            if (!skip) {
                println("");
                println("= Testing JNDI Context Pool");
            }
            contextPool = ContextPoolManager.getPool(contextPoolName);
            try {
                // The context from the pool is held until the end of runTest and handed back there
                // on every path that got one.
                context = (DirContext) contextPool.getContext();
                if (!skip) {
                    Hashtable env = context.getEnvironment();
                    Enumeration keys = env.keys();
                    Object key;
                    Object value;
                    // Prints the context environment by walking keys() and elements() side by
                    // side, pairing them by position.
                    for (Enumeration values = env.elements(); keys.hasMoreElements(); println((new StringBuffer("   ")).append(key.toString()).append(" = \"").append(value.toString()).append("\"").toString())) {
                        key = keys.nextElement();
                        value = values.nextElement();
                    }

                    // Only when JNDIDictionary.isMicrosoftAD() is true and the mode is not
                    // read-only. It checks that an SSL connection opens, and reports the byte
                    // order used for unicodePwd.
                    if (JNDIDictionary.isMicrosoftAD() && !JNDIDictionary.isReadOnlyMode()) {
                        println("= Testing SSL Context");
                        DirContext sslContext = getSslContext(env);
                        sslContext.close();
                        String unicodeEncoding = System.getProperty("sun.io.unicode.encoding", "UnicodeLittle");
                        String jndiUnicodeEncoding = System.getProperty("jndi.unicode.encoding", "little");

                        // Big endian is chosen when either property asks for it. Both defaults
                        // give little endian.
                        if (unicodeEncoding.equals("UnicodeBig") || jndiUnicodeEncoding.equals("big"))
                            println("  will encode unicodePwd in Big Endian");
                        else
                            println("  will encode unicodePwd in Little Endian");
                    }
                }
            }
            catch (NullPointerException e) {
                success = false;
                println((new StringBuffer("--> ERROR")).append(": getting context, check contextpool properties (LDAP host might be wrong)").toString());
            }
            catch (NamingException e) {
                success = false;
                println((new StringBuffer("--> ERROR")).append(": getting context, check contextpool properties").toString());
            }
            catch (TimeoutException e) {
                success = false;
                println((new StringBuffer("--> ERROR")).append(": timeout getting context").toString());
            }
            if (!skip) {
                println("");
                println("= Testing Schema Maps");
                String epiConfigPath = System.getProperty("vignette.config.path");
                println((new StringBuffer("== User Schema Map file = ")).append(userSchemaFile).append("\"").toString());
                // Schema map names are resolved against the config-path system property. A null
                // path becomes the text "null", so the file is not found.
                if (!testFile((new StringBuffer(String.valueOf(epiConfigPath))).append("/").append(userSchemaFile).toString())) {
                    success = false;
                    println((new StringBuffer("--> ERROR: User Schema Map file \"")).append(userSchemaFile).append("\" doesn't exist !").toString());
                }
                // A missing uid mapping is taken to mean the user map did not load correctly.
                if (JNDIDictionary.getUserAttribute("uid") == null) {
                    success = false;
                    println((new StringBuffer("--> ERROR: User Schema Map file \"")).append(userSchemaFile).append("\" has some errors !").toString());
                }
                if (debug) {
                    println((new StringBuffer("   Attribute domain mapped to ")).append(JNDIDictionary.getUserAttribute("domain")).toString());
                    println((new StringBuffer("   Attribute language mapped to ")).append(JNDIDictionary.getUserAttribute("language")).toString());
                    println((new StringBuffer("   Attribute timezone mapped to ")).append(JNDIDictionary.getUserAttribute("timezone")).toString());
                    println((new StringBuffer("   Attribute uid mapped to ")).append(JNDIDictionary.getUserAttribute("uid")).toString());
                    println((new StringBuffer("   Attribute uniqueid mapped to ")).append(JNDIDictionary.getUserAttribute("uniqueid")).toString());
                    println((new StringBuffer("   Attribute userpassword mapped to ")).append(JNDIDictionary.getUserAttribute("userpassword")).toString());
                }
                if (!isSQLUserGroupManager) {
                    println((new StringBuffer("== Group Schema Map file = ")).append(groupSchemaFile).append("\"").toString());
                    if (!testFile((new StringBuffer(String.valueOf(epiConfigPath))).append("/").append(groupSchemaFile).toString())) {
                        success = false;
                        println((new StringBuffer("--> ERROR: Group Schema Map file \"")).append(groupSchemaFile).append("\" doesn't exist !").toString());
                    }
                    if (JNDIDictionary.getGroupAttribute("cn") == null) {
                        success = false;
                        println((new StringBuffer("--> ERROR: Group Schema Map file \"")).append(groupSchemaFile).append("\" has some errors !").toString());
                    }
                    if (debug)
                        println((new StringBuffer("   Attribute cn mapped to ")).append(JNDIDictionary.getGroupAttribute("cn")).toString());
                }
                String userContexts[] = JNDIDictionary.getUserContexts();
                println("");
                println("= Testing Authenticator");
                AuthenticationManager auth = AuthenticationManager.getDefaultAuthenticationManager();
                if (auth != null) {
                    println((new StringBuffer("== Found Authenticator \"")).append(auth.getName()).append("\"").toString());
                    // Maps each authenticator realm ID to its user.context value, or to "not
                    // found". The two-way realm check below uses it.
                    Hashtable authRealms = new Hashtable();
                    Iterator ri = auth.getRealms().iterator();
                    // Walks realms and realm holders together, pairing them by position, and stops
                    // when the realms run out.
                    for (Iterator rhi = auth.getRealmHolders().iterator(); ri.hasNext();) {
                        Realm realm = (Realm) ri.next();
                        com.ixrotia.authentication.AuthenticationManager.RealmHolder realmh = (com.ixrotia.authentication.AuthenticationManager.RealmHolder) rhi.next();
                        com.ixrotia.authentication.AuthenticationManager.AuthenticatorHolder authHolder = realmh.getAuthenticatorHolder();
                        String realmID = realm.getID();
                        println((new StringBuffer("== Testing JNDI Authenticator Realm \"")).append(realmID).append("\"").toString());
                        boolean uc_found = true;
                        String uc = "not found";
                        // If reading the property throws, uc keeps "not found", so the finally
                        // block does not warn a second time. Only a null return gives the second
                        // warning. Either way the realm is recorded.
                        try {
                            uc = authHolder.getProps().getProperty("user.context");
                        }
                        catch (Exception e) {
                            uc_found = false;
                            println("--> WARNING: missing property \"user.context\", this might be ok if you are using SSO for authentication");
                        }
                        finally {
                            if (uc == null) {
                                uc = "not found";
                                uc_found = false;
                                println("--> WARNING: missing property \"user.context\", this might be ok if you are using NT for authentication");
                            }
                            authRealms.put(realmID, uc);
                        }
                        // Only realms with a user.context get compared with the dictionary's RDN
                        // and lookup attributes. The comparison ignores case.
                        if (uc_found) {
                            try {
                                String authLogon = realm.getAccountTypeDescriptor().getPropertyByID("logon").getDataSourceField();
                                String authRdn = realm.getAccountTypeDescriptor().getPropertyByID("rdn").getDataSourceField();
                                String rdn = JNDIDictionary.getRDNAttribute();
                                String logon = JNDIDictionary.getLookupAttribute();
                                if (!realm.isSameDataSourceAsUserManager()) {
                                    success = false;
                                    println("--> ERROR: property samedatasourceasusermgr=\"true\" should be set");
                                }
                                if (!authRdn.equalsIgnoreCase(rdn)) {
                                    success = false;
                                    println((new StringBuffer("--> ERROR: RDN property different in properties.txt(")).append(rdn).append(") and \n   ").append(authFile).append("(").append(authRdn).append(")").toString());
                                }
                                if (!authLogon.equalsIgnoreCase(logon)) {
                                    success = false;
                                    println((new StringBuffer("--> ERROR: LOGON property different in properties.txt(")).append(logon).append(") and \n   ").append(authFile).append("(").append(authLogon).append(")").toString());
                                }
                            }
                            catch (PropertyDescriptorNotFoundException e) {
                                success = false;
                                println((new StringBuffer("--> FATAL")).append(": property not found").toString());
                            }
                            catch (Exception e) {
                                success = false;
                                println((new StringBuffer("--> FATAL: exception ")).append(e.getMessage()).toString());
                            }
                        }
                    }
                    println("");
                    Vector umRealms = new Vector();
                    // Each user context must map to a realm the authenticator knows. The realm IDs
                    // are kept for the reverse check.
                    for (int idx = 0; idx < userContexts.length; idx++) {
                        String umRealm = JNDIDictionary.getRealmID(userContexts[idx]);
                        println((new StringBuffer("= Testing JNDI UserManager Realm \"")).append(umRealm).append("\"").toString());
                        if (!authRealms.containsKey(umRealm)) {
                            success = false;
                            println((new StringBuffer("--> ERROR: UserManager realm(")).append(umRealm).append(") not in Authenticator realms").toString());
                        }
                        umRealms.add(umRealm);
                    }

                    String authUc;
                    // Each authenticator realm must also be a user-manager realm. When both know
                    // the realm, their user contexts must match, ignoring case, unless the
                    // authenticator had none.
                    for (Enumeration authK = authRealms.keys(); authK.hasMoreElements();) {
                        String authRealm = (String) authK.nextElement();
                        authUc = (String) authRealms.get(authRealm);
                        if (!umRealms.contains(authRealm)) {
                            success = false;
                            println((new StringBuffer("--> ERROR: Authenticator realm(")).append(authRealm).append(") not in UserManager realms").toString());
                        } else {
                            String umUc = JNDIDictionary.getUserContext(authRealm);
                            if (!authUc.equals("not found") && !umUc.equalsIgnoreCase(authUc)) {
                                success = false;
                                println((new StringBuffer("--> ERROR: Authenticator realm(")).append(authRealm).append(") has context(").append(authUc).append(") but UserManager has context(").append(umUc).append(")").toString());
                            }
                        }
                    }

                } else {
                    success = false;
                    println((new StringBuffer("--> ERROR")).append(": can't find default authenticator").toString());
                }
                // These searches only show whether each context can be queried. The returned
                // enumerations are not used here.
                if (context != null) {
                    println("");
                    println("= Testing LDAP Objects");
                    for (int idx = 0; idx < userContexts.length; idx++) {
                        testUsers(context, userContexts[idx]);
                    }

                    if (!isSQLUserGroupManager) {
                        String groupContext = JNDIDictionary.getGroupContext();
                        testGroups(context, groupContext);
                        String parentContext = JNDIDictionary.getParentRelationsContext();
                        // Parent relations kept in SQL are an error in Full Mode. Otherwise every
                        // relation context that is not "sql" is searched.
                        if (parentContext.equalsIgnoreCase("sql") && JNDIDictionary.isFullMode()) {
                            success = false;
                            println((new StringBuffer("--> ERROR: jndi.group.parents.relations.context set to \"")).append(parentContext).append("\" but Full Mode supports Group Inheritance only in LDAP (i.e. ou=ParentRelations)").toString());
                        } else {
                            if (!parentContext.equalsIgnoreCase("sql"))
                                testGroups(context, parentContext);
                            String childContext = JNDIDictionary.getChildRelationsContext();
                            if (!childContext.equalsIgnoreCase("sql")) {
                                testGroups(context, childContext);
                                // The same context for parents and children is an error unless it
                                // is also the group context. For example, parents and children
                                // both in ou=Relations while groups are in ou=Groups fails, but
                                // all three in one context passes.
                                if (childContext.equalsIgnoreCase(parentContext) && !childContext.equalsIgnoreCase(groupContext)) {
                                    success = false;
                                    println((new StringBuffer("--> ERROR: jndi.group.parents.relations.context(")).append(parentContext).append(") is equal to jndi.group.children.relations.context").toString());
                                }
                            }
                        }
                    }
                }
                Properties props = null;
                // Debug mode lists every system property that starts with jndi., authentication.,
                // contextpool. or entity_management..
                if (debug) {
                    props = System.getProperties();
                    Enumeration enumeration = props.propertyNames();
                    println("");
                    println("= JNDI/Authentication/Entity/ContextPool properties ==");
                    while (enumeration.hasMoreElements()) {
                        String prop = (String) enumeration.nextElement();
                        if (prop.startsWith("jndi.") || prop.startsWith("authentication.") || prop.startsWith("contextpool.") || prop.startsWith("entity_management."))
                            println((new StringBuffer(" ")).append(prop).append("=").append(props.getProperty(prop)).toString());
                    }
                }
                println("");
                if (success == true) {
                    println("JNDITest Passed: go ahead and start Vignette Portal !");
                } else {
                    if (userSchemaFile == null)
                        userSchemaFile = "Missing user schema file";
                    if (groupSchemaFile == null)
                        groupSchemaFile = "Missing group schema file";
                    println("--> JNDITest Failed: review your configuration files: ");
                    println("\t properties.txt ");
                    println((new StringBuffer("\t ")).append(authFile).toString());
                    println((new StringBuffer("\t ")).append(entityFile).toString());
                    println((new StringBuffer("\t ")).append(userSchemaFile).toString());
                    println((new StringBuffer("\t ")).append(groupSchemaFile).toString());
                }
            }
            // Runs after the config checks even when skip is set. It needs a context and -t or -a.
            if (context != null && testSpeed) {
                // jndi.test.count limits how many results are read from each search, 50 by
                // default. A value that is not a number throws NumberFormatException.
                int max_count = new Integer(System.getProperty("jndi.test.count", "50")).intValue();
                NamingEnumeration enumeration = null;
                long start = 0L;
                long end = 0L;
                String domain = "";
                println("");
                println((new StringBuffer("= Testing JNDI read performance (max ")).append(max_count).append(" users/groups)").toString());
                domain = toString(JNDIDictionary.getUserContexts());
                start = System.currentTimeMillis();
                enumeration = testUsers(context, JNDIDictionary.getUserContexts());
                end = System.currentTimeMillis() - start;
                println((new StringBuffer("== user search query")).append(getUsersQuery()).append(" domain(").append(domain).append(") took ").append(end).append(" ms").toString());
                if (enumeration != null) {
                    try {
                        int count = 0;
                        // Times each next() call separately, so a slow server page shows up as one
                        // long entry.
                        while (count < max_count && enumeration.hasMore()) {
                            start = System.currentTimeMillis();
                            SearchResult sr = (SearchResult) enumeration.next();
                            String name = sr.getName();
                            end = System.currentTimeMillis() - start;
                            println((new StringBuffer("== user(")).append(name).append(") next took ").append(end).append(" ms").toString());
                            count++;
                        }
                        enumeration.close();
                    }
                    catch (NamingException e) {
                        println((new StringBuffer("--> ERROR: user read exception(")).append(e.getMessage()).append(")").toString());
                        try {
                            enumeration.close();
                        }
                        catch (NamingException ce) { }
                    }
                } else {
                    println((new StringBuffer("--> ERROR")).append(": user read error").toString());
                }
                // Decided by JNDIDictionary.isUserGroupManagerSQL(), not by the local
                // isSQLUserGroupManager flag.
                if (!JNDIDictionary.isUserGroupManagerSQL()) {
                    println("");
                    domain = JNDIDictionary.getGroupContext();
                    start = System.currentTimeMillis();
                    enumeration = testGroups(context, domain);
                    end = System.currentTimeMillis() - start;
                    println((new StringBuffer("== group search query")).append(getGroupsQuery()).append(" domain(").append(domain).append(") took ").append(end).append(" ms").toString());
                    if (enumeration != null) {
                        try {
                            int count = 0;
                            while (count < max_count && enumeration.hasMore()) {
                                start = System.currentTimeMillis();
                                SearchResult sr = (SearchResult) enumeration.next();
                                String name = sr.getName();
                                end = System.currentTimeMillis() - start;
                                println((new StringBuffer("== group(")).append(name).append(") next took ").append(end).append(" ms").toString());
                                count++;
                            }
                            enumeration.close();
                        }
                        catch (NamingException e) {
                            println((new StringBuffer("--> ERROR: group read exception(")).append(e.getMessage()).append(")").toString());
                            try {
                                enumeration.close();
                            }
                            catch (NamingException ce) { }
                        }
                    } else {
                        println((new StringBuffer("--> ERROR")).append(": group read error").toString());
                    }
                }
            }
        }
        if (context != null) {
            // The managers are fetched only now, after the properties were loaded and a context
            // was obtained.
            userManager = UserManager.getDefaultUserManager();
            userGroupManager = UserGroupManager.getDefaultUserGroupManager();
            // Some tests run twice. The second call shows whether cached results come back faster.
            if (testLoadAllGroups) {
                testLoadAllGroups();
                println("");
                println("--> call it again to make sure that caching works");
                testLoadAllGroups();
            }
            if (testLoadGroupByName) {
                testLoadGroupByName(false);
                println("");
                println("--> call it again and load user IDs");
                testLoadGroupByName(true);
            }
            if (testThreadLoadAllGroups) {
                println("");
                println("== Test multiple threads running loadAllGroups at the same time");
                // Starts ten reload threads and does not wait for them. Their output interleaves
                // with the later tests, and runTest can return while they are still running.
                int max = 10;
                for (int idx = 0; idx < max; idx++) {
                    ReloadThread rt = new ReloadThread(idx);
                    rt.start();
                }

            }
            if (testLdapGroupFactory)
                testLdapGroupFactory(context);
            if (testGetAllUsers)
                testGetAllUsers();
            if (testGetNumUsers) {
                testGetNumUsers();
                println("");
                println("--> call it again to make sure that caching works");
                testGetNumUsers();
            }
            if (testRetrieveUsersByMultipleGroupMembership)
                testRetrieveUsersByMultipleGroupMembership();
            if (testGetGroupIDs) {
                testGetGroupIDs();
                println("");
                println("--> call it again to make sure that caching works");
                testGetGroupIDs();
            }
            if (testGetUserFromUserName) {
                testGetUserFromUserName();
                // The second lookup is repeated only in Mapped Mode.
                if (JNDIDictionary.isMappedMode()) {
                    println("");
                    println("--> call it again, second time is faster looking up user in SQL");
                    testGetUserFromUserName();
                }
            }
            // The sync flags reuse the load tests. In testGetAllUsers, testUsersSync makes each
            // user be saved.
            if (testUsersSync)
                testGetAllUsers();
            if (testGroupsSync)
                testLoadAllGroups();
        }
        // Hands the context back through returnBadContext rather than a normal release.
        if (context != null)
            contextPool.returnBadContext(context);
        return success;
    }

    /**
     * The user set is walked only in debug or user-sync mode. Otherwise only the getAllUsers call
     * is timed. Errors are printed and do not change success.
     */
    private static void testGetAllUsers() {
        println("");
        println("= Test JNDI User Manager getAllUsers()");
        long start = System.currentTimeMillis();
        UserSet users = null;
        try {
            int count = 0;
            users = userManager.getAllUsers();
            if (debug || testUsersSync) {
                long stime = System.currentTimeMillis();
                long sutime = System.currentTimeMillis();
                JNDIUser user;
                // count goes up after each user, so the total printed is the number of users
                // walked.
                for (; users.next(); count++) {
                    user = (JNDIUser) users.getUser();
                    if (testUsersSync)
                        user.save();
                    if (debug) {
                        // eutime is the time since the previous user was printed, so each entry
                        // shows the cost of one step through the set.
                        long eutime = System.currentTimeMillis() - sutime;
                        println((new StringBuffer("== user(")).append(user.getUserName()).append(") dn(").append(user.getDN()).append(") ID(").append(user.getID()).append(") UID(").append(user.getUniqueID()).append(") took ").append(eutime).append(" ms").toString());
                        sutime = System.currentTimeMillis();
                    }
                }

                long etime = System.currentTimeMillis() - stime;
                println("");
                println((new StringBuffer("== users(")).append(count).append(") took ").append(etime).append(" ms").toString());
            }
        }
        catch (Exception e) {
            println((new StringBuffer("--> ERROR: type(")).append(e.toString()).append(") message(").append(e.getMessage()).append(")").toString());
        }
        long end = System.currentTimeMillis() - start;
        println("");
        println((new StringBuffer("= getAllUsers() took ")).append(end).append(" ms").toString());
    }

    /**
     * Times a single getNumUsers call. On an exception the count printed stays 0.
     */
    private static void testGetNumUsers() {
        println("");
        println("= Test JNDI User Manager getNumUsers()");
        long start = System.currentTimeMillis();
        int numUsers = 0;
        try {
            numUsers = userManager.getNumUsers();
        }
        catch (Exception e) {
            println((new StringBuffer("--> ERROR: type(")).append(e.toString()).append(") message(").append(e.getMessage()).append(")").toString());
        }
        long end = System.currentTimeMillis() - start;
        println((new StringBuffer("= Total number of users is ")).append(numUsers).append(", took ").append(end).append(" ms").toString());
    }

    /**
     * Loads all groups first, then turns each requested name into a group ID. Names that are not
     * found are skipped. For example, "a:b" with no group b queries [id of a].
     */
    private static void testRetrieveUsersByMultipleGroupMembership() {
        println("");
        println("= Test JNDI User Manager retrieveUsersByMultipleGroupMembership()");
        testLoadAllGroups();
        List groupIDsList = new ArrayList();
        Iterator iter = groupsList.iterator();
        while (iter.hasNext()) {
            String groupStr = (String) iter.next();
            UserGroup group = userGroupManager.getGroup(groupStr);
            if (group != null) {
                int gid = group.getId();
                groupIDsList.add(new Integer(gid));
                println((new StringBuffer("== group(")).append(groupStr).append(") dn(").append(getDN(group)).append(") ID(").append(gid).append(") UID(").append(group.getUniqueID()).append(") found").toString());
            } else {
                println((new StringBuffer("== group(")).append(groupStr).append(") not found, skip").toString());
            }
        }

        println("");
        long start = System.currentTimeMillis();
        UserSet users = null;
        try {
            // The query result is walked only in debug mode. A null result is reported as an
            // error.
            users = userManager.createQuery().retrieveUsersByMultipleGroupMembership(groupIDsList);
            if (users != null) {
                if (debug) {
                    int count = 0;
                    long stime = System.currentTimeMillis();
                    while (users.next()) {
                        JNDIUser user = (JNDIUser) users.getUser();
                        println((new StringBuffer("=== user(")).append(user.getUserName()).append(") dn(").append(user.getDN()).append(") id(").append(user.getID()).append(") UID(").append(user.getUniqueID()).append(")").toString());
                        count++;
                    }
                    long etime = System.currentTimeMillis() - stime;
                    println("");
                    println((new StringBuffer("=== users(")).append(count).append(") took ").append(etime).append(" ms").toString());
                }
            } else {
                println((new StringBuffer("--> ERROR")).append(": no users returned").toString());
            }
        }
        catch (Exception e) {
            println((new StringBuffer("--> ERROR: type(")).append(e.toString()).append(") message(").append(e.getMessage()).append(")").toString());
        }
        long end = System.currentTimeMillis() - start;
        println("");
        println((new StringBuffer("= retrieveUsersByMultipleGroupMembership() took ")).append(end).append(" ms").toString());
    }

    /**
     * Loads all groups first, then looks up the user given on the command line and resolves each
     * group ID through the group manager.
     */
    private static void testGetGroupIDs() {
        println("");
        println("= Test JNDI User getGroupIDs()");
        testLoadAllGroups();
        long start = System.currentTimeMillis();
        User user = userManager.getUserFromUserName(userStr);
        if (user != null) {
            println((new StringBuffer("== user(")).append(userStr).append(") found").toString());
            try {
                int gids[] = user.getGroupIDs();
                for (int i = 0; i < gids.length; i++) {
                    int gid = gids[i];
                    UserGroup group = userGroupManager.getGroup(gid);
                    if (group != null)
                        println((new StringBuffer("=== group(")).append(group.getName()).append(") dn(").append(getDN(group)).append(") ID(").append(group.getID()).append(") UID(").append(group.getUniqueID()).append(") found").toString());
                    else
                        println((new StringBuffer("=== group ID(")).append(gid).append(") not found").toString());
                }

            }
            catch (Exception e) {
                println((new StringBuffer("--> ERROR: type(")).append(e.toString()).append(") message(").append(e.getMessage()).append(")").toString());
            }
        } else {
            println((new StringBuffer("== user(")).append(userStr).append(") not found").toString());
        }
        long end = System.currentTimeMillis() - start;
        println("");
        println((new StringBuffer("= getGroupIDs() took ")).append(end).append(" ms").toString());
    }

    /**
     * In debug mode it prints each profile getter of the user it finds.
     */
    private static void testGetUserFromUserName() {
        println("");
        println("= Test JNDI User getUserFromUserName()");
        long start = System.currentTimeMillis();
        User user = userManager.getUserFromUserName(userStr);
        if (user != null) {
            println((new StringBuffer("== user(")).append(userStr).append(") ID(").append(user.getID()).append(" UID(").append(user.getUniqueID()).append(") found").toString());
            if (debug) {
                println((new StringBuffer("=== getAddress1(")).append(user.getAddress1()).append(")").toString());
                println((new StringBuffer("=== getAddress2(")).append(user.getAddress2()).append(")").toString());
                println((new StringBuffer("=== getCity(")).append(user.getCity()).append(")").toString());
                println((new StringBuffer("=== getCountry(")).append(user.getCountry()).append(")").toString());
                println((new StringBuffer("=== getCreatedDate(")).append(user.getCreatedDate()).append(")").toString());
                println((new StringBuffer("=== getDayPhone(")).append(user.getDayPhone()).append(")").toString());
                println((new StringBuffer("=== getDOB(")).append(user.getDOB()).append(")").toString());
                println((new StringBuffer("=== getDomain(")).append(user.getDomain()).append(")").toString());
                println((new StringBuffer("=== getEmail(")).append(user.getEmail()).append(")").toString());
                println((new StringBuffer("=== getEmployer(")).append(user.getEmployer()).append(")").toString());
                println((new StringBuffer("=== getFax(")).append(user.getFax()).append(")").toString());
                println((new StringBuffer("=== getFirstName(")).append(user.getFirstName()).append(")").toString());
                println((new StringBuffer("=== getFullName(")).append(user.getFullName()).append(")").toString());
                println((new StringBuffer("=== getGender(")).append(user.getGender()).append(")").toString());
                println((new StringBuffer("=== getLanguage(")).append(user.getLanguage()).append(")").toString());
                println((new StringBuffer("=== getLastName(")).append(user.getLastName()).append(")").toString());
                println((new StringBuffer("=== getMidName(")).append(user.getMidName()).append(")").toString());
                println((new StringBuffer("=== getMobilePhone(")).append(user.getMobilePhone()).append(")").toString());
                println((new StringBuffer("=== getNightPhone(")).append(user.getNightPhone()).append(")").toString());
                println((new StringBuffer("=== getOwnerID(")).append(user.getOwnerID()).append(")").toString());
                println((new StringBuffer("=== getState(")).append(user.getState()).append(")").toString());
                println((new StringBuffer("=== getTimeZone(")).append(user.getTimeZone()).append(")").toString());
                println((new StringBuffer("=== getZipCode(")).append(user.getZipCode()).append(")").toString());
            }
        } else {
            println((new StringBuffer("== user(")).append(userStr).append(") not found").toString());
        }
        long end = System.currentTimeMillis() - start;
        println("");
        println((new StringBuffer("= getUserFromUserName() took ")).append(end).append(" ms").toString());
    }

    /**
     * Loads the group cache and times it. In debug mode the returned enumeration has already been
     * read to the end here, so callers that want to walk it must turn debug off first.
     */
    private static Enumeration testLoadAllGroups() {
        println("");
        println("= Testing JNDI User Group Manager loadAllGroups: load group cache");
        long start = System.currentTimeMillis();
        int num = 0;
        Enumeration enumeration = null;
        try {
            enumeration = userGroupManager.getAllGroups();
            // The count is read after getAllGroups, so it reflects the groups just loaded.
            num = userGroupManager.getNumGroups();
            if (debug) {
                while (enumeration.hasMoreElements()) {
                    UserGroup group = (UserGroup) enumeration.nextElement();
                    String name = group.getName();
                    println((new StringBuffer("== group(")).append(name).append(") dn(").append(getDN(group)).append(") ID(").append(group.getID()).append(") UID(").append(group.getUniqueID()).append(")").toString());
                    // With -load_user_ids, each group's member IDs are also resolved through the
                    // user manager.
                    if (testLoadUserIDs) {
                        int ids[] = group.getUserIDs();
                        int len = ids.length;
                        if (debug)
                            for (int i = 0; i < len; i++) {
                                int userID = ids[i];
                                JNDIUser user = (JNDIUser) userManager.getUserFromID(userID);
                                println((new StringBuffer("== user(")).append(user.getUserName()).append(") dn(").append(user.getDN()).append(") ID(").append(userID).append(") UID(").append(user.getUniqueID()).append(")").toString());
                            }

                        println((new StringBuffer("=== found ")).append(len).append(" users").toString());
                    }
                }
            }
        }
        catch (Exception e) {
            println((new StringBuffer("--> ERROR: type(")).append(e.toString()).append(") message(").append(e.getMessage()).append(")").toString());
        }
        long end = System.currentTimeMillis() - start;
        println("");
        println((new StringBuffer("= Total number of groups is ")).append(num).append(", took ").append(end).append(" ms").toString());
        println("");
        return enumeration;
    }

    /**
     * Loads one group by the name given on the command line. With loadUserIDs, group-ID startup is
     * set to "true" before the load and stays set afterwards.
     */
    private static void testLoadGroupByName(boolean loadUserIDs) {
        println("");
        println((new StringBuffer("= Testing JNDI User Group Manager LoadGroupByName: ")).append(groupName).toString());
        long start = System.currentTimeMillis();
        if (loadUserIDs) {
            JNDIDictionary.groupIDStartup = "true";
            println("== loading userIDs");
        }
        try {
            // Needs the default group manager to be a JNDIUserGroupManager. The exception handler
            // below reports a failed cast or a missing group.
            UserGroup group = ((JNDIUserGroupManager) userGroupManager).loadGroupByName(groupName);
            String name = group.getName();
            println((new StringBuffer("== group(")).append(name).append(") dn(").append(getDN(group)).append(") ID(").append(group.getID()).append(") UID(").append(group.getUniqueID()).append(")").toString());
            if (loadUserIDs) {
                int ids[] = group.getUserIDs();
                int len = ids.length;
                if (debug)
                    for (int i = 0; i < len; i++) {
                        int userID = ids[i];
                        println((new StringBuffer("=== userID(")).append(userID).append(")").toString());
                    }

                println((new StringBuffer("=== found ")).append(len).append(" users").toString());
            }
        }
        catch (Exception e) {
            println((new StringBuffer("--> ERROR: type(")).append(e.toString()).append(") message(").append(e.getMessage()).append(")").toString());
        }
        long end = System.currentTimeMillis() - start;
        println("");
        println((new StringBuffer("= LoadGroupByName(")).append(groupName).append(") took ").append(end).append(" ms").toString());
        println("");
    }

    /**
     * Loads all groups with debug turned off, so the enumeration comes back unread. Each group's
     * DN is then looked up with the LDAP group factory and read as a java.security.acl.Group.
     */
    private static void testLdapGroupFactory(DirContext context) {
        println("");
        println("= Testing JNDI User Group Manager: using java.security.acl.Group");
        long start = System.currentTimeMillis();
        // debug is saved and restored around the load, so the members are still listed below when
        // debug was on.
        boolean save = debug;
        debug = false;
        Enumeration enumeration = testLoadAllGroups();
        debug = save;
        while (enumeration != null && enumeration.hasMoreElements()) {
            UserGroup group = (UserGroup) enumeration.nextElement();
            String name = group.getName();
            String dn = getDN(group);
            println((new StringBuffer("== group(")).append(name).append(") dn(").append(dn).append(") ID(").append(group.getID()).append(") UID(").append(group.getUniqueID()).append(")").toString());
            try {
                // Depends on the factory properties that -ldap_group_factory set before the run.
                // If the lookup returns another type, the cast fails and is reported per group.
                Group g = (Group) JNDIUtils.lookup(context, dn);
                if (g != null) {
                    if (debug) {
                        Enumeration genum = g.members();
                        long stime = System.currentTimeMillis();
                        int count = 0;
                        while (genum.hasMoreElements()) {
                            Principal principal = (Principal) genum.nextElement();
                            String member = principal.getName();
                            println((new StringBuffer("=== member(")).append(member).append(")").toString());
                            count++;
                        }
                        long etime = System.currentTimeMillis() - stime;
                        println("");
                        println((new StringBuffer("=== members(")).append(count).append(") took ").append(etime).append(" ms").toString());
                    }
                } else {
                    println((new StringBuffer("== group(")).append(name).append(") dn(").append(dn).append(") not found with lookup").toString());
                }
            }
            catch (Exception e) {
                println((new StringBuffer("--> ERROR: group(")).append(name).append(") dn(").append(dn).append(") type(").append(e.toString()).append(") message(").append(e.getMessage()).append(")").toString());
            }
        }
        int num = userGroupManager.getNumGroups();
        long end = System.currentTimeMillis() - start;
        println("");
        println((new StringBuffer("= Total number of groups is ")).append(num).append(", took ").append(end).append(" ms").toString());
    }

    /**
     * Returns "sql" when the group is not a JNDIUserGroup or getDN throws, since every exception
     * is caught.
     */
    private static String getDN(UserGroup group) {
        String dn = "sql";
        try {
            dn = ((JNDIUserGroup) group).getDN();
        }
        catch (Exception e) { }
        return dn;
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the static
     * initializer can call it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

    static {
        // Runs when the class loads, before main. out must be set here because every method prints
        // through println.
        LOG = new LogWrapper(jnditestClass == null ? (jnditestClass = classForName("com.ixrotia.users.jndiusermanager.tools.JNDITest")) : jnditestClass, "com.ixrotia.users.jndiusermanager.tools");
        out = new PrintWriter(System.out);
    }


}
