package com.ixrotia.crypto;

import static org.junit.Assert.assertEquals;

import com.ixrotia.common.Props;
import com.ixrotia.users.PortalInstallFixture;

import java.io.File;

import javax.crypto.SecretKey;

import org.junit.Test;

/**
 * KeyUtils on an install that has neither a master key file nor a system key: the new master key
 * encrypts the system key that is generated, and is saved.
 */
public class KeyUtilsTest {

    @Test
    public void replacedMasterKeyIsSavedAndReadsTheNewSystemKey() throws Exception {
        File install = PortalInstallFixture.start();
        PortalInstallFixture.installTables();
        Props.load();

        SecretKey masterKey = EncryptionUtils.generateNewKey();
        EncryptionUtils.replaceMasterKey(masterKey);

        assertEquals(masterKey, EncryptionUtils.loadKey(new File(install, "system/mk.dat")));
        assertEquals("stored", EncryptionUtils.decryptObject(EncryptionUtils.encryptObject("stored")));
    }
}
