/*
 * Handles dashboard commands by actionName. "loadMeters" returns the saved dashboard list and the
 * reachable report ids for a scope. "loadRptIconType" returns a report's icon style. Both read
 * their inputs from the request data map and put their output map on the response. Any exception
 * is caught in service and reported on the response instead of being thrown.
 */
package com.galnevia.report.dashboard;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.system.report.bean.RptAccessChecker;
import com.galnevia.process.system.report.bean.RptAccessCheckerFactory;
import com.galnevia.process.system.report.dao.DashboardConDAO;
import com.galnevia.process.system.report.vo.DashboardListVO;

import java.util.HashMap;

public class DashBoardService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(
			MainPageService.class.getName());

	public CommandResponse service(Command c) throws CommandException {
		CommandRequest request = (CommandRequest) c;
		CommandResponse response = new CommandResponse();
		request.getUserInfo();
		String actionName = request.getActionName();
		HashMap hmData = request.getData();
		HashMap outHashMap = new HashMap();
		try {
			// The loop body runs exactly once, and break stops it after the first matching action.
			// An unknown action leaves the response with no data and no error.
			for (int i = 1; i < 2; i++) {
				if (actionName.equals("loadMeters")) {
					loadMeters(hmData, response);
					break;
				}
				if (actionName.equals("loadRptIconType")) {
					loadRptIconType(hmData, response);
					break;
				}
			}
		} catch (Exception e) {
			// The exception object goes into the data map, and its message goes into both the
			// error code and the return message.
			outHashMap.put("errorMsg", e);
			response.setData(outHashMap);
			response.setIsException(true);
			response.setErrorCode(e.getMessage());
			response.setRetMsg(e.getMessage());

		}
		return response;
	}

	private void loadMeters(HashMap inHashMap, CommandResponse response)
			throws Exception {
		String scope = (String) inHashMap.get("scope");
		// userId and projectId must be Integer values. A missing one throws a
		// NullPointerException, which service turns into an error response.
		int userid = ((Integer) inHashMap.get("userId")).intValue();
		int projectid = ((Integer) inHashMap.get("projectId")).intValue();
		DashboardConDAO dao = new DashboardConDAO(dbm);
		DashboardListVO dashboardlistvo = dao.getDashboardList(scope, userid);

		RptAccessChecker rptchecker = RptAccessCheckerFactory
				.getAccessChecker();
		int[] iallreports;
		int[] iallpreproject;
		// Scope "user" passes level 1 to the access checker. Every other scope passes level 2.
		if (scope.equals("user")) {
			iallreports = rptchecker.getAllArrive(dbm, userid, 1, projectid);
			iallpreproject = rptchecker.getAllPreArrive(dbm, userid, 1,
					projectid);
		} else {
			iallreports = rptchecker.getAllArrive(dbm, userid, 2, projectid);
			iallpreproject = rptchecker.getAllPreArrive(dbm, userid, 2,
					projectid);
		}

		HashMap outData = new HashMap();
		outData.put("dashboard", dashboardlistvo);
		outData.put("reportsId", iallreports);
		outData.put("reportsPreId", iallpreproject);
		response.setData(outData);
	}

	private void loadRptIconType(HashMap inHashMap, CommandResponse response)
			throws Exception {
		int rptid = (Integer) inHashMap.get("rptid");
		// Reads the report's styletypeid through the shared dbm and returns it as an int.
		int iconType = dbm
				.executeQueryInt("select styletypeid from rpt_reginfo where rptid="
						+ rptid);
		HashMap outData = new HashMap();
		outData.put("iconType", iconType);
		response.setData(outData);
	}

}
