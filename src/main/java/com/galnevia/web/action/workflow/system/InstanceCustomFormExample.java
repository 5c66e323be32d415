package com.galnevia.web.action.workflow.system;

import com.galnevia.business.utils.DBManager;

import java.util.Vector;

/**
 * FromName: InstanceCustomFormExample
 * FiFunction: 自定义表单的实例操作
 * user can do many things here,here is just for your reference
 */
public class InstanceCustomFormExample extends CustomFormReadFunction{

	/**
	 * Returns the flowstep_custom rows for the flow and step. On any error, including non-numeric
	 * IDs, the trace is printed and an empty Vector is returned.
	 */
	public Vector customFormContent(String flowID,String stepID,DBManager dbManager){
		Vector customForms = new Vector();
		try{
			//flowid、stepid只接受整数，防止SQL注入
			String sql="select * from flowstep_custom where flowid="+Integer.parseInt(flowID)+" and stepid="+Integer.parseInt(stepID);
			customForms = dbManager.executeQueryVector3(sql);
		}catch(Exception e){
			e.printStackTrace();
		}
		return customForms;
	}

}
