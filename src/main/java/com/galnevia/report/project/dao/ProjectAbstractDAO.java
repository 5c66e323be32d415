/*
 * Loads a project's abstract. One query reads its base row, with department, owner and status
 * looked up by subqueries, and a second query lists the approved assignees. Errors are logged, and
 * the partly filled value object is returned rather than thrown.
 */
package com.galnevia.report.project.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.report.project.vo.ProjectAbstractVO;

import java.util.Hashtable;
import java.util.Vector;

public class ProjectAbstractDAO {
	private ILogger log = LoggerManager.getInstance().create(
			ProjectAbstractDAO.class.getName());


	private DBManager dbm = null;

	public ProjectAbstractDAO(DBManager dbm) {
		// The field is always null at this point, so the argument is always stored.
		if (this.dbm == null) {
			this.dbm = dbm;
		}
	}

	public ProjectAbstractVO getProjectAbstractVO(String projectID, String projectType) {
		ProjectAbstractVO vo = new ProjectAbstractVO();
		try {			
			// the id is parsed as a number before it goes into the queries
			projectID = String.valueOf(Long.parseLong(projectID.trim()));
			String owner="";
			  // Type "0" takes the owner from role type 3 and any other type from role type 4; in
			  // both cases the first user holding the principal role is used.
			  if("0".equals(projectType)){
				  owner="3";
				}else{
					owner="4";
			  }
			String sql = "select projectid,projectCode,(select dpt.departmentname from dpt_department dpt where dpt.departmentid = pj_baseinfo.departmentid)departmentname,"
					+ "projectname,(select username from org_userinfo where userid=(select userid from pj_projectaccess where projectid="+projectID+" and "
					+ " roleid=(select roleid from org_role where roletypeid = "+owner+" and principal=1) and rownum=1))owner,"
					+ " completepercent,planenddate,requireenddate,(select statname from workprocess_stat where objectid ="+projectType+" and statid = currentstatus)currentstatus"
					+ " from pj_baseinfo where projectid=" + projectID;

			Hashtable ht = dbm.executeQueryHashtable(sql);
			// Columns are looked up by upper-case keys; a missing key makes toString throw, which
			// leaves through the catch with only the fields set so far.
			String planenddate=ht.get("planenddate".toUpperCase()).toString();
			if(planenddate!=null&&!"".equals(planenddate)){
				planenddate=DateUtil.convertStringToString2(planenddate);
			}
			String requireenddate=ht.get("requireenddate".toUpperCase()).toString();
			
			String completepercent=ht.get("completepercent".toUpperCase()).toString();
			// An empty percent becomes 0, so "37.5" yields 37.5 and "" yields 0.0.
			if(completepercent==null||"".equals(completepercent)){
				completepercent="0";
			}
			double addPercent=Double.valueOf(completepercent);
			vo.setPlanenddate(planenddate);
			vo.setCompletepercent(addPercent);
			vo.setOwner(ht.get("owner".toUpperCase()).toString());
			vo.setDepartmentName(ht.get("departmentname".toUpperCase()).toString());
			vo.setProjectCode(ht.get("projectCode".toUpperCase()).toString());
			vo.setProjectID(ht.get("projectid".toUpperCase()).toString());
			vo.setProjectName(ht.get("projectName".toUpperCase()).toString());
			StringBuffer sb = new StringBuffer("");
			
			
			           
			// 获得执行者列表
			sql = "select ou.username from org_userinfo ou where exists (select pja.userid from pj_assignment pja where pja.projectid = "
					+ projectID
					+ " and pja.approvalstatus=1 and pja.userid is not null and ou.userid=pja.userid)";
			Vector hvs = dbm.executeQueryVector3(sql);
			if(hvs!=null){
				for (int i = 0; i < hvs.size(); i++) {
					Hashtable hs=(Hashtable)hvs.get(i);
						String userName=hs.get("username".toUpperCase()).toString();
						// Names are joined with commas and no leading separator, so A and B give
						// "A,B"; a null result gives an empty string.
						if(i==0){
							sb.append(userName);
						}else{
							sb.append(",");
							sb.append(userName);						
						}					
				}
							vo.setProjectAssignment(sb.toString());
			}else{
				vo.setProjectAssignment("");
			}
			
			

			

		} catch (Exception e) {
			// The caller gets the object as filled up to the failing step, with no error signal.
			e.printStackTrace();
			log.error("error getProjectSummaryInfoVO:", e);
		}

		return vo;
	}

}
