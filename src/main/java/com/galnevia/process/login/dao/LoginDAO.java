/*
 * Authenticates users against the org_userinfo table and, depending on configuration, against a
 * pluggable login function, an LDAP directory or an external IULogin class named in the parameter
 * dictionary, then returns a UserInfo remarked as "genuser" or "adminuser". login and loginU8 both
 * end with the same role-access count, and both log exceptions from their main try blocks with the
 * last SQL (password literal masked) before rethrowing them as a plain Exception. A license check,
 * isValidUser, counts active users per licensed module and caches its verdict in the static
 * valstr; login clears and restores that cache around a temporary reactivation of a deleted user.
 * The remaining methods handle password expiry and change, a first-day date cached in a static
 * field, and a per-user last/previous login timestamp row.
 */
package com.galnevia.process.login.dao;

import com.galnevia.business.license.LicenseModuleVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.Base64Encode;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandException;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.login.Ldap.IULogin;
import com.galnevia.process.login.Ldap.LdapLoginImpl;
import com.galnevia.process.login.function.LoginFunction;
import com.galnevia.process.login.function.LoginFunctionCfg;
import com.galnevia.process.login.function.LoginFunctionFactory;
import com.galnevia.web.action.UserInfo;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Apart from the two static caches below, instances keep no state, so every instance reads and
 * writes the same valstr and firstday.
 */
public class LoginDAO
{
    /**
     * Cached verdict of isValidUser: null means not yet computed, an empty string means every
     * counted module was within its limit, and any other text is an exceeded-limit message.
     * Setting it back to null forces the next isValidUser call to run its queries again.
     */
    public static String valstr = null;
    /**
     * Date handed out by getFirstDay, set on its first call and kept for as long as the class
     * stays loaded.
     */
    public static Date firstday = null;
    /**
     * Shared by all static and instance methods; login and loginU8 both log under the label
     * login().
     */
    private static ILogger log =LoggerManager.getInstance().create(LoginDAO.class.getName());

    //通过登陆名称获取用户信息
    public Map getUserInfoByLoginName(DBManager dbManager, String loginName)throws Exception{
        // Returns userid, email and password of the non-deleted account with this login name;
        // escapeSql doubles single quotes, so a name such as a'b stays inside the one string
        // literal.
        StringBuffer sb = new StringBuffer();
        sb.append("select userid,email,password from org_userinfo where loginname='");
        sb.append(escapeSql(loginName));
        sb.append("' and delflag=0");
        return dbManager.executeQueryHashtable(sb.toString());
    }

    /**
     * Picks one of four checks. A custom LoginFunction runs when LoginFunctionCfg enables it.
     * Otherwise, for an active online user, the external IULogin class runs when the dictionary
     * flag uflag is "true" and the user's own uflag column is 1. Failing that, a local Base64
     * password match runs when ldap.loginFlag is "false" or isInside is 1, and LdapLoginImpl runs
     * in all other cases. Successful paths fill userInfo from the same profile query, and the
     * remark is then set from the role-access count.
     */
    public UserInfo login(DBManager dbManager, String _loginName, String _password,String ldapMappingKey)
    throws Exception
    {
        String sql="";
        // Null name or password become empty strings so the string operations and concatenations
        // below do not fail on null.
        if(_loginName==null)_loginName="";
        if(_password==null)_password="";
        Base64Encode ecode=new Base64Encode();
        // Single quotes are removed rather than escaped, so a name typed as a'b is looked up as ab
        // in every query that follows.
        _loginName = _loginName.replaceAll("'","");
        UserInfo userInfo = new UserInfo();
        try {
            Hashtable t=new Hashtable();
            Iterator it=null;
            String userID="";
            boolean userdefine=false;
            // Reading the configuration is best effort: any exception is printed, userdefine stays
            // false, and the call goes down the built-in branch.
            try {
                LoginFunctionCfg loginFunctionCfg = new LoginFunctionCfg();
                userdefine = loginFunctionCfg.isUserDefinedLogin();
            }
            catch (Exception e1)
            {
               e1.printStackTrace();
            }
            if(userdefine)
            {
                LoginFunction javaFunction=new LoginFunctionFactory().getFunction();
                int uflag=0;
                try{
                   // The function's boolean result overwrites userdefine; false ends the login
                   // with a generic failure message, while its exceptions go to the outer
                   // handlers.
                   userdefine=javaFunction.login(dbManager, _loginName, _password,ldapMappingKey);
                }catch(Exception e){
                    e.printStackTrace();
                    throw e;
                }
                if(!userdefine)
                {
                    throw new Exception("登录失败！");
                }

                // A user flagged deleted (delflag 1) can still pass the custom function; such a
                // user is made active only for the length of the license check below.
                int delflag=dbManager.executeQueryInt("select delflag from org_userinfo where loginname='"+_loginName+"'");
                if(delflag==1)
                {
                    // Saving and clearing the cached verdict forces isValidUser to recount with
                    // this user active, so the module limits are checked as if the user were live;
                    // afterwards the previous verdict and delflag 1 are put back.
                    String oldValstr=LoginDAO.valstr;
                    LoginDAO.valstr=null;
                    dbManager.update("update org_userinfo set delflag=0 where loginname='"+_loginName+"'");
                    isValidUser(dbManager);
                    // A non-empty verdict means some module would exceed its licensed user count
                    // with this user included, and the login is refused with that message
                    // appended.
                    if(LoginDAO.valstr!=null && LoginDAO.valstr.length()>0)
                    {
                        throw new Exception("登录失败！"+LoginDAO.valstr);
                    }
                    LoginDAO.valstr=oldValstr;
                    dbManager.update("update org_userinfo set delflag=1 where loginname='"+_loginName+"'");
                }
                // This query has no delflag filter, so the custom path also loads the profile of a
                // deleted user. Result keys come back in upper case, hence the toUpperCase
                // lookups; with no matching row, userInfo keeps its default fields.
                sql = "select userID,userName,loginName,password,employeeCode,(select departmentname from dpt_department where departmentid=ou.attachdepartmentid) as departmentname from org_userInfo ou where ou.loginName='"+_loginName+"'";
                it=dbManager.executeQueryVector3(sql.toString()).iterator();
                if(it.hasNext())
                {
                    t=(Hashtable)it.next();
                    userInfo.setUserID((t.get("userID".toUpperCase()).toString()));
                    userInfo.setUserName((t.get("userName".toUpperCase()).toString()));
                    userInfo.setLoginName((t.get("loginName".toUpperCase()).toString()));
                    userInfo.setPassword((t.get("password".toUpperCase()).toString()));
                    userInfo.setEmployeeCode((t.get("employeeCode".toUpperCase()).toString()));
                    userInfo.setDepartmentName((t.get("departmentname".toUpperCase()).toString()));
                }
            }
            else
            {
                // nvl turns a null offlineusr into 0 before the offline check. A missing or empty
                // USERID means no active account carries this login name.
                t=dbManager.executeQueryHashtable("select userID,nvl(offlineusr,0) offlineusr from org_userInfo where loginName='"+_loginName+"' and delFlag=0");
                userID =(String)t.get("USERID");
                String offline=(String)t.get("OFFLINEUSR");
                if(userID==null||userID.equals("")){  
                    throw new Exception("用户名无效");
                }else if(offline.equals("1")){
                    throw new Exception("用户为离线资源");
                }
                
                // isInside 1 sends the user to the local password check even when LDAP login is
                // switched on.
                int isInside = dbManager.executeQueryInt("select isInside from org_userInfo where loginName='"+_loginName+"' and delFlag=0"); 
                
                IULogin iulimp;
                // ldap.properties is read from the classpath on each call and must contain
                // ldap.loginFlag, since getProperty returns null for a missing key and toString is
                // called on the result.
                Properties p = load();
                String ldapFlag=p.getProperty("ldap.loginFlag").toString();
                ParameterManager pm = ParameterManager.getInstance();
                List dictionaryList=((DictionaryPara)pm.getPara("DictionaryPara")).getValue("U8_DBLINKINFO");
                String uflag="false";  //是否启用U8登陆
                String ulogin = "";    //取得U8登陆实现类
                // Scans the U8_DBLINKINFO dictionary list for uflag and LULoginImpl; when a name
                // appears twice the later entry wins, and absent entries leave "false" and "" in
                // place.
                for (int i = 0; i < dictionaryList.size(); i++)
                {
                    ParaInfo paraInfo = (ParaInfo) dictionaryList.get(i);
                    if(paraInfo.name.equals("uflag"))
                        uflag=paraInfo.value;
                    if(paraInfo.name.equals("LULoginImpl"))
                        ulogin =paraInfo.value;
                }
                
                
                // The per-user uflag column is only read when GlobalVariable.u8moudle is set;
                // otherwise ufla stays 0 and the external branch cannot be taken even if the
                // dictionary flag is "true".
                int ufla = 0;
                if(GlobalVariable.u8moudle){
                    ufla = dbManager.executeQueryInt("select uflag from org_userInfo where loginName='"+_loginName+"' and delFlag=0");
                    System.out.println("u8验证开始  uflag="+uflag+"  ufla="+ufla);
                }
                if(uflag.equals("true") && ufla==1)
                {
                    // getIUloginmp creates the class named by LULoginImpl and returns null when
                    // that object is not an IULogin; the login call then throws, and that failure
                    // ends up with the same fixed message.
                    iulimp = getIUloginmp(ulogin);
                    // Any exception in this block, including a failing profile query, is logged
                    // and replaced by one fixed failure message, so a wrong password and a
                    // database error look the same to the caller.
                    try{
                        if(!iulimp.login(_loginName, _password)){
                            throw new Exception("U8登录验证失败");
                        }
                    sql = "select userID,userName,loginName,password,employeeCode,(select departmentname from dpt_department where departmentid=ou.attachdepartmentid) as departmentname from org_userInfo ou where ou.loginName='"+_loginName+"' and ou.delFlag=0";
                    it=dbManager.executeQueryVector3(sql.toString()).iterator();
                    if(it.hasNext())
                    {
                        t=(Hashtable)it.next();
                        userInfo.setUserID((t.get("userID".toUpperCase()).toString()));
                        userInfo.setUserName((t.get("userName".toUpperCase()).toString()));
                        userInfo.setLoginName((t.get("loginName".toUpperCase()).toString()));
                        userInfo.setPassword((t.get("password".toUpperCase()).toString()));
                        userInfo.setEmployeeCode((t.get("employeeCode".toUpperCase()).toString()));
                        userInfo.setDepartmentName((t.get("departmentname".toUpperCase()).toString()));
                    }
                    }catch(Exception e){
                        log.error("login() [message]:"+e.getMessage()+" [String]:"+e.toString());
                        throw new Exception("U8登录验证失败");
                    }
                }else{
                    if(ldapFlag.equals("false") || isInside==1){//判断是否选择ldap登陆
                        // Stored passwords are Base64 text, so the typed password is encoded and
                        // the comparison happens in SQL rather than by decoding stored values.
                        String password = Base64Encode.encode(_password);
                        // When the encoded password is empty, the query matches accounts whose
                        // stored password is null or empty instead of comparing two literals.
                        if (password.equals(""))
            
                            //密码为空
            
                            sql = "select userID,userName,loginName,password,employeeCode,(select departmentname from dpt_department where departmentid=ou.attachdepartmentid) as departmentname" +
            
                                  " from org_userInfo ou where ou.loginName='" + _loginName + "' and (ou.password is null or ou.password='') " +
            
                                  " and ou.delFlag=0";
            
                        else
            
                            //密码不为空
            
                            sql = "select userID,userName,loginName,password,employeeCode,(select departmentname from dpt_department where departmentid=ou.attachdepartmentid) as departmentname" +
            
                                  " from org_userInfo ou where ou.loginName='" + _loginName + "' and ou.password='" + password +
            
                                  "' and ou.delFlag=0";
            
                        it=dbManager.executeQueryVector3(sql.toString()).iterator();
            
                        // No row here means the name is active and online (checked above) but the
                        // password does not match.
                        if(it.hasNext())
                        {
                            t=(Hashtable)it.next();
                            userInfo.setUserID((t.get("userID".toUpperCase()).toString()));
                            userInfo.setUserName((t.get("userName".toUpperCase()).toString()));
                            userInfo.setLoginName((t.get("loginName".toUpperCase()).toString()));
                            userInfo.setPassword((t.get("password".toUpperCase()).toString()));
                            userInfo.setEmployeeCode((t.get("employeeCode".toUpperCase()).toString()));
                            userInfo.setDepartmentName((t.get("departmentname".toUpperCase()).toString()));
                        }
                        else
                        {
                            //密码无效
                           throw new Exception("密码无效");
                         }
                    }else{
                        // The directory alone judges the password; the database only supplies the
                        // profile, so a directory success with no active row leaves userInfo with
                        // its defaults.
                        LdapLoginImpl ldapLogin=new LdapLoginImpl();
                        if(ldapLogin.userLogin(_loginName,_password)){
                            sql = "select userID,userName,loginName,password,employeeCode,(select departmentname from dpt_department where departmentid=ou.attachdepartmentid) as departmentname from org_userInfo ou where ou.loginName='"+_loginName+"' and ou.delFlag=0";
                            it=dbManager.executeQueryVector3(sql.toString()).iterator();
                            if(it.hasNext())
                            {
                                 t=(Hashtable)it.next();
                                 userInfo.setUserID((t.get("userID".toUpperCase()).toString()));
                                 userInfo.setUserName((t.get("userName".toUpperCase()).toString()));
                                 userInfo.setLoginName((t.get("loginName".toUpperCase()).toString()));
                                 userInfo.setPassword((t.get("password".toUpperCase()).toString()));
                                 userInfo.setEmployeeCode((t.get("employeeCode".toUpperCase()).toString()));
                                 userInfo.setDepartmentName((t.get("departmentname".toUpperCase()).toString()));
                            }
                        }else{
                              throw new Exception("Ldap用户登陆验证失败！");
                        }
                    }
                }
            }
            // Counts the user's role grants on components other than the five excluded ids. A
            // count of "0" marks the account "genuser" and any other count "adminuser"; for
            // example, a user whose roles reach only component 20101 counts 0 and becomes
            // "genuser".
            StringBuffer sb=new StringBuffer();
            sb.append("select count(componentid) count from org_roleaccess  where roleid in ");
            sb.append("(select roleid from org_userroleinfo where  userid='");
            sb.append(userInfo.getUserID());
            sb.append("') and (componentid!=20101 and componentid!=20102 ");
            sb.append(" and componentid!=20103 and componentid!=20104 and componentid!=20201 )");
            if(dbManager.executeQueryString(sb.toString()).equals("0"))
                userInfo.setRemark("genuser");
            else
                userInfo.setRemark("adminuser");

            return userInfo;
        }catch (SQLException ex2)
        {
            // Both handlers log the message and the last SQL built, with each password='...'
            // literal shown as password='***' (password='xyz' is logged masked), then rethrow a
            // new Exception carrying only the message. sql is still "" when the failure came
            // before any profile query.
            log.error("login() [message]:"+ex2.getMessage()+" [String]:"+ex2.toString() + " [sql]:" + sql.replaceAll("password='[^']+'", "password='***'"));
            throw new Exception(ex2.getMessage());
        }
        catch (Exception ex)
        {
            log.error("login() [message]:"+ex.getMessage()+" [String]:"+ex.toString() + " [sql]:" + sql.replaceAll("password='[^']+'", "password='***'"));
            throw new Exception(ex.getMessage());
        }
    }
    /**
   * 根据传来的用户账户和密码对用户进行U8登录验证
   * @param _loginName String
   * @param _password String
   * @return UserInfo
   * @throws Exception
   */
  public UserInfo loginU8(DBManager dbManager, String _loginName, String _password)
      throws Exception {
    // Follows the built-in branch of login but is driven by the dictionary flag alone: any uflag
    // value other than "false" sends the user to the external IULogin class. The per-user uflag
    // column, isInside and LDAP play no part in choosing the path.
    String sql = "";
    if (_loginName == null) {
      _loginName = "";
    }
    if (_password == null) {
      _password = "";
    }
    Base64Encode ecode = new Base64Encode();
    // Quotes are stripped as in login; the dictionary lookup above runs before the try block, so
    // its exceptions reach the caller unlogged.
    _loginName = _loginName.replaceAll("'", "");
    UserInfo userInfo = new UserInfo();
    
    String userID = "";
    Hashtable t;
    Iterator it;
    int delflag = -1;
    
    ParameterManager pm = ParameterManager.getInstance();
    String uflag = "false"; //是否启用U8登陆
    String ulogin = ""; //取得U8登陆实现类
    List dictionaryList = ( (DictionaryPara) pm.getPara(
        "DictionaryPara")).getValue("U8_DBLINKINFO");
    for (int i = 0; i < dictionaryList.size(); i++) {
      ParaInfo paraInfo = (ParaInfo) dictionaryList.get(i);
      if (paraInfo.name.equals("uflag")) {
        uflag = paraInfo.value;
      }
      if (paraInfo.name.equals("LULoginImpl")) {
        ulogin = paraInfo.value;
      }
    }
    try {
      
      // Rejects unknown or deleted names and accounts marked offline before any password is
      // checked.
      t = dbManager.executeQueryHashtable(
          "select userID,nvl(offlineusr,0) offlineusr from org_userInfo where loginName='" +
          _loginName + "' and delFlag=0");
      userID = (String) t.get("USERID");
      String offline = (String) t.get("OFFLINEUSR");
      if (userID == null || userID.equals("")) {
        throw new Exception("用户名无效");
      }
      else if (offline.equals("1")) {
          throw new Exception("用户为离线资源");
      }

      int isInside = dbManager.executeQueryInt(
          "select isInside from org_userInfo where loginName='" +
          _loginName + "' and delFlag=0");

      if (uflag.equals("false")) { //无U8使用本地密码登陆
        String password = Base64Encode.encode(_password);
        // An empty encoded password matches accounts whose stored password is null or empty;
        // otherwise the encoded text must equal the stored value.
        if (password.equals("")) {
          //密码为空
          sql =
              "select userID,userName,loginName,password,employeeCode,(select departmentname from dpt_department where departmentid=ou.attachdepartmentid) as departmentname" +
              " from org_userInfo ou where ou.loginName='" + _loginName +
              "' and (ou.password is null or ou.password='') " +
              " and ou.delFlag=0";

        }
        else {
          //密码不为空

          sql =
              "select userID,userName,loginName,password,employeeCode,(select departmentname from dpt_department where departmentid=ou.attachdepartmentid) as departmentname" +
              " from org_userInfo ou where ou.loginName='" + _loginName +
              "' and ou.password='" + password +
              "' and ou.delFlag=0";

        }
        it = dbManager.executeQueryVector3(sql.toString()).iterator();
        if (it.hasNext()) {
          t = (Hashtable) it.next();
          userInfo.setUserID( (t.get("userID".toUpperCase()).toString()));
          userInfo.setUserName( (t.get("userName".toUpperCase()).toString()));
          userInfo.setLoginName( (t.get("loginName".toUpperCase()).toString()));
          userInfo.setPassword( (t.get("password".toUpperCase()).toString()));
          userInfo.setEmployeeCode( (t.get("employeeCode".toUpperCase()).
                                     toString()));
          userInfo.setDepartmentName( (t.get("departmentname".toUpperCase()).
                                       toString()));
        }
        else {
          //密码无效
          throw new Exception("密码无效");
        }

      }
      else { //使用U8密码登陆
        // The class named by LULoginImpl checks the password; a null result from getIUloginmp
        // makes the login call throw, and the catch below reports it.
        IULogin iulimp = getIUloginmp(ulogin);
        
        // A false result gives the external-failure message; a true result with no active profile
        // row gives the invalid-password message, as in the local branch.
        if (iulimp.login(_loginName, _password)) {
          sql =
              "select userID,userName,loginName,password,employeeCode,(select departmentname from dpt_department where departmentid=ou.attachdepartmentid) as departmentname from org_userInfo ou where ou.loginName='" +
              _loginName + "' and ou.delFlag=0";
          it = dbManager.executeQueryVector3(sql.toString()).iterator();
          if (it.hasNext()) {
            t = (Hashtable) it.next();
            userInfo.setUserID( (t.get("userID".toUpperCase()).toString()));
            userInfo.setUserName( (t.get("userName".toUpperCase()).toString()));
            userInfo.setLoginName( (t.get("loginName".toUpperCase()).toString()));
            userInfo.setPassword( (t.get("password".toUpperCase()).toString()));
            userInfo.setEmployeeCode( (t.get("employeeCode".toUpperCase()).
                                       toString()));
            userInfo.setDepartmentName( (t.get("departmentname".toUpperCase()).
                                         toString()));
          }
          else 
              throw new Exception("密码无效");
        }
        else {
          //密码无效
          throw new Exception("U8登录验证失败");
        }
      }
      // Same classification as in login: zero grants outside the five excluded component ids means
      // "genuser", anything else "adminuser".
      StringBuffer sb = new StringBuffer();
      sb.append("select count(componentid) count from org_roleaccess  where roleid in ");
      sb.append("(select roleid from org_userroleinfo where  userid='");
      sb.append(userInfo.getUserID());
      sb.append("') and (componentid!=20101 and componentid!=20102 ");
      sb.append(" and componentid!=20103 and componentid!=20104 and componentid!=20201 )");
      if (dbManager.executeQueryString(sb.toString()).equals("0")) {
        userInfo.setRemark("genuser");
      }
      else {
        userInfo.setRemark("adminuser");
      }

      return userInfo;
    }
    catch (SQLException ex2) {
      // Logged under the label login() with the password literal masked, then rethrown as a plain
      // Exception with the message only.
      log.error("login() [message]:" + ex2.getMessage() + " [String]:" +
                ex2.toString() + " [sql]:" + sql.replaceAll("password='[^']+'", "password='***'"));
      throw new Exception(ex2.getMessage());
    }
    catch (Exception ex) {
      log.error("login() [message]:" + ex.getMessage() + " [String]:" +
                ex.toString() + " [sql]:" + sql.replaceAll("password='[^']+'", "password='***'"));
      throw new Exception(ex.getMessage());
    }
  }
  /**
   * Fills a new Properties from ldap.properties on each call. Any failure, including a missing
   * resource whose null stream Properties.load rejects, is printed, logged and rethrown as
   * CommandException.
   */
  public Properties load() throws CommandException {
    Properties p = null;
    if(p == null) {
      p = new Properties();
      try{
        InputStream in = getClass().getClassLoader().getResourceAsStream("ldap.properties");
        try{
          p.load(in);
        }finally{
          // The finally block releases the stream even when parsing fails; the null check covers a
          // resource that was not found.
          if(in != null) in.close();
        }
      }
      catch(Exception e){
        e.printStackTrace();
        log.error("load() [message]:" +e.getMessage());
        throw new CommandException(e.getMessage());
      }
    }
    return p;
  }

  /**
   * 密码是否过期
   * @return Boolean
   */
  public Boolean isPasswordOutOfDate(DBManager dbManager,String loginName) throws SQLException,Exception
  {
      // A pwdvalidday of 0 in cfg_system turns expiry off for every user.
      String sql="SELECT pwdvalidday FROM cfg_system ";
      int pwdvalidday = dbManager.executeQueryInt(sql);
      if(pwdvalidday == 0)
          return new Boolean(false);
      // The age is the fractional number of days since pwdlastdate, and it must strictly exceed
      // the limit: with 90 valid days, 90.0 days is still valid and 90.5 days is expired.
      sql = "SELECT to_number(sysdate-pwdlastdate) from org_userinfo where loginname = '"+escapeSql(loginName)+"'";
      double pwdlastday=dbManager.executeQueryDouble(sql);
      return new Boolean(pwdlastday>pwdvalidday);
  }
  /**
   * 根据登录名修改用户密码，并更新密码更新日期
   * @param dbManager DBManager
   * @param loginName String
   * @param password String
   * @return int
   */
  public int updatePasswordByLoginName(DBManager dbManager,String loginName,String password)
  {
      // The new password is stored Base64-encoded, the same form login compares, and pwdlastdate
      // is reset so isPasswordOutOfDate starts counting again. Returns -1 when the update throws
      // SQLException and 0 otherwise, even if no active row matched, since the affected count is
      // not read.
      String newPassword= new String(Base64Encode.encode(password));
      try{
          dbManager.update("update org_userinfo set pwdlastdate=sysdate,password='"+newPassword+"' where loginname = '"+escapeSql(loginName)+"' and delflag=0");
          return 0;
	  }catch(SQLException e){
        log.error(e.fillInStackTrace());
        return -1;
	  }
  }
  // 转义SQL字符串常量中的单引号
  private static String escapeSql(String value)
  {
      // Doubles each single quote so the value stays one SQL string literal: a'b becomes a''b.
      // Null comes back as null, which the callers concatenate as the text null.
      return value==null ? null : value.replace("'","''");
  }
  /**
   * Creates the class named by _str with its no-argument constructor and calls init() on it. An
   * object that is not an IULogin is dropped and null is returned; a missing class or a failing
   * constructor or init() is logged and rethrown as IllegalStateException naming the class.
   */
  public static IULogin getIUloginmp(String _str)
  {
     Object obj;
     IULogin iugloginmp=null;
    String className="";
     try {
       className = _str;
       obj = Class.forName(className).newInstance();
       if (obj instanceof IULogin) {
         iugloginmp = (IULogin) obj;
         iugloginmp.init();
       }
     }
     catch (Exception ex) {
       log.fatal(className);
       log.fatal(ex.getMessage());
       ex.printStackTrace();
       throw new IllegalStateException(className + ": " + ex.getMessage(), ex);
     }
     return iugloginmp;
   }
   /**
    * Returns the date cached in firstday, filling it from DateUtil.getToday() on the first call;
    * later calls, even on later days, return that same first value.
    */
   public Date getFirstDay() throws Exception
  {
      if(LoginDAO.firstday!=null)
           return LoginDAO.firstday;
      LoginDAO.firstday=DateUtil.getToday().getTime();
      return LoginDAO.firstday;
  }

  /**
   * Returns the cached verdict when present. Otherwise it maps each licensed module in
   * GlobalVariable.global_moudlelist to a user limit and a component list, counts active online
   * users who reach those components through roles or per-object access tables, and stores the
   * result in valstr.
   */
  public  String isValidUser(DBManager dbManager) throws SQLException,Exception
  {
      if(LoginDAO.valstr!=null)
           return LoginDAO.valstr;
      String str="";
      List l=(ArrayList)GlobalVariable.global_moudlelist;
      String pusernum = "0";
      String org1num = "0";
      String org2num = "0";
      String org3num = "0";
      String org4num = "0";
      String org5num = "0";
      String org6num = "0";
      String org7num = "0";
      String org8num = "0";
      String org9num = "0";
      String org10num ="0";
      String pfunc="";
      String org1func = "";
      String org2func = "";
      String org3func = "";
      String org4func = "";
      String org5func = "";
      String org6func = "";
      String org7func = "";
      String org8func = "";
      String org9func = "";
      String org10func ="";
      LicenseModuleVO vo;
      for(int i=0;i<l.size();i++){
        vo=(LicenseModuleVO)l.get(i);
        // Each recognised module name sets its own limit and component list, and a module listed
        // twice keeps its last entry; modules not recognised are concatenated into org3func.
        if(vo.moduleName.equals("个人工作台"))
        {
          pusernum = vo.moduleNum;
          pfunc=vo.moduleFunc.replaceAll(";",",");
        }
        else if(vo.moduleName.equals("人力资源管理"))
        {
          org4num = vo.moduleNum;
          org4func =vo.moduleFunc.replaceAll(";",",");
        }
        else if(vo.moduleName.equals("设备资源管理"))
        {
          org5num = vo.moduleNum;
          org5func =vo.moduleFunc.replaceAll(";",",");
        }
        else if(vo.moduleName.equals("组织级管理"))
        {
          org2num = vo.moduleNum;
          org2func =vo.moduleFunc.replaceAll(";",",");
        }
        else if(vo.moduleName.equals("研发管理"))
        {
          org6num = vo.moduleNum;
          org6func =vo.moduleFunc.replaceAll(";",",");
        }
        else if(vo.moduleName.equals("工时与报工管理"))
        {
          org1num = vo.moduleNum;
          org1func =vo.moduleFunc.replaceAll(";",",");
        }
        else if(vo.moduleName.equals("项目基础管理"))
        {
          org8num = vo.moduleNum;
          org8func =vo.moduleFunc.replaceAll(";",",");
        }
        else if(vo.moduleName.equals("任务计划管理"))
        {
          org7num = vo.moduleNum;
          org7func =vo.moduleFunc.replaceAll(";",",");
        }
        else if(vo.moduleName.equals("项目成本管理"))
        {
          org9num = vo.moduleNum;
          org9func =vo.moduleFunc.replaceAll(";",",");
        }
        else if(vo.moduleName.equals("项目采购管理"))
        {
          org10num = vo.moduleNum;
          org10func =vo.moduleFunc.replaceAll(";",",");
        }
        else
        {
          String func=vo.moduleFunc.replaceAll(";",",");
          if(org3func.equals(""))
              org3func=vo.moduleFunc.replaceAll(";",",");
          else
          {
              if(func!=null && !func.equals(""))
                  org3func+=func;
          }
        }
      }

      String value="";
      
      // Each list ends with a trailing separator that substring drops, so "11;12;" becomes
      // "11,12," and then "11,12". An empty list becomes -100, which keeps every IN (...) clause
      // below non-empty.
      if(pfunc==null || pfunc.equals(""))
      {
          pfunc="-100";
      }
      else
          pfunc=pfunc.substring(0,pfunc.length()-1);
      if(org3func==null || org3func.equals(""))
      {
          org3func="-100";
      }
      else
          org3func=org3func.substring(0,org3func.length()-1);
      if(org8func==null || org8func.equals(""))
      {
          org8func="-100";
      }
      else
          org8func=org8func.substring(0,org8func.length()-1);
      if(org7func==null || org7func.equals(""))
      {
          org7func="-100";
      }
      else
          org7func=org7func.substring(0,org7func.length()-1);
      if(org9func==null || org9func.equals(""))
      {
          org9func="-100";
      }
      else
          org9func=org9func.substring(0,org9func.length()-1);
      if(org10func==null || org10func.equals(""))
      {
          org10func="-100";
      }
      else
          org10func=org10func.substring(0,org10func.length()-1);
      if(org2func==null || org2func.equals(""))
      {
          org2func="-100";
      }
      else
          org2func=org2func.substring(0,org2func.length()-1);
      if(org4func==null || org4func.equals(""))
      {
          org4func="-100";
      }
      else
          org4func=org4func.substring(0,org4func.length()-1);
      if(org5func==null || org5func.equals(""))
      {
          org5func="-100";
      }
      else
          org5func=org5func.substring(0,org5func.length()-1);
      if(org6func==null || org6func.equals(""))
      {
          org6func="-100";
      }
      else
          org6func=org6func.substring(0,org6func.length()-1);
      if(org1func==null || org1func.equals(""))
      {
          org1func="-100";
      }
      else
          org1func=org1func.substring(0,org1func.length()-1);

      value="select distinct userid from org_userinfo where offlineusr='0' and  delflag=0 ";
      // Every active online user counts toward pusernum, whatever their roles.
      int pusercount=dbManager.executeQueryVector3(value).size();
      // A user counts once for a module if one of their roles, or a role they hold on a project in
      // pj_projectaccess, grants one of its components; distinct and union keep duplicates out.
      // The other modules use their own access tables in place of pj_projectaccess, and org6 uses
      // roles alone.
      value="select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+org1func+")) union select userid from pj_projectaccess where roleid in (select roleid from org_roleaccess where componentid in ("+org1func+")))";
      int org1count=dbManager.executeQueryVector3(value).size();
      
      value="select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+org6func+")))";
      int org6count=dbManager.executeQueryVector3(value).size();
      
      value="select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+org4func+")) union select userid from res_teamaccess where roleid in (select roleid from org_roleaccess where componentid in ("+org4func+")))";
      int org4count=dbManager.executeQueryVector3(value).size();
      
      value="select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+org5func+")) union select userid from eq_equipmentaccess where roleid in (select roleid from org_roleaccess where componentid in ("+org5func+")))";
      int org5count=dbManager.executeQueryVector3(value).size();
      
      value="select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+org8func+")) union select userid from pj_projectaccess where roleid in (select roleid from org_roleaccess where componentid in ("+org8func+")))";
      int org8count=dbManager.executeQueryVector3(value).size();
      
      value="select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+org7func+")) union select userid from pj_projectaccess where roleid in (select roleid from org_roleaccess where componentid in ("+org7func+")))";
      int org7count=dbManager.executeQueryVector3(value).size();
      
      value="select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+org9func+")) union select userid from fin_contractaccess where roleid in (select roleid from org_roleaccess where componentid in ("+org9func+")) union select userid from feedetails_access where roleid in (select roleid from org_roleaccess where componentid in ("+org9func+")) union select userid from budgetdetails_access where roleid in (select roleid from org_roleaccess where componentid in ("+org9func+")))";
      int org9count=dbManager.executeQueryVector3(value).size();
      
      value="select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+org10func+")) union select userid from pj_projectaccess where roleid in (select roleid from org_roleaccess where componentid in ("+org10func+")) union select userid from fin_contractaccess where roleid in (select roleid from org_roleaccess where componentid in ("+org10func+")))";
      int org10count=dbManager.executeQueryVector3(value).size();
      
      value="select distinct userid from org_userinfo where offlineusr='0' and delflag=0 and userid in(select userid from  ORG_USERROLEINFO where  roleid in(select roleid from ORG_ROLEACCESS where componentid in ("+org2func+")) union select userid from dpt_departmentaccess where roleid in (select roleid from org_roleaccess where componentid in ("+org2func+")))";
      int org2count=dbManager.executeQueryVector3(value).size();

      getRoleList(dbManager,pfunc);
      getRoleList(dbManager,org1func);
      getRoleList(dbManager,org6func);
      getRoleList(dbManager,org4func);
      getRoleList(dbManager,org5func);
      getRoleList(dbManager,org8func);
      getRoleList(dbManager,org7func);
      getRoleList(dbManager,org9func);
      getRoleList(dbManager,org10func);
      getRoleList(dbManager,org2func);
      // Checks run in a fixed order and each failure overwrites str, so when several modules are
      // over their limits only the last message is kept (org2's if it fails). A limit that is not
      // numeric makes Integer.parseInt throw; org1num "10" with 11 counted users gives the org1
      // message.
      if(Integer.parseInt(pusernum)<pusercount)
          str="个人用户总数超过允许最大个人用户数.";
      if(Integer.parseInt(org1num)<org1count)
          str="工时与报工用户总数超过允许最大工时与报工用户数.";
      if(Integer.parseInt(org6num)<org6count)
          str="研发管理用户总数超过允许最大研发管理用户数.";
      if(Integer.parseInt(org4num)<org4count)
          str="人力资源管理用户总数超过允许最大人力资源管理用户数.";
      if(Integer.parseInt(org5num)<org5count)
          str="设备资源管理用户总数超过允许最大设备资源管理用户数.";
      if(Integer.parseInt(org8num)<org8count)
          str="项目基础管理用户总数超过允许最大项目基础管理用户数.";
      if(Integer.parseInt(org7num)<org7count)
          str="任务计划管理用户总数超过允许最大任务计划管理用户数.";
      if(Integer.parseInt(org9num)<org9count)
          str="项目财务管理用户总数超过允许最大项目财务管理用户数.";
      if(Integer.parseInt(org10num)<org10count)
          str="项目采购管理用户总数超过允许最大项目采购管理用户数.";
      if(Integer.parseInt(org2num)<org2count)
          str="组织管理用户总数超过允许最大组织管理用户数.";
      // Even an empty verdict is cached, so later calls skip all these queries until valstr is set
      // back to null.
      LoginDAO.valstr=str;
      return str;
  }
  /**
   * Collects the distinct role ids that grant any component in the comma-separated list str1; the
   * list must be non-empty, which the -100 default above ensures for each call in isValidUser.
   */
  private List getRoleList(DBManager dbManager,String str1) throws Exception
  {
      Iterator it2;
      List roleList=new ArrayList();
      String value="";
      // Role ids are read under the upper-case key ROLEID, as DBManager returns it.
      it2=dbManager.executeQueryVector3("select distinct roleid from ORG_ROLEACCESS where componentid in ("+str1+")").iterator();
      while(it2.hasNext())
      {
          value=(String)((Hashtable)it2.next()).get("ROLEID");
          roleList.add(value);
      }
      return roleList;
  }
  /**
   * Reads the user's login row with lowercase keys (userid, last, previous); userId is an int, so
   * it goes into the SQL unquoted. Errors are printed, logged and rethrown unchanged.
   */
  public Map getLoginDate(DBManager dbManager,int userId) throws Exception{
      Map map = null;
      try  {
          StringBuffer sb = new StringBuffer();
          sb.append("select userId, last, previous from org_user_login where userid=" + userId);
          map = dbManager.executeQueryHashtableLowerCase(sb.toString());
      }catch(Exception e)    {
          e.printStackTrace();
          log.error("getLoginDate()",e);
          throw e;
      }
      return map;
  }

  /**
   * Non-positive ids are ignored. An existing row (last=A, previous=B) becomes (last=now,
   * previous=A); a first login inserts a row with both columns set to sysdate. Both statements are
   * sent through dbManager.insert.
   */
  public void updateLoginDate(DBManager dbManager,int userId) throws Exception{
      try {
          if(userId <= 0)
              return;

          StringBuffer sb = new StringBuffer();
          Map map = getLoginDate(dbManager,userId);
          // A null or empty map from getLoginDate is taken to mean the user has no row yet.
          if(map != null && map.size() > 0)
              sb.append("update org_user_login set previous=last, last=sysdate where userid=" + userId);
          else 
              sb.append("insert into org_user_login(userid, last, previous) values(" + userId + ", sysdate, sysdate)");
          dbManager.insert(sb.toString());
      }catch(Exception e) 
      {
          e.printStackTrace();
          log.error("getLoginDate()", e);
          throw e;
      }
  }
}
