/*
 * Sorts WorkflowRoleUser objects by username using a default-locale Collator, so the order follows
 * locale rules rather than raw character codes.
 */
package com.galnevia.bpm.process.vo;

import java.text.Collator;
import java.util.Comparator;

public class RoleUserCompartor implements Comparator<WorkflowRoleUser>
{

	@Override
	public int compare(WorkflowRoleUser o1, WorkflowRoleUser o2)
	{
		return Collator.getInstance().compare(o1.username, o2.username);
	}
}
