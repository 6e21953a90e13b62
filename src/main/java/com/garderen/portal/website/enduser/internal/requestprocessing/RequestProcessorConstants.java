/*
 * Names shared with included applications: the request attribute that holds the context map, the
 * page id keys in that map, and the control directive keys that processing reads from it.
 */
package com.garderen.portal.website.enduser.internal.requestprocessing;

public abstract interface RequestProcessorConstants
{
  public static final String PORTAL_CONTEXT_MAP_KEY = "vgn_context_map";
  public static final String PORTAL_PAGE_ID_KEY = "vgn_page_id";
  public static final String PORTAL_PAGE_FRIENDLY_ID_KEY = "vgn_page_friendly_id";
  public static final String VAP_CTRL_DIRECTIVE_REDIRECT_TO = "vap_ctrl_redirect_to";
  public static final String VAP_CTRL_DIRECTIVE_STOP_PROCESS = "vap_ctrl_stop";
  public static final String VAP_CTRL_DIRECTIVE_REDIRECT_SITE_ID = "vap_ctrl_redirect_site_id";
  public static final String VAP_CTRL_DIRECTIVE_REDIRECT_MENU_ID = "vap_ctrl_redirect_menu_item_id";
  public static final String VAP_CTRL_DIRECTIVE_PARAMETERS_MAP = "vap_ctrl_parameters_map";
}
