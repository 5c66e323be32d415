/*
 * Answers monitoring requests for a user's monitored departments and returns the results in a
 * response rather than throwing for an unknown action. The service method checks the action name,
 * asks MonitorDAO for the department id list, then either builds a dashboard of indicator counts,
 * project rows, earned-value arrays, risk and problem statistics, or returns the user's monitor
 * settings. Each query is scoped by splicing that department id list into IN clauses. Any
 * exception raised inside the try block becomes a failed response carrying the exception message.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.dao.MonitorDAO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 全局状态监视
 * 
 */
public class MonitorService extends AbstractService {

	/**
	 * One logger is shared by every instance, keyed by the class name.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			MonitorService.class.getName());

	/**
	 * 构造函数
	 */
	public MonitorService() {
	}

	/**
	 * Routes on the request's action name: "getProject" or "setting" set data on the response; any
	 * other non-empty name, or any caught exception, sets the fail flag and a message instead.
	 */
	public CommandResponse service(Command a_cmd) throws CommandException {
		CommandRequest request = (CommandRequest) a_cmd;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		// A null or empty action name is rejected before any DAO or database work is done.
		if (actionName == null || actionName.equals(""))// actionname 判断
		{
			log
					.debug(new StringBuilder().append(actionName).append("命令不存在").toString());
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
			return response;
		}
		MonitorDAO dao = new MonitorDAO();
		// The user id is parsed before the try block, so a non-numeric id leaves the method as a
		// NumberFormatException instead of becoming a failure response.
		int userid = Integer.parseInt(request.getUserInfo().getUserID());
		HashMap data = request.getData();
		String lineSprtr = System.getProperty("line.separator");
		try {
			// The returned string is placed verbatim between "in (" and ")" in every query below,
			// so it has to be a valid SQL list of department ids.
			String mtdepartmentids = dao.getMonitorDepartmentids(dbm, request
					.getUserInfo().getUserID());

			if (actionName.equals("getProject")) {
				String projecttype = (String) data.get("filter");
				// 检索条件

				HashMap map = new HashMap();

				// 各指标按类型统计项目数
				String sql = "select '1'indicatortype,ir.indicator1 indicator,count(*) cc from indicator_rpt ir where ir.objecttype=1 " + 
				" and ir.objectid " +
				" in(select projectid from pj_baseinfo pb where pb.delflag=0 " +
				" and pb.departmentid in ("
						+ mtdepartmentids
						+ ") ) "
						+ " group by ir.indicator1 "
						+ " union all "
						+ " select '2'indicatortype,ir.indicator2 indicator,count(*) cc from indicator_rpt ir where ir.objecttype=1 "
						+ " and ir.objectid "
						+ " in(select projectid from pj_baseinfo pb where pb.delflag=0 "
						+ " and pb.departmentid in ("
						+ mtdepartmentids
						+ ") ) "
						+ " group by ir.indicator2 "
						+ " union all "
						+ " select '3'indicatortype,ir.indicator3 indicator,count(*) cc from indicator_rpt ir where ir.objecttype=1 "
						+ " and ir.objectid "
						+ " in(select projectid from pj_baseinfo pb where pb.delflag=0 "
						+ " and pb.departmentid in ("
						+ mtdepartmentids
						+ ") ) "
						+ " group by ir.indicator3 "
						+ " union all "
						+ " select '4'indicatortype,ir.indicator4 indicator,count(*) cc from indicator_rpt ir where ir.objecttype=1 "
						+ " and ir.objectid "
						+ " in(select projectid from pj_baseinfo pb where pb.delflag=0 "
						+ " and pb.departmentid in ("
						+ mtdepartmentids
						+ ") ) "
						+ " group by ir.indicator4 "
						+ " union all "
						+ " select '5'indicatortype,ir.indicator5 indicator,count(*) cc from indicator_rpt ir where ir.objecttype=1 "
						+ " and ir.objectid "
						+ " in(select projectid from pj_baseinfo pb where pb.delflag=0 "
						+ " and pb.departmentid in ("
						+ mtdepartmentids
						+ ") ) "
						+ " group by ir.indicator5 "
						+ " union all "
						+ " select '6'indicatortype,ir.indicator6 indicator,count(*) cc from indicator_rpt ir where ir.objecttype=1 "
						+ " and ir.objectid "
						+ " in(select projectid from pj_baseinfo pb where pb.delflag=0 "
						+ " and pb.departmentid in ("
						+ mtdepartmentids
						+ ") ) "
						+ " group by ir.indicator6 "
						+ " union all "
						+ " select '7'indicatortype,ir.indicator7 indicator,count(*) cc from indicator_rpt ir where ir.objecttype=1 "
						+ " and ir.objectid "
						+ " in(select projectid from pj_baseinfo pb where pb.delflag=0 "
						+ " and pb.departmentid in ("
						+ mtdepartmentids
						+ ") ) "
						+ " group by ir.indicator7 "
						+ " union all "
						+ " select '8'indicatortype,ir.indicator8 indicator,count(*) cc from indicator_rpt ir where ir.objecttype=1 "
						+ " and ir.objectid "
						+ " in(select projectid from pj_baseinfo pb where pb.delflag=0 "
						+ " and pb.departmentid in ("
						+ mtdepartmentids
						+ ") ) "
						+ " group by ir.indicator8 ";

				// Result keys are read in lower case, matching the aliases in the SQL.
				List list = dbm.executeQueryVector3LowerCase(sql);
				Map pimmap = new HashMap();
				for (int i = 0; i < list.size(); i++) {
					Map tempmap = (Map) list.get(i);
					String indicatortype = (String) tempmap.get("indicatortype");
					String indicator = (String) tempmap.get("indicator");
					String cc = (String) tempmap.get("cc");
					// Groups the flat rows by indicatortype; for example the row ("3", "2", "5")
					// ends up as pimmap["3"]["2"] = "5", meaning five projects have value 2 in
					// indicator3.
					Map pmap = (Map) pimmap.get(indicatortype);
					if (pmap == null) {
						Map n = new HashMap();
						n.put(indicator, cc);
						pimmap.put(indicatortype, n);
					} else {
						pmap.put(indicator, cc);
					}
				}
				map.put("pim", pimmap);

				String projectsql = "select pb.projectcode,pb.projectname,dd.departmentname, ir.* from indicator_rpt ir,pj_baseinfo pb,dpt_department dd where ir.objecttype=1 and ir.objectid=pb.projectid "
						+ " and pb.departmentid in ("
						+ mtdepartmentids
						+ ") "
						+ " and pb.delflag=0"
						+ " and pb.departmentid=dd.departmentid";
				map.put("ps", dbm.executeQueryVector3LowerCase(projectsql));
				map.put("mtm", dao.getMt(dbm, mtdepartmentids));
				// Both five-slot arrays are handed to getEV and then stored, so whatever getEV
				// writes into them is what the response carries.
				int spi[] = new int[5];
				int cpi[] = new int[5];
				dao.getEV(dbm, mtdepartmentids, spi, cpi);
				map.put("spi", spi);
				map.put("cpi", cpi);
				// A window of one day is used, together with the database's date offset, for the
				// risk, problem and second matrix queries.
				int throughdays = 1;
				int sysdateoffset = dao.getSysdateoffset(dbm);
				HashMap rtypemap = new HashMap();
				HashMap rstatusmap = new HashMap();
				// rtypemap and rstatusmap are passed in empty and stored after the call; the
				// returned int is stored as the overall risk count.
				int riskall = dao.getRisk(dbm, mtdepartmentids, rtypemap,
						rstatusmap,0, new Integer(sysdateoffset), new Integer(
								throughdays));
				map.put("rtm", rtypemap);
				map.put("rsm", rstatusmap);
				map.put("riskall", new Integer(riskall));

				// 取每类风险的数量
				int[][] matrix1 = new int[6][5];
				// Null offset and days give the matrix over all dates, while the second call below
				// limits it to the system-date window; both use a 6 by 5 grid.
				dao.getRiskMatrix(dbm, matrix1, mtdepartmentids, null, null);
				map.put("all", matrix1);

				// 取到系统当前日期后,每类风险的数量
				int[][] matrix2 = new int[6][5];
				dao.getRiskMatrix(dbm, matrix2, mtdepartmentids, new Integer(
						sysdateoffset), new Integer(throughdays));
				map.put("allsd", matrix2);

				WorkFlowDAO worflowdao = new WorkFlowDAO();
				// Status and type lists are fetched for the code "91" and returned beside the
				// problem counts so the counts can be labelled.
				ArrayList statlist = worflowdao.getStatuslist(dbm, "91");
				ArrayList typelist = worflowdao.getTypelist(dbm, "91");
				HashMap ptype = new HashMap();
				HashMap pstatus = new HashMap();
				int pall = dao.getProblem(dbm, mtdepartmentids, ptype, pstatus,0,
						new Integer(sysdateoffset), new Integer(throughdays));
				map.put("ptm", ptype);
				map.put("psm", pstatus);
				map.put("pall", new Integer(pall));
				map.put("statlist", statlist);
				map.put("typelist", typelist);
				response.setData(map);
				return response;
			} else if (actionName.equals("setting")) {
				HashMap map = new HashMap();
				// The (+) marker is Oracle outer-join syntax, so setting rows still come back with
				// a null departmentname when departmentids has no matching department.
				map.put("setting", dbm
						.executeQueryVector3LowerCase("select ms.*,dd.departmentname from monitor_setting ms,dpt_department dd where dd.departmentid(+)=ms.departmentids and ms.userid="
								+ userid));
				response.setData(map);
				return response;
			} else {
				// Unknown actions fall through to the final return with the fail flag set.
				response.setRetMsg("此命令不存在");
				response.setFailFlag(true);
			}
		} catch (Exception exception) {
			log.error(exception);
			exception.printStackTrace();
			// The exception's own message, which may be null, becomes the user-facing return
			// message.
			response.setRetMsg(exception.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}
}
