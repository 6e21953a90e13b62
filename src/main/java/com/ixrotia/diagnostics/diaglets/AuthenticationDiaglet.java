/*
 * Reports on the realms of the default authentication manager. The constructor copies that
 * manager's realm holders into a map keyed by realm ID. Those IDs come back out of
 * getAvailableSystemIDs, and each inner diagnostic receives one of them as systemID. Most
 * diagnostics look up the holder from that copy; the status diagnostic asks the manager directly
 * instead. A realm holder with no authenticator holder is reported as single sign-on, and the
 * diagnostics that need an authenticator holder fall back to one CONFIG row for it.
 */
package com.ixrotia.diagnostics.diaglets;

import com.ixrotia.authentication.AccountPropertyDescriptor;
import com.ixrotia.authentication.AccountTypeDescriptor;
import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authentication.PropertyDescriptorNotFoundException;
import com.ixrotia.authentication.Realm;
import com.ixrotia.diagnostics.DiagnosticErrorLevel;
import com.ixrotia.diagnostics.DiagnosticResult;
import com.ixrotia.diagnostics.GenericDiaglet;
import com.ixrotia.diagnostics.GenericDiagnostic;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * GenericDiaglet implementation for the Authentication Manager.
 * 
 */
public class AuthenticationDiaglet extends GenericDiaglet
{

    /**
     * Cached Class object for this type, filled on first use by the LOG initializer through
     * classForName.
     */
    static Class authenticationDiagletClass;

    /**
     * When class initialization reaches this line the cache is still null, so classForName runs
     * and stores its result in authenticationDiagletClass before the logger is built.
     */
    private static final LogWrapper LOG = new LogWrapper(authenticationDiagletClass == null ? (authenticationDiagletClass = classForName("com.ixrotia.diagnostics.diaglets.AuthenticationDiaglet")) : authenticationDiagletClass, "com.ixrotia.diagnostics.diaglets");

    /**
     * A TreeMap, so realm IDs iterate in sorted key order. It is filled only by the constructor
     * and is then read by every inner diagnostic except the status one.
     */
    Map realmHolders = new TreeMap();
    /**
     * Captured once in the constructor, but AuthenticatorFunctionalDiagnostic calls
     * getDefaultAuthenticationManager again rather than reading this field.
     */
    AuthenticationManager defaultAuthenticationManager;

    /**
     *  The constructor calls <code>super()</code> and constructs the 
     *  Diaglet's ID and Name.  The constructor also collects the realm
     *  holders of the default authentication manager, keyed by realm ID.
     */
    public AuthenticationDiaglet()
    {
        super("Authentication");
        this.defaultAuthenticationManager = AuthenticationManager.getDefaultAuthenticationManager();
        // Any exception while reading the realm holders aborts construction. The stack trace goes
        // to standard error and a RuntimeException is thrown, so no partly filled diaglet is
        // returned.
        try {
            Iterator realmIterator = defaultAuthenticationManager.getRealmHolders().iterator();
            while (realmIterator.hasNext()) {
                AuthenticationManager.RealmHolder realmHolder = (AuthenticationManager.RealmHolder) realmIterator.next();
                // Keyed by getID(), so two holders sharing an ID collapse to one entry, and the
                // later one in iteration order wins.
                realmHolders.put(realmHolder.getID(), realmHolder);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("AuthenticationDiaglet failed to initialize.  Please view logs for additional information.");
        }
        // The diagnostics are added only after realmHolders is complete, because their runDiag0
        // methods read it.
        addDiagnostic(new RealmDiagnostic());
        addDiagnostic(new AuthenticatorPropertiesDiagnostic());
        addDiagnostic(new AuthenticatorFeaturesDiagnostic());
        addDiagnostic(new AccountPropertyDescriptorDiagnostic());
        addDiagnostic(new AccountPropertyAliasesDiagnostic());
        addDiagnostic(new AuthenticatorFunctionalDiagnostic());
    }

    /**
     *  Gets an iterator of all the realm IDs
     *
     *@return    Iterator of String realm IDs
     */
    public Iterator getAvailableSystemIDs()
    {
        // Sorted realm IDs from the constructor's copy; realms added to the manager later are not
        // included.
        return realmHolders.keySet().iterator();
    }

    /**
     *  Loads the class with the specified name
     *
     *@param  className Name of the class
     *@return Class corresponding to the specified name
     */
    static Class classForName(String className)
    {
        try {
            // Loads and initializes the class through the caller's class loader.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error. Thrown from a static initializer such as
            // LOG's, it propagates unchanged and class initialization fails.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Reports whether the live default manager can currently resolve the realm.
     */
    class AuthenticatorFunctionalDiagnostic extends GenericDiagnostic
    {

        AuthenticatorFunctionalDiagnostic()
        {
            super("Realm Status (whether actually in use)", 2);
        }

        protected List runDiag0(String systemID)
        {
            List resultMessages = new ArrayList();
            Iterator myAuthenticators = null;
            try {
                // Asks the manager live rather than using the snapshot. A null realm and any
                // exception both give the same single ERROR row, so each call returns exactly one
                // result.
                Realm realm = AuthenticationManager.getDefaultAuthenticationManager().getRealmByID(systemID);
                if (realm != null)
                    resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS, systemID, "Realm is functioning"));
                else
                    resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, systemID, "Realm is not functioning"));
            } catch (Exception e) {
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, systemID, "Realm is not functioning"));
            }
            return resultMessages;
        }
    }

    /**
     * Lists each alias of the realm's account type, together with the property ID it resolves to.
     */
    class AccountPropertyAliasesDiagnostic extends GenericDiagnostic
    {

        AccountPropertyAliasesDiagnostic()
        {
            super("Authenticator Account Property Aliases", 0);
        }

        protected List runDiag0(String systemID)
        {
            List resultMessages = new ArrayList();
            // There is no try block here. systemID is expected to be a key from
            // getAvailableSystemIDs, and any exception raised while reading the holder propagates
            // to the caller.
            AuthenticationManager.RealmHolder realmHolder = (AuthenticationManager.RealmHolder) realmHolders.get(systemID);
            AuthenticationManager.AuthenticatorHolder holder = realmHolder.getAuthenticatorHolder();
            // A null authenticator holder marks a single sign-on realm, which yields just one
            // CONFIG row.
            if (holder != null) {
                AccountTypeDescriptor descriptor = holder.getAccountTypeDescriptor();
                if (descriptor != null) {
                    Iterator aliasIter = descriptor.aliasIterator();
                    while (aliasIter.hasNext()) {
                        String alias = aliasIter.next().toString();
                        String propertyID = null;
                        try {
                            // If the alias resolves, for example to a property with ID "x", the
                            // pair written is ("alias", alias) then ("property-id", "x"). If it is
                            // not found, propertyID stays null and the property-id row is still
                            // added with a null value.
                            AccountPropertyDescriptor propsDesc = descriptor.getPropertyByID(alias);
                            propertyID = propsDesc.getID();
                        } catch (PropertyDescriptorNotFoundException ex) {
                            // no-op
                        }
                        resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "alias", alias));
                        resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "property-id", propertyID));
                    }
                } else {
                    resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "Diagnostic Exception", "Authenticator's AccountTypeDescriptor is null"));
                }
            } else {
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, " ", "SSO has no AccountTypeDescriptor "));
            }
            return resultMessages;
        }
    }

    /**
     * Dumps every account property descriptor of the realm's account type.
     */
    class AccountPropertyDescriptorDiagnostic extends GenericDiagnostic
    {

        AccountPropertyDescriptorDiagnostic()
        {
            super("Authenticator Account Properties", 0);
        }

        protected List runDiag0(String systemID)
        {
            List resultMessages = new ArrayList();
            // As with the aliases diagnostic, no try block surrounds the lookups. systemID must be
            // a key in realmHolders.
            AuthenticationManager.RealmHolder realmHolder = (AuthenticationManager.RealmHolder) realmHolders.get(systemID);
            AuthenticationManager.AuthenticatorHolder holder = realmHolder.getAuthenticatorHolder();
            if (holder != null) {
                AccountTypeDescriptor descriptor = holder.getAccountTypeDescriptor();
                if (descriptor != null) {
                    // Each descriptor yields six CONFIG rows in a fixed order: ID, Title,
                    // Description, Data Type, Max Size, Data Source Field.
                    Iterator propIter = descriptor.propertyIterator();
                    while (propIter.hasNext()) {
                        AccountPropertyDescriptor propsDesc = (AccountPropertyDescriptor) propIter.next();
                        resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "ID", propsDesc.getID()));
                        resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Title", propsDesc.getTitle()));
                        resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Description", propsDesc.getDescription()));
                        resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Data Type", propsDesc.getDataType().getName()));
                        // String concatenation converts the max size to text, so a size of 50 is
                        // shown as "50".
                        resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Max Size", "" + propsDesc.getMaxSize()));
                        resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Data Source Field", propsDesc.getDataSourceField()));
                    }
                } else {
                    resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "Diagnostic Exception", "Authenticator's AccountTypeDescriptor is null"));
                }
            } else {
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, " ", "SSO has no AccountTypeDescriptor "));
            }
            return resultMessages;
        }
    }

    /**
     * Shows the authenticator's implementation class and its configuration properties.
     */
    class AuthenticatorPropertiesDiagnostic extends GenericDiagnostic
    {

        AuthenticatorPropertiesDiagnostic()
        {
            super("Authenticator Properties", 0);
        }

        protected List runDiag0(String systemID)
        {
            List resultMessages = new ArrayList();
            AuthenticationManager.RealmHolder realmHolder = (AuthenticationManager.RealmHolder) realmHolders.get(systemID);
            AuthenticationManager.AuthenticatorHolder holder = realmHolder.getAuthenticatorHolder();
            if (holder != null) {
                // The class name row comes first, followed by one CONFIG row per property key,
                // with key and value rendered through toString. Key order follows the Properties
                // enumeration and is not sorted.
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Class", holder.getClassName()));
                Properties authenticatorProps = holder.getProps();
                Enumeration names = authenticatorProps.propertyNames();
                while (names.hasMoreElements()) {
                    Object configKey = names.nextElement();
                    Object configItem = authenticatorProps.get(configKey);
                    resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, configKey.toString(), configItem.toString()));
                }
            } else {
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "", "SSO has no Authenticator"));
            }
            return resultMessages;
        }
    }

    /**
     * Lists the feature names the authenticator holder reports as supported, one row each.
     */
    class AuthenticatorFeaturesDiagnostic extends GenericDiagnostic
    {

        AuthenticatorFeaturesDiagnostic()
        {
            super("Authenticator Features", 0);
        }

        protected List runDiag0(String systemID)
        {
            List resultMessages = new ArrayList();
            // The try block turns any failure into one ERROR row carrying the exception message,
            // including a missing holder or a non-String feature entry failing the cast below. The
            // stack trace is printed to standard error.
            try {
                AuthenticationManager.RealmHolder realmHolder = (AuthenticationManager.RealmHolder) realmHolders.get(systemID);
                AuthenticationManager.AuthenticatorHolder holder = realmHolder.getAuthenticatorHolder();
                if (holder != null) {
                    List supportedFeatures = holder.getSupportedFeatures();
                    // Features are emitted in list order. An empty list yields no rows at all, not
                    // even a placeholder.
                    for (int i = 0; i < supportedFeatures.size(); i++) {
                        String feature = (String) supportedFeatures.get(i);
                        resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, feature, "feature supported"));
                    }
                } else {
                    resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, " ", "SSO has no Authenticator"));
                }
            } catch (Exception ex) {
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "Diagnostic Exception", ex.getMessage() + " -- see logs for details"));
                ex.printStackTrace();
            }
            return resultMessages;
        }
    }

    /**
     * Dumps the realm holder's own settings as eight CONFIG rows.
     */
    class RealmDiagnostic extends GenericDiagnostic
    {

        RealmDiagnostic()
        {
            super("Realm Properties", 0);
        }

        protected List runDiag0(String systemID)
        {
            List resultMessages = new ArrayList();
            try {
                // Any failure while reading the holder, including a missing key, is caught below
                // and reported as one ERROR row. Rows already added before the failure stay in the
                // list.
                AuthenticationManager.RealmHolder holder = (AuthenticationManager.RealmHolder) realmHolders.get(systemID);
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "ID", holder.getID()));
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Title", holder.getTitle()));
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Description", holder.getDescription()));
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Self Register Description", holder.getSelfRegisterDescription()));
                // Booleans are concatenated into the strings "true" or "false".
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Default", "" + holder.isDefault()));
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Logon Case Sensitive", "" + holder.isCaseSensitive()));
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Same Datasource as User Manager", "" + holder.isSameDataSourceAsUserMgr()));
                // Reports true exactly when the realm holder has no authenticator holder. The
                // other diagnostics apply the same rule when they emit their single sign-on rows.
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, "Single Sign On (SSO)", "" + (holder.getAuthenticatorHolder() == null)));
            } catch (Exception ex) {
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "Diagnostic Exception", ex.getMessage() + " -- see logs for details"));
                ex.printStackTrace();
            }
            return resultMessages;
        }
    }

}
