/*
 * Builds a resource-type statistics report with the columns restype, num and scale, optionally
 * limited to one department. service sends "initResourceTypeReport" to the builder and answers
 * "initResourceTypeReportCon" with an empty map. The builder looks up the department's sequence
 * key, fills a DeptCondition, runs ResourceTypeReport against dbm and returns the JSON under
 * "jsonStr". There is no paging and no total.
 */
package com.galnevia.report.standard.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.report.condition.DeptCondition;
import com.galnevia.report.org.ResourceTypeReport;
import com.galnevia.report.result.inf.IResult;
import com.galnevia.report.standard.dao.WorkItemReportDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 资源类型统计报表Service
 */
public class ResourceTypeReportService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(ResourceTypeReportService.class.getName());
	public CommandResponse service(Command command) throws CommandException {

		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();

		String actionName = request.getActionName();
		HashMap hm = request.getData();

		// The parse result is discarded. A non-numeric user id throws here, outside the try, so
		// the exception propagates out of service.
		Integer.parseInt(request.getUserInfo().getUserID());

		new WorkItemReportDAO();

		try {
			if (actionName.equals("initResourceTypeReport")) {
				response.setData(getResourceTypeReportDate(hm, response));
			} else if (actionName.equals("initResourceTypeReportCon")) {
				// The condition form needs no option data from this service, so it gets an empty
				// map.
				response.setData(new HashMap());
			}
		} catch (Exception e) {
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}

	/**
	 * 获取资源类型统计报表数据
	 */
	public HashMap getResourceTypeReportDate(HashMap hm, CommandResponse response) {
		HashMap hmRet = new HashMap();
		try {
			String deptID = (String) hm.get("departmentid");
			String containSub = (String) hm.get("containsub");
			
			ResourceTypeReport rtr = new ResourceTypeReport();
			
			DeptCondition dpCond = new DeptCondition();
			// A blank or "0" department id leaves dpCond empty, but dpCond is still added to the
			// report below.
			if (deptID != null && deptID.trim().length() != 0 && !"0".equals(deptID)) {
				// numeric parse keeps the department id out of the SQL text as raw input
				String sql = "select dd.sequencekey from dpt_department dd where dd.departmentid = " + Integer.valueOf(deptID);
				String sequenceKey = dbm.executeQueryString(sql);
				dpCond.addCondition("DEPTID", Integer.valueOf(deptID));
				// Sub-departments are included only when containsub is "1".
				dpCond.addCondition("INCSON", containSub.equals("1") ? true : false);
				dpCond.addCondition("SEQKEY", sequenceKey);
			}
			rtr.addCondition(dpCond);
			
			IResult result = rtr.genReport(dbm);
			List fieldList = new ArrayList();
			fieldList.add("restype");
			fieldList.add("num");
			fieldList.add("scale");
			// Only the JSON rows are returned, because this report is not paged.
			hmRet.put("jsonStr", result.getJSonResult(fieldList));
		} catch (Exception e) {
			e.printStackTrace();
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return hmRet;
	}
	
}
