/*
 * Exposes workflow messaging as a thin wrapper: each method passes its arguments unchanged to the
 * WorkFlowMsgImpl given at construction and lets its exceptions propagate.
 */
package com.galnevia.bpm.config;

import com.galnevia.bpm.config.impl.WorkFlowMsgImpl;
import com.galnevia.bpm.config.vo.WFconfig;
import com.galnevia.bpm.process.vo.StepVO;
import com.galnevia.bpm.process.vo.WorkflowVO;

import java.util.Date;

public class WorkFlowMsgAPI {
	WorkFlowMsgImpl wfmi = null;

	/**
	 * The instance is kept as given; if it is null, every method throws NullPointerException.
	 */
	public WorkFlowMsgAPI(WorkFlowMsgImpl wfmi) {
		this.wfmi = wfmi;
	}

	public void sendWorkFlowMsg(int msgType, WorkflowVO workflow,
			StepVO attachStep, int userID, String note) throws Exception {

		wfmi.sendWorkFlowMsg(msgType, workflow, attachStep, userID, note);

	}

	public void delWorkFlowMsg(WorkflowVO workflow, StepVO attachStep)
			throws Exception {

		wfmi.delWorkFlowMsg(workflow, attachStep);

	}

	public WFconfig getMsgConfig(int flowid, int stepid) throws Exception {

		return wfmi.getMsgConfig(flowid, stepid);

	}

	public void sendMsg(int msgType, String title, String context, int user,
			String roleID, WorkflowVO workflow, StepVO attachStep,
			Date dueDate) throws Exception {

		wfmi.sendMsg(msgType, title, context, user, roleID, workflow,
				attachStep, dueDate);

	}
}
