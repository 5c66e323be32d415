package com.galnevia.business.utils;

/**
 * <p>
 * Description: 获取部门相关信息
 * </p>
 */
public class DeptUtil {

	private static String NULL_DEPTNAME = "";
	private String parentName = NULL_DEPTNAME;

	public DeptUtil() {

	}

	/**
	 * 获取部门的全路径名称
	 * 
	 * @param dept
	 * @return
	 */
	public String getDepartmentName(DeptInfo dept) {
		return dept.deptallname;
	}

	/**
	 * 判断一个部门是否是另一个部门的子孙部门。owner或member为null时返回false,
	 * 空部门也会返回boolean值
	 * 
	 * @param owner
	 * @param member
	 * @return true or false
	 */
	public boolean isChildDepartment(DeptInfo owner, DeptInfo member) {
		parentName = NULL_DEPTNAME;
		if (owner == null || member == null)
			return false;
		/** owner为空时视为根, 返回true */
		if (owner.isNull())
			return true;
		/** owner为根部门时, 记录其名称作为父部门名称 */
		boolean isOwnerRoot = owner.isRoot();
		parentName = isOwnerRoot ? owner.deptallname : this.NULL_DEPTNAME;

		/** member为空时, 仅当owner为根部门时返回true */
		if (member.isNull())
			return isOwnerRoot;

		/** 都不为空, 则比较关系, 将判断父关系, member可能是owner的子关系 */
		boolean b = member.isChild(owner);
		parentName = b ? owner.deptallname : this.NULL_DEPTNAME;
		return b;
	}

	/**
	 * 在调用isChildDepartment后, 可以得到父部门名称
	 * 
	 * @return
	 */
	public String getParentDeptName() {
		return parentName;
	}

}
