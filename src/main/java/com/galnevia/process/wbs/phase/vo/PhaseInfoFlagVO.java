package com.galnevia.process.wbs.phase.vo;

/**
 * Description:用于获取任务详细信息中的控制标志
 */
public class PhaseInfoFlagVO {

	//删除标志
	public int delFlag = 0;
	
	//初始模版选择标志
	public int initPhase = 0;
	
	//工作流是否选择标志
	public int workFlowFlag = 0;
}
