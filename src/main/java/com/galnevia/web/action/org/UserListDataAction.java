/*
 * Serves one user-list data request as a JSON-like text body. Paging, sorting, filter and
 * tree-view parameters are read from the request and defaulted. They are packed into a command
 * map, and TranUtil runs a user-list command on "myUserService" for the session's user. If a
 * treeViewID is given, the returned rows go to TreeViewRunAction.genJson. Otherwise they are
 * written as an object literal with totalProperty, successProperty and a root array. Any failure
 * is written in the same shape with an _errMessage row.
 */
package com.galnevia.web.action.org;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.treeView.TreeViewRunAction;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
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

public class UserListDataAction extends Action {

	public UserListDataAction(){

		super();
	}


	@Override
	public ActionForward execute(
			ActionMapping mapping, 
			ActionForm form,
			HttpServletRequest request, 
			HttpServletResponse response) {


		//获取回话信息 及用户信息
		HttpSession session = request.getSession();
		TranUtil daoUtil = new TranUtil();
		// The session's user supplies the userID for the tree map and is passed to the command
		// call.
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");

		//获取参数

		String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
		String relationID = request.getParameter("relationID");
		if(mainEntityInstanseID==null){
			mainEntityInstanseID ="";
		}
		if(relationID==null){
			relationID ="";
		}
		String treeViewID = request.getParameter("treeViewID");
		String showLevel = request.getParameter("showLevel");
		if (treeViewID==null){
			treeViewID="";
		}
		// Tree parameters travel as one nested map under "treeMap" in the command map.
		HashMap treeMap = new HashMap();
		treeMap.put("treeViewID", treeViewID);
		treeMap.put("showLevel", showLevel);
		treeMap.put("userID", userInfo.getUserID());
		
		String isMainEntity = request.getParameter("isMainEntity");
		String fromType = request.getParameter("fromType");
		if (fromType == null){
			fromType = "";
		}
		String searchByFilterid = null;
		String quickSearchText = null;
		String projectID = null;
		String pageNo = null;

		String objectID = request.getParameter("objectID");
		String dir = "";
		String sort = request.getParameter("sort")==null?"":request.getParameter("sort");
		dir = request.getParameter("dir")==null?"":request.getParameter("dir");
		//分页
		String start=request.getParameter("start");
		String limit=request.getParameter("limit");
		searchByFilterid=request.getParameter("searchByFilterid");
		quickSearchText=request.getParameter("quickSearchText");
		projectID = request.getParameter("projectID");
		

		// "-1" is the filter id sent when no saved filter is chosen.
		if (searchByFilterid==null){
			searchByFilterid="-1";
		}
		if (quickSearchText == null){
			quickSearchText="";
		}
		if (projectID == null ){
			projectID ="";
		}
		if (start==null){
			start="0";
		}
		if (limit==null){
			limit="10";
		}
		// Start is a row offset, converted to a 1-based page number by integer division. For
		// example, start=20 and limit=10 give 20/10+1 = 3, and start=25 gives 3 as well.
		pageNo = String.valueOf(Integer.parseInt(start)/Integer.parseInt(limit)+1);

		// A tree view needs every row at once, so paging collapses to one page of 999999999 rows
		// and sorting is dropped.
		if(!"".equals(treeViewID)){
			pageNo = "1";
			limit = "999999999";
			sort ="";
		}
		//构造需要传递的参数
		HashMap commandMap = new HashMap();
		commandMap.put("objectID", objectID);
		commandMap.put("isMainEntity", isMainEntity);
		commandMap.put("pageNo", pageNo);
		commandMap.put("pageSize", limit);
		commandMap.put("sortName",sort);
		commandMap.put("sortDir",dir);
		commandMap.put("searchByFilterid", searchByFilterid);
		commandMap.put("mainEntityInstanseID", mainEntityInstanseID);
		commandMap.put("relationID", relationID);
		commandMap.put("fromType", fromType);
		commandMap.put("treeMap", treeMap);

		StringBuffer JsonView = new StringBuffer();
		try{
			String fieldName = request.getParameter("fieldName");
			String fieldType = request.getParameter("fieldType");
			String fieldValue = request.getParameter("fieldValue");
			// Hashtable rejects null values, so each search value is defaulted to "" before it is
			// put.
			Hashtable table = new Hashtable();
			table.put("fieldName", fieldName==null?"":fieldName);
			table.put("fieldType", fieldType==null?"":fieldType);
			table.put("fieldValue", fieldValue==null?"":fieldValue);
			table.put("quickSearchText",  quickSearchText==null?"":quickSearchText);
			commandMap.put("searchFieldMap", table);
			CommandResponse response2 = null;
			String commandID = "getUserViewListData";
			// Relation-sourced lists use a separate command; every other fromType, including "",
			// uses getUserViewListData.
			if ("relation".equals(fromType)){//from type 为 relation查询ralation相关信息
				commandID = "getUserViewListDataForRel";
			}

			response2 = daoUtil.doProcess(commandMap,commandID, "myUserService",userInfo );

			// A missing response, a fail flag or an exception flag each become an Exception, so
			// the generic catch below writes the error body.
			if (response2 == null){
				throw new Exception("没有完成调用");
			}else if (response2.getFailFlag()){
				throw new Exception("调用错误信息!"+response2.getRetMsg());
			}else if  (response2.getIsException()){
				throw new Exception("调用错误信息!"+response2.getRetMsg());
			}

			HashMap ret = response2.getData();

			List rows = (List)ret.get("workViewListData");
			if(!"".equals(treeViewID)){
				// showLevel is parsed only on the tree path; a missing or non-numeric value throws
				// here and ends in the error body.
				int level = Integer.parseInt(showLevel);
				TreeViewRunAction runAction = new TreeViewRunAction();

				JsonView.append(runAction.genJson(rows, userInfo, treeViewID, level));
			}else{
				StringBuffer rowbuff = new StringBuffer();
				// Each row is a List of WorkitemFormField written as an object with unquoted names
				// and single-quoted, escaped values. For example, two rows with fields a and b
				// become {a:'1',b:'2'},{a:'3',b:'4'}.
				for (int i=0;i<rows.size();i++){
					List tempRows = (List)rows.get(i);
					if (i==0){
						rowbuff.append("{");
					}else{
						rowbuff.append(",{");
					}
					for (int j=0;j<tempRows.size();j++){
						if (j>0){
							rowbuff.append(",");
						}
						WorkitemFormField wff = (WorkitemFormField)tempRows.get(j);

						rowbuff.append(wff.getName());
						rowbuff.append(":'"+WebUITools.escapeJs(wff.getValue())+"'");

					}

					rowbuff.append("}");
				}
				if("".equals(treeViewID)){
					// rowTotal from the command result is the full count for the grid, not the
					// size of this page.
					JsonView.append("{totalProperty:"+ret.get("rowTotal").toString());
					JsonView.append(",successProperty:true,root:["+rowbuff+"]}");
				}else{
					JsonView.append("["+rowbuff+"]");
				}
			}

		}catch (CommandException e){
			// Errors still report successProperty:true and put the message in a single root row
			// under _errMessage.
			JsonView.append("{successProperty:true,root:[{_errMessage:'"+e.getMessage()+"'}]}");
		}catch (Exception e){
			e.printStackTrace();
			JsonView.append("{successProperty:true,root:[{_errMessage:'"+WebUITools.escapeJs(e.getMessage())+"'}]}");
		}
		try {
			// Line breaks are stripped from the whole body before it is written, and the writer is
			// then closed.
			response.getWriter().write(JsonView.toString().replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The body has already been written, and the forward is looked up under the empty name.
		return mapping.findForward("");
	}

}
