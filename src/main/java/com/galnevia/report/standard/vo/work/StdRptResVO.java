/*
 * Splits one activity's work into internal and external totals; add routes type 0 to internal and
 * type 1 to external, and work with any other type is dropped.
 */
package com.galnevia.report.standard.vo.work;

/**
 * StdRptResVO.java 资源视图
 * 
 */
public class StdRptResVO {
	public String activity = "";//事业部
	private double innerwork = 0; //内部资源
	private double outerwork = 0; //外部资源
	public StdRptResVO(){		
	}
		
	/*
	 * 添加内部(0)或外部(1)资源工时
	 */
	public void add(int type, double work){
	 	if(type==0){
	 		this.innerwork += work;
	 	}else if(type==1){
	 		this.outerwork += work;
	 	}	 	
	 }
	
	public double getInnerWork(){
		return this.innerwork;
	}
	
	public double getOuterWork(){
		return this.outerwork;
	}
}
