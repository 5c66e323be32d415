/*
 * Gives each caller a new VPWorkFlowImp that still needs setDBManager.
 */
package com.galnevia.workflow.imp;

import com.galnevia.workflow.inf.WorkFlowInterface;

public class WorkFlowImpFactory {
	public WorkFlowImpFactory() {
	
	}
	public static WorkFlowInterface getWorkFlowImp(){
		return new VPWorkFlowImp();
	}
}
