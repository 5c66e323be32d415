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

public class FeeManagerDAO {

    private ILogger log = LoggerManager.getInstance().create(
            FeeManagerDAO.class.getName());

    private DBManager dbm = null;
    
    /**
     * 获取多文件上传的文件数量
     * @param workItemId
     * @param id
     * @return
     */
    public int getWorkItemFileCount(int workItemId, int id) throws Exception {
    	int count = 0;
    	StringBuffer sql = new StringBuffer();
    	sql.append("SELECT count(FILEINFOID) as fileCount FROM "
        		+ getSysTableName(dbm,workItemId) + "_fileinfo where itemid = '" + id + "'");
    	try {
    		count = dbm.executeQueryInt(sql.toString());
    	}
    	catch(Exception ex) {
    		throw ex;
    	}
    	return count;
    }
    
    public void addWorkItemFile(int workItemId, int itemId, FIleInfoVO vo,FormFile file,String filePath) throws Exception {
    	try {
    		String sql = "select count(*) from "
            		+ getSysTableName(dbm,workItemId) + "_fileinfo where itemid = " + itemId + " and originalfilename='"+sqlLiteral(vo.getOriginalFileName())+"'";
            int count = dbm.executeQueryInt(sql);
            if(count > 0){
            	throw new Exception("文件名称重复");
            }
            
            //把文件写到服务器磁盘
            File dir = new File(filePath + vo.getParentpath());
            if (!dir.exists()) {
            	dir.mkdirs();
            }
            File f001 = new File(filePath + vo.getParentpath() + "/"+vo.getOriginalFileName());
            FileOutputStream out = new FileOutputStream(f001);
            InputStream in = file.getInputStream();
            int bytesPerFetch = 0;
            while ((bytesPerFetch = in.read()) != -1) {
                out.write(bytesPerFetch);
            }
            in.close();
            out.close();
            
            //写元数据
    		StringBuffer buf = new StringBuffer();
    		vo.setFileinfoid((int)(new UIDGenerator().getNewID(dbm, "fileinfoid")));
            buf.append("insert into "+ getSysTableName(dbm,workItemId) + "_fileinfo(itemid,originalFileName,Remark,UploadTime,UploadUser,fileinfoid,");
            buf.append("parentpath,filesize) values (");
            buf.append("'"+ itemId +"',");
            buf.append("'"+ sqlLiteral(vo.getOriginalFileName()) +"',");
            buf.append("'"+ sqlLiteral(vo.getRemark()) +"',");
            buf.append(""+ DateUtil.convertDate(new Date()) +",");
            buf.append("'"+ sqlLiteral(vo.getUploadUser()) +"',");
            buf.append("'"+ vo.getFileinfoid() +"',");
            buf.append("'"+ sqlLiteral(vo.getParentpath()) +"',");
            buf.append("'"+ vo.getFilesize() +"'");
            buf.append(")");
            dbm.insert(buf.toString());
    	}
    	catch(Exception ex) {
    		throw ex;
    	}    	
    }
    
    /**
     * 删除附件
     * @param workItemId
     * @param itemId
     * @param fileID
     * @throws Exception
     */
    public void delWorkItemFile(int workItemId, int itemId,List fileID) throws Exception {
    	try {
    		//删除文件
    		String filePath = Environment.getInstance().getParameter("FileManagerPath").getValue();
    		for(int i=0;i<fileID.size();i++){
    			String strFileID = fileID.get(i).toString();
    			String relePath = "";
    			Vector fileList = dbm.executeQueryVector3("select parentPath , originalfilename from "+ getSysTableName(dbm,workItemId) + "_fileinfo where itemid = '" + itemId + "' and fileinfoid='"+sqlLiteral(strFileID)+"'");
    			for (Iterator iterator = fileList.iterator(); iterator.hasNext();) {
                    Hashtable element = (Hashtable) iterator.next();
                    String p = element.get("PARENTPATH").toString();
                    String f  = element.get("ORIGINALFILENAME").toString();
                    relePath = p+"/"+f;
    			}
    			File file = new File(filePath + relePath);
    			if(file.exists()){
    				file.delete();
    			}
    		}    		
    		//删除元数据
    		dbm.delete("delete "+ getSysTableName(dbm,workItemId) + "_fileinfo where itemid = " + itemId + " and fileinfoid in ("+fileID.toString().replace("[", "").replace("]", "")+")");
    	}
    	catch(Exception ex) {
    		throw ex;
    	}    	
    }
    
    //根据工作项实例iID,删除对应的附件 
    private void delItemFile(int workItemId,int iId) throws Exception{
        try {
            String filePath = Environment.getInstance().getParameter("FileManagerPath").getValue();
            String sqlFile = "select fileinfoid,parentPath , originalfilename from "+ getSysTableName(dbm,workItemId) + "_fileinfo where itemid = '" + iId + "'";
            Vector fileList = dbm.executeQueryVector3(sqlFile);
            for (Iterator iterator = fileList.iterator(); iterator.hasNext();) {
                Hashtable element = (Hashtable) iterator.next();
                String p = element.get("PARENTPATH").toString();
                String f  = element.get("ORIGINALFILENAME").toString();
                String tempPath = p+"/"+f;
                File file = new File(filePath + tempPath);
                if(file.exists()){
                    file.delete();
                }
            }           
        }catch(Exception ex) {
            throw ex;
        }           
    }    
    /**
     * 根据流程状态ID获取流程状态名称
     * @param workItemId
     * @param id
     * @return
     * @throws Exception
     */
    public String getStatName(int workItemId,int id) throws Exception
    {
        String strStatName = "";
        StringBuffer sql = new StringBuffer();
        try {
            strStatName = dbm.executeQueryString("select statname from WORKPROCESS_STAT where objectid='"+workItemId+"' and statid = '"+id+"' and delflag = 0");
            return strStatName;
        }catch(Exception ex) {
            log.info("Erroe occur while getchangeID:sql String is:"+sql.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }
    }    
    /**
     * 根据类型，获取默认流程
     * @param workItemId
     * @param type
     * @return
     * @throws Exception
     */
    public String getStatByType(int workItemId,String type) throws Exception
    {
        String strStatID = "";
        StringBuffer sql = new StringBuffer();
        try {
            strStatID = dbm.executeQueryString("select defaultstatid from workprocess where objectid = "+workItemId+" and classid="+type);
            return strStatID;
        }catch(Exception ex) {
            log.info("Erroe occur while getStatByType:sql String is:"+sql.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }
    }
    /**
     * 获取表单类型(新建|修改)日志表
     * @param fieldName
     * @return
     */
    public boolean getFormType(int entityID,String fieldName,long hisVer) throws Exception
    {
        boolean isNew = false;
        int count = 0;
        StringBuffer sql = new StringBuffer();
        try {
            count = dbm.executeQueryInt("select count(entityid) cnt from FORM_FIELD_HIS where entityid = "+entityID+" and name ='newform' and fldname = '"+sqlLiteral(fieldName)+"' and hisver = '"+hisVer+"'" );
            if(count!=0){
                isNew = true;
            }else{
                isNew = false;
            }
            return isNew;
        }catch(Exception ex) {
            log.info("Erroe occur while getchangeID:sql String is:"+sql.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }       
    }
    /**
     * 获取指派人信息(Name和是否自由指达标识)
     * @param workItemId
     * @param itemId
     * @param fieldName
     * @return
     * @throws Exception
     */
    public UserInfo getAssingInfo(int workItemId,int itemId,String fieldName,long hisver) throws Exception
    {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserID("");
        userInfo.setUserName("");
        userInfo.setChannel("1");
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("select assignto,(select username from org_userinfo o1 where o1.userid = a.assignto) as assigntoUser");
            sql.append(" from "+ getSysTableName(dbm,workItemId)+" a where id = "+itemId+"" );
            Vector vtr = dbm.executeQueryVector3(sql.toString());
            for (Iterator iterator = vtr.iterator(); iterator.hasNext();) {
                Hashtable element = (Hashtable) iterator.next();
                userInfo.setUserID(element.get("ASSIGNTO").toString());
                userInfo.setUserName(element.get("ASSIGNTOUSER").toString());
            }  
            String strFreeAssign = dbm.executeQueryString("select inputType cnt from FORM_FIELD_HIS where entityid = "+workItemId+" and name ='"+sqlLiteral(fieldName)+"' and fldname = 'assignto' and hisver = '"+hisver+"'" );
            if(strFreeAssign == null){
            	strFreeAssign = "1";
            }
            userInfo.setChannel(strFreeAssign);
            return userInfo;
        }catch(Exception ex) {
            log.info("Erroe occur while getchangeID:sql String is:"+sql.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }
    }
    /**
     * 根据实体ID,工作项目ID获取执行人ID和名称
     * @param objectid
     * @param itemID
     * @param currID
     * @return
     */
    public UserInfo getStatUserInfo(int objectid,int itemID,int currID) throws Exception
    {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserID("");
        userInfo.setUserName("");
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("select b.*,(select username from org_userinfo a where a.userid = b.userid) as username from workitem_stat_user b");
            sql.append(" where objectid = " + objectid);
            sql.append(" and workitemid = " + itemID);
            sql.append(" and statID = " + currID);
            Vector vtr = dbm.executeQueryVector3(sql.toString());
            for (Iterator iterator = vtr.iterator(); iterator.hasNext();) {
                Hashtable element = (Hashtable) iterator.next();
                userInfo.setUserID(element.get("USERID").toString());
                userInfo.setUserName(element.get("USERNAME").toString());
            }  
            return userInfo;
        }catch(Exception ex) {
            log.info("Erroe occur while getStatUserInfo:sql String is:"+sql.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }       
    }
    /**
     * 根据id来从表中获取名称.可以获取对象，人员信息（多个也可以）
     * @param type
     * @param strID
     * @param entityName
     * @param entityId
     * @return
     */
    public String getNameByID(String type,String strID,String entityName,int entityId) throws Exception{
        if(strID == null || strID.equals("")){
            return "";
        }
        String userName = "";
        StringBuffer sql = new StringBuffer();
        try {
            if (type.equals("users")) {
                sql.append("select username from org_userInfo where userid in ("+strID+")");
                Vector vtr = dbm.executeQueryVector3(sql.toString());
                List userNames = new ArrayList(0);
                for (Iterator iterator = vtr.iterator(); iterator.hasNext();) {
                    Hashtable element = (Hashtable) iterator.next();
                    userNames.add(element.get("USERNAME"));
                }
                return userNames.toString().replace("[", "").replace("]", "").replace(" ", "");
            }else if(type.equals("user")){
                sql.append("select username from org_userInfo where userid = '"+sqlLiteral(strID)+"'");
            }else if(type.equals("project")){
                sql.append("select projectname from pj_baseinfo where projectid = '"+sqlLiteral(strID)+"'");
            }else if(type.equals("department")){
                sql.append("select departmentname from dpt_department where departmentid = '"+sqlLiteral(strID)+"'");
            }else if(type.equals("simpleobject")){
                //根据实体ID和属性名获取关联实体ID,再取其表名
                String sqlSimple = "select mentityid from entity_rel_entityrelation where rentityid="+entityId+" and rpropname='"+sqlLiteral(entityName)+"'"; 
                String strTableName = dbm.executeQueryString(sqlSimple);
                if(strTableName != null){
                    sql.append("select name from "+getSysTableName( dbm , Integer.parseInt(strTableName))+" where id="+strID);
                }
            }
            
            userName = dbm.executeQueryString(sql.toString());
            if (userName == null) {
                userName = "";
            }
            return userName;
        } catch (Exception ex) {
            log.info("Erroe occur while getNameByID:sql String is:"+sql.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }
    }
    
    /**
     * 获取view名下拉列表内容
     * @param entityId
     * @return
     */
    public List getViewFilter(int entityId) throws Exception{
        return ViewFilterUtil.getViewFilterList(entityId, dbm);
    }
    
    /**
     * 获取指定视图名称
     * @param entityId
     * @param userId
     * @return
     */
    public String getLastViewFilter(int entityId,int userId) throws Exception{
        String viewName = "";
        StringBuffer sql = new StringBuffer();
        sql.append("select a.lastview from entity_userlastview a,entity_view b where a.entityid="+entityId+" and a.userid="+userId+" and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "+entityId+")");
        try {
            viewName = dbm.executeQueryString(sql.toString());
            if(viewName == null){
                viewName = "listview";
                //选择一个不合法的值，清空
                String strDel = "delete from entity_userlastview where entityid="+entityId+" and lastview!='listview' and userid = "+userId;
                dbm.delete(strDel); 
            }
            return viewName;
        } catch (Exception ex) {
            log.info("Erroe occur while getViewFilter:sql String is:"+sql.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }
    }
    
    /**
     * 把用户最新的view名称存到数据库
     * @param entityId
     * @param viewName
     * @param userId
     */
    public String updateLastViewFilter(int entityId,String viewName,int userId) throws Exception{
        String resultMsg = "";
        StringBuffer updateSql1 = new StringBuffer();
        updateSql1.append("update entity_userlastview set lastview = '"+sqlLiteral(viewName)+"' where entityid="+entityId+" and userid = "+userId);
        try {
            dbm.update(updateSql1.toString());
            return resultMsg;
        } catch (Exception ex) {
            log.info("Erroe occur while updateLastViewFilter SQL1 is:"+updateSql1.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }       
    }
    
    /**
     * 判断数据库是否存在用户最新view记录
     * @param entityId
     * @param userId
     */
    public boolean isHaveLastViewFilter(int entityId,int userId) throws Exception{
        boolean isHaveLastViewFilter = false;
        StringBuffer selectSql1 = new StringBuffer();
        selectSql1.append("select a.lastview from");
        selectSql1.append("  entity_userlastview a,entity_view b");
        selectSql1.append(" where a.entityid="+entityId+" and a.userid = "+userId);
        selectSql1.append(" and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "+entityId+")");
        
        StringBuffer deleteSql3 = new StringBuffer();
        deleteSql3.append("delete from entity_userlastview where entityid = "+entityId+" and userid="+userId);
        try {
            String strViewName = dbm.executeQueryString(selectSql1.toString());
            if (strViewName !=null && strViewName.trim().length() != 0) {
                isHaveLastViewFilter = true;
            }else{
                //没有符合条件的记录。说明最后一次选择的视图label已删除或未选择过,则把entity_userlastview内容清空
                dbm.delete(deleteSql3.toString());//删除所有符合条件的字段
            }
            return isHaveLastViewFilter;
        } catch (Exception ex) {
            log.info("Erroe occur while isHaveLastViewFilter SQL1 is:"+selectSql1.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }
    }
    
    /**
     * 把用户最新的view名称存到数据库
     * @param entityId
     * @param viewName
     * @param userId
     */
    public void insertLastViewFilter(int entityId,String viewName,int userId) throws Exception{
        StringBuffer insertSql2 = new StringBuffer();
        insertSql2.append("insert into entity_userLastView (entityid,userid,lastview)");
        insertSql2.append(" values ("+entityId+","+userId+",'"+sqlLiteral(viewName)+"')");
        try {
            dbm.insert(insertSql2.toString());
        } catch (Exception ex) {
            log.info("Erroe occur while insertLastViewFilter SQL1 is:"+insertSql2.toString()+ " and Exception info is:"+ ex.toString());
            throw new Exception(ex.getMessage());
        }
    }
    private String getSysTableName( DBManager dbm , int workItemId)  throws SQLException , Exception{
        String tableName =  new WorkitemConfiguration().getWorkitem(workItemId).getSysTableName();
        return tableName;
    }

    private static String sqlLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }
    
    private String getSysTableNameAccess( DBManager dbm , int workItemId)  throws SQLException , Exception{
        String tableName = "BudgetDetails_access";
        if(workItemId == 46)
            tableName = "FeeDetails_access";
        return tableName;
    }
    
    private int getEtype( DBManager dbm , int workItemId)  throws SQLException , Exception{
        int etype =  new WorkitemConfiguration().getWorkitem(workItemId).getEtype();
        return etype;
    }

    private String getSysTableNameHeader( DBManager dbm , int workItemId)  throws SQLException , Exception{
        String tableName =  new WorkitemConfiguration().getWorkitem(workItemId).getSysTableName().split("_")[0];
        return tableName;
    }
    /**
     * 把vo转换成字符串
     * @param vo
     * @return
     */
    public String remarkStr(WorkItemRemarkVO vo) {

        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("时间: " + vo.getOpDate());
        strBuffer.append(" 用户: " + vo.getOpUserName());
        strBuffer.append(" 操作: " + vo.getOpName());
        strBuffer.append("\n---------------------------------------------------------");
        strBuffer.append("\n" + vo.getRemark() + "\n");

        return strBuffer.toString();
    }
    /**
     * 获取工作项备注
     * 
     * @param dbm
     * @param objectId
     * @param itemId
     * @return List 工作项备注
     * @throws Exception
     */
    public List getRemark(DBManager dbm,int objectId,int itemId) throws Exception {

        ArrayList list = new ArrayList();

        try {
            Vector vtr = dbm.executeQueryVector3(
                    "select c.ITEMID,c.REMARK,c.OPDATE,nvl(c.OPUSER,0),nvl(u.username, '未知用户') OPUSERNAME,c.OPNAME,c.OPRESULT"
                            + " from " + getSysTableName(dbm,objectId) + "_rec c"
                            + " left join org_userinfo u on u.userid = c.OPUSER"
                            + " where itemid=" + itemId + " order by c.OPDATE");// 得到一个Vector对象

            if (vtr == null) {
                return list;
            }

            for (int i = 0; i < vtr.size(); i++) {

                Hashtable element = (Hashtable) vtr.get(i);

                if (element != null && element.size() != 0) {

                    WorkItemRemarkVO vo = new WorkItemRemarkVO();

                    vo.setItemID(Integer.parseInt((String) element.get("ITEMID")));
                    vo.setRemark((String) element.get("REMARK"));
                    vo.setOpDate((String) element.get("OPDATE"));                    
                    vo.setOpUser((String) element.get("OPUSER"));
                    vo.setOpUserName((String) element.get("OPUSERNAME"));
                    vo.setOpName((String) element.get("OPNAME"));
                    vo.setOpResult((String) element.get("OPRESULT"));

                    list.add(vo);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            throw exp;
        }

        return list;
    }
    /**
     * 增加工作项备注的SQL语句
     * 
     * @param vo
     * @param objectId
     * @return String 工作项备注的SQL语句
     * @throws Exception
     */
    public String addRemarkSql(WorkItemRemarkVO vo,int objectId) throws Exception {

        if (vo.getItemID() <= 0) {
            return null;
        }

        StringBuffer buff = new StringBuffer();

        buff.append("insert into " + getSysTableName(dbm,objectId) + "_rec (ITEMID,REMARK,OPDATE,OPUSER,OPNAME,OPRESULT) ");
        buff.append(" values(" + vo.getItemID() + ", '" + sqlLiteral(vo.getRemark()) + "', sysdate, " + vo.getOpUser() + ", '"
                + sqlLiteral(vo.getOpName()) + "', '" + sqlLiteral(vo.getOpResult()) + "')");

        return buff.toString();
    }
    /**
     * 增加工作项的备注信息
     * 
     * @param dbm
     * @param remarkVO
     * @param objectId
     * @throws Exception
     */
    public void addRemark(DBManager dbm,WorkItemRemarkVO remarkVO,int objectId) throws Exception {

        try {

            String sql = addRemarkSql(remarkVO,objectId);

            if (sql == null) {
                return;
            }

            dbm.insert(sql);
        } catch (Exception exp) {
            exp.printStackTrace();
            throw exp;
        }
    }
    /**
     * 连接字符串
     * 
     * @param datas
     * @param separated
     * @return
     */
    public String concatArr(List datas, String separated) {

        StringBuffer buff = new StringBuffer();

        if (datas == null || datas.size() == 0) {

            return buff.toString();
        }

        for (int i = 0; i < datas.size(); i++) {

            buff.append(remarkStr((WorkItemRemarkVO) datas.get(i)) + separated);
        }

        if (buff.length() > 0) {

            buff.delete(buff.length() - separated.length() - 1, buff.length() - 1);
        }

        return buff.toString();
    }
    /**
     * 判断当前用户是否需要管理工作项
     * 
     * @param dbm
     * @param workItemId
     * @param userId
     * @return
     * @throws Exception
     */
    public static boolean isWorkItemMgr(DBManager dbm, int workItemId, int userId) throws Exception {

        new WorkitemConfiguration().getWorkitem(workItemId);

        int count = dbm.executeQueryInt("select count(1) from org_roleaccess ra join org_userroleinfo ur on ur.roleid=ra.roleid where ur.userid="
                + userId + " and ra.componentid=" + 80106 + " and ra.accesslevel>0");

        return count > 0;
    }    
    /**
     * 获取分派列表
     * 
     * @param entityid
     * @return
     * @throws Exception
     */
    public String getAssignList(DBManager dbm, String entityid, String workItemId) throws Exception {
        String assignList = "";
        StringBuffer assignBuffer = new StringBuffer();
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("SELECT DISTINCT A.OPUSER,B.USERNAME FROM WORKITEM_");
            sql.append(entityid);
            sql.append("_REC A");
            sql.append(" LEFT JOIN ORG_USERINFO B ON A.OPUSER = B.USERID");
            sql.append(" WHERE ITEMID=");
            sql.append(workItemId);
            Vector vtr = dbm.executeQueryVector3(sql.toString());
            for (Iterator it = vtr.iterator(); it.hasNext();) {
                Hashtable element = (Hashtable) it.next();
                String userid = element.get("OPUSER").toString();
                String username = element.get("USERNAME").toString();
                assignBuffer.append("{userid:");
                assignBuffer.append(userid);
                assignBuffer.append(",username:'");
                assignBuffer.append(username);
                assignBuffer.append("'},");
            }
            if(assignBuffer.length()>0){
                String temp = assignBuffer.substring(0, assignBuffer.length()-1);
                assignList = "["+temp+"]";                
            }            
        } catch (Exception e) {
            log.error("[message]:" + e.getMessage());
            throw e;
        }
        return assignList;
    }
    /**
     * 发送邮件和站内信
     * 
     * @param objectID
     * @param entityid
     * @param workItemId
     * @param sendTo
     * @throws Exception
     */
    public void sendMailAndMsg(DBManager dbm, int objectID, String senderList, String assignNameW, String entityid,
            String workItemId,String sendTo) throws Exception {
        try {
            Date sendTime = new Date();
            String entityName = getEntityName(dbm, entityid);
            String workItemName = getWorkItemName(dbm, entityid, workItemId);
            String title = (entityName + "分配通知");
            String message = (assignNameW + " 被 " + senderList + " 在 " + DateUtil.getTimeNow(sendTime)+" 分配到 " + entityName + " [" + workItemName + "]");
            //发送消息
            MsgBoardGenerator msgGen = new MsgBoardGenerator();
            msgGen.addMsg(dbm,objectID,title,message,sendTo,entityid,workItemId,sendTime);
            //发送邮件
            msgGen.addMail(dbm,title, message, sendTo.replaceAll(",", ";"));
        } catch (Exception e) {
            log.error("[message]:" + e.getMessage());
            throw e;
        }
    }
    /**
     * 获取实体的名称
     * 
     * @param entityid
     * @return
     * @throws Exception
     */
    public String getEntityName(DBManager dbm,String entityid) throws Exception{
        String entityName = "";
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT DISPLAYNAME FROM ENTITY_INFO WHERE ENTITYID = ");
        sql.append(entityid);
        entityName = dbm.executeQueryString(sql.toString());
        return entityName;
    }
    /**
     * 获取工作项名称
     * 
     * @param entityid
     * @param workItemId
     * @return
     * @throws Exception
     */
    public String getWorkItemName(DBManager dbm,String entityid,String workItemId) throws Exception{
        String workItemName = "";
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT NAME FROM WORKITEM_");
        sql.append(entityid);
        sql.append(" WHERE ID = ");
        sql.append(workItemId);
        workItemName = dbm.executeQueryString(sql.toString());
        return workItemName;
    }
}
