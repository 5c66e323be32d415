/*
 * Reads and edits the list of users who may reach a work item, grouped by the role that grants the
 * access. The two reader methods query role, user, department and resource-type tables through the
 * DBManager passed in, and join the rows into one single-quoted grid payload. When the entity's
 * role type has roles with a sequencekey, both readers hand the whole job to Teamlistchangejson
 * and run none of their own queries. addworkitemAccess and deleteworkitemaccess write rows of a
 * work-item access table keyed by id, roleid and userid, and getworkitemaccess lists an entity's
 * named, non-system roles. Caller-supplied ids and table names pass through requireNumeric or
 * requireTableName before they are put into SQL text, and no state is kept between calls.
 */
package com.galnevia.process.vocation.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.process.finance.dao.ContractBaseInfoDAO;
import com.galnevia.process.wbs.project.vo.Teamlistchangejson;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>Description:工作项多人访问的DAO  </p>
 */
public class WorkItemAccessDAO {

    private static ILogger log = LoggerManager.getInstance().create(
            ContractBaseInfoDAO.class.getName());

    public WorkItemAccessDAO() {
    }

    /**
     * 根据参数获取工作项中存储的多人访问信息
     * @param db DBManager
     * @param workItemId String
     * @param entityId String
     * @param workItemTable String
     * @param objTable String
     * @throws SQLException
     * @throws Exception
     * @return String
     */
    public String getuserVistorAccess(DBManager db, String workItemId,
                                      String entityId, String workItemTable, String objTable) throws
            SQLException, Exception {
        // Ids are rewritten to their canonical numeric text before any SQL is built. For example "
        // 042 " becomes "42", and null, blank or non-numeric input throws before the database is
        // touched. Every later query puts these strings in unquoted, so they must stay digits.
        workItemId = requireNumeric(workItemId);
        entityId = requireNumeric(entityId);
        // Table names cannot be bound as parameters. They are limited to letters, digits,
        // underscore and dot, so that a name can be put straight after FROM or into a join list.
        workItemTable = requireTableName(workItemTable);
        objTable = requireTableName(objTable);
        String json_data = "";
        String single_child = "";

        // Finds the role type of the entity's live roles. The value is put unquoted into the next
        // query, so it has to come back as numeric text.
        String Sql = "select distinct roletypeid from org_role a,org_entity_role b where a.delflag=0 and a.roleid=b.roleid and a.delflag=0 and b.entityid=" +entityId;
        String roletypeid = db.executeQueryString(Sql);
        String systemroletypeSql = "select count(*) from org_role where roletypeid=" +roletypeid+" and sequencekey is not null";
        int orderCount = db.executeQueryInt(systemroletypeSql);
        // If even one role of that type has a sequencekey, the whole answer comes from
        // Teamlistchangejson and none of the queries below run. Integer.parseInt is stricter than
        // requireNumeric: an id above 2147483647 passes validation but throws
        // NumberFormatException here.
        if(orderCount>0 ){
           return new  Teamlistchangejson().returnworkitemnewjson(db,	workItemTable,objTable,"id",Integer.parseInt(workItemId),Integer.parseInt(entityId));
        }


        //构造所有者，分配给的sql语句
        StringBuffer ownerSql = new StringBuffer();
        // Looks up the work item's owner in the object table (not the access table). The owner is
        // joined to org_userinfo, and rows whose user or object is flagged deleted are left out.
        ownerSql.append("select B.owner, A.username from org_userinfo A, ").
                append(objTable).
                append(" B  where A.userid=B.owner and A.delflag=0 and B.delflag=0 and B.id=").
                append(workItemId);

        // executeQueryVector3 yields a Vector of Hashtables. The code below reads them by
        // upper-case column keys such as "OWNER" and "USERNAME".
        Vector ownerVector = db.executeQueryVector3(ownerSql.toString());

        StringBuffer assignSql = new StringBuffer();
        // Same lookup as the owner query, but on the assignto column, for the person the item is
        // assigned to.
        assignSql.append("select B.assignto, A.username from org_userinfo A, ").
                append(objTable).
                append(" B  where A.userid=B.assignto and A.delflag=0 and B.delflag=0 and B.id=").
                append(workItemId);

        Vector assignVector = db.executeQueryVector3(assignSql.toString());

        //构造命名角色sql
        StringBuffer sql = new StringBuffer();
        // Collects the distinct named, non-system roles that have at least one live user on this
        // work item and are accessible for this entity, ordered by role name. Each role's users
        // are fetched later, one query per role.
        sql.append("select distinct B.rolename,A.roleid,A.accesstype,B.namedrole from ").
                append(workItemTable).
                append(
                        " A,org_role B ,org_entity_role C,org_userinfo D where A.id=").
                append(workItemId);
        sql.append(
                " and B.namedrole=1 and A.roleid =B.roleid  and A.userid=D.userid and D.delflag=0 and B.roleid =C.roleid and B.systemrole!=1 and B.delflag=0 and C.accessable=1 and C.entityid=").
                append(entityId).append(" order by B.rolename");

        Vector roleVector = db.executeQueryVector3(sql.toString());


        //获取系统角色信息（系统角色只有一个）
        StringBuffer systemsql = new StringBuffer();
        // Reads the name of the entity's accessible system role. The name labels the system-role
        // group header, which is written only when that role has users on this work item.
        systemsql.append("select rolename from org_role A,org_entity_role B where A.systemrole=1 and A.delflag=0 and A.roleid=B.roleid and B.accessable=1 and B.entityid=").
                append(entityId);
        String rolename = db.executeQueryString(systemsql.toString());

        //对系统角色的人员按照人员姓名进行排序
        StringBuffer systemRoleSql = new StringBuffer();

        // Lists the work item's users who hold an accessible system role of this entity, sorted by
        // user name. These form the last section of the payload.
        systemRoleSql.append(" SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole ").append(
                "FROM org_role A,org_userinfo B,").
                append(workItemTable).
                append(
                        " C,org_entity_role D  where A.roleid = D.roleid and A.roleid=C.roleid and D.accessable=1 and A.systemrole=1 and D.entityid=").
                append(entityId).append(" and  B.userid = C.userid  and B.delflag=0  and C.id=").append(
                workItemId).append(" order by B.username");

        // The payload is built in a fixed order: owner, assignee, named roles, system-role users.
        // Each section must decide on its own whether it ends the array, so each one checks
        // whether any later section has rows.
        Vector systemRoleVector = db.executeQueryVector3(systemRoleSql.toString());
        // The result is built by hand with single quotes and a bare root key, so it is not strict
        // JSON, and its reader must accept that form. totalProperty is always '5', whatever the
        // number of entries. Database values other than role names are inserted as they are.
        json_data += "{'successProperty':true,'totalProperty':'5',root:[";

        //-----------------构造所有者，分配给，命名角色，系统角色的json串

        if (ownerVector.size() > 0) {
            // Only the first owner row is used, even if the query returns several.
            Hashtable roleattribute = (Hashtable) ownerVector.get(0);
            // A header row with blank ids comes before the owner's own row. This gives the owner a
            // group of its own, in the same shape as a role group.
            json_data = json_data + "{operation:'0',accesstype:'1',name:'所有者',roleid:'',userid:'',resource:'',department:''},";
            //获取所有者的部门信息
            StringBuffer deptmentSql = new StringBuffer();
            // The department comes from the user's attachdepartmentid. If no live department
            // matches, the lookup gives null and the department field stays empty.
            deptmentSql.append("select A.departmentname from dpt_department A,org_userinfo B where B.userid=").append(
                    roleattribute.get("OWNER")).append(" and A.departmentid=B.attachdepartmentid and A.delflag=0");
            String departmentName = db.executeQueryString(deptmentSql.toString());

            //获取所有者的项目经验信息
            StringBuffer resourceTypeSql = new StringBuffer();
            resourceTypeSql.append(
                    "select A.name from cfg_resourcetype A,org_userinfo B where B.userid=")
                    .append(roleattribute.get("OWNER")).append(
                            " and A.resourcetypeid =B.resourcetypeid and A.delflag=0");
            // Same pattern for the resource type: a null result leaves the resource field empty
            // rather than writing the word null.
            String resourceTypeName = db.executeQueryString(resourceTypeSql.toString());

            // The owner row carries the real user id. The user name is inserted as read, while
            // role names elsewhere go through WebUITools.escapeJs.
            single_child += "{operation:'0',accesstype:'1',name:'" +
                    roleattribute.get("USERNAME") + "',roleid:'',userid:'" +
                    roleattribute.get("OWNER") + "',resource:'";
            if (resourceTypeName != null) {
                single_child += resourceTypeName;
            }

            single_child += "',department:'";
            if (departmentName != null) {
                single_child += departmentName;
            }
            single_child += "'}";
            // The owner row closes the array only when every later section is empty. For example,
            // with no assignee, no named roles and two system-role users, a comma is written here
            // and the system-role loop writes the closing brackets.
            if(assignVector.size() == 0 && roleVector.size() == 0 && systemRoleVector.size() == 0){
                single_child += "]}";
            }else{
                single_child = single_child + ",";
            }

            json_data = json_data + single_child;
        }

        // The assignee block repeats the owner block, including its single-row rule, its header
        // row and its null-to-empty handling of department and resource.
        if (assignVector.size() > 0) {
            Hashtable roleattribute = (Hashtable) assignVector.get(0);

            json_data =
                json_data +
                "{operation:'0',accesstype:'1',name:'分配给',roleid:'',userid:'',resource:'',department:''},";

            //获取分配者的部门信息
            StringBuffer deptmentSql = new StringBuffer();
            deptmentSql.append("select A.departmentname from dpt_department A,org_userinfo B where B.userid=").
                    append(roleattribute.get("ASSIGNTO")).append(
                    " and A.departmentid=B.attachdepartmentid and A.delflag=0");
            String departmentName = db.executeQueryString(deptmentSql.toString());
            //获取项目经验name
            StringBuffer resourceTypeSql = new StringBuffer();
            resourceTypeSql.append(
                    "select A.name from cfg_resourcetype A,org_userinfo B where B.userid=")
                    .append(roleattribute.get("ASSIGNTO")).append(
                            " and A.resourcetypeid =B.resourcetypeid and A.delflag=0");
            String resourceTypeName = db.executeQueryString(resourceTypeSql.toString());
            // single_child still holds the owner row at this point, so it is cleared before the
            // assignee row is built.
            single_child = "";
            single_child += "{operation:'0',accesstype:'1',name:'" +
                    roleattribute.get("USERNAME") + "',roleid:'',userid:'" +
                    roleattribute.get("ASSIGNTO") + "',resource:'";
            if (resourceTypeName != null) {
                single_child += resourceTypeName;
            }

            single_child += "',";

            single_child += "department:'";
            if (departmentName != null) {
                single_child += departmentName;
            }

            single_child += "'}";

            // The assignee is the last entry only when there are no named-role rows and no
            // system-role users. The owner block made the same check, so only one section writes
            // the closing brackets.
            if(roleVector.size() == 0 && systemRoleVector.size() == 0){
                single_child += "]}";
            }else{
                single_child = single_child + ",";
            }
            json_data = json_data + single_child;
        }

        //----------------构造命名角色json串
        if (roleVector.size() > 0) {

            //对于每个角色将人员信息合并到一个json串拼接到到一起
            for (int m = 0; m < roleVector.size(); m++) {
                //构造人员（任务）sql语句
                StringBuffer sql1 = new StringBuffer();
                // Each role row holds the ROLEID, ROLENAME, ACCESSTYPE and NAMEDROLE columns.
                // These feed both the group header and the per-role user query.
                Hashtable roleattribute = (Hashtable) roleVector.get(m);

                // Fetches this role's live users on the work item, sorted by user name. The role
                // id is put in twice, once to pick the role and once to filter the access rows.
                sql1.append(" SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole ").append(
                        "FROM org_role A,org_userinfo B,").
                        append(workItemTable).
                        append(" C where A.roleid = ").append(roleattribute.get(
                        "ROLEID")).
                        append(" and  C.roleid = ").
                        append(roleattribute.get("ROLEID")).
                        append(
                                " and  B.userid = C.userid  and A.namedrole=1  and B.delflag=0  and C.id=").
                        append(workItemId).
                        append(" order by B.username");

                Vector userVector = db.executeQueryVector3(sql1.toString());

                // A role whose user query finds no rows writes nothing, not even its header. The
                // header's operation field carries the role's namedrole flag.
                if (userVector.size() > 0) {

                    //将命名角色的名称、ID等信息组合成json串
                    single_child = "{operation:'" +
                            roleattribute.get(
                            "NAMEDROLE") + "',accesstype:'" +
                            roleattribute.get("ACCESSTYPE") +
                            "',name:'" + WebUITools.escapeJs(roleattribute.get("ROLENAME")) +
                            "',roleid:'" + roleattribute.get("ROLEID") +
                            "',userid:'',resource:'',department:''},";

                    //将命名角色名称的信息拼接
                    json_data = json_data + single_child;

                    //命名角色下面有人员，再对这些人员信息进行组合成json串
                    for (int n = 0; n < userVector.size(); n++) {
                        // Every user costs two more queries, one for the department and one for
                        // the resource type. A role with n users therefore runs 2n lookups on top
                        // of its user query.
                        Hashtable hashtable2 = (Hashtable) userVector.get(n);

                        //获取当前人员的部门信息
                        StringBuffer deptmentSql = new StringBuffer();
                        deptmentSql.append("select A.departmentname from dpt_department A,org_userinfo B where B.userid=").
                                append(hashtable2.get("USERID")).append(
                                " and A.departmentid=B.attachdepartmentid  and A.delflag=0");
                        String departmentName = db.executeQueryString(deptmentSql.toString());

                        //获取当前人员的项目经验信息
                        StringBuffer resourceTypeSql = new StringBuffer();
                        resourceTypeSql.append(
                                "select A.name from cfg_resourcetype A,org_userinfo B where B.userid=")
                                .append(hashtable2.get("USERID")).append(
                                        " and A.resourcetypeid =B.resourcetypeid  and A.delflag=0");
                        String resourceTypeName = db.executeQueryString(resourceTypeSql.toString());

                        // User rows keep the role id, which ties each person to the group header
                        // above. The owner and assignee rows leave it blank.
                        single_child = "{operation:'" +
                                hashtable2.get("NAMEDROLE") +
                                "',accesstype:'" + hashtable2.get("ACCESSTYPE") +
                                "',name:'" + hashtable2.get("USERNAME") +
                                "',roleid:'" + hashtable2.get("ROLEID") +
                                "',userid:'" + hashtable2.get("USERID") +
                                "',resource:'";

                        if (resourceTypeName != null) {
                            single_child += resourceTypeName;
                        }

                        single_child += "',";
                        single_child += "department:'";
                        if (departmentName != null) {
                            single_child += departmentName;
                        }

                        single_child += "'}";

                        // With no system-role users, only the last user of the last role closes
                        // the array. For example, with 2 roles where the second has 3 users, the
                        // closing brackets go on at m=1, n=2 and every other row gets a comma.
                        if (systemRoleVector.size() == 0) { //没有系统角色人员时，命名角色的最后一条即为结尾
                            if (n == userVector.size() - 1 && m == roleVector.size() - 1) {
                                single_child += "]}";
                            } else {
                                single_child += ",";
                            }
                        } else {
                            single_child += ",";
                        }

                        //将构造好的人员数据拼接到一起
                        json_data += single_child;
                    }
                }
            }
        }
        // The system-role header takes its label from the name read earlier and always has
        // operation '1'. Its roleid is left blank, and its user rows below leave roleid blank too.
        if (systemRoleVector.size() > 0) {
            json_data =json_data + "{operation:'1',accesstype:'1',name:'" +WebUITools.escapeJs(rolename) + "',roleid:'',userid:'',resource:'',department:''},";

            //对系统角色对应的人员信息进行构造json串
            for (int i = 0; i < systemRoleVector.size(); i++) {
                // Each system-role user gets the same department and resource lookups as
                // named-role users, again two queries per person.
                Hashtable hashtable = (Hashtable) systemRoleVector.get(i);

                //获取系统角色对应人员的部门信息
                StringBuffer deptmentSql = new StringBuffer();
                deptmentSql.append("select A.departmentname from dpt_department A,org_userinfo B where B.userid=").
                        append(hashtable.get("USERID")).append(
                        " and A.departmentid=B.attachdepartmentid  and  A.delflag=0");
                String departmentName = db.executeQueryString(deptmentSql.toString());

                //获取系统角色上的人员项目经验信息
                StringBuffer resourceTypeSql = new StringBuffer();
                resourceTypeSql.append(
                        "select A.name from cfg_resourcetype A,org_userinfo B where B.userid=")
                        .append(hashtable.get("USERID")).append(
                                " and A.resourcetypeid =B.resourcetypeid and A.delflag=0");
                String resourceTypeName = db.executeQueryString(resourceTypeSql.toString());

                //构造系统角色人员的json串
                String single_child_system_user = "{operation:'" + hashtable.get("NAMEDROLE") + "',accesstype:'" +
                        hashtable.get("ACCESSTYPE") + "',name:'" + hashtable.get("USERNAME") + "',roleid:'',userid:'" +
                        hashtable.get("USERID") + "',resource:'";

                if (resourceTypeName != null) {
                    single_child_system_user += resourceTypeName;
                }

                single_child_system_user += "',";

                single_child_system_user += "department:'";
                if (departmentName != null) {
                    single_child_system_user += departmentName;
                }

                single_child_system_user += "'}";

                // The system-role section is always written last, so its final user always closes
                // the array.
                if (i == systemRoleVector.size() - 1) { //到了最后一条数据
                    single_child_system_user += "]}";
                } else {
                    single_child_system_user += ",";
                }

                json_data += single_child_system_user;
            }
        }

        // When all four sections are empty, nothing has closed the array. This appends the closing
        // brackets so the result is a header with an empty root list.
        if (ownerVector.size() == 0 && assignVector.size() == 0 && roleVector.size() == 0 &&
                systemRoleVector.size() == 0) {
            json_data += "]}";

        }

        return json_data.toString();
    }


    /**
     * 根据参数将工作项中多人访问的信息构造组合成一个json串，返回
     * @param db DBManager
     * @param workItemId String
     * @param entityId String
     * @param workItemTableName String
     * @param objectTableName String
     * @throws Exception
     * @return String
     */
    public String getuserVistorAccess2(DBManager db, String workItemId,
                                       String entityId, String workItemTableName, String objectTableName) throws
            Exception {
        // Only the work item table is put into SQL in this method, so it is the only table name
        // checked.
        workItemId = requireNumeric(workItemId);
        entityId = requireNumeric(entityId);
        workItemTableName = requireTableName(workItemTableName);

        String json_data = "";
        String single_child = "";

    // Same role-type check as in getuserVistorAccess. This time Teamlistchangejson.returnnewjson
    // gets only the access table, the key column and the work item id.
    String Sql = "select distinct roletypeid from org_role a,org_entity_role b where a.delflag=0 and a.roleid=b.roleid and a.delflag=0 and b.entityid=" +entityId;
    String roletypeid = db.executeQueryString(Sql);
    String systemroletypeSql = "select count(*) from org_role where roletypeid=" +roletypeid+" and sequencekey is not null";
    int orderCount = db.executeQueryInt(systemroletypeSql);
    if(orderCount>0 ){
       // As above, an id beyond the int range makes Integer.parseInt throw, even though it passed
       // requireNumeric.
       return new  Teamlistchangejson().returnnewjson(db,	workItemTableName,"id",Integer.parseInt(workItemId));
    }
        //对于非命名角色
        StringBuffer sql = new StringBuffer();
        // Unnamed roles (namedrole=0) that have a live user on this work item. The join on
        // org_entity_role only requires the role to be accessible for some entity, because no
        // entity id is applied here.
        sql.append("select distinct B.rolename,A.roleid,A.accesstype,B.namedrole from ").
                append(workItemTableName).
                append(
                        " A,org_role B,org_entity_role C ,org_userinfo D where A.id=").
                append(workItemId); //获取到当前工作项拥有非命名角色的名称，ID等信息
        sql.append(
                " and B.namedrole=0 and A.roleid =B.roleid and B.roleid=C.roleid  and A.userid =D.userid and D.delflag=0 and C.accessable=1  and B.delflag=0 order by B.rolename");
        Vector vec = db.executeQueryVector3(sql.toString());

        //对于命名角色
        StringBuffer sql2 = new StringBuffer();
        // Same query for named roles (namedrole=1). Its rows form the second and last section of
        // this payload.
        sql2.append("select distinct B.rolename,A.roleid,A.accesstype,B.namedrole from ").
                append(workItemTableName).
                append(
                        " A,org_role B,org_entity_role C ,org_userinfo D where A.id=").
                append(workItemId);
        sql2.append(
                " and B.namedrole=1 and A.roleid =B.roleid and B.roleid =C.roleid and A.userid =D.userid and D.delflag=0 and C.accessable=1 and B.delflag=0 order by B.rolename");
        Vector vec2 = db.executeQueryVector3(sql2.toString());
        json_data += "{'successProperty':true,'totalProperty':'5',root:[";

        // Unnamed roles come first. For each one, its users are fetched and written as a header
        // row followed by user rows.
        if (vec.size() > 0) {
            //对于每个角色将人员信息合并到一个json串拼接到到一起
            for (int m = 0; m < vec.size(); m++) {
                //构造人员（任务）sql语句
                StringBuffer sql1 = new StringBuffer();
                Hashtable roleattribute = (Hashtable) vec.get(m);

                sql1.append("SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole ").append(
                        "FROM org_role A,org_userinfo B,").
                        append(workItemTableName).
                        append(" C ").append("where A.roleid = ").
                        append(roleattribute.get("ROLEID")).
                        append(" and C.roleid = ").append(roleattribute.get("ROLEID")).
                        append(" and B.userid = C.userid").append(
                        " and A.namedrole=0 and B.delflag=0 and C.id=").append(workItemId).append(" order by B.username");
                // Users of the current unnamed role on this work item, sorted by name, with
                // deleted users left out.
                Vector vec3 = db.executeQueryVector3(sql1.toString());

                // As in the first method, a role with no matching users writes nothing.
                if (vec3.size() > 0) {
                    //将非命名角色的名称、ID等信息组合成json串
                    single_child = "{operation:'" + roleattribute.get("NAMEDROLE") +
                            "',"
                            + "accesstype:'" + roleattribute.get("ACCESSTYPE") +
                            "'," + "name:'" + WebUITools.escapeJs(roleattribute.get("ROLENAME")) +
                            "',"
                            + "roleid:'" + roleattribute.get("ROLEID") + "'," +
                            "userid:''" + "," + "resource:''" + "," +
                            "department:''" + "},";

                    //将非命名角色名称的信息拼接
                    json_data = json_data + single_child;

                    //非命名角色下面有人员，再对这些人员信息进行组合成json串
                    for (int n = 0; n < vec3.size(); n++) {
                        // Each user triggers its own department and resource-type lookup. A null
                        // result leaves that field empty.
                        Hashtable hashtable2 = (Hashtable) vec3.get(n);

                        //获取当前人员的部门信息
                        StringBuffer sql4 = new StringBuffer();
                        sql4.append(
                                "select A.departmentname from dpt_department A,org_userinfo B where B.userid=").
                                append(hashtable2.get("USERID")).append(
                                " and A.departmentid=B.attachdepartmentid and A.delflag=0");
                        String department = db.executeQueryString(sql4.toString());

                        //获取当前人员的项目经验信息
                        StringBuffer sql6 = new StringBuffer();
                        sql6.append(
                                "select A.name from cfg_resourcetype A,org_userinfo B where B.userid=")
                                .append(hashtable2.get("USERID")).append(
                                        " and A.resourcetypeid =B.resourcetypeid").append(" and A.delflag=0");
                        String resource = db.executeQueryString(sql6.toString());

                        single_child = "{operation:'" +
                                hashtable2.get("NAMEDROLE") +
                                "'," +
                                "accesstype:'" +
                                hashtable2.get("ACCESSTYPE") + "'," +
                                "name:'" +
                                hashtable2.get("USERNAME") + "'," +
                                "roleid:'" +
                                hashtable2.get("ROLEID") + "'," +
                                "userid:'" +
                                hashtable2.get("USERID") + "'," + "resource:'";
                        if (resource != null) {
                            single_child += resource;
                        }
                        single_child += "'," + "department:'";
                        if (department != null) {
                            single_child += department;
                        }
                        single_child += "'}";

                        // If there are no named roles, the last user of the last unnamed role
                        // closes the array. Otherwise every row is followed by a comma, because
                        // the named section will close it.
                        if (vec2.size() == 0) { //没有命名角色时，非命名角色的最后一条即为结尾
                            if (n == vec3.size() - 1 && m == vec.size() - 1) {
                                single_child += "]}";
                            } else {
                                single_child += ",";
                            }
                        } else {
                            single_child += ",";
                        }

                        //将构造好的人员数据拼接到一起
                        json_data += single_child;
                    }
                }
            }
        }

        // The named-role section always comes last in this payload, so it owns the closing
        // brackets whenever it has roles.
        if (vec2.size() > 0) {
            //对命名角色对应的人员信息进行构造json串
            for (int i = 0; i < vec2.size(); i++) {
                Hashtable roleattribute = (Hashtable) vec2.get(i);
                //构造人员（任务）sql语句
                StringBuffer sql1 = new StringBuffer();
                sql1.append(" SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole ").append(
                        "FROM org_role A,org_userinfo B,").
                        append(workItemTableName).
                        append(" C ").append("where A.roleid = ").
                        append(roleattribute.get("ROLEID")).
                        append(" and  C.roleid = ").append(roleattribute.get("ROLEID")).
                        append(" and  B.userid = C.userid").append(
                        " and A.namedrole=1 and B.delflag=0 and C.id=").append(workItemId).append(" order by  B.username");

                // Users of the current named role, filtered the same way as the unnamed ones.
                Vector vec9 = db.executeQueryVector3(sql1.toString());

                if (vec9.size() > 0) {
                    //将命名角色的名称、ID等信息组合成json串
                    single_child = "{operation:'" + roleattribute.get("NAMEDROLE") +
                            "',"
                            + "accesstype:'" + roleattribute.get("ACCESSTYPE") +
                            "'," + "name:'" + WebUITools.escapeJs(roleattribute.get("ROLENAME")) +
                            "',"
                            + "roleid:'" + roleattribute.get("ROLEID") + "'," +
                            "userid:''" + "," + "resource:''" + "," +
                            "department:''" + "},";

                    //将命名角色名称的信息拼接
                    json_data = json_data + single_child;

                    //命名角色下面有人员，再对这些人员信息进行组合成json串
                    for (int n = 0; n < vec9.size(); n++) {
                        Hashtable hashtable2 = (Hashtable) vec9.get(n);

                        //获取当前人员的部门信息
                        StringBuffer sql4 = new StringBuffer();
                        sql4.append(
                                "select A.departmentname from dpt_department A,org_userinfo B where B.userid=").
                                append(hashtable2.get("USERID")).append(
                                " and A.departmentid=B.attachdepartmentid").append(" and A.delflag=0");
                        String department = db.executeQueryString(sql4.toString());

                        //获取当前人员的项目经验信息
                        StringBuffer sql6 = new StringBuffer();
                        sql6.append(
                                "select A.name from cfg_resourcetype A,org_userinfo B where B.userid=").
                                append(hashtable2.get("USERID")).append(
                                " and A.resourcetypeid =B.resourcetypeid").append(" and A.delflag=0");
                        String resource = db.executeQueryString(sql6.toString());

                        single_child = "{operation:'" +
                                hashtable2.get("NAMEDROLE") + "'," +
                                "accesstype:'" +
                                hashtable2.get("ACCESSTYPE") + "'," +
                                "name:'" + hashtable2.get("USERNAME") + "'," +
                                "roleid:'" + hashtable2.get("ROLEID") +
                                "'," + "userid:'" + hashtable2.get("USERID") + "'," +
                                "resource:'";
                        if (resource != null) {
                            single_child += resource;
                        }
                        single_child += "'," + "department:'";
                        if (department != null) {
                            single_child += department;
                        }
                        single_child += "'}";
                        // Only the last user of the last named role closes the array. For example,
                        // with 2 named roles where the second has 1 user, the closing brackets go
                        // on at i=1, n=0.
                        if (i == vec2.size() - 1) {
                            if (n == vec9.size() - 1) {
                                single_child += "]}";
                            } else {
                                single_child += ",";
                            }
                        } else {
                            single_child += ",";
                        }
                        //将构造好的人员数据拼接到一起
                        json_data += single_child;
                    }
                }
            }
        }

        // If neither query returned roles, the header gets its closing brackets here and the root
        // list is empty.
        if (vec.size() == 0 && vec2.size() == 0) {
            json_data += "]}";

        }

        return json_data.toString();
    }

    /**
     * 添加工作项多人访问信息
     * @param db DBManager
     * @param workItemId String
     * @param roleId int
     * @param userId int
     * @param modifyPerson int
     * @param workItemTableName String
     * @throws Exception
     */
    public void addworkitemAccess(DBManager db, String workItemId, int roleId,
                                  int userId, int modifyPerson, String workItemTableName) throws
            Exception {
        // roleId, userId and modifyPerson are ints, so only the id string and the table name need
        // checking.
        workItemId = requireNumeric(workItemId);
        workItemTableName = requireTableName(workItemTableName);
        String sql = "select count(*) from " + workItemTableName + " where roleid=" +
                roleId + " and userid=" + userId+" and id="+workItemId;
        // Adding is idempotent. If the same work item id, role and user already have a row, the
        // method returns without writing.
        int num = db.executeQueryInt(sql);
        if (num > 0) {
            return;
        }
        StringBuffer sql2 = new StringBuffer();
        // The modify date is the current time. It is formatted by DateUtil2.toString and then
        // DateUtil.convertDate, and the result is put into the statement as is.
        Date date = Calendar.getInstance().getTime();
        sql2.append("insert into ").append(workItemTableName).append(
                " (roleid, accesstype, modifyperson, modifydate, id ,userid )");

        // New rows always get accesstype 1, whatever the role. The values follow the column order
        // roleid, accesstype, modifyperson, modifydate, id, userid.
        sql2.append(" values(").append(roleId).append(" , 1").
                append(" ,").
                append(modifyPerson).
                append(" , ").
                append(DateUtil.convertDate(DateUtil2.toString(date, true)) + "").
                append(" ,").
                append(workItemId).append(" , ").append(userId).append(" )");

        db.insert(sql2.toString());
    }

    /**
     * 删除工作项多人访问信息
     * @param db DBManager
     * @param workItemId String
     * @param userId String
     * @param roleId String
     * @param workItemTableName String
     * @throws Exception
     */
    public void deleteworkitemaccess(DBManager db, String workItemId, String userId,String roleId, String workItemTableName) throws
            Exception {
        // All three keys are checked as numbers because they come in as strings and are put into
        // the WHERE clause unquoted.
        workItemId = requireNumeric(workItemId);
        userId = requireNumeric(userId);
        roleId = requireNumeric(roleId);
        workItemTableName = requireTableName(workItemTableName);
        StringBuffer sql2 = new StringBuffer();

        // Deletes by the exact work item id, role and user. If no row matches, the statement
        // removes nothing, and no existence check is made first.
        sql2.append("delete from ").append(workItemTableName).append(" where roleid=").
                append(roleId).append(" and userid=").append(userId).
                append(" and id=").append(workItemId);
        db.delete(sql2.toString());
    }

    /**
     * 获取工作项多人访问信息
     * @param db DBManager
     * @param pmsguid String
     * @throws Exception
     * @return Vector
     */
    public Vector getworkitemaccess(DBManager db, String pmsguid) throws
            Exception {
        // The argument is used as an entity id, so it must be numeric text.
        pmsguid = requireNumeric(pmsguid);
        StringBuffer sql_str = new StringBuffer();

        // Lists the entity's accessible named roles that are not system roles, ordered by
        // sequencekey. Each row holds roleid, rolename and sequencekey.
        sql_str.append("select A.roleid ,A.rolename,A.sequencekey from org_role A , org_entity_role B where A.roleid = B.roleid and B.entityid=").append(pmsguid).
                append(" and A.delflag=0 and B.accessable=1 and A.systemrole!=1  and A.namedrole=1 order by A.sequencekey");

        Vector tmpVec = db.executeQueryVector3(sql_str.toString());

        return tmpVec;
    }

    /**
     * Parses as a long after trimming and gives back the canonical form. For example "+7" becomes
     * "7" and "-3" stays "-3", while null throws NullPointerException and "" or "7a" throws
     * NumberFormatException.
     */
    private static String requireNumeric(String value) {
        return String.valueOf(Long.parseLong(value.trim()));
    }

    /**
     * Accepts only non-empty names made of letters, digits, underscore and dot, so a
     * schema-qualified name passes. Any space, quote or other punctuation throws
     * IllegalArgumentException. Character.isLetterOrDigit also accepts non-ASCII letters.
     */
    private static String requireTableName(String name) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("invalid table name");
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '.') {
                throw new IllegalArgumentException("invalid table name: " + name);
            }
        }
        return name;
    }

}
