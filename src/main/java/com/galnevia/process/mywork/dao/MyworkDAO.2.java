package com.galnevia.process.mywork.dao;

import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.process.mywork.vo.MyProjectTimesheetVO;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.process.mywork.vo.MyTimesheetVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 我的工作相关的一组数据处理的方法
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MyworkDAO {

    private ILogger log = LoggerManager.getInstance().create(MyworkDAO.class.getName());
    private DBManager dbm;

    /**
     * 根据传入的用户id、起始日期、结束日期、任务报工标志和是否仅包含已提交报工，
     * 获取该人在这段日期报工所需的结构数据
     *
     * @param p_userid 用户id
     * @param p_startdate 起始日期
     * @param p_enddate 结束日期
     * @param p_timesheetmode 大于0时，仅包含内部项目或任务报工标志等于该值的报工记录
     * @param p_onlyshowassign 是否仅包含已提交明细的报工记录
     * @return 该人在这段日期的报工结构
     * @throws Exception
     */
    private MyTimesheetVO getTimeSheetRec(int p_userid, Date p_startdate, Date p_enddate, int p_timesheetmode, boolean p_onlyshowassign) throws Exception {
        // This start time is the base for the elapsed times logged at each stage below.
        long _1 = System.currentTimeMillis();
        log.info("userid="+p_userid + "  getTimeSheetRec start   "+ System.currentTimeMillis());
  	MyTimesheetVO theTimeSheet = new MyTimesheetVO();
        theTimeSheet.userid = p_userid;
        StringBuffer p_SQL = new StringBuffer();
        p_SQL.append("select ttttt.* from (");
        //查询该人的报工数据
        p_SQL.append("select B.taskid r1, B.taskname r2, A.completepercent r3, A.forecastremainwork r4, A.forecastfinish r5, A.remark r6, A.submitstate r7, A.approvalstate r8, A.timesheetid r9, C.projectid r10, C.projectname r11, D.username r12, C.isopitem r13,a.taskPhase r14,a.taskType r15,C.effortmode r16,C.timesheetmode r17,B.planstartdate r18,B.planenddate r19,C.isopitem r20");
        // The decode makes tracktype 2 whenever effortmode is 2; otherwise it is the project's own
        // tracktype.
        p_SQL.append(",D.userid r24,C.sequencekey r25,B.wbscode r26,C.projectcode r27,WORKTIME_USERDEFINE01,WORKTIME_USERDEFINE02,WORKTIME_USERDEFINE03,WORKTIME_USERDEFINE04,WORKTIME_USERDEFINE05,WORKTIME_USERDEFINE06,WORKTIME_USERDEFINE07,WORKTIME_USERDEFINE08,WORKTIME_USERDEFINE09,WORKTIME_USERDEFINE10,ta.userid tauserid, decode(C.effortmode,2,2,C.tracktype) tracktype from wk_timesheet A, tk_baseinfo B, pj_baseinfo C, org_userinfo D,tk_assignment ta");
        p_SQL.append(" where C.projectid = A.projectid");
        // Outer joins to tk_assignment keep timesheet rows whose task has no assignment for this
        // user; tauserid then comes back null and reads as 0.
        p_SQL.append(" and ta.taskid(+)= A.taskid ");
        p_SQL.append(" and ta.userid(+)=A.userid "); 
        p_SQL.append(" and A.userid = "+p_userid);
        p_SQL.append(" and B.taskid(+) = A.taskid");
        // Only timesheets with at least one submitted detail are kept, and isopitem 2 projects are
        // dropped from this branch.
        if (p_onlyshowassign ==true) {
            p_SQL.append(" and exists (select wwwd.timesheetid from wk_timesheetdetail wwwd where wwwd.timesheetid = A.timesheetid and wwwd.submitstate = 1)");
            p_SQL.append(" and C.isopitem <> 2");
        }
        p_SQL.append(" and A.timestartdate = " + DateUtil.convertDate(DateUtil2.toString(p_startdate, false)));
        p_SQL.append(" and A.timeenddate = " +DateUtil.convertDate(DateUtil2.toString(p_enddate, false)));
        // Rows from isopitem 2 projects pass whatever their task's timesheetflag is.
        if (p_timesheetmode >0) {
    		p_SQL.append(" and (C.isopitem = 2 or B.timesheetflag = " + p_timesheetmode + ")");
        }
        p_SQL.append(" and D.userid(+)= A.userid");
          p_SQL.append(" ");
        p_SQL.append("union all");
        p_SQL.append(" ");
        //查询所有被指派的任务
        p_SQL.append("select B.taskid r1,B.taskname r2,0 r3,0 r4,null r5,'' r6,0 r7,0 r8,0 r9,C.projectid r10,C.projectname r11,D.username r12,C.isopitem r13,0 r14,0 r15,C.effortmode r16,");
        p_SQL.append("C.timesheetmode r17,B.planstartdate r18,B.planenddate r19,C.isopitem r20");
        p_SQL.append(",D.userid r24,C.sequencekey r25,B.wbscode r26,C.projectcode r27,null,null,null,null,null,null,null,null,null,null,A.userid tauserid,decode(C.effortmode,2,2,C.tracktype) tracktype");
        p_SQL.append(" from tk_assignment A, tk_baseinfo B, pj_baseinfo C, org_userinfo D ");
        p_SQL.append("where B.ctlstat=0 and (C.TIMESHEETMODE = 2 or C.TIMESHEETMODE = 4) and D.userid = A.userid "); 
        p_SQL.append(" and B.timesheetflag = 0 and B.tasktypeid=0 and B.metatype=0 ");
        p_SQL.append(" and A.projectid(+) = B.projectid ");
        p_SQL.append(" and A.taskid(+) = B.taskid ");
        // Excluding tasks already timesheeted for the same start and end keeps this branch from
        // duplicating rows from the first branch.
        p_SQL.append(" and B.taskid not in(select taskid from wk_timesheet ");
        p_SQL.append(" where timestartdate = " + DateUtil.convertDate(DateUtil2.toString(p_startdate, false)));
            p_SQL.append(" and timeenddate = " + DateUtil.convertDate(DateUtil2.toString(p_enddate, false)));
        p_SQL.append(" and userid = " + p_userid + ") ");
        p_SQL.append(" and A.userid = " +p_userid +" ");
        p_SQL.append(" and A.approvalstatus = 1 and B.DELFLAG=0 ");
        buildTimeInclude("B.planstartdate", "B.planenddate", p_SQL, DateUtil2.toString(p_startdate, false), DateUtil2.toString(p_enddate, false));
        p_SQL.append(" and C.projectid(+)= B.projectid ");
        //仅处理非摘要任务
        p_SQL.append(
         " and B.taskid not in ("
       + "select distinct tb.parenttaskid from tk_baseinfo tb where tb.delflag=0 and tb.parenttaskid is not null "
       + ") ");
        p_SQL.append("  ");
        //第三个union all
        p_SQL.append("union all"); 
        p_SQL.append(" ");
        //查询用户参与项目中没有指派的任务
        p_SQL.append("select B.taskid r1,B.taskname r2,0 r3,0 r4,null r5,'' r6,0 r7,0 r8,0 r9,C.projectid r10,C.projectname r11,'' r12,C.isopitem r13,0 r14,0 r15,C.effortmode r16,C.timesheetmode r17,B.planstartdate r18,B.planenddate r19,C.isopitem r20 ,null r24,C.sequencekey r25,B.wbscode r26,C.projectcode r27,null,null,null,null,null,null,null,null,null,null");
        p_SQL.append(",0 tauserid,decode(C.effortmode,2,2,C.tracktype) tracktype from  tk_baseinfo B, pj_baseinfo C  "); 
        p_SQL.append(" where  B.ctlstat=0 and (C.TIMESHEETMODE = 2 or C.TIMESHEETMODE = 4) and C.effortmode!=2");//没有指派的任务
        p_SQL.append(" and B.timesheetflag = 0  and B.tasktypeid=0  and B.metatype=0 ");
        p_SQL.append("and not exists (select distinct ta.taskid from tk_assignment ta where ta.taskid=B.TASKID) ");
         // Unlike the second branch, this exclusion matches any of the user's timesheet rows whose
         // end date falls inside the period, not only an exact period match.
         p_SQL.append(" and not exists (select distinct wtmp.taskid from WK_TIMESHEET  wtmp where wtmp.taskid=B.taskid and wtmp.userid="+p_userid); 
         p_SQL.append(" and wtmp.timeenddate <= " + DateUtil.convertDate(DateUtil2.toString(p_enddate, false)));
         p_SQL.append(" and wtmp.timeenddate >= " + DateUtil.convertDate(DateUtil2.toString(p_startdate, false)) + ")");
        p_SQL.append(" and B.DELFLAG=0 AND B.taskid in (");
        //计算用户所有的参与的项目中的任务
        p_SQL.append(" select taskid from tk_baseinfo where projectid in (select distinct pj1.projectid from pj_assignment pj1 where pj1.userid="+p_userid+")");
        p_SQL.append(") ");
        p_SQL.append(" and not exists (");
        //排除摘要任务
        p_SQL.append(
         "select distinct tb.parenttaskid from tk_baseinfo tb where tb.parenttaskid=B.taskid and tb.parenttaskid is not null "
       + ") ");
        p_SQL.append(" and C.projectid = B.projectid");
        buildTimeInclude("B.planstartdate", "B.planenddate", p_SQL, DateUtil2.toString(p_startdate, false), DateUtil2.toString(p_enddate, false));
          p_SQL.append("  ");
        
        p_SQL.append(" union all "); 
        p_SQL.append("  ");
        //第四个union all  获取用户参与的报工到项目的项目
        p_SQL.append("select 0 r1,'' r2,0 r3,0 r4,null r5,'' r6,0 r7,0 r8,0 r9,pb.projectid r10,pb.projectname r11,ou.username r12,pb.isopitem r13,0 r14,0 r15,pb.effortmode r16,");
        p_SQL.append(" pb.timesheetmode r17,pb.planstartdate r18,pb.planenddate r19,pb.isopitem r20");
        p_SQL.append(",ou.userid r24,pb.sequencekey r25,'' r26,'' r27,null,null,null,null,null,null,null,null,null,null,0 tauserid,decode(pb.effortmode,2,2,pb.tracktype) tracktype");
        p_SQL.append(" from pj_assignment pa, pj_baseinfo pb, org_userinfo ou");
        p_SQL.append(" where 1=1 and pa.userid = ou.userid AND pb.DELFLAG=0 and ( pb.projectid=pa.projectid or (pb.type=3 and pb.parentprojectid=pa.projectid))and pb.isopitem=0 and (pb.timesheetmode=1 or pb.timesheetmode=4)");
        p_SQL.append(" and pa.userid= '" + p_userid + "'");
        buildTimeInclude(" pb.planstartdate", "pb.planenddate", p_SQL, DateUtil2.toString(p_startdate, false), DateUtil2.toString(p_enddate, false));

        // The outer select wraps all four union branches so this ordering applies to the combined
        // rows: project name, project sequence key, WBS code, then task name. Every branch must
        // keep the same column count and order, because the loop below reads most columns by
        // position.
        p_SQL.append(") ttttt order by ttttt.r11,ttttt.r25,ttttt.r26,ttttt.r2");

        log.debug(p_SQL);
        ResultSet rs_timesheetInfo = null;
        ArrayList timesheetids=new ArrayList();
        try {
            // The same project-or-type-3-child rule as the fourth branch, so project info exists
            // for every project row.
            String p_sql1 = " pa.userid=" + p_userid + " and (pj.projectid=pa.projectid or (pj.type=3 and pj.parentprojectid=pa.projectid))";
            log.info("userid="+p_userid + "  start   "+ System.currentTimeMillis());
            HashMap projectInfomap = getTimeSheetprojectinfo(p_sql1);
            // Seeding with -100 keeps the IN list valid when the user has no projects.
            String projectids="-100";
            for(Map.Entry entry:(Set<Map.Entry>)projectInfomap.entrySet()){
               projectids=projectids+","+entry.getKey().toString();
               }
            log.info("userid="+p_userid + "  pj start   "+ System.currentTimeMillis());
            String p_sql2 = " projectid in ("+projectids+")";
            // Both dates move back 7 days to fetch the previous period's forecasts. The map is
            // keyed as taskid_userid.
            p_sql2 += " and  timestartdate = "+DateUtil.convertDate(DateUtil2.toString(DateUtil.addDays(p_startdate, -7), false));
        p_sql2 += " and  timeenddate = "+DateUtil.convertDate(DateUtil2.toString(DateUtil.addDays(p_enddate, -7), false));
            log.info("userid="+p_userid + "  pj end   "+ System.currentTimeMillis());
            HashMap projectForecast = getTaskForecastfinish(p_sql2);
            log.info("userid="+p_userid + "  tk start   "+ System.currentTimeMillis());
            log.info("sql="+p_SQL.toString());
            log.info("userid="+p_userid + "  tk end   "+ System.currentTimeMillis());
            rs_timesheetInfo = dbm.read(p_SQL.toString());
            log.info("userid="+p_userid + "  end    "+ System.currentTimeMillis());
            long _2 = System.currentTimeMillis();
            log.info("[报工记录SQL执行]["+p_userid+"]["+p_startdate+"]["+p_enddate+"]["+(_2-_1)+"]");
            while (rs_timesheetInfo.next()) {
                //每条报工记录，只会对应一个任务的信息
                MyTaskTimesheetVO theTaskTimeSheet = new MyTaskTimesheetVO();
                // Columns are read by position. The aliases r21 to r23 do not exist, so index 21
                // is r24 (userid), 23 is r26 (wbscode, stored as taskcode) and 24 is r27
                // (projectcode).
                theTaskTimeSheet.taskid = rs_timesheetInfo.getLong(1);
                theTaskTimeSheet.taskname = rs_timesheetInfo.getString(2) == null ? "" : rs_timesheetInfo.getString(2);
                theTaskTimeSheet.percent = rs_timesheetInfo.getDouble(3);
                theTaskTimeSheet.remainwork = rs_timesheetInfo.getDouble(4);
                theTaskTimeSheet.forecastfinish = rs_timesheetInfo.getDate(5);
                theTaskTimeSheet.remark = rs_timesheetInfo.getString(6);
                theTaskTimeSheet.submitstat = rs_timesheetInfo.getInt(7);
                theTaskTimeSheet.approvalstat = rs_timesheetInfo.getInt(8);
                theTaskTimeSheet.timesheetid = rs_timesheetInfo.getLong(9);
                theTaskTimeSheet.projectid = rs_timesheetInfo.getLong(10);
                // Each row overwrites the user name, so the last row read wins. The third branch
                // yields an empty name, which Oracle returns as null.
                theTimeSheet.username = rs_timesheetInfo.getString(12);
                theTaskTimeSheet.taskPhase=rs_timesheetInfo.getInt(14);
                theTaskTimeSheet.taskType=rs_timesheetInfo.getInt(15);
                theTaskTimeSheet.effortmode=rs_timesheetInfo.getInt(16);
                theTaskTimeSheet.timesheetmode=rs_timesheetInfo.getInt(17);
                theTaskTimeSheet.planstartdate=rs_timesheetInfo.getString(18);
                theTaskTimeSheet.planenddate=rs_timesheetInfo.getString(19);
                theTaskTimeSheet.isopitem=rs_timesheetInfo.getInt(20);
                theTaskTimeSheet.userid=rs_timesheetInfo.getInt(21);
                theTaskTimeSheet.tauserid=rs_timesheetInfo.getInt("tauserid");
                theTaskTimeSheet.tracktype=rs_timesheetInfo.getInt("tracktype");
                theTaskTimeSheet.taskcode=rs_timesheetInfo.getString(23);
                theTaskTimeSheet.projectcode=rs_timesheetInfo.getString(24);
                // Duplicates are skipped, so the placeholder id 0 shared by branches two to four
                // is added only once.
                if(!timesheetids.contains(String.valueOf(theTaskTimeSheet.timesheetid))){
                timesheetids.add(String.valueOf(theTaskTimeSheet.timesheetid));
                }
                // Auto-tracked task rows with no forecast, zero percent and a WBS code take last
                // period's forecast and percent. Without one, the forecast falls back to the plan
                // end date. The fourth branch's empty WBS code is null in Oracle, so project rows
                // are never filled.
                if((theTaskTimeSheet.timesheetmode==2) && (theTaskTimeSheet.effortmode == 2)){
                   theTaskTimeSheet.projectname=rs_timesheetInfo.getString(11)+"("+SystemConfig.getMsg("baogongdaorenwu")+","+SystemConfig.getMsg("自动跟踪")+")";
                   if((theTaskTimeSheet.forecastfinish==null) && (theTaskTimeSheet.percent==0) && (theTaskTimeSheet.taskcode!=null)){
            		if(projectForecast.get(theTaskTimeSheet.taskid+"_"+theTaskTimeSheet.userid)!= null){
            			Hashtable prjForecast = (Hashtable) projectForecast.get(theTaskTimeSheet.taskid+"_"+theTaskTimeSheet.userid);
            			theTaskTimeSheet.forecastfinish = DateUtil.convertStringToDate(prjForecast.get("FORECASTFINISH".toUpperCase()).toString());
                		theTaskTimeSheet.percent = Double.parseDouble(prjForecast.get("COMPLETEPERCENT".toUpperCase()).toString());
            		}else{
            			theTaskTimeSheet.forecastfinish = DateUtil.convertStringToDate(theTaskTimeSheet.planenddate);
            		}
                   }
                }else if((theTaskTimeSheet.timesheetmode==2) && (theTaskTimeSheet.effortmode!=2)){
                   theTaskTimeSheet.projectname=rs_timesheetInfo.getString(11)+"("+SystemConfig.getMsg("baogongdaorenwu")+","+SystemConfig.getMsg("手动跟踪")+")";
                   if((theTaskTimeSheet.tracktype==4)&&(theTaskTimeSheet.forecastfinish==null) && (theTaskTimeSheet.percent==0) && (theTaskTimeSheet.taskcode!=null)){
            		if(projectForecast.get(theTaskTimeSheet.taskid+"_"+theTaskTimeSheet.userid)!= null){
            			Hashtable prjForecast = (Hashtable) projectForecast.get(theTaskTimeSheet.taskid+"_"+theTaskTimeSheet.userid);
         			theTaskTimeSheet.forecastfinish = DateUtil.convertStringToDate(prjForecast.get("FORECASTFINISH".toUpperCase()).toString());
                		theTaskTimeSheet.percent = Double.parseDouble(prjForecast.get("COMPLETEPERCENT".toUpperCase()).toString());
            		}else{
            			theTaskTimeSheet.forecastfinish = DateUtil.convertStringToDate(theTaskTimeSheet.planenddate);
            		}
                   }
                }else if(theTaskTimeSheet.timesheetmode==1){
                   theTaskTimeSheet.projectname=rs_timesheetInfo.getString(11)+"("+SystemConfig.getMsg("报工到项目")+")";
                }else if(theTaskTimeSheet.timesheetmode==4 && (theTaskTimeSheet.effortmode == 2)){
                   theTaskTimeSheet.projectname=rs_timesheetInfo.getString(11)+"("+SystemConfig.getMsg("报工到项目和任务")+","+SystemConfig.getMsg("自动跟踪")+")";
                   if((theTaskTimeSheet.forecastfinish==null) && (theTaskTimeSheet.percent==0) && (theTaskTimeSheet.taskcode!=null)){
            		if(projectForecast.get(theTaskTimeSheet.taskid+"_"+theTaskTimeSheet.userid)!= null){
            			Hashtable prjForecast = (Hashtable) projectForecast.get(theTaskTimeSheet.taskid+"_"+theTaskTimeSheet.userid);
         			theTaskTimeSheet.forecastfinish = DateUtil.convertStringToDate(prjForecast.get("FORECASTFINISH".toUpperCase()).toString());
                		theTaskTimeSheet.percent = Double.parseDouble(prjForecast.get("COMPLETEPERCENT".toUpperCase()).toString());
            		}else{
            			theTaskTimeSheet.forecastfinish = DateUtil.convertStringToDate(theTaskTimeSheet.planenddate);
            		}
                   }
                }else if(theTaskTimeSheet.timesheetmode==4 && (theTaskTimeSheet.effortmode!=2)){
                   theTaskTimeSheet.projectname=rs_timesheetInfo.getString(11)+"("+SystemConfig.getMsg("报工到项目和任务")+","+SystemConfig.getMsg("手动跟踪")+")";
                   if((theTaskTimeSheet.tracktype==4)&&(theTaskTimeSheet.forecastfinish==null) && (theTaskTimeSheet.percent==0) && (theTaskTimeSheet.taskcode!=null)){
            		if(projectForecast.get(theTaskTimeSheet.taskid+"_"+theTaskTimeSheet.userid)!= null){
            			Hashtable prjForecast = (Hashtable) projectForecast.get(theTaskTimeSheet.taskid+"_"+theTaskTimeSheet.userid);
         			theTaskTimeSheet.forecastfinish = DateUtil.convertStringToDate(prjForecast.get("FORECASTFINISH".toUpperCase()).toString());
                		theTaskTimeSheet.percent = Double.parseDouble(prjForecast.get("COMPLETEPERCENT".toUpperCase()).toString());
            		}else{
            			theTaskTimeSheet.forecastfinish = DateUtil.convertStringToDate(theTaskTimeSheet.planenddate);
            		}
                   }
                }else{
                   theTaskTimeSheet.projectname=rs_timesheetInfo.getString(11);
                }
                // A project missing from the info map gets an empty VO, so its name, code, parent
                // name and principal are passed unset.
                MyProjectTimesheetVO theProjetTimeSheet =projectInfomap.get(String.valueOf(rs_timesheetInfo.getLong(10))) == null ? 
                                            new MyProjectTimesheetVO() : (MyProjectTimesheetVO) projectInfomap.get(String.valueOf(rs_timesheetInfo.getLong(10)));
                theTimeSheet.addProjectTimesheet(rs_timesheetInfo.getLong(10), 
                                                  theTaskTimeSheet.projectname, 
                                                  rs_timesheetInfo.getInt(13), 
                                                  theTaskTimeSheet.tracktype, theProjetTimeSheet.pjname,
                                                  theProjetTimeSheet.projectcode,theProjetTimeSheet.parentprojectname,theProjetTimeSheet.principal,theTaskTimeSheet);
                //报工自定义字段
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE01",rs_timesheetInfo.getString("WORKTIME_USERDEFINE01"));
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE02",rs_timesheetInfo.getString("WORKTIME_USERDEFINE02"));
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE03",rs_timesheetInfo.getString("WORKTIME_USERDEFINE03"));
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE04",rs_timesheetInfo.getString("WORKTIME_USERDEFINE04"));
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE05",rs_timesheetInfo.getString("WORKTIME_USERDEFINE05"));
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE06",rs_timesheetInfo.getString("WORKTIME_USERDEFINE06"));
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE07",rs_timesheetInfo.getString("WORKTIME_USERDEFINE07"));
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE08",rs_timesheetInfo.getString("WORKTIME_USERDEFINE08"));
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE09",rs_timesheetInfo.getString("WORKTIME_USERDEFINE09"));
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE10",rs_timesheetInfo.getString("WORKTIME_USERDEFINE10"));
            }
            long _3 = System.currentTimeMillis();
            log.info("[报工记录SQL执行加组织数据]["+p_userid+"]["+p_startdate+"]["+p_enddate+"]["+(_3-_1)+"]");
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;            
        }
                rs_timesheetInfo.close();
                // The same -100 seed keeps this IN list non-empty. The list also contains 0
                // whenever placeholder rows were read.
                String timesheetidSql1="-100";
                  for(int i1=0;i1<timesheetids.size();i1++){
                   if(timesheetidSql1.equals("")){
                     timesheetidSql1=timesheetids.get(i1).toString();
                   }else{
                     timesheetidSql1=timesheetidSql1+","+timesheetids.get(i1).toString();
                   }
                }
                log.info("userid="+p_userid + "  timesheet start   "+ System.currentTimeMillis());
                StringBuffer q_SQL = new StringBuffer();
            q_SQL.append("select timesheetid,manhour, manovertime,approvalstate,remark,submitstate ");
            q_SQL.append(" from wk_timesheetdetail");
            q_SQL.append(" where timesheetid in ("+timesheetidSql1+")");
            // Detail rows come in date order. The loop counter then gives each timesheet's details
            // slots 1, 2, 3 in that order: three rows for one timesheet become days 1 to 3.
            q_SQL.append(" order by timesheetdate");
            Vector timesheet = dbm.executeQueryVector3(q_SQL.toString());
            //将检索到的报工详细信息，回填到所对应的总任务报工记录的详细中
            Iterator itr = theTimeSheet.iterator();
            while (itr.hasNext()) {
                MyProjectTimesheetVO theProjectTimesheet = (MyProjectTimesheetVO) itr.next();
                Iterator itr1 = theProjectTimesheet.iterator();
                //一个项目下对应的总任务列表
                while (itr1.hasNext()) {
                    MyTaskTimesheetVO theTaskTimesheet = (MyTaskTimesheetVO) itr1.next();
                    log.debug(q_SQL);
                    int loop = 1;
                    // Every task scans the whole detail vector, so the cost grows with tasks times
                    // detail rows.
                    for (int i=0; i<timesheet.size(); i++) { 
                        Hashtable hash = (Hashtable) timesheet.get(i);
                        String timesheetid = hash.get("TIMESHEETID").toString();
                        if (theTaskTimesheet.timesheetid == Long.parseLong(timesheetid)) {
                            theTaskTimesheet.addTimeSheet(loop, Double.parseDouble(hash.get("MANHOUR").toString()), 
                                    Double.parseDouble(hash.get("MANOVERTIME").toString()), Integer.parseInt(hash.get("APPROVALSTATE").toString()), 
                                    Integer.parseInt(hash.get("SUBMITSTATE").toString()), hash.get("REMARK").toString());
                            loop++;
                        }
                    }
                }
            }
        log.info("userid="+p_userid + "  timesheet end   "+ System.currentTimeMillis());
        // The user-defined worktime field list is attached after all tasks are built.
        theTimeSheet.worktimeUserdefines=getWorktimeUserdefines();
        log.info("userid="+p_userid + "  getTimeSheetRec end   "+ System.currentTimeMillis());
        long _4 = System.currentTimeMillis();
        log.info("[构造个人报工结构]["+p_userid+"]["+p_startdate+"]["+p_enddate+"]["+(_4-_1)+"]");

        return theTimeSheet;
    }
}
