/*
 * Reads and writes user accounts: it builds SQL text for org_userInfo and its link tables (work
 * departments, roles, characteristics and resource-type history) and runs it through the DBManager
 * the caller passes in. Read methods turn each row Hashtable, keyed by upper-case column names,
 * into ParaInfo or UserInfoVO objects, and the two paged list methods also record row and page
 * totals for getRowTotal and getPageTotal. Write methods check uniqueness and, through addRoleList
 * and isRoleName, licence seat counts, then append statements to the shared sqlBatch list and hand
 * the whole list to executeBatch. Helpers that read the database run while statements are only
 * queued, so they see rows as they were before the batch. An instance therefore carries
 * per-operation state: the batch, the totals and userRoleNames.
 */
package com.galnevia.process.org.dao;

import com.galnevia.business.license.LicenseModuleVO;
import com.galnevia.business.license.VocationLicense;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.system.AuditRecord;
import com.galnevia.business.utils.Base64Encode;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.ResourceTypePara;
import com.galnevia.parameter.ResourceTypeParaInfo;
import com.galnevia.process.org.vo.UserInfoVO;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.vo.CharacVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class UserManageDAO {
  /**
   * Shared by all instances. The catch blocks here log the method name, the error text and usually
   * the SQL being built, then throw a new Exception made from the message, so the original
   * exception type and stack trace never reach the caller.
   */
  private static ILogger log =
    LoggerManager.getInstance().create(UserManageDAO.class.getName()); //日志类

  // 用来缓存要执行的sql语句
  private List sqlBatch = new ArrayList();

  // 总页数
  private int pageTotal = 0;
  // 数据条数
  private int rowTotal = 0;


  /**
   * 返回当前查询的总页数
   * @return 当前查询的总页数.
   */
  public int getPageTotal() {
    // Set only by setPageTotal, which getUserInfoList and getUserInfoListWithSubDept call after
    // their count query; it stays 0 until one of them has run on this instance.
    return pageTotal;
  }


  /**
   * 返回当前查询的数据条数
   * @return 当前查询的数据条数.
   */
  public int getRowTotal() {
    // Holds the full count of matching rows from the last paged query, not the number of rows on
    // the returned page.
    return rowTotal;
  }


  /**
   * 返回sql语句列表
   * @return sql语句列表.
   */
  public List getSqlBatch() {
    // Returns the live list rather than a copy, so statements queued by importAddUserInfo,
    // importUpdateUserInfo or any other call on this instance are reachable through it. Nothing in
    // this class empties the list after executeBatch; only importUserInfo replaces it, with a new
    // list for each imported user.
    return sqlBatch;
  }

  /**
   * 设置查询的页数据
   * @param rowTotal 数据条数.
   * @param size 每页数据量
   */
  private void setPageTotal(int rowTotal, int size) {
    // The total is stored as given; only the page count is derived from it.
    this.rowTotal = rowTotal;
    // Rounds the page count up: 23 rows with size 10 gives 23 / 10 = 2 plus 1 for the remainder,
    // so 3 pages, while 20 rows gives exactly 2. A size of 0 makes the modulo throw
    // ArithmeticException, so the page size must be positive.
    if ( rowTotal % size == 0) {
      this.pageTotal = rowTotal / size;
    } else {
      this.pageTotal = rowTotal / size + 1;
    }
  }

  /**
   * 转义SQL字符串常量中的单引号
   * @param value 字符串常量的内容
   * @return 可放入单引号内的字符串
   */
  private static String escape(Object value) {
    // Doubles every single quote so the value can sit between '...' in SQL text, e.g. it's becomes
    // it''s. String.valueOf turns a null field into the text null, which is then written as that
    // word inside the quotes rather than as SQL NULL.
    return String.valueOf(value).replaceAll("'", "''");
  }

  /**
   * 得到用户工作部门列表数据
   *
   * @param DBManager manager 数据库连接类
   * @param int userID 人员登录ID
   * @return 返回用户工作部门列表数据
   * @throws Exception 系统中的异常
   */
  public List getWorkDeptList(DBManager manager, int userID) throws Exception {
	List valueList = new ArrayList();
	StringBuffer sql = new StringBuffer();
    sql.append("select departmentID,");
    // Each NVL subquery yields '' when the department row is missing or has delFlag set, so a link
    // to a deleted department still comes back, with empty name, key and code.
    sql.append("NVL((select departmentName from dpt_department where org_userWorkDepartment.departmentID=dpt_department.departmentID and delFlag=0),'') as departmentName,");
    sql.append("NVL((select sequenceKey from dpt_department where org_userWorkDepartment.departmentID=dpt_department.departmentID and delFlag=0),'') as sequenceKey,");
    sql.append("NVL((select departmentCode from dpt_department where org_userWorkDepartment.departmentID=dpt_department.departmentID and delFlag=0),'') as departmentCode");
    // userID is an int and is placed unquoted in the WHERE clause.
    sql.append(" from org_userWorkDepartment where userID=" + userID);
    try {
      Vector vector = manager.executeQueryVector3(sql.toString());
      Iterator iter = vector.iterator();
      while (iter.hasNext()) {
        ParaInfo para = new ParaInfo();
        Hashtable h = (Hashtable) iter.next();
        // Columns are read with upper-case keys, matching how rows from executeQueryVector3 are
        // read throughout this class. For code D01 and name Sales the display name becomes
        // (D01)Sales; description carries the sequenceKey and paratypename the bare code.
        para.value = h.get("departmentID".toUpperCase()).toString();
        para.name = "(" + h.get("departmentCode".toUpperCase()).toString() + ")" + h.get("departmentName".toUpperCase()).toString();
        para.description = h.get("sequenceKey".toUpperCase()).toString();
        para.paratypename = h.get("departmentCode".toUpperCase()).toString();
        valueList.add(para);
      }
      return valueList;
    } catch (SQLException ex) {
      log.error("getWorkDeptList() " + "[message]:" + ex.getMessage() + " " +
                "[String]:" + ex.toString() + " " + "[sql]:" + sql);
      throw new Exception(ex.getMessage());
    } catch (Exception e) {
      log.error("getWorkDeptList() " + "[message]:" + e.getMessage() + " " +
                "[String]:" + e.toString() + " " + "[sql]:" + sql);
      throw new Exception(e.getMessage());
    }
  }

  /**
   * 得到角色列表数据
   *
   * @param DBManager manager 数据库连接类
   * @return 返回角色列表数据
   * @throws Exception 系统中的异常
   */
  public List getRoloList(DBManager manager) throws Exception {
	List valueList = new ArrayList();
	StringBuffer sql = new StringBuffer();
    sql.append(
      "select roleID,roleTypeName,roleName,org_roleTypePara.roleTypeID from org_role left join org_roleTypePara on org_role.roleTypeID=org_roleTypePara.roleTypeID " +
      "where namedRole = 0 and org_role.delFlag=0 order by org_roleTypePara.roleTypeID");
    try {
      Vector vector = manager.executeQueryVector3(sql.toString());
      Iterator iter = vector.iterator();
      while (iter.hasNext()) {
        ParaInfo para = new ParaInfo();
        Hashtable h = (Hashtable) iter.next();
        // value holds roleID; the display name is the type in brackets followed by the role name,
        // e.g. (Admin)Auditor, and description repeats the type name on its own.
        para.value = h.get("roleID".toUpperCase()).toString();
        para.name = "(" + h.get("roleTypeName".toUpperCase()).toString() + ")" +
                    h.get("roleName".toUpperCase()).toString();
        para.description = h.get("roleTypeName".toUpperCase()).toString();

        valueList.add(para);
      }
      return valueList;
    } catch (SQLException ex) {
      log.error("getRoloList() " + "[message]:" + ex.getMessage() + " " +
                "[String]:" + ex.toString() + " " + "[sql]:" + sql);
      throw new Exception(ex.getMessage());
    } catch (Exception e) {
      log.error("getRoloList() " + "[message]:" + e.getMessage() + " " +
                "[String]:" + e.toString() + " " + "[sql]:" + sql);
      throw new Exception(e.getMessage());
    }
  }

  /**
   * 得到用户尚未拥有的可分配角色列表数据
   *
   * @param DBManager manager 数据库连接类
   * @param int serid 被分配角色的用户ID
   * @param int loginid 登录人ID
   * @return 返回角色列表数据
   * @throws Exception 系统中的异常
   */
  public List getRoloList(DBManager manager,int serid,int loginid) throws Exception {
    List valueList = new ArrayList();
    StringBuffer sql = new StringBuffer();
    // Checks whether the login user (loginid) has a work department equal to the department whose
    // sequencekey is '1000'; a null or empty result sends control to the second, narrower branch.
    String departmentID = manager.executeQueryString("select departmentid from ORG_USERWORKDEPARTMENT where userid="+loginid+" and departmentid=(select departmentid from dpt_department where sequencekey='1000')");
    if(departmentID != null && !departmentID.equals("")){
        // First branch: every non-named, non-deleted role the target user (serid) does not already
        // hold.
        sql.append(
        "select roleID,roleTypeName,roleName,org_roleTypePara.roleTypeID from org_role left join org_roleTypePara on org_role.roleTypeID=org_roleTypePara.roleTypeID ");
        sql.append("where roleID not in (select roleID from org_userRoleInfo where userID=" + (serid)+") and namedRole = 0 and org_role.delFlag=0 order by org_roleTypePara.roleTypeID");
    }else{
    	// Second branch: roles the target user lacks that are not of roletypeid 1, plus type-1
    	// roles the login user holds and the target user lacks. Example: if the login user holds
    	// type-1 role 3 and the target does not, role 3 is offered; a type-1 role the login user
    	// does not hold never appears here.
    	sql.append(
        "select roleID,roleTypeName,roleName,org_roleTypePara.roleTypeID ");
    	sql.append("from org_role left join org_roleTypePara on org_role.roleTypeID=org_roleTypePara.roleTypeID ");
        sql.append("where ((roleID not in (select roleID from org_userRoleInfo where userID=" + (serid)+") and  roleid not in (select roleid from org_role where roletypeid=1)) ");
        sql.append("or roleID in (select roleID from org_userRoleInfo where userID=" + (loginid)+" and roleid not in (select roleid from org_role where roletypeid<>1) and roleid in (select roleid from org_role where roletypeid=1) and roleID not in (select roleID from org_userRoleInfo where userID="+serid+"))");
        sql.append(") and namedRole = 0 ");
        sql.append(" and org_role.delFlag=0 order by org_roleTypePara.roleTypeID");
    }
    try {
      Vector vector = manager.executeQueryVector3(sql.toString());
      Iterator iter = vector.iterator();
      while (iter.hasNext()) {
        ParaInfo para = new ParaInfo();
        Hashtable h = (Hashtable) iter.next();
        // Unlike the one-argument overload, description is not set on these entries.
        para.value = h.get("roleID".toUpperCase()).toString();
        para.name = "(" + h.get("roleTypeName".toUpperCase()).toString() + ")" +
                    h.get("roleName".toUpperCase()).toString();
        valueList.add(para);
      }
      return valueList;
    } catch (SQLException ex) {
      log.error("getRoloList() " + "[message]:" + ex.getMessage() + " " +
                "[String]:" + ex.toString() + " " + "[sql]:" + sql);
      throw new Exception(ex.getMessage());
    } catch (Exception e) {
      log.error("getRoloList() " + "[message]:" + e.getMessage() + " " +
                "[String]:" + e.toString() + " " + "[sql]:" + sql);
      throw new Exception(e.getMessage());
    }
  }

  /**
   * 得到用户的角色列表数据
   *
   * @param DBManager manager 数据库连接类
   * @param int userID 人员登录ID
   * @return 返回角色列表数据
   * @throws Exception 系统中的异常
   */
  public List getUserRolo(DBManager manager, int userID) throws Exception {
    List valueList = new ArrayList();
	StringBuffer sql = new StringBuffer();
    sql.append(
      "select roleID,roleTypeName,roleName,org_roleTypePara.roleTypeID from org_role left join org_roleTypePara on org_role.roleTypeID=org_roleTypePara.roleTypeID ");
    // No namedRole filter here, so named roles the user holds are listed as well as ordinary ones.
    sql.append("where roleID in (select roleID from org_userRoleInfo where userID=" + userID +
               ") and org_role.delFlag=0 order by org_roleTypePara.roleTypeID");
    try {
      Vector vector = manager.executeQueryVector3(sql.toString());
      Iterator iter = vector.iterator();
      while (iter.hasNext()) {
        ParaInfo para = new ParaInfo();
        Hashtable h = (Hashtable) iter.next();
        para.value = h.get("roleID".toUpperCase()).toString();
        // Uses )-- between type and name, e.g. (Admin)--Auditor, which differs from the format of
        // the role pick lists above.
        para.name = "(" + h.get("roleTypeName".toUpperCase()).toString() + ")--" +
                    h.get("roleName".toUpperCase()).toString();
        valueList.add(para);
      }
      return valueList;
    } catch (SQLException ex) {
      log.error("getUserRolo() " + "[message]:" + ex.getMessage() + " " +
                "[String]:" + ex.toString() + " " + "[sql]:" + sql);
      throw new Exception(ex.getMessage());
    } catch (Exception e) {
      log.error("getUserRolo() " + "[message]:" + e.getMessage() + " " +
                "[String]:" + e.toString() + " " + "[sql]:" + sql);
      throw new Exception(e.getMessage());
    }
  }

  /**
   * 添加用户信息数据
   *
   * @param DBManager manager 数据库连接类
   * @param UserInfoVO userInfo 用户信息
   * @param List skillList 用户技能列表
   * @return 新用户ID
   * @throws Exception 系统中的异常
   */
  public int addUserInfo(DBManager manager,UserInfoVO userInfo,List skillList) throws Exception {
    int userID = 0;
    StringBuffer sql = new StringBuffer();
    DateUtil date = new DateUtil();
    // Date is the current time as text; convertDate turns it into an SQL expression that is placed
    // unquoted in the insert and is also the text handed to the helpers.
    String Date = date.convertDateToString(new Date());
    String objectName = "";//添加的用户名
    String roleName = "";//用户的角色
    String modifyPersonName = "";//执行此操作的人的名字
    try { //登录名称不允许相同
      // Both uniqueness checks run before any ID is generated or statement queued, and throw an
      // Exception naming the clashing value; passing 0 as the user ID means no existing row is
      // excluded from the comparison.
      isUsedLoginName(manager,0,userInfo.getLoginName());
      //编号不允许相同
      isUsedEmployeeCode(manager,0,userInfo.getEmployeeCode());

      UIDGenerator seqnum = new UIDGenerator();
      // The ID comes from UIDGenerator under the key userid rather than from the insert, so the
      // department, role, skill and history statements below can use it before anything has been
      // executed.
      userID = (int) seqnum.getNewID(manager, "userid");

      Base64Encode code = new Base64Encode();
      sql.append(
        "insert into org_userInfo (userID,password,userName,description,employeeCode,email,loginName,phoneNumber,");
      sql.append("attachDepartmentID,modifyPerson,modifyDate,delFlag,isSelfManage,rank,isInside,resourceTypeID,gender,departmentFrom,offlineusr,pwdlastdate)");
      // The password is stored as Base64Encode output, text fields go through escape and numeric
      // fields are written unquoted. gender is fixed to 'M', departmentFrom to 1 and pwdlastdate
      // to the database sysdate.
      sql.append("values("); //密码需加密
      sql.append(userID + ",'" + code.encode(userInfo.getPassword()) + "','" + escape(userInfo.getUserName()) + "','" +
                 escape(userInfo.getDescription()) + "','" + escape(userInfo.getEmployeeCode()) + "','" + escape(userInfo.getEmail()));
      // getModifyPerson must hold numeric text: it is written unquoted here and parsed with
      // Integer.parseInt on the next lines, which throws NumberFormatException otherwise.
      sql.append("','" + escape(userInfo.getLoginName()) + "','" + escape(userInfo.getPhoneNumber()) + "'," +
                 userInfo.getAttachDeptmentID() + "," + userInfo.getModifyPerson() + "," +
                 date.convertDate(Date));
      sql.append("," + userInfo.getDelFlag() + "," + userInfo.getIsSelfManage() + "," +
    		  userInfo.getUserRankID() + "," + userInfo.getUserFrom() + "," + userInfo.getResourceTypeID() + ",'M',1," + userInfo.getOfflineusr() + ",sysdate)");
      // The user insert is queued first so the resource history, department, role and skill
      // statements that follow refer to a row created earlier in the same batch.
      sqlBatch.add(sql.toString());
      sqlBatch.add(insertUserRes(manager,userID,userInfo.getResourceTypeID(),Integer.parseInt(userInfo.getModifyPerson())));
      addWorkDeptList(manager,userID, userInfo.getUserWork(), userInfo.getModifyPerson(),Date);
      // addRoleList can throw from the licence check in isRoleName; at that point none of the
      // queued statements has been passed to executeBatch.
      addRoleList(manager,userID, userInfo.getUserRole(), userInfo.getModifyPerson(),Date,userInfo.getDelFlag(),userInfo.getOfflineusr());
      addUserCharac(manager,userID,skillList);
      // Runs every statement queued on this instance, including anything left from earlier calls,
      // since the list is not emptied before this method starts.
      manager.executeBatch(sqlBatch);
      // The creator's name and the new user's role names are read back after the batch and used
      // only for the log line below.
      modifyPersonName = manager.executeQueryString("select userName from org_userInfo where userID =" + userInfo.getModifyPerson());
      Vector vec = manager.executeQueryVector3("select org_role.roleID,roleName from org_userRoleInfo," +
    		  "org_role  where userID = " + userID + " and org_userRoleInfo.roleID = org_role.roleID and org_role.delflag = 0"
          + " order by org_role.roleID");
      for (Iterator it = vec.iterator(); it.hasNext(); ) {
        Hashtable ht = (Hashtable) it.next();
        roleName += ht.get("ROLENAME").toString() + ";";
      }
      // Role names are joined with a trailing ';' which is then cut off, e.g. A;B; becomes A;B;
      // with no roles the string stays empty and is not cut.
      if(!roleName.equals("")){
    	  roleName = roleName.substring(0,roleName.length() - 1);
      }
    } catch (SQLException ex) {
        log.error("addUser() " + "[message]:" + ex.getMessage() + " " +
                  "[String]:" + ex.toString() + " " + "[sql]:" + sql);
        throw new Exception(ex.getMessage());
      } catch (Exception e) {
        log.error("addUser() " + "[message]:" + e.getMessage() + " " +
                  "[String]:" + e.toString() + " " + "[sql]:" + sql);
        throw new Exception(e.getMessage());
      }
    // Written after the try block, so it is reached only when the insert batch and the read-back
    // queries succeeded.
    log.info("添加用户" + " [被添加用户名]:" + userInfo.getUserName() + " [被添加用户角色]:" + roleName +
             " [添加人]:" + modifyPersonName + " [添加日期]:" + Date);
    return userID;
  }

  /**
   * 得到用户信息数据
   *
   * @param DBManager manager 数据库连接类
   * @param int userID 人员登录ID
   * @return 返回用户信息数据
   * @throws Exception 系统中的异常
   */
  public UserInfoVO getUserInfo(DBManager manager, int userID) throws Exception {
	StringBuffer sql = new StringBuffer();
    UserInfoVO userInfo = new UserInfoVO();
    DateUtil date = new DateUtil();
    sql.append(
      "select userID,passWord,userName,description,employeeCode,email,loginName,phoneNumber,attachDepartmentID,");
    // Department name and code come from scalar subqueries on attachDepartmentID, and modifyPerson
    // is replaced by that user's name, or '' when none is found.
    sql.append("(select departmentName from dpt_department where departmentID=attachDepartmentID) as departmentName,");
    sql.append("(select departmentCode from dpt_department where departmentID=attachDepartmentID) as departmentCode,");
    sql.append("NVL((select u.userName from org_userInfo u where u.userID=org_userInfo.modifyPerson ),'') as modifyPerson,");
    sql.append(
      "modifyDate,isSelfManage,rank,isInside,resourceTypeID,delflag,nvl(offlineusr,0) offlineusr ");
    sql.append("from org_userInfo where userID=" + userID);
    try {
      Vector vector = manager.executeQueryVector3(sql.toString());
      // If no row matches userID the loop body never runs and the returned UserInfoVO keeps
      // whatever defaults it was created with.
      for (Iterator iter = vector.iterator(); iter.hasNext(); ) {
        Hashtable h = (Hashtable) iter.next();
        userInfo.setUserID(Integer.parseInt(h.get("userID".toUpperCase()).
                                            toString()));
        Base64Encode code = new Base64Encode();
        String Password = h.get("password".toUpperCase()).toString();
        // Stored passwords are Base64Encode output and are decoded back to plain text here; an
        // empty stored value is passed through without decoding.
        if(!Password.equals("")){
         Password = new String(code.decode(Password));
        }
        userInfo.setPassword(Password);
        userInfo.setUserName(h.get("userName".toUpperCase()).toString());
        userInfo.setDescription(h.get("description".toUpperCase()).toString());
        userInfo.setEmployeeCode(h.get("employeeCode".toUpperCase()).toString());
        userInfo.setEmail(h.get("email".toUpperCase()).toString());
        userInfo.setLoginName(h.get("loginName".toUpperCase()).toString());
        userInfo.setPhoneNumber(h.get("phoneNumber".toUpperCase()).toString());
        userInfo.setAttachDeptmentID(Integer.parseInt(h.get("attachDepartmentID".toUpperCase()).toString()));
        // When the department code comes back empty, departmentName is set to '' instead of a
        // bracketed empty code followed by a name.
        if (h.get("departmentCode".toUpperCase()).toString().equals("")) {
          userInfo.setDepartmentName("");
        }
        else {
          userInfo.setDepartmentName("(" + h.get("departmentCode".toUpperCase()).toString() + ")" +
                                     h.get("departmentName".toUpperCase()).toString());
        }
        userInfo.setModifyPerson(h.get("modifyPerson".toUpperCase()).toString());
        userInfo.setModifyDate(DateUtil.convertStringToString(h.get(
            "modifyDate".toUpperCase()).toString()));
        userInfo.setIsSelfManage(Integer.parseInt(h.get("isSelfManage".toUpperCase()).toString()));
        userInfo.setUserRankID(Integer.parseInt(h.get("rank".toUpperCase()).toString()));
        userInfo.setUserFrom(Integer.parseInt(h.get("isInside".toUpperCase()).toString()));
        int resourceTypeID = 0;
        // A missing or empty resourceTypeID is taken as 0 so Integer.parseInt is not called on an
        // empty string.
        if(h.get("resourceTypeID".toUpperCase()) == null || h.get("resourceTypeID".toUpperCase()).toString().length() <= 0){
            resourceTypeID = 0;
        }else{
          resourceTypeID = Integer.parseInt(h.get("resourceTypeID".toUpperCase()).toString());
        }
        userInfo.setResourceTypeID(resourceTypeID);
        userInfo.setDelFlag(Integer.parseInt(h.get("delflag".toUpperCase()).toString()));
        userInfo.setOfflineusr(Integer.parseInt(h.get("offlineusr".toUpperCase()).toString()));
        // uflag is fetched with a separate query only when GlobalVariable.u8moudle is set;
        // otherwise it is left as UserInfoVO has it.
        if(GlobalVariable.u8moudle) userInfo.setUflag(manager.executeQueryInt("select uflag from org_userInfo where userID="+userID));
      }
      return userInfo;
    } catch (SQLException ex) {
      log.error("getUserInfo() " + "[message]:" + ex.getMessage() + " " +
                "[String]:" + ex.toString() + " " + "[sql]:" + sql);
      throw new Exception(ex.getMessage());
    } catch (Exception e) {
      log.error("getUserInfo() " + "[message]:" + e.getMessage() + " " +
                "[String]:" + e.toString() + " " + "[sql]:" + sql);
      throw new Exception(e.getMessage());
    }
  }

  /**
   * 添加部门数据
   *
   * @param DBManager manager 数据库连接类
   * @param int userID 人员登录ID
   * @param List userWork 用户工作部门
   * @param String modifyPerson 操作人ID
   * @param String modifyDate 操作日期
   * @throws Exception 系统中的异常
   */
  private void addWorkDeptList(DBManager manager,int userID, List userWork, String modifyPerson, String modifyDate) throws Exception {
    String sql = "";
    try {
      // Only queues one insert per entry, using ParaInfo.id as departmentID; nothing is executed
      // here. An empty list queues nothing and leaves the user without work departments.
      for (int i = 0; i < userWork.size(); i++) {
        ParaInfo para = (ParaInfo) userWork.get(i);
        // modifyDate arrives as text and is turned into an SQL expression by convertDate;
        // modifyPerson is written unquoted, so it must be numeric text.
        sql = "insert into org_userWorkDepartment (userID,departmentID,modifyPerson,modifyDate) values (" + userID + "," + para.id + "," + modifyPerson + "," + DateUtil.convertDate(modifyDate) + ")";
        sqlBatch.add(sql);
      }
    } catch (Exception e) {
      log.error("addWorkDeptList() " + "[message]:" + e.getMessage() + " " +
                "[String]:" + e.toString() + " " + "[sql]:" + sql);
      throw new Exception(e.getMessage());
    }
  }

  /**
   * 添加用户角色表
   *
   * @param DBManager manager 数据库连接类
   * @param int userID 人员登录ID
   * @param List userRole 用户角色
   * @param String modifyPerson 操作人
   * @param String modifyDate 操作日期
   * @param int delFlag 删除标志
   * @param int offlineusr 离线用户标志
   * @throws Exception 系统中的异常
   */
  private void addRoleList(DBManager manager,int userID, List userRole, String modifyPerson, String modifyDate,int delFlag,int offlineusr) throws Exception {
    String sql = "";
    try {
        // Reads the user's current roles directly from the table. Because the caller's batch has
        // not run, during an update these are the roles from before the delete the caller queued,
        // and for a brand-new ID the list is empty.
        Vector vecTemp = manager.executeQueryVector3("select roleID from org_userRoleInfo where userid='" +
        		userID + "'");
        Iterator iTemp = vecTemp.iterator();
        List listRole = new ArrayList();
        while (iTemp.hasNext()) {
            Hashtable htRole = (Hashtable) iTemp.next();
            listRole.add((String)htRole.get("ROLEID"));
        }
        // Maps each non-deleted roleID to its roleName for the change message; a role ID missing
        // from this map appends the text null to the message.
        Vector vecRole = manager.executeQueryVector3("select roleID,roleName from org_role where delflag=0");
        iTemp = vecRole.iterator();
        Hashtable htRole = new Hashtable();
        while (iTemp.hasNext()) {
            Hashtable currHas = (Hashtable)iTemp.next();
            htRole.put((String)currHas.get("ROLEID"),(String)currHas.get("ROLENAME"));
        }
        String addRoleName = "";
        // The licence seat check runs only for users that are neither deleted nor offline, and it
        // runs before this method queues any insert, so a failed check leaves no role statements
        // behind.
        if(delFlag == 0 && offlineusr == 0){//已删除或离线用户不做许可数检查
        	isRoleName(manager,userRole,listRole,userID);//检查各模块许可用户数
        }
        // Each requested role gets an insert with departmentID fixed to 1. A role the user did not
        // hold adds its name to addRoleName; a role the user already held is removed from
        // listRole, so after the loop listRole holds only roles being taken away.
        for (int i = 0; i < userRole.size(); i++) {
        ParaInfo para = (ParaInfo) userRole.get(i);
        sql =
          "insert into org_userRoleInfo (roleID,departmentID,modifyPerson,modifyDate,userID) values (" +
          para.id +","+1+","+ modifyPerson + "," + DateUtil.convertDate(modifyDate) +","+userID+")";
        sqlBatch.add(sql);
        if(!listRole.contains(para.id))
            addRoleName += ";" + ((String)htRole.get(para.id));
        else
                listRole.remove(para.id);
      }
      // Names of roles being removed are appended too, so the message lists gains and losses
      // together. Example: old roles 2 and 5, new roles 5 and 9: inserts for 5 and 9 are queued,
      // addRoleName becomes ;name9 and listRole keeps 2, giving ;name9;name2.
      for (int i = 0; i < listRole.size(); i++) {
          addRoleName += ";" + (String)htRole.get((String)listRole.get(i));
      }
      // The public field is set before the strip below, so it keeps the leading ';'.
      userRoleNames = addRoleName;
      // Removes the one leading ';', e.g. ;name9;name2 becomes name9;name2.
      if(0 == addRoleName.indexOf(";"))
        addRoleName = addRoleName.substring(1);
      // A message is built only when at least one role was added or removed; an unchanged role set
      // leaves addRoleName empty and queues nothing more.
      if(addRoleName != null && !addRoleName.equals("")){
        //发送消息（用户角色列表）
        Hashtable inParaList = new Hashtable();
        inParaList.put("用户角色列表",addRoleName);
            // addSystemMsg returns a list of SQL statements that are appended to this same batch,
            // so the message rows are written together with the role changes. modifyPerson is
            // parsed with Integer.parseInt here and must be numeric text.
            List listSQ = new SystemMsgManager().addSystemMsg(manager,Integer.parseInt(modifyPerson),
              "权限变动",55,userID,0L,0L,0L,String.valueOf(userID),inParaList);
        sqlBatch.addAll(listSQ);
      }
    } catch (Exception e) {
      log.error("addRoleList() " + "[message]:" + e.getMessage() + " " +
                "[String]:" + e.toString() + " " + "[sql]:" + sql);
      throw new Exception(e.getMessage());
    }
  }

  /**
   * 得用户信息列表数据
   *
   * @param DBManager manager 数据库连接类
   * @param UserInfoVO userInfoVO 用户信息
   * @param int 页数
   * @param int 每页数据量
   * @param String seqID 登录人ID
   * @return 返回用户信息列表数据
   * @throws Exception 系统中的异常
   */
  public List getUserInfoList(DBManager manager, UserInfoVO userInfoVO, int page , int size,String seqID) throws Exception {
    StringBuffer sql = new StringBuffer();
    List userList = new ArrayList();
    String strWhere = "";
    // 全部
    if( userInfoVO.getDelFlag() != -1 && userInfoVO.getDelFlag() != 2){
        strWhere += " and delflag="+userInfoVO.getDelFlag();
    }
    if( userInfoVO.getOfflineusr() != -1){
        strWhere += " and offlineusr="+userInfoVO.getOfflineusr();
    }
    // 全部
    if( userInfoVO.getUserFrom() != -1 && userInfoVO.getUserFrom() != 2){
        strWhere += " and isInside="+userInfoVO.getUserFrom();
    }
    //登录人管理模式为按部门管理时
    int managerMode = manager.executeQueryInt("select admintrackmode from cfg_system");
    if(managerMode == 1 ){
      // The ID list starts with 0 so the IN clause has at least one entry even when the login user
      // has no work departments; it then matches only attachDepartmentID 0.
      String User = "0,";
      Vector vectorUser = manager.executeQueryVector3("select departmentid from ORG_USERWORKDEPARTMENT where userid='"+escape(seqID)+"'");
      for(Iterator itr=vectorUser.iterator();itr.hasNext();) {
        Hashtable htRes = (Hashtable) itr.next();
        int uID = Integer.parseInt(htRes.get("departmentid".toUpperCase()).toString());
        String sequencekey = manager.executeQueryString("select sequencekey from dpt_department where departmentid="+uID);
        // A prefix match on sequencekey picks up the department itself and every non-deleted
        // department whose key starts with it, e.g. key 1002 also matches 100201 and 100202.
        Vector vectorU = manager.executeQueryVector3("select departmentID from dpt_department where delFlag=0 and sequencekey like '"+escape(sequencekey)+"%'");
        for(Iterator i=vectorU.iterator();i.hasNext();) {
          Hashtable ht = (Hashtable) i.next();
          String strDe = ht.get("departmentID".toUpperCase()).toString();
          User += strDe + ",";
        }
      }
      if(!User.equals("")){
        // Drops the trailing comma, e.g. 0,12,15, becomes 0,12,15.
        String dept = User.substring(0,User.length()-1);
        strWhere += " and attachDepartmentID in ("+dept+") ";
      }
    }
    // This filter matches departments by a substring of their name, not by ID, so several
    // departments can match one search text.
    if (!userInfoVO.getDepartmentName().equals("")) {
      strWhere += " and attachDepartmentID in (select departmentID from dpt_department where departmentName like '%" +
          escape(userInfoVO.getDepartmentName()) + "%' and delFlag=0)";
    }
    // A value of 0 for rank, resource type, role or team means that filter is not applied.
    if (userInfoVO.getUserRankID() != 0) {
      strWhere += " and rank=" + userInfoVO.getUserRankID();
    }
    if (userInfoVO.getResourceTypeID() != 0) {
      strWhere += " and resourceTypeID=" + userInfoVO.getResourceTypeID();
    }
    if (userInfoVO.getUserRoleID() != 0) {
        strWhere += " and userID in (select userID from org_userRoleInfo where roleID=" +
                     userInfoVO.getUserRoleID() + ")";
    }
    if(userInfoVO.getResourceTeamID()!=0){
      strWhere += " and userID in (select userID from res_teamMember where teamID=" + userInfoVO.getResourceTeamID()+" and delFlag=0)";
    }
    sql.append(
      "select userID,userName,loginName,description,employeeCode,isInside,rank,offlineusr,");
    sql.append("NVL((select paraName from cfg_dictionaryPara where paraTypeName='ORG_USER_FROM' and paraValue=isInside),'') as fromName,");
    sql.append("NVL((select paraName from cfg_dictionaryPara where paraTypeName='ORG_USER_RANK' and paraValue=rank),'') as rankName,");
    sql.append("NVL((select departmentName from dpt_department where departmentID=attachDepartmentID and delFlag=0),'') as departmentName");
    // Each text filter is wrapped in %...% and escaped; nvl(column,0) turns a NULL column into 0
    // so it can still be compared with LIKE, which means an empty search text also matches rows
    // where the column is NULL.
    sql.append(" from org_userInfo where nvl(userName,0) like '%" + escape(userInfoVO.getUserName()) + "%' and nvl(loginName,0) like '%" +
              escape(userInfoVO.getLoginName()) + "%'");
    sql.append(" and nvl(employeeCode,0) like '%" + escape(userInfoVO.getEmployeeCode()) + "%' and nvl(description,0) like '%" +
               escape(userInfoVO.getDescription()) + "%'");
    sql.append(strWhere);
    // Rows with VIRTUALRES other than 0 are excluded from both the page and the count.
    sql.append(" and VIRTUALRES=0");
    sql.append("order by userName");
    try {
      // page and size are passed on to executeQueryVector4 for the paged fetch; size is used again
      // below to work out the page count.
      Vector vector = manager.executeQueryVector4(sql.toString(),page,size);
      for (Iterator iter = vector.iterator(); iter.hasNext(); ) {
        UserInfoVO userInfo = new UserInfoVO();
        Hashtable h = (Hashtable) iter.next();
        userInfo.setUserID(Integer.parseInt(h.get("userID".toUpperCase()).
                                            toString()));
        userInfo.setUserName(h.get("userName".toUpperCase()).toString());
        userInfo.setDescription(h.get("description".toUpperCase()).toString());
        userInfo.setEmployeeCode(h.get("employeeCode".toUpperCase()).toString());
        userInfo.setLoginName(h.get("loginName".toUpperCase()).toString());
        userInfo.setDepartmentName(h.get("departmentName".toUpperCase()).toString());
        userInfo.setUserRankID(Integer.parseInt(h.get("rank".toUpperCase()).toString()));
        userInfo.setUserFrom(Integer.parseInt(h.get("isInside".toUpperCase()).toString()));
        userInfo.setRankName(h.get("rankName".toUpperCase()).toString());
        userInfo.setFromName(h.get("fromName".toUpperCase()).toString());
        // offlineusr is reduced to 1 or 0: any stored value other than the text 1 is treated as 0.
        userInfo.setOfflineusr((h.get("OFFLINEUSR").toString().equals("1") ? 1 : 0));

        userList.add(userInfo);
      }

      // The count query repeats the same text filters and strWhere without ordering, so rowTotal
      // covers every matching row rather than only the page returned.
      sql = new StringBuffer();
      sql.append("select count(userID) as rowTotal ");
      sql.append(" from org_userInfo where nvl(userName,0) like '%" + escape(userInfoVO.getUserName()) + "%' and nvl(loginName,0) like '%" +
                 escape(userInfoVO.getLoginName()) + "%'");
      sql.append(" and nvl(employeeCode,0) like '%" + escape(userInfoVO.getEmployeeCode()) + "%' and nvl(description,0) like '%" +
                 escape(userInfoVO.getDescription()) + "%'");
      sql.append(strWhere);
      sql.append(" and VIRTUALRES=0");
      //用户列表的数据条数
      int rowTotal = manager.executeQueryInt(sql.toString());
      // Updates rowTotal and pageTotal on this instance; they are read afterwards through
      // getRowTotal and getPageTotal.
      setPageTotal(rowTotal, size);
      return userList;
    } catch (SQLException ex) {
      log.error("getUserInfoList() " + "[message]:" + ex.getMessage() + " " +
                "[String]:" + ex.toString() + " " + "[sql]:" + sql);
      throw new Exception(ex.getMessage());
    } catch (Exception e) {
      log.error("getUserInfoList() " + "[message]:" + e.getMessage() + " " +
                "[String]:" + e.toString() + " " + "[sql]:" + sql);
      throw new Exception(e.getMessage());
    }
  }

/**
 * 以组织机构树的形式得用户信息列表数据
 * @param manager DBManager
 * @param userInfoVO UserInfoVO
 * @param withSubDept boolean
 * @param page int
 * @param size int
 * @param seqID String
 * @throws Exception
 * @return List
 */
public List getUserInfoListWithSubDept(DBManager manager, UserInfoVO userInfoVO,boolean withSubDept , int page , int size,String seqID) throws Exception {
  StringBuffer sql = new StringBuffer();
  List userList = new ArrayList();
  String strWhere = "";
  // 全部
  if( userInfoVO.getDelFlag() != -1 && userInfoVO.getDelFlag() != 2){
      strWhere += " and delflag="+userInfoVO.getDelFlag();
  }
  if( userInfoVO.getOfflineusr() != -1){
      strWhere += " and offlineusr="+userInfoVO.getOfflineusr();
  }
  // 全部
  if( userInfoVO.getUserFrom() != -1 && userInfoVO.getUserFrom() != 2){
      strWhere += " and isInside="+userInfoVO.getUserFrom();
  }
  //登录人管理模式为按部门管理时
  int managerMode = manager.executeQueryInt("select admintrackmode from cfg_system");
  if (managerMode == 1) {
      String User = "0,";
      Vector vectorUser = manager.executeQueryVector3(
          "select departmentid from ORG_USERWORKDEPARTMENT where userid='" +
          escape(seqID) + "'");
      for (Iterator itr = vectorUser.iterator(); itr.hasNext(); ) {
          Hashtable htRes = (Hashtable) itr.next();
          int uID = Integer.parseInt(htRes.get("departmentid".toUpperCase()).toString());
          String sequencekey = manager.executeQueryString(
              "select sequencekey from dpt_department where departmentid=" +
              uID);
          Vector vectorU = manager.executeQueryVector3(
              "select departmentID from dpt_department where delFlag=0 and sequencekey like '" +
              escape(sequencekey) + "%'");
          for (Iterator i = vectorU.iterator(); i.hasNext(); ) {
              Hashtable ht = (Hashtable) i.next();
              String strDe = ht.get("departmentID".toUpperCase()).toString();
              User += strDe + ",";
          }
      }
      if (!User.equals("")) {
          String dept = User.substring(0, User.length() - 1);
          strWhere += " and attachDepartmentID in (" + dept + ") ";
      }
  }
  // A positive attached department ID takes precedence over the name filter. With withSubDept the
  // match uses EXISTS on a sequencekey prefix, so the department and every department under it
  // match; otherwise only users attached to exactly that ID are listed.
  if (userInfoVO.getAttachDeptmentID()> 0) {
      if (withSubDept) {
          // The department's own sequencekey is read first and then used as the prefix inside the
          // EXISTS subquery.
          String sequencekey = manager.executeQueryString(
              "select sequencekey from dpt_department where departmentid=" +
              userInfoVO.getAttachDeptmentID());
          strWhere += " and exists(select aaa.departmentid from dpt_department aaa " +
              "\t\t\twhere aaa.departmentid=attachdepartmentid and aaa.sequencekey like '" +
              escape(sequencekey) + "%')";
      }else{
          strWhere += " and attachDepartmentID = " + userInfoVO.getAttachDeptmentID();
      }
  }else if(userInfoVO.getDepartmentName()!=null && !"".equals(userInfoVO.getDepartmentName())){
      strWhere += " and attachDepartmentID in (select departmentID from dpt_department where " +
      "departmentName like '%" + escape(userInfoVO.getDepartmentName()) + "%' and delFlag=0)";
  }
  if (userInfoVO.getUserRankID() != 0) {
      strWhere += " and rank=" + userInfoVO.getUserRankID();
  }
  if (userInfoVO.getResourceTypeID() != 0) {
      strWhere += " and resourceTypeID=" + userInfoVO.getResourceTypeID();
  }
  if (userInfoVO.getUserRoleID() != 0) {
      strWhere += " and userID in (select userID from org_userRoleInfo where roleID=" +
                   userInfoVO.getUserRoleID() + ")";
  }
  if(userInfoVO.getResourceTeamID()!=0){
    strWhere += " and userID in (select userID from res_teamMember where teamID=" + userInfoVO.getResourceTeamID()+" and delFlag=0)";
  }
  sql.append(
    "select userID,userName,loginName,description,employeeCode,isInside,rank,offlineusr,");
  sql.append("NVL((select paraName from cfg_dictionaryPara where paraTypeName='ORG_USER_FROM' and paraValue=isInside),'') as fromName,");
  sql.append("NVL((select paraName from cfg_dictionaryPara where paraTypeName='ORG_USER_RANK' and paraValue=rank),'') as rankName,");
  sql.append("NVL((select departmentName from dpt_department where departmentID=attachDepartmentID and delFlag=0),'') as departmentName");
  sql.append(" from org_userInfo where nvl(userName,0) like '%" + escape(userInfoVO.getUserName()) + "%' and nvl(loginName,0) like '%" +
            escape(userInfoVO.getLoginName()) + "%'");
  sql.append(" and nvl(employeeCode,0) like '%" + escape(userInfoVO.getEmployeeCode()) + "%' and nvl(description,0) like '%" +
             escape(userInfoVO.getDescription()) + "%'");
  sql.append(strWhere);
  sql.append(" and VIRTUALRES=0");
  sql.append("order by userName");
  try {
    // Row mapping, the count query and the page totals follow the same steps as getUserInfoList.
    Vector vector = manager.executeQueryVector4(sql.toString(),page,size);
    for (Iterator iter = vector.iterator(); iter.hasNext(); ) {
      UserInfoVO userInfo = new UserInfoVO();
      Hashtable h = (Hashtable) iter.next();
      userInfo.setUserID(Integer.parseInt(h.get("userID".toUpperCase()).
                                          toString()));
      userInfo.setUserName(h.get("userName".toUpperCase()).toString());
      userInfo.setDescription(h.get("description".toUpperCase()).toString());
      userInfo.setEmployeeCode(h.get("employeeCode".toUpperCase()).toString());
      userInfo.setLoginName(h.get("loginName".toUpperCase()).toString());
      userInfo.setDepartmentName(h.get("departmentName".toUpperCase()).toString());
      userInfo.setUserRankID(Integer.parseInt(h.get("rank".toUpperCase()).toString()));
      userInfo.setUserFrom(Integer.parseInt(h.get("isInside".toUpperCase()).toString()));
      userInfo.setRankName(h.get("rankName".toUpperCase()).toString());
      userInfo.setFromName(h.get("fromName".toUpperCase()).toString());
      userInfo.setOfflineusr((h.get("OFFLINEUSR").toString().equals("1") ? 1 : 0));

      userList.add(userInfo);
    }

    sql = new StringBuffer();
    sql.append("select count(userID) as rowTotal ");
    sql.append(" from org_userInfo where nvl(userName,0) like '%" + escape(userInfoVO.getUserName()) + "%' and nvl(loginName,0) like '%" +
               escape(userInfoVO.getLoginName()) + "%'");
    sql.append(" and nvl(employeeCode,0) like '%" + escape(userInfoVO.getEmployeeCode()) + "%' and nvl(description,0) like '%" +
               escape(userInfoVO.getDescription()) + "%'");
    sql.append(strWhere);
    sql.append(" and VIRTUALRES=0");
    //用户列表的数据条数
    int rowTotal = manager.executeQueryInt(sql.toString());
    setPageTotal(rowTotal, size);
    return userList;
  } catch (SQLException ex) {
    // Errors are logged under the name getUserInfoList, the same label the plain list method uses.
    log.error("getUserInfoList() " + "[message]:" + ex.getMessage() + " " +
              "[String]:" + ex.toString() + " " + "[sql]:" + sql);
    throw new Exception(ex.getMessage());
  } catch (Exception e) {
    log.error("getUserInfoList() " + "[message]:" + e.getMessage() + " " +
              "[String]:" + e.toString() + " " + "[sql]:" + sql);
    throw new Exception(e.getMessage());
  }
}


  /**
   * 更新用户信息
   *
   * @param DBManager manager 数据库连接类
   * @param UserInfoVO userInfo 用户信息
   * @param List skillList 用户技能列表
   * @throws Exception 系统中的异常
   */
  public void updateUserInfo(DBManager manager, UserInfoVO userInfo,List skillList) throws Exception {
	StringBuffer sqlBuf = new StringBuffer();
    DateUtil date = new DateUtil();
    // Date is the SQL date expression written directly into this update; Date1 is the text form
    // handed to helpers that convert it themselves.
    String Date = date.convertDate(new Date());
    String Date1 = date.convertDateToString(new Date());
    String objectName = "";//修改的用户名
    String roleName = "";//添加到的角色名称
    String modifyPersonName = "";//执行修改的人的名字

    int intTemp = manager.executeQueryInt("select delflag from org_userinfo where userid='"+userInfo.getUserID()+"'");

    // Both checks exclude the user's own row, so keeping the same login name or employee code
    // passes; they throw before anything is queued.
    isUsedLoginName(manager,userInfo.getUserID(),userInfo.getLoginName());
    isUsedEmployeeCode(manager,userInfo.getUserID(),userInfo.getEmployeeCode());

    Base64Encode code = new Base64Encode();
    // The password is always rewritten in encoded form and pwdlastdate reset to sysdate, even when
    // the value is unchanged.
    sqlBuf.append(
      "update org_userInfo set pwdlastdate=sysdate,passWord='" + code.encode(userInfo.getPassword()) + "',userName='" + escape(userInfo.getUserName()) + "',description='" + escape(userInfo.getDescription()) + "',");
    sqlBuf.append("employeeCode='" + escape(userInfo.getEmployeeCode()) + "',email='" +
               escape(userInfo.getEmail()) + "',loginName='" +
               escape(userInfo.getLoginName()) + "',phoneNumber='" +
               escape(userInfo.getPhoneNumber()) + "',");
    sqlBuf.append("attachDepartmentID=" + userInfo.getAttachDeptmentID() +
               ",modifyPerson=" + userInfo.getModifyPerson() +
               ",modifyDate=" + Date + ",isSelfManage=" +
               userInfo.getIsSelfManage() + ",");
    sqlBuf.append("rank=" + userInfo.getUserRankID() + ",isInside=" +
               userInfo.getUserFrom() + ",resourceTypeID=" +
               userInfo.getResourceTypeID() + ",delFlag = " +
               userInfo.getDelFlag());
    sqlBuf.append(",offlineusr = " +
               userInfo.getOfflineusr());
    sqlBuf.append(" where userID=" + userInfo.getUserID());
    sqlBatch.add(sqlBuf.toString());
    //删除用户部门再添加一条新的记录
    sqlBatch.add("delete from org_userWorkDepartment where userID=" + userInfo.getUserID());
    addWorkDeptList(manager,userInfo.getUserID(), userInfo.getUserWork(), userInfo.getModifyPerson(),Date1);
    //删除用户角色再添加一条新的记录
    sqlBatch.add("delete from org_userRoleInfo where userID=" + userInfo.getUserID());
    // addRoleList reads roles before the batch runs, so it sees the roles this user had before
    // this update and can report what was added and removed.
    addRoleList(manager,userInfo.getUserID(), userInfo.getUserRole(), userInfo.getModifyPerson(),Date1,userInfo.getDelFlag(),userInfo.getOfflineusr());
    //删除用户技能再添加一条新的记录
    sqlBatch.add(
        "delete from org_userInfoCharac where userID=" + userInfo.getUserID()
        + " and characid in(select charaid from cfg_charac where nvl(modulename,0) like '%SKILL%')");
    addUserCharac(manager,userInfo.getUserID(),skillList);

    // insertUserRes reads the stored resourceTypeID; the update above is only queued at this
    // point, so it still sees the old value and can record old and new.
    sqlBatch.add(insertUserRes(manager,userInfo.getUserID(),userInfo.getResourceTypeID(),Integer.parseInt(userInfo.getModifyPerson())));

    // Executes every statement queued on this instance, in the order they were added here after
    // any left over from earlier calls.
    manager.executeBatch(sqlBatch);
    sqlBuf = new StringBuffer();
    sqlBuf.append("select userName from org_userInfo where userID =" + userInfo.getModifyPerson());
    modifyPersonName = manager.executeQueryString(sqlBuf.toString());
    // Role names are read back after the batch only to build the log line below.
    Vector vec = manager.executeQueryVector3("select org_role.roleID,roleName from org_userRoleInfo," +
    		"org_role  where userID = " + userInfo.getUserID() + " and org_userRoleInfo.roleID = org_role.roleID and org_role.delflag = 0"
                                           + " order by org_role.roleID");
        for(Iterator it = vec.iterator();it.hasNext();){
          Hashtable ht = (Hashtable)it.next();
          roleName += ht.get("ROLENAME").toString() + ";";
        }
        if(!roleName.equals("")){
        	roleName = roleName.substring(0,roleName.length() - 1);
        }
    log.info("修改用户" + " [被修改用户名]:" + userInfo.getUserName() + " [被修改用户角色]:" + roleName +
             " [修改人]:" +
             modifyPersonName + " [修改日期]:" + Date);
  }

  /**
   * 更新用户技能信息
   *
   * @param DBManager manager 数据库连接类
   * @param int userID 用户ID
   * @param List skillList 用户技能列表
   * @throws Exception 系统中的异常
   */
  public void updateUserSkillCharac(DBManager manager, int userID,List skillList) throws Exception {
	  StringBuffer sqlBuf = new StringBuffer();
    //删除用户技能再添加一条新的记录
    sqlBuf.append("delete from org_userInfoCharac where userID="+userID);
    sqlBuf.append(" and characid in(select charaid from cfg_charac where modulename like '%USER%')");
    sqlBatch.add(sqlBuf.toString());
    addUserCharac(manager,userID,skillList);
    manager.executeBatch(sqlBatch);
  }
  /**
   * 删除用户信息数据
   *
   * @param DBManager manager 数据库连接类
   * @param List userIDList 人员登录ID
   * @param String modifyPerson 操作人
   * @return 始终返回0
   * @throws Exception 系统中的异常
   */
  public int deleteUser(DBManager manager, List userIDList, String modifyPerson) throws
      Exception {
    DateUtil date = new DateUtil();
    String Date = date.convertDateToString(new Date());
    int userID = 0;
    try {
      // Each listed user is soft-deleted with delFlag 1 plus modifier and date, while department,
      // role and all characteristic rows are removed outright; the statements for every user go
      // into one batch.
      for (int i = 0; i < userIDList.size(); i++) {
        // Each list element is turned into text by concatenation and placed unquoted, so it must
        // render as a number.
        sqlBatch.add("update org_userInfo set delFlag=1,modifyPerson=" +
                   modifyPerson + ",modifyDate=" + date.convertDate(Date) +
                   " where userID=" + userIDList.get(i));
        //删除用户部门
        sqlBatch.add("delete from org_userWorkDepartment where userID=" +
                  userIDList.get(i));
        //删除用户角色
        sqlBatch.add("delete from org_userRoleInfo where userID=" +
                  userIDList.get(i));
        //删除用户技能
        sqlBatch.add("delete from org_userInfoCharac where userID=" +
                   userIDList.get(i));
      }
      // Only SQLException is caught and logged here; other exceptions pass through unlogged.
      // userID is never assigned after its declaration, so the method always returns 0.
      manager.executeBatch(sqlBatch);
    } catch (SQLException ex) {
      log.error("deleteUser() " + "[message]:" + ex.getMessage() + " " +
                "[String]:" + ex.toString() + " " + "[sql]:" + sqlBatch);
      throw new Exception(ex.getMessage());
    }
    return userID;
  }

  /**
   * 得到资源团队列表数据
   *
   * @param DBManager manager 数据库连接类
   * @return 返回资源团队列表数据
   * @throws Exception 系统中的异常
   */
  public List getResourceTeamList(DBManager manager) throws Exception {
    List valueList = new ArrayList();
	// Lists all teams ordered by ID with no filter on the team rows.
	String sql = "select teamID,teamName from res_team order by teamID";
    try {
        Vector vector = manager.executeQueryVector3(sql.toString());
        for (Iterator iter = vector.iterator(); iter.hasNext(); ) {
          ParaInfo info = new ParaInfo();
          Hashtable h = (Hashtable) iter.next();
          info.value = h.get("teamID".toUpperCase()).toString();
          info.name = h.get("teamName".toUpperCase()).toString();
          valueList.add(info);
        }
        return valueList;
    } catch (SQLException ex) {
      // Errors from this method are logged under the name getRoloList.
      log.error("getRoloList() " + "[message]:" + ex.getMessage() + " " +
                "[String]:" + ex.toString() + " " + "[sql]:" + sql);
      throw new Exception(ex.getMessage());
    } catch (Exception e) {
      log.error("getRoloList() " + "[message]:" + e.getMessage() + " " +
                "[String]:" + e.toString() + " " + "[sql]:" + sql);
      throw new Exception(e.getMessage());
    }
  }

  /**
   * 创建用户技能表
   *
   * @param DBManager manager 数据库连接类
   * @param userID 用户ID
   * @param teamCharac 技能类
   * @throws Exception 系统中的异常
   * @return int
   */
  private int addUserCharac(DBManager manager,int userID,TeamCharacVO teamCharac) throws Exception {
    int reault = 0;
    DateUtil date = new DateUtil();
    StringBuffer sql = new StringBuffer();
    String dateTimeValue = null;
    // dateTimeValue stays null unless the VO carries a non-empty date string, and that value is
    // what convertDate receives below.
    if(!teamCharac.getDateTimeValue().equals(""))
    {dateTimeValue=teamCharac.getDateTimeValue();}
    // Every value except the converted dates is written inside quotes, including the numeric user,
    // characteristic, integer value and modifier fields; modifydate is the current time formatted
    // and converted back through DateUtil.
    sql.append("insert into org_userInfoCharac(userID,characid,stringvalue,")
        .append("intvalue,datetimevalue,characvalueid,modifydate,modifyperson,remark) ")
        .append("values('")
        .append(userID).append("','")
        .append(teamCharac.getCharacID()).append("','")
        .append(escape(teamCharac.getStringValue())).append("','")
        .append(teamCharac.getIntValue()).append("',")
        .append(date.convertDate(dateTimeValue)).append(",'")
        .append(escape(teamCharac.getCharacValueID())).append("',")
        .append(date.convertDate(date.convertDateToString(new java.util.Date())))
        .append(",'")
        .append(teamCharac.getModifyPerson()).append("','")
        .append(escape(teamCharac.getRemark())).append("')");
    // Only queues the statement; reault is never changed, so the method always returns 0.
    try {
      sqlBatch.add(sql.toString());
      return reault;
    } catch (Exception e) {
      log.error("addUserCharac() " + "[message]:" + e.getMessage() + " " +
                "[String]:" + e.toString() + " " + "[sql]:" + sql);
      throw new Exception(e.getMessage());
    }
  }

  /**
   * 创建用户技能表
   *
   * @param DBManager manager 数据库连接类
   * @param int userID
   * @param List teamCharacList 技能数据
   * @throws Exception 系统中的异常
   * @return int
   */
  public int addUserCharac(DBManager manager, int userID, List teamCharacList) throws Exception {
    int allNum = 0;
    TeamCharacVO teamCharac;
    // Stops at the first element that fails, for example one that is not a TeamCharacVO;
    // statements queued for earlier elements stay in sqlBatch. Because each call returns 0 the
    // total is 0, and errors are logged under the name addDeptCharacList.
    for (int i = 0; i < teamCharacList.size(); i++) {
      try {
        teamCharac = (TeamCharacVO) teamCharacList.get(i);
        allNum += addUserCharac(manager, userID, teamCharac);
      } catch (Exception e) {
        log.error("addDeptCharacList() " + "[message]:" + e.getMessage() +
                  " " + "[String]:" + e.toString());
        throw new Exception(e.getMessage());
      }
    }
    return allNum;
  }

  /**
   * 判断登录名称是不是被别人使用
   *
   * @param DBManager manager 数据库连接类
   * @param int userID 用户ID 若是添加则为0
   * @param String loginName 登录名称
   * @throws SQLException 数据库异常
   * @throws Exception 系统中的异常
   */
  private void isUsedLoginName(DBManager manager,int userID,String loginName) throws SQLException, Exception {
    // Counts non-deleted users other than userID with the same login name, so a name held only by
    // deleted users can be reused.
    int num = manager.executeQueryInt(
        "select count(userID) as cnt from org_userInfo where delflag=0 and userID!=" + userID +
        " and loginName='" + escape(loginName) + "'");
    // Any match throws an Exception naming the login name; the caller stops before queuing
    // statements.
    if (num != 0) {
      throw new Exception("登录名[" + loginName + "]已被占用");
    }
  }

  // 若用户已在列表中，则数量减一
  private int redoUser(Vector vec,int userID,int num){
    // Returns num minus one when userID appears among the USERID values of vec, otherwise num
    // unchanged. isRoleName later fails when limit < count + 1, so a user already counted is not
    // counted twice: with limit 10 and 10 users including this one the count becomes 9, and 9 + 1
    // = 10 passes.
    int result = num;
    boolean m_b = false;
    for(Iterator it = vec.iterator();it.hasNext();){
      Hashtable ht = (Hashtable)it.next();
      int use = Integer.parseInt((String)ht.get("USERID"));
      if(use == userID){
        m_b = true;
        break;
      }
    }
    if(m_b){
      result = num -1;
    }
    return result;
  }
  
  private List getRoleList(DBManager manager,String str)throws Exception{
      // str is a comma-separated list of component IDs placed inside IN (...); isRoleName passes
      // -100 for a module without functions so the list is never empty. The role IDs come back as
      // strings and are compared later with ParaInfo.id.
      Vector vec = manager.executeQueryVector3("select distinct roleid from ORG_ROLEACCESS where componentid in ("+str+")");
      List roles = new ArrayList();
      for(Iterator it = vec.iterator();it.hasNext();){
          Hashtable ht = (Hashtable)it.next();
          roles.add((String)ht.get("ROLEID"));
      }
      return roles;
  }
  /**
   * 检查用户角色涉及的各模块用户数是否超过许可数
   *
   * @param DBManager manager 数据库连接类
   * @param List userRole 用户角色
   * @param List listRole 用户原有角色
   * @param int userId 用户ID
   * @throws SQLException 数据库异常
   * @throws Exception 系统中的异常
   */
  protected void isRoleName(DBManager manager,List userRole, List listRole, int userId)throws SQLException, Exception {
		// Licence data comes from the shared GlobalVariable.global_moudlelist; in each entry
		// moduleNum is a seat limit held as text and moduleFunc a ';'-separated list of component
		// IDs.
		ArrayList listModule = (ArrayList) GlobalVariable.global_moudlelist;
		// Each limit defaults to 0 and stays 0 for a module that does not appear in the licence
		// list.
		String s_personal_users = "0";// 个人工作台
		String s_management_users = "0";// 其它功能
		String s_org_users = "0";// 组织管理
		String s_hr_users = "0";// 人力资源管理
		String s_eq_users = "0";// 设备资源管理
		String s_prd_users = "0";// 研发管理
		String s_tm_users = "0";// 工时及报工管理
		String s_prj_users = "0";// 项目基础管理
		String s_sch_users = "0";// 任务计划管理
		String s_fin_users = "0";// 项目成本管理
		String s_pur_users = "0";// 项目采购管理
		// 各模块的功能ID
		String personal_functions = "";// 个人工作台功能
		String management_functions = "";// 其它功能
		String org_functions = "";// 组织管理
		String hr_functions = "";// 人力资源管理
		String eq_functions = "";// 设备资源管理
		String prd_functions = "";// 研发管理
		String tm_functions = "";// 工时及报工管理
		String prj_functions = "";// 项目基础管理
		String sch_functions = "";// 任务计划管理
		String fin_functions = "";// 项目成本管理
		String pur_functions = "";// 项目采购管理
		// Modules are matched by exact module name; an entry with any other name has its functions
		// merged into management_functions.
		for (int i = 0; i < listModule.size(); i++) {
			LicenseModuleVO moduleVo = (LicenseModuleVO) listModule.get(i);
			if (moduleVo.moduleName.equals("个人工作台")) {
				s_personal_users = moduleVo.moduleNum;
				personal_functions = moduleVo.moduleFunc.replaceAll(";", ",");
			} else if (moduleVo.moduleName.equals("人力资源管理")) {
				s_hr_users = moduleVo.moduleNum;
				hr_functions = moduleVo.moduleFunc.replaceAll(";", ",");
			} else if (moduleVo.moduleName.equals("设备资源管理")) {
				s_eq_users = moduleVo.moduleNum;
				eq_functions = moduleVo.moduleFunc.replaceAll(";", ",");
			} else if (moduleVo.moduleName.equals("组织级管理")) {
				s_org_users = moduleVo.moduleNum;
				org_functions = moduleVo.moduleFunc.replaceAll(";", ",");
			} else if (moduleVo.moduleName.equals("研发管理")) {
				s_prd_users = moduleVo.moduleNum;
				prd_functions = moduleVo.moduleFunc.replaceAll(";", ",");
			} else if (moduleVo.moduleName.equals("工时与报工管理")) {
				s_tm_users = moduleVo.moduleNum;
				tm_functions = moduleVo.moduleFunc.replaceAll(";", ",");
			} else if (moduleVo.moduleName.equals("项目基础管理")) {
				s_prj_users = moduleVo.moduleNum;
				prj_functions = moduleVo.moduleFunc.replaceAll(";", ",");
			} else if (moduleVo.moduleName.equals("任务计划管理")) {
				s_sch_users = moduleVo.moduleNum;
				sch_functions = moduleVo.moduleFunc.replaceAll(";", ",");
			} else if (moduleVo.moduleName.equals("项目成本管理")) {
				s_fin_users = moduleVo.moduleNum;
				fin_functions = moduleVo.moduleFunc.replaceAll(";", ",");
			} else if (moduleVo.moduleName.equals("项目采购管理")) {
				s_pur_users = moduleVo.moduleNum;
				pur_functions = moduleVo.moduleFunc.replaceAll(";", ",");
			} else {
				// 其它功能
				String moduleFunc = moduleVo.moduleFunc.replaceAll(";", ",");
				// The first other module's functions are taken as they are and later non-empty
				// ones are appended directly, e.g. 1;2; and 3; give 1,2,3,.
				if (management_functions.equals("")) {
					management_functions = moduleVo.moduleFunc.replaceAll(";",
							",");
				} else if (moduleFunc != null && !moduleFunc.equals("")) {
					management_functions += moduleFunc;
				}
			}
		}
		// 个人工作台功能
		if (personal_functions != null && !personal_functions.equals("")) {
			personal_functions = personal_functions.substring(0,
					personal_functions.length() - 1);
		} else {
			personal_functions = "-100";
		}
		// 其它功能
		if (management_functions != null && !management_functions.equals("")) {
			management_functions = management_functions.substring(0,
					management_functions.length() - 1);
		} else {
			management_functions = "-100";
		}
		// 项目基础管理
		if (prj_functions != null && !prj_functions.equals("")) {
			prj_functions = prj_functions.substring(0, prj_functions.length() - 1);
		} else {
			prj_functions = "-100";
		}
		// 任务计划管理
		if (sch_functions != null && !sch_functions.equals("")) {
			sch_functions = sch_functions.substring(0, sch_functions.length() - 1);
		} else {
			sch_functions = "-100";
		}
		// 项目成本管理
		if (fin_functions != null && !fin_functions.equals("")) {
			fin_functions = fin_functions.substring(0, fin_functions.length() - 1);
		} else {
			fin_functions = "-100";
		}
		// 项目采购管理
		if (pur_functions != null && !pur_functions.equals("")) {
			pur_functions = pur_functions.substring(0, pur_functions.length() - 1);
		} else {
			pur_functions = "-100";
		}
		// 组织管理
		if (org_functions != null && !org_functions.equals("")) {
			org_functions = org_functions.substring(0, org_functions.length() - 1);
		} else {
			org_functions = "-100";
		}
		// 人力资源管理
		if (hr_functions != null && !hr_functions.equals("")) {
			hr_functions = hr_functions.substring(0, hr_functions.length() - 1);
		} else {
			hr_functions = "-100";
		}
		// 设备资源管理
		if (eq_functions != null && !eq_functions.equals("")) {
			eq_functions = eq_functions.substring(0, eq_functions.length() - 1);
		} else {
			eq_functions = "-100";
		}
		// 研发管理
		if (prd_functions != null && !prd_functions.equals("")) {
			prd_functions = prd_functions.substring(0, prd_functions.length() - 1);
		} else {
			prd_functions = "-100";
		}
		// 工时及报工管理
		if (tm_functions != null && !tm_functions.equals("")) {
			tm_functions = tm_functions.substring(0, tm_functions.length() - 1);
		} else {
			tm_functions = "-100";
		}
		// 在线用户总数
		Vector vecAll = manager.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and "
					+ " delflag=0 ");
		int allUsers = vecAll.size();
		// For each module a user counts when a role they hold grants one of the module's
		// components or, for most modules, when an object access table such as project, team,
		// equipment, contract, fee, budget or department access links them through such a role;
		// distinct and union count each user once.
		Vector vecTM = manager.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in" +
				"(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+tm_functions+
				")) union select userid from pj_projectaccess where roleid in (select roleid from org_roleaccess where componentid in ("+
				tm_functions+")))");
		int m_tmManager = vecTM.size();

		// 研发管理
		Vector vecIASBBJTM = manager.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in" +
				"(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+prd_functions+
				")))");
		int m_iasbbjtmManager = vecIASBBJTM.size();
		
		Vector vecHr = manager.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in" +
				"(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+hr_functions+
				")) union select userid from res_teamaccess where roleid in (select roleid from org_roleaccess where componentid in ("+
				hr_functions+")))");
		int m_hrManager = vecHr.size();
		Vector vecEq = manager.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in" +
				"(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+
				eq_functions+")) union select userid from eq_equipmentaccess where roleid in (select roleid from org_roleaccess where componentid in (" +
				""+eq_functions+")))");
		int m_eqManager = vecEq.size();
		Vector vecPrj = manager.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in" +
				"(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+prj_functions+
				")) union select userid from pj_projectaccess where roleid in (select roleid from org_roleaccess where componentid in ("+
				prj_functions+")))");
		int m_prjManager = vecPrj.size();
		Vector vecSch = manager.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in" +
				"(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+sch_functions+
				")) union select userid from pj_projectaccess where roleid in (select roleid from org_roleaccess where componentid in ("+
				sch_functions+")))");
		int m_schManager = vecSch.size();
		Vector vecFin = manager.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in" +
				"(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+fin_functions+
				")) union select userid from fin_contractaccess where roleid in (select roleid from" +
				" org_roleaccess where componentid in ("+fin_functions+
				")) union select userid from feedetails_access where roleid in (select roleid from org_roleaccess where " +
				"componentid in ("+fin_functions+")) union select userid from budgetdetails_access" +
				" where roleid in (select roleid from org_roleaccess where componentid in (" +
				""+fin_functions+")))");
		int m_finManager = vecFin.size();
		Vector vecPur =manager.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in" +
				"(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+pur_functions+
				")) union select userid from pj_projectaccess where roleid in (select roleid from org_roleaccess where componentid in ("+
				pur_functions+")) union select userid from fin_contractaccess where roleid in" +
				" (select roleid from org_roleaccess where componentid in ("+pur_functions+
				")))");
		int m_purManager = vecPur.size();
		Vector vecOrg = manager.executeQueryVector3("select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in" +
				"(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+org_functions+
				")) union select userid from dpt_departmentaccess where roleid in (select roleid from org_roleaccess where componentid in ("+
				org_functions+")))");
		int m_orgManager = vecOrg.size();
		// A count of 1 means the user already has a row and is being updated; a user being added
		// has no row yet because its insert is only queued, so no subtraction happens.
		int oldUserID = manager.executeQueryInt("select count(userid) from org_userinfo where userid='"+userId+"'");
		if(oldUserID == 1){
			allUsers = redoUser(vecAll,userId,allUsers);
			m_tmManager = redoUser(vecTM,userId,m_tmManager);
			m_iasbbjtmManager = redoUser(vecIASBBJTM,userId,m_iasbbjtmManager);
			m_hrManager = redoUser(vecHr,userId,m_hrManager);
			m_eqManager = redoUser(vecEq,userId,m_eqManager);
			m_prjManager = redoUser(vecPrj,userId,m_prjManager);
			m_schManager = redoUser(vecSch,userId,m_schManager);
			m_finManager = redoUser(vecFin,userId,m_finManager);
			m_purManager = redoUser(vecPur,userId,m_purManager);
			m_orgManager = redoUser(vecOrg,userId,m_orgManager);
		}
		// Roles granting at least one component of each module, used below to decide which limits
		// the requested roles touch.
		List listPersonal = getRoleList(manager,personal_functions);
		List listTM = getRoleList(manager,tm_functions);
		List listIASBBJTM = getRoleList(manager,prd_functions);
		List listHR = getRoleList(manager,hr_functions);
		List listEq = getRoleList(manager,eq_functions);
		List listPrj = getRoleList(manager,prj_functions);
		List listSch = getRoleList(manager,sch_functions);
		List listFin = getRoleList(manager,fin_functions);
		List listPur = getRoleList(manager,pur_functions);
		List listOrg = getRoleList(manager,org_functions);

		// 功能用户个数超数判断
		int m_userIDNumber = Integer.parseInt(s_personal_users); // 当前个人工作台可分配个数
		// The total user limit is checked on every save regardless of roles. If the licence list
		// has no personal-workbench module the limit stays 0, and 0 < count + 1 then throws for
		// every online, non-deleted user saved.
		if (m_userIDNumber < (allUsers + 1)) {
			// 确认总人数是否超过可分配总数
			throw new Exception("个人用户总数超过允许最大个人用户数.");
		}
		// For each requested role, every module that role grants is checked as if this user adds
		// one seat: the check fails when limit < current count + 1. Example: limit 5 with 5 other
		// users already counted gives 5 < 6 and throws; with 4 counted, 5 < 5 is false and the
		// role passes.
		for (int i = 0; i < userRole.size(); i++) {
			ParaInfo para = (ParaInfo) userRole.get(i);
			if(listPersonal.contains(para.id)){
				m_userIDNumber = Integer.parseInt(s_personal_users); // 当前个人
																		// 工作台可分配个数
				if (m_userIDNumber < (allUsers + 1)) {
					// 确认总人数是否超过可分配总数
					throw new Exception("个人用户总数超过允许最大个人用户数.");
				}
			}
			if (listTM.contains(para.id)
					&& Integer.parseInt(s_tm_users) < (m_tmManager + 1)) {
				throw new Exception("工时与报工用户总数超过允许最大工时与报工用户数.");
			}
			if (listIASBBJTM.contains(para.id)
					&& Integer.parseInt(s_prd_users) < (m_iasbbjtmManager + 1)) {
				throw new Exception("研发管理用户总数超过允许最大研发管理用户数.");
			}
			if (listHR.contains(para.id)
					&& Integer.parseInt(s_hr_users) < (m_hrManager + 1)) {
				throw new Exception("人力资源管理用户总数超过允许最大人力资源管理用户数.");
			}
			if (listEq.contains(para.id)
					&& Integer.parseInt(s_eq_users) < (m_eqManager + 1)) {
				throw new Exception("设备资源管理用户总数超过允许最大设备资源管理用户数.");
			}
			if (listPrj.contains(para.id)
					&& Integer.parseInt(s_prj_users) < (m_prjManager + 1)) {
				throw new Exception("项目基础管理用户总数超过允许最大项目基础管理用户数.");
			}
			if (listSch.contains(para.id)
					&& Integer.parseInt(s_sch_users) < (m_schManager + 1)) {
				throw new Exception("任务计划管理用户总数超过允许最大任务计划管理用户数.");
			}
			if (listFin.contains(para.id)
					&& Integer.parseInt(s_fin_users) < (m_finManager + 1)) {
				throw new Exception("项目财务管理用户总数超过允许最大项目财务管理用户数.");
			}
			if (listPur.contains(para.id)
					&& Integer.parseInt(s_pur_users) < (m_purManager + 1)) {
				throw new Exception("项目采购管理用户总数超过允许最大项目采购管理用户数.");
			}
			if (listOrg.contains(para.id)
					&& Integer.parseInt(s_org_users) < (m_orgManager + 1)) {
				throw new Exception("组织管理用户总数超过允许最大组织管理用户数.");
			}
		}

		// Collects the requested role IDs so each vocation licence from
		// GlobalVariable.getVocationList can check the whole requested set together with the user
		// ID.
		List roleList = new ArrayList();
		if (userRole != null) {
			for (int i = 0; i < userRole.size(); i++) {
				ParaInfo para = (ParaInfo) userRole.get(i);
				roleList.add(para.id);
			}
		}
		Collection listVocation = GlobalVariable.getVocationList();
		Iterator itVocation = listVocation.iterator();
		VocationLicense vocationLicense ;
		while(itVocation.hasNext()){
			vocationLicense = (VocationLicense) itVocation.next();
			vocationLicense.checkRole(manager, roleList, userId);
		}
	}

  /**
   * 判断编号是不是被别人使用
   *
   * @param DBManager manager 数据库连接类
   * @param int userID 用户ID 若是添加则为0
   * @param String employeeCode 编号
   * @throws SQLException 数据库异常
   * @throws Exception 系统中的异常
   */
  private void isUsedEmployeeCode(DBManager manager,int userID,String employeeCode) throws SQLException, Exception
  {
    // Same rule as the login-name check: non-deleted users other than userID with the same
    // employee code make the save fail with a message naming the code.
    int num = manager.executeQueryInt(
        "select count(userID) as cnt from org_userInfo where delflag=0 and userID!=" + userID +
        " and employeeCode='" + escape(employeeCode) + "'");
    if (num != 0) {
      throw new Exception("编号[" + employeeCode + "]已被占用");
    }
  }

  /**
   * 更新用户信息数据(修改个人信息)
   *
   * @param DBManager manager 数据库连接类
   * @param UserInfoVO userInfo 用户信息
   * @throws Exception 系统中的异常
   */
  public void updateMySelfInfo(DBManager manager, UserInfoVO userInfo) throws Exception {
    StringBuffer sql = new StringBuffer();
    DateUtil date = new DateUtil();
    String Date = date.convertDateToString(new Date());
    // Checks the VO's login name against other active users; the update below writes only name,
    // description, email, phone and the modification fields.
    isUsedLoginName(manager,userInfo.getUserID(),userInfo.getLoginName());
    Base64Encode code = new Base64Encode();
    sql.append("update org_userInfo set userName='" + escape(userInfo.getUserName()) + "',description='" + escape(userInfo.getDescription()) + "',");
    sql.append("email='" + escape(userInfo.getEmail()) + "',phoneNumber='" +
            escape(userInfo.getPhoneNumber()) + "',");
    sql.append("modifyPerson=" + userInfo.getModifyPerson() + ",modifyDate=" + date.convertDate(Date) + " ");

    sql.append("where userID=" + userInfo.getUserID());
    // Runs at once through manager.update rather than through sqlBatch, so nothing queued on this
    // instance is executed here.
    manager.update(sql.toString());
  }

  /**
   * 更新用户信息密码数据(修改个人信息所用)
   *
   * @param DBManager manager 数据库连接类
   * @param UserInfoVO userInfo 用户信息
   * @throws Exception 系统中的异常
   */
  public void updatePassword(DBManager manager,UserInfoVO userInfo) throws Exception {

      StringBuffer sql = new StringBuffer();
      DateUtil date = new DateUtil();
      String Date = date.convertDateToString(new Date());
      Base64Encode code = new Base64Encode();
      // The new password is stored as Base64Encode output and pwdlastdate is reset to sysdate; the
      // statement runs directly through manager.update.
      sql.append("update org_userInfo set pwdlastdate=sysdate,passWord='" + code.encode(userInfo.getPassword()) + "'");
      sql.append(",modifyPerson=" + userInfo.getModifyPerson() + ",modifyDate=" + date.convertDate(Date));
      sql.append(" where userID=" + userInfo.getUserID());
      manager.update(sql.toString());

  }

  /**
   * 判断密码是否正确
   *
   * @param DBManager manager 数据库连接类
   * @param int userId 用户ID
   * @param String password 密码
   * @return 密码正确返回true
   * @throws Exception 系统中的异常
   */
  public boolean checkPassword(DBManager manager,int userId,String password) throws Exception {
      StringBuffer sql = new StringBuffer();
      Base64Encode code = new Base64Encode();
      sql.append("select count(userid) from org_userInfo");
      sql.append(" where userID = " + userId);
      // The stored value is compared in encoded form inside SQL. An empty input also matches a
      // NULL password column, so a user without a stored password passes with an empty entry; the
      // method returns true when at least one row matches.
      if(password.equals("")){
        sql.append(" and (password = '" + code.encode(password) +
                   "' or password is null)");
      }else {
        sql.append(" and password = '" + code.encode(password) + "'");
      }
     int count = manager.executeQueryInt(sql.toString());
     return count > 0;
  }


  /**
   * 导入用户
   *
   * @param DBManager manager 数据库连接类
   * @param userList 用户列表
   * @param modifyPerson 录入人
   * @throws Exception 系统中的异常
   */
  public void importUserInfo(DBManager manager,List userList,String modifyPerson) throws Exception {
    // Lookup maps from import text to IDs, built once before the loop: department code to
    // departmentID, role name to roleID, rank name to rank value from ORG_USER_RANK, and resource
    // type name to resourcetypeid.
    HashMap hashmapDepartment = new HashMap();
    HashMap hashmapRole = new HashMap();
    HashMap hashmapRank = new HashMap();
    HashMap hashmapResourceType = new HashMap();
    String addUser = "";
    UserInfoVO user;
    List skillList;
    CharacVO skill;
    TeamCharacVO teamCharac;
    ParaInfo para;
    Hashtable h;
    int userID;
    int existdID;
    UIDGenerator seqnum = new UIDGenerator();
    try {
      //部门
      Vector vectorTemp = manager.executeQueryVector3("select departmentID,departmentcode from dpt_department where delFlag = 0");
      for(Iterator i = vectorTemp.iterator();i.hasNext();){
        h = (Hashtable)i.next();
        hashmapDepartment.put(h.get("departmentcode".toUpperCase()).toString(),
                              h.get("departmentID".toUpperCase()).toString());
      }
      //角色
      vectorTemp = manager.executeQueryVector3("select roleName,roleID from org_role where delFlag = 0");
      for(Iterator i = vectorTemp.iterator();i.hasNext();){
        h = (Hashtable)i.next();
        hashmapRole.put(h.get("roleName".toUpperCase()).toString(),
                              h.get("roleID".toUpperCase()).toString());
      }
      ParameterManager parameterManager = ParameterManager.getInstance();
      DictionaryPara dictionaryPara = (DictionaryPara)
      parameterManager.getPara("DictionaryPara");
      // 获得人员等级列表
      List list=dictionaryPara.getValue("ORG_USER_RANK");
      ParaInfo parainfo;
      for(int i = 0; i < list.size();i++){
        parainfo = (ParaInfo)list.get(i);
        hashmapRank.put(parainfo.name,parainfo.value);
      }

      ResourceTypePara resourceTypePara = (ResourceTypePara)
      parameterManager.getPara("ResourceTypePara");
      List resouceTypeList = resourceTypePara.getAllValue();
      ResourceTypeParaInfo resourceTypeParaInfo;
      for(int i = 0; i < resouceTypeList.size();i++){
        resourceTypeParaInfo = (ResourceTypeParaInfo)resouceTypeList.get(i);
        hashmapResourceType.put(resourceTypeParaInfo.name,String.valueOf(resourceTypeParaInfo.resourcetypeid));
      }

      int num = 0;
      DateUtil date = new DateUtil();
      String Date = date.convertDateToString(new Date());
      // Each user gets a fresh sqlBatch and its own executeBatch, so users processed before a
      // failure stay saved while the exception stops the remaining ones.
      for (int i = 0; i < userList.size(); i++) {
        sqlBatch = new ArrayList();

        StringBuffer sqlBuf = new StringBuffer();
        user = (UserInfoVO) userList.get(i);
        //---通过主键生成技术取用户ID---//
        userID = (int) seqnum.getNewID(manager, "userid");
        //部门
        if(hashmapDepartment.get(user.getDepartmentName()) != null)
        user.setAttachDeptmentID(Integer.parseInt(hashmapDepartment.get(user.getDepartmentName()).toString()));

        //工作部门
        List workDepartment = new ArrayList();
        // At most one work department and one role per imported user; a value not found in the
        // maps gives an empty list, and addRoleList then records the loss of any roles the user
        // held.
        if(hashmapDepartment.get(user.getWorkDepartment()) != null){
          para = new ParaInfo();
          para.id = hashmapDepartment.get(user.getWorkDepartment()).toString();
          workDepartment.add(para);
        }
        user.setUserWork(workDepartment);
        //角色
        List roleList = new ArrayList();
        if(hashmapRole.get(user.getRoleName()) != null){
          para = new ParaInfo();
          para.id = hashmapRole.get(user.getRoleName()).toString();
          roleList.add(para);
        }
        user.setUserRole(roleList);
        //人员等级
        if(hashmapRank.get(user.getRankName()) != null){
          user.setUserRankID(Integer.parseInt(hashmapRank.get(user.getRankName()).toString()));
        }
        //资源
        if(hashmapResourceType.get(user.getResourceTypeName()) != null){
          user.setResourceTypeID(Integer.parseInt(hashmapResourceType.get(user.getResourceTypeName()).toString()));
        }
        //技能
        skillList = user.getCharacList();
        List addSkillList = new ArrayList();
        for (int j = 0; j < skillList.size(); j++) {
          skill = (CharacVO) skillList.get(j);
          // A skill matches by characteristic name and value text; a skill with no matching row is
          // dropped without an error.
          String sql = "select c.charaID,characValueID,characValue from cfg_charac c,cfg_characValue cv "+
          " where name='" + escape(skill.getName()) + "' and c.charaID=cv.charaID"+
          " and cv.stringValue = '"+escape(skill.getStringValue())+"'";
          teamCharac = new TeamCharacVO();
          Vector v = manager.executeQueryVector3(sql);
          for (Iterator it = v.iterator(); it.hasNext(); ) {
            h = (Hashtable) it.next();
            teamCharac.setCharacID(Integer.parseInt(h.get("charaID".toUpperCase()).toString()));
            teamCharac.setCharacValueID(h.get("characValue".toUpperCase()).toString());
            teamCharac.setModifyPerson(Integer.parseInt(modifyPerson));
            addSkillList.add(teamCharac);
          }
        }
        //操作人
        user.setModifyPerson(modifyPerson);

        Base64Encode code = new Base64Encode();

        // Existing users are looked up by employee code with no delFlag filter, so deleted users
        // are found too; a result of 0 is taken as no match.
        existdID = manager.executeQueryInt(
            "select userid from org_userinfo where employeecode='" +
            escape(user.getEmployeeCode()) + "'");
        if (existdID == 0) {
            // The insert branch writes the same columns as addUserInfo, with delFlag always 0,
            // followed by resource history, department, role and skill statements for the new ID.
            userID = (int) seqnum.getNewID(manager, "userid");
              sqlBuf.append(
                  "insert into org_userInfo (userID,password,userName,description,employeeCode,email,loginName,phoneNumber,");
              sqlBuf.append("attachDepartmentID,modifyPerson,modifyDate,delFlag,isSelfManage,rank,isInside,resourceTypeID,gender,departmentFrom,offlineusr,pwdlastdate)");
              sqlBuf.append("values("); //密码需加密
              sqlBuf.append(userID + ",'" + code.encode(user.getPassword()) +
                            "','" + escape(user.getUserName()) + "','" +
                            escape(user.getDescription()) + "','" + escape(user.getEmployeeCode()) +
                            "','" + escape(user.getEmail()));
              sqlBuf.append("','" + escape(user.getLoginName()) + "','" +
                            escape(user.getPhoneNumber()) + "'," +
                            user.getAttachDeptmentID() + "," +
                            user.getModifyPerson() + "," +
                            date.convertDate(Date));
              sqlBuf.append(",0," + user.getIsSelfManage() + "," + user.getUserRankID() + "," +
                            user.getUserFrom() + "," + user.getResourceTypeID() + ",'M',1,"+user.getOfflineusr()+",sysdate)");
              sqlBatch.add(sqlBuf.toString());
              sqlBatch.add(insertUserRes(manager,userID,user.getResourceTypeID(),Integer.parseInt(user.getModifyPerson())));
              addWorkDeptList(manager, userID, user.getUserWork(), user.getModifyPerson(),Date);
              addRoleList(manager, userID, user.getUserRole(), user.getModifyPerson(),Date,user.getDelFlag(),user.getOfflineusr());
              addUserCharac(manager, userID, addSkillList);
        }
        else {
        	StringBuffer updateSql = new StringBuffer();
        	// The update branch revives the user with delFlag 0, overwrites all fields and the
        	// encoded password, and replaces departments, roles and SKILL characteristics by
        	// delete-then-insert in the same order as updateUserInfo.
        	updateSql.append("update org_userInfo set pwdlastdate=sysdate,passWord='" + code.encode(user.getPassword()) +
                                 "',userName='" + escape(user.getUserName()) + "',description='" +
                                escape(user.getDescription()) + "',");
        	updateSql.append("employeeCode='" + escape(user.getEmployeeCode()) +
                              "',email='" + escape(user.getEmail()) + "',loginName='" +
                              escape(user.getLoginName()) + "',phoneNumber='" +
                              escape(user.getPhoneNumber()) + "',");
        	updateSql.append("attachDepartmentID=" + user.getAttachDeptmentID() +
                             ",modifyPerson=" + user.getModifyPerson() +
                             ",modifyDate=" + date.convertDate(Date) + ",isSelfManage=" +
                             user.getIsSelfManage() + ",");
        	updateSql.append("rank=" + user.getUserRankID() + ",isInside=" +
                              user.getUserFrom() + ",resourceTypeID=" +
                              user.getResourceTypeID() + ",delFlag = 0,offlineusr="+user.getOfflineusr());
        	updateSql.append(" where userID=" + existdID);
          sqlBatch.add(updateSql.toString());
          sqlBatch.add(insertUserRes(manager,existdID,user.getResourceTypeID(),Integer.parseInt(user.getModifyPerson())));
          sqlBatch.add("delete from org_userWorkDepartment where userID=" +
                    existdID);
          addWorkDeptList(manager, existdID, user.getUserWork(),
                        user.getModifyPerson(),Date);
          sqlBatch.add("delete from org_userRoleInfo where userID=" +
                    existdID);
          addRoleList(manager, existdID, user.getUserRole(), user.getModifyPerson(),Date,user.getDelFlag(),user.getOfflineusr());
          sqlBatch.add("delete from org_userInfoCharac where userID=" +
                     existdID + " and characid in(select charaid from cfg_charac" +
                     " where nvl(modulename,0) like '%SKILL%')");
          addUserCharac(manager, existdID, addSkillList);
        }
        // Collects each processed employee code prefixed with ';', e.g. ;E01;E02, for the error
        // messages below.
        addUser += ";" + user.getEmployeeCode();
        manager.executeBatch(sqlBatch);
        num++;
      }
      log.info("导入用户成功");
    } catch (SQLException ex) {
      log.error("importUserInfo() " + "[message]: 员工编号："+ addUser + " 导入成功 <p> " + ex.getMessage() + " [String]:" +
                ex.toString());
      throw new Exception("员工编号："+ addUser + " 导入成功 <p> " +ex.getMessage());
    } catch (Exception e) {
      log.error("importUserInfo() " + "[message]: 员工编号："+addUser + " 导入成功 <p>" + e.getMessage() +
              " [String]:" + e.toString());
      throw new Exception("员工编号："+addUser + " 导入成功 <p> " + e.getMessage());
    }
  }
  /**
   * 导入时更新用户信息
   *
   * @param DBManager manager 数据库连接类
   * @param UserInfoVO userInfo 用户信息
   * @param List skillList 用户技能列表
   * @throws Exception 系统中的异常
   */
  public void importUpdateUserInfo(DBManager manager, UserInfoVO userInfo,List skillList) throws Exception {
	StringBuffer sql = new StringBuffer();
    DateUtil date = new DateUtil();
    String Date = date.convertDate(new Date());
    String Date1 = date.convertDateToString(new Date());

    // Unlike updateUserInfo, the password is escaped but not passed through Base64Encode,
    // offlineusr and work departments are not touched, and no uniqueness check runs.
    sql.append(
      "update org_userInfo set pwdlastdate=sysdate,passWord='" + escape(userInfo.getPassword()) + "',userName='" + escape(userInfo.getUserName()) + "',description='" + escape(userInfo.getDescription()) + "',");
    sql.append("employeeCode='" + escape(userInfo.getEmployeeCode()) + "',email='" +
               escape(userInfo.getEmail()) + "',loginName='" +
               escape(userInfo.getLoginName()) + "',phoneNumber='" +
               escape(userInfo.getPhoneNumber()) + "',");
    sql.append("attachDepartmentID=" + userInfo.getAttachDeptmentID() +
               ",modifyPerson=" + userInfo.getModifyPerson() +
               ",modifyDate=" + Date + ",isSelfManage=" +
               userInfo.getIsSelfManage() + ",");
    sql.append("rank=" + userInfo.getUserRankID() + ",isInside=" +
               userInfo.getUserFrom() + ",resourceTypeID=" +
               userInfo.getResourceTypeID() + ",delFlag = " +
               userInfo.getDelFlag());
    sql.append(" where userID=" + userInfo.getUserID());
    // Statements are only queued; this method calls no executeBatch, so they remain in the list
    // returned by getSqlBatch.
    sqlBatch.add(sql.toString());
    //删除用户技能再添加一条新的记录
    sqlBatch.add(
        "delete from org_userInfoCharac where userID=" + userInfo.getUserID()
        + " and characid in(select charaid from cfg_charac where nvl(modulename,0) like '%SKILL%')");
    addUserCharac(manager,userInfo.getUserID(),skillList);
  }

  /**
   * 导入添加用户
   *
   * @param DBManager manager 数据库连接类
   * @param UserInfoVO userInfo 用户信息
   * @param List skillList 用户技能列表
   * @return 新用户ID
   * @throws Exception 系统中的异常
   */
  public int importAddUserInfo(DBManager manager, UserInfoVO userInfo,List skillList) throws Exception {
	StringBuffer sql = new StringBuffer();
    DateUtil date = new DateUtil();
    String Date = date.convertDateToString(new Date());
    int userID = 0;
    try {
      UIDGenerator seqnum = new UIDGenerator();
      userID = (int) seqnum.getNewID(manager, "userid");
      // Writes the password escaped but not encoded and queues no resource-type history; like
      // importUpdateUserInfo it only queues statements.
      sql.append(
          "insert into org_userInfo (userID,password,userName,description,employeeCode,email,loginName,phoneNumber,");
        sql.append("attachDepartmentID,modifyPerson,modifyDate,delFlag,isSelfManage,rank,isInside,resourceTypeID,gender,departmentFrom,offlineusr,pwdlastdate)");
        sql.append("values(");
        sql.append(userID + ",'" + escape(userInfo.getPassword()) +
               "','" + escape(userInfo.getUserName()) + "','" +
               escape(userInfo.getDescription()) + "','" + escape(userInfo.getEmployeeCode()) +
               "','" + escape(userInfo.getEmail()));
        sql.append("','" + escape(userInfo.getLoginName()) + "','" +
               escape(userInfo.getPhoneNumber()) + "'," +
               userInfo.getAttachDeptmentID() + "," +
               userInfo.getModifyPerson() + "," +
               date.convertDate(Date));
        sql.append("," + userInfo.getDelFlag() + "," + userInfo.getIsSelfManage() + "," + userInfo.getUserRankID() + "," +
                 userInfo.getUserFrom() + "," + userInfo.getResourceTypeID() + ",'M',1," + userInfo.getOfflineusr() + ",sysdate)");
        sqlBatch.add(sql.toString());
        addWorkDeptList(manager,userID, userInfo.getUserWork(), userInfo.getModifyPerson(),Date);
        // addRoleList still runs the licence check for a user that is neither deleted nor offline,
        // so an import can fail here before anything is queued for roles.
        addRoleList(manager,userID, userInfo.getUserRole(), userInfo.getModifyPerson(),Date,userInfo.getDelFlag(),userInfo.getOfflineusr());
        addUserCharac(manager,userID, skillList);
    } catch (SQLException ex) {
      log.error("addUser() " + "[message]:" + ex.getMessage() + " " +
                "[String]:" + ex.toString() + " " + "[sql]:" + sql);
      throw new Exception(ex.getMessage());
    } catch (Exception e) {
      log.error("addUser() " + "[message]:" + e.getMessage() + " " +
                "[String]:" + e.toString() + " " + "[sql]:" + sql);
      throw new Exception(e.getMessage());
    }
    return userID;
  }

  /**
   * 生成人员资源类型变动记录的sql
   *
   * @param DBManager manager 数据库连接类
   * @param int userID 被修改的人员ID
   * @param int resourceTypeID 人员现资源类型
   * @param int modifyperson 操作人
   * @return 变动记录sql，资源类型未变时为空串
   * @throws Exception 系统中的异常
   */
  public String insertUserRes(DBManager manager, int userID,
                               int resourceTypeID, int modifyperson) throws
      Exception {
    StringBuffer sql = new StringBuffer();
    DateUtil date = new DateUtil();
    String jrDate = date.convertDateToString(new Date());
    try {
      // Reads the stored resource type before the caller's batch runs, so it sees the value from
      // before the change; when it differs from the new value a history statement is built.
      int old_resourceTypeID = manager.executeQueryInt(
          "select resourceTypeID from org_userinfo where userid=" +
          userID);
      // An unchanged type leaves sql empty, so the method returns an empty string.
      if (resourceTypeID != old_resourceTypeID) {
        // History keeps one row per user per day: both dates are cut to yyyy-MM-dd, so a second
        // change on the same day updates that day's row. Example: type 3 to 5 in the morning
        // inserts (3, 5); 5 to 7 later that day updates it to (5, 7).
        int user = manager.executeQueryInt(
            "select userid from org_user_his where userid =" + userID +
            " and to_date(to_char(modifydate,'yyyy-MM-dd'),'yyyy-MM-dd')=to_date(to_char(" +
            date.convertDate(jrDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')");
        if (user == 0) {
          sql.append(
              "insert into org_user_his (userID,objecttypeid,modifydate,oldvalue,newvalue,modifyperson) values (");
          // objecttypeid is always 1 here, the value selectUserRes labels as the resource type
          // change.
          sql.append(userID).append(",1,").append(date.convertDate(jrDate)).
              append(",");
          sql.append(old_resourceTypeID).append(",").append(resourceTypeID).
              append(",'").append(modifyperson).append(
              "')");
        }
        else {
          sql.append("update org_user_his set oldvalue=").append(
              old_resourceTypeID).append(",");
          sql.append("newvalue=").append(resourceTypeID).append(
              ",modifyperson='").append(modifyperson).append(
              "'");
          sql.append(",modifydate=").append(date.convertDate(jrDate));
          sql.append(
              " where userid=" + userID +
              " and to_date(to_char(modifydate,'yyyy-MM-dd'),'yyyy-MM-dd')=to_date(to_char(" +
              date.convertDate(jrDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')");
        }
      }
    } catch (SQLException ex) {
      log.error("insertUserRes() " + "[message]:" + ex.getMessage() +
                " " +
                "[String]:" + ex.toString() + " " + "[sql]:" + sql);
      throw new Exception(ex.getMessage());
    } catch (Exception e) {
      log.error("insertUserRes() " + "[message]:" + e.getMessage() +
                " " +
                "[String]:" + e.toString() + " " + "[sql]:" + sql);
      throw new Exception(e.getMessage());
    }
    return sql.toString();
  }

  /**
   * 返回人员资源类型变更信息
   *
   * @param DBManager manager 数据库连接类
   * @param int userID 被修改的人员ID
   * @param int objTypeID 要查询的对象类型ID
   */
  public ArrayList selectUserRes(DBManager manager, int userID,int objTypeID) throws
      Exception {
    ArrayList modifyList = new ArrayList();
	String sql = "";
    try {
      // History rows for one user and object type, newest first, with the modifier shown by name
      // through a subquery.
      sql = "select userID,objecttypeid,modifydate,oldvalue,newvalue,(select username from org_userinfo where userid=org_user_his.modifyperson) username from org_user_his where userid=" +
          userID + " and objecttypeid=" + objTypeID + " order by modifydate DESC";
      Vector vector = manager.executeQueryVector3(sql);
      for (Iterator i = vector.iterator(); i.hasNext(); ) {
        AuditRecord taskAdt = new AuditRecord();
        Hashtable h = (Hashtable) i.next();
        // Only object type 1 gets a field name; rows of other types leave fieldname as AuditRecord
        // has it.
        if (h.get("objecttypeid".toUpperCase()).toString().equals("1")) {
          taskAdt.fieldname = "资源类型";
        }
        taskAdt.modifydate = DateUtil.convertStringToString(h.get(
            "modifydate".toUpperCase()).toString());

        taskAdt.modifyperson = h.get("username".toUpperCase()).toString();
        // oldvalue is selected but only newvalue is copied into the record.
        taskAdt.newvalue = h.get("newvalue".toUpperCase()).toString();
        modifyList.add(taskAdt);
      }
    } catch (SQLException ex) {
      log.error("selectUserRes() " + "[message]:" + ex.getMessage() +
                " " +
                "[String]:" + ex.toString() + " " + "[sql]:");
      throw new Exception(ex.getMessage());
    } catch (Exception e) {
      log.error("selectUserRes() " + "[message]:" + e.getMessage() +
                " " +
                "[String]:" + e.toString() + " " + "[sql]:");
      throw new Exception(e.getMessage());
    }
    return modifyList;
  }
  /**
   * Set by addRoleList on every call to the ';'-separated names of roles added and removed, still
   * with the leading ';', e.g. ;name9;name2, or '' when the role set did not change. After
   * importUserInfo it holds only the last processed user's value.
   */
  public String userRoleNames="";
}
