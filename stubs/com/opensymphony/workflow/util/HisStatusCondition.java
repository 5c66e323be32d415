/*
 * Stand-in for the condition of the patched OSWorkflow ("2.8") named in the generated descriptors
 * (joins): passes when a finished (history) step of the given stepId has the given status. It is
 * osworkflow's StatusCondition, read over the history steps instead of the current ones.
 */
package com.opensymphony.workflow.util;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.spi.Step;
import com.opensymphony.workflow.spi.WorkflowEntry;
import com.opensymphony.workflow.spi.WorkflowStore;

import java.util.Iterator;
import java.util.Map;

public class HisStatusCondition implements Condition {
    public boolean passesCondition(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        int stepId = Integer.parseInt(String.valueOf(args.get("stepId")).trim());
        String status = (String) args.get("status");
        WorkflowEntry entry = (WorkflowEntry) transientVars.get("entry");
        WorkflowStore store = (WorkflowStore) transientVars.get("store");
        for (Iterator it = store.findHistorySteps(entry.getId()).iterator(); it.hasNext();) {
            Step step = (Step) it.next();
            if (step.getStepId() == stepId && status != null && status.equals(step.getStatus())) return true;
        }
        return false;
    }
}
