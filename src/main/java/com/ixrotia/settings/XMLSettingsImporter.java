package com.ixrotia.settings;

import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.ImportException;
import com.ixrotia.deployment.XMLImporterBase;
import com.ixrotia.deployment.XMLMasterImporter;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Concrete implementation of XMLImporterBase used to import Settings objects.  
 * It constructs a new DOM Document with the root node being the 
 * &lt;preferences&gt; node.  It then uses an 
 * XMLSettingsSource to generate each Settings object in the DOM Document.  Once 
 * imported, the Settings objects are saved via the default sink of the 
 * SettingsManager.
 */
public class XMLSettingsImporter extends XMLImporterBase {
    static Class importerClass;

    /**
     * The class is resolved by name when this class initialises; a lookup failure surfaces as
     * NoClassDefFoundError.
     */
    private static final LogWrapper LOG = new LogWrapper(importerClass == null ? (importerClass = classForName("com.ixrotia.settings.XMLSettingsImporter")) : importerClass, "com.ixrotia.settings");

    /**
     * Constructor.
     * @param master The parent importer.
     */
    public XMLSettingsImporter(XMLMasterImporter master) {
        super(master);
    }

    /**
     * This importer handles nodes that are named 'preferences'.
     * @see com.ixrotia.deployment.XMLImporterBase#getResponsibilities()
     */
    public Collection getResponsibilities() {
        return Collections.singleton(XMLConstants.PREFERENCES);
    }
    
    /**
     * This importer has no dependencies for usage.
     * @see com.ixrotia.deployment.XMLImporterBase#getDependencies()
     */
    public Collection getDependencies() {
		return Collections.EMPTY_LIST;
    }

    /**
     * Imports a &lt;preferences&gt; node.  Effectively it creates a new Document 
     * object and append an <b>imported</b> version of the &lt;preferences&gt; node 
     * so that the namespace is correct within the new Document.  The 
     * XMLSettingsSource is then created and used to read the Settings objects 
     * within the source.  The Settings objects are then given the default 
     * source and sink of the SettingsManager and saved.
     * @see com.ixrotia.deployment.XMLImporterBase#importObject
     */
    public void importObject(Node node) throws ImportException {
        // Nodes with any other name are ignored without error.
        if (XMLConstants.PREFERENCES.equals(node.getNodeName())) {
            // The node belongs to the master importer's document, so a deep copy is made the
            // document element of a new document for XMLSettingsSource to read.
            Document document = DOMUtils.createDocument();
            document.appendChild(document.importNode(node,true));
            
            XMLSettingsSource source = new XMLSettingsSource(document);
            SettingsSource defaultSource = SettingsManager.getInstance().getDefaultSource();
            SettingsSink defaultSink = SettingsManager.getInstance().getDefaultSink();
            
            Collection settingsObjects = Collections.EMPTY_LIST;
            getLogger().log(DeploymentLogger.INFORMATION, "Settings", XMLConstants.PREFERENCES, new FormattableString(XMLConstants.PREFERENCES, Locale.US), new FormattableString("Starting ...", Locale.US));
            try {
                // Limit enforcement is switched off before reading the imported settings.
                source.setEnforceLimits(false);
                settingsObjects = source.getAllSettings();
            } catch (SettingsException se) {
                // Any read failure aborts the whole import before anything is saved.
                throw new ImportException("Unable to import any settings");
            }
            for (Iterator i = settingsObjects.iterator(); i.hasNext();) {
                Settings settings = (Settings)i.next();
                // Rebinding to the manager's defaults makes save write to the default sink rather
                // than back to the XML.
                settings.setSource(defaultSource);
                settings.setSink(defaultSink);
                try {
                    // Registration runs after save, so a UIDException leaves the settings saved
                    // but neither logged nor added to the imported objects. A failure on one entry
                    // does not stop the rest.
                    settings.save();
		            UIDRegistry.getInstance().registerUID(settings);
                    getLogger().logSuccess("Settings", settings.getUID(), new FormattableString(settings.getUID(), Locale.US));
                    getImportedObjects().add(settings);
	            } catch (SettingsException e) {
	               getLogger().logFailure(e, "Settings", settings.getUID(), new FormattableString(settings.getUID(), Locale.US), new FormattableString(e.getMessage(), Locale.US));
	            } catch (UIDException e) {
		            // UID registration failures are ignored
	            }
            }
        }
    }
    
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
