package com.ixrotia.authorization.authorities.ixrotia;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationContextSet;
import com.ixrotia.authorization.AuthorizationData;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.PermissionCollection;
import com.ixrotia.authorization.PermissionList;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.PermissionableSet;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.authorization.spi.AuthorizationDataException;
import com.ixrotia.authorization.spi.AuthorizationTransactionException;
import com.ixrotia.authorization.spi.DataManager;
import com.ixrotia.authorization.spi.TransactionManager;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.StringUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This is a simple JDBC implementation of the DataManager interface.
 * 
 */
public class IxrotiaDataManager implements DataManager
{
  private final static LogWrapper LOG = new LogWrapper(IxrotiaDataManager.class, "com.ixrotia.authorization.authorities.ixrotia");

  /**
   * Static, so each construction replaces the pool used by every instance, including the batched
   * checker.
   */
  private static ConnectionPool authorizationPool = null;

  protected IxrotiaDataManager() throws AuthorizationDataException
  {
    // The system property authorization.ixrotia.connectionpool selects the pool. An unset or
    // blank value, or "default" in any case, uses the default pool.
    String connectionPoolName = System.getProperty("authorization.ixrotia.connectionpool", "default").trim();

    if (connectionPoolName.equalsIgnoreCase("default") || connectionPoolName.length() == 0)
    {
      authorizationPool = ConnectionPoolManager.getDefaultPool();
    }
    else
    {
      authorizationPool = ConnectionPoolManager.getPool(connectionPoolName);
    }

    // A missing pool fails construction, so the other methods use authorizationPool without a null
    // check.
    if (authorizationPool == null)
    {
      throw new AuthorizationDataException("cannot initialize connection pool. cannot instantiate IxrotiaDataManager");
    }
  }

  /** Grants the given permissions on the given permissionable to the given principal within this context. */
  public Set grant(final Permissionable permissionable, final Principal principal, final PermissionCollection permissions, final AuthorizationContext context) throws AuthorizationDataException
  {
    // generate the grant statement
    String grantStatement = "INSERT INTO AuthorizationManagement (permissionable,grantee,permission,context) VALUES (?,?,?,?)";

    // call the helper method
    return grantOrRevoke(permissionable, principal, permissions, context, grantStatement);
  }

  /** Revokes the given permissions on the given permissionable from the given principal within this context. */
  public Set revoke(Permissionable permissionable, Principal principal, PermissionCollection permissions, AuthorizationContext context) throws AuthorizationDataException
  {
    // generate the revoke statement
    String revokeStatement = "DELETE FROM AuthorizationManagement WHERE ((permissionable=?) AND (grantee=?) AND (permission=?) AND (context=?))";

    // call the helper method
    return grantOrRevoke(permissionable, principal, permissions, context, revokeStatement);
  }

  /** Revokes all permissions on this permissionable within this context. */
  public Set revoke(final Permissionable permissionable, final AuthorizationContext context) throws AuthorizationDataException
  {
    // Deletes the grants of every principal on this permissionable, but only within the given
    // context.
    if (permissionable == null || context == null)
      throw new IllegalArgumentException("no null or empty arguments allowed in revoke(Permissionable,AuthorizationContext");

    // declare the connection
    Connection connection = null;
    // declare the prepared statement
    PreparedStatement preparedStatement = null;
    // exception that may need to be passed back to the connection pool
    Exception toReport = null;
    // whether any row was deleted
    boolean everValid = false;

    try
    {
      // pull the connection from the pool
      connection = authorizationPool.getConnection();

      // guard against bad errors
      if (connection == null)
        throw new AuthorizationDataException("retrieved a null connection from the pool. cannot go to the database.");

      // generate prepared statement
      preparedStatement = connection.prepareStatement("DELETE FROM AuthorizationManagement WHERE ((permissionable=?) AND (context=?))");

      if (preparedStatement == null)
        throw new AuthorizationDataException("cannot build a statement. cannot go to the database.");

      // set values for this statement
      preparedStatement.setString(1, permissionable.getUID());
      // Parameter order matches the DELETE: permissionable first, then context. When no row is
      // deleted, the returned set is empty and carries no transaction key.
      preparedStatement.setString(2, context.getUID());

      // execute the statement
      everValid = (preparedStatement.executeUpdate() > 0);

      // generate the transaction key set
      Set info = new HashSet();

      // if the statement was executed successfully
      // as far as we know
      // then, get the necessary details to send
      // to the audit subsystem
      if (everValid)
        info.add(generateTransactionKey(permissionable.getUID(), context.getUID()));

      // return the set
      return info;

    }
    catch (SQLException ex)
    {
      toReport = ex;
      throw new AuthorizationDataException(ex);
    }
    catch (TimeoutException ex)
    {
      toReport = ex;
      throw new AuthorizationDataException(ex);
    }
    finally
    {
      // "clean" up the statement
      if (preparedStatement != null)
        DBManagerUtils.closeStatement(preparedStatement);
      // Only an SQLException makes the pool treat the connection as bad. After a TimeoutException,
      // or after the null-statement check fails, the connection is returned normally.
      if (connection != null)
        if (toReport != null && toReport instanceof SQLException)
          authorizationPool.returnBadConnection(connection);
        else
          authorizationPool.returnConnection(connection);
    }
  }

  /** Is this principal authorized to do this action on this permissionable within this context? */
  public boolean isAuthorized(PermissionableSet permissionables, PrincipalSet principals, PermissionCollection permissions, AuthorizationContext context) throws AuthorizationDataException
  {
    // Empty sets are rejected along with nulls, so an empty permission collection can never yield
    // a true result.
    if (permissionables == null || principals == null || permissions == null || context == null || permissionables.size() == 0 || principals.size() == 0 || permissions.size() == 0)
      throw new IllegalArgumentException("no null arguments allowed in isAuthorized(PermissionableSet,Principal,PermissionCollection,AuthorizationContext");

    // get the size of the permissionables
    int numPermissionables = permissionables.size();
    boolean failoverNeeded = false;

    // fall back to the divide and conquer method when the estimated
    // length of the optimized query exceeds the limit
    failoverNeeded = isAuthorizedQueryTooLong(permissionables, principals, permissions);

    // When the estimate is too long, the work goes to the batched checker. It queries each
    // permissionable separately and binds principals in bounded batches.
    if (failoverNeeded)
    {
      // fail-over to the divide and conquer method
      DivideAndConquerDataManager dcdm = new DivideAndConquerDataManager();
      // A single permissionable goes to the single-item overload, where getAuthorizeAny plays no
      // part.
      return (numPermissionables > 1) ? dcdm.isAuthorized(permissionables, principals, permissions, context) : dcdm.isAuthorized((Permissionable) (permissionables.iterator().next()), principals, permissions, context);
    } // end if failoverNeeded
    else
    {
      // proceed as normal
      // declare the connection
      Connection connection = null;
      // declare the prepared statement
      PreparedStatement preparedStatement = null;
      // exception that may need to be passed back to the connection pool
      Exception toReport = null;
      // get the size of the two Collections that we are verifying against the permissions records;
      int permissionsSize = 0;
      int principalsSize = 0;

      try
      {
        // pull the connection from the pool
        connection = authorizationPool.getConnection();

        // guard against bad errors
        if (connection == null)
          throw new AuthorizationDataException("retrieved a null connection from the pool. cannot go to the database.");

        // get the size of the two Collections that we are verifying against the permissions records;
        principalsSize = principals.size();
        permissionsSize = permissions.size();

        // With several permissionables, parameters follow the order the multi-permissionable query
        // expects: every permissionable UID, the count of requested permissions, the context UID,
        // every principal UID, then every permission ID. Example: 2 permissionables, 3 principals
        // and 1 permission use indexes 1-2, 3, 4, 5-7 and 8.
        if (numPermissionables > 1)
        {
          // generate prepared statement
          preparedStatement = connection.prepareStatement(IxrotiaDictionary.getOptimizedIsAuthorizedQuery(principalsSize, permissionsSize, numPermissionables));

          if (preparedStatement == null)
            throw new AuthorizationDataException("cannot build a statement. cannot go to the database.");

          // iterator over the list of permissionables and update the counter
          int psCount = 0;
          int validationCount = 0;
          Iterator it = null;
          it = permissionables.iterator();
          for (psCount = 0; psCount < numPermissionables; psCount++)
          {
            validationCount++;
            preparedStatement.setString(validationCount, ((UniquelyIdentifiable) it.next()).getUID());

            // Stops before next() is called past the last element if the iterator yields fewer
            // items than size() reported.
            if (!it.hasNext())
              break;
          }

          // add the total number of permissions
          validationCount++;
          // The requested permission count is passed as a bound value rather than written into the
          // query text.
          preparedStatement.setInt(validationCount, permissions.size());

          // context
          validationCount++;
          preparedStatement.setString(validationCount, context.getUID());

          // iterator over the list of principals and update the counter
          it = principals.iterator();
          for (psCount = 0; psCount < principalsSize; psCount++)
          {
            validationCount++;
            preparedStatement.setString(validationCount, ((UniquelyIdentifiable) it.next()).getUID());

            if (!it.hasNext())
              break;
          }

          // iterator over the list of permissions and update the counter
          it = permissions.iterator();
          for (psCount = 0; psCount < permissionsSize; psCount++)
          {
            validationCount++;
            preparedStatement.setString(validationCount, ((Permission) it.next()).getFullyQualifiedID());

            if (!it.hasNext())
              break;
          }

          // generate the result set
          ResultSet rs = preparedStatement.executeQuery();

          // extract the count from the single result row
          rs.next();
          // The count is read from the first row without checking next(). A query returning no row
          // would make getInt throw an SQLException.
          int cnt = rs.getInt(1);

          // With authorize-any, one matching permissionable is enough. Otherwise the count must
          // equal the number of permissionables, so the query has to count each of them at most
          // once.
          if (permissionables.getAuthorizeAny())
          {
            return (cnt > 0);
          }
          else
          {
            return (cnt == numPermissionables);
          }
        }
        else
        {
          // generate prepared statement
          preparedStatement = connection.prepareStatement(IxrotiaDictionary.getOptimizedIsAuthorizedQuery(principalsSize, permissionsSize));

          if (preparedStatement == null)
            throw new AuthorizationDataException("cannot build a statement. cannot go to the database.");

          // permissionable
          int psCount = 0;
          int validationCount = 0;
          Iterator it = null;
          validationCount++;
          Permissionable p = (Permissionable) (permissionables.iterator().next());
          preparedStatement.setString(validationCount, p.getUID());

          // context
          validationCount++;
          preparedStatement.setString(validationCount, context.getUID());

          // iterator over the list of principals and update the counter
          it = principals.iterator();
          for (psCount = 0; psCount < principalsSize; psCount++)
          {
            validationCount++;
            preparedStatement.setString(validationCount, ((UniquelyIdentifiable) it.next()).getUID());

            if (!it.hasNext())
              break;
          }

          // iterator over the list of permissions and update the counter
          it = permissions.iterator();
          for (psCount = 0; psCount < permissionsSize; psCount++)
          {
            validationCount++;
            preparedStatement.setString(validationCount, ((Permission) it.next()).getFullyQualifiedID());

            if (!it.hasNext())
              break;
          }

          // generate the result set
          ResultSet resultSet = preparedStatement.executeQuery();

          // authorized when the number of matching permissions equals permissionsSize
          resultSet.next();
          // Authorized only when the number of matching permissions equals the number requested.
          return resultSet.getInt(1) == permissionsSize;
        }
      }
      catch (SQLException ex)
      {
        toReport = ex;
        throw new AuthorizationDataException(ex);
      }
      catch (TimeoutException ex)
      {
        toReport = ex;
        throw new AuthorizationDataException(ex);
      }
      finally
      {
        // "clean" up the statement
        if (preparedStatement != null)
          DBManagerUtils.closeStatement(preparedStatement);

        if (connection != null)
          if (toReport != null && toReport instanceof SQLException)
            authorizationPool.returnBadConnection(connection);
          else
            authorizationPool.returnConnection(connection);
      } // end finally
    } // end else
  } // end isAuthorized( ... )

  /*
   * Estimates the worst-case length of the optimized isAuthorized query from the number of
   * permissionables, principals and permissions, and reports whether it exceeds 32768 characters.
   */
  private boolean isAuthorizedQueryTooLong(PermissionableSet permissionables, PrincipalSet principals, PermissionCollection permissions)
  {
    int baseOffset = 0;
    int flexiblePortion = 0;
    int holdingCellOfHeavyLifting = 0;

    if (permissionables.size() > 1)
    {
      baseOffset = 450;
      holdingCellOfHeavyLifting = (permissionables.size() + principals.size()) * 65;
      flexiblePortion = holdingCellOfHeavyLifting + (permissions.size() * 256);
    }
    else
    {
      baseOffset = 250;
      holdingCellOfHeavyLifting = principals.size() * 65;
      flexiblePortion = holdingCellOfHeavyLifting + (permissions.size() * 256);
    }

    // Worked example for several permissionables: 3 permissionables, 200 principals and 10
    // permissions give 450 + (3 + 200) * 65 + 10 * 256 = 450 + 13195 + 2560 = 16205, under the
    // limit. For one permissionable, 500 principals and 2 permissions give 250 + 32500 + 512 =
    // 33262, which is over the limit, so the batched checker is used. The comparison is strict, so
    // an estimate of exactly 32768 still takes the optimized query.
    return ((baseOffset + flexiblePortion) > 32768) ? true : false;
  } // end isAuthorizedQueryTooLong( ... )

  /**
   * Lists the permissions the given principals hold on the permissionable within the context.
   * 
   * @see com.ixrotia.authorization.spi.DataManager#listPermissions(Permissionable, PrincipalSet, AuthorizationContext)
   */
  public PermissionList listPermissions(final Permissionable permissionable, final PrincipalSet principals, final AuthorizationContext context) throws AuthorizationDataException
  {
    // make sure we have all of our inputs filled
    if (permissionable == null || principals == null || context == null || principals.size() == 0)
      throw new IllegalArgumentException("no null arguments allowed in isAuthorized(Permissionable,Principal,AuthorizationContext");

    // declare the connection
    Connection connection = null;
    // declare the prepared statement
    PreparedStatement preparedStatement = null;
    // principal iterator
    Iterator iterator = null;
    // exception that may need to be passed back to the connection pool
    Exception toReport = null;
    // create a UniquelyIdentifiable variable to apply to our iterators throughout this method;
    UniquelyIdentifiable identifiable = null;

    try
    {
      // pull the connection from the pool
      connection = authorizationPool.getConnection();

      // guard against bad errors
      if (connection == null)
        throw new AuthorizationDataException("retrieved a null connection from the pool. cannot go to the database.");

      // create a set to hold the uids from the Principal collection;
      // note that the user may have handed us a set that contains multiple
      // principals with the same UID, and so, we must use a set,
      // as opposed to a collection, to achieve this goal.
      Set uids = new HashSet();

      // iterate over the Princpal set and grab the UIDs
      for (iterator = principals.iterator(); iterator.hasNext();)
      {
        identifiable = (UniquelyIdentifiable) iterator.next();
        // Duplicate UIDs collapse here, so uidSize, and with it the number of placeholders in the
        // query, counts distinct principals only.
        uids.add(identifiable.getUID());
      }

      // needed to fill the (?,?,?') of JDBC
      int valuesCounter = 0;

      // get the number of distinct principal UIDs
      int uidSize = uids.size();

      // generate prepared statement
      preparedStatement = connection.prepareStatement(IxrotiaDictionary.getPermissionQuery(uidSize));

      if (preparedStatement == null)
        throw new AuthorizationDataException("cannot build a statement. cannot go to the database.");

      // iterator over the list of principals and update the counter
      int uCount = 0;
      Iterator it = null;

      // permissionable
      valuesCounter++;
      preparedStatement.setString(valuesCounter, permissionable.getUID());

      // Indexes are permissionable at 1, the distinct UIDs at 2 through uidSize + 1, and context
      // at uidSize + 2. With 3 UIDs that is 1, 2-4 and 5. valuesCounter stays one behind the index
      // being written, hence the + 1 on each call.
      it = uids.iterator();
      for (uCount = 0; uCount < uidSize && it.hasNext(); uCount++, valuesCounter++)
      {
        preparedStatement.setString(valuesCounter + 1, (String) it.next());
      }

      // context
      preparedStatement.setString(valuesCounter + 1, context.getUID());

      // generate the result set
      ResultSet resultSet = preparedStatement.executeQuery();

      // PermissionList to return
      PermissionList permissionList = new PermissionList();

      // String representation of a permission found via
      // our query to the data store
      String triple = null;

      // iterate and extract the result
      // add each matching permission to the permission list
      while (resultSet.next())
      {
        // The permission column holds a combined string. Both the permission ID and the space type
        // that selects the permissionable's AuthorizationSpace are taken from it.
        triple = resultSet.getString("permission");

        permissionList.add(new BasicPermission(BasicPermission.getPermissionID(triple), getAuthorizationSpace(permissionable, triple)));
      } // end while RS.next();

      // return the list of permissions
      return permissionList;
    }
    catch (SQLException ex)
    {
      toReport = ex;
      throw new AuthorizationDataException(ex);
    }
    catch (TimeoutException ex)
    {
      toReport = ex;
      throw new AuthorizationDataException(ex);
    }
    catch (AuthorizationSpaceException ex)
    {
      // An AuthorizationSpaceException aborts the whole listing. The connection still goes back to
      // the pool as good, because only SQLExceptions mark it bad.
      toReport = ex;
      throw new AuthorizationDataException(ex);
    }
    finally
    {
      // "clean" up the statement
      if (preparedStatement != null)
        DBManagerUtils.closeStatement(preparedStatement);

      if (connection != null)
        if (toReport != null && toReport instanceof SQLException)
          authorizationPool.returnBadConnection(connection);
        else
          authorizationPool.returnConnection(connection);
    }
  }

  /** Returns the list of all authorization data records stored for this authorization context. */
  public Collection listPermissionsInContext(AuthorizationContext context) throws AuthorizationDataException
  {
    // context is dereferenced without a null check, so callers must pass a non-null context.
    Collection grants = new HashSet();

    Connection c = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    try
    {
      // Unlike the other methods here, this one releases the connection with close() in finally
      // instead of through returnConnection.
      c = authorizationPool.getConnection();
      ps = c.prepareStatement("SELECT permission, grantee, permissionable FROM AuthorizationManagement WHERE context=?");

      // query the database
      ps.setString(1, context.getUID());
      rs = ps.executeQuery();

      String p;
      String g;
      String s;

      while (rs.next())
      {
        p = rs.getString("permissionable");
        g = rs.getString("grantee");
        s = rs.getString("permission");

        // Columns are mapped to the constructor in the order permissionable, grantee, permission,
        // context.
        grants.add(new AuthorizationData(p, g, s, context.getUID()));
      }
    }
    catch (SQLException e)
    {
      throw new AuthorizationDataException(e);
    }
    catch (TimeoutException e)
    {
      throw new AuthorizationDataException(e);
    }
    finally
    {
      // Each resource is closed in its own try, so a failure closing one does not skip the others.
      // Close errors are dropped.
      try
      {
        if (rs != null)
          rs.close();
      }
      catch (SQLException ignored)
      {}
      try
      {
        if (ps != null)
          ps.close();
      }
      catch (SQLException ignored)
      {}
      try
      {
        if (c != null)
          c.close();
      }
      catch (SQLException ignored)
      {}
    }

    return grants;
  }

  /**
   * Returns the principals that hold all of the given permissions on the permissionable within the context.
   * 
   * @see com.ixrotia.authorization.spi.DataManager#listPermittedPrincipals(Permissionable, PermissionCollection, AuthorizationContext)
   */
  public PrincipalSet listPermittedPrincipals(Permissionable permissionable, PermissionCollection permissions, AuthorizationContext context) throws AuthorizationDataException
  {
    // return PrincipalSet
    PrincipalSet principalconstraint = null;

    // get the set o' UIDs
    Set out = null;
    // iterator
    Iterator it;

    // get the set of UIDs
    out = listPermittedPrincipalIDs(permissionable, permissions, context);

    // create the return PrincipalSet;
    principalconstraint = new PrincipalSet();

    // expected "string" uid
    String uid = null;

    // holding cell for the
    // object assigned to UID 'uid'
    // we've been shipped
    Object obj = null;

    // iterate over the set  of UIDs
    for (it = out.iterator(); it.hasNext();)
    {
      uid = (String) it.next();

      // null to avoid sneaky, dirty tricks
      obj = null;

      // UIDs the registry cannot resolve are logged and skipped. The returned set can therefore be
      // smaller than the UID set, and such UIDs never fail the call.
      try
      {
        // get the object from registry
        obj = UIDRegistry.getInstance().getObjectFromUID(uid);

        // should be 1:1
        principalconstraint.add((Principal) obj);
      }
      catch (UIDException ex_)
      {
        LOG.warning(new StringBuffer().append("[Authorization] com.ixrotia.authorization.authorities.ixrotia.IxrotiaDataManager.listPermittedPrincipals(Permissionable,PermissionCollection,AuthorizationContext): failed to return permitted principal list. cannot retrieve object for UID: ").append(uid).append(" skip this principal and continue...").toString());
      }
    } // end loop over this collection

    // shove the PrincipalSet out the door
    return principalconstraint;
  }

  /**
   * Returns a set of all principals that hold any permission on permissionable 'permissionable' within
   * context 'context'
   */
  public PrincipalSet listPermittedPrincipals(Permissionable permissionable, AuthorizationContext context) throws AuthorizationDataException
  {
    // return PrincipalSet
    PrincipalSet principalconstraint = null;

    // get the set o' UIDs
    Set out = null;
    // iterator
    Iterator it;

    // get the set of UIDs
    out = listPermittedPrincipalIDs(permissionable, null, context);

    // create the return PrincipalSet;
    principalconstraint = new PrincipalSet();

    // expected "string" uid
    String uid = null;

    // holding cell for the
    // object assigned to UID 'uid'
    // we've been shipped
    Object obj = null;

    // iterate over the set  of UIDs
    for (it = out.iterator(); it.hasNext();)
    {
      uid = (String) it.next();

      // null to avoid sneaky, dirty tricks
      obj = null;

      try
      {
        // get the object from registry
        obj = UIDRegistry.getInstance().getObjectFromUID(uid);

        // should be 1:1
        principalconstraint.add((Principal) obj);
      }
      catch (UIDException ex_)
      {
        LOG.warning(new StringBuffer().append("[Authorization] com.ixrotia.authorization.authorities.ixrotia.IxrotiaDataManager.listPermittedPrincipals(Permissionable,AuthorizationContext): failed to return permitted principal list. cannot retrieve object for UID: ").append(uid).append(" skip this principal and continue...").toString());
      }
    } // end loop over this collection

    // shove the PrincipalSet out the door
    return principalconstraint;
  }

  /**
   * Returns the UIDs of the principals that hold the given permissions on the permissionable within the context.
   * 
   * @see com.ixrotia.authorization.spi.DataManager#listPermittedPrincipalIDs(Permissionable, PermissionCollection, AuthorizationContext)
   */
  public Set listPermittedPrincipalIDs(Permissionable permissionable, PermissionCollection permissions, AuthorizationContext context) throws AuthorizationDataException
  {
    // return Set
    Set out = null;

    // single set containing the uid of the permissionable
    // passed to us as a parameter
    Set principalconstraint = new HashSet();
    // A one-element set: listPermittedObjects binds it at index 1 and the context at index 2,
    // matching this query.
    principalconstraint.add(permissionable.getUID());

    // The permission column is selected as well because the filter in listPermittedObjects reads
    // it whenever permissions are given.
    out = listPermittedObjects(principalconstraint, permissions, context, "SELECT permission,grantee FROM AuthorizationManagement WHERE ((permissionable=?) AND (context=?))", "grantee");

    return out;
  }

  /** Returns a set of all permissionables on which principal 'principal' has permission within context 'context'. */
  public PermissionableSet listPermittedResources(final PrincipalSet principal, final PermissionCollection permission, final AuthorizationContext context) throws AuthorizationDataException
  {
    // return PermissionalbleSet
    PermissionableSet resourceconstraint = null;

    // get the set o' UIDs
    Set out = null;
    // iterator
    Iterator it;

    // get the set of UIDs
    out = listPermittedResourceIDs(principal, permission, context);

    // create the return PermissionableSet;
    resourceconstraint = new PermissionableSet();

    // expected "string" uid
    String uid = null;

    // holding cell for the
    // object assigned to UID 'uid'
    // we've been shipped
    Object obj = null;

    // iterate over the set  of UIDs
    for (it = out.iterator(); it.hasNext();)
    {
      uid = (String) it.next();

      // null to avoid sneaky, dirty tricks
      obj = null;

      try
      {
        // get the object from registry
        obj = UIDRegistry.getInstance().getObjectFromUID(uid);

        // should be 1:1
        resourceconstraint.add((Permissionable) obj);
      }
      catch (UIDException ex_)
      {
        LOG.warning(new StringBuffer().append("[Authorization] com.ixrotia.authorization.authorities.ixrotia.IxrotiaDataManager.listPermittedResources(PrincipalSet,PermissionCollection,AuthorizationContext): cannot retrieve object from UID(").append(uid).append("), skip this permissionable UID and continue").toString());
      }
    } // end loop over this collection

    // shove the PermissionableSet out the door
    return resourceconstraint;
  }

  /** Returns a set of all permissionables on which principal 'principal' has permissions within context 'context'. */
  public PermissionableSet listPermittedResources(PrincipalSet principal, AuthorizationContext context) throws AuthorizationDataException
  {
    // return PermissionalbleSet
    PermissionableSet resourceconstraint = null;

    // get the set o' UIDs
    Set out = null;
    // iterator
    Iterator it;

    // get the set of UIDs
    out = listPermittedResourceIDs(principal, null, context);

    // create the return PermissionableSet;
    resourceconstraint = new PermissionableSet();

    // expected "string" uid
    String uid = null;

    // holding cell for the
    // object assigned to UID 'uid'
    // we've been shipped
    Object obj = null;

    // iterate over the set  of UIDs
    for (it = out.iterator(); it.hasNext();)
    {
      uid = (String) it.next();

      // null to avoid sneaky, dirty tricks
      obj = null;

      try
      {
        // get the object from registry
        obj = UIDRegistry.getInstance().getObjectFromUID(uid);

        // should be 1:1
        resourceconstraint.add((Permissionable) obj);
      }
      catch (UIDException ex_)
      {
        LOG.warning(new StringBuffer().append("[Authorization] com.ixrotia.authorization.authorities.ixrotia.IxrotiaDataManager.listPermittedResources(PrincipalSet,AuthorizationContext): cannot retrieve object from UID(").append(uid).append("), skip this permissionable UID and continue").toString());
      }
    } // end loop over this collection

    // shove the PermissionableSet out the door
    return resourceconstraint;
  }

  /** Returns a set of all permissionable UIDs on which principal 'principal' has permission within context 'context'. */
  public Set listPermittedResourceIDs(PrincipalSet principals, PermissionCollection permissions, AuthorizationContext context) throws AuthorizationDataException
  {
    // return Set
    Set out = null;

    // get the iterator
    Iterator it;

    // create a set to hold the uids from the Principal collection;
    // note that the user may have handed us a set that contains multiple
    // principals with the same UID, and so, we must use a set,
    // as opposed to a collection, to achieve this goal.
    Set uids = new HashSet();

    // UniquelyIdentifiable object used to hold a reference to each object
    // we retrieve from Iterating over the individual
    // Collection and extract it's UID as the key in the underlying UID map.
    UniquelyIdentifiable u = null;

    // iterate over the principal set and grab the UIDs
    for (it = principals.iterator(); it.hasNext();)
    {
      u = (UniquelyIdentifiable) it.next();
      uids.add(u.getUID());
    }

    // create the SQL statement
    String sql = IxrotiaDictionary.getResourceQuery(uids.size());

    // The query from getResourceQuery has one placeholder per distinct UID. listPermittedObjects
    // binds those UIDs first and the context last. An empty principal set leaves uids empty and is
    // rejected there with IllegalArgumentException.
    out = listPermittedObjects(uids, permissions, context, sql, "permissionable");

    return out;
  }

  /** Returns a set of all authorization contexts in which permissionable 'permissionable' has permission 'permission'. */
  public AuthorizationContextSet listAuthorizationContexts(Permissionable permissionable, Permission permission) throws AuthorizationDataException
  {
    if (permissionable == null)
      throw new IllegalArgumentException("no null or empty arguments allowed in listAuthorizationContexts(Permissionable,Permission).");

    return listAuthorizationContexts(permissionable.getUID(), permission);
  }

  /**
   * Returns the authorization contexts in which the permissionable with the given UID has the given permission.
   * 
   * @see com.ixrotia.authorization.spi.DataManager#listAuthorizationContexts(String, Permission)
   */
  public AuthorizationContextSet listAuthorizationContexts(String permissionableUID, Permission permission) throws AuthorizationDataException
  {
    // get all the relevant AuthorizationContext IDs from the backing store
    Set ids = listAuthorizationContextIDs(permissionableUID, permission);

    // create the return AuthorizationContextSet
    // as well as a holding cell to pull each AuthorizationContext
    // object from the registry
    AuthorizationContextSet privileges = new AuthorizationContextSet();
    AuthorizationContext authorizationContext = null;

    try
    {
      // now, let's retrieve objects from the UID registry
      for (Iterator i = ids.iterator(); i.hasNext();)
      {
        // Unlike the principal and resource listings, a single unresolvable context UID fails the
        // whole call with AuthorizationDataException.
        authorizationContext = (AuthorizationContext) UIDRegistry.getInstance().getObjectFromUID((String) i.next());
        privileges.add(authorizationContext);
      }
      // now, we have a set of our contexts;

      // return the AuthorizationContextSet
      return privileges;
    }
    catch (UIDException ex)
    {
      throw new AuthorizationDataException(new StringBuffer().append("[Authorization] com.ixrotia.authorization.authorities.ixrotia.IxrotiaDataManager.listAuthorizationContexts(Permissionable,Permission): failed to return permitted resource list. cannot retrieve object for at least one UID: ").append(ex.getMessage()).toString());
    }
  } // end listAuthorizationContexts( ... )

  /** Returns a set of all authorization context UIDs in which permissionable 'permissionable' has permission 'permission'. */
  public Set listAuthorizationContextIDs(Permissionable permissionable, Permission permission) throws AuthorizationDataException
  {
    if (permissionable == null)
      throw new IllegalArgumentException("no null or empty arguments allowed in listAuthorizationContextIDs(String,Permission).");

    return listAuthorizationContextIDs(permissionable.getUID(), permission);
  }

  /**
   * Returns the UIDs of the authorization contexts in which the permissionable with the given UID has the given permission.
   * 
   * @see com.ixrotia.authorization.spi.DataManager#listAuthorizationContextIDs(String, Permission)
   */
  public Set listAuthorizationContextIDs(final String permissionableUID, final Permission permission) throws AuthorizationDataException
  {
    // A null or empty UID and a null permission are rejected before any connection is taken.
    if (StringUtils.isEmpty(permissionableUID) || permission == null)
      throw new IllegalArgumentException("no null or empty arguments allowed in listAuthorizationContextIDs(String,Permission).");

    // declare the connection
    Connection connection = null;
    // declare the prepared statement
    PreparedStatement preparedStatement = null;
    // exception that may need to be passed back to the connection pool
    Exception toReport = null;

    try
    {
      // pull the connection from the pool
      connection = authorizationPool.getConnection();

      // guard against bad errors
      if (connection == null)
        throw new AuthorizationDataException("retrieved a null connection from the pool. cannot go to the database.");

      // generate prepared statement
      preparedStatement = connection.prepareStatement("SELECT context FROM AuthorizationManagement WHERE ((permissionable=?) AND (permission=?))");

      if (preparedStatement == null)
        throw new AuthorizationDataException("cannot build a statement. cannot go to the database.");

      // set values
      preparedStatement.setString(1, permissionableUID);
      // Matching uses the permission's fully qualified ID, the same form grantOrRevoke writes.
      preparedStatement.setString(2, permission.getFullyQualifiedID());

      // generate the result set
      ResultSet resultSet = preparedStatement.executeQuery();

      // the result
      Set result = new HashSet();

      // process the returned values
      while (resultSet.next())
        result.add(resultSet.getString("context"));

      // return the result
      return result;
    }
    catch (SQLException ex)
    {
      toReport = ex;
      throw new AuthorizationDataException(ex);
    }
    catch (TimeoutException ex)
    {
      toReport = ex;
      throw new AuthorizationDataException(ex);
    }
    finally
    {
      // "clean" up the statement
      if (preparedStatement != null)
        DBManagerUtils.closeStatement(preparedStatement);
      if (connection != null)
        if (toReport != null && toReport instanceof SQLException)
          authorizationPool.returnBadConnection(connection);
        else
          authorizationPool.returnConnection(connection);
    }
  } // end listAuthorizationContextIDs( ... )

  /**
   * Removes all authorization records granted to the principal.
   * 
   * @see com.ixrotia.authorization.spi.DataManager#remove(Principal)
   */
  public Set remove(final Principal principal) throws AuthorizationDataException
  {
    // generate the two statements
    String objectsInvolved = "SELECT permissionable,context FROM AuthorizationManagement WHERE (grantee=?)";

    // removeObject runs the SELECT before the DELETE because the rows it reports no longer exist
    // afterward. The one parameter of each statement is bound to the principal's UID.
    String removePermissionables = "DELETE FROM AuthorizationManagement WHERE (grantee=?)";

    // each statement takes one parameter
    int numberParameters = 1;

    // call the helper method
    return removeObject(principal, objectsInvolved, removePermissionables, numberParameters);
  }

  /**
   * Removes all authorization records within the context.
   * 
   * @see com.ixrotia.authorization.spi.DataManager#remove(AuthorizationContext)
   */
  public Set remove(final AuthorizationContext context) throws AuthorizationDataException
  {
    // generate the two statements
    String objectsInvolved = "SELECT permissionable,context FROM AuthorizationManagement WHERE (context=?)";

    String removePermissionables = "DELETE FROM AuthorizationManagement WHERE (context=?)";

    // each statement takes one parameter
    int numberParameters = 1;

    // call the helper method
    return removeObject(context, objectsInvolved, removePermissionables, numberParameters);
  }

  /**
   * Removes all authorization records on the permissionable.
   * 
   * @see com.ixrotia.authorization.spi.DataManager#remove(Permissionable)
   */
  public Set remove(final Permissionable permissionable) throws AuthorizationDataException
  {
    // generate the two statements
    String objectsInvolved = "SELECT permissionable,context FROM AuthorizationManagement WHERE (permissionable=?)";

    String removePermissionables = "DELETE FROM AuthorizationManagement WHERE (permissionable=?)";

    // each statement takes one parameter
    int numberParameters = 1;

    // call the helper method
    return removeObject(permissionable, objectsInvolved, removePermissionables, numberParameters);
  }

  /** Helper method which generates a TransactionKey. */
  protected TransactionManager.TransactionKey generateTransactionKey(final String permissionableID, final String contextID)
  {
    // Keys come from rows in removeObject too, so a null permissionable or context column there
    // fails the removal with IllegalArgumentException.
    if (permissionableID == null || contextID == null)
      throw new IllegalArgumentException("no null arguments allowed in generateTransactionKey(String,String)");

    // return the TransactionKey
    return new IxrotiaTransactionKey(permissionableID, contextID);
  }

  /**
   * Generates a TransactionValue instance as a helper for the IxrotiaDataManager.
   * 
   * @return IxrotiaTransactionValue
   */
  protected IxrotiaTransactionManager.IxrotiaTransactionValue generateTransactionValue(final String permissionableID, final String contextID) throws AuthorizationDataException
  {
    if (permissionableID == null || contextID == null)
      throw new IllegalArgumentException("no null arguments allowed in generateTransactionValue(String,String)");

    // declare the connection
    Connection connection = null;
    // declare the prepared statement
    PreparedStatement preparedStatement = null;
    // exception that may need to be passed back to the connection pool
    Exception toReport = null;

    try
    {
      // pull the connection from the pool
      connection = authorizationPool.getConnection();

      // guard against bad errors
      if (connection == null)
        throw new AuthorizationDataException("retrieved a null connection from the pool. cannot go to the database.");

      // generate prepared statement
      preparedStatement = connection.prepareStatement("SELECT permission,grantee FROM AuthorizationManagement WHERE ((permissionable=?) AND (context=?))");

      if (preparedStatement == null)
        throw new AuthorizationDataException("cannot build a statement. cannot go to the database.");

      // set values
      preparedStatement.setString(1, permissionableID);
      // Rows for this pair are stored as permission-to-grantee entries in a value created through
      // the current transaction manager. The casts require AuthorizationManager to return an
      // IxrotiaAuthorizationManager whose transaction manager is an
      // IxrotiaTransactionManager.
      preparedStatement.setString(2, contextID);

      // generate the result set
      ResultSet resultSet = preparedStatement.executeQuery();

      // get the transaction manager
      IxrotiaTransactionManager tm = (IxrotiaTransactionManager) ((IxrotiaAuthorizationManager) AuthorizationManager.getAuthorizationManager()).getTransactionManager();
      // the result
      IxrotiaTransactionManager.IxrotiaTransactionValue result = tm.new IxrotiaTransactionValue();

      // process the returned values
      while (resultSet.next())
        result.put(resultSet.getString("permission"), resultSet.getString("grantee"));

      // return the result
      return result;
    }
    catch (SQLException ex)
    {
      toReport = ex;
      throw new AuthorizationDataException(ex);
    }
    catch (TimeoutException ex)
    {
      toReport = ex;
      throw new AuthorizationDataException(ex);
    }
    catch (AuthorizationTransactionException ex2)
    {
      // Wrapped like the SQL errors, but it does not mark the connection bad.
      toReport = ex2;
      throw new AuthorizationDataException(ex2);
    }
    finally
    {
      // "clean" up the statement
      if (preparedStatement != null)
        DBManagerUtils.closeStatement(preparedStatement);

      if (connection != null)
        if (toReport != null && toReport instanceof SQLException)
          authorizationPool.returnBadConnection(connection);
        else
          authorizationPool.returnConnection(connection);
    }
  }

  /** Helper method which both grants and revokes permissions */
  private Set grantOrRevoke(final Permissionable permissionable, final Principal principal, final PermissionCollection permissionCollection, final AuthorizationContext context, final String sql) throws AuthorizationDataException
  {
    if (permissionable == null || principal == null || permissionCollection == null || context == null || sql == null || permissionCollection.size() == 0)
      throw new IllegalArgumentException("no null or empty arguments allowed in grantOrRevoke(Permissionable,Principal,Permission,AuthorizationContext");

    // declare the connection
    Connection connection = null;
    // declare the prepared statement
    PreparedStatement preparedStatement = null;
    // exception that may need to be passed back to the connection pool
    Exception toReport = null;
    // whether any statement changed a row
    boolean everValid = false;
    // original auto commit setting of the connection
    boolean wasAutoCommit = true;

    // The connection's auto-commit setting is saved and then disabled, so all rows for the
    // collection are committed or rolled back as one unit. The saved value is restored in finally
    // before the connection goes back to the pool.
    try
    {
      // pull the connection from the pool
      connection = authorizationPool.getConnection();

      // guard against bad errors
      if (connection == null)
        throw new AuthorizationDataException("retrieved a null connection from the pool. cannot go to the database.");

      // get the current auto commit
      wasAutoCommit = connection.getAutoCommit();

      // disable auto commit
      connection.setAutoCommit(false);

      // generate prepared statement
      preparedStatement = connection.prepareStatement(sql);

      if (preparedStatement == null)
        throw new AuthorizationDataException("cannot build a statement. cannot go to the database.");

      // execute the statement once for each permission in the collection
      for (Iterator i = permissionCollection.iterator(); i.hasNext();)
      {
        // set values for this statement
        preparedStatement.setString(1, permissionable.getUID());
        preparedStatement.setString(2, principal.getUID());
        preparedStatement.setString(3, ((Permission) i.next()).getFullyQualifiedID());
        preparedStatement.setString(4, context.getUID());

        // execute the statement
        try
        {
          // A duplicate grant raises an integrity-constraint violation. It is swallowed so the
          // remaining permissions in the collection are still processed, and that permission does
          // not set everValid. Any other SQL error propagates to the outer catch, which rolls back
          // everything written so far. A revoke of a permission that was never granted deletes
          // nothing and also leaves everValid false.
          if (preparedStatement.executeUpdate() > 0)
            everValid = true;
        }
        catch (SQLException se)
        {
          // are we simply trying to add an entry multiple times?
          if (!DBManagerUtils.isIntegrityConstraintViolation(se.getSQLState()))
          {
            // we have bigger fish.
            throw se;
          }
        }
      }

      // generate the transaction key set
      Set info = new HashSet();

      // if the statement was executed successfully
      // as far as we know
      // then, get the necessary details to send
      // to the audit subsystem
      if (everValid)
      {
        // commit the changes made by this grant or revoke
        connection.commit();

        // Reached only after commit. The set holds one key for the permissionable and context when
        // at least one row changed. When nothing changed, the work is rolled back and an empty set
        // is returned.
        info.add(generateTransactionKey(permissionable.getUID(), context.getUID()));
      }
      else
      {
        // Nothing changed, so the transaction is ended without committing before the connection is
        // reused.
        connection.rollback();
      }

      // return the set
      return info;
    }
    catch (SQLException ex)
    {
      toReport = ex;

      // A failure during rollback is ignored so that the original SQLException is the one wrapped
      // and thrown.
      try
      {
        if (connection != null)
          connection.rollback();
      }
      catch (SQLException se)
      {}

      throw new AuthorizationDataException(ex);
    }
    catch (TimeoutException ex)
    {
      toReport = ex;
      throw new AuthorizationDataException(ex);
    }
    finally
    {
      // "clean" up the statement
      if (preparedStatement != null)
        DBManagerUtils.closeStatement(preparedStatement);

      if (connection != null)
      {
        // reset auto commit
        try
        {
          // Restored on every path, including failures. An error here is ignored so that the
          // connection is still handed back to the pool.
          connection.setAutoCommit(wasAutoCommit);
        }
        catch (SQLException se)
        {}

        if (toReport != null && toReport instanceof SQLException)
          authorizationPool.returnBadConnection(connection);
        else
          authorizationPool.returnConnection(connection);
      }
    } // end finally block
  } // end grantOrRevoke( ... )

  /** Helper method which lists permitted principals and permitted resources */
  private Set listPermittedObjects(final Set UIDCollection, final PermissionCollection permissions, final AuthorizationContext context, final String sql, final String SQLcolumn) throws AuthorizationDataException
  {
    // permissions may be null to mean no filter, but a non-null empty collection is rejected. The
    // UID set must be non-empty.
    if (UIDCollection == null || context == null || sql == null || SQLcolumn == null || UIDCollection.size() == 0 || (permissions != null && permissions.size() == 0))
      throw new IllegalArgumentException("no null or empty arguments allowed in listPermittedObjects(Set,PermissionCollection,AuthorizationContext,String,String");

    // declare the connection
    Connection connection = null;
    // declare the prepared statement
    PreparedStatement preparedStatement = null;
    // exception that may need to be passed back to the connection pool
    Exception toReport = null;

    try
    {
      // pull the connection from the pool
      connection = authorizationPool.getConnection();

      // guard against bad errors
      if (connection == null)
        throw new AuthorizationDataException("retrieved a null connection from the pool. cannot go to the database.");

      // generate prepared statement
      preparedStatement = connection.prepareStatement(sql);

      if (preparedStatement == null)
        throw new AuthorizationDataException("cannot build a statement. cannot go to the database.");

      // set values
      int count = 0;

      // Each UID is bound at 1..n, then the context at n + 1, so the given sql must place its
      // placeholders in that order. Example: 2 UIDs bind indexes 1-2, and the context goes to 3.
      // Set iteration order is not fixed, so the UID placeholders must be interchangeable.
      for (Iterator i = UIDCollection.iterator(); i.hasNext(); count++)
        preparedStatement.setString(count + 1, (String) i.next());

      preparedStatement.setString(count + 1, context.getUID());

      // generate the result set
      ResultSet resultSet = preparedStatement.executeQuery();

      // the result
      Set result = new HashSet();

      // are we effectively filtering?
      if (permissions == null)
      {
        // process every returned value
        // not a filter
        while (resultSet.next())
          result.add(resultSet.getString(SQLcolumn));
      }
      else
      {
        // get the permission collection's IDs
        Set ids = null;
        if (permissions != null)
          ids = permissions.getFullyQualifiedIDs();

        // store the set o' permission IDs
        Set permissionIDSet = new HashSet();
        Set resultSetSet = new HashSet();

        String s = null;

        // process every returned value
        while (resultSet.next())
        {
          s = resultSet.getString("permission");
          // Filtering is applied to all returned rows together, not per UID. A row is kept when
          // its permission is one of the requested IDs, and the kept UIDs are returned only if the
          // union of matched permissions equals the requested set. For example, with read and
          // write requested, a grantee holding only read and another holding only write are both
          // returned. If no row carries write, the result is empty, even for grantees that hold
          // read.
          if (ids.contains(s))
          {
            permissionIDSet.add(s);
            resultSetSet.add(resultSet.getString(SQLcolumn));
          }
        }

        // keep the matches only when every requested permission was found
        if (permissionIDSet.equals(ids))
        {
          for (Iterator j = resultSetSet.iterator(); j.hasNext();)
            result.add(j.next());
        }
      } // end else not a filter

      // return the result
      return result;
    }
    catch (SQLException ex)
    {
      toReport = ex;
      throw new AuthorizationDataException(ex);
    }
    catch (TimeoutException ex)
    {
      toReport = ex;
      throw new AuthorizationDataException(ex);
    }
    finally
    {
      // "clean" up the statement
      if (preparedStatement != null)
        DBManagerUtils.closeStatement(preparedStatement);

      if (connection != null)
        if (toReport != null && toReport instanceof SQLException)
          authorizationPool.returnBadConnection(connection);
        else
          authorizationPool.returnConnection(connection);
    }
  }

  /** Helper method which removes an object */
  private Set removeObject(final UniquelyIdentifiable object, final String getObjectsInvolved, final String removeSTMT, final int numberParameters) throws AuthorizationDataException
  {
    // numberParameters is the number of placeholders in each statement. Every one of them is bound
    // to the same UID of object.
    if (object == null || getObjectsInvolved == null || removeSTMT == null)
      throw new IllegalArgumentException("no null arguments allowed in removeObject(UniquelyIdentifiable,String,String)");

    // declare the connection
    Connection connection = null;
    // declare the prepared statements
    PreparedStatement preparedStatement1 = null;
    PreparedStatement preparedStatement2 = null;
    // exception that may need to be passed back to the connection pool
    Exception toReport = null;

    // Both statements run in whatever commit mode the pooled connection has; no transaction is
    // opened here. The transaction keys describe the rows the SELECT saw, collected before the
    // DELETE executes.
    try
    {
      // pull the connection from the pool
      connection = authorizationPool.getConnection();

      // guard against bad errors
      if (connection == null)
        throw new AuthorizationDataException("retrieved a null connection from the pool. cannot go to the database.");

      // generate prepared statements
      preparedStatement1 = connection.prepareStatement(getObjectsInvolved);

      if (preparedStatement1 == null)
        throw new AuthorizationDataException("cannot build a statement. cannot go to the database.");

      // set values for this statement
      for (int i = 0; i < numberParameters; i++)
        preparedStatement1.setString(i + 1, object.getUID());

      // generate the result set
      ResultSet resultSet = preparedStatement1.executeQuery();

      // generate the transaction key set
      Set info = new HashSet();

      // collect the affected permissionable and context pairs
      // to send to the audit subsystem
      while (resultSet.next())
        info.add(generateTransactionKey(resultSet.getString("permissionable"), resultSet.getString("context")));

      // generate prepared statements
      preparedStatement2 = connection.prepareStatement(removeSTMT);

      if (preparedStatement2 == null)
        throw new AuthorizationDataException("cannot build a statement. cannot go to the database.");

      // set values for this statement
      for (int i = 0; i < numberParameters; i++)
        preparedStatement2.setString(i + 1, object.getUID());

      // execute the statement
      preparedStatement2.executeUpdate();

      // return the set
      return info;
    }
    catch (SQLException ex)
    {
      toReport = ex;
      throw new AuthorizationDataException(ex);
    }
    catch (TimeoutException ex)
    {
      toReport = ex;
      throw new AuthorizationDataException(ex);
    }
    finally
    {
      // "clean" up the statement
      if (preparedStatement1 != null)
        DBManagerUtils.closeStatement(preparedStatement1);

      if (preparedStatement2 != null)
        DBManagerUtils.closeStatement(preparedStatement2);

      if (connection != null)
        if (toReport != null && toReport instanceof SQLException)
          authorizationPool.returnBadConnection(connection);
        else
          authorizationPool.returnConnection(connection);
    }
  }

  private static boolean assertion(boolean be, String message)
  {
    return IxrotiaAuthorizationManager.assertion(be, message);
  }

  private AuthorizationSpace getAuthorizationSpace(Permissionable permissionable, String combinedPermissionString) throws AuthorizationSpaceException
  {
    if (permissionable == null || combinedPermissionString == null)
      throw new IllegalArgumentException("no null parameters allowed in getAuthorizationSpace(Permissionable,String)");

    // The space type taken from the combined string decides which of the permissionable's spaces
    // is returned.
    return permissionable.getAuthorizationSpace(BasicPermission.getSpaceType(combinedPermissionString));
  }

  /**
   * Fallback used when the optimized single query would be too long. It checks each permissionable
   * separately, binds principals in batches, and runs all of its queries on one connection.
   */
  private class DivideAndConquerDataManager
  {
    private boolean isAuthorized(final PermissionableSet permissionables, final PrincipalSet principals, final PermissionCollection permissions, final AuthorizationContext context) throws AuthorizationDataException
    {
      if (permissionables == null || principals == null || permissions == null || context == null || permissionables.size() == 0 || principals.size() == 0 || permissions.size() == 0)
        throw new IllegalArgumentException("no null arguments allowed in DivideAndConquerDataManger.isAuthorized(PermissionableSet,Principal,PermissionCollection,AuthorizationContext");

      // declare the connection
      Connection connection = null;
      // save the values of the autocommit and TransactionIsolation
      int wasTxnIsolation = -1;
      boolean wasAutoCommit = true;
      // exception that may need to be passed back to the connection pool
      Exception toReport = null;

      try
      {
        // pull the connection from the pool
        connection = authorizationPool.getConnection();

        // guard against bad errors
        if (connection == null)
          throw new AuthorizationDataException("retrieved a null connection from the pool. cannot go to the database.");

        // save the transaction isolation
        wasTxnIsolation = connection.getTransactionIsolation();
        // Both settings are saved so finally can restore them before the connection returns to the
        // pool. The queries then run in one manual-commit transaction at READ_COMMITTED.
        wasAutoCommit = connection.getAutoCommit();

        // disable auto commit
        connection.setAutoCommit(false);
        // set TRANSACTION_READ_COMMITTED
        connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

        // put the permission IDs into a set
        Set permIDs = permissions.getFullyQualifiedIDs();

        // put the principal UIDs into a list
        String[] principalIDs = new String[principals.size()];
        Iterator it = principals.iterator();
        int index = 0;
        while (it.hasNext())
        {
          principalIDs[index] = ((UniquelyIdentifiable) it.next()).getUID();
          index++;
        }

        // are we doing OR or AND?
        if (permissionables.getAuthorizeAny())
        {
          // OR
          boolean isAuthorized = false;
          // Stops at the first permissionable that passes.
          for (it = permissionables.iterator(); !isAuthorized && it.hasNext();)
            isAuthorized = isAuthorizedHelper((Permissionable) it.next(), principalIDs, permIDs, context, connection);

          return isAuthorized;
        }
        else
        {
          // AND - everything must be true
          boolean isAuthorized = true;
          // Stops at the first permissionable that fails, because every one of them must pass.
          for (it = permissionables.iterator(); isAuthorized && it.hasNext();)
            isAuthorized = isAuthorizedHelper((Permissionable) it.next(), principalIDs, permIDs, context, connection);

          return isAuthorized;
        }
      }
      catch (SQLException ex)
      {
        toReport = ex;
        throw new AuthorizationDataException(ex);
      }
      catch (TimeoutException ex)
      {
        toReport = ex;
        throw new AuthorizationDataException(ex);
      }
      finally
      {
        if (connection != null)
        {
          // restore the connection settings
          try
          {
            if (connection != null)
            {
              // Only reads happened, so rollback just ends the transaction before the saved
              // isolation and auto-commit are restored. Any failure here is ignored, and the
              // connection is still returned.
              connection.rollback();
              connection.setTransactionIsolation(wasTxnIsolation);
              connection.setAutoCommit(wasAutoCommit);
            }
          }
          catch (SQLException se)
          {}

          if (toReport != null && toReport instanceof SQLException)
            authorizationPool.returnBadConnection(connection);
          else
            authorizationPool.returnConnection(connection);

        }
      }
    } // end isAuthorized( ... )

    private boolean isAuthorized(final Permissionable permissionable, final PrincipalSet principals, final PermissionCollection permissions, final AuthorizationContext context) throws AuthorizationDataException
    {
      if (permissionable == null || principals == null || permissions == null || context == null || principals.size() == 0 || permissions.size() == 0)
        throw new IllegalArgumentException("no null arguments allowed in isAuthorized(Permissionable,Principal,PermissionCollection,AuthorizationContext");

      // declare the connection
      Connection connection = null;
      // save the values of the autocommit and TransactionIsolation
      int wasTxnIsolation = -1;
      boolean wasAutoCommit = true;
      // exception that may need to be passed back to the connection pool
      Exception toReport = null;

      try
      {
        // pull the connection from the pool
        connection = authorizationPool.getConnection();

        // guard against bad errors
        if (connection == null)
          throw new AuthorizationDataException("retrieved a null connection from the pool. cannot go to the database.");

        // save the transaction isolation
        wasTxnIsolation = connection.getTransactionIsolation();
        wasAutoCommit = connection.getAutoCommit();

        // disable auto commit
        connection.setAutoCommit(false);
        // set TRANSACTION_READ_COMMITTED
        connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

        // put the principal UIDs into a list
        String[] principalIDs = new String[principals.size()];
        Iterator it = principals.iterator();
        int index = 0;
        while (it.hasNext())
        {
          principalIDs[index] = ((UniquelyIdentifiable) it.next()).getUID();
          index++;
        }

        // A single helper call decides the result, with getAuthorizeAny not involved.
        return isAuthorizedHelper(permissionable, principalIDs, permissions.getFullyQualifiedIDs(), context, connection);
      }
      catch (SQLException ex)
      {
        toReport = ex;
        throw new AuthorizationDataException(ex);
      }
      catch (TimeoutException ex)
      {
        toReport = ex;
        throw new AuthorizationDataException(ex);
      }
      finally
      {
        if (connection != null)
        {
          // restore the connection settings
          try
          {
            if (connection != null)
            {
              connection.rollback();
              connection.setTransactionIsolation(wasTxnIsolation);
              connection.setAutoCommit(wasAutoCommit);
            }
          }
          catch (SQLException se)
          {}

          if (toReport != null && toReport instanceof SQLException)
            authorizationPool.returnBadConnection(connection);
          else
            authorizationPool.returnConnection(connection);

        }
      }
    } // end isAuthorized( ... )

    /** Helper method which checks a single permissionable, set of principals, and permissions. */
    private boolean isAuthorizedHelper(Permissionable permissionable, String[] principals, Set permissions, AuthorizationContext context, Connection connection) throws SQLException, TimeoutException, AuthorizationDataException
    {
      if (permissionable == null || principals == null || permissions == null || permissions.size() == 0 || context == null || connection == null)
        throw new IllegalArgumentException("no null or invalid arguments allowed in isAuthorized(Permissionable,String[],Set,AuthorizationContext,Connection");

      // maximum number of principals bound to a single query;
      // principals are checked in batches of this size
      final int MAX_PRINCIPALS = 501;

      // principal counter for loops
      int principalCounter = 0;
      // int to assist in value generation
      int valuesCount = 0;
      // index of the next principal to bind
      int permissionCounter = 0;

      // number of full batches and the size of the last one
      int iterations = principals.length / MAX_PRINCIPALS;
      // Principals are bound in passes of at most 501. Example: 1200 principals give iterations =
      // 2 and remainder = 198, so the passes bind 501, 501 and 198 UIDs. With fewer than 501
      // principals, iterations is 0, and the full-size statement built below is closed and rebuilt
      // for the remainder before it is ever executed.
      int remainder = principals.length % MAX_PRINCIPALS;

      // generate prepared statement
      // the batch size changes for the last batch
      int dynamicMaxPrincipal = MAX_PRINCIPALS;

      // The first statement is sized for a full batch of 501 principals.
      PreparedStatement preparedStatement = connection.prepareStatement(IxrotiaDictionary.getStandardIsAuthorizedQuery(dynamicMaxPrincipal));

      if (preparedStatement == null)
        throw new AuthorizationDataException("cannot build a statement. cannot go to the database.");

      // result set
      ResultSet resultSet = null;
      // keep the reference to the permissions from principals in a set
      Set permissionsSet = new HashSet();

      // loop over the batches of principals to build our set of permissions
      for (int i = 0; i < iterations || (i == iterations && remainder > 0); i++)
      {
        // reset
        principalCounter = 0;
        // Only the final pass (i == iterations) uses a statement sized to the remainder. Earlier
        // passes reuse the full-size statement and rebind every parameter.
        valuesCount = 0;

        // is this the last batch?
        if (i == iterations)
        {
          // close the existing prepare statement
          if (preparedStatement != null)
            DBManagerUtils.closeStatement(preparedStatement);

          // set the size of the principals to be checked
          dynamicMaxPrincipal = remainder;

          // re-create the statement
          preparedStatement = connection.prepareStatement(IxrotiaDictionary.getStandardIsAuthorizedQuery(dynamicMaxPrincipal));
        }

        valuesCount++;
        preparedStatement.setString(valuesCount, permissionable.getUID());

        valuesCount++;
        // Each pass binds the permissionable UID at 1, the context UID at 2, and its principals
        // from 3 onward. permissionCounter is never reset, so each pass continues in the
        // principals array where the previous one stopped.
        preparedStatement.setString(valuesCount, context.getUID());

        // iterator over the list of principals and update the counter
        for (; principalCounter < dynamicMaxPrincipal; principalCounter++)
          preparedStatement.setString(++valuesCount, principals[permissionCounter++]);

        // generate the result set
        resultSet = preparedStatement.executeQuery();
        // the permissions returned by this query
        while (resultSet.next())
          permissionsSet.add(resultSet.getString("permission"));

        // close the result set
        DBManagerUtils.closeResultSet(resultSet);

        // stop as soon as every permission has been found
        if (permissionsSet.containsAll(permissions))
        {
          // Permissions accumulate across passes, so permissions found for principals in different
          // batches together satisfy the check. The method returns true at the first pass where
          // all requested permissions are present and skips the remaining batches.
          if (preparedStatement != null)
            DBManagerUtils.closeStatement(preparedStatement);

          // leave this method
          return true;
        }
      }

      // if we hit here, then failure and close the prepared statement
      // keeping this statement clean
      if (preparedStatement != null)
        DBManagerUtils.closeStatement(preparedStatement);

      // Reached only after every pass ran without collecting all requested permissions.
      return false;
    } // end isAuthorizedHelper( ... )
  }
}
