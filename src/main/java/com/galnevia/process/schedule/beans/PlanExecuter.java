/*
 * Runs a plan's tasks in order and records the outcome as a PlanEvent with one TaskInstance per
 * task invoked. fire and execute follow the same steps: open a new DBManager connection, read the
 * plan and its instance, insert an EXECUTING event, call invokeTask for each task, then store the
 * end time and result. They differ in event type (FIRE or EXECUTE) and in which exceptions reach
 * the caller. dbm, dao and rDao are set at the start of each run and cleared by closeConnection,
 * so one instance must not run two plans at once. The static invokingTask map, shared by all
 * instances, stops one task id from running twice at the same time.
 */
package com.galnevia.process.schedule.beans;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.schedule.dao.ScheduleDao;
import com.galnevia.process.schedule.dao.ScheduleRunTimeDao;
import com.galnevia.process.schedule.exception.EmptyJobException;
import com.galnevia.process.schedule.exception.TaskProcessException;
import com.galnevia.process.schedule.vo.Plan;
import com.galnevia.process.schedule.vo.PlanEvent;
import com.galnevia.process.schedule.vo.PlanInstance;
import com.galnevia.process.schedule.vo.Task;
import com.galnevia.process.schedule.vo.TaskInstance;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 定时计划执行器：实际执行定时计划和计划里定义的各个定时任务的执行者
 */
public class PlanExecuter {
    
	private ILogger vlog = LoggerManager.getInstance().create(PlanExecuter.class.getName());
	/**
	 * Per-run state, replaced at each fire or execute and nulled again in closeConnection.
	 */
	private DBManager dbm = null;
	private ScheduleDao dao = null;
	private ScheduleRunTimeDao rDao = null;
	
	//存储所有正在执行的任务
	private static HashMap<Integer, ScheduleTask> invokingTask = new HashMap<Integer, ScheduleTask>();

	/**
	 * 某个定时计划的触发事件
	 * @param planId 产生触发的定时计划主键
	 * @throws EmptyJobException
	 */
	public void fire(int planId) throws EmptyJobException{
		// pe stays null until the event is built, and the outer catch uses that to decide whether
		// there is an event to mark as ERROR.
		PlanEvent pe = null;
		//记录当前触发器触发的事件实例，用于更新事件的状态信息
		
		try {
			//1.开启连接
			dbm = new DBManager();
			dbm.newConnection();
			dao = new ScheduleDao(dbm);
			rDao = new ScheduleRunTimeDao(dbm);
			
			//2.读取定时计划详细信息
			Plan plan = dao.readPlan(planId, true);
			
			//3.读取定时计划实例信息
			PlanInstance ins = rDao.readPlanInstance(plan);
			
			//4.新建并添加定时计划事件实例
			pe = new PlanEvent();
			pe.setPlanIns(ins);
			pe.setType(PlanEvent.Type.FIRE);
			pe.setStartTime(new Date());
			pe.setResult(PlanEvent.Result.EXECUTING);
			rDao.addPlanEvent(pe, null);
			
			try {
				//4.查询得到定时计划下所有的任务列表
				if(plan==null)
				{
					//空定时计划，跳出
					throw new EmptyJobException(200);
				}
				
				List tasks = plan.getTasks();
				if(tasks == null || tasks.size() == 0)
				{
					//空定时任务列表，跳出
					throw new EmptyJobException(100);
				}
				
				//5.执行各个定时任务
				Task task = null;
				TaskResponse tr = null;
				// The result starts as SUCCESS and any task with result 2 turns it into FAIL,
				// which later successes never undo; for example, results 1, 2, 1 end as FAIL.
				pe.setResult(PlanEvent.Result.SUCCESS);
				for(Iterator iter = tasks.iterator(); iter.hasNext(); )
				{
					task = (Task)iter.next();
					tr = invokeTask(pe, task);
					if(tr.getResult() == 2)
					{
						//任务失败
						pe.setResult(PlanEvent.Result.FAIL);
					}
					// Command 2 stops the loop, so the remaining tasks are never invoked and the
					// event keeps its SUCCESS or FAIL result.
					if(tr.getCommand() == 2)
					{
						//返回终止执行指令，跳出
						pe.setRemark("任务“"+task.getName()+"”返回指令：“终止任务序列”");
		                break;
					}
				}
			} catch (EmptyJobException ejex) {
				//空定时计划，退出事件为异常
				pe.setEndTime(new Date());
				pe.setResult(PlanEvent.Result.ERROR);
				pe.setRemark(ejex.getErrorMessage());
				//更新事件状态
				rDao.updatePlanEvent(pe, null);
				// Rethrown after the update, which skips step 6; the outer catch passes it on
				// without calling markEventError.
				throw ejex;
			} catch (TaskProcessException tpex) {
				//任务终止，定时计划终止执行
				pe.setEndTime(new Date());
				// After this handler, control goes on to step 6, which sets a new end time and
				// stores the event again.
				pe.setResult(PlanEvent.Result.ERROR);
				StringBuffer sb = new StringBuffer();
				if(tpex.getCommand() == TaskProcessException.COMMAND_INTERRUPT_QUEUE)
	        	{
	        		sb.append("返回指令：“终止任务序列”。 ");
	        	}
				if(tpex.getMessage()!=null)
	        	{
	        		sb.append(tpex.getMessage());
	        	}
				pe.setRemark(sb.toString());
				//更新事件状态
				rDao.updatePlanEvent(pe, null);
		     }
			
			//6.更新定时计划执行事件的状态
			pe.setEndTime(new Date());
			rDao.updatePlanEvent(pe, null);
			
		} catch (EmptyJobException ejex) {
			throw ejex;
		} catch (Exception ex) {
			ex.printStackTrace();
			vlog.error(ex);
			if(pe != null)
				markEventError(pe, ex);
		} finally {
			closeConnection();
		}
	}

	/**
	 * 直接执行定时计划
	 * @param planId 产生触发的定时计划主键
	 * @throws Exception
	 */
	public void execute(int planId) throws Exception{
		

		PlanEvent pe = null;
		//记录当前触发器触发的事件实例，用于更新事件的状态信息
		
		try {
			//1.开启连接
			dbm = new DBManager();
			dbm.newConnection();
			dao = new ScheduleDao(dbm);
			rDao = new ScheduleRunTimeDao(dbm);
			
			//2.读取定时计划详细信息
			Plan plan = dao.readPlan(planId, true);
			
			//3.读取定时计划实例信息
			PlanInstance ins = rDao.readPlanInstance(plan);
			
			//4.新建并添加定时计划事件实例
			pe = new PlanEvent();
			pe.setPlanIns(ins);
			// Same steps as fire, but the event type is EXECUTE and every exception reaches the
			// caller.
			pe.setType(PlanEvent.Type.EXECUTE);
			pe.setStartTime(new Date());
			pe.setResult(PlanEvent.Result.EXECUTING);
			rDao.addPlanEvent(pe, null);
			
			try {
				//4.查询得到定时计划下所有的任务列表
				if(plan==null)
				{
					//空定时计划，跳出
					throw new EmptyJobException(200);
				}
				
				List tasks = plan.getTasks();
				if(tasks == null || tasks.size() == 0)
				{
					//空定时任务列表，跳出
					throw new EmptyJobException(100);
				}
				
				//5.执行各个定时任务
				Task task = null;
				TaskResponse tr = null;
				pe.setResult(PlanEvent.Result.SUCCESS);
				for(Iterator iter = tasks.iterator(); iter.hasNext(); )
				{
					task = (Task)iter.next();
					tr = invokeTask(pe, task);
					if(tr.getResult() == 2)
					{
						//任务失败
						pe.setResult(PlanEvent.Result.FAIL);
					}
					if(tr.getCommand() == 2)
					{
						//返回终止执行指令，跳出
						pe.setRemark("任务“"+task.getName()+"”返回指令：“终止任务序列”");
		                break;
					}
				}
			} catch (EmptyJobException ejex) {
				//空定时计划，退出事件为异常
				pe.setEndTime(new Date());
				pe.setResult(PlanEvent.Result.ERROR);
				pe.setRemark(ejex.getErrorMessage());
				//更新事件状态
				rDao.updatePlanEvent(pe, null);
				throw ejex;
			} catch (TaskProcessException tpex) {
				//任务终止，定时计划终止执行
				pe.setEndTime(new Date());
				pe.setResult(PlanEvent.Result.ERROR);
				StringBuffer sb = new StringBuffer();
				if(tpex.getCommand() == TaskProcessException.COMMAND_INTERRUPT_QUEUE)
	        	{
	        		sb.append("返回指令：“终止任务序列”。 ");
	        	}
				if(tpex.getMessage()!=null)
	        	{
	        		sb.append(tpex.getMessage());
	        	}
				pe.setRemark(sb.toString());
				//更新事件状态
				rDao.updatePlanEvent(pe, null);
		     }
			
			//6.更新定时计划执行事件的状态
			pe.setEndTime(new Date());
			rDao.updatePlanEvent(pe, null);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			vlog.error(ex);
			// EmptyJobException is not marked again because its handler already stored the ERROR
			// event.
			if(pe != null && !(ex instanceof EmptyJobException))
				markEventError(pe, ex);
			throw ex;
		} finally {
			closeConnection();
		}
	}
	
	/**
	 * 执行某个任务
	 * @param task 要执行的任务
	 * @throws Exception
	 */
	public TaskResponse invokeTask(PlanEvent pe, Task task) throws Exception {
		TaskResponse tr = null;
		// Set to false only when another instance with the same id is running, so that the finally
		// block leaves that instance's entry in place.
		boolean toRemove = true;
		//1.新建定时任务实例，并记录定时任务实例的执行开始时间
		TaskInstance taskIns = new TaskInstance();
		taskIns.setCfg(task);
		taskIns.setExecution(pe);
		taskIns.setStartTime(new Date());
		taskIns.setResult(TaskInstance.Result.RUNNING);
		// The instance is stored as RUNNING before the task starts, so a crash still leaves a
		// record.
		rDao.addTaskIns(taskIns, null);
        
		//2.执行该任务业务逻辑
        try {
        	ScheduleTask rt;
        	// The check and the add happen under one lock, so two threads cannot both pass the
        	// check for the same id; the helper methods take the same lock again, which Java
        	// allows.
        	synchronized (invokingTask) {
        	if(getInvokingTask(task.getId()) != null){
        		//当前已经存在同id的任务在执行时，返回终止任务序列指令
        		toRemove = false;
        		throw new TaskProcessException(TaskProcessException.COMMAND_INTERRUPT_QUEUE, "存在运行中的实例，终止任务序列");
    		}
        	// Any failure to load or construct the class falls through to the general catch and is
        	// recorded on the task instance.
        	rt = (ScheduleTask)Class.forName(task.getClassName()).newInstance();
        	//实例添加到全局变量中
        	addInvokingTask(task.getId(), rt);
        	}
        	//执行任务业务逻辑
			tr = rt.process(dbm);
			if(tr == null)
			{
				//任务未返回结果，则认为正常
				tr = new TaskResponse(1, 1);
			}
		} catch (TaskProcessException tpex) {
			// A task that turned autocommit off and failed leaves its changes uncommitted; they
			// are rolled back so that closeConnection does not commit them.
			if(!dbm.conn.getAutoCommit())
				dbm.rollback();
			//构造返回执行结果
			taskIns.setEndTime(new Date());
			taskIns.setResult(TaskInstance.Result.ERROR);
			StringBuffer sb = new StringBuffer();
			if(tpex.getCommand() == TaskProcessException.COMMAND_INTERRUPT_QUEUE)
        	{
        		sb.append("返回指令：“终止任务序列”。 ");
        	}
			if(tpex.getMessage() != null)
        	{
        		sb.append(tpex.getMessage());
        	}
			taskIns.setRemark(sb.toString());
			rDao.updateTaskIns(taskIns, null);
			throw tpex;
		} catch (Exception ex) {
			// Other failures are rolled back in the same way, recorded with the exception message
			// and rethrown to fire or execute.
			ex.printStackTrace();
			if(!dbm.conn.getAutoCommit())
				dbm.rollback();
			//构造返回执行结果
			taskIns.setEndTime(new Date());
			taskIns.setResult(TaskInstance.Result.ERROR);
			taskIns.setRemark(ex.getMessage());
			rDao.updateTaskIns(taskIns, null);
			throw ex;
		} finally {
			//移除全局变量：同id的其他运行中实例不移除
			if(toRemove)
			{
				removeInvokingTask(task.getId());
			}
		}
		
		//3.根据任务业务逻辑实际执行情况构造返回实例
		taskIns.setEndTime(new Date());
		// Only result 1 counts as NORMAL; any other value, including 2, is recorded as FAIL.
		taskIns.setResult(
			tr.getResult() == 1 ? 
			TaskInstance.Result.NORMAL : TaskInstance.Result.FAIL);
		StringBuffer sb = new StringBuffer();
		if(tr.getCommand() == 2)
    	{
    		sb.append("返回指令：“终止任务序列”。 ");
    	}
		if(tr.getMessage() != null)
    	{
    		sb.append(tr.getMessage());
    	}
		taskIns.setRemark(sb.toString());
		rDao.updateTaskIns(taskIns, null);
		return tr;
	}
	
	private void markEventError(PlanEvent pe, Exception ex)
	{
		// Failures while marking the event are only logged, so the caller's own exception handling
		// carries on.
		try {
			pe.setEndTime(new Date());
			pe.setResult(PlanEvent.Result.ERROR);
			pe.setRemark(ex.getMessage());
			rDao.updatePlanEvent(pe, null);
		} catch (Exception e) {
			vlog.error(e);
		}
	}
	
	private void closeConnection()
	{
		if(dbm!=null && dbm.conn!=null)
		{
			try {
				// A connection left with autocommit off is switched back on before it is closed.
				if(!dbm.conn.getAutoCommit())
					dbm.setAutoCommit(true);
			} catch (SQLException sqle) {
				sqle.printStackTrace();
				vlog.error(sqle.getMessage());
			} finally {
				// Fields are cleared and the connection is closed even if the autocommit reset
				// fails.
				dao = null;
				rDao = null;
				dbm.closeConnection();
				dbm = null;
			}
		}
	}
	
	//添加某个执行任务实例
	public void addInvokingTask(int tid, ScheduleTask rt)
	{
		synchronized (invokingTask) {
			invokingTask.put(tid, rt);
		}
	}
	
	//移除某个执行任务实例
	public void removeInvokingTask(int tid)
	{
		synchronized (invokingTask) {
			invokingTask.remove(tid);
		}
	}
	
	//获取某个执行任务实例
	public ScheduleTask getInvokingTask(int tid)
	{
		synchronized (invokingTask) {
			return invokingTask.get(tid);
		}
	}
	
}
