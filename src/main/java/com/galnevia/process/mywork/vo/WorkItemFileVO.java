package com.galnevia.process.mywork.vo;

/**
 * 工作项表单的附件信息
 */
public class WorkItemFileVO {
}
