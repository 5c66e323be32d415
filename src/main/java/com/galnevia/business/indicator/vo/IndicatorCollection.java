/*
 * Ordered list of Arithmetic entries; get casts each entry back from the raw list and throws
 * IndexOutOfBoundsException for an index outside 0 to size()-1.
 */
package com.galnevia.business.indicator.vo;

import java.util.ArrayList;
import java.util.List;

public class IndicatorCollection{
	private List typelist=new ArrayList();
	
	public IndicatorCollection(){
		
	}
	
	public void add(Arithmetic arith){
		typelist.add(arith);
	}
	
	public int size(){
		return typelist.size();
	}
	
	public Arithmetic get(int idx){
		return (Arithmetic)typelist.get(idx);
	}
}
