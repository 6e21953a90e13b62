package com.ixrotia.segment.internal.spi;

import com.ixrotia.segment.internal.PropertySchema;

/**
 * interface definition for objects that manage Evaluatables.
 *
 * EvaluatableManager's objects must provide meta-data information about the type of Evaluatable objects they manage, in the form of a PropertySchema.
 *
 */
public interface EvaluatableManager {
//*******************************************************
//
//  Public Methods
//
//*******************************************************

	/** get the PropertySchema generated for the Evaluatables managed by this object. */
	public PropertySchema getPropertySchema();
}
