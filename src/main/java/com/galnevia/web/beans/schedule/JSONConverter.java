/*
 * Turns schedule value objects into json-lib JSONObjects, either as flat records (plans, tasks) or
 * as nodes of one tree (plan instances, plan events, task instances, dates). Tree nodes follow one
 * scheme: an id made of a prefix plus an object id, a nodeType, a parentId equal to another node's
 * id, and a leaf flag. Plan instances hang under the "root" node from blankRootForTree. Events
 * hang under "planIns_" plus their plan's id, or under a given parent. Task instances hang under
 * "planEvent_" plus their execution's id.
 */
package com.galnevia.web.beans.schedule;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.process.schedule.vo.Plan;
import com.galnevia.process.schedule.vo.PlanEvent;
import com.galnevia.process.schedule.vo.PlanInstance;
import com.galnevia.process.schedule.vo.Task;
import com.galnevia.process.schedule.vo.TaskInstance;

import net.sf.json.JSONObject;

public class JSONConverter {

	/**
	 * Builds a flat record of a plan; an unset modify date becomes an empty string, otherwise it
	 * is formatted with DateUtil2.getDateSecondFormat.
	 */
	public JSONObject planToJSON(Plan plan){
		
		JSONObject oPlan = new JSONObject(plan == null);
		oPlan.element("id", plan.getId());
		oPlan.element("name", plan.getName());
		oPlan.element("description", plan.getDescription());
		//把一个物理对象转换成可视逻辑对象（State），方便前台调用，主要调用其name和description		
		oPlan.element("state", "{'name':'" + plan.getState().toString() + "','description':'" +
																plan.getState().getDescription() + "' }");
		oPlan.element("systype", plan.getSystype());
		oPlan.element("editable", plan.isEditable());
		oPlan.element("delflag", plan.getDelflag());
		oPlan.element("modifydate", plan.getModifyDate() == null ? "" : DateUtil2.getDateSecondFormat(plan.getModifyDate()));
		oPlan.element("modifyuser", plan.getModifyUser());
		return oPlan;
		
	}
	
	/**
	 * Same shape as planToJSON, plus the task's class name and sequence.
	 */
	public JSONObject taskToJSON(Task task){
		
		JSONObject oTask = new JSONObject(task == null);
		oTask.element("id", task.getId());
		oTask.element("name", task.getName());
		oTask.element("description", task.getDescription());
		oTask.element("classname", task.getClassName());
		oTask.element("sequence", task.getSequence());
		// The state is stored as a string, not a nested object, so the client must parse it: a
		// state whose toString is X and description Y yields "{'name':'X','description':'Y' }".
		oTask.element("state", "{'name':'" + task.getState().toString() + "','description':'" +
																task.getState().getDescription() + "' }");
		oTask.element("systype", task.getSystype());
		oTask.element("editable", task.isEditable());
		oTask.element("delflag", task.getDelflag());
		oTask.element("modifydate", task.getModifyDate() == null ? "" : DateUtil2.getDateSecondFormat(task.getModifyDate()));
		oTask.element("modifyuser", task.getModifyUser());
		return oTask;
		
	}
	
	/**
	 * A plan-instance node sits directly under "root" and is never a leaf; its start time is the
	 * instance's creation time and its result is the state description.
	 */
	public JSONObject formatPlanInsForTree(PlanInstance planIns){
		
		JSONObject oPlanIns = new JSONObject(planIns == null);
		// The id is built from the plan's id, giving the same string formatPlanEventForTree uses
		// as its default parent, so events attach here; plan id 7 gives "planIns_7".
		oPlanIns.element("id", "planIns_"+planIns.getPlan().getId());
		oPlanIns.element("nodeType", "PlanInstance");
		oPlanIns.element("name", planIns.getPlan().getName());
		oPlanIns.element("startTime", DateUtil.convertDateToString(planIns.getCreateTime()));
		oPlanIns.element("result", planIns.getState().getDescription());
		oPlanIns.element("parentId", "root");
		oPlanIns.element("leaf", false);
		
		return oPlanIns;
		
	}
	
	/**
	 * The event type supplies both name and eventType (its description) and eventTypeId (its
	 * toString); the result likewise gives result and resultId.
	 */
	public JSONObject formatPlanEventForTree(PlanEvent planEve, String parentId){
		
		JSONObject oPlanEve = new JSONObject(planEve == null);
		oPlanEve.element("id", "planEvent_"+planEve.getId());
		oPlanEve.element("nodeType", "PlanEvent");
		oPlanEve.element("name", planEve.getType().getDescription());
		//对逻辑对象的处理
		oPlanEve.element("eventType", planEve.getType().getDescription());
		oPlanEve.element("eventTypeId", planEve.getType().toString());
		
		oPlanEve.element("startTime", DateUtil.convertDateToString(planEve.getStartTime()));
		oPlanEve.element("endTime", DateUtil.convertDateToString(planEve.getEndTime()));
				
		oPlanEve.element("result", planEve.getResult().getDescription());
		//对逻辑对象的处理		
		oPlanEve.element("resultId", planEve.getResult().toString());
		oPlanEve.element("remark", planEve.getRemark());
				
		//指定了父节点时直接使用
		if(parentId != null) {
			oPlanEve.element("parentId", parentId);
		}else{	//未指定父节点时挂在所属计划实例下
			oPlanEve.element("parentId", "planIns_"+planEve.getPlanIns().getPlan().getId());
		}
		// Task events stay expandable so task-instance nodes can sit beneath them; all other
		// events are leaves.
		oPlanEve.element("leaf", !planEve.isTaskEvent());
		
		return oPlanEve;
		
	}
	
	/**
	 * Passing null makes the node hang under its own plan-instance node.
	 */
	public JSONObject formatPlanEventForTree(PlanEvent planEve){
		
		return formatPlanEventForTree(planEve, null);
			
	}
	
	/**
	 * A task-instance node is always a leaf and is named after its configuration; execution id 12
	 * gives parentId "planEvent_12".
	 */
	public JSONObject formatTaskInstanceForTree(TaskInstance taskIns){
		
		JSONObject oTaskIns = new JSONObject(taskIns == null);
		oTaskIns.element("id", "taskIns_"+taskIns.getId());
		oTaskIns.element("nodeType", "TaskInstance");
		oTaskIns.element("name", taskIns.getCfg().getName());
		
		oTaskIns.element("startTime", DateUtil.convertDateToString(taskIns.getStartTime()));
		oTaskIns.element("endTime", DateUtil.convertDateToString(taskIns.getEndTime()));
		
		oTaskIns.element("result", taskIns.getResult().getDescription());
		oTaskIns.element("remark", taskIns.getRemark());
				
		oTaskIns.element("parentId", "planEvent_"+taskIns.getExecution().getId());
		oTaskIns.element("leaf", true);
		
		return oTaskIns;
		
	}
	
	/**
	 * Supplies the "root" node that plan-instance nodes name as parent; the cast gives the null a
	 * type so the call resolves to a single element overload.
	 */
	public JSONObject blankRootForTree(){
		JSONObject root = new JSONObject();
		root.element("id", "root");
		root.element("parentId", (String)null);
		root.element("leaf", false);
		return root;
		
	}

	/**
	 * A grouping node under the given parent id; planInsId "planIns_7" and date D give id
	 * "Date_planIns_7_D", and the date string itself is the label.
	 */
	public JSONObject dateForTree(String date, String planInsId){
		JSONObject oDate = new JSONObject();
		oDate.element("id", "Date_"+planInsId+"_"+date);
		oDate.element("nodeType", "Time");
		oDate.element("name", date);
		oDate.element("parentId", planInsId);
		
		oDate.element("leaf", false);
		return oDate;
	}
}
