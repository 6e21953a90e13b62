package com.ixrotia.metastore.tools;

import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Exports a metastore folder, with its properties, documents and subfolders, to an XML map, and
 * imports such a map into a folder. The map names each folder and document with its properties
 * (typed string, int or date). A document's contents go to a file in the document directory
 * beside the map, named by the document's position in the map, or into the map itself in base64
 * when no directory is used.
 */
public class ImportExportTool {
  private static final String FOLDER = "folder";
  private static final String DOCUMENT = "document";
  private static final String PROPERTY = "property";

  /**
   * Writes the map of the folder to fileName and the contents of its documents to documentDir,
   * or to the directory named after the map when documentDir is null.
   */
  public static void exportFolder(MetaStoreFolder source, String fileName, String documentDir, boolean verbose) throws Exception {
    export(source, fileName, documentDir, verbose, true);
  }

  /**
   * Writes only the map, to check that every folder and document can be read.
   */
  public static void validateExport(MetaStoreFolder source, String fileName, String documentDir, boolean verbose) throws Exception {
    export(source, fileName, documentDir, verbose, false);
  }

  /**
   * Returns the map of the folder with the contents of its documents inside it.
   */
  public static InputStream exportFolder(MetaStoreFolder source) throws IOException {
    try {
      Document doc = newDocument();
      doc.appendChild(exportFolder(doc, source, null, new int[1], false, false));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      write(doc, out);
      return new ByteArrayInputStream(out.toByteArray());
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException("Cannot export folder " + source.getPath() + ": " + e.getMessage());
    }
  }

  /**
   * Reads the map in fileName, with the document contents beside it, into the target folder.
   */
  public static void importFolder(MetaStoreFolder target, String fileName, boolean verbose) throws Exception {
    File file = new File(fileName);
    importFolder(target, parse(new FileInputStream(file)), documentDir(file, null), verbose, true);
  }

  /**
   * Reads the map and checks that every document file it names exists, writing nothing.
   */
  public static void validateImport(String fileName, boolean verbose) throws Exception {
    File file = new File(fileName);
    importFolder(null, parse(new FileInputStream(file)), documentDir(file, null), verbose, false);
  }

  /**
   * Reads a map with its document contents inside it into the target folder.
   */
  public static void importFolder(MetaStoreFolder target, InputStream in) throws IOException, SAXException {
    try {
      importFolder(target, parse(in), null, false, true);
    } catch (IOException e) {
      throw e;
    } catch (SAXException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException("Cannot import into folder " + target.getPath() + ": " + e.getMessage());
    }
  }

  private static void export(MetaStoreFolder source, String fileName, String documentDir, boolean verbose, boolean writeDocuments) throws Exception {
    File file = new File(fileName);
    File dir = documentDir(file, documentDir);
    if (writeDocuments && !dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException("Cannot create the document directory " + dir);
    }
    Document doc = newDocument();
    doc.appendChild(exportFolder(doc, source, dir, new int[1], verbose, writeDocuments));
    OutputStream out = new FileOutputStream(file);
    try {
      write(doc, out);
    } finally {
      out.close();
    }
  }

  private static File documentDir(File file, String documentDir) {
    if (documentDir != null) {
      return new File(documentDir);
    }
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    return new File(file.getAbsoluteFile().getParentFile(), ((dot > 0) ? name.substring(0, dot) : name) + "_documents");
  }

  private static Element exportFolder(Document doc, MetaStoreFolder folder, File dir, int[] count, boolean verbose, boolean writeDocuments) throws IOException {
    if (verbose) {
      System.out.println("Exporting folder " + folder.getPath());
    }
    Element element = doc.createElement(FOLDER);
    element.setAttribute("name", folder.isRoot() ? "" : folder.getName());
    exportProperties(doc, element, folder.getPropertiesHash());
    MetaStoreDocument[] documents = folder.getDocuments();
    for (int i = 0; documents != null && i < documents.length; i++) {
      Element docElement = doc.createElement(DOCUMENT);
      docElement.setAttribute("name", documents[i].getName());
      docElement.setAttribute("type", documents[i].getType() == null ? "" : documents[i].getType());
      exportProperties(doc, docElement, documents[i].getPropertiesHash());
      byte[] data = documents[i].getData();
      if (data != null) {
        if (dir == null) {
          docElement.appendChild(doc.createTextNode(Base64.getEncoder().encodeToString(data)));
        } else {
          String fileName = "document" + (++count[0]) + ".bin";
          docElement.setAttribute("file", fileName);
          if (writeDocuments) {
            OutputStream out = new FileOutputStream(new File(dir, fileName));
            try {
              out.write(data);
            } finally {
              out.close();
            }
          }
        }
      }
      if (verbose) {
        System.out.println("Exported document " + documents[i].getPath());
      }
      element.appendChild(docElement);
    }
    MetaStoreFolder[] children = folder.getChildFolders();
    for (int i = 0; children != null && i < children.length; i++) {
      element.appendChild(exportFolder(doc, children[i], dir, count, verbose, writeDocuments));
    }
    return element;
  }

  private static void exportProperties(Document doc, Element element, Map properties) {
    if (properties == null) {
      return;
    }
    for (Iterator it = properties.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry entry = (Map.Entry) it.next();
      Element property = doc.createElement(PROPERTY);
      property.setAttribute("name", (String) entry.getKey());
      Object value = entry.getValue();
      if (value instanceof Integer) {
        property.setAttribute("type", "int");
        property.setAttribute("value", value.toString());
      } else if (value instanceof Date) {
        property.setAttribute("type", "date");
        property.setAttribute("value", String.valueOf(((Date) value).getTime()));
      } else {
        property.setAttribute("type", "string");
        property.setAttribute("value", String.valueOf(value));
      }
      element.appendChild(property);
    }
  }

  /**
   * Imports the properties, documents and subfolders of the folder element into the target, or
   * only checks them when write is false.
   */
  private static void importFolder(MetaStoreFolder target, Element element, File dir, boolean verbose, boolean write) throws IOException {
    for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (!(node instanceof Element)) {
        continue;
      }
      Element child = (Element) node;
      String name = child.getAttribute("name");
      if (PROPERTY.equals(child.getTagName())) {
        if (write) {
          importProperty(target, null, child);
        }
      } else if (DOCUMENT.equals(child.getTagName())) {
        byte[] data = null;
        if (child.hasAttribute("file")) {
          File file = new File(dir, child.getAttribute("file"));
          if (!file.isFile()) {
            throw new IOException("Missing contents of document " + name + ": " + file);
          }
          data = write ? readFile(file) : null;
        } else if (child.getTextContent().trim().length() > 0) {
          data = Base64.getMimeDecoder().decode(child.getTextContent().trim());
        }
        if (write) {
          MetaStoreDocument document = target.getDocument(name, true);
          if (data != null) {
            document.setContents(data);
          }
          if (child.getAttribute("type").length() > 0) {
            document.setType(child.getAttribute("type"));
          }
          for (Node p = child.getFirstChild(); p != null; p = p.getNextSibling()) {
            if (p instanceof Element && PROPERTY.equals(((Element) p).getTagName())) {
              importProperty(null, document, (Element) p);
            }
          }
        }
        if (verbose) {
          System.out.println((write ? "Imported document " : "Checked document ") + name);
        }
      } else if (FOLDER.equals(child.getTagName())) {
        if (verbose) {
          System.out.println((write ? "Importing folder " : "Checking folder ") + name);
        }
        importFolder(write ? target.getFolder(name, true) : null, child, dir, verbose, write);
      }
    }
  }

  private static void importProperty(MetaStoreFolder folder, MetaStoreDocument document, Element property) {
    String name = property.getAttribute("name");
    String type = property.getAttribute("type");
    String value = property.getAttribute("value");
    if ("int".equals(type)) {
      if (folder != null) folder.setIntegerProperty(name, Integer.parseInt(value));
      else document.setIntegerProperty(name, Integer.parseInt(value));
    } else if ("date".equals(type)) {
      if (folder != null) folder.setDateProperty(name, new Date(Long.parseLong(value)));
      else document.setDateProperty(name, new Date(Long.parseLong(value)));
    } else {
      if (folder != null) folder.setStringProperty(name, value);
      else document.setStringProperty(name, value);
    }
  }

  private static byte[] readFile(File file) throws IOException {
    InputStream in = new FileInputStream(file);
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    } finally {
      in.close();
    }
  }

  private static Document newDocument() throws IOException {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
  }

  private static Element parse(InputStream in) throws IOException, SAXException {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    } catch (ParserConfigurationException e) {
      throw new IOException("Cannot read the metastore map: " + e.getMessage());
    } finally {
      in.close();
    }
  }

  private static void write(Document doc, OutputStream out) throws IOException {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.transform(new DOMSource(doc), new StreamResult(out));
    } catch (Exception e) {
      throw new IOException("Cannot write the metastore map: " + e.getMessage());
    }
  }
}
