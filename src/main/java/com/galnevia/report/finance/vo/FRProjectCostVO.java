package com.galnevia.report.finance.vo;

public class FRProjectCostVO {

	/**
	 * These defaults, -1 and "", appear as nodeid and name in the table XML unless set.
	 */
	public long projectid = -1;
	
	public String projectname = "";
	
	private double prebasecost = 0d;
	private double firstbasecost = 0d;
	private double basecost = 0d;
	private double plancost = 0d ;
	private double actualcost = 0d ;

	//名称，即表列属性
	private String costname = "";
	
	public FRProjectCostVO(String name){
		costname = name;
	}
	
	/**
	 * @return Returns the costname.
	 */
	public String getCostName() {
		return costname;
	}

	/**
	 * @return Returns the actualcost.
	 */
	public double getActualcost() {
		return actualcost;
	}

	/**
	 * @param actualcost The actualcost to set.
	 */
	public void setActualcost(double actualcost) {
		this.actualcost = actualcost;
	}

	/**
	 * @return Returns the basecost.
	 */
	public double getBasecost() {
		return basecost;
	}

	/**
	 * @param basecost The basecost to set.
	 */
	public void setBasecost(double basecost) {
		this.basecost = basecost;
	}

	/**
	 * @return Returns the firstbasecost.
	 */
	public double getFirstbasecost() {
		return firstbasecost;
	}

	/**
	 * @param firstbasecost The firstbasecost to set.
	 */
	public void setFirstbasecost(double firstbasecost) {
		this.firstbasecost = firstbasecost;
	}

	/**
	 * @return Returns the plancost.
	 */
	public double getPlancost() {
		return plancost;
	}

	/**
	 * @param plancost The plancost to set.
	 */
	public void setPlancost(double plancost) {
		this.plancost = plancost;
	}

	/**
	 * @return Returns the prebasecost.
	 */
	public double getPrebasecost() {
		return prebasecost;
	}

	/**
	 * @param prebasecost The prebasecost to set.
	 */
	public void setPrebasecost(double prebasecost) {
		this.prebasecost = prebasecost;
	}
	
	
	/**
	 * order
	 * [0] 初次基准
	 * [1] 前次基准
	 * [2] 基准
	 * [3] 计划成本
	 * [4] 实际成本
	 * [5] 计划 - 当前基准
	 * [6] 计划 - 前次基准
	 * [7] 计划 - 初次基准
	 * [8] 实际 - 当前基准
	 * [9] 实际 - 前次基准
	 * [10] 实际 - 初次基准
	 * [11] 实际 - 当前计划
	 */
	public double getCost(int i){
		
		// Indices outside 0–11 fall through the switch and return 0.
		double temp = 0d;
		// Index order must stay in step with FRViewer.names, which labels graph lines by the same
		// index. Example: plancost 120, basecost 100 and actualcost 90 give getCost(5) = 20 and
		// getCost(11) = -30.
		switch(i){
			case 0: temp = firstbasecost;break;
			case 1: temp = prebasecost;break;
			case 2: temp = basecost;break;
			case 3: temp = plancost; break;
			case 4: temp = actualcost; break;
			case 5: temp = plancost - basecost;break;
			case 6: temp = plancost - prebasecost;break;
			case 7: temp = plancost - firstbasecost;break;
			case 8: temp = actualcost - basecost;break;
			case 9: temp = actualcost - prebasecost;break;
			case 10: temp = actualcost - firstbasecost;break;
			case 11: temp = actualcost - plancost;break;
			
		}
		return temp;
	}
}
