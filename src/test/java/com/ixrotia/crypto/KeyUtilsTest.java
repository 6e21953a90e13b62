package com.ixrotia.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixrotia.common.Props;
import com.ixrotia.users.PortalInstallFixture;

import java.io.File;

import javax.crypto.SecretKey;

import org.junit.Test;

/**
 * KeyUtils on an install that has neither a master key file nor a system key: the help switch
 * changes nothing, the new master key encrypts the system key that is generated, and is saved; a
 * later master key re-encrypts that system key.
 */
public class KeyUtilsTest {

    @Test
    public void replacedMasterKeyIsSavedAndReadsTheNewSystemKey() throws Exception {
        File install = PortalInstallFixture.start();
        PortalInstallFixture.installTables();
        Props.load();
        KeyUtils.main(new String[] {"size:128", "help"});
        assertFalse("the help switch replaced the master key", new File(install, "system/mk.dat").exists());

        SecretKey masterKey = EncryptionUtils.generateNewKey();
        EncryptionUtils.replaceMasterKey(masterKey);

        assertEquals(masterKey, EncryptionUtils.loadKey(new File(install, "system/mk.dat")));
        assertEquals("stored", EncryptionUtils.decryptObject(EncryptionUtils.encryptObject("stored")));

        byte[] stored = EncryptionUtils.encryptObject("stored");
        SecretKey laterKey = EncryptionUtils.generateNewKey();
        EncryptionUtils.replaceMasterKey(laterKey);
        assertEquals(laterKey, EncryptionUtils.loadKey(new File(install, "system/mk.dat")));
        assertEquals("stored", EncryptionUtils.decryptObject(stored));
    }
}
