package com.ixrotia.metastore.tools;

import static org.junit.Assert.assertTrue;

import com.ixrotia.metastore.MetaStore;
import com.ixrotia.users.PortalInstallFixture;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * MetaStoreCleanup -validate walks every folder of the SQL metastores; with the default store alone
 * serving every path, no folder is a redundant legacy folder.
 */
public class MetaStoreCleanupTest {

    @Test
    public void foldersOfTheOnlyStoreAreLeft() throws Exception {
        PortalInstallFixture.start();
        PortalInstallFixture.installTables();
        ImportExportUtils.startVAP();
        MetaStore.getDefaultMetaStore().getFolder("/cleanup", true);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            MetaStoreCleanup.main(new String[] {"-validate", "-verbose"});
        } finally {
            System.setOut(out);
        }

        String report = printed.toString();
        assertTrue(report, report.contains("leaving folder(/cleanup"));
        assertTrue(report, report.contains("would be deleted(0)"));
        assertTrue(report, report.contains("MetaStoreCleanup finished successfully"));
    }
}
