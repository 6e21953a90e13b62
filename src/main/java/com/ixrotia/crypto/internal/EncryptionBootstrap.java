package com.ixrotia.crypto.internal;

import com.garderen.portal.config.external.ExternalPortalEnvironment;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.Date;
import java.util.Properties;

/**
 * Utility class to assist in the initialization of the Encryption framework.
 * 
 */
public class EncryptionBootstrap
{
    /** Sun Provider String */
    public static final String PROVIDER_SUN = "SunJCE";
    /** IBM Provider String */
    public static final String PROVIDER_IBM = "IBMJCE";

    /** Reference to this Machine's Random Configuration */
    private static RandomConfiguration randomConfiguration = null;

    /** Reference to this Machine's Encryption Configuration */
    private static EncryptionConfiguration encryptionConfiguration = null;

    /**
     * Initialize the encryption system, creating the random configuration object
     * and the encryption configuration.
     * 
     * @param props
     *            A Portal Properties object containing the configuration
     *            information for these objects.
     * @param portalEnv
     *            The installation environment for this machine.
     */
    public static synchronized void initializeEncryptionSystem(Properties props, ExternalPortalEnvironment portalEnv)
        throws GeneralSecurityException, IOException
    {
        if (randomConfiguration == null)
        {
            randomConfiguration = new RandomConfiguration(props, portalEnv);
        }
        if (encryptionConfiguration == null)
        {
            encryptionConfiguration = new EncryptionConfiguration(props, portalEnv);
        }
    }

    /**
     * Determine the appropriate system default SecureRandom algorithm to use.
     * 
     * @param configProperties
     *            Properties to use for retrieving configuration information.
     */
    public static String getSecureRandomAlgorithum(Properties configProperties)
    {
        // Determine if the installing JAVA runtime supports IBM's JCE classes
        // that would contain the IBMSecureRandom algorithm.  This determines
        // if we'll use SHA1PRNG or IBMSecureRandom as the default algorithm.
        String defaultAlgorithum;
        if ((getExpectedProvider() == PROVIDER_IBM))
        {
            defaultAlgorithum = "IBMSecureRandom";
        }
        else
        {
            defaultAlgorithum = "SHA1PRNG";
        }
        return configProperties.getProperty("vignette.crypto.algorithm.SecureRandom", defaultAlgorithum);
    }

    /**
     * Determine the expected crypto providers that should be installed.
     */
    public static String getExpectedProvider()
    {
        String provider = PROVIDER_SUN;
        Provider ibmProvider = Security.getProvider(PROVIDER_IBM);
        if (ibmProvider != null)
        {
            provider = PROVIDER_IBM;
        }
        return provider;
    }

    /**
     * Return the Provider Class to use with this JVM.
     * 
     * @return The Provider Class.
     */
    public static Class getProviderClass(Properties configProperties)
        throws ClassNotFoundException
    {
        Class providerClass = null;
        String providerClassName = null;

        // Okay now see if we Java runtime is the Sun Java Runtime
        // or the IBM Java Runtime.
        String vendor = configProperties.getProperty("java.vm.vendor");
        vendor = vendor.toUpperCase();
        try
        {
            if ((vendor.indexOf("IBM") != -1) || (vendor.indexOf("HEWLETT") != -1))
            {
                // we're probably in the IBM Runtime JVM.
                providerClassName = "com.ibm.crypto.provider.IBMJCE";
                log("Attempting to load JCE provider: " + providerClassName);
                providerClass = Class.forName(providerClassName);
                return providerClass;
            }
        }
        catch (ClassNotFoundException cnfex)
        {
            log("Failed during attempted load of IBMJCE.");
            // We'll fail back to Sun, just log that we
            // did not find the IBM JCE.
        }

        // Fail over to Sun.
        providerClassName = "com.sun.crypto.provider.SunJCE";
        log("Attempting to load JCE provider: " + providerClassName);
        providerClass = Class.forName(providerClassName);
        return providerClass;
    }

    public static String getDefaultProtocolHandlerPackage(Properties configProperties)
    {
        String defaultPackage = null;

        // Okay now see if we Java runtime is the Sun Java Runtime
        // or the IBM Java Runtime.
        String vendor = configProperties.getProperty("java.vm.vendor");
        vendor = vendor.toUpperCase();
        if ((vendor.indexOf("IBM") != -1) || (vendor.indexOf("HEWLETT") != -1))
        {
            // we're probably in the IBM Runtime JVM.
            defaultPackage = "com.ibm.net.ssl.internal.www.protocol";
        }
        else
        {
            // Fail over to Sun.
            defaultPackage = "com.sun.net.ssl.internal.www.protocol";
        }
        return defaultPackage;
    }

    public static String getSSLProviderClass(Properties configProperties)
    {
        String providerClassName = null;

        // Okay now see if we Java runtime is the Sun Java Runtime
        // or the IBM Java Runtime.
        String vendor = configProperties.getProperty("java.vm.vendor");
        vendor = vendor.toUpperCase();
        if ((vendor.indexOf("IBM") != -1) || (vendor.indexOf("HEWLETT") != -1))
        {
            // we're probably in the IBM Runtime JVM.
            providerClassName = "com.ibm.net.ssl.internal.ssl.Provider";
        }
        else
        {
            // Fail over to Sun.
            providerClassName = "com.sun.net.ssl.internal.ssl.Provider";
        }
        return providerClassName;
    }

    /**
     * @return Returns the randomConfiguration.
     */
    public static RandomConfiguration getRandomConfiguration()
    {
        if (randomConfiguration == null)
        {
            throw new IllegalStateException("RandomConfiguration has not been initialized.");
        }
        return randomConfiguration;
    }

    /**
     * @return Returns the encryptionConfiguration.
     */
    public static EncryptionConfiguration getEncryptionConfiguration()
    {
        if (encryptionConfiguration == null)
        {
            throw new IllegalStateException("EncryptionConfiguration has not been initialized.");
        }
        return encryptionConfiguration;
    }

    private static void log(String msg)
    {
        System.out.println((new Date())
            + ": [EncryptionBootstrap] " + msg);
    }
}
