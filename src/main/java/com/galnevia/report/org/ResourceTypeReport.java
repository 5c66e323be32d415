/*
 * Builds a pie-chart result that counts undeleted users per resource type, with num as the value
 * column and scale as the slice column.
 */
package com.galnevia.report.org;

import com.galnevia.report.result.PieListResult;
import com.galnevia.report.result.inf.IResult;

import java.util.Vector;

public class ResourceTypeReport extends AbstractReportGenerator {

	protected IResult crtResult() {
		PieListResult result = new PieListResult();

		result
				.setColNameList("restype,num,scale");
		result.setDataCol("num");
		result.setPieCol("scale");

		return result;
	}

	protected Vector getData(String cond) throws Exception {
		StringBuffer sbSQL = new StringBuffer();
		// Every undeleted type plus a fixed row with id 0 forms w, and the left join with nvl
		// shows types without users as 0. cond is appended directly after ou.delflag = 0, so it
		// must be empty or begin with its own " and".
		sbSQL
				.append(
						"select w.statname restype, nvl(base.num,0) num from ")
				.append(
						"(select * from (select w.resourcetypeid statid, w.name statname from cfg_resourcetype w where w.delflag=0 ")
				.append(" ) w")
				.append(
						" union all select 0 statid, '未分配资源类型' statname from dual")
				.append(") w")
				.append(" left join ")
				.append(
						"(select ou.resourcetypeid stat, count(ou.userid) num from org_userinfo ou, dpt_department base")
				.append(" where ou.delflag = 0").append(cond)
				.append(
						" and ou.ATTACHDEPARTMENTID=base.departmentid")
				.append(" group by ou.resourcetypeid) base")
				.append(" on base.stat=w.statid").append(
						" order by w.statid");

		return dbm.executeQueryVector3(sbSQL.toString());
	}
}
