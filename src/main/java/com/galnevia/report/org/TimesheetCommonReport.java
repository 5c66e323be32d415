/*
 * Builds a paged report of timesheet hours per task for projects whose ISOPITEM is 2, with a
 * subtotal row for each task followed by each user's detail rows. crtResult calls init, which
 * reads the report conditions into the SQL fragment fields and builds a holiday-aware date helper
 * from the chosen range. The page SQL methods select the current page of tasks, and getData
 * left-joins that page to hours summed per user, task and state. getFilterData then walks the
 * joined rows grouped by TASKID, and addSum emits each group's subtotal ahead of its details;
 * because the condition fields are shared state, the SQL builders depend on init having run.
 */
package com.galnevia.report.org;

import com.galnevia.business.utils.CalendarDateUtil;
import com.galnevia.business.utils.DatePair;
import com.galnevia.business.utils.Tools;
import com.galnevia.report.condition.CommonActivityCondition;
import com.galnevia.report.condition.TimesheetDateDayCondition;
import com.galnevia.report.condition.TimesheetStatCondition;
import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.result.ListResult;
import com.galnevia.report.result.inf.IResult;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class TimesheetCommonReport extends AbstractPageReportGenerator {

    /**
     * SQL fragments filled by getFilterCond from the report conditions; a null or empty fragment
     * means that filter is left out of the SQL.
     */
    private String appcond = null;
    private String pjcond = null;
    private String datecond = null;
    /**
     * Date range taken from the TimesheetDateDayCondition; init dereferences it, so without a date
     * condition init throws NullPointerException.
     */
    private DatePair dp = null;
    private CalendarDateUtil dateUtil = null;
    /**
     * Formats hours with at most one decimal digit, so 3.0 becomes "3" and 2.46 becomes "2.5".
     */
    private final DecimalFormat df1 = new DecimalFormat("#.#");

    @Override
    protected String getPageBaseSQL(){
      StringBuffer sBuffer = new StringBuffer();
      sBuffer.append("select base.taskid,base.taskname,pj.projectname from pj_baseinfo pj, tk_baseinfo base where ");
      sBuffer.append(" pj.delflag = 0 and pj.ISOPITEM = 2");
      sBuffer.append(" and base.projectid=pj.projectid and base.delflag = 0");
      if (pjcond != null && pjcond.length() > 0) {
          sBuffer.append(" and ").append(pjcond);
      }
      return sBuffer.toString();
    }
    @Override
    protected String getPageOrderSQL(){
      StringBuffer sBuffer = new StringBuffer();
      sBuffer.append(" order by pj.projectname, base.taskname");
      return sBuffer.toString();
    }
    @Override
    protected String getPageCountSQL(){
      StringBuffer sBuffer = new StringBuffer();
      sBuffer.append("select count(base.taskid) from pj_baseinfo pj, tk_baseinfo base where ");
      sBuffer.append(" pj.delflag = 0 and pj.ISOPITEM = 2");
      sBuffer.append(" and base.projectid=pj.projectid and base.delflag = 0");
      if (pjcond != null && pjcond.length() > 0) {
          sBuffer.append(" and ").append(pjcond);
      }
      return sBuffer.toString();
    }
    @Override
    protected IResult crtResult() {
        ListResult result = new ListResult();
        init();
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("pjname,resname,rescode,deptname,stat,totalwork");
        result.setColNameList(sBuffer.toString());
        return result;
    }

    @Override
    protected Vector getData(String monthStr_acctYearStr) throws Exception {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("select w.taskid, w.taskname pjname, base.username resname, base.usercode rescode, base.userdpt deptname");
        sBuffer.append(",(case base.submitstate when 0 then '已保存' when 2 then '已拒绝' when 1 then (case base.approvalstate when 1 then '已审批' else '已提交' end) else '' end) stat");
        sBuffer.append(",nvl(base.valwork,0) valwork, nvl(base.overwork,0) overwork, nvl(base.valwork+base.overwork,0) totalwork from ");
        sBuffer.append("(");
        sBuffer.append(getPageSQL());
        sBuffer.append(") w");
        sBuffer.append(" left join ");
        sBuffer.append("(select base.userid, ou.username, ou.EmployeeCode usercode, dpt.departmentowner userdpt, base.taskid, wtd.submitstate, wtd.approvalstate, sum(wtd.manhour) valwork, sum(wtd.manovertime) overwork from wk_timesheet base, wk_timesheetdetail wtd");
        sBuffer.append(", org_userinfo ou, dpt_department dpt, pj_baseinfo pj");
        sBuffer.append(" where pj.delflag = 0 and pj.ISOPITEM=2 and base.projectid=pj.projectid");
        sBuffer.append(" and wtd.timesheetid=base.timesheetid ");
        if (datecond != null && datecond.length() > 0) {
          sBuffer.append(" and ").append(datecond);
        }
        if (appcond != null && appcond.length() > 0) {
          sBuffer.append(" and ").append(appcond);
        }
        else {
          sBuffer.append(" and wtd.submitstate <> -1 and wtd.approvalstate <> -1");
        }
        sBuffer.append(" and ou.userid=base.userid and ou.delflag=0");
        sBuffer.append(" and dpt.departmentid=ou.ATTACHDEPARTMENTID");
        sBuffer.append(" group by base.userid, ou.username, ou.EmployeeCode, dpt.departmentowner, base.taskid, wtd.submitstate, wtd.approvalstate) base");
        sBuffer.append(" on base.taskid=w.taskid");
        // Ordering by task id after the names keeps each task's rows contiguous even when two
        // tasks share a name, which getFilterData relies on to find group boundaries.
        sBuffer.append(" order by w.projectname,w.taskname,w.taskid,base.username");
        Vector res = dbm.executeQueryVector3(sBuffer.toString());
        return getFilterData(res);
    }

    private void init() {
        getFilterCond();
        Tools tools = new Tools();
        List holiday = tools.getCalList(dbm, 0L); //节假日
        dateUtil = new CalendarDateUtil(holiday);
        dateUtil.initWeekDate(dp.getStart(), dp.getFinish());
    }

    private void getFilterCond() {
        // Each match reassigns its field, so a later condition of the same type replaces an
        // earlier one.
        for (int i = 0; i < condlist.size(); i++) {
            if (condlist.get(i) instanceof CommonActivityCondition) {
                pjcond = ( (ICondition) condlist.get(i)).makeSQL();
            }
            if (condlist.get(i) instanceof TimesheetStatCondition) {
                appcond = ( (ICondition) condlist.get(i)).makeSQL("", "wtd"); //FILTER
            }
            if (condlist.get(i) instanceof TimesheetDateDayCondition) {
                TimesheetDateDayCondition acc = (TimesheetDateDayCondition) condlist.
                    get(i);
                datecond = acc.makeSQL("DATEPAIR", "wtd.timesheetdate"); //FILTER
                dp = (DatePair) acc.getCondition("DATEPAIR"); //ALL
            }
        }
    }

    /**
     * Expects rows sorted so that equal TASKID values are adjacent; when TASKID changes, the
     * collected group is flushed through addSum with its running sums and the sums restart. For
     * rows A (task 5, 2h), B (task 5, 3h), C (task 7, 1h), reaching C flushes A and B with valSum
     * 5, and C is flushed after the loop. Every row after the first in a group has PJNAME blanked.
     */
    private Vector getFilterData(Vector res) throws Exception {
      Vector vResult = new Vector();
      double valSum = 0.0d, overSum = 0.0d;
      // preResName starts at -1 so the first row does not flush an empty group.
      int curResName = -1, preResName = -1;

      Vector vUser = new Vector();
      for (int i=0; i<res.size(); i++){
          Hashtable ht = (Hashtable)res.get(i);
          curResName = Integer.parseInt(ht.get("TASKID").toString());
          if (curResName != preResName && preResName > 0){
              vResult.addAll(addSum(vUser, valSum, overSum));
              vUser = new Vector();
              valSum = 0.0d;
              overSum = 0.0d;
          }
          preResName = curResName;
          // Sums use the raw values before the puts below replace them with formatted strings.
          valSum += Double.parseDouble(ht.get("VALWORK").toString());
          overSum += Double.parseDouble(ht.get("OVERWORK").toString());
          ht.put("VALWORK", fmtNumber(Double.parseDouble(ht.get("VALWORK").toString())));
          ht.put("OVERWORK", fmtNumber(Double.parseDouble(ht.get("OVERWORK").toString())));
          ht.put("TOTALWORK", fmtNumber(Double.parseDouble(ht.get("TOTALWORK").toString())));
          if (vUser.size() >= 1){
              ht.put("PJNAME", "");
          }
          vUser.add(ht);
      }
      // Flushes the last group; with no rows nothing is added and an empty Vector is returned.
      if (preResName > 0){
          vResult.addAll(addSum(vUser, valSum, overSum));
      }
      return vResult;
    }

    /**
     * Returns a subtotal row carrying the group's PJNAME and summed hours, followed by the group's
     * detail rows only when the first row has a non-empty RESNAME. A task without timesheet rows
     * from the left join therefore produces only a zero subtotal. The first detail row's PJNAME is
     * cleared after being copied, so the task name shows only on the subtotal.
     */
    private Vector addSum(Vector vUser, double valSum, double overSum){
        Vector vResult = new Vector();
        boolean hasResName = false;
        if (vUser.size() >= 1) {
            Hashtable htSum = new Hashtable();
            Hashtable firstHt = (Hashtable) vUser.get(0);
            htSum.put("PJNAME", firstHt.get("PJNAME"));
            htSum.put("RESNAME", "");
            htSum.put("RESCODE", "");
            htSum.put("DEPTNAME", "");
            htSum.put("STAT", "小计");
            htSum.put("VALWORK", fmtNumber(valSum));
            htSum.put("OVERWORK", fmtNumber(overSum));
            // The total is recomputed from the two sums instead of adding TOTALWORK values, and
            // all three are stored as formatted strings.
            htSum.put("TOTALWORK", fmtNumber((valSum + overSum)));

            if (firstHt.get("RESNAME") != null && firstHt.get("RESNAME").toString().length() > 0){
                hasResName = true;
            }
            vResult.add(htSum);
            firstHt.put("PJNAME", "");
        }
        if (hasResName){
            vResult.addAll(vUser);
        }
        return vResult;
    }
    private String fmtNumber(double n) {
        return df1.format(n);
    }

    /**
     * The long and int overloads format the same way; whole numbers print without a decimal point.
     */
    private String fmtNumber(long n) {
        return df1.format(n);
    }

    private String fmtNumber(int n) {
        return df1.format(n);
    }
}
