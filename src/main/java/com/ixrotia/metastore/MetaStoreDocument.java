package com.ixrotia.metastore;

import com.ixrotia.common.WebData;
import com.ixrotia.uid.UniquelyIdentifiable;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This interface represents a docunent (documents are where information is
 * stored) in the meta data store. It can be used to get and set the document
 * information. The form of the information can be text, binary, or an XML Node.
 * The core information that is allowed to be be set for a document includes
 * it's type (an arbitrary string such as text/xml), the actual bytes that
 * represent the document and a set of properties that can be manipulated using
 * the Map interface. If it is desired to be able to store multiple versions of
 * the same document, then a versioned store should be used. This interface can
 * be subclassed to provide additional meta information.
 */
public interface MetaStoreDocument extends UniquelyIdentifiable {
  /** Content type for text/xml . */
  public static final String MIME_TYPE_TEXT_XML = "text/xml";

  /** Content type for text/plain . */
  public static final String MIME_TYPE_TEXT_PLAIN = "text/plain";

  /** Content type for java content. */
  public static final String MIME_TYPE_JAVA = "java/";

  /** Content type for application-specific content. */
  public static final String MIME_TYPE_APPLICATION = "application/x-binary";

  /**
   * Returns the metastore where that owns this document.
   */
  public MetaStore getStore();

  /**
   * Returns the external name of the document.
   */
  public String getName();

  /**
   * Returns the title of the document.
   */
  public String getTitle();

  /**
   * Returns a short description of the document.
   */
  public String getAbstract();

  /**
   * Returns the folder that contains this document.
   */
  public MetaStoreFolder getFolder();

  /**
   * Returns the absolute path (folder names separated by '/') to the folder that
   * contains this document.
   */
  public String getPath();

  /**
   * Returns the document's type.
   */
  public String getType();

  /**
   * Returns a date representing when the document was created.
   */
  public Date getDateCreated();

  /**
   * Returns a date representing when the document was last modified.
   */
  public Date getDateModified();

  /**
   * Creates this document in the metastore. If a document with the same name
   * and path already exists then the old document will be overwritten.
   */
  public void create();

  /**
   * Saves any dynamic changes made to this document.
   * The document must be contained in a folder.
   */
  public void update();

  /**
   * Reloads this document, its properties and contents from the meta data store.
   */
  public void reload();

  /**
   * Reloads this document props, and all its content representations.
   * Previous contents are unloaded.
   */
  public void refresh();

  /**
   * Removes this object from the meta data store. If others reference this
   * object, then further actions will fail.
   */
  public void delete();

  /**
   * Saves the content of this object for later use. If the document already
   * exists in this store then the document is overwritten. The properties
   * are also saved to the store.
   */
  public void storeContents();

  /**
   * Loads the contents of this object for use.
   */
  public void loadContents();

  /**
   * Unloads the contents of this object from memory.
   */
  public void unloadContents();


  /**
   * Removes the contents of this object from the meta data store. If others
   * reference these contents, then further actions will fail.
   */
  public void deleteContents();

  /**
   * Asks the MetaStore to cache this object if possible. Implement this in a way
   * that is most appropriate for your MetaStore. This pin will be in service
   * until uncache() is called.
   */
  public void cache();
  /**
   * Cache a document for a set time. Calling other versions of cache() will
   * override this setting.
   */
  public void cache(int sec);


  /**
   * Removes this object from the cache.
   */
  public void uncache();

  /**
   * Sets the value getType() returns. The MIME_TYPE_ constants above are the values this interface
   * defines, though the class comment allows any string, such as text/xml.
   */
  public void setType(String type);

  /**
   * Sets the contents from an XML node, one of the content forms this interface lists. As with
   * every setContents overload, saving the contents to the store is the job of storeContents().
   */
  public void setContents(Node newContents);

  /**
   * Sets the contents from text. getText() is the matching reader.
   */
  public void setContents(String newContents);

  /**
   * Sets the contents from an arbitrary object, read back with getObject(). Overloads are chosen
   * at compile time, so a value whose static type is Object comes here even when it is a String or
   * Node at run time.
   */
  public void setContents(Object newContents);

  /**
   * Sets the contents from raw bytes. getData() and getBinaryStream() read binary contents back.
   */
  public void setContents(byte[] newContents);

  /**
   * len is an int, so a length above Integer.MAX_VALUE (2147483647) bytes cannot be given here,
   * although getSize() reports a long.
   */
  public void setContents(InputStream ins, int len);

  /**
   * Unlike setContents(URL), this overload also takes a long named Modified and returns a boolean.
   * The implementing store defines what both mean.
   */
  public boolean setContents(URL url, long Modified);

  /**
   * Sets the contents from a URL, with no time value and no result.
   */
  public void setContents(URL url);

  /**
   * Absolute counterpart of setContents(URL, long), with the same parameters and the same boolean
   * result. Keep the two signatures in step.
   */
  public boolean setAbsoluteContents(URL url, long Modified);

  /**
   * Absolute counterpart of setContents(URL).
   */
  public void setAbsoluteContents(URL url);

  /**
   * Documents can optionally expire at a certain time. The document contents will
   * still be saved and loadable, but this interface will recognize the document
   * as having expired. This allows documents to still be found in the store,
   * but also flagged as expired. After a document expires it will remain
   * expired. Updating a document after it has expired
   * will have no affect on its expiration.
   */
  public void setExpiration(int field);

  /**
   * If the document expires at a specific time, then this method will return a
   * seconde representation of the expiration time.
   */
  public int getExpiration();

  /** Retrieve the binary contents of this document. */
  public java.io.InputStream getBinaryStream();

  /** Retrieve the XML Document representation of this document. */
  public Document getDocument();

  /** Gets the DocumentElement of getDocument() --- same as getDocument().getDocumentElement(). */
  public Element getElement();

  /** Retrieve the string contents of this document. */
  public String getText();

  /**
   * Retrieve the binary contents of this document.
   */
  public byte[] getData();

  /** Retrieve the contents of this document as an object. */
  public Object getObject();

  /** Return the content of the document as a WebData object. */
  public WebData getWebData();

  /** Return the byte length if the content representation for this document. */
  public long getSize();

  /**
   * If this document has an expiration time
   * then this will tell you if it has expired or not.
   */
  public boolean expired();

  /**
   * Gets a XML node containing the properties and content of this document
   * optionally making this document an EXTERNAL_ENTITY within the returned
   * node namespace.
   *
   * @param doc the document instance that should be used as a factory for creating nodes.
   * @param includeContents if true, the content of this document will be
   * included in the returned XML node.
   * @param includeProperties if true, the propertis of this document will be
   * included in the returned XML node.
   * @param includePath if true, the path of this document will be
   * included in the returned XML node.
   * @param systemID if not null, this document will be treated as an
   * EXTERNAL_ENTITY.
   * @return Element The tree.
   */
  public Element getNode(
      Document doc,
      boolean includeContents,
      boolean includeProperties,
      boolean includePath,
      String systemID);

  /**
   * Removes all properties.
   */
  public void clearProperties();

  /**
   * Returns an array of all property names that have been assigned values.
   */
  public String[] getProperties();

  /**
   * Returns a Hashtable containing the properties and their values.
   */
  public Hashtable getPropertiesHash();

  /**
   * Removes a property.
   */
  public void deleteProperty(String name);

  /**
   * Sets a property to a string value.
   */
  public void setProperty(String name, String value);

  /**
   * Gets the value associataed with a property.
   */
  public String getProperty(String name);

  /**
   * Retrieves the value associated to a property name. If the property value
   * is not set, the defaultValue is saved as the property value and
   * returned.
   */
  public String getProperty(String name, String defaultValue);

  /**
   * Gets the value associated with a property and converts it to a String.
   */
  public String getStringProperty(String name);

  /**
   * Sets the value of a property with a string.
   */
  public void setStringProperty(String name, String value);

  /** Gets the value of a property and converts it to an int. */
  public int getIntProperty(String name);

  /** Sets the value of a property with an int. */
  public void setIntProperty(String name, int value);

  /** Gets the value of a property and converts it to an Integer. */
  public Integer getIntegerProperty(String name);

  /** Sets the value of a property with an Integer. */
  public void setIntegerProperty(String name, int value);

  /** Gets the value of a property and converts it to a Date. */
  public Date getDateProperty(String name);

  /** Sets the value of a property with a Date. */
  public void setDateProperty(String name, Date value);

  /**
   * Copies the contents properties of this object to the destination object.
   */
  public void copyInto(MetaStoreDocument dest);

}
