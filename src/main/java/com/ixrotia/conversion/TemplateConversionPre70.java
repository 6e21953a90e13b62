/*
 * Bundles every stored template and its styles into one component archive file before the archive
 * cleanup steps. upgrade first runs exportTemplateCARs, which walks TemplateManager's templates
 * and asks ComponentDeploymentManager for an archive of each template and each of its styles. It
 * collects the non-null archives in a carrier and writes them to templates_pre70.car under the
 * install directory's deployment upload folder. The two cleanup methods run only if the export
 * succeeded. main runs the step standalone after starting the system.
 */
package com.ixrotia.conversion;

import com.ixrotia.common.Installation;
import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.GenericComponentArchiveCarrier;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.system.SystemManager;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateManager;
import com.garderen.portal.log.LogConfiguration;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;

public class TemplateConversionPre70 implements Upgradable
{
    /**
     * The logger's class is resolved lazily via classForName and cached in the static
     * conversionClass field.
     */
    private final static LogWrapper LOG = new LogWrapper(TemplateConversionPre70.conversionClass == null ? ( conversionClass = classForName("com.ixrotia.conversion.TemplateConversion") )
                                                         : TemplateConversionPre70.conversionClass
                                                         , "com.ixrotia.conversion");

    public void setParameter(String name, String value) 
    {
    }

    public boolean upgrade(String to,String from)
    {
        boolean result = false;

        // Export runs first; if it returns false, the short-circuit && below skips both cleanup
        // calls.
        result = exportTemplateCARs();
        try
        {
            // If a cleanup throws SQLException the assignment never happens, so result keeps the
            // export outcome.
            result = result  && deleteTemplateArchives()
                  && deleteStyleArchives();
        }
        catch(SQLException sqlEx)
        {
        }
        return result;
    }

    private boolean exportTemplateCARs()
    {
        boolean result = false;

        LOG.info("TemplateConversionPre70.exportTemplateCARs.");

        File installDIR = Installation.getInstallDir();
        String uploadDIR0 = "deployment"+File.separator+"upload";
        String truckName = "templates_pre70.car";
        // Resolves to <install dir>/deployment/upload/templates_pre70.car, using the platform
        // separator in the sub-path and when joining.
        File uploadDIR = new File(installDIR, uploadDIR0);
        File styleTRUCK = new File( uploadDIR, truckName);
        // Every archive is requested at version 1.0 (major 1, minor 0), for templates and styles
        // alike.
        int majorVersion = 1;
        int minorVersion = 0;

        ComponentArchiveCarrier truck = new GenericComponentArchiveCarrier();
        try
        {
            ComponentDeploymentManager cmd = ComponentDeploymentManager.getInstance();
            TemplateManager tm = TemplateManager.getInstance();
            Enumeration templates = tm.getAllTemplates();
            while(templates.hasMoreElements())
            {
                Template template = (Template) templates.nextElement();
                // A null archive means this template has none; it is logged and not added to the
                // carrier.
                AbstractComponentArchive templateArchive = cmd.getComponentArchive(template, majorVersion, minorVersion, null);

                LOG.info("TemplateConversionPre70.exportTemplateCARs: template["
                         + template.getFriendlyID() + "] contains "
                         + ( (templateArchive==null) ? "no car." : "car.")
                    );

                if(templateArchive != null)
                {
                    truck.add(templateArchive);
                }

                // Styles are walked inside each template's iteration, so their archives are added
                // right after their template's archive.
                Enumeration styles = template.getAllStyles();
                while(styles.hasMoreElements())
                {
                    Style style = (Style) styles.nextElement();
                    AbstractComponentArchive styleArchive = cmd.getComponentArchive(style, majorVersion, minorVersion, null);

                    LOG.info("TemplateConversionPre70.exportTemplateCARs: style["
                             + style.getFriendlyID() + "] contains "
                             + ( (styleArchive==null) ? "no car." : "car.")
                        );

                    if(styleArchive != null)
                    {
                        truck.add(styleArchive);
                    }
                }
            }
            // The file is written only after all templates have been walked; an exception earlier
            // means no export is attempted and the method returns false.
            truck.export(styleTRUCK);

            result = true;
        }
        catch(DeploymentException de)
        {
            LOG.error("TemplateConversionPre70.exportTemplateCARs: can not export pre 70 templates/styles, ", de);
            result = false;
        }
        catch(ArchiveException ae)
        {
            LOG.error("TemplateConversionPre70.exportTemplateCARs: can not export pre 70 templates/styles, ", ae);
            result = false;
        }
        catch(IOException ioe)
        {
            LOG.error("TemplateConversionPre70.exportTemplateCARs: can not export pre 70 templates/styles, ", ioe);
            result = false;
        }
        return result;
    }

    private boolean deleteTemplateArchives() throws SQLException
    {
        boolean result = false;
        // Only logs the step; no SQL is run here.
        LOG.info("TemplateConversionPre70.deleteTemplateArchives.");
        return result;
    }

    private boolean deleteStyleArchives() throws SQLException
    {
        boolean result = false;
        LOG.info("TemplateConversionPre70.deleteStyleArchives.");
        return result;
    }


    public static void main(String[] args) throws Exception
    {
        //start the system before this upgrade so that all components are set up.
        SystemManager.startSystemInitialization();
        try
        {
            // A startup failure is only logged; the upgrade still runs afterwards.
            SystemManager.getSystemManager().waitForInitialization();
        }
        catch (Exception se)
        {
            LOG.error("TemplateConversinPre70.main: Error during system startup.", se);
        }
        LogConfiguration.getInstance().setEcho(true);
        TemplateConversionPre70 tc = new TemplateConversionPre70();
        // The version arguments are not read by upgrade.
        tc.upgrade("7.0", "4.1");
        SystemManager.getSystemManager().shutdownSystem();
    }

    static Class conversionClass;

    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
