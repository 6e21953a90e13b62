package com.garderen.portal.website.admin.internal.trail;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminResponse;
import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.external.display.DisplayException;
import com.garderen.portal.website.admin.external.display.DisplayState;
import com.garderen.portal.website.admin.external.display.ListDisplayState;

import java.util.HashMap;
import java.util.Map;

/**
 * Implemetation of TrailBreadcrumb that represents a breadcrumb pointing to a search results list. Unless a search
 * term is in place, the getLink() method returns null (so that the user cannot navigate back to this page)
 *
 */
public class SearchResultsTrailBreadcrumbImpl extends TrailBreadcrumbImpl
{
  private static final long serialVersionUID = 1L;

  /**
   * Private, so instances come only from the factory methods, which derive searchInProgress from
   * the request.
   */
  private SearchResultsTrailBreadcrumbImpl(Formattable title, String componentID, String displayID, Map extraParameters, boolean searchInProgress)
  {
    super(title, componentID, displayID, extraParameters);
    this.searchInProgress=searchInProgress;
  }
  
  /**
   * Creates a SearchResultsTrailBreadcrumbImpl instance to represent a breadcrumb that points to a ListDisplay
   * that is the results of a search.
   * 
   * @param request Contains the AdminRequest that is being processed
   * @param title Specifies the title of the trail text item.
   * @param componentID Specifies the component that holds the display pointed to.
   * @param displayID Specifies the ID of the display.
   * @param extraParameters Map of extra parameters to be added to the URL pointing to the display.
   * 
   * @return An instance of SearchResultsTrailBreadcrumbImpl that represents a breadcrumb that points to the current display.
   * @throws IllegalArgumentException if a required argument is missing.
   */
  public static SearchResultsTrailBreadcrumbImpl createSearchResultsTrailBreadcrumbImpl(AdminRequest request, Formattable title, String componentID, String displayID, Map extraParameters)
  {
    // Unlike the superclass, componentID and displayID are required here.
    if ((title == null) || (componentID == null)|| (displayID == null))
    {
      throw new IllegalArgumentException("title, componentID, and displayID parameters may not be null");
    }

    boolean searchInProgress=false;
    try
    {
      // Any display state that is not a ListDisplayState, or that has a null search term, counts
      // as no search.
      DisplayState ds = request.getDisplayState(displayID);
      if (ds instanceof ListDisplayState)
      {
        ListDisplayState lds = (ListDisplayState)ds;
        if (lds.getSearchTerm() != null)
        {
          searchInProgress=true;
        }
      }
    }
    catch (DisplayException e)
    {
      // If the display state cannot be read, the breadcrumb gets no link instead of failing.
      searchInProgress=false;
    }

    if (searchInProgress)
    {
      // A map passed in by the caller is changed in place, and any existing "_epi_ds_clear" value
      // is overwritten.
      if (extraParameters == null)
      {
        extraParameters = new HashMap(1);
      }
        
      //make sure the "_epi_ds_clear" extra parameter is present.
      extraParameters.put("_epi_ds_clear", "1");
    }

    return new SearchResultsTrailBreadcrumbImpl(title, componentID, displayID, extraParameters, searchInProgress);
  }

  /**
   * Creates a SearchResultsTrailBreadcrumbImpl instance to represent a breadcrumb that points to a ListDisplay
   * that is the results of a search. The css parameter is not used.
   */
  public static SearchResultsTrailBreadcrumbImpl createSearchResultsTrailBreadcrumbImpl(AdminRequest request, Formattable title, String componentID, String displayID, Map extraParameters, String css)
  {
    return createSearchResultsTrailBreadcrumbImpl(request, title, componentID, displayID, extraParameters);
  }

  /**
   * The flag is fixed at creation and not checked again. Without a search, null is returned even
   * for a null response.
   */
  public AdminURL getLink(AdminResponse response)
  {
    //if the searchInProgress flag is set, return the URL pointing to the display the breadcrumb represents,
    //otherwise return null.
    if (isSearchInProgress())
    {
      // The superclass checks the response and builds the display URL.
      return super.getLink(response);
    }
    return null;
  }
  

  public boolean isSearchInProgress()
  {
    return searchInProgress;
  }

  private boolean searchInProgress;

}
