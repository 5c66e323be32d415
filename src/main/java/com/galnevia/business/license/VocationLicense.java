/*
 * Loads a signed license from XML, checks it against the host and database, and reports whether it
 * may be used. The constructor only parses; check() must run next, because it verifies the
 * signature over the parsed fields and matches the local IPs and the component code in
 * vocation_info. Only after that does it derive type and expiresDate from the expiry text and
 * compare the current user count with MaxUserNum. valid() then reads the state check() left
 * behind, and checkRole() is called as each user is assigned roles.
 */
package com.galnevia.business.license;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.XMLUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.commons.codec.binary.Hex;
import org.jdom.Element;

public class VocationLicense {
  private static ILogger log;
  private String signature = "";

  private String ipstr = "";

  private String startdatestr = "";

  private String expiredatestr = "";

  private String idstr = "";

  private boolean validlic = true;

  public int id = -1;

  public String code = "";

  private String name = "";

  private Date expiresDate = null;

  private String type = "试用版";

  private int maxUserNum = -1;

  private int actualUserNum = -1;

  /**
   * A parse failure never escapes; it only clears validlic, so the object still exists but valid()
   * returns false.
   */
  public VocationLicense(String content) {
    try {
      loadFromXML(content);
    } catch (Exception e) {
      this.validlic = false;
    }
  }

  /**
   * A null expiresDate means no date limit; type and expiresDate keep their defaults until check()
   * sets them.
   */
  public boolean valid() {
    if (!this.validlic)
      return false;
    if (this.type.length() <= 0)
      return false;
    if ((this.expiresDate != null) && (this.expiresDate.before(new Date())))
      return false;
    return true;
  }

  public String getExpiresDate() {
    String date = "不控制";
    if (this.expiresDate != null)
      date = DateUtil.convertDateToString2(this.expiresDate);
    return date;
  }

  /**
   * Only users holding one of this component's roles are counted. The count excludes userId, so
   * the new user is added on top: with maxUserNum 10, a count of 10 throws, while 9 sets
   * actualUserNum to 10. A negative maxUserNum or no matching roles returns without counting.
   */
  public void checkRole(DBManager conn, List roleList,long userId) throws Exception {
    if (this.maxUserNum < 0)
      return;
    Vector list = getRoleList(conn);
    if (list.size() <= 0) {
      return;
    }
    boolean exist = false;
    for (int i = 0; i < roleList.size(); i++) {
      String roleid = (String)roleList.get(i);
      if (list.contains(roleid)) {
        exist = true;
        break;
      }
    }
    if (!exist)
      return;
    int num = checkUserNum(conn,userId);
    if (num >= this.maxUserNum) {
      throw new Exception(this.name + "用户总数超过允许最大" + this.name + "用户数.");
    }
    this.actualUserNum = (num + 1);
  }

  /**
   * Steps run in order: signature, server IP, database code, expiry, user count. code is set from
   * the Component element only after the first two pass, so an early failure leaves it empty.
   * Exceptions are logged and return false without clearing validlic.
   */
  public boolean check(DBManager conn) {
    try {
      if (!validSign()) {
        this.validlic = false;
        return false;
      }
      if (!validServer()) {
        this.validlic = false;
        return false;
      }
      this.name = conn.executeQueryString("select name from vocation_info where id = " + this.id);
      String code1 = conn.executeQueryString("select code from vocation_info where id = " + this.id);
      this.code = this.idstr;
      if (!this.code.equalsIgnoreCase(code1)) {
    	  log.error("编号与系统中的不符合.");
    	  this.validlic = false;
    	  return false;
      }
      // "never" becomes empty, so type gets the second string and expiresDate stays null; any
      // other non-empty text must be in yyyy-MM-dd form.
      if (this.expiredatestr.equalsIgnoreCase("never")) this.expiredatestr = "";
      this.type = (this.expiredatestr.length() > 0 ? "试用版" : "正式版");
      this.expiresDate = (this.expiredatestr.length() > 0 ? DateUtil.convertStringToDate("yyyy-MM-dd", this.expiredatestr) : null);
      if (this.maxUserNum < 0) return true;
      if (getRoleList(conn).size() <= 0) return true;
      // Passing -1 excludes no user from the count. The limit is reached but not broken when num
      // equals maxUserNum.
      int num = checkUserNum(conn,-1);
      this.actualUserNum = num;
      if (num > this.maxUserNum) {
    	  log.error(this.name + "用户总数超过允许最大" + this.name + "用户数.");
    	  this.validlic = false;
    	  return false;
      }
      return true;
    } catch (Exception e) {
      log.error(e.getMessage());
    }return false;
  }

  public boolean validUser(int num)
  {
    if (this.maxUserNum < 0) return true;
    return num <= this.maxUserNum; }

  /**
   * Counts distinct users who are not offline, not deleted and not userId, and who hold a role
   * with access to a function component whose ComponentType equals this license's id.
   */
  private int checkUserNum(DBManager conn, long userId) throws Exception {
    StringBuffer sql = new StringBuffer();
    sql.append("select count(distinct userid) from org_userinfo where offlineusr = 0 and delflag=0 and userid!=").append(userId);
    
    sql.append(" and userid in (");
    sql.append("select userid from ORG_USERROLEINFO where roleid in (select roleid from ORG_ROLEACCESS where componentid in(select componentid from org_FunctionComponent where ComponentType=").append(this.id).append("))");
    sql.append(")");

    return conn.executeQueryInt(sql.toString());
  }

  /**
   * Role ids come back under the upper-case key ROLEID and are kept as strings, so they match the
   * String role ids compared in checkRole.
   */
  private Vector<String> getRoleList(DBManager conn) throws Exception {
    Vector list = new Vector();
    String sql = "select distinct roleid from org_role where delflag=0 and roletypeid=" + this.id;
    Vector<Hashtable> roleList = conn.executeQueryVector3(sql);
    for (int i = 0; i < roleList.size(); i++) {
      Hashtable role = (Hashtable)roleList.get(i);
      list.add(role.get("ROLEID").toString());
    }
    return list;
  }

  private void loadFromXML(String xml) throws Exception {
    XMLUtils xmlUtil = new XMLUtils();
    try {
      Element root = xmlUtil.getRootElement(xmlUtil.createDocument(xml));
      this.ipstr = root.getChildText("IP");
      this.startdatestr = root.getChildText("StartDate");
      this.expiredatestr = root.getChildText("ExpiresDate");
      this.signature = root.getChildText("Signature");
      this.idstr = root.getChildText("Component");
      String maxUserNumber = root.getChildText("MaxUserNum");
      // With no MaxUserNum the value stays -1, meaning no user limit; a non-numeric value throws
      // and the constructor marks the license invalid.
      if ((maxUserNumber != null) && (maxUserNumber.length() > 0))
        this.maxUserNum = Integer.parseInt(maxUserNumber);
    }
    catch (Exception ex) {
      log.error(ex.getMessage(),ex);
      throw ex;
    }
  }

  /**
   * The signed bytes are IP, start date, expiry text, component id and user limit joined with no
   * separator, e.g. "any", "2020-01-01", "never", "12", -1 give "any2020-01-01never12-1". Changing
   * the order, the fields or the GB2312 encoding changes what is verified.
   */
  private byte[] getFingerprint() {
    StringBuffer fp = new StringBuffer();
    fp.append(this.ipstr);
    fp.append(this.startdatestr);
    fp.append(this.expiredatestr);
    fp.append(this.idstr);
    fp.append(this.maxUserNum);

    try {
      return fp.toString().getBytes("gb2312");
    } catch (UnsupportedEncodingException e) {
      log.error(e.toString());
    }
    return fp.toString().getBytes();
  }

  /**
   * The Signature element is hex text; malformed hex or any failure in verification yields false.
   */
  private boolean validSign() {
    try {
      Encrypt en = new Encrypt();
      byte b[] = en.getPublicKey();
      byte[] sign = Hex.decodeHex(this.signature.toCharArray());

      return en.verifySign(b, getFingerprint(), sign);
    } catch (Exception e) {
      log.error("签名发生了改变");
    }return false;
  }

  private boolean validServer()
  {
    List ipList = getAllLocalIP();
    log.info("系统IP:" + ipList.toString());
    String regip = this.ipstr;
    if ((!regip.equals("any")) && ((ipList.isEmpty()) || (regip == null))) {
      log.info("系统未获取到ip地址，请重新申请license");
      return false;
    }
    boolean isval = true;
    if (!regip.equals("any")) {
      String[] ips = regip.split(",");
      isval = false;

      for (int i = 0; i < ips.length; i++) {
        if (ipList.contains(ips[i])) {
          isval = true;
          break;
        }
      }
    }
    if (!isval) {
      log.info("系统部署的的ip地址已经发生了改变，请重新申请license");
      return false;
    }

    return true;
  }

  public String getType() {
    return this.type;
  }

  public int getMaxUserNum() {
    return this.maxUserNum;
  }

  public int getActualUserNum() {
    return this.actualUserNum;
  }

  private List getAllLocalIP()
  {
    List ipList = new ArrayList();
    try {
      Enumeration allNetInterfaces = NetworkInterface.getNetworkInterfaces();
      while (allNetInterfaces.hasMoreElements()) {
        NetworkInterface netInterface = (NetworkInterface)allNetInterfaces.nextElement();
        // Interfaces with no address are skipped, and only the first address of each interface is
        // tested.
        if (!netInterface.getInetAddresses().hasMoreElements())
          continue;
        InetAddress ip = (InetAddress)netInterface.getInetAddresses().nextElement();
        // skip interfaces whose first address is neither site-local, loopback nor IPv6
        if ((!ip.isSiteLocalAddress()) && (!ip.isLoopbackAddress()) && 
          (ip.getHostAddress().indexOf(":") == -1))
          continue;
        ipList.add(InetAddress.getLocalHost().getHostAddress());
      }

      return ipList; } catch (Exception e) {
      log.error("获取服务器IP出现错误:" + e.getMessage());
    }return ipList;
  }

  static {
    // The logger is created when the class loads, before any constructor can call loadFromXML and
    // log a parse error.
    log = LoggerManager.getInstance().create("LicenseManager");
  }
}
