package com.ixrotia.segment.internal.deployment.expression;

import com.ixrotia.segment.internal.CannotCompileException;
import com.ixrotia.segment.internal.Evaluator;

import java.util.Map;

/**
 * The standard "is" expression: satisfied when the property, as text, equals the condition's
 * "value" input, ignoring case. A missing property never satisfies it. It serves every grammar
 * type, since each property value has a text form (Boolean "true", Integer "42", a realm's name).
 */
public class EqualsEvaluator implements Evaluator {

    public static final String VALUE_KEY = "value";

    private String value;

    public void compile(Map configuration) throws CannotCompileException {
        Object v = configuration.get(VALUE_KEY);
        if (v == null) {
            throw new CannotCompileException("the \"" + VALUE_KEY + "\" input is required");
        }
        value = v.toString();
    }

    public boolean satisfies(Object evaluate) {
        return evaluate != null && evaluate.toString().equalsIgnoreCase(value);
    }

    public boolean equals(Object another) {
        return another instanceof EqualsEvaluator && String.valueOf(value).equals(String.valueOf(((EqualsEvaluator) another).value));
    }

    public int hashCode() {
        return String.valueOf(value).hashCode();
    }
}
