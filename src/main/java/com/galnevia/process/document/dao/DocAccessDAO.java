/*
 * Manages the doc_access table and answers permission questions from it. Each row links a document
 * or container id to a role and to a user, a user group or a department, through accesstype 0, 1
 * or 2. Writes are built as SQL text from numeric values and run through DBManager.executeBatch,
 * and adding or deleting accessers also writes a DocumentOperationRecord. Permission reads join
 * doc_access with doc_role_access. A grant matches when it names the user directly, a group the
 * user belongs to, or a department returned by getUserDptIds. Most methods catch exceptions, print
 * them and return an empty or zero result, while getUserContainerFuncList rethrows SQLException.
 */
package com.galnevia.process.document.dao;

import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.document.docstore.model.ContainerAccesser;
import com.galnevia.process.document.docstore.model.DocStore;
import com.galnevia.process.document.util.DocumentOperationRecord;
import com.galnevia.process.document.vo.oprecord.DocumentVisitorVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DocAccessDAO {

    /**
     * Only getUserContainerFuncList writes to this logger, logging its query text and any fatal
     * SQL error.
     */
    private ILogger log;

    public DocAccessDAO() {
        // The logger is created under AccessCheckerDAO's class name, so its output appears under
        // that name rather than this class.
        this.log = LoggerManager.getInstance().create(
                AccessCheckerDAO.class.getName());

    }

    /**
     * docIds is a comma-separated list of document ids. Every document gets the same accessers,
     * each in its own batch with its own operation record.
     */
    public void addAccessers(DBManager dbm, JSONArray accessers, String docIds,
                             String operator) {
        try {
            // An empty array adds nothing. A null array throws inside the try, where the error is
            // only printed.
            if (accessers.size() < 1)
                return;

            List sqls = new ArrayList();
            List docVisitves = new ArrayList();
            String docId[] = docIds.split(",");
            for (int i = 0; i < docId.length; i++) {
                // Parsing to long and back trims and normalizes the id, so " 007" becomes "7". A
                // non-numeric id throws and ends the whole loop there, while documents already
                // handled keep their rows.
                String doc = String.valueOf(Long.parseLong(docId[i].trim()));
                // Both lists are reused, so clearing them keeps each batch and each record limited
                // to the current document.
                sqls.clear();
                docVisitves.clear();

                //访问者如果已经存在，不再重复添加
                for (int j = 0; j < accessers.size(); j++) {
                    JSONObject accesser = accessers.getJSONObject(j);
                    // A row with the same document, role, type and user counts as a duplicate and
                    // is skipped entirely: it is not re-inserted and not reported in the visitor
                    // record.
                    if (dbm.executeQueryInt("select count(*) from doc_access where id="
                            + doc
                            + " and roleid="
                            + Long.parseLong(accesser.getString("roleid"))
                            + " and accesstype="
                            + Long.parseLong(accesser.getString("usertype"))
                            + " and userid="
                            + Long.parseLong(accesser.getString("userid"))) < 1) {

                        // Role 1 is kept to one row per document. The delete is queued ahead of
                        // the insert in the same batch, so the new holder replaces the old one. If
                        // the order were reversed, the fresh row would be deleted too.
                        if (accesser.getInt("roleid") == 1) {// 先删除原有的 roleid=1 记录
                            String delSql = "delete from doc_access where id="
                                    + doc + " and roleid=1";
                            sqls.add(delSql);
                        }

                        // modifydate comes from the database clock (sysdate). The operator must be
                        // a numeric id, or Long.parseLong throws.
                        String str = "insert into doc_access(id,roleid,accesstype,userid,modifyperson,modifydate) values ("
                                + doc
                                + ","
                                + Long.parseLong(accesser.getString("roleid"))
                                + ","
                                + Long.parseLong(accesser.getString("usertype"))
                                + ","
                                + Long.parseLong(accesser.getString("userid"))
                                + ","
                                + Long.parseLong(operator)
                                + ",sysdate)";
                        sqls.add(str);
                        DocumentVisitorVO docVistor = new DocumentVisitorVO();
                        docVistor.setVisitorName(accesser.getString("username"));
                        docVistor.setVisitorRoleName(accesser.getString("rolename"));
                        // The visitor record stores the readable label for the numeric usertype,
                        // taken from getVistorType.
                        docVistor.setVisitorType(getVistorType(accesser.getInt("usertype")));
                        docVisitves.add(docVistor);
                    }
                }
                // The batch and the record are written only when at least one new row was queued.
                // A document whose accessers all exist already gets no record.
                if (sqls.size() > 0) {
                    dbm.executeBatch(sqls);
                    new DocumentOperationRecord(DocumentOperationRecord.TYPE_ADD_VISITOR,
                            dbm, Integer.valueOf(operator), Integer.valueOf(doc))
                            .addVisitor(docVisitves);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps 0, 1 and 2 to the labels for user, user group and department used in operation records.
     * Any other value gives an empty label.
     */
    private String getVistorType(int visitorType) {
        if (visitorType == 0)
            return "用户";
        else if (visitorType == 1)
            return "用户组";
        else if (visitorType == 2)
            return "部门";
        else  return "";
    }

    public void delAccessers(DBManager dbm, JSONArray accessers, String opUserid) {
        if (accessers.size() < 1)
            return;
        try {
            // Every delete uses the docid of the first element, and docid on later elements is
            // ignored, so one call covers a single document.
            String docId = String.valueOf(Long.parseLong(accessers.getJSONObject(0).getString("docid")));
            List sqls = new ArrayList();
            List docVisitves = new ArrayList();
            for (int i = 0; i < accessers.size(); i++) {
                JSONObject accesser = accessers.getJSONObject(i);

                String str = "delete from doc_access where id="
                        + docId
                        + " and roleid="
                        + Long.parseLong(accesser.getString("roleid"))
                        + " and accesstype="
                        + Long.parseLong(accesser.getString("usertype"))
                        + " and userid="
                        + Long.parseLong(accesser.getString("userid"));
                sqls.add(str);
                DocumentVisitorVO docVisitor=new DocumentVisitorVO();
                // The name comes from "realname", which loadAccessers fills, whereas addAccessers
                // reads "username".
                docVisitor.setVisitorName(accesser.getString("realname"));
                docVisitor.setVisitorRoleName(accesser.getString("rolename"));
                docVisitor.setVisitorType(getVistorType(accesser.getInt("usertype")));

                docVisitves.add(docVisitor);
            }
            dbm.executeBatch(sqls);
            // The record is written only after the batch returns, so a failed batch leaves no
            // delete record.
            new DocumentOperationRecord(DocumentOperationRecord.TYPE_DELETE_VISITOR, dbm,
                    Integer.valueOf(opUserid), Integer.valueOf(docId))
                    .deleteVisitor(docVisitves);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Lists users first, then groups, then departments, each group sorted by name. If a query
     * fails, the error is printed and the array comes back empty.
     */
    public JSONArray loadAccessers(DBManager dbm, String docid) {
        JSONArray ja = new JSONArray();
        try {

            // org_userinfo is joined twice. u supplies the name and employee code, and u1 reaches
            // the department name through attachdepartmentid. The condition u.userid=u1.userid
            // drops grants whose user has no org_userinfo row. roleid>1 leaves the role 1 holder
            // out of all three lists.
            String strSql1 = "select da.*,u.username,u.username realname,u.employeecode code,dpt.departmentname from doc_access da left join org_userinfo u on da.userid=u.userid ,org_userinfo u1 left join dpt_department dpt on u1.attachdepartmentid =dpt.departmentid where  u.userid =u1.userid and da.id="
                    + docid
                    + " and da.accesstype=0 and da.roleid>1 order by u.username";
            // Only groups with objecttype 40 are listed. The group name fills both username and
            // realname.
            String strSql2 = "select da.*,ug.groupname username,ug.groupname realname  from doc_access da left join filemgr_group ug on da.userid=ug.groupid where   ug.objecttype=40 and da.accesstype=1 and da.id="
                    + docid + "  and da.roleid>1  order by username";
            // For department grants, the department name becomes username, departmentowner becomes
            // realname and departmentcode becomes code.
            String strSql3 = "select da.*,dpt.departmentname username,dpt.departmentowner realname,dpt.departmentcode code from doc_access da left join dpt_department dpt on da.userid=dpt.departmentid where da.accesstype=2 and da.id="
                    + docid + "  and da.roleid>1 order by dpt.departmentname";

            // Rows come back as Hashtables read by upper-case column keys, the same convention
            // convert2CA and getUserDptIds rely on.
            Vector user = dbm.executeQueryVector3(strSql1);
            Vector group = dbm.executeQueryVector3(strSql2);
            Vector department = dbm.executeQueryVector3(strSql3);

            Hashtable ht = null;
            Iterator it = user.iterator();
            while (it.hasNext()) {
                ht = (Hashtable) it.next();
                ja.add(this.convert2CA(ht));
            }

            it = group.iterator();
            while (it.hasNext()) {
                ht = (Hashtable) it.next();
                ja.add(this.convert2CA(ht));
            }
            it = department.iterator();
            while (it.hasNext()) {
                ht = (Hashtable) it.next();
                ja.add(this.convert2CA(ht));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ja;
    }

    /**
     * 判断登录用户是否具备资料室操作权限
     *
     * @param dbm
     * @param userId
     * @return
     */
    public int hasDocStoreOperPM(DBManager dbm, String userId) {
        // Returns the number of matching non-deleted user, role and component rows at access level
        // exactly 2 for component 20302. Any value above 0 means the right is held, and 0 is also
        // returned when the query fails.
        String sql = "select count(*) from org_userinfo u  join org_userroleinfo ur "
                + "on ur.userid = u.userid join org_role r on r.roleid = ur.roleid join org_roleaccess ra "
                + "on ra.roleid = ur.roleid join org_functioncomponent fc on fc.componentid = ra.componentid "
                + "where u.delflag = 0 and r.delflag=0 and fc.delflag=0 and u.userid="
                + userId + " and ra.componentid=20302 and ra.accesslevel=2";

        int result = 0;
        try {
            result = dbm.executeQueryInt(sql);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Turns a row into the JSON shape that the add and delete methods read: id becomes docid and
     * accesstype becomes usertype. A column with no value is left out of the object.
     */
    private JSONObject convert2CA(Hashtable ht) throws ParseException {
        JSONObject ca = new JSONObject();

        if (ht.get("id".toUpperCase()) != null)
            ca.put("docid", ht.get("id".toUpperCase()).toString());

        if (ht.get("roleid".toUpperCase()) != null) {
            ca.put("roleid", ht.get("roleid".toUpperCase()).toString());
            // rolename carries the numeric role id, not a role name.
            ca.put("rolename", ht.get("roleid".toUpperCase()).toString());
        }
        if (ht.get("accesstype".toUpperCase()) != null)
            ca.put("usertype", ht.get("accesstype".toUpperCase()).toString());

        if (ht.get("userid".toUpperCase()) != null)
            ca.put("userid", ht.get("userid".toUpperCase()).toString());
        if (ht.get("username".toUpperCase()) != null)
            ca.put("username", ht.get("username".toUpperCase()).toString());

        if (ht.get("departmentname".toUpperCase()) != null)
            ca.put("departmentname", ht.get("departmentname".toUpperCase())
                    .toString());
        if (ht.get("code".toUpperCase()) != null)
            ca.put("code", ht.get("code".toUpperCase()).toString());

        if (ht.get("realname".toUpperCase()) != null)
            ca.put("realname", ht.get("realname".toUpperCase()).toString());

        return ca;
    }

    public void delAccessersByDocs(DBManager dbm, String docids, String accessids) {
        // An empty list is replaced by "0" so the IN(...) clause is still valid SQL.
        if (docids.trim().equals(""))
            docids = "0";
        if (accessids.trim().equals(""))
            accessids = "0";
        String sql = "delete from doc_access ca where ca.id in(" + docids
                + ") and ca.id in(" + accessids + ")";

        List sqls = new ArrayList();
        sqls.add(sql);
        try {
            dbm.executeBatch(sqls);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据登录用户ID、容器ID，通过职务角色设置返回该用户的功能点权限
     *
     * @param dm
     * @param userId
     * @param conntainerId
     * @return
     * @throws java.sql.SQLException
     */
    public HashMap getUserContainerFuncList(DBManager dm, int userId,
                                            long conntainerId) throws SQLException {
        // When the user has no department chain, "0" keeps the IN clause valid.
        String orgUnitIds = getUserDptIds(dm, userId + "");
        if (orgUnitIds.trim().equals(""))
            orgUnitIds = "0";
        // The user, group and department branches are ORed together, and grouping by component
        // keeps the highest level among every matching role. Example: a direct grant at level 1
        // and a department grant at level 3 on the same component give 3.
        String sql = "select cra.componentid ,max(cra.accesslevel) as accesslevel from doc_access ca join doc_role_access cra on "
                + "ca.roleid=cra.roleid where ca.id="
                + conntainerId
                + " and  ("
                + " (ca.accesstype=0 and  ca.userid="
                + userId
                + " )or "
                + " (ca.accesstype=1 and ca.userid in( select ug.groupid from filemgr_group ug where ug.groupid "
                + "in(select distinct(gu.groupid) from filemgr_group_user gu where gu.objecttype=40 and gu.userid="
                + userId
                + "))) or "
                + " (ca.accesstype=2 and ca.userid in("
                + orgUnitIds
                + "))) group by cra.componentid ";

        HashMap list = new HashMap();
        FunctionListItem item = null;
        log.debug(sql);
        ResultSet rs = null;
        try {
            rs = dm.read(sql);

            while (rs.next()) {
                item = new FunctionListItem();
                item.setComponentID(rs.getInt(1));
                item.setAccessLevel(rs.getInt(2));
                // Keys are the component id as a string. The GROUP BY guarantees one entry per
                // component.
                list.put(String.valueOf(item.getComponentID()), item);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        } finally {
            // The result set and the DBManager's current statement are closed on success and on
            // error. SQLException is rethrown after logging, so callers never receive a partial
            // map.
            if (rs != null)
                rs.close();
            if (dm.getStatement() != null)
                dm.getStatement().close();
        }
        return list;
    }

    /**
     * 判断用户是否有某个资料的某个点的操作权限
     *
     * @param dm
     * @param userId
     * @param containerId
     * @param funcPointId
     * @param rightMode
     * @return
     */
    public int hasDocRight(DBManager dm, String userId, String containerId,
                           String funcPointId, String rightMode) {
        String orgUnitIds = getUserDptIds(dm, userId + "");
        if (orgUnitIds.trim().equals(""))
            orgUnitIds = "0";
        // The level test is strict: rightMode "1" accepts levels 2 and above. All arguments are
        // pasted into the SQL, so they must be numeric strings. The result is the count of
        // matching grants, and 0 means no match or a failed query.
        String sql = "select count(*) from doc_access ca join doc_role_access cra on "
                + "ca.roleid=cra.roleid where cra.componentid="
                + funcPointId
                + " and cra.accesslevel>"
                + rightMode
                + " and  ca.id="
                + containerId
                + " and  "
                + "("
                + " (ca.accesstype=0 and  ca.userid="
                + userId
                + " )or "
                + " (ca.accesstype=1 and ca.userid in( select ug.groupid from filemgr_group ug where ug.groupid "
                + "in(select distinct(gu.groupid) from filemgr_group_user gu where gu.objecttype=40 and gu.userid="
                + userId
                + "))) or "
                + " (ca.accesstype=2 and ca.userid in("
                + orgUnitIds
                + "))" + ")";

        int existNum = 0;
        try {
            existNum = dm.executeQueryInt(sql);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return existNum;
    }

    public int getAccessLevel(DBManager dm, int num, int id, int compId) {
        String orgUnitIds = getUserDptIds(dm, num + "");
        if (orgUnitIds.trim().equals(""))
            orgUnitIds = "0";
        // num serves as the user id in all three branches, id as the container and compId as the
        // component. The result is the highest level among the matching grants, or 0 when the
        // query throws.
        String sql = "select max(accessLevel) accessLevel from doc_access ca join doc_role_access cra on "
                + "ca.roleid=cra.roleid where cra.componentid="
                + compId
                + " and ca.id="
                + id
                + " and  ("
                + " (ca.accesstype=0 and  ca.userid="
                + num
                + " )or "
                + " (ca.accesstype=1 and ca.userid in( select ug.groupid from filemgr_group ug where ug.groupid "
                + "in(select distinct(gu.groupid) from filemgr_group_user gu where gu.objecttype=40 and gu.userid="
                + num
                + "))) or "
                + " (ca.accesstype=2 and ca.userid in("
                + orgUnitIds
                + ")))";

        int existNum = 0;
        try {
            existNum = dm.executeQueryInt(sql);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return existNum;
    }

    public void setStoreMgr(DBManager dm, DocStore docStore, String oprId) {
        ContainerAccesser manager = new ContainerAccesser();
        manager.setContainerId(docStore.getId());
        manager.setRoleId(2);
        manager.setUserType(0);
        manager.setUserId(docStore.getCreator());// 设管理者权限为创建者
        ContainerAccesser owner = new ContainerAccesser();
        owner.setContainerId(docStore.getId());
        owner.setRoleId(1);
        owner.setUserType(0);
        owner.setUserId(docStore.getOwner());// 所有者权限为选择的所有者

        List list = new ArrayList();
        list.add(manager);
        list.add(owner);
    }

    public void updateContainerOwner(DBManager dm, DocStore docStore) {
        List sqls = new ArrayList();
        // Rewrites only the user-type (accesstype 0) role 1 row, which addAccessers keeps to one
        // per document, so the owner changes without adding a row.
        String sql = "update doc_access set userid=" + docStore.getOwner()
                + " where id=" + docStore.getId()
                + " and accesstype=0 and roleid=1";
        sqls.add(sql);
        try {
            dm.executeBatch(sqls);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUserDptIds(DBManager dm, String userId) {

        // Returns a comma-joined list of department ids for the user's active department and its
        // ancestors. It returns "" when the user has none or either query fails.
        String sql = "select dpt.sequencekey from org_userinfo u join dpt_department dpt on "
                + "u.attachdepartmentid = dpt.departmentid where u.userid="
                + userId + " and dpt.delflag=0 ";
        String sequencekey = "";
        try {
            sequencekey = dm.executeQueryString(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sequencekey == null || sequencekey.equals(""))
            return "";
        // 每 4 位一级，取出本部门及所有上级部门的 sequencekey
        int len = sequencekey.length() + 1;
        StringBuilder sb = new StringBuilder();
        // Example: "00010002" gives len 9, so i takes 4 and 8 and the list is "0001,00010002".
        // Characters past the last full group of four are dropped: a 10-character key still yields
        // only the 4- and 8-character prefixes.
        for (int i = 4; i < len; i += 4) {
            if (i != 4)
                sb.append(",");

            sb.append(sequencekey.substring(0, i));

        }

        String sql2 = "select dpt.departmentid from dpt_department dpt where "
                + "dpt.sequencekey in(" + sb.toString() + ")";

        Vector dptList = null;
        try {
            dptList = dm.executeQueryVector3(sql2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dptList == null)
            return "";
        Hashtable ht = null;
        Iterator it = dptList.iterator();

        StringBuilder dptIds = new StringBuilder();

        int t = 0;
        while (it.hasNext()) {
            // The counter t keeps a comma off the first id.
            if (t != 0)
                dptIds.append(",");

            ht = (Hashtable) it.next();
            dptIds.append(ht.get("DEPARTMENTID").toString());
            t++;
        }
        return dptIds.toString();
    }

    /**
     * Returns SQL text, not ids. The query selects the distinct container ids where the user holds
     * component roleQxId above level roleQxlevel, by the same user, group and department rules,
     * and the caller must run it or embed it.
     */
    public String getContainerIds(DBManager dm, String userId, int roleQxlevel,
                                  int roleQxId) {

        // Unlike the other permission methods, userId is passed on as given rather than rebuilt
        // from a number.
        String orgUnitIds = getUserDptIds(dm, userId);
        if (orgUnitIds.trim().equals(""))
            orgUnitIds = "0";
        String sql = "select distinct(ca.id) from doc_access ca join doc_role_access cra on "
                + "ca.roleid=cra.roleid where cra.componentid="
                + roleQxId
                + " and cra.accesslevel>"
                + roleQxlevel
                + " and  "
                + "("
                + " (ca.accesstype=0 and  ca.userid="
                + userId
                + " )or "
                + " (ca.accesstype=1 and ca.userid in( select ug.groupid from filemgr_group ug where ug.groupid "
                + "in(select distinct(gu.groupid) from filemgr_group_user gu where gu.objecttype=40 and gu.userid="
                + userId
                + "))) or "
                + " (ca.accesstype=2 and ca.userid in("
                + orgUnitIds
                + ")))";

        return sql;
    }

    public static void main(String args[]) {
        // Runs getUserDptIds' prefix loop on a one-level key. "0001" prints just "0001", because
        // the loop stops after i=4.
        String sequencekey = "0001";
        int len = sequencekey.length() + 1;
        StringBuilder sb = new StringBuilder();
        for (int i = 4; i < len; i += 4) {
            if (i != 4)
                sb.append(",");

            sb.append(sequencekey.substring(0, i));

        }
        System.out.println(sb.toString());
    }
}
