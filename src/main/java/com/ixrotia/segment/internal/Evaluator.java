package com.ixrotia.segment.internal;

import java.util.Map;

/**
 * The Evaluator interface defines the behavior necessary to instantiate
 * an object that evaluates a Condition.
 */
public interface Evaluator
{
/**
 * This method determines whether the evaluate parameter satisfies the expression
 * defined by the concrete implementation. The evaluate parameter must be of a
 * valid type.
 * <br></br>
 * @param evaluate The object to be tested.
 * @return true if the evaluate satisfies the expression, false if it does not.
 */
public boolean satisfies (final Object evaluate);

/**
 * Compiles the supplied configuration to prepare this evaluator for execution.
 * <br></br>
 * @param configuration the configuration parameters of this evaluator.
 * @throws CannotCompileException when this evaluator cannot be successfully compiled.
 */
public void compile (final Map configuration) throws CannotCompileException;
}
