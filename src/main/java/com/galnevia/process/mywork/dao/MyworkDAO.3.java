package com.galnevia.process.mywork.dao;
import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.process.mywork.vo.MyProjectTimesheetVO;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.process.mywork.vo.MyTaskVO;
import com.galnevia.process.mywork.vo.MyTimesheetVO;
import com.galnevia.process.wbs.task.ExactWBS;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Builds timesheet view objects from SQL. Every query goes through dbm, which must be set before
 * any method is called.
 */
public class MyworkDAO {
	private DBManager dbm;
	private ILogger log = LoggerManager.getInstance().create(MyworkDAO.class.getName());
	
	/**
	 * 资源审批用的时间单
	 * @param userid
	 * @param startTempDate
	 * @param endTempDate
	 * @param usersystemrole
	 * @param isonlysubmit
	 * @param wklicensearr
	 * @return
	 * @throws Exception
	 */
	private MyTimesheetVO getResApprovalTimeSheetRec(int userid , Date startTempDate ,
			Date endTempDate , int usersystemrole , boolean isonlysubmit , int wklicensearr
			) throws Exception {
		MyTimesheetVO msvo = new MyTimesheetVO();
		msvo.userid = userid;
		String manhourstr = "wtd.MANHOUR";
		
		// Overtime is added to the actual-work sum only when this dictionary value reads "true",
		// in any case. A null or any other value leaves plain MANHOUR.
		String usemanhourstr = dbm.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111");
		if ("true".equalsIgnoreCase(usemanhourstr))
			manhourstr = "wtd.MANHOUR+wtd.MANOVERTIME";
		
		StringBuffer stb = new StringBuffer();
		stb.append("select B.taskid, B.taskname," +
				" A.bcompletepercent, A.bforecastremainwork, A.bforecastfinish, A.remark," +
				" A.submitstate, A.approvalstate, A.timesheetid," +
				" C.projectid, C.projectname, D.username, C.isopitem," +
				"a.taskPhase,a.taskType,C.tracktype effortmode,C.timesheetmode,B.planstartdate,B.planenddate,C.isopitem");
		stb.append(",st.sumpw as assignwork ,st1.sumpw as weekwork,st2.sumwt as actualwork");
		stb.append(",D.userid ,WORKTIME_USERDEFINE01,WORKTIME_USERDEFINE02,WORKTIME_USERDEFINE03,WORKTIME_USERDEFINE04,WORKTIME_USERDEFINE05");
		stb.append(",WORKTIME_USERDEFINE06,WORKTIME_USERDEFINE07,WORKTIME_USERDEFINE08,WORKTIME_USERDEFINE09,WORKTIME_USERDEFINE10");
		stb.append(",B.WBSCODE");
		stb.append(" from wk_timesheet A, tk_baseinfo B, pj_baseinfo C, org_userinfo D,tk_assignment ta");
		stb.append(",(select sum(tt.planworkload)/60 as sumpw,tt.taskid  from tk_timephaseddata tt where  tt.userid="+userid+" group by tt.taskid ) st");
		// st1 counts planned work dated before the period end. st2 counts reported hours dated
		// before the period start, so it holds work from earlier periods only.
		stb.append(",(select sum(tt.planworkload)/60 as sumpw,tt.taskid  from tk_timephaseddata tt where  tt.userid="+userid+" and tt.taskdate<" +DateUtil.convertDate(DateUtil2.toString(endTempDate, false))+" group by tt.taskid ) st1");
		stb.append(",(select sum("+manhourstr+") as sumwt,wt.taskid ");
		stb.append(" from wk_timesheetdetail wtd,wk_timesheet wt where wtd.timesheetid = wt.timesheetid  and  wt.userid="+userid+" and wtd.timesheetdate < ");
		stb.append(DateUtil.convertDate(DateUtil2.toString(startTempDate, false))+" group by wt.taskid )");
		stb.append(" st2");
		stb.append(" where C.projectid = A.projectid");
		// The (+) marks are Oracle outer joins, so a timesheet row stays even when it has no plan,
		// actual, assignment or task row. The missing sums come back NULL and getInt reads them as
		// 0.
		stb.append(" and st.taskid(+)= A.taskid and st1.taskid(+)= A.taskid and st2.taskid(+)= A.taskid and ta.taskid(+)= A.taskid "); 
		stb.append(" and ta.userid(+)=A.userid");
		//仅显示自己的
		stb.append(" and A.userid = " + userid);
		stb.append(" and B.taskid(+) = A.taskid");
		if (isonlysubmit) {
			// Keeps only timesheets with at least one detail row whose submitstate is 1 or 2. When
			// wklicensearr is 1, that same row must also have approvalstate 0.
			stb.append(" and exists (select wwwd.timesheetid from wk_timesheetdetail wwwd where wwwd.timesheetid = A.timesheetid and (wwwd.submitstate = 1 or wwwd.submitstate = 2)");
			if (wklicensearr==1) {
				stb.append(" and wwwd.approvalstate=0 ");
			}
			stb.append(")");
		}
		//指定时间范围
		stb.append(" and A.timestartdate = " + DateUtil.convertDate(DateUtil2.toString(startTempDate, false)));
		stb.append(" and A.timeenddate = " + DateUtil.convertDate(DateUtil2.toString(endTempDate, false)));
		if (usersystemrole > 0)  {
			// A positive role keeps tasks whose timesheetflag equals the role, plus every task of
			// a project with isopitem 2.
			stb.append(" and (C.isopitem = 2 or B.timesheetflag = " + usersystemrole + ")");
		}
		stb.append(" and D.userid(+)= A.userid");
		// Rows arrive by WBS code, then by name, and this sets the order in which tasks are added
		// to msvo.
		stb.append(" order by wbscode,taskname");
		log.debug(stb);
		//抽取查询
		HashMap ta = new HashMap();
		HashMap pa = new HashMap();
		
		ResultSet res = null;
		try {
			// The project and task lookups cover every project with any timesheet in this exact
			// period, not only this user's, so one map serves all rows.
			String prjStr = " projectid in (select distinct projectid from wk_timesheet where timestartdate = "+DateUtil.convertDate(DateUtil2.toString(startTempDate, false));
			prjStr += " and timeenddate = "+DateUtil.convertDate(DateUtil2.toString(endTempDate, false))+")";
			HashMap prjmap = getprojectinfo(prjStr);
			HashMap taskhm = getTaskinfo(prjStr);
			res = dbm.read(stb.toString()) ;
			while (res.next()) {
				MyTaskTimesheetVO mtvo = new MyTaskTimesheetVO();
				mtvo.taskid = res.getLong(1);
				mtvo.taskname = (res.getString(2) == null ? "" : res.getString(2)); 
				mtvo.percent = res.getDouble(3);
				mtvo.remainwork = res.getDouble(4);
				mtvo.forecastfinish = res.getDate(5);
				mtvo.remark = res.getString(6);
                        
				mtvo.submitstat = res.getInt(7);
				mtvo.approvalstat = res.getInt(8);
				mtvo.timesheetid = res.getLong(9);
				mtvo.projectid = res.getLong(10);
                        
				// These maps act as sets of distinct task and project ids, which getTaskWorks
				// receives before the per-task lookups.
				ta.put(new Long(mtvo.taskid), new Long(mtvo.taskid));
				pa.put(new Long(mtvo.projectid), new Long(mtvo.projectid));
                 
				// Every row belongs to userid, so the name is the same each time. It is null when
				// no user row joins.
				msvo.username = res.getString(12);
			    mtvo.taskPhase = res.getInt(14);  
			    mtvo.taskType=res.getInt(15);
			    mtvo.effortmode = res.getInt(16);
			    mtvo.timesheetmode = res.getInt(17);
			    mtvo.planstartdate  = res.getString(18);
			    mtvo.planenddate =  res.getString(19);
			    mtvo.isopitem  =  res.getInt(20); 
			    mtvo.assignwork  =  res.getInt(21);
			    mtvo.weekwork  =  res.getInt(22);
			    mtvo.actualwork  =  res.getInt(23);
			    
			    mtvo.userid  =  res.getInt(24);
			  
			    mtvo.taskcode  =  res.getString("WBSCODE");
		        // The project label gains a suffix from timesheetmode and effortmode. Modes other
		        // than 1, 2 and 4 keep the bare name.
		        if(mtvo.timesheetmode==2&&mtvo.effortmode==2){
			    	mtvo.projectname = res.getString(11)+"("+SystemConfig.getMsg("baogongdaorenwu")+","+SystemConfig.getMsg("自动跟踪")+")";
			    }else  if(mtvo.timesheetmode==2&&mtvo.effortmode!=2){
			    	mtvo.projectname = res.getString(11)+"("+SystemConfig.getMsg("baogongdaorenwu")+",手动跟踪)";
			    }else  if(mtvo.timesheetmode==1){
			    	mtvo.projectname = res.getString(11)+"("+SystemConfig.getMsg("报工到项目")+")";
			    }else  if(mtvo.timesheetmode==4&&mtvo.effortmode!=2){
			    	mtvo.projectname = res.getString(11)+"("+SystemConfig.getMsg("报工到项目和任务")+",手动跟踪)";
			    }else  if(mtvo.timesheetmode==4&&mtvo.effortmode==2){
			    	mtvo.projectname = res.getString(11)+"("+SystemConfig.getMsg("报工到项目和任务")+","+SystemConfig.getMsg("自动跟踪")+")";
			    }else{
			    	mtvo.projectname = res.getString(11);
			    }
                        
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE01",res.getString("WORKTIME_USERDEFINE01"));
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE02",res.getString("WORKTIME_USERDEFINE02"));
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE03",res.getString("WORKTIME_USERDEFINE03"));
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE04",res.getString("WORKTIME_USERDEFINE04"));
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE05",res.getString("WORKTIME_USERDEFINE05"));
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE06",res.getString("WORKTIME_USERDEFINE06"));
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE07",res.getString("WORKTIME_USERDEFINE07"));
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE08",res.getString("WORKTIME_USERDEFINE08"));
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE09",res.getString("WORKTIME_USERDEFINE09"));
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE10",res.getString("WORKTIME_USERDEFINE10"));
			    
			    MyProjectTimesheetVO mspvo =  null;
			    // The map is keyed by the id as a String. A missing project falls back to an empty
			    // VO, so the fields read below are never taken from null.
			    if(prjmap.get(String.valueOf(res.getLong(10)))==null){
			    	mspvo=new MyProjectTimesheetVO();
			    }else{
			    	mspvo =  (MyProjectTimesheetVO)prjmap.get(String.valueOf(res.getLong(10)));
			    }
			    // Column 13 is C.isopitem, passed as the project type.
			    msvo.addProjectTimesheet(res.getLong(10), mtvo.projectname, 
			    		res.getInt(13), 
			    		mtvo.effortmode , mspvo.pjname,mspvo.projectcode,mspvo.parentprojectname,mspvo.principal, mtvo);
			    // Walks up at most two parent levels, and a parenttaskid of "0" means no parent.
			    // Names are shown as "(wbscode)name", for example "(1.2)Design".
			    if( taskhm.get(String.valueOf(res.getLong(1)))!=null){
			    	Hashtable tvo= ((Hashtable)taskhm.get(String.valueOf(res.getLong(1))));
			    	String parentTaskId = tvo.get("parenttaskid".toUpperCase()).toString();
			    	if(!parentTaskId.equals("0")){
			    		String taskid1 = tvo.get("parenttaskid".toUpperCase()).toString();
			    		if(taskhm.get(taskid1)!=null&&((Hashtable)taskhm.get(taskid1))!=null){
			    			Hashtable tvo1= ((Hashtable)taskhm.get(taskid1));
			    			String pn = tvo1.get("taskname".toUpperCase()).toString();
			    			String pc = tvo1.get("wbscode".toUpperCase()).toString();
			    			if(pn!=null&&!pn.equals("")){
			    				mtvo.parentname ="("+pc+")"+pn;
			    			}
						    String parentTaskId1 = tvo1.get("parenttaskid".toUpperCase()).toString();	
						    if(!parentTaskId1.equals("0")){
						    	String taskid2 = tvo1.get("parenttaskid".toUpperCase()).toString();
						    	if (taskhm.get(taskid2)!=null&&((Hashtable)taskhm.get(taskid2))!=null){
						    		Hashtable tvo2= ((Hashtable)taskhm.get(taskid2));
							    	String pn2 = tvo2.get("taskname".toUpperCase()).toString();
							    	String pc2 = tvo2.get("wbscode".toUpperCase()).toString();
							    	if(pn2!=null&&!pn2.equals("")){
							    		mtvo.parentparentname ="("+pc2+")"+pn2;
							    	}
						    	}
							    
						    }
			    		}
			    	}
			    }
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
        res.close() ;
        
        //加载任务和项目的分配工时
        ExactWBS ew = new ExactWBS(this.dbm);
        ew.getTaskWorks(ta, pa);
        //获取并设置每个任务的每一天时间
        Iterator mitlt = msvo.iterator();
        while (mitlt.hasNext()) {
        	MyProjectTimesheetVO mpvo = (MyProjectTimesheetVO) mitlt.next();
        	Iterator thsitlt = mpvo.iterator();
        	while (thsitlt.hasNext()) {
        		MyTaskTimesheetVO mtvo = (MyTaskTimesheetVO) thsitlt.next();
        		// When ExactWBS returns data, its rounded plan and actual workloads replace the
        		// assignwork and weekwork read from the query, so 7.5 becomes 8.
        		TaskInfoVO _tivo = ew.getUserTaskWork(userid, mtvo.taskid,endTempDate);
        		if (_tivo != null) {
        			mtvo.assignwork = Math.round(_tivo.planWorkload);
        			mtvo.weekwork = Math.round(_tivo.actualWorkload);
        		}
    			// This runs one detail query per task. Ordering by timesheetdate hands the days to
    			// addTimeSheet in date order.
    			StringBuffer stb1 = new StringBuffer();
    			stb1.append("select manhour, manovertime,approvalstate,remark,submitstate,timesheetdetailid");
    			stb1.append(" from wk_timesheetdetail");
    			stb1.append(" where timesheetid = " + mtvo.timesheetid);
    			stb1.append(" order by timesheetdate");
    			log.debug(stb1);
    			int j = 1;
                ResultSet res1 = null;
      			try {
      				res1 = dbm.read(stb1.toString()) ;
                    while (res1.next()) {
                    	mtvo.addTimeSheet(res1.getInt(6), res1.getDouble(1), res1.getDouble(2), res1.getInt(3),res1.getInt(5),res1.getString(4));
                    }
      			}
      			catch (SQLException e) {
      				e.printStackTrace();
      				log.fatal(e.getMessage());
      				throw e;
      			}
                res1.close() ;
        	}
        }		
    	
		return msvo;	
	}
	
	/**
	 * 填充资源用户对应的项目分配
	 * @param userid
	 * @param projectId
	 * @param curStartDate
	 * @param curEndDate
	 * @param msvo
	 * @throws Exception
	 */
	private void getTaskAssignedRec(int userid , long projectId , Date curStartDate ,
			Date curEndDate , MyTimesheetVO msvo) throws Exception {
		StringBuffer stb = new StringBuffer();
		stb.append("select B.taskid, B.taskname, C.projectid, C.projectname, C.isopitem, C.tracktype");
		stb.append(" from tk_assignment  A, tk_baseinfo  B, pj_baseinfo  C");
		// Lists tasks with an approved assignment for this user whose plan overlaps the period,
		// meaning it starts by the period end and ends on or after the period start. Tasks that
		// already have a timesheet for this exact period are left out.
		stb.append(" where B.projectid = " + projectId);
		stb.append(" and B.timesheetflag = " + "0");
		stb.append(" and A.projectid = B.projectid");
		stb.append(" and A.taskid = B.taskid");
		//已经存在时间单的任务不再显示
		stb.append(" and A.taskid not in(select taskid from wk_timesheet where timestartdate = " + DateUtil.convertDate(DateUtil2.toString(curStartDate, false)));
		stb.append(" and timeenddate = " + DateUtil.convertDate(DateUtil2.toString(curEndDate, false)) +" and userid = " + userid + ")");
		stb.append(" and A.userid = " + userid);
		stb.append(" and A.approvalstatus = 1");
		stb.append(" and A.planstartdate <= " + DateUtil.convertDate(DateUtil2.toString(curEndDate, false))+"");
		stb.append(" and A.planenddate >= " + DateUtil.convertDate(DateUtil2.toString(curStartDate, false))+"");
		stb.append(" and C.projectid = A.projectid");
		log.debug(stb) ;
		ResultSet rs = null;
		try {
			HashMap prjmap = getprojectinfo(" projectid="+projectId);
			rs = dbm.read(stb.toString()) ;
			while (rs.next()) {
				MyTaskTimesheetVO mtvo = new MyTaskTimesheetVO();
				mtvo.taskid = rs.getLong(1);
				mtvo.taskname = (rs.getString(2) == null ? "" : rs.getString(2)); 
				
				mtvo.percent = 0;
				mtvo.remainwork = 0;
				mtvo.forecastfinish = null;
				mtvo.remark = "";
				//已提交标志
				mtvo.submitstat = 2;
				//已审批标志
				mtvo.approvalstat = 0;
				// Timesheet id 0 marks a task shown from its assignment, with no stored timesheet.
				mtvo.timesheetid = 0;
				mtvo.projectid = rs.getLong(3);
				mtvo.projectname = rs.getString(4);
				// tracktype fills the effort mode argument of addProjectTimesheet.
				mtvo.tracktype = rs.getInt(6);
				MyProjectTimesheetVO mspvo =  null;
			    if(prjmap.get(String.valueOf(rs.getLong(3)))==null){
			    	mspvo=new MyProjectTimesheetVO();
			    }else{
			    	mspvo =  (MyProjectTimesheetVO)prjmap.get(String.valueOf(rs.getLong(3)));
			    }
				msvo.addProjectTimesheet(rs.getLong(3), rs.getString(4), 
	                     rs.getInt(5), mtvo.tracktype ,
	                     mspvo.pjname,
	                     mspvo.projectcode,
	                     mspvo.parentprojectname, mspvo.principal,
	                     mtvo);
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
        rs.close() ;
	}
	
	/**
	 * 得到用户的日程时间单
	 * @param userid
	 * @return MyTimesheetVO
	 */
	public MyTimesheetVO getMyTimeSheetList(int userid , Date curStartDate ,
			Date curEndDate , int canapprovalflag) throws Exception {
		
		MyTimesheetVO msvo = getTimeSheetRec(userid , curStartDate , curEndDate , false , canapprovalflag);
		ArrayList plist = msvo.getProjectArray();
		// The list starts with a placeholder id so it is never empty. With projects 12 and 15 it
		// reads "-100,12,15".
		String prjids = "-100";
		for(int i = 0; i < plist.size(); i ++){
			MyProjectTimesheetVO prjtimesheet = (MyProjectTimesheetVO)plist.get(i);
			prjids += "," + prjtimesheet.projectid;
		}
		ArrayList prjlist = getMyProjectTimeSheetList(userid , DateUtil2.toString(curStartDate , false) ,
				DateUtil2.toString(curEndDate , false) , false , prjids);
		Iterator it = prjlist.iterator();
		while(it.hasNext()){
			MyTaskVO mtvo = (MyTaskVO)it.next();
			// Only projects with status 1 and timesheet mode 1, 2 or 4 are added, and each is
			// added with a null task.
			if(mtvo.status==1){
				if(mtvo.getTimesheetmode()==1||mtvo.getTimesheetmode()==2||mtvo.getTimesheetmode()==4){
				 msvo.addProjectTimesheet(mtvo.projectid, mtvo.projectname, mtvo.projecttype, 
						 mtvo.getEffortmode() ,
						mtvo.pjname,mtvo.projectcode,mtvo.parentprojectname,mtvo.principal,  null);
				}
			}
		}
		
		return msvo;
	}
	
}
