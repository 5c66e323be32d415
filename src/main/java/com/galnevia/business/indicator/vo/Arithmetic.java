/*
 * Binds an indicator index to a calculator from IndicatorFactory: setCalc picks the info or light
 * calculator by type, hands it sorttype and the index, and stores the index, so type and sorttype
 * must be set before setCalc is called.
 */
package com.galnevia.business.indicator.vo;

import com.galnevia.business.indicator.imp.IndicatorFactory;
import com.galnevia.business.indicator.inf.ICalculation;

public class Arithmetic{	
	/**
	 * 0:指标;1:轻灯
	 */
	public int type;
	public int sorttype;
	
	private int indextype;
	private ICalculation calc=null;
	private Object related=null;
	
	public void setCalc(int index){
		if(this.type==0){
			calc=IndicatorFactory.getInfoCalculator(index);
		}else{
			calc=IndicatorFactory.getLightInfoCalculator(index);
		}
		if(calc!=null){
			calc.setSortType(sorttype);
			calc.setIndicatorType(index);
		}
		this.indextype=index;
	}

	public int getIndexType(){
		return indextype;
	}
	
	public ICalculation getCalc(){
		return calc;
	}
	
	public void setRelated(Object obj){
		related=obj;
	}
	
	public Object getRelated(){
		return related;
	}
}
