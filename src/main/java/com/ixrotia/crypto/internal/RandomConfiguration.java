package com.ixrotia.crypto.internal;

import com.garderen.portal.config.external.ExternalPortalEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Properties;

/**
 * RandomConfiguration.java
 * 
 * Class to hold our instance of SecureRandom, seeded from a random
 * seed file when one is available.
 * 
 * This class is part of the Encryption Framework in the Portal.
 */
public class RandomConfiguration
{

    private static final int _MAXWAIT = 15;
    private static final String RANDOM_FILE = "random.dat";

    private static final String DEV_URANDOM_FILE = "/dev/urandom";

    private SecureRandom random;
    private boolean usingWeakSeed;

    RandomConfiguration(Properties configProperties, ExternalPortalEnvironment portalEnv)
        throws IOException, NoSuchAlgorithmException
    {
        String randomAlgo = EncryptionBootstrap.getSecureRandomAlgorithum(configProperties);

        // Initialize our Random object.
        random = SecureRandom.getInstance(randomAlgo);

        // Use our own random seed file.
        File randomFile = new File(portalEnv.getSystemDir(), RANDOM_FILE);

        // Allow the seed file location to be overridden by the configuration
        String randomFileName = randomFile.getAbsolutePath();
        randomFileName =
            configProperties.getProperty("crypto.random.filename", randomFileName);
        randomFileName =
            configProperties.getProperty(
                "vignette.crypto.random.filename",
                randomFileName);
        randomFile = new File(randomFileName);

        //
        //  If our random seed file does not exist, fall back to
        //  /dev/urandom when it is available on this system.
        //
        if (!randomFile.exists())
        {
            File linuxFile = new File(DEV_URANDOM_FILE);

            if ((linuxFile.exists()) && (linuxFile.isFile()))
            {
                randomFile = linuxFile;
            }
        }

        // If we successfully found a random number source file,
        // then set the seed for the Random object, regardless
        // of where it came from. Otherwise, let the SecureRandom
        // seed itself, falling back to a default SecureRandom if that
        // takes too long.
        if (randomFile.exists())
        {

            // Bootstrap the random seed.			
            FileInputStream randomIn = new FileInputStream(randomFile);
            try
            {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);

                int b = randomIn.read();
                while (b != -1)
                {
                    buffer.write(b);
                    b = randomIn.read();
                }

                random.setSeed(buffer.toByteArray());
            }
            finally
            {
                try
                {
                    randomIn.close();
                }
                catch (IOException ioe)
                {
                }
            }
        }
        else
        {

            // No random seed found - let the SecureRandom seed itself,
            // waiting at most _MAXWAIT seconds for it.

            Thread tester = new Thread()
            {
                public void run ()
                {
                    try
                    {
                        random.nextInt();
                    }
                    catch (Throwable t)
                    {
                    }
                }
            };
            tester.start();

            long expireTime = System.currentTimeMillis() + (_MAXWAIT * 1000);
            while ((tester.isAlive()) && (System.currentTimeMillis() < expireTime))
            {
                try
                {
                    Thread.currentThread().sleep(500);
                }
                catch (InterruptedException ie)
                {
                    ;
                }
            }

            // If thread is still alive, fall back to a seed from a default SecureRandom.
            if (tester.isAlive())
            {
                tester.interrupt();
                tester = null;

                byte[] weakSeed = new byte[8];
                (new SecureRandom()).nextBytes(weakSeed);
                random.setSeed(weakSeed);
                this.usingWeakSeed = true;
            }
            else
            {
                this.usingWeakSeed = false;
            }
        }

        log("Creating random seed file: " + randomFile.getAbsolutePath());
        // Generate the new random file (or overwrite the old random file if it already
        // exists).

        FileOutputStream randomOut = new FileOutputStream(randomFile);
        try
        {
            byte[] outputBytes = new byte[1024];
            random.nextBytes(outputBytes);
            randomOut.write(outputBytes, 0, outputBytes.length);
        }
        finally
        {
            try
            {
                randomOut.close();
            }
            catch (IOException ioe)
            {
            }
        }
    }

    /**
     * @return Returns the random.
     */
    public SecureRandom getRandom ()
    {
        return random;
    }

    /**
     * @return Returns the usingWeakSeed.
     */
    public boolean isUsingWeakSeed ()
    {
        return usingWeakSeed;
    }

    private void log(String msg)
    {
        System.out.println((new java.util.Date())+ ": [RandomConfiguration] " + msg);
    }
}
