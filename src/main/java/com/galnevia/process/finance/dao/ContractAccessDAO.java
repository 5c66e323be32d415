/*
 * Reads and changes a contract's access data through a caller-supplied DBManager, using SQL built
 * by string concatenation: the links between a contract and projects, per-user role grants on a
 * contract, and the menu domains and display flags tied to a contract's workflow step. Most string
 * ids pass through numericId before they are placed in SQL, so a null, blank or non-numeric id
 * fails with NumberFormatException before any statement runs. Methods keep no connection state of
 * their own. Multi-statement writes go to db.executeBatch, and addVisitorAccess adds the
 * system-message SQL to the same batch as its insert. getuserVistorAccess returns a hand-built
 * object-literal string of role rows and user rows for a grid.
 */
package com.galnevia.process.finance.dao;

import com.galnevia.business.license.LicenseModuleVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.process.finance.vo.ContractAccessVO;
import com.galnevia.process.finance.vo.RoleAccessVO;
import com.galnevia.process.system.dao.SystemDAO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.vo.LicenseVO;
import com.galnevia.process.wbs.project.vo.Teamlistchangejson;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ContractAccessDAO {

    /**
     * Static logger shared by every instance; all error and debug output from this class goes
     * through it.
     */
    private static ILogger log = LoggerManager.getInstance().create(
            ContractBaseInfoDAO.class.getName());


    private List sqlBatch = new ArrayList();

    public ContractAccessDAO() {

    }

    /**
     * Turns an id string into canonical decimal form by parsing it as a long, so only digits with
     * an optional sign, after trimming, reach the SQL text. For example " 007 " gives "7" and "-3"
     * gives "-3". Null, empty, non-numeric input or a value outside the long range throws
     * NumberFormatException.
     */
    private static String numericId(String value) {
        if (value == null) {
            throw new NumberFormatException("null");
        }
        return String.valueOf(Long.parseLong(value.trim()));
    }

    /***********************************************************************************
     * 方法描述： 获取合同基本信息--权限注册，关联（合同与项目关联）数据列表，用于GRID页面展示
     ***********************************************************************************/
    public List getContractAccessList(DBManager db, String contractID) throws Exception {

        // Normalised here, before the SQL is built, so a bad id throws before any query runs and
        // outside the try block, which means it is not logged.
        contractID = numericId(contractID);
        List list = new ArrayList();
        // The correlated subquery counts actual tracking entries for this contract whose tracking
        // event is tied to a milestone phase of the same project. Each project row therefore
        // carries its own count in COUNT_TRACK_ACTUAL.
        String sql = "select f.projectID,p.projectName,p.type,(select count(*) from "
                + "fin_cbs_track_actual fta,fin_cbs_track ft,pj_phase pp where "
                + "fta.eventid=ft.eventid and ft.relmilestone=pp.phaseid and ft.contractid=f.contractid and pp.projectid=p.projectid ) count_track_actual"
                + " from fin_cbs_wbs_relation f,pj_baseInfo p where contractID="
                + contractID + " and f.projectID=p.projectID";

        try {
            // Row keys come back upper-cased, which is why each lookup below upper-cases its
            // column name, e.g. "projectID" becomes "PROJECTID".
            Vector pvect = db.executeQueryVector3(sql);
            Iterator it = pvect.iterator();
            while (it.hasNext()) {
                ContractAccessVO vo = new ContractAccessVO();
                Hashtable phash = (Hashtable) it.next();
                vo.setProjectID(phash.get("projectID".toUpperCase()).toString());
                vo.setProjectName(phash.get("projectName".toUpperCase()).toString());
                // The cast assumes the count comes back as a String. Any other type raises
                // ClassCastException, which the generic catch below logs and rethrows.
                vo.setCountTrackActual(Integer.parseInt((String) phash.get("COUNT_TRACK_ACTUAL")));
                // A type of "0" is labelled as a project group; every other value, including
                // unexpected ones, is labelled as a plain project.
                if (phash.get("type".toUpperCase()).toString().equals("0")) {
                    vo.setProjectTypeName("项目群组");
                } else {
                    vo.setProjectTypeName("项目");
                }
                list.add(vo);
            }
        } catch (SQLException e) {
            log.error("getContractAccessList() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql);
            // Only the message is carried into the new Exception, so callers lose the original
            // exception type and stack trace. The same holds for every catch block in this class.
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getContractAccessList() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }

        return list;
    }

    /***********************************************************************************
     * 方法描述： 添加合同基本信息--权限注册，关联（合同与项目关联）
     ***********************************************************************************/
    public void addContractAccess(DBManager db, ContractAccessVO vo)
            throws Exception {
        // Stays empty if numericId throws while the insert is being built, so the log line then
        // shows an empty SQL string.
        String sql = "";
        try {
            // Both ids go through String.valueOf and then numericId, so numeric getters are
            // written in canonical form. A null object id becomes "null" and is rejected with
            // NumberFormatException.
            sql = "insert into fin_cbs_wbs_relation (contractID,projectID) "
                    + "values (" + numericId(String.valueOf(vo.getContractID())) + ","
                    + numericId(String.valueOf(vo.getProjectID()))
                    + ")";
            db.insert(sql);

        } catch (SQLException e) {
            log.error("getContractAccessList() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getContractAccessList() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }

    }

    /***********************************************************************************
     * 方法描述： 根据ID信息，删除合同基本信息--权限注册，关联（合同与项目关联）
     ***********************************************************************************/
    public int deleteContractAccess(DBManager db, String projectId,
                                    String contractId) throws Exception {
        // Two statements run together in one batch: the first removes the contract-to-project
        // link, the second detaches this contract's tracking rows from that project's milestones.
        String[] sqls = new String[2];
        // Never changed, so the method returns 0 whenever it completes without throwing.
        int hasDetail = 0;

        try {
            // Done inside the try block, so a bad id is logged here. The log then prints the
            // still-unfilled array as [null, null].
            projectId = numericId(projectId);
            contractId = numericId(contractId);
            sqls[0] = "delete from fin_cbs_wbs_relation where projectID="
                    + projectId + " and contractid=" + contractId;
            // Clears the project, milestone and delay on tracking rows of this contract whose
            // milestone is a phase of the unlinked project. Tracking rows tied to other projects
            // stay unchanged.
            sqls[1] = "update fin_cbs_track set relproject=null,relmilestone=null,reldelay=0 where contractid="
                    + contractId
                    + " and relmilestone in (select phaseid from pj_phase where projectid="
                    + projectId + ")";
            db.executeBatch(sqls);

        } catch (SQLException e) {
            log.error("deleteContractAccess() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + Arrays.toString(sqls));
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("deleteContractAccess() [message]:" + e.getMessage()
                    + " [String]:" + e.toString() + " [sql]:" + Arrays.toString(sqls));
            throw new Exception(e.getMessage());
        }
        return hasDetail;
    }

    /**
     * 删除访客权限
     *
     * @throws Exception
     * @throws SQLException
     */
    public void delVisitorAccess(DBManager db, String contractID, String[] users)
            throws SQLException, Exception {
        // Normalised before the loop, so an invalid contract id throws before any user entry is
        // read.
        contractID = numericId(contractID);
        List sql = new ArrayList();
        StringBuffer sb = new StringBuffer();

        // Each entry must be "userId;roleId". For example "12;5" produces a delete for roleid=5
        // and userid=12 on this contract. An entry without ';' throws
        // ArrayIndexOutOfBoundsException, and no delete has run at that point.
        for (int i = 0; i < users.length; i++) {
            sb.append("delete from fin_contractaccess where contractID=" + contractID);
            String s[] = users[i].split(";");
            sb.append(" and roleid=" + numericId(s[1]));
            sb.append(" and userid=" + numericId(s[0]));
            sql.add(sb.toString());
            // The buffer is cleared after each entry so the next delete starts from empty text
            // instead of appending to the previous one.
            sb.delete(0, sb.length());
        }

        // All deletes run in one batch only after every entry has been parsed. An empty users
        // array hands an empty list to the batch.
        db.executeBatch(sql);
    }

    /**
     * 添加访客权限
     *
     * @param roleVo
     * @throws Exception
     */
    public void addVisitorAccess(DBManager db, String contractID,
                                 RoleAccessVO roleVo) throws Exception {
        // Normalised first, so the later Long.parseLong(contractID) for the system message always
        // gets a valid long.
        contractID = numericId(contractID);
        Date t = Calendar.getInstance().getTime();
        StringBuffer sql = new StringBuffer();
        LicenseVO vo = new SystemDAO().getusers(db);
        // Stays "0" when no module in the global list carries the procurement-management name.
        // Integer.parseInt below relies on moduleNum being numeric.
        String module = "0";
        for (int i = 0; i < GlobalVariable.global_moudlelist.size(); i++) {
            LicenseModuleVO vo1 = (LicenseModuleVO) GlobalVariable.global_moudlelist.get(i);
            if (vo1.moduleName.equals("项目采购管理")) {
                module = vo1.moduleNum;
                break;
            }
        }

        // 判断用户 是否超过 用户数量最大值
        if ((Integer.parseInt(module) < vo.getPjStockUser() + 1)
                && !vo.getStockUserIdVector().contains(
                String.valueOf(roleVo.getUserID())))
            throw new Exception("项目采购管理用户总数超过允许最大项目采购管理用户数.");

        // An existing grant for the same contract, role and user makes the method return quietly.
        // Nothing is inserted and no system message is produced, so repeated calls add no
        // duplicate rows.
        if (db.executeQueryInt("select count(*) from fin_contractaccess where contractID="
                + contractID + " and roleid=" + roleVo.getRoleID() + " and userid=" + roleVo.getUserID()) > 0) {
            return;
        }

        sql.append("insert into fin_contractaccess(contractID, roleid, userid, accesstype, modifydate, modifyperson)");
        sql.append(" VALUES(");
        sql.append(contractID);
        sql.append(" ," + roleVo.getRoleID());
        sql.append(" ," + roleVo.getUserID());
        sql.append(" ," + roleVo.getAccessType());
        // The modify date is the current time, formatted by DateUtil2 and then turned into a SQL
        // date expression by DateUtil.convertDate.
        sql.append(" , " + DateUtil.convertDate(DateUtil2.toString(t, true)) + "");
        sql.append(" ," + roleVo.getModifyPerson());
        sql.append(")");

        log.debug(sql);
        List sqlArray = new ArrayList();
        sqlArray.add(sql.toString());

        Hashtable tb = new Hashtable();


        // The role and contract names are read only to fill the text of the permission-change
        // message. They do not affect the grant itself.
        String sql_rolename = "select roleName from org_role where roleid='" + roleVo.getRoleID() + "'";
        String roleName = db.executeQueryString(sql_rolename);
        tb.put("角色类型", "访客");
        tb.put("角色", roleName);
        tb.put("业务对象", db.executeQueryString("select contractname from fin_cbs_baseinfo where contractID='" + contractID + "'"));
        SystemMsgManager sysM = new SystemMsgManager();
        // addSystemMsg returns SQL statements rather than running them. They are appended after
        // the insert so the grant and its notification run in the same batch.
        sqlArray.addAll(sysM.addSystemMsg(db, (int) roleVo.getModifyPerson(),
                "权限变动", 56, roleVo.getUserID(), 0L, Long.parseLong(contractID), 0L, String.valueOf(roleVo.getUserID()), tb));
        db.executeBatch(sqlArray);
    }

    /**
     * 得到访客权限列表
     *
     * @param contractID
     * @return
     * @throws Exception
     * @throws SQLException
     */
    public ArrayList getVisitorAccess(DBManager db, String contractID)
            throws SQLException, Exception {
        // Normalised first, so an invalid id throws before the query is built.
        contractID = numericId(contractID);
        ArrayList roleList = new ArrayList();
        StringBuffer sql = new StringBuffer();
        sql
                .append("select A.roleid, A.userid, B.username, C.rolename from fin_contractaccess  A, org_userinfo  B, org_role  C");

        sql.append(" where A.contractID = " + contractID);
        sql.append(" and A.userid = B.userid");
        sql.append(" and B.delflag = 0");
        sql.append(" and A.roleid = C.roleid");
        // Only named roles (NamedRole = 1) whose user and role are not deleted are listed. Grants
        // on unnamed roles are left out of this result.
        sql.append(" and C.NamedRole = 1");
        sql.append(" and C.delflag = 0");

        log.debug(sql);

        Vector v = db.executeQueryVector3(sql.toString());
        Iterator it = v.iterator();
        Hashtable t = null;
        while (it.hasNext()) {
            RoleAccessVO roleVo = new RoleAccessVO();
            t = (Hashtable) it.next();
            // ROLEID and USERID are parsed with Integer.parseInt, so a stored value outside the
            // int range throws NumberFormatException.
            roleVo.setRoleID(Integer.parseInt(t.get("ROLEID").toString()));
            roleVo.setRoleName(t.get("ROLENAME").toString());
            roleVo.setUserID(Integer.parseInt(t.get("USERID").toString()));
            roleVo.setUserName(t.get("USERNAME").toString());

            roleList.add(roleVo);
        }
        return roleList;

    }

    /***********************************************************************************
     * 方法描述： 得到访客权限列表
     ***********************************************************************************/
    public String getuserVistorAccess(DBManager db, String contractId) throws SQLException, Exception {
        // When any role of type 7 has a sequence key, the whole result comes from
        // Teamlistchangejson instead. That branch parses contractId with Integer.parseInt and does
        // not apply numericId.
        if (db.executeQueryInt("select count(*) from org_role where roletypeid=7 and sequencekey is not null") > 0) {
            return new Teamlistchangejson().returnnewjson(db, "fin_contractaccess", "contractID", Integer.parseInt(contractId));
        } else {
            contractId = numericId(contractId);
            StringBuffer infosql = new StringBuffer();
            StringBuffer returnStrBuffer = new StringBuffer();

            // First group: distinct unnamed roles (namedrole=0) that have at least one non-deleted
            // user granted on this contract, ordered by role name.
            infosql.append("select distinct B.rolename,A.roleid,A.accesstype,B.namedrole from fin_contractaccess A,org_role B ,org_userinfo C where A.contractID=" +
                    contractId + " and B.namedrole=0 and A.roleid =B.roleid");
            infosql.append(" and B.delflag=0 and A.userid=C.userid and C.delflag=0  order by B.rolename ");
            Vector itemroleids = db.executeQueryVector3(infosql.toString());


            StringBuffer infosql1 = new StringBuffer();
            // Second group: the same query for named roles (namedrole=1). Both groups are fetched
            // before any output is written, because closing the first group depends on whether the
            // second group is empty.
            infosql1.append("select distinct B.rolename,A.roleid,A.accesstype,B.namedrole from fin_contractaccess A,org_role B ,org_userinfo C where A.contractID=" +
                    contractId + " and B.namedrole=1 and A.roleid =B.roleid");
            infosql1.append(" and B.delflag=0 and A.userid=C.userid and C.delflag=0 order by B.rolename");
            Vector itemroleids1 = db.executeQueryVector3(infosql1.toString());

            // The output uses unquoted keys and single-quoted values, and totalProperty is always
            // the fixed string '5' whatever the number of rows.
            returnStrBuffer.append("{'successProperty':true,'totalProperty':'5',root:[");

            if (itemroleids.size() > 0) {
                for (int i = 0; i < itemroleids.size(); i++) {
                    StringBuffer infosql2 = new StringBuffer();
                    Hashtable thissubroleid = (Hashtable) itemroleids.get(i);
                    // Loads the users granted this role on this contract, ordered by user name. A
                    // role with no users writes no header and no user rows.
                    infosql2.append("SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole FROM org_role A,org_userinfo B," +
                            "fin_contractaccess C where A.roleid = " + thissubroleid.get("ROLEID") + " and C.roleid = ").append(thissubroleid.get("ROLEID"))
                            .append(" and B.userid = C.userid  and A.namedrole=0 and B.delflag=0  " +
                                    "and C.contractID=" + contractId + " order by B.username");
                    Vector itemsubroleids = db.executeQueryVector3(infosql2.toString());
                    if (itemsubroleids.size() > 0) {
                        // The role header row leaves userid, resource and department empty and
                        // always ends with "},", because at least one user row follows it.
                        returnStrBuffer.append("{operation:'").append(thissubroleid.get("NAMEDROLE")).append("',")
                                .append("accesstype:'").append(thissubroleid.get("ACCESSTYPE")).append("',")
                                .append("name:'").append(Teamlistchangejson.jsText(thissubroleid.get("ROLENAME"))).append("',")
                                .append("roleid:'").append(thissubroleid.get("ROLEID")).append("',")
                                .append("userid:''").append(",")
                                .append("resource:''").append(",")
                                .append("department:''").append("},");

                        for (int j = 0; j < itemsubroleids.size(); j++) {
                            Hashtable thissub = (Hashtable) itemsubroleids.get(j);
                            StringBuffer depsql = new StringBuffer();
                            // Department and resource-type names are looked up one user at a time,
                            // so each user row costs two extra queries.
                            depsql.append("select A.departmentname from dpt_department A," +
                                    "org_userinfo B where B.userid=" + thissub.get("USERID") +
                                    " and A.departmentid=B.attachdepartmentid  and A.delflag=0");
                            String dep = db.executeQueryString(depsql.toString());

                            StringBuffer restypesql = new StringBuffer();
                            restypesql.append("select A.name from cfg_resourcetype A," +
                                    "org_userinfo B where B.userid=" + thissub.get("USERID") +
                                    " and A.resourcetypeid =B.resourcetypeid and A.delflag=0");

                            String restype = db.executeQueryString(restypesql.toString());

                            returnStrBuffer.append("{operation:'").append(thissub.get("NAMEDROLE")).append("',")
                                    .append("accesstype:'").append(thissub.get("ACCESSTYPE")).append("',")
                                    .append("name:'").append(Teamlistchangejson.jsText(thissub.get("USERNAME"))).append("',")
                                    .append("roleid:'").append(thissub.get("ROLEID")).append("',")
                                    .append("userid:'").append(thissub.get("USERID")).append("',")
                                    .append("resource:'");
                            // A null lookup result leaves the field as an empty quoted string.
                            if (restype != null) {
                                returnStrBuffer.append(Teamlistchangejson.jsText(restype));
                            }
                            returnStrBuffer.append("',").append("department:'");
                            if (dep != null) {
                                returnStrBuffer.append(Teamlistchangejson.jsText(dep));
                            }
                            returnStrBuffer.append("'}");
                            // The array is closed only after the last user of the last unnamed
                            // role, and only when no named roles follow. For example, one unnamed
                            // role with two users and no named roles gives the header, then user1
                            // with ",", then user2 with "]}".
                            if (itemroleids1.size() == 0 && j == itemsubroleids.size() - 1 && i == itemroleids.size() - 1) {
                                returnStrBuffer.append("]}");
                            } else {
                                returnStrBuffer.append(",");
                            }
                        }
                    }
                }
            }

            if (itemroleids1.size() > 0) {
                for (int i = 0; i < itemroleids1.size(); i++) {
                    StringBuffer infosql3 = new StringBuffer();
                    Hashtable thissubroleid = (Hashtable) itemroleids1.get(i);
                    // Same per-role user query as the first group, restricted to named roles.
                    infosql3.append(" SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole FROM org_role A,org_userinfo B," +
                            "fin_contractaccess C where A.roleid = " + thissubroleid.get("ROLEID") + " and  C.roleid = ").append(thissubroleid.get("ROLEID"))
                            .append(" and  B.userid = C.userid and A.namedrole=1 and B.delflag=0 and C.contractID=" + contractId +
                                    " order by  B.username");
                    Vector itemsubroleids = db.executeQueryVector3(infosql3.toString());

                    if (itemsubroleids.size() > 0) {
                        returnStrBuffer.append("{operation:'").append(thissubroleid.get("NAMEDROLE")).append("',")
                                .append("accesstype:'").append(thissubroleid.get("ACCESSTYPE")).append("',")
                                .append("name:'").append(Teamlistchangejson.jsText(thissubroleid.get("ROLENAME"))).append("',")
                                .append("roleid:'").append(thissubroleid.get("ROLEID")).append("',")
                                .append("userid:''").append(",")
                                .append("resource:''").append(",")
                                .append("department:''").append("},");
                        for (int j = 0; j < itemsubroleids.size(); j++) {
                            Hashtable thissub = (Hashtable) itemsubroleids.get(j);
                            StringBuffer depsql2 = new StringBuffer();
                            depsql2.append("select A.departmentname from dpt_department A," +
                                    "org_userinfo B where B.userid=" + thissub.get("USERID") + " and A.departmentid=B.attachdepartmentid")
                                    .append(" and A.delflag=0");
                            String dep = db.executeQueryString(depsql2.toString());


                            StringBuffer restypesql = new StringBuffer();
                            restypesql.append("select A.name from cfg_resourcetype A," +
                                    "org_userinfo B where B.userid=" + thissub.get("USERID") + " and A.resourcetypeid =B.resourcetypeid")
                                    .append(" and A.delflag=0");
                            String restype = db.executeQueryString(restypesql.toString());
                            returnStrBuffer.append("{operation:'").append(thissub.get("NAMEDROLE")).append("',")
                                    .append("accesstype:'").append(thissub.get("ACCESSTYPE")).append("',")
                                    .append("name:'").append(Teamlistchangejson.jsText(thissub.get("USERNAME"))).append("',")
                                    .append("roleid:'").append(thissub.get("ROLEID")).append("',")
                                    .append("userid:'").append(thissub.get("USERID")).append("',")
                                    .append("resource:'");
                            if (restype != null) {
                                returnStrBuffer.append(Teamlistchangejson.jsText(restype));
                            }
                            returnStrBuffer.append("',").append("department:'");
                            if (dep != null) {
                                returnStrBuffer.append(Teamlistchangejson.jsText(dep));
                            }
                            returnStrBuffer.append("'}");
                            // The second group is always the end of the array, so the closing "]}"
                            // follows the last user of its last role.
                            if (j == itemsubroleids.size() - 1 && i == itemroleids1.size() - 1) {
                                returnStrBuffer.append("]}");
                            } else {
                                returnStrBuffer.append(",");
                            }
                        }
                    }
                }
            }

            // With both groups empty, the output is only the opening text plus "]}", an empty root
            // list.
            if (itemroleids.size() == 0 && itemroleids1.size() == 0) {
                returnStrBuffer.append("]}");
            }
            return returnStrBuffer.toString();
        }
    }

    /**
     * 得到业务对象-菜单列表数据列表
     *
     * @param contractID
     * @return
     * @throws Exception
     * @throws SQLException
     */
    public ArrayList getMenuList(DBManager db, String contractID)
            throws SQLException, Exception {
        // Normalised first, so an invalid id throws before the query is built.
        contractID = numericId(contractID);
        ArrayList domainIDArr = new ArrayList();
        StringBuffer sql = new StringBuffer();
        sql
                .append("select distinct A.domainid from workprocess_access  A, fin_cbs_baseinfo b");
        sql.append(" where b.contractid = ").append(contractID);
        // Picks the domain ids granted (accesstype 1) for object type 9 on the status the contract
        // is in now, matched through accessid = finstatus.
        sql.append(" and A.objectid = 9 and a.accesstype = 1 and a.accessid=b.finstatus");
        log.debug(sql);
        Vector tempvect = db.executeQueryVector3(sql.toString());
        Iterator it = tempvect.iterator();
        Hashtable tempHash = null;
        while (it.hasNext()) {

            tempHash = (Hashtable) it.next();
            // Ids are returned as strings in the order the query returns them. DISTINCT keeps each
            // domain id to one entry.
            domainIDArr.add(tempHash.get("DOMAINID").toString());

        }
        return domainIDArr;
    }

    /**
     * 得到菜单列表数据列表
     *
     * @param contractID
     * @return
     * @throws Exception
     * @throws SQLException
     */
    public ArrayList getMenuList(DBManager db, String contractID, int flow,
                                 int step, String userID) throws SQLException, Exception {


        // When the new workflow mode is on, the call is passed on unchanged and getMenuListNew
        // does its own id checks.
        if (GlobalVariable.isNewWorkFlow()) {
            return getMenuListNew(db, contractID, flow, step, userID);
        }

        contractID = numericId(contractID);
        ArrayList domainIDArr = new ArrayList();
        StringBuffer sql = new StringBuffer();
        sql
                .append("select distinct A.domainid from cfg_wfstep_access  A, obj_workflow owf, obj_wfstep ows");
        // In the old workflow tables, the contract's workflow instance (object type 9, id flow)
        // and its step instance (step) are found first. Their flowid and stepid are then matched
        // against the step access configuration.
        sql.append(" where owf.objecttype = 9 and owf.objectid = ").append(contractID).append(" and owf.wfid=").append(flow);
        sql.append(" and ows.objecttype = 9 and ows.objectid = ").append(contractID).append(" and ows.wfid=owf.wfid and ows.wfstepid=").append(step);
        sql.append(" and A.flowid = owf.flowid");
        sql.append(" and A.stepid = ows.stepid");
        log.debug(sql);
        Vector tempvect = db.executeQueryVector3(sql.toString());
        Iterator it = tempvect.iterator();
        Hashtable tempHash = null;
        while (it.hasNext()) {

            tempHash = (Hashtable) it.next();
            domainIDArr.add(tempHash.get("DOMAINID").toString());

        }
        return domainIDArr;
    }

    public ArrayList getMenuListNew(DBManager db, String contractID, int flow,
                                    int step, String userID) throws SQLException, Exception {

        contractID = numericId(contractID);
        ArrayList domainIDArr = new ArrayList();
        StringBuffer sql = new StringBuffer();
        sql
                .append("select distinct A.domainid from cfg_wfstep_access  A, obj_wf_info owf, obj_wfs_info ows");
        sql.append(" where owf.entityid = 9 and owf.itemid = ").append(contractID).append(" and owf.wfid=").append(flow);
        // A positive step filters by step instance. A step of zero or below filters instead by the
        // step rows whose real user is userID, so userID is parsed only in that case. For example,
        // step=0 with userID "42" adds realuserid=42, while a null userID then throws
        // NumberFormatException.
        if (step > 0)
            sql.append(" and ows.wfid=owf.wfid and ows.wfstepid=").append(step);
        else
            sql.append(" and ows.wfid=owf.wfid and ows.realuserid=").append(numericId(userID));

        // Both branches end by joining the access configuration on the flow and step templates of
        // the matched workflow rows.
        sql.append(" and A.flowid = owf.flowid");
        sql.append(" and A.stepid = ows.stepid");
        log.debug(sql);
        Vector tempvect = db.executeQueryVector3(sql.toString());
        Iterator it = tempvect.iterator();
        Hashtable tempHash = null;
        while (it.hasNext()) {

            tempHash = (Hashtable) it.next();
            domainIDArr.add(tempHash.get("DOMAINID").toString());

        }
        return domainIDArr;
    }

    /**
     * 得到菜单列表数据显示标记
     *
     * @param contractID
     * @return
     * @throws Exception
     * @throws SQLException
     */
    public String getDisplayFlag(DBManager db, String contractID, int flow,
                                 int step, String domainId) throws SQLException, Exception {
        contractID = numericId(contractID);
        String flag = "";
        StringBuffer sql = new StringBuffer();
        // Same workflow and step matching as the old getMenuList, narrowed to one domain, reading
        // its flag column.
        sql
                .append("select distinct A.flag from cfg_wfstep_access  A, obj_workflow owf, obj_wfstep ows");
        sql.append(" where owf.objecttype = 9 and owf.objectid = ").append(contractID).append(" and owf.wfid=").append(flow);
        sql.append(" and ows.objecttype = 9 and ows.objectid = ").append(contractID).append(" and ows.wfid=owf.wfid and ows.wfstepid=").append(step);
        sql.append(" and A.flowid = owf.flowid");
        sql.append(" and A.stepid = ows.stepid");
        sql.append(" and A.domainid=").append(numericId(domainId));
        log.debug(sql);
        // The flag comes straight from executeQueryString. Its value when no row matches depends
        // on DBManager.
        flag = db.executeQueryString(sql.toString());
        return flag;
    }

    /**
     * Returns named, non-deleted roles of the given role type that have at least one component
     * access above level 0 on a component whose sequence key starts with 701, ordered by the
     * role's sequence key.
     */
    public Vector getcotractlist(DBManager db, String type) throws Exception {
        Vector executeQueryVector3 = new Vector();
        StringBuffer sb = new StringBuffer();
        // The tab inside the SQL text is only whitespace. The type is normalised through numericId
        // before it is placed in the query.
        sb.append("select \ta.roleid ,a.rolename,a.sequencekey from org_role a where a.namedrole=1 and a.delflag=0")
                .append(" and a.roletypeid=").append(numericId(type)).append(" and exists(select b.componentid from org_roleaccess b,org_functioncomponent c where b.roleid=a.roleid and b.accesslevel>0 and c.componentid=b.componentid and c.sequencekey like '701%')")
                .append(" order by a.sequencekey");
        // The Vector created above is replaced by the query result.
        executeQueryVector3 = db.executeQueryVector3(sb.toString());
        return executeQueryVector3;
    }

}
