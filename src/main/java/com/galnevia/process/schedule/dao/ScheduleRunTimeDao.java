/*
 * Stores and loads the runtime side of scheduling: plan instances in obj_schedule_plan (keyed by
 * the plan's own id), plan events in obj_schedule_plan_event and task instances in
 * obj_schedule_task. Every write method takes a list: when it is null the SQL runs at once through
 * dbm, otherwise the statement is appended so the caller can run the batch itself. A successful
 * event write sets the plan instance state, and every instance state write also sets the plan
 * configuration state through ScheduleDao. Reads fetch rows as maps and parse them, loading any
 * missing parent object in a chain: task, then event, then plan instance, then plan.
 */
package com.galnevia.process.schedule.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.schedule.beans.PlanState;
import com.galnevia.process.schedule.vo.Plan;
import com.galnevia.process.schedule.vo.PlanEvent;
import com.galnevia.process.schedule.vo.PlanInstance;
import com.galnevia.process.schedule.vo.TaskInstance;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.workitem.vo.SimpleNameAble;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

/**
 * 计划调度运行数据存取对象
 * 
 */
public class ScheduleRunTimeDao {
	/**
	 * Used for every query here and handed to the ScheduleDao built by dao().
	 */
	private DBManager dbm = null;
	/**
	 * Built on first use by dao() and reused afterwards.
	 */
	private ScheduleDao dao = null;

	/**
	 * 构造方法
	 * 
	 * @param dbm
	 */
	public ScheduleRunTimeDao(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * Creates the ScheduleDao on the first call and returns that same instance later, sharing this
	 * object's dbm.
	 */
	private ScheduleDao dao() {
		if (dao == null)
			dao = new ScheduleDao(dbm);
		return dao;
	}

	/**
	 * 读取计划实例
	 * 
	 * @param planId
	 * @return
	 * @throws Exception
	 */
	public PlanInstance readPlanInstance(int planId) throws Exception {
		// Passing a null plan makes parsePlanInstance load the plan configuration through
		// ScheduleDao.
		return readPlanInstance(planId, null);
	}

	/**
	 * 读取计划实例
	 * 
	 * @param plan
	 * @return
	 * @throws Exception
	 */
	public PlanInstance readPlanInstance(Plan plan) throws Exception {
		// The given plan supplies the row key and is reused as is, so the plan configuration is
		// not read a second time.
		return readPlanInstance(plan.getId().intValue(), plan);
	}

	/**
	 * 读取计划实例
	 * 
	 * @param planId
	 * @param plan
	 * @return
	 * @throws Exception
	 */
	private PlanInstance readPlanInstance(int planId, Plan plan)
			throws Exception {
		// The instance row shares its id with the plan configuration; a missing row gives an empty
		// map, so the result is null.
		return parsePlanInstance(
				dbm.executeQueryHashtable("select * from "
						+ "obj_schedule_plan where id = " + planId), plan);
	}

	/**
	 * 增加计划实例
	 * 
	 * @param planIns
	 * @param list
	 * @throws Exception
	 */
	public void addPlanInstance(PlanInstance planIns, List<String> list)
			throws Exception {
		// concatFieldForInsert returns the column list in sql[0] and the values in sql[1];
		// sqlFormat has already turned the values into SQL literals.
		String[] sql = CommonUtils.SQLUtils.concatFieldForInsert(
				sqlFormat(planIns), null, false);
		sql[0] = "insert into "
				+ "obj_schedule_plan (" + sql[0] + ") values(" + sql[1] + ")";

		if (list == null)
			dbm.insert(sql[0]);
		else
			list.add(sql[0]);

		// Adds the configuration state change to the same list, so the instance and configuration
		// states are written together.
		syncPlanCfgState(planIns.getPlan().getId(), planIns.getState(), list);
	}

	/**
	 * 同步计划配置运行状态
	 * 
	 * @param planId
	 * @param state
	 * @param list
	 * @throws Exception
	 */
	private void syncPlanCfgState(int planId, PlanInstance.State state,
			List<String> list) throws Exception {
		// Only UNPUBLISH maps to the configuration's UNPUBLISH; every other instance state, such
		// as NORMAL, STOPED or COMPLATE, marks the configuration PUBLISH.
		if (state == PlanInstance.State.UNPUBLISH)
			// 待发布
			dao().setPlanState(planId, PlanState.UNPUBLISH, list);
		else
			dao().setPlanState(planId, PlanState.PUBLISH, list);
	}

	/**
	 * 取状态列表满足范围内的计划实例
	 * 
	 * @param stateArray
	 *            状态数组
	 * @param endDate
	 *            终止时间
	 * @param startDate
	 *            起始时间
	 * @return 计划实例列表
	 * @throws Exception
	 */
	public List<PlanInstance> listPlanInstance(
			PlanInstance.State[] stateArray, Date endDate, Date startDate)
			throws Exception {
		// Starting with "1=2" lets each state be appended with " or": [NORMAL, STOPED] gives " and
		// (1=2 or p.state='NORMAL' or p.state='STOPED')". A null or empty array adds no state
		// filter.
		StringBuffer stateStr = new StringBuffer("");
		if (stateArray != null && stateArray.length > 0) {
			stateStr.append(" and (1=2");
			for (int i = 0; i < stateArray.length; i++)
				stateStr.append(" or p.state='" + stateArray[i].toString()
						+ "'");
			stateStr.append(")");
		}

		// Each date bound is added only when it is non-null, so two nulls leave the event window
		// open. Note that the parameter order is endDate, then startDate.
		StringBuffer dateStr = new StringBuffer("");
		if (endDate != null)
			dateStr.append(" and "
					+ DateUtil.DateDiff4DataBase(DateUtil.convertDate(endDate),
							"pe.starttime") + "<=0 ");

		if (startDate != null)
			dateStr.append(" and "
					+ DateUtil.DateDiff4DataBase(
							DateUtil.convertDate(startDate), "pe.starttime")
					+ ">=0 ");

		// A plan matches only if at least one of its non-REPUBLISH events falls inside the window;
		// results are newest-created first.
		Vector result = dbm
				.executeQueryVector3(("select p.* from "
						+ "obj_schedule_plan p where 1=1 " + stateStr
						.toString()
						+ " \t\tand exists(select pe.id from "
						+ "obj_schedule_plan_event pe "
						+ "\t\t\twhere pe.planid=p.id and pe.eventtype!='"
						+ PlanEvent.Type.REPUBLISH + "'" + dateStr.toString())
						+ ")" + " order by createtime desc");

		// Each row is parsed with a null plan, so each plan configuration is read with a separate
		// query.
		List<PlanInstance> cache = new ArrayList<PlanInstance>();
		for (int i = 0, l = result.size(); i < l; i++)
			cache.add(parsePlanInstance((Map) result.get(i), null));

		return cache;
	}

	/**
	 * 设置计划运行状态
	 * 
	 * @param planId
	 * @param state
	 * @param list
	 * @throws Exception
	 */
	public void setPlanInstanceState(int planId, PlanInstance.State state,
			List<String> list) throws Exception {
		// The enum name written here is the same text parsePlanInstance reads back with valueOf.
		String sql = "update " + "obj_schedule_plan"
				+ " set state='" + state.toString() + "' where id=" + planId;
		if (list == null)
			dbm.update(sql);
		else
			list.add(sql);

		syncPlanCfgState(planId, state, list);
	}

	/**
	 * 更新计划实例
	 * 
	 * @param planIns
	 * @param list
	 * @throws Exception
	 */
	public void updatePlanInstance(PlanInstance planIns, List<String> list)
			throws Exception {
		// Leaving out id and createtime means an update never changes the row key or the creation
		// time.
		Set nofield = new HashSet();
		nofield.add("id");
		nofield.add("createtime");
		String fieldStr = CommonUtils.SQLUtils.concatFieldForUpdate(
				sqlFormat(planIns), nofield, false);
		String sql = "update obj_schedule_plan" + " set " + fieldStr
				+ " where id=" + planIns.getPlan().getId();
		if (list == null)
			dbm.update(sql);
		else
			list.add(sql);

		syncPlanCfgState(planIns.getPlan().getId(), planIns.getState(), list);
	}

	/**
	 * 增加计划事件
	 * 
	 * @param planEvent
	 * @param list
	 * @throws Exception
	 */
	public void addPlanEvent(PlanEvent planEvent, List<String> list)
			throws Exception {
		// 分配新的ID
		UIDGenerator uidgen = new UIDGenerator();
		// The id is taken from UIDGenerator before the SQL is built, so after this call planEvent
		// carries the id that tasks later store as executionid.
		planEvent
				.setId(new Long(uidgen.getNewID(dbm, "obj_schedule_plan_event"))
						.intValue());
		String[] sql = CommonUtils.SQLUtils.concatFieldForInsert(
				sqlFormat(planEvent), null, false);
		sql[0] = "insert into "
				+ "obj_schedule_plan_event (" + sql[0] + ") values(" + sql[1]
				+ ")";

		if (list == null)
			dbm.insert(sql[0]);
		else
			list.add(sql[0]);

		// Only successful events change the plan state. For example, a successful PUBLISH sets
		// NORMAL, which setPlanInstanceState writes and which marks the configuration PUBLISH. Any
		// other event type leaves the state as it was, but that state is still written.
		if (planEvent.getResult() == PlanEvent.Result.SUCCESS) {
			PlanInstance planIns = planEvent.getPlanIns();
			if (planEvent.getType() == PlanEvent.Type.PUBLISH
					|| planEvent.getType() == PlanEvent.Type.REPUBLISH)
				planIns.setState(PlanInstance.State.NORMAL);
			else if (planEvent.getType() == PlanEvent.Type.UNPUBLISH)
				planIns.setState(PlanInstance.State.UNPUBLISH);
			else if (planEvent.getType() == PlanEvent.Type.STOP)
				planIns.setState(PlanInstance.State.STOPED);
			else if (planEvent.getType() == PlanEvent.Type.COMPLATE)
				planIns.setState(PlanInstance.State.COMPLATE);

			setPlanInstanceState(planIns.getPlan().getId(),
					planIns.getState(), list);
		}
	}

	/**
	 * 更新计划事件
	 * 
	 * @param planEvent
	 * @param list
	 * @throws Exception
	 */
	public void updatePlanEvent(PlanEvent planEvent, List<String> list)
			throws Exception {
		// id, planid, eventtype and starttime are fixed after insert, so an update only rewrites
		// endtime, operator, result and remark.
		Set nofield = new HashSet();
		nofield.add("id");
		nofield.add("planid");
		nofield.add("eventtype");
		nofield.add("starttime");
		String fieldStr = CommonUtils.SQLUtils.concatFieldForUpdate(
				sqlFormat(planEvent), nofield, false);
		String sql = "update obj_schedule_plan_event" + " set " + fieldStr
				+ " where id=" + planEvent.getId();
		if (list == null)
			dbm.insert(sql);
		else
			list.add(sql);

		// Uses the same type-to-state mapping as addPlanEvent, so an event first stored with
		// another result applies its state change when it is updated to SUCCESS.
		if (planEvent.getResult() == PlanEvent.Result.SUCCESS) {
			PlanInstance planIns = planEvent.getPlanIns();
			if (planEvent.getType() == PlanEvent.Type.PUBLISH
					|| planEvent.getType() == PlanEvent.Type.REPUBLISH)
				planIns.setState(PlanInstance.State.NORMAL);
			else if (planEvent.getType() == PlanEvent.Type.UNPUBLISH)
				planIns.setState(PlanInstance.State.UNPUBLISH);
			else if (planEvent.getType() == PlanEvent.Type.STOP)
				planIns.setState(PlanInstance.State.STOPED);
			else if (planEvent.getType() == PlanEvent.Type.COMPLATE)
				planIns.setState(PlanInstance.State.COMPLATE);

			setPlanInstanceState(planIns.getPlan().getId(),
					planIns.getState(), list);
		}
	}

	/**
	 * 取范围内事件数量
	 * 
	 * @param planid
	 * @param endDate
	 * @param startDate
	 * @return
	 * @throws Exception
	 */
	public int planEventCount(int planid, Date endDate, Date startDate)
			throws Exception {
		// Builds the same date window and REPUBLISH exclusion as listPlanEvent, so the count
		// covers the same events that list returns.
		StringBuffer dateStr = new StringBuffer("");
		if (endDate != null)
			dateStr.append(" and "
					+ DateUtil.DateDiff4DataBase(DateUtil.convertDate(endDate),
							"pe.starttime") + "<=0 ");

		if (startDate != null)
			dateStr.append(" and "
					+ DateUtil.DateDiff4DataBase(
							DateUtil.convertDate(startDate), "pe.starttime")
					+ ">=0 ");

		return dbm.executeQueryInt("select count(1) from "
				+ "obj_schedule_plan_event pe left join org_userInfo u"
				+ " on u.userid=pe.operator where pe.planid = " + planid
				+ dateStr.toString() + " and pe.eventtype!='"
				+ PlanEvent.Type.REPUBLISH + "'");
	}

	/**
	 * 加载计划事件列表
	 * 
	 * @param planId
	 * @param endDate
	 * @param startDate
	 * @return
	 * @throws Exception
	 */
	public List<PlanEvent> listPlanEvent(int planId, Date endDate,
			Date startDate) throws Exception {
		// A plan instance row must exist for planId: a missing row gives a null instance, which
		// the next call dereferences.
		return listPlanEvent(readPlanInstance(planId), endDate, startDate);
	}

	/**
	 * 加载计划事件列表
	 * 
	 * @param planIns
	 * @param endDate
	 * @param startDate
	 * @return
	 * @throws Exception
	 */
	public List<PlanEvent> listPlanEvent(PlanInstance planIns, Date endDate,
			Date startDate) throws Exception {
		StringBuffer dateStr = new StringBuffer("");
		if (endDate != null)
			dateStr.append(" and "
					+ DateUtil.DateDiff4DataBase(DateUtil.convertDate(endDate),
							"pe.starttime") + "<=0 ");

		if (startDate != null)
			dateStr.append(" and "
					+ DateUtil.DateDiff4DataBase(
							DateUtil.convertDate(startDate), "pe.starttime")
					+ ">=0 ");

		// The operator's name is joined in as operatorname. Rows are ordered newest start first,
		// and the id breaks ties between events with the same start time.
		Vector result = dbm
				.executeQueryVector3(("select pe.*, u.userName operatorname from "
						+ "obj_schedule_plan_event pe left join org_userInfo u "
						+ "on u.userid=pe.operator where pe.planid = "
						+ planIns.getPlan().getId() + dateStr.toString())
						+ " \t\tand pe.eventtype!='"
						+ PlanEvent.Type.REPUBLISH
						+ "'"
						+ " order by pe.starttime desc, pe.id desc");

		// Every event shares the passed instance instead of reloading it per row.
		List<PlanEvent> cache = new ArrayList<PlanEvent>();
		for (int i = 0, l = result.size(); i < l; i++)
			cache.add(parsePlanEvent((Map) result.get(i), planIns));

		return cache;
	}

	/**
	 * 取计划运行事件
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public PlanEvent getPlanEvent(int id) throws Exception {
		// A null instance makes parsePlanEvent load it from the row's PLANID; a missing row gives
		// null.
		return parsePlanEvent(
				dbm.executeQueryHashtable("select pe.*, u.userName operatorname from "
						+ "obj_schedule_plan_event pe left join org_userInfo u "
						+ "on u.userid=pe.operator where id=" + id), null);
	}

	/**
	 * 增加任务实例
	 * 
	 * @param taskIns
	 * @param list
	 * @throws Exception
	 */
	public void addTaskIns(TaskInstance taskIns, List<String> list)
			throws Exception {
		// 分配新的ID
		UIDGenerator uidgen = new UIDGenerator();
		// The id is assigned before the insert is built, so the caller's task object holds it
		// afterwards.
		taskIns.setId(new Long(uidgen.getNewID(dbm, "obj_schedule_task"))
				.intValue());

		String[] sql = CommonUtils.SQLUtils.concatFieldForInsert(
				sqlFormat(taskIns), null, false);
		sql[0] = "insert into " + "obj_schedule_task ("
				+ sql[0] + ") values(" + sql[1] + ")";

		if (list == null)
			dbm.insert(sql[0]);
		else
			list.add(sql[0]);
	}

	/**
	 * 将事件错误的状态复位
	 * 
	 * @throws Exception
	 */
	public void setRunnintEventError() throws Exception {
		// Marks every event still EXECUTING and every task still RUNNING as ERROR with a fixed
		// remark, as two separate statements, events first.
		String sql = "update "
				+ "obj_schedule_plan_event"
				+ " set result='ERROR', remark='异常终止' where result='EXECUTING'";

		String sql2 = "update " + "obj_schedule_task"
				+ " set result='ERROR', remark='异常终止' where result='RUNNING'";

		// 在事务外执行
		dbm.update(sql);
		dbm.update(sql2);
	}

	/**
	 * 更新任务状态
	 * 
	 * @param task
	 * @param list
	 * @throws Exception
	 */
	public void updateTaskIns(TaskInstance task, List<String> list)
			throws Exception {
		// The id, configuration link, owning event and start time are fixed; only endtime, result
		// and remark are rewritten.
		Set nofield = new HashSet();
		nofield.add("id");
		nofield.add("taskcfgid");
		nofield.add("executionid");
		nofield.add("starttime");
		String fieldStr = CommonUtils.SQLUtils.concatFieldForUpdate(
				sqlFormat(task), nofield, false);
		String sql = "update " + "obj_schedule_task"
				+ " set " + fieldStr + " where id=" + task.getId();
		if (list == null)
			dbm.update(sql);
		else
			list.add(sql);
	}

	/**
	 * 加载计划事件中的任务列表
	 * 
	 * @param eventId
	 * @return
	 * @throws Exception
	 */
	public List<TaskInstance> listTaskInstance(int eventId) throws Exception {
		// The event must exist; loading it also loads its plan instance and plan.
		return listTaskInstance(getPlanEvent(eventId));
	}

	/**
	 * 加载计划事件中的任务列表
	 * 
	 * @param planEvent
	 * @return
	 * @throws Exception
	 */
	public List<TaskInstance> listTaskInstance(PlanEvent planEvent)
			throws Exception {
		// Tasks are linked to their event by executionid and are returned in order of start time,
		// then id.
		Vector result = dbm.executeQueryVector3("select * from "
				+ "obj_schedule_task"
				+ " where executionid = " + planEvent.getId()
				+ " order by starttime, id");

		List<TaskInstance> cache = new ArrayList<TaskInstance>();
		for (int i = 0, l = result.size(); i < l; i++)
			cache.add(parseTaskInstance((Map) result.get(i), planEvent));

		return cache;
	}

	/**
	 * 键值对象转换
	 * 
	 * @param planIns
	 * @return
	 */
	private Map<String, Object> sqlFormat(PlanInstance planIns) {
		// Keys are column names and values are ready-made SQL literals: the state is quoted, the
		// id is numeric, and createtime comes from DateUtil.convertDate.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", planIns.getPlan().getId());
		map.put("state", "'" + planIns.getState().toString() + "'");
		map.put("createtime", DateUtil.convertDate(planIns.getCreateTime()));
		return map;
	}

	/**
	 * 转换计划实例
	 * 
	 * @param map
	 * @param plan
	 * @return
	 * @throws Exception
	 */
	private PlanInstance parsePlanInstance(Map map, Plan plan) throws Exception {
		PlanInstance planIns = null;
		// A null or empty map yields null, which is how single-row reads report a missing row.
		if (map != null && map.size() != 0) {
			planIns = new PlanInstance();
			// The row's ID is also the plan configuration id.
			planIns.setPlan(plan != null ? plan
					: dao().readPlan(MapUtils.getInteger(map, "ID").intValue(), false));
			planIns.setCreateTime(DateUtil.convertStringToDate(MapUtils.getString(map,
					"CREATETIME")));
			// valueOf throws if the stored text is not an enum constant name.
			planIns.setState(PlanInstance.State.valueOf(MapUtils.getString(map, "STATE")));
		}

		return planIns;
	}

	/**
	 * 键值对象转换
	 * 
	 * @param planEvent
	 * @return
	 */
	private Map<String, Object> sqlFormat(PlanEvent planEvent) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", planEvent.getId());
		// The plan instance and its plan must be set, because planid is taken from them.
		map.put("planid", planEvent.getPlanIns().getPlan().getId());
		map.put("eventtype", "'" + planEvent.getType().toString() + "'");

		map.put("starttime", DateUtil.convertDate(planEvent.getStartTime()));
		map.put("endtime", DateUtil.convertDate(planEvent.getEndTime()));

		// With no operator, the unquoted SQL literal null is stored; otherwise the numeric user id
		// is stored.
		map.put("operator",
				planEvent.getOperator() == null ? "null"
						: Integer.valueOf(planEvent.getOperator().getId()));
		// A quote in the remark is doubled, so "it's" is stored as 'it''s'.
		map.put("result", "'" + planEvent.getResult().toString() + "'");
		// 单引号转义，避免备注内容破坏SQL
		map.put("remark", "'"
				+ String.valueOf(planEvent.getRemark()).replace("'", "''") + "'");

		return map;
	}

	/**
	 * 转换计划事件
	 * 
	 * @param map
	 * @param planIns
	 * @return
	 * @throws Exception
	 */
	private PlanEvent parsePlanEvent(Map map, PlanInstance planIns)
			throws Exception {
		PlanEvent planEvent = null;
		if (map != null && map.size() != 0) {
			planEvent = new PlanEvent();
			// Column keys are looked up in upper case, matching how rows come back from dbm.
			planEvent.setId(MapUtils.getInteger(map, "ID"));
			// Uses the given instance, or loads it from PLANID, which also loads the plan.
			planEvent.setPlanIns(planIns != null ? planIns : readPlanInstance(
					MapUtils.getInteger(map, "PLANID").intValue()));

			planEvent.setType(PlanEvent.Type.valueOf(MapUtils.getString(map,
					"EVENTTYPE")));
			planEvent.setStartTime(DateUtil.convertStringToDate(MapUtils.getString(map,
					"starttime".toUpperCase())));
			planEvent.setEndTime(DateUtil.convertStringToDate(MapUtils.getString(map,
					"endtime".toUpperCase())));

			// 处理操作人信息
			Integer operatorId = MapUtils.getInteger(map, "operator".toUpperCase(), null);
			planEvent.setOperator(operatorId == null ? null
					: new SimpleNameAble(operatorId.intValue(),
							MapUtils.getString(map, "operatorname".toUpperCase())));

			// valueOf throws on a result name that the enum does not define.
			planEvent.setResult(PlanEvent.Result.valueOf(MapUtils.getString(map,
					"RESULT")));
			planEvent.setRemark(MapUtils.getString(map, "REMARK"));
		}

		return planEvent;
	}

	/**
	 * 键值对象转换
	 * 
	 * @param taskIns
	 * @return
	 */
	private Map<String, Object> sqlFormat(TaskInstance taskIns) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", taskIns.getId());
		// The configuration and the event must already carry ids; the event gets its id in
		// addPlanEvent.
		map.put("taskcfgid", taskIns.getCfg().getId());
		map.put("executionid", taskIns.getExecution().getId());
		map.put("starttime", DateUtil.convertDate(taskIns.getStartTime()));
		map.put("endtime", DateUtil.convertDate(taskIns.getEndTime()));
		map.put("result", "'" + taskIns.getResult().toString() + "'");
		// 单引号转义，避免备注内容破坏SQL
		map.put("remark", "'"
				+ String.valueOf(taskIns.getRemark()).replace("'", "''") + "'");

		return map;
	}

	/**
	 * 转换计划任务
	 * 
	 * @param map
	 * @param planEvent
	 * @return
	 * @throws Exception
	 */
	private TaskInstance parseTaskInstance(Map map, PlanEvent planEvent)
			throws Exception {
		TaskInstance taskIns = null;
		if (map != null && map.size() != 0) {
			taskIns = new TaskInstance();
			taskIns.setId(MapUtils.getInteger(map, "ID"));
			// The task configuration is read through ScheduleDao once for each row.
			taskIns.setCfg(dao().readTask(
					MapUtils.getInteger(map, "taskcfgid".toUpperCase())));
			// Reuses the given event, or loads it by executionid, which can in turn load its plan
			// instance and plan.
			taskIns.setExecution(planEvent != null ? planEvent
					: getPlanEvent(MapUtils.getInteger(map, "executionid".toUpperCase())
							.intValue()));

			taskIns.setStartTime(DateUtil.convertStringToDate(MapUtils.getString(map,
					"starttime".toUpperCase())));
			taskIns.setEndTime(DateUtil.convertStringToDate(MapUtils.getString(map,
					"endtime".toUpperCase())));
			taskIns.setResult(TaskInstance.Result.valueOf(MapUtils.getString(map,
					"RESULT")));
			taskIns.setRemark(MapUtils.getString(map, "REMARK"));
		}

		return taskIns;
	}
}
