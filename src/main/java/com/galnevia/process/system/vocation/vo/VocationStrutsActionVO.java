/*
 * Holds one Struts action entry (name, parameter, path, scope, type and forward list) and gives
 * value equality over all six fields, so equal entries collapse into one in sets and maps.
 */
package com.galnevia.process.system.vocation.vo;

import java.util.List;

/**
 * 对应struts配置中的action
 */
public class VocationStrutsActionVO {
	private String actionName;

	private String actionParameter;

	private String actionPath;

	private String actionScope;

	private String actionType;

	private List actionForwardList;

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getActionParameter() {
		return actionParameter;
	}

	public void setActionParameter(String actionParameter) {
		this.actionParameter = actionParameter;
	}

	public String getActionPath() {
		return actionPath;
	}

	public void setActionPath(String actionPath) {
		this.actionPath = actionPath;
	}

	public String getActionScope() {
		return actionScope;
	}

	public void setActionScope(String actionScope) {
		this.actionScope = actionScope;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public List getActionForwardList() {
		return actionForwardList;
	}

	public void setActionForwardList(List actionForwardList) {
		this.actionForwardList = actionForwardList;
	}

	/**
	 * Folds the six fields in a fixed order, multiplying the running result by 31 and adding each
	 * field's hash, with null adding 0; if every field is null the result is 31^6 = 887503681.
	 */
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// The forward list's hash depends on its elements, so changing the list or any field after
		// this object is stored in a hash set leaves it filed under the old hash.
		result = PRIME
				* result
				+ ((actionForwardList == null) ? 0 : actionForwardList
						.hashCode());
		result = PRIME * result
				+ ((actionName == null) ? 0 : actionName.hashCode());
		result = PRIME * result
				+ ((actionParameter == null) ? 0 : actionParameter.hashCode());
		result = PRIME * result
				+ ((actionPath == null) ? 0 : actionPath.hashCode());
		result = PRIME * result
				+ ((actionScope == null) ? 0 : actionScope.hashCode());
		result = PRIME * result
				+ ((actionType == null) ? 0 : actionType.hashCode());
		return result;
	}

	/**
	 * Mirrors hashCode field for field: two objects are equal only when they are the same class
	 * and each field is either null on both sides or equal.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes rather than using instanceof means a subclass instance never
		// equals a base instance.
		if (getClass() != obj.getClass())
			return false;
		final VocationStrutsActionVO other = (VocationStrutsActionVO) obj;
		if (actionForwardList == null) {
			if (other.actionForwardList != null)
				return false;
		} else if (!actionForwardList.equals(other.actionForwardList))
			return false;
		if (actionName == null) {
			if (other.actionName != null)
				return false;
		} else if (!actionName.equals(other.actionName))
			return false;
		if (actionParameter == null) {
			if (other.actionParameter != null)
				return false;
		} else if (!actionParameter.equals(other.actionParameter))
			return false;
		if (actionPath == null) {
			if (other.actionPath != null)
				return false;
		} else if (!actionPath.equals(other.actionPath))
			return false;
		if (actionScope == null) {
			if (other.actionScope != null)
				return false;
		} else if (!actionScope.equals(other.actionScope))
			return false;
		if (actionType == null) {
			if (other.actionType != null)
				return false;
		} else if (!actionType.equals(other.actionType))
			return false;
		return true;
	}
}
