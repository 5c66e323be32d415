/*
 * Rejects names containing any of # % & + ; by returning an empty string. Other names come back
 * unchanged, and a null name throws NullPointerException.
 */
package com.galnevia.report.selfreport.graph;

import java.util.Vector;

public class NameValider {
	
	static Vector<String> vec = new Vector<String>();
	
	static{
		vec.add("#"); vec.add("%");	vec.add("&");
		vec.add("+");vec.add(";");	
	}
	public static String validName(String strName){
		boolean flag = true;
		for(int i=0; i< vec.size(); i++){
			int num = strName.indexOf(vec.get(i));
			if(num >=0){
				flag = false;
				break;
			}
		}
		if(!flag){
			strName = "";
		}
		return strName;
	}

}
