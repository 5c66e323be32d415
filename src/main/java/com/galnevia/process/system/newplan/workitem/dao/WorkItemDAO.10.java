package com.galnevia.process.system.newplan.workitem.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemRemarkVO;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.workflow.vo.VariVO;
import com.galnevia.web.action.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.struts.upload.FormFile;

public class WorkItemDAO {
    private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());   //记录信息的对象
    private DBManager dbm; //设置数据库操作对象

    /**
     * 增加留言记录
     * @param wf 工作项
     * @return 增加留言的SQL语句
     * @throws Exception
     */
    public List<String> addWorkItemRemark(WorkItemFormVO wf) throws Exception {
        WorkItemRemarkVO wirv = wf.getRemark();
        wirv.setItemID(wf.getWorkItemID());
        return addRemarkSql(wirv,   wf.getEntityID(), false );
    }
    

	//修改记录 包含迁移更改负责人，抄送同时改变的情况
    public void uptWorkItemRemark( WorkItemFormVO wf,int userID ) throws Exception {
        List sql = new ArrayList();
        try {
            WorkItemRemarkVO remarkVO = wf.getRemark();
            sql.addAll(addRemarkSql(remarkVO,   wf.getEntityID()  ));
            
            if (!remarkVO.getUserFieldName().equals("")) {
                String strSql = "update " + EntityUtils.getTableNameHeader( wf.getEntityID()) + "_[xxx] "
                        + "set modifyperson = [modifyperson],modifydate = [modifydate],assigndate = [assigndate],[fieldName] = '[fieldValue]' where id = [id]";
                Date d = new Date();
                strSql = strSql.replace("[xxx]", String.valueOf( wf.getEntityID()));
                strSql = strSql.replace("[id]", String.valueOf( wf.getWorkItemID()));
                strSql = strSql.replace("[fieldName]", String.valueOf(remarkVO.getUserFieldName()));
                strSql = strSql.replace("[fieldValue]", String.valueOf(remarkVO.getUserID()));
                strSql = strSql.replace("[modifyperson]", String.valueOf(userID));
                strSql = strSql.replace("[modifydate]", DateUtil.convertDate(d));
                if ((remarkVO.getUserFieldName().equals("assignto"))) {
                    //责任人如果清空，对应的分配日期也清空
                    if (remarkVO.getUserID().equals("0")) {
                        strSql = strSql.replace("[assigndate]", "''");
                    } else {
                        strSql = strSql.replace("[assigndate]", DateUtil.convertDate(d));
                    }
                } else {
                    strSql = strSql.replace("[assigndate]", "assigndate");
                }
                sql.add(strSql);
            }

            dbm.executeBatch(sql);

        } catch (Exception ex) {
        	ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
    }
 


	//获取记录
	public String getWorkItemRemark( int  entityID, int itemID ) throws Exception {
		return  concatArr(getRemark(dbm, entityID, itemID),"\n");
	}

   



    //获取状态[String]
	public String getWorkItemStat( int  entityID, int itemID ) throws Exception {
		String  statID = "";
		StringBuffer sql = new StringBuffer();
		try{
			statID = dbm.executeQueryString( "select objstat from " + EntityUtils.getTableName( entityID ) + " where id=" + itemID );
        } catch (Exception ex) {
            log.info("Erroe occur while getchangeID:sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
            throw new Exception(ex.getMessage());
        }
		return statID;
	}


	//根据当前状态查询可以转向哪些状态
	public List getChangeStat( int  entityID, int itemID ) throws Exception {
		List Variable = new ArrayList(0);
		StringBuffer selectSql = new StringBuffer();
		selectSql.append("SELECT variid, variname, startstatid,arrivestatid");
		selectSql.append(" FROM workprocess_vari w WHERE objectid = '" + entityID + "'");
		selectSql.append(" AND delflag = 0 AND startstatid = (SELECT objstat FROM " + EntityUtils.getTableName( entityID ) + " WHERE ID = '" + itemID + "')");
		selectSql.append(" AND variid IN (SELECT variid FROM workprocess_type_vari wt WHERE objectid = '" + entityID + "'");
		selectSql.append(" AND classid = (SELECT objtype FROM " + EntityUtils.getTableName( entityID ) + " WHERE ID = '" + itemID + "'))");
		try{
			Vector res = dbm.executeQueryVector3(selectSql.toString());
			for (Enumeration en = res.elements(); en.hasMoreElements();) {
		        Hashtable h = (Hashtable) en.nextElement();
		        VariVO vari = new VariVO();
		        vari.setVariid(Integer.parseInt(h.get("VARIID").toString()));
		        vari.setVariname(h.get("VARINAME").toString());
		        vari.setArrivestatid(Integer.parseInt(h.get("ARRIVESTATID").toString()));
		        Variable.add(vari);
	        }
		}catch (Exception ex) {
			ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }		
        return Variable;
	}
	
	//根据类型查询可以转向哪些状态
	public List getStatListByType( int objectID, int classID ) throws Exception {
		List stat = new ArrayList(0);
		StringBuffer sql = new StringBuffer();
		sql.append("select variname,startstatid,arrivestatid from WORKPROCESS_TYPE_VARI wtv, WORKPROCESS_VARI wv");
		sql.append(" where wtv.objectid = " + objectID +" and wtv.classid = " + classID);
		sql.append(" and wv.objectid = wtv.objectid and wv.variid = wtv.variid");
		try{
			Vector res = dbm.executeQueryVector3(sql.toString());
			for (Enumeration en = res.elements(); en.hasMoreElements();) {
		        Hashtable h = (Hashtable) en.nextElement();
		        String start = h.get("startstatid".toUpperCase()).toString();
		        String arrive = h.get("arrivestatid".toUpperCase()).toString();
		        if( ! stat.contains(start) ) stat.add(start);
		        if( ! stat.contains(arrive) ) stat.add(arrive);
	        }
		}catch (Exception ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw ex;
		}		
		return stat;
	}
	
	//修改状态update temp table  change WorkItemStat,InsertWorkItemStatLog(Remark)
	 public void uptWorkItemStat( int  entityID, int itemID, int stat, int userid,   //user为处理人
	 		String p , int assigntoP , String remarkMemo, String nameMemo) throws Exception {
	     try {
	         List sql = new ArrayList();
             Date modifyDate = new Date();

             //记录该状态的责任人
             sql.add("insert into workitem_stat_user(objectid,workitemid,statid,userid) select "+entityID+","+itemID+",objstat,"+userid+" from "+EntityUtils.getTableName(entityID)+" where id="+itemID);
             //上一个阶段的开始时间晚于当前时间时，以其为准
             String lastStatBeginTime=dbm.executeQueryString("select max(startDate) from phaseworkitem_"+entityID+"_stat where itemid="+itemID);
             Date laststatbegindate=DateUtil.convertStringToDate(lastStatBeginTime);
             if(laststatbegindate!=null && laststatbegindate.after(modifyDate))
             {
             	modifyDate=laststatbegindate;
             }
             String strSql = "update " + EntityUtils.getTableNameHeader( entityID ) + "_[xxx] set modifydate = "
					 + DateUtil.convertDate(new Date())
					 + ",modifyperson = '" + userid + "',assignto = '[assignto]',assigndate = [assigndate],[fieldName]"
					 + " = '[fieldValue]' where id = [id]";
			 strSql = strSql.replace("[xxx]", String.valueOf( entityID));
			 strSql = strSql.replace("[id]", String.valueOf(itemID));
			 strSql = strSql.replace("[fieldName]", "objstat");
			 strSql = strSql.replace("[fieldValue]", String.valueOf(stat));
			 strSql = strSql.replace("[assignto]", String.valueOf(assigntoP));
			 if (assigntoP == 0) {
			     strSql = strSql.replace("[assigndate]", "''");
			 } else {
			     strSql = strSql.replace("[assigndate]", DateUtil.convertDate(modifyDate));
			 }
			 sql.add(strSql);
			 log.info("变更工作项状态[sql]：" + strSql);
              //变更当前阶段的历时
             if(dbm.executeQueryInt("select flag from workprocess_stat where objectid="+entityID+" and statid="+stat)==2)//完成阶段更改
             {
                 sql.add("update phaseworkitem_"+entityID+"_stat set finishdate="+DateUtil.convertDate(modifyDate)+" where finishdate is null and itemid="+itemID);
                 Calendar c=Calendar.getInstance();
                 c.setTime(modifyDate);
                 c.add(Calendar.SECOND,1);
                 modifyDate=c.getTime();
                 StringBuffer statSql=new StringBuffer();
                 statSql.append("insert into phaseworkitem_").append(entityID).append("_stat(itemid, objstat, startdate, finishdate) values(");
                 statSql.append(itemID).append(",").append(stat);
                 statSql.append(",").append(DateUtil.convertDate(modifyDate)).append(",").append(DateUtil.convertDate(modifyDate)).append(")");
                 sql.add(statSql.toString());
             }
             else
             {
	             sql.add("update phaseworkitem_" + entityID + "_stat set finishdate=" + DateUtil.convertDate(modifyDate)
	                  + " where finishdate is null and itemid=" + itemID);
	              Calendar c=Calendar.getInstance();
	              c.setTime(modifyDate);
	              c.add(Calendar.SECOND,1);
	              modifyDate=c.getTime();
	              StringBuffer statSql=new StringBuffer();
	              statSql.append("insert into phaseworkitem_").append(entityID).append("_stat(itemid, objstat, startdate, finishdate) values(");
	              statSql.append(itemID).append(",").append(stat);
	              statSql.append(",").append(DateUtil.convertDate(modifyDate)).append(",null)");
	              sql.add(statSql.toString());
             } 
         
	          //留言
	    	  WorkItemRemarkVO wirv = new WorkItemRemarkVO();
	          wirv.setItemID( itemID); 
	          wirv.setRemark( remarkMemo );
	          wirv.setOpUser( userid + "");    //操作者
	          wirv.setOpName( nameMemo ); 
	          wirv.setOpResult("");
	          sql.addAll(addRemarkSql(wirv,entityID));	
	          	 	          
	          dbm.executeBatch(sql);		

	      } catch (Exception ex) {
	    	  ex.printStackTrace();
	          log.fatal(ex.getMessage());
	          throw ex;
	      }
	 }

	public List getWorkItemFile  (int  entityID,int itemId, int pageNo , int pageSize  ,String sortFileds ,String sort ) throws Exception {
		List fileList = new ArrayList(0); 
		StringBuffer selectSql = new StringBuffer();
		
		//查询文件信息Sql
		selectSql.append("SELECT fileinfoid, originalfilename,remark, uploadtime," );
		selectSql.append(" (select userName from org_userInfo where userid = uploaduser) as uploaduser, filesize, parentpath" );
		selectSql.append(" FROM " + EntityUtils.getTableName( entityID )+ "_fileinfo where itemid = '" + itemId + "'"); 
		//计算文件信息总页数Sql
		StringBuffer countSql = new StringBuffer();
		countSql.append(selectSql);
		//排序
		if (!sortFileds.equals("")) {
			selectSql.append(" order by " + sortFileds + " " + sort);
		}else {
			selectSql.append(" order by fileinfoid");
		}		
		
		String filePathRoot = ""; 
        try {
			filePathRoot = Environment.getInstance().getParameter("FileManagerPath").getValue();
		} catch (SystemConfigException e1) {
			e1.printStackTrace();
		}
	    try{ 
			Vector listPerson = dbm.executeQueryVector4(selectSql.toString(), pageNo ,pageSize); //执行SQL
			for (Enumeration en = listPerson.elements(); en.hasMoreElements();) {
		        Hashtable h = (Hashtable) en.nextElement();
		        FIleInfoVO fivo = new FIleInfoVO();
		        fivo.setFileinfoid(Integer.parseInt(h.get("FILEINFOID").toString()));
		        fivo.setOriginalFileName(h.get("ORIGINALFILENAME").toString());
		        fivo.setRemark(h.get("REMARK").toString());
		        fivo.setUploadTime(h.get("UPLOADTIME").toString());
		        fivo.setUploadUserName(h.get("UPLOADUSER").toString());
		        fivo.setFilesize(h.get("FILESIZE").toString());
		        fivo.setParentpath(filePathRoot + h.get("PARENTPATH").toString());
		        fileList.add(fivo);
	        }
			
			//计算总页数
			StringBuffer countSqlString = new StringBuffer();
			countSqlString.append("select count(*) as rowTotal from (");
			countSqlString.append(countSql.toString());
			countSqlString.append(")");
			int rowTotal = dbm.executeQueryInt(countSqlString.toString());
	    	setPageTotal( rowTotal,pageSize); 
		}catch(Exception ex){
			throw ex;
		}	
		return fileList; 
	}
	//取文件个数
	public int getWorkItemFileCount  (int  entityID,int itemId  ) throws Exception {
		int fileCount = 0;
		StringBuffer selectSql = new StringBuffer();
		
		//查询文件信息Sql
		selectSql.append("SELECT count(FILEINFOID) as fileCount FROM " + EntityUtils.getTableName( entityID )+ "_fileinfo where itemid = '" + itemId + "'"); 
		try{
			fileCount = dbm.executeQueryInt(selectSql.toString());
	    }catch(Exception ex){
			throw ex;
		}		
		return fileCount; 		
	}
	//增加作业项关联文件
	public void addWorkItemFile  (int  entityID,int itemId, FIleInfoVO fivo ,FormFile file ,String rootPath) throws Exception {
		
        try {
			  //查询文件重复性
        	if (dbm.executeQueryInt("select count(*) from " + EntityUtils.getTableName( entityID ) + "_fileinfo where itemid = "+
        			itemId +" and originalfilename='"+ fivo.getOriginalFileName()+"'") > 0) {
        		throw new Exception("文件名称重复");
        	}
			//创建目录
        	File f = new File(rootPath + fivo.getParentpath());
        	//保存附件[文件名称无变化]
        	File r =new File(rootPath + fivo.getParentpath()+"/" + fivo.getOriginalFileName()); 
        	if (!isUnderRoot(rootPath, f) || !isUnderRoot(rootPath, r)) {
        		throw new Exception("文件路径无效");
        	}
        	if (!f.exists()) {
        		f.mkdirs();
        	}
        	FileOutputStream poiOut = new FileOutputStream(r);
        	InputStream poiIn = file.getInputStream();
        	int i=0;
        	while ((i=poiIn.read()) != -1)
        		poiOut.write(i);
        	poiIn.close();
        	poiOut.close();
	        //拼装SQL语句
	    	StringBuffer sql =new StringBuffer();
	    	UIDGenerator ug = new UIDGenerator();
	    	fivo.setFileinfoid((int) ug.getNewID(dbm, "fileinfoid"));
			sql.append("insert into " + EntityUtils.getTableName( entityID )+ "_fileinfo(itemid,originalFileName,Remark,UploadTime,UploadUser,fileinfoid," );
			sql.append("parentpath,filesize) values (" );
			sql.append("'"+itemId+"'," );
			sql.append("'"+fivo.getOriginalFileName()+"'," );
			sql.append("'"+fivo.getRemark()+"'," );
			sql.append(""+DateUtil.convertDate(new Date())+"," );
			sql.append("'"+fivo.getUploadUser()+"'," );
			sql.append("'"+fivo.getFileinfoid()+"'," );
			sql.append("'"+fivo.getParentpath()+"'," );
			sql.append("'"+fivo.getFilesize()+"'" );
			sql.append(")" ); 
			dbm.insert(sql.toString()); //执行SQL
	    }catch(Exception ex){
			throw ex;
		}		
	}
	//删除作业项关联文件 sql
	public void delWorkItemFile(int  entityID, int itemId, List fileInfoIDs ) throws Exception {
				
        try {
        	String filePath = Environment.getInstance().getParameter("FileManagerPath").getValue(); 
        	for (int i = 0; i < fileInfoIDs.size(); i ++) {
        		//查询并删除文件
        		String fileName="",fileInfoid = fileInfoIDs.get(i).toString();
            	Vector listPerson = dbm.executeQueryVector3("select parentPath , originalfilename from " + EntityUtils.getTableName( entityID )+ "_fileinfo where itemid = '" + itemId + "' and fileinfoid='"+fileInfoid+"'"); //执行SQL
    			for (Enumeration en = listPerson.elements(); en.hasMoreElements();) {
    		        Hashtable h = (Hashtable) en.nextElement();
    		        fileName = h.get("PARENTPATH").toString() + "/" + h.get("ORIGINALFILENAME").toString();
    		    }    	
    			File del = new File(filePath + fileName);    //删除文件
    			if (del.exists() && isUnderRoot(filePath, del)) {
    				del.delete();
    			}
        	}
        	//删除附件数据库数据
    		StringBuffer sql =new StringBuffer();
    		sql.append("delete " + EntityUtils.getTableName( entityID ) + "_fileinfo where itemid = " + itemId + " and fileinfoid in ("+ 
    				           fileInfoIDs.toString().replace("[", "").replace("]", "") +")");
			dbm.delete(sql.toString());
	    }catch(Exception ex){
			throw ex;
		}		
	}	
	//删除作业项关联文件
	private void  delItemFile(int  entityID, int itemId  ) throws Exception { 
        try { 
        	String filePath = Environment.getInstance().getParameter("FileManagerPath").getValue(); 
        	String fileName="";
        	String sql = "select fileinfoid,parentPath , originalfilename from " + EntityUtils.getTableName( entityID )+ "_fileinfo where itemid = '" + itemId + "'";
        	Vector delList = dbm.executeQueryVector3(sql);
			for (Enumeration en = delList.elements(); en.hasMoreElements();) {
		        Hashtable h = (Hashtable) en.nextElement();
		        fileName = h.get("PARENTPATH").toString() + "/" + h.get("ORIGINALFILENAME").toString();
			    File del = new File(filePath + fileName);    //删除文件
				if (del.exists() && isUnderRoot(filePath, del)) {
					del.delete();
				}	        
		    }    	
	    }catch(Exception ex){
			throw ex;
		}		
	}

	//判断文件是否位于根目录之下
	private static boolean isUnderRoot(String rootPath, File target) throws IOException {
		String base = new File(rootPath == null || rootPath.length() == 0 ? File.separator : rootPath).getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	//获取对应ID的状态[String]
	public String getStatName( int  entityID, int statID ) throws Exception {
		StringBuffer sql = new StringBuffer();
		try{
			return dbm.executeQueryString( "select statname from WORKPROCESS_STAT where objectid='" + entityID + "' and statid = '" + statID + "' and delflag = 0" );
        } catch (Exception ex) {
        	log.info("Erroe occur while getchangeID:sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
        	throw new Exception(ex.getMessage());
        }
	}

	//获取类型对应的状态[String]
	public String getStatByType(int entityID, String WorkItemType) throws Exception {
		StringBuffer sql = new StringBuffer();
		try{
			return dbm.executeQueryString( "select defaultstatid from workprocess where objectid = " +  entityID +" and classid=" + WorkItemType );
        } catch (Exception ex) {
        	log.info("Erroe occur while getStatByType:sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
        	throw new Exception(ex.getMessage());
        }	
	}

	
	//获取表单类型[判断是修改表单 或 新建表单]
	public boolean getFormType( int entityID, String filedName, long hisVer ) throws Exception {
		int formType = 0;
		StringBuffer sql = new StringBuffer();
		try{
			formType =  dbm.executeQueryInt( "select count(entityid) cnt from FORM_FIELD_HIS where entityid = " +  entityID +" and name ='newform' and fldname = '"+filedName+"' and hisver = '"+hisVer+"'" );
			return formType == 0?false:true;
        } catch (Exception ex) {
        	log.info("Erroe occur while getchangeID:sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
        	throw new Exception(ex.getMessage());
        }
	}
	
	
	//获取是否可改变负责人 
	public UserInfo getAssingInfo( int  entityID, int itemID, String FormName,long HisVer ) throws Exception {
		UserInfo user = new UserInfo();
		user.setUserID("");
		user.setUserName("");
		user.setChannel("1");
		StringBuffer sql = new StringBuffer();
		try { 
			sql.append( "select assignto,(select username from org_userinfo where userid = a.assignto) as assigntoUser" );
			sql.append( " from " + EntityUtils.getTableName( entityID ) + " a where id = " + itemID ); 
			 Vector listPerson = dbm.executeQueryVector3(sql.toString()); //执行SQL
			for (Enumeration en = listPerson.elements(); en.hasMoreElements();) {
		        Hashtable h = (Hashtable) en.nextElement();
		        user.setUserID(h.get("ASSIGNTO").toString());
		        user.setUserName(h.get("ASSIGNTOUSER").toString());
		    } 
			String channel =   dbm.executeQueryString( "select inputType cnt from FORM_FIELD_HIS where entityid = " +  entityID +" and name ='"+FormName+"' and fldname = 'assignto' and hisver = '"+HisVer+"'" );
			if (channel == null) channel = "1"; 
			user.setChannel(channel); 
        } catch (Exception ex) {
        	log.info("Erroe occur while getchangeID:sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
        	throw new Exception(ex.getMessage());
        } 
		return user;
	}

	public UserInfo getStatUserInfo( int  entityID, int itemID, int statID ) throws Exception{
		UserInfo user = new UserInfo();
		user.setUserID("");
		user.setUserName("");
		StringBuffer sql = new StringBuffer();
		try {
			sql.append("select b.*,(select username from org_userinfo a where a.userid = b.userid) as username from workitem_stat_user b");
			sql.append(" where objectid = "+entityID);
			sql.append(" and workitemid = "+itemID);
			sql.append(" and statID = "+statID);
			Vector v = dbm.executeQueryVector3(sql.toString());
			for (Enumeration en = v.elements(); en.hasMoreElements();) {
				Hashtable h = (Hashtable) en.nextElement();
				user.setUserID(h.get("USERID").toString());
				user.setUserName(h.get("USERNAME").toString());
			}
		} catch (Exception ex) {
			log.info("Erroe occur while getStatUserInfo:sql String is:" + sql.toString() + " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		return user;
	}
}
