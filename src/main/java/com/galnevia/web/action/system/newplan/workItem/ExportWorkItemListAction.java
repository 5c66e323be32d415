/*
 * Exports a work item list for one work item type (objectID) to a file. It reads sort, filter and
 * search parameters and turns them into SQL condition fragments that depend on the current user's
 * rights. It puts them all in one map and passes that map to the "exportWorkViewListExcel" command
 * of "workItemService4phase". When "loadmenudata" is positive, it first fetches a relation through
 * "entityRelationService" and adds it to the same map. The returned file name, or an error
 * message, is written back as a short single-quoted JSON-like text.
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.newplan.workitem.dao.WorkItemDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class ExportWorkItemListAction extends Action {

	/**
	 * The result goes straight into the response writer; errors from the export step become a text
	 * with success false instead of being thrown.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil tr = new TranUtil();
		// The user ID taken from this session object is parsed as an integer for the manager
		// checks and is also placed directly into the SQL fragments.
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String objectID = request.getParameter("objectID");
		String sortName = request.getParameter("sort");
		if (sortName == null) {
			sortName = "";
		}
		String sortDir = request.getParameter("dir");
		if (sortDir == null) {
			sortDir = "";
		}
		String searchByFilterid = request.getParameter("searchByFilterid");
		String quickSearchText = request.getParameter("quickSearchText");
		String projectID = request.getParameter("projectID");

		String viewFilter = request.getParameter("viewFilter");
		if (viewFilter == null) {
			viewFilter = "listview";
		}

		// Because of this default, searchByFilterid can no longer be null further down.
		if (searchByFilterid == null)
			searchByFilterid = "-1";

		if (quickSearchText == null)
			quickSearchText = "";

		if (projectID == null)
			projectID = "";

		HashMap p = new HashMap();
		p.put("objectID", objectID);
		p.put("sortName", sortName);
		p.put("sortDir", sortDir);
		p.put("searchByFilterid", searchByFilterid);

		// The default 0 is used when the parameter is absent.
		Integer loadmenudata = RequestUtils.getIntParameter(request,
				"loadmenudata", 0);
		p.put("loadmenudata", String.valueOf(loadmenudata));
		if (loadmenudata > 0) {
			p.put("menupageNo", request.getParameter("menupageNo"));
			p.put("menupageSize", request.getParameter("menupageSize"));

			String eid = request.getParameter("eid");
			String iid = request.getParameter("iid");
			String reid = request.getParameter("reid");
			String rtype = request.getParameter("rtype");

			String entity_domain = request.getParameter("display");
			String rid = request.getParameter("relationid");

			String isMainEntity = request.getParameter("isMainEntity");

			p.put("eid", eid);
			p.put("iid", iid);
			p.put("reid", reid);
			p.put("rtype", rtype);
			p.put("display", entity_domain);
			p.put("rid", rid);
			p.put("isMainEntity", isMainEntity);

			// If this lookup throws CommandException, "relation" is never added to the map and the
			// export goes on without it.
			try {
				CommandResponse loadRSp = tr.doProcess(p, "loadSigleRealtion",
						"entityRelationService", userInfo);
				HashMap loadMap = loadRSp.getData();
				p.put("relation", loadMap.get("relation"));
			} catch (CommandException cx) {

			}
		}

		String json = "";

		String quicksearchSql = "";
		DBManager DAO = null;
		try {
			String fieldName = request.getParameter("fieldName");
			String fieldType = request.getParameter("fieldType");
			String fieldValue = request.getParameter("fieldValue");

			DAO = new DBManager();
			DAO.newConnection();
			WorkitemConfiguration wiconfig = new WorkitemConfiguration();
			// Integer.parseInt throws NumberFormatException for a missing or non-numeric objectID;
			// the catch below turns it into an error text.
			WorkItem workItem = wiconfig.getWorkitem(Integer.parseInt(objectID));

			// isMgr widens the record-level conditions; isMgr2 widens the simple-object conditions
			// held in where3 and where2.
			boolean isMgr = WorkItemDAO.isWorkItemMgr(DAO,
					Integer.parseInt(objectID),
					Integer.parseInt(userInfo.getUserID()));

			boolean isMgr2 = WorkItemDAO.isWorkItemMgr2(DAO,
					Integer.parseInt(objectID),
					Integer.parseInt(userInfo.getUserID()));

			Hashtable searchConditionsql = new Hashtable();
			HashMap<String, String> tstay = new HashMap();
			Hashtable searchConditionSimpleObject = new Hashtable();
			String where3 = "";
			if (fieldName != null) {
				// "search" is true only when there is no project and no menu data to load; the
				// same test decides whether ownership conditions are added.
				if (projectID.equals("") && loadmenudata.equals(0)) {
					p.put("search", true);
				} else {
					p.put("search", false);
				}
				String extraCons = "";
				if (projectID.equals("") && loadmenudata.equals(0)) {
					// 访问权限,相关角色+部门
					String searchSql = " = '" + userInfo.getUserID()
							+ "' or assignto = '" + userInfo.getUserID() + "'"
							+ " or exists(select 1 from "
							+ workItem.getSysTableName()
							+ "_rec rec where rec.itemid=a.id and rec.opuser="
							+ userInfo.getUserID() + ")";

					// A department d matches when its sequencekey is a prefix of sub's key, so d
					// "001" covers sub "001004": managers see items from their work departments
					// and every department below them.
					if (isMgr) {
						searchSql += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and "
								+ "exists(select 1 from org_userworkdepartment ud where ud.userid="
								+ userInfo.getUserID()
								+ " and ud.departmentid=d.departmentid)"
								+ " and sub.departmentid = a.departmentid)";
					}

					// The trailing ")" closes the "(" in the key "(owner" that this fragment is
					// stored under.
					extraCons += searchSql + ")";
					
					// Builds a second fragment for the simpobj_<objectID>_access table; it is
					// passed on as "(owner2".
					String whereSql3 = " = '" + userInfo.getUserID()
					+ "' or id in (select id from simpobj_"+objectID+"_access where userid = '"
					+ userInfo.getUserID() + "')";

					if (isMgr2) {
						whereSql3 += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and "
								+ "exists(select 1 from org_userworkdepartment ud where ud.userid="
								+ userInfo.getUserID()
								+ " and ud.departmentid=d.departmentid)"
								+ " and sub.departmentid = a.departmentid)";
					}
					where3 = whereSql3 +")";
					
					searchConditionsql.put("(owner", extraCons);
				}

				String[] fieldNames = fieldName.split(";;;");
				String[] fieldTypes = fieldType.split(";;;");
				// The -1 limit keeps trailing empty values, so "a;;;b;;;" gives three entries
				// ["a","b",""] rather than two, and stays aligned with the names.
				String[] fieldValues = fieldValue.split(";;;", -1);

				for (int i = 0; i < fieldNames.length; i++) {
					String fieldName1 = fieldNames[i];
					String fieldType1 = fieldTypes[i];
					String fieldValue1 = fieldValues[i];

					// These two fields are checked before the empty-value test, so they are kept
					// even when empty.
					if (fieldName1.equals("tstay") || fieldName1.equals("curstay")) {
						tstay.put(fieldName1, fieldValue1);
						continue;
					}
					if (fieldValue1.equals("")) {
						continue;
					}
					// Returns a key and a fragment, or null when the field gives no condition;
					// because this is a Hashtable, a later field with the same key replaces the
					// earlier one.
					String[] sqlSearchCondition = EntityUtils
							.getSearchConditionSQL(DAO, new Integer(userInfo
									.getUserID()), fieldName1, fieldType1,
									fieldValue1);
					if (sqlSearchCondition == null) {

					} else {
						// "principal" conditions go into their own table, passed on as
						// "outSide4SimpObj".
						if (fieldName1.equals("principal")) { // 处理负责对象
							searchConditionSimpleObject.put(sqlSearchCondition[0], sqlSearchCondition[1]);
						} else {
							searchConditionsql.put(sqlSearchCondition[0],
									sqlSearchCondition[1]);
						}
					}
				}
			} else {
				p.put("search", false);
			}
			
			String where2 = "";
			// This tests the raw parameter, not the defaulted variable: when it is absent, no
			// "objstat" condition is added, but when it is present and empty, the state filter
			// below is still added.
			if (request.getParameter("quickSearchText") != null) {
				if (!quickSearchText.equals("")) {
					// quotes doubled so the text stays inside the SQL literal
					String escapedText = quickSearchText.replace("'", "''");
					searchConditionsql.put("(name", " like '%" + escapedText
							+ "%' or description like '%" + escapedText
							+ "%')");
				}
				
				String extraConditions = "";
				
				// searchByFilterid is never null here, so this branch depends only on loadmenudata
				// being 0; " not in (-1)" excludes only state -1.
				if (searchByFilterid != null && loadmenudata.equals(0)) {
					extraConditions = " not in (-1)"; //add -1 ,to not search
					where2 = " not in (-1)";//add -1 ,to not search
				} else {
					// Inside a project, only states flagged 2 for this object are excluded.
					if (!projectID.equals("")) {
						// 状态访问权限处理
						extraConditions = " not in (select statid from WORKPROCESS_STAT where objectid = "+ objectID+ " and flag = 2)";
						where2 = " not in (select statid from WORKPROCESS_STAT where objectid = "+ objectID+ " and flag = 2)";
					} else {
						// With no project and menu data loaded, both the state exclusion and the
						// ownership test apply; "and(owner" opens a parenthesis that is closed at
						// the end.
						String extraSql = " not in (select statid from WORKPROCESS_STAT where objectid = "
								+ objectID
								+ " and flag = 2)"
								+ " and(owner = '"
								+ userInfo.getUserID() + "'";

						extraSql += " or assignto = '" + userInfo.getUserID()
								+ "'" + " or exists(select 1 from "
								+ workItem.getSysTableName()
								+ "_rec rec where rec.itemid=a.id"
								+ " and rec.opuser=" + userInfo.getUserID()
								+ ")";

						if (isMgr) {
							extraSql += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and "
									+ "exists(select 1 from org_userworkdepartment ud where ud.userid="
									+ userInfo.getUserID()
									+ " and ud.departmentid=d.departmentid)"
									+ " and sub.departmentid = a.departmentid)";
						}

						extraConditions += extraSql + ")";
						
						// This where2 variant checks only owner and, for isMgr2, the department
						// subtree; it has no assignto or history-table clause.
						String whereSql2 = " not in (select statid from WORKPROCESS_STAT where objectid = "
								+ objectID
								+ " and flag = 2) and (owner = '"
								+ userInfo.getUserID() + "'";
						if (isMgr2) {
							whereSql2 += " or exists( select 1 from dpt_department d , dpt_department sub where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey and "
								+ "exists(select 1 from org_userworkdepartment ud where ud.userid="
								+ userInfo.getUserID()
								+ " and ud.departmentid=d.departmentid)"
								+ " and sub.departmentid = a.departmentid)";
						}
						where2 = whereSql2 +")";
					}

				}
				searchConditionsql.put("objstat", extraConditions);
			}
			
			if (!projectID.equals("")) {
				// Quotes are doubled so the project ID stays inside the SQL literal.
				searchConditionsql.put("projectID", " = '" + projectID.replace("'", "''") + "'");
			}

			p.put("timeStay", tstay);
			p.put("outSide4SimpObj", searchConditionSimpleObject);
			p.put("searchCondition", searchConditionsql);
			p.put("where2", where2);
			p.put("(owner2", where3);
			p.put("viewFilter", viewFilter);

			CommandResponse rsp = null;
			rsp = tr.doProcess(p, "exportWorkViewListExcel",
					"workItemService4phase", userInfo);

			// A null response, a fail flag or an exception flag each become an Exception carrying
			// the service message.
			if (rsp == null) {
				throw new Exception("没有完成调用");
			} else {
				if (rsp.getFailFlag()) {
					throw new Exception("调用错误信息!" + rsp.getRetMsg());

				} else {
					if (rsp.getIsException()) {
						throw new Exception("调用错误信息!" + rsp.getRetMsg());
					}
				}
			}
			HashMap hm = rsp.getData();
			// A missing "fileName" raises a NullPointerException, which the generic catch reports
			// as an error.
			String fileName = hm.get("fileName").toString();
			json = "{'success':true,'fileName':'" + fileName + "'}";

		} catch (CommandException ce) {
			// This is caught before the generic handler, so command errors skip the stack trace.
			json = "{'success':false,'errMessage':'错误信息:" + ce.getMessage() + "'}";
		} catch (Exception ex) {
			ex.printStackTrace();
			json = "{'success':false,'errMessage':'错误信息:" + ex.getMessage() + "'}";
		} finally {
			DAO.closeConnection();
		}
		try {
			// Line breaks are removed so the reply stays on one line even when an error message
			// spans several lines.
			response.getWriter()
					.write(json.replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The reply is already written to the response, so only an empty forward name is returned.
		return mapping.findForward("");

	}

}
