/*
 * Holds the rows one project contributes to a finance cost report. The row layout is fixed at
 * construction by the node kind. Each setter writes the five cost figures into the row position
 * for that kind and silently ignores calls that do not fit the kind. removeNonesense drops the two
 * summary rows from a root node.
 */
package com.galnevia.report.finance;

import com.galnevia.report.finance.vo.FRProjectCostListVO;
import com.galnevia.report.finance.vo.FRProjectCostVO;

import java.util.ArrayList;


public class FRProjectCost{
	private FRProjectCostListVO costlist = new FRProjectCostListVO();
	
	/**
	 * Node kinds, which decide how many rows the list holds.
	 */
	public static final int PROJECT_TYPE_ROOT = 0;
	public static final int PROJECT_TYPE_SUBJECT = 1;
	public static final int PROJECT_TYPE_DETAIL = 2;
	
	/**
	 * Values for the constructor's type argument, which choose the row label.
	 */
	public static final int PROJECT_COST = 0;
	public static final int PROJECT_INCOME = 1;
	
	private int mytype;
	
	/**
	 * ROOT gets three rows: own, summary, and own minus summary. SUBJECT gets one row. DETAIL gets
	 * a pre-fiscal row, one row per costtypearray name, and a post-fiscal row; for example, 3
	 * names give 5 rows. costtypearray is read only for DETAIL, and any other mytype gives an
	 * empty list.
	 */
	public FRProjectCost(int type, int mytype,ArrayList costtypearray){
		String costname = getCostName(type);
		this.mytype = mytype;
		switch(mytype){
		case PROJECT_TYPE_ROOT:
			FRProjectCostVO allcost = new FRProjectCostVO(costname);
			FRProjectCostVO sumcost = new FRProjectCostVO("汇总"+costname);
			FRProjectCostVO minuscost = new FRProjectCostVO(costname+"-汇总"+costname);
			costlist.add(allcost);
			costlist.add(sumcost);
			costlist.add(minuscost);
			break;
		case PROJECT_TYPE_SUBJECT:
			FRProjectCostVO nodecostvo = new FRProjectCostVO(costname);
			costlist.add(nodecostvo);
			break;
		case PROJECT_TYPE_DETAIL:
			FRProjectCostVO prevcostvo = new FRProjectCostVO("财年前累计");
			costlist.add(prevcostvo);
			for(int i = 0; i < costtypearray.size(); i++){
				FRProjectCostVO costcostvo = new FRProjectCostVO((String)costtypearray.get(i));
				costlist.add(costcostvo);
			}
			FRProjectCostVO postcostvo = new FRProjectCostVO("财年后累计");
			costlist.add(postcostvo);
			break;
		}		
	}
	
	/**
	 * Any type other than cost or income yields an empty label.
	 */
	private String getCostName(int type){
		String costsubjectname = "";
		if(type == PROJECT_COST){
			costsubjectname = "成本";
		}else if(type == PROJECT_INCOME){
			costsubjectname = "收益";
		}
		return costsubjectname;
	}
	public FRProjectCostListVO getCostList(){
		return costlist;
	}
	
	/**
	 * Stamps the project id and name on every row.
	 */
	public void setProjectInfo(long projectid, String projectname){
		for(int i = 0; i < costlist.size(); i++){
			FRProjectCostVO cost = costlist.getCost(i);
			cost.projectid = projectid;
			cost.projectname = projectname; 
		}
	}
	
	
	private void setCost(int index, double prebasecost, 
			double firstbasecost, double basecost, double plancost, double actualcost){
		FRProjectCostVO cost = costlist.getCost(index);
		cost.setPrebasecost(prebasecost);
		cost.setFirstbasecost(firstbasecost);
		cost.setBasecost(basecost);
		cost.setPlancost(plancost);
		cost.setActualcost(actualcost);
	}
	public void setMyCost(double prebasecost, 
			double firstbasecost, double basecost, double plancost, double actualcost){
		// Only ROOT and SUBJECT nodes have an own-cost row, at index 0.
		if(mytype != PROJECT_TYPE_ROOT && mytype != PROJECT_TYPE_SUBJECT)
			return;
		setCost(0, prebasecost, firstbasecost, basecost, plancost, actualcost);
	}
	public void setSumCost(double prebasecost, 
			double firstbasecost, double basecost, double plancost, double actualcost){
		if(mytype != PROJECT_TYPE_ROOT)
			return;
		setCost(1, prebasecost, firstbasecost, basecost, plancost, actualcost);
	}
	public void setMinusCost(double prebasecost, 
			double firstbasecost, double basecost, double plancost, double actualcost){
		if(mytype != PROJECT_TYPE_ROOT)
			return;
		setCost(2, prebasecost, firstbasecost, basecost, plancost, actualcost);
	}
	public void setPreCost(double prebasecost, 
			double firstbasecost, double basecost, double plancost, double actualcost){
		if(mytype != PROJECT_TYPE_DETAIL)
			return;
		setCost(0, prebasecost, firstbasecost, basecost, plancost, actualcost);
	}
	public void setPostCost(double prebasecost, 
			double firstbasecost, double basecost, double plancost, double actualcost){
		if(mytype != PROJECT_TYPE_DETAIL)
			return;
		// The post-fiscal row is always the last one.
		setCost(costlist.size()-1, prebasecost, firstbasecost, basecost, plancost, actualcost);
	}
	public void setFiscalCost(int costnamepos, double prebasecost,
			double firstbasecost, double basecost, double plancost, double actualcost){
		// The check stops before the post-fiscal row. With 5 rows, the highest allowed position is
		// 3, the last cost-type row.
		if(!(mytype == PROJECT_TYPE_DETAIL && costnamepos <= costlist.size()-2))
			return;
		setCost(costnamepos, prebasecost, firstbasecost, basecost, plancost, actualcost);
	}
	
	public void removeNonesense() {
		if(mytype == PROJECT_TYPE_ROOT){
			// Index 2 is removed first so that index 1 still names the summary row. Only the
			// own-cost row remains.
			costlist.remove(2);
			costlist.remove(1);
		}
	}
}
