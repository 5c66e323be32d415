/*
 * Holds cost lists in insertion order and renders itself through FRViewer, either as one
 * tree-table XML string or as chart XML for one chosen list.
 */
package com.galnevia.report.finance.vo;

import java.util.ArrayList;

public class FRProjectCostTableVO {
	
	private ArrayList costtable = new ArrayList();

	public void add(FRProjectCostListVO costlist) {
		costtable.add(costlist);
	}

	/**
	 * @param i
	 * @return  返回第i个对象,如果超出索引抛出实例化的对象,主要方便前台处理,不会出现空指针
	 */
	public FRProjectCostListVO getList(int i) {
		
		if(i>=0 && i<costtable.size()){
			return (FRProjectCostListVO)costtable.get(i);
		}
		return new FRProjectCostListVO();
	}

	public int size() {
		return costtable.size();
	}
	
	/**
	 * An out-of-range i renders the empty chart template.
	 */
	public String toGraphXMLString(int i){
		return FRViewer.toGraphXMLString(this.getList(i));
	}
	
	public String toTableXMLString(){
		return FRViewer.toTableXMLString(this);
	}

	
	
}
