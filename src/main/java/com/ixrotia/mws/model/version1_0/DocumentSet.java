package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.IndexedIdBeanSet;

import java.io.Serializable;

/**
 * Represents a set of one or more <CODE>Document</CODE> objects.
 */
public class DocumentSet implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The contained documents. */
	private IndexedIdBeanSet documents;

	/**
	 * Creates a new instance.
	 */
	public DocumentSet() {

		super();
		// The element class is loaded by name once and cached in the static field for later
		// instances.
		documents = new IndexedIdBeanSet(((documentClass == null)
			? (documentClass = loadClass("com.ixrotia.mws.model.version1_0.Document"))
			: documentClass));
	}

	/**
	 * Gets the documents.
	 * @return an array containing all of the documents
	 */
	public Document[] getDocuments() {
		return (Document[])documents.get();
	}
	/**
	 * Sets the documents.
	 * @param documents an array that contains documents to add
	 */
	public void setDocuments(Document[] documents) {
		this.documents.set(documents);
	}

	/**
	 * Adds an document.
	 * @param document the document to add
	 */
	public void addDocument(Document document) {
		documents.add(document);
	}
	
	/**
	 * Removes an document.
	 * @param name the name of the document to remove
	 */
	public void removeDocument(String name) {
		// Takes the document name, which matches Document.objectID, not a Document object.
		documents.remove(name);
	}
	
	/**
	 * Gets the named document.
	 * @param name the document to select
	 * @return the located document, or <CODE>null</CODE> if no matching document was selected 
	 */
	public Document getDocument(String name) {
		return (Document)documents.get(name);
	}

	static Class documentClass; 

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the constructor
     * needs no throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
