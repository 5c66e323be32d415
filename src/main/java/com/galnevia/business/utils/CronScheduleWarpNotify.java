/*
 * Quartz job that adds deviation warning messages (cost, benefit, task timing and scope) through
 * SystemMsgManager on one database connection per run, closed in finally. The first failing step
 * skips the later ones and surfaces as a JobExecutionException.
 */
package com.galnevia.business.utils;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * 偏差预警类型消息处理
 */
public class CronScheduleWarpNotify extends QuartzJobBean {

    private int timeout;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    // 业务方法
    protected void executeInternal(JobExecutionContext ctx)
            throws JobExecutionException {
        SystemMsgManager msgManager = new SystemMsgManager();
        DBManager dbm = new DBManager();
        // Unlike the sibling jobs, the logger is fetched from LoggerManager on every run rather
        // than held in a field.
        ILogger log = LoggerManager.getInstance().create("Schedule");
        try {
            dbm.newConnection();
            log.info("CronScheduleWarpNotify:开始对偏差消息进行处理");
            //成本预警消息
            msgManager.addCostMsg(dbm);
            //收益偏差
            msgManager.addBenefitMsg(dbm);
            //任务时间偏差预警
            msgManager.addTaskWarpMsg(dbm);
            //范围变更
            msgManager.addScopeMsg(dbm);
            log.info("CronScheduleWarpNotify:偏差消息处理结束");
        } catch (Exception ex)  {
            throw new JobExecutionException(ex.getMessage());
        } finally {
            dbm.closeConnection();
        }
    }
}
