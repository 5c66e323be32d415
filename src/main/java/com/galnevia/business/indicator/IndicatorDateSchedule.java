/*
 * Quartz job that runs the general calculation for indicator codes 2 and 3, then recomputes
 * timesheet totals for each active project whose tracktype is 4, all on one database connection.
 * Any exception, including a failed parse of a project id, is logged at fatal level and rethrown
 * as a JobExecutionException. The connection is closed in finally.
 */
package com.galnevia.business.indicator;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.mywork.dao.MyworkDAO;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * 进度类指标计算
 * 
 *
 */
public class IndicatorDateSchedule extends QuartzJobBean {
	private int timeout;
	private ILogger log;
	
	public IndicatorDateSchedule() {
		log = LoggerManager.getInstance().create("Schedule");
		
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	protected void executeInternal(JobExecutionContext context)
			throws JobExecutionException {
		System.out.println("Start IndicatorDateSchedule ......");
		log.info("IndicatorDateSchedule:Start");
		
		DBManager dbm = new DBManager();
		
		try {
			setTimeout(10800);
			System.out.println("Start IndicatorDateSchedule");
			dbm.newConnection();
			IndicatorService service = new IndicatorService(dbm);
			service.calcAuto(2);
			service.calcAuto(3);
			//更新工时类项目的实际工时
			String sql = "select projectid from pj_baseinfo where delflag = 0 and tracktype=4";
			// Rows come back as Hashtables keyed by upper-case column names, hence the PROJECTID
			// lookup below; an empty result skips the loop.
			Vector list = dbm.executeQueryVector3(sql);
			Iterator it = list.iterator();
			MyworkDAO myworkDAO = new MyworkDAO(dbm);
			while (it.hasNext()) {
				Hashtable hs = (Hashtable) it.next();
				// A failure for one project ends the loop, so later projects get no update in this
				// run.
				myworkDAO.sumTimesheet(Integer.parseInt(hs.get("PROJECTID").toString()));
			}	
			dbm.closeConnection();
			System.out.println("End IndicatorDateSchedule");
		} catch (Exception ex) {
			log.fatal(ex.getMessage(), ex);
			throw new JobExecutionException(ex.getMessage());	
		} finally {
			dbm.closeConnection();
		}
		
		log.info("IndicatorDateSchedule:End");
	}
}
