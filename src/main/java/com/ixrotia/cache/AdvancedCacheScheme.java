/*
 * A CacheScheme that adds seven mutable flags on top of the base distribution, passivation,
 * expiry, time-to-live and data-source settings. Each constructor forwards its leading settings to
 * a matching CacheScheme constructor before copying the flags in. equals and hashCode both cover
 * the base settings and all seven flags, so schemes built with the same values compare equal and
 * hash alike. Changing a flag through a setter after the scheme is used as a hash key changes its
 * hash.
 */
package com.ixrotia.cache;

public class AdvancedCacheScheme extends CacheScheme {
  
  private boolean byUser = false;
  private boolean byBean = false;
  private boolean byView = false;
  private boolean byDocumentType = false;
  private boolean byDomain = false;
  private boolean byLocale = false;
  /**
   * Only this flag defaults to true, so a scheme from the no-argument constructor has
   * bySpecialistKey set and every other flag clear.
   */
  private boolean bySpecialistKey = true;

  public AdvancedCacheScheme() {
    super();
  }
  
  /**
   * The flag parameters come in the order user, bean, locale, view, domain, docType,
   * specialistKey, which differs from the field order above. Callers must therefore pass locale
   * third among the flags.
   */
  public AdvancedCacheScheme(boolean isDistributed, boolean isPassivated, boolean user, boolean bean, boolean locale, boolean view, boolean domain, boolean docType, boolean specialistKey) {
    super(isDistributed, isPassivated);
    byUser = user;
    byBean = bean;
    byView = view;
    byDocumentType = docType;
    byDomain = domain;
    byLocale = locale;
    bySpecialistKey = specialistKey;
  }
  
  /**
   * Same flag order as above, plus a default time-to-live handed to the base class.
   */
  public AdvancedCacheScheme(boolean isDistributed, boolean isPassivated, boolean user, boolean bean, boolean locale, boolean view, boolean domain, boolean docType, boolean specialistKey, long defaultTimeToLive) {
    super(isDistributed, isPassivated, defaultTimeToLive);
    byUser = user;
    byBean = bean;
    byView = view;
    byDocumentType = docType;
    byDomain = domain;
    byLocale = locale;
    bySpecialistKey = specialistKey;
  }
  
  /**
   * Adds isExpirationSinceLastAccessed before the flags; the base class receives it together with
   * the time-to-live.
   */
  public AdvancedCacheScheme(boolean isDistributed, boolean isPassivated, boolean isExpirationSinceLastAccessed, boolean user, boolean bean, boolean locale, boolean view, boolean domain, boolean docType, boolean specialistKey, long defaultTimeToLive) {
    super(isDistributed, isPassivated, isExpirationSinceLastAccessed, defaultTimeToLive);
    byUser = user;
    byBean = bean;
    byView = view;
    byDocumentType = docType;
    byDomain = domain;
    byLocale = locale;
    bySpecialistKey = specialistKey;
  }

  /**
   * Takes no distributed or passivated arguments, so those come from the three-argument
   * CacheScheme constructor. It is the only constructor here that supplies a CacheDataSource.
   */
  public AdvancedCacheScheme(boolean isExpirationSinceLastAccessed, boolean user, boolean bean, boolean locale, boolean view, boolean domain, boolean docType, boolean specialistKey, long defaultTimeToLive, CacheDataSource cacheDataSource) {
    super(isExpirationSinceLastAccessed, defaultTimeToLive, cacheDataSource);
    byUser = user;
    byBean = bean;
    byView = view;
    byDocumentType = docType;
    byDomain = domain;
    byLocale = locale;
    bySpecialistKey = specialistKey;
  }

  public boolean getByUser() {
    return byUser;
  }
  
  public void setByUser(boolean b) {
    byUser = b;
  }
  
  public boolean getByBean() {
    return byBean;
  }
  
  public void setByBean(boolean b) {
    byBean = b;
  }
  
  public boolean getByView() {
    return byView;
  }
  
  public void setByView(boolean b) {
    byView = b;
  }
  
  public boolean getByDomain() {
    return byDomain;
  }
  
  public void setByDomain(boolean b) {
    byDomain = b;
  }
  
  public boolean getByDocumentType() {
    return byDocumentType;
  }
  
  public void setByDocumentType(boolean b) {
    byDocumentType = b;
  }
  
  public boolean getByLocale() {
    return byLocale;
  }
  
  public void setByLocale(boolean b) {
    byLocale = b;
  }
  
  public boolean getBySpecialistKey() {
  	return bySpecialistKey;
  }
  
  public void setBySpecialistKey(boolean o) {
    bySpecialistKey = o;
  }
  

  /**
   * Compares the five base settings first, then the seven flags, then the data source, returning
   * false at the first difference. An object that is not an AdvancedCacheScheme, such as a plain
   * CacheScheme with the same settings, is never equal.
   */
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o == null) {
      return false;
    } else if (o instanceof AdvancedCacheScheme)  {
      AdvancedCacheScheme compare = (AdvancedCacheScheme) o;
      if (isDistributed() != compare.isDistributed()) {
        return false;
      }

      if (isPassivated() != compare.isPassivated()) {
        return false;
      }

      if (isExpirationSinceLastAccessed() != compare.isExpirationSinceLastAccessed()) {
        return false;
      }

      if (getDefaultTimeToLive() != compare.getDefaultTimeToLive()) {
        return false;
      }

      if (isTransactional() != compare.isTransactional()) {
        return false;
      }

      if (getByBean() != compare.getByBean()) {
        return false;
      }

      if (getByUser() != compare.getByUser()) {
        return false;
      }

      if (getByView() != compare.getByView()) {
        return false;
      }

      if (getByDocumentType() != compare.getByDocumentType()) {
        return false;
      }

      if (getByDomain() != compare.getByDomain()) {
        return false;
      }

      if (getByLocale() != compare.getByLocale()) {
        return false;
      }

      if (getBySpecialistKey() != compare.getBySpecialistKey()) {
        return false;
      }
      
      // Data sources are compared with their own equals, and two null sources count as equal. A
      // source class that does not override equals matches only the same instance.
      if (getCacheDataSource() != null) {
        if (!getCacheDataSource().equals(compare.getCacheDataSource())) {
          return false;
        }
      } else {
        if (compare.getCacheDataSource() != null) {
          return false;
        }
      }

      return true;
    }
    
    return false;
  }
  
  /**
   * Joins every compared setting into one string, such as "truefalsefalse…" followed by the
   * time-to-live digits and the source's toString, then hashes that string. Equal schemes hash
   * alike only if equal data sources also give equal toString output.
   */
  public int hashCode() {
    // Very simple way to produce an almost-unique-hashcode for schemes (is this too simple?)
    StringBuffer buffer = new StringBuffer();
    buffer.append((new Boolean(isDistributed())).toString());
    buffer.append((new Boolean(isPassivated())).toString());
    buffer.append((new Boolean(isTransactional())).toString());
    buffer.append((new Boolean(isExpirationSinceLastAccessed())).toString());
    buffer.append((new Boolean(byBean)).toString());
    buffer.append((new Boolean(byUser)).toString());
    buffer.append((new Boolean(byView)).toString());
    buffer.append((new Boolean(byDocumentType)).toString());
    buffer.append((new Boolean(byLocale)).toString());
    buffer.append((new Boolean(byDomain)).toString());
    buffer.append((new Boolean(bySpecialistKey)).toString());
    buffer.append((new Long(getDefaultTimeToLive())).toString());
    // A null source adds nothing to the string. Unlike equals, the source contributes through
    // toString rather than through its own hashCode.
    if (getCacheDataSource() != null) {
      buffer.append(getCacheDataSource().toString());
    }
    String hashString = buffer.toString();
    
    return hashString.hashCode();
  }
}
