/*
 * Declares the contract for workflow messaging: sending and deleting messages for a flow
 * instance's step, reading a flow's message configuration by message type, and sending one message
 * with trigger data and a send date.
 */
package com.galnevia.bpm.config.impl;

import com.galnevia.bpm.config.vo.WFconfig;
import com.galnevia.bpm.process.vo.StepVO;
import com.galnevia.bpm.process.vo.WorkflowVO;

import java.util.Date;

public interface WorkFlowMsgImpl {
	public void sendWorkFlowMsg(int FlowInstanceID, WorkflowVO objWF,StepVO Step, int nFlowStartStep,String ownerName) throws Exception;
	public void delWorkFlowMsg(WorkflowVO objWF,StepVO Step) throws Exception;
	public WFconfig getMsgConfig(int flowID,int mesType)throws Exception;
	public void sendMsg(int msgType, String title, String content,int triggerObjectType, String triggerParas,WorkflowVO objWF,StepVO Step ,Date sendDate) throws Exception;
}
