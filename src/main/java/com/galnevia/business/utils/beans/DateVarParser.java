/*
 * Turns numeric date-variable codes into concrete dates: parseVar returns one Date and
 * parseDaysVar returns a two-element range whose end is exclusive. Calendar-based codes shift a
 * Calendar that starts at the current moment. Fiscal codes look up periods in the FiscalYearPara
 * list through getFiscalCyc, which matches them against today. parseVar's login codes read stored
 * login dates through LoginDAO using the DBManager given to the constructor. The constructor reads
 * the week-start setting from SystemPara, which parseDaysVar then applies, and firstMonthOfQuarter
 * serves the quarter codes of both methods.
 */
package com.galnevia.business.utils.beans;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.login.dao.LoginDAO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 传入参数int 进去，得到对应的date。
 */
public class DateVarParser {
    /**
     * Only the last-login codes 44 and 45 of parseVar use this, passing it on to LoginDAO.
     */
    private DBManager dbm = null;

    /**
     * 一周的第一天：
     *   1 = Sunday
     *   2 = Monday
     *   ... (Gregorian calendar)
     */
    private int fstDayOfWeek = 2;

    /**
     * 会计期间定义
     */
    private int periodyear = 12;

    /** 通用日期格式 */
    private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Reads the first SystemInfo row of SystemPara. An empty list, or a non-numeric startdayofweek
     * or periodyear, makes construction throw.
     */
    public DateVarParser(DBManager dbm) {
        this.dbm = dbm;

        SystemPara para = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
        SystemInfo info = (SystemInfo)para.getAllValue().get(0);
        // Adds 1 to turn the stored week-start value into a Calendar day constant; for example, a
        // stored 1 becomes 2, which is Calendar.MONDAY.
        fstDayOfWeek = Integer.parseInt(info.startdayofweek) + 1;
        periodyear = Integer.parseInt(info.periodyear);
    }

    /**
     * Only date fields are adjusted, so calendar-based results keep the current time of day. Codes
     * without a case, including 1, return the current moment unchanged. userid is read only by
     * codes 44 and 45.
     */
    public Date parseVar(int vartype ,Integer userid) throws Exception {
        Date value = null;
        Calendar c = Calendar.getInstance();
        int month;
        switch (vartype) {
            case 2: //明天
                c.add(Calendar.DATE, 1);
                break;
            case 3: //昨天
                c.add(Calendar.DATE, -1);
                break;
            case 4: //7天后
                c.add(Calendar.DATE, 7);
                break;
            case 5: //30天后
                c.add(Calendar.DATE, 30);
                break;
            case 6: //7天前
                c.add(Calendar.DATE, -7);
                break;
            case 7: //30天前
                c.add(Calendar.DATE, -30);
                break;
            case 8: //本周的第一天
                // Week boundaries here come from DateUtil; fstDayOfWeek is not read by this
                // method, only by parseDaysVar.
                c.setTime(DateUtil.getFirstDayOfWeekcs(c.getTime()));
                break;
            case 9: //本周的最后一天
                c.setTime(DateUtil.getLastDayOfWeekcs(c.getTime()));
                break;
            case 10: //下周一
                c.setTime(DateUtil.getFirstDayOfWeekcs(c.getTime()));
                // Shifting by whole weeks after snapping keeps the same weekday, so the result is
                // the first day of next week.
                c.add(Calendar.WEEK_OF_YEAR,1);
                break;
            case 11: //下周日
                c.setTime(DateUtil.getLastDayOfWeekcs(c.getTime()));
                c.add(Calendar.WEEK_OF_YEAR, 1);
                break;
            case 12: //上周一
                c.setTime(DateUtil.getFirstDayOfWeekcs(c.getTime()));
                c.add(Calendar.WEEK_OF_YEAR, -1);
                break;
            case 13: //上周日
                c.setTime(DateUtil.getLastDayOfWeekcs(c.getTime()));
                c.add(Calendar.WEEK_OF_YEAR, -1);
                break;
            case 14: //本月第一天
                c.set(Calendar.DATE, 1);
                break;
            case 15: //本月最后一天
                // Day 1 is set before adding the month to avoid month-end clamping: 2024-02-10
                // becomes 02-01, then 03-01, and minus one day gives 02-29.
                c.set(Calendar.DATE, 1);
                c.add(Calendar.MONTH, 1);
                c.add(Calendar.DATE, -1);
                break;
            case 16: //下月初
                // Adding the month first is harmless here because day 1 is set afterwards:
                // 2024-01-31 plus one month clamps to 02-29, which then becomes 02-01.
                c.add(Calendar.MONTH, 1);
                c.set(Calendar.DATE, 1);
                break;
            case 17: //下月最后一天
                // Going two months ahead, setting day 1 and stepping back one day gives the end of
                // next month: 2024-01-31 becomes 03-31, then 03-01, then 02-29.
                c.add(Calendar.MONTH, 2);
                c.set(Calendar.DATE, 1);
                c.add(Calendar.DATE, -1);
                break;
            case 18: //上月一日
                c.add(Calendar.MONTH, -1);
                c.set(Calendar.DATE, 1);
                break;
            case 19: //上月最后一天
                // Day 1 of this month minus one day is the last day of the previous month, and
                // this crosses the year boundary when needed (01-15 gives 12-31 of the prior
                // year).
                c.set(Calendar.DATE, 1);
                c.add(Calendar.DATE, -1);
                break;
            case 20: //本季一日
                // firstMonthOfQuarter returns 0, 3, 6 or 9, matching Calendar's 0-based months.
                month = firstMonthOfQuarter(c);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DATE, 1);
                break;
            case 21: //本季最后一天
                // For the fourth quarter this month value is 12, which the lenient Calendar rolls
                // into January of the next year. On 11-15 it gives next year's 01-01, and minus
                // one day gives 12-31.
                month = firstMonthOfQuarter(c) + 3;
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DATE, 1);
                c.add(Calendar.DATE, -1);
                break;
            case 22: //下季初
                month = firstMonthOfQuarter(c) + 3;
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DATE, 1);
                break;
            case 23: //下季最后一天
                // For the fourth quarter this value is 15, which rolls to April of the next year,
                // so the day before is 03-31, the end of next quarter.
                month = firstMonthOfQuarter(c) + 6;
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DATE, 1);
                c.add(Calendar.DATE, -1);
                break;
            case 24: //上季初
                // In the first quarter this value is -3, which rolls back to October of the
                // previous year.
                month = firstMonthOfQuarter(c) - 3;
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DATE, 1);
                break;
            case 25: //上季最后一天
                // Day 1 of this quarter minus one day is the last day of the previous quarter.
                month = firstMonthOfQuarter(c);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DATE, 1);
                c.add(Calendar.DATE, -1);
                break;
            case 26: //本年初
                c.set(Calendar.MONTH, 0);
                c.set(Calendar.DATE, 1);
                break;
            case 27: //本年最后一天
                // January 1 of next year minus one day gives December 31 of this year.
                c.add(Calendar.YEAR, 1);
                c.set(Calendar.MONTH, 0);
                c.set(Calendar.DATE, 1);
                c.add(Calendar.DATE, -1);
                break;
            case 28: //下年初
                c.add(Calendar.YEAR, 1);
                c.set(Calendar.MONTH, 0);
                c.set(Calendar.DATE, 1);
                break;
            case 29: //后年初
                c.add(Calendar.YEAR, 2);
                c.set(Calendar.MONTH, 0);
                c.set(Calendar.DATE, 1);
                break;
            case 30: //上年初
                c.add(Calendar.YEAR, -1);
                c.set(Calendar.MONTH, 0);
                c.set(Calendar.DATE, 1);
                break;
            case 31: //上年最后一天
                c.set(Calendar.MONTH, 0);
                c.set(Calendar.DATE, 1);
                c.add(Calendar.DATE, -1);
                break;
            //以下為增加的與会計周期相關的動態數據。
            case 32: //本会計期开始日
                //取得当前会计期
                FiscalYearParaInfo info = this.getFiscalCyc(0,null);
                // A null period means no period covers today, or the requested neighbour or year
                // is not in the list. In that case the whole result is null instead of falling
                // back to today.
                if(info == null){
                	return null;
                }
    			// The stored period date and time replace the current moment entirely.
    			c.setTime(info.startdate);
                break;
            case 33: //本会計期最后日
                info = this.getFiscalCyc(0,null);
                if(info == null){
                	return null;
                }
    			c.setTime(info.enddate);
                break;
            case 34: //下会計期开始日
                info = this.getFiscalCyc(1,null);
                if(info == null){
                	return null;
                }
    			c.setTime(info.startdate);
                break;
            case 35: //下会計期最后日
                info = this.getFiscalCyc(1,null);
                if(info == null){
                	return null;
                }
    			c.setTime(info.enddate);
                break;
            case 36: //上会計期开始日
                info = this.getFiscalCyc(-1,null);
                if(info == null){
                	return null;
                }
    			c.setTime(info.startdate);
                break;
            case 37: //上会計期最后日
                info = this.getFiscalCyc(-1,null);
                if(info == null){
                	return null;
                }
    			c.setTime(info.enddate);
                break;
            case 38: //本年度开始日
                // (null,1) asks for the first period of the current fiscal year and (null,-1) for
                // its last period. The pairs 2/-2 and 3/-3 below do the same for the next and the
                // previous fiscal year.
                info = this.getFiscalCyc(null,1);
                if(info == null){
                	return null;
                }
    			c.setTime(info.startdate);
                break;
            case 39: //本年度最后日
                info = this.getFiscalCyc(null,-1);
                if(info == null){
                	return null;
                }
    			c.setTime(info.enddate);
                break;
            case 40: //下年度开始日
                info = this.getFiscalCyc(null,2);
                if(info == null){
                	return null;
                }
    			c.setTime(info.startdate);
                break;
            case 41: //下年度最后日
                info = this.getFiscalCyc(null,-2);
                if(info == null){
                	return null;
                }
    			c.setTime(info.enddate);
                break;
            case 42: //上年度开始日
                info = this.getFiscalCyc(null,3);
                if(info == null){
                	return null;
                }
    			c.setTime(info.startdate);
                break;
            case 43: //上年度最后日
                info = this.getFiscalCyc(null,-3);
                if(info == null){
                	return null;
                }
    			c.setTime(info.enddate);
                break;
            case 44: //上次登录时间
            	// Code 44 parses the map's "last" entry and code 45 its "previous" entry. The text
            	// must begin with yyyy-MM-dd or a ParseException is thrown; DateFormat.parse
            	// ignores trailing text, so the result is midnight of that day.
            	LoginDAO loginDAO = new LoginDAO();
            	Map map = loginDAO.getLoginDate(dbm, userid);
                c.setTime(df.parse((String)map.get("last")));
                break;
            case 45: //次上次登录时间
            	LoginDAO loginDAO1 = new LoginDAO();
                Map map1 = loginDAO1.getLoginDate(dbm, userid);
                c.setTime(df.parse((String)map1.get("previous")));
                break;
            default :
                break;
        }
        // Every non-null result is produced by the calendar, so fiscal and login dates come back
        // as new Date objects rather than the stored instances.
        value = c.getTime();
    
        return value;
    }

    /**
     *
     * @param groupdaysqb 用数字标示日期范围
     * @return Date[2]，起始日期和结束日期（不含）
     * @throws ParseException
     */
    public Date[] parseDaysVar(int groupdaysqb) throws ParseException {
        // Slots stay null for codes without a case, so an unknown code returns an array of two
        // nulls. Fiscal codes instead return null for the whole result when a period is missing.
        Date value[] = new Date[2];
        Calendar c = Calendar.getInstance();
        // This must be set before the DAY_OF_WEEK snaps below, because set(DAY_OF_WEEK, first day)
        // moves within the week this setting defines. With Monday as the first day, a Wednesday
        // moves back to that week's Monday.
        c.setFirstDayOfWeek(fstDayOfWeek);

	    switch (groupdaysqb) {
	        case 1 ://本周
	        	c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
	            // The time of day is kept, so range bounds fall at the current clock time on their
	            // dates.
	            value[0] = c.getTime();
	            // One week later is the exclusive end: the first day of next week.
	            c.add(Calendar.WEEK_OF_YEAR, 1);
	            value[1] = c.getTime();
	            break;
	        case 2 ://下周
	            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
	            c.add(Calendar.WEEK_OF_YEAR, 1);
	            value[0] = c.getTime();
	            c.add(Calendar.WEEK_OF_YEAR, 1);
	            value[1] = c.getTime();
	            break;
	        case 3 ://上周
	            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
	            c.add(Calendar.WEEK_OF_YEAR, -1);
	            value[0] = c.getTime();
	            c.add(Calendar.WEEK_OF_YEAR, 1);
	            value[1] = c.getTime();
	            break;
	        case 4 ://本周和下周
	            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
	            value[0] = c.getTime();
	            c.add(Calendar.WEEK_OF_YEAR, 2);
	            value[1] = c.getTime();
	            break;
	        case 5 ://前周至下周
	            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
	            c.add(Calendar.WEEK_OF_YEAR, -1);
	            value[0] = c.getTime();
	            // The previous week's start plus three weeks ends the range at the start of the
	            // week after next.
	            c.add(Calendar.WEEK_OF_YEAR, 3);
	            value[1] = c.getTime();
	            break;
	        case 6 ://前周至本周
	            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
	            c.add(Calendar.WEEK_OF_YEAR, -1);
	            value[0] = c.getTime();
	            c.add(Calendar.WEEK_OF_YEAR, 2);
	            value[1] = c.getTime();
	            break;
	        //月 7－12
	        case 7 ://本月
	            // Day 1 is set before adding months so that no clamping occurs: 01-31 becomes
	            // 01-01, with the end at 02-01.
	            c.set(Calendar.DATE, 1);
	            value[0] = c.getTime();
	            c.add(Calendar.MONTH, 1);
	            value[1] = c.getTime();
	            break;
	        case 8 ://下月
	            c.set(Calendar.DATE, 1);
	            c.add(Calendar.MONTH, 1);
	            value[0] = c.getTime();
	            c.add(Calendar.MONTH, 1);
	            value[1] = c.getTime();
	            break;
	        case 9 ://上月
	            c.set(Calendar.DATE, 1);
	            c.add(Calendar.MONTH, -1);
	            value[0] = c.getTime();
	            c.add(Calendar.MONTH, 1);
	            value[1] = c.getTime();
	            break;
	        case 10 ://本月至下月
	            c.set(Calendar.DATE, 1);
	            value[0] = c.getTime();
	            c.add(Calendar.MONTH, 2);
	            value[1] = c.getTime();
	            break;
	        case 11 ://上月至下月
	            c.set(Calendar.DATE, 1);
	            c.add(Calendar.MONTH, -1);
	            value[0] = c.getTime();
	            // From last month's day 1, three months ahead ends the range at the start of the
	            // month after next.
	            c.add(Calendar.MONTH, 3);
	            value[1] = c.getTime();
	            break;
	        case 12 ://上月至本月
	            c.set(Calendar.DATE, 1);
	            c.add(Calendar.MONTH, -1);
	            value[0] = c.getTime();
	            c.add(Calendar.MONTH, 2);
	            value[1] = c.getTime();
	            break;
	        //季 13－18
	        case 13 ://本季
	            // MONTH and DATE are both set before the calendar recomputes, so 05-31 goes
	            // straight to 04-01. Recomputing between the two sets would roll an April 31 into
	            // May.
	            c.set(Calendar.MONTH, firstMonthOfQuarter(c));
	            c.set(Calendar.DATE, 1);
	            value[0] = c.getTime();
	            c.add(Calendar.MONTH, 3);
	            value[1] = c.getTime();
	            break;
	        case 14 ://下季
	            c.set(Calendar.MONTH, firstMonthOfQuarter(c));
	            c.set(Calendar.DATE, 1);
	            c.add(Calendar.MONTH, 3);
	            value[0] = c.getTime();
	            c.add(Calendar.MONTH, 3);
	            value[1] = c.getTime();
	            break;
	        case 15 ://上季
	            c.set(Calendar.MONTH, firstMonthOfQuarter(c));
	            c.set(Calendar.DATE, 1);
	            // Going back three months from the quarter start can cross into the previous year;
	            // 01-01 becomes the prior 10-01.
	            c.add(Calendar.MONTH, -3);
	            value[0] = c.getTime();
	            c.add(Calendar.MONTH, 3);
	            value[1] = c.getTime();
	            break;
	        case 16 ://本季至下季
	            c.set(Calendar.MONTH, firstMonthOfQuarter(c));
	            c.set(Calendar.DATE, 1);
	            value[0] = c.getTime();
	            c.add(Calendar.MONTH, 6);
	            value[1] = c.getTime();
	            break;
	        case 17 ://上季至下季
	            c.set(Calendar.MONTH, firstMonthOfQuarter(c));
	            c.set(Calendar.DATE, 1);
	            c.add(Calendar.MONTH, -3);
	            value[0] = c.getTime();
	            c.add(Calendar.MONTH, 9);
	            value[1] = c.getTime();
	            break;
	        case 18 ://上季至本季
	            c.set(Calendar.MONTH, firstMonthOfQuarter(c));
	            c.set(Calendar.DATE, 1);
	            c.add(Calendar.MONTH, -3);
	            value[0] = c.getTime();
	            c.add(Calendar.MONTH, 6);
	            value[1] = c.getTime();
	            break;
	        //年19－24
	        case 19 ://本年
	            // January 1 of this year is the start, and adding whole years keeps the range
	            // aligned to January 1.
	            c.set(Calendar.MONTH, 0);
	            c.set(Calendar.DATE, 1);
	            value[0] = c.getTime();
	            c.add(Calendar.YEAR, 1);
	            value[1] = c.getTime();
	            break;
	        case 20 ://下年
	            c.set(Calendar.MONTH, 0);
	            c.set(Calendar.DATE, 1);
	            c.add(Calendar.YEAR, 1);
	            value[0] = c.getTime();
	            c.add(Calendar.YEAR, 1);
	            value[1] = c.getTime();
	            break;
	        case 21 ://上年
	            c.set(Calendar.MONTH, 0);
	            c.set(Calendar.DATE, 1);
	            c.add(Calendar.YEAR, -1);
	            value[0] = c.getTime();
	            c.add(Calendar.YEAR, 1);
	            value[1] = c.getTime();
	            break;
	        case 22 ://本年至下年
	            c.set(Calendar.MONTH, 0);
	            c.set(Calendar.DATE, 1);
	            value[0] = c.getTime();
	            c.add(Calendar.YEAR, 2);
	            value[1] = c.getTime();
	            break;
	        case 23 ://上年至下年
	            c.set(Calendar.MONTH, 0);
	            c.set(Calendar.DATE, 1);
	            c.add(Calendar.YEAR, -1);
	            value[0] = c.getTime();
	            c.add(Calendar.YEAR, 3);
	            value[1] = c.getTime();
	            break;
	        case 24 ://上年至本年
	            c.set(Calendar.MONTH, 0);
	            c.set(Calendar.DATE, 1);
	            c.add(Calendar.YEAR, -1);
	            value[0] = c.getTime();
	            c.add(Calendar.YEAR, 2);
	            value[1] = c.getTime();
	            break;
	        //以下为与会计相关时间
	        case 25 ://本会计期
	    		// (null,null) behaves like (0,null) and returns the period containing today.
	    		FiscalYearParaInfo info = this.getFiscalCyc(null,null);
	    		if(info == null){
	    			return null;
	    		}
	        	c.setTime(info.startdate);
	            value[0] = c.getTime();
	            c.setTime(info.enddate);
	            // One day is added to the stored end so the range end lies after the period's end
	            // date, matching the exclusive ends of the calendar ranges.
	            c.add(Calendar.DATE,1);
	            value[1] = c.getTime();
	            break;
	        case 26 ://下会计期
	    		info = this.getFiscalCyc(1,null);
	    		if(info == null){
	    			return null;
	    		}
	        	c.setTime(info.startdate);
	            value[0] = c.getTime();
	            c.setTime(info.enddate);
	            c.add(Calendar.DATE,1);
	            value[1] = c.getTime();
	            break;
	        case 27 ://上会计期
	    		info = this.getFiscalCyc(-1,null);
	    		if(info == null){
	    			return null;
	    		}
	        	c.setTime(info.startdate);
	            value[0] = c.getTime();
	            c.setTime(info.enddate);
	            c.add(Calendar.DATE,1);
	            value[1] = c.getTime();
	            break;	        	
	        case 28 ://本会计期至下会计期
	        {	
	    		// The start comes from the current period and the end from the next one. If either
	    		// lookup fails, the method returns null.
	    		FiscalYearParaInfo info1 = this.getFiscalCyc(0,null);
	    		if(info1 == null){
	    			return null;
	    		}
	        	c.setTime(info1.startdate);	        	
	        	value[0] = c.getTime();	        	
	    		info1 = this.getFiscalCyc(1,null);
	    		if(info1 == null){
	    			return null;
	    		}
	        	c.setTime(info1.enddate);
	            c.add(Calendar.DATE,1);
	            value[1] = c.getTime();
	            break;
	        }
	        case 29 ://上会计期至本会计期
	        {	
	    		// The start comes from the previous period and the end from the current one, each
	    		// lookup checked separately.
	    		FiscalYearParaInfo fiscalYearParaInfo1 = this.getFiscalCyc(-1,null);
	    		if(fiscalYearParaInfo1 == null){
	    			return null;
	    		}
	        	c.setTime(fiscalYearParaInfo1.startdate);	        	
	        	value[0] = c.getTime();	        	
	    		fiscalYearParaInfo1 = this.getFiscalCyc(0,null);
	    		if(fiscalYearParaInfo1 == null){
	    			return null;
	    		}
	        	c.setTime(fiscalYearParaInfo1.enddate);
	            c.add(Calendar.DATE,1);
	            value[1] = c.getTime();
	            break;
	        }
	        case 30 ://上会计期至下会计期
	        {	
	    		FiscalYearParaInfo fiscalYearParaInfo1 = this.getFiscalCyc(-1,null);
	    		if(fiscalYearParaInfo1 == null){
	    			return null;
	    		}
	        	c.setTime(fiscalYearParaInfo1.startdate);
	        	value[0] = c.getTime();
	    		fiscalYearParaInfo1 = this.getFiscalCyc(1,null);
	    		if(fiscalYearParaInfo1 == null){
	    			return null;
	    		}
	        	c.setTime(fiscalYearParaInfo1.enddate);
	            c.add(Calendar.DATE,1);
	            value[1] = c.getTime();
	            break;
	        }
	        
	        case 31 ://本年度开始日至本年度最后日
	        {	
	    		// The range runs from the first period of the current fiscal year to the day after
	    		// its last period. A last-period lookup returns null when no later fiscal year
	    		// follows in the list, which nulls the whole range.
	    		FiscalYearParaInfo fiscalYearParaInfo1 = this.getFiscalCyc(null,1);
	    		if(fiscalYearParaInfo1 == null){
	    			return null;
	    		}
	        	c.setTime(fiscalYearParaInfo1.startdate);	        	
	        	value[0] = c.getTime();	        	
	    		fiscalYearParaInfo1 = this.getFiscalCyc(null,-1);
	    		if(fiscalYearParaInfo1 == null){
	    			return null;
	    		}
	        	c.setTime(fiscalYearParaInfo1.enddate);
	            c.add(Calendar.DATE,1);
	            value[1] = c.getTime();
	            break;
	        }
	        case 32 ://下年度开始日至下年度最后日
	        {	
	    		FiscalYearParaInfo fiscalYearParaInfo1 = this.getFiscalCyc(null,2);
	    		if(fiscalYearParaInfo1 == null){
	    			return null;
	    		}
	        	c.setTime(fiscalYearParaInfo1.startdate);	        	
	        	value[0] = c.getTime();	        	
	    		fiscalYearParaInfo1 = this.getFiscalCyc(null,-2);
	    		if(fiscalYearParaInfo1 == null){
	    			return null;
	    		}
	        	c.setTime(fiscalYearParaInfo1.enddate);
	            c.add(Calendar.DATE,1);
	            value[1] = c.getTime();
	            break;
	        }
	        case 33 ://上年度开始日至上年度最后日
	        {	
	    		FiscalYearParaInfo fiscalYearParaInfo1 = this.getFiscalCyc(null,3);
	    		if(fiscalYearParaInfo1 == null){
	    			return null;
	    		}
	        	c.setTime(fiscalYearParaInfo1.startdate);	        	
	        	value[0] = c.getTime();	        	
	    		fiscalYearParaInfo1 = this.getFiscalCyc(null,-3);
	    		if(fiscalYearParaInfo1 == null){
	    			return null;
	    		}
	        	c.setTime(fiscalYearParaInfo1.enddate);
	            c.add(Calendar.DATE,1);
	            value[1] = c.getTime();
	            break;
	        }
	        case 34 ://本年度开始日至下年度最后日
	        {	
	    		// This range spans two fiscal years: the current year's first period through the
	    		// next year's last period.
	    		FiscalYearParaInfo fiscalYearParaInfo1 = this.getFiscalCyc(null,1);
	    		if(fiscalYearParaInfo1 == null){
	    			return null;
	    		}
	        	c.setTime(fiscalYearParaInfo1.startdate);	        	
	        	value[0] = c.getTime();	        	
	    		fiscalYearParaInfo1 = this.getFiscalCyc(null,-2);
	    		if(fiscalYearParaInfo1 == null){
	    			return null;
	    		}
	        	c.setTime(fiscalYearParaInfo1.enddate);
	            c.add(Calendar.DATE,1);
	            value[1] = c.getTime();
	            break;
	        }
	        case 35 ://上年度开始日至本年度最后日
	        {	
	    		// This range runs from the previous fiscal year's first period through the current
	    		// year's last period.
	    		FiscalYearParaInfo fiscalYearParaInfo1 = this.getFiscalCyc(null,3);
	    		if(fiscalYearParaInfo1 == null){
	    			return null;
	    		}
	        	c.setTime(fiscalYearParaInfo1.startdate);	        	
	        	value[0] = c.getTime();	        	
	    		fiscalYearParaInfo1 = this.getFiscalCyc(null,-1);
	    		if(fiscalYearParaInfo1 == null){
	    			return null;
	    		}
	        	c.setTime(fiscalYearParaInfo1.enddate);
	            c.add(Calendar.DATE,1);
	            value[1] = c.getTime();
	            break;
	        }
	        case 36 ://下年度开始日至上年度最后日
	        {	
	    		// The start is taken from the next fiscal year's first period (2) and the end from
	    		// the previous fiscal year's last period (-3).
	    		FiscalYearParaInfo fiscalYearParaInfo1 = this.getFiscalCyc(null,2);
	    		if(fiscalYearParaInfo1 == null){
	    			return null;
	    		}
	        	c.setTime(fiscalYearParaInfo1.startdate);	        	
	        	value[0] = c.getTime();	        	
	    		fiscalYearParaInfo1 = this.getFiscalCyc(null,-3);
	    		if(fiscalYearParaInfo1 == null){
	    			return null;
	    		}
	        	c.setTime(fiscalYearParaInfo1.enddate);
	            c.add(Calendar.DATE,1);
	            value[1] = c.getTime();
	            break;
	        }
	    }
	       	        
       return value;
    }

    /**
     * 取得业务发生期间具体信息
     * FiscalYearPara 财政年度参数
     * @param year  仅quarter为0时使用：0本期 -1 上期 1下期
     * @param quarter   0 按year取相对当前的期间
     * 		     1本年度第一个期间 -1本年度最后一个期间
     * 		     2下年度第一个期间 -2下年度最后一个期间
     * 		     3上年度第一个期间 -3上年度最后一个期间
     * @return FiscalYearParaInfo
     * @throws ParseException
     */
    private FiscalYearParaInfo getFiscalCyc(Integer year,Integer quarter) throws ParseException{
    	
    	//业务发生期间
    	if(quarter == null){
    		// A null quarter selects the relative lookup by list position.
    		quarter = 0;
    	}
		// Periods are matched against the current moment on each call, not against any date
		// supplied by the caller.
		Date opertionDate =  new Date(System.currentTimeMillis());
    	//当前期间信息
		FiscalYearParaInfo curFiscalYearParaInfo = null;
		
		FiscalYearParaInfo retFiscalYearParaInfo = null;
		// The list order determines what the next and the previous period mean in both lookups
		// below.
		@SuppressWarnings("unchecked")
		List<FiscalYearParaInfo> fiscalYearParaInfoList = ((FiscalYearPara)ParameterManager.getInstance().getPara("FiscalYearPara")).getAllValue();
		
		int marker = -1;
		int size = fiscalYearParaInfoList.size();
		for(int i = 0;i < size;i ++){
			
			FiscalYearParaInfo fiscalYearParaInfo = fiscalYearParaInfoList.get(i);
			
			Date startDateS = fiscalYearParaInfo.startdate;
			Date endDateS = fiscalYearParaInfo.enddate;
			
			Date startDate = startDateS;
			Date endDate = endDateS;
			
			// Both bounds are inclusive and compared to the millisecond. If periods overlap, the
			// first matching row wins.
			if((startDate.getTime() <= opertionDate.getTime()) && 
					(endDate.getTime() >= opertionDate.getTime())){
				marker = fiscalYearParaInfoList.indexOf(fiscalYearParaInfo);
				curFiscalYearParaInfo = fiscalYearParaInfo;
				break;
			}
		}
		
		// When no period covers today, every lookup returns null, whether relative or by year.
		if(marker < 0){
			return null;
		}
		// 0本期 -1 上期 1下期
		if(quarter == 0){
			if(year == null){
				year = 0;
			}
			// The neighbour is chosen by list position: with the current period at index 5 and
			// year -1, index 4 is returned. An index outside the list gives null.
			int i = marker + year;
			if((i >= 0) && (i < fiscalYearParaInfoList.size())){
				retFiscalYearParaInfo = fiscalYearParaInfoList.get(i);
			}
			return retFiscalYearParaInfo;
		}
		
		// Year-based lookups start from the fiscalyear of today's period.
		int curYear = curFiscalYearParaInfo.fiscalyear;
		// 为true时取该年度第一个期间
		boolean takeLast = true;
		// Positive codes keep takeLast true, which below returns the first row of the target year.
		// Negative codes set it false to get the last row. Any other value behaves like 1.
		if(quarter == 1){
			curYear += 0;
		}else if(quarter == -1){
			takeLast = false;
			curYear += 0;
		}else if(quarter == 2){
			curYear += 1;
		}else if(quarter == -2){
			takeLast = false;
			curYear += 1;
		}else if(quarter == 3){
			curYear += -1;
		}else if(quarter == -3){
			takeLast = false;
			curYear += -1;
		}
		// 该年度最后一个期间只在其后还有更晚年度的期间时返回
		FiscalYearParaInfo lastFiscalYearParaInfo = null;
		marker = -1;
		int size1 = fiscalYearParaInfoList.size();
		// The scan stops at the first row with a later fiscalyear, so it relies on rows being
		// ordered by ascending fiscalyear.
		for(int i = 0;i < size1;i ++){
			FiscalYearParaInfo fiscalYearParaInfo = fiscalYearParaInfoList.get(i);
			if(curYear < fiscalYearParaInfo.fiscalyear){
				// Returns the last target-year row seen before this later-year row, or null if
				// none was seen.
				retFiscalYearParaInfo = lastFiscalYearParaInfo;
				break;
			}else if(curYear == fiscalYearParaInfo.fiscalyear){
				marker = fiscalYearParaInfoList.indexOf(fiscalYearParaInfo);
				
				lastFiscalYearParaInfo = fiscalYearParaInfo;
				if(takeLast == true){
					// With takeLast true, the first row of the target year is returned at once.
					return lastFiscalYearParaInfo;
				}
			}
		}
		
		// This is reached when the list ends without a later-year row, and also when no row has
		// the target year; in both cases the result is null.
		return retFiscalYearParaInfo;
    }
    
    /**
     * Maps the 0-based month to the first month of its quarter. For example, MONTH 4 (May) is at
     * most JUNE but above MARCH, so the result is 3 (April).
     */
    private int firstMonthOfQuarter(Calendar c) {
        int value = 0;
        int month = c.get(Calendar.MONTH);

        if (month <= Calendar.JUNE) { //上半年
            if (month <= Calendar.MARCH) { //第一季度从0月开始
                value = 0;
            }
            else {
                value = 3; //第二季度从3月开始
            }
        }
        else {
            if (month <= Calendar.SEPTEMBER) { //第三季度从6月开始
                value = 6;
            }
            else {
                // Months 9 to 11 (October to December) belong to the quarter starting at 9.
                value = 9;
            }
        }
        return value;
    }

}
