/*
 * Holds one user's integer access levels for each work item action: create, delete, view detail,
 * change owner, set dealer, project participation, and four levels that only ever rise. Callers
 * first set the project level with an init method, then call the setters, because setCreate and
 * the two-argument setDelete read pj and setChgowner reads viewdetail. Calling them in a different
 * order gives different results from the same inputs. Code outside the package can only read the
 * levels through the public getters.
 */
package com.galnevia.process.workitem.auth;

/**
 * 任务权限级别
 * 
 * 权限审定级别如下： 0=null(无权限) 1旁观者（可以查看） 2参与者（可以查看和编辑）
 */
public class WorkitemAccess {
	/** 是否有权创建 */
	private int create = 0;

	/** 是否有权删除 */
	private int delete = 0;

	/** 是否有权查看详细 */
	private int viewdetail = 0;

	/** 是否有权更改拥有者 */
	private int chgowner = 0;

	/** 是否有权设定处理人 */
	private int setdealer = 0;

	/** 是否参与项目 */
	private int pj = 0;

	// 以下权限只升不降
	private int doc = 0;

	private int flow = 0;

	private int accessCtrl = 0;

	private int relation = 0;

	/**
	 * The four one-way setters keep the largest level passed, whatever the call order: passing 2
	 * then 1 leaves 2, and passing 0 to a fresh object leaves 0.
	 */
	protected void setDoc(int level) {
		if (level > this.doc)
			this.doc = level;
	}

	protected void setFlow(int level) {
		if (level > this.flow)
			this.flow = level;
	}

	protected void setAccessCtrl(int level) {
		if (level > this.accessCtrl)
			this.accessCtrl = level;
	}

	protected void setRelation(int level) {
		if (level > this.relation)
			this.relation = level;
	}

	public int getDoc() {
		return this.doc;
	}

	public int getFlow() {
		return this.flow;
	}

	public int getAccessCtrl() {
		return this.accessCtrl;
	}

	public int getRelation() {
		return this.relation;
	}

	/**
	 * Sets pj outright with no comparison; it must run before setCreate or setDelete(int,
	 * boolean), which read it.
	 */
	protected void initProjectAccess(int level) {
		this.pj = level;
	}

	/**
	 * 初始化需求级权限
	 * 
	 */
	protected void initDemandAccess() {
		// A pj of 2 lets setCreate pass its level through, and setting viewdetail to 1 gives
		// setChgowner a non-zero level to copy.
		this.pj = 2;
		this.viewdetail = 1;
	}

	/**
	 * 初始化设定处理的权限级别
	 */
	protected void initElementAccess() {
		this.pj = 2;
		this.viewdetail = 1;
		this.setdealer = 1;
	}

	protected void setCreate(int level) {
		// The create level passes through only when pj is exactly 2; for example, pj 1 with level
		// 2 gives 0.
		this.create = this.pj == 2 ? level : 0;
	}

	/**
	 * 给删除权限赋值
	 * 
	 * @param level
	 * @param isOwner
	 */
	protected void setDelete(int level, boolean isOwner) {
		//项目参与者中只有拥有者可以删除
		this.delete = this.pj == 2 ? isOwner ? level : 0 : 0;
	}

	/**
	 * Sets the level directly, skipping the pj and owner checks of the other overload.
	 */
	protected void setDelete(int level) {
		this.delete = level;
	}

	/**
	 * Copies viewdetail, so it must be called after setViewdetail: an owner with viewdetail 2 gets
	 * 2, and a non-owner gets 0.
	 */
	protected void setChgowner(boolean isOwner) {
		// 拥有者按其查看权限级别更改拥有者
		this.chgowner = isOwner ? this.viewdetail : 0;
	}

	/**
	 * 查看页面 处理人拥有参与者权限，其他人无权限
	 * 
	 * @param level
	 * @param isDealer
	 */
	protected void setViewdetail(int level, boolean isDealer) {
		this.viewdetail = isDealer ? 2 : 0;
	}

	protected void setViewdetail(int level) {
		this.viewdetail = level;
	}

	/**
	 * 转设处理人 传入为真时拥有参与者权限，否则无权限
	 * 
	 * @param level
	 * @param isDealer
	 */
	protected void setViewDealer(int level, boolean isDealer) {
		this.setdealer = isDealer ? 2 : 0;
	}

	public int getCreateLevel() {
		return this.create;
	}

	public int getDeleteLevel() {
		return this.delete;
	}

	public int getDetailLevel() {
		return this.viewdetail;
	}

	public int getOwnerLevel() {
		return this.chgowner;
	}

	public int getDealerLevel() {
		return this.setdealer;
	}
}
