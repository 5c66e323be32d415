/*
 * Always returns a new ActivitiWorkflowImp as the IWorkflow implementation.
 */
package com.galnevia.bpm.engine.imp;

public class WorkflowImpFactory {
	public static IWorkflow getWorkflowImp() {
		//这里暂时只有一种Activiti引擎
		return new ActivitiWorkflowImp();
	}
}
