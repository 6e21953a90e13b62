/*
 * Prepares the JVM for outbound HTTPS at startup. init fills in protocol handler packages when
 * unset, builds the truststore, makes sure an SSL provider exists, then optionally installs a
 * default hostname verifier, in that order, and the first failure stops the rest. The truststore
 * is loaded from a file, or started empty, then every .cer file in the configured certificate
 * directory is imported under an alias taken from its file name. The store is written back and
 * javax.net.ssl.trustStore is pointed at it. The class is its own FilenameFilter, which selects
 * those certificate files.
 */
package com.ixrotia.system.startup;

import com.ixrotia.common.Props;
import com.ixrotia.crypto.internal.EncryptionBootstrap;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class JSSEStartup implements FilenameFilter
{
    private static final LogWrapper LOG = new LogWrapper(JSSEStartup.class, "com.ixrotia.system.startup");

    public static final String CONTEXT_URI = JSSEStartup.class.getName();

    private static final String TRUSTSTORE_LOCATION_PROP = "javax.net.ssl.trustStore";

    private static final String TRUSTSTORE_PASSWORD_PROP = "https.trustStore.password";

    private static final String TRUSTSTORE_PASSWORD_PROP_2 = "javax.net.ssl.trustStorePassword";

    private static final String CERT_DIRECTORY_PROP = "https.cacert.directory";

    private static final String DEFAULT_TRUSTSTORE_NAME = "local_jssecacerts";

    private static final String DEFAULT_TRUSTSTORE_PASSWORD = "changeit";

    private static final String CERTIFICATE_FACTORY_TYPE_PROP = "https.certificateFactory.type";

    private static final String DEFAULT_CERTIFICATE_FACTORY_TYPE = "X.509";

    public void init() throws GeneralSecurityException
    {
        // Without configured protocol handler packages, fall back to the IBM or Sun JSSE handlers.
        if(StringUtils.isEmptyIgnoreWhitespace(System.getProperty("java.protocol.handler.pkgs")))
        {
            if(EncryptionBootstrap.getExpectedProvider() == "IBMJCE")
                System.setProperty("java.protocol.handler.pkgs","com.ibm.net.ssl.internal.www.protocol");
            else
                System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
        }

        LOG.info("[JSSEStartup] Commencing Initialization of TrustStore...");
        initializeTrustStore();

        LOG.info("[JSSEStartup] Commencing Initialization of SSLProvider...");
        initializeSSLProvider(System.getProperties());

        LOG.info("[JSSEStartup] Initialization complete.");
    }

    private void initializeTrustStore() throws KeyStoreException, KeyManagementException, CertificateException, NoSuchAlgorithmException
    {
        // Uses whatever type KeyStore.getDefaultType reports, so both the existing file and the
        // rewritten one are in that format.
        String keystoreType = KeyStore.getDefaultType();
        KeyStore trustStore = KeyStore.getInstance(keystoreType);

        LOG.debug("[JSSEStartup] Keystore provider = " + trustStore.getProvider().toString());

        // Password lookup order: https.trustStore.password, then javax.net.ssl.trustStorePassword,
        // then the built-in default, so password is never null below.
        String password = System.getProperty(TRUSTSTORE_PASSWORD_PROP);
        if (password == null)
        {
            password = System.getProperty(TRUSTSTORE_PASSWORD_PROP_2, DEFAULT_TRUSTSTORE_PASSWORD);
        }

        // Both names are read through Props, not System; local.jsse.truststore.filename takes
        // precedence and falls back to the javax.net.ssl.trustStore value.
        String trustStoreFilename = Props.getProperty(TRUSTSTORE_LOCATION_PROP);
        trustStoreFilename = Props.getProperty("local.jsse.truststore.filename", trustStoreFilename);

        File trustStoreFile;

        // Missing or blank name: the default store file inside the directory named by the config
        // path property.
        if (trustStoreFilename == null || trustStoreFilename.trim().length() == 0)
        {
            File configDir = new File(Props.getProperty("vignette.config.path"));
            trustStoreFile = new File(configDir, DEFAULT_TRUSTSTORE_NAME);
        } else
        {
            trustStoreFile = new File(trustStoreFilename);
        }

        try
        {
            // With no file, load(null, ...) gives an empty keystore; the file is only created when
            // the store is saved after importing certificates.
            if (trustStoreFile.exists())
            {
                InputStream in = new FileInputStream(trustStoreFile);
                try
                {
                    trustStore.load(in, password.toCharArray());
                } finally
                {
                    try
                    {
                        in.close();
                    } catch (IOException ignored)
                    {
                    }
                }
            } else
            {
                trustStore.load(null, password.toCharArray());
            }
        } catch (FileNotFoundException ex)
        {
            KeyManagementException kme = new KeyManagementException("[JSSEStartup] Could not locate truststore file to load from.");
            kme.initCause(ex);
            throw kme;
        } catch (IOException ex)
        {
            KeyManagementException kme = new KeyManagementException("[JSSEStartup] Exception loading truststore file.");
            kme.initCause(ex);
            throw kme;
        }

        // The property must be set: new File with a null path throws NullPointerException.
        String cacertsDirPath = Props.getProperty(CERT_DIRECTORY_PROP);
        File cacertsDir = new File(cacertsDirPath);
        if (cacertsDir.exists())
        {
            // Passing this as the filter keeps only names ending in .cer, in any letter case.
            File[] certFiles = cacertsDir.listFiles(this);

            CertificateFactory certFactory = CertificateFactory.getInstance(
                    Props.getProperty(CERTIFICATE_FACTORY_TYPE_PROP, DEFAULT_CERTIFICATE_FACTORY_TYPE));
            LOG.debug("[JSSEStartup] Certificate Factory = " + certFactory.getType() +
                    " from " + certFactory.getProvider());
            for (int i = 0; i < certFiles.length; i++)
            {
                // The alias is the file name up to its first dot, so rootca.v2.cer is stored as
                // rootca, and two files sharing that prefix collide.
                String alias = certFiles[i].getName().substring(0, certFiles[i].getName().indexOf('.'));
                try
                {
                    // Existing certificate entries win: a file whose alias is already present is
                    // not read, so changing that file does not replace the stored certificate.
                    if (trustStore.isCertificateEntry(alias))
                    {
                        LOG.debug("[JSSEStartup] Certificate with this alias already exists in truststore: "
                                  + alias);
                        continue;
                    }
                    InputStream certIn = new FileInputStream(certFiles[i]);
                    Certificate cert;
                    try
                    {
                        cert = certFactory.generateCertificate(certIn);
                    } finally
                    {
                        try
                        {
                            certIn.close();
                        } catch (IOException ignored)
                        {
                        }
                    }
                    trustStore.setCertificateEntry(alias, cert);
                    LOG.debug("[JSSEStartup] Certificate added to truststore: " + alias);
                } catch (FileNotFoundException ex)
                {
                    LOG.warning("[JSSEStartup] Expected certificate file not found: " + certFiles[i].getAbsolutePath());
                } catch (CertificateException ex)
                {
                    LOG.warning("[JSSEStartup] Exception while generating certificate from file: "
                                + certFiles[i].getAbsolutePath(), ex);
                } catch (KeyStoreException ex)
                {
                    LOG.warning("[JSSEStartup] Keystore exception throw while adding certificate entry to truststore: "
                                + alias, ex);
                }
            }
            // The store is rewritten on every startup where the directory exists, even when
            // nothing was added; a failed write aborts init.
            try
            {
                OutputStream out = new FileOutputStream(trustStoreFile);
                try
                {
                    trustStore.store(out, password.toCharArray());
                } finally
                {
                    try
                    {
                        out.close();
                    } catch (IOException ignored)
                    {
                    }
                }
                // Set only after a successful save, so JSSE is pointed at this file only when it
                // reflects the imported certificates.
                System.setProperty(TRUSTSTORE_LOCATION_PROP, trustStoreFile.getAbsolutePath());
            } catch (FileNotFoundException ex)
            {
                KeyManagementException kme = new KeyManagementException("[JSSEStartup] Could not locate truststore file to load from.");
                kme.initCause(ex);
                throw kme;
            } catch (IOException ex)
            {
                KeyManagementException kme = new KeyManagementException("[JSSEStartup] Exception thrown while storing truststore.");
                kme.initCause(ex);
                throw kme;
            }
        } else
        {
            // Without the directory the store is neither saved nor published through
            // javax.net.ssl.trustStore.
            LOG.warning("[JSSEStartup] certs directory not found.");
        }
    }

    /**
     * The directory is ignored; only the name matters, and lower-casing lets CA.CER match too.
     */
    public boolean accept(File dir, String name)
    {
        return name.toLowerCase().endsWith(".cer");
    }

    private void initializeSSLProvider(Properties config) throws GeneralSecurityException
    {
        // Security.getProviders returns null when no provider supports the service, hence the null
        // check as well as the empty check.
        Provider[] providers = Security.getProviders("SSLContext.SSL");
        if (providers == null || providers.length == 0)
        {
            // Provider class name comes from EncryptionBootstrap given the system properties; any
            // failure to load or instantiate it is only logged, and the recheck below then throws
            // an unchecked ProviderException.
            String sslProvider = EncryptionBootstrap.getSSLProviderClass(config);
            LOG.info("[JSSEStartup] No SSL provider installed on startup.  Loading " + sslProvider + " provider for default.");
            try
            {
                Security.addProvider((Provider)Class.forName(sslProvider).newInstance());
            }catch(Exception ex)
            {
                LOG.warning("Failure during SSL provider loading (" + sslProvider + ").", ex);
            }
            providers = Security.getProviders("SSLContext.SSL");
            if (providers == null || providers.length == 0)
            {
                throw new ProviderException("[JSSEStartup] Could not Sun JSSE provider for SSL support on startup.");
            }
        }
        // providers[0] is the highest-preference provider for SSLContext.SSL.
        LOG.debug("[JSSEStartup] SSL provider installed: " + providers[0].getName());

        installHostnameVerifier();
    }

    private void installHostnameVerifier() throws GeneralSecurityException
    {
        // Off unless the property is "true", ignoring case; the class property only matters when
        // it is on, and defaults to the bundled verifier class.
        boolean useHostnameVerifier = new Boolean(System.getProperty("https.security.usehostnameverifier","false")).booleanValue();
        String hostNameVerifierClass = System.getProperty("https.security.hostnameverifier","com.ixrotia.crypto.HttpsHostnameVerifier");
        if (useHostnameVerifier)
        {
            try
            {
                Class myClass = Class.forName(hostNameVerifierClass);
                Object instance = myClass.newInstance();
                HostnameVerifier hostnameVerifier = (HostnameVerifier)instance;
                LOG.debug("[Web Data]  Setting " + hostNameVerifierClass +
                            " as the default HostnameVerifier in HTTPS");
                // Applies to HttpsURLConnection instances created after this call anywhere in the
                // JVM.
                HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
                LOG.debug("[Web Data] "+hostNameVerifierClass+' '+"successfully set");
            } catch (IllegalAccessException e)
            {
                GeneralSecurityException gse = new GeneralSecurityException("HostnameVerifier " +hostNameVerifierClass +
                        " has no public, no-arg constrcutor.");
                gse.initCause(e);
                throw gse;
            } catch (InstantiationException e)
            {
                GeneralSecurityException gse = new GeneralSecurityException("HostnameVerifier " +hostNameVerifierClass +
                        " is abstract.");
                gse.initCause(e);
                throw gse;
            } catch (ClassNotFoundException e)
            {
                GeneralSecurityException gse = new GeneralSecurityException("HostnameVerifier " +hostNameVerifierClass +
                        " was not found.");
                gse.initCause(e);
                throw gse;
            } catch (ClassCastException e)
            {
                GeneralSecurityException gse = new GeneralSecurityException("HostnameVerifier " +hostNameVerifierClass +
                        " was not was not a javax.net.ssl.HostnameVerifier.");
                gse.initCause(e);
                throw gse;
            }
        }
    }

}
