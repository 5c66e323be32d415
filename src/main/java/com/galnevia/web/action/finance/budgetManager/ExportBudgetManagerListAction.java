/*
 * Exports the budget-manager work-item list to a spreadsheet file and replies with its name. Sort,
 * filter, project and relation context go into a parameter map. When loadmenudata is "1", the
 * single relation is first loaded from entityRelationService. The work-item configuration and the
 * user's manager status are then read over a short-lived DB connection. The submitted field
 * triplets and quick-search text become condition fragments, and "exportWorkViewListExcel" is
 * called. The reply is JSON-like text with the file name, or success false with the message,
 * stripped of line breaks.
 */
package com.galnevia.web.action.finance.budgetManager;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.dao.WorkItemDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExportBudgetManagerListAction extends Action
{

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		final HttpSession session = request.getSession();
		TranUtil te = new TranUtil();
		final UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String objectID = request.getParameter("objectID");

		// Missing sort or direction becomes "", which is passed on as sortName and sortDir.
		String sort = request.getParameter("sort") == null ? "" : request
				.getParameter("sort");
		String dir = request.getParameter("dir") == null ? "" : request
				.getParameter("dir");

		String searchByFilterid = request.getParameter("searchByFilterid");
		String quickSearchText = request.getParameter("quickSearchText");
		String projectID = request.getParameter("projectID");
		
		// Defaults: viewFilter becomes "listview" and searchByFilterid becomes "-1" when absent.
		String viewFilter = request.getParameter("viewFilter");
		if (viewFilter == null)
			viewFilter = "listview";
		if (searchByFilterid == null)
			searchByFilterid = "-1";
		if (quickSearchText == null)
			quickSearchText = "";
		if (projectID == null)
			projectID = "";

		HashMap hmapParameter = new HashMap();
		hmapParameter.put("objectID", objectID);
		hmapParameter.put("sortName", sort);
		hmapParameter.put("sortDir", dir);
		hmapParameter.put("searchByFilterid", searchByFilterid);

		String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
		String relationID = request.getParameter("relationID");
		String isMainEntity = request.getParameter("isMainEntity");
		String mainEntityID = request.getParameter("mainEntityID");
		String fromType 	= request.getParameter("fromType");
		
		hmapParameter.put("isMainEntity", isMainEntity);
		hmapParameter.put("fromType", fromType);
		hmapParameter.put("mainEntityID", mainEntityID);
		hmapParameter.put("mainEntityInstanseID", mainEntityInstanseID);
		hmapParameter.put("relationID", relationID);

		// Only an exact "1" enables the menu branch; any other value, or none, stores "0".
		if(request.getParameter("loadmenudata")!=null && request.getParameter("loadmenudata").equals("1")){
			hmapParameter.put("loadmenudata", "1");            
			hmapParameter.put("menupageNo", request.getParameter("menupageNo"));
			hmapParameter.put("menupageSize", request.getParameter("menupageSize"));
			hmapParameter.put("eid", request.getParameter("eid"));
			hmapParameter.put("iid", request.getParameter("iid"));        
			hmapParameter.put("reid", request.getParameter("reid"));
			hmapParameter.put("rtype", request.getParameter("rtype"));
			hmapParameter.put("display", request.getParameter("display"));
			// rid takes the lowercase "relationid" parameter, while relationID above holds the
			// camel-case one; isMainEntity is stored again with the same value.
			hmapParameter.put("rid", request.getParameter("relationid"));
			hmapParameter.put("isMainEntity", request.getParameter("isMainEntity"));

			try {
				// The relation from entityRelationService is added to the map under "relation" for
				// the export call; if this lookup throws, the error is written and the method
				// returns, so no export runs.
				CommandResponse crRelation = te.doProcess(hmapParameter, "loadSigleRealtion", 
						"entityRelationService", userInfo);
				hmapParameter.put("relation", crRelation.getData().get("relation"));   
			} catch (CommandException e) {
				try
				{
					// Line breaks are removed so the error message does not break the single-line
					// reply.
					response.getWriter().write(("{'success':false," + "'errMessage':'错误信息:" + e.getMessage() + "'}")
							.replaceAll("\n", "").replaceAll("\r", ""));
					response.getWriter().close();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
				return mapping.findForward("");
			}

		}else{
			hmapParameter.put("loadmenudata", "0");
		}

		String strInfoExceptionMsg = "";
		try
		{

			String strAllInputFieldName = request.getParameter("fieldName");
			String strAllInputFieldType = request.getParameter("fieldType");
			String strAllInputFieldValue = request.getParameter("fieldValue");

			DBManager manager = new DBManager();
			WorkitemConfiguration workconfig = new WorkitemConfiguration();
			WorkItem workitem = null;
			boolean isInItemMgr = false;
			// The connection is closed in finally, so it is released even if objectID or the user
			// id fails to parse.
			manager.newConnection();
			try
			{
				workitem = workconfig.getWorkitem(Integer.parseInt(objectID));
				isInItemMgr = WorkItemDAO.isWorkItemMgr(manager, Integer.parseInt(objectID), Integer
						.parseInt(userInfo.getUserID()));
			}
			finally
			{
				manager.closeConnection();
			}
			
			// Each entry pairs a key with a fragment that completes it, e.g. key "(name" with "
			// like '%abc%' or description like '%abc%')", or key "projectID" with " = 'P1'".
			Hashtable mapSearchCondition = new Hashtable();
			String strOwnerSubSql = "";
			HashMap timeMap = new HashMap();
			if (strAllInputFieldName != null)
			{
				String strWhereCondition = "";
				// The three parameters are parallel lists joined by ";;;": "a;;;b" gives
				// ["a","b"], and position i of each array describes one field; fieldName without
				// fieldType or fieldValue throws NullPointerException.
				String[] arrField = strAllInputFieldName.split(";;;");
				String[] arrFieldType = strAllInputFieldType.split(";;;");
				String[] arrFieldValue = strAllInputFieldValue.split(";;;");

				Hashtable parsedCondition = EntityUtils.parseSearchField(manager, Integer
						.parseInt(userInfo.getUserID()), arrField, arrFieldType, arrFieldValue,
						null);
				for (String strKey : (Set<String>) parsedCondition.keySet())
				{
					mapSearchCondition.put(strKey, (String) parsedCondition.get(strKey));
				}
			}

			String where2 = "";
			// Quick search applies only when the parameter was sent; empty text adds no
			// name/description condition.
			if (request.getParameter("quickSearchText") != null)
			{
				if (!quickSearchText.equals("")) {
					// quote-escape the user text embedded in the SQL literal
					String escapedText = quickSearchText.replace("'", "''");
					mapSearchCondition.put("(name", " like '%" + escapedText + "%' or description like '%"
							+ escapedText + "%')");
				}
				String strDelegatorSql = "";
				// The ownership fragment is built only outside the "ralationobject" filter and
				// with no project. It matches items the user owns or is assigned to, or has a row
				// for in the table's _rec companion.
				if ((searchByFilterid == null || !searchByFilterid
						.equals("ralationobject")) && projectID.equals(""))
				{
					String mywork = " is null and (owner = '" + userInfo.getUserID() + "'"
							+ " or assignto = '" + userInfo.getUserID() + "'" // 第一个条件，负责人或接受人为自己
							+ " or exists(select 1 from "
							+ workitem.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser="
							+ userInfo.getUserID() + ")";
					if (isInItemMgr)
					{ // 如果是登记管理员
						// For a registration manager it also matches items of any department under
						// one of the user's work departments, by sequencekey prefix: d "001"
						// matches sub "001002".
						mywork += " or exists( select 1 from dpt_department d , dpt_department sub" +
			            " where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey"+
					    " and exists(select 1 from org_userworkdepartment ud where ud.userid=" + 
					    userInfo.getUserID() +
					    " and ud.departmentid=d.departmentid)" +
					    " and sub.departmentid = a.departmentid)";
					}
					mywork += ")";
				}
			}

			if (!projectID.equals("")) {
				// Single quotes are doubled as with the quick search, e.g. projectID A'B gives " =
				// 'A''B'".
				mapSearchCondition.put("projectID", " = '" + projectID.replace("'", "''") + "'");
			}

			// At this point timeStay is an empty map, and where2 and (owner2 are empty strings.
			hmapParameter.put("timeStay",timeMap);
			hmapParameter.put("searchCondition", mapSearchCondition);
			hmapParameter.put("where2", where2);
			hmapParameter.put("(owner2", strOwnerSubSql);
			hmapParameter.put("viewFilter", viewFilter);

			HashMap hmapRet = null;
			CommandResponse cmdResp = te.doProcess(hmapParameter, "exportWorkViewListExcel","budgetManagerService",userInfo);
			if (cmdResp == null)
			{
				throw new Exception("没有完成调用");
			}
			if (cmdResp.getFailFlag())
			{
				throw new Exception("调用错误信息!" + cmdResp.getRetMsg());
			}
			if (cmdResp.getIsException())
			{
				throw new Exception("调用错误信息!" + cmdResp.getRetMsg());
			}
			hmapRet = cmdResp.getData();
			// A reply without fileName throws NullPointerException here, which the generic catch
			// reports as a failure.
			String filename = hmapRet.get("fileName").toString(); 
			strInfoExceptionMsg = "{'success':true,'fileName':'" + filename  + "'}";
		}
		catch (CommandException e)
		{
			strInfoExceptionMsg = "{'success':false," + "'errMessage':'错误信息:" + e.getMessage() + "'}";
		}
		catch (Exception e)
		{
			e.printStackTrace();
			strInfoExceptionMsg = "{'success':false," + "'errMessage':'错误信息:" + e.getMessage() + "'}";
		}

		try
		{
			response.getWriter().write(
					strInfoExceptionMsg.replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return mapping.findForward("");
	}

}
