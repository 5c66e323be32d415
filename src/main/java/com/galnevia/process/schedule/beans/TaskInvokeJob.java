/*
 * Quartz job that reads planId from the job data and fires that plan through a new PlanExecuter.
 */
package com.galnevia.process.schedule.beans;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * 任务调用：Quartz具体任务实现，主要类的作用是用于具体执行的方法类调用
 */
public class TaskInvokeJob extends QuartzJobBean {
	
	private static ILogger vlog = LoggerManager.getInstance().create(TaskInvokeJob.class.getName());
	
	protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        try
        {
            JobDataMap dataMap = context.getJobDetail().getJobDataMap();
            // If planId cannot be read as an int, the exception goes to the catch below.
            int planId = dataMap.getInt("planId");
            //触发定时计划开始执行
            new PlanExecuter().fire(planId);
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        	vlog.error(ex.getMessage());
        	
        	JobExecutionException e2 = new JobExecutionException(ex);
        	//删除任务，不在下次触发
        	e2.setUnscheduleFiringTrigger(true);
            throw e2;
        }
    }
	
}
