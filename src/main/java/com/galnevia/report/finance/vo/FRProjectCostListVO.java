/*
 * Holds an ordered list of cost rows for one group; a lookup outside the range returns a fresh row
 * with an empty name and zero costs instead of null.
 */
package com.galnevia.report.finance.vo;

import java.util.ArrayList;

public class FRProjectCostListVO {

	ArrayList costlist = new ArrayList();
	
	
	public FRProjectCostVO getCost(int i){
		if(i >=0 && i<costlist.size()){
			return (FRProjectCostVO)costlist.get(i);
		}
		return new FRProjectCostVO("");
	}
	
	public void add(FRProjectCostVO vo){
		costlist.add(vo);
	}
	
	public int size(){
		return costlist.size();
	}
	
	public void remove(int i){
		costlist.remove(i);
	}
	
}
