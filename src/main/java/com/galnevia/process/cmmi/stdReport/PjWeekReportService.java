/*
 * Serves a project weekly report. "updateReport" hands the request map to the DAO for saving. Any
 * other action loads project info, weekly summary, milestones, deliveries and questions into one
 * result map. Each DAO call receives the inherited dbm and the whole parameter map.
 */
package com.galnevia.process.cmmi.stdReport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.cmmi.stdReport.dao.PjWeekReportDao;

import java.util.HashMap;

public class PjWeekReportService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(
			PjWeekReportService.class.getName());

	public CommandResponse service(Command command) throws CommandException {
		CommandRequest req = (CommandRequest) command;
		CommandResponse resp = new CommandResponse();
		req.getUserInfo();
		String action = req.getActionName();
		HashMap result = new HashMap();
		PjWeekReportDao pjDao = new PjWeekReportDao();
		HashMap params = req.getData();
		// The update path sits outside the try block, so its exceptions propagate out of service
		// instead of being recorded. The returned response carries no data.
		if ("updateReport".equals(action)) {
			pjDao.updateReport(dbm, params);
			return resp;
		}

		String projectId = (String) params.get("projectID");
		String rptId = (String) params.get("rptID");
		String level = (String) params.get("level");
		try {
			// If one lookup fails, entries already added stay in the map, which is returned
			// together with "errorMsg".
			result.put("pjinfo", pjDao.getPjinfo(dbm, params));
			result.put("weeksum", pjDao.getWeekSum(dbm, params));
			result.put("milestone", pjDao.getMilestone(dbm, params));
			result.put("delivery", pjDao.getDelivery(dbm, params));
			result.put("question", pjDao.getQuestion(dbm, params));
			resp.setData(result);
		} catch (Exception e) {

			result.put("errorMsg", e);
			resp.setData(result);
			resp.setIsException(true);
			resp.setErrorCode(e.getMessage());
			resp.setRetMsg(e.getMessage());
		}

		
		return resp;
	}
}
