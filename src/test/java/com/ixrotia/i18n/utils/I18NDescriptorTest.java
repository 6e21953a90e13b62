package com.ixrotia.i18n.utils;

import static org.junit.Assert.assertEquals;

import com.ixrotia.i18n.LocalizedBundle;
import com.ixrotia.users.PortalInstallFixture;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;

/**
 * Loads a folder of default bundles (base name and locale from each file name) into the portal's
 * settings, where LocalizedBundle finds each by its locale.
 */
public class I18NDescriptorTest {

    @Test
    public void loadedBundleIsFoundByItsLocale() throws Exception {
        File dir = new File(PortalInstallFixture.start(), "bundles");
        PortalInstallFixture.installTables();
        dir.mkdirs();
        Files.write(new File(dir, "Greeting.properties").toPath(), "hello=Hello\n".getBytes("ISO-8859-1"));
        Files.write(new File(dir, "Greeting_fr.properties").toPath(), "hello=Bonjour\n".getBytes("ISO-8859-1"));

        I18NDescriptor.load(dir.getPath());

        assertEquals("Bonjour", LocalizedBundle.getBundle("Greeting", Locale.FRENCH).getString("hello"));
        assertEquals("Hello", LocalizedBundle.getBundle("Greeting", Locale.GERMAN).getString("hello"));
    }
}
