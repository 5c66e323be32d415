/*
 * Starts the project indicator statistics from the scheduler unless ProjectIndicator reports a run
 * already in progress, in which case it returns null at once. Otherwise it builds a
 * ProjectIndicator on the scheduler's DBManager and calls monitor; failures are logged and
 * rethrown as TaskProcessException with COMMAND_CONTINUE_QUEUE.
 */
package com.galnevia.process.scheduled.tasks;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.schedule.beans.ScheduleTask;
import com.galnevia.process.schedule.beans.TaskResponse;
import com.galnevia.process.schedule.exception.TaskProcessException;
import com.galnevia.process.wbs.project.ProjectIndicator;

/**
 * 实时指标统计调用
 */
public class IndicatorCalculateTask implements ScheduleTask {
    private static ILogger log = LoggerManager.getInstance().create(IndicatorCalculateTask.class.getName());

    public IndicatorCalculateTask() {

    }

    public TaskResponse process(DBManager dbMgr) throws TaskProcessException {
        try {
            log.debug("Start ProjectIndicatorSchedule");

            // This early return skips the end debug line, so a skipped run logs only the start
            // message.
            if (ProjectIndicator.isRunning())
                return null;

            ProjectIndicator project = new ProjectIndicator(dbMgr);

            project.monitor();
            
            log.debug("End ProjectIndicatorSchedule");
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
            throw new TaskProcessException(TaskProcessException.COMMAND_CONTINUE_QUEUE, e.getMessage());
        }
        return null;
    }

}
