package com.ixrotia.crypto.internal;

import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.config.external.ExternalPortalEnvironment;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.ByteUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.naming.NamingException;

/**
 * <p><b>Overview</b></p>
 * <p>
 * The EncryptionConfiguration class handles a few tasks.  First, it 
 * is responsible for loading a Provider if the configured algorithms
 * are not supported by the installed providers.
 * </p>
 * <p>
 * The second main task is to load or create the system key for 
 * this portal installation.
 * </p>
 * 
 * <p>
 * <b>Loading and creating the system key</b>
 * </p>
 * <p>
 * The system key is stored in a MetaStore document, encrypted with
 * the Master Key.  The Master Key is stored hex-encoded in the
 * master key file.  If no master key file exists, a default master
 * key is generated and saved.  If no system key document exists,
 * a new system key is generated, encrypted with the master key and
 * stored in the MetaStore.
 * </p>
 */
public class EncryptionConfiguration
{
    /** Default Master Key filename */
    private static final String DEFAULT_MASTER_KEY_FILE = "mk.dat";

    /** Default System Key MetaStore Path and Document Name */
    private static final String DEFAULT_SYSTEM_KEY_METASTORE_DOCUMENT_NAME =
        "system_key";

    /** The System Key used to encrypt all other keys and passwords. */
    private SecretKey sysKey = null;

    /** Default master key */
    private SecretKey defaultMasterKey = null;

    //Selected encryption provider algorithms	
    private String secure_random_algorithm;
    private String key_generator_algorithm;
    private String cipher_algorithm;
    private int key_size;

    private File masterKeyFile;
    private String systemKeyMetaStoreDocumentName;

    /**
     * The constructor for this class. It is called by
     * EncryptionBootstrap.initializeEncryptionSystem.
     */
    EncryptionConfiguration(Properties configProperties, ExternalPortalEnvironment portalEnv)
        throws GeneralSecurityException
    {
        // The location of the file containing the master key 
        masterKeyFile = new File(portalEnv.getSystemDir(), DEFAULT_MASTER_KEY_FILE);
        String masterKeyFilename =
            configProperties.getProperty(
                "vignette.crypto.masterkey.filepath",
                masterKeyFile.getAbsolutePath());
        masterKeyFile = new File(masterKeyFilename);

        // The location of the system key on the Metastore
        systemKeyMetaStoreDocumentName =
            configProperties.getProperty(
                "vignette.crypto.systemkey.docname",
                DEFAULT_SYSTEM_KEY_METASTORE_DOCUMENT_NAME);

        //  Get default Encryption algorithms (can be overridden in the configuration)
        secure_random_algorithm = EncryptionBootstrap.getSecureRandomAlgorithum(configProperties);
        key_generator_algorithm = configProperties.getProperty("vignette.crypto.algorithm.KeyGenerator", "Blowfish");
        cipher_algorithm = configProperties.getProperty("vignette.crypto.algorithm.Cipher", "Blowfish/ECB/PKCS5Padding");
        try
        {
            key_size = Integer.parseInt(configProperties.getProperty("vignette.crypto.keysize", "128"));
        }
        catch (NumberFormatException nfe)
        {
            key_size = -1;
        }

        //	see if this JRE supports the specified crypto algorithms
        boolean areAllAlgorithmsSupported = true;
        Provider[] providers = Security.getProviders("SecureRandom." + secure_random_algorithm);
        if (providers == null || providers.length == 0)
        {
            log(
                "SecureRandom algorithm ("
                    + secure_random_algorithm
                    + ") not supported by "
                    + "installed provider.  Will attempt to load a provider dynamically.");
            areAllAlgorithmsSupported = false;
        }

        providers = Security.getProviders("KeyGenerator." + key_generator_algorithm);
        if (providers == null || providers.length == 0)
        {
            log(
                "Specified KeyGenerator algorithm ("
                    + key_generator_algorithm
                    + ") not supported by "
                    + "installed provider.  Will attempt to load a provider dynamically.");
            areAllAlgorithmsSupported = false;
        }

        providers = Security.getProviders("Cipher." + cipher_algorithm);
        if (providers == null || providers.length == 0)
        {
            log(
                "Specified Cipher algorithm ("
                    + cipher_algorithm
                    + ") not supported by "
                    + "installed provider.  Will attempt to load a provider dynamically.");
            areAllAlgorithmsSupported = false;
        }

        if (areAllAlgorithmsSupported == false)
        {
            // Use some logic to determine the correct default
            // JCE provider class to load for the
            // currently running VM.
            Class providerClass;
            try
            {
                providerClass = EncryptionBootstrap.getProviderClass(configProperties);
            }
            catch (ClassNotFoundException cnfex)
            {
                throw new GeneralSecurityException(
                    "Provider class was not found.: " + cnfex.toString());
            }

            try
            {
                Provider provider = (Provider) providerClass.newInstance();
                int returncode = Security.addProvider(provider);
                if (returncode == -1)
                {
                    log("Provider " + provider.getName() + " already loaded.");
                }
                else
                {
                    log(
                        "JCE Provider "
                            + provider.getName()
                            + " loaded."
                            + "  Provider Info: "
                            + provider.getInfo()
                            + "  Provider Ver: "
                            + provider.getVersion());
                }
            }
            catch (InstantiationException iex)
            {
                throw new GeneralSecurityException(
                    "Provider class "
                        + providerClass.getName()
                        + " is abstract.: "
                        + iex.toString());
            }
            catch (IllegalAccessException iaex)
            {
                throw new GeneralSecurityException(
                    "Provider class "
                        + providerClass.getName()
                        + " has no no-arg public constructor.: "
                        + iaex.toString());
            }
            catch (ClassCastException ccex)
            {
                throw new GeneralSecurityException(
                    "Provider class "
                        + providerClass.getName()
                        + " was not an instance of  "
                        + Provider.class.getName()
                        + ".: "
                        + ccex.toString());
            }
        }

        // Generate the default master key 
        generateDefaultMasterKey(configProperties);
    }

    /**
     * This method initializes the keys associated with this
     * installation. On a fresh install there will not be
     * a master key, or a system key. These will be created,
     * the master key in the master key file and the system key
     * in the MetaStore.
     * 
     * Intentionally NOT exposed publicly. This is an internal
     * initialization method called from getSystemKey().
     */
    private synchronized void initializeKeys()
        throws GeneralSecurityException
    {
        if (sysKey == null)
        {
            Properties configProperties;
            try
            {
                PortalInitialContext portalContext = new PortalInitialContext();
                PortalSystem system =
                    (PortalSystem) portalContext.lookup(PortalSystem.CONTEXT_URI);
                configProperties = system.getProperties();
            }
            catch (NamingException ne)
            {
                throw new GeneralSecurityException(
                    "PortalSystem was not available: " + ne.toString());
            }

            try
            {
                SecretKey mk = null;
                if (!masterKeyExists() && !systemKeyExists())
                {
                    mk = generateDefaultMasterKey(configProperties);
                    saveMasterKey(mk);

                    // generate a system key                     	
                    getSystemKey(getMasterKey());
                }
                else if (!masterKeyExists() && systemKeyExists())
                {
                    mk = generateDefaultMasterKey(configProperties);
                    getSystemKey(mk);
                    saveMasterKey(mk);
                }
                else if (masterKeyExists() && !systemKeyExists())
                {
                    getSystemKey(getMasterKey());
                }
                else if (masterKeyExists() && systemKeyExists())
                {
                    getSystemKey(getMasterKey());
                }
                sysKey = getSystemKey(getMasterKey());
            }
            catch (IOException ioex)
            {
                throw new GeneralSecurityException(
                    "Failure during load/save: " + ioex.toString());
            }
            catch (ClassNotFoundException cnfex)
            {
                throw new GeneralSecurityException(
                    "Failure during load: " + cnfex.toString());
            }
        }
    }

    /**
     * Method for setting a new Master Key.
     *  
     *  It is important to note that if User Data is encrypted, then
     *  this will make that data to unrecoverable.  An existing System
     *  Key is re-encrypted with the new Master Key.
     * 
     * @param replacementMasterKey
     * @throws GeneralSecurityException
     */
    public void replaceMasterKey(SecretKey replacementMasterKey)
        throws GeneralSecurityException
    {
        try
        {
            // generate a system key                     	
            if (!masterKeyExists() && systemKeyExists())
            {
                saveSystemKey(getSystemKey(defaultMasterKey), replacementMasterKey);
                saveMasterKey(replacementMasterKey);
            }
            else
            {
                if (systemKeyExists())
                {
                    saveSystemKey(getSystemKey(getMasterKey()), replacementMasterKey);
                }
                getSystemKey(replacementMasterKey);
                saveMasterKey(replacementMasterKey);
            }
            sysKey = getSystemKey(getMasterKey());
        }
        catch (IOException ioex)
        {
            throw new GeneralSecurityException(
                "Failure replacing Master Key: " + ioex.toString());
        }
        catch (ClassNotFoundException cnfex)
        {
            throw new GeneralSecurityException(
                "Failure replacing Master Key: " + cnfex.toString());
        }
    }

    /**
     * Method for getting the System key
     */
    private SecretKey getSystemKey(SecretKey masterKey)
        throws IOException, GeneralSecurityException, ClassNotFoundException
    {
        //  Return the System Key stored in the database	
        //  See if we have a document in the MetaStore at the system key doc location. 	
        MetaStore metaStore = MetaStore.getDefaultMetaStore();
        MetaStoreFolder metaDir = metaStore.getSystemFolder();
        MetaStoreDocument systemKeyDocument =
            metaDir.getDocument(systemKeyMetaStoreDocumentName, false);

        if ((systemKeyDocument == null) || (systemKeyDocument.getData() == null))
        {
            //  Generate a new system key
            log(
                "EncryptionUtils.getSystemKey():  System key not found... generating new system key.");

            // Generate the system key. The system key can be generated 
            // using any process that generates a SecretKey object.
            KeyGenerator generator = KeyGenerator.getInstance(key_generator_algorithm);
            if (key_size > 0)
            {
                generator.init(key_size);
            }

            //  Generate a new system key
            SecretKey systemKey = generator.generateKey();

            // save the system key to the database
            saveSystemKey(systemKey, masterKey);
        }

        //  Retrieve the system key from the database		
        systemKeyDocument = metaDir.getDocument(systemKeyMetaStoreDocumentName, false);
        byte[] encryptedSystemKeyBytes = systemKeyDocument.getData();

        //  Decrypt the system key with the master key			
        Cipher cipher = Cipher.getInstance(cipher_algorithm);
        cipher.init(Cipher.DECRYPT_MODE, masterKey);
        byte[] cleartext = cipher.doFinal(encryptedSystemKeyBytes);

        // Got the decypted system key
        ByteArrayInputStream bais = new ByteArrayInputStream(cleartext);
        ObjectInputStream ois = new ObjectInputStream(bais);
        return (SecretKey) ois.readObject();
    }

    /**
     * Saves the system key into the Metastore system folder by
     * encrypting it with the master key. The encrypted system key is 
     * put into the document named systemKeyMetaStoreDocumentName.
     * 
     * 
     * @param systemKey  - SecretKey
     * @throws IOException
     * @throws GeneralSecurityException
     */
    private void saveSystemKey(SecretKey systemKey, SecretKey masterKey)
        throws IOException, GeneralSecurityException
    {
        MetaStore metaStore = MetaStore.getDefaultMetaStore();
        MetaStoreFolder metaDir = metaStore.getSystemFolder();
        MetaStoreDocument systemKeyDocument =
            metaDir.getDocument(systemKeyMetaStoreDocumentName, true);

        // Turn the System Key into a byte[]
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(systemKey);
        oos.flush();
        byte[] cleartext = baos.toByteArray();

        // Encrypt the key 
        Cipher cipher = Cipher.getInstance(cipher_algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, masterKey);
        byte[] ciphertext = cipher.doFinal(cleartext);
        cipher.doFinal();

        systemKeyDocument.setContents(ciphertext);
    }

    /**
     * Convenience method to check if the system key MetaStoreDocument exists
     * and has data.
     * 
     * @return boolean
     */
    public boolean systemKeyExists()
    {
        MetaStore metaStore = MetaStore.getDefaultMetaStore();
        MetaStoreFolder metaDir = metaStore.getSystemFolder();
        MetaStoreDocument systemKeyDocument =
            metaDir.getDocument(systemKeyMetaStoreDocumentName, false);

        return ((systemKeyDocument != null) && (systemKeyDocument.getData() != null));
    }

    public boolean masterKeyExists()
    {
        return masterKeyFile.exists();
    }

    /**
     * Returns the Master Key, read from the master key file, which
     * holds a hex-encoded serialized SecretKey object.
     * 
     */
    private SecretKey getMasterKey()
        throws IOException, ClassNotFoundException
    {
        return loadKey(masterKeyFile);
    }

    /**
     * Generates the default master key from a fixed seed, once, and
     * returns it.
     */
    private synchronized SecretKey generateDefaultMasterKey(Properties configProperties)
        throws GeneralSecurityException
    {
        if (defaultMasterKey == null)
        {
            byte[] seed = new byte[0];
            try
            {
                seed = ("DEFAULT-MASTER-KEY-SEED").getBytes("ASCII");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            SecureRandom secureRandom = SecureRandom.getInstance(secure_random_algorithm);
            secureRandom.setSeed(seed);

            // Generate the key 			
            KeyGenerator keygen =
                KeyGenerator.getInstance(configProperties.getProperty("vignette.crypto.algorithm.KeyGenerator", "Blowfish"));
            keygen.init(secureRandom);
            log("Generating default master key...");
            defaultMasterKey = keygen.generateKey();

            if (defaultMasterKey == null)
            {
                throw new GeneralSecurityException("Generated default master key was null.");
            }
        }
        return defaultMasterKey;
    }

    
    /**
     * This method saves the master key to the filesystem.
     * Each key will be stored in a plain text ASCII representation 
     * of hex-encoded Java Serialized SecretKey object.  This isn't a
     * passworded key so no password needs to be supplied to read it back.
     * 
     * @param masterKey
     * @throws GeneralSecurityException
     * @throws IOException
     */
    private void saveMasterKey(SecretKey masterKey)
        throws GeneralSecurityException, IOException
    {
        saveKey(masterKey, masterKeyFile);
    }

    public static SecretKey loadKey(File keyFile)
        throws IOException, ClassNotFoundException
    {
        FileInputStream in = new FileInputStream(keyFile);
        try
        {
            return loadKey(in);
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException ioe)
            {
            }
        }
    }

    public static SecretKey loadKey(InputStream inStream)
        throws IOException, ClassNotFoundException
    {
        SecretKey key = null;
        byte[] secretKeyBytes = null;

        BufferedReader br = new BufferedReader(new InputStreamReader(inStream));

        secretKeyBytes = ByteUtils.hexStringToByteArray(br.readLine());
        ByteArrayInputStream bais = new ByteArrayInputStream(secretKeyBytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        key = (SecretKey) ois.readObject();
        return key;
    }

    public static void saveKey(SecretKey key, File keyFile)
        throws GeneralSecurityException, IOException
    {
        // Java Serialize the key into a byte[] 
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(key);
        byte[] keyBytes = baos.toByteArray();

        if (keyFile.exists() == true && keyFile.canWrite() == false)
        {
            throw new GeneralSecurityException(
                "Error saving key.  The file already exists "
                    + "and the current process does not have write access to it.");
        }

        FileWriter fw = new FileWriter(keyFile);
        try
        {
            fw.write(ByteUtils.byteArrayToHexString(keyBytes));
            fw.flush();
        }
        finally
        {
            try
            {
                fw.close();
            }
            catch (IOException ioe)
            {
            }
        }
    }

    public SecretKey getSystemKey() throws GeneralSecurityException
    {
        // This will throw an exception right here if something 
        // is wrong.
        if (sysKey == null)
        {
            initializeKeys();
        }
        return sysKey;
    }

    private void log(String msg)
    {
        System.out.println((new java.util.Date())+ ": [EncryptionConfiguration] " + msg);
    }
    
    /**
     * Return the standard cipher algorithm currently in use.
     * @return The algorithm name.
     */
	public String getStandardCipherAlgorithm()
    {
    	return cipher_algorithm;
    }
    
    /**
     * Return the secure random algorithm currently in use.
     * @return The algorithm name.
     */
	public String getSecureRandomAlgorithum()
    {
		return secure_random_algorithm;
    } 

}
