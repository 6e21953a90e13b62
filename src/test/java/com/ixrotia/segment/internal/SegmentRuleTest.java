/*
 * Tests criteria and conditions without starting the portal. An "is" expression is registered once
 * by hand with the equals evaluator, and conditions are built on it. Users are maps from a class
 * to an Evaluatable that reads properties from a plain map. Criteria are evaluated in all and any
 * modes, and building a condition with an unregistered expression or without its value is expected
 * to fail with two different exceptions.
 */
package com.ixrotia.segment.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixrotia.segment.internal.deployment.expression.EqualsEvaluator;
import com.ixrotia.segment.internal.deployment.expression.ExpressionManager;
import com.ixrotia.segment.internal.spi.Evaluatable;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class SegmentRuleTest {

    private static final String IS = "0123456789abcdef0123456789abcdef";

    @BeforeClass
    public static void deployExpression() throws Exception {
        // the same specialist configuration a StandardExpression archive carries
        ExpressionManager.getInstance().register(IS, "StandardExpression",
                "<expression title=\"is\" description=\"is\" pattern=\"{subject} is {value}\" grammar=\"java.lang.String\" evaluator=\""
                + EqualsEvaluator.class.getName() + "\"><parameter name=\"value\" type=\"java.lang.String\"/></expression>");
    }

    /**
     * Builds a condition on a String property, passing the compared value under the evaluator's
     * VALUE_KEY; without that entry the constructor throws, as the last test shows.
     */
    private static Condition is(String property, String value) throws Exception {
        HashMap input = new HashMap();
        input.put(EqualsEvaluator.VALUE_KEY, value);
        return new Condition(IS, new PropertyDescriptor(String.class, property), input);
    }

    /**
     * The returned map is keyed by String.class, the class the conditions' property descriptors
     * name, and its Evaluatable throws CannotFindResourceException for any property the given map
     * lacks.
     */
    private static Map user(final Map properties) {
        Evaluatable e = new Evaluatable() {
            public Object getProperty(String id) throws CannotFindResourceException {
                if (!properties.containsKey(id)) {
                    throw new CannotFindResourceException("no property " + id);
                }
                return properties.get(id);
            }
        };
        return Collections.singletonMap(String.class, e);
    }

    @Test
    public void allAndAnyModes() throws Exception {
        Map boston = user(Collections.singletonMap("city", "Boston"));
        Criteria all = new Criteria(Criteria.EVALUATE_ALL, Arrays.asList(new Condition[] {is("city", "boston"), is("dept", "sales")}));
        Criteria any = new Criteria(Criteria.EVALUATE_ANY, Arrays.asList(new Condition[] {is("city", "boston"), is("dept", "sales")}));
        // the missing "dept" property makes its condition false, not the evaluation fail
        assertFalse(all.evaluate(boston));
        assertTrue(any.evaluate(boston));
        // An empty any-mode criteria has no condition that can be true, so it evaluates to false.
        assertFalse(new Criteria(Criteria.EVALUATE_ANY, Collections.EMPTY_LIST).evaluate(boston));
    }

    @Test
    public void unknownExpressionAndMissingInputAreRefused() throws Exception {
        try {
            // The id was never registered; the input map is empty as well, but the lookup failure
            // is the one expected.
            new Condition("ffffffffffffffffffffffffffffffff", new PropertyDescriptor(String.class, "city"), new HashMap());
            fail();
        } catch (CannotFindResourceException expected) {
        }
        try {
            new Condition(IS, new PropertyDescriptor(String.class, "city"), new HashMap());
            fail();
        } catch (CannotCompileException expected) {
        }
    }
}
