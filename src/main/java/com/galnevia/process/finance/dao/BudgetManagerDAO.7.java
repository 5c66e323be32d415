package com.galnevia.process.finance.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.MsgBoardGenerator;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ViewFilterUtil;
import com.galnevia.process.mywork.vo.WorkItemRemarkVO;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.web.action.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.struts.upload.FormFile;

public class BudgetManagerDAO {

    private ILogger log = LoggerManager.getInstance().create(
            BudgetManagerDAO.class.getName());

    private DBManager dbm;

    /**
     *
     * @param entityClassId
     *            int
     * @param optWorkItemId
     *            int
     * @return int
     * @throws Exception
     */
    public int getWorkItemFileCount(int entityClassId, int optWorkItemId)
            throws Exception {
        int rows = 0;
        StringBuffer sb = new StringBuffer();
        sb
                .append("SELECT count(FILEINFOID) as fileCount FROM "
                        + getSysTableName(dbm, entityClassId)
                        + "_fileinfo where itemid = '"
                        + optWorkItemId
                        + "'");
        try {
            rows = dbm.executeQueryInt(sb.toString());
        } catch (Exception ex) {
            throw ex;
        }
        return rows;
    }

    /**
     *
     * @param entityClassId
     *            int
     * @param optWorkItemId
     *            int
     * @param vo
     *            FIleInfoVO
     * @param file
     *            FormFile
     * @param basePath
     *            String
     * @throws Exception
     */
    public void addWorkItemFile(int entityClassId, int optWorkItemId,
            FIleInfoVO vo, FormFile file, String basePath) throws Exception {
        try {
            // 查询是否有同名文件
            String checkSql = "select count(*) from " + getSysTableName(dbm, entityClassId)
                + "_fileinfo where itemid = " + optWorkItemId
                + " and originalfilename='" + escapeSql(vo.getOriginalFileName()) + "'";
            if (dbm.executeQueryInt(checkSql) > 0) {
                throw new Exception("文件名称重复");
            }
            File oldFile = new File(basePath + vo.getParentpath());
            if (!oldFile.exists()) {
                oldFile.mkdirs();
            }
            File upFile = new File(basePath + vo.getParentpath() + "/" + vo
                    .getOriginalFileName());

            FileOutputStream fw = new FileOutputStream(upFile);
            InputStream ins = file.getInputStream();
            int len = 0;
            while ((len = ins.read()) != -1) {
                fw.write(len);
            }
            ins.close(); // 关闭InputStream
            fw.close();
            StringBuffer sql = new StringBuffer();
            vo.setFileinfoid((int) new UIDGenerator().getNewID(dbm,
                    "fileinfoid"));
            sql.append("insert into "
                    + getSysTableName(dbm, entityClassId)
                    +
                    "_fileinfo(itemid,originalFileName,Remark,UploadTime,UploadUser,fileinfoid,");
            sql
                    .append("parentpath,filesize) values (");
            sql.append("'" + optWorkItemId + "',");
            sql.append("'" + escapeSql(vo.getOriginalFileName()) + "',");
            sql.append("'" + escapeSql(vo.getRemark()) + "',");
            sql.append("" + DateUtil.convertDate(new Date()) + ",");
            sql.append("'" + escapeSql(vo.getUploadUser()) + "',");
            sql.append("'" + vo.getFileinfoid() + "',");
            sql.append("'" + escapeSql(vo.getParentpath()) + "',");
            sql.append("'" + escapeSql(vo.getFilesize()) + "'");
            sql.append(")");
            dbm.insert(sql.toString());

        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     *
     * @param entityClassId
     *            int
     * @param optWorkItemId
     *            int
     * @param fileid
     *            List
     * @throws Exception
     */
    public void delWorkItemFile(int entityClassId, int optWorkItemId,
            List fileid) throws Exception {
        try {
            String basePath = Environment.getInstance().getParameter(
                    "FileManagerPath").getValue();
            for (int i = 0; i < fileid.size(); i++) {
                String strId = fileid.get(i).toString();
                String sql = "";
                String path = "";
                sql = "select parentPath , originalfilename from "
                        + getSysTableName(dbm, entityClassId)
                        + "_fileinfo where itemid = '" + optWorkItemId + "' and fileinfoid='" + escapeSql(strId) + "'";
                Vector ret = dbm.executeQueryVector3(sql);
                Iterator i1 = ret.iterator();
                while (i1.hasNext()) {
                    Hashtable h = (Hashtable) i1.next();
                    path = h.get("PARENTPATH").toString() + "/" + h.get("ORIGINALFILENAME").toString();
                }
                File file = new File(basePath + path);
                if (file.exists()) {
                    file.delete();
                }
            }
            StringBuffer idList = new StringBuffer();
            for (int i = 0; i < fileid.size(); i++) {
                if (i > 0) {
                    idList.append(",");
                }
                idList.append("'").append(escapeSql(fileid.get(i).toString().trim())).append("'");
            }
            dbm.delete("delete "
                    + getSysTableName(dbm, entityClassId)
                    + "_fileinfo where itemid = " + optWorkItemId
                    + " and fileinfoid in ("
                    + idList.toString()
                    + ")");
        } catch (Exception ex) {
            throw ex;
        }
    }

    private void delItemFile(int entityClassId, int optWorkItemId) throws
            Exception {
        try {
            String basePath = Environment.getInstance().getParameter(
                    "FileManagerPath").getValue();
            String sql = "";
            String path = "";
            sql = "select fileinfoid,parentPath , originalfilename from " +
                    getSysTableName(dbm, entityClassId) + "_fileinfo where itemid = '" +
                    optWorkItemId + "'";
            Vector ret = dbm.executeQueryVector3(sql);
            Iterator i1 = ret.iterator();
            while (i1.hasNext()) {
                Hashtable h = (Hashtable) i1.next();
                path = h.get("PARENTPATH").toString() + "/" +
                        h.get("ORIGINALFILENAME").toString();
                File file = new File(basePath + path);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    public String getStatName(int entityClassId, int newtype)
            throws Exception {
        String statName = "";

        StringBuffer sql = new StringBuffer();
        try {
            statName = dbm.executeQueryString("select statname from WORKPROCESS_STAT where objectid='" +
                       entityClassId + "' and statid = '" + newtype +
                       "' and delflag = 0");

        }
        catch (Exception ex) {
            log.info("Erroe occur while getchangeID:sql String is:" +
                     sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
        return statName;
    }
    
    
    public String getStatByType(int entityid,String defaultstatid)
    throws Exception {
String statName = "";

StringBuffer sql = new StringBuffer();
try {
statName = dbm.executeQueryString("select defaultstatid from workprocess where objectid = "+ entityid + " and classid='"+escapeSql(defaultstatid)+"'");

}
catch (Exception ex) {
log.info("Erroe occur while getStatByType:sql String is:" +
         sql.toString() + " and Exception info is:" + ex.toString());
throw new Exception(ex.getMessage());
}
return statName;
}

    public boolean getFormType(int entityClassId, String newtype, long version)
            throws Exception {
        boolean type = false;
        int count = 0;
        StringBuffer sql = new StringBuffer();
        try {
            count = dbm.executeQueryInt("select count(entityid) cnt from FORM_FIELD_HIS where entityid = "
                       + entityClassId
                       + " and name ='newform' and fldname = '" + escapeSql(newtype) +
                       "' and hisver = '" + version + "'");
            if (count != 0) {
                type = true;
            }
        }
        catch (Exception ex) {
            log.info("Erroe occur while getchangeID:sql String is:" +
                     sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
        return type;
    }

    public UserInfo getAssingInfo(int entityClassId, int optWorkItemId,
                                  String newtype, long workitemVersion) throws
            Exception {
        UserInfo userinfo = new UserInfo();

        userinfo.setUserID("");
        userinfo.setUserName("");
        userinfo.setChannel("1");
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("select assignto,(select o1.username from org_userinfo o1 where o1.userid = a.assignto) as assigntoUser");

            sql.append(" from " + getSysTableName(dbm, entityClassId) + " a where id = "
                       + optWorkItemId);
            Vector userVect = dbm.executeQueryVector3(sql.toString());
            Iterator i1 = userVect.iterator();
            while (i1.hasNext()) {
                Hashtable h = (Hashtable) i1.next();
                userinfo.setUserID(h.get("ASSIGNTO").toString());
                userinfo.setUserName(h.get("ASSIGNTOUSER").toString());

            }
            String type = "1";
            type = dbm
                   .executeQueryString(
                    "select inputType cnt from FORM_FIELD_HIS where entityid = " +
                    entityClassId + " and name ='" + escapeSql(newtype) +
                    "' and fldname = 'assignto' and hisver = '" +
                    workitemVersion + "'");
            if (type == null) {
                type = "1";
            }
            userinfo.setChannel(type);
        } catch (Exception ex) {
            log.info("Erroe occur while getchangeID:sql String is:" +
                     sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
        return userinfo;
    }

    public UserInfo getStatUserInfo(int entityClassId, int workitemid,
                                    int statid) throws Exception {
        UserInfo userinfo = new UserInfo();

        userinfo.setUserID("");
        userinfo.setUserName("");
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("select b.*,(select username from org_userinfo a where a.userid = b.userid) as username from workitem_stat_user b");
            sql.append(" where objectid = " + entityClassId);
            sql.append(" and workitemid = " + workitemid);
            sql.append(" and statID = " + statid);
            Vector userVect = dbm.executeQueryVector3(sql.toString());
            Iterator i1 = userVect.iterator();
            while (i1.hasNext()) {
                Hashtable h = (Hashtable) i1.next();
                userinfo.setUserID(h.get("USERID").toString());
                userinfo.setUserName(h.get("USERNAME").toString());

            }
        } catch (Exception ex) {
            log.info("Erroe occur while getStatUserInfo:sql String is:" +
                     sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
        return userinfo;
    }

   // 根据ID去数据库取对应的NAME
    public String getNameByID(String tableName, String id, String field, int entityid) throws Exception {
        if (id == null || id.equals("")) {
            return "";
        }
        String rName = "";
        StringBuffer sql = new StringBuffer();
        try {
            if (tableName.equals("users")) {
                StringBuffer idList = new StringBuffer();
                String[] idParts = id.split(",");
                for (int j = 0; j < idParts.length; j++) {
                    if (j > 0) {
                        idList.append(",");
                    }
                    idList.append("'").append(escapeSql(idParts[j].trim())).append("'");
                }
                sql.append("select username from org_userInfo where userid in (" + idList.toString() + ")");
                Vector result = dbm.executeQueryVector3(sql.toString());
                Iterator it1 = result.iterator();
                List arr = new ArrayList(0);
                while (it1.hasNext()) {
                    Hashtable h1 = (Hashtable) it1.next();

                    arr.add(h1.get("USERNAME"));
                }
                rName = arr.toString().replace("[", "").replace("]", "").
                        replace(" ", "");
                return rName;
            } else if (tableName.equals("user")) {
                sql.append("select username from org_userInfo where userid = '" + escapeSql(id) + "'");
            } else if (tableName.equals("project")) {
                sql.append("select projectname from pj_baseinfo where projectid = '" + escapeSql(id) + "'");
            } else if (tableName.equals("department")) {
                sql.append("select departmentname from dpt_department where departmentid = '" + escapeSql(id) + "'");
            } else if (tableName.equals("simpleobject")) {
                String sqlStr = "select mentityid from entity_rel_entityrelation where rentityid=" + entityid + " and rpropname='" + escapeSql(field) + "'";
                String etype = dbm.executeQueryString(sqlStr);
                if (etype != null) {
                    sql.append("select name from " + getSysTableName(dbm,
                            Integer.parseInt(etype)) + " where id='" + escapeSql(id) + "'");
                }
            }
            rName = dbm.executeQueryString(sql.toString());
            if (rName == null) {
                rName = "";
            }
        } catch (Exception ex) {
            log.info("Erroe occur while getNameByID:sql String is:" +
                     sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
        return rName;
    }

    public List getViewFilter(int eType) throws Exception {

        List view = ViewFilterUtil.getViewFilterList(eType, dbm);
        return view;

    }

    public String getLastViewFilter(int eType, int userId) throws Exception {
        String lastView = "";
        StringBuffer sql1 = new StringBuffer();
        sql1.append("select a.lastview from entity_userlastview a,entity_view b");
        sql1.append(" where a.entityid=" + eType);
        sql1.append(" and a.userid=" + userId);
        sql1.append(" and a.entityid=b.entityid");
        sql1.append(
                " and a.lastview in (select c.name from entity_view c where c.entityid = "
                + eType + ")");
        try {
            lastView = dbm.executeQueryString(sql1.toString());
            if (lastView == null) {
                lastView = "listview";
                dbm.delete("delete from entity_userlastview where entityid=" +
                           eType + " and lastview!='listview' and userid = " +
                           userId);
            }
        } catch (Exception ex) {
            log.info("Erroe occur while getViewFilter:sql String is:" + sql1
                     + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
        return lastView;
    }

    public String updateLastViewFilter(int entityClassId, String lastView, int loginUserId) throws
            Exception {
        String result = "";
        String updateSql = "update entity_userlastview set lastview = '" +
                escapeSql(lastView) + "' where entityid=" + entityClassId + " and userid = " +
                loginUserId;

        try {
            dbm.update(updateSql);

        } catch (Exception ex) {
            log.info("Erroe occur while updateLastViewFilter SQL1 is:" +
                     updateSql + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
        return result;
    }

    public boolean isHaveLastViewFilter(int entityClassId, int loginUserId) throws
            Exception {
        boolean state = false;
        boolean result = false;
        String findtSql = "select a.lastview from  entity_userlastview a,entity_view b" +
                          " where a.entityid=" + entityClassId +
                          " and a.userid = " + loginUserId +
                          " and a.entityid=b.entityid" +
                          " and a.lastview in (select c.name from entity_view c where c.entityid = " +
                          entityClassId + ")";
        String delSql = "delete from entity_userlastview where entityid = " +
                        entityClassId + " and userid=" + loginUserId;
        try {
            String sql = dbm.executeQueryString(findtSql);
            if (sql == null || sql.trim().length() == 0) {
                state = false;
                dbm.delete(delSql);

            } else {
                state = true;
            }
            result = state;

        } catch (Exception ex) {
            log.info("Erroe occur while isHaveLastViewFilter SQL1 is:" +
                     findtSql + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }

        return result;
    }

    public void insertLastViewFilter(int entityClassId, String lastView, int loginUserId
                                     ) throws Exception {
        String insertSql =
                "insert into entity_userLastView (entityid,userid,lastview) " +
                "values (" +
                entityClassId + "," + loginUserId + ",'" + escapeSql(lastView) + "')";

        try {
            dbm.insert(insertSql);

        } catch (Exception ex) {
    log.info("Erroe occur while insertLastViewFilter SQL1 is:" + insertSql + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }


    }

    /**
     *
     * @param dbm
     *            DBManager
     * @param entityid
     *            int
     * @return String
     * @throws Exception
     */
    private String getSysTableName(DBManager dbm, int entityid) throws
            SQLException, Exception {
        return new WorkitemConfiguration().getWorkitem(entityid).getSysTableName();
    }

    // Entity 46 keeps its access rights in the fee details table
    private String getSysTableNameAccess(DBManager dbm, int entityid) throws
            SQLException, Exception {
        String name = "BudgetDetails_access";
        if (entityid == 46) {
            name = "FeeDetails_access";
        }
        return name;
    }

    /**
     *
     * @param dbm
     *            DBManager
     * @param entityid
     *            int
     * @return int
     * @throws Exception
     */
    private int getEtype(DBManager dbm, int entityid) throws SQLException,
            Exception {
        return new WorkitemConfiguration().getWorkitem(entityid).getEtype();
    }

    private String getSysTableNameHeader(DBManager dbm, int entityid) throws
            SQLException, Exception {
        return new WorkitemConfiguration().getWorkitem(entityid).getSysTableName().split("_")[0];
    }

    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

  public String remarkStr(WorkItemRemarkVO vo) {
    StringBuffer remark = new StringBuffer();
    remark.append("时间: " + vo.getOpDate());
    remark.append(" 用户: " + vo.getOpUserName());
    remark.append(" 操作: " + vo.getOpName());
    remark.append("\n---------------------------------------------------------");
    remark.append("\n" + vo.getRemark() + "\n");
    return remark.toString();
  }

  //获得remark的数组
  public List getRemark(DBManager dbm, int  entityid,  int itemid) throws Exception {
     List remark = new ArrayList();
     try {
      Vector vct = dbm.executeQueryVector3(
      "select c.ITEMID,c.REMARK,c.OPDATE,nvl(c.OPUSER,0),nvl(u.username, '未知用户') OPUSERNAME,c.OPNAME,c.OPRESULT from " +  getSysTableName(dbm, entityid) + "_rec c" +
      " left join org_userinfo u on u.userid = c.OPUSER" +
      " where itemid=" + itemid + " order by c.OPDATE");
      if (vct == null) return remark;
      for (int i = 0; i < vct.size(); i++) {
          Hashtable currRow = (Hashtable)vct.get(i);
          if (currRow == null || currRow.size() == 0) {
              continue;
          }
          WorkItemRemarkVO vo = new WorkItemRemarkVO();
          vo.setItemID(Integer.parseInt((String)currRow.get("ITEMID")));
          vo.setRemark((String)currRow.get("REMARK"));
          vo.setOpDate((String)currRow.get("OPDATE"));
          vo.setOpUser((String)currRow.get("OPUSER"));
          vo.setOpUserName((String)currRow.get("OPUSERNAME"));
          vo.setOpName((String)currRow.get("OPNAME"));
          vo.setOpResult((String)currRow.get("OPRESULT"));
          remark.add(vo);
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    return remark;
  }
  public String addRemarkSql(WorkItemRemarkVO vo, int entityid) throws
      Exception {
    if (vo.getItemID() <= 0) return null;
    StringBuffer sql = new StringBuffer();
    sql.append("insert into " + getSysTableName(dbm, entityid) + "_rec ");
    sql.append(
        "(ITEMID,REMARK,OPDATE,OPUSER,OPNAME,OPRESULT) ");
    sql.append(" values(" + vo.getItemID() +
               ", '" + escapeSql(vo.getRemark()) +
               "', sysdate, "+ vo.getOpUser() +", '" +
               escapeSql(vo.getOpName()) + "', '" + escapeSql(vo.getOpResult()) + "')");
    return sql.toString();
  }

  //添加备注列表
  public void addRemark(DBManager dbm,  WorkItemRemarkVO vo, int entityid) throws
      Exception {
    try {
       String sql = addRemarkSql(vo, entityid);
       if (sql == null) return;
       dbm.insert(sql);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }

  }

  // 将所有的备注连接起来
  public String concatArr(List arr, String sep) {
      StringBuffer sql = new StringBuffer();
      if (arr == null || arr.size() == 0) {
        return sql.toString();
      }
      for (int i = 0; i < arr.size(); i++) {
          sql.append(remarkStr( (WorkItemRemarkVO) arr.get(i)) + sep);
      }
      if (sql.length() > 0) {
          sql.delete(sql.length() - sep.length() - 1, sql.length() - 1);
      }
      return sql.toString();
  }

  // 判定是否是workitem的管理员
  public static boolean isWorkItemMgr(DBManager dbm,int entityid, int userid) throws Exception{
      new WorkitemConfiguration().getWorkitem(entityid);
      return dbm.executeQueryInt("select count(1) from org_roleaccess ra join org_userroleinfo ur "+
              "on ur.roleid=ra.roleid where ur.userid="+userid+" and ra.componentid=" +
              80451 + " and ra.accesslevel>0")>0;
  }

	// 根据项目号查分配的用户id
	public String getAssignList(DBManager dbm, String entityId, String itemId) throws Exception{
		String errmsg = "";
		StringBuffer sql = new StringBuffer();
		StringBuffer back = new StringBuffer();
		try{
			sql.append("SELECT DISTINCT A.OPUSER,B.USERNAME FROM WORKITEM_");
			sql.append(entityId);
			sql.append("_REC A");
			sql.append(" LEFT JOIN ORG_USERINFO B ON A.OPUSER = B.USERID");
			sql.append(" WHERE ITEMID=");
			sql.append(itemId);
			Vector userVect = dbm.executeQueryVector3(sql.toString());
			Iterator i1 = userVect.iterator();
			while (i1.hasNext()) {
				Hashtable h = (Hashtable) i1.next();
				String userid = h.get("OPUSER").toString();
				String username = h.get("USERNAME").toString();
				back.append("{userid:");
				back.append(userid);
				back.append(",username:'");
				back.append(username);
				back.append("'},");
			}
			if(back.length() > 0){
				String temp = back.substring(0,back.length()-1);
				errmsg = "[" + temp + "]";
			}
		}catch(Exception ex){
			log.error("[message]:"+ex.getMessage());
			throw ex;
		}
		return errmsg;
	}

	//建立消息并发送邮件流程
	public void sendMailAndMsg(DBManager dbm, int userid, String sendName, String receiveName, String entityId, String itemId, String lastOpUser) throws Exception{
		try{
			Date date = new Date();
			String entityName = getEntityName(dbm, entityId);
			String itemName = getWorkItemName(dbm, entityId, itemId);
			String msgTitle = entityName + "分配通知";
			String msgDesc = receiveName + " 被 " + sendName + " 在 " + DateUtil.getTimeNow(date) + " 分配到 " + entityName + " [" + itemName + "]";

			MsgBoardGenerator msgb = new MsgBoardGenerator();
			msgb.addMsg(dbm, userid, msgTitle, msgDesc, lastOpUser, entityId, itemId, date);
			msgb.addMail(dbm, msgTitle, msgDesc, lastOpUser.replaceAll(",", ";"));
		}catch(Exception ex){
			log.error("[message]:"+ex.getMessage());
			throw ex;
		}
	}

	// 由entity_id取得entity名称
	public String getEntityName(DBManager dbm, String entityId) throws Exception{
		String entityName = "";
		StringBuffer errmsg = new StringBuffer();
		errmsg.append("SELECT DISPLAYNAME FROM ENTITY_INFO WHERE ENTITYID = ");
		errmsg.append(entityId);
		entityName = dbm.executeQueryString(errmsg.toString());
		return entityName;
	}

	// 取得项目名称
	public String getWorkItemName(DBManager dbm, String entityId, String itemId) throws Exception{
		String itemName = "";
		StringBuffer errmsg = new StringBuffer();
		errmsg.append("SELECT NAME FROM WORKITEM_");
		errmsg.append(entityId);
		errmsg.append(" WHERE ID = ");
		errmsg.append(itemId);
		itemName = dbm.executeQueryString(errmsg.toString());
		return itemName;
	}
}
