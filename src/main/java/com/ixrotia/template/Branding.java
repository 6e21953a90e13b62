/*
 * Interface through which callers get the styles for templates, grids, panel chrome and page
 * content, resolve named fonts and colors to values, and fetch the branding session identifier.
 */
package com.ixrotia.template;

public interface Branding
{
  public static final String DEFAULT = "default";

	public Style getStyle(Template template);
  public Style getGridStyle() ;
  public Style getPanelChromeStyle(String color) ;
  public Style getPageContentStyle();
  public Style getPageContentStyle(Template template);
  public String getFontValue(String fontName) ;
  public String getColorValue(String colorName) ;
  public BrandingSessionIdentifier getBrandingSessionIdentifier();
}
