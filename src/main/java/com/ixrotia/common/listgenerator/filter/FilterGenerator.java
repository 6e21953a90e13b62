/*
 * Contract for producing a collection of filters from an admin request and response, reporting
 * failure as FilterGeneratorException.
 */
package com.ixrotia.common.listgenerator.filter;

import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminResponse;

import java.util.Collection;

public interface FilterGenerator {
    Collection getFilters(AdminRequest adminRequest, AdminResponse adminResponse) throws FilterGeneratorException;
}
