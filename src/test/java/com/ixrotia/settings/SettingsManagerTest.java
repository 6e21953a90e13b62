package com.ixrotia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.naming.PortalInitialContext;
import com.ixrotia.system.SystemManager;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.users.PortalInstallFixture;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * Settings of the started system, stored in the Settings tables and read back once the settings
 * cache is cleared.
 */
public class SettingsManagerTest {

    @Test
    public void settingsAreSavedAndReadBack() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();

        SettingsManager manager = SettingsManager.getInstance();
        manager.getSystemSettings().setSetting("test.colour", "blue");
        Settings settings = manager.createSettings();
        settings.setTitle("Mine");
        settings.setSetting("size", "large");
        settings.setSecondarySetting("size", "a long second value");
        settings.save();

        ((CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI)).getCache("com.ixrotia.settings.cache").invalidateAll();
        assertEquals("blue", manager.getSystemSettings().getSetting("test.colour"));
        Settings read = manager.getSettings(((GenericSettings) settings).getUID());
        assertEquals("Mine", read.getTitle());
        assertEquals("large", read.getSetting("size"));
        assertEquals("a long second value", read.getSecondarySetting("size"));

        // changed, removed and long values, saved over the stored ones
        String longValue = new String(new char[300]).replace('\0', 'x');
        read.setSetting("size", longValue);
        read.setSetting("shape", "round");
        read.removeSecondarySetting("size");
        read.save();
        read = ((SQLSettingsSource) manager.getDefaultSource()).refreshSettings(read.getUID());
        assertEquals(longValue, read.getSetting("size"));
        assertNull(read.getSecondarySetting("size"));
        assertEquals("round", read.getSetting("shape"));

        // a copy through the UID registry is stored on its own
        Settings copy = (Settings) UIDRegistry.getInstance().duplicate(read);
        copy = ((SQLSettingsSource) manager.getDefaultSource()).refreshSettings(copy.getUID());
        assertEquals("round", copy.getSetting("shape"));
        assertEquals(longValue, copy.getSetting("size"));
    }

    @Test
    public void propertyFileSettingsReadBackAsSaved() throws Exception {
        File file = new File(PortalInstallFixture.start(), "saved-settings.properties");
        Settings settings = new PropertyFileSettingsSink(file).createSettings();
        settings.setSetting("folder", "C:\\temp\\new");
        settings.setSetting("note", "line one\nline two");
        settings.setSetting("a=b", "c");
        settings.save();

        Settings read = new PropertyFileSettingsSource(file).getSettings();
        assertEquals("C:\\temp\\new", read.getSetting("folder"));
        assertEquals("line one\nline two", read.getSetting("note"));
        assertEquals("c", read.getSetting("a=b"));
    }

    @Test
    public void aCopyOfLayeredSettingsLeavesTheLayersAsTheyAre() throws Exception {
        PortalInstallFixture.start();
        Settings top = new TransientSettings(), base = new TransientSettings();
        top.setSetting("colour", "blue");
        base.setSetting("size", "large");
        Settings copy = (Settings) new LayeredSettings(Arrays.asList(top, base)).clone();

        assertEquals("large", copy.getSetting("size"));
        assertNull(top.getSetting("size"));
        assertEquals("blue", top.getSetting("colour"));
    }
}
