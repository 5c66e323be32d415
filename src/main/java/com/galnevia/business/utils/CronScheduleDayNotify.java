/*
 * Quartz job that adds scheduled reminder messages through SystemMsgManager. All reminders share
 * one database connection, opened at the start of each run and closed at the end. The reminder
 * kinds run in a fixed sequence, so the first one that throws skips the rest, and its failure is
 * rethrown as a JobExecutionException with only its message.
 */
package com.galnevia.business.utils;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * 定时通知类型的消息处理
 */
public class CronScheduleDayNotify extends QuartzJobBean
{

    private int timeout;
    private ILogger log = LoggerManager.getInstance().create("Schedule");

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    /**
     * 业务方法
     */
    protected void executeInternal(JobExecutionContext ctx)
            throws JobExecutionException
    {
        SystemMsgManager msgManager = new SystemMsgManager();
        DBManager dbm = new DBManager();
        try
        {
            // Must run before the msgManager calls below, since they all receive this dbm.
            dbm.newConnection();
            log.info("CronScheduleDayNotify:开始对定时提醒消息进行处理");
            //项目周报定时提醒
            msgManager.addWeekMonthNotify(21, "项目周报定时提醒", dbm);
            //项目月报定时提醒
            msgManager.addWeekMonthNotify(22, "项目月报定时提醒", dbm);
            //任务超期日期提醒
            msgManager.addTaskNotify(dbm);
            //工作阶段提醒
            msgManager.addPhaseMsg(dbm);
            //里程碑延期预警
            msgManager.addMilestoneDelayNotify(dbm);
            //里程碑超期提醒
            msgManager.addMilestoneEndNotify(dbm);
            //合同约定时间提醒
            msgManager.addContractMsg(dbm);
            //项目仪器借用归还提醒
            msgManager.addEquipMsg(dbm);

            log.info("CronScheduleDayNotify:定时提醒消息处理完成 ");
        } catch (Exception ex)
        {
            throw new JobExecutionException(ex.getMessage());
        } finally
        {
            // Closes the connection whether or not a step failed.
            dbm.closeConnection();
        }
    }
}
