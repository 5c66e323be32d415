/*
 * Stand-in for the condition of the patched OSWorkflow ("2.8") named in the generated descriptors:
 * passes when the caller owns a finished (history) step of the given stepId. The published
 * osworkflow 2.7.0 does exactly this under the name AllowOwnerOfStepCondition.
 */
package com.opensymphony.workflow.util;

public class HisIsUserOwnerCondition extends AllowOwnerOfStepCondition {
}
