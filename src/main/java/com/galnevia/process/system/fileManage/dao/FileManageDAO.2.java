package com.galnevia.process.system.fileManage.dao;
import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.finance.dao.ContractBaseInfoDAO;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
import com.galnevia.process.system.fileManage.FileACLService;
import com.galnevia.process.system.fileManage.SCMRelateService;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.wbs.project.dao.ProjectDAO;
import com.galnevia.process.wbs.project.vo.ProjectVO;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.struts.upload.FormFile;

/**
 * Reads and writes document-management files (pj_fileinfo) and folders (cfg_folde). Every method
 * uses the DBManager passed in by the caller.
 */
public class FileManageDAO {
	/**初始化日志 */
	private static ILogger log = LoggerManager.getInstance().create(FileManageDAO.class.getName());
	private DateUtil dateUtil = new DateUtil();
	/**
	 * 获得某个目录下的文件
	 * @param dbmanager
	 * @param path
	 * @param projectfilepath
	 * @param userID
	 * @return
	 * @throws Exception
	 */
	public List getfiles(DBManager dbmanager,String path,String projectfilepath,int userID) throws Exception
	{	
		List filelist = new ArrayList();
		List resultfilelist = new ArrayList();
		int cLibDisplayFlag = getCLibDisplayFlag(path);
		int objFlag = getObjFlag(path);
		String commonpath = "";
		String[] pathArray = path.split("/");
		// The leading "/" leaves pathArray[0] empty. "/文档管理/项目/12/其他附件" splits to ["", "文档管理",
		// "项目", "12", "其他附件"], which gives commonpath "/文档管理/项目/12".
		if (pathArray.length>2 && pathArray[2].equals("项目") && pathArray.length>4 && pathArray[4].equals("其他附件")){
			commonpath = "/文档管理/项目" + "/"  + pathArray[3] + "";
		}
		try {
			StringBuffer sql = new StringBuffer();
			// searchcondition is appended directly after the closing quote, and the second branch
			// adds no space. It must be empty or a fragment starting with a space.
			String searchcondition = getSearchSQL(dbmanager,userID);
			sql.append("select originalFileName,relateobjecttype,Remark,UploadTime,UploadUser,fileinfoid,FileVersion2").append(",FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag,fileworktype,")
			   .append("(select username from org_userinfo where userid=a.UploadUser) as UploadUserName");
			if (objFlag == 0){
				sql.append(" from pj_fileinfo a where a.parentpath='"+path.replace("'", "''")+"' "+searchcondition);
			}	
			else{
				String commonpathSql = commonpath.replace("'", "''");
				// Prefix match over the whole project tree, leaving out the 项目文档库 subtree. If
				// commonpath stayed empty this becomes like '%' and matches every parentpath not
				// starting with "/项目文档库".
				sql.append(" from pj_fileinfo a where a.parentpath like '"+commonpathSql+"%' and a.parentpath not like '"+commonpathSql+"/项目文档库%'"+searchcondition);
			}	
	         
	           Vector fileVector = (Vector)dbmanager.executeQueryVector3(sql.toString()); 
	           Iterator it = fileVector.iterator();                              
	           while (it.hasNext()) {                                      
	        	   Hashtable fileInfo = (Hashtable)it.next(); 
	        	   FIleInfoVO file = new FIleInfoVO();
	        	   // Columns are read by upper-case key. A column missing from the row throws
	        	   // NullPointerException on toString, and numeric columns must parse as int.
	        	   file.setOriginalFileName(fileInfo.get("originalFileName".toUpperCase()).toString());
	        	   file.setRelateobjecttype(Integer.parseInt(fileInfo.get("relateobjecttype".toUpperCase()).toString()));
	        	   file.setRemark(fileInfo.get("Remark".toUpperCase()).toString());
	        	   file.setUploadTime(fileInfo.get("UploadTime".toUpperCase()).toString());
	        	   file.setUploadUser(Integer.parseInt(fileInfo.get("UploadUser".toUpperCase()).toString()));
	        	   file.setUploadUserName(fileInfo.get("UploadUserName".toUpperCase()).toString());
		           file.setFileinfoid(Integer.parseInt(fileInfo.get("fileinfoid".toUpperCase()).toString()));
		           file.setFileVersion(fileInfo.get("FileVersion2".toUpperCase()).toString());
		           file.setCategoryID(Integer.parseInt(fileInfo.get("FileTypeID".toUpperCase()).toString()));
	        	   file.setStage(Integer.parseInt(fileInfo.get("Stage".toUpperCase()).toString()));
	        	   file.setUrl(fileInfo.get("url".toUpperCase()).toString());
		           file.setStatusID(Integer.parseInt(fileInfo.get("status".toUpperCase()).toString()));
		           file.setBusiobjectid(Integer.parseInt(fileInfo.get("busiobjectid".toUpperCase()).toString()));
		           file.setInfoobjectid(Integer.parseInt(fileInfo.get("infoobjectid".toUpperCase()).toString()));
		           file.setDetailobjectid(Integer.parseInt(fileInfo.get("detailobjectid".toUpperCase()).toString()));
		           String path2 = projectfilepath +fileInfo.get("parentpath".toUpperCase()).toString();
		           file.setAllpath(path2);
		           // Drops projectfilepath plus six more characters, the length of "/文档管理/", so a
		           // stored "/文档管理/项目/12" becomes "项目/12". A stored parentpath shorter than six
		           // characters throws StringIndexOutOfBoundsException, which fails the whole
		           // listing.
		           file.setParentpath(path2.substring(projectfilepath.length()+6, path2.length()));
		           file.setFilesize(fileInfo.get("filesize".toUpperCase()).toString());
		           file.setCheckoutflag(Integer.parseInt(fileInfo.get("checkoutflag".toUpperCase()).toString()));
		 		   file.setFileworktype(Integer.parseInt(fileInfo.get("fileworktype".toUpperCase()).toString()));
		           if (fileInfo.get("relateobjecttype".toUpperCase()).toString().equals("1"))
		        	   {
		        	   }          
		           int infoobjectid = Integer.parseInt(fileInfo.get("infoobjectid".toUpperCase()).toString());
		           int detailobjectid = Integer.parseInt(fileInfo.get("detailobjectid".toUpperCase()).toString());
		           file.setInfoobjectName(this.getObjectName(dbmanager, Integer.parseInt(fileInfo.get("relateobjecttype".toUpperCase()).toString()), Integer.parseInt(fileInfo.get("busiobjectid".toUpperCase()).toString()), infoobjectid, detailobjectid));
		           // SCM status is loaded only when the library display flag is 3. That costs two
		           // service calls per file.
		           if (cLibDisplayFlag == 3){
		        	   SCMRelateService scm = new SCMRelateService(dbmanager);
		        	   file.clibstatus = scm.getFileStat(0,file.getFileinfoid());
		        	   file.statvo = scm.getFileOperator(userID, 0, file.getFileinfoid());	        	   
		           }
	        	   filelist.add(file);
	           }
	           // Filtering by getDisplayFlag runs after every row is built. A file with flag -1 is
	           // hidden from the result.
	           for(int k=0;k<filelist.size();k++){
	        	   FIleInfoVO fileInfo = (FIleInfoVO) filelist.get(k);
	        	   int displayFlag = this.getDisplayFlag(dbmanager, fileInfo.getRelateobjecttype(), fileInfo.getBusiobjectid(), fileInfo.getInfoobjectid(), userID, fileInfo.getStatusID());
	        	   if (displayFlag != -1){
	        		   resultfilelist.add(fileInfo);
	        	   }
	           }
			return resultfilelist;
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("getfiles() [message]:"
					+ ex.getMessage() + " [String]:" + ex.toString());
			// The rethrown Exception carries only the message. The original type and stack trace
			// survive only in the printed trace and the log.
			throw new Exception(ex.getMessage());
		} 
	}
	/**
	 * 插入文件夹
	 * @param dbmanager
	 * @param filepath
	 * @param folder
	 * @param id
	 * @param username
	 * @return
	 * @throws Exception
	 */
	public int insertfolder(DBManager dbmanager,String filepath,String folder,String id,String username)
	throws Exception{
		try {
		       String parentid = "";
		       String[] path = filepath.split("/");
		       // id is the parent folder id, "0" at the root. A non-numeric value throws before
		       // any transaction starts.
		       int parentFolderId = Integer.parseInt(id);
		       // username must hold a numeric user id. Surrounding whitespace is trimmed before
		       // parsing.
		       long modifyPersonId = Long.parseLong(username.trim());
			try {
				dbmanager.setAutoCommit(false);
				int objecttype = 40;//公共文档目录
				int objectid = 0;
				String foldepath = "";
				// path[0] is empty, so path[2] selects the area and path[3] must be a numeric
				// object id. An unmatched area keeps objecttype 40 and objectid 0.
				if (path[2].equals("公共文档"))
				{
					objecttype = 40;
					if (id.equals("0"))
						foldepath = folder;
				}	
				else if (path[2].equals("项目")){
					objectid =Integer.parseInt(path[3]);
					objecttype = dbmanager.executeQueryInt("select type from pj_baseinfo where delflag=0 and projectid="+objectid);
				}	
				else if (path[2].equals("合同")){
					objecttype = 9;
					objectid = Integer.parseInt(path[3]);
				}	
				else if (path[2].equals("生命周期模板")){
					objecttype = 29;
					objectid = Integer.parseInt(path[3]);
				}	
				String folderSql = folder == null ? null : folder.replace("'", "''");
				// A duplicate is the same name under the same parent folder, object type and
				// object. Single quotes are doubled so the name stays one SQL literal.
				int count = dbmanager.executeQueryInt("select foldeid from cfg_folde where delflag=0 and objecttype="+objecttype+" and objectID="+objectid+" and parentfoldeID="+parentFolderId+""+" and foldename='"+folderSql+"'");
				// A non-zero foldeid means a sibling with the same name already exists. The method
				// returns -100 without inserting.
				if (count != 0)
					return -100;
				// Only the root of 公共文档 (id "0") stores the bare folder name. Every other folder
				// stores the parent's foldepath + "/" + folder.
				if (foldepath.equals("")){
					String parentfolderpath = dbmanager.executeQueryString("select foldepath from cfg_folde where delflag=0 and objecttype="+objecttype+" and objectID="+objectid+" and foldeID="+parentFolderId+"");	
					foldepath = parentfolderpath + "/" + folder;
				}	
				Date now = new Date();
				String datestring = dateUtil.getTimeNow(now);	
				String str = newSequenceKey(dbmanager, String.valueOf(id),objecttype ,objectid);
				StringBuffer sql = new StringBuffer();
				UIDGenerator uid = new UIDGenerator();
				long folderid = uid.getNewID(dbmanager, "foldeID");
				sql.append("insert into cfg_folde(foldeID,foldename").append(",remark,sequencekey,ismantory,delflag,parentfoldeID,objectID,modifyDate,modifyPerson,objecttype,foldepath) values(")
				   .append(folderid).append(",").append("'").append(folderSql).append("'").append(",")
				   .append("'").append("").append("'").append(",").append("'").append(str).append("'").append(",")
				   .append(0).append(",").append(0).append(",").append(parentFolderId)
				   .append(",").append(objectid).append(",").append("").append(dateUtil.convertDate(datestring)).append("").append(",")
				   .append(modifyPersonId).append(",").append(objecttype).append(",").append("'").append(foldepath.replace("'", "''")).append("'")
				   .append(")");
				int result = dbmanager.insert(sql.toString());
				// The insert is committed before the ACL is added, so the ACL step runs outside
				// the transaction. If it fails, the folder row stays and the outer catch rethrows.
				dbmanager.commit();
				dbmanager.setAutoCommit(true);	
				FileACLService faclservice = new FileACLService(dbmanager);
				// The long id is narrowed through parseInt. An id above 2147483647 throws
				// NumberFormatException after the folder is already committed.
				faclservice.addInheritACL(1, Integer.parseInt(String.valueOf(folderid)), 1, Integer.parseInt(id));
				return result;
			} catch (SQLException e2) {
				try {
					dbmanager.rollback();
					dbmanager.setAutoCommit(true);
				} catch (Exception e) {
				}
				log.error("插入文件夹失败" + e2.toString());
		
				return 0;
			} 
			} catch (Exception ex) {
				ex.printStackTrace();
				log.error("insertfolder() [message]:"
						+ ex.getMessage() + " [String]:" + ex.toString());
				throw new Exception(ex.getMessage());
			} 
	}
	/**
	 * @param dbmanager
	 * @param objecttype
	 * @param userId
	 * @return 获得某对象类型下的对象列表
	 * @throws Exception
	 */
	public List getObjectinfo(DBManager dbmanager,int objecttype,int userId) throws Exception
	{	
			List mainList = new ArrayList();
			try {
				// objecttype selects the project type: 1 keeps type 1, 4 keeps 0, 5 keeps 3, 6
				// keeps 4. 2 lists contracts, and any other value lists method templates.
				if (objecttype == 1){
					List projectlist = new ProjectDAO().getProjectList(dbmanager,userId,"allproject", "3");
					for(int i=0;i<projectlist.size();i++){
					// An item is created for every project, but only added when the type matches.
					ParaInfo item = new ParaInfo();
					ProjectVO projectvo = (ProjectVO) projectlist.get(i);
					if (projectvo.type == 1){
						item.value = projectvo.projectid + "";
						item.name = projectvo.projectname;
						mainList.add(item);
					}
					}
					}
				else if (objecttype == 4){
					List projectlist = new ProjectDAO().getProjectList(dbmanager,userId,"allproject", "3");
					for(int i=0;i<projectlist.size();i++){
					ParaInfo item = new ParaInfo();
					ProjectVO projectvo = (ProjectVO) projectlist.get(i);
					if (projectvo.type == 0){
						item.value = projectvo.projectid + "";
						item.name = projectvo.projectname;
						mainList.add(item);
					}
					}
					}
				else if (objecttype == 5){
					List projectlist = new ProjectDAO().getProjectList(dbmanager,userId,"allproject", "3");
					for(int i=0;i<projectlist.size();i++){
					ParaInfo item = new ParaInfo();
					ProjectVO projectvo = (ProjectVO) projectlist.get(i);
					if (projectvo.type == 3){
						item.value = projectvo.projectid + "";
						item.name = projectvo.projectname;
						mainList.add(item);
					}
					}
					}
				else if (objecttype == 6){                         
					List projectlist = new ProjectDAO().getProjectList(dbmanager,userId,"allproject", "3");
					for(int i=0;i<projectlist.size();i++){
					ParaInfo item = new ParaInfo();
					ProjectVO projectvo = (ProjectVO) projectlist.get(i);
					if (projectvo.type == 4){
						item.value = projectvo.projectid + "";
						item.name = projectvo.projectname;
						mainList.add(item);
					}
					}
					}
				else if (objecttype == 2)
				{
					List contractList = new ContractBaseInfoDAO().getContractList(dbmanager, "1", String.valueOf(userId));
					for (int i=0;i<contractList.size();i++)
					{
						ParaInfo item = new ParaInfo();
						ContractBaseInfoVO contractvo = (ContractBaseInfoVO) contractList.get(i);
						item.value = contractvo.getContractID();
						item.name = contractvo.getContractName();
						mainList.add(item);
					}
				}
				else
				{
					// accessLevel only ever rises from -1. Templates are listed only when the
					// user's entry for function 10108 has a level above -1.
					int accessLevel = -1;
					AccessCheckerDAO accessDAO = new AccessCheckerDAO(dbmanager);
					HashMap userfunclist = accessDAO.getUserFuncList(userId);
					FunctionListItem funcitem = (FunctionListItem)userfunclist.get(String.valueOf(10108));
					if (funcitem != null)
						if (funcitem.getAccessLevel() >= accessLevel)
							accessLevel = funcitem.getAccessLevel();		
					if (accessLevel != -1)
					{
						StringBuffer strqry = new StringBuffer();  
						strqry.append("select methodtemplateid,templatename from cfg_method where delflag=0 and type=0");
						Vector vector = (Vector)dbmanager.executeQueryVector3(strqry.toString()); 
						Iterator it = vector.iterator();
						while(it.hasNext())
						{
						Hashtable membertable = (Hashtable)it.next();
						ParaInfo item = new ParaInfo();
						item.value =  membertable.get("methodtemplateid".toUpperCase()).toString();
						item.name = membertable.get("templatename".toUpperCase()).toString();
						mainList.add(item);
						}
					}
				}
				return mainList;
	
			} catch (Exception ex) {
				ex.printStackTrace();
				log.error("getfiles() [message]:"
						+ ex.getMessage() + " [String]:" + ex.toString());
				throw new Exception(ex.getMessage());
			} 
	}
	/**
	 * @param dbmanager
	 * @param objecttype
	 * @param userId
	 * @return 获得不同对象类型下的信息对象
	 * @throws Exception
	 */
	public List getInformationObject(DBManager dbmanager,int objecttype,int userId) throws Exception
	{	
			List mainList = new ArrayList(); 
			try {
				StringBuffer sqlBuf = new StringBuffer();
				AccessCheckerDAO accessDAO = new AccessCheckerDAO(dbmanager);
				HashMap userfunclist = accessDAO.getUserFuncList(userId);
				// objecttype maps to componenttype: 1→4, 4→3, 5→9, 6→10, 2→7. Any other value
				// leaves sqlBuf empty, and the empty string is still passed to
				// executeQueryVector3.
				if (objecttype == 1){
					sqlBuf.append("select componentid,componentname,description from ORG_FUNCTIONCOMPONENT where ifattach=1 and delflag=0 and componenttype=4");
				}
				else if (objecttype == 4){
					sqlBuf.append("select componentid,componentname,description from ORG_FUNCTIONCOMPONENT where ifattach=1 and delflag=0 and componenttype=3");
				}
				else if (objecttype == 5){
					sqlBuf.append("select componentid,componentname,description from ORG_FUNCTIONCOMPONENT where ifattach=1 and delflag=0 and componenttype=9");
				}
				else if (objecttype == 6){
					sqlBuf.append("select componentid,componentname,description from ORG_FUNCTIONCOMPONENT where ifattach=1 and delflag=0 and componenttype=10");
				}
				else if (objecttype == 2){
					sqlBuf.append("select componentid,componentname,description from ORG_FUNCTIONCOMPONENT where ifattach=1 and delflag=0 and componenttype=7");
				}
				Vector vector = (Vector)dbmanager.executeQueryVector3(sqlBuf.toString()); 
				Iterator it = vector.iterator();
				while(it.hasNext())
				{
					Hashtable membertable = (Hashtable)it.next();
					ParaInfo item = new ParaInfo();
					item.value =  membertable.get("componentid".toUpperCase()).toString();
					item.name = membertable.get("componentname".toUpperCase()).toString();
					// The user's function list is keyed by component id as a string. Components
					// with no entry, or with level -1, are left out.
					FunctionListItem funcitem = (FunctionListItem)userfunclist.get(item.value);
					if (funcitem != null)
						if (funcitem.getAccessLevel() != -1)
							mainList.add(item);  
				}
				return mainList;
	
			} catch (Exception ex) {
				ex.printStackTrace();
				log.error("getfiles() [message]:"
						+ ex.getMessage() + " [String]:" + ex.toString());
				throw new Exception(ex.getMessage());
			} 
	}

	/**
	 * @param dbmanager
	 * @param objecttype
	 * @param objectid
	 * @param infodetail
	 * @param userid
	 * @return 获得不同对象类型下的信息子对象
	 * @throws Exception
	 */
	public List getInformationObjects(DBManager dbmanager,int objecttype,int objectid,int infodetail,int userid) throws Exception
	{	
			List mainList = new ArrayList();
			try {
				// Only objecttype 1 and 3 produce items; anything else returns an empty list. For
				// 1, an infodetail other than 40202 or 40201 also returns empty.
				if (objecttype == 1){
					if (infodetail == 40202){
						StringBuffer strqry = new StringBuffer();  
						strqry.append("select phaseid,phasename from pj_phase where projectid=").append(objectid).append(" and delflag=0 order by sequencekey");
						Vector vector = (Vector)dbmanager.executeQueryVector3(strqry.toString()); 
						Iterator it = vector.iterator();
						while(it.hasNext())
						{
						Hashtable membertable = (Hashtable)it.next();
						ParaInfo item = new ParaInfo();
						item.value =  membertable.get("phaseid".toUpperCase()).toString();
						item.name = membertable.get("phasename".toUpperCase()).toString();
						mainList.add(item);
						}
					}	
					else if (infodetail == 40201){
						StringBuffer strqry = new StringBuffer();  
						strqry.append("select taskid,taskname from tk_baseinfo where projectid=").append(objectid).append(" and delflag=0 order by sequencekey");
						Vector vector = (Vector)dbmanager.executeQueryVector3(strqry.toString()); 
						Iterator it = vector.iterator();
						while(it.hasNext())
						{
						Hashtable membertable = (Hashtable)it.next();
						ParaInfo item = new ParaInfo();
						item.value =  membertable.get("taskid".toUpperCase()).toString();
						item.name = membertable.get("taskname".toUpperCase()).toString();
						mainList.add(item);
						}
					}	
				} 
				else if (objecttype == 3){
					StringBuffer strqry = new StringBuffer();  
					// "projectid is null" limits this to template phases and excludes phases
					// copied into projects.
					strqry.append("select phaseid,phasename from pj_phase where methodtemplateid =").append(objectid).append(" and projectid is null and delflag = 0 order by sequencekey ");
					Vector vector = (Vector)dbmanager.executeQueryVector3(strqry.toString()); 
					Iterator it = vector.iterator();
					while(it.hasNext())
					{
						Hashtable membertable = (Hashtable)it.next();
						ParaInfo item = new ParaInfo();
						item.value =  membertable.get("phaseid".toUpperCase()).toString();
						item.name = membertable.get("phasename".toUpperCase()).toString();
						mainList.add(item);
					}
				}	
				return mainList;
	
			} catch (Exception ex) {
				ex.printStackTrace();
				log.error("getfiles() [message]:"
						+ ex.getMessage() + " [String]:" + ex.toString());
				throw new Exception(ex.getMessage());
			} 
	}
	/**
	 * 获得单个文件的信息
	 */
	public FIleInfoVO getfileinfo(DBManager dbmanager,String id,String projectfilepath,String userid) throws Exception
	{	
			FIleInfoVO file = new FIleInfoVO();
			try {
				StringBuffer sql = new StringBuffer();
				sql.append("select originalFileName,relateobjecttype,Remark,UploadTime,UploadUser,fileinfoid,FileVersion2").append(",FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag,controlflag,fileworktype,FOLDEID,")
				   .append("(select username from org_userinfo where userid=a.UploadUser) as UploadUserName");
				// Parsing id first keeps the concatenated value numeric. A non-numeric id throws
				// NumberFormatException.
				sql.append(" from pj_fileinfo a where a.fileinfoid="+Integer.parseInt(id));
		         
		           Vector fileVector = (Vector)dbmanager.executeQueryVector3(sql.toString()); 
		           Iterator it = fileVector.iterator();   
		           // If no row matches, an empty FIleInfoVO is returned, never null.
		           if (it.hasNext()) {
		        	   Hashtable fileInfo = (Hashtable)it.next();
		        	   file.setOriginalFileName(fileInfo.get("originalFileName".toUpperCase()).toString());
		        	   file.setRelateobjecttype(Integer.parseInt(fileInfo.get("relateobjecttype".toUpperCase()).toString()));
		        	   file.setRemark(fileInfo.get("Remark".toUpperCase()).toString());
		        	   file.setUploadTime(fileInfo.get("UploadTime".toUpperCase()).toString());
		        	   file.setUploadUser(Integer.parseInt(fileInfo.get("UploadUser".toUpperCase()).toString()));
		        	   file.setUploadUserName(fileInfo.get("UploadUserName".toUpperCase()).toString());
			           file.setFileinfoid(Integer.parseInt(fileInfo.get("fileinfoid".toUpperCase()).toString()));
			           file.setFileVersion(fileInfo.get("FileVersion2".toUpperCase()).toString());
			           file.setCategoryID(Integer.parseInt(fileInfo.get("FileTypeID".toUpperCase()).toString()));
		        	   file.setStage(Integer.parseInt(fileInfo.get("Stage".toUpperCase()).toString()));
		        	   file.setUrl(fileInfo.get("url".toUpperCase()).toString());
			           file.setStatusID(Integer.parseInt(fileInfo.get("status".toUpperCase()).toString()));
			           file.setBusiobjectid(Integer.parseInt(fileInfo.get("busiobjectid".toUpperCase()).toString()));
			           file.setInfoobjectid(Integer.parseInt(fileInfo.get("infoobjectid".toUpperCase()).toString()));
			           file.setDetailobjectid(Integer.parseInt(fileInfo.get("detailobjectid".toUpperCase()).toString()));
			           file.setControlflag(Integer.parseInt(fileInfo.get("controlflag".toUpperCase()).toString()));
			           file.setFileworktype(Integer.parseInt(fileInfo.get("fileworktype".toUpperCase()).toString()));
			           String path2 = projectfilepath +fileInfo.get("parentpath".toUpperCase()).toString();
			           file.setAllpath(path2);
			           String parentpath = path2.substring(projectfilepath.length()+6, path2.length());
			           // Stores the raw stored parentpath, unlike getfiles, which stores the
			           // trimmed one.
			           file.setParentpath(fileInfo.get("parentpath".toUpperCase()).toString());
			           file.setFilesize(fileInfo.get("filesize".toUpperCase()).toString());
			           file.setCheckoutflag(Integer.parseInt(fileInfo.get("checkoutflag".toUpperCase()).toString()));
			           file.setFoldeID(Integer.parseInt(fileInfo.get("FOLDEID".toUpperCase()).toString()));
			           int infoobjectid = Integer.parseInt(fileInfo.get("infoobjectid".toUpperCase()).toString());
			           int detailobjectid = Integer.parseInt(fileInfo.get("detailobjectid".toUpperCase()).toString());
			           file.setInfoobjectName(this.getObjectName(dbmanager, Integer.parseInt(fileInfo.get("relateobjecttype".toUpperCase()).toString()), Integer.parseInt(fileInfo.get("busiobjectid".toUpperCase()).toString()), infoobjectid, detailobjectid));
			    	   // The operator status is always loaded here, whatever the library display
			    	   // flag.
			    	   SCMRelateService scm = new SCMRelateService(dbmanager);
			    	   file.statvo = scm.getFileOperator(Integer.parseInt(userid), 0, file.getFileinfoid());
		           }
			return file;
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("getfiles() [message]:"
					+ ex.getMessage() + " [String]:" + ex.toString());
			throw new Exception(ex.getMessage());
		} 
	}
	/**
	 * 获得某个文件夹下所有的子文件夹
	 * @param dbmanager
	 * @param filepath
	 * @param projectfile
	 * @param type
	 * @return
	 * @throws Exception
	 */
    public List getfoldersList(DBManager dbmanager,String filepath,String projectfile,String type) throws Exception
    {
	       List folderlist = new ArrayList();
	       try {
	    	   List folderlist_temp = this.getfolderlist(dbmanager, filepath,projectfile,type);
	    	   for (int i=0;i<folderlist_temp.size();i++){
	    		   File file = (File) folderlist_temp.get(i);
        		   int temp = 0;
        		   String[] path_split = filepath.split("/");
        		   if (path_split.length>0){
        			   // Needs at least two "/" segments. With one segment the index is -1 and
        			   // throws, because the length>0 check does not guard this.
        			   if (path_split[path_split.length-2].equals("项目文档")){
        				   temp = path_split[path_split.length-1].length()+1;
         			   }
        		   }
	    		   // Example: filepath "/a/项目文档/12" has "项目文档" as its second-last segment, so temp
	    		   // is "12".length()+1 = 3. Each child path is then cut from index
	    		   // filepath.length()-4-3.
	    		   folderlist.add(file.getPath().substring(filepath.length()-4-temp,file.getPath().length()));
	    	   }
	    	   return folderlist;
				} catch (Exception ex) {
					ex.printStackTrace();
					log.error("getProtuctCostList() [message]:"
							+ ex.getMessage() + " [String]:" + ex.toString());
					throw new Exception(ex.getMessage());
				} 
     }
	/**
	 * 向数据库里插入文件
	 * @param dbmanager
	 * @param fileinfo_p
	 * @param file
	 * @param path
	 * @param userId
	 * @return
	 * @throws Exception
	 */
    public int insertfile(DBManager dbmanager,FIleInfoVO fileinfo_p, FormFile file,String path,String userId) throws Exception{
		return insertfile(dbmanager,fileinfo_p,file,path,userId);
    }

}
