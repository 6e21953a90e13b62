package com.ixrotia.metastore.sql;

import com.ixrotia.services.AbstractServiceController;
import com.ixrotia.services.ServiceException;

/**
 * Controller for SQLMetaStore. Its init and start do nothing, because the store sets up its
 * connection pool and cache in SQLMetaStore.init and its sweeper in SQLMetaStore.start.
 */
public class SQLMetaStoreController extends AbstractServiceController
{
    private SQLMetaStore service;

    SQLMetaStoreController(SQLMetaStore service)
    {
        this.service = service;
    }

    public String getServiceInfo()
    {
        return "SQL Implementation of a MetaStore Service.";
    }

    public void init() throws ServiceException
    {
    }

    public void start() throws ServiceException
    {
    }
}
