/*
 * Recomputes project tracking and earned-value figures for recent projects as a scheduled Quartz
 * job, then tidies log and indicator tables. A single DBManager connection is opened at the start
 * and shared by every step. It serves the project query, ProjectDAO tracking, the four
 * rpt_projectev writes per project in genEVReport, the purges and backupLog, and it is closed in
 * the finally block. A failure inside one project is logged and the loop moves on. A failure
 * elsewhere ends the run as a JobExecutionException.
 */
package com.galnevia.business.utils;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.process.finance.ProjectPerformance;
import com.galnevia.process.wbs.project.dao.ProjectDAO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * 项目自动化汇总计算类
 */
public class ScheduleProjectAutoCount extends QuartzJobBean {
	
	
	/**
	 * One static logger under the "Schedule" category is shared by every run and every instance of
	 * the job.
	 */
	private static ILogger log = LoggerManager.getInstance().create("Schedule");

	private int timeout;

	/**
	 * Spring's QuartzJobBean passes matching job-data entries to bean setters before
	 * executeInternal is called.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * The unchecked suppression covers the raw Vector, Hashtable and List types returned by
	 * DBManager and built here.
	 */
	@SuppressWarnings("unchecked")
	protected void executeInternal(JobExecutionContext ctx) throws JobExecutionException {                
            
        log.info("ScheduleProjectAutoCount:开始执行所有项目的自动计算功能");        
        // newConnection must run before any query. Every later call, including those inside
        // ProjectDAO and ProjectPerformance, reuses this same connection.
        DBManager dbManager = new DBManager();
        
        try {
        	dbManager.newConnection();
        	/*按项目代码自动计算*/
        	Vector vProjects = dbManager.executeQueryVector3("select projectid,projectname from pj_baseinfo where delflag=0 and planenddate is not null and planenddate-sysdate>-90");              

        	// The count is taken before processing, so it is the number of candidate projects, not
        	// the number that succeeded. The query keeps projects that are not deleted and have a
        	// planned end date no more than 90 days in the past. Future end dates also pass.
        	log.info("ScheduleProjectAutoCount:count="+vProjects.size());
        	Iterator it = vProjects.iterator();            
        	int i=0;
        	while(it.hasNext()){
        		Hashtable record = (Hashtable)it.next();
        		// The column is read under its upper-case name, the key form used for every row
        		// lookup in this class.
        		String projectid = (String)record.get("projectid".toUpperCase());
        		ProjectDAO projectDAO = new ProjectDAO();

        		try{
        			// Tracking runs before the earned-value step for the same project. If
        			// trackProject or parseLong throws, genEVReport is skipped for that project
        			// only.
        			projectDAO.trackProject(dbManager,Long.parseLong(projectid));
        			// Failures inside genEVReport are caught and logged there, so they never reach
        			// the catch below.
        			genEVReport(dbManager,Long.parseLong(projectid));
        		}catch(Exception ex){
        			log.error(projectid+"项目进行自动汇总计算时出错"+ex.getMessage(), ex);
        		}
        		// i grows for every project visited, including those whose calculation threw, so
        		// the final log line counts attempts.
        		i++;
        	}
        	
        	/*清理31天前日志*/
        	dbManager.delete("delete from sys_log where trunc(to_number(nvl(sysdate-modifydate,0)))>31");
        	/*清理无效的 obj_indicator_crt数据*/
        	dbManager.delete("delete from obj_indicator_crt a where a.objecttype=31 and not exists(select b.taskid from tk_baseinfo b where b.delflag=0 and b.timesheetflag=0 and b.taskid = a.objectid) ");
        	// This removes indicator rows of object types 21 to 24 whose objectid has no matching
        	// non-deleted pj_phase row.
        	dbManager.delete("delete from obj_indicator_crt a where a.objecttype in (21,22,23,24) and not exists(select b.phaseid from pj_phase b where b.delflag=0 and b.phaseid = a.objectid) ");
        	log.info("ScheduleProjectAutoCount:完成了  "+i+" 个项目的自动汇总计算");
        	
        	/*备份sys_log_temp数据到sys_log表*/
        	backupLog(dbManager);
        	
        } catch (Exception e) {
        	log.error("自动汇总计算时出现了错误"+e.getMessage());
        	// Only the message is kept here; the stack trace is neither logged nor chained into
        	// the JobExecutionException.
        	throw new JobExecutionException(e.getMessage());
		
        }finally{
        	// The connection closes whether the run succeeded or threw, and the "end" line below
        	// is logged only on success.
        	dbManager.closeConnection();
        }
        
        log.info("ScheduleProjectAutoCount:end");
	}
	
	
	/**
	 * Copies every sys_log_temp row into sys_log, then deletes the copied rows from sys_log_temp; both statements go in
	 * one batch. The insert must stay first or the rows are lost. This runs after the 31-day
	 * purge, so copied rows are first subject to the next run's purge. A failure is logged without
	 * the exception and never stops the job.
	 */
	private void backupLog(DBManager dbManager){
		try {
			List sqls = new ArrayList();
			StringBuffer sql=new StringBuffer();
			sql.append("insert into sys_log(id,moduletype,modulename,employeecode,username,ipaddress,modifydate,content) ")
			   .append("select id,moduletype,modulename,employeecode,username,ipaddress,modifydate,content from sys_log_temp");
			sqls.add(sql.toString());
			
			sql = new StringBuffer();
			// Deletion matches by id against sys_log. A temp row whose id did not reach sys_log
			// stays in sys_log_temp for the next run.
			sql.append("delete from sys_log_temp t where exists(select s.id from sys_log s where s.id = t.id)");
			sqls.add(sql.toString());

			dbManager.executeBatch(sqls);
			
		} catch (Exception e) {
			log.error("备份业务日志时出现了错误");
		}
		
	}
		
	
	/**
	 * Writes four rpt_projectev rows for the fiscal period containing today, one per evtype. They
	 * are 2 (workload, plan budget), 0 and 1 (base budget, init flag true or false) and 3
	 * (workload, base budget). Each pass looks up an existing rptid, initialises a fresh
	 * ProjectPerformance and builds either an update or an insert. All four statements run in one
	 * batch at the end. Any exception before that writes nothing for the project and is only
	 * logged.
	 */
	@SuppressWarnings("unchecked")
	private void genEVReport(DBManager dbManager,long projectid){
		ProjectPerformance pp = new ProjectPerformance(dbManager,projectid);
		// sb is replaced before each pass, while sqls collects the four finished statements for
		// the single batch.
		StringBuffer sb=new StringBuffer();
		List sqls = new ArrayList();
		String sql = "";
		try{
			/*绩效分析累计到当前财务期，工时，实际成本*/
			sql = "select fiscalyear,fiscalnumber from cfg_fiscalyearpara where startdate<=to_date(to_char(sysdate, 'yyyy-MM-dd'), 'yyyy-MM-dd') and enddate>=to_date(to_char(sysdate, 'yyyy-MM-dd'), 'yyyy-MM-dd') and delflag=0";
			// Today is truncated to a day on both sides, so a period whose end date is today still
			// matches.
			Iterator it = dbManager.executeQueryVector3(sql).iterator();
			String fiscalyear = "";
			String fiscalnumber = "";
			// If several periods overlap today, the last row returned wins.
			while(it.hasNext()){
				Hashtable record = (Hashtable)it.next();
				fiscalyear = (String)record.get("fiscalyear".toUpperCase());
				fiscalnumber = (String)record.get("fiscalnumber".toUpperCase());
			}
			
			// With no period covering today, both strings stay empty and the method returns
			// without writing anything.
			if(fiscalyear.length()==0 || fiscalnumber.length()==0){
				return;
			}
			
			long rptID = 0;			
			
			sql = "select rptid from rpt_projectev where projectid='"+projectid+"' and fiscalyear='"+fiscalyear+"' and fiscalnumber='"+fiscalnumber+"' and evtype=2";
			// A result of 0 is taken to mean no row exists yet for this project, period and
			// evtype. Performance data is initialised after this lookup, in either case.
			rptID = dbManager.executeQueryInt(sql);
			
			
			/*初始化项目绩效数据*/
			pp.initWorkload(Integer.parseInt(fiscalyear), Integer.parseInt(fiscalnumber), ProjectPerformance.BUDGET_PLAN);

			if(rptID != 0){				
				sb.append("update rpt_projectev");
				sb.append(" set tbc='"+pp.getBAC()+"'");
				sb.append(" , pc='"+pp.getPC()+"'");
				sb.append(", ev='"+pp.getEV()+"'");
				sb.append(", pv='"+pp.getPV()+"'");
				sb.append(", ac='"+pp.getAC()+"'");
				sb.append(", cv='"+pp.getCV()+"'");
				sb.append(", cvpercent='"+pp.getCVP()+"'");
				sb.append(", sv='"+pp.getSV()+"'");
				sb.append(", svpercent='"+pp.getSVP()+"'");
				sb.append(", cpi='"+pp.getCPI()+"'");
				sb.append(", spi='"+pp.getSPI()+"'");
				sb.append(", etc='"+pp.getETC(1)+"'");
				sb.append(", eac='"+pp.getEAC(1)+"'"); 
				// costvar is BAC minus EAC(1). For example, BAC 1000 and EAC 1200 give a costvar
				// of -200.
				sb.append(", costvar='"+(pp.getBAC()-pp.getEAC(1))+"' where projectid='"+projectid+"' and fiscalyear='"+fiscalyear+"' and fiscalnumber='"+fiscalnumber+"' and evtype=2");

			}else{
				if (rptID == 0){
					UIDGenerator uid= new UIDGenerator();
					// The new id comes from UIDGenerator under the "rptid" key and is narrowed to
					// int before use.
					rptID=(int)uid.getNewID(dbManager,"rptid");
				}

				sb.append("insert into rpt_projectev(");
				sb.append("rptid,projectid,fiscalyear,fiscalnumber,tbc, pc, ev, pv, ac, cv, cvpercent, sv, svpercent, cpi, spi, etc, eac, costvar,evtype)");
				sb.append(" values ('"+rptID+"','");
				sb.append(projectid+"','");
				sb.append(fiscalyear+"','");
				sb.append(fiscalnumber+"','");
				sb.append(pp.getBAC()+"','");
				sb.append(pp.getPC()+"','");
				sb.append(pp.getEV()+"','");
				sb.append(pp.getPV()+"','");
				sb.append(pp.getAC()+"','");
				sb.append(pp.getCV()+"','");
				sb.append(pp.getCVP()+"','");
				sb.append(pp.getSV()+"','");
				sb.append(pp.getSVP()+"','");
				sb.append(pp.getCPI()+"','");
				sb.append(pp.getSPI()+"','");
				sb.append(pp.getETC(1)+"','");
				sb.append(pp.getEAC(1)+"','");
				sb.append((pp.getBAC()-pp.getEAC(1))+"','2')");
			}
			// Two quotes in a row mark an empty value, and they become the keyword null. After
			// that every remaining quote is stripped. So ", pc=''" becomes ", pc=null" and
			// "'42','" becomes "42,". Every value, ids and period numbers included, ends up
			// unquoted.
			sqls.add(sb.toString().replaceAll("''","null").replaceAll("'", ""));

			
			/*累计到当前财务期，费用和*/
			ProjectPerformance pp1 = new ProjectPerformance(dbManager,projectid);
			sb=new StringBuffer();
			// The evtype 0 pass uses base budget data through init with true. It differs from the
			// evtype 1 pass only in that final argument.
			sql = "select rptid from rpt_projectev where projectid='"+projectid+"' and fiscalyear='"+fiscalyear+"' and fiscalnumber='"+fiscalnumber+"' and evtype=0";
			rptID = dbManager.executeQueryInt(sql);

			/*初始化项目绩效数据*/
			pp1.init(Integer.parseInt(fiscalyear), Integer.parseInt(fiscalnumber), ProjectPerformance.BUDGET_BASE,true);
			
			if(rptID != 0){				
				sb.append("update rpt_projectev");
				sb.append(" set tbc='"+pp1.getBAC()+"'");
				sb.append(" , pc='"+pp1.getPC()+"'");
				sb.append(", ev='"+pp1.getEV()+"'");
				sb.append(", pv='"+pp1.getPV()+"'");
				sb.append(", ac='"+pp1.getAC()+"'");
				sb.append(", cv='"+pp1.getCV()+"'");
				sb.append(", cvpercent='"+pp1.getCVP()+"'");
				sb.append(", sv='"+pp1.getSV()+"'");
				sb.append(", svpercent='"+pp1.getSVP()+"'");
				sb.append(", cpi='"+pp1.getCPI()+"'");
				sb.append(", spi='"+pp1.getSPI()+"'");
				sb.append(", etc='"+pp1.getETC(1)+"'");
				sb.append(", eac='"+pp1.getEAC(1)+"'"); 
				sb.append(", costvar='"+(pp1.getBAC()-pp1.getEAC(1))+"' where projectid='"+projectid+"' and fiscalyear='"+fiscalyear+"' and fiscalnumber='"+fiscalnumber+"' and evtype=0");

			}else{
				if (rptID == 0){
					UIDGenerator uid= new UIDGenerator();
					rptID=(int)uid.getNewID(dbManager,"rptid");
				}

				sb.append("insert into rpt_projectev(");
				sb.append("rptid,projectid,fiscalyear,fiscalnumber,tbc, pc, ev, pv, ac, cv, cvpercent, sv, svpercent, cpi, spi, etc, eac, costvar,evtype)");
				sb.append(" values ('"+rptID+"','");
				sb.append(projectid+"','");
				sb.append(fiscalyear+"','");
				sb.append(fiscalnumber+"','");
				sb.append(pp1.getBAC()+"','");
				sb.append(pp1.getPC()+"','");
				sb.append(pp1.getEV()+"','");
				sb.append(pp1.getPV()+"','");
				sb.append(pp1.getAC()+"','");
				sb.append(pp1.getCV()+"','");
				sb.append(pp1.getCVP()+"','");
				sb.append(pp1.getSV()+"','");
				sb.append(pp1.getSVP()+"','");
				sb.append(pp1.getCPI()+"','");
				sb.append(pp1.getSPI()+"','");
				sb.append(pp1.getETC(1)+"','");
				sb.append(pp1.getEAC(1)+"','");
				sb.append((pp1.getBAC()-pp1.getEAC(1))+"','0')");
			}
			// Each pass adds exactly one statement, so sqls holds four once the last pass is done.
			sqls.add(sb.toString().replaceAll("''","null").replaceAll("'", ""));
			
			
			/*累计到当前财务期，费用*/
			sb=new StringBuffer();
			ProjectPerformance pp2 = new ProjectPerformance(dbManager,projectid);
			// The evtype 1 pass calls init with false. The lookups all run before the batch, so
			// none of them sees rows written in this same call.
			sql = "select rptid from rpt_projectev where projectid='"+projectid+"' and fiscalyear='"+fiscalyear+"' and fiscalnumber='"+fiscalnumber+"' and evtype=1";
			rptID = dbManager.executeQueryInt(sql);

			/*初始化项目绩效数据*/
			pp2.init(Integer.parseInt(fiscalyear), Integer.parseInt(fiscalnumber), ProjectPerformance.BUDGET_BASE,false);
			
			if(rptID != 0){				
				sb.append("update rpt_projectev");
				sb.append(" set tbc='"+pp2.getBAC()+"'");
				sb.append(" , pc='"+pp2.getPC()+"'");
				sb.append(", ev='"+pp2.getEV()+"'");
				sb.append(", pv='"+pp2.getPV()+"'");
				sb.append(", ac='"+pp2.getAC()+"'");
				sb.append(", cv='"+pp2.getCV()+"'");
				sb.append(", cvpercent='"+pp2.getCVP()+"'");
				sb.append(", sv='"+pp2.getSV()+"'");
				sb.append(", svpercent='"+pp2.getSVP()+"'");
				sb.append(", cpi='"+pp2.getCPI()+"'");
				sb.append(", spi='"+pp2.getSPI()+"'");
				sb.append(", etc='"+pp2.getETC(1)+"'");
				sb.append(", eac='"+pp2.getEAC(1)+"'"); 
				sb.append(", costvar='"+(pp2.getBAC()-pp2.getEAC(1))+"' where projectid='"+projectid+"' and fiscalyear='"+fiscalyear+"' and fiscalnumber='"+fiscalnumber+"' and evtype=1");

			}else{
				if (rptID == 0){
					UIDGenerator uid= new UIDGenerator();
					rptID=(int)uid.getNewID(dbManager,"rptid");
				}

				sb.append("insert into rpt_projectev(");
				sb.append("rptid,projectid,fiscalyear,fiscalnumber,tbc, pc, ev, pv, ac, cv, cvpercent, sv, svpercent, cpi, spi, etc, eac, costvar,evtype)");
				sb.append(" values ('"+rptID+"','");
				sb.append(projectid+"','");
				sb.append(fiscalyear+"','");
				sb.append(fiscalnumber+"','");
				sb.append(pp2.getBAC()+"','");
				sb.append(pp2.getPC()+"','");
				sb.append(pp2.getEV()+"','");
				sb.append(pp2.getPV()+"','");
				sb.append(pp2.getAC()+"','");
				sb.append(pp2.getCV()+"','");
				sb.append(pp2.getCVP()+"','");
				sb.append(pp2.getSV()+"','");
				sb.append(pp2.getSVP()+"','");
				sb.append(pp2.getCPI()+"','");
				sb.append(pp2.getSPI()+"','");
				sb.append(pp2.getETC(1)+"','");
				sb.append(pp2.getEAC(1)+"','");
				sb.append((pp2.getBAC()-pp2.getEAC(1))+"','1')");
			}
			sqls.add(sb.toString().replaceAll("''","null").replaceAll("'", ""));

			
			/*累计到当前财务期，工时*/
			sb=new StringBuffer();
			ProjectPerformance pp3 = new ProjectPerformance(dbManager,projectid);
			// The evtype 3 pass uses initWorkload with the base budget. The evtype 2 pass uses the
			// same method with the plan budget.
			sql = "select rptid from rpt_projectev where projectid='"+projectid+"' and fiscalyear='"+fiscalyear+"' and fiscalnumber='"+fiscalnumber+"' and evtype=3";
			rptID = dbManager.executeQueryInt(sql);

			/*初始化项目绩效数据*/
			pp3.initWorkload(Integer.parseInt(fiscalyear), Integer.parseInt(fiscalnumber), ProjectPerformance.BUDGET_BASE);
			
			if(rptID != 0){				
				sb.append("update rpt_projectev");
				sb.append(" set tbc='"+pp3.getBAC()+"'");
				sb.append(" , pc='"+pp3.getPC()+"'");
				sb.append(", ev='"+pp3.getEV()+"'");
				sb.append(", pv='"+pp3.getPV()+"'");
				sb.append(", ac='"+pp3.getAC()+"'");
				sb.append(", cv='"+pp3.getCV()+"'");
				sb.append(", cvpercent='"+pp3.getCVP()+"'");
				sb.append(", sv='"+pp3.getSV()+"'");
				sb.append(", svpercent='"+pp3.getSVP()+"'");
				sb.append(", cpi='"+pp3.getCPI()+"'");
				sb.append(", spi='"+pp3.getSPI()+"'");
				sb.append(", etc='"+pp3.getETC(1)+"'");
				sb.append(", eac='"+pp3.getEAC(1)+"'"); 
				sb.append(", costvar='"+(pp3.getBAC()-pp3.getEAC(1))+"' where projectid='"+projectid+"' and fiscalyear='"+fiscalyear+"' and fiscalnumber='"+fiscalnumber+"' and evtype=3");

			}else{
				if (rptID == 0){
					UIDGenerator uid= new UIDGenerator();
					rptID=(int)uid.getNewID(dbManager,"rptid");
				}

				sb.append("insert into rpt_projectev(");
				sb.append("rptid,projectid,fiscalyear,fiscalnumber,tbc, pc, ev, pv, ac, cv, cvpercent, sv, svpercent, cpi, spi, etc, eac, costvar,evtype)");
				sb.append(" values ('"+rptID+"','");
				sb.append(projectid+"','");
				sb.append(fiscalyear+"','");
				sb.append(fiscalnumber+"','");
				sb.append(pp3.getBAC()+"','");
				sb.append(pp3.getPC()+"','");
				sb.append(pp3.getEV()+"','");
				sb.append(pp3.getPV()+"','");
				sb.append(pp3.getAC()+"','");
				sb.append(pp3.getCV()+"','");
				sb.append(pp3.getCVP()+"','");
				sb.append(pp3.getSV()+"','");
				sb.append(pp3.getSVP()+"','");
				sb.append(pp3.getCPI()+"','");
				sb.append(pp3.getSPI()+"','");
				sb.append(pp3.getETC(1)+"','");
				sb.append(pp3.getEAC(1)+"','");
				sb.append((pp3.getBAC()-pp3.getEAC(1))+"','3')");
			}
			
			sqls.add(sb.toString().replaceAll("''","null").replaceAll("'", ""));
			
			// All four statements go in one executeBatch call, and a batch failure is caught below
			// like any other error here.
			dbManager.executeBatch(sqls);
			
		}catch(Exception ex){
			log.error("项目："+projectid+" 生成基准数据时，出现错误",ex);
		}
		
	}
	

}
