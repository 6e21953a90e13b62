/*
 * Marks responses to actions; inherits every AdminResponse member, adds none.
 */
package com.garderen.portal.website.admin.external.control;

public abstract interface ActionResponse extends AdminResponse
{
}
