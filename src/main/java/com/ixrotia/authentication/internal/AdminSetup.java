package com.ixrotia.authentication.internal;

import com.ixrotia.authentication.AccountExistsException;
import com.ixrotia.authentication.AccountPropertyDescriptor;
import com.ixrotia.authentication.AccountTypeDescriptor;
import com.ixrotia.authentication.AuthenticationException;
import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authentication.PropertyDescriptorNotFoundException;
import com.ixrotia.authentication.Realm;
import com.ixrotia.common.FileData;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.common.website.RealmUtils;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityType;
import com.ixrotia.user.SystemUserGroup;
import com.ixrotia.user.SystemUserGroupManager;
import com.ixrotia.user.UserManager;
import com.garderen.portal.log.Log;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.ByteUtils;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdminSetup {

  private boolean hasElxo;

  private File adminFile;

  private AuthenticationManager authMgr;

  public AdminSetup(boolean hasElxo, File adminFile) {
    this.hasElxo = hasElxo;
    this.adminFile = adminFile;
  }

  private AuthenticationManager getAuthenticationManager() {
    if (authMgr == null)
      authMgr = AuthenticationManager.getDefaultAuthenticationManager();
    return authMgr;
  }

  public Entity createAdminUser(String logon, String password, Realm realm) {

    StringBuffer message = new StringBuffer(128);

    boolean profileExists = true;

    // check if the user entity already exists
    Entity admin = EntityUtils.getUserByLogonAndRealmID(logon, realm.getID());

    // if not, create a new one.
    if (admin == null) {
      profileExists = false;

      // create an admin user.
      EntityManager userMgr = EntityManager.getEntityManager("epi:user.standard");
      EntityType userEntityType = userMgr.getEntityType("epi:user.standard");

      // get all of the displayable entity properties
      List displayableEntityPropertyIDs = EntityUtils.getDisplayablePropertyIDs(userEntityType);

      // create a map of property ID to value for this admin user
      Map entityProps = new HashMap();

      // specify the first name,lastname,logon,domain of the admin user
      String FIRSTNAME = "firstname";
      String LASTNAME = "lastname";
      String email_propID = "email";
      if (userEntityType.containsProperty("firstname")) {
        entityProps.put("firstname", "admin");
      }
      if (userEntityType.containsProperty("lastname")) {
        entityProps.put("lastname", "account");
      }
      entityProps.put("logon", logon);
      entityProps.put("domain", realm.getID());

      // now fill in default values for the remaining displayable properties
      displayableEntityPropertyIDs.remove("firstname");
      displayableEntityPropertyIDs.remove("lastname");
      displayableEntityPropertyIDs.removeAll(EntityUtils.getPropertyAliases(userEntityType,
          "logon", true));
      displayableEntityPropertyIDs.remove("domain");

      // If the email property is displayable, then attempt to set it

      if (!displayableEntityPropertyIDs.contains(email_propID))
        email_propID = null;

      for (Iterator i = displayableEntityPropertyIDs.iterator(); i.hasNext();) {
        EntityProperty entityProp = userEntityType.getProperty((String) i.next());
        String propAlias = entityProp.getID();

        Class propClass = entityProp.getDataType();
        if (propClass.equals(booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass)) {
          entityProps.put(propAlias, new Boolean(false));
        } else if (propClass.equals(characterClass == null ? (characterClass = loadClass("java.lang.Character"))
            : characterClass)) {
          entityProps.put(propAlias, new Character('a'));
        } else if (propClass.equals(dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass)) {
          entityProps.put(propAlias, new Date());
        } else if (propClass.equals(doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass)) {
          entityProps.put(propAlias, new Double(-1));
        } else if (propClass.equals(floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass)) {
          entityProps.put(propAlias, new Float(-1));
        } else if (propClass
            .equals(integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass)) {
          entityProps.put(propAlias, new Integer(-1));
        } else if (propClass.equals(longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass)) {
          entityProps.put(propAlias, new Long(-1));
        } else {
          entityProps.put(propAlias, "");
        }
      }
      // create the new entity using our map of values
      try {
        admin = userMgr.createEntity(userEntityType, entityProps);
        message.append("No admin user entity, creating a new one with logon[").append(logon).append("].  ");
      } catch (EntityManagementException eme) {
        Log.error(getClass(), "com.ixrotia.authentication.internal", new StringBuffer().append(
            "Error occurs while creating admin user entity. ").append(eme.getMessage()).toString());
      }

      // try to save admin's email
      try {
        if (admin != null && email_propID != null) {
          String email = System.getProperty("portal.admin.email");
          if (!StringUtils.isEmpty(email)) {
            admin.setProperty(email_propID, email);
            admin.save();
            message.append("Set admin's email[").append(email).append("]. ");
          }
        }
      } catch (EntityManagementException eme) {
        Log.error(getClass(), "com.ixrotia.authentication.internal", new StringBuffer().append(
            "Error occurs while setting admin's email. ").append(eme.getMessage()).toString());
      }

    } else {
      message.append("Existing admin user[").append(logon).append("] entity found.  ");
    }

    // check whether admin's authentication credential exists in the realm
    boolean accountExists = false;
    if (realm.supportsFeature("does-account-exist")) {
      try {
        accountExists = getAuthenticationManager().doesAccountExist(logon, realm);
      } catch (AuthenticationException ae) {
        // the account is treated as nonexistent
      }
    } else {
      // if the realm does not support the does-account-exist feature, we set
      // accountExists to true here.
      accountExists = true;
      if (realm.isSSO())
        Log.warning(getClass(), "com.ixrotia.authentication.internal", new StringBuffer(
            "Realm is SSO, make sure that the admin authentication account exists on the Realm ").append(
            realm.getTitle()).toString());
      else
        Log
            .warning(
                getClass(),
                "com.ixrotia.authentication.internal",
                new StringBuffer(
                    "Realm does not support checking whether an authentication exists, make sure that the admin authentication account exists on the Realm ")
                    .append(realm.getTitle()).toString());
    }

    // create the privileged (server/admin/website manager) user in the
    // specified Realm
    if (!accountExists) {
      message.append("Admin account[").append(logon).append("] doesn't exist.  will try to create new one.  ");
      // now, create the account
      if (!realm.supportsFeature("create-account")) {
        Log.error(getClass(), "com.ixrotia.authentication.internal", new StringBuffer("Unable to create admin account[").append(logon)
            .append("] because realm[").append(realm.getTitle()).append(
                "] doesn't support CREATE_ACCOUNT feature.").toString());
        return null;
      }

      // get the account type descriptor, which stores info about account
      // properties
      AccountTypeDescriptor acctDescriptor = realm.getAccountTypeDescriptor();

      // SSO realms bypass the acctDescriptor check
      if (acctDescriptor == null && !realm.isSSO()) {
        // No AccountTypeDescriptor, so can't create this account.
        Log.error(getClass(), "com.ixrotia.authentication.internal", new StringBuffer().append(
            "Unable to create admin account because realm[").append(realm.getTitle()).append(
            "] doesn't have AccountTypeDescriptor.").toString());
        return null;
      }

      List allRealmPropertyIDs = null;
      allRealmPropertyIDs = RealmUtils.getRequiredPropertyIDs(realm);

      List displayableRealmPropertyIDs = new LinkedList(allRealmPropertyIDs);
      try {
        if (acctDescriptor != null)
          displayableRealmPropertyIDs.remove(acctDescriptor.getPropertyByID("logon").getID());
      } catch (PropertyDescriptorNotFoundException pe) {
        // no logon property to skip
      }
      try {
        if (acctDescriptor != null)
          displayableRealmPropertyIDs.remove(acctDescriptor.getPropertyByID("password").getID());
      } catch (PropertyDescriptorNotFoundException pe) {
        // no password property to skip
      }

      // now create a Map to hold the property values.
      Map realmProps = new HashMap();

      for (Iterator i = displayableRealmPropertyIDs.iterator(); i.hasNext();) {

        try {
          AccountPropertyDescriptor realmProp = acctDescriptor.getPropertyByID((String) i.next());

          Class propClass = realmProp.getDataType();
          if (propClass.equals(booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass)) {
            realmProps.put(realmProp.getID(), new Boolean(false));
          } else if (propClass.equals(characterClass == null ? (characterClass = loadClass("java.lang.Character"))
              : characterClass)) {
            realmProps.put(realmProp.getID(), new Character('a'));
          } else if (propClass.equals(dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass)) {
            realmProps.put(realmProp.getID(), new Date());
          } else if (propClass
              .equals(doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass)) {
            realmProps.put(realmProp.getID(), new Double(-1));
          } else if (propClass.equals(floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass)) {
            realmProps.put(realmProp.getID(), new Float(-1));
          } else if (propClass
              .equals(integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass)) {
            realmProps.put(realmProp.getID(), new Integer(-1));
          } else if (propClass.equals(longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass)) {
            realmProps.put(realmProp.getID(), new Long(-1));
          } else {
            realmProps.put(realmProp.getID(), "");
          }
        } catch (PropertyDescriptorNotFoundException pe) {
          Log.error(getClass(), "com.ixrotia.authentication.internal", new StringBuffer(
              "A required property of realm[").append(realm.getTitle()).append("] not found.").append(
              pe.getMessage()).toString());
        }
      }

      // create the account
      try {
        getAuthenticationManager().createAccount(logon, password, realmProps, realm);
      } catch (AccountExistsException aee) {
        // this would happen if, after we check the existence of the user at the
        // beginning,
        // someone else created an account before line above executed.
        // Try changing the password.
        if (realm.supportsFeature("change-password")) {
          try {
            getAuthenticationManager().changePassword(logon, password, realm);
          } catch (AuthenticationException e) {
            Log.error(getClass(), "com.ixrotia.authentication.internal", new StringBuffer().append(
                "Unable to change admin account password. ").append(e.getMessage()).toString());
          }
        }
      } catch (AuthenticationException e) {
        Log.error(getClass(), "com.ixrotia.authentication.internal", new StringBuffer().append(
            "Unable to create admin account. ").append(e.getMessage()).toString());
      }
    } else {
      // to keep the password in profile/realm in sync, change the password
      if (!realm.isSSO()
          && (realm.isSameDataSourceAsUserManager() || realm.supportsFeature("change-password"))) {
        try {
          getAuthenticationManager().changePassword(logon, password, realm);
        } catch (AuthenticationException e) {
          Log.error(getClass(), "com.ixrotia.authentication.internal", new StringBuffer().append(
              "Unable to change admin account password. ").append(e.getMessage()).toString());
        }
      }
    }
    Log.info(getClass(), "com.ixrotia.authentication.internal", message.toString());
    // return the admin user entity for adding into the admin group
    return admin;
  }

  private String digestString(String input) throws AuthenticationException {
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(input.getBytes());

      return ByteUtils.byteArrayToHexString(digest.digest());
    } catch (NoSuchAlgorithmException nsalgExc) {
      Log.error(getClass(), "com.ixrotia.authentication.internal", nsalgExc);
      throw new AuthenticationException(nsalgExc.getMessage());
    }
  }

  public boolean adminAlreadyInstalled() throws AuthenticationException {
    // an admin is installed if the system admin group has any user children
    try {
      SystemUserGroupManager groupMgr = SystemUserGroupManager.getInstance();
      SystemUserGroup adminGroup = groupMgr.getAdminSystemUserGroup();
      if (adminGroup != null) {
        EntityType userEntityType = UserManager.getInstance().getUserEntityType();
        Set userSet = adminGroup.getChildren(userEntityType, true);
        return userSet != null && userSet.size() > 0;
      }

      // log an error if there is no admin group
      Log.error(getClass(), "com.ixrotia.authentication.internal", "No system admin group found.");
      throw new AuthenticationException("Failed to authenticate user because admin group does not exist");
    } catch (EntityPersistenceException entityExc) {
      throw new AuthenticationException("Failed to authenticate user because of an internal error");
    }
  }

  public void addEntityToAdminGroup(Entity admin) {
    // finally, add the admin user into the admin group
    if (admin != null) {
      try {
        SystemUserGroupManager groupMgr = SystemUserGroupManager.getInstance();
        SystemUserGroup adminGroup = groupMgr.getAdminSystemUserGroup();

        ((ChildEntity) admin).addParent(adminGroup);
      } catch (EntityManagementException e) {
        Log.error(getClass(), "com.ixrotia.authentication.internal", new StringBuffer().append(
            "Error adding new admin user to system admin group.").append(e.getMessage()).toString());
      }
    } else
      Log
          .error(
              getClass(),
              "com.ixrotia.authentication.internal",
              "No admin account found or created, no user will be added to system admin group.");
  }

  public void checkAdminSetup(String login, String password) throws AuthenticationException {
    // we don't need to do anything if the ElxoFile key doesn't exist
    if (!hasElxo)
      return;

    // we don't need to do anything if an admin account already exists in the
    // database
    if (adminAlreadyInstalled()) {
      adminFile.delete();
      hasElxo = false;
      return;
    }

    // read the contents of elxo.dat to get the data
    String file_contents = FileData.getString(adminFile);
    if (StringUtils.isEmpty(file_contents)) {
      // the data couldn't be obtained or it's empty, so we have a problem
      Log.error(getClass(), "com.ixrotia.authentication.internal", "Error getting first admin account info from disk.");
      return;
    }

    // try to get the lines from elxo.dat (file is in a fixed format)
    String[] acct_info = StringUtils.split(file_contents, "\r\n");

    // is this split into the correct number of lines?
    if (acct_info == null || acct_info.length < 2) {
      Log.error(getClass(), "com.ixrotia.authentication.internal", "Error getting first admin account info from disk:  bad file format.");
      return;
    }

    // get the login and password expected.
    String filedLogin = new String(acct_info[0].trim().getBytes());
    String filedPassword = acct_info[1].trim();
    String realmid = null;

    // if there are more than two (2) lines, then a realm id was specified.
    if (acct_info.length > 2) {
      realmid = acct_info[2].trim();
    }

    // log an error and just continue if we couldn't get a logon or a passwd
    // from the file
    if (StringUtils.isEmpty(filedLogin) || StringUtils.isEmpty(filedPassword)) {
      Log.error(getClass(), "com.ixrotia.authentication.internal", new StringBuffer().append("Error getting logon[").append(filedLogin)
          .append("] or password value.").toString());
      return;
    }

    // check if the given login equals that from the data file.
    if (!filedLogin.equals(login)) {
      // no match, but we should *not* log an error or throw an exception, since
      // these may have come from the user.
      return;
    }
    // the filed password may be either the MD5 digest or the plain password
    String digestedPassword = digestString(password);
    if ((!digestedPassword.toLowerCase().equals(filedPassword.toLowerCase()))
        && !password.equals(filedPassword)) {
      Log.error(getClass(), "com.ixrotia.security.authentication.internal",
          "Password didn't match that in elxo.dat");
      throw new AuthenticationException("Given password and filed password do not match");
    }

    Entity admin = null;

    // get the Realm that this user should use.
    Realm realm = null;

    // if there was a realm ID specified, then create the return user in
    // that realm.
    if (!StringUtils.isEmpty(realmid)) {

      realm = getAuthenticationManager().getRealmByID(realmid);
      if (realm != null) {
        if (Log.willLogAtLevel(LogWrapper.DEBUG, "com.ixrotia.authentication.internal")) {
          Log.debug(getClass(), "com.ixrotia.authentication.internal",
              "Specified realm will be used for creating admin user.");
        }
      } else {
        if (Log.willLogAtLevel(LogWrapper.DEBUG, "com.ixrotia.authentication.internal")) {
          Log.debug(getClass(), "com.ixrotia.authentication.internal", new StringBuffer().append(
              "No realm matches the specified realm id[").append(realmid).append("], default realm will be used.")
              .toString());
        }
      }
    } else {
      if (Log.willLogAtLevel(LogWrapper.DEBUG, "com.ixrotia.authentication.internal")) {
        Log.debug(getClass(), "com.ixrotia.authentication.internal",
            "No specified realm, default realm will be used.");
      }
    }

    // if the realm couldn't be found, or if the realm ID isn't specified,
    // then create the new admin in whatever the default realm is.
    if (realm == null) {
      realm = getAuthenticationManager().getDefaultRealm();
    }

    if (realm != null) {
      // create user and add to system admin group
      if (admin == null) {
        admin = createAdminUser(filedLogin, password, realm);
      }

      // we've checked and created the admin user, so delete the elxo file
      if (admin != null) {
        adminFile.delete();
        hasElxo = false;
      }
    } else {
      // no default realm, so log error, but continue since we don't want to
      // generate any exceptions for elxo files.
      Log.error(getClass(), "com.ixrotia.authentication.internal", "No default realm for creating admin account.");
    }

    // finally, add the admin user into the admin group
    addEntityToAdminGroup(admin);

    return;
  }

  static Class booleanClass;

  static Class characterClass;

  static Class dateClass;

  static Class doubleClass;

  static Class floatClass;

  static Class integerClass;

  static Class longClass;

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

}
