/*
 * Builds the report menus and report data for a reporting module. The menu methods read a clone of
 * the shared menu XML (Constants.menuDoc) and select Panel elements by XPath. They keep only the
 * Node entries whose comma-separated ID is "*" or matches the user's function map from
 * AccessChecker, and nest them as panel caption → group → UID → {Caption, URL, reportWay}. The
 * data methods build SQL by concatenating caller-supplied ids and filters, run it through the
 * passed DBManager, and turn rows (Hashtables keyed by upper-case column names) into value
 * objects, id lists or joined name strings. Milestone queries fold their rows into one
 * ScheduleReportVO per project.
 */
package com.galnevia.process.cmmi.stdReport.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.Constants;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.cmmi.stdReport.vo.MilestoneInfo;
import com.galnevia.process.cmmi.stdReport.vo.ReportListVO;
import com.galnevia.process.cmmi.stdReport.vo.ScheduleReportVO;
import com.galnevia.process.finance.dao.ContractBaseInfoDAO;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * 报表数据操作类
 */
public class StdReportDAO {
    /**
     * Shared by every instance and used only in catch blocks. The data methods keep no other state
     * between calls.
     */
    private static ILogger log = LoggerManager.getInstance().create(
            StdReportDAO.class.getName());

    /**
     * Puts one entry per selected Panel into map, keyed by the Panel's Caption. The key picks the
     * XPath: "project" and "projectother" select fixed parent names, and "dpt" selects reportDpt
     * Panels with the given reportid. Any other key selects Panels whose parent is named by the
     * key itself, so reportid has no effect there. A Panel whose Caption is already in map
     * replaces the earlier entry rather than adding a second one.
     */
    void addKey(Document doc, Map map, int reportid, String key, Map userFuncs) {
        try {
            XPath x2 = XPath.newInstance("//Panel[../@name='report'][@ID='"
                    + reportid + "']");
            if (key.equals("project")) {
                x2 = XPath.newInstance("//Panel[../@name='reportPJ']");
            } else if (key.equals("projectother")) {
                x2 = XPath.newInstance("//Panel[../@name='reportPJOther']");
            } else if (key.equals("dpt")) {
                x2 = XPath.newInstance("//Panel[../@name='reportDpt'][@ID='"
                        + reportid + "']");
            } else {
                x2 = XPath.newInstance("//Panel[../@name='" + key + "']");
            }// if
            List result = x2.selectNodes(doc);
            for (Iterator it = result.iterator(); it.hasNext();) {
                Element element = (Element) it.next();
                String s = element.getAttributeValue("Caption");
                List list = element.getChildren("Node");
                Map ma = new LinkedHashMap(); // 按组的key进行分组的子菜单
                // A Panel with no Node children still gets an empty group map here, whereas
                // getReportsByUseridOrderbyXML drops such panels.
                if (!(list.size() > 0)) {
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        Element el = (Element) list.get(i);
                        Map temp = new HashMap();
                        String name = el.getAttributeValue("Caption");
                        String uid = el.getAttributeValue("UID");
                        String id = el.getAttributeValue("ID");
                        // Every Node needs an ID attribute, because a missing one gives null and
                        // the equals call then fails. Unlike getReportsByUseridOrderbyXML, the
                        // Panel's own ID is not checked, only each Node's.
                        if (id.equals("*") || containID(userFuncs, id)) {
                            // Captions of the form "group||name" are split into a group and a
                            // display name. For example "A||B" files node B under group "A", and
                            // "A||B||C" also gives group A and name B, dropping C. A caption
                            // without "||", or one that starts with it (index 0), stays under the
                            // default group "其他".
                            String keys = "其他";
                            // 判断是否分组
                            if (name.indexOf("||") > 0) {
                                //有分组，进行分组
                                String[] ss = name.split("\\|\\|");
                                keys = ss[0];
                                name = ss[1];
                            }
                            String reportWay = "";
                            try {                                
                                // JDOM returns null for an absent attribute instead of throwing,
                                // so reportWay can be null in the stored map.
                                reportWay = el.getAttributeValue("reportWay");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            // Both branches store the same entry. Groups keep their first-seen
                            // order in the LinkedHashMap. A repeated UID within a group replaces
                            // the earlier node's data but keeps its original position.
                            Map mas = (Map) ma.get(keys);
                            if (mas == null) {
                                mas = new LinkedHashMap();

                                // 压入唯一键,显示名称和url,
                                temp.put("Caption", name);
                                temp.put("URL", el.getAttributeValue("URL"));
                                temp.put("reportWay", reportWay);
                                mas.put(uid, temp);

                                ma.put(keys, mas);
                            } else {

                                // 压入唯一键,显示名称和url,
                                temp.put("Caption", name);
                                temp.put("URL", el.getAttributeValue("URL"));
                                temp.put("reportWay", reportWay);
                                mas.put(uid, temp);

                                ma.put(keys, mas);
                            }
                        }
                    }
                }
                map.put(s, ma);
            }// for--result
        } catch (JDOMException e) {
            // XPath errors are only logged, so map keeps whatever panels were added before the
            // failure and the caller gets no exception.
            log.error(e);
        }
    }

    /**
     * True when any comma-separated part of id is a key of fpath. For example, id "12,34" with
     * fpath holding "34" gives true. Matching is exact with no trimming, so "12, 34" would look up
     * " 34".
     */
    private boolean containID(Map fpath, String id) {
        String[] _gids = id.split(",");
        for (int i = 0; i < _gids.length; i++) {
            if (fpath.containsKey(_gids[i])) {
                // 有交集
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the menu from every Panel whose parent is named 'report' and applies permissions at
     * two levels. A Panel whose own ID fails the check is skipped whole, and within an allowed
     * Panel each Node is checked separately. Grouping by "||" works as in addKey.
     */
    public Map getReportsByUseridOrderbyXML(DBManager dbm, int userid)
            throws Exception {
        // 根据userID查询具有权限的功能ID
        AccessChecker ac = AccessChecker.getInstance();
        // The AccessChecker singleton must get this DBManager before getUserFuncList reads the
        // user's functions through it.
        ac.setDBM(dbm);
        HashMap fpath = ac.getUserFuncList(userid);
        Map map = new LinkedHashMap(); // Panel/Node的顺序

        // 加载菜单根据xml,按权限去除相应内容
        Document doc = (Document) Constants.menuDoc.clone();
        List oid = XPath.newInstance("//Panel[../@name='report']").selectNodes(
                doc);
        for (Iterator it = oid.iterator(); it.hasNext();) {
            Element element = (Element) it.next();
            String s = element.getAttributeValue("Caption");
            List list = element.getChildren("Node");
            // 权限控制
            String id = element.getAttributeValue("ID");
            if (!id.equals("*") && !containID(fpath, id)) {
                continue;
            }

            Map ma = new LinkedHashMap(); // 按组的key进行分组的子菜单
            if (!(list.size() > 0)) {
            } else {
                for (int i = 0; i < list.size(); i++) {
                    Element el = (Element) list.get(i);
                    Map temp = new HashMap();
                    String name = el.getAttributeValue("Caption");
                    String uid = el.getAttributeValue("UID");

                    // 权限控制
                    String _id = el.getAttributeValue("ID");
                    // Node IDs follow the same rule as Panel IDs: "*" means visible to all, and
                    // otherwise at least one listed id must be in the user's function map.
                    if (!_id.equals("*") && !containID(fpath, _id)) {
                        continue;
                    }

                    String reportWay = "";
                    try {
                        reportWay = el.getAttributeValue("reportWay");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    String keys = "其他";

                    // 判断是否分组
                    if (name.indexOf("||") > 0) {
                        String[] ss = name.split("\\|\\|");
                        keys = ss[0];
                        name = ss[1];
                    }
                    Map mas = (Map) ma.get(keys);
                    if (mas == null) {
                        mas = new LinkedHashMap();

                        // 压入唯一键,显示名称和url,
                        temp.put("Caption", name);
                        temp.put("URL", el.getAttributeValue("URL"));
                        temp.put("reportWay", reportWay);
                        mas.put(uid, temp);

                        ma.put(keys, mas);
                    } else {
                        // 压入唯一键,显示名称和url,
                        temp.put("Caption", name);
                        temp.put("URL", el.getAttributeValue("URL"));
                        temp.put("reportWay", reportWay);
                        mas.put(uid, temp);
                        ma.put(keys, mas);
                    }
                }
            }

            // Only panels left with at least one permitted node reach the result, so a user sees
            // no empty report sections.
            if (ma.size() > 0) {// 去除空报表panel
                map.put(s, ma);
            }
        }

        return map;
    }

    /**
     * The query returns the component ids under parent component 80513 that the user's roles grant
     * and that are not deleted, highest accesslevel first. Each id drives one addKey call with key
     * "analyse". The XPath for that key ignores the id, so the calls select the same panels and
     * overwrite the same caption keys instead of adding duplicates.
     */
    public Map getReportsByUserid(DBManager dbm, int userid) throws Exception {
        String sql = "select distinct oa.componentid,ofc.componentname,oa.accesslevel "
                + " from org_userinfo ou ,org_roleaccess oa ,org_userroleinfo our,org_functioncomponent ofc "
                + " where ofc.parentcomponentid = 80513 and ou.userid=our.userid and our.roleid=oa.roleid "
                + " and ofc.delflag=0 and ofc.componentid=oa.componentid and ou.userid="
                + userid + " order by oa.accesslevel desc,oa.componentid";

        Vector vec = dbm.executeQueryVector3(sql);
        Map map = new LinkedHashMap(); // Panel/Node的顺序
        // 加载菜单根据xml,按权限去除相应内容
        Document doc = (Document) Constants.menuDoc.clone();
        AccessChecker ac = AccessChecker.getInstance();
        ac.setDBM(dbm);
        HashMap fpath = ac.getUserFuncList(userid);
        for (int i = 0; i < vec.size(); i++) {
            // The query helper returns each column as a String under its upper-case name, hence
            // the cast and parse. A non-numeric value would throw NumberFormatException.
            int componentid = Integer.parseInt((String) ((Hashtable) vec.get(i))
                    .get("COMPONENTID"));
            addKey(doc, map, componentid, "analyse", fpath);
        }

        return map;
    }

    // 按key指定的Panel查询报表
    public Map getReportsByUserid1(DBManager dbm, int userid, String key)
            throws Exception {
        // This query is not limited to the user. It lists every component id in the role access
        // table, and distinct over the pair with accesslevel lets one id appear more than once.
        // Per-user filtering happens only through fpath inside addKey.
        String sql = "select distinct oa.componentid,oa.accesslevel "
                + " from org_roleaccess oa"
                + " order by oa.accesslevel desc,oa.componentid";

        Vector vec = dbm.executeQueryVector3(sql);
        Map map = new LinkedHashMap(); // Panel/Node的顺序
        // 加载菜单根据xml,按权限去除相应内容
        Document doc = (Document) Constants.menuDoc.clone();

        // 根据userID查询具有权限的功能ID
        AccessChecker ac = AccessChecker.getInstance();
        ac.setDBM(dbm);
        HashMap fpath = ac.getUserFuncList(userid);

        for (int i = 0; i < vec.size(); i++) {
            int componentid = Integer.parseInt((String) ((Hashtable) vec.get(i))
                    .get("COMPONENTID"));
            addKey(doc, map, componentid, key, fpath);
        }

        return map;
    }

    // 按report组权限查询
    public List getReportGroupByUserid(DBManager dbm, int userid)
            throws Exception {
        // Same role query as getReportsByUserid but without the delflag filter. Four component ids
        // map to group keys "1", "3", "5" and "4", and any other id is ignored. Rows are sorted by
        // accesslevel descending, so the first row found for a key is the one kept.
        String sql = "select distinct oa.componentid,ofc.componentname,oa.accesslevel "
                + " from org_userinfo ou ,org_roleaccess oa ,org_userroleinfo our,org_functioncomponent ofc "
                + " where ofc.parentcomponentid = 80513 and ou.userid=our.userid and our.roleid=oa.roleid "
                + " and ofc.componentid=oa.componentid and ou.userid="
                + userid + " order by oa.accesslevel desc,oa.componentid";

        Vector vec = dbm.executeQueryVector3(sql);
        List list = new ArrayList();

        for (int i = 0; i < vec.size(); i++) {
            Hashtable hs = (Hashtable) vec.get(i);
            int keys = Integer.parseInt((String) hs.get("COMPONENTID"));
            switch (keys) {
            case 80511:
                addKey(list, hs, "1");
                break;
            case 80516:
                addKey(list, hs, "3");
                break;
            case 80517:
                addKey(list, hs, "5");
                break;
            case 80518:
                addKey(list, hs, "4");
                break;
            default:
            }
        }

        return list;
    }

    /**
     * Adds the row only if no earlier row has this key. The query row itself gets a "key" entry,
     * so the caller receives the original Hashtables, marked with their key.
     */
    private void addKey(List list, Hashtable hs, String key) {
        if (!this.isExKey(list, key)) {
            hs.put("key", key);
            list.add(hs);
        }
    }

    /**
     * Linear scan over the list. Every element was added by addKey, so each has a "key" entry and
     * the get call cannot return null.
     */
    private boolean isExKey(List list, String key) {

        for (int i = 0; i < list.size(); i++) {
            Hashtable hs = (Hashtable) list.get(i);
            if (hs.get("key").equals(key)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the distinct thetime values of the table named by prefix. The prefix is placed
     * directly after "from", so it must be a plain table name.
     */
    public Vector getReportListByTheTime(DBManager dbm, String prefix)
            throws Exception {

        Vector v = new Vector();

        StringBuffer sql = new StringBuffer();
        sql.append("select distinct thetime from ").append(prefix);

        try {
            v = dbm.executeQueryVector3(sql.toString());

        } catch (Exception e) {
            throw e;
        }

        return v;
    }

    public List getReportList(DBManager dbm, String reportType1,
            String projectType) throws Exception {
        // The special weekly-demo type is checked first and returns raw rows from a different
        // table instead of ReportListVO objects.
        if (reportType1 != null && reportType1.equals("weekDemo4Lenovo")) {
            // 传统项目周报的临时逻辑
            return this.getReportListWeekDemo4Lenovo(dbm, projectType);
        }

        StringBuffer sql = new StringBuffer();

        sql
                .append("select rptID,projectType,rptType,rptCode,startDate,endDate,createDate from std_rpt_cover");
        sql.append(" where ");
        // A type containing "week" but not "month" selects weekly covers, and any type containing
        // "month" selects monthly ones. So "weekmonth" counts as monthly. In both cases
        // projectType 0 is excluded and the given projectType must match.
        if (reportType1.toLowerCase().indexOf("week") >= 0
                && reportType1.toLowerCase().indexOf("month") < 0) {
            sql.append("rptType = '周报' and projectType!=0 and projectType = "
                    + projectType);
        } else if (reportType1.toLowerCase().indexOf("month") >= 0) {
            sql.append("rptType = '月报' and projectType!=0 and projectType = "
                    + projectType);
        }
        sql.append(" order by startDate desc");

        List list = new ArrayList();
        try {
            Vector v = dbm.executeQueryVector3(sql.toString());
            DateUtil du = new DateUtil();
            Iterator it = v.iterator();
            while (it.hasNext()) {
                Hashtable ha = (Hashtable) it.next();

                ReportListVO vo = new ReportListVO();

                // Column values are read by upper-case names because the result rows are keyed
                // that way.
                vo.setRptID(Integer.parseInt(ha.get("rptID".toUpperCase())
                        .toString()));

                vo.setProjectType(Integer.parseInt(ha.get(
                        "projectType".toUpperCase()).toString()));
                vo.setRptType(ha.get("rptType".toUpperCase()).toString());
                vo.setRptCode(ha.get("rptCode".toUpperCase()).toString());

                String startDateStr = ha.get("startDate".toUpperCase())
                        .toString();
                vo.setStartDate(du.getDateTime("yyyy-MM-dd", du
                        .convertStringToDate(startDateStr)));
                vo.setEndDate(du.getDateTime("yyyy-MM-dd", du
                        .convertStringToDate(ha.get("endDate".toUpperCase())
                                .toString())));
                vo.setCreateDate(du.getDateTime("yyyy-MM-dd", du
                        .convertStringToDate(ha.get("createDate".toUpperCase())
                                .toString())));
                // tt is the raw start-date string minus its last 11 characters. For example, a
                // 21-character timestamp string keeps its first 10 characters. A string shorter
                // than 11 characters throws StringIndexOutOfBoundsException.
                vo.setTt(startDateStr.substring(0,
                        startDateStr.length() - 11));
                list.add(vo);
            }

            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        }

    }

    /**
     * Returns the distinct query rows (thetime, projectid, monday, sunday) as a Vector of
     * Hashtables for one project. The projectId is concatenated into the where clause.
     */
    private Vector getReportListWeekDemo4Lenovo(DBManager dbm, String projectId)
            throws SQLException, Exception {
        StringBuffer sql = new StringBuffer();

        sql
                .append("select distinct thetime,projectid,monday,sunday from rpt_pj_week_pjinfo_lenovo");
        sql.append(" where projectid=").append(projectId);

        Vector v = new Vector();

        try {
            v = dbm.executeQueryVector3(sql.toString());

        } catch (Exception e) {
            throw e;
        }

        return v;
    }

    /**
     * projectId is placed inside "in (...)", so it may be a comma-separated list such as the
     * "0,5,7" string built by getMsProjectID.
     */
    public List getMilestone4Report(DBManager dbm, String projectId)
            throws Exception {
        StringBuffer sql = new StringBuffer();
        sql
                .append("select * from milestone_realreport_VIEW where projectid in ("
                        + projectId + ")");
        return warpMilestoneReportShow(dbm, sql.toString());
    }

    /**
     * Joins the milestone, schedule and project-info rows of one report on rptID and projectID.
     * Ordering by projectName then planDate hands warpMilestoneReportShow each project's
     * milestones in date order.
     */
    public List getReportList(DBManager dbm, String reportID) throws Exception {

        StringBuffer sql = new StringBuffer();

        sql
                .append("select std_rpt_milestone.rptID,std_rpt_pjInfo.projectID,projectCode,")
                .append("projectName,department,pm,planStartDate,planEndDate,")
                .append("name,planDate,actualDate,statName,statColor")
                .append(" from std_rpt_milestone,std_rpt_schd,std_rpt_pjInfo")
                .append(" where std_rpt_milestone.rptID = " + reportID)
                .append(" and std_rpt_schd.rptID = std_rpt_milestone.rptID")
                .append(
                        " and std_rpt_schd.projectID = std_rpt_milestone.projectID")
                .append(" and std_rpt_pjInfo.rptID = std_rpt_milestone.rptID")
                .append(
                        " and std_rpt_pjInfo.projectID = std_rpt_milestone.projectID");

        sql.append(" order by projectName,planDate");

        return warpMilestoneReportShow(dbm, sql.toString());
    }

    /**
     * Folds the milestone rows into one ScheduleReportVO per project. pjIds records the first-seen
     * order of project ids and allPjInfo holds the VO for each. Every row rewrites the project's
     * basic fields, so the last row's values remain, and adds one MilestoneInfo to that project.
     */
    private List warpMilestoneReportShow(DBManager dbm, String sqlStr)
            throws SQLException, Exception {
        List list = new ArrayList();
        List pjIds = new ArrayList();
        HashMap allPjInfo = new HashMap();
        try {
            Vector v = dbm.executeQueryVector3(sqlStr.toString());
            DateUtil du = new DateUtil();
            Iterator it = v.iterator();
            while (it.hasNext()) {
                Hashtable ha = (Hashtable) it.next();
                String projectID = ha.get("projectID".toUpperCase()).toString();
                if (!pjIds.contains(projectID)) {
                    pjIds.add(projectID);
                }
                ScheduleReportVO vo = null;
                if (allPjInfo.get(projectID) == null) {
                    vo = new ScheduleReportVO();
                    allPjInfo.put(projectID, vo);
                } else {
                    vo = (ScheduleReportVO) allPjInfo.get(projectID);
                }
                // 首先是项目的基本信息
                vo.setProjectCode(ha.get("projectCode".toUpperCase())
                        .toString());
                vo.setProjectName(ha.get("projectName".toUpperCase())
                        .toString());
                vo.setPm(ha.get("pm".toUpperCase()).toString());
                vo.setDepartment(ha.get("department".toUpperCase()).toString());
                vo.setStartDate(du.getDateTime("yyyy-MM-dd", du
                        .convertStringToDate(ha
                                .get("planStartDate".toUpperCase()).toString())));
                vo.setEndDate(du.getDateTime("yyyy-MM-dd", du
                        .convertStringToDate(ha
                                .get("planEndDate".toUpperCase()).toString())));

                MilestoneInfo mi = new MilestoneInfo();
                mi.setMilestoneName(ha.get("name".toUpperCase()).toString());

                mi.setPlanDate(DateUtil.getDateTime("yyyy-MM-dd", DateUtil
                        .convertStringToDate(ha.get("planDate".toUpperCase())
                                .toString())));
                mi.setActualDate(DateUtil.getDateTime("yyyy-MM-dd", DateUtil
                        .convertStringToDate(ha
                                .get("actualDate".toUpperCase()).toString())));

                // When the formatted actual date is not empty it replaces the plan date, so the
                // milestone shows its actual date once one exists.
                if (!mi.getActualDate().equals("")) {
                    mi.setPlanDate(mi.getActualDate());
                }

                String statName = ha.get("statName".toUpperCase()).toString();
                String statColor = ha.get("statColor".toUpperCase()).toString();

                // Status codes: statName "Y" with statColor "R" gives 2, with "Y" gives 3, and
                // with any other color gives 4. Any statName other than "Y" gives 5 whatever the
                // color.
                if (statName.equals("Y")) {
                    if (statColor.equals("R")) {
                        mi.setStatus(2);
                    } else if (statColor.equals("Y")) {
                        mi.setStatus(3);
                    } else {
                        mi.setStatus(4);
                    }
                } else {
                    mi.setStatus(5);
                }
                vo.addMilestone(mi);
            }
            // Output order follows each project's first row in the query result. With ordering by
            // projectName, that is alphabetical by name.
            for (int i = 0; i < pjIds.size(); i++) {
                list.add((ScheduleReportVO) allPjInfo.get(pjIds.get(i)
                        .toString()));
            }
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw e;
        }
    }

    // 得到合同ID串
    public String getCbsObjIds(DBManager dbm, String projectID)
            throws Exception {

        // Starting with "0" means the id list is never empty inside an SQL "in (...)". Contracts
        // 11 and 12 give "0,11,12", and no contracts give "0".
        StringBuffer Ids = new StringBuffer("0");
        ContractBaseInfoDAO cbi = new ContractBaseInfoDAO();
        List contracts = cbi.getContractList(dbm, "1", projectID);
        for (int i = 0; i < contracts.size(); i++) {
            ContractBaseInfoVO vo = (ContractBaseInfoVO) contracts.get(i);
            Ids.append(",").append(vo.getContractID());

        }

        return Ids.toString();
    }

    // 根据条件得到统一上级部门的部门名字
    public String getDptNamesByType(DBManager dbm, String type, String Ids)
            throws SQLException, Exception {
        StringBuffer names = new StringBuffer();
        // "xmd" selects superior department 510 and "pdx" selects 511. Any other type leaves 0.
        // Only departments in Ids under that superior are returned.
        int type1 = 0;
        if (type.equals("xmd")) {
            type1 = 510;
        }
        if (type.equals("pdx")) {
            type1 = 511;
        }
        String sql = "select dd.departmentname from dpt_department dd where dd.departmentid in ("
                + Ids + ") and dd.superiordepartmentid=" + type1;
        Vector v = dbm.executeQueryVector3(sql);
        for (int i = 0; i < v.size(); i++) {
            String name = (String) ((Hashtable) v.get(i))
                    .get("DEPARTMENTNAME");
            // Names are joined with ";" and no trailing separator. Rows A and B give "A;B", and no
            // rows give "".
            if (i == 0) {
                names.append(name);
            } else {
                names.append(";").append(name);
            }

        }
        return names.toString();
    }

    // 项目组
    public String getResNames(DBManager dbm, String Ids) throws SQLException,
            Exception {
        // The result starts with the fixed entry "0| ", and each team adds ";id|name". For
        // example, team 3 named T gives "0| ;3|T".
        StringBuffer names = new StringBuffer("0| ");
        String sql = "select teamid,teamname from res_team where teamid in ("
                + Ids + ")";
        Vector v = dbm.executeQueryVector3(sql);

        for (int i = 0; i < v.size(); i++) {
            String rid = (String) ((Hashtable) v.get(i)).get("TEAMID");
            String rname = (String) ((Hashtable) v.get(i)).get("TEAMNAME");
            names.append(";").append(rid).append("|").append(rname);
        }
        return names.toString();
    }

    // 工作量
    public double getworkload(DBManager dbm, String projectid)
            throws SQLException, Exception {
        double result = 0;
        // Reads totalwork from the project's cover row with the highest curindex, meaning its
        // latest cover.
        String sql = "select totalwork from CMMI_RPT_cover "
                + "where projectid=" + projectid + " and curindex="
                + "(select max(curindex) from CMMI_RPT_cover where "
                + "projectid=" + projectid + ")";
        result = dbm.executeQueryDouble(sql);
        return result;
    }

    // 按flag取工期、任务数或工作量
    public double getworkload(DBManager dbm, String projectid, String flag)
            throws SQLException, Exception {
        double result = 0;
        String sql = "";
        // flag "0" reads total duration and "1" reads total task count. Any other flag reads total
        // work, the same as the two-argument overload.
        if (flag.equals("0")) {
            sql = "select totalduration from CMMI_RPT_cover "
                    + "where projectid=" + projectid + " and curindex="
                    + "(select max(curindex) from CMMI_RPT_cover where "
                    + "projectid=" + projectid + ")";
        } else if (flag.equals("1")) {
            sql = "select totaltask from CMMI_RPT_cover "
                    + "where projectid=" + projectid + " and curindex="
                    + "(select max(curindex) from CMMI_RPT_cover where "
                    + "projectid=" + projectid + ")";
        } else {
            sql = "select totalwork from CMMI_RPT_cover "
                    + "where projectid=" + projectid + " and curindex="
                    + "(select max(curindex) from CMMI_RPT_cover where "
                    + "projectid=" + projectid + ")";
        }
        result = dbm.executeQueryDouble(sql);
        return result;
    }

    /**
     * 获取项目的最新reportID
     */
    public int getProjectMaxRptID(DBManager dbm, String projectID)
            throws Exception {

        int rptID = 0;

        StringBuffer sql = new StringBuffer();

        // Returns the largest rptID among the project's cover rows.
        sql.append(
                "select max(rptID) as rptID from cmmi_rpt_cover where projectID=")
                .append(projectID);

        try {
            rptID = dbm.executeQueryInt(sql.toString());

        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return rptID;
    }

    /**
     * 获取ms项目主表的projectID,字符串返回
     */
    public String getMsProjectID(DBManager dbm, String filterCondition)
            throws Exception {

        StringBuffer sql = new StringBuffer();

        String pjId = "0"; // 此0保证sql语句中id列表的完整

        try {
            sql.append("select projectID from PJ_BASEINFO ");
            // filterCondition is appended right after "delflag=0", so it must be empty or begin
            // with its own " and ...". Only base-info rows of type 0 or 1 are listed.
            sql.append(" where type in(0,1) and delflag=0" + filterCondition
                    + " group by projectID");

            Vector v = dbm.executeQueryVector3(sql.toString());

            for (Iterator it = v.iterator(); it.hasNext();) {
                Hashtable ha = (Hashtable) it.next();
                // Each found project is appended after the leading "0", so projects 5 and 7 give
                // "0,5,7".
                pjId += ("," + ha.get("projectID".toUpperCase()).toString());
            }

        } catch (SQLException e) {
            e.printStackTrace();

            // Both catch blocks log the failing SQL, then throw a new Exception carrying only the
            // message, which loses the original exception type.
            log.error("getMsProjectID() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql);

            throw new Exception(e.getMessage());

        } catch (Exception e) {
            e.printStackTrace();

            log.error("getMsProjectID() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql);

            throw new Exception(e.getMessage());

        }

        return pjId;
    }

    /**
     * 根据项目ID判断项目类型
     */
    public String getPjtype(DBManager dbm, String projectId) {
        // Returns the project's type as a String. On any query error it logs the SQL and returns
        // null instead of throwing.
        String type = "";
        String sql = "select type from pj_baseinfo where projectid="
                + projectId;
        try {
            type = dbm.executeQueryString(sql);
            return type;
        } catch (SQLException e) {
            log.error("getPjtype() [message]:" + e.getMessage() + " [String]:"
                    + e.toString() + " [sql]:" + sql);
        } catch (Exception e) {
            log.error("getPjtype() [message]:" + e.getMessage() + " [String]:"
                    + e.toString() + " [sql]:" + sql);
        }
        return null;
    }

}
