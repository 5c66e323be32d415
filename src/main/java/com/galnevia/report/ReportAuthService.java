/*
 * Loads report permission roles from the role tables and turns each row into a ReportAuthRoleVO.
 * The service keeps the DBManager given to its constructor and runs every query through it.
 * getRoleList picks one of two fixed SQL texts by category, runs it, and reads each result row by
 * upper-case column keys.
 */
package com.galnevia.report;

import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 与报表权限相关的服务
 */
public class ReportAuthService {
  private DBManager dbm;

  public ReportAuthService(DBManager _dbm) {
    dbm = _dbm;
  }

  /**
   * 按类别取角色列表
   * @param rolecategory 1:非指定角色；2:角色类型为4的角色
   * @return List<ReportAuthRoleVO>
   */
  public List<ReportAuthRoleVO> getRoleList(int rolecategory) throws Exception {
    Vector<Hashtable> vw = null;
    List<ReportAuthRoleVO> list = new ArrayList<ReportAuthRoleVO>();
    StringBuffer sb = new StringBuffer();
    // Category 1 lists undeleted roles that are not named roles. Category 2 lists undeleted roles
    // whose type id is 4. Both join the type table to get the type name and sort by type id, then
    // role name.
    if (rolecategory == 1) {
      sb.append(
          "select b.roletypename,a.rolename,a.roleid from org_role a, org_roletypepara b"
          +" where a.delflag=0 and a.NamedRole=0 and b.roletypeid=a.roletypeid"
          +" order by a.roletypeid, a.rolename");
    } else if (rolecategory == 2) {
       sb.append(
           "select b.roletypename,a.rolename,a.roleid from org_role a, org_roletypepara b"
           +" where a.delflag=0 and b.roletypeid = 4 and b.roletypeid=a.roletypeid"
           +" order by a.roletypeid, a.rolename");
    }

    vw = (Vector<Hashtable>) dbm.executeQueryVector3(sb.toString());
    for (Hashtable iv : vw) {
      ReportAuthRoleVO rv = new ReportAuthRoleVO();
      // ROLEID must hold integer text or parseInt throws NumberFormatException. Each value is read
      // through toString, so a null column value throws NullPointerException.
      rv.roleid = Integer.parseInt(iv.get("ROLEID").toString());
      rv.roletype = iv.get("ROLETYPENAME").toString();
      rv.rolename = iv.get("ROLENAME").toString();
      list.add(rv);
    }
    return list;
  }

}
