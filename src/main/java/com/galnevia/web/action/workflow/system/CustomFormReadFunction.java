package com.galnevia.web.action.workflow.system;

import com.galnevia.business.utils.DBManager;

import java.util.Vector;

/**
 * 在显示界面时,获取自定义内容的方法
 */
abstract public class CustomFormReadFunction
{

	/**
	 * 返回流水线查看界面中相对应的自定义表单表中的数据
	 * @param flowid
	 * @param stepid
	 * @param db
	 * @return 由Hashtable构成的Vector.
	 */
	abstract public Vector customFormContent(String flowid, String stepid,
			DBManager db);
}
