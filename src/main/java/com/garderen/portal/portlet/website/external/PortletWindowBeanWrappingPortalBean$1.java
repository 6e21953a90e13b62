package com.garderen.portal.portlet.website.external;
