/*
 * Stand-in for com.opensymphony.workflow.basic.BasicWorkflow, written from its callers: a workflow
 * whose context names the caller, which also takes the input "selStep" that
 * VPWorkFlowImp.reassignWorkItem sends with the global action Change Owner (10002, result step -1):
 * the step instance that the action works on. The published 2.7.0 engine takes the current step
 * itself and, with several steps current (a split), finds none for a global action.
 */
package com.opensymphony.workflow.basic;

import com.opensymphony.workflow.AbstractWorkflow;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.spi.dbm.DBManagerWorkflowStore;

import java.util.Iterator;
import java.util.Map;

public class BasicWorkflow extends AbstractWorkflow {
    public BasicWorkflow(String caller) {
        super.context = new BasicWorkflowContext(caller);
    }

    public void doAction(long id, int actionId, Map inputs) throws WorkflowException {
        Object selStep = inputs == null ? null : inputs.get("selStep");
        if (selStep != null) {
            for (Iterator it = getWorkflowDescriptor(getWorkflowName(id)).getGlobalActions().iterator(); it.hasNext();) {
                if (((ActionDescriptor) it.next()).getId() == actionId) DBManagerWorkflowStore.selectStep(Long.parseLong(selStep.toString().trim()));
            }
        }
        try {
            super.doAction(id, actionId, inputs);
        } finally {
            DBManagerWorkflowStore.selectStep(-1);
        }
    }
}
