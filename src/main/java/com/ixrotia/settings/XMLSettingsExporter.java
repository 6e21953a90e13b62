package com.ixrotia.settings;

import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.GenericComponentArchiveCarrier;
import com.ixrotia.deployment.XMLExporterBase;
import com.ixrotia.deployment.XMLMasterExporter;
import com.ixrotia.i18n.format.FormattableString;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Concrete implementation of XMLExporterBase used to export Settings objects.
 */
public class XMLSettingsExporter extends XMLExporterBase {
    /**
     * Filled on the first call to getExportableClasses and reused afterwards.
     */
    static Class settingsClass;

    /**
     * Constructor.
     * @param masterExporter The parent exporter.
     */    
    public XMLSettingsExporter(XMLMasterExporter masterExporter) {
        super(masterExporter);
    }

    /**
     * Returns a Collection of Settings class objects.  This implementation only
     * handles Settings objects.
     */
    public Collection getExportableClasses() {
        if (settingsClass == null) {
			settingsClass = classForName("com.ixrotia.settings.Settings");
        }
        
        return Collections.singleton(settingsClass);
    }

    /**
     * Queues Settings objects for export; other objects are ignored.
     */
	public void exportObject(Object object) {
        // Anything that is not Settings, including null, is ignored without error.
        if ((object != null) && (object instanceof Settings)) {
            addExportedObject(object);
        }
    }

    /**
     * Returns the node for exporting the Settings objects.  The XMLSettingsSink 
     * is used to save the Settings objects to an XML Document which is then 
     * queried for its  root node - the &lt;preferences&gt; node.  This node is 
     * then imported into the current DOM Document of the Exporter's 
     * XMLMasterExporter and this new DOM Document node is returned.
     */    
    public Node getNode() {
        getLogger().log(DeploymentLogger.INFORMATION, "Settings", XMLConstants.PREFERENCES, new FormattableString(XMLConstants.PREFERENCES, Locale.US), new FormattableString("Starting ...", Locale.US));

        // A sink without a file builds everything in its own in-memory document.
        XMLSettingsSink sink = new XMLSettingsSink();
        
        for (Iterator i = getExportedObjects().iterator(); i.hasNext();) {
            Settings settings = (Settings)i.next();
            
            // A failed save is logged and the remaining Settings are still exported. Settings
            // sharing a UID replace one another, so only the last one is kept.
            try {
                sink.saveSettings(settings);
                getLogger().logSuccess("Settings", settings.getUIDType(), new FormattableString(settings.getUID(), Locale.US));
            } catch(SettingsException ex) {
                getLogger().logFailure(ex, "Settings", settings.getUIDType(), new FormattableString(settings.getUID(), Locale.US), new FormattableString("failed exporting settings", Locale.US));
            }
        }

        // The node belongs to the sink's document, so it is deep-copied with importNode before the
        // master document can use it.
        Document sinkDocument = sink.getXMLDocument();
        Node settingsNode = sinkDocument.getDocumentElement();
        Document masterDoc = getMasterExporter().getDocument();
        return masterDoc.importNode(settingsNode, true);
    }

    /**
     * Returns a new GenericComponentArchiveCarrier with the default component
     * name of "setting".
     */
    public ComponentArchiveCarrier getComponentArchiveCarrier() {
        return new GenericComponentArchiveCarrier("setting");
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error that callers need not
     * declare or catch.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
