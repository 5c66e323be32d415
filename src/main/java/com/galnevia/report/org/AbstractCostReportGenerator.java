/*
 * Computes project cost report figures: genReport loads fiscal-period dates, baseline versions,
 * the cost-subject tree and resource rates into instance maps, then joins the SQL fragments of the
 * added conditions and passes them to the subclass's getData, copying each returned row into the
 * container from crtResult. The protected helpers build SQL over budget, fee, baseline-history and
 * timesheet tables and total one cost subject over a window of fiscal periods or one project
 * phase, recursing into child subjects whose ids appear in a comma-separated filter list.
 * Timesheet hours are priced by reportsum against the rate rows whose fiscal-period span covers
 * the entry date, falling back to the system base rate. Most totals are memoised in per-instance
 * maps that are never cleared, and every helper depends on the maps genReport fills, so genReport
 * must run first.
 */
package com.galnevia.report.org;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.utils.DBManager;
import com.galnevia.report.condition.inf.ICondition;
import com.galnevia.report.inf.IReportGenerator;
import com.galnevia.report.result.inf.IResult;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Subclasses supply crtResult for the empty result container and getData, which receives the
 * joined condition text and returns the rows; every other member works off the state genReport
 * loads.
 */
public abstract class AbstractCostReportGenerator implements IReportGenerator {

    /**
     * Set by genReport from its argument; every query helper uses it, so none of them can run
     * before genReport.
     */
    protected DBManager dbm = null;
    /**
     * Filled by addCondition; genReport reads it in insertion order and casts each element to
     * ICondition.
     */
    protected List condlist = new ArrayList();

    /**
     * Memo for cainianqian: filled by its first call and returned afterwards whatever year is
     * passed.
     */
    private Vector cainianqianVec = null;
    /**
     * Memo for cainianhou with the same first-call rule.
     */
    private Vector cainianhouVec = null;

    /**
     * Value is the period's start date as text, the form reportsum later parses with a yyyy-MM-dd
     * pattern.
     */
    private HashMap<String, String> fisstartdateMap = new HashMap<String, String>();       //日期都是用《年，季度》组合作为key的

    /**
     * Same "year,number" keys as fisstartdateMap, holding each period's end date; getFiscal fills
     * both maps from one query, so their key sets match.
     */
    private HashMap<String, String> fisenddateMap = new HashMap<String, String>();

    /**
     * Filled by getjizhun; a missing version is stored as "0", which panduanjizhun still treats as
     * present.
     */
    private HashMap<String, String> baseMap = new HashMap<String, String>();          //key:项目+"."+1 最新  项目+"."+2 上个基准   项目+"."+3 首次基准

    /**
     * Filled by getStringcosttype for every undeleted subject, so a subject without children maps
     * to an empty Vector; getMrX and getperiodfeecostsum expect the key to exist.
     */
    private HashMap<String, Vector> costMap = new HashMap<String, Vector>();         //key:科目   value:科目下的子科目

    /**
     * Value is the comma-joined list of resource type ids linked to the subject, spliced straight
     * into SQL IN lists by reportwork1 and getperiodfeecostsum.
     */
    private HashMap<String, String> finMapRes = new HashMap<String, String>();  //用科目ID作为key的

    /**
     * Each Vector holds one resource type's rate rows in startyear, startnumber order, as
     * Hashtables that reportsum reads.
     */
    private HashMap<String, Vector> restypeMap = new HashMap<String, Vector>();        //key:资源 value:资源下每条按年季度区分的费率

    /**
     * Used by the two-argument userrestype so detail rows carrying USERID need no query per row.
     */
    private HashMap<String, String> userMapRes = new HashMap<String, String>(); //用用户id作为key的，value为资源类型ID

    /**
     * Hours in a working day, read from cfg_system by getFiscal; formatValue unit "2" divides by
     * it.
     */
    private double hourday = 0;

    /**
     * System base hourly rate, used by reportsum when no rate row covers a timesheet date.
     */
    private double resfeerate = 0;

    /**
     * Memo for getbudget2, keyed by subject id only, so a later call for the same subject returns
     * the stored total whatever its other arguments are.
     */
    private HashMap<String, Double> sumplanbudget2 = new HashMap<String, Double>();           //key:科目ID

    /**
     * Memo for getbudget3 with the same subject-only key rule.
     */
    private HashMap<String, Double> sumplanbudget3 = new HashMap<String, Double>();           //key:科目ID

    /**
     * Memo for getbudgetfinancialperiod; the period index is zero-based, so key "0,12" holds
     * period 1 of subject 12.
     */
    private HashMap<String, Double> sumplanbudgetfinancialperiod = new HashMap<String, Double>();   //key:季度序号+","+科目

    /**
     * Memo for getFiscalyear; the key is the year offset followed directly by the subject id, with
     * no separator.
     */
    private HashMap<String, Double> sumplangetFiscalyear = new HashMap<String, Double>();          //key:年+科目

    /**
     * Memo for getbudget4, keyed by subject id only.
     */
    private HashMap<String, Double> sumplangetbudget4 = new HashMap<String, Double>();           //key:科目ID

    /**
     * Memo for getperiodstandardcostsum2, the sums of the ".2" baseline version.
     */
    private HashMap<String, Double> periodsumlasebase = new HashMap<String, Double>();            //key:阶段+","+资源类型

    /**
     * Memo for getperiodstandardcostsum3, the sums of the ".3" baseline version, with the same
     * phase,resource key form.
     */
    private HashMap<String, Double> periodsumfirstbase = new HashMap<String, Double>();

    /**
     * Stays null until the first mode-2 call of getperiodfeecostsum, which loads it once for that
     * call's project; later calls reuse it even when given another project id.
     */
    private HashMap<String, String> periodcostMap = null;            //key:阶段+","+科目  value:费用金额

    /**
     * Memo for getperiodfeecostsum in both of its modes.
     */
    private HashMap<String, Double> periodSumMap = new HashMap<String, Double>();            //key:阶段+","+资源类型


    @Override
    public void addCondition(ICondition cond) {
        // Order is kept; genReport joins the fragments in this order.
        this.condlist.add(cond);
    }

    @Override
    public IResult genReport(DBManager dbm) throws Exception {
        // The maps filled below are not cleared first, so a second genReport on the same instance
        // overwrites or adds entries and keeps every memoised total from the first run.
        this.dbm = dbm;
        // Loads period dates, hours per day and the base rate; reportsum and every period-window
        // helper read these maps.
        getFiscal();
        // Baseline version numbers per project, read by panduanjizhun and every baseline query.
        getjizhun();
        // Runs one child query per subject, so its cost grows with the number of subjects.
        getStringcosttype();   //key:费用科目  value:该科目下的子科目
        // Subject-to-resource links, rate rows and user resource types, used by reportsum and the
        // timesheet queries.
        getRestype();

        StringBuffer conditionSql = new StringBuffer();
        // Each non-empty fragment is prefixed with " and "; fragments "a=1", "" and "b=2" give "
        // and a=1 and b=2", text meant to follow an existing WHERE clause in getData.
        for (int i = 0; i < condlist.size(); i++) {
            String sql = ((ICondition) condlist.get(i)).makeSQL();
            if (sql.length() > 0) {
                conditionSql.append(" and ").append(sql);
            }
        }
        // The container is created before getData runs and receives the rows only afterwards.
        IResult rst = crtResult();
        Vector data = getData(conditionSql.toString());
        // Each row returned by getData is cast to Hashtable and passed to addResult in the order
        // getData produced it.
        for (java.util.Iterator iter = data.iterator(); iter.hasNext();) {
            Hashtable map = (Hashtable) iter.next();
            rst.addResult(map);
        }
        return rst;
    }

    /**
     * Formats a figure by unit code: "1" divides by 10000, "2" divides by hours per day when that
     * is non-zero, "0" keeps the value; any other code returns an empty string. Zero
     * short-circuits to "0.00" before the unit is checked.
     */
    protected String formatValue(double num, String unit) throws Exception {
        String str = "";
        // Read before the zero check, but only the unit "2" branch uses it.
        double workhour = this.getworktime();
        // The pattern #.00 prints no integer digit for magnitudes under 1 (0.5 gives ".50"), which
        // is why the branches below add the leading zero by hand.
        DecimalFormat df = new DecimalFormat("#.00");
        if (num == 0) {
            return "0.00";
        }
        // Example: 5000 becomes 0.5, prints ".50" and is prefixed to "0.50"; -5000 becomes -0.5
        // and returns "-0.50"; 123456 becomes 12.3456 and prints "12.35".
        if (unit.equals("1")) {
            num = num / 10000;
            if (num < 1) {
                if (num < 0 && num > -1) {
                    // The sign is removed through the text form so the magnitude can be formatted
                    // and the minus placed before the added zero.
                    num = Double.valueOf(String.valueOf(num).replaceAll("-", ""));
                    str = df.format(num);
                    str = "-" + "0" + str;
                } else if (num <= -1) {
                    str = df.format(num);
                } else {
                    str = df.format(num);
                    str = "0" + str;
                }
            } else {

                // Values of 1 or more already carry an integer digit under #.00.
                str = df.format(num);
            }
        }
        if (unit.equals("2")) {//根据工时来算转换比例，工日为0时不转换

            // Example with 8 hours a day: 4 becomes 0.5 and prints "0.50"; 20 becomes 2.5 and
            // prints "2.50".
            if (workhour != 0) {
                num = num / (workhour);
                if (num < 1) {        //如果结果小于1，前面补一个0
                    if (num < 0 && num > -1) {
                        num = Double.valueOf(String.valueOf(num).replaceAll("-", ""));
                        str = df.format(num);
                        str = "-" + "0" + str;
                    } else if (num <= -1) {
                        str = df.format(num);
                    } else {
                        str = df.format(num);
                        str = "0" + str;
                    }
                } else {
                    str = df.format(num);
                }
            } else {
                // With no hours-per-day value the raw number is shown with the 0.00 pattern, which
                // always prints the integer digit.
                str = new DecimalFormat("0.00").format(num);
            }
        }
        if (unit.equals("0")) {
            // Unit "0" uses the 0.00 pattern, so values under 1 already show a leading zero.
            str = new DecimalFormat("0.00").format(num);
        }
        return str;
    }

      /**
       * @return hours of day
       */

    private double getworktime() throws Exception {

        // Returns the hours-per-day value loaded by getFiscal; the field starts at 0, so this is 0
        // until genReport has run.
        return hourday;
    }

    /**
     * reset resourcetypeid to exchangerate
     * @param rs
     * @return
     * @throws java.lang.Exception
     */

    private Vector resrate(String rs) throws Exception {
        // Returns the rate rows of a resource type, or a new empty Vector when the type has none,
        // so reportsum falls straight through to the base rate.
        return restypeMap.get(rs) == null ? new Vector() : restypeMap.get(rs);
    }

    /**
     * find resourcetype for personols
     * @param rs
     * @return
     * @throws java.lang.Exception
     */

    private String userrestype(String rs) throws Exception {
        // Finds the resource type of the timesheet's owner with one query per call; reportsum uses
        // it for detail rows that carry no USERID.
        StringBuffer str2 = new StringBuffer();
        str2.append("select resourcetypeid from org_userinfo where delflag=0 and userid=");
        str2.append("(select userid from wk_timesheet where timesheetid=");
        str2.append(rs);
        str2.append(")");
        // The timesheet id is spliced into the subquery as-is, so it must be a numeric id.
        return dbm.executeQueryString(str2.toString());
    }

    private String userrestype(String rs, String uid) throws Exception {
        // Resolves the type from userMapRes by user id alone; a user missing from org_userinfo
        // with delflag=0 yields null.
        return this.userMapRes.get(uid);
    }

    /**
     * find start time for fiscalyear
     * @param param
     * @param param1
     * @return
     * @throws java.lang.Exception
     */

    private String startresratetime(String param, String param1) throws Exception {
        // Looks up a period start date by year and period number joined as "year,number"; null
        // when getFiscal saw no such period, which makes reportsum skip the rate row.
        return this.fisstartdateMap.get(param + "," + param1);
    }

    /**
     * find end time for fiscalyear
     * @param param
     * @param param1
     * @return
     * @throws java.lang.Exception
     */

    private String endresratetime(String param, String param1) throws Exception {
        // Period end date under the same key; reportsum treats null, "0" or empty as an open-ended
        // rate.
        return this.fisenddateMap.get(param + "," + param1);
    }

    /**
     * find basemoney of resources
     * @return
     * @throws java.lang.Exception
     */

    private double baserate() throws Exception {
        // Base rate loaded by getFiscal, applied by reportsum to hours no rate row covered.
        return this.resfeerate;
    }


    /**
     * show all fiscalyear
     * @return
     * @throws java.lang.Exception
     */

    protected String getFiscalyearconfig() throws Exception {

        StringBuffer fiscalyearbuf = new StringBuffer();
        fiscalyearbuf.append("select periodyear from cfg_system");
        // Queries cfg_system on every call rather than using values cached by getFiscal.
        return dbm.executeQueryString(fiscalyearbuf.toString());
    }

    /**
     * show all cost
     * @return
     * @throws java.lang.Exception
     */

    protected Vector getCostType() throws Exception {
        StringBuffer costtype = new StringBuffer();
        costtype.append("select name ,financetypeid,parentfinancetypeid from cfg_financeaccountpara where delflag=0 ");
        costtype.append(" order by sequencekey");
        // Rows come back in sequencekey order as Hashtables with the name, id and parent id of
        // every undeleted subject.
        return dbm.executeQueryVector3(costtype.toString());
    }

    /**
     * Leaf of Cost
     * @param param
     * @return
     * @throws java.lang.Exception
     */

    protected Vector getLeaf(String param) throws Exception {
        StringBuffer str5 = new StringBuffer();
        str5.append("select financetypeid from cfg_financeaccountpara where parentfinancetypeid=");
        str5.append(param);
        str5.append(" and delflag=0");
        // Returns the direct children only; the budget helpers recurse through it to reach deeper
        // levels, and param is spliced in as-is, so it must be a numeric id.
        return dbm.executeQueryVector1(str5.toString());
    }

    /**
     * Builds a new map from each undeleted subject id to its direct child ids, one query per
     * subject; unlike getStringcosttype it returns the map instead of storing it.
     */
    protected HashMap getleaf2() throws Exception {
        HashMap map = new HashMap();
        StringBuffer str = new StringBuffer();
        str.append("select financetypeid from cfg_financeaccountpara where delflag=0");
        Vector vec1 = dbm.executeQueryVector1(str.toString());
        if (vec1.size() > 0) {
            for (int i = 0; i < vec1.size(); i++) {
                StringBuffer str2 = new StringBuffer();
                str2.append("select financetypeid from cfg_financeaccountpara where delflag=0 and parentfinancetypeid=");
                str2.append(vec1.get(i).toString());
                Vector vec2 = dbm.executeQueryVector1(str2.toString());
                map.put(vec1.get(i).toString(), vec2);
            }
        }
        return map;
    }

    /**
     * get startyear for program
     * @param param
     * @return
     * @throws java.lang.Exception
     */

    protected String getstartyear(String param) throws Exception {
        StringBuffer str = new StringBuffer();
        str.append("select startyear from pj_baseinfo where delflag=0 and projectid =");
        str.append(param);
        // Returns the start year of one undeleted project as text.
        return dbm.executeQueryString(str.toString());
    }

    /**
     * all period
     * @param param
     * @return
     * @throws java.lang.Exception
     */

    protected Vector getPeriod(String param) throws Exception {
        StringBuffer str3 = new StringBuffer();
        str3.append("select phaseid ,phasename from pj_phase where projectid=");
        str3.append(param);
        str3.append(" and phaseorstep=0");
        str3.append(" and delflag=0");
        str3.append(" order by sequencekey");
        // Only rows with phaseorstep=0 are returned, in sequencekey order, as Hashtables with
        // PHASEID and PHASENAME.
        return dbm.executeQueryVector3(str3.toString());
    }

    /**
     * show all resourcetype
     * @return
     * @throws java.lang.Exception
     */

    protected Vector getresourcetype() throws Exception {
        StringBuffer str4 = new StringBuffer();
        str4.append("select name ,resourcetypeid from cfg_resourcetype where delflag=0 order by resourcetypeid");
        // Every undeleted resource type with its name, ordered by id.
        return dbm.executeQueryVector3(str4.toString());
    }

    /**
     * judge all fiscalyear
     * @param fiscalyear
     * @param fiscalnum
     * @return
     * @throws java.lang.Exception
     */

    private boolean panduancainian(int fiscalyear, int fiscalnum) throws Exception {
        // Checks whether period 1 of year fiscalyear + fiscalnum + 1 has a start date; 2020 and 2
        // test the key "2023,1". getFiscalyear returns 0 for any year failing this.
        int year = fiscalyear + fiscalnum + 1;
        int fiscalnum2 = 1;
        String startdate = this.fisstartdateMap.get(Integer.toString(year) + "," + fiscalnum2);
        if (startdate == null || startdate.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * judge benchmark
     * @param i
     * @param projectid
     * @return
     * @throws java.lang.Exception
     */

    private boolean panduanjizhun(int i, String projectid) throws Exception {
        // True when baseMap holds a non-empty version for "projectid.i"; getjizhun stores "0" for
        // a missing version and "0" counts as present, so the check fails only for projects with
        // no pj_budget_his rows.
        if (this.baseMap.get(projectid + "." + i) == null || this.baseMap.get(projectid + "." + i).equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 构建费用科目的map
     */

    private void getStringcosttype() throws Exception {
        // Fills costMap with each undeleted subject id mapped to its direct child ids, one child
        // query per subject.
        StringBuffer str = new StringBuffer();
        str.append("select financetypeid from cfg_financeaccountpara where delflag=0");

        Vector vec1 = dbm.executeQueryVector1(str.toString());

        if (vec1.size() > 0) {
            for (int i = 0; i < vec1.size(); i++) {

                StringBuffer buf2 = new StringBuffer();
                buf2.append("select financetypeid from cfg_financeaccountpara where delflag=0 and parentfinancetypeid=");

                if (i == vec1.size() - 1) {
                    buf2.append(vec1.get(i).toString());
                    Vector vec2 = dbm.executeQueryVector1(buf2.toString());

                    // Every subject gets an entry, even one without children, which is why getMrX
                    // can read vec.size() directly.
                    this.costMap.put(vec1.get(i).toString(), vec2);

                } else {
                    buf2.append(vec1.get(i).toString());
                    Vector vec2 = dbm.executeQueryVector1(buf2.toString());
                    this.costMap.put(vec1.get(i).toString(), vec2);
                }

            }
        }
    }

    /**
     * 构建资源的map
     * @throws java.lang.Exception
     */

    private void getRestype() throws Exception {
        // The database type setting picks between two vendor-specific forms of the same grouping
        // query; any value other than "sqlserver" (ignoring case) takes the wm_concat form.
        String dbtype = Environment.getInstance().getParameter("jdbc.dbtype").getValue();

        StringBuffer tem = new StringBuffer();
        if(dbtype.equalsIgnoreCase("sqlserver")){
        tem.append("select stuff2((select concat(',',to_char(wcm.resourcetypeid)) from cfg_resourcetype wcm where wcm.financetypeid=cr.financetypeid),1,1,'') rtypeid,cr.financetypeid from cfg_resourcetype cr where cr.delflag=0 group by cr.financetypeid");
        }else{
        tem.append("select wmsys.wm_concat(resourcetypeid) rtypeid, financetypeid from cfg_resourcetype where delflag=0 group by financetypeid");
        }
        // Each row gives one subject with its resource type ids joined by commas.
        Vector tt = dbm.executeQueryVector3(tem.toString());
        for (java.util.Iterator tti = tt.iterator(); tti.hasNext();) {
            Hashtable map = (Hashtable) tti.next();
            //这里的key就用科目ID,用来统计费用的
            this.finMapRes.put(map.get("FINANCETYPEID").toString(), map.get("RTYPEID").toString());

        }

        StringBuffer resstr2 = new StringBuffer();

        // Rows tied to a user, department or project are excluded, so only general rates are kept;
        // the ORDER BY groups each type's rows together, which the loop below relies on.
        resstr2.append("select resourcetypeid,hourrate ,startyear,startnumber,endyear,endnumber  from res_rate");
        resstr2.append(" where delflag=0 and userid is null and departmentid is null and projectid is null");
        resstr2.append(" order by resourcetypeid,startyear,startnumber");
        Vector vec888 = null;
        // "-1" marks that no group has started, so the first row does not store an empty group.
        String old = "-1";

        Vector resvec = dbm.executeQueryVector3(resstr2.toString());

        for (java.util.Iterator iter = resvec.iterator(); iter.hasNext();) {
            Hashtable hashtable = (Hashtable) iter.next();

            String keno = hashtable.get("RESOURCETYPEID").toString();
            // When the type id changes the finished group is stored under the previous id; rows
            // with ids 3, 3, 5 give {3: two rows, 5: one row}. An id reappearing after another
            // would replace its earlier group, hence the ordering.
            if (!keno.equals(old)) {
                if (!"-1".equals(old)) {
                    this.restypeMap.put(old, vec888);
                }
                vec888 = new Vector();
                old = keno;
            }
            if (vec888 == null) {
                vec888 = new Vector();
            }
            vec888.add(hashtable);
        }
        // The last group is never stored inside the loop, so it is stored here; vec888 stays null
        // only when the query returned no rows.
        if (vec888 != null) {
            this.restypeMap.put(old, vec888);
        }

        StringBuffer userstr3 = new StringBuffer();
        userstr3.append("select userid, resourcetypeid  from org_userinfo where delflag=0 ");
        Vector vec999 = dbm.executeQueryVector3(userstr3.toString());

        for (java.util.Iterator iter2 = vec999.iterator(); iter2.hasNext();) {
            Hashtable hashtable2 = (Hashtable) iter2.next();
            // A later row for the same user id replaces the earlier one.
            this.userMapRes.put(hashtable2.get("USERID").toString(), hashtable2.get("RESOURCETYPEID").toString());
        }
    }

    /**
     * judge show at ontology years
     * @param year
     * @return
     * @throws java.lang.Exception
     */

    private Vector cainianqian(int year) throws Exception {
        // Returns the fiscal years before year in ascending order, as a Vector of single values
        // used by the mode-1 sums.
        if (this.cainianqianVec != null) {
            return cainianqianVec;
        } else {

            StringBuffer cainianqianbuf = new StringBuffer();
            cainianqianbuf.append("select distinct fiscalyear  from  cfg_fiscalyearpara");
            cainianqianbuf.append(" where fiscalyear < ");

            cainianqianbuf.append(year);
            cainianqianbuf.append(" and delflag=0");
            cainianqianbuf.append(" order by fiscalyear");
            this.cainianqianVec = dbm.executeQueryVector1(cainianqianbuf.toString());
            return cainianqianVec;

        }
    }

    /**
     * judge show in years
     * @param year
     * @return
     * @throws java.lang.Exception
     */


    private Vector cainianhou(int year) throws Exception {
        // Returns the fiscal years strictly between year and year + 6, so at most five following
        // years; for 2020 that is 2021 to 2025 where configured.
        if (this.cainianhouVec != null) {
            return cainianhouVec;
        } else {
            StringBuffer cainianhoubuf = new StringBuffer();
            cainianhoubuf.append(" select distinct fiscalyear  from  cfg_fiscalyearpara");
            cainianhoubuf.append(" where fiscalyear < ");
            cainianhoubuf.append(year + 6);
            cainianhoubuf.append(" and fiscalyear>");
            cainianhoubuf.append(year);
            cainianhoubuf.append(" and delflag=0");
            cainianhoubuf.append(" order by fiscalyear");
            this.cainianhouVec = dbm.executeQueryVector1(cainianhoubuf.toString());
            return cainianhouVec;
        }

    }

    /**
     * Loads every undeleted period under "fiscalyear,fiscalnumber", such as "2021,3", then the two
     * single values from cfg_system.
     */
    private void getFiscal() throws Exception {
        StringBuffer stringbu1 = new StringBuffer();
        stringbu1.append("select fiscalyear,fiscalnumber,startdate,enddate from cfg_fiscalyearpara");
        stringbu1.append(" where delflag=0");
        Vector vec1 = dbm.executeQueryVector3(stringbu1.toString());

        for (java.util.Iterator iter = vec1.iterator(); iter.hasNext();) {
            Hashtable hashtable = (Hashtable) iter.next();
            String key = hashtable.get("FISCALYEAR").toString() + "," + hashtable.get("FISCALNUMBER").toString();

            this.fisstartdateMap.put(key, hashtable.get("STARTDATE").toString());
            this.fisenddateMap.put(key, hashtable.get("ENDDATE").toString());
        }
        //hour of day

        StringBuffer daybuf = new StringBuffer();
        daybuf.append("select hoursofday from cfg_system");
        // Read into a field so getworktime and formatValue do not query again.
        hourday = dbm.executeQueryDouble(daybuf.toString());


        //feerate

        StringBuffer resfeebuf = new StringBuffer();
        resfeebuf.append("select resfeerate from cfg_system");
        resfeerate = dbm.executeQueryDouble(resfeebuf.toString());
    }

    /**
     * For each project in pj_budget_his stores the highest version under ".1", the lowest under
     * ".3" and, under ".2", the highest version below the highest one, or "0" when there is none.
     */
    private void getjizhun() throws Exception {
        StringBuffer buffer2 = new StringBuffer();
        buffer2.append("select projectid ,max(projectver) as firstbase ,min(projectver) as lastbase from pj_budget_his group by projectid");
        Vector vecjizhun = dbm.executeQueryVector3(buffer2.toString());
        for (java.util.Iterator iter = vecjizhun.iterator(); iter.hasNext();) {
            Hashtable map = (Hashtable) iter.next();
            String index1 = map.get("PROJECTID").toString() + ".1"; //最新
            String index3 = map.get("PROJECTID").toString() + ".3"; //首次基准
            String index2 = map.get("PROJECTID").toString() + ".2"; //上个基准
            if (!map.get("FIRSTBASE").toString().equals("") && map.get("FIRSTBASE").toString() != null) {
                this.baseMap.put(index1, map.get("FIRSTBASE").toString());
            } else {
                this.baseMap.put(index1, "0");
            }
            if (!map.get("LASTBASE").toString().equals("") && map.get("LASTBASE").toString() != null) {
                this.baseMap.put(index3, map.get("LASTBASE").toString());
            } else {
                this.baseMap.put(index3, "0");
            }

            if (!map.get("FIRSTBASE").toString().equals("") && map.get("FIRSTBASE").toString() != null) {
                StringBuffer jizhunbuffer = new StringBuffer();
                // Versions 1, 2 and 5 give .1=5, .3=1 and .2=2; a single version 4 gives .1=4,
                // .3=4 and .2 from a max over no rows, stored as "0" when that comes back null or
                // empty.
                jizhunbuffer.append("select max(projectver) from pj_budget_his where projectver< ");
                jizhunbuffer.append(map.get("FIRSTBASE").toString());
                jizhunbuffer.append(" and projectid=");
                jizhunbuffer.append(map.get("PROJECTID").toString());
                String projectver2 = dbm.executeQueryString(jizhunbuffer.toString());
                if (null != projectver2 && !projectver2.equals("")) {
                    this.baseMap.put(index2, projectver2);
                } else {
                    this.baseMap.put(index2, "0");
                }
            } else {
                this.baseMap.put(index2, "0");
            }
        }
    }

    /**
     * 计算以前的累计 参数 year 合同中的年份 fiscalnum 季度（因为要查询到年季度的区间） table 查找的表名(预算表或费用明细表) column 查找的列名 alias 别名
     *      strfinancetypeid : 费用科目 projectid 项目id mode 1 之前的年份 2 之后的年份
     * @param year
     * @param fiscalnum
     * @param table
     * @param column
     * @param alias
     * @param strfinancetypeid
     * @param projectid
     * @return
     * @throws java.lang.Exception
     */

    private Double somefiscalyearbefore1(int year, int fiscalnum, String table, String column, String alias, String strfinancetypeid, String projectid, int mode) throws Exception {
        // For each year from cainianqian (mode 1) or cainianhou (mode 2) sums column from the
        // start of period 1 to the end of period fiscalnum of that year and adds the yearly sums;
        // any other mode leaves vec empty and returns 0.
        Vector vec = new Vector();
        double param = 0.00;
        double beforesum2 = 0.00;
        if (mode == 1) {
            vec = cainianqian(year);
        }
        if (mode == 2) {
            vec = cainianhou(year);
        }
        if (vec.size() > 0) {
            for (int i = 0; i < vec.size(); i++) {

                StringBuffer panduanbuffer = new StringBuffer();
                beforesum2 = 0.00;
                String date1 = this.fisstartdateMap.get(vec.get(i).toString() + "," + "1");
                String date2 = this.fisenddateMap.get(vec.get(i).toString() + "," + fiscalnum);
                // A year lacking period 1 or period fiscalnum contributes 0; with fiscalnum 2,
                // year 2019 covers the start of "2019,1" to the end of "2019,2".
                if (date1 != null && date2 != null) {
                    // table, alias and the subject id are concatenated with no separator, so alias
                    // must end in a clause that the id completes before " and projectid=" follows.
                    panduanbuffer.append("select sum(" + column + ") " + column + " from ");
                    panduanbuffer.append(table);
                    panduanbuffer.append(alias);
                    panduanbuffer.append(strfinancetypeid);
                    panduanbuffer.append(" and projectid=");
                    panduanbuffer.append(projectid);
                    // Dates go in as text through to_date, so the stored values must match the
                    // yyyy-mm-dd hh24:mi:ss mask.
                    panduanbuffer.append(" and occurdate between to_date('" + this.fisstartdateMap.get(vec.get(i).toString() + "," + "1") + "'" + ",'yyyy-mm-dd hh24:mi:ss')" + " and " + "to_date(" + "'" + this.fisenddateMap.get(vec.get(i).toString() + "," + fiscalnum) + "'" + ",'yyyy-MM-dd hh24:mi:ss')");
                    beforesum2 = dbm.executeQueryDouble(panduanbuffer.toString());
                }
                param = param + beforesum2;
            }
        } else {
            param = 0;
        }
        return param;

    }

    /**
     * 计算以前的累计(工时)
     */

    private Double somefiscalyearbefore2(int year, String column, int fiscalnum, int mode, Vector timesheetid, int modey) throws Exception {
        // Same year windows as somefiscalyearbefore1, applied to the approved positive-hour detail
        // rows of each timesheet id; modey picks earlier or later years.
        Vector vec = new Vector();
        if (modey == 1) {
            vec = cainianqian(year);
        }
        if (modey == 2) {
            vec = cainianhou(year);
        }
        double param = 0.00;
        double beforesum2 = 0.00;
        for (int i = 0; i < timesheetid.size(); i++) {
            if (vec.size() > 0) {
                for (int p = 0; p < vec.size(); p++) {
                    StringBuffer panduanbuffer = new StringBuffer();
                    String timeid = timesheetid.get(i).toString();
                    String date1 = this.fisstartdateMap.get(vec.get(p).toString() + "," + "1");
                    String date2 = this.fisenddateMap.get(vec.get(p).toString() + "," + fiscalnum);
                    if (date1 != null && date2 != null) {


                        panduanbuffer.append("select  " + column + " from wk_timesheetdetail where approvalstate =1 and manhour>0 and timesheetid=");
                        panduanbuffer.append(timeid);
                        panduanbuffer.append(" and timesheetdate between to_date('" + this.fisstartdateMap.get(vec.get(p).toString() + "," + "1") + "'" + ",'yyyy-mm-dd hh24:mi:ss')" + " and " + "to_date(" + "'" + this.fisenddateMap.get(vec.get(p).toString() + "," + fiscalnum) + "'" + ",'yyyy-MM-dd hh24:mi:ss')");
                        // With mode other than 0 the selected column is read as one number; with
                        // mode 0 the rows are priced by reportsum, so column must then select
                        // MANHOUR, TIMESHEETDATE and TIMESHEETID.
                        if (mode != 0) {
                            beforesum2 = beforesum2 + dbm.executeQueryDouble(panduanbuffer.toString());
                        } else {
                            Vector vec2=dbm.executeQueryVector3(panduanbuffer.toString());
                            beforesum2 = beforesum2 + this.reportsum(vec2);
                        }
                    }
                }
                // beforesum2 is not reset between timesheets, so after the last one param holds
                // the total over all timesheets and years; with no years it stays 0.
                param = beforesum2;
            } else {
                param = 0;
            }
        }
        return param;

    }

    /**
     * Total for one subject over the years before year, each up to period fiscalyear: the recorded
     * column sum, plus timesheet amounts when type is 1, plus in mode 0 the totals of child
     * subjects listed in ss.
     */
    protected double getbudget2(String strfinancetypeid, int fiscalyear, String modifyid, int year, String table, String column, String alias, String projectid, String column2, int mode, int type, String per, String ss) throws Exception {
        if (sumplanbudget2.containsKey(strfinancetypeid)) {
            return sumplanbudget2.get(strfinancetypeid).doubleValue();
        }

        int mode1 = 1;
        double feetime = 0.00;
        double returnparam = 0.00;
        Vector vec1 = new Vector();
        Vector vec2 = new Vector();
        // mode1 = 1 makes the helpers take the earlier years from cainianqian.
        double total = this.somefiscalyearbefore1(year, fiscalyear, table, column, alias, strfinancetypeid, projectid, mode1);
        if (type == 1) {
            //如果是工时,td
            if (mode == 0) {
                vec1 = reportwork1(strfinancetypeid, projectid, mode,per);
            } else {
                vec1 = reportwork2(strfinancetypeid, projectid, mode,per);
            }
            if (vec1 == null || vec1.size() == 0) {
                feetime = 0.00;
            } else {
                feetime = this.somefiscalyearbefore2(year, column2, fiscalyear, mode, vec1, mode1);
            }

        }

        // Only mode 0 walks the subject tree; in other modes vec2 stays empty and the total has no
        // child part.
        if (mode == 0) {
            vec2 = getLeaf(strfinancetypeid);
        }
        double param = 0.00;
        if (vec2.size() > 0) {
            for (int i = 0; i < vec2.size(); i++) {

                // Padding both sides with commas makes the match exact: with ss "12,3" child 3
                // matches ",3," while child 1 does not match inside ",12,". Children not listed
                // add 0.
                if (("," + ss + ",").contains("," + vec2.get(i).toString() + ",")) {
                    returnparam = getbudget2(vec2.get(i).toString(), fiscalyear, modifyid, year, table, column, alias, projectid, column2, mode, type, per, ss);
                } else {
                    returnparam = 0;
                }
                param = param + returnparam;
            }
        }
        // The stored value includes the children, so a cached parent is not walked again.
        this.sumplanbudget2.put(strfinancetypeid, new Double(total + feetime + param));
        return total + feetime + param;
    }

    /**
     * Year-to-date total for one subject inside fiscal year fiscalyear, from the start of period 1
     * to the end of period fiscalnum ("2021,1" to "2021,3" for fiscalnum 3), with timesheet
     * amounts for type 1 and mode-0 children added as in getbudget2.
     */
    protected double getbudget3(String strfinancetypeid, int fiscalnum, String fiscalyear, String table, String column, String alias, String projectid, String column2, int mode, int type, String per, String ss) throws Exception {
        if (sumplanbudget3.containsKey(strfinancetypeid)) {
            return sumplanbudget3.get(strfinancetypeid).doubleValue();
        }

        double timeperiod = 0;
        double total = 0.00;
        double feetime = 0.00;
        double returnparam = 0.00;
        Vector vec1 = new Vector();
        Vector vec2 = new Vector();
        StringBuffer strbuf = new StringBuffer();
        String date1 = this.fisstartdateMap.get(fiscalyear + ","+"1");
        String date2 = this.fisenddateMap.get(fiscalyear + "," + fiscalnum);
        // If either date is missing the subject's own and timesheet amounts stay 0, but its
        // children are still summed below.
        if (date1 != null && date2 != null) {

            strbuf.append("select sum(" + column + ") " + column + " from ");
            strbuf.append(table);
            strbuf.append(alias);
            strbuf.append(strfinancetypeid);
            strbuf.append(" and projectid=");
            strbuf.append(projectid);
            strbuf.append(" and occurdate between to_date('" + this.fisstartdateMap.get(fiscalyear + ","+"1") + "'" + ",'yyyy-mm-dd hh24:mi:ss')" + " and " + "to_date(" + "'" + this.fisenddateMap.get(fiscalyear + "," + fiscalnum) + "'" + ",'yyyy-MM-dd hh24:mi:ss')");
            timeperiod = dbm.executeQueryDouble(strbuf.toString());
            total = total + timeperiod;

            // Timesheets come from reportwork1 in mode 0 and reportwork2 otherwise, the same split
            // as in getbudget2.
            if (type == 1) {
                //如果是工时,td
                if (mode == 0) {
                    vec1 = reportwork1(strfinancetypeid, projectid, mode,per);
                } else {
                    vec1 = reportwork2(strfinancetypeid, projectid, mode,per);
                }
                if (vec1 == null || vec1.size() == 0) {
                    feetime = 0.00;
                } else {
                    for (int i = 0; i < vec1.size(); i++) {
                        StringBuffer panduanbuffer = new StringBuffer();
                        String timeid = vec1.get(i).toString();
                        panduanbuffer.append("select " + column2 + " from wk_timesheetdetail where approvalstate =1 and manhour>0 and timesheetid=");
                        panduanbuffer.append(timeid);
                        panduanbuffer.append(" and timesheetdate between to_date('" + this.fisstartdateMap.get(fiscalyear + ","+"1") + "'" + ",'yyyy-mm-dd hh24:mi:ss')" + " and " + "to_date(" + "'" + this.fisenddateMap.get(fiscalyear + "," + fiscalnum) + "'" + ",'yyyy-MM-dd hh24:mi:ss')");
                        // Mode other than 0 reads column2 as a number per timesheet; mode 0 prices
                        // the detail rows with reportsum.
                        if (mode != 0) {
                            timeperiod = dbm.executeQueryDouble(panduanbuffer.toString());
                            feetime = feetime + timeperiod;
                        } else {
                            Vector vec3=dbm.executeQueryVector3(panduanbuffer.toString());
                            feetime = feetime + this.reportsum(vec3);
                        }
                    }
                }

            }
        }

        if (mode == 0) {
            vec2 = getLeaf(strfinancetypeid);
        }
        // Children listed in ss are added through their own memoised calls with the same year and
        // period.
        if (vec2.size() > 0) {
            for (int i = 0; i < vec2.size(); i++) {
                if (("," + ss + ",").contains("," + vec2.get(i).toString() + ",")) {
                    returnparam = getbudget3(vec2.get(i).toString(), fiscalnum, fiscalyear, table, column, alias, projectid, column2, mode, type, per, ss);
                } else {
                    returnparam = 0;
                }
                total = total + returnparam;
            }
        }
        double back = total + feetime;

        // back already holds the children's totals, so the cache entry covers the whole subtree.
        this.sumplanbudget3.put(strfinancetypeid, new Double(back));
        return back;
    }

    /**
     * Total for a single period of year2; i is zero-based, so i = 0 reads key "year2,1" for both
     * the start and the end date.
     */
    protected double getbudgetfinancialperiod(int i, String strfinancetypeid, String year2, String table, String column, String alias, String projectid, String column2, int mode, int type, String per, String ss) throws Exception {
        String cachekey = i + "," + strfinancetypeid;
        if (sumplanbudgetfinancialperiod.containsKey(cachekey)) {
            return sumplanbudgetfinancialperiod.get(cachekey).doubleValue();
        }

        double timeperiod = 0;
        double total = 0.00;
        double feetime = 0.00;
        double returnperiod = 0.00;
        Vector vec = new Vector();
        Vector vec2 = new Vector();
        StringBuffer strbuf = new StringBuffer();
        String date1 = this.fisstartdateMap.get(year2 + "," + Integer.toString(i + 1));
        String date2 = this.fisenddateMap.get(year2 + "," + Integer.toString(i + 1));
        // A missing period leaves the subject's own amounts at 0, and only children contribute.
        if (date1 != null && date2 != null) {
            strbuf.append("select sum(" + column + ") " + column + " from ");
            strbuf.append(table);
            strbuf.append(alias);
            strbuf.append(strfinancetypeid);
            strbuf.append(" and projectid=");
            strbuf.append(projectid);
            strbuf.append(" and occurdate between to_date('" + this.fisstartdateMap.get(year2 + "," + Integer.toString(i + 1)) + "'" + ",'yyyy-mm-dd hh24:mi:ss')" + " and " + "to_date(" + "'" + this.fisenddateMap.get(year2 + "," + Integer.toString(i + 1)) + "'" + ",'yyyy-MM-dd hh24:mi:ss')");
            timeperiod = dbm.executeQueryDouble(strbuf.toString());
            total = total + timeperiod;
            if (type == 1) {
                //如果是工时,td
                if (mode == 0) {
                    vec = reportwork1(strfinancetypeid, projectid, mode,per);
                } else {
                    vec = reportwork2(strfinancetypeid, projectid, mode,per);
                }
                if (vec == null || vec.size() == 0) {
                    feetime = 0.00;
                } else {
                    for (int p = 0; p < vec.size(); p++) {
                        StringBuffer panduanbuffer = new StringBuffer();
                        String timeid = vec.get(p).toString();
                        panduanbuffer.append("select " + column2 + "  from wk_timesheetdetail where approvalstate =1 and manhour>0 and timesheetid=");
                        panduanbuffer.append(timeid);
                        panduanbuffer.append(" and timesheetdate between to_date('" + this.fisstartdateMap.get(year2 + "," + Integer.toString(i + 1)) + "'" + ",'yyyy-mm-dd hh24:mi:ss')" + " and " + "to_date(" + "'" + this.fisenddateMap.get(year2 + "," + Integer.toString(i + 1)) + "'" + ",'yyyy-MM-dd hh24:mi:ss')");
                        if (mode != 0) {
                            timeperiod = dbm.executeQueryDouble(panduanbuffer.toString());
                            feetime = feetime + timeperiod;
                        } else {
                            Vector vec4=dbm.executeQueryVector3(panduanbuffer.toString());
                            feetime = feetime + this.reportsum(vec4);
                        }

                    }
                }

            }
        }

        if (mode == 0) {
            vec2 = getLeaf(strfinancetypeid);
        }
        // Each listed child is totalled for the same period index i, so the cache key stays
        // aligned across the tree.
        if (vec2.size() > 0) {
            double param = 0.00;
            for (int s = 0; s < vec2.size(); s++) {
                if (("," + ss + ",").contains("," + vec2.get(s).toString() + ",")) {
                    param = getbudgetfinancialperiod(i, vec2.get(s).toString(), year2, table, column, alias, projectid, column2, mode, type, per, ss);
                } else {
                    param = 0;
                }
                returnperiod = returnperiod + param;
            }
        }
        this.sumplanbudgetfinancialperiod.put(cachekey, new Double(total + feetime + returnperiod));
        return total + feetime + returnperiod;
    }

    /**
     * Total for fiscal year year + year2 + 1, from period 1 to period fiscalnum; year 2020 and
     * year2 0 give 2021. When panduancainian fails for that year, 0 is stored and returned,
     * children included.
     */
    protected double getFiscalyear(int fiscalnum, String strfinancetypeid, int year, int year2, String table, String column, String alias, String projectid, String column2, int mode, int type, String per, String ss) throws Exception {
        // The key joins year2 and the subject id with no separator; year2 1 and subject "23" give
        // "123".
        String cachekey = year2 + strfinancetypeid;
        if (sumplangetFiscalyear.containsKey(cachekey)) {
            return sumplangetFiscalyear.get(cachekey).doubleValue();
        }
        double timeperiod = 0;
        double total = 0.00;
        double feetime = 0.00;
        double backparam = 0.00;
        Vector vec = new Vector();
        Vector vec2 = new Vector();
        if (panduancainian(year, year2)) {

            StringBuffer buff = new StringBuffer();
            String date1 = this.fisstartdateMap.get(Integer.toString(year + year2 + 1) + "," + "1");
            String date2 = this.fisenddateMap.get(Integer.toString(year + year2 + 1) + "," + fiscalnum);
            // panduancainian has already confirmed period 1, so this check adds the test that
            // period fiscalnum exists in that year.
            if (date1 != null && date2 != null) {
                buff.append("select sum(" + column + ") " + column + " from ");
                buff.append(table);
                buff.append(alias);
                buff.append(strfinancetypeid);
                buff.append(" and projectid=");
                buff.append(projectid);
                buff.append(" and occurdate between to_date('" + this.fisstartdateMap.get(Integer.toString(year + year2 + 1) + "," + "1") + "'" + ",'yyyy-mm-dd hh24:mi:ss')" + " and " + "to_date(" + "'" + this.fisenddateMap.get(Integer.toString(year + year2 + 1) + "," + fiscalnum) + "'" + ",'yyyy-MM-dd hh24:mi:ss')");
                timeperiod = dbm.executeQueryDouble(buff.toString());
                total = total + timeperiod;
                if (type == 1) {
                    //如果是工时,td
                    if (mode == 0) {
                        vec = reportwork1(strfinancetypeid, projectid, mode,per);
                    } else {
                        vec = reportwork2(strfinancetypeid, projectid, mode,per);
                    }
                    if (vec == null || vec.size() == 0) {
                        feetime = 0.00;
                    } else {
                        for (int i = 0; i < vec.size(); i++) {
                            StringBuffer panduanbuffer = new StringBuffer();
                            String timeid = vec.get(i).toString();
                            panduanbuffer.append("select " + column2 + "  from wk_timesheetdetail where approvalstate =1 and manhour>0 and timesheetid=");
                            panduanbuffer.append(timeid);
                            panduanbuffer.append(" and timesheetdate between to_date('" + this.fisstartdateMap.get(Integer.toString(year + year2 + 1) + "," + "1") + "'" + ",'yyyy-mm-dd hh24:mi:ss')" + " and " + "to_date(" + "'" + this.fisenddateMap.get(Integer.toString(year + year2 + 1) + "," + fiscalnum) + "'" + ",'yyyy-MM-dd hh24:mi:ss')");
                            if (mode != 0) {
                                timeperiod = dbm.executeQueryDouble(panduanbuffer.toString());
                                feetime = feetime + timeperiod;
                            } else {
                                Vector vec3=dbm.executeQueryVector3(panduanbuffer.toString());
                                feetime = feetime + this.reportsum(vec3);
                            }

                        }
                    }

                }
            }

            // The child walk sits inside the panduancainian branch, so children are summed only
            // for a configured year.
            if (mode == 0) {
                vec2 = getLeaf(strfinancetypeid);
            }
            if (vec2.size() > 0) {
                double param = 0.00;
                for (int i = 0; i < vec2.size(); i++) {
                    if (("," + ss + ",").contains("," + vec2.get(i).toString() + ",")) {
                        param = getFiscalyear(fiscalnum, vec2.get(i).toString(), year, year2, table, column, alias, projectid, column2, mode, type, per, ss);
                    } else {
                        param = 0;
                    }
                    backparam = backparam + param;
                }
            }
        }
        this.sumplangetFiscalyear.put(cachekey, new Double(total + feetime + backparam));
        return total + feetime + backparam;
    }

    /**
     * Same as getbudget2, except mode1 = 2 takes the years from cainianhou, up to five years after
     * year.
     */
    protected double getbudget4(String strfinancetypeid, int year, int fiscalnum, String table, String column, String alias, String projectid, String column2, int mode, int type, String per, String ss) throws Exception {
       if (sumplangetbudget4.containsKey(strfinancetypeid)) {
            return sumplangetbudget4.get(strfinancetypeid).doubleValue();
        }

        int mode1 = 2;
        double feetime = 0.00;
        double returnparam = 0.00;
        Vector vec1 = new Vector();
        Vector vec2 = new Vector();
        double total = this.somefiscalyearbefore1(year, fiscalnum, table, column, alias, strfinancetypeid, projectid, mode1);
        if (type == 1) {
            //如果是工时,td
            if (mode == 0) {
                vec1 = reportwork1(strfinancetypeid, projectid, mode,per);
            } else {
                vec1 = reportwork2(strfinancetypeid, projectid, mode,per);
            }
            if (vec1 == null || vec1.size() == 0) {
                feetime = 0.00;
            } else {
                feetime = this.somefiscalyearbefore2(year, column2, fiscalnum, mode, vec1, mode1);
            }

        }

        if (mode == 0) {
            vec2 = getLeaf(strfinancetypeid);
        }
        double param = 0.00;
        if (vec2.size() > 0) {
            for (int i = 0; i < vec2.size(); i++) {

                if (("," + ss + ",").contains("," + vec2.get(i).toString() + ",")) {
                    returnparam = getbudget4(vec2.get(i).toString(), year,fiscalnum, table, column, alias, projectid, column2, mode, type, per, ss);
                } else {
                    returnparam = 0;
                }
                param = param + returnparam;
            }
        }
        this.sumplangetbudget4.put(strfinancetypeid, new Double(total + feetime + param));
        return total + feetime + param;
    }

    /**
     * Builds an IN-list of the subject's direct children that appear in ss, followed by the
     * subject itself: costMap "10" -> [11, 12, 13] with ss "11,13" gives "11,13,10". costcode must
     * be a key that getStringcosttype loaded.
     */
    protected String getMrX(String costcode, String ss) {
        String back = null;
        StringBuffer bu = new StringBuffer();
        Vector vec = this.costMap.get(costcode);
        if (vec.size() > 0) {
            for (int i = 0; i < vec.size(); i++) {
                if (("," + ss + ",").contains("," + vec.get(i).toString() + ",")) {
                    bu.append(vec.get(i).toString());
                    bu.append(",");
                }
                // The subject id is appended after the last child, so the list never ends with a
                // comma; with no child matching it is just "10".
                if (i == vec.size() - 1) {
                    bu.append(costcode);
                }
            }
            back = bu.toString();

        } else {

            // A subject without children yields its own id as a one-item list.
            back = costcode;
        }
        return back;
    }

    /**
     * Planned figure for one phase from budgetdetails: mode 2 sums money over the subject ids in
     * strfinancetypeid, spliced into an IN list; any other mode sums count for one resource type.
     */
    protected double getperiodbudgetcostsum(String resourcetypeid, String projectid, int mode, String taskphase, String param, String strfinancetypeid) throws Exception {
        double back = 0.00;
        if (mode == 2) {
            StringBuffer strbuf2 = new StringBuffer();
            strbuf2.append("select sum(money)money from budgetdetails where delflag=0 and stageid=");
            strbuf2.append(taskphase);
            strbuf2.append(" and costsubject in(");
            strbuf2.append(strfinancetypeid);
            strbuf2.append(")");
            strbuf2.append(" and projectid=");
            strbuf2.append(projectid);
            back = dbm.executeQueryDouble(strbuf2.toString());


        } else {
            StringBuffer strbuf = new StringBuffer();
            strbuf.append("select sum(count)count from budgetdetails where delflag=0 and stageid=");
            strbuf.append(taskphase);
            strbuf.append(" and resourcestype=");
            strbuf.append(resourcetypeid);
            strbuf.append(" and projectid=");
            strbuf.append(projectid);
            back = dbm.executeQueryDouble(strbuf.toString());
        }
        return back;
    }

    /**
     * Returns a phase's baseline figures as three strings in ".1", ".2", ".3" version order, each
     * "0" unless a grouped row matches that version; mode 2 sums planbudget over the subject list,
     * other modes sum count for the resource type.
     */
    protected List<String> getperiodstandardcostsum(String resourcetypeid, String projectid, int mode, String taskphase, String param, String strfinancetypeid) throws Exception {
        List list = new ArrayList();
        boolean panduan = panduanjizhun(1, projectid);
        Vector vec = null;
        if (panduan) {
            if (mode == 2) {
                StringBuffer strbuf2 = new StringBuffer();
                strbuf2.append("select projectver, sum(planbudget) planbudget from pj_budget_his where stageid=");
                strbuf2.append(taskphase);
                strbuf2.append(" and costsubject in (");
                strbuf2.append(strfinancetypeid);
                strbuf2.append(") and projectid=");
                strbuf2.append(projectid);
                strbuf2.append(" group by projectver ");
                vec = dbm.executeQueryVector3(strbuf2.toString());
            } else {
            StringBuffer strbuf = new StringBuffer();
            strbuf.append("select projectver,sum(count) planbudget from pj_budget_his where stageid=");
            strbuf.append(taskphase);
            strbuf.append(" and resourcestype=");
            strbuf.append(resourcetypeid);
            strbuf.append(" and projectid=");
            strbuf.append(projectid);
            strbuf.append(" group by projectver");
            vec = dbm.executeQueryVector3(strbuf.toString());
            }
        }
        // Defaults are set before the null check, so a project without history still gets three
        // "0" entries.
        list.add("0");
        list.add("0");
        list.add("0");

        if (vec == null) {
            return list;
        }

        for (java.util.Iterator iter = vec.iterator(); iter.hasNext();) {
            Hashtable map = (Hashtable) iter.next();
            // Versions 5, 2 and 1 stored in baseMap fill indexes 0, 1 and 2; one version can fill
            // several slots, such as a single version 4 filling indexes 0 and 2.
            if (map.get("PROJECTVER").toString().equals(baseMap.get(projectid + ".1"))) {
                list.set(0, map.get("PLANBUDGET").toString());
            }
            if (map.get("PROJECTVER").toString().equals(baseMap.get(projectid + ".2"))) {
                list.set(1, map.get("PLANBUDGET").toString());
            }
            if (map.get("PROJECTVER").toString().equals(baseMap.get(projectid + ".3"))) {
                list.set(2, map.get("PLANBUDGET").toString());
            }

        }


        return list;
    }

    /**
     * Sums the ".2" version of pj_budget_his for a phase, by subject list in mode 2 or by resource
     * type otherwise; 0 when panduanjizhun fails. The cache key holds phase and resource type
     * only, so in mode 2 the first subject list seen for that pair is the one remembered.
     */
    protected double getperiodstandardcostsum2(String resourcetypeid, String projectid, int mode, String taskphase, String param, String strfinancetypeid) throws Exception {
        String cachekey = taskphase + "," + resourcetypeid;
        if (periodsumlasebase.containsKey(cachekey)) {
            return periodsumlasebase.get(cachekey).doubleValue();
        }

        double back = 0.00;
        boolean panduan = panduanjizhun(2, projectid);
        if (panduan) {
            if (mode == 2) {
                StringBuffer strbuf2 = new StringBuffer();
                strbuf2.append("select sum(planbudget)planbudget from pj_budget_his where stageid=");
                strbuf2.append(taskphase);
                strbuf2.append(" and costsubject in (");
                strbuf2.append(strfinancetypeid);
                strbuf2.append(") and projectid=");
                strbuf2.append(projectid);
                strbuf2.append(" and projectver = ");
                strbuf2.append(baseMap.get(projectid + ".2"));
                back = dbm.executeQueryDouble(strbuf2.toString());
            } else {
            StringBuffer strbuf = new StringBuffer();
            strbuf.append("select sum(count)count from pj_budget_his where stageid=");
            strbuf.append(taskphase);
            strbuf.append(" and resourcestype=");
            strbuf.append(resourcetypeid);
            strbuf.append(" and projectid=");
            strbuf.append(projectid);
            strbuf.append(" and projectver = ");
            strbuf.append(baseMap.get(projectid + ".2"));
            back = dbm.executeQueryDouble(strbuf.toString());
            }
        }
        this.periodsumlasebase.put(cachekey, new Double(back));
        return back;
    }

    /**
     * Same as getperiodstandardcostsum2, against the ".3" version and its own cache.
     */
    protected double getperiodstandardcostsum3(String resourcetypeid, String projectid, int mode, String taskphase, String param, String strfinancetypeid) throws Exception {
        String cachekey = taskphase + "," + resourcetypeid;
        if (periodsumfirstbase.containsKey(cachekey)) {
            return periodsumfirstbase.get(cachekey).doubleValue();
        }

        double back = 0.00;
        boolean panduan = panduanjizhun(3, projectid);
        if (panduan) {
            if (mode == 2) {
                StringBuffer strbuf2 = new StringBuffer();
                strbuf2.append("select sum(planbudget)planbudget from pj_budget_his where stageid=");
                strbuf2.append(taskphase);
                strbuf2.append(" and costsubject in (");
                strbuf2.append(strfinancetypeid);
                strbuf2.append(") and projectid=");
                strbuf2.append(projectid);
                strbuf2.append(" and projectver =");
                strbuf2.append(baseMap.get(projectid + ".3"));
                back = dbm.executeQueryDouble(strbuf2.toString());
            } else {
            StringBuffer strbuf = new StringBuffer();
            strbuf.append("select sum(count)count from pj_budget_his where stageid=");
            strbuf.append(taskphase);
            strbuf.append(" and resourcestype=");
            strbuf.append(resourcetypeid);
            strbuf.append(" and projectid=");
            strbuf.append(projectid);
            strbuf.append(" and projectver =");
            strbuf.append(baseMap.get(projectid + ".3"));
            back = dbm.executeQueryDouble(strbuf.toString());
            }
        }
        this.periodsumfirstbase.put(cachekey, new Double(back));
        return back;
    }

    /**
     * Actual figure for one phase. Mode 2 treats resourcetypeid as a subject id: recorded fee
     * money plus the priced timesheet hours of users with that subject's resource types, plus the
     * same for listed children. Other modes add the recorded count and the raw approved hours of
     * that resource type.
     */
    protected double getperiodfeecostsum(String resourcetypeid, String projectid, int mode, String taskphase, String ss) throws Exception {//资源类型，项目id，模式，阶段id
        String cachekey = taskphase + "," + resourcetypeid;
        if (periodSumMap.containsKey(cachekey)) {
            return periodSumMap.get(cachekey).doubleValue();
        }

        double back = 0.00;
        double hourback = 0.00;
        StringBuffer strbuf = new StringBuffer();

        if (mode == 2) {


            // Loaded once: all fee money of the project grouped by phase and subject, keyed
            // "stageid,costsubject", so later mode-2 calls are map lookups.
            if (periodcostMap == null) {
                periodcostMap = new HashMap<String, String>();
                strbuf.append("select stageid,costsubject,sum(money)money from feedetails where delflag=0 ");
                strbuf.append(" and projectid=");
                strbuf.append(projectid);
                strbuf.append(" group by stageid,costsubject");

                Vector cost = dbm.executeQueryVector3(strbuf.toString());
                for (java.util.Iterator iter = cost.iterator(); iter.hasNext();) {
                    Hashtable map = (Hashtable) iter.next();
                    periodcostMap.put(map.get("STAGEID").toString() + "," + map.get("COSTSUBJECT").toString(), map.get("MONEY").toString());
                }

            }

            // cachekey is "phase,subject" here, matching the map's key form; a missing entry reads
            // as 0.
            String periodcostString = periodcostMap.get(cachekey);

            double fee = periodcostString == null ? 0.00 : Double.parseDouble(periodcostString);
            double fee2 = 0.00;

            StringBuffer strbuf3 = new StringBuffer();
            // Selecting b.userid lets reportsum resolve each row's resource type from userMapRes
            // instead of one query per row.
            strbuf3.append("select a.manhour, a.timesheetdate,a.timesheetid, b.userid from wk_timesheetdetail a,wk_timesheet b where a.approvalstate =1 and a.manhour>0 and a.timesheetid=b.timesheetid and " +
                    "b.projectid=");
            strbuf3.append(projectid);
            strbuf3.append(" and b.taskphase=");
            strbuf3.append(taskphase);
            strbuf3.append(" and b.userid in(select userid from org_userinfo where delflag=0 and resourcetypeid in(");
            // finMapRes is keyed by subject, which is why the argument must be a subject id in
            // this mode.
            strbuf3.append(finMapRes.get(resourcetypeid));
            strbuf3.append("))");
            Vector vec = dbm.executeQueryVector3(strbuf3.toString());
            fee2 = this.reportsum(vec);
            // costMap must hold the id, as size() is called on the result; only children named in
            // ss are followed, each through its own memoised call.
            Vector vec99 = costMap.get(resourcetypeid);
            double fee23 = 0.00;
            if (vec99.size() > 0) {
                for (int i = 0; i < vec99.size(); i++) {
                    if (("," + ss + ",").contains("," + vec99.get(i).toString() + ",")) {
                        fee23 = getperiodfeecostsum(vec99.get(i).toString(), projectid, mode, taskphase, ss);
                    } else {
                        fee23 = 0;
                    }
                    fee = fee + fee23;
                }

            }
            // back combines recorded fees, the children's totals and the priced hours of this
            // subject's own users.
            back = fee + fee2;


        } else {
            strbuf.append("select sum(count)count from feedetails where delflag=0 and stageid=");
            strbuf.append(taskphase);
            strbuf.append(" and resourcestype=");
            strbuf.append(resourcetypeid);
            strbuf.append(" and projectid=");
            strbuf.append(projectid);
            back = dbm.executeQueryDouble(strbuf.toString());
            // Passing mode and taskphase to reportwork2 adds the phase filter only when mode is
            // neither 0 nor 1.
            Vector vec = this.reportwork2(resourcetypeid, projectid, mode,taskphase);
            if (vec == null || vec.size() == 0) {
                hourback = 0.00;
            } else {
                for (int i = 0; i < vec.size(); i++) {
                    StringBuffer panduanbuffer = new StringBuffer();
                    String timeid = vec.get(i).toString();
                    panduanbuffer.append("select sum(manhour)manhour from wk_timesheetdetail where approvalstate =1 and manhour>0 and timesheetid=");
                    panduanbuffer.append(timeid);
                    // Here hours are added unpriced, unlike the mode-2 branch, which prices them
                    // through reportsum.
                    hourback = hourback + dbm.executeQueryDouble(panduanbuffer.toString());
                }
            }
            back = back + hourback;
        }

        this.periodSumMap.put(cachekey, new Double(back));
        return back;

    }

    /**
     * Budget money of a project for the subject ids in mrx, such as a list built by getMrX;
     * costtype 0 widens the filter to cost types 2, 4 and 8, any other value filters on exactly
     * that type.
     */
    protected double getUnPBudget(int costtype, String projectid, String mrx) throws Exception {
        double reback = 0.00;
        StringBuffer buffer = new StringBuffer();
        buffer.append("select sum(money) money from budgetdetails ");
        buffer.append(" where delflag=0 and projectid = ");
        buffer.append(projectid);

        //如果是非人工队算
        if (costtype != 0) {
            buffer.append(" and costtype = ");
            buffer.append(costtype);
            buffer.append(" and costsubject in (");
            buffer.append(mrx);
            buffer.append(")");
        }//否则表示是去人工的，把其他的去累加起来
        else {
            buffer.append(" and costtype in (2,4,8)");
            buffer.append(" and costsubject in (");
            buffer.append(mrx);
            buffer.append(")");
        }

        reback = dbm.executeQueryDouble(buffer.toString());
        return reback;
    }

    /**
     * Same cost type rule against pj_budget_his planbudget for the ".3" version; returns 0 without
     * a query when the project has no history rows.
     */
    protected double getFirstbasebudget(int costtype, String projectid, String mrx) throws Exception {
        double reback = 0.00;
        StringBuffer buffer = new StringBuffer();

        boolean panduan = panduanjizhun(3, projectid);
        if (!panduan) {
            return 0;
        }
        if (costtype != 0) {
            //如果是非人工队算
            buffer.append("select sum(planbudget) planbudget from pj_budget_his ");
            buffer.append(" where projectid = ");
            buffer.append(projectid);
            buffer.append(" and costtype = ");
            buffer.append(costtype);
            buffer.append(" and costsubject in (");
            buffer.append(mrx);
            buffer.append(")");
            buffer.append(" and projectver =");
            buffer.append(baseMap.get(projectid + ".3"));
        }//否则表示是去人工的，把其他的去累加起来
        else {
            buffer.append("select sum(planbudget) planbudget from pj_budget_his ");
            buffer.append(" where projectid = ");
            buffer.append(projectid);
            buffer.append(" and costtype in");
            buffer.append("(2,4,8)");
            buffer.append(" and costsubject in (");
            buffer.append(mrx);
            buffer.append(")");
            buffer.append(" and projectver =");
            buffer.append(baseMap.get(projectid + ".3"));
        }

        reback = dbm.executeQueryDouble(buffer.toString());
        return reback;
    }

    /**
     * Same as getFirstbasebudget, for the ".2" version.
     */
    protected double getLastbasebudget(int costtype, String projectid, String mrx) throws Exception {
        double reback = 0.00;
        StringBuffer buffer = new StringBuffer();

        boolean panduan = panduanjizhun(2, projectid);
        if (!panduan) {
            return 0;
        }
        if (costtype != 0) {
            //如果是非人工队算
            buffer.append("select sum(planbudget) planbudget from pj_budget_his ");
            buffer.append(" where projectid = ");
            buffer.append(projectid);
            buffer.append(" and costtype = ");
            buffer.append(costtype);
            buffer.append(" and costsubject in (");
            buffer.append(mrx);
            buffer.append(")");
            buffer.append(" and projectver =");
            buffer.append(baseMap.get(projectid + ".2"));
        }//否则表示是去人工的，把其他的去累加起来
        else {
            buffer.append("select sum(planbudget) planbudget from pj_budget_his ");
            buffer.append(" where projectid = ");
            buffer.append(projectid);
            buffer.append(" and costtype in");
            buffer.append("(2,4,8)");
            buffer.append(" and costsubject in (");
            buffer.append(mrx);
            buffer.append(")");
            buffer.append(" and projectver =");
            buffer.append(baseMap.get(projectid + ".2"));
        }

        reback = dbm.executeQueryDouble(buffer.toString());
        return reback;
    }

    /**
     * Recorded fee money, with the same cost type rule as getUnPBudget.
     */
    protected double getUnPFee(int costtype, String projectid, String mrx) throws Exception {
        double reback = 0.00;
        StringBuffer buffer = new StringBuffer();
        buffer.append("select sum(money) money from feedetails ");
        buffer.append(" where projectid = ");
        buffer.append(projectid);

        buffer.append(" and delflag=0");

        //如果是非人工队算
        if (costtype != 0) {
            buffer.append(" and costtype = ");
            buffer.append(costtype);
            buffer.append(" and costsubject in(");
            buffer.append(mrx);
            buffer.append(")");
        }//否则表示是去人工的，把其他的去累加起来
        else {
            buffer.append(" and costtype in (");
            buffer.append("2,4,8");
            buffer.append(")");

            buffer.append(" and costsubject in (");
            buffer.append(mrx);
            buffer.append(")");

        }

        reback = dbm.executeQueryDouble(buffer.toString());
        return reback;
    }

    /**
     * Budget money restricted to cost type 1 for the subjects in mrx.
     */
    protected double getPBudget(String projectid, String mrx) throws Exception {
        StringBuffer buffer = new StringBuffer();
        buffer.append("select sum(money) money from budgetdetails ");
        buffer.append(" where projectid = ");
        buffer.append(projectid);

        buffer.append(" and delflag=0");
        buffer.append(" and costtype =1");
        buffer.append(" and costsubject in (");
        buffer.append(mrx);
        buffer.append(")");

        return dbm.executeQueryDouble(buffer.toString());
    }

    /**
     * Fee money of cost type 1, plus the approved hours of project timesheets whose users have a
     * resource type linked to a subject in mrx, priced by reportsum.
     */
    protected double getPFee(String projectid, String mrx) throws Exception {
        StringBuffer buffer = new StringBuffer();
        StringBuffer buffer2 = new StringBuffer();
        double feein = 0.00;
        double hourback = 0.00;
        buffer.append("select sum(money)money from feedetails ");
        buffer.append(" where projectid= ");
        buffer.append(projectid);

        buffer.append(" and delflag=0");
        buffer.append(" and costtype =1");
        buffer.append(" and costsubject in (");
        buffer.append(mrx);
        buffer.append(")");

        feein = dbm.executeQueryDouble(buffer.toString());

        // The rows carry no USERID, so reportsum issues one resource-type query per detail row.
        buffer2.append("select manhour, timesheetdate,timesheetid from wk_timesheetdetail where approvalstate =1 and manhour>0 and timesheetid in(select timesheetid from wk_timesheet where projectid=");
        buffer2.append(projectid);
        buffer2.append(" and userid in (select userid from org_userinfo where delflag=0 and resourcetypeid in (");
        buffer2.append("select resourcetypeid from cfg_resourcetype where delflag=0 and financetypeid in(");
        buffer2.append(mrx);
        buffer2.append(")))");
        buffer2.append(")");
        // Returns priced hours plus recorded fees; both parts depend on mrx being a valid IN-list.
        hourback = this.reportsum(dbm.executeQueryVector3(buffer2.toString()));
        return hourback + feein;
    }

    protected double getBaseBudget(int costtype, String projectid, String mrx) throws Exception {
        double reback = 0.00;
        StringBuffer buffer = new StringBuffer();
        boolean panduan = panduanjizhun(1, projectid);
        if (!panduan) {
            return 0;
        }
        if (costtype != 0) {
            //如果是非人工队算
            buffer.append("select sum(planbudget) planbudget from pj_budget_his ");
            buffer.append(" where projectid = ");
            buffer.append(projectid);
            buffer.append(" and costtype = ");
            buffer.append(costtype);
            buffer.append(" and costsubject in (");
            buffer.append(mrx);
            buffer.append(")");
            buffer.append(" and projectver =");
            buffer.append(baseMap.get(projectid + ".1"));
        }//否则表示是去人工的，把其他的去累加起来
        else {
            buffer.append("select sum(planbudget) planbudget from pj_budget_his ");
            buffer.append(" where projectid = ");
            buffer.append(projectid);
            buffer.append(" and costtype in");
            buffer.append("(2,4,8)");
            buffer.append(" and costsubject in (");
            buffer.append(mrx);
            buffer.append(")");
            buffer.append(" and projectver =");
            buffer.append(baseMap.get(projectid + ".1"));
        }

        reback = dbm.executeQueryDouble(buffer.toString());
        return reback;
    }

    /**
     * 返回项目中属于该费用科目对应资源类型的人员的时间表id，按阶段模式时再按阶段过滤
     */
    protected Vector reportwork1(String strfinancetypeid, String projectid, int resourcemodel,String per) throws Exception {
        StringBuffer tdbuf = new StringBuffer();
        tdbuf.append("select timesheetid  from wk_timesheet where projectid=");
        tdbuf.append(projectid);
        // resourcemodel 0 or 1 returns every matching timesheet of the project; any other value
        // restricts them to phase per.
        if (resourcemodel != 1 && resourcemodel != 0) {
            tdbuf.append(" and taskphase=");
            tdbuf.append(per);
        }

        tdbuf.append(" and userid in(select userid from org_userinfo where delflag=0 and resourcetypeid in(");
        tdbuf.append(this.finMapRes.get(strfinancetypeid));          //传过这个函数的是费用科目，finMapRes以科目id作为key
        tdbuf.append("))");
        return dbm.executeQueryVector1(tdbuf.toString());
    }

    protected Vector reportwork2(String resourcetypeid, String projectid, int resourcemodel,String per) throws Exception {
        // Same as reportwork1, but for users of one resource type id rather than the types linked
        // to a subject.
        StringBuffer tdbuf = new StringBuffer();
        tdbuf.append("select timesheetid from wk_timesheet where projectid=");
        tdbuf.append(projectid);
        if (resourcemodel != 1 && resourcemodel != 0) {
            tdbuf.append(" and taskphase=");
            tdbuf.append(per);
        }
        tdbuf.append(" and userid in (select userid from org_userinfo where delflag=0 and resourcetypeid=");
        tdbuf.append(resourcetypeid);
        tdbuf.append(")");
        return dbm.executeQueryVector1(tdbuf.toString());
    }

    /**
     * 按资源费率计算工时费用
     * @param vec 工时明细（MANHOUR, TIMESHEETDATE, TIMESHEETID, 可选 USERID）
     * @return
     */
    protected double reportsum(Vector vec) throws Exception {
        // For each detail row, prices its hours at every rate row of the owner's resource type
        // whose period span covers the entry date, or at the base rate when none does.
        double hourback = 0.00;

        for (int i = 0; i < vec.size(); i++) {
            // count records how many rate rows matched this detail row; it decides the base-rate
            // fallback below.
            int count = 0;

            Hashtable hashtable = (Hashtable) vec.get(i);
            //工时
            String hour = hashtable.get("MANHOUR").toString();
            //日期
            String time = hashtable.get("TIMESHEETDATE").toString();
            //时间表ID
            String timeid = hashtable.get("TIMESHEETID").toString();

            //先查询该项目申请的资源的类型是什么，比对时间表中登记的日期，同时重新计算费用

            String resourcetypeid = hashtable.containsKey("USERID")?userrestype(timeid,hashtable.get("USERID").toString()):userrestype(timeid);


            if (!resourcetypeid.equals("") || resourcetypeid != null) {

                // Every rate row whose span covers the date adds hours × rate, so two overlapping
                // spans both apply to the same hours.
                Vector restype = resrate(resourcetypeid);
                for (int p = 0; p < restype.size(); p++) {

                    //重新取费率的主要业务逻辑

                    Hashtable hashtable2 = (Hashtable) restype.get(p);
                    String finalRate = hashtable2.get("HOURRATE").toString();
                    String startyear = hashtable2.get("STARTYEAR").toString();
                    String endyear = hashtable2.get("ENDYEAR").toString();

                    String startnumb = hashtable2.get("STARTNUMBER").toString();
                    String endnumb = hashtable2.get("ENDNUMBER").toString();

                    // Rate spans are given as year and period number and turned into dates through
                    // the fiscal maps; 2021 and 1 give the start of "2021,1".
                    String startdate = startresratetime(startyear, startnumb);

                    String enddate = endresratetime(endyear, endnumb);
                    // A rate whose start period is not configured is skipped entirely.
                    if (startdate == null) {
                        continue;
                    }

                    if(null!=enddate&&!"0".equals(enddate)&&!"".equals(enddate)){
                        // The pattern reads only the leading yyyy-MM-dd, since
                        // DateFormat.parse(String) ignores trailing text such as a time part.
                        DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                        Date namesbu1 = format1.parse(time); //工时登记的日期


                        Date namesbu2 = format1.parse(startdate); //费率的起始日期
                        Date namesbu3 = format1.parse(enddate);  //费率的结束日期

                        // Both ends are inclusive: 8 hours on 2021-05-10 at rate 100, with a span
                        // from 2021-04-01 to 2021-06-30, add 800.
                        if((namesbu1.getTime()>=namesbu2.getTime() && namesbu1.getTime()<=namesbu3.getTime())){
                            hourback = hourback + Double.valueOf(hour == null ? "0" : hour) * Double.valueOf(finalRate == null ? "0" : finalRate);
                            count++;
                        }

                    }else{

                        DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                        Date namesbu1 = format1.parse(time); //工时登记的日期


                        Date namesbu2 = format1.parse(startdate); //费率的起始日期

                        // With no usable end date the rate is open-ended and applies to any date
                        // on or after its start.
                        if(namesbu1.getTime()>=namesbu2.getTime()){
                            hourback = hourback + Double.valueOf(hour == null ? "0" : hour) * Double.valueOf(finalRate == null ? "0" : finalRate);
                            count++;
                        }
                    }

                }

                //没有匹配的费率时按基础费率计算
                if(count ==0){
                    // Example: 8 hours with no matching rate and a base rate of 50 add 400.
                    hourback = hourback + Double.valueOf(hour == null ? "0" : hour) * baserate();
                }

            }

        }
        return hourback;
    }

    /**
     * Receives the joined condition text, empty or starting with " and ", and returns rows that
     * genReport casts to Hashtable.
     */
    protected abstract Vector getData(String s) throws Exception;

    /**
     * Called by genReport before getData to create the container the rows are added to.
     */
    protected abstract IResult crtResult() throws SQLException, Exception;
}
