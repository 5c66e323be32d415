/*
 * Reads project lists from the project, indicator, access and workflow tables, narrows them by
 * category, search conditions and the user's function and column rights, and reads and writes
 * project finance budget rows. The list path works in stages. getAllProjectList loads every
 * visible project, then a category or search helper yields candidate ids as Long values.
 * filterProject keeps the candidates that pass the function and column checks, and the paged
 * variants slice the result into pages of 20. The List-returning search also keeps the ancestors
 * of each match and orders them as a tree with sortProject, using sequence keys of four characters
 * per level so that ancestry is a prefix test. The cost path reads leaf finance accounts with
 * getProjectCostAccount, fills per-period values in getProjectCost, and writes edited values in
 * one batch through addFinanInfo, while private builders turn task and cost summaries into update
 * or insert statements.
 */
package com.galnevia.process.finance.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.wbs.project.dao.ProjectDAO;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import com.galnevia.process.wbs.project.vo.ProjectLevelVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.process.wbs.project.vo.TaskCountVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 项目成本管理
 */
public class CostProjectListDAO {
    //日志工具
    private static ILogger log = LoggerManager.getInstance().create(
            CostProjectListDAO.class.getName());
    List allProject = new ArrayList();

    /**
     * Returns one ProjectLevelVO per distinct pair of parent id and level among rows with
     * isopitem=0, ordered by parent id. Both values are kept as strings exactly as the row gives
     * them.
     */
    public List getProjectLevel(DBManager dbM) throws Exception {
        List list = new ArrayList();
        List projectIDs = new ArrayList();
        // The level is the sequence key length divided by 4, minus 1, truncated: a key of 8
        // characters gives 8/4-1 = 1, and a top-level key of 4 characters gives 0.
        String sql =
                "select distinct(parentprojectID) as id,trunc(to_number(length(sequenceKey)/4-1)) as levela from pj_baseinfo " +
                " where isopitem=0 order by parentprojectid";
        try {
            // Each row comes back as a Hashtable whose keys are the upper-case column names or
            // aliases, which is why ID and LEVELA are read below.
            Vector vResult = dbM.executeQueryVector3(sql);
            Iterator it = vResult.iterator();
            while (it.hasNext()) {
                ProjectLevelVO pVO = new ProjectLevelVO();
                Hashtable table = (Hashtable) it.next();
                pVO.ID = (String) table.get("ID");
                pVO.level = (String) table.get("LEVELA");
                list.add(pVO);
            }
            return list;

        } catch (SQLException ex) {
            // SQL and other failures are both logged with the statement text and rethrown as a new
            // plain Exception that carries only the message, so callers see neither the original
            // type nor its stack.
            log.
                    error("getProjectLevel() [message]:" + ex.getMessage() +
                          " [String]:" + ex.
                          toString() + " [sql]:" + sql);
            throw new Exception(ex.getMessage());
        } catch (Exception e) {
            log.
                    error("getProjectLevel() [message]:" + e.getMessage() +
                          " [String]:" + e.
                          toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 项目列表页面使用
     * @param dbM DBManager
     * @param projecttype String 项目类型过滤条件
     * @param searchType String 附加的查询条件
     * @return List
     * @throws Exception
     */
    private List getAllProjectList(DBManager dbM, String projecttype,
                                   String searchType) throws Exception {
        // Builds a ProjectVO for every undeleted project that has an indicator row and a
        // department row, ordered by sequence key and then name. projecttype narrows by isopitem
        // and type, and searchType is spliced into the where clause. Callers in this class use the
        // result both as the full project space and as the lookup table for turning candidate ids
        // back into rows.
        List list = new ArrayList();
        StringBuffer sb = new StringBuffer();
        sb.append("select projectid,projectname from pj_baseinfo");
        // All projects, deleted ones included, are loaded once so that each row's parent name can
        // be found by a scan below instead of another query per row.
        Vector vTmp = dbM.executeQueryVector3(sb.toString());
        if (projecttype == null) {
            projecttype = "";
        }
        String sql = "";
        // Each of "0" to "4" adds its own isopitem and type condition. A null, blank or any other
        // value, such as "34", adds none, so every undeleted project is returned.
        if (projecttype.equals("0")) {
            sql = " and pj.isopitem=0 and (pj.type=0 or pj.type=1 or pj.type=3) ";
        } else if (projecttype.equals("1")) {
            sql = " and pj.isopitem=1 ";
        } else if (projecttype.equals("2")) {
            sql = " and pj.isopitem=2 ";
        } else if (projecttype.equals("3")) {
            sql = " and (pj.isopitem=0 or pj.isopitem=1) ";
        } else if (projecttype.equals("4")) {
            sql = " and ((pj.isopitem=0 and (pj.type=0 or pj.type=1)) or pj.isopitem=1) ";
        }
        StringBuffer sql2 = new StringBuffer();
        if (searchType == null) {
            searchType = "";
        }
        // Correlated subquery for the manager name: the user name of someone holding a role marked
        // principal=1 on this project, with rownum=1 keeping only one row when several users
        // qualify.
        StringBuffer managerSql = new StringBuffer();
        managerSql.append(
                "(select u.userName from pj_projectAccess pa,org_userInfo u");
        managerSql.append(
                " where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
        managerSql.append(
                " and pa.projectID=pj.projectID and u.userID = pa.userID and rownum=1) as managerName");
        // searchType is inserted straight after "where", before the join conditions, so it must be
        // empty, blank, or a condition that ends in "and". Callers here pass "" or " ". The parent
        // name comes only from an undeleted parent row.
        sql2.append("select pj.projectid,pj.parentprojectid,pj.projectname,pj.type,").
                append("projectstatusid,(select statname from workprocess_stat cp where pj.currentstatus=cp.statid and pj.type=cp.objectid) as statusname ,pj.prioritytypeid,pj.score,pj.rank,pj.description,").
                append("(select wp.classname from workprocess wp where wp.objectid = pj.type and wp.classid = pj.projectstatusid) projecttypename, ").
                append("pj.planstartdate,pj.planenddate,pj.projectcode,pj.sequenceKey,pj.completePercent,").
                append("pi.riskindicator,pi.scheduleindicator,pi.costindicator,pi.benefitindicator,").
                append(managerSql.toString() + ",dpt.departmentname").
                append(",(select projectname from pj_baseinfo where projectid=pj.parentprojectid and delflag=0) parentname").
                append(
                        " from pj_baseinfo pj ,pj_indicatorinfo pi,dpt_department dpt where ").
                append(searchType).append(
                " pj.departmentid=dpt.departmentid and pj.projectid=pi.projectid  and pj.delflag=0 " +
                sql + " order by pj.sequencekey,pj.projectname ");
        try {
            // From here on, any parse or lookup error is caught below, logged with the full
            // statement and rethrown, so one malformed row fails the whole list.
            Vector vResult = dbM.executeQueryVector3(sql2.toString());
            Iterator it = vResult.iterator();
            ParameterManager manager = ParameterManager.getInstance();
            DictionaryPara priorityPara = (DictionaryPara) manager.getPara(
                    "DictionaryPara");
            List priorityType = priorityPara.getValue("PROJECT_TYPE_DC");
            List projectType = priorityPara.getValue("PF_TYPE_DC");
            List optPjType = priorityPara.getValue("OPTPJ_TYPE_DC");
            // Class lists for object types 1, 0 and 4 are read once before the loop rather than
            // once per row.
            List pjList = getConfigurableObjectTypeList(dbM, 1);
            List subPjList = getConfigurableObjectTypeList(dbM, 0);
            List opList = getConfigurableObjectTypeList(dbM, 4);
            while (it.hasNext()) {
                ProjectVO pVO = new ProjectVO();
                Hashtable table = (Hashtable) it.next();
                // Ids are parsed with Integer.parseInt, so a non-numeric or empty value throws and
                // aborts the list.
                pVO.projectid = Integer.parseInt(table.get(
                        "projectid".toUpperCase()).toString()); //项目ID
                pVO.parentprojectid = Integer.parseInt(table.get(
                        "parentprojectid".toUpperCase()).toString()); //父项目(集)ID
                // Linear scan over all projects, comparing the parent id as a decimal string with
                // PROJECTID. When nothing matches, parentprojectname keeps its default.
                for (int i = 0; i < vTmp.size(); i++) {
                    Hashtable currentTable = (Hashtable) vTmp.get(i);
                    if (String.valueOf(pVO.parentprojectid).equals(
                            currentTable.get("PROJECTID"))) {
                        pVO.parentprojectname = (String) currentTable.get(
                                "PROJECTNAME");
                        break;
                    }
                }
                pVO.projectname = table.get("projectname".toUpperCase()).toString(); //项目名称
                pVO.type = Integer.parseInt(table.get("type".
                        toUpperCase()).toString()); //项目类型
                // Type 3 rows do not read projectstatusid, so it keeps the ProjectVO default for
                // them.
                if (pVO.type != 3) {
                    pVO.projectstatusid = Integer.parseInt(table.get(
                            "projectstatusid".toUpperCase()).toString()); //项目状态
                }
                // For types 1, 0 and 4 the class whose value equals projectstatusid is looked up
                // in that type's list, stopping at the first match. Other types skip the lookup.
                if (pVO.type == 1) {
                    for (int i = 0; i < pjList.size(); i++) {
                        ParaInfo paraInfo = (ParaInfo) pjList.get(i);
                        if (paraInfo.value.equals(String.valueOf(pVO.
                                projectstatusid))) {
                            pVO.projecttypeName = paraInfo.name;
                            break;
                        }
                    }
                }
                else if (pVO.type == 0) {
                    for (int i = 0; i < subPjList.size(); i++) {
                        ParaInfo paraInfo = (ParaInfo) subPjList.get(i);
                        if (paraInfo.value.equals(String.valueOf(pVO.
                                projectstatusid))) {
                            pVO.projecttypeName = paraInfo.name;
                            break;
                        }
                    }
                }
                else if (pVO.type == 4) {
                    for (int i = 0; i < opList.size(); i++) {
                        ParaInfo paraInfo = (ParaInfo) opList.get(i);
                        if (paraInfo.value.equals(String.valueOf(pVO.
                                projectstatusid))) {
                            pVO.projecttypeName = paraInfo.name;
                            break;
                        }
                    }
                }
                pVO.projecttypeName = table.get(
                        "projecttypename".toUpperCase()).toString(); //项目类型名称
                pVO.statusName = (String) table.get("STATUSNAME"); //项目状态名称
                pVO.prioritytypeid = Integer.parseInt(table.get(
                        "prioritytypeid".toUpperCase()).toString()); //优先级类型ID
                // Score and rank are always set to zero here and are not taken from the row.
                pVO.score = Float.parseFloat("0"); //项目优先级得分
                pVO.rank = Integer.parseInt("0"); //项目优先级排名
                pVO.description = table.get("description".toUpperCase()).toString(); //描述
                pVO.projectcode = table.get("projectcode".toUpperCase()).toString();
                pVO.projectParent = table.get("parentname".toUpperCase()).toString();
                pVO.prioritytypeid = Integer.parseInt(table.get(
                        "prioritytypeid".toUpperCase()).toString()); //优先级类型ID

                // A blank plan date gives null, and any other value goes through
                // DateUtil.convertStringToDate. The same rule applies to the end date below.
                if ( ( (String) table.get("planstartdate".toUpperCase())).
                    equals("")) {
                    pVO.planstartdate = null;
                } else {
                    pVO.planstartdate = DateUtil.convertStringToDate( (String)
                            table.get("planstartdate".toUpperCase())); //计划开始日期
                }
                if ( ( (String) table.get("planenddate".toUpperCase())).equals("")) {
                    pVO.planenddate = null;
                } else {
                    pVO.planenddate = DateUtil.convertStringToDate( (String)
                            table.get("planenddate".toUpperCase())); //计划结束日期
                }
                pVO.sequencekey = table.get("sequencekey".toUpperCase()).toString();
                pVO.projectname = table.get("projectname".toUpperCase()).toString();
                // The four indicator columns are parsed as int. A blank value would throw
                // NumberFormatException, which the outer catch logs and rethrows.
                pVO.benefitindicator = Integer.parseInt( (String) table.get(
                        "BENEFITINDICATOR")); //效益属性
                pVO.costindicator = Integer.parseInt( (String) table.get(
                        "COSTINDICATOR")); //成本属性
                pVO.scheduleindicator = Integer.parseInt( (String) table.get(
                        "SCHEDULEINDICATOR")); //时间属性
                pVO.riskindicator = Integer.parseInt( (String) table.get(
                        "RISKINDICATOR")); //风险属性
                // A blank completion percent becomes 0.0 instead of failing the parse.
                if (table.get("completePercent".toUpperCase()).toString().
                    equals("")) {
                    pVO.completPercent = (float) 0.0;
                } else {
                    pVO.completPercent = Float.parseFloat(table.
                            get("completePercent".toUpperCase()).toString());
                }

                // The manager name comes from the rownum=1 subquery above and is read with
                // toString(), so the row must carry a value for that column.
                pVO.departmentname = table.get("DEPARTMENTNAME").toString();
                pVO.projectManager = table.get("managerName".toUpperCase()).toString();
                list.add(pVO);
            }

            return list;

        } catch (SQLException ex) {
            // Errors are logged under the label getProjectList() with the full statement, then
            // rethrown as a new Exception holding only the message.
            log.error("getProjectList() [message]:" + ex.getMessage() +
                      " [String]:" + ex.
                      toString() + " [sql]:" + sql2.toString());
            throw new Exception(ex.getMessage());
        } catch (Exception e) {
            log.error("getProjectList() [message]:" + e.getMessage() +
                      " [String]:" + e.
                      toString() + " [sql]:" + sql2.toString());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 获取项目ID（字符串）,书签使用
     *
     * @param dbM DBManager
     * @param userId int userid
     * @param strFilterID String
     * @return String 返回项目id 字符串
     * @throws Exception
     */
    public String getProjectList(DBManager dbM, int userId, String strFilterID) throws
            Exception {
        // Returns the ids of the projects chosen by a saved filter as a comma list that starts
        // with "0": two matches 12 and 15 give "0,12,15", and no match gives "0". The string is
        // therefore never empty.
        String sProjectid = "0";
        List arrprojectid = new ArrayList();
        UserFilter uf = new UserFilter();
        // strFilterID must not be null, because equals is called on it. The five fixed ids each
        // map to a category name passed to the paged list with page 0, which returns the whole
        // list.
        if (strFilterID.equals("381")) { //My Projects
            arrprojectid = (List) getProjectList(dbM, userId,
                                                 "myproject", "3", 0)[0];
        } else if (strFilterID.equals("382")) { //My Department Projects
            arrprojectid = (List) getProjectList(dbM, userId,
                                                 "mydptproject", "3", 0)[0];
        } else if (strFilterID.equals("383")) { //Have Problem Projects
            arrprojectid = (List) getProjectList(dbM, userId,
                                                 "problemproject", "3", 0)[0];
        } else if (strFilterID.equals("384")) { //Audited Projects
            // Project type "34" matches none of the cases in getAllProjectList, so this category
            // gets no type filter.
            arrprojectid = (List) getProjectList(dbM, userId,
                                                 "audited", "34",
                                                 0)[0];
        } else if (strFilterID.equals("385")) { //All Projects
            arrprojectid = (List) getProjectList(dbM, userId,
                                                 "allproject", "3",
                                                 0)[0];
        } else {
            //解析UDF,得到条件集合
            arrprojectid = (List) getSearchProjectList(dbM, userId,
                    "searchByFilterid", "3",
                    (Hashtable) uf.getFiltercondMapList(dbM, Integer.parseInt(strFilterID)),
                    "", 0)[0];
        }
        // Records the filter as last used by this user only after the list has been built, so an
        // exception from the search skips this step.
        uf.lastaccessedUserFilter(dbM, userId, 300, strFilterID);

        // Only the numeric project ids are kept, appended in list order after the leading "0".
        for (int i = 0; i < arrprojectid.size(); i++) {
            ProjectVO p = (ProjectVO) arrprojectid.get(i);
            sProjectid += "," + p.projectid;
        }
        return sProjectid;
    }

    /**
     * 根据选择视图项目类型得项目列表，书签、我的工作使用
     *
     * @param dbM DBManager
     * @param userId int
     * @param strCategory String 显示项目的类别
     * @param strProjectType String 项目类型过滤条件
     * @param pagenumbers int 页号，0 表示不分页
     * @return Object[] [0]:项目列表 [1]:总页数
     * @throws Exception
     */
    public Object[] getProjectList(DBManager dbM, int userId,
                                   String strCategory, String strProjectType,
                                   int pagenumbers) throws Exception {

        // The brace block only scopes ac. setDBM hands the caller's connection to the shared
        // AccessChecker before getAllCol runs.
        int totalRecords = 0, pagecount = 0; {
            //设置用户当前可见列
            AccessChecker ac = AccessChecker.getInstance();
            ac.setDBM(dbM);

        }
        // getAllCol yields the projects whose columns the user may browse. filterProject keeps a
        // project only if this list contains its id as a Long.
        ArrayList resBrowseColl = AccessChecker.getInstance().getAllCol(dbM,
                userId, "project", true); {

            List arrSearchProjiectlist = new ArrayList();
            List allprojectList = new ArrayList();

            // A null strCategory, or one not listed here, leaves the candidate list empty, so the
            // result is empty. "flowmanage" and the listed codes take every project from
            // getAllProjectList as candidates.
            if (strCategory != null) {
                if (strCategory.equals("flowmanage") ||
                    strCategory.equals("24") || strCategory.equals("60") ||
                    strCategory.equals("41") || strCategory.equals("43") ||
                    strCategory.equals("45") || strCategory.equals("12") ||
                    strCategory.equals("16") || strCategory.equals("0") ||
                    strCategory.equals("203")) { //All Projects

                    allprojectList = getAllProjectList(dbM, strProjectType, "");
                    for (int i = 0; i < allprojectList.size(); i++) {
                        ProjectVO allProject = (ProjectVO) allprojectList.get(i);
                        arrSearchProjiectlist.add(new Long(allProject.projectid));
                    }
                } else if (strCategory.equals("allproject")) { //All Projects
                    // Same as the branch above except that " " is passed as the extra condition,
                    // which leaves the where clause unchanged in effect.
                    allprojectList = getAllProjectList(dbM, strProjectType, " ");
                    for (int i = 0; i < allprojectList.size(); i++) {
                        ProjectVO allProject = (ProjectVO) allprojectList.get(i);
                        arrSearchProjiectlist.add(new Long(allProject.projectid));
                    }
                } else if (strCategory.equals("myproject")) { //用户的项目
                    // Each named category fills the candidate list with Long project ids from its
                    // own query.
                    arrSearchProjiectlist = getMyProject(dbM, userId);
                } else if (strCategory.equals("mydptproject")) { //My Department Projects
                    // Department projects come from ProjectDAO.getMyDptProject rather than the
                    // private method of the same name in this class.
                    arrSearchProjiectlist = (new ProjectDAO()).getMyDptProject(
                            dbM, userId);
                } else if (strCategory.equals("problemproject")) {
                    //Have Problem Projects
                    arrSearchProjiectlist = getProblemProject(dbM, userId);
                } else if (strCategory.equals("mycreateproject")) {
                    arrSearchProjiectlist = getMyCreateProject(dbM, userId);
                } else if (strCategory.equals("focusproject")) {
                    arrSearchProjiectlist = getFocusProject(dbM, userId);
                } else if (strCategory.equals("audited")) {
                    arrSearchProjiectlist = getAuditedProject(dbM, userId);
                } else if (strCategory.equals("high")) {
                    arrSearchProjiectlist = getHighProject(dbM, userId);
                }

            }
            // The full list is loaded again with no extra condition, so that filterProject can
            // turn each candidate id back into its row. Candidate order decides output order.
            allprojectList = getAllProjectList(dbM, strProjectType, "");
            Object[] obj = new Object[2];
            List arrProjectid = new ArrayList();

            // Candidates are kept only if they exist in the full list, pass the function-based
            // status check and are in the user's browsable columns.
            arrProjectid = filterProject(dbM, userId,
                                         resBrowseColl,
                                         allprojectList,
                                         arrSearchProjiectlist);
            // Page 0 returns the whole list and leaves obj[1] null. Otherwise pages hold 20 rows:
            // 45 rows give 45/20 = 2 plus 1 for the remainder, so 3 pages.
            if (pagenumbers == 0) {
                obj[0] = arrProjectid;
            } else {
                totalRecords = arrProjectid.size();
                pagecount = totalRecords / 20;
                if (totalRecords % 20 > 0) {
                    pagecount++;
                }
                obj[1] = new Integer(pagecount);
                // Both bounds are capped at the total. For 45 rows, page 3 gives subList(40,45),
                // page 4 gives subList(45,45), which is empty, and page 1 gives subList(0,20). The
                // result is a view of arrProjectid.
                obj[0] = arrProjectid.subList(20 * (pagenumbers - 1) >
                                              totalRecords ? totalRecords :
                                              20 * (pagenumbers - 1),
                                              pagenumbers * 20 > totalRecords ?
                                              totalRecords :
                                              pagenumbers * 20);
            }

           return obj;

        }
    }

    /**
     * 条件查询项目列表
     *
     * @param dbM DBManager
     * @param userId int
     * @param strSearchType String
     * @param strProjectType String
     * @param vValues Hashtable
     * @param sortRules String
     * @param pagenumbers int
     * @return Object[]
     */
    public Object[] getSearchProjectList(DBManager dbM, int userId,
                                         String strSearchType,
                                         String strProjectType,
                                         Hashtable vValues, String sortRules,
                                         int pagenumbers) throws Exception {
        // Search variant that returns Object[] {list, page count}. Its candidates come from a role
        // lookup or a condition search instead of a category, and paging works as in the category
        // list.
        Object[] obj = new Object[2];
        //设置用户当前可见列
        AccessChecker ac = AccessChecker.getInstance();
        // The shared AccessChecker is given this connection before getAllCol and, later,
        // filterProject's getUserFuncList use it.
        ac.setDBM(dbM);
        ArrayList resBrowseColl = AccessChecker.getInstance().getAllCol(dbM,
                userId, "project", true);

        // The full project space is loaded with no type-independent extra condition. Its contents
        // still depend on strProjectType as in getAllProjectList.
        List vResultspace = getAllProjectList(dbM, strProjectType, "");
        //搜索得到的编号集合
        List alProjectNum = new ArrayList();
        // "searchrole" finds projects by the roleuserID entry in vValues. Any other search type
        // runs the condition search, whose Object[] replaces obj, so obj[1] is null until paging
        // sets it.
        if (strSearchType.equals("searchrole")) {
            alProjectNum = getSearchProjectRole(dbM, userId, vValues);
        } else {
            obj = getSearchProject(dbM, userId, vValues, sortRules,
                                   pagenumbers);
            alProjectNum = (List) obj[0];

        }
        // Candidate ids are mapped to rows and checked in the same way as in the category list.
        List arrprojectid = filterProject(dbM,
                                          userId, resBrowseColl,
                                          vResultspace,
                                          alProjectNum);

        // Same paging rule as the category list: 20 per page, with bounds capped at the total
        // count.
        if (pagenumbers == 0) {
            obj[0] = arrprojectid;
        } else {
            int totalRecords = 0, pagecount = 0;
            totalRecords = arrprojectid.size();
            pagecount = totalRecords / 20;
            if (totalRecords % 20 > 0) {
                pagecount++;
            }
            obj[1] = new Integer(pagecount);
            obj[0] = arrprojectid.subList(20 * (pagenumbers - 1) > totalRecords ?
                                          totalRecords :
                                          20 * (pagenumbers - 1),
                                          pagenumbers * 20 > totalRecords ?
                                          totalRecords :
                                          pagenumbers * 20);

        }

        return obj;
    }

    /**
     * 条件查询项目列表
     *
     * @param dbM DBManager
     * @param userId int
     * @param strSearchType String
     * @param strProjectType String
     * @param vValues Hashtable
     * @return List
     */
    public List getSearchProjectList(DBManager dbM, int userId,
                                         String strSearchType,
                                         String strProjectType,
                                         Hashtable vValues) throws Exception {
        //设置用户当前可见列
        AccessChecker ac = AccessChecker.getInstance();
        // Returns every matching project plus each ancestor that contains a match, ordered as a
        // tree, with no paging. Ancestors kept only for context are marked isRead=1.
        ac.setDBM(dbM);
        ArrayList resBrowseColl = AccessChecker.getInstance().getAllCol(dbM,
                userId, "project", true);

        // vResultspace is a new list built by this call, so the removals below affect no other
        // caller.
        List vResultspace = getAllProjectList(dbM, strProjectType, "");
        //搜索得到的编号集合
        List alProjectNum = new ArrayList();
        // Candidates come from the role lookup or from the condition search with no sort rule and
        // no paging.
        if (strSearchType.equals("searchrole")) {
            alProjectNum = getSearchProjectRole(dbM, userId, vValues);
        } else {
            alProjectNum = getSearchProject(dbM, userId, vValues);

        }

        List arrprojectid = filterProject(dbM,
                                          userId, resBrowseColl,
                                          vResultspace,
                                          alProjectNum);

        //标记子项目
        ProjectVO vo = null,avo = null;
        // A project that was not itself matched survives only if some matched project's sequence
        // key starts with its key. For example, if only "00010002" matched, "0001" is kept with
        // isRead=1 and "0002" is removed.
        for(int i=0; i<vResultspace.size(); i++){
            vo = (ProjectVO)vResultspace.get(i);
            boolean isFind = false;
            for(int j=0; j<arrprojectid.size(); j++){
                avo = (ProjectVO)arrprojectid.get(j);
                if(avo.sequencekey.equals(vo.sequencekey)){
                    isFind = true;
                    break;
                }
            }
            // This test compares sequence keys, not ids, so the prefix rule follows the
            // four-characters-per-level nesting.
            if(!isFind){
                boolean haveChild = false;
                    for (int j = 0; j < arrprojectid.size(); j++) {
                        avo = (ProjectVO) arrprojectid.get(j);
                        if(avo.sequencekey.startsWith(vo.sequencekey)){
                           vo.isRead = 1;
                           haveChild = true;
                           break;
                        }
                    }
                    //no match, remove it
                    if(!haveChild){
                        // After a removal the next element shifts into index i, so i is stepped
                        // back to avoid skipping it.
                        vResultspace.remove(i);
                        i--;
                    }
            }
        }
        //排序
        vResultspace = sortProject(vResultspace);
        return vResultspace;
    }


    /**
     * 按照列的权限过滤用户对项目的浏览权限
     * @param dbM DBManager
     * @param userId int
     * @param resBrowseColl List
     * @param vResultspace List
     * @param alProjects List
     * @return List
     * @throws Exception
     */
    private List filterProject(DBManager dbM, int userId,
                                             List resBrowseColl,
                                             List vResultspace,
                                             List alProjects) throws
            SQLException, Exception {

        // Loads the user's function map and, for two trigger keys, adds generated entries.
        // Component names for keys with certain prefixes are collected, and the candidate ids are
        // mapped to rows in candidate order. Rows whose status name is not one of those component
        // names are then dropped, type 3 rows depend on a separate flag, and whatever remains must
        // also be in the browsable list.
        HashMap projectList;
        projectList = null;

        try{
            AccessChecker ac = AccessChecker.getInstance();
            ac.setDBM(dbM);
            // 获取用户的组件列表/
            projectList = ac.getUserFuncList(userId);

            // When key "80101" is present, entries keyed "41501" to "41520" and "30801" to "30820"
            // are added with matching component ids. They matter below only through their key
            // prefixes.
            if (projectList.get("80101") != null) {
                //重建function集合
                {
                    FunctionListItem item0 = new FunctionListItem();
                     item0.setComponentID(41501);
                    projectList.put("41501", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(41502);
                    projectList.put("41502", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(41503);
                    projectList.put("41503", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(41504);
                    projectList.put("41504", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(41505);
                    projectList.put("41505", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(41506);
                    projectList.put("41506", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(41507);
                    projectList.put("41507", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(41508);
                    projectList.put("41508", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(41509);
                    projectList.put("41509", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(41510);
                    projectList.put("41510", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(41511);
                    projectList.put("41511", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(41512);
                    projectList.put("41512", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(41513);
                    projectList.put("41513", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(41514);
                    projectList.put("41514", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(41515);
                    projectList.put("41515", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(41516);
                    projectList.put("41516", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(41517);
                    projectList.put("41517", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(41518);
                    projectList.put("41518", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(41519);
                    projectList.put("41519", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(41520);
                    projectList.put("41520", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30801);
                    projectList.put("30801", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30802);
                    projectList.put("30802", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30803);
                    projectList.put("30803", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30804);
                    projectList.put("30804", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30805);
                    projectList.put("30805", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30806);
                    projectList.put("30806", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30807);
                    projectList.put("30807", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30808);
                    projectList.put("30808", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30809);
                    projectList.put("30809", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30810);
                    projectList.put("30810", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30811);
                    projectList.put("30811", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30812);
                    projectList.put("30812", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30813);
                    projectList.put("30813", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30814);
                    projectList.put("30814", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30815);
                    projectList.put("30815", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30816);
                    projectList.put("30816", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30817);
                    projectList.put("30817", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30818);
                    projectList.put("30818", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30819);
                    projectList.put("30819", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(30820);
                    projectList.put("30820", item0);
                }

            }
            // When key "80105" is present, entries keyed "101501" to "101520" are added in the
            // same way.
            if (projectList.get("80105") != null) {
                //重建function集合
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101501);
                    projectList.put("101501", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101502);
                    projectList.put("101502", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101503);
                    projectList.put("101503", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101504);
                    projectList.put("101504", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101505);
                    projectList.put("101505", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101506);
                    projectList.put("101506", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101507);
                    projectList.put("101507", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101508);
                    projectList.put("101508", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101509);
                    projectList.put("101509", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101510);
                    projectList.put("101510", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101511);
                    projectList.put("101511", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101512);
                    projectList.put("101512", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101513);
                    projectList.put("101513", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101514);
                    projectList.put("101514", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101515);
                    projectList.put("101515", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101516);
                    projectList.put("101516", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101517);
                    projectList.put("101517", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101518);
                    projectList.put("101518", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101519);
                    projectList.put("101519", item0);
                }
                {
                    FunctionListItem item0 = new FunctionListItem();
                    item0.setComponentID(101520);
                    projectList.put("101520", item0);
                }

            }
        } catch (SQLException ex) {
            // Only SQLException is caught here. It is printed, logged under the label
            // getOutlookBar() and rethrown unchanged, while other exceptions pass straight up.
            ex.printStackTrace();
            log.error("getOutlookBar() [message]:" + ex.getMessage() +
                      " [String]:" + ex.toString());
            throw ex;

        }

        //显示的第一组的类别
        int flag = 0;
        // The map is copied into a Hashtable so that its keys can be enumerated. Hashtable.putAll
        // throws NullPointerException if a key or value is null.
        Hashtable ht = new Hashtable();
        ht.putAll(
                projectList);

        Enumeration ee = ht.keys();
        StringBuffer sbf = new StringBuffer();

        // Each key starting with "415", "308" or "1015" adds an OR term with that key as
        // componentid, in the Hashtable's enumeration order.
        while (ee.hasMoreElements()) {
            String strFun = (String) ee.nextElement();
            if (strFun.toString().startsWith("415") ||
                strFun.toString().startsWith("308") ||
                strFun.toString().startsWith("1015")
)
                sbf.append(" or componentid='").append(strFun).append("'");

            // flag becomes 1 when any key starts with "9" or "80101". Without it, all type 3
            // projects are dropped below.
            if (flag == 0 && (strFun.toString().startsWith("9") ||
                              strFun.toString().startsWith("80101"))) {
                flag = 1;
            }

        }
        String strcomname = "";
        String sql = "";
        // The leading " or" is cut off: " or componentid='41501' or componentid='30801'" becomes
        // "where componentid='41501' or componentid='30801'".
        if (sbf.toString().startsWith(" or")) {
            sql =
                    "select componentname from org_functioncomponent where" +
                    sbf.toString().substring(3);
        } else {
            // With no matching key, the query still has a valid where clause and looks up
            // componentid '0'.
            sql =
                    "select componentname from org_functioncomponent where componentid='0'";
        }
        List com = new ArrayList();
        for (Enumeration enum1 = dbM.executeQueryVector3(sql).elements();
             enum1.hasMoreElements(); ) {
            Hashtable enum_projectMap = (Hashtable) enum1.nextElement();
            // Names are trimmed so that they compare with the trimmed status names below.
            com.add( ( (String) enum_projectMap.get("COMPONENTNAME")).trim());
        }

        // Candidates are walked in their own order and each is matched to the first row with an
        // equal Long id. Ids with no row are dropped, and a repeated candidate id gives a repeated
        // row.
        List alProjectNum1 = new ArrayList();
        for (int i = 0; i < alProjects.size(); i++) {
            for (int j = 0; j < vResultspace.size(); j++) {
                ProjectVO pro = (ProjectVO) vResultspace.get(j);
                if (alProjects.get(i).equals(new Long(pro.projectid))) {
                    alProjectNum1.add(pro);
                    break;
                }

            }

        }

        // A non-type-3 row is removed when no component name equals its trimmed statusName. The
        // index is stepped back after each removal so the shifted element is still checked.
        for (int i = 0; i < alProjectNum1.size(); i++) {
            ProjectVO proj = (ProjectVO) alProjectNum1.get(i);
            if (com == null || !com.contains(proj.statusName.trim()) && proj.type != 3) {
                alProjectNum1.remove(i);
                i--;
            }
            // Type 3 rows are removed only when flag is 0.
            if (proj.type == 3 && flag == 0) {
                alProjectNum1.remove(i);
                i--;
            }
        }

        // The last check keeps a row only when the browsable list contains its id as a Long. The
        // order from the previous steps is kept.
        List result = new ArrayList();
        for (int i = 0; i < alProjectNum1.size(); i++) {
            ProjectVO proj = (ProjectVO) alProjectNum1.get(i);
            if (resBrowseColl.contains(new Long(proj.projectid))) {
                result.add(proj);
            }

        }

        return result;

    }

    /**
     * 以记录中的起止日期扩展项目的计划及实际起止日期
     * @param projectvo ProjectVO
     * @param hashtable Hashtable
     * @throws Exception
     */
    private ProjectVO recurProjectSchedule(ProjectVO projectvo, Hashtable hashtable) throws
            Exception {
        // Widens the project's plan and actual ranges with one record's dates: the earlier start
        // and the later end win, and a blank record date leaves the project value unchanged. For
        // example, a project plan start at time 1000 with a record start at 500 becomes 500.
        try {
            //把String date转为date
            Date planstartdate = null;
            if (! ( (String) hashtable.get("PLANSTARTDATE")).equals("")) {
                planstartdate = DateUtil.convertStringToDate( (String)
                        hashtable.get("PLANSTARTDATE"));
            }
            Date plansenddate = null;
            if (! ( (String) hashtable.get("PLANENDDATE")).equals("")) {
                plansenddate = DateUtil.convertStringToDate( (String)
                        hashtable.get("PLANENDDATE"));
            }
            Date actualstartdate = null;
            if (! ( (String) hashtable.get("ACTUALSTARTDATE")).equals("")) {
                actualstartdate = DateUtil.convertStringToDate( (String)
                        hashtable.get("ACTUALSTARTDATE"));
            }
            Date actualenddate = null;
            if (! ( (String) hashtable.get("ACTUALENDDATE")).equals("")) {
                actualenddate = DateUtil.convertStringToDate( (String)
                        hashtable.get("ACTUALENDDATE"));
            }

            // A project date that is still null simply takes the record's date, even when that is
            // also null.
            if (projectvo.planstartdate == null) {
                projectvo.planstartdate = planstartdate;
            } else {
                if (planstartdate != null) {
                    if (projectvo.planstartdate.getTime() >=
                        planstartdate.getTime()) {
                        projectvo.planstartdate = planstartdate;
                    }
                }
            }
            // End dates use <=, so a later record end replaces the project end. Equal times
            // replace it with the same value.
            if (projectvo.planenddate == null) {
                projectvo.planenddate = plansenddate;
            } else {
                if (plansenddate != null) {
                    if (projectvo.planenddate.getTime() <=
                        plansenddate.getTime()) {
                        projectvo.planenddate = plansenddate;
                    }
                }
            }
            if (projectvo.actualstartdate == null) {
                projectvo.actualstartdate = actualstartdate;
            } else {
                if (actualstartdate != null) {
                    if (projectvo.actualstartdate.getTime() >=
                        actualstartdate.getTime()) {
                        projectvo.actualstartdate = actualstartdate;
                    }
                }
            }
            if (projectvo.actualenddate == null) {
                projectvo.actualenddate = actualenddate;
            } else {
                if (actualenddate != null) {
                    if (projectvo.actualenddate.getTime() <=
                        actualenddate.getTime()) {
                        projectvo.actualenddate = actualenddate;
                    }
                }
            }
            return projectvo;

        } catch (Exception ex) {
           throw ex;
        }
    }

     /**
      * 查询经费预算信息
      *
      * @param dbM DBManager
      * @param tasklist List
      * @param strProjectID long
      * @throws Exception
      */
     public void recurProjectCost(DBManager dbM, List tasklist,
                                  long strProjectID) throws
             Exception {
       try {
         StringBuffer buf = new StringBuffer();
         buf.append("select financetypeid,planbudget,fiscalyear,fiscalnumber,sequencekey from pj_financebudget where delflag=0 ");

          buf.append("");

          Vector feebudget = dbM.executeQueryVector3(buf.toString());

       } catch (Exception ex) {
           throw ex;
       }
     }

     /**
      * 将传进来的子项目成本合并成记录
      * @param dbM DBManager
      * @param projectID long
      * @param projectid List 子项目ID
      * @param ret List
      * @return List
      */
     private List combineList(DBManager dbM, long projectID,
                              List projectid, List ret) {
         // For each subproject id, finds the task of projectID linked to it through
         // relatesubprojectid. It then sums that subproject's actual budget per finance type,
         // fiscal year and period for paraid=0 and appends one entry per group to ret, tagged with
         // the task. Finally it merges entries in ret that share type, year, period and task.
         try {
             for (int i = 0; i < projectid.size(); i++) {
                 String id = (String) projectid.get(i);
                 // The ids in projectid must be Strings for the cast above. The task id comes back
                 // through executeQueryLong.
                 long taskid = dbM.executeQueryLong(
                         "select taskid from tk_baseinfo where projectid=" + "'" +
                         projectID + "' and relatesubprojectid='" +
                         id + "'");
                 // Each group becomes one ProjectCostVO whose projectId is the parent project, not
                 // the subproject.
                 Vector allBudget = dbM.executeQueryVector3(
                         "select projectid,financetypeid,fiscalyear,fiscalnumber,sum(actualbudget) actualbudget from pj_financebudget where paraid=0 and projectid=" +
                         "'" + id + "' group by projectid,financetypeid,fiscalyear,fiscalnumber");
                 //对其他子项目的实际工时项目成本
                 for (Iterator j = allBudget.iterator(); j.hasNext(); ) {
                     ProjectCostVO pCostVO = new ProjectCostVO();
                     Hashtable budgetTask = (Hashtable) j.next();
                     pCostVO.taskId = taskid;
                     pCostVO.projectId = projectID;
                     pCostVO.financeTypeId = Long.parseLong( (String) budgetTask.
                             get("FINANCETYPEID"));
                     pCostVO.fiscalyear = Integer.parseInt( (String) budgetTask.
                             get("FISCALYEAR"));
                     pCostVO.fiscalnumber = Integer.parseInt( (String) budgetTask.
                             get("FISCALNUMBER"));
                     pCostVO.totalFinanceValue = Double.parseDouble( (String)
                             budgetTask.get("ACTUALBUDGET"));
                     ret.add(pCostVO);
                 }
             }
         } catch (Exception ex) {
             // Any failure is logged and swallowed. The merge below still runs on whatever ret
             // holds, so a partial result can be returned.
             log.error("对项目子项目成本进行计算汇总信息时，出现错误" + ex.getMessage());
         }
         // Entries with the same type, year, period and task are folded into the first one: values
         // 100.0 and 50.0 become one entry of 150.0. That first object is changed in place, so the
         // same object in ret changes too.
         List temp = new ArrayList();
         for (int j = 0; j < ret.size(); j++) {
             ProjectCostVO vo1 = (ProjectCostVO) ret.get(j);
             boolean isFind = false;
             for (int k = 0; k < temp.size(); k++) {
                 ProjectCostVO vo2 = (ProjectCostVO) temp.get(k);
                 if (vo2.financeTypeId == vo1.financeTypeId &&
                     vo2.fiscalyear == vo1.fiscalyear &&
                     vo2.fiscalnumber == vo1.fiscalnumber &&
                     vo2.taskId == vo1.taskId) {
                     isFind = true;
                     vo2.totalFinanceValue += vo1.totalFinanceValue;
                     break;
                 }
             }
             if (!isFind) {
                 temp.add(vo1);
             }
         }
         return temp;
     }
    /**
     * 汇总当前项目叶子任务的工时与日期
     * @param dbM DBManager
     * @param cosInfo List
     * @param projectid long
     * @throws Exception
     * @return List
     */
    private List getTaskSummary(DBManager dbM, List cosInfo, long
                                projectid) throws Exception {
        // Adds every leaf task of the project to cosInfo unless its id is already there. Then, for
        // each leaf task, it totals actual and planned workload and takes the earliest actual
        // start and latest actual end over all cosInfo entries whose sequence key starts with the
        // task's key. It also derives a completion ratio and returns these totals.
        List ret = new ArrayList();

        StringBuffer buf = new StringBuffer();
        // A leaf is an undeleted task with timesheetflag=0 that is not the parent of any undeleted
        // task in the same project.
        buf.append(
                "select taskid,taskname,sequencekey,planworkload,actualworkload,actualstartdate,actualenddate,completepercent from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid='"
                + projectid + "' and taskid not in (select parenttaskid from tk_baseinfo where parenttaskid is not null and delflag = 0 and projectid='" +
                projectid + "')");
        Vector projectBudget = dbM.executeQueryVector3(buf.toString());


        for (int n = 0; n < projectBudget.size(); n++) {
            Hashtable p = (Hashtable) projectBudget.get(n);
            TaskCountVO TaskVO = new TaskCountVO();
            TaskVO.taskId = Long.parseLong( (String) p.get("TASKID"));
            TaskVO.projectId = projectid;
            TaskVO.sequenceKey = (String) p.get("SEQUENCEKEY");
            // Workloads are divided by 60 on reading. getTaskSql multiplies by 60 again when
            // writing them back. A blank column leaves the VO default.
            if (!( (String) p.get("PLANWORKLOAD")).equals("")) {
                TaskVO.planWorkload = Float.parseFloat( (String) p.get(
                        "PLANWORKLOAD")) / 60F;
            }
            if (!( (String) p.get("ACTUALWORKLOAD")).equals("")) {
                TaskVO.actualWorkLoad = Float.parseFloat( (String) p.get(
                        "ACTUALWORKLOAD")) / 60F;
            }
            if (!( (String) p.get("ACTUALSTARTDATE")).equals("")) {
                TaskVO.actualStartDate = DateUtil.convertStringToDate( (String)
                        p.get("ACTUALSTARTDATE"));
            }
            if (!( (String) p.get("ACTUALENDDATE")).equals("")) {
                TaskVO.actualEndDate = DateUtil.convertStringToDate( (String)
                        p.get("ACTUALENDDATE"));
            }
            if (!( (String) p.get("COMPLETEPERCENT")).equals("")) {
                TaskVO.completePercent = Float.parseFloat( (String) p.get(
                        "COMPLETEPERCENT"));
            }
            // The existing entry in cosInfo wins when the task id is already present, so values
            // supplied by the caller are not overwritten.
            boolean isFind = false;
            for (int p1 = 0; p1 < cosInfo.size(); p1++) {
                TaskCountVO tc = (TaskCountVO) cosInfo.get(p1);
                if (TaskVO.taskId == tc.taskId) {
                    isFind = true;
                }
            }
            if (isFind == false) {
                cosInfo.add(TaskVO);

            }

        }

        StringBuffer budget = new StringBuffer();
        // The same leaf set is read again, with NVL turning a null planned workload into 0 so the
        // parse below cannot fail on it.
        budget.append(
                "select taskid,taskname,sequencekey,NVL(planworkload,0) planworkload, milestoneortask mt, completepercent cp from tk_baseinfo where timesheetflag=0 and delflag=0 and projectid='" +
                projectid + "'");
                budget.append(" and taskid not in (select parenttaskid from tk_baseinfo where parenttaskid is not null and delflag = 0 and projectid='" +
                projectid + "')");

                try {
                    Vector vresult = dbM.executeQueryVector3(budget.toString());
                    int sign = 0;
                            for (int i = 0; i < vresult.size(); i++) {
                                Hashtable table = (Hashtable) vresult.get(i);
                                TaskCountVO tcvo = new TaskCountVO();
                                tcvo.taskId = Long.parseLong( (String) table.get("TASKID"));
                                tcvo.projectId = projectid;
                                tcvo.sequenceKey = (String) table.get("SEQUENCEKEY");
                                tcvo.planWorkload = Float.parseFloat( (String) table.get(
                                        "PLANWORKLOAD")) / 60F;
                                double work = 0;
                                double completePer = 0;
                                // The prefix test also matches the task's own entry in cosInfo, so
                                // a leaf's totals include its own values.
                                for (int j = 0; j < cosInfo.size(); j++) {
                                    TaskCountVO tco = (TaskCountVO) cosInfo.get(j);
                                    if (tco.sequenceKey.startsWith(tcvo.sequenceKey)) {
                                        sign = 1;
                                        tcvo.actualWorkLoad += tco.actualWorkLoad;
                                        // The start date is replaced when no start is set yet or
                                        // the matched start is earlier or equal. The end date
                                        // below is replaced when it is later or equal.
                                        if ((tco.actualStartDate != null) &&
                                            (tcvo.actualStartDate == null || (tcvo.actualStartDate.getTime() >= tco.actualStartDate.getTime()))) {
                                            tcvo.actualStartDate = tco.actualStartDate;
                                        }
                                        work += tco.planWorkload;
                                        if ((tco.actualEndDate != null) &&
                                            (tcvo.actualEndDate == null || (tcvo.actualEndDate.getTime() <= tco.actualEndDate.getTime()))) {
                                            tcvo.actualEndDate = tco.actualEndDate;
                                        }
                                        double tmp = tco.workInBudget * (1.0 - tco.completePercent);
                                        completePer = completePer + tmp + tco.actualWorkLoad;
                                    }
                                }
                                // The planned workload parsed from the row is replaced by the sum
                                // over matched entries.
                                tcvo.planWorkload = work;

                                // Completion is actual divided by planned: 3.0 actual against 4.0
                                // planned gives 0.75. A zero plan gives 0 instead of dividing by
                                // zero.
                                if (tcvo.planWorkload != 0) {
                                    tcvo.completePercent = tcvo.actualWorkLoad / tcvo.planWorkload;
                                } else {
                                    tcvo.completePercent = 0;
                                }

                        // An incomplete task gets no actual end date.
                        if (tcvo.completePercent < 1) {
                            tcvo.actualEndDate = null;
                        }
                        // sign is declared outside the row loop. Rows are added once it has been
                        // set by a prefix match in this row or any earlier row.
                        if (sign == 1) {
                            ret.add(tcvo);
                        }
                    }
                } catch (Exception ex) {
                    throw ex;
                }

        return ret;
    }

    /**
     * 顺次的将taskCountVO转换成更新SQL并且返回
     * @param cosInfo List
     * @return List
     */
    private List getTaskSql(List cosInfo) {
        // Turns each TaskCountVO, in list order, into one update statement for its task.
        List ret = new ArrayList();
        for (int i = 0; i < cosInfo.size(); i++) {
            TaskCountVO tcvo = (TaskCountVO) cosInfo.get(i);
            StringBuffer sb = new StringBuffer();
            // This clears the end date on the VO passed in, not on a copy.
            if (tcvo.completePercent < 1) {
                tcvo.actualEndDate = null;
            }
            String TmpPlanstartdate = "";
            String TmpPlanenddate = "";
            // When actual dates exist, the planned dates are also set to them. These terms are
            // appended after the actual date columns.
            if (tcvo.actualStartDate != null) {
                TmpPlanstartdate =
                        ",planstartdate=" +
                        DateUtil.convertDate(tcvo.actualStartDate);
            }
            if (tcvo.actualEndDate != null) {
                TmpPlanenddate =
                        ",planenddate=" +
                        DateUtil.convertDate(tcvo.actualEndDate);
            }
            TmpPlanstartdate += TmpPlanenddate;
            // Workloads are written times 60, so a planWorkload of 1.5 is written as 90.0. A
            // negative completion is written as 0, and a null date makes StringBuffer append the
            // text null, so the column is set to NULL. Rows with milestoneortask '1' are never
            // updated.
            sb.append("update tk_baseinfo set").append(" planworkload=").append(
                    tcvo.planWorkload * 60)
                    .append(",completepercent=").append(
                    "'" + (tcvo.completePercent > 0 ? tcvo.completePercent : 0) +
                    "'").append(", actualworkload=").append(
                    "'" + tcvo.actualWorkLoad * 60 + "'")
                    .append(", actualstartdate=").append(
                    tcvo.actualStartDate == null ? null :
                    "" + DateUtil.convertDate(tcvo.actualStartDate) + "") //此处取时间需要作格式转化
                    .append(", actualenddate=").append(
                    tcvo.actualEndDate == null ? null :
                    "" + DateUtil.convertDate(tcvo.actualEndDate) + "") //此处取时间需要作格式转化
                    .append(TmpPlanstartdate)
                    .append(" where milestoneortask!='1' and taskid=").append(
                    "'" + tcvo.taskId + "'");
            ret.add(sb.toString());

        }
        return ret;
    }

    /**
     * 项目表更新
     * @param cosInfo List
     * @param projectId long
     * @return String
     */
    private String getProjectSql(List cosInfo, long projectId) {
        // Builds one update for the project's actual start and end. The start is the earliest task
        // start, the end is the latest task end, and the end is NULL whenever any task has no end.
        // An empty list writes NULL to both.
        StringBuffer sb = new StringBuffer();
        ProjectVO pvo = new ProjectVO();
        boolean isNullEnd = false;
        for (int i = 0; i < cosInfo.size(); i++) {
            TaskCountVO vo = (TaskCountVO) cosInfo.get(i);
            // A single task without an end date is enough to clear the project end after the loop.
            if (vo.actualEndDate == null) {
                isNullEnd = true;
            }
            if (pvo.actualstartdate == null) {
                pvo.actualstartdate = vo.actualStartDate;
            }
            if (pvo.actualenddate == null) {
                pvo.actualenddate = vo.actualEndDate;
            }
            // While the project start is null it first takes the task's start, so the comparison
            // runs only after it holds a value.
            if ( (vo.actualStartDate != null)) {
                if (pvo.actualstartdate.getTime() >=
                    vo.actualStartDate.getTime()) {
                    pvo.actualstartdate = vo.actualStartDate;
                }
            }
            if (vo.actualEndDate != null) {
                if (pvo.actualenddate.getTime() <=
                    vo.actualEndDate.getTime()) {
                    pvo.actualenddate = vo.actualEndDate;
                }
            }
        }

        if (isNullEnd) {
            pvo.actualenddate = null;
        }
        // Dates pass through DateUtil2.toString and then DateUtil.convertDate. A null value is
        // appended as the text null.
        sb.append("update pj_baseinfo set actualstartdate=").append(pvo.
                actualstartdate == null ? null :
                "" + DateUtil.convertDate(DateUtil2.toString(pvo.actualstartdate, false)) + "") //此处取时间需要作格式转化
                .append(",actualenddate=").append(pvo.actualenddate == null ? null :
                "" + DateUtil.convertDate(DateUtil2.toString(pvo.actualenddate, false)) + "") //此处取时间需要作格式转化
                .append(" where projectid='").append(projectId).append("'");

        return sb.toString();

    }

    /**
     * 更新项目经费成本：已存在则更新，不存在则插入
     * @param dbM DBManager
     * @param cosInfo List
     * @param projectId long
     * @return List
     */
    private List getProjectCostSql(DBManager dbM, List cosInfo,
                                   long projectId) throws Exception {
        // Entries with the same finance type, fiscal year and period are summed regardless of
        // task: 100.0 and 50.0 for the same key become 150.0 in the first entry.
        List temp = new ArrayList();
        for (int j = 0; j < cosInfo.size(); j++) {
            ProjectCostVO vo1 = (ProjectCostVO) cosInfo.get(j);
            boolean isFind = false;
            for (int k = 0; k < temp.size(); k++) {
                ProjectCostVO vo2 = (ProjectCostVO) temp.get(k);
                if (vo2.financeTypeId == vo1.financeTypeId &&
                    vo2.fiscalyear == vo1.fiscalyear &&
                    vo2.fiscalnumber == vo1.fiscalnumber) {
                    isFind = true;
                    vo2.totalFinanceValue += vo1.totalFinanceValue;
                    break;
                }
            }
            if (!isFind) {
                temp.add(vo1);
            }
        }
        Calendar now = Calendar.getInstance();
        Date d = now.getTime();
        UIDGenerator uIDGenerator = new UIDGenerator();
        // One id is reserved per merged entry. An insert at index i uses benefitid + (i - size) +
        // 1, so size 3 with benefitid 100 gives 98, 99 and 100. An entry that is updated instead
        // leaves its id unused.
        long benefitid = uIDGenerator.getNewID(dbM, "benefitid", temp.size());
        List sqls = new ArrayList();

        // The first statement zeroes actualbudget on this project's paraid=0 rows for finance
        // types with labor=1 and fixfee=0. When the list runs in order, types with no new entry
        // stay at zero while later statements set the new totals.
        String value = "update pj_financebudget set actualbudget='0' where " +
                       " financetypeid in (select financetypeid from cfg_financeaccountpara where labor=1 and fixfee=0 ) and paraid=0 and projectid='" +
                       projectId + "'";
        sqls.add(value);
        for (int i = 0; i < temp.size(); i++) {
            ProjectCostVO vo = (ProjectCostVO) temp.get(i);
            //在向pfb 里面插入值之前应该判断是否有有值
            StringBuffer buffer = new StringBuffer();
            // An existing row is found by project, fiscal year, period and finance type only,
            // without paraid or delflag.
            buffer.append("select benefitid from pj_financebudget where projectid=").
                    append( ("'" + projectId + "'"))
                    .append(" and fiscalyear=").append( ("'" +
                    vo.fiscalyear + "'"))
                    .append(" and fiscalnumber=").append( ("'" +
                                                           vo.fiscalnumber +
                                                           "'"))
                    .append(" and financetypeid=").append( ("'" +
                                                            vo.financeTypeId +
                                                            "'"));

            String ret = dbM.executeQueryString(buffer.toString());
            // An update changes only modifydate, year, period and actualbudget, and leaves
            // actualfeerate as it is.
            if (ret != null && !ret.equals("")) {
                buffer = new StringBuffer();
                //将actualfeerate 的值不做更新
                buffer.append("update pj_financebudget ").append( (" set modifydate=sysdate" +
                        ",fiscalyear='" +
                        vo.fiscalyear +
                        "'")).
                        append( (" ,fiscalnumber=" + "'" + vo.fiscalnumber +
                                 "'"))
                        .append( (" ,actualbudget=" + "'" +
                                  vo.totalFinanceValue + "'")).
                        append(" where " +
                               "benefitid=" +
                               "'" + ret + "'");
            } else {
                //没有的话就插入
                buffer = new StringBuffer();
                // An insert takes its project id from the VO, not from the projectId argument, and
                // writes 0 for delflag, draftflag and paraid.
                buffer.append(
                        "insert into pj_financebudget(benefitid,financetypeid,"
                        +
                        "projectid,fiscalyear,fiscalnumber,"
                        +
                        "actualbudget,modifydate,modifyperson,delflag,draftflag,paraid) values("
                        ).
                        append("'" + (benefitid +
                                      (i - temp.size()) + 1
                                      ) + "'").append(",'" +
                                vo.financeTypeId + "'").
                        append(",'" + vo.projectId + "'").
                        append(",'" + vo.fiscalyear + "'").
                        append(",'" + vo.fiscalnumber + "'").
                        append(",'" + vo.totalFinanceValue +
                               "'").append("," + DateUtil.convertDate(d) + "" + "").
                        append(",'" + vo.modifyPerson + "'").
                        append(",'" + 0 + "','" + 0 + "','" +
                               0 + "')");
            }
            sqls.add(buffer.toString());

        }

        return sqls;

    }

    /**
     * 把所有的实际工时信息都存起来用于更新
     * @param dbM DBManager
     * @param cosInfo List
     * @param projectId long
     * @return List
     */
    private List getTaskCostSql(DBManager dbM, List cosInfo,
                                long projectId) throws Exception {
        // Same update-or-insert pattern as getProjectCostSql but at task level. Rows are matched
        // and inserted by taskid, and the entries are not merged first.
        List sqls = new ArrayList();
        Calendar now = Calendar.getInstance();
        Date d = now.getTime();
        UIDGenerator uIDGenerator = new UIDGenerator();
        // The ids are reserved for the full cosInfo size, including entries skipped below, so
        // those slots stay unused.
        long benefitid = uIDGenerator.getNewID(dbM, "benefitid", cosInfo.size());
        sqls.add("update pj_financebudget set actualbudget='0' where financetypeid in (select financetypeid from cfg_financeaccountpara where labor=1 and fixfee=0 ) and paraid=0 and projectId='" +
                 projectId + "'");

        for (int i = 0; i < cosInfo.size(); i++) {
            ProjectCostVO vo = (ProjectCostVO) cosInfo.get(i);
            // An entry with a zero finance type, project id or fiscal year produces no statement.
            if (vo.financeTypeId == 0 || vo.projectId == 0 ||
                vo.fiscalyear == 0) {
                continue;
            }
            //再取出来
            StringBuffer buffer = new StringBuffer();
            {
                // An existing row is looked up by taskid, year, period and finance type.
                buffer.append("select benefitid from pj_financebudget where taskid=").
                        append( ("'" + vo.taskId + "'"))
                        .append(" and fiscalyear=").append( ("'" +
                        vo.fiscalyear + "'"))
                        .append(" and fiscalnumber=").append( ("'" +
                        vo.fiscalnumber + "'"))
                        .append(" and financetypeid=").append( ("'" +
                        vo.financeTypeId + "'"));

            }
            String ret = dbM.executeQueryString(buffer.toString());
            if (ret != null && !ret.equals("")) {
                buffer = new StringBuffer();
                //将actualfeerate 的值不做更新
                buffer.append("update pj_financebudget ").append( (" set modifydate=sysdate" +
                        ",fiscalyear='" +
                        vo.fiscalyear +
                        "'")).
                        append( (" ,fiscalnumber=" + "'" + vo.fiscalnumber +
                                 "'"))
                        .append( (" ,actualbudget=" + "'" +
                                  vo.totalFinanceValue + "'")).
                        append(" where " +
                               "benefitid=" +
                               "'" + ret + "'");

            } else {
                //没有的话就插入
                buffer = new StringBuffer();
                // Task-level inserts fill taskid and leave the projectid column out.
                buffer.append(
                        "insert into pj_financebudget(benefitid,financetypeid,"
                        +
                        "taskid,fiscalyear,fiscalnumber,"
                        +
                        "actualbudget,modifydate,modifyperson,delflag,draftflag,paraid) values("
                        ).
                        append("'" + (benefitid +
                                      (i - cosInfo.size()) + 1
                                      ) + "'").append(",'" +
                                vo.financeTypeId + "'").
                        append(",'" + vo.taskId + "'").
                        append(",'" + vo.fiscalyear + "'").
                        append(",'" + vo.fiscalnumber + "'").
                        append(",'" + vo.totalFinanceValue +
                               "'").append("," + DateUtil.convertDate(d) + "" + "").
                        append(",'" + vo.modifyPerson + "'").
                        append(",'" + 0 + "','" + 0 + "','" +
                               0 + "')");

            }
            sqls.add(buffer.toString());

        }

        return sqls;

    }

    /**
     * Returns, as Longs, the distinct projects where the user holds any role that is not deleted.
     */
    private List getMyProject(DBManager dbM, int userId) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("select distinct projectid from pj_projectaccess where userid=")
                .append(
                        "'" + userId + "'");
        sb.append(" and roleid in (select roleid from org_role where delflag = 0)");
        List alitem = new ArrayList(); //Items
        try {
            Vector vResult = dbM.executeQueryVector3(sb.toString());

            for (int i = 0; i < vResult.size(); i++) {
                Hashtable table = (Hashtable) vResult.get(i);
                alitem.add(new Long( (String) table.get("PROJECTID")));

            }
            return alitem;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns, as Longs, projects with at least one of the four indicators equal to 2.
     */
    private List getProblemProject(DBManager dbM, int userId) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append(
                "select projectid from pj_indicatorinfo where benefitindicator=2").
                append(" or scheduleindicator=2 or riskindicator=2 or costindicator=2");
        List alitem = new ArrayList(); //Items
        try {
            Vector vResult = dbM.executeQueryVector3(sb.toString());

            for (int i = 0; i < vResult.size(); i++) {
                Hashtable table = (Hashtable) vResult.get(i);
                alitem.add(new Long( (String) table.get("PROJECTID")));
            }
            return alitem;
        } catch (Exception ex) {
           throw ex;
        }
    }

    /**
     * Returns, as Longs, projects whose modifyperson is this user.
     */
    private List getMyCreateProject(DBManager dbM, int userId) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("select projectid from pj_baseinfo where modifyperson=").
                append(
                        "'" + userId + "'");
        List alitem = new ArrayList(); //Items
        try {
            Vector vResult = dbM.executeQueryVector3(sb.toString());

            for (int i = 0; i < vResult.size(); i++) {
                Hashtable table = (Hashtable) vResult.get(i);
                alitem.add(new Long( (String) table.get("PROJECTID")));
            }
            return alitem;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns, as Longs, the distinct object ids in the user's monitor scopes joined to main-page
     * tags with typeid=1.
     */
    private List getFocusProject(DBManager dbM, int userId) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append(
                "select distinct a.objectid from wk_monitorscope a, wk_mainpage b where a.tagid=b.tagid and typeid=1 and ").
                append(
                        "userid=" + "'" + userId + "' ");
        List alitem = new ArrayList(); //Items
        try {
            Vector vResult = dbM.executeQueryVector3(sb.toString());

            for (int i = 0; i < vResult.size(); i++) {
                Hashtable table = (Hashtable) vResult.get(i);
                alitem.add(new Long( (String) table.get("OBJECTID")));
            }
            return alitem;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns, as Longs, projects in departments the user reaches through department access roles
     * with namedrole=0.
     */
    private List getMyDptProject(DBManager dbM, int userId) throws Exception {
        StringBuffer sb = new StringBuffer();

        sb.append("select projectid from pj_baseinfo where departmentid in ").
                append(
                        " (select departmentid from dpt_departmentaccess dpt,org_role org where dpt.roleid=org.roleid and  org.namedrole=0 and userid=" +
                        "'" + userId + "') ");
        List alitem = new ArrayList(); //Items
        try {
            Vector vResult = dbM.executeQueryVector3(sb.toString());
            for (int i = 0; i < vResult.size(); i++) {
                Hashtable table = (Hashtable) vResult.get(i);
                alitem.add(new Long( (String) table.get("PROJECTID")));
            }
            return alitem;
        } catch (Exception ex) {
            throw ex;
        }
    }

    private List getAuditedProject(DBManager dbM, int userId) throws Exception {
         StringBuffer sb = new StringBuffer();
        sb.append(
                "select distinct pj.projectid from pj_process pj where ")
                .append(" (pj.processstatus=1 or pj.processstatus=2)");
        StringBuffer sb1 = new StringBuffer();
        // Returns, as Longs, object ids of workflow rows with status=1 and objecttype=1, read
        // through the alias PROJECTID.
        sb1.append("select distinct objectid projectid from obj_workflow where ").
                append("status=1 and objecttype=1");
        List alitem = new ArrayList(); //Items
        try {
            Vector vResult = dbM.executeQueryVector3(sb1.toString());
            for (int i = 0; i < vResult.size(); i++) {
                Hashtable table = (Hashtable) vResult.get(i);
                alitem.add(new Long( (String) table.get("PROJECTID")));
            }
            return alitem;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Sums listvalue per initial-risk record and returns, as Longs, the project of each record
     * whose sum is above the configured maximum.
     */
    private List getHighProject(DBManager dbM, int userId) throws Exception {
        StringBuffer sb = new StringBuffer();

        sb.append(
                "select initriskid,Sum(listvalue) as listvalue from pj_initriskdetail group by initriskid");
        String maxrisk = "select maxrisk from cfg_initrisk";
        // The maximum is read before the try block, so a failure here propagates directly.
        int maxriskString = dbM.executeQueryInt(maxrisk);
        List alitem = new ArrayList(); //Items
        try {
            Vector vResult = dbM.executeQueryVector3(sb.toString());
            for (int i = 0; i < vResult.size(); i++) {
                Hashtable table = (Hashtable) vResult.get(i);
                Long intRiskid = new Long( (String) table.get("INITRISKID"));
                int sumListvlue = 0;
                // A blank sum counts as 0.
                if (table.get("listvalue".toUpperCase()).toString() != null &&
                    !table.get("listvalue".toUpperCase()).toString().equals("")) {
                    sumListvlue = Integer.parseInt(table.get(
                            "listvalue".toUpperCase()).toString());
                }
                // The test is strict: with a maximum of 10, a sum of 10 is left out and 11 is
                // included.
                if (sumListvlue > maxriskString) {
                    String sql =
                            "select projectid from pj_initrisk where initriskid=" +
                            intRiskid;
                    // The looked-up project id must parse as a long, or the Long constructor
                    // throws.
                    String strprojectid = dbM.executeQueryString(sql);
                    alitem.add(new Long(strprojectid));
                }
            }
            return alitem;
        } catch (Exception ex) {
            throw ex;
        }
    }

    //按条件搜索项目
    private List getSearchProject(DBManager dbM,
                                      int userId,
                                      Hashtable vValues) throws Exception {
         // List-only form of the condition search: no sort rule, and page 0.
         Object[] obj = getSearchProject(dbM, userId,
                                                     vValues, null, 0);

        return (List) obj[0];

    }

    //转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubles single quotes so that a value stays inside its SQL string literal: it's becomes
        // it''s. null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    //将以||或逗号分隔的取值转为带引号的SQL列表
    private static String quoteList(String value) {
        // Splits on "||" or ",", then trims, escapes and quotes each piece: "3||5, 7" becomes
        // '3','5','7'. Empty middle pieces become '', and String.split drops trailing empty
        // pieces.
        String[] items = value.split("\\|\\||,");
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                buf.append(",");
            }
            buf.append("'").append(escapeSql(items[i].trim())).append("'");
        }
        return buf.toString();
    }

    //按条件搜索项目
    private Object[] getSearchProject(DBManager dbM,
                                      int userId,
                                      Hashtable vValues, String sortrule,
                                      int pagenumbers) throws Exception {
        // Builds one query from the conditions in vValues and returns Object[] with the matching
        // project ids as Longs in [0] and null in [1]. When childStatus is given, descendants of
        // each match that pass a status condition are appended to that list.
        Object[] obj = new Object[2];
        StringBuffer sb = new StringBuffer();
        String projectcode = (String) vValues.get("projectcode");
        String projectname = (String) vValues.get("projectname");
        String belongDepartment = (String) vValues.get("departmentid"); //所属部门
        String pprojectCode = (String) vValues.get("parentprojectcode"); //父项目编号
        String pprojectName = (String) vValues.get("parentprojectname"); //父项目名称
        String description = (String) vValues.get("description"); //描述
        String projectstatus = (String) vValues.get("projectStatus"); //项目状态
        String projecttype = (String) vValues.get("projectType"); //项目类别
        String startyear = (String) vValues.get("startYear");
        ArrayList alProjectCharac = (ArrayList) vValues.get("projectCharacList"); //项目属性信息
        String typeString = (String) vValues.get("type");
        // Each derived name column is wrapped in UPPER, so callers see manager, department,
        // status, priority and class names in upper case.
        sb.append("select pj_baseinfo.*");
        //添加项目经理和部门名称字段
        sb.append(",UPPER((select u.userName from pj_projectAccess pa,org_userInfo u");
        sb.append(
                " where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
        sb.append(
                " and pa.projectID=pj_baseinfo.projectID and u.userID = pa.userID and rownum=1)) as managerName");
        sb.append(",UPPER((select dd.departmentname from dpt_department dd where dd.departmentid=pj_baseinfo.departmentid)) departmentname");
        sb.append(",(select projectname from pj_baseinfo where delflag=0 and projectid=pj_baseinfo.parentprojectid) parentname");
        sb.append(
                " ,UPPER((select cp.statname from workprocess_stat cp where pj_baseinfo.currentstatus=cp.statid and cp.objectid = pj_baseinfo.type and cp.delflag = 0)) as statusname ");
        sb.append(" ,UPPER((select cd.paraname from cfg_dictionarypara  cd where  cd.delflag=0 and cd.paratypename='PJ_PROPERTY_PRIORITY' and cd.paravalue=pj_baseinfo.prioritytypeid)) PRIORITYTYPENAME");
        sb.append(
                ",UPPER((select wp.classname from workprocess wp where wp.objectid = pj_baseinfo.type and wp.delflag = 0 and wp.classid = pj_baseinfo.projectstatusid)) projectTypeName");

        // Code and name filters are always present and compare without regard to case. A null
        // value gives '%%', which matches any non-null column.
        sb.append(" from pj_baseinfo where upper(projectcode) like upper(")
                .append(
                        "'%" + (projectcode == null ? "" : escapeSql(projectcode)) + "%')").append(
                " and upper(projectname) like upper(")
                .append(
                        "'%" + (projectname == null ? "" : escapeSql(projectname)) + "%')");
        //判断是否有父项目编号
        if ( (pprojectCode != null) && (! (pprojectCode.equals("")))) {
            sb.append(
                    " and parentprojectid in (select projectid from pj_baseinfo where projectcode like")
                    .append("'%" + escapeSql(pprojectCode) + "%') ");
        }

        //判断是否有父项目名称
        if ( (pprojectName != null) && (! (pprojectName.equals("")))) {
            sb.append(
                    " and parentprojectid in (select projectid from pj_baseinfo where projectname like ")
                    .append("'%" + escapeSql(pprojectName) + "%') ");
        }
        //判断描述
        if ( (description != null) && (! (description.equals("")))) {
            sb.append(" and description like ").append(
                    "'%" + escapeSql(description) + "%'");
        }
        //判断项目状态
        if ( (projectstatus != null) && (! (projectstatus.equals("")))) {
            // Status and class filters accept several values separated by "||" or ",", turned into
            // a quoted IN list.
            sb.append(" and currentStatus in (")
                    .append(quoteList(projectstatus)).append( ")");

        }
        //判断项目类别
        if ( (projecttype != null) && (! (projecttype.equals("")))) {
            sb.append(" and projectstatusid in (")
                    .append(quoteList(projecttype)).append( ")");
        }
        //判断启动年份
        if ( (startyear != null) && (! (startyear.equals(""))) &&
            (! (startyear.equals("0")))) {
            // A start year of "0" is treated as no filter, the same as blank.
            sb.append(" and startYear=")
                    .append("'" + escapeSql(startyear) + "' ");
        }
        //判断所属部门
        if ( (belongDepartment != null) && (! (belongDepartment.equals("")))) {
            // The department filter takes the department's sequence key and matches every
            // department whose key starts with it, so key "0003" also matches "00030001".
            String seqKey = "";
            seqKey = dbM.executeQueryString(
                    "select sequencekey from dpt_department where departmentid=" +
                    "'" + escapeSql(belongDepartment) + "'");
            sb.append(
                    " and departmentid in (select departmentid from dpt_department where sequencekey like " +
                    "'" + escapeSql(seqKey) + "%') ");
        }
        if ( (typeString != null) && (! (typeString.equals("")))) {
            sb.append(" and type = ").append("'" + escapeSql(typeString) + "'");
        }

        // The characteristic filter applies only when isCharac is non-blank and the list is
        // non-empty. Each list entry adds one OR condition, and a project must satisfy all of
        // them.
        String isCharac = (String) vValues.get("isCharac");
        if ( (isCharac != null) && (alProjectCharac != null) &&
            (! (alProjectCharac.isEmpty())) && (!isCharac.equals(""))) {
            StringBuffer strPCharac = new StringBuffer();
            strPCharac.append("select projectID from (");
            // The inner cfg set pairs every project with each characteristic whose module name
            // fits its type, then left-joins stored values. The clause starts with "where 1 <> 1"
            // so that every condition can be appended as " or (...)".
            strPCharac.append(
                    "select cfg.projectID,charaID,stringValue,nvl(intValue,'0') as intValue,datetimeValue,characValueID")
                    .append(" from (select projectID,charaID from pj_baseInfo,cfg_charac")
                    .append(" where ( type = 0 and moduleName like '%PF%') or (type = 1 and moduleName like '%PJ%')  or (type = 4 and moduleName like '%OPTPROJECT%') or (type = 3 and moduleName like '%SUBPROJECT%') ) cfg")
                    .append(" left join pj_projectcharac c").append(
                    " on cfg.charaID = c.characID and cfg.projectID = c.projectID)")
                    .append(" where 1 <> 1");

            DateUtil du = new DateUtil();
            // Each entry uses the first non-blank of string, date or value id. Otherwise it falls
            // back to an int comparison, and nvl(intValue,'0') lets an int condition of 0 match
            // projects with no stored value.
            for (int i = 0; i < alProjectCharac.size(); i++) {
                TeamCharacVO vo = (TeamCharacVO) alProjectCharac.get(i);
                if ( (vo.getStringValue() != null) &&
                    (!vo.getStringValue().equals(""))) {
                    strPCharac.append(" or (charaID = " + vo.getCharacID());
                    strPCharac.append(" and stringValue like '%" +
                                      escapeSql(vo.getStringValue().trim()) + "%')");
                } else if ( (vo.getDateTimeValue() != null) &&
                           (!vo.getDateTimeValue().equals(""))) {
                    strPCharac.append(" or (charaID = " + vo.getCharacID());
                    strPCharac.append(" and datetimeValue = " +
                                      DateUtil.convertDate(vo.getDateTimeValue()) +
                                      ")");
                } else if ( (vo.getCharacValueID() != null) &&
                           (!vo.getCharacValueID().equals("")) &&
                           (!vo.getCharacValueID().equals("-32767"))) { //列表的空选项不作条件
                    strPCharac.append(" or (charaID = " + vo.getCharacID());
                    strPCharac.append(" and characValueID = '" +
                                      escapeSql(vo.getCharacValueID()) + "')");
                } else {
                    strPCharac.append(" or (charaID = " + vo.getCharacID());
                    // The count must equal the number of entries: with two conditions, a project
                    // matching only one has a count of 1 and is excluded.
                    strPCharac.append(" and intValue = " + vo.getIntValue() +
                                      ")");
                }
            }

            sb.append( (" and projectID in (" + strPCharac.toString() +
                        " group by projectID having count(charaID) = " +
                        alProjectCharac.size() + ")")); //得到满足条件的项目
        }
        List alitem = new ArrayList(); //Items
        Vector vResult = null;
        // A sort rule is applied only when it consists of word characters, whitespace, commas and
        // periods. "projectname desc, projectcode" passes, while a rule with a quote or
        // parenthesis is dropped without error and no order by is added.
        try {
            //按指定的序列排序
            if (sortrule != null && !sortrule.trim().equals("") &&
                sortrule.matches("[\\w\\s,.]+")) {
                sb.append(" order by ").append(sortrule);
            }
            vResult = dbM.executeQueryVector3(sb.toString());

            for (int i = 0; i < vResult.size(); i++) {
                Hashtable table = (Hashtable) vResult.get(i);
                // Ids are read under PROJECTID from pj_baseinfo.* and kept in query order.
                alitem.add(new Long( (String) table.get("PROJECTID")));

            }

        } catch (Exception ex) {
            throw ex;
        }

        // obj holds the same list that the descendant step below appends to.
        obj[0] = alitem;
        // childStatus absent or "undefined" skips descendant expansion.
        if (vValues.get("childStatus") != null &&
            ! (vValues.get("childStatus").equals("undefined"))) {
            // Template for the descendants of one matched project: undeleted rows whose key starts
            // with its key, excluding the project itself. <projectid> is replaced per match.
            StringBuffer sql1 = new StringBuffer();
            //在相应的状态查询项目子ID
            sql1.append(
                    "select projectid from pj_baseinfo pb where pb.sequencekey like (select sequencekey from pj_baseinfo where projectid=<projectid>)||" + "'%' and pb.projectid != <projectid> and pb.delflag=0 ");
            StringBuffer sqlNotStart = new StringBuffer();
            StringBuffer sqlStarted = new StringBuffer();

            // The started set is non-type-3 projects whose current status is a workflow state with
            // flag 2. The not-started set uses flag 1.
            sqlStarted.append("select projectid from pj_baseinfo pb where ( ( type!=3 and pb.currentstatus in (select ws.statid from workprocess_stat ws where ws.delflag = 0 and ws.flag = 2 and ws.objectid = pb.type)) ) ");
            sqlNotStart.append("select projectid from pj_baseinfo pb where ( ( type!=3 and pb.currentstatus in (select ws.statid from workprocess_stat ws where ws.delflag = 0 and ws.flag = 1 and ws.objectid = pb.type)) ) ");
            // "1" keeps descendants not in the started set, "2" keeps those in it, and "3" keeps
            // those in the not-started set. Type 3 rows are judged by their parent's status, and
            // any other value adds no status condition.
            if (vValues.get("childStatus").equals("1")) {
                sql1.append(
                        " and ((type!=3 and projectid not in (" + sqlStarted.toString() + ")) or (type=3 and parentprojectid not in (" +
                        sqlStarted.toString() + "))  )");
            } else if (vValues.get("childStatus").equals("2")) {
                sql1.append(
                        " and ((type!=3 and projectid  in (" + sqlStarted.toString() + ")) or (type=3 and parentprojectid in (" +
                        sqlStarted.toString() + "))  )");

            } else if (vValues.get("childStatus").equals("3")) {
                sql1.append(
                        " and ((type!=3 and projectid in (" + sqlNotStart.toString() + ")) or (type=3 and parentprojectid in (" +
                        sqlNotStart.toString() + "))  )");
            }

            // The loop rereads alitem.size() on every pass, so ids appended here are expanded in
            // turn. executeQueryVector rows are single strings, trimmed before parsing.
            for (int m = 0; m < alitem.size(); m++) {
                String sql2 = sql1.toString().
                              replaceAll("<projectid>",
                                         ( (Long) alitem.get(m)).toString());
                vResult = dbM.executeQueryVector(sql2);

                for (int n = 0; n < vResult.size(); n++) {
                    String s = (String) vResult.get(n);
                    alitem.add(new Long(s.trim()));
                }
            }

        }
        return obj;
    }

    private List getSearchProjectRole(DBManager dbM,
                                        int userId,
                                        Hashtable vValues) throws Exception {
        // Returns, as Longs, projects where the roleuserID from vValues holds an undeleted role
        // with namedrole=0 and roletypeid 3, 4, 9 or 10.
        StringBuffer sb = new StringBuffer();
        String roleuserID = (String) vValues.get("roleuserID");
        sb.append("select distinct projectid from pj_baseinfo where ");
        sb.append(
                " projectID in (select distinct projectid from PJ_PROJECTACCESS where roleid in (select roleid from ORG_ROLE ");
        sb.append(
                "where roletypeid in (3,4,9,10) and namedrole=0 and delflag=0) and userid=" +
                "'" + escapeSql(roleuserID) + "')");
        List alitem = new ArrayList(); //Items
        try {
            Vector vResult = dbM.executeQueryVector3(sb.toString());
            for (int i = 0; i < vResult.size(); i++) {
                Hashtable table = (Hashtable) vResult.get(i);
                alitem.add(new Long( (String) table.get("PROJECTID")));
            }
            return alitem;
        } catch (Exception ex) {
            throw ex;
        }
    }

        /**
         * 读取全部销售类项目
         * @param dbM DBManager
         * @throws Exception
         * @return List
         */
        public List getSalesProjectList(DBManager dbM) throws Exception {
            // Returns one String[4] per sales project whose code is not yet used in pj_baseInfo,
            // holding code, name, customer and cost center in that order.
            List list = new ArrayList(0);
            StringBuffer sql = new StringBuffer();

            try {
                sql.append("select projectCode,projectName,customerName,costCenter ");
                sql.append(" from pj_salesBaseInfo ");
                sql.append(" where projectCode not in (select projectCode from pj_baseInfo)");

                Vector vSales = dbM.executeQueryVector3(sql.toString());
                Iterator it = vSales.iterator();
                while (it.hasNext()) {
                    Hashtable table = (Hashtable) it.next();
                    String[] strValue = new String[4];
                    strValue[0] = table.get("projectCode".toUpperCase()).toString();
                    strValue[1] = table.get("projectName".toUpperCase()).toString();
                    strValue[2] = table.get("customerName".toUpperCase()).toString();
                    strValue[3] = table.get("costCenter".toUpperCase()).toString();
                    list.add(strValue);
                }

                return list;
            } catch (SQLException e) {
                e.printStackTrace();
                log.error("getSalesProjectList() [message]:" +
                          e.getMessage() + " [String]:" +
                          e.toString() + " [sql]:" + sql);
                throw new Exception(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                log.error("getSalesProjectList() [message]:" +
                          e.getMessage() + " [String]:" +
                          e.toString() + " [sql]:" + sql);
                throw new Exception(e.getMessage());
            }
        }

        /**
         * 排序用
         * @param listProjectList List
         * @return List
         */
        private List sortProject(List listProjectList){
            // Regroups projects as a tree. Top-level rows (key length 4) are sorted by name, and
            // each is followed by all rows whose key starts with its key, in input order. If the
            // regrouped count differs from the input count, the input is returned unchanged.
            int totalnumber = listProjectList.size();
            if (listProjectList.isEmpty()) {
                return listProjectList;
            } else {
                ProjectVO[] toplevel = new ProjectVO[listProjectList.size()];
                List sortedList = new ArrayList();
                //取出第一级项目, 对其项目排序
                ProjectVO pvo = null;
                int p = 0;
                for (int i = 0; i < listProjectList.size(); i++) {
                    pvo = (ProjectVO) listProjectList.get(i);
                    // Top-level rows fill the array from index 0. The rest of the array stays null
                    // and is skipped below.
                    if (pvo.sequencekey.length() == 4) {
                        toplevel[p] = pvo;
                        p++;

                    }
                }
                for (int i = 0; i < toplevel.length - 1; i++) {
                    if (toplevel[i] == null) {
                        continue;
                    }
                    for (int j = i + 1; j < toplevel.length; j++) {
                        if (toplevel[j] == null) {
                            continue;
                        }
                        // Pairwise exchange sort with String.compareTo, which is case-sensitive
                        // and compares by character code.
                        if (toplevel[i].projectname.compareTo(toplevel[j].projectname) >
                            0) {
                            ProjectVO temp = toplevel[i];
                            toplevel[i] = toplevel[j];
                            toplevel[j] = temp;
                        }
                    }
                }
                for (int i = 0; i < toplevel.length; i++) {
                    if (toplevel[i] == null) {
                        continue;
                    }
                    sortedList.add(toplevel[i]);
                }

                // Example: the input order "0002" Beta, "00010001" Child, "0001" Alpha gives
                // Alpha, Child, Beta. Inserted rows have longer keys, so the outer loop skips them
                // as it reaches them.
                for (int i = 0; i < sortedList.size(); i++) {
                    pvo = (ProjectVO) sortedList.get(i);
                    int insNum = 0;
                    if (pvo.sequencekey.length() <= 4) {
                        for (int j = 0; j < listProjectList.size(); j++) {
                            ProjectVO subPvo = (ProjectVO) listProjectList.get(j);
                            if (pvo.sequencekey != null) {
                                if (! (pvo.sequencekey.equals(subPvo.sequencekey))) {
                                    // Each descendant is inserted directly after the parent and
                                    // any descendants already placed, so descendants keep their
                                    // input order, which getAllProjectList sets by sequence key.
                                    if (subPvo.sequencekey.startsWith(pvo.sequencekey)) {
                                        sortedList.add(i + insNum + 1, subPvo);
                                        insNum++;
                                    }
                                }
                            }
                        }
                    }
                }
                // Counts differ when, for example, a row's top-level ancestor is not in the list,
                // so that row is never placed. The error is logged and the original order is kept.
                if (totalnumber == sortedList.size()) {
                    return sortedList;
                } else {
                    log.error("查询出来的项目总数与排序前的项目总数不相同");
                    return listProjectList;
                }
            }
        }

        /**
         * 取得指定对象类型的可配置分类列表
         * @param dbM DBManager
         * @param objectType int
         * @return List
         */
        private List getConfigurableObjectTypeList(DBManager dbM, int objectType) {
            // Returns the distinct classid and classname pairs of the undeleted workflow classes
            // for one object type, sorted by name, as ParaInfo value and name.
            List ret = new ArrayList();
            StringBuffer buffer = new StringBuffer();
            buffer.append("select distinct a.classid, a.classname");
            buffer.append(" from workprocess a");
            buffer.append(" where a.delFlag = 0");
            buffer.append(" and a.objectid=").append(objectType);
            buffer.append(" order by a.classname");
            try {
                List vector = dbM.executeQueryVector3(buffer.toString());
                for (int i = 0; i < vector.size(); i++) {
                    Hashtable hash = (Hashtable) vector.get(i);
                    ParaInfo para = new ParaInfo();
                    para.value = hash.get("CLASSID").toString();
                    para.name = hash.get("CLASSNAME").toString();
                    ret.add(para);
                }
            } catch (Exception ex) {
            }
            // Any failure is swallowed, so an empty or partial list comes back instead of an
            // exception.
            return ret;
        }

        /**
         * 获取项目组成本表项信息
         * @param dbM DBManager
         * @param paraId String
         * @param projectId long
         * @param fiscalcount int
         * @throws Exception
         * @return List
         */
        public List getProjectCostAccount(DBManager dbM, String paraId, long projectId, int fiscalcount) throws Exception {

          // Returns the project's leaf finance accounts for paraId, ordered by sequence key,
          // keeping only account kinds whose actual-cost mode is "0". Each entry gets zeroed
          // per-period arrays for getProjectCost to fill.
          List ret = new ArrayList();
          StringBuffer buffer = new StringBuffer();
          SystemPara sp = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
          List all = sp.getAllValue();
          SystemInfo si = null;
          // Only the last SystemInfo in the list is used, so the list needs at least one entry.
          for (int p = 0; p < all.size(); p++) {
              si = (SystemInfo) all.get(p);
          }
          String actuallaborCostMode = si.actuallaborCostMode;
          String actualmaterialCostMode = si.actualmaterialCostMode;
          String actualcommonCostMode = si.actualcommonCostMode;
          String actualequipmentCostMode = si.actualequipmentCostMode;

            // Leaf accounts are those referenced by the project that are not the parent of another
            // account referenced by the same project under the same paraId.
            buffer.append(
                    "select fp.financetypeid,fp.name, SEQUENCEKEY,PARENTFINANCETYPEID,LABOR,fp.PARAID,FEERATE,FIXFEE,fp.remark")
                    .append(" from cfg_financeaccountpara fp,pj_financerefence ff "
                            + " where" )
                    .append(
                            "  fp.financetypeid=ff.financetypeid and fp.paraid='" +
                            escapeSql(paraId) + "'")
                    .append(" and ff.projectid='" + projectId +
                            "' and fp.delFlag=0 and " )
                    .append(
                            " fp.financetypeid not in (select fp1.PARENTFINANCETYPEID from cfg_financeaccountpara fp1,pj_financerefence ff1  where")
                    .append(
                            "  fp1.financetypeid=ff1.financetypeid and ff1.projectid='" +
                            projectId + "' and fp1.paraid='" + escapeSql(paraId) +
                            "' and fp1.delFlag=0 ) order by  SEQUENCEKEY");
          try {
              Vector vResult = dbM.executeQueryVector3(buffer.toString());
              Iterator it = vResult.iterator();

              while (it.hasNext()) {
                   ProjectCostVO pCostVO = new ProjectCostVO();
                   Hashtable table = (Hashtable) it.next();
                   pCostVO.financeTypeId = Long.parseLong( (String) table.get("FINANCETYPEID"));
                   pCostVO.financeTypeName = (String) table.get("NAME");
                   pCostVO.parentFinanceTypeId = Long.parseLong( (String) table.get("PARENTFINANCETYPEID"));
                   pCostVO.sequenceKey = (String) table.get("SEQUENCEKEY");
                   // The arrays have fiscalcount + 1 slots so that a fiscal number can index them
                   // directly: with 12 periods, indices 1 to 12 are valid and index 0 is spare.
                   pCostVO.financeNumberValue = new double[fiscalcount + 1];
                   pCostVO.financeUtilvalue = new double[fiscalcount + 1];
                   pCostVO.remark = (String) table.get("REMARK");
                   // A blank fee rate becomes 0.0.
                   if ( ( (String) table.get("FEERATE")).equals("")) {
                        pCostVO.feeRate = 0.0;
                   }
                    else {
                         pCostVO.feeRate = Double.parseDouble( (String) table.get(
                              "FEERATE"));
                    }
                   // A blank fixed-fee flag defaults to 1.
                   if ( ( (String) table.get("FIXFEE")).equals("")) {
                        pCostVO.fixFee = 1;
                   } else {
                        pCostVO.fixFee = Integer.parseInt( (String) table.get("FIXFEE"));
                   }

                   // LABOR 1, 2, 4 and 8 are checked against the labor, material, common and
                   // equipment modes respectively. Any other LABOR value is never included.
                   if ( (table.get("LABOR")).equals("1") &&
                        actuallaborCostMode.equals("0")) {
                        ret.add(pCostVO);
                   }
                   if ( (table.get("LABOR")).equals("2") &&
                        actualmaterialCostMode.equals("0")) {
                        ret.add(pCostVO);
                   }

                   if ( (table.get("LABOR")).equals("4") &&
                        actualcommonCostMode.equals("0")) {
                        ret.add(pCostVO);
                   }

                   if ( (table.get("LABOR")).equals("8") &&
                        actualequipmentCostMode.equals("0")) {
                        ret.add(pCostVO);
                   }
               }
          } catch (SQLException ex) {
              // Errors are logged under the label getProjectLevel() with the statement and
              // rethrown as a plain Exception holding the message.
              log.error("getProjectLevel() [message]:" + ex.getMessage() +
                        " [String]:" + ex.
                        toString() + " [sql]:" + buffer);
              throw new Exception(ex.getMessage());
          } catch (Exception e) {
              log.error("getProjectLevel() [message]:" + e.getMessage() +
                        " [String]:" + e.
                        toString() + " [sql]:" + buffer);
              throw new Exception(e.getMessage());
          }
        return ret;
        }

        /**
         * 获取项目成本信息
         * @param dbM DBManager
         * @param paraId String
         * @param fiscalYear int年属性
         * @param projectId long
         * @param fiscalcount int
         * @throws Exception
         * @return List
         */
        public List getProjectCost(DBManager dbM, String paraId, int
                                   fiscalYear, long projectId, int fiscalcount) throws
                Exception {
            // Returns the leaf accounts from getProjectCostAccount with one fiscal year's budget
            // values written into their per-period arrays, indexed by fiscal number.
            StringBuffer sb = new StringBuffer();
            String temp = "";
            String temp1 = "";
            String temp2 = "";
                 String str1 = "actualbudget";
                  String str2 = "actualfeerate";
                  String str3 = "actualbudgetunit";

            sb.append(
                            "select benefitid,fb.financetypeid,fp.name,fp.parentfinancetypeid ,fiscalyear,fp.REMARK,")
                    .append(
                    "fiscalnumber,projectid,fb."+str1+",fb."+str2+",fb."+str3+",fp.fiscal,fp.payback from pj_financebudget fb,cfg_financeaccountpara fp where fb.financetypeid=fp.financetypeid and fp.delflag=0 ")
                    .append(" and fiscalyear='" + fiscalYear + "' and projectid='" +
                            projectId + "' and fp.paraid='" + escapeSql(paraId) + "'");

            List ret = new ArrayList(); //Items

              // The returned objects are the account VOs. Budget rows only write values into them,
              // and rows for accounts not in this list are ignored.
              ret = getProjectCostAccount(dbM, paraId, projectId, fiscalcount);
              List vector = null;
            try {
                vector = dbM.executeQueryVector3(sb.toString());
                Iterator it = vector.iterator();
                while (it.hasNext()) {
                    ProjectCostVO pCostVO = new ProjectCostVO();
                    Hashtable table = (Hashtable) it.next();

                    {
                         pCostVO.benefitId = Long.parseLong( (String) table.
                                 get("BENEFITID"));
                         pCostVO.financeTypeId = Long.parseLong( (String) table.
                                 get("FINANCETYPEID"));
                         pCostVO.financeTypeCode = (String) table.get("ACCOUNTCODE");
                         pCostVO.parentFinanceTypeId = Long.parseLong( (String) table.
                                 get("PARENTFINANCETYPEID"));
                         pCostVO.financeTypeName = (String) table.get("NAME");
                           pCostVO.remark = (String) table.get("REMARK");
                         if ( ( (String) table.get("FISCALYEAR")).equals("")) {
                              int sdfg = 0;
                         }
                         else {
                              pCostVO.fiscalyear = Integer.parseInt( (String) table.
                                      get("FISCALYEAR"));
                         }
                         // A blank fiscal number becomes 0, so its value goes into index 0.
                         if ( ( (String) table.get("FISCALNUMBER")).equals("")) {
                              pCostVO.fiscalnumber = 0;
                         } else {
                              pCostVO.fiscalnumber = Integer.parseInt( (String) table.
                                      get("FISCALNUMBER"));
                         }
                          if ( ( (String) table.get("FISCAL")).equals("")) {
                                  pCostVO.fiscal = 0;
                               } else {
                                    pCostVO.fiscal = Integer.parseInt( (String)table.get("FISCAL"));
                               }
                               if ( ( (String) table.get("PAYBACK")).equals("")) {
                                    pCostVO.payback = 0;
                               } else {
                                    pCostVO.payback = Integer.parseInt( (String)table.get("PAYBACK"));
                               }
                         if ( ( (String) table.get(str2.toUpperCase())).equals("")) {
                              pCostVO.feeRate = 0.0;
                         }
                         else {
                              pCostVO.feeRate = Double.parseDouble( (String) table.
                                      get(str2.toUpperCase()));

                         }
                         pCostVO.projectId = projectId;
                    }
                    // The first account with the same finance type receives the row's values.
                    for (int j = 0; j < ret.size(); j++) {
                         ProjectCostVO vo = (ProjectCostVO) ret.get(j);
                         if (vo.financeTypeId == pCostVO.financeTypeId) {
                              String fvalue = (String) table.get(str1.toUpperCase());
                              if (fvalue.equals("")) {
                                   fvalue = "0";
                              }
                              // Example: fiscal number 3 with actualbudget "250" sets
                              // financeNumberValue[3] to 250.0, and a blank value writes 0. A
                              // fiscal number above fiscalcount throws
                              // ArrayIndexOutOfBoundsException, which is printed and rethrown
                              // below.
                              vo.financeNumberValue[pCostVO.fiscalnumber] =
                                      Double.parseDouble(
                                              fvalue);
                              String fvalue1 = (String) table.get(str3.toUpperCase());
                              if (fvalue1.equals("")) {
                                   fvalue1 = "0";
                              }
                              vo.financeUtilvalue[pCostVO.fiscalnumber] =
                                      Double.parseDouble(
                                              fvalue1);
                              // A non-zero fee rate on the row replaces the configured one. The
                              // remark is always replaced, even by a blank one.
                              if (pCostVO.feeRate != 0) {
                                   vo.feeRate = pCostVO.feeRate;
                              }
                              vo.remark = pCostVO.remark;
                              break;
                         }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
            return ret;
        }

        /**
         * 获取系统当前时间的年度id，在查询汇总页面使用
         * @param dbM DBManager
         * @throws Exception
         * @return String
         */
            public String getTodaySysFiscalyear(DBManager dbM) throws Exception {
                // Returns the fiscal year whose configured date range contains today.
                String result = "0";
                Calendar now = Calendar.getInstance();
                Date d = now.getTime();
                StringBuffer buf = new StringBuffer();
                // to_char and to_date with 'yyyy-MM-dd' drop the time of day, so a period starting
                // or ending today still matches.
                buf.append(
                        "select FISCALYEAR from CFG_FISCALYEARPARA where delflag=0 and STARTDATE<=to_date(to_char(").append(
                        DateUtil.convertDate(d)).append(
                        ",'yyyy-MM-dd'),'yyyy-MM-dd')").append(
                        " and ENDDATE>=to_date(to_char(").append(DateUtil.convertDate(d)).
                        append(",'yyyy-MM-dd'),'yyyy-MM-dd')");
                try {
                    result = dbM.executeQueryString(buf.toString());
                } catch (Exception ex) {
                    throw ex;
                }
                return result;
            }

            /**
             * 获取系统当前时间的期号id，在查询汇总页面使用
             * @param dbM DBManager
             * @throws Exception
             * @return String
             */
                public String getTodaySysFiscalnumber(DBManager dbM) throws Exception {
                    // Returns the fiscal period number whose date range contains today, using the
                    // same day-level comparison.
                    String result = "0";
                    Calendar now = Calendar.getInstance();
                    Date d = now.getTime();
                    StringBuffer buf = new StringBuffer();
                    buf.append(
                            "select fiscalnumber from CFG_FISCALYEARPARA where delflag=0 and STARTDATE<=to_date(to_char(").append(
                            DateUtil.convertDate(d)).append(
                            ",'yyyy-MM-dd'),'yyyy-MM-dd')").append(
                            " and ENDDATE>=to_date(to_char(").append(DateUtil.convertDate(d)).
                            append(",'yyyy-MM-dd'),'yyyy-MM-dd')");
                    try {
                        result = dbM.executeQueryString(buf.toString());
                    } catch (Exception ex) {
                        throw ex;
                    }
                    return result;
                }

                /**
                 * 将预算信息填入数据库
                 * @param dbM DBManager
                 * @param cosInfo ArrayList
                 * @param paraID String
                 * @param projectid String
                 * @param fiscalyear String
                 * @param fiscalnumber String
                 * @param modifyPerson int
                 * @throws Exception
                 */
                public void addFinanInfo(DBManager dbM, ArrayList cosInfo,
                                         String paraID, String projectid,
                                         String fiscalyear, String fiscalnumber,
                                         int modifyPerson) throws Exception {
                    // Writes each cost entry's posted value into the project's budget row for the
                    // given year, period and paraID. An existing row is updated, or a new one is
                    // inserted, and all statements run together in one executeBatch at the end.
                    String sql = "";
                    StringBuffer buf = new StringBuffer();
                    DateUtil du = new DateUtil();
                    ArrayList sqls = new ArrayList();
                    Calendar now = Calendar.getInstance();
                    Date d = now.getTime();
                    try {
                       // Finance type configuration is read for paraid 0, whatever paraID is
                       // passed.
                       Vector result = dbM.executeQueryVector3("select FINANCETYPEID,FIXFEE,FEERATE,ISMODIFY from cfg_financeaccountpara where PARAID=0 and delflag=0");

                        // Existing rows are read with nvl, so their unit and fee rate are never
                        // blank.
                        Vector fefee = dbM.executeQueryVector3(
                                "select BENEFITID,nvl(ACTUALBUDGETUNIT,0) ACTUALBUDGETUNIT,nvl(ACTUALFEERATE,0) ACTUALFEERATE,FINANCETYPEID,ACTUALBUDGET from pj_financebudget where projectid ='"+escapeSql(projectid)+"' and FISCALYEAR='"+escapeSql(fiscalyear)+"' and FISCALNUMBER='"+escapeSql(fiscalnumber)+"' and paraid='"+escapeSql(paraID)+"'");
                        for (int i = 0; i < cosInfo.size(); i++) {
                            ProjectCostVO pCostVO = (ProjectCostVO) cosInfo.get(i);
                            int fixfee =0;
                            double feeRate=0;
                            int ismodify = 0;
                            boolean isContain = false;
                            double actualFeeRate = 0;
                            long benefitid=0;
                                // Configuration is matched by finance type as a decimal string.
                                // Without a match, fixfee and the configured rate stay 0.
                                for (int j = 0; j < result.size(); j++) {
                                    Hashtable temp = (Hashtable) result.get(j);
                                             if((temp.get("FINANCETYPEID")).equals(pCostVO.financeTypeId+"")){

                                                   fixfee =Integer.parseInt((String) temp.get("FIXFEE"));
                                                   ismodify = Integer.parseInt((String)temp.get("ISMODIFY"));
                                                   feeRate = Double.parseDouble((String)temp.get("FEERATE"));
                                                   break;
                                              }

                                }
                                        // A budget row already stored for this type decides
                                        // between update and insert, and gives its stored fee rate
                                        // and id.
                                        for (int n = 0; n < fefee.size(); n++) {
                                             Hashtable temp1 = (Hashtable) fefee.get(n);
                                             if((temp1.get("FINANCETYPEID")).equals(pCostVO.financeTypeId+"")){

                                                  isContain = true;
                                                  actualFeeRate = Double.parseDouble((String)temp1.get("ACTUALFEERATE"));
                                                  benefitid = Integer.parseInt((String)temp1.get("BENEFITID"));
                                                  break;
                                             }

                                 }
                                 // Only updates use the year and period arguments in their where
                                 // clause. Inserts below take the year and period from the cost
                                 // entry.
                                 if(isContain){
                                         //更新
                                     buf = new StringBuffer();
                                         if(fixfee==1){
                                              // The divisor is the stored rate, then the
                                              // configured rate, then 1. For example, a value of
                                              // 300 with stored rate 0 and configured rate 1.5
                                              // gives a unit of 200.
                                              double feerate =actualFeeRate;
                                              if(feerate==0) feerate = feeRate;

                                                      if(feerate == 0)feerate=1;
                                              //feerate保证不为0
                                            buf.append("update pj_financebudget set ACTUALBUDGET=" +
                                            pCostVO.postTotalFinValue + ",ACTUALBUDGETUNIT=" +(pCostVO.postTotalFinValue)/feerate +" where")
                                            .append(" fiscalyear='")
                                            .append(escapeSql(fiscalyear)).append("'")
                                            .append(" and fiscalnumber='" + escapeSql(fiscalnumber) + "'")
                                            .append(" and benefitid=").append(benefitid);
                                         }else{

                                              buf.append("update pj_financebudget set ACTUALBUDGET=" +
                                                    pCostVO.postTotalFinValue + " where")
                                                   .append(" fiscalyear='")
                                                   .append(escapeSql(fiscalyear)).append("'")
                                                   .append(" and fiscalnumber='" + escapeSql(fiscalnumber) + "'")
                                                   .append(" and benefitid=").append(benefitid);
                                         }
                                         sqls.add(buf.toString());
                                 }else{
                                      //插入
                                      buf = new StringBuffer();
                                      // Each insert asks for its own new id.
                                      UIDGenerator uIDGenerator = new UIDGenerator();
                                      long projproID = uIDGenerator.getNewID(dbM,
                                              "benefitid");
                                 // A fixed-fee insert records the configured rate and a unit equal
                                 // to value divided by that rate, so 300 at 1.5 gives 200. A zero
                                 // rate gives a unit of 0.
                                 if (fixfee == 1) {
                                         double budgetUnit = 0;
                                         if (feeRate != 0)
                                               budgetUnit = pCostVO.postTotalFinValue / feeRate;

                                         buf.append(
                                                   "insert into pj_financebudget(benefitid,financetypeid,").
                                                   append("projectid,fiscalyear,fiscalnumber,").
                                                   append("actualbudget,").
                                                   append("actualfeerate,").
                                                   append("actualbudgetunit,").
                                                   append("paraid,modifydate,modifyperson,").
                                                   append("delflag,draftflag").append(") values(").
                                                   append("'" + projproID + "',").append("'" +
                                                     pCostVO.financeTypeId + "',").
                                                   append("'" + escapeSql(projectid) + "',").append("'" +
                                                     pCostVO.fiscalyear + "',").
                                                   append("'" + pCostVO.fiscalnumber + "',").
                                                   append("'" + pCostVO.postTotalFinValue +
                                                     "',").
                                                   append("'" + (feeRate) + "',").append("'" +
                                                     budgetUnit + "',").
                                                   append("'" + escapeSql(paraID) + "'" + "," + "" +
                                                   DateUtil.convertDate(d) + "" + ",").
                                                   append("'" + modifyPerson + "',").
                                                   append("'" + 0 + "',").append("'" + 0 +
                                                     "'").append(")");
                                 }else{
                                    // A non-fixed insert records the entry's own fee rate and a
                                    // unit of 0.
                                    buf.append(
                                         "insert into pj_financebudget(benefitid,financetypeid,").
                                         append("projectid,fiscalyear,fiscalnumber,").
                                         append("actualbudget,").
                                         append("actualfeerate,").
                                         append("actualbudgetunit,").
                                         append("paraid,modifydate,modifyperson,").
                                         append("delflag,draftflag").append(") values(").
                                         append("'" + projproID + "',").append("'" +
                                           pCostVO.financeTypeId + "',").
                                         append("'" + escapeSql(projectid) + "',").append("'" +
                                           pCostVO.fiscalyear + "',").
                                         append("'" + pCostVO.fiscalnumber + "',").
                                         append("'" + pCostVO.postTotalFinValue + "',").
                                         append("'" + pCostVO.feeRate + "',").append("'" +
                                           "0" + "',").
                                         append("'" + escapeSql(paraID) + "'" + "," + "" +
                                            DateUtil.convertDate(d) + "" + ",").
                                         append("'" + modifyPerson + "',").
                                         append("'" + 0 + "',").append("'" + 0 +
                                           "'").append(")");
                                }
                              // Statements are only collected here. Nothing is written until the
                              // whole list has been built.
                              sqls.add(buf.toString());
                           }
                       }
                        // A failure while building statements means executeBatch is never reached,
                        // so none of them run.
                        dbM.executeBatch(sqls);

                    } catch (SQLException ex) {
                        // The statement most recently built is logged with the error, then the
                        // error is rethrown as a plain Exception holding the message.
                        log.error("addFinanInfo() [message]:" + ex.getMessage() +
                                  " [String]:" + ex.
                                  toString() + " [sql]:" + buf);
                        throw new Exception(ex.getMessage());
                    } catch (Exception e) {
                        log.error("addFinanInfo() [message]:" + e.getMessage() +
                                  " [String]:" + e.
                                  toString() + " [sql]:" + buf);
                        throw new Exception(e.getMessage());
                    }
                }
}
