/*
 * Returns one page of work items for an object as a JSON-like text that a client grid reads, with
 * the keys totalProperty, successProperty and root. execute reads paging, sort, filter and search
 * parameters from the request. It builds a parameter map and a Hashtable of SQL condition
 * fragments keyed by column, then passes both to the "getWorkViewListData" command of
 * "myWorkItemService" through TranUtil. Each returned row of form fields becomes an object
 * literal. Any failure inside the main try block is sent back in the same envelope as an
 * _errMessage row.
 */
package com.galnevia.web.vocation.mywork.workItem;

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
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.io.PrintWriter;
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

public class WorkItemListDataAction extends Action {


	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) {
		HttpSession session = req.getSession();
		TranUtil tran = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String objectID = req.getParameter("objectID");
		String sort = req.getParameter("sort")==null?"":req.getParameter("sort");
		String dir = req.getParameter("dir")==null?"":req.getParameter("dir");;
		String start = req.getParameter("start");
		String limit = req.getParameter("limit");
		String searchByfilterid = req.getParameter("searchByFilterid");
		String quickSearchText = req.getParameter("quickSearchText"); 
		String projectID = req.getParameter("projectID");
		// When searchByFilterid is absent it defaults to "-1"; the value "ralationobject" later
		// switches the status filter to relation-object mode.
		if(searchByfilterid == null){
			searchByfilterid = "-1";
		}
		if(quickSearchText == null){
			quickSearchText = "";
		}
		if(projectID == null){
			projectID = "";
		}
		// Integer division turns the offset into a 1-based page, e.g. start 40 with limit 20 gives
		// 3, and start 45 also gives 3. This runs before the try block, so a missing or
		// non-numeric start or limit, or a limit of 0, throws here and no envelope is written.
		String pageNo = String.valueOf(Integer.parseInt(start)/ Integer.parseInt(limit)+1);
		
		HashMap para = new HashMap();
		para.put("objectID", objectID);
		para.put("pageNo",pageNo);
		para.put("pageSize",limit);
		para.put("sortName",sort);
		para.put("sortDir",dir);	
		para.put("searchByFilterid",searchByfilterid);	
		

		//快速查找菜单相关参数
		if(req.getParameter("loadmenudata") != null && req.getParameter("loadmenudata").equals("1")){
			para.put("loadmenudata","1");	
			//分页显示时候 页数、每页条数
			para.put("menupageNo",req.getParameter("menupageNo"));
			para.put("menupageSize",req.getParameter("menupageSize"));
			
			//主实体对象id
			para.put("eid",req.getParameter("eid"));
			//专项/项目实例id
			para.put("iid",req.getParameter("iid"));
			//关联关系id
			para.put("reid",req.getParameter("reid"));
			//关系类型 主从关系、分布关系、关联关系
			para.put("rtype",req.getParameter("rtype"));
			//快速查找菜单名
			para.put("display",req.getParameter("display"));
			//关联关系id
			para.put("rid", req.getParameter("relationid"));
			//isMainEntity
			para.put("isMainEntity",req.getParameter("isMainEntity"));
			
			//查询关联关系，失败时不设置
			try {
				// If the relation lookup throws CommandException, the "relation" key is left unset
				// and the list still loads.
				CommandResponse cmd =tran.doProcess(para, "loadSigleRealtion",
						"entityRelationService", userInfo);
				para.put("relation", cmd.getData().get("relation"));
			} catch (CommandException e) {}
		}else{
			para.put("loadmenudata","0");	
		}
		
		// icode and iname are copied only when searchData is exactly "1".
		if(req.getParameter("searchData") != null && req.getParameter("searchData").equals("1")){
			para.put("searchData","1");	
			para.put("icode",req.getParameter("icode"));
			para.put("iname",req.getParameter("iname"));
		}else{
			para.put("searchData","0");
		}
		

		StringBuffer result = new StringBuffer();
		
		
		try {
			String fieldName = req.getParameter("fieldName");
			String fieldType = req.getParameter("fieldType");
			String fieldValue = req.getParameter("fieldValue");
			
			String where3 = "";

			//判断是否为后台管理员账号
			boolean isMgruser = false;
			// The connection is used only for the manager check. It is closed in finally, even
			// when objectID fails to parse.
			DBManager dbm = new DBManager();
			dbm.newConnection();
			WorkItem workitem=null;
			try {
				// The configured work item supplies the system table name used in the "_rec"
				// subqueries below.
				workitem = new WorkitemConfiguration().getWorkitem(Integer.parseInt(objectID));
				isMgruser = WorkItemDAO.isWorkItemMgr(
						dbm, Integer.parseInt(objectID),Integer.parseInt(userInfo.getUserID()));
			}
			finally{
				dbm.closeConnection();
			}
			Hashtable<String, String> searchCondition = new Hashtable();
			String searchStr = "";
			if(fieldName != null){//简单查询条件
				//密级权限加入简单查询
				String where1 = "";
				// This visibility rule applies only when there is no project and the filter is not
				// "ralationobject". It matches items the user owns, is assigned to, or has a row
				// for in the table's _rec table. Managers also match items whose department falls
				// under one of their work departments, by sequencekey prefix.
				if(projectID.equals("") && !searchByfilterid.equals("ralationobject")){
					where1 = " = '" + userInfo.getUserID() + "' or assignto = '" + userInfo.getUserID()+"'" + " or exists(select 1 "+"from "+workitem.getSysTableName()+"_rec rec where rec.itemid=a.id and rec.opuser="+userInfo.getUserID()+")";
					if(isMgruser)
						where1 += " or exists(" +
			 			 " select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and " +
			 			 "exists(select 1 from org_userworkdepartment ud where ud.userid="+userInfo.getUserID()+" and ud.departmentid=d.departmentid)" +
			 			 " and sub.departmentid = a.departmentid)";
					// This closes the group opened by the "(" in the key "(owner".
					where1 += ")";
					// This access-table alternative is passed as "(owner2". Its final two ")"
					// close the subquery and the group opened by the key.
					searchStr = " = '" + userInfo.getUserID() + "' or id in (select id from simpobj_" + objectID + "_access " +
					 		"where userid = '" + userInfo.getUserID() + "'))";
					searchCondition.put("(owner",where1);
				}
			
				//若简单查询 存在多个查询条件 多个查询条件间 条件都为and
				//若模糊查询条件不为空，查询条件连接方式 and(where1 or 模糊查询条件)
				String[] fieldNameArr = fieldName.split(";;;");
				String[] fieldTypeArr = fieldType.split(";;;");
				// The limit of -1 keeps trailing empty values, so a blank last value still lines
				// up by index with its name and type.
				String[] fieldValueArr = fieldValue.split(";;;", -1);
				
				for(int i = 0;i < fieldNameArr.length;i++){
					String key = "";
					String condition = "";
					String filedname = fieldNameArr[i];
					String filedtype = fieldTypeArr[i];
					String filedvalue = fieldValueArr[i];
					// Entries with empty values are skipped, and names rejected by isColumnName
					// are dropped without an error.
					if(!filedvalue.equals("")){
						if(!isColumnName(filedname))
							continue;
						key = filedname;
						// Types 0 and 1 match by substring. Types 4, 11, 15 and 999 match exactly.
						// Types 12 and 16 turn a comma list into an IN list, e.g. "a,b" becomes in
						// ('a','b'). Any other type stores an empty condition.
						if (filedtype.equals("0") || filedtype.equals("1")) {
							condition = " like '%" + escapeSql(filedvalue) + "%'";
						} else if (filedtype.equals("4")
								|| filedtype.equals("11")
								|| filedtype.equals("15")
								|| filedtype.equals("999")) {
							condition = " = '" + escapeSql(filedvalue) + "'";
						} else if (filedtype.equals("12")
								|| filedtype.equals("16")) {
							condition = " in ('"+escapeSql(filedvalue).replaceAll(",","','")+"')";
						} else if (filedtype.equals("888")) {
							//字段类型根据 近一天、近一周、近一月、近一年、九十天前 分类
							condition = EntityUtils.getDateSearcchCondition(filedvalue);
							// An empty date condition from EntityUtils means the entry adds no
							// filter, so it is skipped.
							if(condition.length() == 0)
								continue;
						}
						// Because the map is keyed by column, a repeated field name keeps only its
						// last condition.
						searchCondition.put(key, condition);
					}
				}
			}
			// The status filter is added whenever the quickSearchText parameter is present, even
			// when it is empty.
			if(req.getParameter("quickSearchText") != null){
				if(!quickSearchText.equals("")){
					searchCondition.put("(name"," like '%" + escapeSql(quickSearchText) + "%' or description like '%" + escapeSql(quickSearchText) + "%')");
				}
				
				String objstatSearchStr = "";
				// There are three modes. Relation mode excludes only status -1. With no project,
				// statuses flagged 2 for this object are excluded and rows are limited to visible
				// items, while where3 keeps only owned items. With a project, only the flag-2
				// exclusion applies.
				if(searchByfilterid != null && searchByfilterid.equals("ralationobject")){
					objstatSearchStr += " not in (-1)";
					where3 += " not in (-1)";
				}else if(projectID.equals("")){
					objstatSearchStr += " not in (select statid from WORKPROCESS_STAT where objectid = " + objectID + " and flag = 2)"
						+ " and(owner = '" + userInfo.getUserID() + "'"+ " or assignto = '" + userInfo.getUserID()+"'" +" or exists(select 1 "+"from "+workitem.getSysTableName()+"_rec rec where rec.itemid=a.id and rec.opuser="+userInfo.getUserID()+")";
					if(isMgruser)
						objstatSearchStr += " or exists(" +
			 			 " select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and " +
			 			 "exists(select 1 from org_userworkdepartment ud where ud.userid="+userInfo.getUserID()+" and ud.departmentid=d.departmentid)" +
			 			 " and sub.departmentid = a.departmentid)";
					objstatSearchStr += ")";
					where3 += " not in (select statid from WORKPROCESS_STAT where objectid = " + objectID + " and flag = 2)"
						+ " and (owner = '" + userInfo.getUserID() + "')";
				}else{
					objstatSearchStr += " not in (select statid from WORKPROCESS_STAT where objectid = " + objectID + " and flag = 2)";
					where3 += objstatSearchStr;
				}
				searchCondition.put("objstat",objstatSearchStr);
			}
			if(!projectID.equals("")){
				searchCondition.put("projectID"," = '" + escapeSql(projectID) + "'");
			}
			para.put("searchCondition",searchCondition);
			para.put("where2",where3);
			para.put("(owner2",searchStr);


			CommandResponse rsp = null;
			rsp = tran.doProcess(para, "getWorkViewListData",
					"myWorkItemService", userInfo);
			// A null response, a fail flag and an exception flag all become exceptions, which the
			// catch below reports as _errMessage.
			if (rsp == null) {
				throw new Exception("没有完成调用");
			}
			if (rsp.getFailFlag()) {
				throw new Exception("调用错误信息!"+ rsp.getRetMsg());
			}
			if (rsp.getIsException()) {
				throw new Exception("调用错误信息!"+ rsp.getRetMsg());
			}
			rsp.getData();
			
			
			//{totalProperty:200,successProperty:true,root:[{fileid:'20',description:'hello'}]}
			List<List<WorkitemFormField>> workViewListData = (List<List<WorkitemFormField>>)rsp.getData().get("workViewListData");
			StringBuffer pages = new StringBuffer();
			for (int i = 0; i < workViewListData.size(); i++) {
				List<WorkitemFormField> fieldList1 = workViewListData.get(i);
				if(i == 0){
					pages.append("{");
				}else{
					pages.append(",{");
				}
				for (int j = 0; j < fieldList1.size(); j++) {
					WorkitemFormField ff = fieldList1.get(j);
					if (j > 0)
						pages.append(",");
					pages.append(ff.getName());
					pages.append(":'" + WebUITools.escapeJs(ff.getValue()) + "'");
				}
				pages.append("}");
			}
			// A missing rowTotal throws NullPointerException, which is reported through the
			// generic catch.
			result.append("{totalProperty:"
					+ rsp.getData().get("rowTotal").toString());
			result.append(",successProperty:true,root:[" + pages
					+ "]}");
			
		}catch (CommandException e) {
			// Errors still report successProperty true, so the client has to check for
			// _errMessage.
			result.append("{successProperty:true,root:[{_errMessage:'"
					+ e.getMessage() + "'}]}");
		}catch (Exception e) {
			e.printStackTrace();
			result.append("{successProperty:true,root:[{_errMessage:'"
					+ e.getMessage() + "'}]}");


		}
		
		try {
			PrintWriter writer = response.getWriter();
			// Removing CR and LF sends the whole response as one line.
			writer.write(result.toString().replaceAll("\n","").replaceAll("\r",""));
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The body has already been written, so the forward returned here is not used to render a
		// page.
		return mapping.findForward("");

	}

	//转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		// Each single quote is doubled, e.g. O'Neil becomes O''Neil inside a quoted literal.
		return value.replace("'", "''");
	}

	//字段名只允许由字母、数字、下划线和点组成
	private static boolean isColumnName(String name) {
		// Null or empty names are rejected. For example, "a.name" passes, while "name desc" fails
		// because of the space.
		if (name == null || name.length() == 0)
			return false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.')
				return false;
		}
		return true;
	}

}
