/*
 * Dispatches project-tree commands by action name and packs the results into a CommandResponse
 * data map. The three data actions follow one pattern. Each checks display permission, loads the
 * WorkItem configuration for the requested objectID, and resolves the view name from the request
 * or the user's saved choice, falling back to "treeview". It saves that view, then asks
 * ProjectTreeNewDAO for data. getProjectTree returns view metadata and filters,
 * getProjectTreeNewData returns filtered rows with a total, and exportProjectTree writes the rows
 * to an Excel file and returns its name.
 */
package com.galnevia.process.wbs.projectTree;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.wbs.projectTree.bean.ProjectTreeExprotExcel;
import com.galnevia.process.wbs.projectTree.dao.ProjectTreeNewDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ProjectTreeService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(ProjectTreeService.class.getName());

	@Override
	public CommandResponse service(Command inCmd) throws CommandException {
		CommandRequest clientRequest = (CommandRequest) inCmd;
		CommandResponse cmdRsp = new CommandResponse();
		String actionName = clientRequest.getActionName();
		if (actionName == null || actionName.equals("")) {
			log.debug(actionName + "命令不存在");
			cmdRsp.setRetMsg("此命令不存在");
			cmdRsp.setFailFlag(true);
			return cmdRsp;
		}

		// This parse runs outside the try, so a non-numeric user id escapes as
		// NumberFormatException instead of becoming a failed response.
		int userID = Integer.parseInt(clientRequest.getUserInfo().getUserID());
		HashMap dataMap = clientRequest.getData();
		try {

			// One DAO instance serves the whole request.
			ProjectTreeNewDAO dao = new ProjectTreeNewDAO(dbm);
			if (actionName.equals("getProjectToolbar")) {
				// the toolbar request returns an empty response
			}
			// 项目树带数据表格
			else if ("getProjectTree".equals(actionName)) {
				// accessCheck(1) throws when the display flag is below 1; the catch below turns
				// that into a failed response carrying the permission message.
				int displayFlag = accessCheck(1);
				int objectID = Integer.parseInt(dataMap.get("objectID").toString());
				WorkItem wk = new WorkitemConfiguration().getWorkitem(objectID);
				// A missing configuration for objectID aborts the action with a message asking
				// that the entity's new feature be published.
				if (wk == null) {
					throw new Exception("请确保您所关联的实体新特性已经发布！");
				}

				String viewFilter = (String) dataMap.get("viewFilter");
				// The view name is resolved in this order: request value, then the user's last
				// saved view for this object, then "treeview". For example, an empty request with
				// no saved view gives treeview.
				if (viewFilter == null || viewFilter.trim().length() == 0) {
					viewFilter = dao.getLastViewFilter(objectID, userID);
				}
				if (viewFilter == null || viewFilter.trim().length() == 0)
					viewFilter = "treeview";
				// 为了持续性显示上一次操作
				if (dao.isHaveLastViewFilter(objectID, userID)) {
					// The saved view is updated when one exists for this object and user and
					// inserted otherwise, so later requests without viewFilter reuse it.
					dao.updateLastViewFilter(objectID, viewFilter, userID);
				} else {
					dao.insertLastViewFilter(objectID, viewFilter, userID);
				}
				List fieldList = wk.getView(viewFilter).getFieldList();
				UserFilter filter = new UserFilter();
				List userfilters = filter.getUserFiltersAllSys(dbm, userID, 3);
				HashMap map = new HashMap();
				map.put("fieldList", fieldList);
				map.put("userFilters", userfilters);

				List viewFilterList = dao.getViewFilter(objectID);

				map.put("viewFilterList", viewFilterList);
				map.put("viewFilter", viewFilter);
				map.put("displayFlag", Integer.valueOf(displayFlag));
				map.put("indicator", dao.getIndicator(dbm));
				map.put("fieldConfig", wk.getField());
				cmdRsp.setData(map);
			} else if ("getProjectTreeNewData".equals(actionName)) {
				int displayFlag = accessCheck(1);
				// 树型综合查询形式新特性数据
				String sortName = dataMap.get("sortName").toString();
				String sortType = dataMap.get("sortDir").toString();
				int objectID = Integer.parseInt(dataMap.get("objectID").toString());
				Hashtable searchCondition = (Hashtable) dataMap.get("searchCondition");
				List resList = new ArrayList();

				WorkItem wk = new WorkitemConfiguration().getWorkitem(objectID);

				String viewFilter = (String) dataMap.get("viewFilter");
				if (viewFilter == null || viewFilter.trim().length() == 0) {
					viewFilter = dao.getLastViewFilter(objectID, userID);
				}
				if (viewFilter == null || viewFilter.trim().length() == 0)
					viewFilter = "treeview";
				// 为了持续性显示上一次操作
				if (dao.isHaveLastViewFilter(objectID, userID)) {
					dao.updateLastViewFilter(objectID, viewFilter, userID);
				} else {
					dao.insertLastViewFilter(objectID, viewFilter, userID);
				}
				WorkitemView view = wk.getView(viewFilter);
				Hashtable field = wk.getField();
				view.setEntityid(objectID);

				UserFilter userFilter = new UserFilter();

				// searchByFilterid must be a numeric string, because it is parsed below; null or
				// other text fails the request through the catch.
				String searchByFilterid = (String) dataMap.get("searchByFilterid");
				String sqlString = "";
				SQLUtils sqlUtils = new SQLUtils();

				// projectWhere returns the where clause and, under parentList, the project ids
				// handed to getProjectTreeNewData. The export branch passes true as the last
				// argument and uses only the where clause.
				Map mapUser = dao.projectWhere(dbm, 2, userID, searchByFilterid, false);
				sqlString = mapUser.get("where").toString();
				List projectIds = (ArrayList) mapUser.get("parentList");
				// The client's searchCondition is changed in place so the DAO query sees the built
				// where clause.
				searchCondition.put("where", sqlString);

				// 分析出用户的自定义查询条件
				if (Integer.parseInt(searchByFilterid) > 0) {
					userFilter.lastaccessedUserFilter(dbm, userID, 7001, searchByFilterid);

				}
				// A missing sequencekey entry throws here and fails the request; its value goes to
				// the DAO as the date argument.
				String createDate = dataMap.get("sequencekey").toString();
				List uids = new ArrayList();
				// isQuickSearch must be a Boolean or absent, or else the cast throws.
				HashMap treeMap = dao.getProjectTreeNewData(view, sortName, sortType, field, searchCondition, searchByFilterid, (Boolean)dataMap.get("isQuickSearch"), createDate, projectIds);
				resList = (List) treeMap.get("resList");
				HashMap resp = new HashMap();
				resp.put("workViewListData", resList);
				resp.put("rowTotal", dao.getRowTotal());
				resp.put("displayFlag", Integer.valueOf(displayFlag));
				resp.put("parentids", (List) treeMap.get("parentids"));
				cmdRsp.setData(resp);
			} else if ("exportProjectTree".equals(actionName)) {
				int displayFlag = accessCheck(1);
				// 树型综合查询形式新特性数据
				String sortName = dataMap.get("sortName").toString();
				String sortType = dataMap.get("sortDir").toString();
				int objectID = Integer.parseInt(dataMap.get("objectID").toString());
				Hashtable searchCondition = (Hashtable) dataMap.get("searchCondition");
				List resList = new ArrayList();

				WorkItem wk = new WorkitemConfiguration().getWorkitem(objectID);

				String viewFilter = (String) dataMap.get("viewFilter");
				if (viewFilter == null || viewFilter.trim().length() == 0) {
					viewFilter = dao.getLastViewFilter(objectID, userID);
				}
				if (viewFilter == null || viewFilter.trim().length() == 0)
					viewFilter = "treeview";
				// 为了持续性显示上一次操作
				if (dao.isHaveLastViewFilter(objectID, userID)) {
					dao.updateLastViewFilter(objectID, viewFilter, userID);
				} else {
					dao.insertLastViewFilter(objectID, viewFilter, userID);
				}
				WorkitemView view = wk.getView(viewFilter);
				Hashtable field = wk.getField();
				view.setEntityid(objectID);

				UserFilter userFilter = new UserFilter();

				String searchByFilterid = (String) dataMap.get("searchByFilterid");
				String sqlString = "";
				SQLUtils sqlUtils = new SQLUtils();

				Map mapUser = dao.projectWhere(dbm, 2, userID, searchByFilterid, true);
				sqlString = mapUser.get("where").toString();
				searchCondition.put("where", sqlString);

				// 分析出用户的自定义查询条件
				if (Integer.parseInt(searchByFilterid) > 0) {
					userFilter.lastaccessedUserFilter(dbm, userID, 7001, searchByFilterid);
				}
				List uids = new ArrayList();
				HashMap treeMap = new HashMap();
				treeMap = dao.exportProjectTree(view, sortName, sortType, field, searchCondition, searchByFilterid,
						(Boolean) dataMap.get("isQuickSearch"));
				resList = (List) treeMap.get("resList");
				// 把数据放到excel中
				// 数据-->模版-->导出
				String realPath = GlobalVariable.realRootPath.concat("/download").replaceAll("\\\\", "/");
				final String dir = realPath + "/workItem";
				ProjectTreeExprotExcel treeExprotExcel = new ProjectTreeExprotExcel();
				// The exporter writes into dir, using the view's configuration, and returns the
				// name that is sent back as fileName.
				String returnfileName = treeExprotExcel.exportExcel(resList, dir, wk, viewFilter);
				HashMap resp = new HashMap();
				resp.put("fileName", returnfileName);
				cmdRsp.setData(resp);
			}
		} catch (Exception e) {
			// Any exception in the try, including the permission CommandException, ends here, and
			// its message becomes the response message.
			cmdRsp.setRetMsg(e.getMessage());
			cmdRsp.setFailFlag(true);
		}
		return cmdRsp;
	}

	/**
	 * Returns the inherited display flag when it reaches checkleval and throws otherwise. For
	 * example, flag 2 at level 1 returns 2, while flag 0 throws.
	 */
	private int accessCheck(int checkleval) throws CommandException {
		int displayFlag = getDisplayFlag();

		if (displayFlag < checkleval) {
			throw new CommandException("没有足够的权限！");
		} else {
			return displayFlag;
		}
	}
}
