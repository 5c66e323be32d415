/*
 * Builds the list of resource teams shown with their member counts and with how many members are
 * free today, this week, next week, next month and over the next three months. getResourceTeamList
 * first loads every team with a correlated member count, then runs one count query per period for
 * each team through DBManager. The week windows come from getDay and getNextWeekDay, which turn
 * the current weekday into Monday and Sunday date strings, and the month windows come from
 * DateUtil.getNextMonthDay. Any failure is rethrown as a plain Exception carrying only the
 * original message.
 */
package com.galnevia.process.resource.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.resource.vo.ResourceTeamVO;
import com.galnevia.web.utils.StringConvert;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ResourceTeamDAO {
	/**
	 * Used only by the two date helpers to trace the weekday and the computed Monday and Sunday
	 * dates.
	 */
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	/**
	 * <p> Title: 获得资源小组列表</p>
	 * <p> Description: </p>
	 * @param dm
	 * @return ArrayList<ResourceTeamVO>
	 * @throws Exception 
	 */
	public ArrayList getResourceTeamList(DBManager dm) throws Exception {
		
		// Filled only in the second pass; a team reaches it only after all its availability
		// queries have run, so one failed query returns no list at all.
		ArrayList resTeamVO = new ArrayList();
		try {
			DateUtil du = new DateUtil();
			ArrayList al1 = new ArrayList();
			Iterator itr = null;
			Iterator itr1 = null;
			Hashtable record = null;
			Hashtable record1 = null;
			StringBuffer buf = new StringBuffer();
			ResourceTeamVO rs = null;
			 
			buf.append("select teamid,teamname,description,");
			// Correlated subquery counts members per team, giving 0 for a team with no
			// res_teammember rows.
			buf.append("(select count(*) from res_teammember b where b.teamid=a.teamid)");
			buf.append("as resourceCount ");
			buf.append("from res_team a");
			// Rows come back as Hashtables keyed by upper-cased column names, which is why every
			// lookup below calls toUpperCase, e.g. "TEAMID".
			Vector v = dm.executeQueryVector3(buf.toString());
			itr = v.iterator();

			while (itr.hasNext()) {
				record = (Hashtable) itr.next();
				rs = new ResourceTeamVO();
				// Values are parsed through toString, so a null column raises
				// NullPointerException, which the outer catch turns into a plain Exception.
				rs.setTeamid(Integer.parseInt(record.get("teamid".toUpperCase()).toString()));
				rs.setTeamname((String) record.get("teamname".toUpperCase()));
				rs.setDescription((String) record.get("description".toUpperCase()));
				rs.setResourceCount(Integer.parseInt(record.get("resourceCount".toUpperCase()).toString()));
				al1.add(rs);
			}		
			// Second pass runs four or five more queries per team, with the team id concatenated
			// straight into each SQL string.
			for(int i=0;i<al1.size();i++){
				rs =(ResourceTeamVO)al1.get(i);
				//今日可用资源数
				StringBuffer buft = new StringBuffer();
				
				
				// A member counts as free today when no assignment of theirs has a planned window
				// containing sysdate.
				buft.append("select count(*) as todayOkUse from res_teammember a ");
				buft.append("where a.teamid="+rs.getTeamid()+" and a.userid not in ");
				buft.append("(select c.userid from pj_assignment c,res_teammember b ");
				buft.append("where sysdate BETWEEN c.planstartdate AND c.planenddate ");
				buft.append("and c.userid=b.userid and b.teamid="+rs.getTeamid()+")");
				itr1 = dm.executeQueryVector3(buft.toString()).iterator();
				// A count(*) query returns one row even when nothing matches, so the else branch
				// fires only if the query yields no rows at all.
				if(itr1.hasNext()){
					record1 = (Hashtable)itr1.next();
					rs.setTodayOkUse(Integer.parseInt(record1.get("todayOkUse".toUpperCase()).toString()));
				}else{
					throw new Exception("查询数据库错误");
				}
				//本周可用资源数
				
				HashMap dateMap = this.getDay();
				StringBuffer bufcw = new StringBuffer();
				bufcw.append("select count(*) as currentWeekOkUse from res_teammember c ");
				bufcw.append("where c.teamid="+rs.getTeamid()+" and c.userid not in ( ");
				bufcw.append("select a.userid from pj_assignment a,res_teammember b ");
				// A member is treated as busy only if one assignment spans the whole week,
				// starting on or before Monday and ending on or after Sunday; shorter assignments
				// inside the week leave them counted as free.
				bufcw.append("where a.planstartdate < ="+DateUtil.convertDate((String)dateMap.get("Monday"))+" ");
				bufcw.append("and a.planenddate>="+DateUtil.convertDate((String)dateMap.get("Sunday"))+" ");
				bufcw.append("and a.userid=b.userid and b.teamid="+rs.getTeamid()+") ");
				itr1 = dm.executeQueryVector3(bufcw.toString()).iterator();
				if(itr1.hasNext()){
					record1 = (Hashtable)itr1.next();
					rs.setCurrentWeekOkUse(Integer.parseInt(record1.get("currentWeekOkUse".toUpperCase()).toString()));
				}else{
					throw new Exception("查询数据库错误");
				}
				//下周可用资源数
				dateMap = this.getNextWeekDay();
				StringBuffer bufnw = new StringBuffer();
				bufnw.append("select count(*) as nextWeekOkUse from res_teammember c ");
				bufnw.append("where c.teamid="+rs.getTeamid()+" and c.userid not in ( ");
				bufnw.append("select a.userid from pj_assignment a,res_teammember b ");
				bufnw.append("where a.planstartdate < ="+DateUtil.convertDate((String)dateMap.get("Monday"))+" ");
				bufnw.append("and a.planenddate>="+DateUtil.convertDate((String)dateMap.get("Sunday"))+" ");
				bufnw.append("and a.userid=b.userid and b.teamid="+rs.getTeamid()+") ");
				itr1 = dm.executeQueryVector3(bufnw.toString()).iterator();
				if(itr1.hasNext()){
					record1 = (Hashtable)itr1.next();
					rs.setNextWeekOkUse(Integer.parseInt(record1.get("nextWeekOkUse".toUpperCase()).toString()));
				}else{
					throw new Exception("查询数据库错误");
				}				
				//下月可用资源数
				dateMap = du.getNextMonthDay(new Date(),1);
				StringBuffer bufnm = new StringBuffer();
				bufnm.append("select count(*) as nextMonthOkUse from res_teammember c ");
				bufnm.append("where c.teamid="+rs.getTeamid()+" and c.userid not in ( ");
				bufnm.append("select a.userid from pj_assignment a,res_teammember b ");
				bufnm.append("where a.planstartdate < ="+DateUtil.convertDate((String)dateMap.get("startDate"))+" ");
				bufnm.append("and a.planenddate>="+DateUtil.convertDate((String)dateMap.get("endDate"))+" ");
				bufnm.append("and a.userid=b.userid and b.teamid="+rs.getTeamid()+") ");
				itr1 = dm.executeQueryVector3(bufnm.toString()).iterator();
				if(itr1.hasNext()){
					record1 = (Hashtable)itr1.next();
					rs.setNextMonthOkUse(Integer.parseInt(record1.get("nextMonthOkUse".toUpperCase()).toString()));
				}else{
					throw new Exception("查询数据库错误");
				}
				//未来三个月可用资源数
				dateMap = du.getNextMonthDay(new Date(),3);
				StringBuffer bufthm = new StringBuffer();
				
				
				bufthm.append("select count(*) as next3MonthOkUse from res_teammember c ");
				bufthm.append("where c.teamid="+rs.getTeamid()+" and c.userid not in ( ");
				bufthm.append("select a.userid from pj_assignment a,res_teammember b ");
				bufthm.append("where a.planstartdate < ="+DateUtil.convertDate((String)dateMap.get("startDate"))+" ");
				bufthm.append("and a.planenddate>="+DateUtil.convertDate((String)dateMap.get("endDate"))+" ");
				bufthm.append("and a.userid=b.userid and b.teamid="+rs.getTeamid()+") ");
				itr1 = dm.executeQueryVector3(bufthm.toString()).iterator();
				// Unlike the other periods, a missing row here leaves nextThreeMonthOkUse unset
				// instead of throwing.
				if(itr1.hasNext()){
					record1 = (Hashtable)itr1.next();
					rs.setNextThreeMonthOkUse(Integer.parseInt(record1.get("next3MonthOkUse".toUpperCase()).toString()));
				}
				resTeamVO.add(rs);
			}

		} catch (Exception e) {
			// Only the message survives; the original exception type and stack trace are dropped.
			throw new Exception(e.getMessage());
		}
		return resTeamVO;
	
	}
	
    /**
     * Returns next week's Monday and Sunday as strings under the keys Monday and Sunday, measured
     * forward from now in whole days.
     */
    public HashMap getNextWeekDay(){

    	HashMap dateMap = new HashMap();
        StringConvert sc = new StringConvert();
        long millPerDay ;
        int diffDaysMonday;
        int diffDaysSunday;
        Date mondDate = new Date();
        Date sudDate = new Date();
        long todays = mondDate.getTime();
        // Date.getDay gives 0 for Sunday through 6 for Saturday, which the switch below maps to
        // day offsets.
        int todayInWeek = mondDate.getDay();
        // One day in milliseconds as a long, so multiplying by a day offset is done in long
        // arithmetic.
        millPerDay = 24L*60L*60L*1000L;
        diffDaysMonday = 0;
        diffDaysSunday = 0;
        log.debug("今天"+sc.formatDate(mondDate).toString());
        log.debug("今天周"+todayInWeek);
        // Each offset pair is six days apart; e.g. on Wednesday (3) Monday is 5 days ahead and
        // Sunday 11. On Sunday (0) next Monday is tomorrow, so Sunday itself belongs to the
        // current week.
        switch (todayInWeek){
            case 0:
                diffDaysMonday =1;
                diffDaysSunday =7;
                break;
            case 1:
                diffDaysMonday = 7;
                diffDaysSunday =13;
               break;
            case 2:
                diffDaysMonday = 6;
                diffDaysSunday =12;
               break;
            case 3:
                diffDaysMonday = 5;
                diffDaysSunday =11;
               break;
            case 4:
                diffDaysMonday = 4;
                diffDaysSunday =10;
               break;
            case 5:
                diffDaysMonday = 3;
                diffDaysSunday =9;
               break;
            case 6:
                diffDaysMonday = 2;
                diffDaysSunday =8;
               break;
        }
       log.debug("今天距下周一差"+diffDaysMonday+"天");
       log.debug("今天距下周日差"+diffDaysSunday+"天");
       // Adding whole days to the current instant keeps today's time of day; only the string from
       // formatDate is stored.
       mondDate.setTime(todays+(millPerDay*diffDaysMonday));
       log.debug("下周一"+sc.formatDate(mondDate).toString());
       dateMap.put("Monday",sc.formatDate(mondDate).toString());
       sudDate.setTime(todays+(millPerDay*diffDaysSunday));
       log.debug("下周日"+sc.formatDate(sudDate).toString());
       dateMap.put("Sunday",sc.formatDate(sudDate).toString());
       return dateMap;
   }

    /**
     * Returns the current week's Monday and Sunday as strings, treating Sunday as the last day of
     * the week.
     */
    public HashMap getDay(){
        HashMap dateMap = new HashMap();
        StringConvert sc = new StringConvert();
        long millPerDay ;
        int diffDaysMonday;
        int diffDaysSunday;
        Date mondDate = new Date();
        Date sudDate = new Date();
        long todays = mondDate.getTime();
        int todayInWeek = mondDate.getDay();
        millPerDay = 24L*60L*60L*1000L;
        diffDaysMonday = 0;
        diffDaysSunday = 0;
        log.debug("今天"+sc.formatDate(mondDate).toString());
        log.debug("今天周"+todayInWeek);
        // All seven getDay values have a case, so the zero defaults are always replaced.
        switch (todayInWeek){
            // On Sunday, Monday lies 6 days back and Sunday is today.
            case 0:
                diffDaysMonday =6;
                diffDaysSunday =0;
                break;
            case 1:
               diffDaysMonday = 0;
               diffDaysSunday =6;
               break;
           case 2:
               diffDaysMonday = 1;
               diffDaysSunday =5;
               break;
           case 3:
               diffDaysMonday = 2;
               diffDaysSunday =4;
               break;
           // Thursday example: Monday is 3 days back and Sunday 3 days ahead, so the two offsets
           // always total 6.
           case 4:
               diffDaysMonday = 3;
               diffDaysSunday =3;
               break;
           case 5:
               diffDaysMonday = 4;
               diffDaysSunday =2;
               break;
           case 6:
               diffDaysMonday = 5;
               diffDaysSunday =1;
               break;

        }
        log.debug("今天距本周一差"+diffDaysMonday+"天");
        log.debug("今天距本周日差"+diffDaysSunday+"天");
        // Monday's offset is subtracted while Sunday's is added, because the Monday offset counts
        // days since Monday.
        mondDate.setTime(todays-(millPerDay*diffDaysMonday));
        log.debug("本周一"+sc.formatDate(mondDate).toString());
        dateMap.put("Monday",sc.formatDate(mondDate).toString());
        sudDate.setTime(todays+(millPerDay*diffDaysSunday));
        log.debug("本周日"+sc.formatDate(sudDate).toString());
        dateMap.put("Sunday",sc.formatDate(sudDate).toString());
        return dateMap;
    }

}
