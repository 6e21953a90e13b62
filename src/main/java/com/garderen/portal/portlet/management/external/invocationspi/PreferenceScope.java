/*
 * Typesafe enum with exactly two instances; the private constructor blocks any others, so identity
 * comparison suffices.
 */
package com.garderen.portal.portlet.management.external.invocationspi;

public final class PreferenceScope
{
	public static final PreferenceScope USER = new PreferenceScope();
	public static final PreferenceScope PORTLET = new PreferenceScope();

	private PreferenceScope()
	{
	}
}
