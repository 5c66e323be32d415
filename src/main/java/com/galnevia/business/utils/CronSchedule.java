/*
 * Quartz job, run through Spring's QuartzJobBean, that first generates system messages. Then,
 * unless ProjectIndicator reports a run in progress, it opens one database connection for
 * indicator monitoring, document conversion (when a preview tool exists) and timeout messages. Any
 * exception ends the run and is rethrown as a JobExecutionException carrying only its message.
 */
package com.galnevia.business.utils;

import com.galnevia.bpm.process.TimeoutMsg;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.process.document.preview.DocConverter;
import com.galnevia.process.document.preview.PreviewTool;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.wbs.project.ProjectIndicator;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class CronSchedule extends QuartzJobBean
{

    private int timeout;
    private static ILogger log = LoggerManager.getInstance().create("Schedule");

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    // 业务方法
    protected void executeInternal(JobExecutionContext ctx)
            throws JobExecutionException
    {
        // 消息定时生成处理
        {
            SystemMsgManager msgManager = new SystemMsgManager();
            try
            {
                log.debug("开始对消息队列进行扫描");
                msgManager.generateMsg();
                log.debug("消息队列扫描完成");
            } catch (Exception ex)
            {
                // A failure here ends the job before the project indicator steps run.
                throw new JobExecutionException(ex.getMessage());
            }
        }

        // 项目指标定时处理
        {
            if (ProjectIndicator.isRunning())
            { //如果正在执行则本次调度直接返回
                // Skips only the indicator block, since message generation above has already run.
                return;
            }
            DBManager dbm = new DBManager();
            try
            {
                // Stores 10800 (60 * 60 * 3) in the timeout field.
                this.setTimeout(60 * 60 * 3);
                log.debug("Start ProjectIndicatorSchedule");
                // The connection opened here is passed to ProjectIndicator, DocConverter and
                // TimeoutMsg, so it must be open before any of them is built.
                dbm.newConnection();
                // 项目指标处理
                ProjectIndicator pi = new ProjectIndicator(dbm);
                pi.monitor();
                log.debug("End ProjectIndicatorSchedule");

                //转换文档为PDF
                if(PreviewTool.hasPreviewTool()){
                    log.debug("Start docConvert");
                    DocConverter converter = new DocConverter(dbm);
                    converter.convert();
                    log.debug("End docConvert");
                }

                //超时消息处理
                log.debug("Start TimeoutMsg");
                TimeoutMsg tm = new TimeoutMsg(dbm);
                tm.send();
                log.debug("End TimeoutMsg");
            } catch (Exception ex)
            {
                throw new JobExecutionException(ex.getMessage());
            } finally
            {
                // Runs on success and failure alike, so the connection is closed even when a step
                // throws.
                dbm.closeConnection();
            }
        }


    }
}
