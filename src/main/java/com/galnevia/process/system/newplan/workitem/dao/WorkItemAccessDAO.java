/*
 * Builds the access list for one work item as JSON-like text with single-quoted values, and adds,
 * removes and lists access rows in a table the caller names. Both listing methods first look up
 * the role type linked to entity psid. If that role type has any role with a sequence key, they
 * hand the whole job to Teamlistchangejson; otherwise they query owner, assignee and role members
 * and append one object per row. Each user row costs two more queries, one for its department and
 * one for its resource type name. Every method works through the caller's open DBManager, keeps no
 * state between calls, and pastes ids and table names into the SQL text as given.
 */
package com.galnevia.process.system.newplan.workitem.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.process.finance.dao.ContractBaseInfoDAO;
import com.galnevia.process.wbs.project.vo.Teamlistchangejson;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class WorkItemAccessDAO
{
  private static ILogger log = LoggerManager.getInstance().create(ContractBaseInfoDAO.class.getName());
  
  /**
   * Prepares a value for a single-quoted field in the output text. Backslashes are doubled first
   * and quotes escaped second; reversing the order would double the backslash just added before
   * each quote. Example: a'b\c becomes a\'b\\c. A null argument becomes the text null through
   * String.valueOf.
   */
  private static String esc(Object v)
  {
    return String.valueOf(v).replace("\\", "\\\\").replace("'", "\\'");
  }
  
  /**
   * Emits sections in this order: an owner header and the owner row, an assignee header and the
   * assignee row, then each named role followed by its users, and finally a system-role header
   * followed by its users. Each section closes the array with ]} only when every later section's
   * vector is empty; otherwise it appends a comma.
   */
  public String getuserVistorAccess(DBManager manager, String id, String psid, String accesstable, String objecttable)
    throws SQLException, Exception
  {
    String temp = "";
    StringBuffer sql = new StringBuffer();
    StringBuffer sb = new StringBuffer();
    // The role type read here is pasted unquoted into the count query below, and that count alone
    // decides which builder produces the result.
    sql.append("select distinct roletypeid from org_role a,org_entity_role b where a.delflag=0 and a.roleid=b.roleid and a.delflag=0 and b.entityid=");
    sql.append(psid);
    temp = manager.executeQueryString(sql.toString());
    sql.setLength(0);
    sql.append("select count(*) from org_role where roletypeid=");
    sql.append(temp);
    sql.append(" and sequencekey is not null");
    int c = manager.executeQueryInt(sql.toString());
    // role types with sequenced roles are rendered by the team list builder
    if (c > 0) {
      // On this path id and psid must parse as integers, or Integer.parseInt throws
      // NumberFormatException before any output is built.
      return new Teamlistchangejson().returnworkitemnewjson(manager, accesstable, objecttable, "id", Integer.parseInt(id), Integer.parseInt(psid));
    }
    // Joining to org_userinfo with both delflag filters means a deleted user or a deleted object
    // row gives an empty vector, so the section is skipped. Only the first row is used later.
    // Values are read back with upper-case keys such as OWNER and USERNAME.
    sb.append("select B.owner, A.username from org_userinfo A, " + objecttable + " B ");
    sb.append(" where A.userid=B.owner and A.delflag=0 and B.delflag=0 and B.id=");
    sb.append(id);
    Vector ownerVector = manager.executeQueryVector3(sb.toString());
    sb.setLength(0);
    sb.append("select B.assignto, A.username from org_userinfo A, " + objecttable + " B ");
    sb.append(" where A.userid=B.assignto and A.delflag=0 and B.delflag=0 and B.id=");
    sb.append(id);
    Vector assigntoVector = manager.executeQueryVector3(sb.toString());
    sb.setLength(0);
    // Selects named, non-system roles that are accessible on entity psid and held by at least one
    // live user on this item. There is one row per distinct role name, role id, access type and
    // flag, sorted by role name.
    sb.append("select distinct B.rolename,A.roleid,A.accesstype,B.namedrole from " + accesstable + " A,org_role B ");
    sb.append(",org_entity_role C,org_userinfo D where A.id=");
    sb.append(id);
    sb.append(" and B.namedrole=1 and A.roleid =B.roleid ");
    sb.append(" and A.userid=D.userid and D.delflag=0 and B.roleid =C.roleid and B.systemrole!=1 and B.delflag=0 and C.accessable=1 and C.entityid=");
    sb.append(psid);
    sb.append(" order by B.rolename");
    Vector namedroleVector = manager.executeQueryVector3(sb.toString());
    sb.setLength(0);
    // The system role's name is used only as the label of the last section's header row.
    sb.append("select rolename from org_role A,org_entity_role B where A.systemrole=1 and A.delflag=0 and A.roleid=B.roleid and B.accessable=1 and B.entityid=");
    sb.append(psid);
    String visitor = manager.executeQueryString(sb.toString());
    sb.setLength(0);
    // Users holding an accessible system role on this item, sorted by user name, make up the last
    // section.
    sb.append(" SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole FROM org_role A,org_userinfo B," + accesstable + " C,org_entity_role D  ");
    sb.append("where A.roleid = D.roleid and A.roleid=C.roleid and D.accessable=1 and A.systemrole=1 and D.entityid=");
    sb.append(psid);
    sb.append(" and  B.userid = C.userid  and B.delflag=0  and C.id=");
    sb.append(id);
    sb.append(" order by B.username");
    Vector resultVector = manager.executeQueryVector3(sb.toString());
    StringBuffer sql_ruby = new StringBuffer();
    // totalProperty is always the fixed text '5', whatever the number of rows that follow.
    sql_ruby.append("{'successProperty':true,'totalProperty':'5',root:[");
    if (ownerVector.size() > 0)
    {
      Hashtable map_owner = (Hashtable)ownerVector.get(0);
      // A header row with a fixed label and empty ids comes before the owner's own row.
      sql_ruby.append("{operation:'0',accesstype:'1',name:'所有者',roleid:'',userid:'',resource:'',department:''},");
      
      sb.setLength(0);
      sb.append("select A.departmentname from dpt_department A,org_userinfo B where B.userid=" + map_owner.get("OWNER"));
      sb.append(" and A.departmentid=B.attachdepartmentid and A.delflag=0");
      String ownerdepart = manager.executeQueryString(sb.toString());
      sb.setLength(0);
      sb.append("select A.name from cfg_resourcetype A,org_userinfo B where B.userid=" + map_owner.get("OWNER"));
      sb.append(" and A.resourcetypeid =B.resourcetypeid and A.delflag=0");
      String resourcetype = manager.executeQueryString(sb.toString());
      
      sql_ruby.append("{operation:'0',accesstype:'1',name:'" + esc(map_owner.get("USERNAME")) + " ',roleid:'',userid:'" + map_owner.get("OWNER") + "',resource:'");
      // The lookups return null when the user has no live department or resource type row; the
      // field is then left empty rather than holding the text null.
      if (resourcetype != null) {
        sql_ruby.append(esc(resourcetype));
      }
      sql_ruby.append("',department:'");
      if (ownerdepart != null) {
        sql_ruby.append(esc(ownerdepart));
      }
      sql_ruby.append("'}");
      // Example: with an owner found and the assignee, named-role and system-role vectors all
      // empty, the text ends right after the owner row. If any of them has rows, a comma is
      // appended instead.
      if ((assigntoVector.size() == 0) && (namedroleVector.size() == 0) && (resultVector.size() == 0)) {
        sql_ruby.append("]}");
      } else {
        sql_ruby.append(",");
      }
    }
    if (assigntoVector.size() > 0)
    {
      Hashtable map_assignto = (Hashtable)assigntoVector.get(0);
      sql_ruby.append("{operation:'0',accesstype:'1',name:'分配给',roleid:'',userid:'',resource:'',department:''},");
      
      sb.setLength(0);
      sb.append("select A.departmentname from dpt_department A,org_userinfo B where B.userid=" + map_assignto.get("ASSIGNTO"));
      sb.append(" and A.departmentid=B.attachdepartmentid and A.delflag=0");
      String assigntodepart = manager.executeQueryString(sb.toString());
      sb.setLength(0);
      sb.append("select A.name from cfg_resourcetype A,org_userinfo B where B.userid=" + map_assignto.get("ASSIGNTO"));
      sb.append(" and A.resourcetypeid =B.resourcetypeid and A.delflag=0");
      String assignresourcetype = manager.executeQueryString(sb.toString());
      
      sql_ruby.append("{operation:'0',accesstype:'1',name:'" + esc(map_assignto.get("USERNAME")) + "',roleid:'',userid:'" + map_assignto.get("ASSIGNTO") + "',resource:'");
      if (assignresourcetype != null) {
        sql_ruby.append(esc(assignresourcetype));
      }
      sql_ruby.append("',");
      sql_ruby.append("department:'");
      if (assigntodepart != null) {
        sql_ruby.append(esc(assigntodepart));
      }
      sql_ruby.append("'}");
      // The assignee is followed only by the named-role and system-role sections, so only those
      // two vectors are checked.
      if ((namedroleVector.size() == 0) && (resultVector.size() == 0)) {
        sql_ruby.append("]}");
      } else {
        sql_ruby.append(",");
      }
    }
    if (namedroleVector.size() > 0) {
      for (int i = 0; i < namedroleVector.size(); i++)
      {
        sb.setLength(0);
        Hashtable map = (Hashtable)namedroleVector.get(i);
        // This query matches users by role and item id only. It does not filter by entity or role
        // accessibility, so it may list users the outer query did not count. A role with no rows
        // here gets neither a header nor user rows.
        sb.append(" SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole  FROM org_role A,org_userinfo B," + accesstable + " C where A.roleid = ");
        sb.append(map.get("ROLEID"));
        sb.append(" and  C.roleid = ");
        sb.append(map.get("ROLEID"));
        sb.append(" and  B.userid = C.userid  and A.namedrole=1  and B.delflag=0  and C.id=");
        sb.append(id);
        sb.append(" order by B.username");
        Vector userVector = manager.executeQueryVector3(sb.toString());
        if (userVector.size() > 0)
        {
          // The role row carries the role's flag and access type from the outer query, with empty
          // user, resource and department fields.
          sql_ruby.append("{operation:'" + map.get("NAMEDROLE") + "',accesstype:'" + map.get("ACCESSTYPE") + "',");
          sql_ruby.append("name:'" + esc(map.get("ROLENAME")) + "',");
          sql_ruby.append("roleid:'" + map.get("ROLEID") + "',");
          sql_ruby.append("userid:''");
          sql_ruby.append(",");
          sql_ruby.append("resource:''");
          sql_ruby.append(",");
          sql_ruby.append("department:''");
          sql_ruby.append("},");
          for (int j = 0; j < userVector.size(); j++)
          {
            Hashtable map_1 = (Hashtable)userVector.get(j);
            
            sb.setLength(0);
            sb.append("select A.departmentname from dpt_department A,org_userinfo B where B.userid=" + map_1.get("USERID"));
            sb.append(" and A.departmentid=B.attachdepartmentid  and A.delflag=0");
            String departmentname = manager.executeQueryString(sb.toString());
            sb.setLength(0);
            sb.append("select A.name from cfg_resourcetype A,org_userinfo B where B.userid=" + map_1.get("USERID"));
            sb.append(" and A.resourcetypeid =B.resourcetypeid  and A.delflag=0");
            String resourcetype = manager.executeQueryString(sb.toString());
            sql_ruby.append("{operation:'" + map_1.get("NAMEDROLE") + "',");
            sql_ruby.append("accesstype:'" + map_1.get("ACCESSTYPE") + "',");
            sql_ruby.append("name:'" + esc(map_1.get("USERNAME")) + "',");
            sql_ruby.append("roleid:'" + map_1.get("ROLEID") + "',");
            sql_ruby.append("userid:'" + map_1.get("USERID") + "',");
            sql_ruby.append("resource:'");
            if (resourcetype != null) {
              sql_ruby.append(esc(resourcetype));
            }
            sql_ruby.append("',");
            sql_ruby.append("department:'");
            if (departmentname != null) {
              sql_ruby.append(esc(departmentname));
            }
            sql_ruby.append("'}");
            // The array closes only after the last user of the last named role, and only when no
            // system-role users follow. Example: two roles, the second with three users, and an
            // empty resultVector close at i=1, j=2.
            if ((j == userVector.size() - 1) && (i == namedroleVector.size() - 1) && (resultVector.size() == 0)) {
              sql_ruby.append("]}");
            } else {
              sql_ruby.append(",");
            }
          }
        }
      }
    }
    if (resultVector.size() > 0)
    {
      // Header row for the system-role section, labelled with the role name looked up earlier and
      // with operation fixed at '1'.
      sql_ruby.append("{operation:'1',accesstype:'1',name:'" + esc(visitor) + "',roleid:'',userid:'',resource:'',department:''},");
      for (int i = 0; i < resultVector.size(); i++)
      {
        Hashtable map = (Hashtable)resultVector.get(i);
        sb.setLength(0);
        sb.append("select A.departmentname from dpt_department A,org_userinfo B where B.userid=" + map.get("USERID"));
        sb.append(" and A.departmentid=B.attachdepartmentid  and  A.delflag=0");
        String departmentname = manager.executeQueryString(sb.toString());
        sb.setLength(0);
        sb.append("select A.name from cfg_resourcetype A,org_userinfo B where B.userid=" + map.get("USERID"));
        sb.append(" and A.resourcetypeid =B.resourcetypeid and A.delflag=0");
        String resourcetype = manager.executeQueryString(sb.toString());
        
        sql_ruby.append("{operation:'" + map.get("NAMEDROLE") + "',");
        sql_ruby.append("accesstype:'" + map.get("ACCESSTYPE") + "',");
        sql_ruby.append("name:'" + esc(map.get("USERNAME")) + "',");
        // The roleid field stays blank on system-role user rows, unlike on named-role user rows.
        sql_ruby.append("roleid:'',");
        sql_ruby.append("userid:'" + map.get("USERID") + "',");
        sql_ruby.append("resource:'");
        if (resourcetype != null) {
          sql_ruby.append(esc(resourcetype));
        }
        sql_ruby.append("',");
        sql_ruby.append("department:'");
        if (departmentname != null) {
          sql_ruby.append(esc(departmentname));
        }
        sql_ruby.append("'}");
        // This section is always last, so its final row closes the array unconditionally.
        if (i == resultVector.size() - 1) {
          sql_ruby.append("]}");
        } else {
          sql_ruby.append(",");
        }
      }
    }
    // When all four vectors are empty, the header text is followed directly by ]}, giving an empty
    // root array.
    if ((ownerVector.size() == 0) && (assigntoVector.size() == 0) && (namedroleVector.size() == 0) && (resultVector.size() == 0)) {
      sql_ruby.append("]}");
    }
    return sql_ruby.toString();
  }
  
  /**
   * Uses the same delegation check as getuserVistorAccess, then emits two sections: roles with
   * namedrole=0, then roles with namedrole=1, each role row followed by its users. There are no
   * owner, assignee or system-role sections, and the role queries here do not exclude system
   * roles.
   */
  public String getuserVistorAccess2(DBManager manager, String id, String psid, String accesstable, String objecttable)
    throws Exception
  {
    String temp = "";
    StringBuffer sql = new StringBuffer();
    sql.append("select distinct roletypeid from org_role a,org_entity_role b where a.delflag=0 and a.roleid=b.roleid and a.delflag=0 and b.entityid=");
    sql.append(psid);
    temp = manager.executeQueryString(sql.toString());
    sql.setLength(0);
    sql.append("select count(*) from org_role where roletypeid=");
    sql.append(temp);
    sql.append(" and sequencekey is not null");
    int c = manager.executeQueryInt(sql.toString());
    // role types with sequenced roles are rendered by the team list builder
    if (c > 0) {
      // This delegation passes only the access table and id; psid and the object table are not
      // used on this path.
      return new Teamlistchangejson().returnnewjson(manager, accesstable, "id", Integer.parseInt(id));
    }
    sql.setLength(0);
    StringBuffer sb = new StringBuffer();
    // The outer query lists unnamed roles accessible on entity psid that have a live user on this
    // item. The second query below repeats it with namedrole=1.
    sql.append("select distinct B.rolename,A.roleid,A.accesstype,B.namedrole from " + accesstable + " A,org_role B,org_entity_role C ,org_userinfo D where A.id=");
    sql.append(id);
    sql.append(" and B.namedrole=0 and A.roleid =B.roleid and B.roleid=C.roleid  and A.userid =D.userid and D.delflag=0 and C.accessable=1  and B.delflag=0 and C.entityid=" + psid + " order by B.rolename");
    Vector notnamedroleVector = manager.executeQueryVector3(sql.toString());
    
    sql.setLength(0);
    sql.append("select distinct B.rolename,A.roleid,A.accesstype,B.namedrole from " + accesstable + " A,org_role B,org_entity_role C ,org_userinfo D where A.id=");
    sql.append(id);
    sql.append(" and B.namedrole=1 and A.roleid =B.roleid and B.roleid =C.roleid and A.userid =D.userid and D.delflag=0 and C.accessable=1 and B.delflag=0 and C.entityid=" + psid + " order by B.rolename");
    Vector namedroleVector = manager.executeQueryVector3(sql.toString());
    sql.setLength(0);
    StringBuffer sql_ruby = new StringBuffer();
    sql_ruby.append("{'successProperty':true,'totalProperty':'5',root:[");
    if (notnamedroleVector.size() > 0) {
      for (int i = 0; i < notnamedroleVector.size(); i++)
      {
        sb.setLength(0);
        Hashtable map = (Hashtable)notnamedroleVector.get(i);
        // Users of one unnamed role on this item, sorted by user name. The namedrole=0 filter
        // keeps this query consistent with the outer one.
        sb.append("SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole FROM org_role A,org_userinfo B," + accesstable + " C ");
        
        sb.append("where A.roleid = " + map.get("ROLEID") + " and C.roleid = " + map.get("ROLEID") + " and B.userid = C.userid");

        sb.append(" and A.namedrole=0 and B.delflag=0 and C.id=" + id + " order by B.username");
        Vector uservector = manager.executeQueryVector3(sb.toString());
        if (uservector.size() > 0)
        {
          sql_ruby.append("{operation:'").append(map.get("NAMEDROLE")).append("',");
          sql_ruby.append("accesstype:'").append(map.get("ACCESSTYPE")).append("',");
          sql_ruby.append("name:'").append(esc(map.get("ROLENAME"))).append("',");
          sql_ruby.append("roleid:'").append(map.get("ROLEID")).append("',");
          sql_ruby.append("userid:''").append(",");
          sql_ruby.append("resource:''").append(",");
          sql_ruby.append("department:''").append("},");
          for (int j = 0; j < uservector.size(); j++)
          {
            Hashtable map_1 = (Hashtable)uservector.get(j);
            sb.setLength(0);
            sb.append("select A.departmentname from dpt_department A,org_userinfo B where B.userid=").append(map_1.get("USERID"));
            sb.append(" and A.departmentid=B.attachdepartmentid").append(" and A.delflag=0");
            String departmentname = manager.executeQueryString(sb.toString());
            sb.setLength(0);
            sb.append("select A.name from cfg_resourcetype A,org_userinfo B where B.userid=").append(map_1.get("USERID"));
            sb.append(" and A.resourcetypeid =B.resourcetypeid").append(" and A.delflag=0");
            String resourcetype = manager.executeQueryString(sb.toString());
            sql_ruby.append("{operation:'").append(map_1.get("NAMEDROLE")).append("',");
            sql_ruby.append("accesstype:'").append(map_1.get("ACCESSTYPE")).append("',");
            sql_ruby.append("name:'").append(esc(map_1.get("USERNAME"))).append("',");
            sql_ruby.append("roleid:'").append(map_1.get("ROLEID")).append("',");
            sql_ruby.append("userid:'").append(map_1.get("USERID")).append("',");
            sql_ruby.append("resource:'");
            if (resourcetype != null) {
              sql_ruby.append(esc(resourcetype));
            }
            sql_ruby.append("',");
            sql_ruby.append("department:'");
            if (departmentname != null) {
              sql_ruby.append(esc(departmentname));
            }
            sql_ruby.append("'}");
            // The unnamed section closes the array only at its last user, and only when the
            // named-role section is empty.
            if ((namedroleVector.size() == 0) && (j == uservector.size() - 1) && (i == notnamedroleVector.size() - 1)) {
              sql_ruby.append("]}");
            } else {
              sql_ruby.append(",");
            }
          }
        }
      }
    }
    if (namedroleVector.size() > 0) {
      for (int i = 0; i < namedroleVector.size(); i++)
      {
        sb.setLength(0);
        Hashtable map = (Hashtable)namedroleVector.get(i);
        sb.append(" SELECT B.userName,C.accesstype,C.roleid,C.userid,A.namedrole FROM org_role A,org_userinfo B," + accesstable + " C ");
        
        sb.append("where A.roleid = " + map.get("ROLEID") + " and  C.roleid = " + map.get("ROLEID") + " and  B.userid = C.userid");

        sb.append(" and A.namedrole=1 and B.delflag=0 and C.id=" + id + " order by  B.username");
        Vector uservector = manager.executeQueryVector3(sb.toString());
        if (uservector.size() > 0)
        {
          sql_ruby.append("{operation:'").append(map.get("NAMEDROLE")).append("',");
          sql_ruby.append("accesstype:'").append(map.get("ACCESSTYPE")).append("',");
          sql_ruby.append("name:'").append(esc(map.get("ROLENAME"))).append("',");
          sql_ruby.append("roleid:'").append(map.get("ROLEID")).append("',");
          sql_ruby.append("userid:''").append(",");
          sql_ruby.append("resource:''").append(",");
          sql_ruby.append("department:''").append("},");
          for (int j = 0; j < uservector.size(); j++)
          {
            Hashtable map_1 = (Hashtable)uservector.get(j);
            sb.setLength(0);
            sb.append("select A.departmentname from dpt_department A,org_userinfo B where B.userid=").append(map_1.get("USERID"));
            sb.append(" and A.departmentid=B.attachdepartmentid").append(" and A.delflag=0");
            String departmentname = manager.executeQueryString(sb.toString());
            sb.setLength(0);
            sb.append("select A.name from cfg_resourcetype A,org_userinfo B where B.userid=").append(map_1.get("USERID"));
            sb.append(" and A.resourcetypeid =B.resourcetypeid").append(" and A.delflag=0");
            String resourcetype = manager.executeQueryString(sb.toString());
            sql_ruby.append("{operation:'").append(map_1.get("NAMEDROLE")).append("',");
            sql_ruby.append("accesstype:'").append(map_1.get("ACCESSTYPE")).append("',");
            sql_ruby.append("name:'").append(esc(map_1.get("USERNAME"))).append("',");
            sql_ruby.append("roleid:'").append(map_1.get("ROLEID")).append("',");
            sql_ruby.append("userid:'").append(map_1.get("USERID")).append("',");
            sql_ruby.append("resource:'");
            if (resourcetype != null) {
              sql_ruby.append(esc(resourcetype));
            }
            sql_ruby.append("',");
            sql_ruby.append("department:'");
            if (departmentname != null) {
              sql_ruby.append(esc(departmentname));
            }
            sql_ruby.append("'}");
            // The named-role section is last, so its last user of its last role closes the array.
            if ((j == uservector.size() - 1) && (i == namedroleVector.size() - 1)) {
              sql_ruby.append("]}");
            } else {
              sql_ruby.append(",");
            }
          }
        }
      }
    }
    // With no roles of either kind, the result is the header text followed directly by an empty
    // root array.
    if ((notnamedroleVector.size() == 0) && (namedroleVector.size() == 0)) {
      sql_ruby.append("]}");
    }
    return sql_ruby.toString();
  }
  
  /**
   * Inserts one access row with accesstype fixed at 1, modifyperson as given, and the current time
   * as modifydate. It first counts rows with the same roleid, userid and id; if any exist, it
   * returns without writing, so repeated calls with the same values leave a single row.
   */
  public void addworkitemAccess(DBManager manager, String id, int roleid, int userid, int modifyperson, String tablename)
    throws Exception
  {
    StringBuffer sb = new StringBuffer();
    sb.append("select count(*) from ").append(tablename);
    sb.append(" where roleid=").append(roleid).append(" and userid=").append(userid).append(" and id=").append(id);
    int a = manager.executeQueryInt(sb.toString());
    if (a > 0) {
      return;
    }
    StringBuffer sqlBuffer = new StringBuffer();
    Calendar calendar = Calendar.getInstance();
    Date now = calendar.getTime();
    sqlBuffer.append("insert into " + tablename + " (roleid, accesstype, modifyperson, modifydate, id ,userid )");
    
    sqlBuffer.append(" values(");
    sqlBuffer.append(roleid);
    sqlBuffer.append(" , ").append(1);
    sqlBuffer.append(" ,").append(modifyperson);
    
    // The current time is formatted by DateUtil2 and then passed through DateUtil.convertDate. The
    // result is appended unquoted, so it must already be a valid SQL value for the date column.
    sqlBuffer.append(" , ").append(DateUtil.convertDate(DateUtil2.toString(now, true))).append("");
    sqlBuffer.append(" ,").append(id);
    sqlBuffer.append(" , ").append(userid);
    sqlBuffer.append(" )");
    manager.insert(sqlBuffer.toString());
  }
  
  /**
   * Deletes every row in the named table that matches all three of roleid, userid and id. All
   * three are pasted into the SQL as given.
   */
  public void deleteworkitemaccess(DBManager manager, String id, String userid, String roleid, String tablename)
    throws Exception
  {
    StringBuffer sqlBuffer = new StringBuffer();
    sqlBuffer.append("delete from " + tablename + " where roleid=").append(roleid).append(" and userid=").append(userid).append(" and id=").append(id);
    manager.delete(sqlBuffer.toString());
  }
  
  /**
   * Returns the named, non-system roles accessible on entity psid, ordered by sequencekey. Each
   * entry is a Hashtable holding roleid, rolename and sequencekey under the keys
   * executeQueryVector3 produces.
   */
  public Vector getworkitemaccess(DBManager manager, String psid)
    throws Exception
  {
    StringBuffer sbSQL = new StringBuffer();
    sbSQL.append("select A.roleid ,A.rolename,A.sequencekey from org_role A , org_entity_role B where A.roleid = B.roleid and B.entityid=").append(psid).append(" and A.delflag=0");
    sbSQL.append(" and B.accessable=1").append(" and A.systemrole!=1 ").append(" and A.namedrole=1 order by A.sequencekey");
    return manager.executeQueryVector3(sbSQL.toString());
  }
}
