package com.galnevia.process.mywork.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.entity.code.CodeUtils;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.process.mywork.vo.WorkItemStatUserVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class WorkItemDAO{

	private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());

  private DBManager dbm;

  /**
   * 取得工作项信息
   * @param entityID 工作项类型编号
   * @param itemID 工作项编号
   * @return 数据匹配所取得的工作项信息
   * @throws Exception
   */
  public WorkItemInfoVO getWorkItemInfo(int entityID, int itemID) throws Exception {
    Iterator ite;
    Hashtable info;
    WorkItemInfoVO vo = new WorkItemInfoVO();
    try {
      StringBuffer buffer = new StringBuffer();
      buffer.append("SELECT a.ID, a.entityid, a.code,");
      buffer.append("a.NAME, a.description, ");
			buffer.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
      buffer.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
      buffer.append("a.owner,");
      buffer.append("(select username from org_userinfo where userid = a.owner) as owner_name,");
      buffer.append("a.assignto,");
      buffer.append("(select username from org_userinfo where userid = a.assignto) as assignto_name,");
      buffer.append("a.assigndate, ");
      buffer.append("(select username from org_userinfo where userid = a.creator) as creator,");
      buffer.append("a.createdate,");
      buffer.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
      buffer.append("a.modifydate, ");
      buffer.append("a.opener,");
      buffer.append("(select username from org_userinfo where userid = a.opener) as opener_name,");
      buffer.append("a.opendate, ");
      buffer.append("a.closer,");
      buffer.append("(select username from org_userinfo where userid = a.closer) as closer_name,");
      buffer.append("a.closedate,");
      buffer.append("a.pri,");
      buffer.append("decode(a.pri,0,'高',1,'中','低') as pri_name,");
      buffer.append("a.projectid,");
      buffer.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,");
      buffer.append("a.departmentid,");
      buffer.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,");
      buffer.append("a.reqstartdate, a.reqfinishdate,");
      buffer.append("a.reqworktime, a.planstartdate,");
      buffer.append("a.planfinishdate, a.planworktime,");
      buffer.append("a.completepercent, a.actualstartdate,");
      buffer.append("a.actualfinishdate, a.actualworktime,");
      
      if (String.valueOf(entityID).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
        buffer.append("a.probability, a.aftereffect, a.influence, a.timeframework,");
      }
      buffer.append("a.delflag,b.*");
      buffer.append(" FROM " + EntityUtils.getTableName(entityID) + " a," + EntityUtils.getTableName(entityID) + "_field b");
      buffer.append(" WHERE delflag = 0 and a.id = '" + itemID + "' AND a.ID = b.itemid");
      log.info("工作项信息[sql]：" + buffer.toString());
      ite = dbm.executeQueryVector3(buffer.toString()).iterator();
      if (ite.hasNext()) {
        info = (Hashtable) ite.next();
        vo.setData(info);
        // 添加备注数据
        info.put("REMARK", getWorkItemRemark(entityID,itemID));
      }
    }
    catch (SQLException sqle) {
      sqle.printStackTrace();
      log.fatal(sqle.getMessage());
      throw sqle;
    }
    return vo;
  }
  
  /**
   * 取得工作项信息
   * @param entityID 工作项类型编号
   * @param itemID 工作项编号
   * @return 数据匹配所取得的工作项信息
   * @throws Exception
   */
  public WorkItemInfoVO getWorkItemInfo2(int entityID, int itemID) throws Exception {
    Iterator ite;
    Hashtable info;
    WorkItemInfoVO vo = new WorkItemInfoVO();
    try {
      StringBuffer buffer = new StringBuffer();
      buffer.append(" SELECT a.ID, a.entityid, a.code,a.NAME, a.description,");
			buffer.append(" (SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
      buffer.append(" (select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
      buffer.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
      buffer.append(" (select username from org_userinfo where userid = a.creator) as creator_name,a.creator,a.createdate,");
      buffer.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
      buffer.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
      buffer.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
      buffer.append(" a.delflag,b.*");
      buffer.append(" FROM " + EntityUtils.getTableName(entityID) + " a," + EntityUtils.getTableName(entityID) + "_field b");
      buffer.append(" WHERE delflag = 0 and a.id = '" + itemID + "' AND a.ID = b.itemid");
      log.info("工作项信息[sql]：" + buffer.toString());
      ite = dbm.executeQueryVector3(buffer.toString()).iterator();
      if (ite.hasNext()) {
        info = (Hashtable) ite.next();
        vo.setData(info);
        // 添加备注数据
        info.put("REMARK", getWorkItemRemark(entityID,itemID));
      }
    }
    catch (SQLException sqle) {
      sqle.printStackTrace();
      log.fatal(sqle.getMessage());
      throw sqle;
    }
    return vo;
  }
  
  /**
   * 取得工作项详细信息
   * @param entityID 工作项类型编号
   * @param itemID 工作项编号
   * @return 数据匹配所取得的工作项信息
   * @throws Exception
   */
  public WorkItemInfoVO getWorkItemInfo3(int entityID, int itemID) throws Exception {
    Iterator ite;
    Hashtable info;
    WorkItemInfoVO vo = new WorkItemInfoVO();
    try {
      StringBuffer buffer = new StringBuffer();
      buffer.append(" SELECT tsID id, " + entityID + " entityid, tscode code,tsname NAME, '' description,");
			buffer.append(" (SELECT classname from workprocess wp where wp.classid = a.TSTYPE and wp.objectid = " + entityID + ") as objtype,");
      buffer.append(" (select statname from workprocess_stat ws where ws.statid=a.TSSTAT and ws.objectid=" + entityID + ") as objstat,");
      buffer.append(" (select username from org_userinfo where userid = a.owner) as owner_name,a.owner,");
      buffer.append(" (select username from org_userinfo where userid = a.CREATEPERSON) as creator_name,a.CREATEPERSON,a.createdate,");
      buffer.append(" (select username from org_userinfo where userid = a.modifyperson) as modifyperson_name,a.modifyperson,a.modifydate,");
      buffer.append(" (select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid_name,a.projectid,");
      buffer.append(" (select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid_name,a.departmentid,");
      buffer.append(" a.delflag");
      buffer.append(" FROM ts_baseinfo a");
      buffer.append(" WHERE delflag = 0 and a.tsid = '" + itemID + "'");
      log.info("任务单信息[sql]：" + buffer.toString());
      ite = dbm.executeQueryVector3(buffer.toString()).iterator();
      if (ite.hasNext()) {
        info = (Hashtable) ite.next();
        vo.setData(info);
      }
    }
    catch (SQLException sqle) {
      sqle.printStackTrace();
      log.fatal(sqle.getMessage());
      throw sqle;
    }
    return vo;
  }

  
  /**
   * 工作项删除
   * @param entityID 工作项类型编号
   * @param idList 工作项编号列表
   * @exception Exception
   */
  public void delWorkItem(String entityID, List idList) throws Exception {
    List batch = new ArrayList();
    String item;
    try {
      for (int i = 0; i < idList.size(); i++) {
        item = idList.get(i).toString();
        // 删除附件文件
        delItemFile(Integer.parseInt(entityID), Integer.parseInt(item));
        // 删除附件记录信息
        batch.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityID)) + "_fileinfo where itemid = " + item);
        // 删除变更记录
        batch.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityID)) + "_rec where itemid = " + item);
        // 删除工作项自定义属性
        batch.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityID)) + "_field where itemid = " + item);
        // 删除工作项系统属性
        batch.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityID)) + " where id = " + item);
        // 删除输出表工作项用户对应信息
        batch.add("delete workitem_stat_user where objectid = " + entityID + " and workitemid = " + item);

        if (EntityUtils.getEtype(Integer.parseInt(entityID))==8 ){
        		batch.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityID)) + "_access" + " where id = " + item);
        		// 更新流程表中状态
        		batch.add("update obj_wfstep set status=3 where status=1 and objecttype=" + entityID +" and objectid=" + item);
        }
        else if (EntityUtils.getEtype(Integer.parseInt(entityID))==4){
        	
        	batch.add("delete " + EntityUtils.getTableName(Integer.parseInt(entityID)) + "_stat" + " where itemid = " + item);
        }
      }
      // 进行事务处理
      dbm.executeBatch(batch);
    }
    catch (Exception e) {
      e.printStackTrace();
      log.fatal(e.getMessage());
      throw e;
    }
  }
  
  /**
   * 工作项新建
   * @param vo 相关信息
   * @param ID 用户ID
   * @param pathList 文件路径列表信息
   * @return 新建工作项编号
   * @exception Exception
   */

  public int addWorkItem(WorkItemFormVO vo,int ID,List pathList) throws Exception {
    long itemID = 0;
    String code;
    String sql;
    Date now;
    StringBuffer fieldName, fieldValues, systemName, systemValues;
    List batch = new ArrayList();
	HashMap pathMap = new HashMap();
    try {
      WorkitemConfiguration wic = new WorkitemConfiguration();
      wic.getWorkitem(vo.getEntityID());
      
      fieldName = new StringBuffer();
      fieldValues = new StringBuffer();
      systemName = new StringBuffer();
      systemValues = new StringBuffer();
      List fieldList = vo.getFieldList();

      itemID = (new UIDGenerator()).getNewID(dbm,"workitemid");
      for ( int i = 0; i < fieldList.size(); i++){
        WorkItemFieldVO  workItemField = (WorkItemFieldVO ) fieldList.get(i);
        // 工作项系统属性
        if (workItemField.getSystype()==1){
          systemName.append(",");
          systemName.append(workItemField.getName());
          systemValues.append(",");
          if (workItemField.getDataType() == 8 && !workItemField.getValue().equals("")) {
            systemValues.append("to_date('" + escapeLiteral(workItemField.getValue()) + "','yyyy-MM-dd HH24:mi:ss')");
          }
          else {
        	String value2=workItemField.getValue();
    		if("departmentid".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("'value'".replace("value", "0"));
    		}else if("projectid".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("'value'".replace("value", "0"));
    		}else if("actualfinishdate".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("null");
    		}else if("actualstartdate".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("null");
    		}else if("actualworktime".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("0");
    		}else if("closedate".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("null");
    		}else if("opendate".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("null");
    		}else if("planfinishdate".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("null");
    		}else if("planstartdate".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("null");
    		}else if("completepercent".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("0");
    		}else if("planworktime".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("0");
    		}else if("reqfinishdate".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("null");
    		}else if("reqstartdate".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("null");
    		}else if("reqworktime".equals(workItemField.getName())&&"".equals(value2)) {
    			systemValues.append("0");
    		} else {
    			systemValues.append("'value'".replace("value", escapeLiteral(workItemField.getValue())));
    		}
          }
        }
        else {
          fieldName.append(",");
          fieldName.append(workItemField.getName());
          fieldValues.append(",");
          if (workItemField.getDataType() == 8 && !workItemField.getValue().equals("")) {
            fieldValues.append(DateUtil.convertDate(workItemField.getValue()));
          }else if(workItemField.getDataType() == 30){
        		UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(vo.getEntityID()),workItemField.getName(),
        				" where itemid = "+itemID,workItemField.getValue(), pathMap);
        	  fieldValues.append(UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue()));
          } else {
            fieldValues.append("'value'".replace("value", escapeLiteral(workItemField.getValue())));
          }
        }
      }
        sql = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx] " +
                "(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,assignto,assigndate,objtype,objstat [fieldName])" +
                " VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],[owner],[assignto],[assigndate],[objtype],[objstat] [values])";

        now = new Date();
        //替换系统信息
        sql = sql.replace("[xxx]", String.valueOf(vo.getEntityID())).
                replace("[entityid]", String.valueOf(vo.getEntityID())).
                replace("[id]", String.valueOf(itemID)).
                replace("[creator]", String.valueOf(ID)).
                replace("[createdate]", DateUtil.convertDate(now)).
                replace("[modifyperson]", String.valueOf(ID)).
                replace("[modifydate]", DateUtil.convertDate(now));
        // 取得工作项编码
        code = CodeUtils.newCode(dbm,vo.getEntityID(),itemID, vo);
        HashMap placeholders = new HashMap();
        placeholders.put("[code]", "'" + escapeLiteral(code) + "'");

        if (vo.getOwner().equals("")) {
          placeholders.put("[owner]", "'" + ID + "'");
        }
        else if (vo.getOwner().equals("0"))  {
           placeholders.put("[owner]", "'" + ID + "'");
        }else {
          placeholders.put("[owner]", "'" + escapeLiteral(vo.getOwner()) + "'");
        }
        if (vo.getAssignto().equals("")) {
          placeholders.put("[assignto]", "'" + ID + "'");
          placeholders.put("[assigndate]", DateUtil.convertDate(now));
        }
        else if (vo.getAssignto().equals("0"))  {
          placeholders.put("[assignto]", "'0'");
          placeholders.put("[assigndate]", "''");
        }else {
           placeholders.put("[assignto]", "'" + escapeLiteral(vo.getAssignto()) + "'");
           placeholders.put("[assigndate]", DateUtil.convertDate(now));
        }

        if (vo.getObjtype().equals("")) {
          placeholders.put("[objtype]", "''");
          placeholders.put("[objstat]", "''");
        }
        else if (vo.getObjstat().equals("")) {
          placeholders.put("[objtype]", "'" + escapeLiteral(vo.getObjtype()) + "'");
          placeholders.put("[objstat]", "'" + escapeLiteral(String.valueOf(getStatByType(vo.getEntityID(),vo.getObjtype()))) + "'");
        }else {
          placeholders.put("[objtype]", "'" + escapeLiteral(vo.getObjtype()) + "'");
          placeholders.put("[objstat]", "'" + escapeLiteral(vo.getObjstat()) + "'");
        }
        placeholders.put("[fieldName]", systemName.toString());
        placeholders.put("[values]", systemValues.toString());
        sql = fillTemplate(sql, placeholders);

        String sql1 = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx]_field " +
                      "(itemid [fieldName]) " +
                      "VALUES " +
                      "([id] [values])";

        sql1 = sql1.replace("[xxx]", String.valueOf(vo.getEntityID())).
                replace("[id]", String.valueOf(itemID)).
                replace("[fieldName]", fieldName.toString()).
                replace("[values]", fieldValues.toString());

      vo.setWorkItemID((int) itemID);
      // 添加工作备注内容
      batch.addAll(addWorkItemRemark(vo));

      // 添加工作预设处理人至输出表
      ArrayList users = vo.getStatUser();
      for (int i = 0; i < users.size(); i++) {
        WorkItemStatUserVO user = (WorkItemStatUserVO) users.get(i);
        String insertSql = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
        insertSql += vo.getEntityID() + ",";
        insertSql += itemID + ",";
        insertSql += user.getStatID() + ",";
        insertSql += user.getUserID() + ")";
        batch.add(insertSql);
        log.info("添加工作项预设处理人[sql]：" + insertSql);
      }

      log.info("添加工作项系统信息[sql]：" + sql);
      log.info("添加工作项自定义信息[sql]：" + sql1);

      batch.add(sql);
      batch.add(sql1);
      
      StringBuffer buffer = new StringBuffer();
      buffer.append("insert into workitem_").append(vo.getEntityID()).append("_stat(itemid, objstat, startdate, finishdate) values(");
	  buffer.append(itemID).append(",").append(getStatByType(vo.getEntityID(),vo.getObjtype()));
	  buffer.append(",").append(DateUtil.convertDate(now)).append(",null)");
	  
	  batch.add(buffer.toString());
      
      FileUploadDAO fileDAO = new FileUploadDAO(dbm,"1");
      // 文件保存，返回保存语句
      batch.addAll(fileDAO.getAddFileListSQL(pathList,vo.getEntityID() + "",vo.getWorkItemID() +""));
      
      dbm.executeBatch(batch);
      // 为相关用户添加新工作信息
      NewWorkDAO dao = new NewWorkDAO();
      dao.addUserForWorkItemNewWork(vo.getEntityID() + "",
                                itemID + "",
                                dbm,
                                ID + "");
      dbm.updateClob4Oracle(pathMap);
    }
    catch (Exception e) {
      e.printStackTrace();
      log.fatal(e.getMessage());
      throw e;
    }
    return (int) itemID;

  }

  private static String escapeLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  private static String fillTemplate(String template, HashMap placeholders) {
    StringBuffer result = new StringBuffer();
    int start = 0;
    int open;
    while ((open = template.indexOf('[', start)) >= 0) {
      int close = template.indexOf(']', open);
      if (close < 0) {
        break;
      }
      String key = template.substring(open, close + 1);
      result.append(template.substring(start, open));
      result.append(placeholders.containsKey(key) ? String.valueOf(placeholders.get(key)) : key);
      start = close + 1;
    }
    result.append(template.substring(start));
    return result.toString();
  }
  

  

}
