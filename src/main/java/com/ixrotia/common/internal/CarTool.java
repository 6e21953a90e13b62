/*
 * Generates deployment metadata and component archives for portal templates, styles and themes
 * from the command line. In the component.xml and branding modes, the template descriptor is
 * parsed twice with one shared SAX parser. The first pass (TemplateDescriptorConverter) can write
 * a component.xml into each template and style directory, and it fills styleFriendlyToUIDMap. The
 * second pass (SystemBrandingDescriptorWriter) reads that map while writing the system branding
 * descriptor, to which addThemeBrandings then appends theme defaults through DOM. In car mode,
 * ComponentArchiveGenerator turns each component.xml found under an input directory into an
 * in-memory jar, which createComponentArchives writes singly or nests in one combined jar; theme
 * mode wraps component XML strings from ThemeDescriptor in jars.
 */
package com.ixrotia.common.internal;

import com.ixrotia.common.Installation;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.template.ThemeDescriptor;
import com.ixrotia.template.ThemeDescriptorException;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StreamCorruptedException;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Instance fields hold the version strings and descriptor file names that main sets from the
 * command line before calling any mode method; the mode methods read these fields but never assign
 * them.
 */
public class CarTool {

  /**
   * Static option parser shared by main: every switch and named parameter is registered on it
   * before parseArgs runs, and its toString() is printed as the help and usage text.
   */
  private static CommandLineUsage usage = new CommandLineUsage("CarTool");
  /**
   * One non-validating SAX parser is reused, one parse at a time, for both passes over the
   * template descriptor and for each component.xml visited in car mode.
   */
  private SAXParser parser;
  // Template Descriptor constants (or TD tags)
  static final String
      TD_TEMPLATE_TAG = "TEMPLATE",
      TD_STYLE_TAG = "STYLE",
      TD_STYLES_TAG = "STYLES",
      TD_UID_TAG = "UID",
      TD_FRIENDLY_ID_TAG = "FRIENDLY_ID",
      TD_TYPE_TAG = "TYPE",
      TD_PRIMARY_FILENAME_TAG = "PRIMARY_FILENAME",
      TD_HEADER_FILENAME_TAG = "TEMPLATE_HEADER",
      TD_TITLE_TAG = "TITLE", 
      TD_DESCRIPTION_TAG = "DESCRIPTION",
      TD_PATH_TAG = "PATH",
      TD_APPLY_TEMPLATE_HEADER_TAG = "APPLY_TEMPLATE_HEADER",
      TD_SYSTEM_DEFAULT_GRID_FRIENDLY_ID_TAG = "SYSTEM_DEFAULT_GRID_FRIENDLY_ID",
      TD_TEMPLATE_DEFAULT_TAG = "TEMPLATE_DEFAULT",
      TD_SYSTEM_DEFAULT_TAG = "SYSTEM_DEFAULT",
      IS_SYSTEM_TAG = "IS_SYSTEM",
      IS_VISIBLE_TAG = "IS_VISIBLE",      
      XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
      C_NAMESPACE_ALIAS = "epideploy",
      C_NAMESPACE_URI = "http://www.portal-vendor.example/deployment",
      C_COMPONENT_TAG = "component",
      C_ALIAS_AND_COMPONENT_TAG = C_NAMESPACE_ALIAS+":"+C_COMPONENT_TAG,
      C_BUILD_VERSION_TAG = "build-version",
      C_COMPONENT_ID_TAG = "component-id",
      C_COMPONENT_TYPE_TAG = "component-type",
      C_DESCRIPTION_TAG = "description",
      C_MAJOR_VERSION_TAG = "major-version",
      C_MINOR_VERSION_TAG = "minor-version",
      C_PRODUCT_VERSION_TAG = "epi-version",
      C_PRODUCT_BUILD_TAG = "epi-build",
      C_TITLE_TAG = "title",
      C_REQUIRED_COMPONENT_TAG = "required-component",
      C_DETAIL_TAG = "detail",
      C_STYLE_INFO_TAG = "style-info",
      C_TEMPLATE_INFO_TAG = "template-info",
      C_FRIENDLY_ID_TAG = "friendly-id",
      C_STYLE_TITLE_TAG = "title",
      C_TEMPLATE_TITLE_TAG = "title",
      C_TEMPLATE_ID_TAG = "template-uid",
      C_STYLE_PRIMARY_FILENAME_TAG = "primary-filename",
      C_STYLE_APPLY_TEMPLATE_HEADER_TAG = "apply-template-header",
      C_STYLE_TEMPLATE_DEFAULT_TAG = "template-default",
      C_TEMPLATE_HEADER_FILENAME_TAG = "header-filename",
      C_TEMPLATE_TYPE_TAG = "type",
      C_SYSTEM_TAG = "is-system",
      C_VISIBLE_TAG = "visible";

  
  /**
   * Values of the TYPE attribute on TEMPLATE elements; they are the keys of styleTypes and
   * templateTypes and the exact uppercase forms that SystemBrandingDescriptorWriter compares
   * against.
   */
  static final String
      TD_TYPE_UI_ELEMENT =  "TEMPLATETYPE_UI_ELEMENT",
      TD_TYPE_UI_GRID_ELEMENT =  "TEMPLATETYPE_UI_GRID_ELEMENT",
      TD_TYPE_SYSTEM_GRID_ELEMENT =  "TEMPLATETYPE_SYSTEM_GRID_ELEMENT",
      TD_TYPE_STANDARD_JSP_INCLUDE =   "TEMPLATETYPE_STANDARD_JSP_INCLUDE",
      TD_TYPE_SYSTEM_JSP_INDLUDE =  "TEMPLATETYPE_SYSTEM_JSP_INCLUDE",
      TD_TYPE_PAGE_CONTENT_INCLUDE =  "TEMPLATETYPE_PAGE_CONTENT_INCLUDE",
      TD_TYPE_SYSTEM_MENU =  "TEMPLATETYPE_SYSTEM_MENU"
  ;
  /**
   * Component-type names written into generated component.xml files and read back by
   * ComponentArchiveGenerator, which tells styles from templates by which map holds the value.
   */
  static final String
      C_TYPE_STYLE_TYPES = "Style Types",
      C_TYPE_SECONDARY_PAGE_TYPES = "Secondary Page Types", 
      C_TYPE_SYSTEM_MENUS = "System Navigations",
      C_TYPE_STYLES = "Styles",
      C_TYPE_GRIDS = "Grids", 
      C_TYPE_SYSTEM_GRIDS = "System Grids", 
      C_TYPE_JSP_INCLUDES = "JSP Includes",
      C_TYPE_SYSTEM_JSP_INCLUDES = "System JSP Includes",
      C_TYPE_SECONDARY_PAGES = "Secondary Pages",
      C_TYPE_SYSTEM_NAVIGATION = "System Navigations";
  
  /**
   * Element and attribute names of the system branding descriptor produced by
   * SystemBrandingDescriptorWriter.
   */
  static final String 
      SB_SYSTEM_BRANDING_TAG = "system-branding",
      SB_SYSTEM_PAGE_CONTENT_GRID_STYLE_TAG = "page-content-grid-style",
      SB_SYSTEM_PAGE_CONTENT_STYLE_TAG = "page-content-style",
      SB_SYSTEM_DEFAULT_GRID_STYLE_TAG = "default-grid-style",
      SB_STYLE_UID_TAG = "style-uid",
      SB_TEMPLATE_UID_TAG = "template-uid"
  ;
  
  /**
   * Maps a template's TYPE to the component type of the styles under that template, e.g.
   * TEMPLATETYPE_UI_GRID_ELEMENT to "Grids".
   */
  private static Map styleTypes = new HashMap();
  /**
   * Maps a template's TYPE to the component type of the template itself: the page content type
   * maps to "Secondary Page Types", every other type to "Style Types".
   */
  private static Map templateTypes = new HashMap();
  
  /**
   * Collected state of one TEMPLATE element while the descriptor is parsed. The text fields are
   * StringBuffers because SAX may deliver an element's text over several characters() calls, each
   * appended in turn. system and visible stay true unless the element carries an explicit
   * IS_SYSTEM or IS_VISIBLE attribute.
   */
  class TemplateData {
    String uid;
    String friendly_id;
    String type;
    String path;
    StringBuffer title;
    StringBuffer description;
    StringBuffer header_filename;
    boolean system = true;
    boolean visible = true;
    
    TemplateData() {
      title = new StringBuffer();
      description = new StringBuffer();
      header_filename = new StringBuffer();
    }
  }
  
  /**
   * Collected state of one STYLE element, filled the same way as TemplateData; apply_template and
   * template_default default to false, system and visible to true.
   */
  class StyleData {
    String uid;
    String friendly_id;
    String path;
    StringBuffer title;
    StringBuffer description;
    StringBuffer primary_filename;
    boolean apply_template;
    boolean template_default;
    boolean system = true;
    boolean visible = true;
    
    StyleData() {
      title = new StringBuffer();
      description = new StringBuffer();
      primary_filename = new StringBuffer();
    }
  }
  
  static {
    // Each type is registered both as written and lowercased, so lookups succeed for the
    // constant's own case and for all lowercase; a mixed-case value such as
    // TemplateType_UI_Element still finds nothing.
    styleTypes.put(TD_TYPE_UI_ELEMENT,C_TYPE_STYLES);
    styleTypes.put(TD_TYPE_UI_GRID_ELEMENT,C_TYPE_GRIDS);
    styleTypes.put(TD_TYPE_STANDARD_JSP_INCLUDE,C_TYPE_JSP_INCLUDES);
    styleTypes.put(TD_TYPE_SYSTEM_JSP_INDLUDE,C_TYPE_SYSTEM_JSP_INCLUDES);
    styleTypes.put(TD_TYPE_PAGE_CONTENT_INCLUDE,C_TYPE_SECONDARY_PAGES);
    styleTypes.put(TD_TYPE_SYSTEM_GRID_ELEMENT,C_TYPE_SYSTEM_GRIDS);
    styleTypes.put(TD_TYPE_SYSTEM_MENU,C_TYPE_SYSTEM_MENUS);
    
    styleTypes.put(TD_TYPE_UI_ELEMENT.toLowerCase(),C_TYPE_STYLES);
    styleTypes.put(TD_TYPE_UI_GRID_ELEMENT.toLowerCase(),C_TYPE_GRIDS);
    styleTypes.put(TD_TYPE_STANDARD_JSP_INCLUDE.toLowerCase(),C_TYPE_JSP_INCLUDES);
    styleTypes.put(TD_TYPE_SYSTEM_JSP_INDLUDE.toLowerCase(),C_TYPE_SYSTEM_JSP_INCLUDES);
    styleTypes.put(TD_TYPE_PAGE_CONTENT_INCLUDE.toLowerCase(),C_TYPE_SECONDARY_PAGES);
    styleTypes.put(TD_TYPE_SYSTEM_GRID_ELEMENT.toLowerCase(),C_TYPE_SYSTEM_GRIDS);
    styleTypes.put(TD_TYPE_SYSTEM_MENU.toLowerCase(),C_TYPE_SYSTEM_MENUS);

    
    // Same two-case registration as styleTypes. The value sets of the two maps have no entry in
    // common, which lets ComponentArchiveGenerator classify a component by containsValue on one
    // map and then the other.
    templateTypes.put(TD_TYPE_UI_ELEMENT,C_TYPE_STYLE_TYPES);
    templateTypes.put(TD_TYPE_UI_GRID_ELEMENT,C_TYPE_STYLE_TYPES);
    templateTypes.put(TD_TYPE_STANDARD_JSP_INCLUDE,C_TYPE_STYLE_TYPES);
    templateTypes.put(TD_TYPE_SYSTEM_JSP_INDLUDE,C_TYPE_STYLE_TYPES);
    templateTypes.put(TD_TYPE_PAGE_CONTENT_INCLUDE,C_TYPE_SECONDARY_PAGE_TYPES);
    templateTypes.put(TD_TYPE_SYSTEM_GRID_ELEMENT,C_TYPE_STYLE_TYPES);
    templateTypes.put(TD_TYPE_SYSTEM_MENU,C_TYPE_STYLE_TYPES);
    
    templateTypes.put(TD_TYPE_UI_ELEMENT.toLowerCase(),C_TYPE_STYLE_TYPES);
    templateTypes.put(TD_TYPE_UI_GRID_ELEMENT.toLowerCase(),C_TYPE_STYLE_TYPES);
    templateTypes.put(TD_TYPE_STANDARD_JSP_INCLUDE.toLowerCase(),C_TYPE_STYLE_TYPES);
    templateTypes.put(TD_TYPE_SYSTEM_JSP_INDLUDE.toLowerCase(),C_TYPE_STYLE_TYPES);
    templateTypes.put(TD_TYPE_PAGE_CONTENT_INCLUDE.toLowerCase(),C_TYPE_SECONDARY_PAGE_TYPES);
    templateTypes.put(TD_TYPE_SYSTEM_GRID_ELEMENT.toLowerCase(),C_TYPE_STYLE_TYPES);
    templateTypes.put(TD_TYPE_SYSTEM_MENU.toLowerCase(),C_TYPE_STYLE_TYPES);
  }
  
  /**
   * Accepts regular files other than component.xml and vssver.scc; used to collect a style's
   * resource files.
   */
  private ResourceFileFilter resourceFileFilter;
  /**
   * Accepts directories only; every recursive directory walk in this class uses it.
   */
  private DirFileFilter directoryFileFilter;
  /**
   * Build label written as build-version into each generated component.xml; main defaults it to
   * gold.
   */
  private String buildVersion;
  private String majorVersion;
  private String minorVersion;
  /**
   * The product version and build number come from Installation rather than from the command line,
   * and are written as the product version and build attributes of each component.xml.
   */
  private String productVersion;
  private String productBuild;
  /**
   * The template, theme and branding descriptor names are resolved against the system directory
   * under the install directory, not against the working directory.
   */
  private String themeDescriptorFilename;
  private String themePropDescriptorFilename;
  private String templateDescriptorFilename;
  private String brandingDescriptorFilename;

  // Style UIDs keyed by style friendly ID
  Map styleFriendlyToUIDMap = new HashMap();
  
  /**
   * Namespace awareness is off, so handlers receive qualified names with their prefix and compare
   * strings such as epideploy:component literally. Parser creation failures are rethrown as
   * RuntimeException, so construction either yields a usable parser or throws.
   */
  public CarTool() {
    resourceFileFilter = new ResourceFileFilter();
    directoryFileFilter = new DirFileFilter();
    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
    parserFactory.setValidating(false);
    parserFactory.setNamespaceAware(false);
    try {
      parser = parserFactory.newSAXParser();
    }
    catch (ParserConfigurationException ex) {
      ex.printStackTrace();
      throw new RuntimeException("The SAX parser is not properly configured.");
    }
    catch (SAXException ex) {
      ex.printStackTrace();
      throw new RuntimeException("SAX exception while constructing parser.");
    }
  }

  /**
   * When true, path rewrites, attribute writes and the output-path case chosen by
   * createComponentArchives are echoed to standard output.
   */
  private static boolean DEBUG_MODE = false;
  
  /**
   * Turns descriptor paths written with backslashes into the platform form, e.g. styles\grid
   * becomes styles/grid on Unix and stays as it is on Windows. The PATH attribute must be present,
   * since replace is called on the value directly.
   */
  private static String fixPath(String startPath) {
    String fixedPath = startPath.replace('\\',File.separatorChar);
    if ( CarTool.DEBUG_MODE == true ) {
      System.out.println("Replaced path: " + startPath + " with " + fixedPath);
    }
    return fixedPath;
  }

  /**
   * Registers the options, parses the arguments, fills the version and file-name fields of one
   * CarTool, then dispatches on the mode parameter. Any exception from argument parsing or from a
   * mode method is caught at the end and printed as its message followed by the usage text.
   */
  public static void main(String[] args) {
    CarTool ct = new CarTool();
    
    usage.addSwitch("r","Recursively search for component.xml files.");
    usage.addSwitch("help","Show this help screen.");
    usage.addNamedParam("mode","Op Mode","Specify the mode of operation.  The Op Mode '"+
        "component.xml" + "' will generate component.xml files and the branding descriptor from the " +
        "template descriptor.  " +
        "the Op Mode '"+
        "branding"+"' will "+
        "only generate a branding descriptor from the template descriptor." +
        "  The Op Mode '" + "car" + "' will " +
        "generate component archive files for templates and styles. " +
        "The Op Mode '" + "theme" + "' will " + 
        "generate component archive files for themes",false);
    usage.addNamedParam("input","dir","Specify input directory to search for component.xml files.  The default is installdir/config/templates/def",true);
    usage.addNamedParam("output","dir or file","Specify output directory or file for generated car files.  If a directory " +
        "is specified, multiple car files will be generated.  Otherwise, car files will be combined into a " +
        "single car (truck).  The default is the deployment upload directory.",true);
    usage.addNamedParam("build","num or title","Specify the build number and or title for generated component.xml files, e.g.: gold or B234.  The default is gold.",true);
    usage.addNamedParam("major","number","Specify the major version number for generated component.xml files.  The default is 4.",true);
    usage.addNamedParam("minor","number","Specify the minor version number for generated component.xml files.  The default is 0.",true);
    usage.addNamedParam("vap_ver","version","Specify the version of Vignette Portal the component is built for.",true);
    usage.addNamedParam("vap_build","build","Specify the build of Vignette Portal the component is built for.",true);
    usage.addNamedParam("template_desc","file","Specify the name of the template descriptor file (default template_descriptor.xml).  Assumes the Vignette Portal system directory.",true);
    usage.addNamedParam("theme_desc", "file", "Specify the name of the theme descriptor file (default theme_descriptor.xml).  Assumes the Vignette Portal system directory." ,true);
    usage.addNamedParam("branding_desc","file","Specify the name of the branding descriptor file (default system_branding_descriptor.xml).  Assumes the Vignette Portal system directory.",true);
    usage.addNamedParam("theme_prop_desc", "file", "Specify the name of the theme property descriptor for (default theme_prop_desc.xml).  Assumes the Vignette Portal system directory.", true);
    
    try {
      usage.parseArgs(args);
      // Defaults used when a parameter is omitted: build gold, major 1, minor 0.
      ct.buildVersion = usage.getNamedParam("build","gold");
      ct.majorVersion = usage.getNamedParam("major","1");
      ct.minorVersion = usage.getNamedParam("minor","0");
      ct.productVersion = Installation.getVersionOnly();
      ct.productBuild = String.valueOf(Installation.getBuildNumber());
      ct.templateDescriptorFilename = usage.getNamedParam("template_desc","template_descriptor.xml");
      ct.themeDescriptorFilename = usage.getNamedParam("theme_desc", "theme_descriptor.xml");
      ct.brandingDescriptorFilename = usage.getNamedParam("branding_desc","system_branding_descriptor.xml");
      ct.themePropDescriptorFilename = usage.getNamedParam("theme_prop_desc", "theme_property_descriptor.xml");
      String mode = usage.getNamedParam("mode");
      // help is tested before mode, so with the help switch the mode value is never compared.
      if ( usage.getSwitch("help") ) {
        System.out.println( usage.toString() );
      }
      else if (mode.equals("component.xml")) {
        ct.convertTemplateDescriptorToComponents(true);
        ct.addThemeBrandings();
      }
      else if (mode.equals("branding")) {
        ct.convertTemplateDescriptorToComponents(false);
        ct.addThemeBrandings();
      }
      else if (mode.equals("car")) {
        // Default input and output paths are built under the install directory from the system
        // property; createComponentArchives then picks individual or combined archives from what
        // the output path is.
        String installDirPath = System.getProperty("com.garderen.portal.installdir.path");
        String inputPath = usage.getNamedParam("input",new File(installDirPath,"config/templates/defs").getAbsolutePath());
        String outputPath = usage.getNamedParam("output",new File(installDirPath,"deployment/upload").getAbsolutePath());
        ct.createComponentArchives(new File(inputPath),new File(outputPath),usage.getSwitch("r"));
      }
      else if (mode.equals("theme")) {
        // Theme mode needs only an output path; the theme data itself is obtained through
        // ThemeDescriptor.
        String installDirPath = System.getProperty("com.garderen.portal.installdir.path");
        String outputPath = usage.getNamedParam("output",new File(installDirPath,"deployment/upload").getAbsolutePath());
        ct.createThemeComponentArchives(new File(outputPath));
      }
      else {
        System.err.println("The mode parameter must be one of 'component.xml' or 'car'.");
        System.out.println(usage.toString());
      }
      // Printed after help, after any mode that returns normally and after an unknown mode, but
      // not when an exception has jumped to the catch below.
      System.out.println("CarTool done.");
      
    }
    catch (Exception ex) {
      System.err.println(ex.getMessage());
      System.err.println(usage.toString());
    }
  }
  
  /**
   * Escapes text for a double-quoted attribute value. For example, a<b & "c" becomes a&lt;b &amp;
   * &quot;c&quot;. Only titles and descriptions pass through here.
   */
  private String makeXMLSafe(String startString) {
    StringBuffer buf = new StringBuffer();
    for ( int i = 0; i < startString.length(); i++ ) {
      char c = startString.charAt(i);
      // Each input character is examined once and its replacement appended, never rescanned, so an
      // input that already holds an entity such as &lt; comes out as &amp;lt;.
      if ( c == '\"' ) {
        buf.append("&quot;");
      }
      else if ( c == '<' ) {
        buf.append("&lt;");
      }
      else if ( c == '>' ) {
        buf.append("&gt;");
      }
      else if ( c == '\'' ) {
        buf.append("&apos;");
      }
      else if ( c == '&' ) {
        buf.append("&amp;");
      }
      else {
        buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * SAX handler for the first pass over the template descriptor. It keeps the current TemplateData
   * while outside a STYLES block and the current StyleData inside one, and each STYLE is written
   * against whichever TEMPLATE started most recently. When a STYLE ends, its friendly ID is mapped
   * to its UID in the owning CarTool; if writeFiles is set, a component.xml is also written for
   * each finished style and template.
   */
  static class TemplateDescriptorConverter extends DefaultHandler {
    TemplateData template;
    StyleData style;
    boolean parsingStyles;
    /**
     * Names of the open elements, innermost on top; characters() peeks at it to decide which field
     * the text belongs to.
     */
    Stack stack;
    File rootTemplateDir;
    /**
     * False in branding mode, where this pass only fills styleFriendlyToUIDMap.
     */
    boolean writeFiles;
    private final CarTool carTool;
    
    public TemplateDescriptorConverter(final CarTool carTool, boolean writeFiles) {
      this.carTool = carTool;
      parsingStyles = false;
      stack = new Stack();
      this.writeFiles = writeFiles;
      // The defs directory under config/templates of the install directory is the base for every
      // style and template PATH; construction fails before any parsing if it is not an existing
      // directory.
      String installDirPath = System.getProperty("com.garderen.portal.installdir.path");
      File configDir = new File(installDirPath,"config");
      File templatesDir = new File(configDir,"templates");
      this.rootTemplateDir = new File(templatesDir,"defs");
      if (! (rootTemplateDir.exists() && rootTemplateDir.isDirectory()) ) {
        throw new RuntimeException("The template root directory either doesn't exists or is not a valid directory.");
      }
    }
    
    /**
     * Routes text by the innermost open element. Inside STYLES only TITLE, DESCRIPTION and
     * PRIMARY_FILENAME text is kept; outside, UID, TITLE, DESCRIPTION and TEMPLATE_HEADER text
     * goes to the current template. Text under any other element, including whitespace between
     * tags, is dropped, and each chunk is trimmed before use.
     */
    public void characters(char[] ch, int start, int length) {
      String currentElement = (String)stack.peek();
      if (parsingStyles) {
        String charString = new String(ch,start,length).trim();
        if (currentElement.equals(TD_TITLE_TAG)) {
          style.title.append(charString);
        }
        else if (currentElement.equals(TD_DESCRIPTION_TAG)) {
          style.description.append(charString);
        }
        else if (currentElement.equals(TD_PRIMARY_FILENAME_TAG)) {
          style.primary_filename.append(charString);
        }
      }

      else {
        String charString = new String(ch,start,length).trim();
        // A UID child element replaces the UID attribute read in startElement; it is assigned
        // rather than appended, so a UID split over several chunks keeps only the last one.
        if (currentElement.equals(TD_UID_TAG)) {
          template.uid = charString;
        }
        else if (currentElement.equals(TD_TITLE_TAG)) {
          template.title.append(charString);
        }
        else if (currentElement.equals(TD_DESCRIPTION_TAG)) {
          template.description.append(charString);
        }
        else if (currentElement.equals(TD_HEADER_FILENAME_TAG)) {
          template.header_filename.append(charString);
        }

      }
    }

    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#error(org.xml.sax.SAXParseException)
     */
    public void error(SAXParseException e) {
      // Recoverable parse errors and warnings are only printed, so parsing carries on past them.
      System.out.println(e.toString());
    }

    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#warning(org.xml.sax.SAXParseException)
     */
    public void warning(SAXParseException e) {
      System.out.println(e.toString());
    }

    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#fatalError(org.xml.sax.SAXParseException)
     */
    public void fatalError(SAXParseException e) {
      System.out.println(e.toString());
    }

    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
      // The name is pushed before any other check so characters() can see it, and endElement pops
      // unconditionally, keeping the stack balanced for every element.
      stack.push(qName);
      // Everything from the start of STYLES to its end counts as style content; the flag is
      // cleared only in endElement.
      if (qName.equals("STYLES")) {
        parsingStyles = true;
      }
      if (parsingStyles) {
        if (qName.equals(TD_STYLE_TAG)) {
          // A new StyleData is made per STYLE while template keeps pointing at the enclosing
          // TEMPLATE, whose UID and TYPE the style's component.xml needs.
          style = carTool.new StyleData();
          style.uid = attributes.getValue(TD_UID_TAG);
          style.friendly_id = attributes.getValue(TD_FRIENDLY_ID_TAG);
          // Without FRIENDLY_ID the UID doubles as the friendly ID, so styleFriendlyToUIDMap maps
          // such a style's UID to itself.
          if ( style.friendly_id == null ) {
            style.friendly_id = style.uid;
          }
          style.path = fixPath(attributes.getValue(TD_PATH_TAG));
          // Boolean.valueOf yields true only for the text true in any letter case; a missing
          // attribute or any other value gives false.
          style.apply_template = Boolean.valueOf(attributes.getValue(TD_APPLY_TEMPLATE_HEADER_TAG)).booleanValue();
          style.template_default = Boolean.valueOf(attributes.getValue(TD_TEMPLATE_DEFAULT_TAG)).booleanValue();
          // Only an explicit attribute overrides the default of true: IS_SYSTEM="no" gives false,
          // while an absent IS_SYSTEM leaves true.
          if ( attributes.getValue(IS_SYSTEM_TAG) != null ) {
            style.system = Boolean.valueOf(attributes.getValue(IS_SYSTEM_TAG)).booleanValue();
          }
          if ( attributes.getValue(IS_VISIBLE_TAG) != null ) {
            style.visible = Boolean.valueOf(attributes.getValue(IS_VISIBLE_TAG)).booleanValue();
          }
        }
      }
      else {
        if (qName.equals(TD_TEMPLATE_TAG)) {
          
          template = carTool.new TemplateData();
          template.uid = attributes.getValue(TD_UID_TAG);
          template.friendly_id = attributes.getValue(TD_FRIENDLY_ID_TAG);
          template.path = fixPath(attributes.getValue(TD_PATH_TAG));
          template.type = attributes.getValue(TD_TYPE_TAG);
          if ( attributes.getValue(IS_SYSTEM_TAG) != null ) {
            template.system = Boolean.valueOf(attributes.getValue(IS_SYSTEM_TAG)).booleanValue();
          }
          if ( attributes.getValue(IS_VISIBLE_TAG) != null ) {
            template.visible = Boolean.valueOf(attributes.getValue(IS_VISIBLE_TAG)).booleanValue();
          }
        }
      }
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement(String uri, String localName, String qName) {
      // The end of STYLES only clears the flag. A STYLE end records its mapping before any file is
      // written, so the map is filled even when writeFiles is false or a write fails.
      stack.pop();
      if (qName.equals("STYLES")) {
        parsingStyles = false;
      }
      else if (qName.equals(TD_STYLE_TAG)) {
        carTool.styleFriendlyToUIDMap.put(style.friendly_id, style.uid);
        if (writeFiles) {
          // The style's component type is chosen from the enclosing template's TYPE, not from
          // anything on the STYLE element.
          writeStyleComponentFile(style, template);
        }
      }
      else if (qName.equals(TD_TEMPLATE_TAG)) {
        if (writeFiles) {
          // Template files are written at the end of the TEMPLATE element, after all its styles,
          // when all of its title, description and header text has been collected.
          writeTemplateComponentFile(template);
        }
      }
    }
    
    /**
     * Writes <path>/component.xml for one style, replacing any existing file. A missing directory
     * or missing write permission is reported on standard output and only this style is skipped.
     * The document has a component root with version attributes, a required-component entry naming
     * the enclosing template, and a detail element holding style-info.
     */
    private void writeStyleComponentFile(StyleData style, TemplateData template) {
      System.out.print("Writing style ");
      System.out.print(style.uid);
      System.out.print("...");
      File styleDir = new File(rootTemplateDir,style.path);
      if ( ! styleDir.exists() ) {
        System.out.println("style directory does not exist.");
      }
      else {
        if ( ! styleDir.canWrite() ) {
          System.out.println("can't write to style directory - no permission!");
        }
        else {
          File styleFile = new File(styleDir,"component.xml");
          if ( styleFile.exists() && ! styleFile.canWrite() ) {
            System.out.println("cannot overwrite existing component.xml - no permission!");
          }
          else {
            if ( styleFile.exists() ) {
              System.out.print("overwriting existing component.xml...");
            }
            Writer fw = null;
            try {
              // The bytes are UTF-8 to match XML_HEADER; every line break in the file is a lone
              // carriage return.
              fw = new OutputStreamWriter(new FileOutputStream(styleFile), "UTF-8");
              BufferedWriter bw = new BufferedWriter(fw);
              int indent = 0;
              bw.write(CarTool.XML_HEADER);
              bw.write('\r');
              bw.write('\r');
              appendIndent(indent,bw);
              bw.write('<');
              bw.write(C_NAMESPACE_ALIAS);
              bw.write(':');
              bw.write(C_COMPONENT_TAG);
              indent++;
                
              appendAttribute(C_BUILD_VERSION_TAG, carTool.buildVersion, bw, indent);
              appendAttribute(C_COMPONENT_ID_TAG, style.uid, bw, indent);
              // The template's TYPE must be one of the registered types, in upper or lower case;
              // an unregistered type yields null here, and the exception from writing it is
              // reported by the generic catch below, so this style's file is not completed.
              appendAttribute(C_COMPONENT_TYPE_TAG,(String)styleTypes.get(template.type),bw,indent);
              // Only title and description pass through makeXMLSafe; the other attribute values
              // are written exactly as they came from the descriptor.
              appendAttribute(C_TITLE_TAG,carTool.makeXMLSafe(style.title.toString()),bw,indent);
              appendAttribute(C_MAJOR_VERSION_TAG,carTool.majorVersion,bw,indent);
              appendAttribute(C_MINOR_VERSION_TAG,carTool.minorVersion,bw,indent);
              appendAttribute(C_PRODUCT_VERSION_TAG,carTool.productVersion,bw,indent);
              appendAttribute(C_PRODUCT_BUILD_TAG,carTool.productBuild,bw,indent);
              appendAttribute(C_DESCRIPTION_TAG, carTool.makeXMLSafe(style.description.toString()), bw, indent);
              // The namespace declaration is the root's last attribute; attribute order has no
              // meaning in XML, so it still covers the prefixed root name.
              appendAttribute("xmlns:"+C_NAMESPACE_ALIAS,C_NAMESPACE_URI,bw,indent);
              bw.write(">");
              bw.write('\r');

              // The required-component entry records the style's dependency on its template, using
              // the template's UID, its component type from templateTypes, and the same major and
              // minor version as the style.
              appendIndent(indent,bw);
              bw.write('<');
              bw.write(C_NAMESPACE_ALIAS);
              bw.write(':');
              bw.write(C_REQUIRED_COMPONENT_TAG);
              indent++;
              appendAttribute(C_COMPONENT_ID_TAG,template.uid,bw,indent);
              appendAttribute(C_COMPONENT_TYPE_TAG,(String)templateTypes.get(template.type),bw,indent);
              appendAttribute(C_MAJOR_VERSION_TAG,carTool.majorVersion,bw,indent);
              appendAttribute(C_MINOR_VERSION_TAG,carTool.minorVersion,bw,indent);
              bw.write("/>");
              indent--;
              bw.write('\r');

              appendIndent(indent,bw);
              bw.write('<');
              bw.write(C_NAMESPACE_ALIAS);
              bw.write(':');
              bw.write(C_DETAIL_TAG);
              bw.write(">");
              indent++;
              bw.write('\r');

              appendIndent(indent,bw);
              bw.write('<');
              bw.write(C_STYLE_INFO_TAG);
              indent++;
              appendAttribute(C_FRIENDLY_ID_TAG,style.friendly_id,bw,indent);
              appendAttribute(C_STYLE_TITLE_TAG,carTool.makeXMLSafe(style.title.toString()),bw,indent);
              appendAttribute(C_TEMPLATE_ID_TAG,template.uid,bw,indent);
              appendAttribute(C_STYLE_PRIMARY_FILENAME_TAG,style.primary_filename.toString(),bw,indent);
              appendAttribute(C_STYLE_APPLY_TEMPLATE_HEADER_TAG,new Boolean(style.apply_template).toString(),bw,indent);
              appendAttribute(C_STYLE_TEMPLATE_DEFAULT_TAG,new Boolean(style.template_default).toString(),bw,indent);
              appendAttribute(C_SYSTEM_TAG, String.valueOf(style.system), bw, indent);
              appendAttribute(C_VISIBLE_TAG, String.valueOf(style.visible), bw, indent);
              // Indent trace for this file: root attributes at 1, required-component attributes at
              // 2 and back to 1, detail opened at 1 and raised to 2, style-info attributes at 3.
              // The two decrements here return to 1 for the closing detail tag, and the last one
              // returns to 0 for the closing root tag.
              bw.write("/>");
              indent--;
              indent--;
              bw.write('\r');

              appendIndent(indent,bw);
              bw.write('<');
              bw.write('/');
              bw.write(C_NAMESPACE_ALIAS);
              bw.write(':');
              bw.write(C_DETAIL_TAG);
              bw.write(">");
              indent--;
              bw.write('\r');

              appendIndent(indent,bw);
              bw.write('<');
              bw.write('/');
              bw.write(C_NAMESPACE_ALIAS);
              bw.write(':');
              bw.write(C_COMPONENT_TAG);
              bw.write(">");

              // Closing bw also closes fw, so on the success path the second close in finally has
              // no effect; it matters only when an exception skipped this line.
              bw.flush();
              bw.close();
              System.out.println("Done");
            }
            catch (IOException ex) {
              System.out.println("IO Exception writing component.xml.");
            }
            catch (Exception ex) {
              System.err.println("Exception writing component.xml");
              ex.printStackTrace();
            }
            finally {
              if ( fw != null ) {
                try {
                  fw.close();
                }
                catch (IOException ex) {
                  System.out.println("IO Exception closing component.xml.");
                }
              }
            }
          }
        }
      }
    }
    
    /**
     * Writes <path>/component.xml for one template in the same layout as the style file, but
     * without a required-component entry and with template-info inside detail. The same directory
     * and permission checks apply, each failure being reported before the template is skipped.
     */
    private void writeTemplateComponentFile(TemplateData template) {
      System.out.print("Writing template ");
      System.out.print(template.uid);
      System.out.print(" to ");
      System.out.print(template.path);
      System.out.print(" (in ");
      System.out.print(this.rootTemplateDir.getPath());
      System.out.print(")");
      System.out.print("...");
      File templateDir = new File(rootTemplateDir,template.path);
      if ( ! templateDir.exists() ) {
        System.out.println("template directory does not exist.");
      }
      else {
        if ( ! templateDir.canWrite() ) {
          System.out.println("can't write to template directory - no permission!");
        }
        else {
          File templateFile = new File(templateDir,"component.xml");
          if ( templateFile.exists() && ! templateFile.canWrite() ) {
            System.out.println("cannot overwrite existing component.xml - no permission!");
          }
          else {
            if ( templateFile.exists() ) {
              System.out.print("overwriting existing component.xml...");
            }
            Writer fw = null;
            try {
              fw = new OutputStreamWriter(new FileOutputStream(templateFile), "UTF-8");
              BufferedWriter bw = new BufferedWriter(fw);
              int indent = 0;
              bw.write(CarTool.XML_HEADER);
              bw.write('\r');
              bw.write('\r');
              appendIndent(indent,bw);
              bw.write('<');
              bw.write(C_NAMESPACE_ALIAS);
              bw.write(':');
              bw.write(C_COMPONENT_TAG);
              indent++;

              appendAttribute(C_BUILD_VERSION_TAG, carTool.buildVersion, bw, indent);
              appendAttribute(C_COMPONENT_ID_TAG, template.uid, bw, indent);
              // The component type comes from templateTypes, so it is either Style Types or
              // Secondary Page Types.
              appendAttribute(C_COMPONENT_TYPE_TAG,(String)templateTypes.get(template.type),bw,indent);
              appendAttribute(C_TITLE_TAG,carTool.makeXMLSafe(template.title.toString()),bw,indent);
              appendAttribute(C_MAJOR_VERSION_TAG,carTool.majorVersion,bw,indent);
              appendAttribute(C_MINOR_VERSION_TAG,carTool.minorVersion,bw,indent);
              appendAttribute(C_PRODUCT_VERSION_TAG,carTool.productVersion,bw,indent);
              appendAttribute(C_PRODUCT_BUILD_TAG,carTool.productBuild,bw,indent);
              appendAttribute(C_DESCRIPTION_TAG, carTool.makeXMLSafe(template.description.toString()), bw, indent);
              appendAttribute("xmlns:"+C_NAMESPACE_ALIAS,C_NAMESPACE_URI,bw,indent);
              bw.write(">");
              bw.write('\r');

              appendIndent(indent,bw);
              bw.write('<');
              bw.write(C_NAMESPACE_ALIAS);
              bw.write(':');
              bw.write(C_DETAIL_TAG);
              bw.write(">");
              indent++;
              bw.write('\r');

              appendIndent(indent,bw);
              bw.write('<');
              bw.write(C_TEMPLATE_INFO_TAG);
              indent++;
              appendAttribute(C_FRIENDLY_ID_TAG,template.friendly_id,bw,indent);
              appendAttribute(C_TEMPLATE_TITLE_TAG,carTool.makeXMLSafe(template.title.toString()),bw,indent);
              // TYPE is written lowercased, e.g. TEMPLATETYPE_UI_ELEMENT becomes
              // templatetype_ui_element, a form the lowercase keys of both maps also match. The
              // TYPE attribute must be present, or toLowerCase throws and the generic catch
              // reports it.
              appendAttribute(C_TEMPLATE_TYPE_TAG,template.type.toLowerCase(),bw,indent);
              appendAttribute(C_TEMPLATE_HEADER_FILENAME_TAG,template.header_filename.toString(),bw,indent);
              appendAttribute(C_SYSTEM_TAG, String.valueOf(template.system), bw, indent);
              appendAttribute(C_VISIBLE_TAG, String.valueOf(template.visible), bw, indent);
              bw.write("/>");
              indent--;
              indent--;
              bw.write('\r');

              appendIndent(indent,bw);
              bw.write('<');
              bw.write('/');
              bw.write(C_NAMESPACE_ALIAS);
              bw.write(':');
              bw.write(C_DETAIL_TAG);
              bw.write(">");
              indent--;
              bw.write('\r');

              appendIndent(indent,bw);
              bw.write('<');
              bw.write('/');
              bw.write(C_NAMESPACE_ALIAS);
              bw.write(':');
              bw.write(C_COMPONENT_TAG);
              bw.write(">");

              bw.flush();
              bw.close();
              System.out.println("Done");
            }
            catch (IOException ex) {
              System.out.println("IO Exception writing component.xml.");
            }
            catch (Exception ex) {
              System.err.println("Exception writing component.xml");
              ex.printStackTrace();
            }
            finally {
              if ( fw != null ) {
                try {
                  fw.close();
                }
                catch (IOException ex) {
                  System.out.println("IO Exception closing component.xml.");
                }
              }
            }
          
          }
        }
      }
    }
    
    /**
     * Starts each attribute on a new, indented line, then writes name="value" with the value
     * verbatim; escaping is up to the caller, and a null value makes the write throw.
     */
    private void appendAttribute(String name, String value, Writer writer, int indentLevel) throws IOException {
      appendIndent(indentLevel,writer);
      if ( CarTool.DEBUG_MODE == true ) {
        System.out.println("Appending Attribute: " + name + " = " + value);
      }
      writer.write(name);
      writer.write("=\"");
      writer.write(value);
      writer.write("\"");
      
    }
    
    /**
     * Writes a carriage return and then two spaces per level: level 2 starts the line with four
     * spaces, level 0 gives only the line break.
     */
    private void appendIndent(int level, Writer writer) throws IOException {
      writer.write('\r');
      for ( int i = 0; i < level; i++) {
        writer.write("  ");
      }
    }

  }
  
  /**
   * SAX handler for the second pass over the template descriptor, writing one branding entry per
   * system-default style and per template grid default. Its constructor writes the XML header and
   * the opening root tag, and convertTemplateDescriptorToComponents writes the closing tag after
   * the parse, so the handler itself writes only the entries between them. Grid defaults are
   * resolved through styleFriendlyToUIDMap, which the first pass fills.
   */
  static class SystemBrandingDescriptorWriter extends DefaultHandler {
    FileWriter fw;
    String currentTemplateType;
    String currentTemplateUID;
    String currentGridStyleFriendlyID;
    Stack stack;
    private final CarTool carTool;
    
    public SystemBrandingDescriptorWriter(final CarTool carTool, FileWriter fw) throws IOException {
      this.carTool = carTool;
      currentTemplateType = null;
      currentTemplateUID = null;
      currentGridStyleFriendlyID = null;
      stack = new Stack();
      this.fw = fw;
      System.out.println("Generating branding descriptor xml file...");
      fw.write(CarTool.XML_HEADER);
      fw.write('\r');
      fw.write('\r');
      fw.write("<!-- Auto generated by the Vignette Portal Car Tool -->");
      fw.write('\r');
      fw.write('\r');
      fw.write('<');
      fw.write(CarTool.SB_SYSTEM_BRANDING_TAG);
      fw.write(">");
    }
    
    /**
     * A STYLE with SYSTEM_DEFAULT=true produces a page-content-style entry under a page content
     * template or a default-grid-style entry under a UI grid template, and nothing under other
     * types. The comparison is exact and case sensitive, unlike the two-case map lookups, and it
     * uses the TYPE of the most recently started TEMPLATE, which must precede any STYLE.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
      stack.push(qName);
      if (qName.equals(TD_STYLE_TAG)) {
        if ( Boolean.valueOf(attributes.getValue(TD_SYSTEM_DEFAULT_TAG)).booleanValue() ) {
          String styleUID = attributes.getValue(TD_UID_TAG);
          if ( currentTemplateType.equals(CarTool.TD_TYPE_PAGE_CONTENT_INCLUDE) ) {
            writePageContentStyle(styleUID);
          }
          else if ( currentTemplateType.equals(CarTool.TD_TYPE_UI_GRID_ELEMENT) ) {
            writeDefaultGridStyle(styleUID);
          }
        }
      }
      else if (qName.equals(TD_TEMPLATE_TAG)) {
        // Starting a TEMPLATE reassigns all three fields, so no value carries over from the
        // previous template.
        currentTemplateType = attributes.getValue(TD_TYPE_TAG);
        currentGridStyleFriendlyID = attributes.getValue(TD_SYSTEM_DEFAULT_GRID_FRIENDLY_ID_TAG);
        currentTemplateUID = attributes.getValue(TD_UID_TAG);
      }
    }
    
    public void endElement(String uri, String localName, String qName) {
      stack.pop();

      // At TEMPLATE end a non-blank SYSTEM_DEFAULT_GRID_FRIENDLY_ID is turned into a style UID
      // through styleFriendlyToUIDMap, which holds every style from the whole descriptor, so a
      // style declared under any template can be named. A friendly ID used by two styles resolves
      // to the one declared last.
      if (qName.equals(TD_TEMPLATE_TAG)) {
        if ( currentGridStyleFriendlyID != null && currentGridStyleFriendlyID.trim().length() > 0 ) {
          String styleUID = (String)carTool.styleFriendlyToUIDMap.get(currentGridStyleFriendlyID);
          writePageContentGridStyle(currentTemplateUID,styleUID);
        }
      }
    }
    
    /**
     * Text of any UID element replaces currentTemplateUID, whether the element sits directly under
     * TEMPLATE or deeper, so the grid-style entry written at TEMPLATE end uses the last UID text
     * seen inside that template.
     */
    public void characters(char[] ch, int start, int length) {
      String currentElement = (String)stack.peek();
      if (currentElement.equals(TD_UID_TAG)) {
        currentTemplateUID = new String(ch,start,length).trim();
      }
    }
    
    /**
     * Writes an entry pairing a template UID with its default grid style UID, each attribute on
     * its own line; a write failure is printed and the parse continues.
     */
    private void writePageContentGridStyle(String templateUID, String styleUID) {
      try {
        fw.write('\r');
        fw.write("  <");
        fw.write(SB_SYSTEM_PAGE_CONTENT_GRID_STYLE_TAG);
        fw.write('\r');
        fw.write("    ");
        fw.write(SB_TEMPLATE_UID_TAG);
        fw.write("=\"");
        fw.write(templateUID);
        fw.write("\"");
        fw.write('\r');
        fw.write("    ");
        fw.write(SB_STYLE_UID_TAG);
        fw.write("=\"");
        fw.write(styleUID);
        fw.write("\"");
        fw.write("/>");
        fw.write('\r');
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
    }
    
    /**
     * Writes a page-content-style entry for one style UID, in the same line layout as the
     * grid-style entry.
     */
    private void writePageContentStyle(String styleUID) {
      try {
        fw.write('\r');
        fw.write("  <");
        fw.write(SB_SYSTEM_PAGE_CONTENT_STYLE_TAG);
        fw.write('\r');
        fw.write("    ");
        fw.write(SB_STYLE_UID_TAG);
        fw.write("=\"");
        fw.write(styleUID);
        fw.write("\"");
        fw.write("/>");
        fw.write('\r');
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
    }
    
    /**
     * Writes a default-grid-style entry for one style UID, in the same line layout as the other
     * entries.
     */
    private void writeDefaultGridStyle(String styleUID) {
      try {
        fw.write('\r');
        fw.write("  <");
        fw.write(SB_SYSTEM_DEFAULT_GRID_STYLE_TAG);
        fw.write('\r');
        fw.write("    ");
        fw.write(SB_STYLE_UID_TAG);
        fw.write("=\"");
        fw.write(styleUID);
        fw.write("\"");
        fw.write("/>");
        fw.write('\r');
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
    }

  }
  
  /**
   * Runs both passes over the template descriptor in the system directory:
   * TemplateDescriptorConverter first, then SystemBrandingDescriptorWriter, which needs the style
   * map the first pass fills. A parse error in the first pass is printed and the second pass still
   * runs with whatever entries were recorded before it. The install directory property must be set
   * and the descriptor must be an existing file, or a RuntimeException ends the call before any
   * parsing.
   */
  private void convertTemplateDescriptorToComponents(boolean generateComponents) {
    String installDirPath = System.getProperty("com.garderen.portal.installdir.path");
    if ( installDirPath == null ) {
      System.err.println("The system property com.garderen.portal.installdir.path has not been set.");
      throw new RuntimeException("The system property com.garderen.portal.installdir.path has not been set.");
    }
    File systemDir = new File(installDirPath,"system");
    File templateDescriptor = new File(systemDir,this.templateDescriptorFilename);
    if ( ! ( templateDescriptor.exists() && templateDescriptor.isFile() ) ) {
      throw new RuntimeException("The file: " + templateDescriptor.getAbsolutePath() + " does not exist or is not a file.");
    }
    try {
      parser.parse(templateDescriptor, new TemplateDescriptorConverter(this, generateComponents));
    }
    catch (SAXException ex) {
      System.err.println("SAXException while attempting to parse template descriptor...");
      ex.printStackTrace();
    }
    catch (IOException ex) {
      System.err.println("IOException while attempting to parse template descriptor...");
      ex.printStackTrace();
    }
    
    templateDescriptor = new File(systemDir,templateDescriptorFilename);
    File systemBrandingDescriptorFile = new File(systemDir,brandingDescriptorFilename);
    FileWriter fw = null;
    try {
      // FileWriter truncates any existing branding descriptor; the handler's constructor then
      // writes the header and opening root tag before parsing begins.
      fw = new FileWriter(systemBrandingDescriptorFile);
      parser.parse(templateDescriptor, new SystemBrandingDescriptorWriter(this,fw));
    }
    catch (SAXException ex) {
      System.err.println("SAXException while attempting to parse template descriptor...");
      ex.printStackTrace();
    }
    catch (IOException ex) {
      System.err.println("IOException while attempting to parse template descriptor...");
      ex.printStackTrace();
    }
    finally {
      // The closing root tag is appended once parsing has ended, whether it succeeded or not; fw
      // stays null only when the file could not be opened, and then nothing is written.
      if ( fw != null ) {
        try {
          fw.write('\r');
          fw.write("</");
          fw.write(SB_SYSTEM_BRANDING_TAG);
          fw.write(">");
          fw.flush();
          fw.close();
        }
        catch (IOException ex) {
          System.err.println("IOException while attempting to close system branding descriptor...");
          ex.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Parses the theme descriptor and the branding descriptor just written by the conversion into
   * DOM trees, appends elements naming the system default and console default theme UIDs, and
   * rewrites the whole branding file from the modified tree. Parser, I/O and DOM failures are
   * printed; a failure before the rewrite leaves the file as the conversion wrote it.
   */
  private void addThemeBrandings() {
    String installDirPath = System.getProperty("com.garderen.portal.installdir.path");
    File systemDir = new File(installDirPath, "system");
    File themeDescriptor = new File(systemDir, themeDescriptorFilename);
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setValidating(false);
    DocumentBuilder builder;
    try {
      builder = factory.newDocumentBuilder();
      Document themeDoc = builder.parse(themeDescriptor);
      File systemBrandingDescriptorFile = new File(systemDir,brandingDescriptorFilename);
      Document brandingDoc = builder.parse(systemBrandingDescriptorFile);
      Element root = brandingDoc.getDocumentElement();
      
      // Each element is added only when some THEME carries the matching flag set to true.
      String systemDefaultThemeUID = getSystemDefaultThemeUID(themeDoc);
      if (systemDefaultThemeUID != null) {
        Element item = brandingDoc.createElement("system-default-theme");
        root.appendChild(item);
        item.setAttribute("theme-uid", systemDefaultThemeUID);
      }
      
      String systemConsoleThemeUID = getSystemConsoleDefaultThemeUID(themeDoc);
      if (systemConsoleThemeUID != null) {
        Element item = brandingDoc.createElement("system-console-default-theme");
        root.appendChild(item);
        item.setAttribute("theme-uid", systemConsoleThemeUID);
      }

      FileWriter fw;
      try {
        // The file is truncated and rewritten as XML_HEADER, a newline, and the string
        // DOMUtils.saveToString returns for the root element.
        fw = new FileWriter(systemBrandingDescriptorFile);
        fw.write(XML_HEADER+ "\n");
        fw.write(DOMUtils.saveToString(brandingDoc.getDocumentElement()));
        fw.flush();
        fw.close();
        
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    } catch (ParserConfigurationException e) {
      e.printStackTrace();
    } catch (SAXException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (DOMException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Scans THEME elements anywhere below the root in document order and returns the UID of the
   * first whose SYSTEM_CONSOLE_DEFAULT is true in any letter case, or null when none is. A flagged
   * THEME without UID yields an empty string, which DOM getAttribute returns for a missing
   * attribute.
   */
  private String getSystemConsoleDefaultThemeUID(Document doc) {
    String result = null;
    Element root = doc.getDocumentElement();
    NodeList nodes = root.getElementsByTagName("THEME");
    int i = 0;
    if (nodes != null) {
      for (i = 0; i < nodes.getLength(); i++) {
        Element item = (Element)nodes.item(i);
        if (item.hasAttribute("SYSTEM_CONSOLE_DEFAULT")) {
          boolean isconsole = Boolean.valueOf(item.getAttribute("SYSTEM_CONSOLE_DEFAULT")).booleanValue();
          if (isconsole) {
            result = item.getAttribute("UID");
            return result;
          }
        }
      }
    }
    return result;
  }

  
  /**
   * Same scan keyed on SYSTEM_DEFAULT; with two flagged themes, the first in document order wins.
   */
  private String getSystemDefaultThemeUID(Document doc) {
    String result = null;
    Element root = doc.getDocumentElement();
    NodeList nodes = root.getElementsByTagName("THEME");
    int i = 0;
    if (nodes != null) {
      for (i = 0; i < nodes.getLength(); i++) {
        Element item = (Element)nodes.item(i);
        if (item.hasAttribute("SYSTEM_DEFAULT")) {
          boolean issystemdefault = Boolean.valueOf(item.getAttribute("SYSTEM_DEFAULT")).booleanValue();
          if (issystemdefault) {
            result = item.getAttribute("UID");
            return result;
          }
        }
      }
    }
    return result;

  }

  /**
   * Reads one serialized Integer from vfn.dat in the system directory and returns it as text; each
   * caught failure is printed and leaves the result "0".
   */
  private String getproductBuildNumber() {
    String buildNum = "0";
    File installDir = new File(System.getProperty("com.garderen.portal.installdir.path"));
    File systemDir = new File(installDir, "system");
    File versionFile = new File(systemDir, "vfn.dat");
    FileInputStream fin = null;
    try {
      fin = new FileInputStream(versionFile);
      ObjectInputStream oin = new ObjectInputStream(fin);
      Integer num = (Integer)oin.readObject();
      buildNum = num.toString();
    } catch (StreamCorruptedException sex) {
      System.err.println(versionFile.toString() + " corrupted file.");
    } catch (FileNotFoundException fex) {
      System.err.println(versionFile.toString() + " file not found!");
    } catch (OptionalDataException oex) {
      System.err.println(versionFile.toString() + " bad data.");
    } catch (ClassNotFoundException cex) {
      System.err.println(versionFile.toString() + " invalid class found.");
    } catch (IOException iex) {
      System.err.println(versionFile.toString() + " io error.");
    } finally {
      if (fin != null) {
        try {
          fin.close();
        } catch (IOException cex) {
        }
      }
    }
    return buildNum;
  }

  /**
   * Chooses individual or combined archives from the state of outputPath. An existing directory
   * gets one .car per component. An existing file, or a missing path whose parent is an existing
   * directory or which has no parent at all, gets one combined jar; e.g. the relative name out.car
   * has no parent and is created in the working directory. A missing path whose parent is not an
   * existing directory throws.
   */
  private void createComponentArchives(File sourceDir, File outputPath, boolean recursive) {
    if ( ! ( sourceDir.exists() && sourceDir.isDirectory() ) ) {
      throw new RuntimeException("The specified component source directory does not exist: " + sourceDir);
    }
    else if ( outputPath.exists() && ! outputPath.isDirectory() ) {
      //CASE 1: output path exists and is not a directory
      if ( CarTool.DEBUG_MODE == true ) {
        System.out.println("createComponentArchives: CASE 1: output path exists and is not a directory");
      }
      
      // A TreeMap keys the archives by car name, so the combined jar lists them in name order, and
      // a component UID met twice keeps only the archive built last.
      Map cars = new TreeMap();
      createCombinedComponentArchives(sourceDir,cars,recursive);
      combineCars(outputPath,cars);
    }
    else if ( outputPath.exists() && outputPath.isDirectory() ) {
      //CASE 2: output path exists and is a directory  -->  generate individual component archives
      if ( CarTool.DEBUG_MODE == true ) {
        System.out.println("createComponentArchives: CASE 2: output path exists and is a directory --> generate individual component archives");
      }
      
      createIndividualComponentArchives(sourceDir, outputPath, recursive);
    }
    else if ( !outputPath.exists() && ( outputPath.getParentFile() != null && outputPath.getParentFile().exists() && outputPath.getParentFile().isDirectory() ) ) {
      //CASE 3: output path does not exist but parent is a directory  --> generate combined CAR
      if ( CarTool.DEBUG_MODE == true ) {
        System.out.println("CASE 3: output path does not exist but parent is a directory  --> generate combined CAR");
      }
      
      Map cars = new TreeMap();
      createCombinedComponentArchives(sourceDir,cars,recursive);
      combineCars(outputPath,cars);
    }
    else if ( outputPath.exists() || outputPath.getParentFile() != null ) {
      //CASE 5: output path does not exist and parent is not null and does not exist -->  (specified folder does not exist)
      if ( CarTool.DEBUG_MODE == true ) {
        System.out.println("CASE 5: output path does not exist and parent is not null and does not exist -->  (specified folder does not exist)");
      }
      
      throw new RuntimeException("The specified car output directory does not exist: " + outputPath);
    }
    else {
      //CASE 4: output path does not exist and parent is null --> generate combined CAR
      if ( CarTool.DEBUG_MODE == true ) {
        System.out.println("CASE 4: output path does not exist and parent is null --> generate combined CAR");
      }

      Map cars = new TreeMap();
      createCombinedComponentArchives(sourceDir,cars,recursive);
      combineCars(outputPath,cars);
    }
  }
  
  /**
   * Builds one component XML string per theme through ThemeDescriptor, passing major and minor as
   * integers, so both must be numeric or a NumberFormatException propagates to main. An existing
   * output directory gets one <component-id>.car per theme; a path that is not an existing
   * directory but whose parent is one gets a single truck holding every theme car.
   */
  private void createThemeComponentArchives(File outputPath) {
    System.out.println("Generating component archives for themes...");
    try {
      String[] componentxmls = ThemeDescriptor.getComponentXMLs(Integer.parseInt(this.majorVersion),
                                                                Integer.parseInt(this.minorVersion),
                                                                this.buildVersion,
                                                                this.themeDescriptorFilename,
                                                                this.themePropDescriptorFilename);
      
      if ( ( outputPath.exists() && outputPath.isDirectory() ) ||
           !outputPath.getParentFile().exists() || !outputPath.getParentFile().isDirectory() ) {
        for (int i = 0; i < componentxmls.length; i++) {
          OutputStream os = new FileOutputStream(new File(outputPath,getThemeUID(componentxmls[i]) + ".car"));
          exportThemeCar(componentxmls[i], os);
        }
      }
      else {
        OutputStream os = new FileOutputStream(outputPath);
        exportThemeTruck(componentxmls, os);
      }
    } catch (ThemeDescriptorException ex) {
      ex.printStackTrace();
    } catch (FileNotFoundException ex) {
      ex.printStackTrace();
    } catch (IOException ex) {
      ex.printStackTrace();
    }

  }
  
  /**
   * Writes a jar whose entries are complete theme cars named <uid>.car. Each inner car is written
   * through a ZipOutputStreamProtector around jos, and closeEntry() and later entries still go to
   * jos after exportThemeCar has closed the stream it was given.
   */
  private void exportThemeTruck(String[] componentxmls, OutputStream os) throws IOException {
    Manifest man = new Manifest();
    JarOutputStream jos = new JarOutputStream(os, man);
    String uid = null;
    for (int i = 0; i < componentxmls.length; i++) {
      uid = getThemeUID(componentxmls[i]);
      JarEntry jeComponent = new JarEntry(uid + ".car");
      jos.putNextEntry(jeComponent);
      OutputStream zout = new ZipOutputStreamProtector(jos);
      exportThemeCar(componentxmls[i], zout);
      jos.closeEntry();
    }
    jos.close();
  }
  
  /**
   * Produces a car holding a manifest and a single component.xml entry, with the XML string
   * encoded in the platform default charset; closing jos also closes os.
   */
  private void exportThemeCar(String componentXML, OutputStream os) throws IOException {    
      Manifest man = new Manifest();
      JarOutputStream jos = new JarOutputStream(os, man);
      JarEntry jeComponent = new JarEntry("component.xml");
      jos.putNextEntry(jeComponent);
      jos.write(componentXML.getBytes());
      jos.closeEntry();
      jos.close();
  }
  
  /**
   * Parses a theme component XML string and returns the component-id attribute of its root
   * element, or an empty string when the root has none; parse failures are printed.
   */
  private String getThemeUID(String componentXML) {
    Document doc = null;
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setValidating(false);
    DocumentBuilder builder;
    try {
      builder = factory.newDocumentBuilder();
      Reader reader = new StringReader(componentXML);
      InputSource source = new InputSource(reader);
      doc = builder.parse(source);
    } catch (FactoryConfigurationError factoryConfigurationError) {
      factoryConfigurationError.printStackTrace();
    } catch (ParserConfigurationException e) {
      e.printStackTrace();
    } catch (SAXException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    Element root = doc.getDocumentElement();
    return root.getAttribute("component-id");
  }
  
  
  
  /**
   * Depth-first walk that writes one <component-id>.car into outputPath for each directory holding
   * a component.xml. Without recursion sourceDir must contain one; with recursion directories
   * lacking it are passed over. A null or empty car, from an unrecognised component type or a
   * failed build, is not written, and parse or I/O errors are reported per component while the
   * walk continues.
   */
  private void createIndividualComponentArchives(File sourceDir, File outputPath, boolean recursive) {
    File componentFile = new File(sourceDir,"component.xml");
    if ( ! componentFile.exists() && ! recursive ) {
      throw new RuntimeException("Component file not found: " + componentFile);
    }
    if ( componentFile.exists() ) {
      //parse the component.xml file
      System.out.println("Found component at " + componentFile);
      try {
        ComponentArchiveGenerator generator = new ComponentArchiveGenerator(this,sourceDir);
        parser.parse(componentFile, generator);
        byte[] car = generator.getCar();
        if ( car != null && car.length > 0 ) {
          File carFile = new File(outputPath,generator.getCarName());
          FileOutputStream fos = new FileOutputStream(carFile);
          fos.write(car);
          fos.flush();
          fos.close();
        }
      }
      catch (SAXException ex) {
        System.err.println("SAXException while attempting to parse component: " + componentFile);
      }
      catch (IOException ex) {
        ex.printStackTrace();
        System.err.println("IOException while attempting to parse component: " + componentFile);
      }
    }
    if ( recursive ) {
      File[] subDirs = sourceDir.listFiles(directoryFileFilter);
      for ( int i = 0; i < subDirs.length; i++ ) {
        if ( subDirs[i].isDirectory() ) {
          createIndividualComponentArchives(subDirs[i],outputPath,true);
        }
      }
    }
    
  }
  
  /**
   * Same walk as createIndividualComponentArchives, but each car is stored in cars under its name
   * instead of being written; an empty car from a failed build is still stored, only null is
   * skipped.
   */
  private void createCombinedComponentArchives(File sourceDir, Map cars, boolean recursive) {
    File componentFile = new File(sourceDir,"component.xml");
    if ( ! componentFile.exists() && ! recursive ) {
      throw new RuntimeException("Component file not found: " + componentFile);
    }
    if ( componentFile.exists() ) {
      //parse the component.xml file
      System.out.println("Found component at " + componentFile);
      try {
        ComponentArchiveGenerator generator = new ComponentArchiveGenerator(this,sourceDir);
        parser.parse(componentFile, generator);
        byte[] car = generator.getCar();
        String carName = generator.getCarName();
        System.out.println("Adding car to grouping: " + carName);
        if ( car != null ) {
          cars.put(carName, car);
        }
      }
      catch (SAXException ex) {
        System.err.println("SAXException while attempting to parse component" + componentFile);
      }
      catch (IOException ex) {
        ex.printStackTrace();
        System.err.println("IOException while attempting to parse component" + componentFile);
      }
    }
    if ( recursive ) {
      File[] subDirs = sourceDir.listFiles(directoryFileFilter);
      for ( int i = 0; i < subDirs.length; i++ ) {
        createCombinedComponentArchives(subDirs[i],cars,true);
      }
    }
  }
  
  /**
   * Writes every car in the map into one jar at outputFile, as entries named by their keys in the
   * map's iteration order; jos.finish() writes the jar's closing directory before the file stream
   * is flushed and closed.
   */
  private void combineCars(File outputFile, Map cars) {
    try {
      System.out.println("Saving combined car...");
      FileOutputStream fos = new FileOutputStream(outputFile);
      JarOutputStream jos = new JarOutputStream(fos);
      Iterator carIterator = cars.keySet().iterator();
      while ( carIterator.hasNext() ) {
        String carName = (String)carIterator.next();
        byte[] car = (byte[])cars.get(carName);
        addEntryToJar(carName, car, jos);
      }
      jos.finish();
      fos.flush();
      fos.close();
    }
    catch (FileNotFoundException ex) {
      ex.printStackTrace();
    }
    catch (IOException ex) {
      System.err.println("IOException while writing combined car file.");
    }
  }
  
  /**
   * Copies the file into a new jar entry in 1024-byte reads until read returns -1; the input
   * stream is closed in finally even if writing fails, while the entry is closed only on success.
   */
  private void addEntryToJar(String entryName, File fileToAdd, JarOutputStream jar)
    throws FileNotFoundException, IOException {
    FileInputStream fis = new FileInputStream(fileToAdd);
    try {
      byte[] buffer = new byte[1024];
      int read = 0;
      JarEntry entry = new JarEntry(entryName);
      jar.putNextEntry(entry);
      while ((read = fis.read(buffer)) > -1) {
        jar.write(buffer, 0, read);
      }
      jar.closeEntry();
    }
    finally {
      fis.close();
    }
    }
  
  /**
   * Writes an in-memory byte array as one complete jar entry.
   */
  private void addEntryToJar(String entryName, byte[] entryBytes, JarOutputStream jar)
    throws IOException {
    JarEntry entry = new JarEntry(entryName);
    jar.putNextEntry(entry);
    jar.write(entryBytes,0,entryBytes.length);
    jar.closeEntry();
    }

  /**
   * Appends to fileList the files of root that the filter accepts, then recurses into each
   * subdirectory, so a directory's own files come before those of its subdirectories.
   */
  private void recursiveListFiles(File root, FileFilter filter, List fileList) {
    File[] files = root.listFiles(filter);
    for ( int i = 0; i < files.length; i++ ) {
      fileList.add(files[i]);
    }
    File[] subDirs = root.listFiles(directoryFileFilter);
    for ( int i = 0; i < subDirs.length; i++ ) {
      recursiveListFiles(subDirs[i],filter,fileList);
    }
  }
  
  /**
   * Rejects component.xml, which each car stores as its own entry, and vssver.scc; among other
   * names, accepts only regular files.
   */
  class ResourceFileFilter implements FileFilter {
    /* (non-Javadoc)
     * @see java.io.FileFilter#accept(java.io.File)
     */
    public boolean accept(File pathname) {
      String name = pathname.getName();
      if ( name.equals("vssver.scc") || name.equals("component.xml") ) {
        return false;
      }
      else {
        return pathname.isFile();
      }
    }
  }

  class DirFileFilter implements FileFilter {
    /* (non-Javadoc)
     * @see java.io.FileFilter#accept(java.io.File)
     */
    public boolean accept(File pathname) {
      return pathname.isDirectory();
    }
  }

  /**
   * Accepts .properties files whose lowercased name starts with the lowercased componentName. Both
   * names are lowercased, so case never prevents a match. "mystyle" matches
   * "MyStyle_fr.properties" and also "mystyle2.properties".
   */
  class I18NFileFilter implements FileFilter {
    /**
     * Prefix to match; ComponentArchiveGenerator passes the component UID.
     */
    String componentName;
    
    public I18NFileFilter(String componentName) {
      this.componentName = componentName;
    }
    
    /* (non-Javadoc)
     * @see java.io.FileFilter#accept(java.io.File)
     */
    public boolean accept(File pathname) {
      String filename = pathname.getName().toLowerCase();
      return filename.startsWith(componentName.toLowerCase()) && filename.endsWith(".properties");
    }
  }
  
  /**
   * SAX handler run over one component.xml. The root's component-type marks it as a style or a
   * template, and the matching info element triggers building the whole car in memory from the
   * files beside the component.xml and from i18n property files. Callers read getCar() and
   * getCarName() after parse returns; getCar() stays null when no matching info element was seen.
   */
  static class ComponentArchiveGenerator extends DefaultHandler {
    private File sourceDir;
    private File[] i18nDirs;
    private boolean isStyle;
    private boolean isTemplate;
    private String componentUID;
    private byte[] resultCar;
    private final CarTool carTool;
    
    public ComponentArchiveGenerator(final CarTool carTool, File sourceDir) {
      this.carTool = carTool;
      isStyle = false;
      isTemplate = false;
      this.sourceDir = sourceDir;
      // The i18n search list is the Styles directory under system/i18n/defaults followed by its
      // direct subdirectories; with subdirectories fr and de it holds three entries, the base
      // first. The base must exist, since listFiles returns null for a path that is not a
      // directory.
      File i18nDir = new File(System.getProperty("com.garderen.portal.installdir.path"),"system/i18n/defaults/Styles");
      File[] i18nSubDirs = i18nDir.listFiles(carTool.new DirFileFilter());
      i18nDirs = new File[i18nSubDirs.length+1];
      i18nDirs[0] = i18nDir;
      System.arraycopy(i18nSubDirs,0,i18nDirs,1,i18nSubDirs.length);
    }
    
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
      // The root is matched by its literal prefixed name because the parser is not
      // namespace-aware, so the same document with another prefix goes unrecognised. styleTypes is
      // consulted first, and as the two maps have no values in common at most one flag is set.
      if ( qName.equals(C_ALIAS_AND_COMPONENT_TAG) ) {
        String componentType = attributes.getValue(C_COMPONENT_TYPE_TAG);
        if ( styleTypes.containsValue(componentType) ) {
          isStyle = true;
        }
        else if ( templateTypes.containsValue(componentType) ) {
          isTemplate = true;
        }
        componentUID = attributes.getValue(C_COMPONENT_ID_TAG);
        
      }
      else if ( qName.equals(C_STYLE_INFO_TAG) ) {
        if ( ! isStyle ) {
          System.err.println("Style info found in non-style component type!");
        }
        else {
          String primaryFilename = attributes.getValue(C_STYLE_PRIMARY_FILENAME_TAG);
          // The car is built as soon as style-info starts; of its attributes only primary-filename
          // is used here.
          resultCar = createStyleCar(primaryFilename);
        }
      }
      else if ( qName.equals(C_TEMPLATE_INFO_TAG) ) {
        if ( ! isTemplate ) {
          System.err.println("Template info found in non-template component type!");
        }
        else {
          String templateHeader = attributes.getValue(C_TEMPLATE_HEADER_FILENAME_TAG);
          resultCar = createTemplateCar(templateHeader);
        }
      }
    }
    
    public byte[] getCar() {
      return resultCar;
    }
    
    /**
     * A missing component-id gives the name null.car, through string concatenation.
     */
    public String getCarName() {
      return this.componentUID + ".car";
    }
    
    /**
     * Builds a style car in two layers: an inner zip of every resource file under sourceDir, and
     * an outer jar holding component.xml, the matching i18n property files under WEB-INF/i18n, and
     * the inner zip as WEB-INF/lib/StyleResource.zip. An I/O failure is printed and an empty array
     * is returned instead.
     */
    private byte[] createStyleCar(String primaryFilename) {
      System.out.println("Creating style CAR for " + componentUID + "...");
      try {
        // put all resources in the StyleResource.zip to be put under
        // WEB-INF/lib/StyleResource.zip in the CAR file
        List resourceFileList = new ArrayList();
        carTool.recursiveListFiles(sourceDir,carTool.resourceFileFilter,resourceFileList);
        File[] resourceFiles = new File[resourceFileList.size()];
        resourceFiles = (File[])resourceFileList.toArray(resourceFiles);
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(baos);
        byte[] buffer = new byte[1024];
        int read = 0;
        // Entry names are paths relative to sourceDir, the +1 skipping the separator: with
        // sourceDir /defs/blue, the file /defs/blue/img/a.gif gives img/a.gif. Separators inside
        // the name are the platform's.
        int startIndex = sourceDir.getAbsolutePath().length()+1;
        for ( int i = 0; i < resourceFiles.length; i++ ) {
          String entryname = resourceFiles[i].getAbsolutePath().substring(startIndex);
          // The primary file is stored under archive/, e.g. primary-filename main.jsp gives
          // archive/main.jsp; the comparison is exact, so a nested primary file matches only when
          // written with the platform separator.
          if ( entryname.equals(primaryFilename) ) {
            entryname = "archive/" + entryname;
          }
            
          FileInputStream fis = new FileInputStream(resourceFiles[i]);
          try {
            ZipEntry zipEntry = new ZipEntry(entryname);
            zos.putNextEntry(zipEntry);
            while ( ( read = fis.read(buffer) ) > -1 ) {
              zos.write( buffer, 0, read);
            }
            zos.closeEntry();
          }
          finally {
            fis.close();
          }
        }
        // finish() must come before toByteArray() so that the zip's central directory is included
        // in the bytes.
        zos.finish();
        byte[] resourceFilesZip = baos.toByteArray();
        baos.close();
        
        // put component.xml and rest of archive contents in CAR file
        baos = new ByteArrayOutputStream();
        JarOutputStream jos = new JarOutputStream(baos);
        File componentXMLFile = new File(sourceDir,"component.xml");
        carTool.addEntryToJar("component.xml",componentXMLFile,jos);
        // A property file is added when its lowercased name starts with the lowercased component
        // UID and ends with .properties, searched in every i18n directory in list order.
        I18NFileFilter i18nFileFilter = carTool.new I18NFileFilter(componentUID);
        for ( int i = 0; i < i18nDirs.length; i++ ) {
          File[] i18nFiles = i18nDirs[i].listFiles(i18nFileFilter);
          for ( int j = 0; j < i18nFiles.length; j++ ) {
            carTool.addEntryToJar("WEB-INF/i18n/"+i18nFiles[j].getName(),i18nFiles[j],jos);
          }
        }
        carTool.addEntryToJar("WEB-INF/lib/StyleResource.zip", resourceFilesZip, jos);
        jos.finish();
        return baos.toByteArray();
      }
      catch (FileNotFoundException ex) {
        System.err.print("File not found exception: ");
        System.err.println(ex.getMessage());
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
      return new byte[0];
    }
    
    /**
     * Builds a template car like createStyleCar, except that the inner zip holds only the header
     * file and is built and added as WEB-INF/lib/TemplateResource.zip only when header-filename is
     * non-blank. A missing header file raises FileNotFoundException, which is printed, and an
     * empty array is returned.
     */
    private byte[] createTemplateCar(String headerFilename) {
      System.out.println("Creating template CAR for " + componentUID + "...");
      try {
        byte[] resourceFilesZip = new byte[0];
        if ( headerFilename != null && headerFilename.trim().length() > 0 ) {
          // put the header file in the TemplateResource.zip to be put under
          // WEB-INF/lib/TemplateResource.zip in the CAR file
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          ZipOutputStream zos = new ZipOutputStream(baos);
          byte[] buffer = new byte[1024];
          int read = 0;

          String entryname = headerFilename;
          FileInputStream fis = new FileInputStream(new File(sourceDir,headerFilename));
          // The entry keeps the header name exactly as it appears in component.xml.
          ZipEntry zipEntry = new ZipEntry(entryname);
          zos.putNextEntry(zipEntry);
          
          try {
            while((read=fis.read(buffer))>-1) {
              zos.write(buffer,0,read);
            }
          }
          finally {
            fis.close();
          }
          zos.closeEntry();
          zos.finish();
          resourceFilesZip = baos.toByteArray();
          baos.close();
        }
        // put component.xml and rest of archive contents in CAR file
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        JarOutputStream jos = new JarOutputStream(baos);
        File componentXMLFile = new File(sourceDir,"component.xml");
        carTool.addEntryToJar("component.xml",componentXMLFile,jos);
        I18NFileFilter i18nFileFilter = carTool.new I18NFileFilter(componentUID);
        for ( int i = 0; i < i18nDirs.length; i++ ) {
          File[] i18nFiles = i18nDirs[i].listFiles(i18nFileFilter);
          for ( int j = 0; j < i18nFiles.length; j++ ) {
            carTool.addEntryToJar("WEB-INF/i18n/"+i18nFiles[j].getName(),i18nFiles[j],jos);
          }
        }
        if ( resourceFilesZip.length > 0 ) {
          carTool.addEntryToJar("WEB-INF/lib/TemplateResource.zip", resourceFilesZip, jos);
        }
        jos.finish();
        return baos.toByteArray();
      }
      catch (FileNotFoundException ex) {
        ex.printStackTrace();
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
      return new byte[0];
    }
  }
}
