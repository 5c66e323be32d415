/*
 * Turns type codes into objects: reserved SYS_ codes get built-in instances, and any other code is
 * loaded as a class name and built with its no-argument constructor.
 */
package com.galnevia.workflow.imp;

public class WorkFlowFactory {
	public WorkFlowFactory() {
		super();
	}
	/**
	 * Reserved condition codes, a failed load or a null type all yield a plain Object.
	 */
	public static Object getCondition(String type){
		try {
			if ((type.equalsIgnoreCase("SYS_NULL") == true) ||
			 (type.equalsIgnoreCase("SYS_SEL") == true) ||
			 (type.equalsIgnoreCase("SYS_AGREE") == true) ||
			 (type.equalsIgnoreCase("SYS_REFUSE") == true) ||
			 (type.equalsIgnoreCase("SYS_PASS") == true) ||
			 (type.equalsIgnoreCase("SYS_PASSLESS") == true) ||
			 (type.equalsIgnoreCase("SYS_PASSCOND") == true)){
			   return new Object();
			} else {
				return Class.forName(type).newInstance();
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
		return new Object();
	}

	public static Object getFunction (String type){
		Object farray = null;
		// A null type throws here, as this comparison is outside the try.
		if (type.equalsIgnoreCase("SYS_BASE")){
			farray= new VPFlowBaseCreator();
		} else if (type.equalsIgnoreCase("SYS_STAT")){
			farray= new VPStatChanger();
		} else {
		  try {
		  	farray= Class.forName(type).newInstance();
		  } catch (Exception ex){
		  	ex.printStackTrace();
		  	return new Object();
		  }
		}
	  return farray;
	}
}
