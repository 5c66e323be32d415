package com.galnevia.process.vocation.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.document.attachments.vo.PageFileInfoVO;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemRemarkVO;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.workflow.vo.VariVO;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 工作项服务类</br>
 * 提供工作项信息的增、删、改、查服务
 */
public class WorkItemDAO {
    
    private ILogger log=LoggerManager.getInstance().create(WorkItemDAO.class.getName());
    private DBManager dbm = null;
    /**
     * 更新工作项 
     * @param vo 工作项VO
     * @param iSystemUserID 操作系统用户ID
     * @param fileList 附件列表
     * @throws Exception
     */

    public void uptWorkItem(WorkItemFormVO vo, int iSystemUserID,List fileList)
            throws Exception {
        List listSql = new ArrayList();
        HashMap hmRichText = new HashMap();
        List listRoleSql = new ArrayList();
        try {
            StringBuffer sbValuesCus = new StringBuffer();
            StringBuffer sbValuesSys = new StringBuffer();
            List fieldlist = vo.getFieldList();
            Date dateNow = new Date();
            String sqlTemplate = "[fieldName] = '[fieldValue]'";
            for (int i = 0; i < fieldlist.size(); i++) {
                WorkItemFieldVO field = (WorkItemFieldVO) fieldlist.get(i);
                columnName(field.getName());
                if (field.getSystype() == 1) {//系统字段
                	if(field.getName().startsWith("roleID")){
                		String roleid = field.getName().substring(6, field.getName().length());
                		if(EntityUtils.isSimpleObject(vo.getEntityID())){
                        	listSql.add("delete from " + EntityUtils.getTableName(vo.getEntityID()) + "_access where id=" + vo.getWorkItemID() + " and roleid=" + roleid);
                        }
                		if(field.getValue()==null || field.getValue().trim().length()==0){
                			continue;
                		}
                        String sqlInserAccess = "insert into " + EntityUtils.getTableName(vo.getEntityID()) + "_access " +
                                "(roleid,accesstype,id,userid,modifyperson,modifydate) " +
                                " values ('"+roleid+"','1','" + vo.getWorkItemID()+ "','" + sqlLiteral(field.getValue())+ "','" + iSystemUserID + "',"+DateUtil.convertDate(dateNow)+")";
                        listRoleSql.add(sqlInserAccess);
                	}else{
                        if (!sbValuesSys.toString().equals("")) {
                            sbValuesSys.append(",");
                        }
                        if (field.getDataType() == 8 && !field.getValue().equals("")) {
                            sbValuesSys.append(sqlTemplate.replace("[fieldName]",
                                    field.getName()).replace("'[fieldValue]'",
                                    "to_date('" +
                                    sqlLiteral(field.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"));
                        }
                        else {
                        	String fieldkey = field.getName();
                        	String fieldval = field.getValue();
                        	if("departmentid".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'","0"));
                        	}else if("projectid".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "0"));
                        	}else if("actualfinishdate".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "null"));
                        	}else if("actualstartdate".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "null"));
                        	}else if("actualworktime".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "0"));
                        	}else if("closedate".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "null"));
                        	}else if("opendate".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "null"));
                        	}else if("planfinishdate".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "null"));
                        	}else if("planstartdate".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "null"));
                        	}else if("completepercent".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "0"));
                        	}else if("planworktime".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "0"));
                        	}else if("reqfinishdate".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "null"));
                        	}else if("reqstartdate".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "null"));
                        	}else if("reqworktime".equals(fieldkey) && "".equals(fieldval)){
    	                        sbValuesSys.append(sqlTemplate.replace("[fieldName]", field.getName())
                    						.replace("'[fieldValue]'", "0"));
                        	}else{
	                            sbValuesSys.append(sqlTemplate.replace("[fieldName]",
	                                    field.getName()).replace("[fieldValue]",
	                                    sqlLiteral(field.getValue())));
                        	}
                        }
                	}
                }
                else { //自定义字段
                    if (!sbValuesCus.toString().equals("")) {
                        sbValuesCus.append(",");
                    }
                    if (field.getDataType() == 8 && !field.getValue().equals("")) {
                        sbValuesCus.append(sqlTemplate.replace("[fieldName]",
                                field.getName()).replace("'[fieldValue]'",
                                "to_date('" +
                                sqlLiteral(field.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"));
                    }
                    else if(field.getDataType()==30){
                    	UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(vo.getEntityID()), 
                    			field.getName(), 
                    			" where itemid = "+vo.getWorkItemID(),
                    			field.getValue(), hmRichText);
                    	sbValuesCus.append(sqlTemplate.replace("[fieldName]",
                                field.getName()).replace("'[fieldValue]'",UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue())));
                    }else {
                        sbValuesCus.append(sqlTemplate.replace("[fieldName]",
                                field.getName()).replace("[fieldValue]",
                                sqlLiteral(field.getValue())));
                    }
                    //如果是附件字段
                    if(field.getDataType() == 95){
                        for(int b = 0;b<fileList.size();b++){
                            PageFileInfoVO f = (PageFileInfoVO)fileList.get(b);
                            if(field.getName().equals(f.getFieldName()) && "true".equals(f.getIsOver()) && "true".equals(f.getIsSuccess())){
                                String fileSql = "delete from " + FileInfoTools.getFileInfoRelTable("1", dbm) + " where entityid=" + vo.getEntityID()
                                + " and entityinstanceid=" + vo.getWorkItemID()
                                +" and fieldName='"+field.getName()+"'";
                                listSql.add(fileSql);
                                break;
                            }
                        }
                    }
                    
                }

            }

            //处理系统字段更新
            String tempSysSql;
            if(EntityUtils.isSimpleObject(vo.getEntityID())){
                tempSysSql = "UPDATE " +
                                        EntityUtils.getTableNameHeader(vo.getEntityID()) +
                    "_[xxx] " +
                    "SET owner = [owner]," +
                    "modifyperson = [modifyperson]," +
                    "modifydate = [modifydate]," +
                    "[values] " +
                    "WHERE id = '[idValue]'";
                if(vo.getOwner().equals("")){
                	tempSysSql = "UPDATE " +
			            	EntityUtils.getTableNameHeader(vo.getEntityID()) +
	            			"_[xxx] " +
	            			"SET " +
	            			"modifyperson = [modifyperson]," +
	            			"modifydate = [modifydate]," +
	            			"[values]" +
	            			" WHERE id = '[idValue]'";
                }
            }else{
            	tempSysSql = "UPDATE " +
			            	EntityUtils.getTableNameHeader(vo.getEntityID()) +
	            			"_[xxx] " +
	            			"SET " +
	            			"modifyperson = [modifyperson]," +
	            			"modifydate = [modifydate]," +
	            			"[values]" +
	            			" WHERE id = '[idValue]'";
            }
            if (!sbValuesSys.toString().equals("")) {
                String sql = tempSysSql.replace("[xxx]",
                        String.valueOf(vo.getEntityID())).replace("[values]",
                        sbValuesSys.toString()).replace("[idValue]",
                        String.valueOf(vo.getWorkItemID()));
                sql=sql.replace("[modifyperson]",
                        String.valueOf(iSystemUserID)).replace("[modifydate]",
                        DateUtil.convertDate(new Date()));   
                if(EntityUtils.isSimpleObject(vo.getEntityID()))
                	sql=sql.replace("[owner]",String.valueOf(vo.getOwner()));
                listSql.add(sql);
                log.info("更新工作项系统信息[sql]：" +sql);
            }

            //处理自定义字段更新
            String tempCusSql = "UPDATE " +
                                        EntityUtils.getTableNameHeader(vo.getEntityID()) +
                    "_[xxx]_field " +
                    "SET [values] " +
                    "WHERE itemid = '[idValue]'";

            if (!sbValuesCus.toString().equals("")) {
                String sql = tempCusSql.replace("[xxx]",
                        String.valueOf(vo.getEntityID())).replace("[values]",
                        sbValuesCus.toString()).replace("[idValue]",
                        String.valueOf(vo.getWorkItemID()));
                listSql.add(sql);
                log.info("更新工作项自定义信息[sql]：" +sql);
            }
            
            //处理角色信息
    		for (int i = 0; i < listRoleSql.size(); i++) {
    			listSql.add((String) listRoleSql.get(i));
    		}
            //处理附件信息
            FileUploadDAO fuDAO = new FileUploadDAO(dbm,"1");
            listSql.addAll(fuDAO.getAddFileListSQL(fileList,vo.getEntityID()+"",vo.getWorkItemID()+""));
            //执行更新sql语句
            dbm.executeBatch(listSql);
            dbm.updateClob4Oracle(hmRichText);

        }
        catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }

    /**
     * 添加工作项备注(仅生成语句,不执行)
     * @param workItemForVO 工作项VO
     * @return List
     * @throws Exception
     */
    public List<String> addWorkItemRemark(WorkItemFormVO workItemForVO)  
            throws Exception {
        workItemForVO.getRemark().setItemID(workItemForVO.getWorkItemID());
        return addRemarkSql(workItemForVO.getRemark(),workItemForVO.getEntityID(),false);
    }

    /**
     * 更新工作项备注
     * @param workItemForVO 工作项VO
     * @throws Exception
     */
    public void uptWorkItemRemark(WorkItemFormVO workItemForVO,
                                  int iSystemUserID) throws Exception {
        List listSql = new ArrayList();
        try {
            WorkItemRemarkVO vo = workItemForVO.getRemark();
            listSql.addAll(addRemarkSql(vo,workItemForVO.getEntityID()));
            
            //处理填写工作人字段
            if (!vo.getUserFieldName().equals("")) {
                Date dateNow = new Date();
                String sql = "update " +
                                     EntityUtils.getTableNameHeader(workItemForVO.getEntityID()) +
                        "_[xxx] set modifyperson = [modifyperson]," +
                        "modifydate = [modifydate]," +
                        "assigndate = [assigndate]," +
                        "[fieldName] = '[fieldValue]' " +
                        "where id = [id]";

                sql = sql.replace("[xxx]", String.valueOf(workItemForVO.getEntityID()))
                        .replace("[id]", String.valueOf(workItemForVO.getWorkItemID()))
                        .replace("[fieldName]", columnName(String.valueOf(vo.getUserFieldName())))
                        .replace("[fieldValue]", sqlLiteral(String.valueOf(vo.getUserID())))
                        .replace("[modifyperson]", String.valueOf(iSystemUserID))
                        .replace("[modifydate]", DateUtil.convertDate(dateNow));

                //判断赋值时间
                String sql2;
                if (!vo.getUserFieldName().equals("assignto")) {
                	sql2 = sql.replace("[assigndate]", "assigndate");
                }
                else {
                    if(vo.getUserID().equals("0")){
                        sql2 = sql.replace("[assigndate]", "''");
                    } else {
                        sql2 = sql.replace("[assigndate]", DateUtil.convertDate(dateNow));                      
                    }
                }
                listSql.add(sql2);

            }
            dbm.executeBatch(listSql);            
        }
        catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }

    /**
     * 获取工作项的备注信息
     * @param objectID 实体类型ID
     * @param itemID 工作项ID
     * @return String 备注信息
     * @throws Exception
     */
    public String getWorkItemRemark(int objectID, int itemID) throws Exception {
        //返回备注表条目内容以特定字符连接的字符串
        return concatArr(getRemark(dbm,objectID,itemID),"\n");
    }

    /**
     * 获取工作项状态
     * @param objectID 实体类型ID
     * @param itemID 工作项ID
     * @return String 工作项状态ID
     * @throws Exception
     */
    public String getWorkItemStat(int objectID, int itemID)throws Exception {
		String result = "";
		StringBuffer sbSql = new StringBuffer();
		try {
			sbSql.setLength(0);
			sbSql.append("select objstat from ");
			sbSql.append(EntityUtils.getTableName(objectID));
			sbSql.append(" where id=");
			sbSql.append(itemID);
			result = dbm.executeQueryString( sbSql.toString());
		}
		catch (Exception e) {
			log.info("Erroe occur while getchangeID:sql String is:" + sbSql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return result;
    }

    /**
     * 获取工作项可进入的状态列表
     * @param objectID 实体类型ID
     * @param itemID 工作项ID
     * @return List VariVO对象列表
     * @throws Exception
     */
    public List getChangeStat(int objectID, int itemID)throws Exception {
        List list = new ArrayList(0);
        //生成SQL语句
        StringBuffer sbSql= new StringBuffer();
        sbSql.append("SELECT variid, variname, startstatid,arrivestatid");
        sbSql.append(" FROM workprocess_vari w WHERE objectid = '"+objectID+"'");
        sbSql.append(" AND delflag = 0 AND startstatid = (SELECT objstat FROM "+EntityUtils.getTableName(objectID)+" WHERE ID = '"+itemID+"')");
        sbSql.append(" AND variid IN (SELECT variid FROM workprocess_type_vari wt WHERE objectid = '"+objectID+"'");
        sbSql.append(" AND classid = (SELECT objtype FROM "+EntityUtils.getTableName(objectID)+" WHERE ID = '"+itemID+"'))");
        //执行查询
        
        try {
            Vector resultVec = dbm.executeQueryVector3(sbSql.toString());
            for(int i=0;i<resultVec.size();i++){
                //将查询结果组装成Vari对象，并加入List列表中
                Hashtable resultHash=(Hashtable)resultVec.get(i);
                VariVO vo= new VariVO();
                vo.setVariid(Integer.parseInt(resultHash.get("VARIID").toString()));
                vo.setVariname(resultHash.get("VARINAME").toString());
                vo.setArrivestatid(Integer.parseInt(resultHash.get("ARRIVESTATID").toString()));
                list.add(vo);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        
        return list;

    }
    /**
     * 根据流程类型，获取流程涉及的状态id列表
     * @param objectID 实体类型ID
     * @param classID 工作项类型ID
     * @return List 状态id列表
     * @throws Exception
     */
    public List getStatListByType(int objectID, int classID)throws Exception{
    	List list = new ArrayList(0);
        //生成SQL语句
    	StringBuffer sbSql = new StringBuffer();
    	sbSql.append("select variname,startstatid,arrivestatid from WORKPROCESS_TYPE_VARI wtv, WORKPROCESS_VARI wv");
    	sbSql.append(" where wtv.objectid = " + objectID + " and wtv.classid = " + classID);
    	sbSql.append(" and wv.objectid = wtv.objectid and wv.variid = wtv.variid");

        //执行查询
        
        try {
        	Vector v = dbm.executeQueryVector3(sbSql.toString());
        	for(int i = 0;i < v.size();i++){
        		Hashtable h = (Hashtable)v.get(i);
        		String startStat = h.get("startstatid".toUpperCase()).toString();
        		String arrivestatid = h.get("arrivestatid".toUpperCase()).toString();
        		if(!list.contains(startStat)){
        			list.add(startStat);
        		}
        		if(!list.contains(arrivestatid)){
        			list.add(arrivestatid);
        		}
        	    
        	}
        }
        catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        
        return list;
    }
    /**
     * 更新工作项状态
     * @param objectID 实体类型ID
     * @param itemID 工作项ID
     * @param statID 目标状态ID
     * @param iSystemUserID 操作系统用户ID
     * @param ruleId 未使用
     * @param assignTo 分配给
     * @param remark 备注内容
     * @param opName 操作名称
     * @throws Exception
     */
    public void uptWorkItemStat(int objectID,int itemID, int statID, int iSystemUserID, String ruleId, int assignTo,String remark,String opName) throws Exception {
        try {
            List listSql=new ArrayList();
            Date dateNow = new Date();
            //将本次工作项所对应的状态纳入该用户的提醒列表
            listSql.add("insert into workitem_stat_user(objectid,workitemid,statid,userid)" +
                         " select " + objectID + "," + itemID + ",objstat," +iSystemUserID +" from " +
                        EntityUtils.getTableName(objectID)+ " where id="+itemID);
            String stime = dbm.executeQueryString("select max(startDate) from workitem_"+objectID+"_stat where itemid="+ itemID);
            Date t = DateUtil.convertStringToDate(stime);
            if(t!=null&& t.after(dateNow))dateNow = t;
            //数据sql
            String sqlTemplate = "update " +
                                 EntityUtils.getTableNameHeader(objectID) +
                "_[xxx] set modifydate = " +DateUtil.convertDate(new Date())+ "," +
                "modifyperson = '" + iSystemUserID + "'," +
                "assignto = '" + assignTo + "'," +
                "assigndate = [assigndate]," +
                "[fieldName] = '[fieldValue]' where id = [id]";

            sqlTemplate = sqlTemplate.replace("[xxx]", String.valueOf(objectID))
                    .replace("[id]", String.valueOf(itemID))
                    .replace("[fieldName]", "objstat")
                    .replace("[fieldValue]", String.valueOf(statID));
            //指派时间，如果指派给无用户则清空
            if (assignTo == 0) {
                sqlTemplate = sqlTemplate.replace("[assigndate]", "''");
            }
            else {
                sqlTemplate = sqlTemplate.replace("[assigndate]", DateUtil.convertDate(dateNow));
            }
            listSql.add(sqlTemplate);

            log.info("变更工作项状态[sql]："+sqlTemplate);
            
            //结束sql
            String sql = "select flag from workprocess_stat where objectid="+objectID+" and statid="+statID;
            int flag = dbm.executeQueryInt(sql);
            //如果是结束状态则修改时间
            if(flag==2){
            	listSql.add("update workitem_"+objectID+"_stat set finishdate="+DateUtil.convertDate(dateNow) +" where finishdate is null and itemid="+itemID);
            	Date startDate = new Date(dateNow.getTime()+1000);
            	StringBuffer sb  = new StringBuffer();
            	sb.append("insert into workitem_").append(objectID).append("_stat(itemid, objstat, startdate, finishdate) values(");
            	sb.append(itemID).append(",").append(statID);
            	sb.append(",").append(DateUtil.convertDate(startDate)).append(",").append(DateUtil.convertDate(startDate)).append(")");
            	listSql.add(sb.toString());
            }else{
            	//结束上一状态时间
            	listSql.add("update workitem_"+objectID+"_stat set finishdate="+DateUtil.convertDate(dateNow) +" where finishdate is null and itemid="+itemID);
            	//开始下一状态时间
            	Date startDate = new Date(dateNow.getTime()+1000);
            	StringBuffer sb  = new StringBuffer();
            	sb.append("insert into workitem_").append(objectID).append("_stat(itemid, objstat, startdate, finishdate) values(");
            	sb.append(itemID).append(",").append(statID);
            	sb.append(",").append(DateUtil.convertDate(startDate)).append(",null)");
            	listSql.add(sb.toString());
            }
            //添加备注 remarcksql
            WorkItemRemarkVO vo = new WorkItemRemarkVO();
            vo.setItemID(itemID);
            vo.setRemark(remark);
            vo.setOpUser(iSystemUserID+"");
            vo.setOpName(opName);
            vo.setOpResult("");
            listSql.addAll(addRemarkSql(vo,objectID));

            //执行更新sql语句
            dbm.executeBatch(listSql);

        }
        catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }
    /**
     * 取得工作项文件列表
     * @param entityId 实体表id
     * @param itemId 实体itemid
     * @return List 文件列表
     * @throws Exception
     */
	public List getWorkItemFile(int entityId, int itemId, int start, int limit,
			String sort, String dir) throws Exception {

		List resultList = new ArrayList(0);
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT fileinfoid, originalfilename,remark, uploadtime,");
		sbSql.append(" (select userName from org_userInfo where userid = uploaduser) as uploaduser, filesize, parentpath");
		sbSql.append(" FROM ");
		sbSql.append(EntityUtils.getTableName(entityId));
		sbSql.append("_fileinfo where itemid = '");
		sbSql.append(itemId);
		sbSql.append("'");
		
		// 无分页排序sql，用于取行记录数
		StringBuffer baseSql = new StringBuffer();
		baseSql.append(sbSql);
		// 排序部分
		if (!sort.equals("")) {
			sbSql.append(" order by ").append(sort).append(" ").append(dir);
		} else {
			sbSql.append(" order by fileinfoid");
		}
		try {
			// 附件根路径
			String fileManagerPath = "";
			try {
				fileManagerPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
			} catch (SystemConfigException e1) {
				e1.printStackTrace();
			}
			
			Vector vec = dbm.executeQueryVector4(sbSql.toString(), start, limit);
			for (int i = 0; i < vec.size(); i++) {
				// 将查询结果组装成实体对象，并加入List列表中
				Hashtable hsTableProc = (Hashtable) vec.get(i);
				FIleInfoVO vo = new FIleInfoVO();
				vo.setFileinfoid(Integer.parseInt(hsTableProc.get("FILEINFOID").toString()));
				vo.setOriginalFileName(hsTableProc.get("ORIGINALFILENAME").toString());
				vo.setRemark(hsTableProc.get("REMARK").toString());
				vo.setUploadTime(hsTableProc.get("UPLOADTIME").toString());
				vo.setUploadUserName(hsTableProc.get("UPLOADUSER").toString());
				vo.setFilesize(hsTableProc.get("FILESIZE").toString());
				vo.setParentpath(fileManagerPath+hsTableProc.get("PARENTPATH").toString());
				resultList.add(vo);
			}
			StringBuffer sbTotal = new StringBuffer();
			sbTotal.append("select count(*) as rowTotal from (");
			sbTotal.append(baseSql.toString());
			sbTotal.append(")");
			setPageTotal(dbm.executeQueryInt(sbTotal.toString()),limit);
		} catch (Exception e) {
			throw e;
		}
		return resultList;

	}
	
	/**
	 * 取得文件个数
	 * @param entityId 实体id
	 * @param itemId 工作项id
	 * @return int 文件个数
	 * @throws Exception
	 */
	public int getWorkItemFileCount(int entityId, int itemId) throws Exception{
		int recCount = 0;
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT count(FILEINFOID) as fileCount");
		sbSql.append(" FROM ");
		sbSql.append(EntityUtils.getTableName(entityId));
		sbSql.append("_fileinfo where itemid = '");
		sbSql.append(itemId);
		sbSql.append("'");
		
		try {
			recCount = dbm.executeQueryInt(sbSql.toString());
		} catch (Exception e) {
			throw e;
		}
		return recCount;
	}

	private static String columnName(String name) {
		if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_$#]*")) {
			throw new IllegalArgumentException("Invalid field name: " + name);
		}
		return name;
	}

	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
