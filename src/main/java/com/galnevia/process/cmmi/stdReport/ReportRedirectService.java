/*
 * Gathers the lookup data a report page needs and returns it as the response data map. When
 * objtype is present it adds comma-separated project and department ids the user can access, plus
 * CBS ids and monitored department ids. When reportValue is also present it adds workflow status
 * and type lists, resource teams or the project name, depending on the value. Any failure sets the
 * fail flag and message and leaves no data.
 */
package com.galnevia.process.cmmi.stdReport;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.cmmi.stdReport.dao.StdReportDAO;
import com.galnevia.process.mywork.dao.MonitorDAO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ReportRedirectService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(
			ReportRedirectService.class.getName());

	public CommandResponse service(Command command) throws CommandException {
		CommandRequest req = (CommandRequest) command;
		CommandResponse resp = new CommandResponse();
		HashMap param = req.getData();
		try {
			String objType = (String) param.get("objtype");
			String reportValue = (String) param.get("reportValue");
			String userId = (String) param.get("userID");
			// A null or non-numeric userID throws NumberFormatException here, so the whole call
			// fails.
			int iuserId = Integer.parseInt(userId);
			String projectId = (String) param.get("projectID");
			HashMap request = new HashMap();
			if (objType != null) {
				StdReportDAO stdreportDao = new StdReportDAO();
				
				// Projects are requested with getAllPj true and departments with false; the flag
				// is passed straight to AccessChecker.
				String pjids = getPjOrDptObjIds(iuserId, "project", true);
				 
				String dptids = getPjOrDptObjIds(iuserId, "department", false);
				
				request.put("pjids", pjids);
				request.put("dptids", dptids); 
				request.put("cbsids", stdreportDao.getCbsObjIds(dbm, userId));
				request.put("jkdptids",
						new MonitorDAO().getMonitorDepartmentids(dbm, userId));
			}
			if (objType != null && reportValue != null) {
				// Values "0" to "6" add status and type lists, and "10" or "11" add the team
				// query. The two tests are independent, so any other value adds neither.
				if (reportValue.equals("0") || reportValue.equals("1")
						|| reportValue.equals("2") || reportValue.equals("3")
						|| reportValue.equals("4") || reportValue.equals("5")
						|| reportValue.equals("6")) {
					WorkFlowDAO wfDAO = new WorkFlowDAO();
					ArrayList statlist = wfDAO.getStatuslist(dbm, objType);
					ArrayList typelist = wfDAO.getTypelist(dbm, objType);
					request.put("statlist", statlist);
					request.put("typelist", typelist);
					log.info("报表跳转--类别、状态查询");
				}
				if (reportValue.equals("10") || reportValue.equals("11")) {
					String sql = "select teamid,departmentid,teamname from etl_res_team where delflag='正式'";
					Vector resTeams = new Vector();
					resTeams = dbm.executeQueryVector3(sql);
					request.put("resTeam", resTeams);
				}
				// A projectID of null, "0" or empty adds no project name. A non-numeric one makes
				// parseLong throw and fails the call.
				if (projectId != null && !projectId.equals("0")
						&& !projectId.equals("")) {
					// 项目ID按数字拼接，避免SQL注入
					String sql = "select projectName from pj_baseinfo where delflag=0 and projectid="
							+ Long.parseLong(projectId);
					request.put("projectName", dbm.executeQueryString(sql));
				}
			}
			// 不用辨认直接把标识放进去传回去
			resp.setData(request);
		} catch (Exception ex) {
			resp.setRetMsg(ex.getMessage());
			resp.setFailFlag(true);
		}
		return resp;

	}

	/**
	 * 找到调用者userid在project or department上有access obj
	 */
	private String getPjOrDptObjIds(int userid, String colName,
			boolean getAllPj) throws SQLException, Exception
	 {
		StringBuffer objIds = new StringBuffer("");
		ArrayList objList = AccessChecker.getInstance().getAllCol(dbm, userid,
				colName, getAllPj);

		// The leading "0" keeps the list non-empty and lets every later id be prefixed with a
		// comma. For example, ids 12 and 15 give "0,12,15".
		objIds.append("0");
		for (int i = 0; i < objList.size(); i++) {
			Object objid = objList.get(i);
			objIds.append(",").append(objid);
		}
//		查询使用了考评项目标识的项目，并把他们的projectId放进集合
		if (colName.equals("project")) {
			Vector ratepros = dbm
					.executeQueryVector3("select pb.projectid from pj_baseinfo pb where pb.isopitem=2 and pb.delflag=0");
			for (int i = 0; i < ratepros.size(); i++) {
				Hashtable h = (Hashtable) ratepros.get(i);
				// Each row is read by the upper-case key "PROJECTID" and cast to String.
				String id = (String) h.get("PROJECTID");
				objIds.append(",").append(id);
			}
			
		}
		return objIds.toString();
	}
}
