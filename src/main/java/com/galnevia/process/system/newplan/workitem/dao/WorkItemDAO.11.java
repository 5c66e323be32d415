package com.galnevia.process.system.newplan.workitem.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.MsgBoardGenerator;
import com.galnevia.business.utils.ViewFilterUtil;
import com.galnevia.process.mywork.vo.WorkItemRemarkVO;
import com.galnevia.process.org.bean.VCEntityAccessChecker;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WorkItemDAO {

  private ILogger log = LoggerManager.getInstance().create(
      WorkItemDAO.class.getName());

  private DBManager dbm;

  public String getNameByID(String type, String strID, String rpropname,
      int rentityid)
      throws Exception {
    if (strID == null || strID.equals("")) {
      return "";
    }

    String strReturn = "";
    StringBuffer sSQL = new StringBuffer();
    try {
      if (type.equals("users")) {
        sSQL.append("select username from org_userInfo where userid in ("
            + strID + ")");
        Iterator its = dbm.executeQueryVector3(sSQL.toString()).iterator();
        List list = new ArrayList(0);
        while (its.hasNext()) {
          Hashtable hs = (Hashtable) its.next();
          list.add(hs.get("USERNAME"));
        }
        strReturn = list.toString().replace("[", "").replace("]", "").replace(
            " ", "");
      } else {
        if (type.equals("user"))
          sSQL.append("select username from org_userInfo where userid = "
              + "'" + quote(strID) + "'");
        else if (type.equals("project"))
          sSQL.append("select projectname from pj_baseinfo where projectid = "
              + "'" + quote(strID) + "'");
        else if (type.equals("department"))
          sSQL
              .append("select departmentname from dpt_department where departmentid = "
                  + "'" + quote(strID) + "'");
        else if (type.equals("simpleobject")) {
          String entityid = dbm
              .executeQueryString("select mentityid from entity_rel_entityrelation where rentityid="
                  + rentityid + " and rpropname='" + quote(rpropname) + "'");
          if (entityid != null) {
            sSQL.append("select name from "
                + EntityUtils.getTableName(Integer.parseInt(entityid))
                + " where id=" + strID);
          }
        }
        strReturn = dbm.executeQueryString(sSQL.toString());
        if (strReturn == null)
          strReturn = "";
      }
    } catch (Exception e) {
      log.info("Erroe occur while getNameByID:sql String is:" + sSQL.toString()
          + " and Exception info is:" + e.toString());
      throw new Exception(e.getMessage());
    }
    return strReturn;
  }

  public List getViewFilter(int entityID) throws Exception {
    return ViewFilterUtil.getViewFilterList(entityID, dbm);
  }

  public String getLastViewFilter(int entityID, int userID)
      throws Exception {

    String strReturn = "";
    StringBuffer sSQL = new StringBuffer();
    sSQL
        .append("select a.lastview from entity_userlastview a,entity_view b where a.entityid=");
    sSQL.append(entityID).append(" and a.userid=");
    sSQL.append(userID)
        .append(
            " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = ");
    sSQL.append(entityID).append(")");
    try {
      strReturn = dbm.executeQueryString(sSQL.toString());
      if (strReturn == null) {
        strReturn = "listview";
        dbm
            .delete("delete from entity_userlastview where entityid="
                + entityID
                + " and lastview!='listview' and userid = "
                + userID);
      }
    } catch (Exception e) {
      log.info("Erroe occur while getViewFilter:sql String is:"
          + sSQL.toString() + " and Exception info is:" + e.toString());
      throw new Exception(e.getMessage());
    }
    return strReturn;
  }

  public String updateLastViewFilter(int entityID, String lastView,
      int userID)
      throws Exception {

    String strReturn = "";
    StringBuffer sSQL = new StringBuffer();
    sSQL.append("update entity_userlastview set lastview = '");
    sSQL.append(quote(lastView)).append("' where entityid=");
    sSQL.append(entityID).append(" and userid = ");
    sSQL.append(userID);
    try {
      dbm.update(sSQL.toString());
    } catch (Exception e) {
      log.info("Erroe occur while updateLastViewFilter SQL1 is:"
          + sSQL.toString() + " and Exception info is:" + e.toString());
      throw new Exception(e.getMessage());
    }
    return strReturn;
  }

  public boolean isHaveLastViewFilter(int entityID, int userID)
      throws Exception {
    boolean blHave = false;
    String sIsHaveSql = "select a.lastview from  entity_userlastview a,entity_view b where a.entityid="
        + entityID
        + " and a.userid = "
        + userID
        + " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "
        + entityID + ")";
    String sdeleteSQL = "delete from entity_userlastview where entityid = "
        + entityID + " and userid=" + userID;
    try {
      String lastView = dbm.executeQueryString(sIsHaveSql);
      if (lastView == null || lastView.trim().length() == 0)
        dbm.delete(sdeleteSQL);
      else
        blHave = true;
    } catch (Exception e) {
      log.info("Erroe occur while isHaveLastViewFilter SQL1 is:"
          + sIsHaveSql + " and Exception info is:" + e.toString());
      throw new Exception(e.getMessage());
    }
    return blHave;
  }

  public void insertLastViewFilter(int entityID, String lastView, int userID)
      throws Exception {

    String sSQL = "insert into entity_userLastView (entityid,userid,lastview) values ("
        + entityID + "," + userID + ",'" + quote(lastView) + "')";
    try {
      dbm.insert(sSQL);
    } catch (Exception e) {
      log.info("Erroe occur while insertLastViewFilter SQL1 is:" + sSQL
          + " and Exception info is:" + e.toString());
      throw new Exception(e.getMessage());
    }
  }

  private static String quote(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  public String remarkStr(WorkItemRemarkVO vo) {
    StringBuffer strRemark = new StringBuffer();
    strRemark.append("时间: " + vo.getOpDate());
    strRemark.append(" 用户: " + vo.getOpUserName());
    strRemark.append(" 操作: " + vo.getOpName());
    strRemark.append("\n---------------------------------------------------------");
    strRemark.append("\n" + vo.getRemark() + "\n");
    return strRemark.toString();
  }

  public List getRemark(DBManager dbm, int who, int itemID) throws Exception {
    List remark = new ArrayList();
    try {
      Vector vRemark = dbm.executeQueryVector3(
          "select c.ITEMID,c.REMARK,c.OPDATE,nvl(c.OPUSER,0),nvl(u.username, '未知用户') OPUSERNAME,c.OPNAME,c.OPRESULT from "
              + EntityUtils.getTableName(who)
              + "_rec c"
              + " left join org_userinfo u on u.userid = c.OPUSER"
              + " where itemid="
              + itemID + " order by c.OPDATE");
      if (vRemark == null) {
        return remark;
      }
      for (int i = 0; i < vRemark.size(); i++) {
        Hashtable h = (Hashtable) vRemark.get(i);
        if (h == null || h.size() == 0) {
          continue;
        }
        WorkItemRemarkVO vo = new WorkItemRemarkVO();
        vo.setItemID(Integer.parseInt((String) h.get("ITEMID")));
        vo.setRemark((String) h.get("REMARK"));
        vo.setOpDate((String) h.get("OPDATE"));
        vo.setOpUser((String) h.get("OPUSER"));
        vo.setOpUserName((String) h.get("OPUSERNAME"));
        vo.setOpName((String) h.get("OPNAME"));
        vo.setOpResult((String) h.get("OPRESULT"));
        remark.add(vo);
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    return remark;
  }

  private List<String> addRemarkSql(WorkItemRemarkVO vo, int who)
      throws Exception {
    return addRemarkSql(vo, who, true);
  }

  private List<String> addRemarkSql(WorkItemRemarkVO vo, int who,
      boolean hasAddNameSql) throws Exception {

    if (vo.getItemID() <= 0) {
      return null;
    }
    List<String> sqls = new ArrayList<String>();
    StringBuffer strSQL = new StringBuffer();
    strSQL
        .append(new StringBuilder()
            .append(
                "insert into "
                    + EntityUtils.getTableName(who)
                    + "_rec (ITEMID,REMARK,OPDATE,OPUSER,OPNAME,OPRESULT) ")
            .append(" values(").append(vo.getItemID()).append(", '")
            .append(quote(vo.getRemark())).append("', sysdate, ")
            .append(vo.getOpUser()).append(", '").append(quote(vo.getOpName()))
            .append("', '").append(quote(vo.getOpResult())).append("')").toString());
    sqls.add(strSQL.toString());
    if (hasAddNameSql) {
      if (EntityUtils.isWorkitemObject4Voc(who)) {
        sqls
            .add("delete from "
                + EntityUtils.getTableName(who)
                + "_access where roleid in (select '40'||componenttype from org_functioncomponent where componentid="
                + who + ") and id=" + vo.getItemID() + " and userid="
                + vo.getOpUser());
        sqls
            .add("insert into "
                + EntityUtils.getTableName(who)
                + "_access(roleid,accesstype,modifyperson,modifydate,id,userid) select '40'||componenttype,2,"
                + vo.getOpUser() + ",sysdate," + vo.getItemID() + ","
                + vo.getOpUser()
                + " from org_functioncomponent where componentid=" + who);
      } else if (EntityUtils.isWorkitemObject4User(who)) {
        sqls.add("delete from " + EntityUtils.getTableName(who)
            + "_access where roleid=9 and id=" + vo.getItemID()
            + " and userid=" + vo.getOpUser());
        sqls.add("insert into " + EntityUtils.getTableName(who)
            + "_access(roleid,accesstype,modifyperson,modifydate,id,userid) "
            + "values(9,2," + vo.getOpUser() + ",sysdate," + vo.getItemID()
            + "," + vo.getOpUser() + ")");
      }
    }
    return sqls;
  }

  public void addRemark(DBManager dbm, WorkItemRemarkVO vo, int who)
      throws Exception {

    try {
      List<String> sqls = addRemarkSql(vo, who);
      if (sqls == null) {
        return;
      }
      dbm.executeBatch(sqls);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  public String concatArr(List remarks, String delim) {
    StringBuffer strRet = new StringBuffer();
    if (remarks == null || remarks.size() == 0) {
      return strRet.toString();
    }
    for (int i = 0; i < remarks.size(); i++) {
      WorkItemRemarkVO vo = (WorkItemRemarkVO) remarks.get(i);
      strRet.append(remarkStr(vo) + delim);
    }
    if (strRet.length() > 0) {
      strRet.delete(strRet.length() - delim.length() - 1, strRet.length() - 1);
    }
    return strRet.toString();
  }

  public static boolean isWorkItemMgr(DBManager dbm, int who, int userID)
      throws Exception {
    VCEntityAccessChecker chk = new VCEntityAccessChecker(dbm, who, userID);
    return chk.getUserPurviewMap(new int[] { 2 }).size() > 0;
  }

  public static boolean isWorkItemMgr2(DBManager dbm, int who, int userID)
      throws Exception {
    VCEntityAccessChecker chk = new VCEntityAccessChecker(dbm, who, userID);
    return chk.getUserPurviewMap(new int[] { 2 }).size() > 0;
  }

  public String getAssignList(DBManager dbm, String whoId, String pwiId)
      throws Exception {
    String assignLists = "";

    StringBuffer tempCon = new StringBuffer();
    StringBuffer strSql = new StringBuffer();
    try {
      strSql.append("SELECT DISTINCT A.OPUSER,B.USERNAME FROM ");
      strSql.append("phaseworkitem_");
      strSql.append(whoId);
      strSql.append("_REC A");
      strSql.append(" LEFT JOIN ORG_USERINFO B ON A.OPUSER = B.USERID");
      strSql.append(" WHERE ITEMID=");
      strSql.append(pwiId);
      Vector vOne = dbm.executeQueryVector3(strSql.toString());
      Iterator ite = vOne.iterator();
      while (ite.hasNext()) {
        Hashtable data = (Hashtable) ite.next();
        String userId1 = data.get("OPUSER").toString();
        String userName = data.get("USERNAME").toString();
        tempCon.append("{");
        tempCon.append("userid:");
        tempCon.append(userId1);
        tempCon.append(",");
        tempCon.append("username:");
        tempCon.append("'");
        tempCon.append(userName);
        tempCon.append("'");
        tempCon.append("},");
      }
      if (tempCon.length() > 0) {
        String tempStr = tempCon.substring(0, tempCon.length() - 1);

        assignLists = "[" + tempStr + "]";
      }
    } catch (Exception e) {
      log.error("[message]:" + e.getMessage());
      throw e;
    }
    return assignLists;
  }

  public void sendMailAndMsg(DBManager dbm, int userID, String userName,
      String subject, String entityId, String fromID, String nextoprunner)
      throws Exception {
    try {
      Date curtime = new Date();
      String entityDispName = getEntityName(dbm, entityId);
      String itemName = getWorkItemName(dbm, entityId, fromID);

      String msgsubject = entityDispName + "分配通知";
      String msgcontent = subject + " 被 " + userName + " 在 "
          + DateUtil.getTimeNow(curtime)
          + " 分配到 " + entityDispName + " [" + itemName + "]";

      MsgBoardGenerator generator = new MsgBoardGenerator();
      generator.addMsg(dbm, userID, msgsubject, msgcontent, nextoprunner,
          entityId, fromID, curtime);
      generator.addMail(dbm, msgsubject, msgcontent, nextoprunner.replaceAll(",", ";"));
    } catch (Exception e) {
      log.error("[message]:" + e.getMessage());
      throw e;
    }
  }

  public String getEntityName(DBManager dbm, String entityID) throws Exception {
    String entityDispName = "";
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT DISPLAYNAME FROM ENTITY_INFO WHERE ENTITYID = ");
    sb.append(entityID);
    entityDispName = dbm.executeQueryString(sb.toString());
    return entityDispName;
  }

  public String getWorkItemName(DBManager dbm, String entityID, String itemID)
      throws Exception {
    String entityWorkItemName = "";
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT NAME FROM phaseworkitem_");
    sb.append(entityID);
    sb.append(" WHERE ID = ");
    sb.append(itemID);
    entityWorkItemName = dbm.executeQueryString(sb.toString());
    return entityWorkItemName;
  }

  public String getUserName(DBManager dbm, String userID) throws Exception {
    String userName = "";
    StringBuffer strSql = new StringBuffer();
    try {
      strSql.append("SELECT USERNAME FROM ORG_USERINFO WHERE USERID=");
      strSql.append(userID);
      userName = dbm.executeQueryString(strSql.toString());
    } catch (Exception e) {
      log.error("[message]:" + e.getMessage());
      throw e;
    }
    return userName;
  }

  public String getString(boolean removeParentId) {
    StringBuffer sb = new StringBuffer();
    sb.append(" planworkday,forecastworkday,actualworkday, ");
    if (removeParentId) {
      sb.append(" a.parent,");
      sb.append(" case parent ");
      sb
          .append("   when '151'then (SELECT name  FROM  phaseworkitem_151 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb
          .append("   when '152'then (SELECT name  FROM  phaseworkitem_152 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb
          .append("   when '153'then (SELECT name  FROM  phaseworkitem_153 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb
          .append("   when '154'then (SELECT name  FROM  phaseworkitem_154 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb
          .append("   when '155'then (SELECT name  FROM  phaseworkitem_155 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb.append("  else '' end as parentworkitemid, ");
    } else {
      sb.append(" a.parent,a.parentworkitemid ,");
      sb.append(" case parent ");
      sb
          .append("   when '151'then (SELECT name  FROM  phaseworkitem_151 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb
          .append("   when '152'then (SELECT name  FROM  phaseworkitem_152 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb
          .append("   when '153'then (SELECT name  FROM  phaseworkitem_153 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb
          .append("   when '154'then (SELECT name  FROM  phaseworkitem_154 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb
          .append("   when '155'then (SELECT name  FROM  phaseworkitem_155 wk WHERE DELflag=0 and wk.id=a.parentworkitemid) ");
      sb.append("  else '' end as parentworkitemname, ");
    }
    return sb.toString();
  }

}
