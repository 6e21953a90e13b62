/*
 * Validates a named form of the current portal request against the validator rules of the current
 * secondary page. validate fetches the populated form bean, tags it with the page UID, runs
 * validation, and on errors formats the first error set into a warning stored in the session under
 * epi_errorMessage. Only a passing form is removed from the request. Every failure path returns
 * false instead of throwing, except a null form key.
 */
package com.garderen.portal.website.enduser.components;

import com.ixrotia.common.website.ErrorMessage;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattingContext;
import com.ixrotia.template.sqltemplatemanager.SQLStyle;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.internal.PortalRequestImpl;
import com.garderen.portal.website.form.FormPopulationException;
import com.garderen.portal.website.form.FormValidationException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.ValidatorResources;

public class Validator
{
  /**
   * Static initializers run in textual order, so validatorClass is still null here; this call
   * loads the class and caches it in that field, which has no initializer of its own to overwrite
   * it.
   */
  private static final LogWrapper LOG = new LogWrapper(com.garderen.portal.website.enduser.components.Validator.validatorClass == null ? (com.garderen.portal.website.enduser.components.Validator.validatorClass = com.garderen.portal.website.enduser.components.Validator.classForName("com.garderen.portal.website.enduser.components.Validator")) : com.garderen.portal.website.enduser.components.Validator.validatorClass, "com.garderen.portal.website.enduser.components");
  static Class validatorClass;

  public boolean validate(PortalContext portalContext, String formKey)
  {
    // Delegates with an empty map, so no extra resources reach formBean.validate.
    return validate(portalContext, formKey, new HashMap());
  }

  public boolean validate(PortalContext portalContext, String formKey, Map additionalResources)
  {
    if (formKey == null)
    {
      throw new IllegalArgumentException("Validator:validate: formKey can not be null");
    }

    EndUserFormBean formBean = null;
    ValidatorResources vr = getValidatorResources(portalContext);

    try
    {
      // The cast assumes the request is a PortalRequestImpl; any other type throws
      // ClassCastException, which this catch does not handle.
      formBean = ((PortalRequestImpl)portalContext.getPortalRequest()).getForm(formKey);
      formBean.setBundleId(portalContext.getCurrentSecondaryPage().getUID());
    }
    catch (FormPopulationException fpe)
    {
      fpe.printStackTrace();
      LOG.error(fpe);
      return false;
    }

    try
    {
      formBean.validate(vr, additionalResources);
    }
    catch (FormValidationException fve)
    {
      LOG.error("Form validation failed for form : " + formKey, fve);
      return false;
    }

    // Only the array from getFirstError is formatted; if it is null, getErrorMessages returns null
    // and that goes into the ErrorMessage.
    if (formBean.hasErrors())
    {
      HttpServletRequest request = portalContext.getPortalRequest().getRequest();
      ErrorMessage errorMsg = new ErrorMessage(ErrorMessage.WARNING, getErrorMessages(formBean.getFirstError(), request));
      SessionUtils.setNamespacedAttribute(request.getSession(), "epi_errorMessage", null, errorMsg);
      return false;
    }

    ((PortalRequestImpl)portalContext.getPortalRequest()).removeForm(formKey);

    return true;
  }

  private ValidatorResources getValidatorResources(PortalContext context)
  {
    ValidatorResources resources = null;

    try
    {
      // A page that is not an SQLStyle throws ClassCastException here, which is logged and leaves
      // the result null.
      SQLStyle style = (SQLStyle)context.getCurrentSecondaryPage();
      resources = style.getValidatorResources();
    }
    catch (Exception e)
    {
      LOG.error("getValidatorResources: unable to retrieve current style.", e);
    }

    return resources;
  }

  private String[] getErrorMessages(Formattable[] errors, HttpServletRequest request)
  {
    if (errors == null)
    {
      return null;
    }

    String[] errorsList = new String[errors.length];
    for (int i = 0; i < errors.length; i++)
    {
      // Each entry is formatted with the FormattingContext obtained from the current request; the
      // output keeps the input order and length.
      errorsList[i] = errors[i].format(FormattingContext.getFormattingContext(request));
    }

    return errorsList;
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
