/*
 * Keeps a per-session working copy of a user's custom font and color choices for a site, so edits
 * made across requests can later be saved or discarded. The constructor takes the working table
 * from the session, namespaced by site UID. Failing that, it seeds the table from the user's
 * stored table or starts an empty one, and puts it in the session. Reads check the table first and
 * fall back to a FontColorBranding built over it. Keys prefixed temp: hold flags; save strips
 * them, stamps and persists the rest, and clears the session copy.
 */
package com.garderen.portal.website.css;

import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.site.Site;
import com.ixrotia.template.Branding;
import com.ixrotia.user.User;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.internal.css.FontColorBranding;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

public class FontColorSettings {
  private static final String TEMP = "temp:";
  private static final String USER_OPTIONS = "temp:user_font_color_options";
  protected static final String UPDATE_TIMESTAMP = "time.stamp";
  /**
   * This is the working table. The same object sits in the session and is passed to the branding,
   * until save or reset replaces it.
   */
  protected Hashtable tempValues = null;
  protected Branding branding = null;
  protected HttpSession session = null;
  protected Site site = null;
  protected String siteUID = null;
  private User user = null;

  public FontColorSettings(PortalContext portalContext) {
    this.user = portalContext.getCurrentUser();
    this.site = portalContext.getCurrentSite();
    // siteUID namespaces the session attribute, so each site keeps its own working table; a null
    // site gives a null namespace.
    this.siteUID = (this.site == null ? null : this.site.getUID());

    this.session = portalContext.getPortalRequest().getSession();

    // This picks up the table left by an earlier request in the same session, if there is one.
    this.tempValues = ((Hashtable)SessionUtils.getNamespacedAttribute(this.session, "temp_custom_colors", this.siteUID));

    if (this.tempValues == null)
    {
      if ((this.site != null) && (this.user != null)) {
        Hashtable userTable = EntityUtils.getCustomSiteFontsAndColors(this.site, this.user);

        if (userTable != null) {
          // The stored table is cloned so that edits to the working copy do not touch the stored
          // table until save writes it back.
          this.tempValues = ((Hashtable)userTable.clone());
        }

      }

      if (this.tempValues == null) {
        this.tempValues = new Hashtable();
      }
      SessionUtils.setNamespacedAttribute(this.session, "temp_custom_colors", this.siteUID, this.tempValues);
    }

    this.branding = new FontColorBranding(this.site, this.user, this.tempValues);
  }

  public Branding getCachedBranding() {
    return this.branding;
  }

  public Hashtable getTempValues() {
    return this.tempValues;
  }

  /**
   * Only this object's reference changes here; the session attribute and the branding keep the old
   * table.
   */
  public void setTempValues(Hashtable tempvalues) {
    this.tempValues = tempvalues;
  }

  public String getTempValue(String tempName) {
    if (tempName == null) {
      throw new IllegalArgumentException("FontColorSettings.getTempValue: name can not be null.");
    }

    // Flags are prefixed so that save can tell them from font and color keys and drop them. For
    // example, the name x is stored under temp:x.
    String miscTemp = "temp:" + tempName;

    Object retVal = this.tempValues.get(miscTemp);
    if (retVal == null) {
      return null;
    }
    return retVal.toString();
  }

  public void setTempValue(String tempName, String tempValue)
  {
    if (tempName == null) {
      throw new IllegalArgumentException("FontColorSettings.setTempValue: name can not be null.");
    }

    String miscTemp = "temp:" + tempName;

    // A null value removes the key, since a Hashtable cannot hold null values.
    if (tempValue == null)
      this.tempValues.remove(miscTemp);
    else
      this.tempValues.put(miscTemp, tempValue);
  }

  public void setColorValue(String colorName, String colorValue)
  {
    if (colorName == null) {
      throw new IllegalArgumentException("FontColorSettings.setColorValue: color name can not be null.");
    }

    if (colorValue == null)
      this.tempValues.remove(colorName);
    else
      this.tempValues.put(colorName, colorValue);
  }

  public void setFontValue(String fontName, String fontValue)
  {
    if (fontName == null) {
      throw new IllegalArgumentException("FontColorSettings.setFontValue: font name can not be null.");
    }

    if (fontValue == null)
      this.tempValues.remove(fontName);
    else
      this.tempValues.put(fontName, fontValue);
  }

  public String getFontValue(String fontName)
  {
    if (fontName == null) {
      return "";
    }

    // The working value wins. With no working value, the branding supplies the answer.
    String fontValue = (String)this.tempValues.get(fontName);

    if (fontValue != null) {
      return fontValue;
    }

    return this.branding.getFontValue(fontName);
  }

  public String getColorValue(String colorName)
  {
    if (colorName == null) {
      return "";
    }

    String colorValue = (String)this.tempValues.get(colorName);

    if (colorValue != null) {
      return colorValue;
    }

    return this.branding.getColorValue(colorName);
  }

  public boolean userUsesCustomSiteFontsAndColors()
  {
    // getTempValue adds its own prefix, so this flag lives under
    // temp:temp:user_font_color_options. The setter below passes the same name, so both reach the
    // same key.
    String retVal = getTempValue("temp:user_font_color_options");

    // With no cached flag, the stored setting is fetched once and cached as true or false. Without
    // a site or user, nothing is cached and the result is false.
    if ((retVal == null) && (this.site != null) && (this.user != null))
    {
      if (EntityUtils.useCustomSiteFontsAndColors(this.site, this.user)) {
        retVal = "true";
      }
      else {
        retVal = "false";
      }

      setTempValue("temp:user_font_color_options", retVal);
    }

    if (retVal == null) {
      return false;
    }

    // The comparison ignores case, so a value such as TRUE also counts as true.
    return retVal.compareToIgnoreCase("true") == 0;
  }

  public void setUseCustomSiteFontsAndColors(boolean useCustom) {
    if (useCustom)
      setTempValue("temp:user_font_color_options", "true");
    else {
      setTempValue("temp:user_font_color_options", "false");
    }
  }

  public void save() {
    // Both a site and a user are needed to persist. When both are null, the message names the
    // site.
    if ((this.site == null) || (this.user == null)) {
      throw new IllegalArgumentException("FontColorSettings.save: can not save due to null " + (this.site == null ? "site Object" : "user Object"));
    }

    boolean useCustomColor = userUsesCustomSiteFontsAndColors();
    EntityUtils.setUseCustomSiteFontsAndColors(this.site, this.user, useCustomColor);

    if (useCustomColor)
    {
      // Matching keys are collected first and removed afterward, instead of removing entries from
      // the table while enumerating it.
      HashSet miscSet = new HashSet();

      Enumeration keys = this.tempValues.keys();
      while (keys.hasMoreElements()) {
        String name = (String)keys.nextElement();
        if (name.startsWith("temp:")) {
          miscSet.add(name);
        }

      }

      Iterator miscs = miscSet.iterator();
      while (miscs.hasNext()) {
        String misc = (String)miscs.next();
        this.tempValues.remove(misc);
      }
      // The save time in milliseconds is added as a string, and the table is then persisted
      // without any temp: keys.
      this.tempValues.put("time.stamp", "" + System.currentTimeMillis());
      EntityUtils.setCustomSiteFontsAndColors(this.site, this.user, this.tempValues);

      // After a custom save this object has no working table, so reset must run before further
      // reads or writes.
      this.tempValues = null;
    }
    // The session copy is dropped in both cases, so the next instance for this site reseeds from
    // stored data. When custom settings are off, any unsaved edits are simply discarded.
    if (this.session != null)
      SessionUtils.removeNamespacedAttribute(this.session, "temp_custom_colors", this.siteUID);
  }

  public void reset()
  {
    // Discards edits by putting a fresh clone of the stored table, or an empty table, into the
    // session. The branding still holds the previous table.
    this.tempValues = null;

    if ((this.site != null) && (this.user != null))
    {
      Hashtable userTable = EntityUtils.getCustomSiteFontsAndColors(this.site, this.user);

      if (userTable != null) {
        this.tempValues = ((Hashtable)userTable.clone());
      }
    }
    if (this.tempValues == null) {
      this.tempValues = new Hashtable();
    }
    SessionUtils.setNamespacedAttribute(this.session, "temp_custom_colors", this.siteUID, this.tempValues);
  }
}
