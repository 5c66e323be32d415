/*
 * Runs calcAuto(2) and calcAuto(3) on an IndicatorService, then sums timesheets through MyworkDAO
 * for each undeleted project with tracktype=4. Both steps share dm and run in order, so a failure
 * in the indicator calls skips the timesheet step.
 */
package com.galnevia.process.scheduled.tasks;

import com.galnevia.business.indicator.IndicatorService;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.mywork.dao.MyworkDAO;
import com.galnevia.process.schedule.beans.ScheduleTask;
import com.galnevia.process.schedule.beans.TaskResponse;
import com.galnevia.process.schedule.exception.TaskProcessException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * 依据项目计划时间 与 进度汇报中反馈的进度来计算计划进度状况
 *
 */
public class ProjectScheduleTask  implements ScheduleTask {
	private ILogger log = LoggerManager.getInstance().create("Schedule");

	@Override
	public TaskResponse process(DBManager dm) throws TaskProcessException {
		System.out.println("Start IndicatorDateSchedule ......");
		log.info("IndicatorDateSchedule:Start");
		try {			
			System.out.println("Start IndicatorDateSchedule");
			IndicatorService service = new IndicatorService(dm);
			service.calcAuto(2);
			service.calcAuto(3);
			//进行工时表汇总
			Vector projects=dm.executeQueryVector3("select projectid from pj_baseinfo where delflag = 0 and tracktype=4");
			Iterator pe=projects.iterator();
			// One MyworkDAO is reused for every project in the loop.
			MyworkDAO mDao=new MyworkDAO(dm);
			while(pe.hasNext()){
				Hashtable ht=(Hashtable)pe.next();
				// A PROJECTID value that is not an int throws here, which leaves the loop and
				// skips the remaining projects.
				int projectid=Integer.parseInt(ht.get("PROJECTID").toString());
				mDao.sumTimesheet(projectid);
			}
			System.out.println("End IndicatorDateSchedule");
		} catch (Exception e) {
			// The exception is logged at fatal level and rethrown with COMMAND_CONTINUE_QUEUE.
			log.fatal(e.getMessage(),e);
			throw new TaskProcessException(TaskProcessException.COMMAND_CONTINUE_QUEUE,e.getMessage());
		}
		log.info("IndicatorDateSchedule:End");
		// Null is returned on success.
		return null;
	}
}
