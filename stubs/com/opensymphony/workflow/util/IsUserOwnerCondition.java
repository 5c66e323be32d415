/*
 * Stand-in for the condition of the patched OSWorkflow ("2.8") named in the generated descriptors:
 * passes when the caller owns a current step of the given stepId ("stepId" -1 is the current step,
 * resolved by osworkflow before the call). A step created without an owner is open to any caller.
 */
package com.opensymphony.workflow.util;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.WorkflowContext;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.spi.Step;
import com.opensymphony.workflow.spi.WorkflowEntry;
import com.opensymphony.workflow.spi.WorkflowStore;

import java.util.Iterator;
import java.util.Map;

public class IsUserOwnerCondition implements Condition {
    public boolean passesCondition(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        int stepId = Integer.parseInt(String.valueOf(args.get("stepId")).trim());
        WorkflowEntry entry = (WorkflowEntry) transientVars.get("entry");
        WorkflowStore store = (WorkflowStore) transientVars.get("store");
        String caller = ((WorkflowContext) transientVars.get("context")).getCaller();
        for (Iterator it = store.findCurrentSteps(entry.getId()).iterator(); it.hasNext();) {
            Step step = (Step) it.next();
            if (step.getStepId() != stepId) continue;
            String owner = step.getOwner();
            if (owner == null || owner.length() == 0 || owner.equals(caller)) return true;
        }
        return false;
    }
}
