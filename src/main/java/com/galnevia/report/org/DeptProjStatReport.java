/*
 * Produces pie data counting active projects (type 1) by current status, with one slice per status
 * defined in workprocess_stat for objectid 1. The statuses are left-joined with the grouped
 * counts, so a status without projects gets 0, and the rows sort by status name.
 */
package com.galnevia.report.org;

import com.galnevia.report.condition.ProjectCondition;
import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.result.PieListResult;
import com.galnevia.report.result.inf.IResult;

import java.util.Vector;

public class DeptProjStatReport extends AbstractReportGenerator {

	protected IResult crtResult(){
		PieListResult glr = new PieListResult();

		glr.setColNameList("stat,num,scale");
		glr.setDataCol("num");
		glr.setPieCol("scale");

		return glr;
	}	

	protected Vector getData(String condi) throws Exception{
		StringBuffer buffer = new StringBuffer();

		buffer.append("select w.statname stat, nvl(base.num,0) num from ");
		buffer.append("(select w.statid, w.statname from workprocess_stat w where w.objectid=1 and w.delflag=0 ");
		// 项目状态
		for (int i = 0; i < condlist.size(); i++) {
			// Only the first ProjectCondition narrows the status list, through its STAT part bound
			// to w.statid; the break skips any later one, and an empty result adds nothing.
			if (condlist.get(i) instanceof ProjectCondition){
				// 不可作其它条件
				String str = ((ICondition) condlist.get(i)).makeSQL("STAT", "w.statid");
				if(str.length() > 0){
					buffer.append(" and ").append(str);
				}
				break;
			}
		}
		buffer.append(") w");
		buffer.append(" left join ");
		buffer.append("(select base.currentstatus stat, count(base.projectid) num from pj_baseinfo base");
		buffer.append(" where base.delflag = 0 and base.type = 1 ");
		// condi follows the last where predicate, so it must be empty or begin with a connector.
		buffer.append(condi);
		buffer.append(" group by base.currentstatus) base");
		buffer.append(" on base.stat=w.statid");
		buffer.append(" order by w.statname");

		Vector mv = dbm.executeQueryVector3(buffer.toString());

		return mv;
	}
}
