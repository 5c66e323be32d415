/*
 * Loads a custom form reader by class name. If the instance is a CustomFormReadFunction, it
 * returns the Vector that customFormContent yields for the object; otherwise it returns null and
 * prints a message or stack trace.
 */
package com.galnevia.web.action.workflow.system;

import com.galnevia.business.utils.DBManager;

import java.util.Vector;

public class ToInstanceCustomForm {

	public Object customFunction(String objID, String objType,
			String jarFileClass, String jarFile, DBManager dbUtil) {
        Vector customFormVec = null;
		CustomFormReadFunction cff = null;
		try {
            // The named class needs an accessible no-argument constructor for newInstance. Load or
            // construction errors reach the outer catch, which prints the trace of a newly created
            // exception, and null is returned.
            Class cfClass =  Class.forName(jarFileClass );
			Object obj = cfClass.newInstance();
			if (obj instanceof com.galnevia.web.action.workflow.system.CustomFormReadFunction){
				try{
					cff = (CustomFormReadFunction) obj;
					customFormVec = cff.customFormContent(objID, objType, dbUtil);
				} catch(Exception e){
					e.printStackTrace();
				}
		    }
		    else
		        System.out.println("定制表单类不是CustomFormReadFunction的继承类!");
		}
		catch (Exception e) {
		    try  {
				throw new Exception("实例化类出错");}
		    catch (Exception exp) {exp.printStackTrace();}
		}
		return customFormVec;
	}

}
