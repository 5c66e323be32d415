/*
 * Holds one task's computed permissions: a bit set of access kinds, a task type code and two flags
 * that must both be true for division. Protected setters let the checker in the same package fill
 * it in, and the public queries read it back by masking bits or comparing the type code.
 */
package com.galnevia.process.wbs.access;

public class WBSAccess {

	public static final int ACCESSTYPE_NONE = 0;

	public static final int ACCESSTYPE_OTHER = 1;

	public static final int ACCESSTYPE_MY = 2;

	public static final int ACCESSTYPE_LEADER = 4;

	public static final int METATYPE_TASK = 0;

	public static final int METATYPE_MILESTONE = 1;

	public static final int METATYPE_GOODS = 3;

	private boolean xt = true;

	private boolean fj = true;

	private Integer taskId = null;

	private String taskName = null;

	private Integer accessType = ACCESSTYPE_NONE;

	private Integer metaType = null;

	protected void setXT(boolean b) {
		this.xt = b;
	}

	protected void setFJ(boolean b) {
		this.fj = b;
	}

	protected void setTaskId(int i) {
		this.taskId = i;
	}

	protected void setTaskName(String s) {
		this.taskName = s;
	}

	protected void clearAccess() {
		this.accessType = ACCESSTYPE_NONE;
	}

	/**
	 * Grants accumulate by OR. For example, OTHER (1) followed by LEADER (4) gives 5, for which
	 * isOther and isLeader are true and isMy is false.
	 */
	protected void appendAccess(int i) {
		this.accessType = accessType | i;
	}

	protected void setMetaType(int i) {
		this.metaType = i;
	}

	private int getAccessType() {
		if (accessType == null) {
			accessType = new Integer(ACCESSTYPE_NONE);
		}
		return accessType.intValue();
	}

	/**
	 * A type that was never set becomes -1, so it matches none of the three constants.
	 */
	private int getMetaType() {
		if (metaType == null) {
			metaType = new Integer(-1);
		}
		return metaType.intValue();
	}

	public String getTaskName() {
		return taskName;
	}

	public int getTaskId() {
		return taskId.intValue();
	}

	public boolean isLeader() {
		return (getAccessType() & ACCESSTYPE_LEADER) == ACCESSTYPE_LEADER;
	}

	public boolean isMy() {
		return (getAccessType() & ACCESSTYPE_MY) == ACCESSTYPE_MY;
	}

	public boolean isOther() {
		return (getAccessType() & ACCESSTYPE_OTHER) == ACCESSTYPE_OTHER;
	}

	public boolean isTask() {
		return getMetaType() == METATYPE_TASK;
	}

	public boolean isMileStone() {
		return getMetaType() == METATYPE_MILESTONE;
	}

	public boolean isGoods() {
		return getMetaType() == METATYPE_GOODS;
	}

	/**
	 * Any type code other than 0, 1 or 3 counts as a summary task, including code 2 and the -1
	 * used when no type was set.
	 */
	public boolean isSummaryTask() {
		return !isTask() && !isMileStone() && !isGoods();
	}

	public boolean canDivide() {
		return xt && fj;
	}

	public boolean noAccess() {
		return accessType.intValue() == ACCESSTYPE_NONE;
	}

}
