/*
 * A single shared instance records which sorttype codes feed the four project indicator slots, and
 * it builds the update that writes a result into pj_indicatorinfo. getSysCfg must run before
 * getProjectIndicator, because until then every slot is -1 and matches no sorttype, so an empty
 * string comes back.
 */
package com.galnevia.business.indicator.imp;

import com.galnevia.business.utils.DBManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
	项目与指标对应关系上下文环境
*/
public class PJIndictorContext
{
	// 与数据表`sys_indicator_cfg`中定义一致
	private int indicator1 = -1;	// 进度指标
	private int indicator2 = -1;	// 成本指标
	private int indicator3 = -1;	// 效益（功能）指标
	private int indicator4 = -1;	// 风险指标
	
	private static PJIndictorContext instance = null;
	
	public static PJIndictorContext getInstance()
	{
		if(instance == null)
			instance = new PJIndictorContext();
		return instance;
	}
	
	public void getSysCfg(DBManager dbm)
	{
		try
		{
			Vector rs = dbm.executeQueryVector3("select indicator1, indicator2, " +
				"indicator3, indicator4 from sys_indicator_cfg");
			// With several rows the last one wins, and with none every slot keeps -1; a parse
			// failure is only printed and keeps the values set before it.
			for(Iterator it = rs.iterator(); it.hasNext(); )
			{
				Hashtable tb = (Hashtable)it.next();
				
				indicator1 = Integer.parseInt(tb.get("INDICATOR1").toString());
				indicator2 = Integer.parseInt(tb.get("INDICATOR2").toString());
				indicator3 = Integer.parseInt(tb.get("INDICATOR3").toString());
				indicator4 = Integer.parseInt(tb.get("INDICATOR4").toString());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public String getProjectIndicator(int objectid, int sorttype, int indicatortype, 
			double variance)
	{
		boolean isUpt = false;
		
		StringBuffer sql = new StringBuffer();
		sql.append("update pj_indicatorinfo set projectid=").append(objectid);
		// Each slot is checked on its own, so a sorttype configured in two slots sets both column
		// groups. With indicator1=1, sorttype 1, objectid 7, type 3 and variance 0.0, the result
		// is "update pj_indicatorinfo set projectid=7, scheduleindicator=3, ScheduleVariance=0.0,
		// Scheduledescription='' where projectid=7 and delflag = 0".
		if(indicator1 == sorttype)	// 进度指标
		{
			isUpt = true;
			sql.append(", scheduleindicator=").append(indicatortype).append(", ScheduleVariance=");
			sql.append(variance).append(", Scheduledescription=").append("''");
		}
		if(indicator2 == sorttype)	// 成本指标
		{
			isUpt = true;
			sql.append(", costindicator=").append(indicatortype).append(", costVariance=");
			sql.append(variance).append(", costdescription=").append("''");
		}
		if(indicator3 == sorttype)	// 效益指标
		{
			isUpt = true;
			sql.append(", benefitindicator=").append(indicatortype).append(", benefitVariance=");
			sql.append(variance).append(", benefitdescription=").append("''");
		}
		if(indicator4 == sorttype)	// 风险指标
		{
			isUpt = true;
			sql.append(", riskindicator=").append(indicatortype).append(", riskVariance=");
			sql.append(variance).append(", riskdescription=").append("''");
		}
		sql.append(" where projectid=").append(objectid).append(" and delflag = 0");
		
		// Without a matching slot the caller gets an empty string, not an update that only
		// rewrites projectid.
		if(isUpt)
			return sql.toString();
		else
			return "";
	}
}
