package com.nortafen.hef.context;

/**
 * Callers pass an empty newContext and merge its items afterwards.
 */
public interface ContextAgentI {

	// Replace external context data with local context data
	public void contextChangesPending(ContextDataI pendingContext, ContextDataI newContext) throws ContextException;

}
