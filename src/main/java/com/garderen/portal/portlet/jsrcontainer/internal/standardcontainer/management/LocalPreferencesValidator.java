package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import javax.portlet.PortletPreferences;
import javax.portlet.ValidatorException;

/**
 * Validates portlet preferences on behalf of a single portlet.
 */
public interface LocalPreferencesValidator
{
    /**
     * Validates the given preferences with the portlet's configured javax.portlet.PreferencesValidator, if any.
     */
    public void validate(PortletPreferences portletPreferences) throws ValidatorException;
}
