/*
 * Dispatches a Gantt/WBS request on the "themethod" parameter, matched case-insensitively, to one
 * named command on taskManageService or paraManagerService through TranUtil.doProcess. Each branch
 * builds its arguments in one shared map and writes the result (JSON or plain text) straight to
 * the response. Success branches return null, so Struts does no forward. A failed command response
 * is checked by isError, which leaves an errorMessage attribute and leads to the "error" forward.
 * Any exception thrown inside the dispatch writes a failure JSON body and also returns "error".
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.system.paramanager.vo.ParaVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GanttLoadAction
		extends Action {

	boolean			compared	= false;

	private static ILogger	log			= LoggerManager.getInstance().create(MainPageService.class.getName());

	/**
	 * The connection is opened by the constructor, once per action instance; a SQLException there
	 * is only printed, so construction still succeeds.
	 */
	DBManager		dbm			= new DBManager();

	private Map<String, Boolean> keytaskMap;

	public GanttLoadAction()
	{
		try
		{
			dbm.newConnection();

		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		keytaskMap = new HashMap();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{

		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		UserInfo user = (UserInfo) request.getSession().getAttribute("userInfo");
		tranUtil = new TranUtil();
		Map map = new HashMap();
		String userID = userInfo.getUserID();
		boolean isError = false;
		CommandResponse res;
		String method = "";
		method = request.getParameter("themethod");
		
		// This try covers every branch, so parse errors, bad encodings and missing data all end in
		// the catch below.
		try{
		if (method.equalsIgnoreCase("getProjectInfos"))
		{
			map.put("projectId", request.getParameter("projectId"));
			map.put("taskId", request.getParameter("taskId"));
			res = tranUtil.doProcess(map, "getProjectInfos", "taskManageService", user);
			isError = this.isError(res, request);
			if (!isError)
			{

				// The service's "json" text is parsed into an object so that the two display
				// settings can be added to it before it is written.
				net.sf.json.JSONObject jsonObj = net.sf.json.JSONObject.fromObject(res.getData().get("json").toString());
				int nameWidth = 0;
				boolean ganttHidden = false;
				// Failures while reading the two settings are only printed, so the project info is
				// still sent with the defaults 0 and false. A failure at the first lookup also
				// skips the second lookup.
				try{
					
					// The map still holds projectId and taskId, so ID is passed alongside them.
					map.put("ID", "2502");
				CommandResponse result =  tranUtil.doProcess(map, "getDicParaListWBS", "paraManagerService", user);
					
					if(result.getData().get("paraValueList")!=null){
						
						
					List<ParaVO> valueList = (List<ParaVO>)result.getData().get("paraValueList");
					
						if(valueList.size()>0){
							
					  // Only the first value is used; a non-numeric value throws here and is
					  // caught by the inner handler, leaving nameWidth at 0.
					  nameWidth = Integer.valueOf(valueList.get(0).getParaValue());
						}
					}
					
					
			map.put("ID", "2503");
					
					CommandResponse result2 =  tranUtil.doProcess(map, "getDicParaListWBS", "paraManagerService", user);
						
						if(result2.getData().get("paraValueList")!=null){
							List<ParaVO> list2 = (List<ParaVO>)result2.getData().get("paraValueList");
						
							if(list2.size()>0){
							  // Boolean.valueOf gives true only for "true" in any letter case; for
							  // example "1" or "yes" gives false.
							  ganttHidden = Boolean.valueOf(list2.get(0).getParaValue());
				
							}
						}
						
				}catch(Exception e2){
					e2.printStackTrace();
				}
				jsonObj.put("nameWidth", nameWidth);
				jsonObj.put("ganttHidden", ganttHidden);
				Write2Page(jsonObj.toString(), response);
			}
			else
			{
				return mapping.findForward("error");
			}
		}
		else if (method.equalsIgnoreCase("loadCompareGanttData"))
		{
			map.put("projectId", request.getParameter("projectId"));
			map.put("taskId", request.getParameter("taskId"));
			res = tranUtil.doProcess(map, "loadCompareGanttData", "taskManageService", user);
			isError = this.isError(res, request);
			if (!isError)
			{

				// Here the service already returns the JSON as a string, and it is written
				// unchanged.
				String jsonstr = (String) res.getData().get("json");
				log.info("GanttLoadAction-saveTasks-json:" + jsonstr);
				Write2Page(jsonstr, response);

			}
			else
			{
				return mapping.findForward("error");
			}

		}
		else if (method.equalsIgnoreCase("loadCompareGanttDataByType"))
		{

			map.put("projectId", request.getParameter("projectId"));
			map.put("taskId", request.getParameter("taskId"));
			// Each compare item arrives as "version@@type" and is turned into a small JSON object
			// by getCompareItem.
			map.put("i1", getCompareItem(request, "i1"));
			map.put("i2", getCompareItem(request, "i2"));

			res = tranUtil.doProcess(map, "loadCompareGanttDataByType", "taskManageService", user);
			isError = this.isError(res, request);
			if (!isError)
			{

				String jsonstr = (String) res.getData().get("json");
				log.info("GanttLoadAction-saveTasks-json:" + jsonstr);
				Write2Page(jsonstr, response);

			}
			else
			{
				return mapping.findForward("error");
			}

		}
		else if (method.equalsIgnoreCase("LoadBases"))
		{
			map.put("objId", request.getParameter("objId"));
			// A missing or non-numeric type throws here and reaches the outer catch.
			map.put("type", Integer.valueOf(request.getParameter("type")));
			res = tranUtil.doProcess(map, "LoadBases", "taskManageService", user);
			isError = this.isError(res, request);
			if (!isError)
			{
				JSONArray jsonstr = (JSONArray) res.getData().get("bases");
				log.info("GanttLoadAction-saveTasks-json:" + jsonstr);
				Write2Page(jsonstr.toString(), response);
				return null;
			}
			else
			{
				return mapping.findForward("error");
			}

		}
		else if (method.equalsIgnoreCase("loadEditGanttData"))
		{
			map.put("userId", userID);
			map.put("projectId", request.getParameter("projectId"));
			map.put("taskId", request.getParameter("taskId"));

			res = tranUtil.doProcess(map, "loadEditGanttData", "taskManageService", user);
			isError = this.isError(res, request);
			if (!isError)
			{

				String jsonstr = (String) res.getData().get("json");
				log.info("GanttLoadAction-saveTasks-json:" + jsonstr);
				Write2Page(jsonstr, response);

			}
			else
			{
				return mapping.findForward("error");
			}

		}
		else if (method.equalsIgnoreCase("saveTasks"))
		{
			// The task JSON is URL-decoded using the charset named by codetype. An unknown charset
			// name throws and ends in the outer catch.
			String jsonstr = URLDecoder.decode(request.getParameter("tasks"), request.getParameter("codetype"));

			map.put("projectId", request.getParameter("projectId"));
			map.put("taskId", request.getParameter("taskId"));
			map.put("userId", userID);
			map.put("json", jsonstr);
			log.info("GanttLoadAction-saveTasks-json:" + jsonstr);
			res = tranUtil.doProcess(map, "saveTasks", "taskManageService", user);
			// isError is not used for this branch; the outcome is read only from the returned
			// text.
			jsonstr = (String) res.getData().get("json");
			// A response containing the substring "success:false" is echoed back as it came. Any
			// other response is replaced by a fixed success body.
			if (jsonstr.indexOf("success:false") != -1)
			{

				net.sf.json.JSONObject jsonObj = net.sf.json.JSONObject.fromObject(jsonstr);
				Write2Page(jsonstr, response);
				return null;

			}
			else
			{
				Write2Page("{\"success\":true,\"failMsg\":\"" + "successfull!" + "\"}", response);
				return null;
			}

		}
		else if (method.equalsIgnoreCase("saveRootTasks"))
		{
			// Same flow as saveTasks, but it runs the saveRootTasks command.
			String jsonstr = URLDecoder.decode(request.getParameter("tasks"), request.getParameter("codetype"));

			map.put("projectId", request.getParameter("projectId"));
			map.put("taskId", request.getParameter("taskId"));
			map.put("userId", userID);
			map.put("json", jsonstr);
			log.info("GanttLoadAction-saveTasks-json:" + jsonstr);
			res = tranUtil.doProcess(map, "saveRootTasks", "taskManageService", user);
			jsonstr = (String) res.getData().get("json");
			if (jsonstr.indexOf("success:false") != -1)
			{

				net.sf.json.JSONObject jsonObj = net.sf.json.JSONObject.fromObject(jsonstr);
				Write2Page(jsonstr, response);
				return null;

			}
			else
			{
				Write2Page("{\"success\":true,\"failMsg\":\"" + "successfull!" + "\"}", response);
				return null;
			}

		}
		else if (method.equalsIgnoreCase("getRealTaskId"))
		{
			String taskId = request.getParameter("taskId");

			map.put("projectId", request.getParameter("projectId"));
			map.put("taskId", taskId);
			res = tranUtil.doProcess(map, "getRealTaskId", "taskManageService", user);
			isError = this.isError(res, request);
			if (!isError)
			{

				// The id is written as plain text, not JSON.
				Write2Page(res.getData().get("realId").toString(), response);
				return null;
			}
			else
			{
				return mapping.findForward("error");
			}
		}
		
		else if (method.equalsIgnoreCase("getPageTaskId"))
		{
			String taskId = request.getParameter("taskId");
			
			map.put("projectId", request.getParameter("projectId"));
			map.put("taskId", taskId);
			res = tranUtil.doProcess(map, "getPageTaskId", "taskManageService", user);
			isError = this.isError(res, request);
			if (!isError)
			{
				
				Write2Page(res.getData().get("realId").toString(), response);
				return null;
			}
			else
			{
				return mapping.findForward("error");
			}
		}
		
		else if (method.equalsIgnoreCase("getTaskNameWidth"))
		{
			// Unlike getProjectInfos, this uses getDicParaList, and a failed call forwards to
			// "error" instead of falling back to 0.
			map.put("ID", "2502");
			
			CommandResponse result =  tranUtil.doProcess(map, "getDicParaList", "paraManagerService", user);
			isError = this.isError(result, request);
			if(isError){
				
				return mapping.findForward("error");
			}
			
			int 	nameWidth = 0;
			
			if(result.getData().get("paraValueList")!=null){
				
				
			List<ParaVO> valueList = (List<ParaVO>)result.getData().get("paraValueList");
			
				if(valueList.size()>0){
					
			 nameWidth = Integer.valueOf(valueList.get(0).getParaValue());
				}
			}
			
			// For example, a stored value of "200" produces {"width":200}; with no values the body
			// is {"width":0}.
			Write2Page("{\"width\":"+nameWidth+"}", response);

		}
		
		
		}catch(Exception e){
			
			  // The same message is stored as a request attribute and also sent as failMsg in the
			  // JSON body.
			  request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());
			
			
			try {
				Write2Page("{\"success\":false,\"failMsg\":\"" + request.getAttribute("errorMessage").toString() + "\"}", response);
			}catch(IOException e1){
				e1.printStackTrace();
			}
			return mapping.findForward("error"); 
		}

		// This is reached by branches without their own return and by unrecognized method names;
		// for an unrecognized method nothing is written.
		return null;
	}

	private JSONObject getCompareItem(HttpServletRequest request, String p) {
		String[] params = request.getParameter(p).split("@@");
		
		JSONObject json = new JSONObject();
		
		json.put("version", params[0]);
		json.put("type", params[1]);
		
		
		return json;
	}

	/**
	 * Checks, in order, a null response, the fail flag and the exception flag. The !isError guard
	 * stops at the first match, so only one message is stored.
	 */
	private boolean isError(CommandResponse res, HttpServletRequest request)
	{
		boolean isError = false;
		if (!isError && res == null)
		{
			request.setAttribute("errorMessage", "没有完成调用");
			isError = true;
		}
		if (!isError && res.getFailFlag())
		{
			request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());

			isError = true;
		}
		if (!isError && res.getIsException())
		{
			request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());

			isError = true;
		}
		return isError;
	}

	/**
	 * Closes the writer after writing, so each request can use it for only one write.
	 */
	private void Write2Page(String str, HttpServletResponse response)
			throws IOException
	{
		PrintWriter out = response.getWriter();
		out.write(str);
		out.close();
	}

}
