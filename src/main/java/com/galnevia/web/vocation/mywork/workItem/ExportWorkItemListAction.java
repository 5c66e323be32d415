/*
 * Exports the session user's work item list. It reads the sort, filter, quick-search and project
 * parameters from the request and turns them into a map of column-to-SQL-fragment conditions. It
 * then passes that map, with the raw parameters, to the "exportWorkViewListExcel" command of
 * "myWorkItemService" through TranUtil. Before building the conditions it opens a DBManager
 * connection just long enough to load the work item configuration for objectID and to check
 * whether the user is a work item manager, and both results shape the ownership clauses. The reply
 * is a single-quoted JSON-like string holding either the exported file name or an error message.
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

@SuppressWarnings( { "unchecked", "unused" })
public class ExportWorkItemListAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		HttpSession session = request.getSession();

		TranUtil tran = new TranUtil();

		CommandResponse cmdRsp;

		UserInfo user = (UserInfo) session.getAttribute("userInfo");

		String objectID = request.getParameter("objectID");

		// Sort column and direction default to empty strings, so the command never receives null
		// for them.
		String sortName = request.getParameter("sort") == null ? "" : request
				.getParameter("sort");
		String sortDir = request.getParameter("dir") == null ? "" : request
				.getParameter("dir");

		String searchByFilterid = request.getParameter("searchByFilterid");
		String quickSearchText = request.getParameter("quickSearchText");
		String projectID = request.getParameter("projectID");
		String viewFilter = request.getParameter("viewFilter");
		if (viewFilter == null) {
			viewFilter = "listview";
		}

		// A missing filter id becomes "-1"; of the filter ids, only "ralationobject" changes the
		// conditions built below.
		if (searchByFilterid == null)
			searchByFilterid = "-1";

		if (quickSearchText == null)
			quickSearchText = "";

		if (projectID == null)
			projectID = "";

		HashMap<String, Object> commandParam = new HashMap<String, Object>();
		commandParam.put("objectID", objectID);
		commandParam.put("sortName", sortName);
		commandParam.put("sortDir", sortDir);
		commandParam.put("searchByFilterid", searchByFilterid);

		String retString = "";

		try {

			String fieldName = request.getParameter("fieldName");
			String fieldType = request.getParameter("fieldType");
			String fieldValue = request.getParameter("fieldValue");

			Hashtable<String, String> searchCondition = new Hashtable<String, String>();

			// The connection is closed in the finally block even when parseInt or the lookup
			// throws. A non-numeric objectID or user id ends in the generic catch as an error
			// reply.
			DBManager db = new DBManager();
			db.newConnection();

			WorkItem workitem = null;
			boolean isWorkItemMgr = false;

			try {
				workitem = new WorkitemConfiguration().getWorkitem(Integer
						.parseInt(objectID));

				isWorkItemMgr = WorkItemDAO.isWorkItemMgr(db, Integer
						.parseInt(objectID), Integer.parseInt(user.getUserID()));
			} finally {
				db.closeConnection();
			}
			// This stays empty unless the field-search branch sets the owner-only clause; it is
			// sent as "(owner2".
			String table2Where2 = "";
			// When fieldName is present, fieldType and fieldValue must be present too, or split
			// throws and the generic catch reports it.
			if (fieldName != null) {
				String strWhere = "";

				// The key "(owner" opens a parenthesis that the ")" appended after the manager
				// clause closes, giving for user 7: "(owner = '7' or assignto = '7' or
				// exists(...))".
				if (projectID.equals("")
						&& !searchByFilterid.equals("ralationobject")) {
					strWhere = " = '" + user.getUserID() + "' or assignto = '"
							+ user.getUserID() + "'" + " or exists(select 1"
							+ " from " + workitem.getSysTableName()
							+ "_rec rec where rec.itemid=a.id and rec.opuser="
							+ user.getUserID() + ")";

					// Managers also match items in their work departments or below them. A
					// department sub counts when its sequencekey starts with d's sequencekey, so
					// "0102" falls under "01".
					if (isWorkItemMgr) {
						strWhere = strWhere
								+ " or exists("
								+ " select 1 from dpt_department d , dpt_department sub"
								+ " where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey"
								+ " and exists(select 1 from org_userworkdepartment ud where ud.userid="
								+ user.getUserID()
								+ " and ud.departmentid=d.departmentid)"
								+ " and sub.departmentid = a.departmentid)";
					}

					strWhere = strWhere + ")";

					table2Where2 = " = '" + user.getUserID() + "')";

					searchCondition.put("(owner", strWhere);
				}

				String[] fieldNameList;
				String[] fieldTypeList;
				String[] fieldValueList;

				// The three lists are read by the same index. Values split with limit -1 so
				// trailing blanks survive: "x;;;" gives ["x", ""], keeping one value per field
				// name.
				fieldNameList = fieldName.split(";;;");
				fieldTypeList = fieldType.split(";;;");
				fieldValueList = fieldValue.split(";;;", -1);

				for (int i = 0; i < fieldNameList.length; i++) {
					String fldName = fieldNameList[i];
					String fldType = fieldTypeList[i];
					String fldValue = fieldValueList[i];

					if (fldValue.equals(""))
						continue;

					// Only names made of word characters and dots are used, so "a.name" passes and
					// anything else is skipped.
					if (!fldName.matches("[\\w.]+"))
						continue;

					String key = fldName;
					String value = "";

					// The type code chooses the operator: "0"/"1" substring LIKE,
					// "4"/"11"/"15"/"999" equality, "12"/"16" IN list, "888" a date condition from
					// EntityUtils. Any other code stores the name with an empty fragment.
					if (fldType.equals("0") || fldType.equals("1")) {
						value = " like '%" + quoteLiteral(fldValue) + "%'";
					} else if (fldType.equals("4") || fldType.equals("11")
							|| fldType.equals("15") || fldType.equals("999")) {
						value = " = '" + quoteLiteral(fldValue) + "'";
					} else if (fldType.equals("12") || fldType.equals("16")) {
						// Quoting runs before the commas are expanded, so "a,b" becomes " in
						// ('a','b')".
						String valueTmp = quoteLiteral(fldValue).replaceAll(",", "','");
						value = " in ('" + valueTmp + "')";
					} else if (fldType.equals("888")) {
						value = EntityUtils
								.getDateSearcchCondition(fldValue);

						if (value.length() == 0)
							continue;
					}


					// A repeated field name overwrites the earlier entry in the Hashtable.
					searchCondition.put(key, value);
				}
			}

			String table2objstatWhere = "";

			// The raw parameter is tested, so the objstat clause is built whenever quickSearchText
			// is sent, even empty. The name/description LIKE is added only for non-empty text.
			if (request.getParameter("quickSearchText") != null) {
				if (!quickSearchText.equals("")) {
					String value = "";

					String searchText = quoteLiteral(quickSearchText);
					// With the key "(name" this forms "(name like '%x%' or description like
					// '%x%')".
					value = " like '%" + searchText + "%' "
							+ "or description like '%" + searchText
							+ "%')";

					searchCondition.put("(name", value);
				}

				String strWhere2 = "";

				if (searchByFilterid != null
						&& searchByFilterid.equals("ralationobject")) {
					strWhere2 = " not in (-1)";
					table2objstatWhere = " not in (-1)";
				} else {
					// Without a project, states flagged 2 for this object are excluded and the
					// ownership clause is appended after "and(". The closing ")" below balances
					// it.
					if (projectID.equals("")) {
						strWhere2 = " not in "
								+ "(select statid from WORKPROCESS_STAT where objectid = "
								+ objectID
								+ " and flag = 2) and(owner = '"
								+ user.getUserID()
								+ "'"
								+ " or assignto = '"
								+ user.getUserID()
								+ "'"
								+ " or exists(select 1"
								+ " from "
								+ workitem.getSysTableName()
								+ "_rec rec where rec.itemid=a.id and rec.opuser="
								+ user.getUserID() + ")";

						if (isWorkItemMgr) {
							strWhere2 = strWhere2
									+ " or exists("
									+ " select 1 from dpt_department d , dpt_department sub"
									+ " where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey"
									+ " and exists(select 1 from org_userworkdepartment ud where ud.userid="
									+ user.getUserID()
									+ " and ud.departmentid=d.departmentid)"
									+ " and sub.departmentid = a.departmentid)";
						}

						strWhere2 = strWhere2 + ")";

						// This owner-only variant is sent separately as "where2".
						table2objstatWhere = " not in (select statid from WORKPROCESS_STAT where objectid = "
								+ objectID
								+ " and flag = 2) and (owner = '"
								+ user.getUserID() + "')";

					} else {
						// With a project, only the state exclusion applies and there is no
						// ownership restriction.
						strWhere2 = " not in (select statid from WORKPROCESS_STAT where objectid = "
								+ objectID + " and flag = 2)";
						table2objstatWhere = " not in (select statid from WORKPROCESS_STAT where objectid = "
								+ objectID + " and flag = 2)";
					}
				}

				searchCondition.put("objstat", strWhere2);
			}
			if (!projectID.equals("")) {
				searchCondition.put("projectID", " = '" + quoteLiteral(projectID) + "'");
			}

			commandParam.put("searchCondition", searchCondition);
			commandParam.put("where2", table2objstatWhere);
			commandParam.put("(owner2", table2Where2);
			commandParam.put("viewFilter", viewFilter);

			cmdRsp = tran.doProcess(commandParam, "exportWorkViewListExcel",
					"myWorkItemService", user);

			// A null response, the fail flag or the exception flag each become an Exception
			// carrying the return message, which lands in the generic catch.
			if (cmdRsp == null) {
				throw new Exception("没有完成调用");
			} else {
				if (cmdRsp.getFailFlag()) {
					throw new Exception("调用错误信息!" + cmdRsp.getRetMsg());
				} else if (cmdRsp.getIsException()) {
					throw new Exception("调用错误信息!" + cmdRsp.getRetMsg());
				} else {
					HashMap<?, ?> map = cmdRsp.getData();
				}
			}

			// The command's data must contain "fileName", or toString throws and the generic catch
			// reports it.
			String filename = cmdRsp.getData().get("fileName").toString();
			retString = "{'success':true,'fileName':'" + filename + "'}";

		} catch (CommandException ce) {
			retString = "{'success':false,'errMessage':'错误信息:" + ce.getMessage()
					+ "'}";
		} catch (Exception e) {
			e.printStackTrace();
			retString = "{'success':false,'errMessage':'错误信息:" + WebUITools.escapeJs(e.getMessage())
					+ "'}";
		}

		try {
			// Carriage returns and line feeds are removed so the reply is written as one line.
			response.getWriter().write(
					retString.replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}

	// Doubles each single quote for an SQL literal, so "it's" becomes "it''s".
	private static String quoteLiteral(String value) {
		return value.replace("'", "''");
	}
}
