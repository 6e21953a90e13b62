/*
 * Renders and handles actions for a billing notes portlet by handing each request to a
 * mode-specific helper: a view helper, an edit helper or an admin helper. Each render method
 * builds its helper, loads portal info into it, runs the helper's own logic and then includes one
 * page. In a normal window state the page is chosen from helper state. In the "solo" window state
 * it is chosen from the Pop_up request parameter. processAction dispatches by portlet mode to the
 * matching helper's process method. Render failures are only logged, while action failures
 * propagate as PortletException.
 */
package com.nortafen.hef.portlet.billingnotes;

import com.nortafen.hef.portlet.BeanPortlet;
import com.nortafen.hef.portlet.HEFDataObject;
import com.nortafen.hef.portlet.HEFPortletMode;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;

public class BillingNotesPortlet extends BeanPortlet {
    /**
     * Shared by every instance; the three render methods log their failures here at SEVERE.
     */
    private static Logger mLogger;
    static Class billingNotesPortletClass;

    static  {
        // The logger is named after this class. The Class object is resolved once through classForName
        // and cached in the static field.
        mLogger = Logger.getLogger((billingNotesPortletClass == null ? (billingNotesPortletClass = classForName("com.nortafen.hef.portlet.billingnotes.BillingNotesPortlet")) : billingNotesPortletClass).getName());
    }

    /**
     * Replaces the inherited PORTAL_INFO_ATTR_NAME value with this portlet's own key as each
     * instance is built, before any render or action runs.
     */
    public BillingNotesPortlet() {
        PORTAL_INFO_ATTR_NAME = "com.garderen.portal.attribute.portlet.billingnotes.PortalInfo";
    }

    /**
     * Outside the solo state a requested current view is used only if its tab is enabled.
     * Otherwise the create view is shown if enabled, the empty view if no tab is enabled, and else
     * the first enabled of review, send and purge. For example, current view purgeNotes with the
     * purge tab off and the create tab on renders view_createNotes.jsp.
     */
    protected void doView(RenderRequest request, RenderResponse response) throws PortletException, IOException {
        try {
            BillingNotesViewHelper target = new BillingNotesViewHelper(this, request, response);
            processPortalInfo(target, request);
            target.setUserList(HEFDataObject.getAllUsers());
            target.doView(request, response);
            // Runs after the helper's doView and before any include, so every page included below
            // can use the display name.
            target.setUserDisplayName();
            response.setContentType("text/html");
            String pop_up = request.getParameter("Pop_up");
            WindowState currentWindowState = request.getWindowState();
            // In the solo window state only the Pop_up parameter picks the page, and an absent or
            // unrecognised value includes nothing.
            if (!currentWindowState.toString().equals("solo")) {
                if (target.displayReviewTab && target.getCurrentView() != null && target.getCurrentView().equals("reviewNotes")) {
                    include("view_reviewNotes.jsp", request, response);
                } else if (target.displayPurgeTab && target.getCurrentView() != null && target.getCurrentView().equals("purgeNotes")) {
                    include("view_purgeNotes.jsp", request, response);
                } else if (target.displaySendTab && target.getCurrentView() != null && target.getCurrentView().equals("sendNotes")) {
                    include("view_sendNotes.jsp", request, response);
                } else if (target.displayCreateTab) {
                    include("view_createNotes.jsp", request, response);
                } else if (!target.displayCreateTab && !target.displayPurgeTab && !target.displayReviewTab && !target.displaySendTab) {
                    include("view_empty.jsp", request, response);
                } else {
                    if (!target.displayCreateTab) {
                        if (target.displayReviewTab) {
                            include("view_reviewNotes.jsp", request, response);
                        } else if (target.displaySendTab) {
                            include("view_sendNotes.jsp", request, response);
                        } else if (target.displayPurgeTab) {
                            include("view_purgeNotes.jsp", request, response);
                        }
                    }
                }
            } else if (pop_up != null && pop_up.equals("newPx")) {
                include("pxQuickList.jsp", request, response);
            } else if (pop_up != null && pop_up.equals("newDx")) {
                include("dxQuickList.jsp", request, response);
            } else if (pop_up != null && pop_up.equals("newPvd")) {
                include("pvdList.jsp", request, response);
            } else if (pop_up != null && pop_up.equals("addNote")) {
                include("add_Notes.jsp", request, response);
            } else if (pop_up != null && pop_up.equals("extractCharges")) {
                include("extractCharges.jsp", request, response);
            } else if (pop_up != null && pop_up.equals("alert")) {
                include("performance_alert.jsp", request, response);
            }
        } catch (Exception ex) {
            // The exception is wrapped only as the logged throwable and is not rethrown, so the
            // render call returns normally.
            mLogger.log(Level.SEVERE, ex.getLocalizedMessage(), new PortletException(ex));
        }
    }

    protected void doEdit(RenderRequest request, RenderResponse response) throws PortletException, IOException {
        try {
            BillingNotesEditHelper target = new BillingNotesEditHelper(this, request, response);
            processPortalInfo(target, request);
            target.setUserList(HEFDataObject.getAllUsers());
            target.doEdit(request, response);
            // Copies the version preference into the inherited version field, using an empty
            // string when the preference is unset.
            version = request.getPreferences().getValue("version", "");
            response.setContentType("text/html");
            String pop_up = request.getParameter("Pop_up");
            WindowState currentWindowState = request.getWindowState();
            // Normal window states always get the single edit page; solo requests pick a selection
            // pop-up by Pop_up.
            if (!currentWindowState.toString().equals("solo")) {
                include("edit.jsp", request, response);
            } else if (pop_up != null && pop_up.equals("newPx")) {
                include("pxSelect.jsp", request, response);
            } else if (pop_up != null && pop_up.equals("newDx")) {
                include("dxSelect.jsp", request, response);
            } else if (pop_up != null && pop_up.equals("user")) {
                include("userSelect.jsp", request, response);
            }
        } catch (Exception e) {
            mLogger.log(Level.SEVERE, e.getLocalizedMessage(), new PortletException(e));
        }
    }

    protected void doAdmin(RenderRequest request, RenderResponse response) throws PortletException, IOException {
        try {
            BillingNotesAdminHelper target = new BillingNotesAdminHelper(this, request, response);
            processPortalInfo(target, request);
            target.doAdmin(request, response);
            response.setContentType("text/html");
            String pop_up = request.getParameter("Pop_up");
            WindowState currentWindowState = request.getWindowState();
            // Any non-empty Pop_up takes the pop-up branch even outside the solo state, and an
            // unrecognised value there includes nothing; admin_edit.jsp is shown only for a
            // non-solo request without Pop_up.
            if ((pop_up != null && !pop_up.equals("")) || currentWindowState.toString().equals("solo")) {
                if (pop_up != null && pop_up.equals("newPx")) {
                    include("pxSelect.jsp", request, response);
                } else if (pop_up != null && pop_up.equals("newDx")) {
                    include("dxSelect.jsp", request, response);
                } else if (pop_up != null && pop_up.equals("help")) {
                    include("help.html", request, response);
                } else if (pop_up != null && pop_up.equals("load")) {
                    include("loadData.html", request, response);
                }
            } else {
                include("admin_edit.jsp", request, response);
            }
        } catch (Exception e) {
            mLogger.log(Level.SEVERE, e.getLocalizedMessage(), new PortletException(e));
        }
    }

    /**
     * View and edit helpers get portal info from the portlet session rather than the request, the
     * config helper gets none, and any other mode does nothing.
     */
    public void processAction(ActionRequest request, ActionResponse response) throws PortletException, IOException {
        try {
            if (PortletMode.VIEW.equals(request.getPortletMode())) {
                BillingNotesViewHelper target = new BillingNotesViewHelper(this, request, response);
                processPortalInfo(target, request.getPortletSession());
                target.doProcessView(request, response);
            } else if (PortletMode.EDIT.equals(request.getPortletMode())) {
                BillingNotesEditHelper target = new BillingNotesEditHelper(this, request, response);
                processPortalInfo(target, request.getPortletSession());
                target.doProcessEdit(request, response);
            } else if (HEFPortletMode.CONFIG.equals(request.getPortletMode())) {
                BillingNotesAdminHelper target = new BillingNotesAdminHelper(this, request, response);
                target.doProcessAdmin(request, response);
            }
        } catch (Exception e) {
            throw new PortletException(e);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so the static
     * initializer can call it without a try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
