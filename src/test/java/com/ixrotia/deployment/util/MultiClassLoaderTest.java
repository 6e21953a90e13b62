package com.ixrotia.deployment.util;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class MultiClassLoaderTest {

    @Test
    public void resourcesOfTheParentAreFound() throws Exception {
        MultiClassLoader loader = new MultiClassLoader(getClass().getClassLoader(), new ArrayList());
        assertTrue(loader.getResources("com/ixrotia/deployment/util/MultiClassLoader.class").hasMoreElements());
    }
}
