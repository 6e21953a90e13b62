/*
 * Builds connection-pool settings from either a ServiceConfig or a Properties object. When a "db"
 * namespace is given, connection values come from the JVM system properties passed through
 * Props.filter, and only global and numbered keys are copied from the supplied configuration. The
 * constructor then forces commit-on-close, picks a statement listener and a way to test
 * connections, and wraps everything in ExtendedConnectionPoolSettings, to which every getter
 * delegates. Loaded classes are wrapped in private adapters so that one object satisfies both the
 * public and the pool-internal interfaces.
 */
package com.ixrotia.jdbc;

import com.ixrotia.common.Props;
import com.ixrotia.jdbc.internal.ExtendedConnectionPoolSettings;
import com.ixrotia.services.ServiceConfig;
import com.garderen.portal.connectionpool.DataSourceSettingsException;
import com.garderen.portal.connectionpool.internal.ConnectionTester;
import com.garderen.portal.connectionpool.internal.TestQueryUtil;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ConnectionPoolConfiguration
  implements Cloneable
{

  private static final LogWrapper LOG = new LogWrapper(ConnectionPoolConfiguration.configurationClass == null ? (ConnectionPoolConfiguration.configurationClass = classForName("com.ixrotia.jdbc.ConnectionPoolConfiguration")) : ConnectionPoolConfiguration.configurationClass, "com.ixrotia.portal");
  /**
   * Connection keys are read from the ServiceConfig only when it has no "db" namespace.
   */
  private static final String localKeys[] = { 
    "driver", "url", "user", "password", "ldap_providerurl", "initial_contextfactory"
  };
  /**
   * Pool-wide keys copied from the supplied configuration on top of either source; empty values
   * are skipped and do not override.
   */
  private static final String globalKeys[] = { 
    "disabled", "monitor", "verifyReturns", "poolsize", "lowerthreshold", "timeout", "lease", "sleep", "statement_listener", "connection_test_query", "connection_test_class", "disable_locators"
  };
  /**
   * Numbered series read as name.0, name.1, ... up to the first empty or missing index; with
   * excluded_table.0 and .1 set and .2 absent, two are copied, and a gap at .1 hides any .2.
   */
  private static final String recursiveKeys[] = { 
    "excluded_table"
  };
  private ExtendedConnectionPoolSettings settings;
  static Class configurationClass;

  private ConnectionPoolConfiguration()
  {
  }

  /**
   * Flattens the ServiceConfig's init parameters into Properties, then runs the same checks as the
   * Properties constructor.
   */
  public ConnectionPoolConfiguration(ServiceConfig config)
    throws InvalidConfigurationException
  {
    this(getProperties(config));
  }

  public ConnectionPoolConfiguration(Properties config)
    throws InvalidConfigurationException
  {
    // Without a namespace, props is the caller's own object, so the setProperty and put calls
    // below change it.
    Properties props = config;
    Map alternates = new HashMap();
    String namespace = config.getProperty("db", "");
    if (!StringUtils.isEmpty(namespace))
    {
      // With a namespace, the supplied config's connection keys are ignored; only the global and
      // numbered keys below are taken from it.
      props = Props.filter(System.getProperties(), namespace);
      for (int i = 0; i < globalKeys.length; i++)
      {
        String key = globalKeys[i];
        String value = config.getProperty(key);
        if (!StringUtils.isEmpty(value))
          props.setProperty(key, value);
      }

      for (int count = 0; count < recursiveKeys.length; count++)
      {
        int recursionNumber = 0;
        for (boolean hasMore = true; hasMore;)
        {
          String key = (new StringBuffer()).append(recursiveKeys[count]).append(".").append(recursionNumber).toString();
          String value = config.getProperty(key);
          if (StringUtils.isEmpty(value))
          {
            hasMore = false;
          } else
          {
            props.setProperty(key, value);
            recursionNumber++;
          }
        }

      }

    }
    // Always set, replacing any value supplied for this key.
    props.setProperty("commitOnClose", "true");
    String statementListenerClassName = props.getProperty("statement_listener");
    StatementListener listener = createStatementListener(statementListenerClassName);
    if (listener != null)
      alternates.put("alternate_statement_listener", listener);
    // Order of test strategies: an explicit connection_test_query wins, then a
    // connection_test_class, then a query derived by TestQueryUtil; an empty result or a
    // SQLException becomes InvalidConfigurationException.
    if (StringUtils.isEmpty(props.getProperty("connection_test_query")))
    {
      ConnectionTestProvider connTester = createConnectionTestProvider(props);
      if (connTester != null)
        alternates.put("alternate_connection_tester", connTester);
      else
        try
        {
          String testQuery = TestQueryUtil.getTestQuery(props);
          if (StringUtils.isEmpty(testQuery))
            throw new InvalidConfigurationException("No Connection Testing Information Provided.");
          props.put("connection_test_query", testQuery);
        }
        catch (SQLException sqle)
        {
          throw new InvalidConfigurationException((new StringBuffer()).append("Unable to determine sql test query. Detailed Message: ").append(sqle.getMessage()).toString());
        }
    }
    try
    {
      settings = new ExtendedConnectionPoolSettings(props, alternates);
    }
    catch (DataSourceSettingsException ipse)
    {
      // Only the first reported settings error is passed on; appending to "" turns the element
      // into a String.
      String msg = (new StringBuffer()).append("").append(ipse.getErrorMsgs().get(0)).toString();
      throw new InvalidConfigurationException(msg);
    }
  }

  public String getDriver()
  {
    return settings.getDriver();
  }

  public String getURL()
  {
    return settings.getURL();
  }

  public String getUser()
  {
    return settings.getUser();
  }

  public String getPassword()
  {
    return settings.getPassword();
  }

  public boolean isUsingLDAP()
  {
    return settings.isUsingLDAP();
  }

  public String getLdapProviderURL()
  {
    return settings.getLdapProviderURL();
  }

  public String getLdapInitialContextFactory()
  {
    return settings.getLdapInitialContextFactory();
  }

  public int getPoolSize()
  {
    return settings.getMaximumPoolSize();
  }

  public int getLowerThreshold()
  {
    return settings.getMinimumPoolSize();
  }

  public long getTimeout()
  {
    return settings.getConnectionRetrievalTimeout();
  }

  /**
   * The cast keeps only the low 32 bits, so a value above Integer.MAX_VALUE wraps, e.g. 3000000000
   * becomes a negative int.
   */
  public void setTimeout(long timeout)
  {
    settings.setConnectionRetrievalTimeout((int)timeout);
  }

  public long getLease()
  {
    return settings.getConnectionLeaseDuration();
  }

  public long getSleep()
  {
    return settings.getUnusedConnectionLifespan();
  }

  public boolean isDisabled()
  {
    return settings.isDisabled();
  }

  public boolean isMonitoring()
  {
    return settings.isMonitoring();
  }

  public boolean isVerifyReturns()
  {
    return settings.verifyAllConnections();
  }

  /**
   * Package-private; it disables the underlying settings, so isDisabled then returns true.
   */
  void shutdown()
  {
    settings.setDisabled(true);
  }

  public StatementListener getStatementListener()
  {
    return (StatementListener)settings.getStatementListener();
  }

  /**
   * A provider that is already a ConnectionTester is stored as is; any other provider is wrapped
   * so the settings receive the pool's tester type.
   */
  public void setConnectionTestProvider(ConnectionTestProvider provider)
  {
    if (!(provider instanceof ConnectionTester))
      provider = new ConnectionTesterAdapter(provider);
    settings.setConnectionTester((ConnectionTester)provider);
  }

  /**
   * Testers installed by this class are ConnectionTesterAdapter, which implements both interfaces,
   * so the cast holds for them; the connection argument is not consulted.
   */
  public ConnectionTestProvider getConnectionTestProvider(Connection con)
    throws UntestableConnectionException
  {
    return (ConnectionTestProvider)settings.getConnectionTester();
  }

  /**
   * Returns the live settings object, so changes made through it affect this configuration.
   */
  public ExtendedConnectionPoolSettings getSettings()
  {
    return settings;
  }

  /**
   * The settings are replaced with copy0(), so setters on the clone leave the original alone; any
   * exception makes clone return null.
   */
  public Object clone()
  {
    try
    {
      ConnectionPoolConfiguration newObject = (ConnectionPoolConfiguration)super.clone();
      newObject.settings = settings.copy0();
      return newObject;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  private static Properties getProperties(ServiceConfig config)
  {
    // Selects between per-service connection keys and a namespace lookup in system properties, as
    // in the Properties constructor.
    String db = config.getInitParameter("db", "");
    Properties props;
    if (db.length() <= 0)
    {
      props = new Properties();
      for (int i = 0; i < localKeys.length; i++)
      {
        String key = localKeys[i];
        String value = config.getInitParameter(key);
        if (!StringUtils.isEmpty(value))
          props.setProperty(key, value);
      }

    } else
    {
      props = Props.filter(System.getProperties(), db);
    }
    for (int i = 0; i < globalKeys.length; i++)
    {
      String key = globalKeys[i];
      String value = config.getInitParameter(key);
      if (!StringUtils.isEmpty(value))
        props.setProperty(key, value);
    }

    for (int count = 0; count < recursiveKeys.length; count++)
    {
      int recursionNumber = 0;
      for (boolean hasMore = true; hasMore;)
      {
        String key = (new StringBuffer()).append(recursiveKeys[count]).append(".").append(recursionNumber).toString();
        String value = config.getInitParameter(key);
        if (StringUtils.isEmpty(value))
        {
          hasMore = false;
        } else
        {
          props.setProperty(key, value);
          recursionNumber++;
        }
      }

    }

    return props;
  }

  /**
   * Loads the class by name and builds it with its no-arg constructor; not finding it, failing to
   * construct it, or a failed cast is logged and returns null, so the caller falls back to
   * deriving a test query.
   */
  private ConnectionTestProvider createConnectionTestProvider(Properties config)
  {
    String testProviderClass = config.getProperty("connection_test_class");
    if (!StringUtils.isEmpty(testProviderClass))
      try
      {
        Class clazz = Class.forName(testProviderClass);
        try
        {
          ConnectionTestProvider testProvider = (ConnectionTestProvider)clazz.newInstance();
          return new ConnectionTesterAdapter(testProvider);
        }
        catch (Exception e)
        {
          LOG.warning((new StringBuffer()).append("[ConnectionPoolConfiguration].[getConnectionTestProvider]Exception during construction of class ").append(testProviderClass).append(" with no-arg constructor (").append(e.toString()).append(")").toString());
          return null;
        }
      }
      catch (ClassNotFoundException e)
      {
        LOG.warning((new StringBuffer()).append("[ConnectionPoolConfiguration].[getConnectionTestProvider]Class not found ").append(testProviderClass).toString());
        return null;
      }
    return null;
  }

  /**
   * Returns null for an empty name or for the four caught failures, leaving the pool without an
   * alternate listener; other exceptions propagate to the constructor's caller.
   */
  private StatementListener createStatementListener(String statementListenerClassName)
  {
    if (StringUtils.isEmpty(statementListenerClassName))
      return null;
    try
    {
      Object listener = Class.forName(statementListenerClassName).newInstance();
      return new StatementListenerAdapter((StatementListener)listener);
    }
    catch (InstantiationException e)
    {
      LOG.warning((new StringBuffer()).append("[ConnectionPoolConfiguration] Statement Listener class [").append(statementListenerClassName).append("] could not be constructed.").toString(), e);
    }
    catch (IllegalAccessException e)
    {
      LOG.warning((new StringBuffer()).append("[ConnectionPoolConfiguration] Statement Listener class [").append(statementListenerClassName).append("] could not be constructed.").toString(), e);
    }
    catch (ClassNotFoundException e)
    {
      LOG.warning((new StringBuffer()).append("[ConnectionPoolConfiguration] Statement Listener class [").append(statementListenerClassName).append("] not found.").toString());
    }
    catch (ClassCastException e)
    {
      LOG.warning((new StringBuffer()).append("[ConnectionPoolConfiguration] Statement Listener class [").append(statementListenerClassName).append("] does not implement StatementListener.").toString());
    }
    return null;
  }

  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Turns any exception from the wrapped provider into false, so a failing test marks the
   * connection unusable instead of throwing into the pool.
   */
  private static class ConnectionTesterAdapter
    implements ConnectionTester, ConnectionTestProvider
  {

    private ConnectionTestProvider tester;

    public boolean supportsConnection(Connection con)
    {
      try
      {
        return tester.supportsConnection(con);
      }
      catch (Exception e)
      {
        return false;
      }
    }

    public boolean connectionIsGood(Connection con)
    {
      try
      {
        return tester.connectionIsGood(con);
      }
      catch (Exception e)
      {
        return false;
      }
    }

    public ConnectionTesterAdapter(ConnectionTestProvider tester)
    {
      this.tester = tester;
    }
  }

  /**
   * Forwards create and execute to the wrapped listener unchanged; unlike the tester adapter,
   * exceptions from the listener are not caught.
   */
  private static class StatementListenerAdapter
    implements StatementListener, com.garderen.portal.connectionpool.internal.StatementListener
  {

    private StatementListener listener;

    @Override
    public void create(String sql)
    {
      listener.create(sql);
    }

    @Override
    public void execute(String sql)
    {
      listener.execute(sql);
    }

    public StatementListenerAdapter(StatementListener listener)
    {
      this.listener = listener;
    }
  }

}
