/*
 * Stand-in for the condition of the patched OSWorkflow ("2.8") named in the generated descriptors:
 * passes when the step chosen as the next one (input "nextStep", set by VPWFExcutor.selNextStep)
 * is the "stepId" argument.
 */
package com.opensymphony.workflow.util;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.Condition;

import java.util.Map;

public class NextStepCondition implements Condition {
    public boolean passesCondition(Map transientVars, Map args, PropertySet ps) {
        Object next = transientVars.get("nextStep");
        return next != null && String.valueOf(args.get("stepId")).trim().equals(next.toString().trim());
    }
}
