/*
 * A Quartz job, run through Spring's QuartzJobBean, that refreshes the resource-load report tables
 * on one database connection. When a trigger fires, executeInternal takes today's date and
 * prepares update statements for the schedule rows of eight reports. It then runs six table
 * calculators one after another on the shared DBManager, and only afterwards runs the schedule
 * updates as a batch. Any exception stops the chain, skips the schedule updates and is rethrown as
 * JobExecutionException. The finally block closes the connection either way.
 */
package com.galnevia.report.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class ResourceCountSchedule extends QuartzJobBean {
	private int timeout;
	private ILogger log = LoggerManager.getInstance().create("Schedule");

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	// called by the Scheduler when a Trigger fires
	protected void executeInternal(JobExecutionContext ctx) throws JobExecutionException {
		System.out.println("Start ResourceCountSchedule ......");
		log.info("ResourceCountSchedule:Start");
		DBManager dbm = new DBManager();
		try {
			// Set to 10800 seconds, three hours, on every run.
			this.setTimeout(10800);
			System.out.println("Start ResourceCountSchedule");
			Date from = DateUtil.getToday().getTime();
			// The connection must be open before any query, and every calculator below receives
			// this same DBManager.
			dbm.newConnection();
			// update from date
			List upList = new ArrayList();
			Vector fromdates = dbm.executeQueryVector3("select rptid, fromdate from rpt_schdinfo where rptid in (177,178,179,180,181,182,183,184)");
			for(int i=0; i<fromdates.size(); i++) {
				Hashtable result = (Hashtable)fromdates.get(i);
				// A row counts as started when the text of FROMDATE is non-empty and is not the
				// word null. Such rows only get a new lastdate; the others get fromdate and
				// lastdate both set to today.
				if(result.get("FROMDATE").toString()!=null&&result.get("FROMDATE").toString().length()!=0&&!result.get("FROMDATE").toString().equalsIgnoreCase("null")) 
				  upList.add("update rpt_schdinfo set lastdate="+DateUtil.convertDate(from)+" where rptid="+result.get("RPTID").toString());
				else
				  upList.add("update rpt_schdinfo set fromdate="+DateUtil.convertDate(from)+", lastdate="+DateUtil.convertDate(from)+" where rptid="+result.get("RPTID").toString());
			}		
			//统计用户记录(日)
			ResLoadTable resTable = new ResLoadTable(dbm);
			resTable.calcUserLoad();
			//统计用户记录(日)
			ResLoadDayTable resTable2 = new ResLoadDayTable(dbm);
			resTable2.calcUserLoad();
			//统计用户记录(月，含历史)
			ResMonthHisTable resmonth_h = new ResMonthHisTable(dbm);
			resmonth_h.calcUserLoad();
			//统计用户记录(周，含历史)
			ResWeekHisTable resweek_h = new ResWeekHisTable(dbm);
			resweek_h.calcUserLoad();
			//统计用户记录(日)
			ResLoadDay2Table resTable3 = new ResLoadDay2Table(dbm);
			resTable3.calcUserLoad();
			//统计用户记录(月)
			ResMonthTable resmonth = new ResMonthTable(dbm);
			resmonth.calcUserLoad();
			//批处理
			dbm.executeBatch(upList);
			dbm.closeConnection();
			System.out.println("End ResourceCountSchedule");
		} catch (Exception e) {
			// The log gets the full stack trace, while Quartz gets only the message.
			log.fatal(e.getMessage(), e);
			throw new JobExecutionException(e.getMessage());
		} finally {
			// Runs on success too, after the close already done in the try block.
			dbm.closeConnection();
		}
		log.info("ResourceCountSchedule:End");
	}

}
