/*
 * Creates, renames and removes virtual resource people for one project, keeping a row in
 * pj_virtual_res and a matching row in ORG_USERINFO under the same user id. Every write method
 * builds its SQL statements as text into a list and submits the whole list through one
 * executeBatch call on the shared DBManager, so the paired table rows are sent together. New ids
 * come from UIDGenerator before any statement is built. Names pass through escapeSql and id lists
 * through toIdList before being spliced into the SQL.
 */
package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;

import java.util.ArrayList;
import java.util.List;

public class VirtualResDAO{
  private static ILogger log = LoggerManager.getInstance().create(VirtualResDAO.class.getName());
  private DBManager dbm;
  /**
   * Written only into the pj_virtual_res inserts; the update and delete methods match on userid
   * alone.
   */
  private int projectid;
  
  public VirtualResDAO(DBManager dbm, int projectid) {
    this.dbm = dbm;
    this.projectid = projectid;
  }

  /**
   * 转义SQL字符串中的单引号
   */
  private static String escapeSql(String value) {
    // Doubles each single quote so the value stays one quoted SQL literal, e.g. O'Neil becomes
    // O''Neil; null comes back as null and is then appended as the text null inside the quotes.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * 将逗号分隔的用户id列表规范化为整数列表
   */
  private static String toIdList(String ids) {
    // A null list is returned as null, which delVRes then appends as the text null inside the
    // parentheses.
    if (ids == null) {
      return null;
    }
    String[] parts = ids.split(",");
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < parts.length; i++) {
      if (i > 0) {
        sb.append(",");
      }
      // Each piece is trimmed and parsed, so " 3, 07,12" becomes "3,7,12"; an empty string, an
      // empty piece or any non-number throws NumberFormatException before any SQL is built.
      sb.append(Integer.parseInt(parts[i].trim()));
    }
    return sb.toString();
  }

  /**
   * 增加虚拟资源
   * @param name 虚拟人员名称
   * @param restype 资源类型
   * @throws Exception
   */
  public void addVRes(String name, int restype) throws Exception {
    addVRes(name, restype, 1); //默认部门id=1
  }
  
  /**
   * 增加虚拟资源
   * @param name 虚拟人员名称
   * @param restype 资源类型
   * @param departmentid 部门id
   * @throws Exception
   */
  public void addVRes(String name, int restype, int departmentid) throws Exception {
    List sqls = new ArrayList();
    //生成用户id
    int userid = (int)(new UIDGenerator().getNewID(dbm, "userid"));
    //插入项目资源表
    StringBuffer sbsql = new StringBuffer();
    sbsql.append("insert into pj_virtual_res(userid, projectid, restype, departmentid, employeeCode, name, vrpercent, delflag) values( ")
         .append(userid).append(",").append(projectid).append(",").append(restype).append(",").append(departmentid).append(",'vp_vr_").append(userid).append("'").append(",'").append(escapeSql(name)).append("'").append(",100,0)");
    sqls.add(sbsql.toString());
    //插入平台用户表
    StringBuffer sbsql2 = new StringBuffer();
    // The same id, type, department, code and name go into the user table, but here the last two
    // columns are VIRTUALRES 1 and delflag 1, while the project row ends with vrpercent 100 and
    // delflag 0.
    sbsql2.append("insert into ORG_USERINFO (userid, loginname, resourcetypeid, attachdepartmentid, employeeCode, username, VIRTUALRES, delflag) values( ")
         .append(userid).append(",").append(userid).append(",").append(restype).append(",").append(departmentid).append(",'vp_vr_").append(userid).append("'").append(",'").append(escapeSql(name)).append("'").append(",1,1)");
    sqls.add(sbsql2.toString());
    //执行事务
    dbm.executeBatch(sqls);
  }

   /**
   * 批量增加虚拟资源
   * @param restype 资源类型
   * @param amount 数量
   * @param prefix 虚拟人员名称前缀
   * @throws Exception
   */
  public void addVResByBatch(int restype, int amount, String prefix) throws Exception {
    addVResByBatch(restype, amount, 1, prefix); //默认部门id=1
  }
  
   /**
   * 批量增加虚拟资源
   * @param restype 资源类型
   * @param amount 数量
   * @param departmentid 部门id
   * @param prefix 虚拟人员名称前缀
   * @throws Exception
   */
  public void addVResByBatch(int restype, int amount, int departmentid, String prefix) throws Exception {
    List sqls = new ArrayList();
    //生成用户id
    int userid = (int)(new UIDGenerator().getNewID(dbm, "userid", amount));
    for (;amount>0;amount--) {
      //插入项目资源表
      StringBuffer sbsql = new StringBuffer();
      sbsql.append("insert into pj_virtual_res(userid, projectid, restype, departmentid, employeeCode, name, vrpercent, delflag) values( ")
           .append(userid).append(",").append(projectid).append(",").append(restype).append(",").append(departmentid).append(",'vp_vr_").append(userid).append("'").append(",'").append(escapeSql(prefix)).append(amount).append("'").append(",100,0)");
      sqls.add(sbsql.toString());
      //插入平台用户表
      StringBuffer sbsql2 = new StringBuffer();
      sbsql2.append("insert into ORG_USERINFO (userid, loginname, resourcetypeid, attachdepartmentid, employeeCode, username, VIRTUALRES, delflag) values( ")
           .append(userid).append(",").append(userid).append(",").append(restype).append(",").append(departmentid).append(",'vp_vr_").append(userid).append("'").append(",'").append(escapeSql(prefix)).append(amount).append("'").append(",1,1)");
      sqls.add(sbsql2.toString());
      userid--;
    }
    //执行事务
    dbm.executeBatch(sqls);
  }
  /**
   * 删除项目虚拟资源
   * @param userids 虚拟人员id列表
   * @throws Exception
   */
  public void delVRes(String userids) throws Exception {
    List sqls = new ArrayList();
    // Normalising first means all three deletes use the same list, and a malformed entry fails
    // before any statement reaches the database.
    userids = toIdList(userids);
    StringBuffer sbsql = new StringBuffer();
    //删除项目虚拟资源
    sbsql.append("delete from pj_virtual_res where userid in (").append(userids).append(")");
    sqls.add(sbsql.toString());
    
    //删除org_userinfo的对应记录
    StringBuffer sbsql2 = new StringBuffer();
    sbsql2.append("delete from org_userinfo where userid in (").append(userids).append(")");
    sqls.add(sbsql2.toString());
    
    //删除分配表
    StringBuffer sbsql3 = new StringBuffer();
    // Assignment rows for these users are removed in the same batch as the resource and user rows.
    sbsql3.append("delete from tk_assignment where userid in (").append(userids).append(")");
    sqls.add(sbsql3.toString());
    
    dbm.executeBatch(sqls);
  }
  
  /**
   * 更新项目虚拟资源
   * @param userid 虚拟人员id
   * @param name 虚拟人员名称
   * @param restype 资源类型
   * @throws Exception
   */
  public void uptVRes(int userid, String name, int restype) throws Exception {
    uptVRes(userid, name, restype, 1); //默认部门id=1
  }
  
  /**
   * 更新项目虚拟资源
   * @param userid 虚拟人员id
   * @param name 虚拟人员名称
   * @param restype 资源类型
   * @param departmentid 部门id
   * @throws Exception
   */
  public void uptVRes(int userid, String name, int restype, int departmentid) throws Exception {
    List sqls = new ArrayList();
    //更新项目资源
    StringBuffer sbsql = new StringBuffer();
    // Both updates match only on userid and write the same name, type and department into the two
    // tables.
    sbsql.append("update pj_virtual_res set name = '").append(escapeSql(name))
    .append("', restype= ").append(restype).append(", departmentid=").append(departmentid).append(" where userid = ").append(userid);
    sqls.add(sbsql.toString());
    //更新org_userinfo的对应记录
    StringBuffer sbsql2 = new StringBuffer();
    sbsql2.append("update org_userinfo set username = '").append(escapeSql(name))
    .append("', resourcetypeid= ").append(restype).append(", attachdepartmentid=").append(departmentid).append(" where userid = ").append(userid);
    sqls.add(sbsql2.toString());
    
    dbm.executeBatch(sqls);
  }

}
