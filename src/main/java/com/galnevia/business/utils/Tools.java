/*
 * Counts working days between dates and builds per-week available-hours strings for a timesheet.
 * getNormalDay counts Monday–Friday days by arithmetic alone. The getWorkDaysFromCalendar
 * overloads then correct that count with calendar rows shaped as String[6]: indexes 2 and 3 hold a
 * yyyy-MM-dd range and 4 and 5 a work flag, and getCalList builds such rows from wbs_calendar.
 * buildArgs4ResForgetTimesheet calls the database overload once per week, while getClosedStatus
 * separately turns dictionary entries into a quoted list.
 */
package com.galnevia.business.utils;

import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <p>Description: 工具类</p>
 */

public class Tools {
        /**
         * One week in milliseconds, 604,800,000; buildArgs4ResForgetTimesheet steps by it and
         * takes a seventh of it as one day.
         */
        final long  weeklongdatetime=7*24*60*60*1000;
        //两个时间间有多少天
        public long getCountDay(Date startDate,Date endDate){
        // Whole days between the instants, rounded toward zero, plus one so both ends count:
        // Monday 00:00 to Friday 00:00 gives 4 + 1 = 5, and an end one day before the start gives
        // 0.
        long l=endDate.getTime()-startDate.getTime();
        return (l/24/60/60/1000)+1;
        }

        /**
         * 根据日历获取工作日
         * @param caldatelis 日历列表
         * @param startDate Date
         * @param endDate Date
         * @return long
         */
        public long getWorkDaysFromCalendar(List caldatelis,Date startDate,Date endDate,long projectid){
         long countDay=0;
         try{
            List allworkday=new ArrayList();
            List allnotworkday = new ArrayList();
            for(int i=0;i<caldatelis.size();i++){
                    String[] subtDate=(String[])caldatelis.get(i);
                    Date wsubdate=new SimpleDateFormat("yyyy-MM-dd").parse(subtDate[2]);
                    Date wenddate=new SimpleDateFormat("yyyy-MM-dd").parse(subtDate[3]);

                        // Every day of the row's range is walked, but only days inside [startDate,
                        // endDate] by millisecond comparison count; the parsed days sit at local
                        // midnight, so a startDate with a later time of day leaves its own day
                        // out.
                        while(wsubdate.getTime()<=wenddate.getTime()){
                            Calendar cd = Calendar.getInstance();
                            cd.setTime(wsubdate);
                            // A weekday whose flag is not "1" is a day off and is subtracted; a
                            // Saturday or Sunday flagged "1" is worked and is added. Other days
                            // already agree with getNormalDay, and a day listed by two rows counts
                            // twice.
                            if(cd.getTime().getTime() >= startDate.getTime() && cd.getTime().getTime() <= endDate.getTime() && !subtDate[4].equals("1") && cd.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && cd.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY){
                                allnotworkday.add(wsubdate);
                            }
                            else if(cd.getTime().getTime() >= startDate.getTime() && cd.getTime().getTime() <= endDate.getTime() && subtDate[4].equals("1") && (cd.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cd.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)){
                                allworkday.add(wsubdate);
                            }
                         wsubdate=DateUtil.addDays(wsubdate,1);
                        }

                    }
            // This sum runs only after every row parses, so an error anywhere leaves the result at
            // 0.
            countDay=getNormalDay(startDate,endDate)+allworkday.size()-allnotworkday.size();
            }
            catch(Exception e){
              System.out.println("计算有效工作日出现错误,项目号:"+projectid+"");
            }
             return  countDay;
        }

                /**
                 * Classifies one day: the first row covering it decides, giving 2 when its index-5
                 * flag is 1 and 1 for any other non-negative flag. An uncovered Saturday or Sunday
                 * gives 1 and an uncovered weekday -1. An exception, such as a non-numeric flag,
                 * returns whatever value was reached.
                 */
                public int getWorkDayFromCalendar(List caldatelis,Date endDate){
             int iworkday = -1;
             try{
                 // Reparsing the date as yyyy-MM-dd drops the time of day, so it can equal a row
                 // day parsed at midnight exactly.
                 Date date =new SimpleDateFormat("yyyy-MM-dd").parse(DateUtil.convertDateToString2(endDate));

                for(int i=0;i<caldatelis.size();i++){
                        String[] subtDate=(String[])caldatelis.get(i);
                        Date wsubdate=new SimpleDateFormat("yyyy-MM-dd").parse(subtDate[2]);
                        Date wenddate=new SimpleDateFormat("yyyy-MM-dd").parse(subtDate[3]);

                            while(wsubdate.getTime()<=wenddate.getTime()){
                                if(wsubdate.getTime() == date.getTime()){
                                    iworkday = Integer.parseInt(subtDate[5]);
                                    // This break leaves only the day walk; the check below ends
                                    // the row loop.
                                    break;
                                }
                             wsubdate=DateUtil.addDays(wsubdate,1);
                            }

                            if(iworkday >=0){
                                iworkday = iworkday==1?2:1;
                                break;
                            }

                        }

               if(iworkday<0){
                   Calendar cd = Calendar.getInstance();
                   cd.setTime(date);
                  if(cd.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cd.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
                      iworkday = 1;
                  }
               }

                }
                catch(Exception e){

                }

            return iworkday;
        }

         /**
          * In this overload a weekday not flagged "1" is subtracted and a weekend day flagged "1"
          * is added, as the list-based overload reads the flag.
          */
         public long getWorkDaysFromCalendar(DBManager dbmanager,Date startDate,Date endDate,long projectid){
         long countDay=0;
         try{
            List caldatelis=getCalList(dbmanager,projectid);
            List allworkday=new ArrayList();
            List allnotworkday = new ArrayList();
            for(int i=0;i<caldatelis.size();i++){
                    String[] subtDate=(String[])caldatelis.get(i);
                    Date wsubdate=new SimpleDateFormat("yyyy-MM-dd").parse(subtDate[2]);
                    Date wenddate=new SimpleDateFormat("yyyy-MM-dd").parse(subtDate[3]);

                        while(wsubdate.getTime()<=wenddate.getTime()){
                            Calendar cd = Calendar.getInstance();
                            cd.setTime(wsubdate);
                            // Here allworkday collects the days that are subtracted and
                            // allnotworkday the days added, as the sum below shows, so the net
                            // count matches the list-based overload.
                            if(cd.getTime().getTime() >= startDate.getTime() && cd.getTime().getTime() <= endDate.getTime() && !subtDate[4].equals("1") && cd.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && cd.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY){
                                allworkday.add(wsubdate);
                            }
                            else if(cd.getTime().getTime() >= startDate.getTime() && cd.getTime().getTime() <= endDate.getTime() && subtDate[4].equals("1") && (cd.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || cd.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)){
                                allnotworkday.add(wsubdate);
                            }
                         wsubdate=DateUtil.addDays(wsubdate,1);
                        }

                    }
            countDay=getNormalDay(dbmanager,startDate,endDate)+allnotworkday.size()-allworkday.size();
            }
            catch(Exception e){
                System.out.println("计算有效工作日出现错误,项目号:"+projectid+"");
            }
             return  countDay;
        }
        /**
         * Each wbs_calendar row with delflag 0 becomes a one-day String[6], with caldate in both
         * range slots and workflag in both flag slots. projectid 0 reads the rows stored under -1.
         * On error the message is printed and the rows read so far are returned.
         */
        public List getCalList(DBManager dbmanager,long projectid){
            List la = new ArrayList();
            String sql = "";
            try{
              if(projectid == 0){
                 sql = "select a.projectid,a.caldate,a.workflag from wbs_calendar a where a.delflag=0 and a.projectid=-1 ";
              }else{
                 sql = "select a.projectid,a.caldate,a.workflag from wbs_calendar a where a.delflag=0 and a.projectid="+projectid;
              }

              Vector result = dbmanager.executeQueryVector3(sql);
              for(int i=0;i<result.size();i++){
                 Hashtable temp = (Hashtable) result.get(i);
                 String[] s = new String[6];
                 s[0] = (String)temp.get("PROJECTID");
                 s[1] = (String)temp.get("PROJECTID");
                 s[2] = (String)temp.get("CALDATE");
                 s[3] = (String)temp.get("CALDATE");
                 s[4] = (String)temp.get("WORKFLAG");
                 s[5] = s[4];
                 la.add(s);
              }
            }
            catch(Exception e){
              System.out.print("获取日历错误"+e.getMessage());
            }
            return la;
        }

        private long getNormalDay(DBManager dbmanager,Date startDate,Date endDate){
            // dbmanager plays no part; the count is arithmetic only.
            return getNormalDay(startDate, endDate);
        }
        private long getNormalDay(Date startDate,Date endDate){
        // Both ends are moved forward to a Monday, so the span between them is whole weeks worth 5
        // weekdays each; start and end then correct for the partial weeks.
        Calendar cd = Calendar.getInstance();
        cd.setTime(startDate);
         int start = 0;
         int end = 0;
          // cd still holds the original Sunday after this shift, so no branch below matches and
          // start stays 0.
          if(cd.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
              startDate = DateUtil.addDays(startDate,1);
          }
          if(cd.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
              start = 0;
          else if(cd.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY ) {
               startDate = DateUtil.addDays(startDate,6);
               start = 4;
          }
          else if(cd.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY ) {
               startDate = DateUtil.addDays(startDate,5);
               start = 3;
          }
          else if(cd.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY ){
               startDate = DateUtil.addDays(startDate,4);
               start = 2;
          }
          else if(cd.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ){
               startDate = DateUtil.addDays(startDate,3);
               start = 1;
          }
          else if(cd.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
            startDate = DateUtil.addDays(startDate,2);
          }

      cd.setTime(endDate);
          if(cd.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
              endDate = DateUtil.addDays(endDate,1);
          }

          // The shifted span counts weekdays up to the Friday before the end's Monday. end adds 1
          // when the real end is that Monday, or removes the weekdays after a midweek end, e.g. a
          // Tuesday end removes Wednesday–Friday with -3.
          if(cd.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
              end = 1;
          else if(cd.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY ) {
             endDate = DateUtil.addDays(endDate,6);
             end = -3;
          }
          else if(cd.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY ) {
               endDate = DateUtil.addDays(endDate,5);
               end = -2;
          }
          else if(cd.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY ){
               endDate = DateUtil.addDays(endDate,4);
               end = -1;
          }
          else if(cd.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ){
               endDate = DateUtil.addDays(endDate,3);
               end = 0;
          }
          else if(cd.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
               endDate = DateUtil.addDays(endDate,2);
          }

          // Example: Wednesday to the next Tuesday gives start 3, end -3, a Monday-to-Monday span
          // of 8 days, sc 5 and workday 5 (Wednesday–Friday plus Monday–Tuesday).
          long countday =getCountDay(startDate,endDate);
          long sc=0;
           sc=(countday/7)*5;
          //计算出实际的工作日
          long workday=start+end+sc;
        return  workday;
        }
       public Map buildArgs4ResForgetTimesheet(DBManager pool, Date _iStartDate, Date _iEndDate) throws Exception
       {
           Map resultargs = new HashMap();
           // The number of weeks is the day count from the first day of the start's week to the end,
           // divided by 7 and rounded up: every week the range touches, as the report's data has them.
           int count = DateUtil.getDays(_iEndDate, DateUtil2.getFirstDayOfWeek(_iStartDate)) + 1;
           int iweekcount = 0;
           // Ceiling of count / 7: 14 days give 2 weeks, 15 give 3.
           if(count%7==0){
              iweekcount = count/7;
           }
           else{
              iweekcount = count/7+1;
           }
           double dworkhoursofday = DateUtil2.getCfgHoursOfDay();
           String s_d1a="", s_d2a="", s_na="";
           for(int i=0;i<iweekcount;i++)
           {
                // Week i steps i weeks from the start and snaps to the first day of that week;
                // lastDay is six days later.
                long ms = _iStartDate.getTime()+weeklongdatetime*i;
                Date tmpDate = DateUtil2.getFirstDayOfWeek(new Date(ms));
                Date firstFay= tmpDate;
                Date lastDay = new Date(firstFay.getTime()+weeklongdatetime/7*6);
                // Project 0, so the calendar stored under -1 applies, with one query per week; an
                // error caught inside yields 0 days and "0.0" hours.
                int workday = (int)getWorkDaysFromCalendar(pool,firstFay,lastDay,0);
                double useHours = dworkhoursofday * workday;
                // The three strings stay parallel: the nth comma-separated entries of d1a, d2a and
                // na describe the same week, e.g. 5 working days at 8 hours give "40.0".
                if(i==0){s_d1a = s_d1a + DateUtil2.getDateDayFormat(firstFay); s_d2a = s_d2a + DateUtil2.getDateDayFormat(lastDay); s_na = s_na + Double.toString(useHours);}
                else  {s_d1a = s_d1a + "," + DateUtil2.getDateDayFormat(firstFay); s_d2a = s_d2a + "," + DateUtil2.getDateDayFormat(lastDay); s_na = s_na + "," + Double.toString(useHours);}
            }
            resultargs.put("d1a", s_d1a);
            resultargs.put("d2a", s_d2a);
            resultargs.put("na", s_na);
            return resultargs;
       }

    public static String getClosedStatus(String typeName){
       // Collects the names of typeName's entries whose description equals the fixed closed-status
       // text into a list such as 'A','B'; no match gives "".
       DictionaryPara dict = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
       StringBuffer statusBuffer = new StringBuffer();
       List status = dict.getValue(typeName);
       for(int j=0;j<status.size();j++){
         ParaInfo info = (ParaInfo)status.get(j);
         if(info.description.equals("已关闭状态")){
           // A comma goes in only before the second and later names.
           if(statusBuffer.toString().equals(""))
                        statusBuffer.append("'").append(info.name).append("'");
           else
                        statusBuffer.append(",").append("'").append(info.name).append("'");
         }
      }

          return statusBuffer.toString();
    }
}
