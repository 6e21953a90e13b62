package com.garderen.portal.website.admin.external.action;

import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattableString;
import com.garderen.portal.website.admin.external.control.ActionResponse;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.external.message.ConfirmationMessage;
import com.garderen.portal.website.admin.external.message.UserErrorMessage;
import com.garderen.portal.website.admin.external.utils.I18nHelper;

import java.util.Enumeration;

/**
 * Abstract implementation of the Action interface for use in a list control. 
 * <p>
 * This abstract class provides common code needed for actions running on list
 * types can be executed from the list control.
 * 
 */
public abstract class ListAction extends Action
{
  /**
   * Method maps list actions from the list control to the corresponding actions
   * to perform.
   * 
   * @param adminRequest
   *          AdminRequest for the JSP's request.
   * @param actionResponse
   *          AdminResponse for the JSP's request.
   * @return the ActionResult which specifies an AdminURL to navigate to
   *         relative to the configured context pieces
   */
  public ActionResult perform(AdminRequest adminRequest,
      ActionResponse actionResponse)
  {
    // Dispatches on the "list_action" request parameter. The comparison is exact and
    // case-sensitive.
    String action = adminRequest.getParameter("list_action");
    if (action == null)
    {
      // A missing parameter is treated the same as an unrecognized value, and both reach
      // performCustomAction.
      return performCustomAction(adminRequest, actionResponse);
    }
    else if ("list_action_delete".equals(action))
    {
      return performDeleteConfirmationAction(adminRequest, actionResponse);
    }
    else if ("list_action_duplicate".equals(action))
    {
      return performDuplicateAction(adminRequest, actionResponse);
    }
    else if ("list_action_share".equals(action))
    {
      return performShareToSitesAction(adminRequest, actionResponse);
    }
    else if ("list_action_export".equals(action))
    {
      return performExportComponentAction(adminRequest, actionResponse);
    }
    else
    {
      // Unrecognized values fall through here. With the base implementation this returns null
      // instead of an ActionResult.
      return performCustomAction(adminRequest, actionResponse);
    }
  }

  /**
   * Extension method that allows subclasses to handle additional actions that
   * can be configured within the list control.
   * 
   * @param adminRequest
   *          AdminRequest for the JSP's request.
   * @param actionResponse
   *          AdminResponse for the JSP's request.
   * @return the ActionResult which specifies an AdminURL to navigate to
   *         relative to the configured context pieces
   */
  protected ActionResult performCustomAction(AdminRequest adminRequest,
      ActionResponse actionResponse)
  {
    // The default returns null. Subclasses that want missing or unknown list actions to navigate
    // somewhere must override this.
    return null;
  }

  /**
   * This component type formattable is used to format the messages
   * of the list actions.
   * 
   * @return a Formattable representing the messages for the component type
   */
  protected abstract Formattable getComponentType();

  /**
   * Extension method that allow subclasses to specify the URL relative to the
   * context to the list display action.
   * 
   * @param actionResponse
   *          the ActionResponse available for the JSP's request
   * @return the relative URL to the list display action
   */
  protected abstract AdminURL getListDisplayURL(ActionResponse actionResponse);

  /**
   * Extension method that allow subclasses to specify the URL relative to the
   * context to the delete confirmation screen.
   * 
   * @param adminRequest
   *          AdminRequest for the JSP's request.
   * @param actionResponse
   *          AdminResponse for the JSP's request.
   * @param itemsToDelete
   *          the Enumeration of items the user is trying to delete.
   * @return AdminURL pointing to the delete confirmation URL.
   */
  protected abstract AdminURL getDeleteConfirmationURL(
      AdminRequest adminRequest, ActionResponse actionResponse,
      Enumeration itemsToDelete);

  /**
   * Extension method that allows subclasses to specify the URL relative to the
   * context to the share to sites screen.
   * 
   * @param adminRequest
   *          AdminRequest for the JSP's request.
   * @param actionResponse
   *          AdminResponse for the JSP's request.
   * @param itemsToShare
   *          the Enumeration of items the user is trying to share.
   * @return AdminURL pointing to the share to sites URL.
   */
  protected abstract AdminURL getShareToSitesURL(AdminRequest adminRequest,
      ActionResponse actionResponse, Enumeration itemsToShare);
  
  
  /**
   * Extension method that allows subclasses to specify the URL relative to the
   * context to the export screen.
   * 
   * @param adminRequest
   *          AdminRequest for the JSP's request.
   * @param actionResponse
   *          AdminResponse for the JSP's request.
   * @param itemsToExport
   *          the Enumeration of items the user is trying to export.
   * @return AdminURL pointing to the export component URL.
   */
  protected abstract AdminURL getExportComponentURL(AdminRequest adminRequest,
      ActionResponse actionResponse, Enumeration itemsToExport);

  /**
   * Extension method that allows subclasses to specify how duplication occurs
   * of selected items. It is up to this method to tell the user if something
   * went awry.
   * 
   * @param adminRequest
   *          AdminRequest for the JSP's request.
   * @param itemsToDuplicate
   *          the Enumeration of items the user is trying to duplicate.
   * @return int 0 if no items were duplicated, and a positive integer
   *         representing the number of items duplicated otherwise.
   * @exception InsufficientAuthorizationException
   *              if the user does not have permission to duplicate
   */
  protected abstract int duplicate(AdminRequest adminRequest,
      Enumeration itemsToDuplicate) throws InsufficientAuthorizationException;

  /**
   * Method marks the items if any are chosen for delete on the list.
   * 
   * @param adminRequest the AdminRequest for the JSP's request.
   * @param actionResponse the AdminResponse for the JSP's request
   * @return an ActionResult referencing the delete confirmation or list display URL paths
   */
  protected ActionResult performDeleteConfirmationAction(
      AdminRequest adminRequest, ActionResponse actionResponse)
  {
    AdminURL adminURL = null;

    // Selected items arrive as request parameters whose names start with "item". An empty
    // enumeration means nothing was selected.
    Enumeration itemsToDelete = adminRequest.getParameterValuesByPrefix("item");
    // With no selection, the user gets an error message and is sent back to the list instead of
    // the confirmation screen.
    if (!itemsToDelete.hasMoreElements())
    {
      // Instruct the user the nothing is selected but that there is a delete
      // button
      Formattable[] formattable = new Formattable[]
      {
          I18nHelper.getComponentFormattable(
              "vgn_system_component", "list_action.nothing_to_delete_1",
              "Nothing to delete.", null),
          I18nHelper.getComponentFormattable(
              "vgn_system_component", "list_action.nothing_to_delete_2",
              "You must select at least one {0} to delete before clicking the 'Do it' button.",
              new Formattable[]
              { getComponentType() })
      };

      adminRequest.getAdminContext().queueMessage(adminRequest, new UserErrorMessage(formattable));
      adminURL = getListDisplayURL(actionResponse);
    }
    else
    {
      // Only hasMoreElements() has been called, so no element has been consumed. The subclass
      // still sees every selected item.
      adminURL = getDeleteConfirmationURL(adminRequest, actionResponse,
          itemsToDelete);
    }

    return new ActionResult(adminURL);
  }

  /**
   * Method marks the items if any are chosen for sharing to sites on the list.
   * 
   * @param adminRequest the AdminRequest for the JSP's request.
   * @param actionResponse the AdminResponse for the JSP's request
   * @return an ActionResult referencing the share to sites or list display URL paths
   */
  protected ActionResult performShareToSitesAction(AdminRequest adminRequest,
      ActionResponse actionResponse)
  {
    AdminURL adminURL = null;

    Enumeration itemsToShare = adminRequest.getParameterValuesByPrefix("item");
    if (!itemsToShare.hasMoreElements())
    {
      // Instruct the user the nothing is selected but that there is a share
      // button
      Formattable[] formattable = new Formattable[]
      {
          I18nHelper.getComponentFormattable(
              "vgn_system_component", "list_action.nothing_to_share_1",
              "Nothing to share.", null),
          I18nHelper.getComponentFormattable(
              "vgn_system_component", "list_action.nothing_to_share_2",
              "You must select at least one {0} to share before clicking the 'Do it' button.",
              new Formattable[]
              { getComponentType() })
      };

      adminRequest.getAdminContext().queueMessage(adminRequest, new UserErrorMessage(formattable));
      adminURL = getListDisplayURL(actionResponse);
    }
    else
    {
      // The enumeration is passed unconsumed, as in the delete path.
      adminURL = getShareToSitesURL(adminRequest, actionResponse,
          itemsToShare);
    }

    return new ActionResult(adminURL);
  }
  
    
  /**
   * Method marks the items if any are chosen for export on the list.
   * 
   * @param adminRequest the AdminRequest for the JSP's request.
   * @param actionResponse the AdminResponse for the JSP's request
   * @return an ActionResult referencing the export or list display URL paths
   */
  protected ActionResult performExportComponentAction(AdminRequest adminRequest,
      ActionResponse actionResponse)
  {
    AdminURL adminURL = null;

    Enumeration itemsToExport = adminRequest.getParameterValuesByPrefix("item");
    if (!itemsToExport.hasMoreElements())
    {
      // Instruct the user the nothing is selected but that there is an export
      // button
      Formattable[] formattable = new Formattable[]
      {
          I18nHelper.getComponentFormattable(
              "vgn_system_component", "list_action.nothing_to_export_1",
              "Nothing to export.", null),
          I18nHelper.getComponentFormattable(
              "vgn_system_component", "list_action.nothing_to_export_2",
              "You must select at least one {0} to export before clicking the 'Do it' button.",
              new Formattable[]
              { getComponentType() })
      };

      adminRequest.getAdminContext().queueMessage(adminRequest, new UserErrorMessage(formattable));
      adminURL = getListDisplayURL(actionResponse);
    }
    else
    {
      // The enumeration is passed unconsumed, as in the delete path.
      adminURL = getExportComponentURL(adminRequest, actionResponse,
    		  itemsToExport);
    }

    return new ActionResult(adminURL);
  }

  /**
   * Method marks the items if any are chosen for duplication on the list.
   * 
   * @param adminRequest the AdminRequest for the JSP's request.
   * @param actionResponse the AdminResponse for the JSP's request
   * @return an ActionResult referencing the list display URL path
   */
  protected ActionResult performDuplicateAction(AdminRequest adminRequest,
      ActionResponse actionResponse)
  {
    AdminURL adminURL = null;

    Enumeration itemsToDuplicate = adminRequest.getParameterValuesByPrefix("item");
    if (!itemsToDuplicate.hasMoreElements())
    {
      // Instruct the user the nothing is selected but that there is a duplicate
      // button
      Formattable[] formattable = new Formattable[]
      {
          I18nHelper.getComponentFormattable(
              "vgn_system_component", "list_action.nothing_to_duplicate_1",
              "Nothing to duplicate.", null),
          I18nHelper.getComponentFormattable(
              "vgn_system_component", "list_action.nothing_to_duplicate_2",
              "You must select at least one {0} to duplicate before clicking the 'Do it' button.",
              new Formattable[]
              { getComponentType() })
      };

      adminRequest.getAdminContext().queueMessage(adminRequest, new UserErrorMessage(formattable));

      adminURL = getListDisplayURL(actionResponse);
    }
    else
    {
      // The value -1 is only a placeholder. It is always overwritten by duplicate() or skipped by
      // the early return below.
      int numDuplicated = -1;
      try
      {
        // Failures other than authorization are left to duplicate() to report to the user. This
        // method only reports the count.
        numDuplicated = duplicate(adminRequest, itemsToDuplicate);
      }
      catch (InsufficientAuthorizationException iae)
      {
        // On an authorization failure, no confirmation message is queued and the list URL is not
        // used.
        return getInsufficientAuthorizationActionResult(adminRequest,
            actionResponse);
      }

      // For example, if duplicate() returns 3, {0} becomes "3" and {1} the component type, giving
      // "3 <type>(s) have been duplicated.". A return of 0 still produces a confirmation message.
      Formattable[] formatParams = new Formattable[]
      {
          new FormattableString(String.valueOf(numDuplicated)),
          getComponentType()
      };

      Formattable[] formattable = new Formattable[]
      {
        I18nHelper.getComponentFormattable(
            "vgn_system_component", "list_action.duplicate_confirmation", "{0} {1}(s) have been duplicated.",
            formatParams)
      };

      adminRequest.getAdminContext().queueMessage(adminRequest, new ConfirmationMessage(formattable));

      adminURL = getListDisplayURL(actionResponse);

      // Only the duplicate path resets the list state on the returned URL. The empty-selection
      // paths return the list URL unchanged.
      adminURL.resetListState();
    }

    return new ActionResult(adminURL);
  }

  /**
   * Subclasses can throw this exception if the user try to perform an
   * unauthorized action in the duplicate method.
   */
  public static class InsufficientAuthorizationException extends Exception
  {
    private final ListAction listAction;
    
    public InsufficientAuthorizationException(ListAction listAction)
    {
      this.listAction = listAction;
    }
  }
}
