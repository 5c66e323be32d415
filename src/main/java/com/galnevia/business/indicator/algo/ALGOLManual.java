/*
 * Loads manually entered variance, indicator and description values per project from pj_indicator
 * rows of the current sorttype, and turns the one for obj.objectid into a value list on the
 * context. The map is built lazily on the first calc(LimitVO) and reused afterwards. Each call
 * formats the variance with a unit chosen by the limit's valtype and adds the limit's indicator
 * name.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;
import com.galnevia.business.indicator.vo.LightVO;
import com.galnevia.business.indicator.vo.LimitVO;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 中视图指标-人工指标算法类
 */
public class ALGOLManual extends AbstractCalc {
	/**
	 * Null until the first calc. Once built it is never reloaded; a row that cannot be read is
	 * skipped.
	 */
	private HashMap hm = null;
	
	public ALGOLManual() {
	}
	
	/**
	 * With realtime set, only the row whose projectid equals obj.objectid is read; otherwise every
	 * row of this sorttype is read. If two rows share a PROJECTID, the later one replaces the
	 * earlier. A row with a null or non-numeric column throws inside the inner try and is skipped.
	 * A failed query leaves hm empty but non-null, so it is not retried.
	 */
	private void init() {
		hm = new HashMap();
		
		try {
			String sql = "";
			if(realtime) {
				sql = " and projectid=" + String.valueOf(obj.objectid) + " ";
			}
			
			sql = "select variance, indicator, description, projectid from pj_indicator where sorttype=" + sorttype + sql;
			Vector list = dbm.executeQueryVector3(sql);
			
			for(int i=0;i<list.size();i++) {
				try {
				Hashtable temp = (Hashtable)list.get(i);
				
				LightVO vo = new LightVO();
				vo.variance = Double.parseDouble(temp.get("VARIANCE").toString());
				vo.indicator = Integer.parseInt(temp.get("INDICATOR").toString());
				vo.description = temp.get("DESCRIPTION").toString();
				
				hm.put(temp.get("PROJECTID").toString(), vo);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 计算指标值
	 * @param limit 阈值
	 */
	public void calc(Object limit) {
		// A null or any non-LimitVO argument fails instanceof and is ignored.
		if(limit instanceof LimitVO)
			calc((LimitVO)limit);
	}
	
	public void calc() {
	}
	
	public void calc(LimitVO limit) {
		if(hm == null)
			init();
		
		// With no entry for this id, the context is left unchanged.
		if(hm.get(String.valueOf(obj.objectid)) == null)
			return;
		
		LightVO vo = (LightVO)hm.get(String.valueOf(obj.objectid));
		
		// At most two decimals are kept and trailing zeros are dropped, so 12.5 prints "12.5" and
		// 3.0 prints "3".
		DecimalFormat df = new DecimalFormat("#.##");
		
		StringBuffer sbVari = new StringBuffer();
		sbVari.append(df.format(vo.variance));
		
		// Any valtype other than 0, 1 or 2 leaves the bare number; for example, variance 3.0 with
		// valtype 1 gives "3天".
		switch(limit.valtype) {
		case 0:
			sbVari.append("%");
			break;
			
		case 1:
			sbVari.append("天");
			break;
			
		case 2:
			sbVari.append("个");
			break;
		}
		
		StringBuffer valList = new StringBuffer();
		// variance= carries the unformatted double and varistr= the formatted text, for example
		// variance=3.0,…,varistr='3天'.
		valList.append("variance=").append(vo.variance)
		.append(",indicator=").append(vo.indicator)
		.append(",description='").append(vo.description).append("'")
		.append(",varistr='").append(sbVari).append("'")
		.append(",indiname='").append(limit.indicatorname).append("'");
		
		context.setValList(valList.toString());
	}
	
	public void calcStandard(int indicator) {
	}
}
