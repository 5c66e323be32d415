/*
 * Stand-in for the condition of the patched OSWorkflow ("2.8") named in the generated descriptors:
 * passes when the approval result given for the step being completed (input "currentStat", set
 * by VPWFExcutor: Pass, Passless, Passcond, Agree, Refuse) equals the "status" argument.
 */
package com.opensymphony.workflow.util;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.Condition;

import java.util.Map;

public class StepStatusCondition implements Condition {
    public boolean passesCondition(Map transientVars, Map args, PropertySet ps) {
        Object status = args.get("status");
        return status != null && status.equals(transientVars.get("currentStat"));
    }
}
