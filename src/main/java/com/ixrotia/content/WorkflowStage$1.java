/*
 * Declares an empty package-private class with no members at all.
 */
package com.ixrotia.content;

class WorkflowStage$1
{
}
