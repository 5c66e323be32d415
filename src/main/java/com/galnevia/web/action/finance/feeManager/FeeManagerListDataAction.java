/*
 * Serves a paged list of work-view rows as a JavaScript-style object literal written straight to
 * the response. Request parameters are defaulted and gathered into one condition map holding
 * paging, sorting, tree, relation, menu and search settings. A short-lived database connection
 * reads the work item configuration, the user's manager status and any parsed field filters. The
 * map then goes to the getWorkViewListData command of feeManagerService. The returned rows become
 * either tree JSON built by TreeViewRunAction or a totalProperty/root literal, and a failure
 * inside the main try becomes a root entry carrying _errMessage.
 */
package com.galnevia.web.action.finance.feeManager;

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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FeeManagerListDataAction extends Action {
    /**
     * Expects a UserInfo under the session key userInfo, because its user ID feeds the tree map,
     * the owner clauses and every service call. The forward is looked up by an empty name, since
     * the body is already written to the response.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        TranUtil util = new TranUtil();
        UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
        
        String objectId = null;
        String searchByFilterId = null;
        String start = null;
        String limit = null;
        String sortName = null;
        String sortDir = null;
        String quickSearchText = null;
        String projectId = null;
        String workItemId = null;
        String pageNo = "0";
        
        //树相关参数
        String treeViewId = request.getParameter("treeViewID");
        String showLevel = request.getParameter("showLevel");
        String viewType = request.getParameter("viewType");
        if (treeViewId == null)
            treeViewId = "";
        if (viewType ==null )  
        	viewType = "0";
        // A tree request (viewType 1) with tree view ID 0 gets an empty body, and no query is run.
        if("0".equals(treeViewId) && "1".equals(viewType))
        {
        	 try {
                // 返回
                response.getWriter().write("");
                response.getWriter().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        	return mapping.findForward("");
        }
        // showLevel may still be null here; it is parsed as an int only later, on the tree branch.
        HashMap treeMap =new HashMap();
        treeMap.put("treeViewID", treeViewId);
		treeMap.put("showLevel", showLevel);
		treeMap.put("userID",userInfo.getUserID());
		treeMap.put("viewType",viewType );
        
		//关系相关参数
		String mainInstance = request.getParameter("mainEntityInstanseID");
		String relateID=request.getParameter("relationID");
		String mainEntityID = request.getParameter("mainEntityID");
		if(mainInstance==null)
			mainInstance="";
		if(relateID==null)
			relateID="";
		String isMainEntity = request.getParameter("isMainEntity");
		if(isMainEntity==null)
			isMainEntity="";
		
		String fromType = request.getParameter("fromType");
		if (fromType == null)
			fromType = "";
        objectId = request.getParameter("objectID");
        sortName = (request.getParameter("sort") == null) ? ""
                : request.getParameter("sort");
        sortDir = (request.getParameter("dir") == null) ? "" : request
                .getParameter("dir");

        // start defaults to 0 when it is absent or empty.
        if ((request.getParameter("start") == null)
                || request.getParameter("start").equals("")) {
            start = "0";
        } else {
            start = request.getParameter("start");
        }
        searchByFilterId = request.getParameter("searchByFilterid");
        quickSearchText = request.getParameter("quickSearchText");
        projectId = request.getParameter("projectID");
        workItemId = request.getParameter("workItemID");

        if (searchByFilterId == null)
            searchByFilterId = "-1";
        if (quickSearchText == null)
            quickSearchText = "";
        if (projectId == null)
            projectId = "";
        if ((request.getParameter("start") == null)
                || request.getParameter("start").equals("")) {
            start = "0";
        }
        // limit defaults to 999999998 when it is absent or empty, so one page can hold up to that
        // many rows.
        limit = (request.getParameter("limit") == null) ? "999999998"
                : request.getParameter("limit");
        if (limit.equals("")) {
            limit = "999999998";
        }

        // 计算页号
        if ((limit != null) && (start != null)) {
            // Integer division gives a 1-based page, e.g. start 60 with limit 30 gives 60/30+1 =
            // 3, and start 0 gives page 1. Because this runs outside the try, a non-numeric value
            // throws NumberFormatException and a limit of 0 throws ArithmeticException.
            pageNo = String.valueOf(Integer.parseInt(start)
                    / Integer.parseInt(limit) + 1);
        } else {
            pageNo = "0";
            limit = "30";
        }

        // For a tree view the whole result is fetched as one page of 999999999 rows, and sorting
        // is cleared.
        if(!"".equals(treeViewId)){
        	pageNo = "1";
        	limit = "999999999";
        	sortName = "";
        }
        HashMap conditionMap = new HashMap();
        conditionMap.put("objectID", objectId);

        conditionMap.put("pageNo", pageNo); // 页码
        conditionMap.put("pageSize", limit); // 每一页纪录数
        conditionMap.put("sortName", sortName); // 排序字段
        conditionMap.put("sortDir", sortDir); // 排序类型
        conditionMap.put("searchByFilterid", searchByFilterId); // 过滤器
        conditionMap.put("workItemID", workItemId); // 其它查询条件
        conditionMap.put("treeMap", treeMap);//是否按着构建树，及树的深度
        conditionMap.put("mainEntityInstanseID",mainInstance);//主实体id
        conditionMap.put("relationID", relateID);
        conditionMap.put("fromType",fromType);//来源类型
        conditionMap.put("isMainEntity",isMainEntity);
        conditionMap.put("mainEntityID",mainEntityID);
        // Menu loading adds the menu paging and relation keys. The relationid parameter is stored
        // as rid, and isMainEntity is replaced by the raw parameter, which may be null.
        String loadmenudata = request.getParameter("loadmenudata");
        if(loadmenudata!=null&&loadmenudata.equals("1"))
        {
        	conditionMap.put("loadmenudata", "1");
        	conditionMap.put("menupageNo",request.getParameter("menupageNo"));
        	conditionMap.put("menupageSize", request.getParameter("menupageSize"));
        	conditionMap.put("eid",request.getParameter("eid"));
        	conditionMap.put("iid", request.getParameter("iid"));
        	conditionMap.put("reid", request.getParameter("reid"));
        	conditionMap.put("rtype", request.getParameter("rtype"));
        	conditionMap.put("display", request.getParameter("display"));
        	conditionMap.put("rid", request.getParameter("relationid"));
        	conditionMap.put("isMainEntity", request.getParameter("isMainEntity"));
        	try{
        		// A CommandException from the relation lookup is ignored, which leaves relation
        		// unset in the map.
        		HashMap hmpp=util.doProcess(conditionMap,"loadSigleRealtion", "entityRelationService",userInfo).getData();
            	conditionMap.put("relation", hmpp.get("relation"));
        	}catch(CommandException e)
        	{
        		
        	}
        }else
        {
        	conditionMap.put("loadmenudata", "0");
        }
        
        String searchData = request.getParameter("searchData");
        if(searchData!=null&&searchData.equals("1"))
        {
        	conditionMap.put("searchData","1");
        	conditionMap.put("icode", request.getParameter("icode"));
        	conditionMap.put("iname", request.getParameter("iname"));
        }else{
        	conditionMap.put("searchData","0");
        }
        StringBuffer strBuff = new StringBuffer();

        try {
            // 从前台取查询条件数据
            String fieldName = request.getParameter("fieldName");
            String fieldType = request.getParameter("fieldType");
            String fieldValue = request.getParameter("fieldValue");
            // The connection is needed only for the work item checks and the field parsing, and
            // the finally block closes it even when parsing throws.
            DBManager dbManager = new DBManager();
            dbManager.newConnection();
            Hashtable searchCondition = new Hashtable();
            HashMap timestay=new HashMap();
            String owner2 = "";
            WorkItem workitem = null;
            boolean ismgr = false; 
            try {
                // objectID must parse as an int. A missing or non-numeric value throws here, and
                // the outer catch reports it as _errMessage after the connection is closed.
                workitem = new WorkitemConfiguration().getWorkitem(Integer.parseInt(objectId));
                // 是否是负责人
                ismgr = WorkItemDAO.isWorkItemMgr(dbManager,Integer.parseInt(objectId), Integer.parseInt(userInfo.getUserID()));
                // 综合查询实现
                if (fieldName != null) {
                    // 分解各个字段名,类型和值
                    String[] fieldNames = fieldName.split(";;;");
                    // fieldType and fieldValue are split on the same ;;; separator as fieldName,
                    // so "a;;;b" gives two parallel entries. Both must be sent whenever fieldName
                    // is.
                    String[] fieldTypes = fieldType.split(";;;");
                    String[] fieldValues = fieldValue.split(";;;");
                    
                    // 条件查询解析－－
                    Hashtable rs = EntityUtils.parseSearchField(dbManager,Integer.valueOf(userInfo.getUserID()), fieldNames,
                                fieldTypes, fieldValues,null);
                    // Copies each parsed entry into searchCondition, keyed by column name with an
                    // SQL fragment as the value.
                    for (Iterator itera = rs.keySet().iterator(); itera.hasNext();) {
                    	String searchName=(String) itera.next();
                        searchCondition.put(searchName,
                                (String) rs.get(searchName));
                    }
                }
            } finally {
                dbManager.closeConnection();
            }
            String where2 = "";
            // 快速查询实现
            if (request.getParameter("quickSearchText") != null) {
                // The key "(name" and the trailing ")" make the joined condition read (name like
                // '%x%' or description like '%x%'). Single quotes are doubled, so O'Brien becomes
                // O''Brien.
                if (!quickSearchText.equals(""))
                    searchCondition.put("(name", " like '%" + quickSearchText.replace("'", "''")
                            + "%' or description like '%" + quickSearchText.replace("'", "''")
                            + "%')");
                String ownerFilter = "";
                if (searchByFilterId != null)
                if (searchByFilterId.equals("ralationobject")) {

                    // Only the ralationobject filter sets where2, to " not in (-1)", and that
                    // value is passed on in the condition map.
                    where2 = " not in (" + "-1" + ")";
                } else {
                    if (projectId.equals("")) {
                        // 改走子查询
                        ownerFilter = new StringBuilder().append(" is null")
                                .append(" and (owner = '")
                                .append(userInfo.getUserID()).append("'")
                                .append(" or assignto = '")
                                .append(userInfo.getUserID()).append("'")
                                .append(" or exists(select 1 from ")
                                .append(workitem.getSysTableName())
                                .append("_rec rec where rec.itemid=a.id and rec.opuser=")
                                .append(userInfo.getUserID()).append(")")
                                .toString();
                        // A manager also matches rows whose department lies under one of their own
                        // departments, tested by a sequencekey prefix.
                        if (ismgr)
                        	ownerFilter = new StringBuilder(ownerFilter)
                                     .append(" or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and exists(select 1 from org_userworkdepartment ud where ud.userid=")	
                                     .append(userInfo.getUserID())													
        							.append(" and ud.departmentid=d.departmentid)")
             						.append(" and sub.departmentid = a.departmentid)")
             						.toString();
                        
                        ownerFilter = ownerFilter+")";
                    } else {
                        ownerFilter = " is null";
                    }
                }
            }
            // The project condition is an equality fragment with quotes doubled, e.g. " = 'P1'".
            if (!projectId.equals(""))
                searchCondition.put("projectID", " = '" + projectId.replace("'", "''") + "'");
            conditionMap.put("timeStay", timestay);
            conditionMap.put("searchCondition", searchCondition);
            conditionMap.put("where2", where2);
            conditionMap.put("(owner2", owner2);
            List workViewDataList = null;
            List workViewList = null;
            // 得到自定义列表数据
            CommandResponse response2 = util.doProcess(conditionMap,
                    "getWorkViewListData", "feeManagerService",userInfo);
            // A null response, a fail flag or an exception flag each raises an Exception whose
            // message reaches the client as _errMessage.
            if (response2 == null)
                throw new Exception("没有完成调用");
            if (response2.getFailFlag()) {
                throw new Exception("调用错误信息!" + response2.getRetMsg());
            }
            if (response2.getIsException())
                throw new Exception("调用错误信息!" + response2.getRetMsg());
            response2.getData();
            // workViewListData is a list of rows, each one a list of WorkitemFormField.
            workViewList = (List) response2.getData().get("workViewListData");
            HashMap accesshm = (HashMap) response2.getData().get("accesshm");
            if(!"".equals(treeViewId)){
            	TreeViewRunAction run = new TreeViewRunAction();
            	// showLevel must be numeric whenever a tree view ID is given, otherwise the parse
            	// fails into the error reply.
            	int shows = Integer.parseInt(showLevel);
            	String json = run.genJson(workViewList,userInfo, treeViewId,shows);
            	strBuff.append(json);
            } else {
	        	StringBuffer buf = new StringBuffer();
	
	            // Each row becomes an object with unquoted keys and single-quoted values escaped
	            // by WebUITools.escapeJs, e.g. fields ID=5 and name=Taxi give
	            // {ID:'5',isOption:'…',name:'Taxi'}.
	            for (int i = 0; i < workViewList.size(); i++) {
	                workViewDataList = (List) workViewList.get(i);
	                if (i == 0) {
	                    buf.append("{");
	                } else
	                    buf.append(",{");
	                for (int j = 0; j < workViewDataList.size(); j++) {
	                    WorkitemFormField itemField = (WorkitemFormField) workViewDataList
	                            .get(j);
	                    if (j > 0)
	                        buf.append(",");
	                    buf.append(itemField.getName());
	                    buf.append(":" + '\''+WebUITools.escapeJs(itemField.getValue())+'\'');
	                    // The ID field is matched case-insensitively, and its value is looked up
	                    // in accesshm. A missing entry is written as 'null'.
	                    if ("ID".equals(itemField.getName().toUpperCase())) {
	                        buf.append(",isOption");
	                        buf.append(":" + '\''+(String) accesshm.get(itemField
	                                .getValue())+'\'');
	                    }
	                }
	                buf.append("}");
	            }
	            // This produces, for example,
	            // {totalProperty:42,successProperty:true,root:[{…},{…}]}.
	            strBuff.append("{totalProperty").append(
	                    ":"
	                            + response2.getData().get("rowTotal").toString());
	            strBuff.append(","
	                    + "successProperty:true,root:[" + buf + "]}");
            }
        } catch (CommandException e) {
            // successProperty stays true on errors, so the client reads the message from the first
            // root row. The message is inserted without escaping.
            strBuff.append("{" + "successProperty:true,root:[{" + "_errMessage:'"
                    + e.getMessage() + "'}]}");
        } catch (Exception e) {
            e.printStackTrace();
            strBuff.append("{" + "successProperty:true,root:[{" + "_errMessage:'"
                    + e.getMessage() + "'}]}");
        }

        try {
            // 返回，不能有换行
            response.getWriter().write(
                    strBuff.toString().replaceAll("\n", "").replaceAll("\r",
                            ""));
            response.getWriter().close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return mapping.findForward("");
    }
}
