/*
 * Loads settings from an XML DOM that is either given directly or parsed from a file on first
 * access. Each "node" element becomes a GenericSettings whose values come from the "entry"
 * elements under its "map" child. getSettings(uid) reads the matching node's title, description,
 * primary values and secondary values. It attaches this source and a sink for the same file or
 * document to the result. getSettingsUIDs collects the node names, and getAllSettings loads
 * settings for each name in turn; the parsed DOM stays cached in _xmlDocument until
 * invalidateSettings clears it.
 */
package com.ixrotia.settings;

import com.ixrotia.dom.DOMUtils;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLSettingsSource extends GenericSettingsSource {
  static Class xMLSettingsSourceClass; /* synthetic field */
  /**
   * The class object comes from classForName, which turns a missing class into
   * NoClassDefFoundError; the logger uses the "com.ixrotia.settings" category.
   */
  private static final LogWrapper LOG = new LogWrapper(xMLSettingsSourceClass == null ? (xMLSettingsSourceClass = classForName("com.ixrotia.settings.XMLSettingsSource")) : xMLSettingsSourceClass, "com.ixrotia.settings");
  private static final long serialVersionUID = -5450826984722493215L;

  private static final String _SETTINGS_CACHE_NAMESPACE = "com.ixrotia.settings.xml.cache";
  /**
   * The cached DOM is set by the Document constructor or filled from _xmlFile by _getDocument, and
   * invalidateSettings clears it.
   */
  private Document _xmlDocument;
  /**
   * When set, this file is parsed on demand and also becomes the target of the sink built by
   * _createSink.
   */
  private File _xmlFile;
  /**
   * Copied onto each GenericSettings that getSettings builds.
   */
  private transient boolean enforceLimits = true;

  public XMLSettingsSource(Document document) {
    _xmlDocument = document;
  }

  public XMLSettingsSource(File file) {
    _xmlFile = file;
  }

  /**
   * Affects only settings loaded after this call, because the flag is copied when getSettings
   * builds each GenericSettings.
   */
  public void setEnforceLimits(boolean enforceLimits) {
    this.enforceLimits = enforceLimits;
  }

  /**
   * Reads the first "node" whose name attribute equals uid. If no node matches, the settings are
   * still returned, with no UID, title or entries.
   */
  public Settings getSettings(String uid) throws SettingsException {
    // For a file-backed source, this call may parse the file and cache the result in _xmlDocument.
    Document xmldocument = _getDocument();
    if (xmldocument == null) {
      String message = "Can't get Settings from a null XML Document";
      LOG.info( new StringBuffer().append("XMLSettingsSource.getSettings: ").append(message).toString());
      throw new SettingsNotFoundException(message);
    }

    // Matching nodes are looked up under the "root" child of the document element, not directly
    // under the document element.
    Node node = DOMUtils.getChild(xmldocument.getDocumentElement(), "root");
    // A null uid becomes "", so getSettings() with no argument matches a node whose name attribute
    // is the empty string.
    if (uid == null)
      uid = "";

    NodeList nodelist = DOMUtils.getNodesByName(node, "node");
    GenericSettings genericsettings = new GenericSettings();
    genericsettings.setEnforceLimits(enforceLimits);
    genericsettings.setSource(this);
    // _createSink throws when the backing file exists but is not writable, so even a pure lookup
    // fails on a read-only file.
    genericsettings.setSink(_createSink());
    for (int i = 0; i < nodelist.getLength(); i++) {
      Node settingsNode = nodelist.item(i);
      // Example: for uid "a" with nodes named "b", "a", "a", the loop skips "b", fills from the
      // first "a", then breaks, so the second "a" is never read.
      if (!uid.equals(DOMUtils.getAttribute(settingsNode, "name")))
        continue;
      
      genericsettings.setUID(uid);
      String title = DOMUtils.getChildValue(settingsNode, "title");
      String description = DOMUtils.getChildValue(settingsNode, "description");
      genericsettings.setTitle(title);
      genericsettings.setDescription(description);
      NodeList entries = DOMUtils.getNodesByName(DOMUtils.getChild(settingsNode, "map"), "entry");
      for (int j = 0; j < entries.getLength(); j++) {
        Node entryNode = entries.item(j);
        String key = DOMUtils.getAttribute(entryNode, "key");
        String value = DOMUtils.getAttribute(entryNode, "value");
        String secondaryValue = DOMUtils.getAttribute(entryNode, "secondaryvalue");
        // An entry with only a secondaryvalue attribute sets only the secondary setting, and an
        // entry with neither attribute adds nothing.
        if (value != null)
          genericsettings.setSetting(key, value);
        if (secondaryValue != null)
          genericsettings.setSecondarySetting(key, secondaryValue);
      }

      break;
    }

    if (genericsettings == null) {
      String message = new StringBuffer().append("Couldn't find a match for Settings #").append(uid).toString();
      LOG.info( new StringBuffer().append("XMLSettingsSource.getSettings: ").append(message).toString());
      throw new SettingsNotFoundException(message);
    }
    return genericsettings;
  }

  public Collection getAllSettings() throws SettingsException {
    ArrayList arraylist = new ArrayList();
    for (Iterator iterator = getSettingsUIDs().iterator(); iterator.hasNext();) {
      String s = (String)iterator.next();
      // Each UID triggers a fresh getSettings call, which rescans the node list and creates a new
      // sink.
      arraylist.add(getSettings(s));
    }

    return arraylist;
  }

  public Collection getSettingsUIDs() throws SettingsException {
    Document xmldocument = _getDocument();
    if (xmldocument == null) {
      String s = "Can't get Settings UIDs from a null XML Document";
      LOG.info( new StringBuffer().append("XMLSettingsSource.getSettingsUIDs: ").append(s).toString());
      throw new SettingsNotFoundException(s);
    }

    Element element = xmldocument.getDocumentElement();
    if (element == null)
      throw new SettingsException("Invalid XML format. Can't get Settings");

    // getElementsByTagName searches all descendants in document order, so every "node" element
    // counts here, not only those under "root".
    NodeList nodelist = element.getElementsByTagName("node");
    ArrayList arraylist = new ArrayList();
    for (int i = 0; i < nodelist.getLength(); i++)
    {
      arraylist.add(DOMUtils.getAttribute(nodelist.item(i), "name"));
    }

    return arraylist;
  }

  public Settings getSettings() throws SettingsException {
    return getSettings(null);
  }

  public Document getXMLDocument() {
    return _xmlDocument;
  }

  public Document getXMLFile() {
    return _xmlDocument;
  }

  /**
   * The file takes precedence when both are set, and null is returned when neither is set; a file
   * that does not exist yet is accepted.
   */
  private SettingsSink _createSink() throws SettingsException {
    XMLSettingsSink xmlsettingssink = null;
    if (_xmlFile != null) {
      if (_xmlFile.exists() && !_xmlFile.canWrite())
        throw new SettingsException( new StringBuffer().append("Can't write to the XML file at ").append(_xmlFile.getPath()).toString());

      xmlsettingssink = new XMLSettingsSink(_xmlFile);
    } else if (_xmlDocument != null) {
      xmlsettingssink = new XMLSettingsSink(_xmlDocument);
    }
    return xmlsettingssink;
  }

  private Document _getDocument() {
    Document xmldocument = null;
    // The cached document wins over the file, so the file is read again only after
    // invalidateSettings.
    if (_xmlDocument != null) {
      xmldocument = _xmlDocument;
    } else if (_xmlFile != null) {
      _xmlDocument = DOMUtils.getXMLDocumentFromFile(_xmlFile);
      xmldocument = _xmlDocument;
    }
    return xmldocument;
  }

  public void invalidateSettings(String s) {
    // For a source built from a Document alone, there is no file to reload, so later reads see a
    // null document and throw SettingsNotFoundException.
    _xmlDocument = null;
  }


  /**
   * Converts the checked ClassNotFoundException into an Error so the call can run inside the
   * static field initializer.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException classnotfoundexception) {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }
}
