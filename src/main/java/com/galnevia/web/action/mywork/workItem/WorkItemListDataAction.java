/*
 * Serves one page of work items for a single work item type as JSON text. It turns request
 * parameters into a parameter map and a table of SQL predicate fragments covering ownership,
 * status, quick search, project and field filters. It passes them to the `myWorkItemService`
 * command `getWorkViewListData` through `TranUtil`, and for `fromType=newWork` runs the rows
 * through `newWorkService` as well. The rows then become either tree view JSON or a grid object
 * with `totalProperty` and `root`. Failures inside the main try block are written as a single
 * `_errMessage` row, and the body is written straight to the response before an empty forward is
 * returned.
 */
package com.galnevia.web.action.mywork.workItem;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.dao.WorkItemDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.treeView.TreeViewRunAction;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class WorkItemListDataAction extends Action
{

	public WorkItemListDataAction()
	{
	}

	/**
	 * Expects a `UserInfo` under the session key `userInfo`. Its user ID is both pasted into SQL
	 * text and parsed as an int, so it must be numeric.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		TranUtil tranUtil = new TranUtil(); 
		UserInfo userinfo = (UserInfo)session.getAttribute("userInfo");

		String fromType = request.getParameter("fromType");
		if(null == fromType) 
		{
			fromType = "";
		}
		String trvid = request.getParameter("treeViewID");
		String showLevel = request.getParameter("showLevel");
		if(null == trvid)
		{
			trvid = "";
		}
		String viewType = request.getParameter("viewType");
		if(null == viewType)
		{
			viewType = "0";
		}
		// Tree view `0` with `viewType` `1` means the centralized display mode, which answers with
		// an empty body and runs no query.
		if("0".equals(trvid) && "1".equals(viewType))
		{
			//设为集中显示模式
			try
			{
				response.getWriter().write("");
				response.getWriter().close(); 
			}
			catch(IOException e)
			{
			    e.printStackTrace();
			}
			return mapping.findForward("");
		}
		// Tree view settings travel to the service inside the main map under the key `treeMap`.
		HashMap treeMap = new HashMap();
		treeMap.put("treeViewID", trvid);
		treeMap.put("showLevel", showLevel);
		treeMap.put("viewType", viewType);
		treeMap.put("userID", userinfo.getUserID());
		
		String objectid = request.getParameter("objectID");
		String sort = (request.getParameter("sort")==null?"":request.getParameter("sort"));
		String dir = (request.getParameter("dir")==null?"":request.getParameter("dir"));
		// `start` is a row offset and `limit` a page size; they become a 1-based page number.
		String pageNo = request.getParameter("start");
		String pageSize = request.getParameter("limit");
		String searchByFilterid = request.getParameter("searchByFilterid");
		String quickSearchText = request.getParameter("quickSearchText");
		String projectID = request.getParameter("projectID");
		if(searchByFilterid == null)
		{
			searchByFilterid = "-1";
		}
		if(quickSearchText == null)
		{
			quickSearchText = "";
		}
		if(projectID == null)
		{
			projectID = "";
		}
		if(pageNo == null)
			pageNo = "0";
		if(pageSize == null)
			pageSize = "10";
		// Integer division rounds down, so start=20, limit=10 gives 20/10+1=3, and start=25 also
		// gives page 3. A zero or non-numeric limit throws here, before the try block below.
		pageNo = "" + (Integer.parseInt(pageNo) / Integer.parseInt(pageSize) + 1);
		//---------分页处理 end---------
		
		//----------保存 分页信息 --------------
		String pageNoTemp = pageNo;
		// Keeps the page the client asked for, because the newWork and tree view branches below
		// overwrite `pageNo` and `pageSize` to fetch every row at once.
		String pageSizeTemp = pageSize;
		
		if("newWork".equals(fromType))
		{
			pageNo = "1";
			pageSize = "999999999";			
		}

		// ---------- 判断 treeView ---------------
		if(!"".equals(trvid))
		{
			// Tree view builds its hierarchy from all rows, so it takes one huge page and drops
			// the sort column.
			pageNo = "1";
			pageSize = "999999999";
			sort = "";
		}

		HashMap map = new HashMap();
		map.put("objectID", objectid);
		map.put("fromType", fromType);
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		map.put("sortName", sort);
		map.put("sortDir", dir);
		map.put("searchByFilterid", searchByFilterid);
		map.put("treeMap", treeMap);
		
		// WORKITEM Of GWORK_RELATION 列表嵌入
		Integer loadmenudata = RequestUtils.getIntParameter(request, "loadmenudata", 0);
		map.put("loadmenudata", String.valueOf(loadmenudata));
		if (loadmenudata > 0)
		{
			map.put("menupageNo", request.getParameter("menupageNo"));
			map.put("menupageSize", request.getParameter("menupageSize"));			
			map.put("eid", request.getParameter("eid"));
			map.put("iid", request.getParameter("iid"));
			map.put("reid", request.getParameter("reid"));
			map.put("rtype", request.getParameter("rtype"));
			map.put("display", request.getParameter("display"));
			map.put("rid", request.getParameter("relationid"));
			map.put("isMainEntity", request.getParameter("isMainEntity"));
			try
			{
				CommandResponse commandresponse1;
				commandresponse1 = tranUtil.doProcess(map, "loadSigleRealtion",
				        "entityRelationService", userinfo);
				map.put("relation", commandresponse1.getData().get("relation"));
			}
			catch (CommandException e)
			{
			}
		}
		
		// 通过组合条件查询数据
		if(request.getParameter("searchData")!=null&&request.getParameter("searchData").equals("1"))
		{
			// Combined search passes `icode` and `iname` through; any other `searchData` value is
			// recorded as `0`.
			map.put("searchData","1");
			map.put("icode",request.getParameter("icode"));
			map.put("iname",request.getParameter("iname"));
		}
		else map.put("searchData","0");
		
		// Gets either the success JSON or the error JSON from the catch blocks, and is written out
		// after the connection is closed.
		StringBuffer result = new StringBuffer();
		DBManager dbManager = null;
		try
		{
			// 获取查询条件
			String fieldName = request.getParameter("fieldName");
			String fieldType = request.getParameter("fieldType");
			String fieldValue = request.getParameter("fieldValue");
			dbManager = new DBManager();
			dbManager.newConnection();
			// A missing or non-numeric `objectID` throws `NumberFormatException`, which the
			// generic catch turns into an `_errMessage` row.
			WorkItem workItem = new WorkitemConfiguration().getWorkitem(Integer.parseInt(objectid));
			
			// 事项经理判断
			boolean isWorkItemMgr = WorkItemDAO.isWorkItemMgr(dbManager, Integer.parseInt(objectid), Integer.parseInt(userinfo.getUserID()));
			// The first manager check widens the `(owner` fragment and the second widens the
			// `(owner2` fragment, each with the same department-subtree clause.
			boolean isWorkItemMgr2 = WorkItemDAO.isWorkItemMgr2(dbManager, Integer.parseInt(objectid), Integer.parseInt(userinfo.getUserID()));
			// Maps a key that begins a predicate to the rest of that predicate. The `(owner` value
			// therefore ends with `)`, for example `(owner = '5' or assignto = '5' ... )`.
			Hashtable searchCondition = new Hashtable();
			String ownerCondition2 = "";
			HashMap timeStay = new HashMap();
			if (fieldName != null)
			{
				String ownerCondition = "";
				String objstatCondition = "";
				// Ownership filtering is built only when the request has field filters, no project
				// and no embedded menu. Otherwise `ownerCondition2` stays empty.
				if(projectID.equals("") && loadmenudata == 0) // 查看事项菜单明细时，不过滤owner权限
				{
					ownerCondition = " = '" + userinfo.getUserID() + "'" + " or assignto = '" + userinfo.getUserID() + "'"
							+ " or exists(select 1 from " + workItem.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser=" + userinfo.getUserID() + ")";
					if(isWorkItemMgr)
					{
						// Department `d` is an ancestor of `sub` when its sequencekey is a prefix
						// of `sub`'s. The item is visible if its department lies under any
						// department the user works in.
						ownerCondition += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey " +
								"and exists(select 1 from org_userworkdepartment ud where ud.userid=" + userinfo.getUserID() + " and ud.departmentid=d.departmentid)" 
								+ " and sub.departmentid = a.departmentid)";
					}
					// 左括号在键 "(owner" 中
					ownerCondition = ownerCondition + ")";
					// Grants access through the per-type table `simpobj_<objectID>_access`. This
					// fragment is sent separately as `(owner2` rather than placed in
					// `searchCondition`.
					ownerCondition2 = " = '"+ userinfo.getUserID()+"' or id in (select id from simpobj_"+objectid+"_access where userid = '"+ userinfo.getUserID() + "')";
					if(isWorkItemMgr2)
					{
						ownerCondition2 += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey " +
								"and exists(select 1 from org_userworkdepartment ud where ud.userid=" + userinfo.getUserID() + 
								" and ud.departmentid=d.departmentid)" + " and sub.departmentid = a.departmentid)";
					}
					ownerCondition2 = ownerCondition2 + ")";
					searchCondition.put("(owner", ownerCondition);
				}

				// A limit of -1 keeps trailing empty parts so the three lists stay aligned, as
				// `a;;;b;;;` gives `["a","b",""]`. Type and value lists shorter than the name list
				// throw, and the generic catch reports that.
				String[] fieldNameList = fieldName.split(";;;", -1);
				String[] fieldTypeList = fieldType.split(";;;", -1);
				String[] fieldValueList = fieldValue.split(";;;", -1);
				for (int j = 0; j < fieldNameList.length; j++)
				{
					String fn = fieldNameList[j];
					String ft = fieldTypeList[j];
					String fv = fieldValueList[j];
					// Time-in-stage filters are collected into `timeStay` for the service instead
					// of becoming SQL.
					if(fn.equals("tstay") ||fn.equals("curstay"))
					{
						 timeStay.put(fn, fv);
					    continue;
					}
					if(!fv.equals(""))
					{
						// Returns a key/predicate pair for the field, or `null` when no condition
						// applies. A repeated key replaces the earlier entry.
						String[] searchCondition1 = EntityUtils.getSearchConditionSQL(dbManager,new Integer(userinfo.getUserID()),fn, ft, fv);
						if(searchCondition1 != null)
							searchCondition.put(searchCondition1[0], searchCondition1[1]);
					}
				}
			}
			String where2 = "";
			// Status filtering is added only when the `quickSearchText` parameter is present, even
			// if empty.
			if (request.getParameter("quickSearchText") != null)
			{
				if(!quickSearchText.equals(""))
				{
					// Single quotes are doubled for the SQL literal, so `O'Neil` becomes
					// `O''Neil`, and the text is matched against name and description.
					String escapedText = quickSearchText.replace("'", "''");
					String quicksearchCondition = " like '%" + escapedText + "%' or description like '%" + escapedText + "%')";
					searchCondition.put("(name", quicksearchCondition);
				}
				String objstatCondition = "";
				// `searchByFilterid` was defaulted to `-1` earlier and is never null here, so only
				// `loadmenudata` decides this branch. The embedded menu excludes no status.
				if(searchByFilterid != null && loadmenudata > 0)
				{
					objstatCondition = " not in (-1)";
					where2 = " not in (-1)";
				}
				else if(projectID.equals(""))
				{
					// objstat条件上加上owner权限
					objstatCondition = " not in (select statid from WORKPROCESS_STAT where objectid = " 
							+ objectid + " and flag = 2)" + " and(owner = '" + userinfo.getUserID() + "'" 
							+ " or assignto = '" + userinfo.getUserID() + "'" + " or exists(select 1 from " + workItem.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser=" + userinfo.getUserID() + ")";
					
					// Without a project, the status fragment excludes states flagged 2 for this
					// object and repeats the ownership rule. `where2` keeps only the plain owner
					// match.
					if(isWorkItemMgr)
					{
						objstatCondition += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey "
								+ "and exists(select 1 from org_userworkdepartment ud where ud.userid=" + userinfo.getUserID() + " and ud.departmentid=d.departmentid)" + " and sub.departmentid = a.departmentid)";
					}
					objstatCondition = objstatCondition + ")";
					where2 = " not in (select statid from WORKPROCESS_STAT where objectid = " 
							+ objectid + " and flag = 2) and (owner = '" + userinfo.getUserID() + "')";
				}
				else
				{
					// With a project, only the flag-2 state exclusion applies, and ownership is
					// left out.
					objstatCondition = " not in (select statid from WORKPROCESS_STAT where objectid = " 
							+ objectid + " and flag = 2)";
					where2 = " not in (select statid from WORKPROCESS_STAT where objectid = " 
							+ objectid + " and flag = 2)";
				}
				searchCondition.put("objstat", objstatCondition);
			}
			if(!projectID.equals(""))
			{
				// The project ID is quoted as a string literal with its quotes doubled.
				String projectIDCondition = " = '" + projectID.replace("'", "''") + "'";
				searchCondition.put("projectID", projectIDCondition);
			}
		    
			map.put("timeStay", timeStay);
			map.put("searchCondition", searchCondition);
			map.put("where2", where2);
			map.put("(owner2", ownerCondition2);
			CommandResponse commandresponse = null;
				commandresponse = tranUtil.doProcess(map, "getWorkViewListData", "myWorkItemService", userinfo);
			// A null response, a fail flag or an exception flag all become exceptions that the
			// generic catch reports.
			if (commandresponse == null) { throw new Exception("没有完成调用"); }
			if (commandresponse.getFailFlag()) { throw new Exception("调用错误信息!" + commandresponse.getRetMsg()); }
			if (commandresponse.getIsException()) { throw new Exception("调用错误信息!" + commandresponse.getRetMsg()); }
			HashMap returndata = commandresponse.getData();
			List rows = new ArrayList();
			List tmpWorkViewListData = (List) returndata.get("workViewListData");
			List workViewListData = tmpWorkViewListData;
			if ("newWork".equals(fromType))
			{
				// The new-work service receives the full unpaged list plus the saved paging
				// values, so paging for that view happens in the service.
				map.put("pageNoTemp", pageNoTemp);
				map.put("pageSizeTemp", pageSizeTemp);
				map.put("workViewListData", workViewListData);
				
				commandresponse = tranUtil.doProcess(map, "getWorkItemNewWork",
				        "newWorkService", userinfo);
				if(commandresponse==null ) { throw new Exception("没有完成调用"); }
				if(commandresponse.getFailFlag() ) { throw new Exception("调用错误信息!" + commandresponse.getRetMsg()); }
				if(commandresponse.getIsException() ) { throw new Exception("调用错误信息!" + commandresponse.getRetMsg()); }
				returndata = commandresponse.getData();
				workViewListData = (List) returndata.get("workViewListData");
			}
			rows = workViewListData;

			HashMap data = commandresponse.getData();
			if(!"".equals(trvid))
			{
				// Needed only for tree view; a missing `showLevel` there throws and is reported as
				// an error row.
				int int_showLevel = Integer.parseInt(showLevel);
				String json = new TreeViewRunAction().genJson(rows, userinfo,trvid, int_showLevel);
				result.append(json);
			}
			else
			{
				// Each row is a list of `WorkitemFormField`, rendered as `{name:'value',...}` with
				// unquoted names and escaped values, so two rows give `{a:'1'},{a:'2'}`.
				StringBuffer rowResult = new StringBuffer();
				for (int i = 0; i < rows.size(); i++)
				{
					List tmprow = (List) rows.get(i);
					if (i == 0)
					{
						rowResult.append("{");
					}
					else
					{
						rowResult.append(",{");
					}
					for (int j = 0; j < tmprow.size(); j++)
					{
						WorkitemFormField tmpwff = (WorkitemFormField) tmprow.get(j);
						if (j > 0)
						{
							rowResult.append(",");
						}
						rowResult.append(tmpwff.getName());
						rowResult.append(":'" + WebUITools.escapeJs(tmpwff.getValue()) + "'");
					}
					rowResult.append("}");
				}

				// `rowTotal` is read from the last response, which in newWork mode is the new-work
				// service's.
				result.append("{totalProperty:" + commandresponse.getData().get("rowTotal").toString());

				result.append(",successProperty:true,root:[" + rowResult + "]}");
			}
		}
		catch (CommandException e)
		{
			// Errors still report `successProperty:true` and carry the message in one `root` row
			// under `_errMessage`.
			result.append("{successProperty:true,root:[{_errMessage:'" + WebUITools.escapeJs(e.getMessage()) + "'}]}");
		}
		catch (Exception e)
		{
		    e.printStackTrace();
			result.append("{successProperty:true,root:[{_errMessage:'" + WebUITools.escapeJs(e.getMessage()) + "'}]}");
		}
		finally
		{
			// Runs on both paths and releases the connection opened for the manager checks and
			// filter SQL.
			dbManager.closeConnection();
		}

		try
		{
		    // 去掉json中的换行符
			response.getWriter().write(result.toString().replaceAll("\n", "").replaceAll("\r", ""));
			// Closing the writer completes the response before the forward is returned.
			response.getWriter().close();
		}
		catch (IOException e)
		{
		    e.printStackTrace();
		}

		// The response body has already been written, and the forward name here is empty.
		return mapping.findForward("");
	}
}
