package com.ixrotia.deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrotia.common.internal.CarTool;
import com.ixrotia.deployment.file.FileComponentArchiveCarrier;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.template.ThemeDeploymentManager;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ComponentArchiveRoundTripTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void themeArchiveFromCarToolReadsBackAndWritesTheSameDetail() throws Exception {
        // install/system/theme_descriptor.xml holds one theme
        File out = tmp.newFolder();
        CarTool.main(new String[] {"mode:theme", "major:2", "minor:3", "output:" + out.getPath()});
        File car = new File(out, "7c1a5e0b2d9f4e6a8b3c1d2e3f4a5b6c.car");
        assertTrue(car.exists());

        List archives = new FileComponentArchiveCarrier(car).getArchivesByType("Themes");
        assertEquals(1, archives.size());
        AbstractComponentArchive archive = (AbstractComponentArchive) archives.get(0);
        DescriptorID id = archive.getDescriptor().getDescriptorID();
        assertEquals("7c1a5e0b2d9f4e6a8b3c1d2e3f4a5b6c", id.getComponentID());
        assertEquals("Standard", id.getTitle());
        assertEquals(2, id.getMajorVersion());
        assertEquals(3, id.getMinorVersion());

        // exporting writes the detail back through the theme provider
        Document doc = DOMUtils.createDocument();
        Element detail = doc.createElement("epideploy:detail");
        doc.appendChild(detail);
        new ThemeDeploymentManager().addConfigurationToNode(archive, detail);
        Element theme = (Element) detail.getElementsByTagName("theme").item(0);
        assertEquals(theme, DOMUtils.select(detail, "theme"));
        assertEquals("standard", DOMUtils.getChildValue(theme, "friendly-id"));
        Element font = (Element) theme.getElementsByTagName("font").item(0);
        assertEquals("font.body.face", DOMUtils.getChildValue(font, "name"));
        assertEquals("Verdana, Arial, Helvetica, sans-serif", DOMUtils.getChildValue(font, "value"));
    }
}
