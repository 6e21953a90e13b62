/*
 * Contract for one installer step: takes settings and a context, returns success.
 */
package com.ixrotia.installer.generic;

import java.util.Properties;

public interface GenericAction {
	boolean execute(Properties props, GenericActionContext context);
}
