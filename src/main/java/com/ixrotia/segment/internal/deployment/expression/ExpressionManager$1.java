/*
 * Declares an empty package-private class with no members.
 */
package com.ixrotia.segment.internal.deployment.expression;

class ExpressionManager$1 {
}
