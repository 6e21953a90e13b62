/*
 * Minimal action that logs one message to the context and always reports success.
 */
package com.ixrotia.installer.generic.actions;

import com.ixrotia.installer.generic.GenericAction;
import com.ixrotia.installer.generic.GenericActionContext;

import java.util.Properties;

public class TestAction implements GenericAction {

    public TestAction() {}

    public boolean execute(Properties props, GenericActionContext context) {
	context.log("TestAction called");
	return true;
    }

}
