/*
 * Registers stored plans with a Quartz scheduler and records each scheduling action as a plan
 * event against the plan's runtime instance. init must run first: it fetches the scheduler into
 * the static field every other method reads, marks running events as errors, then republishes each
 * published plan. publishPlan, unPublishPlan and stopPlan each open a PlanEvent with a start time,
 * call schedulePlan or unSchedulePlan, then set the end time, result and remark and store the
 * event. The static name helpers tie a plan id to its job and trigger names.
 */
package com.galnevia.process.schedule;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.ServiceManagerHelper;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.schedule.beans.PlanState;
import com.galnevia.process.schedule.beans.TaskInvokeJob;
import com.galnevia.process.schedule.beans.VPSchedulerListener;
import com.galnevia.process.schedule.dao.ScheduleDao;
import com.galnevia.process.schedule.dao.ScheduleRunTimeDao;
import com.galnevia.process.schedule.exception.SchedulePlanException;
import com.galnevia.process.schedule.vo.Plan;
import com.galnevia.process.schedule.vo.PlanEvent;
import com.galnevia.process.schedule.vo.PlanInstance;
import com.galnevia.process.workitem.vo.SimpleNameAble;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.Trigger;

/**
 * 定时器管理类
 * 
 */
public class ScheduleMgr {
  private static ILogger vlog = LoggerManager.getInstance().create(ScheduleMgr.class.getName());

  public static final String GROUPNAME = "SCHEDULEGROUP_DEFAULT";// 触发器所属组

  public static final String TRIGGERNAMEPREFIX = "TRIGGER_";// 触发器前缀

  public static final String JOBNAMEPREFIX = "JOB_";// JOB前缀

  /**
   * Static, so one scheduler is shared by all instances; it stays null until init assigns it, and
   * every scheduling method depends on it.
   */
  private static Scheduler scheduler = null;

  /**
   * Per-instance database manager handed to each DAO and used to run the queued SQL batches.
   */
  private DBManager dbm = null;

  public ScheduleMgr(DBManager dbm) {
    this.dbm = dbm;
  }

  /**
   * 获取调度器
   * 
   * @return
   */
  public Scheduler getScheduler() {
    return scheduler;
  }

  /**
   * 定时器管理器初始化：获取调度器并注册监听器，将运行中的计划事件标记为执行异常，
   * 然后重新发布所有已发布的计划
   * 
   * @throws Exception
   */
  @SuppressWarnings("unchecked")
  public void init() throws Exception {
    try {
      // The scheduler is the application context bean named "scheduler"; the listener is added
      // before any plan is republished.
      scheduler = (Scheduler) ServiceManagerHelper.getInstance().getApplicationContext().getBean("scheduler");
      this.getScheduler().addSchedulerListener(new VPSchedulerListener());
      // 标记运行中的计划事件为执行异常
      ScheduleRunTimeDao rtd = new ScheduleRunTimeDao(dbm);
      // Done before any plan is republished, so only events that were running before this init are
      // marked.
      rtd.setRunnintEventError();

      ScheduleDao dao = new ScheduleDao(dbm);
      List plans = dao.listPlan(false, null, new PlanState[] { PlanState.PUBLISH });
      if (plans != null && plans.size() > 0) {
        for (Iterator it = plans.iterator(); it.hasNext();) {
          Plan plan = (Plan) it.next();
          // Each listed plan is reread by id with the flag true; an exception other than
          // SchedulePlanException from any plan stops the loop and fails init, leaving later plans
          // unscheduled.
          plan = dao.readPlan(plan.getId(), true);
          this.initPublishedPlan(plan);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      vlog.error("初始化定时器失败：" + e.getMessage());
      throw e;
    }
  }

  /**
   * 初始化已发布计划
   * 
   * @param plan
   * @throws Exception
   */
  private void initPublishedPlan(Plan plan) throws Exception {
    // 未发布计划直接返回
    if (plan.getState() != PlanState.PUBLISH) {
      return;
    }
    ArrayList sqltmp = new ArrayList();
    ScheduleRunTimeDao dao = new ScheduleRunTimeDao(dbm);
    // 初始化计划实例 到运行表
    PlanInstance pi = dao.readPlanInstance(plan.getId());
    if (pi == null) {
      pi = new PlanInstance();
      pi.setPlan(plan);
      pi.setState(PlanInstance.State.UNPUBLISH);
      pi.setCreateTime(new Date());
      dao.addPlanInstance(pi, sqltmp);
    } else {
      // An existing instance is reset to STOPED and a missing one is created as UNPUBLISH; neither
      // write runs until a batch executes below, so the instance and its event are stored
      // together.
      pi.setState(PlanInstance.State.STOPED);
      dao.updatePlanInstance(pi, sqltmp);
    }
    // 添加事件REPUBLISH
    PlanEvent event = new PlanEvent();
    event.setType(PlanEvent.Type.REPUBLISH);
    event.setStartTime(new Date());
    event.setPlanIns(pi);
    try {
      // 重发布计划
      schedulePlan(plan);
    } catch (SchedulePlanException spe) {
      // A SchedulePlanException, such as a plan with no tasks or an expired trigger, is stored as
      // an ERROR event and swallowed, so init moves on to the next plan.
      event.setEndTime(new Date());
      event.setResult(PlanEvent.Result.ERROR);
      event.setRemark("服务器启动，初始化定时器。计划初始化失败，原因：" + spe.getMessage());
      dao.addPlanEvent(event, sqltmp);
      dbm.executeBatch(sqltmp);
      return;
    } catch (Exception e) {
      e.printStackTrace();
      vlog.error("服务器启动，初始化定时器。计划初始化失败，原因：" + e.getMessage());
      event.setEndTime(new Date());
      event.setResult(PlanEvent.Result.ERROR);
      event.setRemark("服务器启动，初始化定时器。计划初始化失败，原因：" + e.getMessage());
      dao.addPlanEvent(event, sqltmp);
      // The batch runs before rethrowing, so the instance and the error event are stored.
      dbm.executeBatch(sqltmp);
      throw e;
    }
    event.setEndTime(new Date());
    event.setResult(PlanEvent.Result.SUCCESS);
    event.setRemark("服务器启动，初始化定时器");
    dao.addPlanEvent(event, sqltmp);
    dbm.executeBatch(sqltmp);
  }

  /**
   * 发布计划
   * 
   * @param plan
   * @param operatorId
   * @throws Exception
   */
  public void publishPlan(Plan plan, int operatorId) throws Exception {
    ArrayList sqltmp = new ArrayList();
    ScheduleRunTimeDao dao = new ScheduleRunTimeDao(dbm);
    // 初始化计划实例 到运行表
    PlanInstance pi = dao.readPlanInstance(plan.getId());
    // Unlike initPublishedPlan, an existing instance is left unchanged here; only a missing one is
    // queued for insert.
    if (pi == null) {
      pi = new PlanInstance();
      pi.setPlan(plan);
      pi.setCreateTime(new Date());
      pi.setState(PlanInstance.State.UNPUBLISH);
      dao.addPlanInstance(pi, sqltmp);
    }
    // 添加事件PUBLISH
    PlanEvent event = new PlanEvent();
    event.setType(PlanEvent.Type.PUBLISH);
    event.setStartTime(new Date());
    event.setPlanIns(pi);
    event.setOperator(new SimpleNameAble(operatorId, null));
    try {
      schedulePlan(plan);
    } catch (Exception e) {
      e.printStackTrace();
      vlog.error("定时计划发布失败，原因：" + e.getMessage());
      event.setEndTime(new Date());
      event.setResult(PlanEvent.Result.ERROR);
      event.setRemark("失败原因：" + e.getMessage());
      // The error event is stored before rethrowing; a new instance is not, so a plan that
      // failed to publish gets no instance for its finished trigger to mark.
      dao.addPlanEvent(event, null);
      throw e;
    }
    event.setEndTime(new Date());
    event.setResult(PlanEvent.Result.SUCCESS);
    dao.addPlanEvent(event, sqltmp);
    dbm.executeBatch(sqltmp);
  }

  /**
   * 将计时计划拿去给调度器调度
   * 
   * @param plan
   * @throws Exception
   */
  @SuppressWarnings("deprecation")
  private void schedulePlan(Plan plan) throws SchedulePlanException, Exception {
    // A plan without tasks is rejected with code 100 before any Quartz object is built.
    if (plan.getTasks() == null || plan.getTasks().size() == 0) {
      throw new SchedulePlanException(100, "没有可执行的任务");
    }

    JobDetail job = genVPJob(plan.getId());
    Trigger trigger = plan.getTriggerCfg().genQuartzTrigger();
    JobDataMap map = new JobDataMap();
    // The same map goes to the job and the trigger, so both carry planId; syncCompleteTriggerState
    // reads it back from the trigger.
    map.put("planId", plan.getId());
    job.setJobDataMap(map);
    trigger.setJobDataMap(map);
    // 判断触发器是否有效
    Date fDate = trigger.computeFirstFireTime(null);
    Date endDate = plan.getTriggerCfg().getRule().getEndTime();
    // computeFirstFireTime(null) gives the first fire time with no calendar. The plan is rejected
    // with code 200 if it never fires, or if an end time exists and either the first fire or the
    // current time is past it. Example: with an end time of yesterday and a first fire tomorrow,
    // both checks reject.
    if (fDate == null || (endDate != null && (fDate.after(endDate) || (new Date()).after(endDate)))) {
      throw new SchedulePlanException(200, "触发器无效，根据您的配置该计划不会被触发。");
    }
    scheduler.scheduleJob(job, trigger);

    // 判断trigger是否已进入完成状态
    Thread.sleep(100);
    // After a 100 ms pause, a trigger that Quartz already reports as COMPLETE is unscheduled and
    // reported as expired with code 200, so publishing fails.
    if (this.getScheduler().getTriggerState(trigger.getName(), trigger.getGroup()) == Trigger.STATE_COMPLETE) {
      scheduler.unscheduleJob(trigger.getName(), trigger.getGroup());
      throw new SchedulePlanException(200, "触发器已过期。");
    }

  }

  /**
   * 从调度器中删除任务
   * 
   * @param planId
   * @throws Exception
   */
  private void unSchedulePlan(int planId) throws Exception {
    // The trigger is looked up by the names genTriggerName and genGroupName build from the id; if
    // none is registered, nothing is removed and no error is raised, so callers still store a
    // SUCCESS event.
    Trigger trigger = this.getScheduler().getTrigger(genTriggerName(planId), genGroupName(planId));
    if (trigger != null) {
      this.getScheduler().unscheduleJob(trigger.getName(), trigger.getGroup());
    }

  }

  /**
   * 取消当前计划
   * 
   * @param plamId
   * @throws Exception
   */
  @SuppressWarnings("deprecation")
  public void unPublishPlan(int plamId, int operatorId) throws Exception {
    // 从调度器删除计划
    ScheduleRunTimeDao dao = new ScheduleRunTimeDao(dbm);
    // The instance may be null if the plan was never published; it is attached to the event as
    // read.
    PlanInstance pi = dao.readPlanInstance(plamId);

    PlanEvent event = new PlanEvent();
    event.setPlanIns(pi);
    event.setType(PlanEvent.Type.UNPUBLISH);
    event.setStartTime(new Date());
    event.setOperator(new SimpleNameAble(operatorId, null));
    // 添加事件UNPUBLISH
    try {
      // 取消发布
      this.unSchedulePlan(plamId);
    } catch (Exception e) {
      e.printStackTrace();
      vlog.error("取消发布计划失败，原因：" + e.getMessage());
      event.setEndTime(new Date());
      event.setResult(PlanEvent.Result.ERROR);
      event.setRemark("取消发布计划失败，原因：" + e.getMessage());
      // Events here are passed to addPlanEvent with null instead of a batch list, and no
      // executeBatch follows.
      dao.addPlanEvent(event, null);
      throw e;
    }
    event.setEndTime(new Date());
    event.setResult(PlanEvent.Result.SUCCESS);
    dao.addPlanEvent(event, null);
  }

  /**
   * 停止计划
   * 
   * @param plamId
   * @param remark
   * @throws Exception
   */
  void stopPlan(int plamId, String remark) throws Exception {
    // 从调度器删除计划
    ScheduleRunTimeDao dao = new ScheduleRunTimeDao(dbm);
    // Works like unPublishPlan, but stores a STOP event with no operator and puts the caller's
    // remark before error messages, treating a null remark as empty.
    PlanInstance pi = dao.readPlanInstance(plamId);

    PlanEvent event = new PlanEvent();
    event.setPlanIns(pi);
    event.setType(PlanEvent.Type.STOP);
    event.setStartTime(new Date());
    // 添加事件STOP
    try {
      this.unSchedulePlan(plamId);
    } catch (Exception e) {
      e.printStackTrace();
      vlog.error((remark == null ? "" : remark) + "停止计划失败：" + e.getMessage());
      event.setEndTime(new Date());
      event.setResult(PlanEvent.Result.ERROR);
      event.setRemark((remark == null ? "" : remark) + "停止计划失败：" + e.getMessage());
      dao.addPlanEvent(event, null);
      throw e;
    }
    event.setEndTime(new Date());
    event.setResult(PlanEvent.Result.SUCCESS);
    if (remark != null || !"".equals(remark)) {
      event.setRemark(remark);
    }

    dao.addPlanEvent(event, null);
  }
  
  /**
   * 同步计划的过期状态
   * 由于是最后一次触发，所以trigger已经不存在
   * @param trigger
   */
  public void syncCompleteTriggerState(Trigger trigger) {
    int planId = 0;
    try {
      // schedulePlan put planId into the trigger's job data map. Any failure here, including a
      // missing key or a database error, is logged and not rethrown, so the caller is never
      // interrupted.
      planId = trigger.getJobDataMap().getInt("planId");
      ScheduleRunTimeDao dao = new ScheduleRunTimeDao(dbm);
      PlanInstance pi = dao.readPlanInstance(planId);
  
      PlanEvent event = new PlanEvent();
      event.setPlanIns(pi);
      event.setType(PlanEvent.Type.COMPLATE);
      event.setStartTime(new Date());
      event.setEndTime(new Date());
      event.setResult(PlanEvent.Result.SUCCESS);
      event.setRemark("计划已过期，或不会再被触发。");
  
      dao.addPlanEvent(event, null);
    } catch (Exception e) {
      e.printStackTrace();
      vlog.error("定时计划触发器监听器出现异常，syncCompleteTriggerState：" + e.getMessage());
    }
  }

  private JobDetail genVPJob(int planId) {
    // The job name is JOB_ plus the plan id, so plan 42 gives JOB_42, placed in the shared group.
    return new JobDetail(genVPJobName(planId), genGroupName(planId), TaskInvokeJob.class);
  }

  public static String genTriggerName(int planId) {
    return TRIGGERNAMEPREFIX + planId;
  }

  public static String genVPJobName(int planId) {
    return JOBNAMEPREFIX + planId;
  }

  public static String genGroupName(int planId) {
    // The plan id is ignored, so every job and trigger goes into SCHEDULEGROUP_DEFAULT and only
    // the names tell plans apart.
    return GROUPNAME;
  }

  public static Integer parseTriggerName(String triggerName) {
    Integer id = null;
    try {
      // Reverses genTriggerName, so TRIGGER_42 gives 42. A name shorter than the prefix, a
      // non-numeric suffix or a null name throws an exception that is swallowed, and null is
      // returned.
      id = Integer.parseInt(triggerName.substring(TRIGGERNAMEPREFIX.length()));
    } catch (Exception e) {
    }
    return id;
  }

}
