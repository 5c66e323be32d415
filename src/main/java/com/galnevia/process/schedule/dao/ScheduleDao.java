/*
 * Stores scheduling plans, tasks and their trigger rules as hand-built SQL strings run through a
 * DBManager, and reads them back into value objects. Every writer follows one pattern: with a
 * non-null sqlList it appends its statements for the caller to run later, otherwise it runs them
 * at once. Saving a plan writes the plan row, then the trigger config and rule rows, then rebuilds
 * the plan's task links and moves task states between FREE and RELATED. Readers turn a single row
 * (Hashtable) or a row list (Vector of Hashtable) into objects through the parse helpers, looking
 * columns up by upper-case name.
 */
package com.galnevia.process.schedule.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.StringUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.schedule.beans.PlanState;
import com.galnevia.process.schedule.beans.TaskState;
import com.galnevia.process.schedule.vo.CronTrigger;
import com.galnevia.process.schedule.vo.MonthTrigger;
import com.galnevia.process.schedule.vo.OnceTrigger;
import com.galnevia.process.schedule.vo.Plan;
import com.galnevia.process.schedule.vo.Task;
import com.galnevia.process.schedule.vo.TriggerCfg;
import com.galnevia.process.schedule.vo.TriggerRule;
import com.galnevia.process.schedule.vo.WeekTrigger;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.workitem.vo.SimpleNameAble;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class ScheduleDao {

	// primary key generator name for cfg_schedule_plan table
	private static final String idGeneratorName_plan = "cfg_schedule_plan";
	
	// primary key generator name for cfg_schedule_task table
	private static final String idGeneratorName_task = "cfg_schedule_task";
	
	/**
	 * Set only by the constructor; every query and every immediate write in this class goes
	 * through it.
	 */
	private DBManager dbm = null;
	
	public ScheduleDao(DBManager dbManager) { dbm = dbManager; }
	
	/**
	 * Stamps the plan with the current time and the given user, then builds an update when the id
	 * is positive and an insert otherwise. A null or non-positive id is replaced by a new one from
	 * the UID generator before the insert, so the trigger and task rows built below carry that id.
	 * All statements are first gathered in a local list, so the plan, trigger and link changes are
	 * either appended to sqlList together or run together in one executeBatch.
	 */
	public void savePlan(Plan plan, int userid, List<String> sqlList) throws Exception
	{
		String sql = null;
		plan.setModifyDate(new Date());
		plan.setModifyUser(new SimpleNameAble(userid, null));
		Set filterSet = new HashSet();
		if (plan.getId() != null && plan.getId() > 0)
		{
			// update
			filterSet.clear();
			// id goes into the filter set handed to concatFieldForUpdate; the row to change is
			// picked by the where clause on the same id.
			filterSet.add("id");
			String setClause = CommonUtils.SQLUtils.concatFieldForUpdate(planToFieldMap(plan), filterSet, false);
			sql = "update " + "cfg_schedule_plan set " + setClause + " where id=" + plan.getId();
		}
		else
		{
			// create
			plan.setId(Long.valueOf(new UIDGenerator().getNewID(dbm, idGeneratorName_plan)).intValue());
			String[] clauses = CommonUtils.SQLUtils.concatFieldForInsert(planToFieldMap(plan), null, false);
			sql = "insert into " + "cfg_schedule_plan (" + clauses[0] + ") values(" + clauses[1] + ")";
		}
		List sqlList0 = new ArrayList();
		sqlList0.add(sql);
		// trigger config
		saveTrigger(plan, sqlList0);
		// plan tasks
		savePlanTask(plan.getId(), plan.getTasks(), sqlList0);
		// With null the call is self-contained and runs the batch here; otherwise the caller owns
		// execution and nothing is written until it runs the list.
		if (sqlList != null)
			sqlList.addAll(sqlList0);
		else
			dbm.executeBatch(sqlList0);
	}
	
	// plan_task的数据采用删除后插入的方式来处理。
	private void savePlanTask(int planid, List<Task> tasks, List<String> sqlList) throws Exception
	{
		// return all tasks related to this plan to state of FREE
		List sqlList0 = new ArrayList();
		// Frees only tasks linked to this plan and to no other plan, so a task shared with another
		// plan keeps its state. This must run before the delete below, since it finds the tasks
		// through the very link rows that the delete removes.
		sqlList0.add("update " + "cfg_schedule_task set state='" + TaskState.FREE 
				+ "' where id in " 
				+ "(select t.taskid from " + "cfg_schedule_plan_task t where t.planid=" + planid + ")"
				+ " and id not in (select t.taskid from " + "cfg_schedule_plan_task t where t.planid != " + planid + ")");
		// delete exist tasks in the plan
		sqlList0.add("delete from " + "cfg_schedule_plan_task where planid=" + planid);
		// insert new list of task to the plan in order
		int size = tasks.size();
		// Sequence is 1-based: tasks [A, B] give rows (planid, A, 1) and (planid, B, 2), the order
		// readTasksForPlan sorts by. An empty list inserts nothing and leaves the plan with no
		// links, which is how deletePlan clears them.
		for (int i=1;i<=size;i++)
		{
			sqlList0.add("insert into " + "cfg_schedule_plan_task(planid, taskid, sequence) values(" + planid + ", " + tasks.get(i-1).getId() + ", " + i + ")");
			// A task relinked to this plan was set FREE by the first statement if no other plan
			// holds it, so it goes back to RELATED here; a task in any state other than FREE keeps
			// that state.
			sqlList0.add("update " + "cfg_schedule_task set state='" + TaskState.RELATED 
					+ "' where id=" + tasks.get(i-1).getId() + " and state='" + TaskState.FREE + "'");
		}
		if (sqlList != null)
			sqlList.addAll(sqlList0);
		else
			dbm.executeBatch(sqlList0);
	}
	
	// trigger types 1 and 2 are stored in the once table, 3 week, 4 month, 5 cron
	private void saveTrigger(Plan plan, List<String> sqlList) throws Exception
	{
		// Builds four statements: delete the old rule row, delete the old config row, insert the
		// config row, insert the rule row. The config row takes its id from triggerCfg.getPlan()
		// and the rule row from rule.getTriggerCfg().getPlan(), while the deletes use
		// plan.getId(), so both links must point at this plan for the rows to line up.
		String sql = null;
		TriggerCfg triggerCfg = plan.getTriggerCfg();
		// first delete it from database
		sql = "delete from " + "cfg_schedule_trigger where id = " + plan.getId();
		String sql_triggercfg = null;
		String[] clauses = CommonUtils.SQLUtils.concatFieldForInsert(triggerCfgToFieldMap(triggerCfg), null, false);
		sql_triggercfg = "insert into " + "cfg_schedule_trigger(" + clauses[0] + ") values(" + clauses[1] + ")";
		String sql_trigger = null;
		String ruleTable = null;
		// ONCE and REPEAT share the OnceTrigger class and its table; the triggertype in the config
		// row is what tells them apart on read. Each branch casts the rule, so its class must
		// match the trigger type.
		if (triggerCfg.getTriggerType() == TriggerCfg.TRIGGERTYPE_ONCE
				|| triggerCfg.getTriggerType() == TriggerCfg.TRIGGERTYPE_REPEAT)
		{
			clauses = CommonUtils.SQLUtils.concatFieldForInsert(onceTriggerToFieldMap((OnceTrigger)triggerCfg.getRule()), null, false);
			ruleTable = "cfg_schedule_trigger_once";
			sql_trigger = "insert into " + "cfg_schedule_trigger_once(" + clauses[0] + ") values(" + clauses[1] + ")";
		}
		else if (triggerCfg.getTriggerType() == TriggerCfg.TRIGGERTYPE_WEEK)
		{
			clauses = CommonUtils.SQLUtils.concatFieldForInsert(weekTriggerToFieldMap((WeekTrigger)triggerCfg.getRule()), null, false);
			ruleTable = "cfg_schedule_trigger_week";
			sql_trigger = "insert into " + "cfg_schedule_trigger_week(" + clauses[0] + ") values(" + clauses[1] + ")";
		}
		else if (triggerCfg.getTriggerType() == TriggerCfg.TRIGGERTYPE_MONTH)
		{
			clauses = CommonUtils.SQLUtils.concatFieldForInsert(monthTriggerToFieldMap((MonthTrigger)triggerCfg.getRule()), null, false);
			ruleTable = "cfg_schedule_trigger_month";
			sql_trigger = "insert into " + "cfg_schedule_trigger_month(" + clauses[0] + ") values(" + clauses[1] + ")";
		}
		else if (triggerCfg.getTriggerType() == TriggerCfg.TRIGGERTYPE_CRON_EXPRESSION)
		{
			clauses = CommonUtils.SQLUtils.concatFieldForInsert(cronTriggerToFieldMap((CronTrigger)triggerCfg.getRule()), null, false);
			ruleTable = "cfg_schedule_trigger_cron";
			sql_trigger = "insert into " + "cfg_schedule_trigger_cron(" + clauses[0] + ") values(" + clauses[1] + ")";
		}
		// the plan's earlier rule row goes, so the rule saved now is the one read back; with a
		// batch the delete is committed or rolled back with it, so a refused save keeps the rule
		String sql_rule = "delete from " + ruleTable + " where id = " + plan.getId();
		// Without a list each statement runs through its own DBManager call in this order; with
		// one, they are appended in the same order for the caller's batch.
		if (sqlList == null)
		{
			dbm.delete(sql_rule);
			dbm.delete(sql);
			dbm.insert(sql_triggercfg);
			dbm.insert(sql_trigger);
		}
		else
		{
			sqlList.add(sql_rule);
			sqlList.add(sql);
			sqlList.add(sql_triggercfg);
			sqlList.add(sql_trigger);
		}
	}
	
	/**
	 * Reads the config row keyed by the plan id; with no row it returns null and no rule is read.
	 * parseTriggerCfg links the config to this plan, which readTriggerRule needs to find the
	 * rule's id.
	 */
	private TriggerCfg readTriggerCfg(Plan plan) throws Exception
	{
		Hashtable cfg = dbm.executeQueryHashtable("select * from " + "cfg_schedule_trigger where id=" + plan.getId());
		TriggerCfg triggerCfg = parseTriggerCfg(cfg, plan);
		if (triggerCfg != null)
			triggerCfg.setRule(readTriggerRule(triggerCfg));
		return triggerCfg;
	}
	
	/**
	 * Picks the rule table by trigger type and reads the row keyed by the plan id. An unknown type
	 * or a missing row gives null. A rule that is found is linked back to its config, so the
	 * rule-to-map converters can reach the plan id if it is saved again.
	 */
	private TriggerRule readTriggerRule(TriggerCfg cfg) throws Exception
	{
		TriggerRule rule = null;
		String sql = null;
		Hashtable rawTable = null;
		if (cfg.getTriggerType() == TriggerCfg.TRIGGERTYPE_ONCE 
				|| cfg.getTriggerType() == TriggerCfg.TRIGGERTYPE_REPEAT)
		{
			sql = "select * from " + "cfg_schedule_trigger_once where id=" + cfg.getPlan().getId();
			rawTable = dbm.executeQueryHashtable(sql);
			rule = parseOnceTrigger(rawTable);
		}
		else if (cfg.getTriggerType() == TriggerCfg.TRIGGERTYPE_WEEK)
		{
			sql = "select * from " + "cfg_schedule_trigger_week where id=" + cfg.getPlan().getId();
			rawTable = dbm.executeQueryHashtable(sql);
			rule = parseWeekTrigger(rawTable);
		}
		else if (cfg.getTriggerType() == TriggerCfg.TRIGGERTYPE_MONTH)
		{
			sql = "select * from " + "cfg_schedule_trigger_month where id=" + cfg.getPlan().getId();
			rawTable = dbm.executeQueryHashtable(sql);
			rule = parseMonthTrigger(rawTable);
		}
		else if (cfg.getTriggerType() == TriggerCfg.TRIGGERTYPE_CRON_EXPRESSION)
		{
			sql = "select * from " + "cfg_schedule_trigger_cron where id=" + cfg.getPlan().getId();
			rawTable = dbm.executeQueryHashtable(sql);
			rule = parseCronTrigger(rawTable);
		}
		if (rule != null)
			rule.setTriggerCfg(cfg);
		return rule;
	}
	
	/**
	 * The left join keeps a plan whose modify user has no org_userinfo row; its name then falls
	 * back to an empty string. No row gives null. Unlike listPlan there is no delflag filter, so a
	 * plan flagged deleted can still be read. Tasks come from readTasksForPlan(plan), which sets
	 * each task's plan to this object.
	 */
	public Plan readPlan(int planid, boolean includeTasks) throws Exception
	{
		Hashtable planTable = dbm.executeQueryHashtable("select p.*, u.username modifyuserName from " + "cfg_schedule_plan p left join " + "org_userinfo u " + "on p.modifyuser=u.userid where p.id=" + planid);
		Plan plan = parseHashtableForPlan(planTable);
		if (plan != null)
			plan.setTriggerCfg(readTriggerCfg(plan));
		if (plan != null && includeTasks)
			plan.setTasks(readTasksForPlan(plan));
		return plan;
	}

	/**
	 * Rows come back in link sequence order with the sequence column that parseHashtableForTask
	 * reads. Every task gets the given plan, which is null when called through the int-only
	 * overload. Task delflag is not checked here. No rows give an empty list, never null.
	 */
	private List<Task> readTasksForPlan(int planid, Plan plan) throws Exception
	{
		List<Task> tasks = new ArrayList<Task>();
		String sql = "select t.*, pt.sequence from " + "cfg_schedule_plan_task pt join " + "cfg_schedule_task t on pt.taskid = t.id "
					+ "where pt.planid = " + planid + " order by pt.sequence";
		Vector taskTables = dbm.executeQueryVector3(sql);
		if (taskTables == null || taskTables.size() == 0)
			return tasks;
		Task task = null;
		for (Hashtable taskTable : (Vector<Hashtable>)taskTables)
		{
			task = parseHashtableForTask(taskTable);
			task.setPlan(plan);
			tasks.add(task);
		}
		return tasks;
	}
	
	public List<Task> readTasksForPlan(Plan plan) throws Exception
	{
		return readTasksForPlan(plan.getId(), plan);
	}
	
	public List<Task> readTasksForPlan(int planid) throws Exception
	{
		return readTasksForPlan(planid, null);
	}
	
	/**
	 * Same stamp-then-update-or-insert scheme as savePlan, but on update id, systype and editable
	 * all go into the filter set given to concatFieldForUpdate; an insert takes every field. A new
	 * id comes from the task generator before the insert. In immediate mode the statement, update
	 * or insert, is run through dbm.insert.
	 */
	public void saveTask(Task task, int userid, List<String> sqlList) throws Exception
	{
		String sql = null;
		task.setModifyDate(new Date());
		task.setModifyUser(new SimpleNameAble(userid, null));
		Set filterSet = new HashSet();
		if (task.getId() != null && task.getId() > 0)
		{
			// update
			filterSet.clear();
			filterSet.add("id");
			filterSet.add("systype");
			filterSet.add("editable");
			String setClause = CommonUtils.SQLUtils.concatFieldForUpdate(taskToFieldMap(task), filterSet, false);
			sql = "update " + "cfg_schedule_task set " + setClause + " where id=" + task.getId();
		}
		else
		{
			// create
			task.setId(Long.valueOf(new UIDGenerator().getNewID(dbm, idGeneratorName_task)).intValue());
			String[] clauses = CommonUtils.SQLUtils.concatFieldForInsert(taskToFieldMap(task), null, false);
			sql = "insert into " + "cfg_schedule_task (" + clauses[0] + ") values(" + clauses[1] + ")";
		}
		if (sqlList != null)
			sqlList.add(sql);
		else
			dbm.insert(sql);
	}
	
	/**
	 * No row gives null. There is no delflag filter, and sequence stays 0 because this query has
	 * no link table.
	 */
	public Task readTask(int id) throws Exception
	{
		Hashtable taskTable = dbm.executeQueryHashtable("select t.*, u.username modifyuserName from " + "cfg_schedule_task t left join " + "org_userinfo u " + "on t.modifyuser=u.userid where t.id=" + id);
		return parseHashtableForTask(taskTable);
	}
	
	public List<Plan> listPlan(boolean includeTask, String key, PlanState[] stateArray) throws Exception
	{
		List<Plan> planList = new ArrayList<Plan>();
		StringBuffer sbStateCondition = new StringBuffer("");
		// The 1=2 seed lets each state add an " or ..." term in the same way: states [A, B] give "
		// and (1=2 or p.state='A' or p.state='B')". A null or empty array adds no condition, so
		// plans in every state match.
		if (stateArray != null && stateArray.length > 0)
		{
			sbStateCondition.append(" and (1=2");
			for (int i=0;i<stateArray.length;i++)
				sbStateCondition.append(" or p.state='" + stateArray[i].toString() + "'");
			sbStateCondition.append(")");
		}
		String safeKey = escapeSql(key);
		// An empty key adds no filter; otherwise quotes are doubled and the text is matched as a
		// substring of name or description.
		String keyCondition = StringUtils.isEmtpy(key) ? "" : " and (p.name like '%" + safeKey + "%' or p.description like '%" + safeKey + "%')";
		// Only rows with delflag=0 come back, with no order by. Trigger configs are not read for
		// listed plans.
		String sql = "select p.*, u.username modifyuserName from " + "cfg_schedule_plan p left join " + "org_userinfo u " + "on p.modifyuser=u.userid where p.delflag=0" + sbStateCondition + keyCondition;
		Vector planTables = dbm.executeQueryVector3(sql);
		if (planTables == null)
			return planList;
		Plan plan = null;
		for (Hashtable planTable : (Vector<Hashtable>)planTables)
		{
			plan = parseHashtableForPlan(planTable);
			// Uses the int overload, so these tasks have a null plan, unlike the ones readPlan
			// returns.
			if (includeTask)
				plan.setTasks(readTasksForPlan(plan.getId()));
			planList.add(plan);
		}
		return planList;
	}
	
	public List<Task> listTask(String key, TaskState[] stateArray) throws Exception
	{
		List<Task> taskList = new ArrayList<Task>();
		StringBuffer sbStateCondition = new StringBuffer("");
		if (stateArray != null && stateArray.length > 0)
		{
			// Same 1=2 seed as listPlan, on the task state column.
			sbStateCondition.append(" and (1=2");
			for (int i=0;i<stateArray.length;i++)
				sbStateCondition.append(" or t.state='" + stateArray[i].toString() + "'");
			sbStateCondition.append(")");
		}
		// A null key becomes an empty string, so unlike listPlan the like clause is always added;
		// '%%' matches any row where at least one of name, description or classname is not null.
		String safeKey = key == null ? "" : escapeSql(key);
		String keyCondition = " and (t.name like '%" + safeKey + "%' or t.description like '%" + safeKey + "%' or t.classname like '%" + safeKey + "%')";
		// Only delflag=0 rows come back, sorted by systype descending and then by name.
		String sql = "select t.*, u.username modifyuserName from " + "cfg_schedule_task t left join " + "org_userinfo u " + "on t.modifyuser=u.userid where t.delflag=0" + sbStateCondition + keyCondition + " order by t.systype desc, t.name";
		Vector taskTables = dbm.executeQueryVector3(sql);
		if (taskTables == null)
			return taskList;
		for (Hashtable taskTable : (Vector<Hashtable>)taskTables)
			taskList.add(parseHashtableForTask(taskTable));
		return taskList;
	}
	
	public void setPlanState(int planid, PlanState stateType, List<String> sqlList) throws Exception
	{
		// The stored text is read back through PlanState.valueOf, so toString must give the
		// constant's name for the value to survive a round trip.
		String sql = "update " + "cfg_schedule_plan set state='" + stateType.toString() + "' where id = " + planid;
		if (sqlList == null)
			dbm.update(sql);
		else
			sqlList.add(sql);
	}
	
	public void setTaskState(int taskid, TaskState stateType, List<String> sqlList) throws Exception
	{
		// String concatenation calls toString on the state, and the result is read back through
		// TaskState.valueOf just as for plans.
		String sql = "update " + "cfg_schedule_task set state='" + stateType + "' where id = " + taskid;
		if (sqlList == null)
			dbm.update(sql);
		else
			sqlList.add(sql);
	}
	
	public void deletePlan(int planid, List<String> sqlList) throws Exception
	{
		// The plan is only flagged deleted, while its plan_task rows are removed outright, as an
		// edit that leaves it no task removes them: its tasks that belong to no other plan are FREE.
		String sql1 = "update " + "cfg_schedule_plan set delflag=1 where id=" + planid;
		// With a list, the flag update comes first and savePlanTask appends its free and delete
		// statements after it, so all of them run in the caller's batch. Without one, the flag
		// update runs at once and savePlanTask then runs its own batch.
		if (sqlList == null)
			dbm.update(sql1);
		else
			sqlList.add(sql1);
		// clear task in this plan
		savePlanTask(planid, new ArrayList<Task>(), sqlList);
	}
	
	public void deleteTask(int taskid, List<String> sqlList) throws Exception
	{
		// Only sets delflag; the task's link rows stay, so readTasksForPlan, which does not check
		// delflag, still returns it for its plans while listTask hides it.
		String sql = "update " + "cfg_schedule_task set delflag=1 where id=" + taskid;
		if (sqlList == null)
			dbm.update(sql);
		else
			sqlList.add(sql);
	}

	// doubles single quotes so text can be embedded in a quoted SQL literal
	private String escapeSql(String str)
	{
		// For example, it's becomes it''s, which reads back as it's once inside '...'; null stays
		// null.
		return str == null ? null : str.replace("'", "''");
	}

	// Map converter for plan struct
	private Map planToFieldMap(Plan plan)
	{
		// Values are ready SQL literal text: strings get quotes here with inner quotes doubled,
		// numbers go in as they are, and editable becomes 1 or 0. modifyUser must be set, as
		// savePlan does, because its id is read here.
		Map map = new LinkedHashMap();
		map.put("id", plan.getId());
		map.put("name", "'" + escapeSql(plan.getName()) + "'");
		map.put("description", "'" + escapeSql(plan.getDescription()) + "'");
		map.put("state", "'" + plan.getState().toString() + "'");
		map.put("systype", plan.getSystype());
		map.put("editable", plan.isEditable() ? 1 : 0);
		map.put("modifydate", DateUtil.convertDate(plan.getModifyDate()));
		map.put("modifyuser", plan.getModifyUser().getId());
		map.put("delflag", plan.getDelflag());
		return map;
	}
	
	// Map converter for task struct
	private Map taskToFieldMap(Task task)
	{
		// Same literal rules as planToFieldMap, with classname also quoted and escaped.
		Map map = new LinkedHashMap();
		map.put("id", task.getId());
		map.put("name", "'" + escapeSql(task.getName()) + "'");
		map.put("description", "'" + escapeSql(task.getDescription()) + "'");
		map.put("classname", "'" + escapeSql(task.getClassName()) + "'");
		map.put("state", "'" + task.getState().toString() + "'");
		map.put("systype", task.getSystype());
		map.put("editable", task.isEditable() ? 1 : 0);
		map.put("modifydate", DateUtil.convertDate(task.getModifyDate()));
		map.put("modifyuser", task.getModifyUser().getId());
		map.put("delflag", task.getDelflag());
		return map;
	}
	
	// converter for result set
	private Plan parseHashtableForPlan(Hashtable ht) throws ParseException
	{
		// A null or empty row gives null. Columns are looked up by upper-case name, so the row
		// Hashtable must use upper-case keys. A missing description falls back to an empty string,
		// and editable is true only for the value 1.
		if (ht == null || ht.size() == 0)
			return null;
		Plan plan = new Plan();
		plan.setId(MapUtils.getInteger(ht, "id".toUpperCase()));
		plan.setName(MapUtils.getString(ht, "name".toUpperCase()));
		plan.setDescription(MapUtils.getString(ht, "description".toUpperCase(), ""));
		plan.setState(PlanState.valueOf(MapUtils.getString(ht, "state".toUpperCase())));
		plan.setSystype(MapUtils.getInteger(ht, "systype".toUpperCase()));
		plan.setEditable(MapUtils.getInteger(ht, "editable".toUpperCase()) == 1);
		plan.setModifyDate(DateUtil.convertStringToDate(MapUtils.getString(ht, "modifydate".toUpperCase())));
		plan.setModifyUser(new SimpleNameAble(MapUtils.getInteger(ht, "modifyuser".toUpperCase(), 0), MapUtils.getString(ht, "modifyuserName".toUpperCase(), "")));
		plan.setDelflag(MapUtils.getInteger(ht, "delflag".toUpperCase()));
		return plan;
	}
	
	// converter for result set
	private Task parseHashtableForTask(Hashtable ht) throws ParseException
	{
		if (ht == null || ht.size() == 0)
			return null;
		Task task = new Task();
		task.setId(MapUtils.getInteger(ht, "id".toUpperCase()));
		task.setName(MapUtils.getString(ht, "name".toUpperCase()));
		task.setDescription(MapUtils.getString(ht, "description".toUpperCase(), ""));
		task.setClassName(MapUtils.getString(ht, "classname".toUpperCase(), ""));
		task.setState(TaskState.valueOf(MapUtils.getString(ht, "state".toUpperCase())));
		// sequence is present only when the row came from the plan-task join; other queries leave
		// it at 0.
		task.setSequence(MapUtils.getInteger(ht, "sequence".toUpperCase(), 0));
		task.setSystype(MapUtils.getInteger(ht, "systype".toUpperCase()));
		task.setEditable(MapUtils.getInteger(ht, "editable".toUpperCase()) == 1);
		task.setModifyDate(DateUtil.convertStringToDate(MapUtils.getString(ht, "modifydate".toUpperCase())));
		task.setModifyUser(new SimpleNameAble(MapUtils.getInteger(ht, "modifyuser".toUpperCase(), 0), MapUtils.getString(ht, "modifyuserName".toUpperCase(), "")));
		task.setDelflag(MapUtils.getInteger(ht, "delflag".toUpperCase()));
		return task;
	}
	
	// Map converter for trigger config
	private Map triggerCfgToFieldMap(TriggerCfg trigger)
	{
		Map map = new LinkedHashMap();
		// The config row is keyed by the plan id, so each plan has at most one trigger config.
		map.put("id", trigger.getPlan().getId());
		map.put("triggertype", trigger.getTriggerType());
		return map;
	}
	
	// converter for result set
	private TriggerCfg parseTriggerCfg(Hashtable ht, Plan plan) throws Exception
	{
		if (ht == null || ht.size() == 0)
			return null;
		// The rule is not read here; readTriggerCfg attaches it afterwards when this returns
		// non-null.
		TriggerCfg triggerCfg = new TriggerCfg();
		triggerCfg.setPlan(plan);
		triggerCfg.setTriggerType(MapUtils.getInteger(ht, "triggertype".toUpperCase()));
		return triggerCfg;
	}
	
	// Map converter for trigger class
	private Map onceTriggerToFieldMap(OnceTrigger trigger)
	{
		// isrepeat is stored as 1 or 0. If reading the jdbc.dbtype parameter throws, the exception
		// is swallowed and no interval entry is put, so the row is written without that column.
		Map map = new LinkedHashMap();
		map.put("id", trigger.getTriggerCfg().getPlan().getId());
		map.put("starttime", DateUtil.convertDate(trigger.getStartTime()));
		map.put("endtime", DateUtil.convertDate(trigger.getEndTime()));
		map.put("isrepeat", trigger.isRepeat() ? 1 : 0);
		// interval is keyword for mysql
		try {
			// Backticks quote the column name only when the database type is mysql; any other type
			// gets the bare name.
			if ("mysql".equalsIgnoreCase(Environment.getInstance().getParameter("jdbc.dbtype").getValue()))
				map.put("`interval`", trigger.getInterval());
			else
				map.put("interval", trigger.getInterval());
		} catch(Exception e) {}
		return map;
	}
	
	// converter for result set
	private OnceTrigger parseOnceTrigger(Hashtable ht) throws ParseException
	{
		if (ht == null || ht.size() == 0)
			return null;
		OnceTrigger trigger = new OnceTrigger();
		trigger.setStartTime(DateUtil.convertStringToDate(MapUtils.getString(ht, "starttime".toUpperCase())));
		trigger.setEndTime(DateUtil.convertStringToDate(MapUtils.getString(ht, "endtime".toUpperCase())));
		trigger.setRepeat(MapUtils.getInteger(ht, "isrepeat".toUpperCase()) == 1);
		// The value is read back under the plain INTERVAL key whatever quoting was used on write.
		trigger.setInterval(MapUtils.getLong(ht, "interval".toUpperCase()));
		return trigger;
	}
	
	// Map converter for trigger class
	private Map weekTriggerToFieldMap(WeekTrigger trigger)
	{
		Map map = new LinkedHashMap();
		map.put("id", trigger.getTriggerCfg().getPlan().getId());
		map.put("starttime", DateUtil.convertDate(trigger.getStartTime()));
		map.put("endtime", DateUtil.convertDate(trigger.getEndTime()));
		// The joined day list is wrapped in commas, so days joined as 1,3,5 are stored as
		// ',1,3,5,', the form splitString strips on read.
		map.put("daysofweek", "'," + escapeSql(CommonUtils.StringUtil.concatSequence(trigger.getFireWeekDays(), ",")) + ",'");
		return map;
	}
	
	// converter for result set
	private WeekTrigger parseWeekTrigger(Hashtable ht) throws ParseException
	{
		if (ht == null || ht.size() == 0)
			return null;
		WeekTrigger trigger = new WeekTrigger();
		trigger.setStartTime(DateUtil.convertStringToDate(MapUtils.getString(ht, "starttime".toUpperCase())));
		trigger.setEndTime(DateUtil.convertStringToDate(MapUtils.getString(ht, "endtime".toUpperCase())));
		trigger.setFireWeekDays(splitString(MapUtils.getString(ht, "daysofweek".toUpperCase())));
		return trigger;
	}
	
	// Map converter for trigger class
	private Map monthTriggerToFieldMap(MonthTrigger trigger)
	{
		Map map = new LinkedHashMap();
		map.put("id", trigger.getTriggerCfg().getPlan().getId());
		map.put("starttime", DateUtil.convertDate(trigger.getStartTime()));
		map.put("endtime", DateUtil.convertDate(trigger.getEndTime()));
		// months and daysofmonth use the same comma-wrapped form as the week days.
		map.put("months", "'," + escapeSql(CommonUtils.StringUtil.concatSequence(trigger.getMonth(), ",")) + ",'");
		map.put("daytype", trigger.getDayType());
		map.put("daysofmonth", "'," + escapeSql(CommonUtils.StringUtil.concatSequence(trigger.getDaysOfMonth(), ",")) + ",'");
		map.put("dayofweek", trigger.getDayOfWeek());
		// The week index is kept as quoted text and read back with an empty-string default.
		map.put("weekindexofmonth", "'" + escapeSql(trigger.getWeekIndexOfMonth()) + "'");
		return map;
	}
	
	// converter for result set
	private MonthTrigger parseMonthTrigger(Hashtable ht) throws ParseException
	{
		if (ht == null || ht.size() == 0)
			return null;
		MonthTrigger trigger = new MonthTrigger();
		trigger.setStartTime(DateUtil.convertStringToDate(MapUtils.getString(ht, "starttime".toUpperCase())));
		trigger.setEndTime(DateUtil.convertStringToDate(MapUtils.getString(ht, "endtime".toUpperCase())));
		trigger.setMonth(splitString(MapUtils.getString(ht, "months".toUpperCase())));
		trigger.setDayType(MapUtils.getInteger(ht, "daytype".toUpperCase()));
		trigger.setDaysOfMonth(splitString(MapUtils.getString(ht, "daysofmonth".toUpperCase())));
		trigger.setDayOfWeek(MapUtils.getInteger(ht, "dayofweek".toUpperCase()));
		trigger.setWeekIndexOfMonth(MapUtils.getString(ht, "weekindexofmonth".toUpperCase(), ""));
		return trigger;
	}
	
	// Map converter for trigger class
	private Map cronTriggerToFieldMap(CronTrigger trigger)
	{
		Map map = new LinkedHashMap();
		map.put("id", trigger.getTriggerCfg().getPlan().getId());
		map.put("starttime", DateUtil.convertDate(trigger.getStartTime()));
		map.put("endtime", DateUtil.convertDate(trigger.getEndTime()));
		map.put("cronexpression", "'" + escapeSql(trigger.getCronExpression()) + "'");
		return map;
	}
	
	// converter for result set
	private CronTrigger parseCronTrigger(Hashtable ht) throws ParseException
	{
		if (ht == null || ht.size() == 0)
			return null;
		CronTrigger trigger = new CronTrigger();
		trigger.setStartTime(DateUtil.convertStringToDate(MapUtils.getString(ht, "starttime".toUpperCase())));
		trigger.setEndTime(DateUtil.convertStringToDate(MapUtils.getString(ht, "endtime".toUpperCase())));
		trigger.setCronExpression(MapUtils.getString(ht, "cronexpression".toUpperCase()));
		return trigger;
	}
	
	private Integer parseInt(String str)
	{
		try
		{
			return new Integer(str);
		}
		catch (NumberFormatException nfe)
		{
			return null;
		}
	}
	
	// split the string that seperate by seperator, ignore leading and tailing seperator
	private String[] splitString(String str)
	{
		// Expects text starting and ending with a comma, as the converters write it. Appending
		// "temp" stops String.split from dropping the trailing empty field: ",1,3,5," becomes
		// ",1,3,5,temp", which splits into ["", "1", "3", "5", "temp"]; the copy skips the first
		// and last entries and leaves ["1", "3", "5"].
		String[] resultArray = (str + "temp").split(",");
		String[] array = new String[resultArray.length-2];
		System.arraycopy(resultArray, 1, array, 0, resultArray.length-2);
		return array;
	}
}
