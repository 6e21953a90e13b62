/*
 * Exports themes. Each accepted theme is stored through the base class, and when templates are
 * held by an SQLTemplateManager, the theme's style for every such template is handed to the master
 * exporter. getNode then writes all stored themes under one theme-list element using
 * ThemeDOMGenerator.
 */
package com.ixrotia.template;

import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.GenericComponentArchiveCarrier;
import com.ixrotia.deployment.XMLExporterBase;
import com.ixrotia.deployment.XMLMasterExporter;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.template.sqltemplatemanager.SQLTemplateManager;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniquelyIdentifiable;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLThemeExporter extends XMLExporterBase {
  public XMLThemeExporter(XMLMasterExporter masterExporter) {
    super(masterExporter);
  }
  static Class themeClass;
  
  public Collection getExportableClasses() {
    return Collections.singleton((themeClass == null) ? (themeClass = classForName("com.ixrotia.template.Theme")) : themeClass);
  }
  
  public void exportObject(Object object) {
    if (object instanceof Theme) {
      visitTheme((Theme)object);
    }
  }
  
  /**
   * Same filter as the template exporter: the object is exported unless it is a system UID object
   * and the call is not forced.
   */
  public void exportObject(Object object, boolean forceExport) {
    if (forceExport || 
      !(object instanceof UniquelyIdentifiable) || (object instanceof UniquelyIdentifiable && !UIDRegistry.getInstance()
      .isSystem((UniquelyIdentifiable)object))) {
      exportObject(object);
    }
  }
  
  /**
   * Each theme is visited into one shared document fragment and logged as a success; the fragment
   * is appended once, after the loop. With no themes the result is an empty theme-list element.
   */
  public Node getNode() {
    Element element = getMasterExporter().getDocument().createElement("theme-list");
    ThemeDOMGenerator themeDOMGenerator = new ThemeDOMGenerator(getMasterExporter().getDocument(), getLogger());
    getLogger().log(DeploymentLogger.INFORMATION, "Themes", "theme", new FormattableString("theme", Locale.US), new FormattableString("Starting ...", Locale.US));
    Iterator iterator = getExportedObjects().iterator();
    while (iterator.hasNext()) {
      Theme theme = (Theme)iterator.next();
      themeDOMGenerator.visitTheme(theme);
      getLogger().logSuccess(theme.getUIDType(), theme.getUID(), new FormattableString(theme.getUID(), Locale.US));
    } 
    element.appendChild(themeDOMGenerator.getDocumentFragment());
    return element;
  }
  
  /**
   * The carrier holds no archives; themes are exported only as XML through getNode.
   */
  public ComponentArchiveCarrier getComponentArchiveCarrier() {
    return new GenericComponentArchiveCarrier("theme");
  }
  
  /**
   * Without an SQLTemplateManager only the theme itself is recorded. With one, getStyle is called
   * for every SQL template, and each result goes to the master exporter.
   */
  private void visitTheme(Theme theme) {
    addExportedObject(theme);
    TemplateManager templateManager = TemplateManager.getInstance();
    if (templateManager != null && templateManager instanceof SQLTemplateManager) {
      SQLTemplateManager sQLTemplateManager = (SQLTemplateManager)templateManager;
      Enumeration enumeration = sQLTemplateManager.getAllSQLTemplates();
      while (enumeration.hasMoreElements()) {
        Template template = (Template)enumeration.nextElement();
        getMasterExporter().exportObject(theme.getStyle(template));
      } 
    } 
  }
  
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException classNotFoundException) {
      throw new NoClassDefFoundError(classNotFoundException.getMessage());
    } 
  }
}
