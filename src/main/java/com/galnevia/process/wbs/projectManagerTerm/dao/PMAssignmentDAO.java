/*
 * Reads and writes project-manager tenure rows in pj_pmassignment, building each statement as a
 * SQL string and running it through a DBManager the caller passes in. The search methods join in
 * project name and code and the manager's user name, and insert, update and delete work on single
 * rows or id lists. insertPMAssignmentList resolves project codes and user names to ids, rejects
 * tenures that overlap on the same project, and writes the whole batch in one transaction. For the
 * monthly report, getCreatExcelList takes each distinct manager and each fiscal period from
 * getPMTimeList, then counts tenures that getPMAssignmentVOList has rounded to month starts.
 * editPMAssignmentTemp rebuilds a per-project fiscal-quarter table, and the only instance state is
 * pageTotal, which the paged search writes.
 */
package com.galnevia.process.wbs.projectManagerTerm.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.projectManagerTerm.vo.PMAssignmentTemp;
import com.galnevia.process.wbs.projectManagerTerm.vo.PMAssignmentVO;
import com.galnevia.process.wbs.projectManagerTerm.vo.PMDataVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * <p>Title: PMAssignmentDAO</p>
 * <p>Description: 项目经理任期DAO</p>
 */

public class PMAssignmentDAO {

    /**
     * Shared by all instances; every catch block logs through it before rethrowing or returning
     * false.
     */
    private static ILogger log = LoggerManager.getInstance().create(PMAssignmentDAO.class.getName());
    //总页数
    private int pageTotal;

    /**取得总页数*/
    public int getPageTotal() {
        // Holds the value from the most recent paged searchPMAssignmentList call on this instance,
        // and 0 before any such call.
        return pageTotal;
    }
    /**
     * Doubles each single quote so the value can sit inside a single-quoted SQL literal, so O'Neil
     * becomes O''Neil. A null input returns null, and callers that then call equals on the result
     * will throw.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Ceiling division of row count by page size. For example, 23 rows at 10 per page gives 23/10
     * = 2 with remainder 3, so 3 pages, and 20 rows gives exactly 2. A count of 0 gives 0 pages,
     * and a pageSize of 0 throws ArithmeticException.
     */
    private void setPageTotal(int count,int pageSize) {

        if (count % pageSize == 0)
            this.pageTotal = count / pageSize;
        else
            this.pageTotal = (count / pageSize) + 1;
    }

    /**
     * 项目经理任期(经理)list获取(分页)
     * @param dbManager 数据库连接
     * @param whereSQL 条件SQL
     * @param pageCurrent 当前页
     * @param pageSize 页大小
     * @return 项目经理任期(经理)list
     * @throws Exception
     */

    public List searchPMAssignmentList(DBManager dbManager,String whereSQL,
                                       int pageCurrent, int pageSize)throws Exception {

        List pmAssignmentList = new ArrayList();
        StringBuffer selectSQL = new StringBuffer();
        try {
            // whereSQL is appended verbatim after the table name, both here and in the row query.
            // It must therefore be empty or a complete "where ..." clause with no ordering,
            // because " order by" is appended after it.
            selectSQL.append("select count(pmassignmentid) as rowTotal from pj_pmassignment ");
            selectSQL.append(whereSQL);
            String rowTotalStr = dbManager.executeQueryInt(selectSQL.toString()) + "";
            // Page count must be known before fetching so the requested page can be clamped below.
            // It also leaves pageTotal set for getPageTotal even if the row query later fails.
            setPageTotal(Integer.parseInt(rowTotalStr),pageSize);
            //页码不合法检查
            if(pageCurrent > pageTotal){
                // Only the upper bound is clamped, so a page past the end shows the last page.
                // With no matching rows pageTotal is 0 and pageCurrent becomes 0, while a value
                // below 1 passes through unchanged.
                pageCurrent  = pageTotal;
            }
            selectSQL = new StringBuffer();
            selectSQL.append("select pmassignmentid,pmname,projectid,startdate,enddate," +
                        "(select projectname from pj_baseinfo where projectid=pj_pmassignment.projectid) as pjname, " )
                       .append("(select username from org_userinfo where userid=pj_pmassignment.pmname) as pmRealName ,")
                       .append(" (select projectcode from pj_baseinfo where projectid=pj_pmassignment.projectid) as projectcode ")
                       .append(" from pj_pmassignment ");
            selectSQL.append(whereSQL);
            selectSQL.append(" order by pmassignmentid desc");
            // Same select as the unpaged overload, but the page number and size go to
            // executeQueryVector4, so the window is applied after "order by pmassignmentid desc"
            // puts the newest ids first.
            Vector resultVector = dbManager.executeQueryVector4(selectSQL.toString(),pageCurrent,pageSize);
            Iterator iter = resultVector.iterator();
            while (iter.hasNext()) {
                PMAssignmentVO pmAssignmentVO = new PMAssignmentVO();
                Hashtable pmAssignmentTemp = (Hashtable) iter.next();
                // Each row is a Hashtable read by upper-case column name. Hashtable holds no null
                // values, so a column that is absent, such as a project or user the subqueries did
                // not find, makes get return null and toString throw. The catch below then
                // rethrows that failure.
                pmAssignmentVO.setPmassignmentid(Integer.parseInt(pmAssignmentTemp.get("pmassignmentid".toUpperCase()).toString()));
                pmAssignmentVO.setPmID(pmAssignmentTemp.get("pmname".toUpperCase()).toString());
                pmAssignmentVO.setPmname(pmAssignmentTemp.get("pmRealName".toUpperCase()).toString());
                pmAssignmentVO.setProjectid(Integer.parseInt(pmAssignmentTemp.get("projectid".toUpperCase()).toString()));
                pmAssignmentVO.setProjectname(pmAssignmentTemp.get("pjname".toUpperCase()).toString());
                pmAssignmentVO.setProjectCode(pmAssignmentTemp.get("projectcode".toUpperCase()).toString());
                pmAssignmentVO.setStartdate(pmAssignmentTemp.get("startdate".toUpperCase()).toString());
                pmAssignmentVO.setEnddate(pmAssignmentTemp.get("enddate".toUpperCase()).toString());
                pmAssignmentList.add(pmAssignmentVO);
            }

        } catch (SQLException e) {
            // Both catch blocks log the message and the SQL built so far, then rethrow a plain
            // Exception carrying only the message. The original exception type and stack trace do
            // not reach the caller.
            log.error("searchPMAssignmentList() [message]:" + e.getMessage() +
                      " [String]:" + e.toString() + " [sql]:" + selectSQL);
            throw new Exception(e.getMessage());
        } catch (Exception ex) {
            log.error("searchPMAssignmentList() [message]:" + ex.getMessage() +
                      " [String]:" + ex.toString() + " [sql]:" + selectSQL);
            throw new Exception(ex.getMessage());
        }
        return pmAssignmentList;
    }
    /**
     * 项目经理任期(经理)list获取
     * @param dbManager 数据库连接
     * @param whereSQL 条件SQL
     * @return 项目经理任期(经理)list
     * @throws Exception
     */

    public List searchPMAssignmentList(DBManager dbManager,String whereSQL)throws Exception {

        List pmAssignmentList = new ArrayList();
        StringBuffer selectSQL = new StringBuffer();

        try {
            // Unpaged variant: the same joined columns and newest-first order, with no count
            // query, and pageTotal is left untouched. whereSQL follows the same rule as in the
            // paged version.
            selectSQL.append("select pmassignmentid,pmname,projectid,startdate,enddate," +
                        "(select projectname from pj_baseinfo where projectid=pj_pmassignment.projectid) as pjname, " )
                       .append("(select username from org_userinfo where userid=pj_pmassignment.pmname) as pmRealName ,")
                       .append(" (select projectcode from pj_baseinfo where projectid=pj_pmassignment.projectid) as projectcode ")
                       .append(" from pj_pmassignment ");
            selectSQL.append(whereSQL);
            selectSQL.append(" order by pmassignmentid desc");
            Vector resultVector = dbManager.executeQueryVector3(selectSQL.toString());
            Iterator iter = resultVector.iterator();
            while (iter.hasNext()) {
                PMAssignmentVO pmAssignmentVO = new PMAssignmentVO();
                Hashtable pmAssignmentTemp = (Hashtable) iter.next();
                pmAssignmentVO.setPmassignmentid(Integer.parseInt(pmAssignmentTemp.get("pmassignmentid".toUpperCase()).toString()));
                pmAssignmentVO.setPmID(pmAssignmentTemp.get("pmname".toUpperCase()).toString());
                pmAssignmentVO.setPmname(pmAssignmentTemp.get("pmRealName".toUpperCase()).toString());
                pmAssignmentVO.setProjectid(Integer.parseInt(pmAssignmentTemp.get("projectid".toUpperCase()).toString()));
                pmAssignmentVO.setProjectname(pmAssignmentTemp.get("pjname".toUpperCase()).toString());
                pmAssignmentVO.setProjectCode(pmAssignmentTemp.get("projectcode".toUpperCase()).toString());
                pmAssignmentVO.setStartdate(pmAssignmentTemp.get("startdate".toUpperCase()).toString());
                pmAssignmentVO.setEnddate(pmAssignmentTemp.get("enddate".toUpperCase()).toString());
                pmAssignmentList.add(pmAssignmentVO);
            }
        } catch (SQLException e) {
            log.error("searchPMAssignmentList() [message]:" + e.getMessage() +
                      " [String]:" + e.toString() + " [sql]:" + selectSQL);
            throw new Exception(e.getMessage());
        } catch (Exception ex) {
            log.error("searchPMAssignmentList() [message]:" + ex.getMessage() +
                      " [String]:" + ex.toString() + " [sql]:" + selectSQL);
            throw new Exception(ex.getMessage());
        }
        return pmAssignmentList;
    }
    /**
     * Loads one tenure by id with the same joined columns as the searches. It returns a new,
     * unfilled PMAssignmentVO both when the id is 0 and when no row matches, so callers must check
     * the fields to tell a miss from a hit.
     */
    public PMAssignmentVO searchPMAssignmentOne(DBManager dbManager, int pmassignmentid)throws Exception{
        PMAssignmentVO pmAssignmentVO = new PMAssignmentVO();
        StringBuffer searchSql = new StringBuffer();
        searchSql.append("select pmassignmentid,pmname,projectid,startdate,enddate," +
                        "(select projectname from pj_baseinfo where projectid=pj_pmassignment.projectid) as pjname, " )
                       .append("(select username from org_userinfo where userid=pj_pmassignment.pmname) as pmRealName ,")
                       .append(" (select projectcode from pj_baseinfo where projectid=pj_pmassignment.projectid) as projectcode ")
                       .append(" from pj_pmassignment ");
        searchSql.append(" where pmassignmentid = " + pmassignmentid);
        try{
            // An id of 0 skips the query entirely and returns the empty VO. Only the first row is
            // read, which is enough because the id is the row key used everywhere else in this
            // class.
            if(pmassignmentid != 0){
                Vector resultVector = dbManager.executeQueryVector3(searchSql.toString());
                Iterator iter = resultVector.iterator();
                if (iter.hasNext()){
                    Hashtable pmAssignmentTemp = (Hashtable) iter.next();
                    pmAssignmentVO.setPmassignmentid(Integer.parseInt(pmAssignmentTemp.get("pmassignmentid".toUpperCase()).toString()));
                    pmAssignmentVO.setPmID(pmAssignmentTemp.get("pmname".toUpperCase()).toString());
                    pmAssignmentVO.setPmname(pmAssignmentTemp.get("pmRealName".toUpperCase()).toString());
                    pmAssignmentVO.setProjectid(Integer.parseInt(pmAssignmentTemp.get("projectid".toUpperCase()).toString()));
                    pmAssignmentVO.setProjectname(pmAssignmentTemp.get("pjname".toUpperCase()).toString());
                    pmAssignmentVO.setProjectCode(pmAssignmentTemp.get("projectcode".toUpperCase()).toString());
                    pmAssignmentVO.setStartdate(pmAssignmentTemp.get("startdate".toUpperCase()).toString());
                    pmAssignmentVO.setEnddate(pmAssignmentTemp.get("enddate".toUpperCase()).toString());
                }
            }
        } catch (SQLException e) {
            log.error("searchPMAssignmentOne() [message]:" + e.getMessage() +
                      " [String]:" + e.toString() + " [sql]:" + searchSql);
            throw new Exception(e.getMessage());
        } catch (Exception ex) {
            log.error("searchPMAssignmentOne() [message]:" + ex.getMessage() +
                      " [String]:" + ex.toString() + " [sql]:" + searchSql);
            throw new Exception(ex.getMessage());
        }
        return pmAssignmentVO;
    }

    /**
     * 项目经理任期(经理)插入
     * @param dbManager 数据库连接
     * @param pmAssignmentVO 项目经理任期(经理)实体
     * @return true or false
     * @throws Exception
     */
    public boolean insertPMAssignment(DBManager dbManager,PMAssignmentVO pmAssignmentVO) throws Exception {
        StringBuffer insertSQL = new StringBuffer();
        try {
            UIDGenerator uid = new UIDGenerator();
            // The new key comes from UIDGenerator's "pmassignmentid" sequence, not from the VO, so
            // any pmassignmentid already set on the VO is ignored.
            long pmassignmentid = uid.getNewID(dbManager,"pmassignmentid");
            // pmID is quoted as text, while the two dates go through DateUtil.convertDate and are
            // appended unquoted. convertDate must therefore return a complete SQL date expression
            // for the "yyyy-MM-dd" style strings the VO carries.
            insertSQL.append("insert into pj_pmassignment(pmassignmentid,projectid,pmname,startdate,enddate) values(")
                     .append(pmassignmentid).append(",")
                     .append(pmAssignmentVO.getProjectid()).append(",")
                     .append("'").append(escapeSql(pmAssignmentVO.getPmID())).append("',")
                     .append(DateUtil.convertDate(escapeSql(pmAssignmentVO.getStartdate()))).append(",")
                     .append(DateUtil.convertDate(escapeSql(pmAssignmentVO.getEnddate()))).append(")");
            dbManager.insert(insertSQL.toString());
        } catch (SQLException ex) {
            log.error("insertPMAssignment() [message]:" + ex.getMessage() +
                      " [String]:" + ex.toString() +
                      " [sql]:" + insertSQL);
            throw new Exception(ex.getMessage());
        }  catch (Exception ex) {
            log.error("insertPMAssignment() [message]:" + ex.getMessage() +
                      " [String]:" + ex.toString() +
                      " [sql]:" + insertSQL);
            throw new Exception(ex.getMessage());
        }
        // Either returns true or throws; false is never returned.
        return true;
    }

    /**
     * 项目经理任期(经理)更新
     * @param dbManager 数据库连接
     * @param pmAssignmentVO 项目经理任期(经理)实体
     * @return true or false
     * @throws Exception
     */
    public boolean updatePMAssignment(DBManager dbManager,PMAssignmentVO pmAssignmentVO)throws Exception {

        StringBuffer updateSQL = new StringBuffer();
        // Every column except the key is rewritten from the VO, so a caller must send the full
        // record, not just the changed fields. Rows affected are not checked, so an id that
        // matches nothing still returns true.
        updateSQL.append("update pj_pmassignment set projectid=").append(pmAssignmentVO.getProjectid());
        updateSQL.append(",pmname=").append("'").append(escapeSql(pmAssignmentVO.getPmID())).append("'");
        updateSQL.append(",startdate=").append(DateUtil.convertDate(escapeSql(pmAssignmentVO.getStartdate())));
        updateSQL.append(",enddate=").append(DateUtil.convertDate(escapeSql(pmAssignmentVO.getEnddate())));
        updateSQL.append(" where pmassignmentid=").append(pmAssignmentVO.getPmassignmentid());
        try {
            dbManager.update(updateSQL.toString());
        } catch (SQLException e) {
            log.error("updatePMAssignment() [message]:" + e.getMessage() +
                      " [String]:" + e.toString() + " [sql]:" + updateSQL);
            throw new Exception(e.getMessage());
        } catch (Exception ex) {
            log.error("updatePMAssignment() [message]:" + ex.getMessage() +
                      " [String]:" + ex.toString() + " [sql]:" + updateSQL);
            throw new Exception(ex.getMessage());
        }
        return true;
    }
    /**
     * Removes every tenure whose id appears in the array, as one "in (...)" statement.
     */
    public boolean deletePMAssignment(DBManager dbManager,String[] pmAssignmentIDArray)throws Exception {
        //delete sql
        StringBuffer deleteSQL = new StringBuffer();
        // The id list is built before the try, so a non-numeric or null element throws from
        // getDeleteBatchSql without being logged here.
        deleteSQL.append("delete from pj_pmassignment where pmassignmentid in ").append(getDeleteBatchSql(pmAssignmentIDArray));
        //执行删除SQL
        try {
            dbManager.delete(deleteSQL.toString());
        } catch (SQLException e) {
            log.error("deletePMAssignment() [message]:" + e.getMessage() +
                      " [String]:" + e.toString() +
                      " [sql]:" + deleteSQL);
            throw new Exception(e.getMessage());
        } catch (Exception ex) {
            log.error("deletePMAssignment() [message]:" + ex.getMessage() +
                      " [String]:" + ex.toString() +
                      " [sql]:" + deleteSQL);
            throw new Exception(ex.getMessage());
        }
        return true;
    }


    /**
     * 批量项目经理任期(经理）删除语句生成方法
     * @param pmAssignmentIDArray 项目经理任期(经理)ID配列
     * @return deleteSQL
     */
    public static String getDeleteBatchSql(String[] pmAssignmentIDArray) {
        // Builds a parenthesised, comma-separated id list. For example, {" 5", "7 "} trims and
        // parses to "(5,7)". Each element goes through Long.parseLong, so only digits reach the
        // SQL, and any other text throws NumberFormatException. An empty array yields "()".
        String deleteSQL ="(";
        for(int i=0;i<pmAssignmentIDArray.length;i++){
            long pmAssignmentID = Long.parseLong(pmAssignmentIDArray[i].trim());
            if(i==0){
                deleteSQL += pmAssignmentID;
            }else{
                deleteSQL += "," + pmAssignmentID;
            }
        }
        deleteSQL += ")";
        return deleteSQL;
    }

    /**
     * 根据rolename从ORG_ROLE表获取roleID
     * @param dbManager 数据库连接
     * @param roleName 该属性为经理角色的rolename
     * @return roleID
     * @throws Exception
     */

    public int getRole(DBManager dbManager, String roleName)throws Exception{
        int roleID = 0;
        StringBuffer selectSQL = new StringBuffer();
        try{
            // Matches the role by exact name, limited to ROLETYPEID=4 and DELFLAG=0 rows.
            selectSQL.append("SELECT roleid FROM ORG_ROLE where rolename='").append(escapeSql(roleName)).append("' and ROLETYPEID=4 and DELFLAG=0");
            Vector resultVector = dbManager.executeQueryVector3(selectSQL.toString());
            Iterator iter = resultVector.iterator();
            // Only the first matching row is used. When nothing matches, the method returns the
            // initial 0, so 0 means "not found" to callers.
            if (iter.hasNext()) {
                Hashtable roleTemp = (Hashtable) iter.next();
                roleID = Integer.parseInt(roleTemp.get("roleid".toUpperCase()).toString());
            }
        }catch (SQLException e) {
            log.error("getRole() [message]:" + e.getMessage() +
                      " [String]:" + e.toString() + " [sql]:" + selectSQL);
            throw new Exception(e.getMessage());
        } catch (Exception ex) {
            log.error("getRole() [message]:" + ex.getMessage() +
                      " [String]:" + ex.toString() + " [sql]:" + selectSQL);
            throw new Exception(ex.getMessage());
        }
        return roleID;
    }
    /**
     * 项目经理任期重复检查
     * @param dbManager 数据库连接
     * @param pmAssignmentVO 需要检查的项目经理任期实体
     * @return 项目经理任期重复与否
     * @throws Exception
     */

    public boolean checkPMAssignment(DBManager dbManager, PMAssignmentVO pmAssignmentVO) throws Exception {
        boolean isRepeat = false;
        StringBuffer whereSQL = new StringBuffer();
        try {
            whereSQL.append("select pmassignmentid from pj_pmassignment where ");
            whereSQL.append("projectid=" ).append(pmAssignmentVO.getProjectid());
            // Excludes the record being checked, so an update does not clash with its own stored
            // row. The filter is on projectid alone, so tenures of any manager on the same project
            // count as clashes.
            whereSQL.append(" and pmassignmentid!=").append(pmAssignmentVO.getPmassignmentid());
            String startDate = escapeSql(pmAssignmentVO.getStartdate());
            String endDate = escapeSql(pmAssignmentVO.getEnddate());
            // Three overlap cases against the candidate range [start, end], with both ends
            // inclusive: a stored start inside it, a stored end inside it, or a stored tenure that
            // encloses it. For example, stored 2020-03-01..2020-06-30 and candidate
            // 2020-05-01..2020-12-31 match through the stored end date. The strings must be in
            // yyyy-MM-dd form for To_DATE.
            whereSQL.append(" and ((startdate between To_DATE('").append(startDate).append("','yyyy-MM-dd') and To_DATE('");
            whereSQL.append(endDate).append("','yyyy-MM-dd')) ");
            whereSQL.append(" or (enddate between To_DATE('").append(startDate).append("','yyyy-MM-dd') and To_DATE('");
            whereSQL.append(endDate).append("','yyyy-MM-dd'))");
            whereSQL.append(" or ((startdate <= To_DATE('").append(startDate).append("','yyyy-MM-dd'))");
            whereSQL.append(" and (enddate >= To_DATE('").append(endDate).append("','yyyy-MM-dd'))))");
            Vector pmassignmentIDVec = dbManager.executeQueryVector3(whereSQL.toString());
            // Any returned row marks a clash; the ids themselves are not used.
            if (pmassignmentIDVec.iterator().hasNext()) {
                isRepeat = true;
            }
        } catch (SQLException ex) {
            // Unlike most catches here, this one logs only the message, without the SQL.
            log.error("checkPMAssignment() [message]:" + ex.getMessage());
            throw new Exception(ex.getMessage());
        } catch (Exception ex) {
            log.error("checkPMAssignment() [message]:" + ex.getMessage());
            throw new Exception(ex.getMessage());
        }
        return isRepeat;
    }

    /**
     * 项目经理月度报表生成List
     * @param dbManager 数据库连接
     * @param startdate 起始日期
     * @param enddate 结束日期
     * @return list
     * @throws Exception
     */

    public List getCreatExcelList(DBManager dbManager, String startdate, String enddate)throws Exception {
        List pmDataList = new ArrayList();
        try {
            //按项目经理分组获得经理一览
            List pmNameList = getPMNameGroupByName(dbManager);
            //根据起始日期、结束日期获得起始期间、结束期间对应的年月
            List queryPMTimeList = getPMTimeList(dbManager,startdate,enddate);

            if(!pmNameList.isEmpty() && pmNameList.size()>0){
                for(int i=0;i<pmNameList.size();i++){
                    HashMap map = new HashMap();
                    // Each distinct pmname value is a user id, which queryUserName turns into the
                    // display name stored under "pmName". The result is one HashMap per manager,
                    // plus one entry per fiscal period.
                    String pmDateInput = pmNameList.get(i).toString();
                    //为经理赋值
                    map.put("pmName", queryUserName(dbManager,pmDateInput));
                    if(!queryPMTimeList.isEmpty() && queryPMTimeList.size()>0){
                        for (int x = 0; x < queryPMTimeList.size(); x++) {
                            //取得期间
                            PMDataVO pMDataVO = (PMDataVO) queryPMTimeList.get(x);
                            //判断经理任期日期是否在该月内
                            String dateTotal = getTotalPMAssignment(dbManager, pmDateInput, pMDataVO.getTimeTitle());
                            // The same PMDataVO objects are reused for every manager, so after the
                            // loop their dataTotal holds the last manager's counts. Per-manager
                            // values live only in the map, keyed by the period's "yyyy-m" title.
                            pMDataVO.setDataTotal(dateTotal);
                            map.put(pMDataVO.getTimeTitle(), dateTotal);
                        }
                    }
                    // getTotalPMAssignment reloads the manager's tenures for every period, so the
                    // report issues roughly managers × periods queries.
                    pmDataList.add(map);
                }
            }
        } catch (SQLException e) {
            log.error("getCreatExcelList() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        } catch (Exception ex) {
            log.error("getCreatExcelList() [message]:" + ex.getMessage());
            throw new Exception(ex.getMessage());
        }
        return pmDataList;
    }

    /**
     * Returns "" when no user has this id, and the report then shows an empty manager name.
     */
    private String queryUserName(DBManager dbManager, String userID) throws Exception{
        String name = "";
        try {
            StringBuffer userNameSql = new StringBuffer();
            userNameSql.append("select userName from org_userinfo where userID='").append(escapeSql(userID)).append("'");
            Vector v = dbManager.executeQueryVector3(userNameSql.toString());
            Iterator iter = v.iterator();
            if (iter.hasNext()) {
                Hashtable ht = (Hashtable) iter.next();
                name = ht.get("userName".toUpperCase()).toString();
            }
        } catch (SQLException e) {
            log.error("queryUserName() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        } catch (Exception ex) {
            log.error("queryUserName() [message]:" + ex.getMessage());
            throw new Exception(ex.getMessage());
        }
        return name;
    }

    /**
     * "group by pmname" gives one entry per distinct manager id that has at least one tenure, in
     * whatever order the database returns groups.
     */
    private List getPMNameGroupByName(DBManager dbManager)throws Exception{
        List pmAssignmentList = new ArrayList();
        StringBuffer selectSQL = new StringBuffer();
        try {
            selectSQL.append("select pmname from pj_pmassignment group by pmname");
            Vector resultVector = dbManager.executeQueryVector3(selectSQL.toString());
            Iterator iter = resultVector.iterator();
            while (iter.hasNext()) {
                Hashtable pmAssignmentTemp = (Hashtable) iter.next();
                pmAssignmentList.add(pmAssignmentTemp.get("pmname".toUpperCase()).toString());
            }
        } catch (SQLException e) {
            log.error("getPMNameGroupByName() [message]:" + e.getMessage() +
                      " [String]:" + e.toString() + " [sql]:" + selectSQL);
            throw new Exception(e.getMessage());
        } catch (Exception ex) {
            log.error("getPMNameGroupByName() [message]:" + ex.getMessage() +
                      " [String]:" + ex.toString() + " [sql]:" + selectSQL);
            throw new Exception(ex.getMessage());
        }
        return pmAssignmentList;
    }

    /**
     * Returns the non-deleted fiscal periods from cfg_fiscalyearpara that overlap the requested
     * range, ordered by fiscalname. Each is wrapped as a PMDataVO with its start, its end and a
     * "yyyy-m" title.
     */
    public List getPMTimeList(DBManager dbManager, String startDate, String endDate)throws Exception {
        List PMDataList = new ArrayList();
        StringBuffer selectSQL = new StringBuffer();
        DateUtil dateUtil = new DateUtil();
        try {
            // Both arguments must be non-null. A null survives escapeSql and fails at the equals
            // call below; an empty string means "no bound".
            startDate = escapeSql(startDate);
            endDate = escapeSql(endDate);
            selectSQL.append("select startdate,enddate from cfg_fiscalyearpara where ");
            // With both bounds, a period qualifies if it contains the start, lies wholly inside
            // the range, or contains the end. These are the same three overlap cases as
            // checkPMAssignment, applied from the period's side.
            if(!startDate.equals("") && !endDate.equals("")){
                selectSQL.append(" ((startDate <= " + dateUtil.convertDate(startDate));
                selectSQL.append(" and endDate >= "+ dateUtil.convertDate(startDate) + ")");

                selectSQL.append(" or (startDate >= " + dateUtil.convertDate(startDate));
                selectSQL.append(" and endDate <= "+ dateUtil.convertDate(endDate) + ")");

                selectSQL.append(" or (startDate <= " + dateUtil.convertDate(endDate));
                selectSQL.append(" and endDate >= " + dateUtil.convertDate(endDate) + "))");
            }else if(!startDate.equals("")){
                selectSQL.append(" endDate >= "+ dateUtil.convertDate(startDate));
            }else if(!endDate.equals("")){
                selectSQL.append(" startDate <= " + dateUtil.convertDate(endDate));
            }else{


                // With no bounds at all, the range becomes the span of all tenures, from the
                // earliest startdate to the latest enddate in pj_pmassignment. The same three
                // overlap cases are then applied to that span.
                String minEndDate = "(select min(startdate) as mindate from pj_pmassignment)";
                String maxBeginDate = "(select max(enddate) as maxdate from pj_pmassignment)";
                selectSQL.append(" ((startDate <= " + minEndDate);
                selectSQL.append(" and endDate >= " + minEndDate + ")");

                selectSQL.append(" or (startDate >= " + minEndDate);
                selectSQL.append(" and endDate <= " + maxBeginDate + ")");

                selectSQL.append(" or (startDate <= " + maxBeginDate);
                selectSQL.append(" and endDate >= " + maxBeginDate + "))");
            }
            // Appended after every branch; the two-bound and no-bound branches are parenthesised
            // so the "or" terms stay grouped before this "and".
            selectSQL.append(" and delFlag = 0 order by fiscalname");
            Vector v = dbManager.executeQueryVector3(selectSQL.toString());
            Iterator iter = v.iterator();
            while (iter.hasNext()) {
                PMDataVO pMDataVO = new PMDataVO();
                Hashtable ht = (Hashtable) iter.next();
                pMDataVO.setStartDate(ht.get("startdate".toUpperCase()).toString());
                String endDateTemp = ht.get("enddate".toUpperCase()).toString();
                pMDataVO.setEndDate(endDateTemp);
                String yyyy = ht.get("enddate".toUpperCase()).toString();
                // The title is the year and month of the period's end date, with no zero padding.
                // For example, an end date of 2021-04-30 gives "2021-4", the same form that
                // getTotalPMAssignment rebuilds into a date.
                int pMYear = DateUtil.convertStringToDate(endDateTemp).getYear() + 1900;
                int pmMonth = DateUtil.convertStringToDate(endDateTemp).getMonth() + 1;
                pMDataVO.setTimeTitle(pMYear + "-" + pmMonth);
                PMDataList.add(pMDataVO);
            }
        } catch (SQLException e) {
            log.error("getPMTimeList() [message]:" + e.getMessage() +
            " [String]:" + e.toString() + " [sql]:" + selectSQL);
            throw new Exception(e.getMessage());
        } catch (Exception ex) {
            log.error("getPMTimeList() [message]:" + ex.getMessage() +
                      " [String]:" + ex.toString() + " [sql]:" + selectSQL);
            throw new Exception(ex.getMessage());
        }
        return PMDataList;
    }

    /**
     * 根据pmName，获取该项目经理所有生效时间信息,调整为按期表示生效时间
     * @param dbManager 数据库连接
     * @param pmName 项目经理名字
     * @return List
     * @throws Exception
     */
    private List getPMAssignmentVOList(DBManager dbManager, String pmName)throws Exception{
          List voList = new ArrayList();
          StringBuffer whereSQL = new StringBuffer();
          try {
              whereSQL.append("select * from pj_pmassignment where pmname='");
              whereSQL.append(escapeSql(pmName)).append("' order by pmassignmentid");
              Vector v = dbManager.executeQueryVector3(whereSQL.toString());
              Iterator iter = v.iterator();
              while (iter.hasNext()) {
                  PMAssignmentVO VO = new PMAssignmentVO();
                  Hashtable ht = (Hashtable) iter.next();
                  // The VO carries the id passed in under pmname and only the rounded dates, since
                  // getTotalPMAssignment needs nothing else.
                  VO.setPmname(pmName);
                  String startDateTemp = ht.get("startdate".toUpperCase()).toString();
                  String endDateTemp = ht.get("enddate".toUpperCase()).toString();
                  String finalStartDate = "";
                  String finalEndDate = "";
                  int year_1 = DateUtil.convertStringToDate(startDateTemp).getYear() + 1900;
                  int month_1 = DateUtil.convertStringToDate(startDateTemp).getMonth() + 1;
                  int day_1 = DateUtil.convertStringToDate(startDateTemp).getDate();
                  int year_2 = DateUtil.convertStringToDate(endDateTemp).getYear() + 1900;
                  int month_2 = DateUtil.convertStringToDate(endDateTemp).getMonth() + 1;
                  int day_2 = DateUtil.convertStringToDate(endDateTemp).getDate();

                  // Start dates are rounded to the first of a month: day 16 or later moves to the
                  // next month, and days 1 to 15 stay. For example, 2021-03-10 becomes 2021-3-1
                  // and 2021-03-20 becomes 2021-4-1.
                  if (day_1 > 15){
                      month_1++;
                  }
                  // Month 13 only arises from December plus one, so 2021-12-20 becomes year 2022
                  // and "2022-1-1".
                  if (month_1 == 13){
                      year_1++;
                  }
                  if(month_1 == 13){
                      finalStartDate = year_1 + "-" + "1" + "-" + "1";
                  }else{
                      finalStartDate = year_1 + "-" + month_1 + "-" + "1";
                  }
                  VO.setStartdate(finalStartDate);


                  // End dates round the other way: a day before the 15th drops to the previous
                  // month, and days 15 and later keep their month. For example, 2021-06-15 gives
                  // 2021-6-1 and 2021-06-10 gives 2021-5-1.
                  if (day_2 < 15){
                      month_2--;
                  }
                  // Month 0 only arises from January minus one, so 2021-01-10 becomes year 2020
                  // and "2020-12-1". A short tenure can round to a start after its end; for
                  // example, 2021-03-20..2021-04-10 becomes 2021-4-1..2021-3-1 and is then counted
                  // in no month.
                  if (month_2 == 0){
                      year_2--;
                  }
                  if(month_2 == 0){
                      finalEndDate = year_2 + "-" + "12" + "-" + "1";
                  }else{
                      finalEndDate = year_2 + "-" + month_2 + "-" + "1";
                  }
                  VO.setEnddate(finalEndDate);

                  voList.add(VO);
              }
          } catch (SQLException e) {
              log.error("getPMAssignmentVOList() [message]:" + e.getMessage()
                        + " [String]:" + e.toString() + " [sql]:" + whereSQL);
              throw new Exception(e.getMessage());
          } catch (Exception ex) {
              log.error("getPMAssignmentVOList() [message]:" + ex.getMessage()
                      + " [String]:" + ex.toString() + " [sql]:" + whereSQL);
              throw new Exception(ex.getMessage());
          }
          return voList;
    }

    /**
     * 根据项目经理名字、年月查询计算任期数，进行返回
     * @param dbManager 数据库连接
     * @param pmName 项目经理名字
     * @param pmMonth 年月
     * @return String
     * @throws Exception
     */
    private String getTotalPMAssignment(DBManager dbManager, String pmName, String pmMonth) throws Exception {
        String result = "";
        int num = 0;
        try {
                // Loads the manager's tenures with month-rounded dates, then counts how many cover
                // the first day of the month named by pmMonth.
                List PMAssignmentVOList = getPMAssignmentVOList(dbManager, pmName);
                if (!PMAssignmentVOList.isEmpty() && PMAssignmentVOList.size() > 0) {
                      for (int i = 0; i < PMAssignmentVOList.size(); i++) {
                          PMAssignmentVO pmAssignmentVO = (PMAssignmentVO) PMAssignmentVOList.get(i);
                          if (pmAssignmentVO.getStartdate() != null && pmAssignmentVO.getEnddate() != null) {
                              //获得生效日期的开始日期与结束日期设定为原始时间的00:00:00
                              Date ConverStartDate = DateUtil.convertStringToDate(pmAssignmentVO.getStartdate() +" 00:00:00");
                              Date ConverEndDate = DateUtil.convertStringToDate(pmAssignmentVO.getEnddate() + " 00:00:00");
                              // pmMonth is a "yyyy-m" title from getPMTimeList. Adding "-1" and a
                              // midnight time gives the same form as the rounded tenure dates, so
                              // equals can compare them exactly.
                              Date ConverPMTime = DateUtil.convertStringToDate(pmMonth +"-" + "1" + " 00:00:00");
                              // Taken together, the four cases mean start ≤ month ≤ end. For
                              // example, a tenure rounded to 2021-4-1..2021-6-1 counts for 2021-4,
                              // 2021-5 and 2021-6, but not 2021-7.
                              if ((ConverPMTime.before(ConverEndDate) && ConverPMTime.after(ConverStartDate)) ||
                                  (ConverPMTime.equals(ConverStartDate) && ConverPMTime.before(ConverEndDate)) ||
                                  (ConverPMTime.equals(ConverEndDate) && ConverPMTime.after(ConverStartDate)) ||
                                  (ConverPMTime.equals(ConverStartDate) && ConverPMTime.equals(ConverEndDate)) ) {
                                  num ++;
                              }
                          }
                      }
                }
                // A zero count becomes "" so the report cell stays blank; otherwise the count is
                // returned as text.
                if (num == 0){
                    result = "";
                }else{
                    result = num + "";
                }
        }catch (SQLException e) {
            log.error("getTotalPMAssignment() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        } catch (Exception ex) {
            log.error("getTotalPMAssignment() [message]:" + ex.getMessage());
            throw new Exception(ex.getMessage());
        }
        return result;
    }

    /**
     * Turns the first and last fiscal periods in the range into fiscal year and quarter entries
     * (minYear, minQuarter, maxYear, maxQuarter). An empty period list returns an empty map.
     */
    public HashMap getPMAssignmentQuarter(DBManager dbManager, String startdate, String enddate) throws Exception {
        HashMap map = new HashMap();
        try {
            List PMAssignmentList = getPMTimeList(dbManager,startdate,enddate);
            if(!PMAssignmentList.isEmpty() && PMAssignmentList.size()>0){
                // getPMTimeList orders by fiscalname, so the first and last elements are taken as
                // the earliest and latest periods. Both ends use the period's start date.
                PMDataVO pMDataVO = (PMDataVO) PMAssignmentList.get(0);
                PMDataVO pMDataVOEnd = (PMDataVO) PMAssignmentList.get(PMAssignmentList.size() -1);
                int minYear = DateUtil.convertStringToDate(pMDataVO.getStartDate()).getYear() + 1900;
                int minMonth = DateUtil.convertStringToDate(pMDataVO.getStartDate()).getMonth() + 1;
                // Quarters count from April: April–June is 1, July–September 2, October–December
                // 3. January–March is quarter 4 of the previous year, so a start of 2022-02-01
                // gives quarter 4, year 2021.
                if (4 <= minMonth && minMonth < 7) {
                    map.put("minQuarter", new Integer(1));
                    map.put("minYear", new Integer(minYear));
                } else if (7 <= minMonth && minMonth < 10) {
                    map.put("minQuarter", new Integer(2));
                    map.put("minYear", new Integer(minYear));
                } else if (10 <= minMonth && minMonth <= 12) {
                    map.put("minQuarter", new Integer(3));
                    map.put("minYear", new Integer(minYear));
                }else{
                    map.put("minQuarter", new Integer(4));
                    map.put("minYear", new Integer(minYear-1));
                }

                // The same mapping as above, applied to the start date of the last period.
                int maxYear = DateUtil.convertStringToDate(pMDataVOEnd.getStartDate()).getYear() + 1900;
                int maxMonth = DateUtil.convertStringToDate(pMDataVOEnd.getStartDate()).getMonth() + 1;
                if (4 <= maxMonth && maxMonth < 7) {
                    map.put("maxQuarter", new Integer(1));
                    map.put("maxYear", new Integer(maxYear));
                } else if (7 <= maxMonth && maxMonth < 10) {
                    map.put("maxQuarter", new Integer(2));
                    map.put("maxYear", new Integer(maxYear));
                } else if (10 <= maxMonth && maxMonth <= 12) {
                    map.put("maxQuarter", new Integer(3));
                    map.put("maxYear", new Integer(maxYear));
                }else{
                    map.put("maxQuarter", new Integer(4));
                    map.put("maxYear", new Integer(maxYear-1));
                }
            }
        }catch (SQLException e) {
            log.error("getPMAssignmentQuarter() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        } catch (Exception ex) {
            log.error("getPMAssignmentQuarter() [message]:" + ex.getMessage());
            throw new Exception(ex.getMessage());
        }
        return map;
    }

	/**
	 * Rebuilds PJ_PMASSIGNMENTTEMP with one row for each project and fiscal quarter that any
	 * tenure touches. It reports failure by returning false rather than throwing.
	 */
	public boolean editPMAssignmentTemp(DBManager dbManager) throws Exception{
		try{
			List arySQL = new ArrayList();
			HashMap map = new HashMap();

			StringBuffer deleteSQL = new StringBuffer();
			// The table is wiped first, and this delete goes into the same list as the inserts, so
			// the whole rebuild is handed to executeBatch in one call.
			deleteSQL.append("delete from PJ_PMASSIGNMENTTEMP");
			arySQL.add(deleteSQL.toString());
			StringBuffer selectSQL = new StringBuffer();
			// The SQL computes the fiscal year and quarter of each tenure's start and end with the
			// same April-based scheme as getPMAssignmentQuarter. January–March maps to quarter 4
			// of the previous year, so for example an end in 2022-02 gives YEAR2 2021 and quarter2
			// 4.
			selectSQL.append("SELECT pmassignmentid,projectid,pmname,startdate,enddate,")
			.append("(select email from org_userinfo where userid=pj_pmassignment.pmname) as userEmail ,")
			.append(" (CASE WHEN CAST (TO_CHAR (startdate, 'MM') AS INT) >= 1 AND CAST (TO_CHAR (startdate, 'MM') AS INT) <= 3 ")
			.append(" THEN CAST (TO_CHAR (startdate, 'yyyy') AS INT) - 1 ELSE CAST (TO_CHAR (startdate, 'yyyy') AS INT) END) AS YEAR1,")
			.append(" (CASE WHEN CAST (TO_CHAR (startdate, 'MM') AS INT) >= 4 AND CAST (TO_CHAR (startdate, 'MM') AS INT) <= 6 ")
			.append(" THEN 1 WHEN CAST (TO_CHAR (startdate, 'MM') AS INT) >= 7 AND CAST (TO_CHAR (startdate, 'MM') AS INT) <= 9 ")
			.append(" THEN 2 WHEN CAST (TO_CHAR (startdate, 'MM') AS INT) >= 10 AND CAST (TO_CHAR (startdate, 'MM') AS INT) <= 12 ")
			.append(" THEN 3 ELSE 4 END ) AS quarter1, ")
			.append(" (CASE WHEN CAST (TO_CHAR (enddate, 'MM') AS INT) >= 1 AND CAST (TO_CHAR (enddate, 'MM') AS INT) <= 3 ")
			.append(" THEN CAST (TO_CHAR (enddate, 'yyyy') AS INT) - 1 ELSE CAST (TO_CHAR (enddate, 'yyyy') AS INT) END) AS YEAR2,")
			.append(" (CASE WHEN CAST (TO_CHAR (enddate, 'MM') AS INT) >= 4 AND CAST (TO_CHAR (enddate, 'MM') AS INT) <= 6 ")
			.append(" THEN 1 WHEN CAST (TO_CHAR (enddate, 'MM') AS INT) >= 7 AND CAST (TO_CHAR (enddate, 'MM') AS INT) <= 9 ")
			.append(" THEN 2 WHEN CAST (TO_CHAR (enddate, 'MM') AS INT) >= 10 AND CAST (TO_CHAR (enddate, 'MM') AS INT) <= 12 ")
			.append(" THEN 3 ELSE 4 END ) AS quarter2 ")
			.append("FROM PJ_PMASSIGNMENT order by projectid,startdate");

			Vector voV = dbManager.executeQueryVector3(selectSQL.toString());
			Iterator it = voV.iterator();
			while (it.hasNext()) {
				Hashtable voTemp = (Hashtable) it.next();
				int year1 = Integer.parseInt(voTemp.get("YEAR1".toUpperCase()).toString());//起始年
				int quarter1 = Integer.parseInt(voTemp.get("quarter1".toUpperCase()).toString());//起始季度
				int year2 = Integer.parseInt(voTemp.get("YEAR2".toUpperCase()).toString());//结束年
				int quarter2 = Integer.parseInt(voTemp.get("quarter2".toUpperCase()).toString());//截止季度

				// Walks quarter by quarter from the start quarter up to and including the end
				// quarter. For example, start (2021,3) and end (2022,1) emit (2021,3) and
				// (2021,4); then quarter1 reaches 5 while year1 < year2, wraps to (2022,1), emits
				// it, and stops at (2022,2).
				while( (year1==year2 && quarter1<=quarter2) || year1<year2){
					PMAssignmentTemp pmAssignmentTemp = new PMAssignmentTemp();
					pmAssignmentTemp.setProjectID(Integer.parseInt(voTemp.get("projectid".toUpperCase()).toString()));
					// The temp row stores the manager's email, not the user id, and a manager with
					// no email makes toString fail, which makes the method return false.
					pmAssignmentTemp.setUserID(voTemp.get("userEmail".toUpperCase()).toString());
					// The wrap to quarter 1 of the next year happens inside the loop body, after
					// the condition has passed. That is why the year1 < year2 test must let
					// quarter 5 through.
					if(quarter1 == 5){
						year1 = year1+1;
						quarter1 = 1;
					}
					// Keyed by project, year and quarter, so each quarter is written once per
					// project. Rows come ordered by projectid and startdate, so when tenures share
					// a quarter the later-starting one's email replaces the earlier one.
					String keyTemp = voTemp.get("projectid".toUpperCase()).toString()+"-"+year1+"-"+quarter1;
					pmAssignmentTemp.setYear(year1);
					pmAssignmentTemp.setQuarter(quarter1);
					map.put(keyTemp,pmAssignmentTemp);
					quarter1++;
				}
			}
			Set set = map.keySet();
			Object[] key=set.toArray();
			 for (int i = 0; i < key.length; i++) {
				 PMAssignmentTemp pmAssignmentTemp = (PMAssignmentTemp)map.get(key[i]);
				 StringBuffer insertSQL = new StringBuffer();
				 insertSQL.append("insert into PJ_PMASSIGNMENTTEMP(projectID,pmEmail,year,quarter) values(")
				 .append(pmAssignmentTemp.getProjectID()).append(",")
				 .append("'").append(escapeSql(pmAssignmentTemp.getUserID())).append("',")
				 .append(pmAssignmentTemp.getYear()).append(",")
				 .append(pmAssignmentTemp.getQuarter()).append(")");
				 arySQL.add(insertSQL.toString());
			 }
			// The delete runs first, followed by one insert per key in HashMap iteration order,
			// which is not the order the quarters were generated.
			dbManager.executeBatch(arySQL);
		}catch (SQLException ex) {
			ex.printStackTrace();
			log.error("当项目经理任期表增删改时，对视图临时表进行处理出错！");
			log.error("editPMAssignmentTemp() [message]:" + ex.getMessage());
			// Both catch blocks print the stack trace, log, and return false instead of throwing,
			// so callers must check the result.
			return false;
		}catch (Exception ex) {
			ex.printStackTrace();
			log.error("当项目经理任期表增删改时，对视图临时表进行处理出错！");
			log.error("editPMAssignmentTemp() [message]:" + ex.getMessage());
			return false;
		}
		return true;
	}


    /**
     * Imports a list of tenures in one transaction. Each VO has its codes and names resolved, is
     * checked for overlap, and is inserted, and one clash or error rolls back every row already
     * written.
     */
    public boolean insertPMAssignmentList(DBManager dbManager, List  insertList) throws Exception {
        StringBuffer insertSQL = new StringBuffer();
        try {
            long pmassignmentid = 0;
            UIDGenerator uid = new UIDGenerator();
            dbManager.setAutoCommit(false);//逐行写入，后面各行的检查能看到前面的行；全部通过后一起提交
            for(int i = 0; i < insertList.size(); i++){
                PMAssignmentVO pmAssignmentVO = getALLPMAssignmentVOInfo(dbManager,(PMAssignmentVO)insertList.get(i));
                // The overlap check runs before the validity test below, so a row that would be
                // skipped can still abort the whole import. Rows inserted earlier in this call are
                // visible to the check because they are uncommitted on the same connection.
                if(checkPMAssignment(dbManager,pmAssignmentVO)){
                    throw new Exception("项目经理任期中，选择同一个项目经理、项目名称、生效日期、失效日期下不能重复！");
                }
                // Rows without a resolved project or manager (projectid 0, or pmID "" or "0") are
                // skipped silently rather than rejected. A null pmID throws and rolls back the
                // batch.
                if(pmAssignmentVO.getProjectid() != 0 && !pmAssignmentVO.getPmID().equals("") && !pmAssignmentVO.getPmID().equals("0") ){
                    pmassignmentid = uid.getNewID(dbManager,"pmassignmentid");
                    insertSQL = new StringBuffer();
                    insertSQL.append("insert into pj_pmassignment(pmassignmentid,projectid,pmname,startdate,enddate) values(")
                             .append(pmassignmentid).append(",")
                             .append(pmAssignmentVO.getProjectid()).append(",")
                             .append("'").append(escapeSql(pmAssignmentVO.getPmID())).append("',")
                             .append(DateUtil.convertDate(escapeSql(pmAssignmentVO.getStartdate()))).append(",")
                             .append(DateUtil.convertDate(escapeSql(pmAssignmentVO.getEnddate()))).append(")");
                    dbManager.insert(insertSQL.toString());
                }
            }
            // Commit happens only after every row has passed; any exception above reaches a
            // rollback instead.
            dbManager.commit();
        } catch (SQLException ex) {
            // The rollback discards every insert made in this call, and the caller gets a plain
            // Exception with the message, such as the duplicate-tenure text.
            dbManager.rollback();
            log.error("insertPMAssignmentList() [message]:" + ex.getMessage());
            throw new Exception(ex.getMessage());
        }  catch (Exception ex) {
            dbManager.rollback();
            log.error("insertPMAssignmentList() [message]:" + ex.getMessage());
            throw new Exception(ex.getMessage());
        } finally {
            // Auto-commit is restored on every path, so the shared DBManager goes back to its
            // normal mode for later callers.
            dbManager.setAutoCommit(true);
        }
        return true;
    }


    /**
     * Fills the VO in place from its text fields and returns the same object. A non-empty project
     * code sets projectid, and a non-empty user display name with delflag=0 sets pmID as a string.
     * A null code or name throws, because equals is called on it.
     */
    private PMAssignmentVO getALLPMAssignmentVOInfo(DBManager dbManager,PMAssignmentVO pmAssignmentVO) throws Exception{
        try {
            if(!pmAssignmentVO.getProjectCode().equals("")){
                // Whatever executeQueryInt returns becomes projectid directly.
                // insertPMAssignmentList treats 0 as "no project".
                int projectid = dbManager.executeQueryInt("select projectID from pj_baseinfo where projectCode='" + escapeSql(pmAssignmentVO.getProjectCode())+ "'");
                pmAssignmentVO.setProjectid(projectid);
            }
            if (!pmAssignmentVO.getPmname().equals("")){
                // Matching is on userName, the display name, so the result depends on that name
                // mapping to a single active user.
                int userID = dbManager.executeQueryInt("select userID from org_userinfo where userName='" + escapeSql(pmAssignmentVO.getPmname())+ "' and delflag=0");
                pmAssignmentVO.setPmID(userID+"");
            }
        } catch (SQLException ex) {
            log.error("getALLPMAssignmentVOInfo() [message]:" + ex.getMessage());
            throw new Exception(ex.getMessage());
        }  catch (Exception ex) {
            log.error("getALLPMAssignmentVOInfo() [message]:" + ex.getMessage());
            throw new Exception(ex.getMessage());
        }
        return pmAssignmentVO;
    }

    //取得最早会计年度第1期起始日期的月份
    public int getFiscalmonth(DBManager dbManager) throws Exception{
    	int result = 0;
    	try{
    		// Selects the start date of period number '1' in the earliest non-deleted fiscal year.
    		// Calendar.MONTH then gives its month; for example, a start of 2020-04-01 returns 3.
    		String startdate = dbManager.executeQueryString("select startdate from CFG_FISCALYEARPARA where delflag=0 and fiscalyear=(select min(fiscalyear) from CFG_FISCALYEARPARA where fiscalnumber='1' and delflag=0 ) and fiscalnumber='1'");
    		Date Cdate = DateUtil.convertStringToDate(startdate + " 0:00:00");
    		Calendar ca = Calendar.getInstance();
    		ca.setTime(Cdate);
    		//月份是从0开始计算的
    		result = ca.get(Calendar.MONTH);
    	}catch (SQLException e) {
            log.error("getFiscalmonth() [message]:" + e.getMessage());
            throw new Exception(e.getMessage());
        } catch (Exception ex) {
            log.error("getFiscalmonth() [message]:" + ex.getMessage());
            throw new Exception(ex.getMessage());
        }
    	return result;
    }
}
