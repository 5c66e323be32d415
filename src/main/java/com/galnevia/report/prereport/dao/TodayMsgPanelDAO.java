/*
 * Builds the data for a personal message panel. It has a settings tree of five groups (work,
 * approvals, new items, messages, favourite reports) whose leaves a user can hide, and per-group
 * lists of visible entries with counts, links and icons. Hidden entries are stored in
 * TMP_UNSHOWMSG as rows of user, entity id and group id. saveUserSettings rewrites those rows and
 * isShow reads them, so the tree methods and the *4Panel methods agree on what is hidden. Fixed
 * entries come from the label arrays, and custom work-item entities are added from
 * getWorkItemVector. Counts come from direct SQL on the shared DBManager or from service commands
 * run through TranUtil.
 */
package com.galnevia.report.prereport.dao;

import com.galnevia.bpm.process.WFProductor;
import com.galnevia.bpm.process.beans.WFUtils;
import com.galnevia.business.accessctl.EntityComponentManager;
import com.galnevia.business.entity.EntityComponent;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.PlatformUtils;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.login.MyProPhaseCountImpl;
import com.galnevia.process.mywork.dao.MainPageDAO;
import com.galnevia.process.mywork.dao.NewWorkDAO;
import com.galnevia.process.mywork.vo.MainPageVO;
import com.galnevia.process.system.operationoption.dao.OperationOptionDAO;
import com.galnevia.report.prereport.vo.TodayMsgPanelVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class TodayMsgPanelDAO {

	private static ILogger log = LoggerManager.getInstance().create(TodayMsgPanelDAO.class.getName());

	/**
	 * Shared by every query in this class, and also handed to WFProductor, MyProPhaseCountImpl,
	 * NewWorkDAO, MainPageDAO and OperationOptionDAO, so all of them read through the same
	 * database access object.
	 */
	private DBManager dbm;

	/**
	 * Fixed work entries, each {entity id, label}. The id becomes the leaf id suffix, the ENTITYID
	 * stored in TMP_UNSHOWMSG and the key into entityNavigation, and getWorkList4Panel branches on
	 * it to choose a count method.
	 */
	private final String[][] workArr = { { "31", "我的任务" }, { "20", "我的项目活动" }, { "41", "我的文档" }, { "0", "我的项目群" },
			{ "1", "我的项目" }, { "92", "我的风险" }, { "91", "我的问题" } };
	/**
	 * Approval ids -3001 to -3005 name panel entries rather than entity types, so they are never
	 * passed to isWorkItemEnable. The constructor may rewrite the second label.
	 */
	private final String[][] approveArr = { { "-3001", "我发起的流程" }, { "-3002", "需我审批的流程" }, { "-3003", "需我参与的评审" },
			{ "-3004", "需我审批的项目报工" }, { "-3005", "需我审批的公共活动报工" } };
	/**
	 * Same ids as workArr except 20, which has no entry here. Each one is filtered by
	 * isWorkItemEnable, as in the work group.
	 */
	private final String[][] newWorkArr = { { "0", "项目群" }, { "1", "项目" }, { "41", "文档" }, { "31", "任务" }, { "92", "风险" },
			{ "91", "问题" } };
	/**
	 * Not final, because the constructor replaces it with a two-entry array in old-workflow mode,
	 * which removes -5003 from both the settings tree and getMessageList4Panel.
	 */
	private String[][] messageArr = { { "-5001", "公告消息" }, { "-5002", "系统消息" }, { "-5003", "流程消息" } };

	/**
	 * Maps a panel entry id to the NAVIGATION_LINK row id read by getLinkURL. Every id in workArr
	 * and approveArr has a key. This matters because the Integer from get is unboxed to int, and a
	 * missing key would throw NullPointerException.
	 */
	private HashMap<Integer, Integer> entityNavigation = new HashMap();
	private final String workItemURL = "/project/vocation/workItem/workItemListToolbarAction.do?objectID=";
	private final String workItem4phaseURL = "/project/system/newplan/workItem/workItemListToolbarAction.do?objectID=";
	private final String workItemIcon = "position_work.gif";

	/**
	 * Fills the navigation map and adapts the labels to the workflow engine in use. approveArr and
	 * messageArr are created per instance by their initializers, so these edits affect only this
	 * object.
	 */
	public TodayMsgPanelDAO(DBManager dbm) {
		this.dbm = dbm;
		this.entityNavigation.put(Integer.valueOf(0), Integer.valueOf(16));
		this.entityNavigation.put(Integer.valueOf(1), Integer.valueOf(11));
		this.entityNavigation.put(Integer.valueOf(20), Integer.valueOf(307));
		this.entityNavigation.put(Integer.valueOf(31), Integer.valueOf(3));
		this.entityNavigation.put(Integer.valueOf(41), Integer.valueOf(303));
		this.entityNavigation.put(Integer.valueOf(91), Integer.valueOf(99));
		this.entityNavigation.put(Integer.valueOf(92), Integer.valueOf(98));
		this.entityNavigation.put(Integer.valueOf(-3001), Integer.valueOf(7));
		this.entityNavigation.put(Integer.valueOf(-3002), Integer.valueOf(8));
		this.entityNavigation.put(Integer.valueOf(-3003), Integer.valueOf(9));
		this.entityNavigation.put(Integer.valueOf(-3004), Integer.valueOf(5));
		this.entityNavigation.put(Integer.valueOf(-3005), Integer.valueOf(6));
		// the old workflow engine has no workflow messages
		if (WFUtils.isUseOldWF()) {
			this.messageArr = (new String[][] { { "-5001", "公告消息" }, { "-5002", "系统消息" } });
		} else {
			// Only the label of -3002 changes; its id and navigation link stay the same.
			this.approveArr[1][1] = "需我处理的流程";
		}
	}

	/**
	 * Returns a flat tree for the settings view: each group node (ids -2 to -6) is followed by its
	 * leaves, which point back to it through _parent. The call order fixes the order of the groups
	 * in the list.
	 */
	public LinkedList<TodayMsgPanelVO> getAllShowMsg(int userID) throws Exception {
		LinkedList<TodayMsgPanelVO> allshowmsg = new LinkedList<TodayMsgPanelVO>();
		try {
			this.getWorkList(userID, allshowmsg);
			this.getApproveList(userID, allshowmsg);
			this.getNewWorkList(userID, allshowmsg);
			this.getMessageList(userID, allshowmsg);
			this.getReportList(userID, allshowmsg);
		} catch (Exception e) {
			// Only the message is logged before rethrowing, and the list is local, so a failure in
			// any group gives the caller the exception and no partial list.
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return allshowmsg;
	}

	/**
	 * Adds the work group node first but sets its isShow only after all leaves are added, because
	 * that value is the sum of the leaves' isShow results, that is, the number of hidden-entry
	 * rows. Example: a user who hid work31 and work92 gets isShow 2 on the group node.
	 */
	private void getWorkList(int userID, LinkedList<TodayMsgPanelVO> allshowmsg) throws Exception {
		try {
			int counts = 0;
			TodayMsgPanelVO vo = new TodayMsgPanelVO();
			vo.set_id("-2");
			vo.set_is_leaf("false");
			vo.setName("工作");
			vo.setEntityID(-2);
			allshowmsg.add(vo);
			for (int i = 0; i < this.workArr.length; i++) {
				int entityID = Integer.parseInt(this.workArr[i][0]);
				// Closed or unpublished entities are left out of the tree entirely rather than
				// marked.
				if (!this.isWorkItemEnable(entityID)) {
					continue;
				}
				TodayMsgPanelVO vo2 = new TodayMsgPanelVO();
				vo2.set_id("work" + entityID);
				vo2.set_is_leaf("true");
				vo2.set_parent(-2);
				vo2.setName(this.workArr[i][1]);
				vo2.setEntityID(entityID);
				vo2.setIsShow(this.isShow(userID, -2, entityID));
				counts += vo2.getIsShow();
				allshowmsg.add(vo2);
			}
			// Custom entities have ids above 1000 or from 151 to 155, so they never collide with
			// the fixed ids and "work" plus the id stays unique. They skip isWorkItemEnable
			// because the query already requires open and published.
			Vector workItems = this.getWorkItemVector();
			Hashtable tmpTable;
			int i = 0;
			while (i < workItems.size()) {
				tmpTable = (Hashtable) workItems.get(i);
				int entityID = Integer.parseInt(tmpTable.get("ENTITYID").toString());
				String name = tmpTable.get("DISPLAYNAME").toString();
				TodayMsgPanelVO vo2 = new TodayMsgPanelVO();
				vo2.set_id("work" + entityID);
				vo2.set_is_leaf("true");
				vo2.set_parent(-2);
				// Same prefix as the fixed work labels; getWorkList4Panel builds the identical
				// name for these entities.
				vo2.setName("我的" + name);
				vo2.setEntityID(entityID);
				vo2.setIsShow(this.isShow(userID, -2, entityID));
				counts += vo2.getIsShow();
				allshowmsg.add(vo2);
				++i;
			}
			vo.setIsShow(counts);
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * Approval leaves are not filtered by isWorkItemEnable, so every approveArr entry appears
	 * under parent -3.
	 */
	private void getApproveList(int userID, LinkedList<TodayMsgPanelVO> allshowmsg) throws Exception {
		try {
			int counts = 0;
			TodayMsgPanelVO vo = new TodayMsgPanelVO();
			vo.set_id("-3");
			vo.set_is_leaf("false");
			vo.setName("审批");
			vo.setEntityID(-3);
			allshowmsg.add(vo);
			for (int i = 0; i < this.approveArr.length; i++) {
				int entityID = Integer.parseInt(this.approveArr[i][0]);
				TodayMsgPanelVO vo2 = new TodayMsgPanelVO();
				vo2.set_id("approve" + entityID);
				vo2.set_is_leaf("true");
				vo2.set_parent(-3);
				vo2.setName(this.approveArr[i][1]);
				vo2.setEntityID(entityID);
				vo2.setIsShow(this.isShow(userID, -3, entityID));
				counts += vo2.getIsShow();
				allshowmsg.add(vo2);
			}
			vo.setIsShow(counts);
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * Mirrors getWorkList for group -4 with "newWork" ids, except that custom entities keep their
	 * plain display name with no prefix.
	 */
	private void getNewWorkList(int userID, LinkedList<TodayMsgPanelVO> allshowmsg) throws Exception {
		try {
			int counts = 0;
			TodayMsgPanelVO vo = new TodayMsgPanelVO();
			vo.set_id("-4");
			vo.set_is_leaf("false");
			vo.setName("新事项");
			vo.setEntityID(-4);
			allshowmsg.add(vo);
			for (int i = 0; i < this.newWorkArr.length; i++) {
				int entityID = Integer.parseInt(this.newWorkArr[i][0]);
				if (!this.isWorkItemEnable(entityID)) {
					continue;
				}
				TodayMsgPanelVO vo2 = new TodayMsgPanelVO();
				vo2.set_id("newWork" + entityID);
				vo2.set_is_leaf("true");
				vo2.set_parent(-4);
				vo2.setName(this.newWorkArr[i][1]);
				vo2.setEntityID(entityID);
				vo2.setIsShow(this.isShow(userID, -4, entityID));
				counts += vo2.getIsShow();
				allshowmsg.add(vo2);
			}
			Vector workItems = this.getWorkItemVector();
			Hashtable tmpTable;
			int i = 0;
			while (i < workItems.size()) {
				tmpTable = (Hashtable) workItems.get(i);
				int entityID = Integer.parseInt(tmpTable.get("ENTITYID").toString());
				String name = tmpTable.get("DISPLAYNAME").toString();
				TodayMsgPanelVO vo2 = new TodayMsgPanelVO();
				vo2.set_id("newWork" + entityID);
				vo2.set_is_leaf("true");
				vo2.set_parent(-4);
				vo2.setName(name);
				vo2.setEntityID(entityID);
				vo2.setIsShow(this.isShow(userID, -4, entityID));
				counts += vo2.getIsShow();
				allshowmsg.add(vo2);
				++i;
			}
			vo.setIsShow(counts);
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * The message leaves follow messageArr, so in old-workflow mode this group has two leaves
	 * instead of three.
	 */
	private void getMessageList(int userID, LinkedList<TodayMsgPanelVO> allshowmsg) throws Exception {
		try {
			int counts = 0;
			TodayMsgPanelVO vo = new TodayMsgPanelVO();
			vo.set_id("-5");
			vo.set_is_leaf("false");
			vo.setName("消息");
			vo.setEntityID(-5);
			allshowmsg.add(vo);
			for (int i = 0; i < this.messageArr.length; i++) {
				int entityID = Integer.parseInt(this.messageArr[i][0]);
				TodayMsgPanelVO vo2 = new TodayMsgPanelVO();
				vo2.set_id("message" + entityID);
				vo2.set_is_leaf("true");
				vo2.set_parent(-5);
				vo2.setName(this.messageArr[i][1]);
				vo2.setEntityID(entityID);
				vo2.setIsShow(this.isShow(userID, -5, entityID));
				counts += vo2.getIsShow();
				allshowmsg.add(vo2);
			}
			vo.setIsShow(counts);
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * The report group has a single leaf, -6001, and getReportList4Panel checks that same group
	 * and entity pair.
	 */
	private void getReportList(int userID, LinkedList<TodayMsgPanelVO> allshowmsg) throws Exception {
		try {
			int counts = 0;
			TodayMsgPanelVO vo = new TodayMsgPanelVO();
			vo.set_id("-6");
			vo.set_is_leaf("false");
			vo.setName("收藏报表");
			vo.setEntityID(-6);
			allshowmsg.add(vo);
			TodayMsgPanelVO vo2 = new TodayMsgPanelVO();
			vo2.set_id("report-6001");
			vo2.set_is_leaf("true");
			vo2.set_parent(-6);
			vo2.setName("快速执行报表");
			vo2.setEntityID(-6001);
			vo2.setIsShow(this.isShow(userID, -6, -6001));
			counts += vo2.getIsShow();
			allshowmsg.add(vo2);
			vo.setIsShow(counts);
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * True when the entity has an open ENTITY_STAT row with a published ENTITY_PUBLISH row. The
	 * WHERE test on B.PUBSTAT discards rows where the left join found no match, so the join
	 * behaves as an inner join.
	 */
	private boolean isWorkItemEnable(int typeID) throws Exception {
		boolean temp = false;
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT COUNT(*) FROM ENTITY_STAT A ");
		sql.append("LEFT JOIN ENTITY_PUBLISH B ");
		sql.append("ON A.ENTITYID = B.ENTITYID ");
		sql.append("WHERE A.OPENSTAT = 1 AND B.PUBSTAT = 1 ");
		sql.append("AND A.ENTITYID = ");
		sql.append(typeID);
		// Any count above zero means enabled, so several matching rows still give true.
		temp = this.dbm.executeQueryInt(sql.toString()) > 0;
		return temp;
	}

	/**
	 * Returns one Hashtable per open, published custom entity, keyed by ENTITYID and DISPLAYNAME,
	 * which the callers read and parse.
	 */
	private Vector getWorkItemVector() throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT E.ENTITYID,E.DISPLAYNAME FROM ENTITY_STAT A ");
		sql.append("LEFT JOIN ENTITY_PUBLISH B ");
		sql.append("ON A.ENTITYID = B.ENTITYID ");
		sql.append("LEFT JOIN ENTITY_INFO E ");
		sql.append("ON A.ENTITYID = E.ENTITYID ");
		// The platform fragment sits where a WHERE clause would start, and the conditions after it
		// begin with AND, so the fragment has to open the WHERE clause itself.
		sql.append(PlatformUtils.getPlatformSQL(1));
		sql.append(" AND A.OPENSTAT = 1 AND B.PUBSTAT = 1 ");
		sql.append("AND (E.ENTITYID > 1000 or E.ENTITYID BETWEEN 151 AND 155) ");
		return this.dbm.executeQueryVector3(sql.toString());
	}

	/**
	 * Replaces all of a user's hidden entries. The delete is queued first, then one insert per
	 * hidden id, tagged with its group (-2 to -6). All-empty arrays queue only the delete, so
	 * every entry shows again. A null array throws NullPointerException at length. A duplicate id
	 * within one array inserts two rows, which isShow then counts as 2. Returns the string "true"
	 * on success, and errors propagate.
	 */
	public String saveUserSettings(int user, int[] unshow_work, int[] unshow_approve, int[] unshow_newWork,
			int[] unshow_message, int[] unshow_report) throws Exception {
		String temp = "false";
		ArrayList<String> sqlList = new ArrayList();
		this.del4UserSettings(user, sqlList);
		try {
			int i;
			StringBuffer sql;
			for (i = 0; i < unshow_work.length; i++) {
				sql = new StringBuffer();
				// The insert names no columns, so the table's column order must be user, entity
				// id, group type to match the columns isShow filters on.
				sql.append("INSERT INTO TMP_UNSHOWMSG VALUES(");
				sql.append(user);
				sql.append(",");
				sql.append(unshow_work[i]);
				sql.append(",");
				sql.append("-2)");
				sqlList.add(sql.toString());
			}
			for (i = 0; i < unshow_approve.length; i++) {
				sql = new StringBuffer();
				sql.append("INSERT INTO TMP_UNSHOWMSG VALUES(");
				sql.append(user);
				sql.append(",");
				sql.append(unshow_approve[i]);
				sql.append(",");
				sql.append("-3)");
				sqlList.add(sql.toString());
			}
			for (i = 0; i < unshow_newWork.length; i++) {
				sql = new StringBuffer();
				sql.append("INSERT INTO TMP_UNSHOWMSG VALUES(");
				sql.append(user);
				sql.append(",");
				sql.append(unshow_newWork[i]);
				sql.append(",");
				sql.append("-4)");
				sqlList.add(sql.toString());
			}
			for (i = 0; i < unshow_message.length; i++) {
				sql = new StringBuffer();
				sql.append("INSERT INTO TMP_UNSHOWMSG VALUES(");
				sql.append(user);
				sql.append(",");
				sql.append(unshow_message[i]);
				sql.append(",");
				sql.append("-5)");
				sqlList.add(sql.toString());
			}
			for (i = 0; i < unshow_report.length; i++) {
				sql = new StringBuffer();
				sql.append("INSERT INTO TMP_UNSHOWMSG VALUES(");
				sql.append(user);
				sql.append(",");
				sql.append(unshow_report[i]);
				sql.append(",");
				sql.append("-6)");
				sqlList.add(sql.toString());
			}
			// Nothing reaches the database before this call. The delete queued by del4UserSettings
			// is the first statement of the batch, ahead of every insert.
			this.dbm.executeBatch(sqlList);
			temp = "true";
			return temp;
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * Only queues the delete; saveUserSettings executes it together with the inserts.
	 */
	private void del4UserSettings(int user, ArrayList<String> sqlList) {
		sqlList.add("delete from TMP_UNSHOWMSG where userid = " + user);
	}

	/**
	 * Returns how many TMP_UNSHOWMSG rows match the user, group and entity. 0 means the entry is
	 * shown and any positive value means it is hidden, which is why callers compare with 0 and not
	 * 1.
	 */
	private int isShow(int user, int type, int entityID) throws Exception {
		int isShow = 0;
		String sql = "SELECT COUNT(*) FROM TMP_UNSHOWMSG WHERE USERID = " + user + " AND TYPE = " + type
				+ " AND ENTITYID = " + entityID;
		try {
			isShow = this.dbm.executeQueryInt(sql);
			return isShow;
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * Lists the visible work entries with counts, links and icons. A fixed entry is skipped if its
	 * entity is not enabled or the user has hidden it in group -2, and its id selects the count
	 * source.
	 */
	public LinkedList<TodayMsgPanelVO> getWorkList4Panel(UserInfo userInfo) throws Exception {
		LinkedList<TodayMsgPanelVO> workList = new LinkedList<TodayMsgPanelVO>();
		try {
			UserInfo loginUser = userInfo;
			int user = Integer.parseInt(loginUser.getUserID());
			for (int i = 0; i < this.workArr.length; i++) {
				int entityID = Integer.parseInt(this.workArr[i][0]);
				if (!this.isWorkItemEnable(entityID) || this.isShow(user, -2, entityID) != 0) {
					continue;
				}
				TodayMsgPanelVO vo = new TodayMsgPanelVO();
				int counts = 0;
				// Ids 0 and 1 share getProjectCount, and getFilterObjectType maps both to object
				// type 1. The final else is reached only by 91 and 92, the remaining workArr ids.
				if (entityID == 0 || entityID == 1) {
					counts = this.getProjectCount(entityID, loginUser);
				} else if (entityID == 20) {
					// Project activities (id 20) are counted by MyProPhaseCountImpl from the user
					// id and the shared DBManager, not through a service command.
					MyProPhaseCountImpl impl = new MyProPhaseCountImpl();
					counts = impl.initWorkItemCount(this.dbm, Integer.parseInt(loginUser.getUserID()));
				} else if (entityID == 31) {
					counts = this.getWBSCount(entityID, loginUser);
				} else if (entityID == 41) {
					counts = this.getDocCount(entityID, loginUser);
				} else {
					counts = this.getEntityCount(entityID, loginUser);
				}
				vo.setName(this.workArr[i][1]);
				vo.setEntityID(entityID);
				vo.setCount(counts);
				// Every workArr id has a navigation mapping, so this unboxing never meets null.
				String[] link = this.getLinkURL(this.entityNavigation.get(Integer.valueOf(entityID)));
				vo.setLinkURL(link[0]);
				vo.setLinkIcon(link[1]);
				workList.add(vo);
			}
			Vector workItems = this.getWorkItemVector();
			int i = 0;
			while (i < workItems.size()) {
				Hashtable tmpTable = (Hashtable) workItems.get(i);
				int entityID = Integer.parseInt(tmpTable.get("ENTITYID").toString());
				// Custom entities skip isWorkItemEnable because getWorkItemVector already returns
				// only open, published ones.
				if (this.isShow(user, -2, entityID) == 0) {
					String name = tmpTable.get("DISPLAYNAME").toString();
					TodayMsgPanelVO vo = new TodayMsgPanelVO();
					int counts = this.getEntityCount(entityID, loginUser);
					vo.setName("我的" + name);
					vo.setEntityID(entityID);
					vo.setCount(counts);
					// Entities that are neither vocation work items nor vocation simple objects
					// get a fixed list URL. Phase work items get the plan URL and an icon built
					// from the id, so 1005 gives position_plan1005.gif, and the others get the
					// vocation URL. The remaining entities take their list URL and icon from their
					// EntityComponent.
					if (!EntityUtils.isWorkitemObject4Voc(entityID) && !EntityUtils.isSimpleObject4Voc(entityID)) {
						if (EntityUtils.isWorkitemObject4phase(entityID)) {
							vo.setLinkURL("/project/system/newplan/workItem/workItemListToolbarAction.do?objectID="
									+ entityID);
							vo.setLinkIcon("position_plan" + entityID + ".gif");
						} else {
							vo.setLinkURL("/project/vocation/workItem/workItemListToolbarAction.do?objectID=" + entityID);
							vo.setLinkIcon("position_work.gif");
						}
					} else {
						this.getComponent(entityID, vo);
					}
					workList.add(vo);
				}
				++i;
			}
			return workList;
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * Lists the visible approval entries with counts and links. The timesheet results for -3004
	 * and -3005 are fetched once before the loop, even when both entries are hidden.
	 */
	public LinkedList<TodayMsgPanelVO> getApproveList4Panel(UserInfo userInfo) throws Exception {
		LinkedList<TodayMsgPanelVO> approveList = new LinkedList<TodayMsgPanelVO>();
		try {
			UserInfo loginUser = userInfo;
			int user = Integer.parseInt(loginUser.getUserID());
			TodayMsgPanelVO[] approveWKProCount = this.getApproveProWKCount(loginUser);
			for (int i = 0; i < this.approveArr.length; i++) {
				int entityID = Integer.parseInt(this.approveArr[i][0]);
				if (this.isShow(user, -3, entityID) != 0) {
					continue;
				}
				TodayMsgPanelVO vo = new TodayMsgPanelVO();
				int counts = 0;
				vo.setName(this.approveArr[i][1]);
				vo.setEntityID(entityID);
				String[] link = this.getLinkURL(this.entityNavigation.get(Integer.valueOf(entityID)));
				// The first three entries count through WFProductor or a direct query under the
				// new engine, and through a mainPageService command under the old one.
				if (entityID == -3001) {
					if (!WFUtils.isUseOldWF()) {
						WFProductor wf = new WFProductor(loginUser.getUserID(), dbm);
						counts = wf.getMyFlowCount(Integer.parseInt(loginUser.getUserID()));
					} else {
						counts = this.getHandleFlowCount(loginUser);
					}
					vo.setCount(counts);
					vo.setLinkURL(link[0]);
				} else if (entityID == -3002) {
					if (!WFUtils.isUseOldWF()) {
						WFProductor wf = new WFProductor(loginUser.getUserID(), dbm);
						counts = wf.getMyStepCount(Integer.parseInt(loginUser.getUserID()));
					} else {
						counts = this.getLaunchFlowCount(loginUser);
					}
					vo.setName(this.approveArr[i][1]);
					vo.setCount(counts);
					vo.setLinkURL(link[0]);
				} else if (entityID == -3003) {
					if (!WFUtils.isUseOldWF()) {
						// Counts the user's def_reviewper rows with status 0, limited to enabled
						// object types by the platform fragment.
						counts = dbm.executeQueryInt(
								"select count(reviewPerid) from def_reviewper where userID=" + user + " and status=0 and "
										+ PlatformUtils.getEnableEntitySQL("objecttype"));
					} else {
						counts = this.getReviewFlowCount(loginUser);
					}
					vo.setCount(counts);
					vo.setLinkURL(link[0]);
				} else if (entityID == -3004) {
					// Index 0 of the timesheet array holds project approvals and index 1 holds
					// public-activity approvals, as built by getApproveProWKCount.
					vo.setLinkURL(approveWKProCount[0].getLinkURL());
					vo.setCount(approveWKProCount[0].getCount());
					// With no pending timesheet period the array's link stays unset, so the fixed
					// navigation link is used instead.
					if (vo.getLinkURL() == null || vo.getLinkURL().length() <= 0) {
						vo.setLinkURL(link[0]);
					}
				} else if (entityID == -3005) {
					vo.setLinkURL(approveWKProCount[1].getLinkURL());
					vo.setCount(approveWKProCount[1].getCount());
					if (vo.getLinkURL() == null || vo.getLinkURL().length() <= 0) {
						vo.setLinkURL(link[0]);
					}
				}
				// The icon always comes from the navigation link, even when the URL came from the
				// timesheet array.
				vo.setLinkIcon(link[1]);
				approveList.add(vo);
			}
			return approveList;
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * Filters like getWorkList4Panel but against group -4, takes counts from NewWorkDAO, and sets
	 * no link or icon.
	 */
	public LinkedList<TodayMsgPanelVO> getNewWorkList4Panel(UserInfo userInfo) throws Exception {
		LinkedList<TodayMsgPanelVO> newWorkList = new LinkedList<TodayMsgPanelVO>();
		try {
			UserInfo loginUser = userInfo;
			int user = Integer.parseInt(loginUser.getUserID());
			NewWorkDAO newWorkDAO = new NewWorkDAO();
			for (int i = 0; i < this.newWorkArr.length; i++) {
				int entityID = Integer.parseInt(this.newWorkArr[i][0]);
				if (!this.isWorkItemEnable(entityID) || this.isShow(user, -4, entityID) != 0) {
					continue;
				}
				TodayMsgPanelVO vo = new TodayMsgPanelVO();
				int counts = 0;
				if (entityID == 0 || entityID == 1) {
					counts = newWorkDAO.getProjectCount(entityID, loginUser, this.dbm);
				} else if (entityID == 31) {
					counts = newWorkDAO.getWBSCount(entityID, loginUser, this.dbm);
				} else if (entityID == 41) {
					counts = newWorkDAO.getDocCount(entityID, loginUser, this.dbm);
				} else {
					counts = newWorkDAO.getEntityCount(entityID, loginUser, this.dbm);
				}
				vo.setName(this.newWorkArr[i][1]);
				vo.setEntityID(entityID);
				vo.setCount(counts);
				newWorkList.add(vo);
			}
			Vector workItems = this.getWorkItemVector();
			int i = 0;
			while (i < workItems.size()) {
				Hashtable tmpTable = (Hashtable) workItems.get(i);
				int entityID = Integer.parseInt(tmpTable.get("ENTITYID").toString());
				if (this.isShow(user, -4, entityID) == 0) {
					String name = tmpTable.get("DISPLAYNAME").toString();
					TodayMsgPanelVO vo = new TodayMsgPanelVO();
					int counts = newWorkDAO.getEntityCount(entityID, loginUser, this.dbm);
					vo.setName(name);
					vo.setEntityID(entityID);
					vo.setCount(counts);
					newWorkList.add(vo);
				}
				++i;
			}
			return newWorkList;
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * -5001 and -5002 use the same MainPageDAO call and differ only in the last argument. The else
	 * branch can only be -5003 and counts unread workflow messages.
	 */
	public LinkedList<TodayMsgPanelVO> getMessageList4Panel(UserInfo userInfo) throws Exception {
		LinkedList<TodayMsgPanelVO> messageList = new LinkedList<TodayMsgPanelVO>();
		try {
			UserInfo loginUser = userInfo;
			int user = Integer.parseInt(loginUser.getUserID());
			MainPageDAO mainPageDAO = new MainPageDAO();
			for (int i = 0; i < this.messageArr.length; i++) {
				int entityID = Integer.parseInt(this.messageArr[i][0]);
				if (this.isShow(user, -5, entityID) != 0) {
					continue;
				}
				TodayMsgPanelVO vo = new TodayMsgPanelVO();
				int counts = 0;
				if (entityID == -5001) {
					counts = mainPageDAO.getMyMessageListCount(this.dbm, String.valueOf(user), "0", 1, "1");
				} else if (entityID == -5002) {
					counts = mainPageDAO.getMyMessageListCount(this.dbm, String.valueOf(user), "0", 1, "2");
				} else {
					counts = this.getWorkFlowMsgCount(user);
				}
				vo.setName(this.messageArr[i][1]);
				vo.setEntityID(entityID);
				vo.setCount(counts);
				messageList.add(vo);
			}
			return messageList;
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns either an empty list or one non-leaf node for the report group, depending on whether
	 * -6001 is hidden; no count is computed.
	 */
	public LinkedList<TodayMsgPanelVO> getReportList4Panel(UserInfo userInfo) throws Exception {
		LinkedList<TodayMsgPanelVO> reportList = new LinkedList<TodayMsgPanelVO>();
		try {
			UserInfo loginUser = userInfo;
			int user = Integer.parseInt(loginUser.getUserID());
			if (this.isShow(user, -6, -6001) == 0) {
				TodayMsgPanelVO vo = new TodayMsgPanelVO();
				vo.set_id("-6");
				vo.set_is_leaf("false");
				vo.setName("收藏报表");
				vo.setEntityID(-6);
				reportList.add(vo);
			}
			return reportList;
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * Reads the link URL and the right-hand icon URL of one navigation row and returns them as
	 * {url, icon}. A null column, including an icon missing from the left join, becomes an empty
	 * string.
	 */
	private String[] getLinkURL(int navLinkID) throws Exception {
		String[] link = new String[2];
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT A.URL AURL,B.URL BURL FROM NAVIGATION_LINK A ");
			sql.append("LEFT JOIN NAVIGATION_ICON B ");
			sql.append("ON A.RIGHTICONID = B.ID ");
			sql.append("WHERE A.ID = ");
			sql.append(navLinkID);
			Hashtable tmpTable = this.dbm.executeQueryHashtable(sql.toString());
			link[0] = tmpTable.get("AURL") == null ? "" : tmpTable.get("AURL").toString();
			link[1] = tmpTable.get("BURL") == null ? "" : tmpTable.get("BURL").toString();
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return link;
	}

	/**
	 * Looks up a saved filter id by name and object type, doubling single quotes for the SQL
	 * literal. A null name is appended as the text null, so the query compares FILTERNAME with
	 * 'null'.
	 */
	public String getFilterID(int objectType, String filterName) throws Exception {
		String result = "";
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT FILTERID FROM USERFILTER ");
			sql.append("WHERE FILTERNAME = '");
			sql.append(filterName == null ? null : filterName.replace("'", "''"));
			sql.append("' AND OBJECTTYPE = ");
			sql.append(objectType);
			result = this.dbm.executeQueryString(sql.toString());
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return result;
	}

	/**
	 * Derives the USERFILTER object type by concatenating digits. 0 and 1 give 1 and 31 gives 31.
	 * A phase work item that is not a simple object gets prefix 90, so 1005 gives 901005, and
	 * every other entity gets prefix 9, so 1005 gives 91005. parseInt throws NumberFormatException
	 * for a negative id or digits beyond int range.
	 */
	public int getFilterObjectType(int entityID) throws Exception {
		int result = 0;
		try {
			if (entityID == 0 || entityID == 1) {
				result = 1;
			} else if (entityID == 31) {
				result = 31;
			} else {
				result = EntityUtils.isSimpleObject(entityID) ? Integer.parseInt("9" + entityID)
						: (EntityUtils.isWorkitemObject4phase(entityID) ? Integer.parseInt("90" + entityID)
								: Integer.parseInt("9" + entityID));
			}
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return result;
	}

	/**
	 * Picks the filter name paired with getFilterObjectType: fixed names for projects and tasks,
	 * otherwise one name for simple objects and another for the rest.
	 */
	public String getFilterFilterName(int entityID) throws Exception {
		String result = "";
		try {
			if (entityID == 0 || entityID == 1) {
				result = "我的项目";
			} else if (entityID == 31) {
				result = "所有未完成";
			} else {
				result = EntityUtils.isSimpleObject(entityID) ? "所有可用" : "分配给我的";
			}
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return result;
	}

	/**
	 * Runs the project list command with a filter resolved from the entity id and returns its
	 * rowTotal. The huge page size asks for everything on one page.
	 */
	private int getProjectCount(int entityID, UserInfo userInfo) throws Exception {
		int counts = 0;
		try {
			String filterID = this.getFilterID(this.getFilterObjectType(entityID), this.getFilterFilterName(entityID));
			TranUtil tran = new TranUtil();
			HashMap<String, Object> paramsMap = null;
			paramsMap = new HashMap<String, Object>();
			paramsMap.put("fromType", "workPanelProCount");
			paramsMap.put("searchFieldMap", new HashMap());
			paramsMap.put("objectID", entityID);
			paramsMap.put("pageNo", "1");
			paramsMap.put("pageSize", "999999999");
			paramsMap.put("sortName", "");
			paramsMap.put("sortDir", "");
			paramsMap.put("searchByFilterid", filterID);
			paramsMap.put("mainEntityInstanseID", "");
			paramsMap.put("relationID", "");
			paramsMap.put("isMainEntity", "");
			paramsMap.put("quickSearch", "");
			paramsMap.put("searchCondition", new Hashtable());
			CommandResponse response = tran.doProcess(paramsMap, "getProViewListData4Panel", "mainViewService",
					userInfo);
			// Throws NullPointerException if the response has no rowTotal, and
			// NumberFormatException if it is not an integer.
			counts = Integer.parseInt(response.getData().get("rowTotal").toString());
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return counts;
	}

	/**
	 * Returns rowTotal from the document list command, run for the user with the fixed filter id
	 * 412.
	 */
	private int getDocCount(int entityID, UserInfo userInfo) throws Exception {
		int counts = 0;
		try {
			String filterID = this.getFilterID(this.getFilterObjectType(entityID), this.getFilterFilterName(entityID));
			TranUtil tran = new TranUtil();
			HashMap<String, Object> paramsMap = null;
			paramsMap = new HashMap<String, Object>();
			paramsMap.put("objectID", entityID);
			paramsMap.put("fromType", "workPanelDocCount");
			paramsMap.put("exportExcel", "");
			paramsMap.put("pageName", "");
			paramsMap.put("projectID", "");
			paramsMap.put("searchByFilterid", "412");
			paramsMap.put("loadmenudata", "0");
			paramsMap.put("searchData", "0");
			paramsMap.put("search", false);
			paramsMap.put("searchToSE", new Hashtable());
			paramsMap.put("searchCondition", new Hashtable());
			paramsMap.put("sortName", "");
			paramsMap.put("sortDir", "");
			paramsMap.put("pageNo", "1");
			paramsMap.put("pageSize", "999999999");
			CommandResponse response = tran.doProcess(paramsMap, "getDocumentViewData4Panel", "documentViewService",
					userInfo);
			counts = Integer.parseInt(response.getData().get("rowTotal").toString());
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return counts;
	}

	/**
	 * Counts tasks through the task tree command, which reports its total under "count" rather
	 * than "rowTotal". All search fields are passed as null.
	 */
	private int getWBSCount(int entityID, UserInfo userInfo) throws Exception {
		int counts = 0;
		try {
			String filterID = this.getFilterID(this.getFilterObjectType(entityID), this.getFilterFilterName(entityID));
			TranUtil tran = new TranUtil();
			HashMap<String, Object> paramsMap = null;
			paramsMap = new HashMap<String, Object>();
			paramsMap.put("fromType", "workPanelWBSCount");
			paramsMap.put("objectID", entityID);
			paramsMap.put("quickSearchText", null);
			paramsMap.put("searchByFilterid", filterID);
			paramsMap.put("taskname", null);
			paramsMap.put("resource", null);
			paramsMap.put("tasktype", null);
			paramsMap.put("taskstat", null);
			paramsMap.put("starttime", null);
			paramsMap.put("endtime", null);
			CommandResponse response = tran.doProcess(paramsMap, "getMyTaskTreeList4Panel", "myTaskTreeService",
					userInfo);
			counts = Integer.parseInt(response.getData().get("count").toString());
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return counts;
	}

	@SuppressWarnings("unchecked")
	private int getEntityCount(int entityID, UserInfo userInfo) throws Exception {
		int counts = 0;
		try {
			CommandResponse response;
			String filterID = this.getFilterID(this.getFilterObjectType(entityID), this.getFilterFilterName(entityID));
			if (91 == entityID || 92 == entityID) {
				TranUtil tran = new TranUtil();
				HashMap<String, Object> paramsMap = null;
				paramsMap = new HashMap<String, Object>();
				paramsMap.put("objectID", entityID);
				paramsMap.put("searchByFilterid", filterID);
				paramsMap.put("fromType", "workPanelEntityCount");
				paramsMap.put("where2", "");
				paramsMap.put("(owner2", "");
				paramsMap.put("sortName", "");
				paramsMap.put("searchData", "");
				paramsMap.put("sortDir", "");
				paramsMap.put("pageNo", "1");
				paramsMap.put("loadmenudata", "0");
				paramsMap.put("timeStay", new HashMap());
				paramsMap.put("pageSize", "999999999");
				paramsMap.put("searchCondition", new Hashtable());
				response = tran.doProcess(paramsMap, "getWorkViewListData", "myWorkItemService", userInfo);
				List workViewListData = (List) response.getData().get("workViewListData");
				if (workViewListData != null) {
					counts = workViewListData.size();
				}
			} else {
				if (EntityUtils.isWorkitemObject4phase(entityID)) {
					TranUtil tran = new TranUtil();
					HashMap<String, Object> paramsMap = null;
					paramsMap = new HashMap<String, Object>();
					paramsMap.put("objectID", entityID);
					paramsMap.put("fromType", "workPanelEntityCount");
					paramsMap.put("search", false);
					paramsMap.put("searchByFilterid", filterID);
					paramsMap.put("where2", "");
					paramsMap.put("(owner2", "");
					paramsMap.put("sortName", "");
					paramsMap.put("searchData", "0");
					paramsMap.put("loadmenudata", "0");
					paramsMap.put("timeStay", new HashMap());
					paramsMap.put("pageSize", "999999999");
					paramsMap.put("searchCondition", new Hashtable());
					paramsMap.put("sortDir", "");
					paramsMap.put("pageNo", "1");
					response = tran.doProcess(paramsMap, "getWorkViewListData4Panel", "workItemService4phase",
							userInfo);
					counts = Integer.parseInt(response.getData().get("rowTotal").toString());
				} else {
					TranUtil tran = new TranUtil();
					HashMap<String, Object> paramsMap = null;
					paramsMap = new HashMap<String, Object>();
					paramsMap.put("objectID", entityID);
					paramsMap.put("fromType", "workPanelEntityCount");
					paramsMap.put("search", false);
					paramsMap.put("searchByFilterid", filterID);
					paramsMap.put("where2", "");
					paramsMap.put("(owner2", "");
					paramsMap.put("sortName", "");
					paramsMap.put("searchData", "0");
					paramsMap.put("loadmenudata", "0");
					paramsMap.put("timeStay", new HashMap());
					paramsMap.put("pageSize", "999999999");
					paramsMap.put("searchCondition", new Hashtable());
					paramsMap.put("sortDir", "");
					paramsMap.put("pageNo", "1");
					response = tran.doProcess(paramsMap, "getWorkViewListData4Panel", "workItemService4Vocation",
							userInfo);
					counts = Integer.parseInt(response.getData().get("rowTotal").toString());
				}
			}
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return counts;
	}

	@SuppressWarnings("unchecked")
	private int getHandleFlowCount(UserInfo userInfo) throws Exception {
		int counts = 0;
		try {
			TranUtil tran = new TranUtil();
			HashMap<String, Object> paramsMap = null;
			paramsMap = new HashMap<String, Object>();
			paramsMap.put("userID", userInfo.getUserID());
			paramsMap.put("statefilter", "0");
			paramsMap.put("sort", "");
			paramsMap.put("searchByFilterid", "428");
			paramsMap.put("displayType", null);
			paramsMap.put("objectType", "416");
			paramsMap.put("currentPage", "1");
			paramsMap.put("pageSize", "999999999");
			paramsMap.put("viewType", "workPanelLaunchFlowCount");
			CommandResponse response = tran.doProcess(paramsMap, "getWorkFlowList", "mainPageService", userInfo);
			List workFlowList = (List) response.getData().get("workFlowList");
			if (workFlowList != null) {
				counts = workFlowList.size();
			}
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return counts;
	}

	@SuppressWarnings("unchecked")
	private int getLaunchFlowCount(UserInfo userInfo) throws Exception {
		int counts = 0;
		try {
			TranUtil tran = new TranUtil();
			HashMap<String, Object> paramsMap = null;
			paramsMap = new HashMap<String, Object>();
			paramsMap.put("userID", userInfo.getUserID());
			paramsMap.put("statefilter", "0");
			paramsMap.put("sort", "");
			paramsMap.put("searchByFilterid", "437");
			paramsMap.put("displayType", null);
			paramsMap.put("objectType", "412");
			paramsMap.put("currentPage", "1");
			paramsMap.put("pageSize", "999999999");
			paramsMap.put("viewType", "workPanelLaunchFlowCount");
			CommandResponse response = tran.doProcess(paramsMap, "getWorkFlowList", "mainPageService", userInfo);
			List userlist = (List) response.getData().get("workFlowList");
			if (userlist != null) {
				counts = userlist.size();
			}
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return counts;
	}

	@SuppressWarnings("unchecked")
	private int getReviewFlowCount(UserInfo userInfo) throws Exception {
		int counts = 0;
		try {
			TranUtil tran = new TranUtil();
			HashMap<String, Object> paramsMap = null;
			paramsMap = new HashMap<String, Object>();
			paramsMap.put("status", "0");
			paramsMap.put("currentPage", "1");
			paramsMap.put("pageSize", "999999999");
			paramsMap.put("fromType", "workPanelReviewFlowCount");
			CommandResponse response = tran.doProcess(paramsMap, "getAppendWorkFlowLis", "mainPageService", userInfo);
			ArrayList<MainPageVO> userlist = (ArrayList<MainPageVO>) response.getData().get("userlist");
			if (userlist != null) {
				counts = userlist.size();
			}
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return counts;
	}

	/**
	 * Returns two VOs for timesheet approvals: index 0 counts project approvals from cnt0 and
	 * index 1 public-activity approvals from cnt2, each linked to a period with pending entries.
	 * The link prefix depends on OperationOptionDAO.modechoose, read before the command runs.
	 */
	private TodayMsgPanelVO[] getApproveProWKCount(UserInfo userInfo) throws Exception {
		int attdtCount0 = 0;
		int attdtCount2 = 0;
		String prefix = "";
		int modechoose = new OperationOptionDAO().modechoose(this.dbm);
		String link = "";
		if (modechoose == 1) {
			prefix = "/project/resource/timesheet/timeSheetMenuCardAction1.do?";
		} else {
			prefix = "/project/mywork/timesheet/timeSheetMenuCardAction.do?";
		}
		TodayMsgPanelVO vo1 = new TodayMsgPanelVO();
		TodayMsgPanelVO vo2 = new TodayMsgPanelVO();
		TodayMsgPanelVO[] volist = new TodayMsgPanelVO[2];
		volist[0] = vo1;
		volist[1] = vo2;
		try {
			CommandResponse response = new TranUtil().doProcess(new HashMap<Object, Object>(), "getTimeSheetList",
					"mainPageService", userInfo);
			@SuppressWarnings("unchecked")
			List<MainPageVO> timeSheetList = (List<MainPageVO>) response.getData().get("timeSheetList");
			String timesheetapprovalmode = (String) response.getData().get("timeSheetApprovalMode");
			String timesheetmode = (String) response.getData().get("timeSheetMode");
			String startdayofweek = (String) response.getData().get("startDayOfWeek");
			String cnt0 = (String) response.getData().get("cnt0");
			String cnt1 = (String) response.getData().get("cnt1");
			String cnt2 = (String) response.getData().get("cnt2");
			// An empty or missing list leaves both links null, but the counts below are still set.
			if (timeSheetList != null && timeSheetList.size() != 0) {
				int j0;
				// link to the latest period that still has entries to approve
				for (j0 = timeSheetList.size() - 1; j0 >= 0; --j0) {
					MainPageVO mpVO = timeSheetList.get(j0);
					if (mpVO.getTimeSheetCount0() > 0) {
						// The query string carries the mode values from the response plus that
						// period's start and end dates.
						link = prefix + "timeSheetFlag=" + "projectApproval" + "&mainPage=" + "&timesheetapprovalmode="
								+ timesheetapprovalmode + "&timesheetmode=" + timesheetmode + "&startdayofweek="
								+ startdayofweek + "&startDate=" + mpVO.getTimeStartDate() + "&endDate="
								+ mpVO.getTimeEndDate() + "&filterid=" + 1 + "&sub=user-defined";
						// Every '&' becomes ",," so the stored link contains no ampersand. vo1
						// keeps a null URL if no period qualifies.
						link = link.replaceAll("\\&", ",,");
						vo1.setLinkURL(link);
						break;
					}
				}
				for (j0 = timeSheetList.size() - 1; j0 >= 0; --j0) {
					MainPageVO mpVO = timeSheetList.get(j0);
					if (mpVO.getTimeSheetCount2() > 0) {
						link = prefix + "timeSheetFlag=" + "publicApproval" + "&mainPage=" + "&timesheetapprovalmode="
								+ timesheetapprovalmode + "&timesheetmode=" + timesheetmode + "&startdayofweek="
								+ startdayofweek + "&startDate=" + mpVO.getTimeStartDate() + "&endDate="
								+ mpVO.getTimeEndDate() + "&filterid=" + 1 + "&sub=user-defined";
						link = link.replaceAll("\\&", ",,");
						vo2.setLinkURL(link);
						break;
					}
				}
			}
			// Counts come from cnt0 and cnt2 in the response, not from the list. A missing value
			// makes Integer.parseInt throw NumberFormatException, which is logged and rethrown.
			attdtCount0 = Integer.parseInt(cnt0);
			vo1.setCount(attdtCount0);
			attdtCount2 = Integer.parseInt(cnt2);
			vo2.setCount(attdtCount2);
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return volist;
	}

	/**
	 * Copies the entity's list URL and right-hand icon from its EntityComponent onto the VO.
	 */
	private void getComponent(int entityID, TodayMsgPanelVO vo) throws Exception {
		EntityComponentManager manager = new EntityComponentManager();
		EntityComponent comp = manager.getEntity(String.valueOf(entityID));
		String listURL = comp.getListURL();
		String icon = comp.getRightIcon();
		vo.setLinkURL(listURL);
		vo.setLinkIcon(icon);
	}

	/**
	 * Deletes hidden-entry rows for this entity id across all users and all groups.
	 */
	public void del4Entity(int entityID) throws Exception {
		String sql = "DELETE FROM TMP_UNSHOWMSG WHERE ENTITYID = " + entityID;
		try {
			this.dbm.delete(sql);
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
	}

	/**
	 * Report group rows of RPT_REGINFO, in RPTID order.
	 */
	@SuppressWarnings("unchecked")
	private Vector getRptGroup() throws Exception {
		return this.dbm.executeQueryVector3("SELECT * FROM RPT_REGINFO WHERE ISGROUP = 1 ORDER BY RPTID");
	}

	/**
	 * Maps each report group's name to the user's quick reports with status 1 in that group, and
	 * leaves out groups with none. The B.USERID test drops unmatched left-join rows. Groups with
	 * the same name overwrite each other, and the HashMap does not keep the RPTID order.
	 */
	public HashMap<String, Vector> getUserRpts(int userid) throws Exception {
		HashMap<String, Vector> alldates = new HashMap<String, Vector>();
		Vector group = this.getRptGroup();
		for (int i = 0; i < group.size(); ++i) {
			Hashtable tmpTable = (Hashtable) group.get(i);
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT * FROM RPT_REGINFO A ");
			sql.append("LEFT JOIN RPT_USERSQUICKRPT B ");
			sql.append("ON A.RPTID = B.RPTID ");
			sql.append("WHERE B.USERID = ");
			sql.append(userid);
			sql.append(" AND GROUPID = ");
			sql.append(tmpTable.get("RPTID").toString());
			sql.append(" AND A.STATUSID = 1");
			Vector datas = this.dbm.executeQueryVector3(sql.toString());
			if (datas.size() <= 0) {
				continue;
			}
			alldates.put(tmpTable.get("NAME").toString(), datas);
		}
		return alldates;
	}

	/**
	 * Counts unread (READFLAG 0) workflow messages whose subscriber is the user;
	 * getMessageList4Panel shows this number for -5003.
	 */
	public int getWorkFlowMsgCount(int userID) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT COUNT(A.MSGID) FROM WF_MSG A,WF_MSG_USER B WHERE A.MSGID=B.MSGID ");
		sql.append("AND SUBSCRIBEID=" + userID + " AND B.READFLAG=0");
		return this.dbm.executeQueryInt(sql.toString());
	}
}
