/*
 * Checks cryptography setup through three diagnostics: an encryption self-test with a list of
 * installed security providers, the configured crypto property values, and whether installed
 * providers offer the configured algorithms. The constructor loads Props before registering the
 * diagnostics, which read those properties when run. One system ID, "singleton", is exposed.
 */
package com.ixrotia.diagnostics.diaglets;

import com.ixrotia.common.Props;
import com.ixrotia.crypto.EncryptionUtils;
import com.ixrotia.crypto.RandomUtils;
import com.ixrotia.crypto.internal.EncryptionBootstrap;
import com.ixrotia.diagnostics.DiagnosticErrorLevel;
import com.ixrotia.diagnostics.DiagnosticResult;
import com.ixrotia.diagnostics.GenericDiaglet;
import com.ixrotia.diagnostics.GenericDiagnostic;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EncryptionDiaglet extends GenericDiaglet
{

    Set systemIDs;

    public EncryptionDiaglet()
    {
        super("Encryption Utilities");
        systemIDs = new HashSet();
        Props.load();
        systemIDs.add("singleton");
        addDiagnostic(new EncryptionConfigurationDiagnostic());
        addDiagnostic(new EncryptionPropertiesDiagnostic());
        addDiagnostic(new ProviderFunctionDiagnostic());
    }

    public Iterator getAvailableSystemIDs()
    {
        return systemIDs.iterator();
    }

    class EncryptionPropertiesDiagnostic extends GenericDiagnostic
    {

        /**
         * Yields WARNING when the property is null and warnIfMissing is true, CONFIG with a "not
         * explicitly set" note when it is null and warnIfMissing is false, and otherwise CONFIG
         * carrying the value.
         */
        private DiagnosticResult testProperty(String propertyName, boolean warnIfMissing)
        {
            String propertyValue;
            propertyValue = Props.getProperty(propertyName);
            if(propertyValue == null)
                if(warnIfMissing)
                    return new DiagnosticResult(DiagnosticErrorLevel.WARNING, propertyName, "This property has not been set.");
                else
                    return new DiagnosticResult(DiagnosticErrorLevel.CONFIG, propertyName, "This property has not been explicitly set.");
            return new DiagnosticResult(DiagnosticErrorLevel.CONFIG, propertyName, propertyValue);
        }

        public List runDiag0(String systemID)
        {
            List resultMessages = new ArrayList();
            // SecureRandom is the only property allowed to be absent without a warning; the four
            // below warn when unset.
            resultMessages.add(testProperty("vignette.crypto.algorithm.SecureRandom", false));
            resultMessages.add(testProperty("vignette.crypto.algorithm.KeyGenerator", true));
            resultMessages.add(testProperty("vignette.crypto.algorithm.Cipher", true));
            resultMessages.add(testProperty("vignette.crypto.keysize", true));
            resultMessages.add(testProperty("vignette.crypto.systemkey.docname", true));
            // Appended last, so the list always holds six results: five properties then the seed
            // check.
            if(RandomUtils.isUsingWeakSeed())
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.WARNING, "JavaSoft PRNG Bug", "Using a weak seed"));
            else
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS, "JavaSoft PRNG Bug", "Using a full-strength seed"));
            return resultMessages;
        }

        EncryptionPropertiesDiagnostic()
        {
            super("Cryptography Properties", 0);
        }
    }

    class EncryptionConfigurationDiagnostic extends GenericDiagnostic
    {

        /**
         * Encrypting a fixed sample exercises EncryptionUtils setup; only GeneralSecurityException
         * is caught, so other exceptions propagate out of runDiag0.
         */
        public List runDiag0(String systemID)
        {
            List resultMessages = new ArrayList();
            try
            {
                // The bytes and the encrypted output are discarded; only whether the call throws
                // matters.
                byte testBytes[] = "test".getBytes();
                EncryptionUtils.encrypt(testBytes);
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS, "EncryptionUtils", "Initialized successfully"));
            }
            catch(GeneralSecurityException geserex)
            {
                geserex.printStackTrace();
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "EncryptionUtils", "Initialization failed -- please check logs for additional information"));
            }
            // Adds one CONFIG result per provider in Security's preference order, titled with the
            // provider name, " v" and its version, with the provider info as text.
            java.security.Provider providers[] = Security.getProviders();
            for(int i = 0; i < providers.length; i++)
                resultMessages.add(new DiagnosticResult(DiagnosticErrorLevel.CONFIG, (new StringBuffer()).append(providers[i].getName()).append(" v").append(providers[i].getVersion()).toString(), providers[i].getInfo()));

            return resultMessages;
        }

        EncryptionConfigurationDiagnostic()
        {
            super("Crypto Provider Installation", 0);
        }
    }

    class ProviderFunctionDiagnostic extends GenericDiagnostic
    {

        /**
         * Captured once in the constructor, so providers added or removed later are not seen by
         * algorithmCheck.
         */
        Provider providers[];

        /**
         * Builds "Type.Name" and returns STATUS for the first provider, in array order, having a
         * key that is a prefix of it; e.g. "Cipher.AES/CBC/PKCS5Padding" matches a key
         * "Cipher.AES". A null name becomes "Cipher.null".
         */
        private DiagnosticResult algorithmCheck(String algorithmName, String algorithmType)
        {
            algorithmName = (new StringBuffer()).append(algorithmType).append(".").append(algorithmName).toString();
            System.out.println((new StringBuffer()).append("[EncryptionDiaglet] Looking for ").append(algorithmName).toString());
            for(int i = 0; i < providers.length; i++)
            {
                Iterator keys = providers[i].keySet().iterator();
                while(keys.hasNext())
                {
                    String key = (String)keys.next();
                    // Prints a line for every key of every provider scanned, so output grows with
                    // provider size.
                    System.out.println((new StringBuffer()).append("[EncryptionDiaglet] checking ").append(key).toString());
                    if(algorithmName.startsWith(key))
                        return new DiagnosticResult(DiagnosticErrorLevel.STATUS, algorithmName, (new StringBuffer()).append("Supported by provider: ").append(providers[i].getName()).toString());
                }
            }

            // Reached only when no key in any provider prefixes the built name.
            return new DiagnosticResult(DiagnosticErrorLevel.WARNING, algorithmName, "Not supported by any installed security provider.");
        }

        public List runDiag0(String systemID)
        {
            List resultMessages = new ArrayList();
            // The SecureRandom name comes from EncryptionBootstrap given the full property set,
            // while the other two algorithms are read directly.
            resultMessages.add(algorithmCheck(EncryptionBootstrap.getSecureRandomAlgorithum(Props.getProperties()), "SecureRandom"));
            resultMessages.add(algorithmCheck(Props.getProperty("vignette.crypto.algorithm.KeyGenerator"), "KeyGenerator"));
            resultMessages.add(algorithmCheck(Props.getProperty("vignette.crypto.algorithm.Cipher"), "Cipher"));
            return resultMessages;
        }

        ProviderFunctionDiagnostic()
        {
            super("Algorithm Configuration Test", 2);
            providers = Security.getProviders();
        }
    }

}
