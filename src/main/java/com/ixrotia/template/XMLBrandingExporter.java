/*
 * Collects BrandingValue objects during an export run and writes them out as one "branding-list"
 * element. exportObject records each branding and asks the master exporter to export its style and
 * theme too. getNode later feeds every collected branding through a BrandingDOMGenerator.
 */
package com.ixrotia.template;

import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.GenericComponentArchiveCarrier;
import com.ixrotia.deployment.XMLExporterBase;
import com.ixrotia.deployment.XMLMasterExporter;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniquelyIdentifiable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLBrandingExporter extends XMLExporterBase {

    /**
     * A HashSet, so a branding passed twice is written once, and getNode visits brandings in no
     * defined order.
     */
    private Set brandingValues = new HashSet();

    public XMLBrandingExporter(XMLMasterExporter masterExporter) {
        super(masterExporter);
    }

    @Override
    public Collection getExportableClasses() {
        // Resolves the class once and caches it in the static field.
        return Collections.singleton(brandingValueClass == null ? (brandingValueClass = classForName("com.ixrotia.template.BrandingValue")) : brandingValueClass);
    }

    @Override
    public void exportObject(Object object) {
        if (object instanceof BrandingValue) {
            visitBranding((BrandingValue) object);
        }
    }

    @Override
    public void exportObject(Object object, boolean forceExport) {
        // Exports when forced, when the object has no UID, or when UIDRegistry says it is not a
        // system object.
        if (forceExport || !(object instanceof UniquelyIdentifiable) || object instanceof UniquelyIdentifiable && !UIDRegistry.getInstance().isSystem((UniquelyIdentifiable) object)) {
            exportObject(object);
        }
    }

    @Override
    public Node getNode() {
        Element result = getMasterExporter().getDocument().createElement("branding-list");

        BrandingDOMGenerator generator = new BrandingDOMGenerator(getMasterExporter().getDocument(), getLogger());
        getLogger().log(DeploymentLogger.INFORMATION, "Brandings", "branding", new FormattableString("branding", Locale.US), new FormattableString("Starting ...", Locale.US));

        for (Iterator i = brandingValues.iterator(); i.hasNext();) {
            BrandingValue branding = (BrandingValue) i.next();
            generator.visitBranding(branding);
            getLogger().logSuccess("Brandings", branding.getType(), new FormattableString(branding.getType(), Locale.US));
        }

        // The fragment is attached under the result element only after every branding has been
        // visited.
        result.appendChild(generator.getDocumentFragment());

        return result;
    }

    @Override
    public ComponentArchiveCarrier getComponentArchiveCarrier() {
        return new GenericComponentArchiveCarrier("branding");
    }

    private void visitBranding(BrandingValue branding) {
        brandingValues.add(branding);
        // The master exporter routes the style and theme to whichever exporter handles their
        // class.
        getMasterExporter().exportObject(branding.getStyle());
        getMasterExporter().exportObject(branding.getTheme());
    }

    static Class brandingValueClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked error so the lookup can sit
     * inside an expression.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
