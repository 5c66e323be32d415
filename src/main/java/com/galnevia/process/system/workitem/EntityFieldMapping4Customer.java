/*
 * Declares two operations that each return a WorkitemForm for the customer field mapping described
 * below: one fills an existing form from a Vector, the other builds one from a Map of values and a
 * Vector.
 */
package com.galnevia.process.system.workitem;

import com.galnevia.process.workitem.vo.WorkitemForm;

import java.util.Map;
import java.util.Vector;

/** 
 * <p><b>表单实体在自定义方式下与用户实体的字段映射关系</b></p>
 * <ul>
 * <li>pyc 自定义功能中的表单(实体)在于实际数据库中的表结构映射，
 * 如自定义的表名称为projectsample, 将CustomerMg表中的数据直接
 * 转换成projectsample表中的数据（两表的字段含义基本相同），在
 * 页面展现以及处理过程中根据映射关系直接读取用户表的数据，并且
 * 在确定之后直接提交到用户表中。用户可以在表单编辑中的页面中完全
 * 的按照自己喜欢的表单格式自由发挥，不用考虑pyc中CustomerMg等表
 * 之间的关联关系。
 * </ul>
 */
public interface EntityFieldMapping4Customer {

	public WorkitemForm getEntityFieldMapping4Customer(WorkitemForm workitem, Vector val);
	public WorkitemForm getWBSEntityFieldMapping4Customer(Map values, Vector vector);
}
