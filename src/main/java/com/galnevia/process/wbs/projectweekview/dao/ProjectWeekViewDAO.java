/*
 * Builds weekly-report rows per project by querying through a DBManager and reshaping each result
 * Hashtable. getProjectWeekViewList limits projects to those CostProjectListDAO returns for the
 * user. It takes each project's latest weekly report, attaches matching week-summary indicator
 * values and counts of items opened and closed in the report period, and rewrites STARTDATE as a
 * day offset from the first day of the current week. getProjectWeekViewList1 runs a similar union
 * query for one fixed project and merges rows whose start dates lie close together. getPage cuts
 * one page out of either result, and no state is kept between calls.
 */
package com.galnevia.process.wbs.projectweekview.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.process.finance.dao.CostProjectListDAO;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>Description:实现项目周报存取</p>
 *
 */
public class ProjectWeekViewDAO {
    public ProjectWeekViewDAO() {
    }
     /**
      * Returns one Hashtable per merged weekly entry of the projectid fixed in the query, with
      * risk and problem counts and STARTDATE replaced by its day offset from this week's first
      * day; the first loop merges near-duplicate rows, the second copies keys and converts the
      * date.
      */
     public Vector getProjectWeekViewList1(DBManager dbm)throws SQLException,Exception {
          Vector v = null;
          Vector v2 = new Vector();
          v = new Vector();
          v2 = new Vector();
          Hashtable ht = null;
          StringBuffer stringBuffer = new StringBuffer();

          // The inner query wsk unions report-cover rows (indicatorvalue 0, empty remark) with
          // week-summary rows (rptid 0); each count covers startdate through the whole day of
          // enddate, since enddate+1 is an exclusive bound.
          stringBuffer.append(
              "select wsk.*,");
          stringBuffer.append(
              "(select count(*) from pj_riskinfo where projectid=wsk.projectid and delflag=0 ");
          stringBuffer.append(
              "and identifydate>=wsk.startdate and identifydate<wsk.enddate+1) identifyrisk,");
          stringBuffer.append(
              "(select count(*) from pj_riskinfo where projectid=wsk.projectid and delflag=0 ");
          stringBuffer.append(
              "and closedate>=wsk.startdate and closedate<wsk.enddate+1) closerisk,");
          stringBuffer.append(
              "(select count(*) from pj_problem where projectid=wsk.projectid and delflag=0 ");
          stringBuffer.append(
              "and identifydate>=wsk.startdate and identifydate<wsk.enddate+1) identifyproblem,");
          // closeproblem is a constant text column here, not a count, and is carried through
          // unchanged.
          stringBuffer.append("'缺少关闭日期' closeproblem ");
          stringBuffer.append(
              "from (select src.rptid,srp.projectid,pb.projectname,src.startdate");
          stringBuffer.append(",src.enddate,0 indicatorvalue,'' remark ");
          stringBuffer.append(
              "from std_rpt_pjinfo srp,std_rpt_cover src,pj_baseinfo pb where srp.rptid=src.rptid ");
          stringBuffer.append(
              "and src.rpttype='周报' and pb.projectid=srp.projectid ");
          stringBuffer.append("union ");
          stringBuffer.append(
              "select 0,pw.projectid,pbi.projectname,pw.startdate,pw.enddate,pw.indicatorvalue,pw.remark ");
          stringBuffer.append("from pj_weeksumarize pw,pj_baseinfo pbi where pw.projectid=pbi.projectid and pbi.delflag=0) wsk ");
          // Only rows of the single projectid appended here are returned.
          stringBuffer.append("where projectid=");
          stringBuffer.append("1204");
          stringBuffer.append(" ");
          // Ordering by projectid then startdate keeps a project's rows adjacent, which the merge
          // loop needs because it compares each row only with one stored row.
          stringBuffer.append("order by projectid,startdate");
          
          Date today = new Date();
          DateUtil dateUtil = new DateUtil();
          SimpleDateFormat ym = new SimpleDateFormat("yyyy-MM-dd");
          // Reference date for the offsets in the second loop, formatted yyyy-MM-dd like the
          // string dates passed to DateUtil.getDays.
          String weekStartDate = ym.format(DateUtil.getFirstDayOfWeek(today));
          String projectID = "0";
          String rptID = "0";
          String startDate = "";
          String endDate = "";
          String indicatorValue = "";
          String remark = "";
          int days = 0;
          // Starting at "0" sends the first row to the else branch, where it is kept unchanged and
          // becomes the comparison base.
          String iProjectID = "0";
          // Holds under key "ht" the row that later rows of the same project are compared with.
          HashMap hashMap=new HashMap();

          v = dbm.executeQueryVector3(stringBuffer.toString());
          for (int i = 0; i < v.size(); i++) {
              ht = (Hashtable)v.get(i);
              rptID = (String) ht.get("RPTID");
              projectID = (String) ht.get("PROJECTID");
              String projectName = (String) ht.get("PROJECTNAME");
              startDate = (String) ht.get("STARTDATE");
              endDate = (String) ht.get("ENDDATE");

              indicatorValue = (String) ht.get("INDICATORVALUE");
              remark = (String) ht.get("REMARK");
              if (projectID.equals(iProjectID)) {
                  Hashtable ht1 = (Hashtable) hashMap.get("ht");
                  days=DateUtil.getDays(ht1.get("STARTDATE").toString(), startDate);

                  // Example: a report-cover row (rptid 57, indicator 0) and a week-summary row
                  // (rptid 0, indicator 2) starting two days apart become one entry with rptid 57,
                  // indicator 2 and both remarks joined, current first; counts come from the
                  // stored row. The previous entry is removed from v2 so only the merged one
                  // stays. The stored row in hashMap is not replaced, so a later row is still
                  // compared with it. Integer.parseInt throws NumberFormatException if RPTID or
                  // INDICATORVALUE is not a whole number.
                  if (days>-3 && days<3) {//合并汇报日期相差不到3天的周报
                      v2.remove(v2.size() - 1);
                      Hashtable ht11 = new Hashtable();
                      rptID = String.valueOf(Integer.parseInt(rptID) +
                                             Integer.parseInt(ht1.get(
                          "RPTID").toString()));
                      indicatorValue = String.valueOf(Integer.parseInt(
                          indicatorValue) +
                                                      Integer.parseInt(ht1.get(
                          "INDICATORVALUE").toString()));
                      remark = remark + ht1.get("REMARK").toString();
                      ht11.put("RPTID", rptID);
                      ht11.put("PROJECTID", projectID);
                      ht11.put("PROJECTNAME", projectName);
                      ht11.put("STARTDATE", startDate);
                      ht11.put("ENDDATE", endDate);
                      ht11.put("INDICATORVALUE", indicatorValue);
                      ht11.put("REMARK", remark);
                      ht11.put("IDENTIFYRISK",ht1.get("IDENTIFYRISK"));
                      ht11.put("CLOSERISK",ht1.get("CLOSERISK"));
                      ht11.put("IDENTIFYPROBLEM",ht1.get("IDENTIFYPROBLEM"));
                      ht11.put("CLOSEPROBLEM",ht1.get("CLOSEPROBLEM"));
                      v2.add(ht11);

                  }
                  else{
                      // A gap of 3 days or more starts a new entry, and this row becomes the
                      // comparison base.
                      hashMap.put("ht",ht);
                      v2.add(ht);
                  }
              }
              else {
                  iProjectID=projectID;
                  hashMap.put("ht",ht);
                  v2.add(ht);
              }

          }
          // v is reused to collect the output, each row a fresh Hashtable with the merged row's
          // keys.
          v =new Vector();
          Hashtable ht1 =null;
          for (int i = 0; i < v2.size(); i++) {
              ht = (Hashtable)v2.get(i);
              ht1 =new Hashtable();
              ht1.put("PROJECTID", ht.get("PROJECTID"));
              ht1.put("PROJECTNAME", ht.get("PROJECTNAME"));
              startDate=ht.get("STARTDATE").toString();
              ht1.put("INDICATORVALUE", ht.get("INDICATORVALUE"));
              ht1.put("REMARK", ht.get("REMARK"));
              ht1.put("RPTID", ht.get("RPTID"));
              ht1.put("IDENTIFYRISK",ht.get("IDENTIFYRISK"));
              ht1.put("CLOSERISK",ht.get("CLOSERISK"));
              ht1.put("IDENTIFYPROBLEM",ht.get("IDENTIFYPROBLEM"));
              ht1.put("CLOSEPROBLEM",ht.get("CLOSEPROBLEM"));

              //汇报开始日期与本周第一天相差的天数
              startDate=String.valueOf(DateUtil.getDays(startDate,weekStartDate));
              ht1.put("STARTDATE", startDate);
              v.add(ht1);
          }

          return v;
     }

     /**
      *
      * @param iBeginPage int 起始页
  * @param iPageSize int 每页记录数
  * @param v Vector 查询结果集
  * @return Vector 某一指定页的记录集
      */
  public Vector getPage(Vector v,int iBeginPage, int iPageSize) {
    // Keeps 0-based indexes (iBeginPage-1)*iPageSize through iBeginPage*iPageSize-1; page 2 with
    // size 10 returns items 10 to 19, and a page past the end returns an empty Vector.
    Vector vReturn = new Vector();

    for (int i = 0; i < v.size(); i++) {
      if (i>=(iBeginPage - 1) * iPageSize && i<= iBeginPage * iPageSize-1) {
        vReturn.add(v.get(i));
      }
    }
    return vReturn;
  }

     /**
      *
      * @param dbm DBManager 连接数据库
      * @param iFlag String 项目指标(0-未提交周报；-1-全部；其他-指标值)
      * @param iUserID int 操作员id
      * @param sort String
      * @return Vector
      * @throws SQLException
      * @throws Exception
      */
    public Vector getProjectWeekViewList(DBManager dbm, String iFlag,int iUserID,String sort)throws SQLException, Exception{

      Vector v = null;
      Vector v2 = new Vector();
      v = new Vector();
      v2 = new Vector();
      Hashtable ht = null;
      StringBuffer stringBuffer = new StringBuffer();

      //根据当前用户及其下属的查询条件过滤结果
      CostProjectListDAO costProjectListDAO=new CostProjectListDAO();
      // projectID lists the projects visible to iUserID for this sort; SQLUtils turns it into a
      // projectid condition inserted into the where clause below.
      String projectID=costProjectListDAO.getProjectList(dbm,iUserID,sort);
      String sProjectID=new SQLUtils().convertInStatement("projectid",projectID);


      // Starts from undeleted type-1 projects whose status is in workprocess_stat for objectid 1
      // with flag other than 2, and left-joins report data, so projects without a weekly report
      // still appear with rptid and indicatorvalue set to 0 by nvl.
      stringBuffer.append("select * from ");
      stringBuffer.append("(select b.projectid,nvl(aa.rptid,0) rptid,b.projectname,aa.startdate");
      stringBuffer.append(",aa.enddate,nvl(aa.indicatorvalue,0) indicatorvalue,aa.remark");
      stringBuffer.append(",aa.identifyrisk,aa.closerisk,aa.identifyproblem,aa.closeproblem ");
      stringBuffer.append("from (select projectid,projectname from pj_baseinfo where delflag=0 ");
      stringBuffer.append("and ");
      stringBuffer.append(sProjectID);
      stringBuffer.append(" ");
      stringBuffer.append("and type=1 and currentstatus in (select statid from workprocess_stat where objectid=1 and flag != 2)) b left join (");
      stringBuffer.append("select ws.*,pw.indicatorvalue,pw.remark from (");
      stringBuffer.append("select src.rptid,srp.projectid,pb.projectname,src.startdate,src.enddate,");
      // workitem_92 and workitem_91 rows opened or closed within the report period fill the risk
      // and problem counts; enddate+1 makes the whole end day count.
      stringBuffer.append("(select count(*) from workitem_92 where projectid=srp.projectid and delflag=0 ");
      stringBuffer.append("and opendate>=src.startdate and opendate<src.enddate+1) identifyrisk,");
      stringBuffer.append("(select count(*) from workitem_92 where projectid=srp.projectid and delflag=0 ");
      stringBuffer.append("and closedate>=src.startdate and closedate<src.enddate+1) closerisk,");
      stringBuffer.append("(select count(*) from workitem_91 where projectid=srp.projectid and delflag=0 ");
      stringBuffer.append("and opendate>=src.startdate and opendate<src.enddate+1) identifyproblem,");
      stringBuffer.append("(select count(*) from workitem_91 where projectid=srp.projectid and delflag=0 ");
      stringBuffer.append("and closedate>=src.startdate and closedate<src.enddate+1) closeproblem ");
      stringBuffer.append("from std_rpt_pjinfo srp,std_rpt_cover src,pj_baseinfo pb where srp.rptid=src.rptid ");
      stringBuffer.append("and src.rpttype='周报' and srp.projectid=pb.projectid and pb.delflag=0 ");
      // Only rptids that are the highest weekly-report rptid of some project are kept.
      stringBuffer.append("and srp.rptid in (select max(dd.rptid) from std_rpt_pjinfo dd where dd.rptid in (select rptid from std_rpt_cover where rpttype='周报') group by projectid)) ws ");
      stringBuffer.append("left join pj_weeksumarize pw on ws.projectid=pw.projectid ");
      // A week summary matches when its start is less than 3 days after the report's start and its
      // end is later than 3 days before the report's end.
      stringBuffer.append("and ws.startdate>pw.startdate-3 and ws.enddate<pw.enddate+3 ");
      stringBuffer.append(") aa on b.projectid=aa.projectid) ");

      // "0" keeps projects with a zero indicator or no report (rptid defaulted to 0); "-1" adds no
      // filter; any other value must parse as an integer, or NumberFormatException ends the call
      // before the query runs.
      if (iFlag.equals("0"))
      {
        stringBuffer.append("where indicatorvalue=0 or rptid=0 ");
      }
      else if(!iFlag.equals("-1"))
      {
        stringBuffer.append("where indicatorvalue=");
        // only a numeric indicator value may enter the SQL text
        stringBuffer.append(Integer.parseInt(iFlag.trim()));
      }
      stringBuffer.append(" order by projectname,projectid,startdate desc");


      Date today = new Date();
      DateUtil dateUtil = new DateUtil();
      SimpleDateFormat ym = new SimpleDateFormat("yyyy-MM-dd");
      String weekStartDate = ym.format(DateUtil.getFirstDayOfWeek(today));
      String rptID = "";
      String startDate = "";
      String endDate="";


      // Each row is copied into a new Hashtable that also gets SDATE and EDATE as yyyy-MM-dd
      // strings.
      v = dbm.executeQueryVector3(stringBuffer.toString());
      for(int i=0;i<v.size();i++) {
          ht = (Hashtable)v.get(i);
          Hashtable ht1=new Hashtable();
          rptID=ht.get("RPTID").toString();
           ht1.put("PROJECTID", ht.get("PROJECTID"));
          ht1.put("PROJECTNAME", ht.get("PROJECTNAME"));
          startDate=ht.get("STARTDATE").toString();
          endDate=ht.get("ENDDATE").toString();
          ht1.put("INDICATORVALUE", ht.get("INDICATORVALUE"));
          ht1.put("REMARK", ht.get("REMARK"));
          ht1.put("RPTID", ht.get("RPTID"));
          ht1.put("IDENTIFYRISK",ht.get("IDENTIFYRISK"));
          ht1.put("CLOSERISK",ht.get("CLOSERISK"));
          ht1.put("IDENTIFYPROBLEM",ht.get("IDENTIFYPROBLEM"));
          ht1.put("CLOSEPROBLEM",ht.get("CLOSEPROBLEM"));
          ht1.put("SDATE",DateUtil.getDateTime("yyyy-MM-dd",DateUtil.convertStringToDate(startDate)));
          ht1.put("EDATE",DateUtil.getDateTime("yyyy-MM-dd",DateUtil.convertStringToDate(endDate)));

          // Projects without a report get STARTDATE "0"; others get the getDays offset between the
          // report start and this week's first day.
          if(rptID==null || rptID.equals("0")){
             ht1.put("STARTDATE", "0");
          }
          else{
             startDate=String.valueOf(DateUtil.getDays(startDate,weekStartDate));
             ht1.put("STARTDATE", startDate);
          }
          v2.add(ht1);

      }
      return v2;
  }
}
