/*
 * Plain data holder with public fields and no methods.
 */
package com.galnevia.business.accessctl;

/*对应projectdept表中每一条数据，表明哪一个项目被哪一个部门创建*/
public class ProjectDept {
	public long projectid;//项目ID
	public int deptid;//创建项目的部门ID
}
