package com.garderen.portal.deployment;

import com.ixrotia.system.SystemManager;

/**
 *  Simple little tool to initialize the Vignette framework.
 */
public class VAPBootstrappingTool
{
    /**
     * Starts framework initialization, blocks until the system manager reports it finished, then
     * shuts the system down so that the tool ends.
     */
    public static void main(String[] args) throws Exception
    {
        SystemManager.startSystemInitialization();
        SystemManager sm = SystemManager.getSystemManager();
        sm.waitForInitialization();
        sm.shutdownSystem();
    }
}
