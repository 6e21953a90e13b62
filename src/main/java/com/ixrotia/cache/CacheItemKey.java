/*
 * Composite cache key built from a user number, a bean number, locale, view, domain and
 * document-type strings, plus an arbitrary specialist object. Keys are filled through the
 * constructor or setters, then used for hashing, equality and ordering. hashCode sums the field
 * hashes on its first call and keeps the result in the instance. equals and compareTo treat a null
 * field as matching only another null, and compareTo sorts nulls first.
 */
package com.ixrotia.cache;

import java.io.Serializable;

public class CacheItemKey implements Serializable, Cloneable, Comparable {

  private static final long serialVersionUID = 1L;
  /**
   * -1 marks an unset user or bean number; it is hashed and compared like any other int.
   */
  public static final int USER_UNDEFINED = -1;
  public static final int BEAN_UNDEFINED = -1;
  /**
   * Every string and specialist marker is null, so an unset field is hashed as 0 and compared as
   * null.
   */
  public static final String VIEW_UNDEFINED = null;
  public static final String LOCALE_UNDEFINED = null;
  public static final String DOCUMENT_TYPE_UNDEFINED = null;
  public static final String DOMAIN_UNDEFINED = null;
  public static final String SPECALIST_KEY_NONE = null;    
  
  private Object specialistKey = SPECALIST_KEY_NONE;
  private String domainID = DOMAIN_UNDEFINED;
  private String viewID = VIEW_UNDEFINED;
  private String locale = LOCALE_UNDEFINED;
  private String documentType = DOCUMENT_TYPE_UNDEFINED;
  private int userID = USER_UNDEFINED;
  private int beanID = BEAN_UNDEFINED;
  /**
   * Set true by the first hashCode call and never cleared in this class, so setter calls after
   * that leave the cached hash unchanged.
   */
  private boolean gotHashcode = false;
  private int hashCode; //cache the hashcode;

  public CacheItemKey(int userID, int beanID, String locale, String viewID, String domainID, String documentType, Object specialistKey) {
    this.userID = userID;
    this.beanID = beanID;
    this.locale = locale;
    this.viewID = viewID;
    this.domainID = domainID;
    this.documentType = documentType;
    this.specialistKey = specialistKey;
  }  

  /**
   * @return Object
   */
  public Object getSpecialistKey() {
    return specialistKey;
  }

  /**
   * @param specialistKey
   */
  public void setSpecialistKey(Object specialistKey) {
    this.specialistKey = specialistKey;
  }

  /**
   * @return String
   */
  public String getDomainID() {
    return domainID;
  }

  /**
   * @param domainID
   */
  public void setDomainID(String domainID) {
    this.domainID = domainID;
  }
  
  /**
   * @return String
   */
  public String getViewID() {
    return viewID;
  }

  /**
   * @return String
   */
  public String getLocale() {
    return locale;
  }

  /**
   * @return String
   */
  public String getDocumentType() {
    return documentType;
  }

  /**
   * @return int
   */
  public int getUserID() {
    return userID;
  }

  /**
   * @return int
   */
  public int getBeanID() {
    return beanID;
  }

  /**
   * @param viewID
   */
  public void setViewID(String viewID) {
    this.viewID = viewID;
  }

  /**
   * @param locale
   */
  public void setLocale(String locale) {
    this.locale = locale;
  }

  /**
   * @param documentType
   */
  public void setDocumentType(String documentType) {
    this.documentType = documentType;
  }

  /**
   * @param userID
   */
  public void setUserID(int userID) {
    this.userID = userID;
  }

  /**
   * @param beanID
   */
  public void setBeanID(int beanID) {
    this.beanID = beanID;
  }

  /**
   * Goes through the constructor, so the copy starts with gotHashcode false and recomputes its
   * hash; the strings and the specialist object are shared references, not duplicated.
   */
  public Object clone() {
    return new CacheItemKey(userID, beanID, locale, viewID, domainID, documentType, specialistKey);
  }
  
  /**
   * Hash code is computed once and cached locally
   */
  public int hashCode() {
    if (!gotHashcode) {
      int localHashCode = 0;
      
      // Parts are added with int wrap-around; e.g. beanID 3 and userID 4 with all other fields
      // null give 7, and beanID 4 with userID 3 also gives 7, which equals still tells apart.
      localHashCode += beanID;
      localHashCode += userID;
      localHashCode += (locale != null) ? locale.hashCode() : 0;
      localHashCode += (viewID != null) ? viewID.hashCode() : 0;
      localHashCode += (domainID != null) ? domainID.hashCode() : 0;
      localHashCode += (documentType != null) ? documentType.hashCode() : 0;
      
      if (specialistKey != null) {
      	// Number, String and HashcodeSafe values use their own hashCode; any other object is
      	// hashed by its toString text.
      	if ((specialistKey instanceof Number) || (specialistKey instanceof String) ||
      	    (specialistKey instanceof HashcodeSafe)) {
          localHashCode += specialistKey.hashCode();  
      	} else {
      	  // Since hashcode can potentially vary from instance to instance this is no longer hashcode safe
      	  localHashCode += specialistKey.toString().hashCode();
      	}
      }
      
      this.hashCode = localHashCode;
      gotHashcode = true;
    }
    
    return this.hashCode;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object o) {
	// Checks identity and null first, then the two ints, then each nullable field: two nulls or
	// the same reference match, otherwise the field must be non-null and equal.
	if (this == o) {
	  return true;
	} else if (o == null) {
	  return false;
	} else if (o instanceof CacheItemKey) {
      CacheItemKey key = (CacheItemKey) o;
      if (beanID != key.beanID) {
        return false;
      }

      if (userID != key.userID) {
        return false;
      }

      // E.g. locale null and key.locale "en": the references differ and locale is null, so the
      // keys are unequal.
      if ((locale != key.locale) && ((locale == null) || (!locale.equals(key.locale)))) {
        return false;
      }

      if ((viewID != key.viewID) && ((viewID == null) || (!viewID.equals(key.viewID)))) {
        return false;
      }

      if ((domainID != key.domainID) && ((domainID == null) || (!domainID.equals(key.domainID)))) {
        return false;
      }

      if ((documentType != key.documentType) && ((documentType == null) || (!documentType.equals(key.documentType)))) {
        return false;
      }

      if ((specialistKey != key.specialistKey) && ((specialistKey == null) || (!specialistKey.equals(key.specialistKey)))) {
        return false;
      }
      
      return true;
	}
	
	return false;
  }
  
  /**
   * Ordering key is bean, user, locale, document type, view, domain, then specialist; a
   * non-CacheItemKey argument throws ClassCastException at the cast, and a null argument throws
   * NullPointerException at key.beanID.
   */
  public int compareTo(Object o) {
    CacheItemKey key = (CacheItemKey) o;
    if (beanID < key.beanID) {
      return -1;
    }
    if (beanID > key.beanID) {
      return 1;
    }

    if (userID < key.userID) {
      return -1;
    }
    if (userID > key.userID) {
      return 1;
    }

    // A null field sorts before any string; e.g. null locale against "en" returns -1.
    if (locale != key.locale) {
      if (locale == null) {
        return -1;
      }
      if (key.locale == null) {
        return 1;
      }
      
      int temp = locale.compareTo(key.locale);
      if (temp != 0) {
        return temp;
      }
    }

    if (documentType != key.documentType) {
      if (documentType == null) {
        return -1;
      }
      if (key.documentType == null) {
        return 1;
      }
      
      int temp = documentType.compareTo(key.documentType);
      if (temp != 0) {
        return temp;
      }
    }

    if (viewID != key.viewID) {
      if (viewID == null) {
        return -1;
      }
      if (key.viewID == null) {
        return 1;
      }
      
      int temp = viewID.compareTo(key.viewID);
      if (temp != 0) {
        return temp;
      }
    }

    if (domainID != key.domainID) {
      if (domainID == null) {
        return -1;
      }
      if (key.domainID == null) {
        return 1;
      }
      
      int temp = domainID.compareTo(key.domainID);
      if (temp != 0) {
        return temp;
      }
    }
    
    // Specialists are compared by reference first, so the same object, or two nulls, gives 0.
    if (specialistKey == key.specialistKey) {
      return 0;
    } else if (specialistKey == null) {
      return -1;
    } else if (key.specialistKey == null) {
      return 1;
    }
    
    if (specialistKey instanceof Comparable) {
      // The other specialist is cast to Comparable as well, so it throws ClassCastException if it
      // is not Comparable.
      return ((Comparable)specialistKey).compareTo((Comparable)key.specialistKey);
    }
    
    // HashcodeSafe objects that are not Comparable order by hash value; equal hashes fall through
    // to the text comparison below.
    if (specialistKey instanceof HashcodeSafe) {
      int hc1 = specialistKey.hashCode();
      int hc2 = key.specialistKey.hashCode();
      if (hc1 != hc2) {
        return (hc1 < hc2) ? -1 : 1;
      }
    }
    
    // Any remaining case orders the two specialists by their toString text with String.compareTo.
    String specialString1 = specialistKey.toString();
    String specialString2 = key.specialistKey.toString();
    return specialString1.compareTo(specialString2);
  }
}
