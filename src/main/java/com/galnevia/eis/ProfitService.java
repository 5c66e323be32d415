/*
 * Profit operations where getProfit returns null and addProfit returns true for every input; the
 * constants hold profit codes "0" to "3".
 */
package com.galnevia.eis;

public class ProfitService {
    public final String FIRSTPROFIT="0";
    public final String PREVIOUSPROFIT="1";
    public final String BASEPROFIT="2";
    public final String PLANPROFIT="3";

	public String  getProfit(String projectcode,String type){
		return null;
	}
	public boolean addProfit(String projecrcode,String date,int type,int category,String xml){
		return true;
	}
}
