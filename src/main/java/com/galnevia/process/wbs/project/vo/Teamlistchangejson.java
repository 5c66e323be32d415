/*
 * Builds script-literal text in single-quote, object-literal style, not strict JSON, that lists
 * the roles and users attached to one database record, ready for a client grid. Each builder runs
 * SQL through DBManager, reads rows as Hashtables keyed by upper-case column names, and appends
 * the result into one envelope, {'successProperty':true,'totalProperty':'5',root:[...]}. Inside
 * root, each role group is a header row with empty userid, resource and department, followed by
 * one row per user with department and resource-type names from extra single-value queries.
 * returnworkitemnewjson writes owner and assignee groups before the role groups. Text values go
 * through jsText before they are written.
 */
package com.galnevia.process.wbs.project.vo;

import com.galnevia.business.utils.DBManager;

import java.util.Hashtable;
import java.util.Vector;

public class Teamlistchangejson
{

    /**
     * Holds the text from the most recent returnnewjson call; returnworkitemnewjson returns its
     * result without storing it here.
     */
    private String json = "";
    public Teamlistchangejson()
    {

    }

    /**
     * Writes a value for use inside a quoted script literal: quotes, backslashes, markup
     * characters and control or line-separator characters are written as \\uXXXX escapes.
     */
    public static String jsText(Object value)
    {
        // String.valueOf turns a null column value into the text "null", so a missing value is
        // written as that word, not left empty.
        String s = String.valueOf(value);
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x2028 || c == 0x2029)
            {
                // Java chars are 16-bit, so the hex form has one to four digits; for a single
                // quote (0x27), hex is "27", the pad is "0000".substring(2) = "00", and the output
                // is the escape for 0027.
                String hex = Integer.toHexString(c);
                out.append("\\u").append("0000".substring(hex.length())).append(hex);
            }
            else
            {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Builds the team list for the record whose column named by field equals id in the assignment
     * table tablename; both names are pasted into the SQL as given. Stores the result in json and
     * returns it.
     */
    public String returnnewjson(DBManager dbmanager, String tablename,
            String field, int id) throws Exception
    {

        StringBuffer newjsonkBuffer = new StringBuffer();

        StringBuffer sql_sb = new StringBuffer();
        StringBuffer sql_roledes_sb = new StringBuffer();
        StringBuffer sql_userdes_sb = new StringBuffer();
        // Finds each distinct role that has at least one non-deleted user on this record, limited
        // to namedrole 0 or 1 and non-deleted roles, ordered by sequencekey so groups come out in
        // role order.
        sql_sb
                .append(
                        "select distinct B.rolename,A.roleid,A.accesstype,B.namedrole,B.sequencekey from ")
                .append(tablename).append(" A,org_role B,org_userinfo C where ")
                .append("A." + field + "=" + id).append(
                        " and B.namedrole in(0,1) and A.roleid =B.roleid and B.delflag=0 and A.userid=C.userid and C.delflag=0  order by B.sequencekey ");
        Vector role_vc = dbmanager.executeQueryVector3(sql_sb.toString());
        // The envelope opens before any rows are known, and totalProperty is always the literal
        // '5', not the number of rows written.
        newjsonkBuffer
                .append("{'successProperty':true,'totalProperty':'5',root:[");
        if (role_vc.size() > 0)
        {
            for (int k = 0; k < role_vc.size(); k++)
            {
                sql_userdes_sb = new StringBuffer();

                Hashtable role_ht = (Hashtable) role_vc.get(k);

                // For the current role, lists its users on the same record, sorted by username.
                // The role id is read from the role row's ROLEID key.
                sql_userdes_sb
                        .append(
                                "SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole FROM org_role A,org_userinfo B,")
                        .append(tablename).append(" C ").append(
                                "where A.roleid = " + role_ht.get("ROLEID"))
                        .append(" and C.roleid = " + role_ht.get("ROLEID"))
                        .append(
                                " and B.userid = C.userid and A.namedrole in (0,1)")
                        .append(" and B.delflag=0  and C." + field + "="
                                + id).append("  order by B.username");
                Vector user_vc = dbmanager.executeQueryVector3(sql_userdes_sb
                        .toString());
                // A role whose user query returns nothing writes no header and no user rows.
                if (user_vc.size() > 0)
                {
                    // Group header row: it carries the role's namedrole as operation, plus its
                    // access type, escaped name and id. It always ends with a comma because at
                    // least one user row follows it.
                    newjsonkBuffer.append("{operation:'").append(
                            role_ht.get("NAMEDROLE")).append("',").append(
                            "accesstype:'").append(role_ht.get("ACCESSTYPE"))
                            .append("',").append("name:'").append(
                                    jsText(role_ht.get("ROLENAME"))).append("',").append(
                                    "roleid:'").append(role_ht.get("ROLEID"))
                            .append("',").append("userid:''").append(",")
                            .append("resource:''").append(",").append(
                                    "department:''").append("},");

                    for (int t = 0; t < user_vc.size(); t++)
                    {
                        Hashtable user_ht = (Hashtable) user_vc.get(t);
                        sql_roledes_sb = new StringBuffer();
                        // Looks up the name of the user's attached department, skipping deleted
                        // departments; the result is written only if it is not null.
                        sql_roledes_sb
                                .append(
                                        "select A.departmentname from dpt_department A,org_userinfo B where ")
                                .append(
                                        "B.userid=" + user_ht.get("USERID"))
                                .append(
                                        " and A.departmentid=B.attachdepartmentid")
                                .append(" and A.delflag=0");
                        String reso_dept = dbmanager
                                .executeQueryString(sql_roledes_sb.toString());

                        StringBuffer sql_resource_sb = new StringBuffer();
                        // Looks up the name of the user's resource type, skipping deleted types;
                        // as with the department, a null result leaves the field empty.
                        sql_resource_sb
                                .append(
                                        "select A.name from cfg_resourcetype A,org_userinfo B where ")
                                .append(
                                        "B.userid=" + user_ht.get("USERID"))
                                .append(
                                        " and A.resourcetypeid =B.resourcetypeid")
                                .append(" and A.delflag=0");

                        String resource = dbmanager.executeQueryString(sql_resource_sb.toString());

                        newjsonkBuffer.append("{operation:'").append(
                                user_ht.get("NAMEDROLE")).append(
                                "',").append("accesstype:'").append(
                                user_ht.get("ACCESSTYPE")).append("',")
                                .append("name:'").append(
                                        jsText(user_ht.get("USERNAME"))).append("',")
                                .append("roleid:'").append(
                                        user_ht.get("ROLEID")).append("',")
                                .append("userid:'").append(
                                        user_ht.get("USERID")).append("',")
                                .append("resource:'");
                        	// A null resource or department leaves the quoted value empty, giving
                        	// resource:'' instead of the word null.
                        	if(resource !=null){
                                 newjsonkBuffer.append(jsText(resource));
                            }
                            newjsonkBuffer.append("',")
                                .append("department:'");
                        if (reso_dept != null)
                        {
                            newjsonkBuffer.append(jsText(reso_dept));
                        }

                        newjsonkBuffer.append("'}");

                        // The array and object close only after the last user of the last role
                        // row; every other row gets a comma. For example, with two roles holding
                        // two users and one user, the rows end with a comma, a comma, and then
                        // "]}".
                        if (t == user_vc.size() - 1
                                && k == role_vc.size() - 1)
                        {
                            newjsonkBuffer.append("]}");
                        }
                        else
                        {
                            newjsonkBuffer.append(",");
                        }
                    }
                }
            }
        }

        // With no role rows at all, this closes the still-empty array, giving root:[]}.
        if (role_vc.size() == 0)
        {
            newjsonkBuffer.append("]}");
        }
        json = newjsonkBuffer.toString();

        return json;
    }

    /**
     * Builds the list for a work item: tablename is the item table with owner and assignto
     * columns, admanager_String is the role-assignment table, field and id select the record, and
     * module is the entity id a role must be accessible for. Three queries run up front because
     * each section needs the later sections' sizes to choose its separator.
     */
    public String returnworkitemnewjson(DBManager dbmanager,
            String admanager_String, String tablename, String field, int id,
            int module) throws Exception
    {
        StringBuffer admanager_sb = new StringBuffer();
        StringBuffer newjsonkBuffer = new StringBuffer();

        // Owner query. It joins the item's owner to a live user and needs both rows not deleted;
        // only the first returned row is used below.
        admanager_sb.append(
                "select B.owner, A.username from org_userinfo A, ").append(
                tablename).append(
                " B  where A.userid=B.owner and A.delflag=0 and B.delflag=0 and B." + field
                        + "=" + id);

        Vector admanagerVector = dbmanager.executeQueryVector3(admanager_sb
                .toString());

        StringBuffer manager_sb = new StringBuffer();
        // Assignee query, built the same way as the owner query but on assignto.
        manager_sb.append(
                "select B.assignto, A.username from org_userinfo A, ").append(
                tablename).append(
                " B  where A.userid=B.assignto and A.delflag=0 and B.delflag=0 and B." + field
                        + "=" + id);

        Vector managerVector = dbmanager.executeQueryVector3(manager_sb
                .toString());

        StringBuffer departmentid_sb = new StringBuffer();
        // Named roles (namedrole=1) with live users on this record, kept only where
        // org_entity_role marks the role as accessable for module. Rows are ordered by
        // sequencekey, and systemrole is selected so the operation value can be chosen.
        departmentid_sb
                .append(
                        "select distinct B.rolename,A.roleid,A.accesstype,B.namedrole,B.systemrole,B.sequencekey from ")
                .append(admanager_String)
                .append(
                        " A,org_role B ,org_entity_role C,org_userinfo D where ").append(
                        "A." + field + "=" + id).append(
                        " and B.namedrole=1 and A.roleid =B.roleid  and A.userid=D.userid and D.delflag=0 and B.roleid =C.roleid and B.delflag=0 and C.accessable=1 and C.entityid="
                                + module).append(" order by B.sequencekey");

        Vector departmentidVector = dbmanager.executeQueryVector3(departmentid_sb
                .toString());

        newjsonkBuffer
                .append("{'successProperty':true,'totalProperty':'5',root:[");

        if (admanagerVector.size() > 0)
        {
            Hashtable services = (Hashtable) admanagerVector.get(0);

            // Fixed header row for the owner group, with operation '0', accesstype '1' and empty
            // ids.
            newjsonkBuffer
                    .append("{operation:'0',accesstype:'1',name:'所有者',roleid:'',userid:'',resource:'',department:''},");

            departmentid_sb = new StringBuffer();
            departmentid_sb.append(
                    "select A.departmentname from dpt_department A,org_userinfo B where ")
                    .append(
                            "B.userid=" + services.get("OWNER")).append(
                            " and A.departmentid=B.attachdepartmentid and A.delflag=0");

            String dept = dbmanager.executeQueryString(departmentid_sb.toString());

            StringBuffer sql_resource_sb = new StringBuffer();
            sql_resource_sb.append(
                    "select A.name from cfg_resourcetype A,org_userinfo B where ")
                    .append(
                            "B.userid=" + services.get("OWNER")).append(
                            " and A.resourcetypeid =B.resourcetypeid and A.delflag=0");

            String resource = dbmanager.executeQueryString(sql_resource_sb.toString());

            // Owner user row. roleid stays empty and userid is the owner's id; the resource name
            // is appended as returned, and the department goes through jsText.
            newjsonkBuffer.append("{operation:'0',accesstype:'1',name:'"
                    + jsText(services.get("USERNAME")) + "',roleid:'',userid:'"
                    + services.get("OWNER") + "',resource:'");
            if(resource !=null) newjsonkBuffer.append(resource);
                             
            newjsonkBuffer.append("',").append("department:'");
                             
            if (dept != null)
            {
                newjsonkBuffer.append(jsText(dept));
            }
            newjsonkBuffer.append("'}");
            // The owner section closes the array only when neither the assignee nor the role
            // section will write anything; otherwise it leaves a trailing comma.
            if (managerVector.size() == 0 && departmentidVector.size() == 0)
            {
                newjsonkBuffer.append("]}");
            }
            else
            {
                newjsonkBuffer.append(",");
            }
        }

        // Assignee section, with the same header and row shape as the owner section but read from
        // the ASSIGNTO column.
        if (managerVector.size() > 0)
        {
            Hashtable services = (Hashtable) managerVector.get(0);
            newjsonkBuffer
                    .append("{operation:'0',accesstype:'1',name:'分配给',roleid:'',userid:'',resource:'',department:''},");
            departmentid_sb = new StringBuffer();
            departmentid_sb.append(
                    "select A.departmentname from dpt_department A,org_userinfo B where ")
                    .append(
                            "B.userid=" + services.get("ASSIGNTO")).append(
                            " and A.departmentid=B.attachdepartmentid and A.delflag=0");

            String dept = dbmanager.executeQueryString(departmentid_sb.toString());

            StringBuffer sql_resource_sb = new StringBuffer();
            sql_resource_sb.append(
                    "select A.name from cfg_resourcetype A,org_userinfo B where ")
                    .append(
                            "B.userid=" + services.get("ASSIGNTO")).append(
                            " and A.resourcetypeid =B.resourcetypeid and A.delflag=0");

            String resource = dbmanager.executeQueryString(sql_resource_sb.toString());

            newjsonkBuffer.append("{operation:'0',accesstype:'1',name:'"
                    + jsText(services.get("USERNAME")) + "',roleid:'',userid:'"
                    + services.get("ASSIGNTO") + "',resource:'");
         	if(resource !=null) newjsonkBuffer.append(resource);
            newjsonkBuffer.append("',")
                    .append("department:'");
            if (dept != null)
            {
                newjsonkBuffer.append(jsText(dept));
            }
            newjsonkBuffer.append("'}");

            // Only the role section can follow the assignee section, so its size alone decides
            // between closing and a comma.
            if (departmentidVector.size() == 0)
            {
                newjsonkBuffer.append("]}");
            }
            else
            {
                newjsonkBuffer.append(",");
            }

        }

        if (departmentidVector.size() > 0)
        {
            for (int k = 0; k < departmentidVector.size(); k++)
            {
                StringBuffer sql_userdes_sb = new StringBuffer();
                Hashtable role_ht = (Hashtable) departmentidVector.get(k);
                // Users of the current role on this record, sorted by username. This query does
                // not join org_entity_role, so the module filter applies through the role row
                // only.
                sql_userdes_sb
                        .append(" SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole,A.systemrole FROM org_role A,org_userinfo B,")
                        .append(admanager_String)
                        .append(" C ").append(
                                "where A.roleid = " + role_ht.get("ROLEID"))
                        .append(" and  C.roleid = " + role_ht.get("ROLEID"))
                        .append(
                                " and  B.userid = C.userid  and A.namedrole=1  and B.delflag=0  and C.")
                        .append(field).append("=" + id).append(
                                " order by B.username");

                Vector user_vc = dbmanager.executeQueryVector3(sql_userdes_sb
                        .toString());
                if (user_vc.size() > 0)
                {
                    // A role that is both named and a system role is written with operation '0'.
                    // Any other role writes its NAMEDROLE value; because the role query keeps only
                    // namedrole=1, a row with SYSTEMROLE 0 gets operation '1'.
                    if (role_ht.get("NAMEDROLE").toString().equals("1")
                            && role_ht.get("SYSTEMROLE").toString().equals(
                                    "1"))
                    {
                        newjsonkBuffer.append("{operation:'0'");
                    }
                    else
                    {
                        newjsonkBuffer.append("{operation:'" + role_ht.get("NAMEDROLE") + "'");
                    }

                    newjsonkBuffer
                            .append(
                                    ",accesstype:'" + role_ht.get("ACCESSTYPE") + "',name:'")
                            .append(jsText(role_ht.get("ROLENAME"))).append("',")
                            .append("roleid:'" + role_ht.get("ROLEID") + "',")
                            .append("userid:''").append(",")
                            .append("resource:''").append(",").append(
                                    "department:''").append("},");

                    for (int t = 0; t < user_vc.size(); t++)
                    {
                        Hashtable user_ht = (Hashtable) user_vc.get(t);
                        sql_userdes_sb = new StringBuffer();
                        // Department lookup for this user, which reuses the buffer variable with a
                        // fresh buffer.
                        sql_userdes_sb
                                .append(
                                        "select A.departmentname from dpt_department A,org_userinfo B where ")
                                .append(
                                        "B.userid=" + user_ht.get("USERID"))
                                .append(
                                        " and A.departmentid=B.attachdepartmentid").append("  and A.delflag=0");

                        String dept = dbmanager
                                .executeQueryString(sql_userdes_sb.toString());
                        sql_userdes_sb = new StringBuffer();
                        // Resource-type lookup for this user, again with a fresh buffer.
                        sql_userdes_sb
                                .append(
                                        "select A.name from cfg_resourcetype A,org_userinfo B where ")
                                .append(
                                        "B.userid=" + user_ht.get("USERID"))
                                .append(
                                        " and A.resourcetypeid =B.resourcetypeid").append("  and A.delflag=0");
                        String resource = dbmanager
                                .executeQueryString(sql_userdes_sb.toString());
                        // The same operation rule is applied per user, using the NAMEDROLE and
                        // SYSTEMROLE columns from the user query.
                        if (user_ht.get("NAMEDROLE").toString().equals("1")
                                && user_ht.get("SYSTEMROLE").toString().equals(
                                        "1"))
                        {
                            newjsonkBuffer.append("{operation:'0'");
                        }
                        else
                        {
                            newjsonkBuffer.append("{operation:'" + user_ht.get("NAMEDROLE") + "'");
                        }
                         newjsonkBuffer.append(
                                        ",accesstype:'" + user_ht.get("ACCESSTYPE") + "',name:'").append(
                                        jsText(user_ht.get("USERNAME"))).append("',")
                                .append("roleid:'" + user_ht.get("ROLEID") + "',")
                                .append("userid:'" + user_ht.get("USERID") + "',")
                                .append("resource:'");
                        	if(resource !=null) newjsonkBuffer.append(resource);
                            newjsonkBuffer.append("',")
                                .append("department:'");
                         	if (dept != null)
                            {
                                newjsonkBuffer.append(jsText(dept));
                            }
                         
                         newjsonkBuffer.append("'}");

                        // Same closing rule as in returnnewjson: "]}" follows only the last user
                        // of the last role row.
                        if (t == user_vc.size() - 1
                                && k == departmentidVector.size() - 1)
                        {
                            newjsonkBuffer.append("]}");
                        }
                        else
                        {
                            newjsonkBuffer.append(",");
                        }
                    }
                }
            }

        }

        // When all three result sets are empty, no section has written anything, so this closes
        // the empty array.
        if (admanagerVector.size() == 0 && managerVector.size() == 0
                && departmentidVector.size() == 0)
        {
            newjsonkBuffer.append("]}");
        }

        return newjsonkBuffer.toString();
    }
}
