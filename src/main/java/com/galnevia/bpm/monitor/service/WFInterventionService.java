/*
 * Handles workflow-intervention commands by branching on the request's action name and returning a
 * CommandResponse whose data map carries the result. The list-data action turns the request map
 * into sort, page and filter settings on a WFSeeker and returns one page of running flows plus a
 * total count. Other actions read the user mode of a flow step, hand a step to other users through
 * WFProductor, or build a map of object-type ids to display labels. Every branch works through the
 * inherited dbm, and any exception inside the dispatch becomes a failed response carrying the
 * exception message.
 */
package com.galnevia.bpm.monitor.service;

import com.galnevia.bpm.monitor.WFSeeker;
import com.galnevia.bpm.process.WFProductor;
import com.galnevia.bpm.process.dao.WorkflowDAO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.tasks.dao.TasksDAO;
import com.galnevia.process.system.tasks.vo.TSTypeVO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class WFInterventionService extends AbstractService {
	/**
	 * One logger shared by all instances, used for the unknown-action debug line and for fatal
	 * logging of caught exceptions.
	 */
	private static ILogger log = LoggerManager.getInstance().create(WFInterventionService.class.getName());

	public WFInterventionService() {
		
	}

	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest commandRequest = (CommandRequest) command;
		CommandResponse commandResponse = new CommandResponse();
		String actionName = commandRequest.getActionName();
		// A null or empty action name ends the call here with a failed response, before the user
		// ID is read.
		if (actionName == null || actionName.equals("")) {
			log.debug(actionName + "命令不存在");
			commandResponse.setRetMsg("此命令不存在");
			commandResponse.setFailFlag(true);
			return commandResponse;
		}
		// Parsed outside the try block, so a non-numeric user ID throws out of service instead of
		// becoming a failed response.
		int userid = Integer.parseInt(commandRequest.getUserInfo().
				getUserID());
		HashMap map = commandRequest.getData();
		// Every map.get(...).toString() below throws NullPointerException when its key is missing;
		// the catch turns that into a failed response.
		try {
			// These two actions only return an empty data map.
			if (actionName.equals("getWFInterventionListToolbar")) {
				commandResponse.setData(new HashMap());
				return commandResponse;
			} else if (actionName.equals("getWFInterventionList")) {
				commandResponse.setData(new HashMap());
				return commandResponse;
			} else if (actionName.equals("getWFInterventionChangeUser")) {
				String FLOWINSID = map.get("flowInsID").toString();
				String STEPINSID = map.get("stepInsID").toString();
				WorkflowDAO dao = new WorkflowDAO(dbm);
				HashMap hash = new HashMap();
				List list = dao.getFlowStep(userid, Integer.valueOf(FLOWINSID)
											.intValue(),
										   Integer.valueOf(STEPINSID).
										   intValue());
				// Only the first row's REALMODE is used; with no rows the client gets an empty
				// string.
				if (list != null && list.size() != 0) {
					hash.put("usermodeStr",
							 ( (Hashtable) list.get(0)).get("REALMODE").
								toString());
				} else {
					hash.put("usermodeStr", "");
				}
				commandResponse.setData(hash);
				return commandResponse;
			} else if (actionName.equals("getWFInterventionListData")) {
				String sortName = map.get("sortName").toString();
				String sortDir = map.get("sortDir").toString();
				String pageNo = map.get("pageNo").toString();
				String pageSize = map.get("pageSize").toString();

				String flowName = map.get("flowName").toString();
				String stepName = map.get("stepName").toString();
				String objectName = map.get("objectName").toString();

				// An empty start-user filter is sent to the seeker as -1; the same rule applies to
				// entityid below.
				String startUserID = "".equals(map.get("startUserID").toString()) ? "-1":
									 map.get("startUserID").toString();
				String startUser = map.get("startUser").toString();

				String startDate = "".equals(map.get("startDate").toString()) ? null:
									 map.get("startDate").toString();
				String endDate = "".equals(map.get("endDate").toString()) ? null:
								 map.get("endDate").toString();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date startTime = null;
				Date endTime = null;
				// Widens bare days into a full-day range: a start day becomes that day at 00:00:00
				// and an end day at 23:59:59, so records on the end day still match. A malformed
				// date throws ParseException, which the catch reports.
				if (startDate != null) {
					startTime = df.parse(startDate + " 00:00:00");
				}
				if (endDate != null) {
					endTime = df.parse(endDate + " 23:59:59");
				}
				String entityid = "".equals(map.get("entityid").toString()) ? "-1":
								  map.get("entityid").toString();
				String stepOver = map.get("stepOver").toString();
				String userNull = map.get("userNull").toString();

				boolean stepovers = false;
				// Only the exact string "1" turns either flag on; any other value leaves it false.
				if ("1".equals(stepOver)) {
					stepovers = true;
				}
				boolean userNulls = false;
				if ("1".equals(userNull)) {
					userNulls = true;
				}

				WFSeeker seeker = new WFSeeker(dbm);
				// With no sort name the order is startDate with false passed, while an explicit
				// sort is descending unless sortDir is "asc" in any case. Example: sortName "user"
				// with sortDir "" becomes username, descending.
				if ("".equals(sortName)) {
					seeker.addOrder("startDate", false);
				} else {
					String field = sortName;
					if (sortName.equals("user")) {
						field = "username";
					}
					if (sortName.equals("startdate")) {
						field = "startDate";
					}
					boolean isDesc = true;
					if ("asc".equalsIgnoreCase(sortDir)) {
						isDesc = false;
					}
					seeker.addOrder(field, isDesc);
				}
				// 加页
				seeker.setPage(Integer.valueOf(pageNo), Integer.valueOf(pageSize));
				// Non-numeric entityid or startUserID text throws NumberFormatException here.
				seeker.setSearch(Integer.valueOf(entityid), objectName,
								 Integer.valueOf(startUserID),
								 flowName, stepName, startTime, endTime,
								 stepovers, userNulls);
				// The seeker is given its order, page and filters before both the page query and
				// the count query run.
				List list = seeker.getRunningFlow();
				HashMap resultmap = new HashMap();
				resultmap.put("wfInterventionListData", list);
				resultmap.put("rowTotal", seeker.getRunningFlowCount());
				commandResponse.setData(resultmap);
				return commandResponse;
			} else if (actionName.equals("getWFInterventionQuery")) {
				return this.getWFInterventionQuery(commandResponse, map);
			} else if (actionName.equals("changeUser")) {
				// The acting user's ID is passed to WFProductor as a string, and the "users" value
				// goes to chgOwner as given.
				WFProductor prod = new WFProductor(userid + "", dbm);
				String FLOWINSID = map.get("flowInsID").toString();
				String STEPINSID = map.get("stepInsID").toString();
				String moveTos = map.get("users").toString();
				prod.chgOwner(Integer.valueOf(FLOWINSID),
							  Integer.valueOf(STEPINSID), moveTos);
				commandResponse.setData(new HashMap());
				return commandResponse;
			} else {
				commandResponse.setRetMsg("此命令不存在");
				commandResponse.setFailFlag(true);
				return commandResponse;
			}
		} catch (Exception e) {
			log.fatal(e.getMessage(), e);
			commandResponse.setRetMsg(e.getMessage());
			commandResponse.setFailFlag(true);
		}
		return commandResponse;
	}

	/**
	 * Builds a map from object-type id strings to display labels. Enabled task types go in first,
	 * then entities from getSimpleObject, then fixed entries; because Hashtable.put replaces an
	 * existing key, a later entry with the same id wins, so a fixed entry such as "1" overrides
	 * any task type or entity with that id.
	 */
	private CommandResponse getWFInterventionQuery(CommandResponse commandResponse, HashMap map) throws
			Exception {
		HashMap data = new HashMap();
		Hashtable commonMap = new Hashtable();
		TasksDAO dao = new TasksDAO();
		List list = dao.getTasksView(dbm);
		Vector v = dao.getSimpleObject(dbm);
		for (int i = 0; i < list.size(); i++) {
			TSTypeVO vo = (TSTypeVO) list.get(i);
			// Only task types with flag 1 are listed.
			if (vo.getFlag() == 1) { // 可用的
				commonMap.put(String.valueOf(vo.getTstypeid()),"任务单-" + vo.getTsname());
			}
		}
		if (v != null) {
			for (int i = 0; i < v.size(); i++) {
				Hashtable entityHash = (Hashtable) v.get(i);
				// Entity rows are read with upper-case column keys; a missing key or null value
				// throws NullPointerException here.
				commonMap.put(entityHash.get("entityid".toUpperCase()).toString(),
						entityHash.get("displayname".toUpperCase()).toString());
			}
		}
		commonMap.put("31","WBS元素");

		// Optional entries depend on global switches read on every call.
		if (GlobalVariable.global_high_doc == true) {
			commonMap.put("41", "文档");
		}
		commonMap.put("24", "高层计划-活动");
		commonMap.put("23", "高层计划-里程碑");
		commonMap.put("22", "高层计划-交付物");
		commonMap.put("21", "高层计划-阶段");

		if (GlobalVariable.hasContractModule()) {
			commonMap.put("9", "合同");
			commonMap.put("45", "预算明细");
			commonMap.put("46", "费用明细");
		}

		commonMap.put("1", "项目");
		commonMap.put("0", "项目群组");

		data.put("flowObject", commonMap);
		commandResponse.setData(data);
		return commandResponse;
	}

}
