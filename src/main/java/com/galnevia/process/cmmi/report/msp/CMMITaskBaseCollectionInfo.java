/*
 * Keeps baseline tasks in insertion order for index access and in a map by task id for lookup; a
 * repeated id appears twice in the list, while getTask returns the last one added.
 */
package com.galnevia.process.cmmi.report.msp;

import java.util.ArrayList;
import java.util.HashMap;

public class CMMITaskBaseCollectionInfo {
	private HashMap hm=new HashMap();
	private ArrayList list=new ArrayList();
	public CMMITaskBaseCollectionInfo(){
		
	}
	
	public void add(CMMITaskBaseInfo task){
		list.add(task);
		hm.put(new Long(task.taskid),task);
	}
	public int size(){
		return list.size();
	}
	public CMMITaskBaseInfo get(int i){
		return (CMMITaskBaseInfo)list.get(i);
	}
	public CMMITaskBaseInfo getTask(long taskid){
		Object obj=hm.get(new Long(taskid));
		if(obj==null) return null;
		else return (CMMITaskBaseInfo)obj;
	}
}
