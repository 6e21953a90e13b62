package com.ixrotia.navigation;

import static org.junit.Assert.assertEquals;

import com.ixrotia.deployment.XMLMasterImporter;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A site archive's menu list, imported as the site deployment hands it to the navigation importer.
 */
public class XMLNavigationImporterTest {

    @Test
    public void aMenuOfAnUnknownTypeFailsAloneAndTheNextMenuIsImported() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        Settings settings = SettingsManager.getInstance().createSettings();
        settings.setSetting("menuitem_setting_title", "Imported");
        settings.save();
        String menu = "<settings-uid>" + settings.getUID() + "</settings-uid></menu>";
        Node list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
            "<menu-list><menu><uid>nav-odd</uid><type>odd</type><string-id>odd</string-id>" + menu
            + "<menu><uid>nav-plain</uid><type>menuitem_type_menu</type><string-id>plain</string-id>" + menu
            + "</menu-list>"))).getDocumentElement();

        new XMLNavigationImporter(new XMLMasterImporter()).importObject(list);

        assertEquals("plain", MenuManager.getInstance().getMenuByID("nav-plain").getStringID());
    }
}
