package com.garderen.portal.website.admin.internal.display;

import com.garderen.portal.website.admin.external.display.DisplayHelper;

/**
 *  Default implementation of DisplayHelper.
 */
public class DefaultDisplayHelper extends DisplayHelper {
}
