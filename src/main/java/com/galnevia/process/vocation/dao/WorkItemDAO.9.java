package com.galnevia.process.vocation.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.MsgBoardGenerator;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ViewFilterUtil;
import com.galnevia.process.mywork.vo.WorkItemRemarkVO;
import com.galnevia.process.org.bean.VCEntityAccessChecker;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.web.action.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.struts.upload.FormFile;

public class WorkItemDAO {
    private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());
    private DBManager dbm;

    private static String quote(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    private static long toLong(Object value) {
        return Long.parseLong(String.valueOf(value).trim());
    }

    private static String joinLongs(List values) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.size(); i++) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(toLong(values.get(i)));
        }
        return sb.toString();
    }

    /**
     * 添加工作项附件
     */
    public void addWorkItemFile(int entitId, int itemId, FIleInfoVO vo, FormFile file, String path) throws Exception {
        try {
            int cnt = dbm.executeQueryInt("select count(*) from " + EntityUtils.getTableName(entitId) + "_fileinfo where itemid = " + itemId + " and originalfilename='" + quote(vo.getOriginalFileName()) + "'");
            if (cnt > 0) {
                throw new Exception("文件名称重复");
            }
            //写出文件信息,存到根路径的相应目录下
            File parentFile = new File(path + vo.getParentpath());
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            File fileInfo = new File(path + vo.getParentpath() + "/" + vo.getOriginalFileName());
            FileOutputStream fos = new FileOutputStream(fileInfo);
            InputStream inputStream = file.getInputStream();
            int c;
            while ((c = inputStream.read()) != -1) {
                fos.write(c);
            }
            inputStream.close();
            fos.close();
            //保存数据;
            StringBuffer sql = new StringBuffer();
            vo.setFileinfoid((int) new UIDGenerator().getNewID(dbm, "fileinfoid"));
            sql.append("insert into " + EntityUtils.getTableName(entitId) + "_fileinfo(itemid,originalFileName,Remark,UploadTime,UploadUser,fileinfoid,");
            sql.append("parentpath,filesize) values (");
            sql.append("'" + itemId + "',");
            sql.append("'" + quote(vo.getOriginalFileName()) + "',");
            sql.append("'" + quote(vo.getRemark()) + "',");
            sql.append("" + DateUtil.convertDate(new java.util.Date()) + ",");
            sql.append("'" + quote(vo.getUploadUser()) + "',");
            sql.append("'" + vo.getFileinfoid() + "',");
            sql.append("'" + quote(vo.getParentpath()) + "',");
            sql.append("'" + quote(vo.getFilesize()) + "'");
            sql.append(")");
            dbm.insert(sql.toString());
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 删除工作项附件
     */
    public void delWorkItemFile(int entitId, int itemId, List fileInfoIds) throws Exception {
        try {
            //从数据库检索出来数据
            String rootPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
            for (int i = 0; i < fileInfoIds.size(); i++) {
                String fileInfoId = (String) fileInfoIds.get(i).toString();
                String orginalFileName = "";
                Vector v = dbm.executeQueryVector3("select parentPath , originalfilename from " + EntityUtils.getTableName(entitId) + "_fileinfo where itemid = '" + itemId + "' and fileinfoid='" + quote(fileInfoId) + "'");
                for (Iterator iter = v.iterator(); iter.hasNext(); ) {
                    Hashtable h = (Hashtable) iter.next();
                    orginalFileName = h.get("PARENTPATH").toString() + "/" + h.get("ORIGINALFILENAME").toString();
                }
                File dirFile = new File(rootPath + orginalFileName);
                if (dirFile.exists()) {
                    dirFile.delete();
                }
            }
            //批量删除
            dbm.delete("delete " + EntityUtils.getTableName(entitId) + "_fileinfo where itemid = " + itemId + " and fileinfoid in (" + joinLongs(fileInfoIds) + ")");
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 删除工作项的所有附件文件
     */
    private void delItemFile(int entitId, int itemId) throws Exception {
        try {
            //从数据库检索出来数据
            String rootPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
            String sql = "select fileinfoid,parentPath , originalfilename from " + EntityUtils.getTableName(entitId) + "_fileinfo where itemid = '" + itemId + "'";
            for (Iterator iter = dbm.executeQueryVector3(sql).iterator(); iter.hasNext(); ) {
                Hashtable h = (Hashtable) iter.next();
                String orginalFileName = h.get("PARENTPATH").toString() + "/" + h.get("ORIGINALFILENAME").toString();
                File dirFile = new File(rootPath + orginalFileName);
                if (dirFile.exists()) {
                    dirFile.delete();
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 根据ObjectId 和 StatId 查询状态名称
     *
     * @param objectID
     * @param statId
     * @return 返回状态名称
     */
    public String getStatName(int objectID, int statId) throws Exception {
        String result = "";
        StringBuffer sql = new StringBuffer();

        try {
            return dbm.executeQueryString("select statname from WORKPROCESS_STAT where objectid='" + objectID + "' and statid = '" + statId + "' and delflag = 0");

        } catch (Exception ex) {
            log.info("Erroe occur while getchangeID" + ":" + "sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * 根据ObjectId 和 TypeId 查询默认状态
     *
     * @param objectID
     * @param typeId
     * @return 返回默认状态ID
     */
    public String getStatByType(int objectID, String typeId) throws Exception {
        String result = "";
        StringBuffer sql = new StringBuffer();

        try {
            return dbm.executeQueryString("select defaultstatid from workprocess where objectid = " + objectID + " and classid=" + toLong(typeId));

        } catch (Exception ex) {
            log.info("Erroe occur while getStatByType" + ":" + "sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * 根据 objectID 和 FormItem 查询当前字段是否在新建表单中
     *
     * @param objectID
     * @param formItem
     * @param newForm
     * @return 存在返回 true
     */
    public boolean getFormType(int objectID, String formItem, long newForm) throws Exception {
        int result = 0;
        StringBuffer sql = new StringBuffer();

        try {
            return dbm.executeQueryInt("select count(entityid) cnt from FORM_FIELD_HIS where entityid = " + objectID + " and name ='newform' and fldname = '" + quote(formItem) + "' and hisver = '" + newForm + "'") != 0;

        } catch (Exception ex) {
            log.info("Erroe occur while getchangeID" + ":" + "sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * 根据objectID 和 ItemID 查询指定人和其类型
     *
     * @param objectID
     * @param itemID
     * @param curr
     * @param newForm
     * @return 返回指定人信息
     */
    public UserInfo getAssingInfo(int objectID, int itemID, String curr, long newForm) throws Exception {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserID("");
        userInfo.setUserName("");
        userInfo.setChannel("1");
        StringBuffer sql = new StringBuffer();

        try {
            //ASSIGNTO
            sql.append("select assignto,(select username from org_userinfo where userid = a.assignto) as assigntoUser");
            sql.append(" from " + EntityUtils.getTableName(objectID) + " a where id = " + itemID);
            for (Iterator iter = dbm.executeQueryVector3(sql.toString()).iterator(); iter.hasNext(); ) {
                Hashtable h = (Hashtable) iter.next();
                userInfo.setUserID(h.get("ASSIGNTO").toString());
                userInfo.setUserName(h.get("ASSIGNTOUSER").toString());
            }
            String cnt = dbm.executeQueryString("select inputType cnt from FORM_FIELD_HIS where entityid = " + objectID + " and name ='" + quote(curr) + "' and fldname = 'assignto' and hisver = '" + newForm + "'");
            if (cnt == null) {
                cnt = "1";
            }
            userInfo.setChannel(cnt);

        } catch (Exception ex) {
            log.info("Erroe occur while getchangeID" + ":" + "sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }

        return userInfo;
    }


    /**
     * 根据objectID 和 ItemID 查询状态的指定人
     *
     * @param objectID
     * @param itemID
     * @param sutatid
     * @return 返回指定人信息
     */
    public UserInfo getStatUserInfo(int objectID, int itemID, int sutatid) throws Exception {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserID("");
        userInfo.setUserName("");
        StringBuffer sql = new StringBuffer();

        try {
            sql.append("select b.*,(select username from org_userinfo a where a.userid = b.userid) as username from workitem_stat_user b");
            sql.append(" where objectid = " + objectID);
            sql.append(" and workitemid = " + itemID);
            sql.append(" and statID = " + sutatid);
            for (Iterator iter = dbm.executeQueryVector3(sql.toString()).iterator(); iter.hasNext(); ) {
                Hashtable h = (Hashtable) iter.next();
                userInfo.setUserID(h.get("USERID").toString());
                userInfo.setUserName(h.get("USERNAME").toString());
            }

        } catch (Exception ex) {
            log.info("Erroe occur while getStatUserInfo" + ":" + "sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }

        return userInfo;
    }

    /**
     * 根据多种 ID 查询对应名称
     *
     * @param type     类型的type
     * @param id       找到的数据Id
     * @param curr
     * @param objectID
     * @return 返回TypeName
     */
    public String getNameByID(String type, String id, String curr, int objectID) throws Exception {
        String result = "";
        if(id == null || id.equals("")) return "";
        StringBuffer sql = new StringBuffer();

        try {
            if (type.equals("users")) {
                sql.append("select username from org_userInfo where userid in (" + joinLongs(Arrays.asList(id.split(","))) + ")");
                Iterator back = dbm.executeQueryVector3(sql.toString()).iterator();
                List userStr = new ArrayList(0);
                while (back.hasNext()) {
                    Hashtable row = (Hashtable) back.next();
                    userStr.add(row.get("USERNAME"));
                }
                return userStr.toString().replace("[", "").replace("]","").replace(" ","");
            } else if (type.equals("user")) {
                sql.append("select username from org_userInfo where userid = '" + quote(id) + "'");
            } else if (type.equals("project")) {
                sql.append("select projectname from pj_baseinfo where projectid = '" + quote(id) + "'");
            } else if (type.equals("department")) {
                sql.append("select departmentname from dpt_department where departmentid = '" + quote(id) + "'");
            } else if (type.equals("simpleobject")) {
                String sqlStr = "select mentityid from entity_rel_entityrelation where rentityid=" + objectID + " and rpropname='" + quote(curr) + "'";
                String idType = dbm.executeQueryString(sqlStr);
                if (idType != null) {
                    sql.append("select name from " + EntityUtils.getTableName(Integer.parseInt(idType)) + " where id=" + toLong(id));
                }
            }
            String info = dbm.executeQueryString(sql.toString());
            if (info == null) {
                info = "";
            }
            return info;
        } catch (Exception ex) {
            log.info("Erroe occur while getNameByID" + ":" + "sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * 查询ViewFilter
     */
    public List getViewFilter(int objid) throws Exception {

        return ViewFilterUtil.getViewFilterList(objid, dbm);
    }

    /**
     * 查询用户最后使用的视图,不存在时返回 listview
     */
    public String getLastViewFilter(int objid, int userID) throws Exception {
        String result = "";
        String sql = "select a.lastview from entity_userlastview a,entity_view b where a.entityid=" + objid + " and a.userid=" + userID + " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = " + objid + ")";
        try {
            String lastView = dbm.executeQueryString(sql);
            if (lastView == null) {
                lastView = "listview";
                dbm.delete("delete from entity_userlastview where entityid=" + objid + " and lastview!='listview' and userid = " + userID);
            }
            return lastView;
        } catch (Exception ex) {
            log.info("Erroe occur while getViewFilter" + ":" + "sql String is:" + sql + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }

    }

    public String updateLastViewFilter(int entityId, String viewName, int userId) throws Exception {
        String result = "";
        String sql = "";
        sql = "update entity_userlastview set lastview = '" + quote(viewName) + "'" + " where entityid=" + entityId + " and userid = " + userId;
        try {
            dbm.update(sql);
        } catch (Exception ex) {
            log.info("Erroe occur while updateLastViewFilter SQL1 is:" + sql + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
        return result;
    }

    public boolean isHaveLastViewFilter(int entityId, int userId) throws Exception {
        boolean result = false;
        String sql = "select a.lastview from " +
                " entity_userlastview a,entity_view b" +
                " where a.entityid=" + entityId +
                " and a.userid = " + userId +
                " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = " + entityId + ")";
        String executesql = "delete from entity_userlastview where entityid = " + entityId + " and userid=" + userId;
        try {
            String lastView = (String) dbm.executeQueryString(sql);
            if (lastView != null && lastView.trim().length() != 0) {
                result = true;
            } else {
                dbm.delete(executesql);
            }
        } catch (Exception ex) {
            log.info("Erroe occur while isHaveLastViewFilter SQL1 is:" + sql + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
        return result;
    }

    public void insertLastViewFilter(int entityId, String viewName, int userId) throws Exception {
        String sql = "";
        sql = "insert into entity_userLastView (entityid,userid,lastview) values (" + entityId + "," + userId + "," + "'" + quote(viewName) + "')";

        try {
            dbm.insert(sql);
        } catch (Exception ex) {
            log.info("Erroe occur while insertLastViewFilter SQL1 is:" + sql + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }

    }

    // 获取备注信息.
    public String remarkStr(WorkItemRemarkVO vo) {
        StringBuffer sb = new StringBuffer();
        sb.append("时间: " + vo.getOpDate());
        sb.append(" 用户: " + vo.getOpUserName());
        sb.append(" 操作: " + vo.getOpName());
        sb.append("\n---------------------------------------------------------");
        sb.append("\n" + vo.getRemark() + "\n");
        return sb.toString();
    }

    /**
     * 根据条目获取备注
     *
     * @param dbm
     * @param entityId
     * @param itemId
     * @return
     * @throws Exception
     */
    public List getRemark(DBManager dbm, int entityId, int itemId) throws Exception {
        List back = new ArrayList();
        try {
            Vector back2 = dbm.executeQueryVector3("select c.ITEMID,c.REMARK,c.OPDATE,nvl(c.OPUSER,0),nvl(u.username, '未知用户') OPUSERNAME,c.OPNAME,c.OPRESULT from " + EntityUtils.getTableName(entityId) + "_rec c" +
                    " left join org_userinfo u on u.userid = c.OPUSER" +
                    " where itemid=" + itemId + " order by c.OPDATE");
            if (back2 == null)
                return back;

            for (int i = 0; i < back2.size(); i++) {
                Hashtable row = (Hashtable) back2.get(i);
                if (row == null || row.size() == 0)
                    continue;

                WorkItemRemarkVO remark = new WorkItemRemarkVO();
                remark.setItemID(Integer.parseInt((String) row.get("ITEMID")));
                remark.setRemark((String) row.get("REMARK"));
                remark.setOpDate((String) row.get("OPDATE"));
                remark.setOpUser((String) row.get("OPUSER"));
                remark.setOpUserName((String) row.get("OPUSERNAME"));
                remark.setOpName((String) row.get("OPNAME"));
                remark.setOpResult((String) row.get("OPRESULT"));

                back.add(remark);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return back;
    }

    // 获取 添加备注 sql
    private List<String> addRemarkSql(WorkItemRemarkVO vo, int entityId) throws Exception {
        return addRemarkSql(vo, entityId, true);
    }

    // 获取 添加备注 sql,isFromHistory 为 true 时同时为操作人写入访问权限
    @SuppressWarnings("unchecked")
    private List<String> addRemarkSql(WorkItemRemarkVO vo, int entityId, boolean isFromHistory) throws Exception {
        // 条目不存在
        if (vo.getItemID() <= 0)
            return null;
        List sqls = new ArrayList();
        long opUser = toLong(vo.getOpUser());

        StringBuffer sql = new StringBuffer();
        sql.append("insert into " + EntityUtils.getTableName(entityId) + "_rec (ITEMID,REMARK,OPDATE,OPUSER,OPNAME,OPRESULT) ");
        sql.append(" values(");
        sql.append(vo.getItemID());
        sql.append(", '");
        sql.append(quote(vo.getRemark()));
        sql.append("', sysdate, ");
        sql.append(opUser);
        sql.append(", '");
        sql.append(quote(vo.getOpName()));
        sql.append("', '");
        sql.append(quote(vo.getOpResult())).append("')");
        sqls.add(sql.toString());
        if (isFromHistory){
            if (EntityUtils.isWorkitemObject4Voc(entityId)) { // 业务表单
                sqls.add("delete from " + EntityUtils.getTableName(entityId) + "_access where roleid in (select '40'||componenttype from org_functioncomponent where componentid=" + entityId + ") and id=" + vo.getItemID() + " and userid=" + opUser);
                sqls.add("insert into " + EntityUtils.getTableName(entityId) + "_access(roleid,accesstype,modifyperson,modifydate,id,userid) select '40'||componenttype,2," + opUser + ",sysdate," + vo.getItemID() + "," + opUser + " from org_functioncomponent where componentid=" + entityId);
            } else if (EntityUtils.isWorkitemObject4User(entityId)) { // 用户表单
                sqls.add("delete from " + EntityUtils.getTableName(entityId) + "_access where roleid=9 and id=" + vo.getItemID() + " and userid=" + opUser);
                sqls.add("insert into " + EntityUtils.getTableName(entityId) + "_access(roleid,accesstype,modifyperson,modifydate,id,userid) values(9,2," + opUser + ",sysdate," + vo.getItemID() + "," + opUser + ")");
            }
        }
        return sqls;
    }

    /**
     * 添加备注
     *
     * @param dbm
     * @param vo
     * @param entityId
     * @throws Exception
     */
    public void addRemark(DBManager dbm, WorkItemRemarkVO vo, int entityId) throws Exception {
        try {
            List<String> sqls = addRemarkSql(vo, entityId);
            if (sqls == null)
                return;
            dbm.executeBatch(sqls);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 合并备注列表为字符串
     *
     * @return
     */
    public String concatArr(List remarks, String _split) {
        StringBuffer str = new StringBuffer();
        if (remarks == null || remarks.size() == 0)
            return str.toString();

        for (int i = 0; i < remarks.size(); i++)
            str.append(remarkStr((WorkItemRemarkVO) remarks.get(i)) + _split);

        if (str.length() > 0)
            str.delete(str.length() - _split.length() - 1, str.length() - 1);
        return str.toString();
    }

    /**
     * 是否任务项管理员
     *
     * @param dbm
     * @param entityId
     * @param userId
     * @return
     * @throws Exception
     */
    public static boolean isWorkItemMgr(DBManager dbm, int entityId, int userId) throws Exception {
        VCEntityAccessChecker finder = new VCEntityAccessChecker(dbm, entityId, userId);
        Hashtable managerRole = finder.getUserPurviewMap(new int[]{2});
        return managerRole.size() > 0;
    }

    public static boolean isWorkItemMgr2(DBManager dbm, int entityId, int userId) throws Exception {
        VCEntityAccessChecker finder = new VCEntityAccessChecker(dbm, entityId, userId);

        Hashtable managerRole = finder.getUserPurviewMap(new int[]{2});
        return managerRole.size() > 0;
    }

    /**
     * 获取在工作项上有操作记录的用户列表
     *
     * @param dbm
     * @param entityId
     * @param itemId
     * @return
     * @throws Exception
     */
    public String getAssignList(DBManager dbm, String entityId, String itemId) throws Exception {
        String str = "";
        StringBuffer sql = new StringBuffer();
        StringBuffer list = new StringBuffer();
        try {
            sql.append("SELECT DISTINCT A.OPUSER,B.USERNAME FROM WORKITEM_");
            sql.append(toLong(entityId));
            sql.append("_REC A");
            sql.append(" LEFT JOIN ORG_USERINFO B ON A.OPUSER = B.USERID");
            sql.append(" WHERE ITEMID=");
            sql.append(toLong(itemId));
            for (Iterator iter = dbm.executeQueryVector3(sql.toString()).iterator(); iter.hasNext(); ) {
                Hashtable h = (Hashtable) iter.next();
                String userID = h.get("OPUSER").toString();
                String userName = h.get("USERNAME").toString();
                list.append("{userid:");
                list.append(userID);
                list.append(",username:'");
                list.append(userName);
                list.append("'},");
            }
            if (list.length() > 0) {
                String arrStr = list.substring(0, list.length() - 1);
                str = "[" + arrStr + "]";
            }
        } catch (Exception e) {
            log.error("[message]:" + e.getMessage());
            throw e;
        }
        return str;
    }

    /**
     * 发送邮件和事务性通知
     *
     * @param dbm
     * @param entityId
     * @param itemId
     * @param userIds
     * @throws Exception
     */
    public void sendMailAndMsg(DBManager dbm, int user, String currentUser, String receiver, String entityId, String itemId, String userIds) throws Exception {
        // 事务性通知: 实体名称 + 分配通知，工作项名称，当前用户，当前时间，执行人员
        try {
            java.util.Date now = new java.util.Date();
            String entityName = getEntityName(dbm, entityId);
            String workItemName = getWorkItemName(dbm, entityId, itemId);
            String title = entityName + "分配通知";
            String content = receiver + " 被 " + currentUser + " 在 " + DateUtil.getTimeNow(now) + " 分配到 " + entityName + " [" + workItemName + "]";
            MsgBoardGenerator board = new MsgBoardGenerator();
            board.addMsg(dbm, user, title, content, userIds, entityId, itemId, now);
            board.addMail(dbm, title, content, userIds.replaceAll(",", ";"));
        } catch (Exception e) {
            log.error("[message]:" + e.getMessage());
            throw e;
        }
    }

    public String getEntityName(DBManager dbm, String entityId) throws Exception {
        String str = "";
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT DISPLAYNAME FROM ENTITY_INFO WHERE ENTITYID = ");
        sql.append(toLong(entityId));
        return dbm.executeQueryString(sql.toString());
    }

    public String getWorkItemName(DBManager dbm, String entityId, String itemId) throws Exception {
        String str = "";
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT NAME FROM WORKITEM_");
        sql.append(toLong(entityId));
        sql.append(" WHERE ID = ");
        sql.append(toLong(itemId));
        return dbm.executeQueryString(sql.toString());
    }

    public String getUserName(DBManager dbm, String userId) throws Exception {
        String str = "";
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("SELECT USERNAME FROM ORG_USERINFO WHERE USERID=");
            sql.append(toLong(userId));
            return dbm.executeQueryString(sql.toString());
        } catch (Exception e) {
            log.error("[message]:" + e.getMessage());
            throw e;
        }

    }

}
