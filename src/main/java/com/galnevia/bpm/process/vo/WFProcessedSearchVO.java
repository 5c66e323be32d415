package com.galnevia.bpm.process.vo;

/**
 * 已经办结的检索
 */
public class WFProcessedSearchVO extends WFStartedByMeSearchVO 
{
	// 这个VO类目前不需要扩充任何内容
}
