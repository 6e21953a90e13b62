package com.nortafen.hef.util.conversion;

import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class CarRepairTest {

    /** A nested car stored with its CRC up front is repaired and the outer car rewritten. */
    @Test
    public void repairsNestedCarStoredWithCrc() throws Exception {
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        ZipOutputStream innerZip = new ZipOutputStream(inner);
        innerZip.putNextEntry(new ZipEntry(CarRepair.PORTAL_OLDPATH + "a.jsp"));
        innerZip.write("jsp".getBytes("UTF-8"));
        innerZip.close();
        byte[] innerBytes = inner.toByteArray();

        File car = File.createTempFile("carrepair", ".car");
        ZipOutputStream outer = new ZipOutputStream(new FileOutputStream(car));
        ZipEntry nested = new ZipEntry("inner.car");
        nested.setMethod(ZipEntry.STORED);
        nested.setSize(innerBytes.length);
        CRC32 crc = new CRC32();
        crc.update(innerBytes);
        nested.setCrc(crc.getValue());
        outer.putNextEntry(nested);
        outer.write(innerBytes);
        outer.close();

        CarRepair.repairCar(car.getPath());

        ZipFile repaired = new ZipFile(car);
        ZipInputStream in = new ZipInputStream(repaired.getInputStream(repaired.getEntry("inner.car")));
        ZipEntry found = null;
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            if (e.getName().equals(CarRepair.PORTAL_NEWPATH + "a.jsp")) found = e;
        }
        repaired.close();
        car.delete();
        assertNotNull(found);
    }

    /** A listed jar in two folders of a car is moved once to APP-INF/lib, and the car is rewritten. */
    @Test
    public void movesAListedJarFoundInTwoFoldersOnce() throws Exception {
        File car = File.createTempFile("carrepair", ".car");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(car));
        for (String folder : new String[] {"lib/", CarRepair.PORTAL_OLDPATH + "WEB-INF/lib/"}) {
            out.putNextEntry(new ZipEntry(folder + "shared.jar"));
            out.write("jar".getBytes("UTF-8"));
        }
        out.close();

        CarRepair.setLibList("shared.jar");
        CarRepair.repairCar(car.getPath());

        ZipFile repaired = new ZipFile(car);
        ZipEntry moved = repaired.getEntry(CarRepair.PORTAL_APPINFPATH + "shared.jar");
        repaired.close();
        car.delete();
        assertNotNull(moved);
    }
}
