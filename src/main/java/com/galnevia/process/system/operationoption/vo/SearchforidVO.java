/*
 * Pairs a text parameter name with its int id as a plain holder with no logic; the id reads 0 and
 * the name reads null until set.
 */
package com.galnevia.process.system.operationoption.vo;

public class SearchforidVO {
		private String paraname;
    	private int paraid;
    	
    	public String getParaname(){
    		return paraname;
    	}
    	public int getParaid(){
    		return paraid;
    	}
    	public void setParaid(int paraid){
    		this.paraid=paraid;
    	}
    	public void setParaname(String paraname){
    		this.paraname=paraname;
    	}
}
