/*
 * Handles tree-view page requests: service dispatches on the action name to a private handler,
 * passing it a TreeViewRunDAO built for that call. Each handler reads parameters from the
 * request's data map and queries DAOs or the GetLowerLevelEntityData helper. It returns a
 * CommandResponse whose data map holds the result under a fixed key such as workViewListData. Any
 * exception in a handler becomes a CommandException with the same message, which service turns
 * into a response with the fail flag and message set. getPhaseData builds SQL condition text from
 * the user's project scope, entity ID, quick search text, relation conditions and a saved filter,
 * then hands it to PhaseManageDAO.
 */
package com.galnevia.process.treeView;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workitem.WorkItemSearchConditionParser;
import com.galnevia.process.system.workitem.beans.EntityFilterUtils;
import com.galnevia.process.system.workitem.vo.EntityFilter;
import com.galnevia.process.treeView.dao.TreeViewConfigDAO;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.treeView.dao.TreeViewShowFieldDAO;
import com.galnevia.process.treeView.util.GetLowerLevelEntityData;
import com.galnevia.process.treeView.vo.TreeViewBaseInfo;
import com.galnevia.process.wbs.phase.PhaseConditions;
import com.galnevia.process.wbs.phase.dao.PhaseManageDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

public class TreeViewRunService extends AbstractService {
	/**
	 * Static logger shared by every instance; in this class only service writes to it, when a
	 * command fails.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			TreeViewRunService.class.getName());

	/**
	 * 实现业务逻辑的接口
	 * 
	 * @param command
	 *            命令
	 * @return 命令应答对象
	 */
	@Override
	public CommandResponse service(Command command) throws CommandException {
		// The cast is outside the try block, so a command that is not a CommandRequest raises
		// ClassCastException instead of producing a failure response.
		CommandRequest req = (CommandRequest) command;
		CommandResponse res = new CommandResponse();
		String actionname = req.getActionName();

		// One DAO is built per call on the inherited dbm and passed to whichever handler matches.
		TreeViewRunDAO dao = new TreeViewRunDAO(this.dbm);
		try {
			// Action names are matched exactly and case-sensitively; any other name reaches the
			// final branch and fails with a not-found message.
			if ("getShowColumn".equals(actionname)) {
				return getShowColumn(command, dao);
			} else if ("getTreeViewData".equals(actionname)) {
				return getTreeViewData(command, dao);
			} else if ("getNewWorkItem".equals(actionname)) {
				return getNewWorkItem(command, dao);
			} else if ("getUpdateWorkItem".equals(actionname)) {
				return getUpdateWorkItem(command, dao);
			} else if ("checkTreeView".equals(actionname)) {
				return checkTreeView(command, dao);
			} else if ("getPhaseData".equals(actionname)) {
				return getPhaseData(command, dao);
			} else if ("getRelationCreatAccess".equals(actionname)) {
				return getRelationCreatAccess(command, dao);
			} else if ("getTreeViewList".equals(actionname)) {
				return getTreeViewList(command, dao);
			} else if ("getWorkItemIconPath".equals(actionname)) {
				return getWorkItemIconPath(command, dao);
			} else {
				throw new CommandException(actionname + "命令不存在");
			}

		} catch (CommandException exp) {
			log.error("[message]:" + exp.getMessage());
			res.setFailFlag(true);
			res.setRetMsg(exp.getMessage());
			return res;
		}

	}

	private CommandResponse getWorkItemIconPath(Command command,
			TreeViewRunDAO dao) throws CommandException {
		CommandRequest req = (CommandRequest) command;

		HashMap map = new HashMap();
		CommandResponse res = new CommandResponse();
		// An empty map is attached first and replaced once the result is ready; if an exception is
		// thrown, this response is never returned.
		res.setData(map);

		try {
			// A non-numeric user ID throws NumberFormatException, and a missing entityID key
			// throws NullPointerException from toString; both are caught below and reported as a
			// command failure.
			int userID = Integer.parseInt(req.getUserInfo().getUserID());
			int objectID = Integer.parseInt(req.getData().get("entityID")
					.toString());
			// The URL looked up for the entity is returned to the client under the key iconPath.
			String iconUrl = dao.getEntityOpenUrl(objectID);
			map = new HashMap();
			map.put("iconPath", iconUrl);
			res.setData(map);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			// Prefixing the empty string turns a null exception message into the text "null", so
			// the failure message is never a null reference.
			throw new CommandException("" + e.getMessage());
		}
	}

	private CommandResponse getTreeViewList(Command command, TreeViewRunDAO dao)
			throws CommandException {
		CommandRequest req = (CommandRequest) command;

		HashMap map = new HashMap();
		CommandResponse res = new CommandResponse();
		res.setData(map);

		try {
			int userID = Integer.parseInt(req.getUserInfo().getUserID());
			// In this action the relation ID arrives under the key objectID.
			int relationID = Integer.parseInt(req.getData().get("objectID")
					.toString());

			TreeViewRunDAO dao1 = new TreeViewRunDAO(dbm);
			// The tree views found for the relation are returned under treeViewList.
			ArrayList list = dao1.getTreeViewList4Relation(relationID);
			map = new HashMap();
			map.put("treeViewList", list);
			res.setData(map);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}

	/**
	 * 页面初始化
	 * 
	 * @param command
	 * @param dao
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse getShowColumn(Command command, TreeViewRunDAO dao)
			throws CommandException {
		CommandRequest req = (CommandRequest) command;

		HashMap map = new HashMap();
		CommandResponse res = new CommandResponse();
		res.setData(map);

		try {
			int userID = Integer.parseInt(req.getUserInfo().getUserID());

			String treeViewID = req.getData().get("treeViewID").toString();
			// Both the tree configuration and a CSS string generated from the entity icons are
			// keyed by the same treeViewID and returned together as tvbi and cssStr.
			TreeViewBaseInfo tvi = dao.getTreeConfig(treeViewID);
			String cssStr = dao.genEntityIcon2Css(treeViewID);
			map = new HashMap();
			map.put("tvbi", tvi);
			map.put("cssStr", cssStr);

			res.setData(map);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}

	/**
	 * 判断对工作项在真实关系上的添加访问权限
	 * 
	 * @param command
	 * @param dao
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse getRelationCreatAccess(Command command,
			TreeViewRunDAO dao) throws CommandException {
		CommandRequest req = (CommandRequest) command;

		HashMap map = new HashMap();
		CommandResponse res = new CommandResponse();
		res.setData(map);

		boolean bNewAccess = false;
		try {
			int userID = Integer.parseInt(req.getUserInfo().getUserID());
			HashMap reqMap = req.getData();
			int mEntityID = Integer.parseInt(reqMap.get("mEntityID").toString());
			int rEntityID = Integer.parseInt(reqMap.get("rEntityID").toString());
			int workItemId = Integer
					.parseInt(reqMap.get("workItemID").toString());
			// The DAO takes its arguments in the order user, main entity, work item, related
			// entity, which differs from the order they are read above.
			bNewAccess = dao.getRelationCreatAccess(userID, mEntityID,
					workItemId, rEntityID);

			map = new HashMap();
			// The boolean is sent as the string "true" or "false".
			map.put("access", String.valueOf(bNewAccess));
			res.setData(map);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}

	/**
	 * 资源树正常之前先检查，如果不正常，就提示配置资源赞不正常，不让显示页面
	 * 
	 * @param command
	 * @param dao
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse checkTreeView(Command command, TreeViewRunDAO dao)
			throws CommandException {
		CommandRequest req = (CommandRequest) command;

		HashMap map = new HashMap();
		CommandResponse res = new CommandResponse();
		res.setData(map);
		try {
			int userID = Integer.parseInt(req.getUserInfo().getUserID());
			String treeViewID = req.getData().get("treeViewID").toString();
			// The four checks form a chain: each later check runs only while the previous one
			// returned exactly the string "true". res_str therefore ends as "true" only when all
			// pass, and otherwise holds the result of the first check that did not return "true".
			TreeViewShowFieldDAO tDao = new TreeViewShowFieldDAO(dbm);

			// 判断树型中的实体是否存在
			String res_str = tDao.lockEntity(treeViewID);

			// 判断树型中的实体特性是否存在
			if ("true".equals(res_str)) {
				res_str = tDao.lockOneself(treeViewID);

				// 判断树型的第一行显示列在资源树型配置中配置正确性
				if ("true".equals(res_str)) {
					res_str = tDao.lockAttribute(treeViewID);

					// 判断树型的第二行显示列在资源树型配置中配置正确性
					if ("true".equals(res_str)) {
						res_str = tDao.lockname(treeViewID);
					}
				}
			}
			map = new HashMap();
			map.put("checkTreeView", res_str);
			res.setData(map);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}

	/**
	 * 获取树型控件列表数据
	 * 
	 * @param command
	 * @param dao
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse getTreeViewData(Command command, TreeViewRunDAO dao)
			throws CommandException {
		CommandRequest req = (CommandRequest) command;

		HashMap map = new HashMap();
		CommandResponse res = new CommandResponse();
		res.setData(map);

		try {
			int userID = Integer.parseInt(req.getUserInfo().getUserID());
			HashMap reqData = req.getData();
			String treeViewID = reqData.get("treeViewID").toString();
			String flag = reqData.get("id").toString();
			String entityID = reqData.get("entityID").toString();
			String levelID = reqData.get("levelID").toString();
			String workitem = reqData.get("workItemID").toString();

			// levelID picks the current level; ll holds the descriptors of the levels beneath it,
			// which the helper then fills with rows.
			LinkedList ll = dao.getLowerLevelMsg(treeViewID, levelID);

			GetLowerLevelEntityData glle = new GetLowerLevelEntityData(dbm);
			// The work item ID of the clicked node is passed along, and the last argument, which
			// carries a new work item ID in the refresh actions, is empty here.
			ArrayList workViewListData = glle.getTreeViewData(ll, workitem,
					req.getUserInfo(), reqData, "");

			map = new HashMap();
			map.put("workViewListData", workViewListData);
			res.setData(map);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}

	/**
	 * 新建工作项后刷新列表
	 * 
	 * @param command
	 * @param dao
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse getNewWorkItem(Command command, TreeViewRunDAO dao)
			throws CommandException {
		CommandRequest req = (CommandRequest) command;

		HashMap map = new HashMap();
		CommandResponse res = new CommandResponse();
		res.setData(map);

		try {
			int userID = Integer.parseInt(req.getUserInfo().getUserID());
			HashMap reqData = req.getData();

			GetLowerLevelEntityData glle = new GetLowerLevelEntityData(dbm);
			ArrayList workViewListData = new ArrayList();

			String treeViewID = reqData.get("treeViewID").toString();
			String flag = reqData.get("id").toString();
			String newEntityID = reqData.get("newEntityID").toString();
			String newWorkItemID = reqData.get("newWorkItemID").toString();

			// 如果是第一个层级刷新，就直接刷新第一层级
			if ("-1".equals(flag)) {
				LinkedList ll = new LinkedList();
				// The top level is taken from the tree view's base configuration. It is loaded
				// with an empty parent work item ID and the new work item's ID.
				TreeViewBaseInfo tv = new TreeViewConfigDAO(dbm)
						.getTreeViewBaseInfo(treeViewID);
				ll.add(tv.getTvel());
				workViewListData = glle.getTreeViewData(ll, "", req
						.getUserInfo(), reqData, newWorkItemID);
			} else {
				// 获取当前节点的型态id
				String entityID = reqData.get("entityID").toString();
				String levelID = reqData.get("levelID").toString();
				String workitem = reqData.get("workItemID").toString();

				// 获取子节点层级信息
				LinkedList ll = dao.getLowerLevelMsg(treeViewID, levelID,
						newEntityID);
				// This overload of getLowerLevelMsg also receives newEntityID. The resulting child
				// levels are loaded under the current node's work item together with the new work
				// item's ID.
				workViewListData = glle.getTreeViewData(ll, workitem, req
						.getUserInfo(), reqData, newWorkItemID);
			}

			map = new HashMap();
			map.put("workViewListData", workViewListData);
			res.setData(map);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}

	/**
	 * 更新工作项前与当前页面进行比较时使用
	 * 
	 * @param command
	 * @param dao
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse getUpdateWorkItem(Command command, TreeViewRunDAO dao)
			throws CommandException {
		CommandRequest req = (CommandRequest) command;

		HashMap map = new HashMap();
		CommandResponse res = new CommandResponse();
		res.setData(map);

		try {
			int userID = Integer.parseInt(req.getUserInfo().getUserID());
			HashMap data = req.getData();

			GetLowerLevelEntityData get = new GetLowerLevelEntityData(dbm);
			ArrayList rc = new ArrayList();

			String viewID = data.get("treeViewID").toString();
			String ck = data.get("id").toString();
			// entityID is first read from newEntityID and then overwritten by entityID below; both
			// keys must still be present, because each toString call fails on a missing key.
			String entityID = data.get("newEntityID").toString();
			String workitemID = data.get("newWorkItemID").toString();
			// 获取当前节点的型态id
			entityID = data.get("entityID").toString();
			String leave = data.get("levelID").toString();
			String workitem = data.get("workItemID").toString();

			// 拼上父层级
			LinkedList ll = new LinkedList();
			// Only the descriptor of the node's own level is put in the list, not its children.
			// The helper therefore returns rows for the level at levelID using the updated work
			// item ID.
			ll.add(dao.getLevelMsg(leave));

			rc = get.getTreeViewData(ll, workitem, req.getUserInfo(), data,
					workitemID);
			map = new HashMap();
			map.put("workViewListData", rc);
			res.setData(map);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}

	private CommandResponse getPhaseData(Command command, TreeViewRunDAO dao)
			throws CommandException {
		CommandRequest req = (CommandRequest) command;

		HashMap map = new HashMap();
		CommandResponse res = new CommandResponse();
		res.setData(map);
		try {
			// The user ID stays a string here and is parsed to int again at each place that needs
			// a number.
			String userID = req.getUserInfo().getUserID();
			HashMap reqData = req.getData();
			String projectstr = "";
			String quickSearchText = reqData.get("quickSearchText").toString();
			int objectID = Integer.parseInt(reqData.get("objectID").toString());// 实体ID
			String fromType = reqData.get("fromType").toString();
			String extendedCondition = "";

			Hashtable wipInfo = new Hashtable();
			// A missing searchFieldMap is replaced by an empty map so parseSearchField still runs.
			// Its Hashtable result later goes through makeSearchCondition.
			Map searchFieldMap = (Map) reqData.get("searchFieldMap");
			if (searchFieldMap == null)
				searchFieldMap = new HashMap();
			wipInfo = EntityUtils.parseSearchField(searchFieldMap, dbm,
					new Integer(userID));

			PhaseManageDAO dao1 = new PhaseManageDAO();
			ArrayList workViewListData = null;
			// The accessible project IDs are joined with commas and the trailing comma is cut
			// below. For example, IDs 3 and 7 give "3,7," and then " and projectid in (3,7)". An
			// empty list adds no project restriction.
			ArrayList list = AccessChecker.getInstance().getAllCol(dbm,
					Integer.parseInt(userID), "project", true);
			for (int i = 0; i < list.size(); i++) {
				projectstr += list.get(i).toString() + ",";
			}

			if (projectstr.length() > 0) {
				projectstr = " and projectid in ("
						+ projectstr.substring(0, projectstr.length() - 1)
						+ ")";
			}

			int isObjectID = Integer
					.parseInt(reqData.get("objectID").toString());
			// Object IDs 21, 23 and 22 select phaseOrStep 0, 3 and 2; every other ID selects 1.
			if (21 == isObjectID) {
				projectstr += " and phaseOrStep=0";

			} else if (23 == isObjectID) {
				projectstr += " and phaseOrStep=3";

			} else if (22 == isObjectID) {
				projectstr += " and phaseOrStep=2";
			} else {
				projectstr += " and phaseOrStep=1";
			}

			// The same escaped text is matched in both phasename and description, so a row
			// matching either column is kept.
			if (quickSearchText != null && (!"".equals(quickSearchText))) {
				// 转义单引号，防止拼接进SQL时被注入
				String escapedText = quickSearchText.replace("'", "''");
				projectstr += " and (phasename like '%" + escapedText
						+ "%' or description like '%" + escapedText + "%')";

			}

			WorkitemConfiguration wc = new WorkitemConfiguration();

			WorkItem wi = wc.getWorkitem(objectID);
			// Without a workitem configuration for objectID the request fails with this message.
			if (wi == null) {
				throw new Exception("请确保您所关联的实体新特性已经发布！");
			}
			Hashtable fields = wi.getField();
			// 添加真实关系约束条件
			if ("relation".equals(fromType)) {// 添加真是关系时（而且这里只能添加一个工作项）

				PhaseConditions sc = new PhaseConditions();// 生成真是关系搜索条件
				// 没有流水号数据，sc中会报错，不能解析列表下方的checkMap，所以，这里将其置空
				reqData.put("searchCondition", new Hashtable());
				// reqData is the request's own map, so the emptied searchCondition also stays in
				// the map later passed to getPhaseViewListData4TreeView.
				req.setData(reqData);
				HashMap rtnHM = sc.getPhaseConForRel(dbm, req);
				String whereForInside = rtnHM.get("whereForInside").toString();// where条件的前半部分
				String whereForOutside = rtnHM.get("whereForOutside").toString();// where条件的后半部分
				// The two returned fragments are appended in order after the project, type and
				// quick search conditions.
				projectstr += whereForInside + whereForOutside;
			}
			// searchByFilterid must be present and numeric, or the request fails.
			int filterId = Integer.parseInt(reqData.get("searchByFilterid")
					.toString());// 快速搜索的条件ID
			EntityFilter filter = EntityFilterUtils.getFilter(dbm, filterId,
					isObjectID);
			if (filter != null) {
				// 如果是进度元素，应该是null，而不是解析，否则会出现异常（**** Attributeid does not exist ! ****）
				WorkItemSearchConditionParser parser = (EntityUtils
						.isSimpleObject(isObjectID)) ? null
						: new WorkItemSearchConditionParser(dbm, new Integer(
								Integer.parseInt(userID)));
				// putAll merges the filter's conditions into those from the search fields, and a
				// filter entry replaces a search-field entry with the same key.
				wipInfo.putAll(EntityUtils.parseFilterCondition(dbm, Integer
						.parseInt(userID), filter, parser));
			}
			// projectstr and the text built by makeSearchCondition go in as separate condition
			// arguments, while extendedCondition stays empty.
			workViewListData = dao1.getPhaseViewListData4TreeView(userID,
					objectID, 1, 9999999, "", extendedCondition, fields,
					projectstr, makeSearchCondition(wipInfo), dbm, reqData);

			map = new HashMap();
			map.put("workViewListData", workViewListData);
			res.setData(map);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
	}

	/**
	 * Each entry becomes " and " followed by its key and its value with nothing between them. For
	 * example, key "status" with value "=1" gives " and status=1". Entries follow the Hashtable's
	 * enumeration order, and an empty table gives "".
	 */
	private String makeSearchCondition(Hashtable wipInfo) throws Exception {
		StringBuffer sb = new StringBuffer();
		try {
			Enumeration e = wipInfo.keys();
			while (e.hasMoreElements()) {
				String tmpKey = e.nextElement().toString();
				// A null value would throw NullPointerException here, which the catch below
				// rethrows unchanged.
				sb.append(" and " + tmpKey + wipInfo.get(tmpKey).toString());
			}
		} catch (Exception exp) {
			throw exp;
		}
		return sb.toString();
	}
}
