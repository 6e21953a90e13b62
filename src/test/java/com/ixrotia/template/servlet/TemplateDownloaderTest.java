package com.ixrotia.template.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.answers;
import static com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.fake;

import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.PortletContainerFixture.Answer;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.file.FileComponentArchiveCarrier;
import com.ixrotia.system.SystemManager;
import com.ixrotia.template.Style;
import com.ixrotia.template.TemplateArchiveUtils;
import com.ixrotia.template.TemplateManager;
import com.ixrotia.template.TemplateStoreException;
import com.ixrotia.users.PortalInstallFixture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TemplateDownloader (mounted by class name under /binary/) returns the files of a deployed
 * style's archive.
 */
public class TemplateDownloaderTest {

    private static final String TYPE = "3d5f7a9b1c2e4d6f8a0b2c4d6e8f0a1b";

    private static final String STYLE = "3d5f7a9b1c2e4d6f8a0b2c4d6e8f0a1c";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File car(String name, String type, String id, String detail, String file) throws Exception {
        File car = tmp.newFile(name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(car))) {
            zip.putNextEntry(new ZipEntry("component.xml"));
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<epideploy:component xmlns:epideploy=\"http://vendor.example/deployment\""
                + " component-type=\"" + type + "\" component-id=\"" + id + "\" major-version=\"1\" minor-version=\"0\" build-version=\"1\""
                + " title=\"Memo\" description=\"Memo\"><epideploy:detail>" + detail + "</epideploy:detail></epideploy:component>").getBytes("UTF-8"));
            if (file != null) {
                zip.putNextEntry(new ZipEntry("memo.jsp"));
                zip.write(file.getBytes("UTF-8"));
            }
        }
        return car;
    }

    @Test
    public void stylePrimaryFileIsDownloaded() throws Exception {
        // Deployed files go to a web application folder of this test's own.
        File webapp = tmp.newFolder("webapp");
        Files.copy(new File("src/main/webapp/WEB-INF/system/vfn.dat").toPath(), Files.createDirectories(new File(webapp, "WEB-INF/system").toPath()).resolve("vfn.dat"));
        Files.write(new File(PortalInstallFixture.start(), "config/properties.txt").toPath(),
            ("\ncom.garderen.portal.webappdir.path=" + webapp.getAbsolutePath() + "\n").getBytes("UTF-8"), StandardOpenOption.APPEND);
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        ComponentDeploymentManager manager = ComponentDeploymentManager.getInstance();
        manager.add(new FileComponentArchiveCarrier(car("type.car", "Style Types", TYPE, "<template-info id=\"" + TYPE
            + "\" friendly-id=\"MEMO\" title=\"Memo\" type=\"templatetype_ui_grid_element\" header-filename=\"\" visible=\"true\"/>", null)));
        manager.add(new FileComponentArchiveCarrier(car("style.car", "Grids", STYLE, "<style-info id=\"" + STYLE + "\" friendly-id=\"memo\""
            + " title=\"Memo\" template-uid=\"" + TYPE + "\" primary-filename=\"memo.jsp\" apply-template-header=\"false\" visible=\"true\"/>",
            "<p>memo</p>")));
        com.ixrotia.users.User ann = com.ixrotia.users.UserManager.getDefaultUserManager().createUser("ann", "secret", "realm1");
        ann.save();

        Map parameters = new HashMap();
        parameters.put("command", new String[] {"c2"});
        parameters.put("templateUID", new String[] {TYPE});
        parameters.put("styleUID", new String[] {STYLE});
        parameters.put("userUID", new String[] {ann.getUniqueID()});
        // A style not visible to the user is refused, then served once it is made visible to her.
        StringWriter refused = new StringWriter();
        new TemplateDownloader().doGet(PortletContainerFixture.servletRequest(parameters, new HashMap()),
            (HttpServletResponse) fake(HttpServletResponse.class, answers(new Object[] {"getWriter", new PrintWriter(refused)})));
        assertTrue(refused.toString(), refused.toString().contains("You are not permitted to retrieve this file"));
        Style style = TemplateManager.getInstance().getTemplateByID(TYPE).getStyleByID(STYLE);
        AuthorizationManager.getAuthorizationManager().grant(style, (Principal) com.ixrotia.user.UserManager.getInstance().getObjectFromUID(ann.getUniqueID()),
            style.getAuthorizationSpace("std").getPermissionByID("visible"), AuthorizationDictionary.SYSTEM_CONTEXT);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new TemplateDownloader().doGet(PortletContainerFixture.servletRequest(parameters, new HashMap()),
            (HttpServletResponse) fake(HttpServletResponse.class, answers(new Object[] {
                "getWriter", new PrintWriter(new StringWriter()),
                "getOutputStream", new ServletOutputStream() {
                    public void write(int b) { bytes.write(b); }
                }})));
        assertEquals("<p>memo</p>", bytes.toString("UTF-8"));
        // A new primary file that cannot be opened leaves the style's primary file deployed.
        try {
            TemplateArchiveUtils.addPrimaryFileToStyleArchive(TYPE, STYLE, new File(tmp.getRoot(), "absent.jsp"));
            fail();
        } catch (TemplateStoreException expected) {
        }
        bytes.reset();
        new TemplateDownloader().doGet(PortletContainerFixture.servletRequest(parameters, new HashMap()),
            (HttpServletResponse) fake(HttpServletResponse.class, answers(new Object[] {"getWriter", new PrintWriter(new StringWriter()),
                "getOutputStream", new ServletOutputStream() {
                    public void write(int b) { bytes.write(b); }
                }})));
        assertEquals("<p>memo</p>", bytes.toString("UTF-8"));

        // A file the style's archive does not hold gets the error page, not an empty answer.
        parameters.put("command", new String[] {"c3"});
        parameters.put("fileName", new String[] {"missing.jsp"});
        StringWriter page = new StringWriter();
        new TemplateDownloader().doGet(PortletContainerFixture.servletRequest(parameters, new HashMap()),
            (HttpServletResponse) fake(HttpServletResponse.class, answers(new Object[] {"getWriter", new PrintWriter(page)})));
        assertTrue(page.toString(), page.toString().contains("file not found"));
    }
}
