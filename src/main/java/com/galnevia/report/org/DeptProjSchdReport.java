/*
 * Produces pie data counting active projects (type 1) by the 0, 1 or 2 value of indicator1 in
 * their indicator_rpt row, with a fixed label for each value. The fixed values drawn from
 * cfg_system are left-joined with the counts, so a value with no projects still appears with nvl
 * giving 0, and the output lists 2 first.
 */
package com.galnevia.report.org;

import com.galnevia.report.result.PieListResult;
import com.galnevia.report.result.inf.IResult;

import java.util.Vector;

public class DeptProjSchdReport extends AbstractReportGenerator {

	protected IResult crtResult(){
		PieListResult glr = new PieListResult();

		glr.setColNameList("schd,num,scale");
		glr.setDataCol("num");
		glr.setPieCol("scale");

		return glr;
	}	

	protected Vector getData(String condi) throws Exception{
		StringBuffer buffer = new StringBuffer();

		buffer.append("select (case w.schd when 0 then '绿灯' when 1 then '黄灯' when 2 then '红灯' else '' end) schd, nvl(base.num, 0) num from ");
		// Each union branch yields its value once per cfg_system row.
		buffer.append("(select 2 schd from cfg_system union all select 1 schd from cfg_system union all select 0 schd from cfg_system) w");
		buffer.append(" left join ");
		buffer.append("(");
		buffer.append("select r.indicator1 schd, count(r.objectid) num from ");
		buffer.append("indicator_rpt r, pj_baseinfo base where r.objecttype=1 and r.indicator1 in (0,1,2) ");
		buffer.append(" and base.delflag = 0 and base.type = 1 and r.objectid=base.projectid");
		// condi follows the last predicate directly, so it must be empty or begin with a connector
		// such as and.
		buffer.append(condi);
		buffer.append(" group by r.indicator1");
		buffer.append(") base");
		buffer.append(" on base.schd=w.schd");
		buffer.append(" order by w.schd desc");

		Vector mv = dbm.executeQueryVector3(buffer.toString());

		return mv;
	}
}
