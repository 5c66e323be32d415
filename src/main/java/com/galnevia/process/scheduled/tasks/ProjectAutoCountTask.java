/*
 * Runs a scheduled pass over recent projects and then tidies log and indicator tables. process
 * selects undeleted projects whose plan end date is at most 90 days past. For each one it calls
 * ProjectDAO.trackProject and then genEVReport, which writes four rpt_projectev rows for the
 * current fiscal period. A failure on one project is logged and the loop moves on. Afterwards the
 * pass purges old sys_log rows, drops obj_indicator_crt rows whose task or phase is gone, and
 * moves sys_log_temp rows into sys_log.
 */
package com.galnevia.process.scheduled.tasks;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.finance.ProjectPerformance;
import com.galnevia.process.schedule.beans.ScheduleTask;
import com.galnevia.process.schedule.beans.TaskResponse;
import com.galnevia.process.schedule.exception.TaskProcessException;
import com.galnevia.process.wbs.project.dao.ProjectDAO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 计划执行的对项目进行自动统计信息的调度
 */
public class ProjectAutoCountTask implements ScheduleTask {
	/**
	 * Static, so one "Schedule" logger is shared by every instance and by both helper methods.
	 */
	private static ILogger log = LoggerManager.getInstance().create("Schedule");

	@Override
	public TaskResponse process(DBManager dm) throws TaskProcessException {
		log.info("ScheduleProjectAutoCount:开始执行所有项目的自动计算功能");
		try {
			// planenddate-sysdate is a day count. A plan end 30 days ago gives -30 and is kept,
			// while one 100 days ago gives -100 and is skipped. Future dates always pass.
			Vector projects = dm.executeQueryVector3("select projectid,projectname from pj_baseinfo where delflag=0 and planenddate is not null and planenddate-sysdate>-90");
			log.info("ScheduleProjectAutoCount:count="+projects.size());
			Iterator itPrj=projects.iterator();
			int i=0;
			while(itPrj.hasNext()){
				Hashtable ht=(Hashtable)itPrj.next();
				// Column keys come back upper-cased, so the lookup uses PROJECTID.
				String ProjectID=(String)ht.get("projectid".toUpperCase());
				ProjectDAO dao=new ProjectDAO();
				// The inner try keeps one bad project from stopping the rest, including a
				// projectid that fails Long.parseLong. For each project, trackProject runs before
				// genEVReport.
				try{
					dao.trackProject(dm,Long.parseLong(ProjectID));
					genEVReport(dm,Long.parseLong(ProjectID));
				}catch(Exception e){
					log.error(ProjectID+"项目进行自动汇总计算时出错"+e.getMessage(),e);
				}
				// i counts every project visited, failed ones included, so the completion log
				// reports attempts, not successes.
				i++;
			}
			//删除一个月前的日志
			dm.delete("delete from sys_log where trunc(to_number(nvl(sysdate-modifydate,0)))>31");
			
			// Removes objecttype 31 indicator rows whose objectid matches no tk_baseinfo task with
			// delflag=0 and timesheetflag=0.
			dm.delete("delete from obj_indicator_crt a where a.objecttype=31 and not exists(select b.taskid from tk_baseinfo b where b.delflag=0 and b.timesheetflag=0 and b.taskid = a.objectid) ");
			
			// Same cleanup for objecttypes 21 to 24, checked against pj_phase rows with delflag=0.
			dm.delete("delete from obj_indicator_crt a where a.objecttype in (21,22,23,24) and not exists(select b.phaseid from pj_phase b where b.delflag=0 and b.phaseid = a.objectid) ");
			
			log.info("ScheduleProjectAutoCount:完成了  "+i+" 个项目的自动汇总计算");
			// backupLog runs last and catches its own errors, so a backup failure never reaches
			// the outer catch.
			backupLog(dm);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("自动汇总计算时出现了错误"+e.getMessage());
			// A failure in the project query or in a cleanup delete ends the pass here, skipping
			// the later steps including backupLog. It is rethrown with COMMAND_CONTINUE_QUEUE.
			throw new TaskProcessException(TaskProcessException.COMMAND_CONTINUE_QUEUE,e.getMessage());
		}
		
		log.info("ScheduleProjectAutoCount:end");
		// Null is returned on success; no TaskResponse is built.
		return null;
	}

	/**
	 * 将business logger中的记录备份至log表
	 */
	private void backupLog(DBManager dm) {
		// Copies every sys_log_temp row into sys_log, then deletes from sys_log_temp only the rows
		// whose id now exists in sys_log. The insert has to come first because the delete keys on
		// ids already present in sys_log. Both statements go to executeBatch as one list.
		try {
			List sqls = new ArrayList();
			StringBuffer sql = new StringBuffer();
			sql.append("insert into sys_log(id,moduletype,modulename,employeecode,username,ipaddress,modifydate,content) ").append("select id,moduletype,modulename,employeecode,username,ipaddress,modifydate,content from sys_log_temp");
			sqls.add(sql.toString());
			StringBuffer sql2 = new StringBuffer();
			sql2.append("delete from sys_log_temp t where exists(select s.id from sys_log s where s.id = t.id)");
			sqls.add(sql2.toString());
			dm.executeBatch(sqls);
		} catch (Exception e) {
			// Only a fixed message is logged; the exception itself is dropped.
			log.error("备份业务日志时出现了错误");
		}
	}
	/**
	 * Builds four rpt_projectev statements for project id in the current fiscal period, one per
	 * evtype, and runs them together. Each block looks up an existing rptid and fills a fresh
	 * ProjectPerformance. It then writes an update when a row exists, or an insert with a new
	 * rptid otherwise.
	 */
	private void genEVReport(DBManager dm,long id){
		ProjectPerformance pe=new ProjectPerformance(dm,id);
		
		StringBuffer sql=new StringBuffer();
		List temp=new ArrayList();
		try{
			// Finds the fiscal period whose startdate and enddate bracket today's date, with the
			// time of day stripped. If several rows match, the loop keeps the last one.
			Iterator iFiscal=dm.executeQueryVector3("select fiscalyear,fiscalnumber from cfg_fiscalyearpara where startdate<=to_date(to_char(sysdate, 'yyyy-MM-dd'), 'yyyy-MM-dd') and enddate>=to_date(to_char(sysdate, 'yyyy-MM-dd'), 'yyyy-MM-dd') and delflag=0").iterator();
			String fiscalyear="",fiscalnumber="";
			while(iFiscal.hasNext()){
				Hashtable ht=(Hashtable)iFiscal.next();
				fiscalyear=(String)ht.get("fiscalyear".toUpperCase());
				fiscalnumber=(String)ht.get("fiscalnumber".toUpperCase());
			}
			// No matching period leaves both strings empty, and the method returns without writing
			// any report rows.
			if(fiscalyear.length()==0||fiscalnumber.length()==0){
				return;
			}
			
			// A result of 0 is treated as no evtype=2 row for this project and period.
			int hasReport2=dm.executeQueryInt("select rptid from rpt_projectev where projectid='"+id+"' and fiscalyear='"+fiscalyear
					+"' and fiscalnumber='"+fiscalnumber+"' and evtype=2");
			// initWorkload with BUDGET_PLAN fills pe before either branch reads any getter.
			pe.initWorkload(Integer.parseInt(fiscalyear),Integer.parseInt(fiscalnumber),ProjectPerformance.BUDGET_PLAN);
			if(hasReport2!=0){
				// costvar is the new BAC minus EAC, as in the insert branch.
				sql.append("update rpt_projectev")
				.append(" set tbc='"+pe.getBAC()+"'")
				.append(" , pc='"+pe.getPC()+"'")
				.append(", ev='"+pe.getEV()+"'")
				.append(", pv='"+pe.getPV()+"'")
				.append(", ac='"+pe.getAC()+"'")
				.append(", cv='"+pe.getCV()+"'")
				.append(", cvpercent='"+pe.getCVP()+"'")
				.append(", sv='"+pe.getSV()+"'")
				.append(", svpercent='"+pe.getSVP()+"'")
				.append(", cpi='"+pe.getCPI()+"'")
				.append(", spi='"+pe.getSPI()+"'")
				.append(", etc='"+pe.getETC(1)+"'")
				.append(", eac='"+pe.getEAC(1)+"'")
				.append(", costvar='"+(pe.getBAC()-pe.getEAC(1))+"' where projectid='"+id+"' and fiscalyear='"+fiscalyear
					+"' and fiscalnumber='"+fiscalnumber+"' and evtype=2");
			}else{
				// Here the lookup gave 0, so a new rptid is taken from UIDGenerator and narrowed
				// to int.
				int rptid=hasReport2;
				if(rptid==0){
					rptid=(int)new UIDGenerator().getNewID(dm,"rptid");
				}
				sql.append("insert into rpt_projectev(")
				.append("rptid,projectid,fiscalyear,fiscalnumber,tbc, pc, ev, pv, ac, cv, cvpercent, sv, svpercent, cpi, spi, etc, eac, costvar,evtype)")
				.append(" values ('"+rptid+"','")
				.append(id+"','")
				.append(fiscalyear+"','")
				.append(fiscalnumber+"','")
				.append(pe.getBAC()+"','")
				.append(pe.getPC()+"','")
				.append(pe.getEV()+"','")
				.append(pe.getPV()+"','")
				.append(pe.getAC()+"','")
				.append(pe.getCV()+"','")
				.append(pe.getCVP()+"','")
				.append(pe.getSV()+"','")
				.append(pe.getSVP()+"','")
				.append(pe.getCPI()+"','")
				.append(pe.getSPI()+"','")
				.append(pe.getETC(1)+"','")
				.append(pe.getEAC(1)+"','")
				.append((pe.getBAC()-pe.getEAC(1))+"','")
				.append("2')");
			}
			// Turns the quoted literals into bare values. An empty '' becomes null and the
			// remaining quotes are removed, so values ('101','7','' becomes values (101,7,null. A
			// quote inside any value is removed as well.
			temp.add(sql.toString().replaceAll("''","null").replaceAll("'",""));
			ProjectPerformance pe2=new ProjectPerformance(dm,id);
			sql=new StringBuffer();
			// Same upsert for the evtype=0 row, filled by init with BUDGET_BASE and true.
			int hasReport=dm.executeQueryInt("select rptid from rpt_projectev where projectid='"+id+"' and fiscalyear='"+fiscalyear
					+"' and fiscalnumber='"+fiscalnumber+"' and evtype=0");
			pe2.init(Integer.parseInt(fiscalyear),Integer.parseInt(fiscalnumber),ProjectPerformance.BUDGET_BASE,true);
			if(hasReport!=0){
				sql.append("update rpt_projectev")
				.append(" set tbc='"+pe2.getBAC()+"'")
				.append(" , pc='"+pe2.getPC()+"'")
				.append(", ev='"+pe2.getEV()+"'")
				.append(", pv='"+pe2.getPV()+"'")
				.append(", ac='"+pe2.getAC()+"'")
				.append(", cv='"+pe2.getCV()+"'")
				.append(", cvpercent='"+pe2.getCVP()+"'")
				.append(", sv='"+pe2.getSV()+"'")
				.append(", svpercent='"+pe2.getSVP()+"'")
				.append(", cpi='"+pe2.getCPI()+"'")
				.append(", spi='"+pe2.getSPI()+"'")
				.append(", etc='"+pe2.getETC(1)+"'")
				.append(", eac='"+pe2.getEAC(1)+"'")
				.append(", costvar='"+(pe2.getBAC()-pe2.getEAC(1))+"' where projectid='"+id+"' and fiscalyear='"+fiscalyear
					+"' and fiscalnumber='"+fiscalnumber+"' and evtype=0");
			}else{
				int rptid=hasReport;
				if(rptid==0){
					rptid=(int)new UIDGenerator().getNewID(dm,"rptid");
				}
				sql.append("insert into rpt_projectev(")
				.append("rptid,projectid,fiscalyear,fiscalnumber,tbc, pc, ev, pv, ac, cv, cvpercent, sv, svpercent, cpi, spi, etc, eac, costvar,evtype)")
				.append(" values ('"+rptid+"','")
				.append(id+"','")
				.append(fiscalyear+"','")
				.append(fiscalnumber+"','")
				.append(pe2.getBAC()+"','")
				.append(pe2.getPC()+"','")
				.append(pe2.getEV()+"','")
				.append(pe2.getPV()+"','")
				.append(pe2.getAC()+"','")
				.append(pe2.getCV()+"','")
				.append(pe2.getCVP()+"','")
				.append(pe2.getSV()+"','")
				.append(pe2.getSVP()+"','")
				.append(pe2.getCPI()+"','")
				.append(pe2.getSPI()+"','")
				.append(pe2.getETC(1)+"','")
				.append(pe2.getEAC(1)+"','")
				.append((pe2.getBAC()-pe2.getEAC(1))+"','")
				.append("0')");
			}
			temp.add(sql.toString().replaceAll("''","null").replaceAll("'",""));

			sql=new StringBuffer();
			ProjectPerformance pe3=new ProjectPerformance(dm,id);
			// The evtype=1 row uses init with BUDGET_BASE and false and is otherwise built like
			// the evtype=0 row.
			int hasReport3=dm.executeQueryInt("select rptid from rpt_projectev where projectid='"+id+"' and fiscalyear='"+fiscalyear
					+"' and fiscalnumber='"+fiscalnumber+"' and evtype=1");
			pe3.init(Integer.parseInt(fiscalyear),Integer.parseInt(fiscalnumber),ProjectPerformance.BUDGET_BASE,false);
			if(hasReport3!=0){
				sql.append("update rpt_projectev")
				.append(" set tbc='"+pe3.getBAC()+"'")
				.append(" , pc='"+pe3.getPC()+"'")
				.append(", ev='"+pe3.getEV()+"'")
				.append(", pv='"+pe3.getPV()+"'")
				.append(", ac='"+pe3.getAC()+"'")
				.append(", cv='"+pe3.getCV()+"'")
				.append(", cvpercent='"+pe3.getCVP()+"'")
				.append(", sv='"+pe3.getSV()+"'")
				.append(", svpercent='"+pe3.getSVP()+"'")
				.append(", cpi='"+pe3.getCPI()+"'")
				.append(", spi='"+pe3.getSPI()+"'")
				.append(", etc='"+pe3.getETC(1)+"'")
				.append(", eac='"+pe3.getEAC(1)+"'")
				.append(", costvar='"+(pe3.getBAC()-pe3.getEAC(1))+"' where projectid='"+id+"' and fiscalyear='"+fiscalyear
					+"' and fiscalnumber='"+fiscalnumber+"' and evtype=1");
			}else{
				int rptid=hasReport3;
				if(rptid==0){
					rptid=(int)new UIDGenerator().getNewID(dm,"rptid");
				}
				// The costvar term here has no parentheses but still subtracts first, because Java
				// evaluates - and + left to right before the string join.
				sql.append("insert into rpt_projectev(")
				.append("rptid,projectid,fiscalyear,fiscalnumber,tbc, pc, ev, pv, ac, cv, cvpercent, sv, svpercent, cpi, spi, etc, eac, costvar,evtype)")
				.append(" values ('"+rptid+"','")
				.append(id+"','")
				.append(fiscalyear+"','")
				.append(fiscalnumber+"','")
				.append(pe3.getBAC()+"','")
				.append(pe3.getPC()+"','")
				.append(pe3.getEV()+"','")
				.append(pe3.getPV()+"','")
				.append(pe3.getAC()+"','")
				.append(pe3.getCV()+"','")
				.append(pe3.getCVP()+"','")
				.append(pe3.getSV()+"','")
				.append(pe3.getSVP()+"','")
				.append(pe3.getCPI()+"','")
				.append(pe3.getSPI()+"','")
				.append(pe3.getETC(1)+"','")
				.append(pe3.getEAC(1)+"','")
				.append(pe3.getBAC()-pe3.getEAC(1)+"','")
				.append("1')");
			}
			temp.add(sql.toString().replaceAll("''","null").replaceAll("'",""));
			sql=new StringBuffer();
			ProjectPerformance pe4=new ProjectPerformance(dm,id);
			// The evtype=3 row uses initWorkload with BUDGET_BASE, where evtype 2 used
			// BUDGET_PLAN.
			int hasReport4=dm.executeQueryInt("select rptid from rpt_projectev where projectid='"+id+"' and fiscalyear='"+fiscalyear
					+"' and fiscalnumber='"+fiscalnumber+"' and evtype=3");
			pe4.initWorkload(Integer.parseInt(fiscalyear),Integer.parseInt(fiscalnumber),ProjectPerformance.BUDGET_BASE);
			if(hasReport4!=0){
				sql.append("update rpt_projectev")
				.append(" set tbc='"+pe4.getBAC()+"'")
				.append(" , pc='"+pe4.getPC()+"'")
				.append(", ev='"+pe4.getEV()+"'")
				.append(", pv='"+pe4.getPV()+"'")
				.append(", ac='"+pe4.getAC()+"'")
				.append(", cv='"+pe4.getCV()+"'")
				.append(", cvpercent='"+pe4.getCVP()+"'")
				.append(", sv='"+pe4.getSV()+"'")
				.append(", svpercent='"+pe4.getSVP()+"'")
				.append(", cpi='"+pe4.getCPI()+"'")
				.append(", spi='"+pe4.getSPI()+"'")
				.append(", etc='"+pe4.getETC(1)+"'")
				.append(", eac='"+pe4.getEAC(1)+"'")
				.append(", costvar='"+(pe4.getBAC()-pe4.getEAC(1))+"' where projectid='"+id+"' and fiscalyear='"+fiscalyear
					+"' and fiscalnumber='"+fiscalnumber+"' and evtype=3");
			}else{
				int rptid=hasReport4;
				if(rptid==0){
					rptid=(int)new UIDGenerator().getNewID(dm,"rptid");
				}
				sql.append("insert into rpt_projectev(")
				.append("rptid,projectid,fiscalyear,fiscalnumber,tbc, pc, ev, pv, ac, cv, cvpercent, sv, svpercent, cpi, spi, etc, eac, costvar,evtype)")
				.append(" values ('"+rptid+"','")
				.append(id+"','")
				.append(fiscalyear+"','")
				.append(fiscalnumber+"','")
				.append(pe4.getBAC()+"','")
				.append(pe4.getPC()+"','")
				.append(pe4.getEV()+"','")
				.append(pe4.getPV()+"','")
				.append(pe4.getAC()+"','")
				.append(pe4.getCV()+"','")
				.append(pe4.getCVP()+"','")
				.append(pe4.getSV()+"','")
				.append(pe4.getSVP()+"','")
				.append(pe4.getCPI()+"','")
				.append(pe4.getSPI()+"','")
				.append(pe4.getETC(1)+"','")
				.append(pe4.getEAC(1)+"','")
				.append(pe4.getBAC()-pe4.getEAC(1)+"','")
				.append("3')");
			}
			temp.add(sql.toString().replaceAll("''","null").replaceAll("'",""));
			
			// The statements are sent only after all four are built, so an exception in any lookup
			// or init sends none of them.
			dm.executeBatch(temp);
		}catch(Exception e){
			// The exception is logged with the project id and swallowed, so process still counts
			// the project and moves on.
			log.error("项目："+id+" 生成基准数据时，出现错误",e);
		}
	}
}
