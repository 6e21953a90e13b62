/*
 * Holds the context handed to a data source: its configuration, a change announcer and a change
 * listener, each stored by its own method.
 */
package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.entity.datasource.DataSourceConfig;
import com.ixrotia.entity.datasource.DataSourceContext;
import com.ixrotia.entity.datasource.ExternalChangeAnnouncer;
import com.ixrotia.entity.datasource.ExternalChangeListener;

public class DataSourceContextImpl implements DataSourceContext {
  
  private DataSourceConfig config;
  private ExternalChangeAnnouncer announcer;
  private ExternalChangeListener listener;
  
  /**
   * Protected, so instances come only from this package or from subclasses.
   */
  protected DataSourceContextImpl() {}

  public void setDataSourceConfig(DataSourceConfig config) {
    this.config = config;
  }

  public DataSourceConfig getDataSourceConfig() {
    return config;
  }

  public void setExternalChangeAnnouncer(ExternalChangeAnnouncer announcer) {
    this.announcer = announcer;
  }

  public ExternalChangeAnnouncer getExternalChangeAnnouncer() {
    return announcer;
  }

  /**
   * Keeps a single listener; registering another replaces the one stored before.
   */
  public void registerExternalChangeListener(ExternalChangeListener listener) {
    this.listener = listener;
  }
  
}
