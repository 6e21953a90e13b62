/*
 * Service controller for a MountingMetaStore; it reports a fixed description, and its init and
 * start are empty, so the store does its own setup.
 */
package com.ixrotia.metastore.composite;

import com.ixrotia.services.AbstractServiceController;
import com.ixrotia.services.ServiceException;

public class MountingMetaStoreController extends AbstractServiceController
{
    private MountingMetaStore service;

    /**
     * Created by MountingMetaStore.createController with the store itself.
     */
    MountingMetaStoreController(MountingMetaStore service)
    {
        this.service = service;
    }


    public String getServiceInfo()
    {
        return "Mounting Implementation of a MetaStore Service.";
    }


    public void init() throws ServiceException
    {
    }


    public void start() throws ServiceException
    {
    }
}
