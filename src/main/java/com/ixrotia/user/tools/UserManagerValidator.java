/*
 * Checks that the user-management setup works, in stages that each print their findings to
 * standard output. The constructor resolves the user and group entity types and reads the test
 * switches from system properties. runTests then checks that the configuration files exist, runs
 * the data-source validation and the connection test, lists the authenticator realms, and then
 * walks users and groups. Each lookup is timed, and each walk stops after a bounded count. Each
 * stage runs only while the shared result is still true, except the authenticator check, which
 * always runs.
 */
package com.ixrotia.user.tools;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authentication.Realm;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.DataSourceInitException;
import com.ixrotia.entity.implementations.datasource.DataSourceEntityManager;
import com.ixrotia.entity.implementations.datasource.DataSourceManager;
import com.ixrotia.user.User;
import com.ixrotia.user.UserGroup;
import com.ixrotia.user.UserGroupManager;
import com.ixrotia.user.UserGroupQueryResults;
import com.ixrotia.user.UserManager;
import com.ixrotia.user.UserQueryResults;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Provides a utility for testing the correctness of the default UserManager configuration
 */
public class UserManagerValidator {
    /**
     * Unlike the other switches, this one is never read from a system property, so the connection
     * test depends only on the result of the validation step.
     */
    private boolean testConnection = true;
    private boolean testUsers = true;
    private boolean testGroups = true;
    /**
     * The limit is checked before the counter is incremented, so one pass can visit up to two more
     * entities than this value.
     */
    private int maxUserCount = 20;
    private int maxGroupCount = 20;
    private boolean testGroupChildren = true;
    private boolean testGroupParents = true;
    private boolean testUserParents = true;
    /**
     * Passed as the recursive flag to every getParents and getChildren call, in both the user pass
     * and the group pass.
     */
    private boolean testRecursive = false;
    /**
     * When set, each pass runs a second time, but only after the first run succeeded, so a
     * repeated query gets its own timings.
     */
    private boolean testRerun = true;
    /**
     * Used as the target type of relation lookups: the group type for parents of users and groups,
     * the user type for children of groups.
     */
    private EntityType userEntityType;
    private EntityType groupEntityType;
    
    private static final String ERROR = "--> ERROR: ";
    private static final String FATAL = "--> FATAL: ";
    private static final String WARNING = "--> WARNING: ";
    private static final String NOT_FOUND = "not found";

    /**
     * The entity types come from either kind of entity manager, a data source or a legacy one.
     */
    public UserManagerValidator() {
        // Get the entity types
        EntityManager entityMgr = EntityManager.getEntityManager("epi:user.standard");
        // Each type is resolved through its own manager lookup, because the user type and the
        // group type may be served by different managers.
        userEntityType = entityMgr.getEntityType("epi:user.standard");
        entityMgr = EntityManager.getEntityManager("epi:usergroup.standard");
        groupEntityType = entityMgr.getEntityType("epi:usergroup.standard");
        
        // System properties override the defaults
        testUsers = StringUtils.parseBoolean(System.getProperty("usermanager.validator.testUsers"), testUsers);
        // The current field value is passed as the fallback, so the field initializers act as
        // defaults that a set property replaces.
        testGroups = StringUtils.parseBoolean(System.getProperty("usermanager.validator.testGroups"), testGroups);
        maxUserCount = StringUtils.parseInt(System.getProperty("usermanager.validator.maxUserCount"), maxUserCount);
        maxGroupCount = StringUtils.parseInt(System.getProperty("usermanager.validator.maxGroupCount"), maxGroupCount);
        testGroupChildren = StringUtils.parseBoolean(System.getProperty("usermanager.validator.testGroupChildren"), testGroupChildren);
        testGroupParents = StringUtils.parseBoolean(System.getProperty("usermanager.validator.testGroupParents"), testGroupParents);
        testUserParents = StringUtils.parseBoolean(System.getProperty("usermanager.validator.testUserParents"), testUserParents);
        testRecursive = StringUtils.parseBoolean(System.getProperty("usermanager.validator.testRecursive"), testRecursive);
        testRerun = StringUtils.parseBoolean(System.getProperty("usermanager.validator.testRerun"), testRerun);        
    }

    /**
     * A null fileName, from an unset property, counts as a missing file.
     */
    private static boolean testFile(final String fileName) {
        // Returning early here also avoids the NullPointerException that new File(null) would
        // throw.
        if (fileName == null) { return false; }
        File file = new File(fileName);
        // File.exists is also true for a directory, so a directory path passes this check.
        if (file.exists()) { return true; }
        return false;
    }

    /**
     * Run all the relevant user manager tests
     * @return true if all of the tests pass
     */
    public boolean runTests() {
        // Make sure the configuration files can be found
        String authFile = System.getProperty("authentication.default.configfile");
        // The data-source definition file is optional: it is checked only when its property is
        // set. The authenticator file and entity management file are required.
        String entityFile = System.getProperty("entity_management.definition.file");
        String entityDataSourceFile = System.getProperty("entity_datasource.definition.file");
        
        System.out.println("\nAuthenticator file = \"" + authFile + "\"");
        // Any missing file stops the run before any manager is queried.
        if (!testFile(authFile)) { 
            System.out.println(ERROR + "Authenticator file \"" + authFile + "\" doesn't exists !"); 
            return false;
        }
        System.out.println("\nEntity Management file = \"" + entityFile + "\"");
        if (!testFile(entityFile)) { 
            System.out.println(ERROR + "Entity Management file \"" + entityFile + "\" doesn't exists !"); 
            return false;
        }
        if (entityDataSourceFile != null) {
            System.out.println("\nEntity DataSource file = \"" + entityDataSourceFile + "\"");
            if (!testFile(entityDataSourceFile)) { 
                System.out.println(ERROR + "Entity DataSource file \"" + entityDataSourceFile + "\" doesn't exists !"); 
                return false;
            }
        }

        // Run a validation test first
        boolean result = testValidation();

        // Test a connection
        if (testConnection&&result) { result = testConnection(); }
        
        // Test the authenticator
        if (!testAuthentication(authFile)) { 
            // The authenticator check runs whatever the earlier result was. Its failure returns
            // false at once, while the other stages only gate the stages after them through
            // result.
            System.out.println(ERROR + "Authenticator file \"" + authFile + "\" test failed !"); 
            return false;
        }
        
        // Start testing users
        if (testUsers&&result) {
            // With the defaults, a passing user run triggers a second run, and the second run
            // alone decides the final result.
            result = testUsers();
            if (result&&testRerun) { result = testUsers(); }            
        }

        // Start testing usergroups
        if (testGroups&&result) {
            // Groups are tested only if the user stage left result true, or if user testing was
            // switched off.
            result = testGroups();
            if (result&&testRerun) { result = testGroups(); }            
        }

        // Done
        return result;
    }
    
    /**
     * Tests the authentication settings
     * @return true if the test passed
     */
    private boolean testAuthentication(String authFile) {
        // This is false only when there is no default authentication manager. Realms are listed
        // but not checked further.
        boolean success = true;
        System.out.println("\nTesting Authenticator");        
        
        // Validate the authenticator
        AuthenticationManager auth = AuthenticationManager.getDefaultAuthenticationManager();
        if (auth != null) {
            System.out.println("- Found Authenticator \"" + auth.getName() + "\"");
            Hashtable uc_realms = new Hashtable();
            Iterator realmIterator = auth.getRealms().iterator();
            Iterator realmHolderIterator = auth.getRealmHolders().iterator();
            String realmID;
            Realm realm;
            AuthenticationManager.RealmHolder realmHolder;
            boolean uc_found = true;
            
            // The realm iterator and the holder iterator advance in step, so the nth holder pairs
            // with the nth realm. The realm iterator bounds the loop.
            while (realmIterator.hasNext()) {
                 realm = (Realm) realmIterator.next();
                 realmHolder = (AuthenticationManager.RealmHolder) realmHolderIterator.next();
                 realmHolder.getAuthenticatorHolder();
                 realmID = realm.getID();
                 System.out.println("- Found Authenticator Realm \"" + realmID + "\"");
            }
        } 
        else {
            success = false;
            System.out.println(ERROR + "can't find default authenticator");
        }

        return success;
    }

    /**
     * Tests the connection
     * @return true if the test passed
     */
    private boolean testConnection() {
        System.out.println("\nTesting connection(s)");
        boolean ret = true;
        // Only the primitive data sources of the user entity type are initialized here, and group
        // data sources are not touched. A legacy configuration has none (user_manager_config.debug).
        EntityManager entityMgr = EntityManager.getEntityManager("epi:user.standard");
        // For a manager that is not data-source based, this list stays empty, so no source is
        // initialized and the test reports a pass.
        List dataSources = Collections.EMPTY_LIST;
        if (entityMgr instanceof DataSourceEntityManager) {
            DataSourceManager mgr = ((DataSourceEntityManager) entityMgr).getDataSourceManager();
            // The user type is taken from UserManager here, not from the userEntityType field.
            dataSources = mgr.getPrimitiveDatasources(UserManager.getInstance().getUserEntityType());
        }
        Iterator iter = dataSources.iterator();

        while (iter.hasNext()) {
            DataSource dataSource = (DataSource) iter.next();
            try {
                // A failing source clears ret, but the loop goes on, so every source is tried and
                // each failure is printed.
                dataSource.init();
            } catch (DataSourceInitException e) {
                System.out.println("- Connection test failed");
                System.out.println(e);
                ret = false;
            }
        }

        if (ret) { System.out.println("- Connection test passed"); }            
        
        return ret;
    }

    /**
     * Tests the configuration file
     * @return true if the validation passed
     */
    private boolean testValidation() {
        System.out.println("\nValidating datasources");
        // Runs validateConfiguration for the user and group types on data-source managers and
        // prints a legacy notice for any other manager. This method returns true in every case.
        user_manager_config.debug();
        System.out.println("\n- Datasources validated");            

        return true;
    }

    /**
     * Tests the user manager
     * @return true if the test passed
     */
    private boolean testUsers() {
        System.out.println("\nTesting users");
        UserManager mgr = UserManager.getInstance();
        
        try {
            long start = System.currentTimeMillis();
            // The time of the query itself is measured apart from the time of fetching each user.
            UserQueryResults users = mgr.getAllUsers();
            // The inner finally closes the results even when iteration throws. The outer catch
            // then reports the failure. If getAllUsers itself throws, there is nothing to close.
            try {
            long end = System.currentTimeMillis() - start;
            System.out.println("- getAllUsers took " + end + " ms");
            
            int count = 0;
            while (users.hasNext()) {
                start = System.currentTimeMillis();
                // The per-user time covers both next() and the username property read.
                User user = (User) users.next();
                String name = (String) user.getProperty("username");
                end = System.currentTimeMillis() - start;
                System.out.println("-- user " + name + " took " + end + " ms");

                if (testUserParents) {
                    start = System.currentTimeMillis();
                    // Asking with the group entity type limits the parents to groups.
                    Set parents = user.getParents(groupEntityType, testRecursive);
                    end = System.currentTimeMillis() - start;
                    System.out.println("--- " + parents.size() + " parents for user " + name + " in " + end + " ms");
                }

                // Worked example with maxUserCount 20: on the 22nd user, count is 21 before the
                // increment, and 21 > 20 breaks. If there are fewer users, the loop ends through
                // hasNext and prints no stop message.
                if (count++ > maxUserCount) {
                    System.out.println("--- stop at " + maxUserCount + " users");
                    break;
                }
            }

            } finally {
                // Done
                users.close();
            }
            
        } catch (Exception e) {
            // Any Exception from the query, the iteration, the relation lookups or close fails the
            // pass and reports it.
            System.out.println("- Users test failed");
            System.out.println(e);
            return false;
        }

        System.out.println("- Users test passed");            
        return true;
    }

    /**
     * Tests the user group manager
     */
    private boolean testGroups() {
        System.out.println("\nTesting groups");

        UserGroupManager mgr = UserGroupManager.getInstance();
        
        try {
            long start = System.currentTimeMillis();
            UserGroupQueryResults groups = mgr.getAllUserGroups();
            try {
            long end = System.currentTimeMillis() - start;
            System.out.println("- getAllUserGroups took " + end + " ms");
            
            int count = 0;
            while (groups.hasNext()) {
                start = System.currentTimeMillis();
                UserGroup group = (UserGroup) groups.next();
                // Groups are labelled by their title property, whereas users are labelled by
                // username.
                String name = (String) group.getProperty("title");
                end = System.currentTimeMillis() - start;
                System.out.println("-- group " + name + " took " + end + " ms");
                
                if (testGroupChildren) {
                    start = System.currentTimeMillis();
                    // Children are asked for with the user entity type, so the count covers user
                    // members, and nested ones when testRecursive is set.
                    Set children = group.getChildren(userEntityType, testRecursive);
                    end = System.currentTimeMillis() - start;
                    System.out.println("--- " + children.size() + " children for group " + name + " in " + end + " ms");
                }

                if (testGroupParents) {
                    start = System.currentTimeMillis();
                    // Parents of a group are asked for with the group type, which exercises group
                    // nesting.
                    Set parents = group.getParents(groupEntityType, testRecursive);
                    end = System.currentTimeMillis() - start;
                    System.out.println("--- " + parents.size() + " parents for group " + name + " in " + end + " ms");
                }

                // The same check as for users: with maxGroupCount 20, up to 22 groups are visited
                // before the break.
                if (count++ > maxGroupCount) {
                    System.out.println("--- stop at " + maxGroupCount + " groups");
                    break;
                }
            }

            } finally {
                // Done
                groups.close();
            }
            
        } catch (Exception e) {
            // As with users, any exception fails the pass, and with testRerun set a failed first
            // run skips the second.
            System.out.println("- Groups test failed");
            System.out.println(e);
            return false;
        }
        
        System.out.println("- Groups test passed");            
        return true;
    }
    
}
