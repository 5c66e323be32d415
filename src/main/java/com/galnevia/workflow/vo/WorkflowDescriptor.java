/*
 * Describes one workflow by object type, code and name, and holds its step descriptors in
 * insertion order.
 */
package com.galnevia.workflow.vo;

import java.util.ArrayList;
import java.util.List;

public class WorkflowDescriptor {

	public String objecttype = "";
	public String code = "";
	public String name = "";

	public List steps;

	public void add(WorkflowStepDescriptor wsd) {
		// steps is created lazily here, so it stays null until the first add.
		if (steps == null)
			steps = new ArrayList();
		steps.add(wsd);
	}

	/**
	 * Step ids 1 and 10001 return types 1 and 2 without a lookup. Other ids are searched in order,
	 * and -1 is returned if none matches.
	 */
	public int getStepType(int stepid) {
		int steptype = -1;
		if (stepid == 1)
			return 1;
		else if (stepid == 10001)
			return 2;
		for (int i = 0; i < steps.size(); i++) {
			WorkflowStepDescriptor wsd = (WorkflowStepDescriptor) steps.get(i);
			if (wsd.id == stepid) {
				steptype = wsd.steptype;
				break;
			}
		}
		return steptype;
	}

}
