/*
 * Declares the request view handed to admin displays and actions. It extends
 * FormPopulationRequest, so form beans can be filled from it. It mirrors servlet session,
 * attribute and parameter access, and adds component, display and action IDs, per-display state
 * storage, uploaded files and four request flags. It also gives asset paths and formatting and
 * validation resources.
 */
package com.garderen.portal.website.admin.external.control;

import com.ixrotia.i18n.format.AttributeFormattingContext;
import com.ixrotia.i18n.format.FormattingContext;
import com.garderen.portal.website.admin.external.display.DisplayException;
import com.garderen.portal.website.admin.external.display.DisplayState;
import com.garderen.portal.website.form.FormBean;
import com.garderen.portal.website.form.FormPopulationException;
import com.garderen.portal.website.form.FormPopulationRequest;

import java.io.File;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.validator.ValidatorResources;

public abstract interface AdminRequest extends FormPopulationRequest
{
  public abstract HttpSession getSession();

  public abstract Object getAttribute(String name);

  public abstract void removeAttribute(String name);

  public abstract void setAttribute(String name, Object value);

  public abstract Enumeration getAttributeNames();

  public abstract String getParameter(String name);

  /**
   * Overload that takes a fallback value as a second argument, beside the one-argument form.
   */
  public abstract String getParameter(String name, String defaultValue);

  public abstract Map getParameterMap();

  public abstract Enumeration getParameterNames();

  /**
   * Prefix lookups return names or values as an Enumeration for every parameter that shares the
   * given prefix, so the caller need not know the full names.
   */
  public abstract Enumeration getParameterNamesByPrefix(String prefix);

  public abstract String[] getParameterValues(String name);

  public abstract Enumeration getParameterValuesByPrefix(String prefix);

  public abstract String getComponentID();

  public abstract String getDisplayID();

  public abstract String getActionID();

  /**
   * The no-argument form takes no display ID, so it works from the request itself. The keyed forms
   * read and store state for any display ID. All three can fail with DisplayException.
   */
  public abstract DisplayState getDisplayState()
    throws DisplayException;

  public abstract DisplayState getDisplayState(String displayID)
    throws DisplayException;

  public abstract void putDisplayState(String displayID, DisplayState displayState)
    throws DisplayException;

  /**
   * Reading a form can throw FormPopulationException, so callers must handle a failed population.
   * setForm takes the bean itself, while removeForm takes only its name.
   */
  public abstract FormBean getForm(String formName)
    throws FormPopulationException;

  public abstract void setForm(FormBean form);

  public abstract void removeForm(String formName);

  public abstract boolean isMultipartRequest();

  public abstract Enumeration getFileNames();

  public abstract File getFile(String fileName);

  public abstract AdminContext getAdminContext();

  /**
   * The reset-list and retain-form flags share their names with isResetListStateFlagSet and
   * isRetainFormBeanFlagSet on AdminURL.
   */
  public abstract boolean isClearContextFlagSet();

  public abstract boolean isResetListStateFlagSet();

  public abstract boolean isRetainFormBeanFlagSet();

  public abstract boolean isProcessingFramedRequestFlagSet();

  /**
   * ListDisplay passes relative paths such as js/common.js to the system variant and puts the
   * result straight into a script src attribute.
   */
  public abstract String getPathToFileAsset(String path);

  public abstract String getPathToSystemFileAsset(String path);

  public abstract FormattingContext getFormattingContext();

  public abstract AttributeFormattingContext getAttributeFormattingContext();

  /**
   * The array overload selects resources by several names, where the no-argument form takes none.
   */
  public abstract ValidatorResources getValidatorResources();

  public abstract ValidatorResources getValidatorResources(String[] resourceNames);
}
