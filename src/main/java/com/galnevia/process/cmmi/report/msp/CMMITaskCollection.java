/*
 * Collects tasks by id, so a repeated id replaces the earlier entry; adding another collection
 * copies all of its entries and overrides matching ids.
 */
package com.galnevia.process.cmmi.report.msp;

import java.util.HashMap;

public class CMMITaskCollection {
	private HashMap taskhm=new HashMap();
	
	public CMMITaskCollection(){
		
	}
	
	public void add(CMMITaskBaseInfo info){
		Long id=new Long(info.taskid);
		taskhm.put(id, info);
	}
	
	public int size(){
		return taskhm.size();
	}
	
	public void add(CMMITaskCollection cv7info) {
		taskhm.putAll(cv7info.taskhm);
		
	}

}
