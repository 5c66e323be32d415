/*
 * Builds reports on command: service reads the action name and, for "defaultProjectStateReport",
 * builds a department-project status report from default department, project and creation-date
 * conditions, then returns its JSON in the CommandResponse. Exceptions at both levels are recorded
 * on the response as an exception flag, error code and message instead of being thrown. Other
 * helpers write text to a servlet response, set UTF-8 request encoding and map a response's
 * failure state to an errorMessage request attribute.
 */
package com.galnevia.process.cmmi.stdReport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.report.condition.CreatorDateCondition;
import com.galnevia.report.condition.DeptCondition;
import com.galnevia.report.condition.ProjectCondition;
import com.galnevia.report.org.DeptProjStatReport;
import com.galnevia.report.result.inf.IResult;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GenReportService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(
			MainPageService.class.getName());

	public CommandResponse service(Command command) throws CommandException {
		CommandRequest req = (CommandRequest) command;
		CommandResponse resp = new CommandResponse();
		req.getUserInfo();
		String action = req.getActionName();
		HashMap params = req.getData();
		HashMap result = new HashMap();
		try {
			int flag = 1;
			// The body runs once: a matching action builds the report and breaks, while any other
			// action only increments flag, so an unknown action returns an empty response with no
			// error set.
			while (flag < 2) {
				if (action.equals("defaultProjectStateReport")) {
					
					defaultProjectStateReport(params, resp);
					flag++;
					break;
				}
				flag++;

			}
		} catch (Exception e) {
			
			// The exception object goes under "errorMsg", while error code and return message both
			// carry its text, which may be null.
			result.put("errorMsg", e);
			resp.setData(result);
			resp.setIsException(true);
			resp.setErrorCode(e.getMessage());
			resp.setRetMsg(e.getMessage());
		}
		

		return resp;
	}
	/**
	 * Each condition is filled with its own defaults for its keys before being attached, and
	 * genReport then runs against dbm.
	 */
	private void defaultProjectStateReport(HashMap params,CommandResponse resp){
		DeptProjStatReport dpsReport=new DeptProjStatReport();
		//设置默认的部门查询条件
		DeptCondition dptCdn=new DeptCondition();
		dptCdn.addCondition("DEPTID", dptCdn.getDefaultCondition("DEPTID"));
		dptCdn.addCondition("INCSON", dptCdn.getDefaultCondition("INCSON"));
		//设置默认的项目查询条件
		ProjectCondition pjCdn=new ProjectCondition();
		pjCdn.addCondition("STAT", pjCdn.getDefaultCondition("STAT"));
		pjCdn.addCondition("TYPE", pjCdn.getDefaultCondition("TYPE"));

		//设置默认的项目时间条件
		CreatorDateCondition datePairCDCdn=new CreatorDateCondition();
		datePairCDCdn.addCondition("DATEPAIR", datePairCDCdn.getDefaultCondition("DATEPAIR"));
		dpsReport.addCondition(dptCdn);
		dpsReport.addCondition(datePairCDCdn);		
		dpsReport.addCondition(pjCdn);
		try{
			IResult r=dpsReport.genReport(dbm);
			// These names choose which result columns are serialised into jsonStr, in this order.
			List colList=new ArrayList();
			colList.add("schd");
			colList.add("num");
			colList.add("scale");
			String jsonStr=r.getJSonResult(colList);
			System.out.println(jsonStr);
			HashMap h=new HashMap();
			h.put("jsonStr", jsonStr);
			// On success the response data holds only jsonStr.
			resp.setData(h);
		}catch (Exception e){
			e.printStackTrace();
			resp.setIsException(true);
			resp.setErrorCode(e.getMessage());
			resp.setRetMsg(e.getMessage());
		}
	}

	private void Write2Page(String s, HttpServletResponse response)
			throws IOException {
		PrintWriter writer = response.getWriter();
		writer.write(s);
		// Closing the writer ends the body, so nothing more can be written through it.
		writer.close();
	}

	private void setCharSet(HttpServletRequest request) {
		try {
			// The encoding only affects parameters read after this call.
			request.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in order and the first match wins: a null response, then the fail flag, then the
	 * exception flag. Since a true isError skips the later checks, a null resp never reaches
	 * getFailFlag.
	 */
	private boolean isError(CommandResponse resp, HttpServletRequest request) {
		boolean isError = false;
		if (!isError && resp == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			isError = true;
		}
		if (!isError && resp.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!"
					+ resp.getRetMsg());
			isError = true;
		}
		if (!isError && resp.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!"
					+ resp.getRetMsg());
			isError = true;
		}		
		return isError;
	}

}
