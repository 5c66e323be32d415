/*
 * Holds four int IDs that tie two work item instances to a relation, with plain accessors; an ID
 * never set reads as 0, not null.
 */
package com.galnevia.process.system.workitem.vo;

public class InstanceRelation {

	// 关系实例ID
	private int iRelationId;
	
	// 关系ID
	private int relationId;
	
	// 主工作项实例ID
	private int mInstanceId;
	
	// 反馈工作项实例ID
	private int rInstanceId;

	public int getIRelationId() {
		return iRelationId;
	}

	/**
	 * The parameter is called relationId but is written to iRelationId, not to the relationId
	 * field.
	 */
	public void setIRelationId(int relationId) {
		iRelationId = relationId;
	}

	public int getRelationId() {
		return relationId;
	}

	public void setRelationId(int relationId) {
		this.relationId = relationId;
	}

	public int getMInstanceId() {
		return mInstanceId;
	}

	public void setMInstanceId(int instanceId) {
		mInstanceId = instanceId;
	}

	public int getRInstanceId() {
		return rInstanceId;
	}

	public void setRInstanceId(int instanceId) {
		rInstanceId = instanceId;
	}
	
	
	

}
