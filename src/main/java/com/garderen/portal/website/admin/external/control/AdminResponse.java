/*
 * Declares the builders that displays and actions use to create navigation objects. These cover
 * admin URLs for displays, actions, system pages, end-user sites, consoles, login, logout, help
 * and external addresses, plus window states, trail breadcrumbs and trail menus. Display and
 * DisplayState call createSystemDisplayAdminURL to aim a DisplayException at an error page.
 * DisplayResponse and ActionResponse both extend this interface, so both phases share these
 * builders.
 */
package com.garderen.portal.website.admin.external.control;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.display.DisplayState;
import com.garderen.portal.website.admin.external.trail.TrailBreadcrumb;
import com.garderen.portal.website.admin.external.trail.TrailMenu;

import java.util.Map;

public abstract interface AdminResponse
{
  /**
   * Full forms take a component ID, while the Relative forms omit it. The system form takes only a
   * display ID and a map. Display passes a null map to it, so implementations must accept null
   * parameters.
   */
  public abstract AdminURL createDisplayAdminURL(String componentID, String displayID, Map parameters);

  public abstract AdminURL createSharedDisplayURL(String componentID, String displayID, Map parameters, DisplayState displayState);

  public abstract AdminURL createRelativeDisplayAdminURL(String displayID, Map parameters);

  public abstract AdminURL createActionAdminURL(String componentID, String actionID, Map parameters);

  public abstract AdminURL createRelativeActionAdminURL(String actionID, Map parameters);

  public abstract AdminURL createSystemDisplayAdminURL(String displayID, Map parameters);

  public abstract AdminURL createEndUserSiteAdminURL(String siteName);

  public abstract AdminURL createEndUserSystemPageAdminURL(String pageName);

  public abstract AdminURL createLoginAdminURL();

  public abstract AdminURL createLogoutAdminURL();

  public abstract AdminURL createSiteConsoleAdminURL(String siteName);

  public abstract AdminURL createServerConsoleAdminURL();

  public abstract AdminURL createHelpAdminURL(String helpID);

  public abstract AdminURL createHelpAdminURL(String componentID, String helpID);

  public abstract AdminURL createExternalAdminURL(String url);

  /**
   * Width and height are ints and detached is a boolean. The WindowState returned is Serializable
   * and can be set on an AdminURL through setWindowState.
   */
  public abstract WindowState createWindowState(String windowName, String frameName, int width, int height, String chromeSpec, boolean detached, String opener);

  /**
   * Breadcrumb builders take a Formattable title rather than a String. The overloads without
   * contextID differ only in leaving it out.
   */
  public abstract TrailBreadcrumb createTrailBreadcrumb(Formattable title, String componentID, String displayID, Map parameters, String contextID);

  public abstract TrailBreadcrumb createTrailBreadcrumb(Formattable title, String componentID, String displayID, Map parameters);

  public abstract TrailBreadcrumb createActionTrailBreadcrumb(Formattable title, String componentID, String actionID, Map parameters);

  public abstract TrailBreadcrumb createSearchResultsTrailBreadcrumb(Formattable title, String componentID, String displayID, Map parameters, String contextID);

  public abstract TrailBreadcrumb createSearchResultsTrailBreadcrumb(Formattable title, String componentID, String displayID, Map parameters);

  public abstract TrailMenu createTrailMenu();

  public abstract TrailMenu createHelpTrailMenu(String helpID);

  public abstract TrailMenu createHelpTrailMenu(String componentID, String helpID);

  /**
   * Takes a display ID, unlike AdminURL.resetListState, which takes none.
   */
  public abstract void resetListState(String displayID);
}
