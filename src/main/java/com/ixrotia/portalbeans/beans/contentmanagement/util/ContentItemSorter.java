/*
 * Sorts the folders and documents of a content repository into a TreeSet whose order comes from a
 * comparator chosen by a sort property string. getInstance maps the property to an anonymous
 * ContentItemComparator subclass that supplies only the document-to-document comparison. The
 * shared compare method always places folders against documents by direction alone, and orders
 * folders by collated name. For two documents it asks the subclass first, then falls back to a
 * lowercase name comparison. Because TreeSet drops any element that compares as 0 to one already
 * present, every tie-break step decides how many items the returned set keeps.
 */
package com.ixrotia.portalbeans.beans.contentmanagement.util;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentItem;
import com.ixrotia.contentmanagement.Document;
import com.ixrotia.contentmanagement.Folder;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.text.Collator;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A helper class for sorting (sub-)folders and documents.
 *
 */
public class ContentItemSorter {

    /**
     * These keys are matched case-insensitively in getInstance; "name", null and any unmatched
     * string all fall through to the default name comparator, since no branch tests
     * SORT_PROPERTY_NAME.
     */
    public static final String SORT_PROPERTY_NAME = "name";
    public static final String SORT_PROPERTY_SIZE = "size";
    public static final String SORT_PROPERTY_TYPE = "type";
    public static final String SORT_PROPERTY_MODIFIED = "modified";
    public static final String SORT_PROPERTY_STAGE = "stage";
    public static final String SORT_PROPERTY_PROPERTIES = "properties";
    public static final String SORT_PROPERTY_EDITABLE = "editable";
    public static final String SORT_PROPERTY_DELETABLE = "deletable";
    public static final String SORT_PROPERTY_PUBLISHED = "published";
    public static final String SORT_PROPERTY_AUTHOR = "author";
    public static final String SORT_PROPERTY_SOURCE = "source";
    public static final String SORT_PROPERTY_TITLE = "title";
    public static final String SORT_PROPERTY_TITLE_OR_NAME = "title_or_name";
    public static final String SORT_PROPERTY_CREATED = "created";

    /**
     * Filled on first use by the LOG initializer through classForName and reused afterwards, so
     * the class lookup runs once per class load.
     */
    static Class contentItemSorterClass;

    // logging
    static LogWrapper LOG = new LogWrapper((contentItemSorterClass == null) ? (contentItemSorterClass=classForName("com.ixrotia.portalbeans.beans.contentmanagement.util.ContentItemSorter")) : contentItemSorterClass, "com.ixrotia.portalbeans.beans.contentmanagement.util");
    
    /**
     * Returns a sorted set of subfolders and documents in a given parent folder.
     *
     * @param folder the parent folder
     * @param sortProperty the property to sort on
     * @param ascending true for ascending order; false for descending order
     * @return the sorted folders and documents
     */
    public static SortedSet getSortedContentItems(Folder folder, String sortProperty, boolean ascending) {
        // The comparator fixes each element's position as it is added, so subfolders and documents
        // end up interleaved by sort order rather than by insertion order; an item comparing 0 to
        // one already in the set is not added.
        SortedSet subfolders = new TreeSet(ContentItemComparator.getInstance(sortProperty, ascending));
        // Subfolders are looked up one at a time by name so that a single unavailable folder only
        // loses that folder: the ContentException is logged and the loop continues with the next
        // name.
        for (Iterator i = folder.getSubFolderNames().iterator(); i.hasNext(); ) {
            String subfolderName = (String) i.next();
            try {
                subfolders.add(folder.getSubFolder(subfolderName));
            } catch (ContentException e) {
                // The logged path is the parent's full path with the subfolder name appended
                // directly, with no separator added here.
                LOG.error("ContentItemSorter.getSortedContentItems(): Folder not available: " + folder.getFullPath() + subfolderName,e);
            }
        }
        // Documents are added after the folders, but where they land is decided by
        // compareFolderDocument and compareDocuments, not by this order.
        for (Iterator i = folder.getAllDocuments().iterator(); i.hasNext(); ) {
            subfolders.add(i.next());
        }
        return subfolders;
    }
    
    /**
     * Returns a sorted set of ContentItems.
     *
     * @param contentItems the content items to sort
     * @param sortProperty the property to sort on
     * @param ascending true for ascending order; false for descending order
     * @return the sorted ContentItems
     */
    public static SortedSet getSortedContentItems(Collection contentItems, String sortProperty, boolean ascending) {
        // Same ordering rules as the folder variant; an empty collection yields an empty set.
        SortedSet sortedContentItems = new TreeSet(ContentItemComparator.getInstance(sortProperty, ascending));
        // addAll places each element through compare, which throws ClassCastException when an
        // element is not a ContentItem, and any element tying with an earlier one is dropped.
        sortedContentItems.addAll(contentItems);
        return sortedContentItems;
    }

    /**
     * Abstract base class for the various sort property-specific subclasses.
     */
    public static abstract class ContentItemComparator implements Comparator {

        private String _property;
        /**
         * Read by compareFolders, compareFolderDocument and compareDocuments, which each apply the
         * direction once to their own result.
         */
        private boolean _ascending;
        /**
         * Created from the default locale when the comparator is built, so later locale changes do
         * not affect an existing instance; compareStrings routes every collated comparison through
         * it.
         */
        Collator _collator;

        /**
         * Only reachable through the anonymous subclasses in getInstance, each of which supplies
         * compareDocumentProperty.
         */
        protected ContentItemComparator(String property, boolean ascending) {
            _property = property;
            _ascending = ascending;
            _collator = Collator.getInstance();
        }

        /**
         * Returns the Comparator that matches the sort property.
         */
        public static ContentItemComparator getInstance(String property, boolean ascending) {
            // Every call builds a fresh comparator with its own Collator; the first matching
            // branch wins and the final else guarantees a non-null result.
            ContentItemComparator comparator = null;
            if (SORT_PROPERTY_SIZE.equalsIgnoreCase(property)) {
                comparator = new ContentItemComparator(property, ascending) {
                    protected int compareDocumentProperty(Document document1, Document document2) {
                        // Sizes are compared by subtraction: 300 and 120 give 180, so the 120-byte
                        // document comes first in ascending order; equal sizes give 0 and move on
                        // to the collated name.
                        int result = document1.getSize() - document2.getSize();
                        if (result == 0) {
                            result = compareDocumentNameProperty(document1, document2);
                        }
                        return result;
                    }
                };
            } else if (SORT_PROPERTY_TYPE.equalsIgnoreCase(property)) {
                comparator = new ContentItemComparator(property, ascending) {
                    protected int compareDocumentProperty(Document document1, Document document2) {
                        int result = 0;
                        // Documents with a non-empty MIME type sort before those without; two
                        // empty types give 0 and the name decides.
                        if (!StringUtils.isEmpty(document1.getMimeType())) {
                            if (!StringUtils.isEmpty(document2.getMimeType())) {
                                // attempt to remove any parameters from the MIME type
                                String mimeType1 = document1.getMimeType();
                                String mimeType2 = document2.getMimeType();
                                // Parameters after the first semicolon are cut off, so "text/html;
                                // charset=UTF-8" becomes "text/html", ties with a plain
                                // "text/html" and is then ordered by name.
                                if (mimeType1.indexOf(";") != -1) {
                                    mimeType1 = mimeType1.substring(0, mimeType1.indexOf(";"));
                                }
                                if (mimeType2.indexOf(";") != -1) {
                                    mimeType2 = mimeType2.substring(0, mimeType2.indexOf(";"));
                                }
                                result = compareStrings(mimeType1, mimeType2);
                            } else {
                                result = -1;
                            }
                        } else if (!StringUtils.isEmpty(document2.getMimeType())) {
                            result = 1;
                        }
                        if (result == 0) {
                            result = compareDocumentNameProperty(document1, document2);
                        }
                        return result;
                    }
                };
            } else if (SORT_PROPERTY_PROPERTIES.equalsIgnoreCase(property)) {
                comparator = new ContentItemComparator(property, ascending) {
                    protected int compareDocumentProperty(Document document1, Document document2) {
                        int result = 0;
                        // Documents that support attribution come first (-1 when only the first
                        // does, 1 when only the second does); equal support falls through to the
                        // name.
                        if (document1.supportsAttribution()) {
                            if (!document2.supportsAttribution()) {
                                result = -1;
                            }
                        } else if (document2.supportsAttribution()) {
                            result = 1;
                        }
                        if (result == 0) {
                            result = compareDocumentNameProperty(document1, document2);
                        }
                        return result;
                    }
                };
            } else if (SORT_PROPERTY_MODIFIED.equalsIgnoreCase(property)) {
                comparator = new ContentItemComparator(property, ascending) {

					protected int compareDocumentProperty(final Document document1, final Document document2) {
						// No name tie-break here: equal dates return 0 and compareDocuments then
						// applies its lowercase name fallback.
						return document1.getDateModified().compareTo(document2.getDateModified());
					}
				};
            } else if (SORT_PROPERTY_STAGE.equalsIgnoreCase(property)) {
                comparator = new ContentItemComparator(property, ascending) {
                    protected int compareDocumentProperty(Document document1, Document document2) {
                        int result = 0;
                        try {
                            // A document counts as having a stage only when workflow control is
                            // supported and both the stage and its name are non-null; such
                            // documents sort before the rest, and two staged documents compare
                            // their stage names with the collator.
                            if (document1.supportsWorkflowControl() && document1.getWorkflowStage() != null && document1.getWorkflowStage().getName() != null) {
                                if (document2.supportsWorkflowControl() && document2.getWorkflowStage() != null && document2.getWorkflowStage().getName() != null) {
                                    result = compareStrings(document1.getWorkflowStage().getName(), document2.getWorkflowStage().getName());
                                } else {
                                    result = -1;
                                }
                            } else if (document2.supportsWorkflowControl() && document2.getWorkflowStage() != null && document2.getWorkflowStage().getName() != null) {
                                result = 1;
                            }
                        } catch (ContentException e) {}
                        if (result == 0) {
                            result = compareDocumentNameProperty(document1, document2);
                        }
                        return result;
                    }
                };
            } else if (SORT_PROPERTY_EDITABLE.equalsIgnoreCase(property)) {
                comparator = new ContentItemComparator(property, ascending) {
                    protected int compareDocumentProperty(Document document1, Document document2) {
                        int result = 0;
                        // Editable documents sort before non-editable ones; when both or neither
                        // are editable the name decides.
                        if (document1.canEditContent()) {
                            if (!document2.canEditContent()) {
                                result = -1;
                            }
                        } else {
                            if (document2.canEditContent()) {
                                result = 1;
                            }
                        }
                        if (result == 0) {
                            result = compareDocumentNameProperty(document1, document2);
                        }
                        return result;
                    }
                };
            } else if (SORT_PROPERTY_DELETABLE.equalsIgnoreCase(property)) {
                comparator = new ContentItemComparator(property, ascending) {
                    protected int compareDocumentProperty(Document document1, Document document2) {
                        int result = 0;
                        // Deletable documents sort before non-deletable ones; equal permission
                        // falls back to the name.
                        if (document1.canDelete()) {
                            if (!document2.canDelete()) {
                                result = -1;
                            }
                        } else {
                            if (document2.canDelete()) {
                                result = 1;
                            }
                        }
                        if (result == 0) {
                            result = compareDocumentNameProperty(document1, document2);
                        }
                        return result;
                    }
                };
            } else if (SORT_PROPERTY_PUBLISHED.equalsIgnoreCase(property)) {
                comparator = new ContentItemComparator(property, ascending) {
                    protected int compareDocumentProperty(Document document1, Document document2) {
                        int result = 0;
                        try {
                            // Documents with a publication date sort first and earlier dates
                            // before later ones; if a ContentException is thrown, result stays 0
                            // and the name decides.
                            if (document1.supportsAttribution() && document1.getPublicationDate() != null) {
                                if (document2.supportsAttribution() && document2.getPublicationDate() != null) {
                                    result = document1.getPublicationDate().compareTo(document2.getPublicationDate());
                                } else {
                                    result = -1;
                                }
                            } else if (document2.supportsAttribution() && document2.getPublicationDate() != null) {
                                result = 1;
                            }
                        } catch (ContentException e) {}
                        if (result == 0) {
                            result = compareDocumentNameProperty(document1, document2);
                        }
                        return result;
                    }
                };
            } else if (SORT_PROPERTY_AUTHOR.equalsIgnoreCase(property)) {
                comparator = new ContentItemComparator(property, ascending) {
                    protected int compareDocumentProperty(Document document1, Document document2) {
                        int result = 0;
                        try {
                            // Documents with an author sort before those without, authors are
                            // compared with the collator, and a ContentException leaves result at
                            // 0 so the name decides.
                            if (document1.supportsAttribution() && document1.getAuthor() != null) {
                                if (document2.supportsAttribution() && document2.getAuthor() != null) {
                                    result = compareStrings(document1.getAuthor(), document2.getAuthor());
                                } else {
                                    result = -1;
                                }
                            } else if (document2.supportsAttribution() && document2.getAuthor() != null) {
                                result = 1;
                            }
                        } catch (ContentException e) {}
                        if (result == 0) {
                            result = compareDocumentNameProperty(document1, document2);
                        }
                        return result;
                    }
                };
            } else if (SORT_PROPERTY_SOURCE.equalsIgnoreCase(property)) {
                comparator = new ContentItemComparator(property, ascending) {
                    protected int compareDocumentProperty(Document document1, Document document2) {
                        int result = 0;
                        try {
                            // Same pattern as author, using the source name: present values first,
                            // collated order between them, name on a tie or exception.
                            if (document1.supportsAttribution() && document1.getSourceName() != null) {
                                if (document2.supportsAttribution() && document2.getSourceName() != null) {
                                    result = compareStrings(document1.getSourceName(), document2.getSourceName());
                                } else {
                                    result = -1;
                                }
                            } else if (document2.supportsAttribution() && document2.getSourceName() != null) {
                                result = 1;
                            }
                        } catch (ContentException e) {}
                        if (result == 0) {
                            result = compareDocumentNameProperty(document1, document2);
                        }
                        return result;
                    }
                };
            } else if (SORT_PROPERTY_TITLE.equalsIgnoreCase(property)) {
                comparator = new ContentItemComparator(property, ascending) {
                    protected int compareDocumentProperty(Document document1, Document document2) {
                        int result = 0;
                        try {
                            // Same pattern using the title; an empty but non-null title still
                            // counts as present here, unlike in title_or_name.
                            if (document1.supportsAttribution() && document1.getTitle() != null) {
                                if (document2.supportsAttribution() && document2.getTitle() != null) {
                                    result = compareStrings(document1.getTitle(), document2.getTitle());
                                } else {
                                    result = -1;
                                }
                            } else if (document2.supportsAttribution() && document2.getTitle() != null) {
                                result = 1;
                            }
                        } catch (ContentException e) {}
                        if (result == 0) {
                            result = compareDocumentNameProperty(document1, document2);
                        }
                        return result;
                    }
                };
            } else if(SORT_PROPERTY_TITLE_OR_NAME.equalsIgnoreCase(property)) {
            	comparator = new ContentItemComparator(property, ascending){
            		protected int compareDocumentProperty(Document document1, Document document2){
            			// Each side uses its title when attribution is supported and the title is
            			// non-empty, otherwise its name; for example a document titled "Budget" is
            			// compared with an untitled "agenda.txt" by the strings "Budget" and
            			// "agenda.txt".
            			String title1 = null, title2 = null;
            			try{
            				if(document1.supportsAttribution()){
            					title1 = document1.getTitle();
            					if(StringUtils.isEmpty(title1)) title1 = null;
            				}
            				if(title1 == null) title1 = document1.getName();
            				if(document2.supportsAttribution()){
            					title2 = document2.getTitle();
            					if(StringUtils.isEmpty(title2)) title2 = null;
            				}
            				if(title2 == null) title2 = document2.getName(); 
            			} catch(ContentException e){};
            			// If a ContentException interrupted the block above, any title still null
            			// is filled with the document name here, so the collator always receives
            			// two values when names are non-null.
            			if(title1 == null) title1 = document1.getName();
            			if(title2 == null) title2 = document2.getName();
            			return compareStrings(title1, title2);
            		}
            	};
            } else if (SORT_PROPERTY_CREATED.equalsIgnoreCase(property)) {
                // Same pattern as published, using the creation date: dated documents first, older
                // before newer, name on a tie or exception.
                comparator = new ContentItemComparator(property, ascending) {
                    protected int compareDocumentProperty(Document document1, Document document2) {
                        int result = 0;
                        try {
                            if (document1.supportsAttribution() && document1.getDateCreated() != null) {
                                if (document2.supportsAttribution() && document2.getDateCreated() != null) {
                                    result = document1.getDateCreated().compareTo(document2.getDateCreated());
                                } else {
                                    result = -1;
                                }
                            } else if (document2.supportsAttribution() && document2.getDateCreated() != null) {
                                result = 1;
                            }
                        } catch (ContentException e) {}
                        if (result == 0) {
                            result = compareDocumentNameProperty(document1, document2);
                        }
                        return result;
                    }
                };
            } else {
                // default to name
                comparator = new ContentItemComparator(property, ascending) {
                    // Default comparator: documents are ordered only by their collated names, with
                    // null names last in ascending order.
                    protected int compareDocumentProperty(Document document1, Document document2) {
                        return compareDocumentNameProperty(document1, document2);
                    }
                };
            }
            return comparator;
        }
        
        /**
         * Compares two content items for order.  Returns a negative integer, zero, or a positive integer as the first item is less than, equal to, or greater than the second one.
         *
         * @param item1 the first ContentItem to be compared.
         * @param item2 the second ContentItem to be compared.
         * @return a negative integer, zero, or a positive integer as the first item is less than, equal to, or greater than the second one.
         */
        public int compare(Object item1, Object item2) {
            // Dispatches on the runtime types: two folders, two documents, or a mixed pair; a
            // ContentItem that is neither a Folder nor a Document reaches a cast below that throws
            // ClassCastException.
            if (item1 instanceof ContentItem && item2 instanceof ContentItem) {
                if (item1 instanceof Folder && item2 instanceof Folder) {
                    return compareFolders((Folder) item1, (Folder) item2);
                } else if (item1 instanceof Document && item2 instanceof Document) {
                    return compareDocuments((Document) item1, (Document) item2);
                } else {
                    if (item1 instanceof Folder) {
                        return compareFolderDocument((Folder) item1, (Document) item2);
                    } else {
                        // Negating keeps the order antisymmetric: in ascending order
                        // compare(folder, doc) is -1 and compare(doc, folder) is -(-1) = 1, so the
                        // folder still comes first.
                        return -compareFolderDocument((Folder) item2, (Document) item1);
                    }
                }
            } else {
                // Propagates out of TreeSet.add or addAll, so a bad element stops the whole sort.
                throw new ClassCastException("Objects to be compared must be of type ContentItem.");
            }
        }
        
        /**
         * Compares the two folders by name.
         *
         * @param folder1 the first folder
         * @param folder2 the second folder
         * @return a negative, zero, or positive value if the first parameter is less than, equal to, or greater than the second parameter
         */
        private int compareFolders(Folder folder1, Folder folder2) {
            // Folders are ordered by collated name whatever the sort property; two folders whose
            // names collate as equal compare 0 and only one is kept in the set.
            int result = compareStrings(folder1.getName(), folder2.getName());
            // Descending order simply flips the sign, for example 3 becomes -3.
            return _ascending ? result : -result;
        }
        
        /**
         * Compares a folder with a document.
         *
         * @param folder the folder to compare
         * @param document the document to compare
         * @return a negative, zero, or positive value if the first parameter is less than, equal to, or greater than the second parameter
         */
        private int compareFolderDocument(Folder folder, Document document) {
            // folders come before documents in ascending order, after them in descending order
            return _ascending ? -1 : 1;
        }
        
        /**
         * Compares two documents based on a given property.
         *
         * @param document1 the first document to compare
         * @param document2 the second document to compare
         * @return a negative, zero, or positive value if the first parameter is less than, equal to, or greater than the second parameter
         */
        protected int compareDocuments(Document document1, Document document2) {
            // The property comparison runs first in the document's natural direction; the
            // direction is applied only once at the end, so subclasses never handle it themselves.
            int result = compareDocumentProperty(document1, document2);
            // Only reached when the property and any collated name tie-break both give 0; the
            // fallback uses plain String.compareTo on lowercased names, code-unit order rather
            // than collator rules, and a 0 here makes TreeSet treat the two documents as
            // duplicates.
            if (result == 0) {
                // fall back to sorting by name
                result = document1.getName().toLowerCase().compareTo(document2.getName().toLowerCase());
            }
            // Negating the combined result reverses both the property order and the name fallback,
            // for example a property result of 5 becomes -5 in descending order.
            return _ascending ? result : -result;
        }
        
        /**
         * Compares two strings using the collator of the default locale.
         *
         * @param string1 the first string
         * @param string2 the second string
         * @return a negative, zero, or positive value if the first parameter is less than, equal to, or greater than the second parameter
         */
        protected int compareStrings(String string1, String string2) {
            // Uses the locale rules captured when this comparator was created, so string order can
            // differ from String.compareTo, for example in how accented letters are placed.
            return _collator.compare(string1, string2);
        }
        
        /**
         * Null-tolerant name comparison used as the tie-break by most property comparators: named
         * documents sort before unnamed ones, and two null names compare as 0.
         */
        protected int compareDocumentNameProperty(Document document1, Document document2) {
            if (document1.getName() != null) {
                if (document2.getName() != null) {
                    return compareStrings(document1.getName(), document2.getName());
                } else {
                    return -1;
                }
            } else if (document2.getName() != null) {
                return 1;
            }
            return 0;
        }
        
        /**
         * Compares the two documents based on the specific sort property.
         *
         * @return a negative, zero, or positive value if the first parameter is less than, equal to, or greater than the second parameter
         */
        protected abstract int compareDocumentProperty(Document document1, Document document2);
        
    }

    // Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
    static Class classForName(String className) {
        // Called from the LOG field initializer to obtain this class's Class object.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error so the call can sit inside a static field
            // initializer, where checked exceptions cannot be thrown.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    

}
