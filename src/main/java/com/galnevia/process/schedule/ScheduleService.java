/*
 * Exposes plan and task scheduling as named actions: list, read, save and delete plans and tasks,
 * publish or unpublish a plan, run a plan from a recorded event, and browse the run history as a
 * tree. Each action method takes a parameter map and the request, builds a new ScheduleDao or
 * ScheduleRunTimeDao on the inherited dbm, and returns a HashMap, which is empty for writes. Saves
 * and deletes first go through isTaskEditAble or isPlanEditAble, which reject the change by
 * throwing RuntimeException before anything is written. Publishing goes through ScheduleMgr, and
 * executePlan hands the plan id to a new PlanExecuter.
 */
package com.galnevia.process.schedule;

import com.galnevia.business.service.DispatchService;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.schedule.beans.PlanExecuter;
import com.galnevia.process.schedule.beans.PlanState;
import com.galnevia.process.schedule.beans.TaskState;
import com.galnevia.process.schedule.dao.ScheduleDao;
import com.galnevia.process.schedule.dao.ScheduleRunTimeDao;
import com.galnevia.process.schedule.vo.Plan;
import com.galnevia.process.schedule.vo.PlanEvent;
import com.galnevia.process.schedule.vo.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class ScheduleService extends DispatchService {

	public ScheduleService()
	{
		// Each registered name matches a public method below with the signature (Map,
		// CommandRequest).
		addAction("blank", 0); //空操作
		addAction("getPlanList", 1);
		addAction("getPlan", 1);
		addAction("getTaskList", 1);
		addAction("getTask", 1);
		addAction("saveTask", 2);
		addAction("delTask", 2);
		addAction("savePlan", 2);
		addAction("delPlan", 2);
		addAction("getTaskListForPlan", 1);
		addAction("publishPlan", 2);
		addAction("unPublishPlan", 2);
		addAction("executePlan", 2);
		addAction("listPlanEvent", 1);
	}
	
	public HashMap blank(Map pm, CommandRequest req) throws Exception
	{
		return new HashMap<String, Object>();
	}
	
	public HashMap getPlanList(Map pm, CommandRequest req) throws Exception
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		String searchText = MapUtils.getString(pm, "searchText", "");
		// Only the value "search" limits the list to PUBLISH plans; any other value, including the
		// default empty string, passes null as the state array.
		String fromType = MapUtils.getString(pm, "fromType", "");	//为search时只查询已发布的定时计划
		map.put("list", new ScheduleDao(dbm).listPlan(false, searchText, "search".equals(fromType)? new PlanState[]{PlanState.PUBLISH}: null));
		return map;
	}
	
	public HashMap getPlan(Map pm, CommandRequest req) throws Exception
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The cast unboxes pm.get("id"), so a missing id throws NullPointerException and a
		// non-Integer value throws ClassCastException.
		int planId = (Integer)pm.get("id");
		map.put("plan", new ScheduleDao(dbm).readPlan(planId, true));
		return map;
	}
	
	public HashMap getTaskList(Map pm, CommandRequest req) throws Exception
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Unlike getPlanList, a missing searchText reaches listTask as null rather than as an
		// empty string.
		String searchText = (String)pm.get("searchText");
		map.put("list", new ScheduleDao(dbm).listTask(searchText, null));
		return map;
	}
	
	public HashMap getTask(Map pm, CommandRequest req) throws Exception
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		int taskId = (Integer)pm.get("id");
		map.put("task", new ScheduleDao(dbm).readTask(taskId));
		return map;
	}
	
	public HashMap saveTask(Map pm, CommandRequest req) throws Exception
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		Task task = (Task)pm.get("task");
		ScheduleDao dao = new ScheduleDao(dbm);
		// The check runs before the save, so a task that is not editable or not FREE throws and
		// nothing is written.
		isTaskEditAble(task.getId(), dao, true);
		// The user id string is parsed here, so a non-numeric id throws NumberFormatException
		// before the save.
		dao.saveTask(task, Integer.parseInt(req.getUserInfo().getUserID()), null);
		
		return map;
	}
	
	public HashMap delTask(Map pm, CommandRequest req) throws Exception
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		int taskId = (Integer)pm.get("id");
		ScheduleDao dao = new ScheduleDao(dbm);
		isTaskEditAble(taskId, dao, true);
		dao.deleteTask(taskId, null);
		
		return map;
	}
	
	/**
	 * 判断定时任务是否可编辑
	 * @param taskId 定时任务主键
	 * @param dao 访问数据库的Dao
	 * @param checkState 是否检查定时任务状态，只允许未关联状态下编辑
	 * @throws Exception
	 */
	private void isTaskEditAble(Integer taskId, ScheduleDao dao, boolean checkState) throws Exception
	{
		// A null or non-positive id skips the check, and so does an id that reads back as null;
		// for example, id 0 never reaches readTask.
		if(taskId!=null && taskId.intValue()>0)
		{
			Task task = dao.readTask(taskId);
			// isEditable is tested first, so its message wins even when the state is also wrong;
			// with checkState false, an editable task passes in any state.
			if(task!=null && !task.isEditable())
			{
				throw new RuntimeException("该任务不可编辑");
			}
			else if(task!=null && task.getState()!=TaskState.FREE && checkState)
			{
				throw new RuntimeException(task.getState().getDescription() + "状态不可编辑");
			}
		}
	}
	
	/**
	 * 判断定时计划是否可编辑
	 * @param planId 定时计划主键
	 * @param dao 访问数据库的Dao
	 * @param checkState 是否检查定时计划状态，只允许未发布状态下编辑
	 * @throws Exception
	 */
	private void isPlanEditAble(Integer planId, ScheduleDao dao, boolean checkState) throws Exception
	{
		// Same rules as isTaskEditAble, except that the only state allowed is UNPUBLISH; the plan
		// is read with false as the second argument.
		if(planId!=null && planId.intValue()>0)
		{
			Plan plan = dao.readPlan(planId, false);
			if(plan!=null && !plan.isEditable())
			{
				throw new RuntimeException("该计划不可编辑");
			}
			else if(plan!=null && plan.getState()!=PlanState.UNPUBLISH && checkState)
			{
				throw new RuntimeException(plan.getState().getDescription() + "状态不可编辑");
			}
		}
	}
	
	public HashMap savePlan(Map pm, CommandRequest req) throws Exception
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		Plan plan = (Plan)pm.get("plan");
		ScheduleDao dao = new ScheduleDao(dbm);
		isPlanEditAble(plan.getId(), dao, true);
		dao.savePlan(plan, Integer.parseInt(req.getUserInfo().getUserID()), null);
		
		return map;
	}
	
	public HashMap delPlan(Map pm, CommandRequest req) throws Exception
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		int planId = (Integer)pm.get("id");
		ScheduleDao dao = new ScheduleDao(dbm);
		isPlanEditAble(planId, dao, true);
		dao.deletePlan(planId, null);
		
		return map;
	}
	
	public HashMap getTaskListForPlan(Map pm, CommandRequest req) throws Exception
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		int planId = (Integer)pm.get("id");
		map.put("list", new ScheduleDao(dbm).readTasksForPlan(planId));
		return map;
	}
	
	/**
	 * 定时计划发布
	 */
	public HashMap publishPlan(Map pm, CommandRequest req) throws Exception
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		int planId = (Integer)pm.get("id");
		Plan plan = new ScheduleDao(dbm).readPlan(planId, true);
		// Only an UNPUBLISH plan can be published; any other state throws, with the state's
		// description at the start of the message.
		if(plan.getState()==PlanState.UNPUBLISH)
		{
			new ScheduleMgr(dbm).publishPlan(plan, Integer.parseInt(req.getUserInfo().getUserID()));
		}
		else
		{
			throw new RuntimeException(plan.getState().getDescription() + "状态，不能发布");
		}
		return map;
	}
	
	/**
	 * 定时计划取消发布
	 */
	public HashMap unPublishPlan(Map pm, CommandRequest req) throws Exception
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		int planId = (Integer)pm.get("id");
		// No state check happens in this method; the id and user go straight to ScheduleMgr.
		new ScheduleMgr(dbm).unPublishPlan(planId, Integer.parseInt(req.getUserInfo().getUserID()));
		return map;
	}
	
	/**
	 * 执行定时计划：将定时计划事件标记为已执行，再直接执行该事件所属的定时计划
	 */
	public HashMap executePlan(Map pm, CommandRequest req) throws Exception
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		int eventId = (Integer)pm.get("planEventId");
		
		ScheduleRunTimeDao dao = new ScheduleRunTimeDao(dbm);
        PlanEvent pe = dao.getPlanEvent(eventId);
        // The event is marked EXECUTED and stored before the plan runs; PlanExecuter then opens
        // its own connection and records a separate EXECUTE event.
        pe.setResult(PlanEvent.Result.EXECUTED);
        dao.updatePlanEvent(pe, null);
        // The plan id is reached through the event's plan instance.
        int planId = pe.getPlanIns().getPlan().getId();
        new PlanExecuter().execute(planId);
        
		return map;
	}
	
	/**
	 * 查询定时计划事件
	 */
	public HashMap listPlanEvent(Map pm, CommandRequest req) throws Exception
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		String node = (String)pm.get("node");			//树节点的ID
		int planId = (Integer)pm.get("planId");		//定时计划主键
		Date beginTime = (Date)pm.get("startTime");	//开始时间
		Date endTime = (Date)pm.get("endTime");		//结束时间
		// Unboxing throws NullPointerException if getCount is missing; node is a tree id such as
		// "root", "planIns_12" or "planEvent_7".
		boolean isCount = (Boolean)pm.get("getCount");		//是否查询数量:子节点
		String listContent = null;						//返回值内容
		int planEventCnt = 0;
		
		ScheduleRunTimeDao dao = new ScheduleRunTimeDao(dbm);
		List list = null;
		
		// With "root" and count mode on, neither later branch matches, so the result has a null
		// list, a null listContent and a count of 0.
		if("root".equals(node) && !isCount)	
		{
			listContent = "root";
			//查询定时计划实例列表
			if(planId > 0)
			{
				//指定了定时计划的情况下
				list = new ArrayList();
				list.add(dao.readPlanInstance(planId));
			}
			else
			{
				list = dao.listPlanInstance(null, beginTime, endTime);
			}
		}
		else if(node.contains("planIns_"))
		{
			listContent = "PlanEvent";
			int insId = Integer.parseInt(node.replace("planIns_", ""));			
			if(isCount)
			{
				// In count mode only count is filled and the list stays null.
				planEventCnt = dao.planEventCount(insId, beginTime, endTime);
			}
			else
			{
				//查询定时计划事件列表
				list = dao.listPlanEvent(insId, beginTime, endTime);
			}
		}
		else if(node.contains("planEvent_") && !isCount)
		{
			listContent = "TaskInstance";
			int planEventId = Integer.parseInt(node.replace("planEvent_", ""));
			//查询任务执行实例列表
			list = dao.listTaskInstance(planEventId);
		}
		
		// listContent tells the caller which kind of row the list holds, and it is null when no
		// branch matched.
		map.put("listContent", listContent);
		map.put("list", list);
		map.put("count", planEventCnt);
		
		return map;
	}
}
