package com.galnevia.process.system.fileManage.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.FileSearch;
import com.galnevia.linkalm.scm.SCMManager;
import com.galnevia.process.system.fileManage.SCMRelateService;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.project.vo.ProjectLevelVO;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Data access for document folders and files: soft-deletes folders, records version, check-out and
 * check-in state on pj_fileinfo, lists the files attached to a business object, and reads project
 * nesting levels.
 */
public class FileManageDAO {

    private static ILogger log = LoggerManager.getInstance().create(
	    FileManageDAO.class.getName());
    private DateUtil dateUtil = new DateUtil();

    public void deletefolder(DBManager myDBManager, String fullPath)
	    throws Exception {
	try {
	    FileSearch fSearch = new FileSearch();
	    fSearch.deleteFile(fullPath);
	} catch (Exception e) {
	    e.printStackTrace();
	    log.error("deletefolder() [message]:" + e.getMessage()
		    + " [String]:" + e.toString());
	    // Only the message is carried into the rethrown exception; the stack trace goes to stderr
	    // and the log above.
	    throw new Exception(e.getMessage());
	}
    }
   /* Returns -50 if the folder still has subfolders, -100 if it is mandatory, otherwise 1. */
    public int deletefolder(DBManager myDBManager,String foldeID,String parentPath)
    {
        StringBuffer sql=new StringBuffer();
        int rowcount=0;
        try{
        	long folderKey=Long.parseLong(foldeID.trim());
        	String[] paths=parentPath.split("/");
        	// Any unrecognised category keeps object type 40 with object id 0, the same scope as
        	// 公共文档.
        	int objectType=40;
        	int objectId=0;
        	// Splitting a path with a leading slash leaves paths[0] empty, so the third element is
        	// the category segment and the fourth is the object id. A path with fewer segments
        	// throws, which the catch below turns into a return of 1.
        	if(paths[2].equals("公共文档"))
        	{
        		objectType=40;
        	}
        	else if(paths[2].equals("项目"))
        	{
        		objectId=Integer.parseInt(paths[3]);
        		objectType=myDBManager.executeQueryInt("select type from pj_baseinfo where delflag=0 and projectid="+objectId);
        	}
        	else if(paths[2].equals("合同"))
        	{
        		objectType=9;
        		objectId=Integer.parseInt(paths[3]);
        	}
        	else if(paths[2].equals("生命周期模板"))
        	{
        		objectType=29;
        		objectId=Integer.parseInt(paths[3]);
        	}
        	sql.append("select count(foldeid) from cfg_folde where parentfoldeID=").append(folderKey)
        	.append(" and objecttype=" +objectType+ " and objectID="+objectId+" and delflag=0");
        	rowcount = myDBManager.executeQueryInt(sql.toString());
        	// Any undeleted child folder in the same object scope blocks the delete.
        	if (rowcount >= 1) {
        		return -50;
        	} else {
                // rowcount is reused here to hold the ISMANTORY value; 1 means mandatory.
                rowcount = myDBManager.executeQueryInt("select ISMANTORY from cfg_folde where FOLDEID="+folderKey);
                if(rowcount==1){
                    return -100;
                }else{
                    StringBuffer sqlUpdate=new StringBuffer();
                    // This runs before the row is marked deleted, while its sequencekey is still
                    // set and delflag is still 0.
                    CommonUtilFunction.sequenceKeySqlForDelAction(myDBManager,"cfg_folde","foldeid",folderKey+"", " and delflag=0 and objectid ="+objectId+ " and objecttype="+objectType);
                    // The folder is a soft delete: the row stays, with delflag set to 1 and its
                    // sequencekey cleared.
                    sqlUpdate.append("update  cfg_folde set delflag=1,sequencekey=null  where foldeid=").append(folderKey);
                    myDBManager.update(sqlUpdate.toString());
                }
            }
        }catch(Exception e){
        	log.error("deletefolder() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql.toString());
        }
        // 1 is returned both on success and after any caught exception, including a bad foldeID or
        // path.
        return 1;
    }
    /**
     *
     * 文件操作
     * @param myDBManager
     * @param loginUserId
     * @param fileInfoId
     * @param actionFlag 1 写入版本, 2 签出, 3 取消签出, 4 签入
     * @param filsAllPath
     * @return 0, or 300 when checking in a file uploaded by another user
     * @throws Exception
     */
    public int checkoutfile(DBManager myDBManager,int loginUserId,int fileInfoId,String actionFlag,String filsAllPath) throws Exception {
	int rtn = 0;
    try{
        StringBuffer sql = new StringBuffer();
        Vector vFileNum = myDBManager
            .executeQueryVector3("select checkoutflag,UploadUser,controlflag,fileworktype,PARENTPATH from pj_fileinfo where fileinfoid="+ fileInfoId);

        Iterator itFileNum = vFileNum.iterator();

        String UploadUser="";
        String PARENTPATH="";
        // With no matching row, UploadUser and PARENTPATH stay empty. The split then gives one
        // element, so no version-control call is made, and the update below still targets this
        // fileinfoid.
        if (itFileNum.hasNext()) {
            Hashtable hashRecord = (Hashtable) itFileNum.next();
            hashRecord.get("checkoutflag".toUpperCase()).toString();
            UploadUser=hashRecord.get("UploadUser".toUpperCase()).toString();
            hashRecord.get("controlflag".toUpperCase()).toString();
            PARENTPATH=hashRecord.get("PARENTPATH".toUpperCase()).toString();
            // A check-in by anyone other than the recorded upload user returns 300 before any
            // version-control or database change. Versioning, check-out, undo and check-in all set
            // UploadUser to the acting user, so this compares against whoever acted on the file
            // last.
            if(actionFlag.equals("4")&&loginUserId!=Integer.parseInt(UploadUser))
            {
            	return 300;
            }
        }
        SCMManager scmManager = new SCMManager();
        int SCMFlag=0;
        // Version control applies only when the third path segment is 公共文档, or when it is 项目 and
        // the fifth segment is 项目文档库.
        String[] paths=PARENTPATH.split("/");
        if(paths.length>2)
        {
	        if(paths[2].equals("公共文档"))
	    	{
	    		SCMFlag=1;
	    	}
	    	else if(paths[2].equals("项目")&&paths.length>4&&paths[4].equals("项目文档库"))
	    	{
	    		SCMFlag=1;
	    	}
        }
       if (actionFlag.equals("1")) {//写入版本
            String  ir="";
            // ir stays empty when version control is skipped, and empty passes the check below.
            // Only a null or "error" result from addControl prevents building the update.
            if(SCMFlag==1&&scmManager.getFlag(myDBManager, fileInfoId))
            {
            	ir=scmManager.addControl(myDBManager, fileInfoId, filsAllPath, loginUserId);//写入版本控制
            }
            if (ir != null && !ir.equals("error")) {
                sql.append("update pj_fileinfo set controlflag=1,").append("UploadTime=")
                    .append(dateUtil.convertDate(dateUtil.convertDateToString(new Date())))
                        .append(",")
                        .append("UploadUser=").append(loginUserId).append(" where fileinfoid="+fileInfoId);
            }
        } else if (actionFlag.equals("2")) {//签出
        	if(SCMFlag==1&&scmManager.getFlag(myDBManager, fileInfoId))
            {
            	scmManager.checkOut(myDBManager, fileInfoId, filsAllPath, loginUserId);
            }
        	sql.append("update pj_fileinfo set checkoutflag=1,").append("UploadTime=")
                .append(dateUtil.convertDate(dateUtil.convertDateToString(new Date())))
                    .append(",")
                    .append("UploadUser=").append(loginUserId).append(" where fileinfoid="+fileInfoId);
        } else if (actionFlag.equals("3")) {//取消签出
        	if(SCMFlag==1&&scmManager.getFlag(myDBManager, fileInfoId))
            {
            	scmManager.uncheckOut(myDBManager, fileInfoId, filsAllPath, loginUserId);
            }
            	sql.append("update pj_fileinfo set checkoutflag=0,").append("UploadTime=")
            	.append(dateUtil.convertDate(dateUtil.convertDateToString(new Date())))
            	.append(",")
            	.append("UploadUser=").append(loginUserId).append(" where fileinfoid="+fileInfoId);
        } else if (actionFlag.equals("4")) {//签入
        	if(SCMFlag==1&&scmManager.getFlag(myDBManager, fileInfoId))
            {
            	scmManager.checkIn(myDBManager, fileInfoId, filsAllPath, loginUserId);
            }
        	sql.append("update pj_fileinfo set checkoutflag=0,").append("UploadTime=")
            .append(dateUtil.convertDate(dateUtil.convertDateToString(new Date())))
            .append(",")
            .append("UploadUser=").append(loginUserId).append(" where fileinfoid="+fileInfoId);
       }
       // An actionFlag outside 1 to 4, or a failed addControl, reaches here with no statement
       // built.
       myDBManager.update(sql.toString());
     }catch (Exception e) {
            e.printStackTrace();
            log.error("checkoutfile() [message]:" + e.getMessage()
                    + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
       return rtn;
    }

    public List getObjectfiles(DBManager myDBManager,String infoobjectid,String busiobjectid,String detailobjectid,String relateobjecttype,String sharepath,int userId,String opttype)
    throws Exception{
        List rtn = new ArrayList();
        try
        {
           StringBuffer sql=new StringBuffer();
           sql.append("select originalFileName,relateobjecttype,Remark,UploadTime,UploadUser,fileinfoid,FileVersion2")
           .append(",FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag,")
           .append("(select username from org_userinfo where userid=a.UploadUser) as UploadUserName")
           .append(" from pj_fileinfo a where a.relateobjecttype="+Integer.parseInt(relateobjecttype.trim())).append(" and infoobjectid="+Integer.parseInt(infoobjectid.trim()))
           .append(" and busiobjectid="+Integer.parseInt(busiobjectid.trim())).append(" and detailobjectid="+Integer.parseInt(detailobjectid.trim()));
           Vector vFileNum = myDBManager.executeQueryVector3(sql.toString());
           int SCMFlag=0;
                // The version-control lookup uses raw string comparison, unlike the trimmed parse
                // in the query. A padded value such as " 40202" matches the query but does not
                // enable the lookup.
                if((relateobjecttype.equals("0")||relateobjecttype.equals("1")||relateobjecttype.equals("3")||relateobjecttype.equals("4"))&&(infoobjectid.equals("40202")||infoobjectid.equals("31402")||infoobjectid.equals("40201")||infoobjectid.equals("90201")||infoobjectid.equals("100201")||infoobjectid.equals("0")))
                {
                	SCMFlag=1;
                }
                Iterator itFileNum = vFileNum.iterator();
            while(itFileNum.hasNext()){
                Hashtable hashRecord = (Hashtable)itFileNum.next();
                FIleInfoVO objVO = new FIleInfoVO();
                objVO.setOriginalFileName(hashRecord.get("originalFileName".toUpperCase()).toString());
                objVO.setRelateobjecttype(Integer.parseInt(hashRecord.get("relateobjecttype".toUpperCase()).toString()));
                objVO.setRemark(hashRecord.get("Remark".toUpperCase()).toString());
                objVO.setUploadTime(hashRecord.get("UploadTime".toUpperCase()).toString());
                objVO.setUploadUser(Integer.parseInt(hashRecord.get("UploadUser".toUpperCase()).toString()));
                objVO.setUploadUserName(hashRecord.get("UploadUserName".toUpperCase()).toString());
                objVO.setFileinfoid(Integer.parseInt(hashRecord.get("fileinfoid".toUpperCase()).toString()));
                objVO.setFileVersion(hashRecord.get("FileVersion2".toUpperCase()).toString());
                objVO.setCategoryID(Integer.parseInt(hashRecord.get("FileTypeID".toUpperCase()).toString()));
                objVO.setStage(Integer.parseInt(hashRecord.get("Stage".toUpperCase()).toString()));
                objVO.setUrl(hashRecord.get("url".toUpperCase()).toString());
                objVO.setStatusID(Integer.parseInt(hashRecord.get("status".toUpperCase()).toString()));
                objVO.setBusiobjectid(Integer.parseInt(hashRecord.get("busiobjectid".toUpperCase()).toString()));
                objVO.setInfoobjectid(Integer.parseInt(hashRecord.get("infoobjectid".toUpperCase()).toString()));
                objVO.setDetailobjectid(Integer.parseInt(hashRecord.get("detailobjectid".toUpperCase()).toString()));
                String allpath=sharepath+hashRecord.get("parentpath".toUpperCase()).toString();
                objVO.setAllpath(allpath);
                // The display path skips the share path plus 6 more characters. With an
                // 8-character share path the substring starts at index 14. A stored parentpath
                // shorter than 6 characters throws StringIndexOutOfBoundsException, which is
                // rethrown.
                objVO.setParentpath(allpath.substring(sharepath.length()+6,allpath.length()));
                objVO.setFilesize(hashRecord.get("filesize".toUpperCase()).toString());
                objVO.setCheckoutflag(Integer.parseInt(hashRecord.get("checkoutflag".toUpperCase()).toString()));
                objVO.setInfoobjectName(getObjectName(myDBManager,Integer.parseInt(relateobjecttype),Integer.parseInt(busiobjectid),Integer.parseInt(infoobjectid),Integer.parseInt(detailobjectid)));
                if(SCMFlag==1)
                {
                	SCMRelateService scmAsist=new SCMRelateService(myDBManager);
                	objVO.clibstatus=scmAsist.getFileStat(0, objVO.getFileinfoid());//版本状态
                	objVO.statvo=scmAsist.getFileOperator(userId, 0, objVO.getFileinfoid());//操作选项按钮状态
                }
                // getDisplayFlag runs for every row. A result of -1 hides the row unless opttype
                // is project or mywork.
                if(getDisplayFlag(myDBManager,objVO.getRelateobjecttype(),objVO.getBusiobjectid(),objVO.getInfoobjectid(),userId,objVO.getStatusID())!=-1||(opttype.equals("project")||opttype.equals("mywork"))){
                    rtn.add(objVO);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getObjectfiles() [message]:" + e.getMessage()
                    + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
        return rtn;
    }
    /**
    * Paged variant; also updates the page total.
    * @param myDBManager
    * @param infoobjectid
    * @param busiobjectid
    * @param detailobjectid
    * @param relateobjecttype
    * @param sharepath
    * @param userId
    * @param opttype
    * @param pageStart
    * @param pageSize
    * @param sortFiled
    * @param sortDirection
    * @return
    * @throws Exception
    */
   public List getObjectfiles(DBManager myDBManager,String infoobjectid,String busiobjectid,String detailobjectid,String relateobjecttype,String sharepath,int userId,String opttype,int pageStart,int pageSize,String sortFiled,String sortDirection)
   throws Exception{
       List rtn = new ArrayList();
       try
       {
          StringBuffer sql=new StringBuffer();
          sql.append("select originalFileName,relateobjecttype,Remark,UploadTime,UploadUser,fileinfoid,FileVersion2")
          .append(",FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag,")
          .append("(select username from org_userinfo where userid=a.UploadUser) as UploadUserName")
          .append(" from pj_fileinfo a where a.relateobjecttype="+Integer.parseInt(relateobjecttype.trim())).append(" and infoobjectid="+Integer.parseInt(infoobjectid.trim()))
          .append(" and busiobjectid="+Integer.parseInt(busiobjectid.trim())).append(" and detailobjectid="+Integer.parseInt(detailobjectid.trim()));
          // The sort column is appended only if it looks like a plain or dotted identifier;
          // "a.UploadTime" passes, but "UploadTime desc" falls back to UploadTime. A direction is
          // added only for asc or desc in any case; otherwise the database default applies.
          if(!sortFiled.equals("")&&sortFiled.matches("[A-Za-z_][A-Za-z0-9_.]*")){
              sql.append(" order by ").append(sortFiled);
              if("asc".equalsIgnoreCase(sortDirection)||"desc".equalsIgnoreCase(sortDirection)){
                  sql.append(" " ).append(sortDirection);
              }
          }else{
              sql.append(" order by UploadTime" );
          }
          Vector vFileNum = myDBManager.executeQueryVector4(sql.toString(),pageStart,pageSize);
          int SCMFlag=0;
          if((relateobjecttype.equals("0")||relateobjecttype.equals("1")||relateobjecttype.equals("3")||relateobjecttype.equals("4"))&&(infoobjectid.equals("40202")||infoobjectid.equals("31402")||infoobjectid.equals("40201")||infoobjectid.equals("90201")||infoobjectid.equals("100201")||infoobjectid.equals("0")))
          {
          	SCMFlag=1;
          }
          Iterator itFileNum = vFileNum.iterator();
          while(itFileNum.hasNext()){
              Hashtable hashRecord = (Hashtable)itFileNum.next();
              FIleInfoVO objVO = new FIleInfoVO();
              objVO.setOriginalFileName(hashRecord.get("originalFileName".toUpperCase()).toString());
              objVO.setRelateobjecttype(Integer.parseInt(hashRecord.get("relateobjecttype".toUpperCase()).toString()));
              objVO.setRemark(hashRecord.get("Remark".toUpperCase()).toString());
              objVO.setUploadTime(hashRecord.get("UploadTime".toUpperCase()).toString());
              objVO.setUploadUser(Integer.parseInt(hashRecord.get("UploadUser".toUpperCase()).toString()));
              objVO.setUploadUserName(hashRecord.get("UploadUserName".toUpperCase()).toString());
              objVO.setFileinfoid(Integer.parseInt(hashRecord.get("fileinfoid".toUpperCase()).toString()));
              objVO.setFileVersion(hashRecord.get("FileVersion2".toUpperCase()).toString());
              objVO.setCategoryID(Integer.parseInt(hashRecord.get("FileTypeID".toUpperCase()).toString()));
              objVO.setStage(Integer.parseInt(hashRecord.get("Stage".toUpperCase()).toString()));
              objVO.setUrl(hashRecord.get("url".toUpperCase()).toString());
              objVO.setStatusID(Integer.parseInt(hashRecord.get("status".toUpperCase()).toString()));
              objVO.setBusiobjectid(Integer.parseInt(hashRecord.get("busiobjectid".toUpperCase()).toString()));
              objVO.setInfoobjectid(Integer.parseInt(hashRecord.get("infoobjectid".toUpperCase()).toString()));
              objVO.setDetailobjectid(Integer.parseInt(hashRecord.get("detailobjectid".toUpperCase()).toString()));
              String allpath=sharepath+hashRecord.get("parentpath".toUpperCase()).toString();
              objVO.setAllpath(allpath);
              objVO.setParentpath(allpath.substring(sharepath.length()+6,allpath.length()));
              objVO.setFilesize(hashRecord.get("filesize".toUpperCase()).toString());
              objVO.setCheckoutflag(Integer.parseInt(hashRecord.get("checkoutflag".toUpperCase()).toString()));
              objVO.setInfoobjectName(getObjectName(myDBManager,Integer.parseInt(relateobjecttype),Integer.parseInt(busiobjectid),Integer.parseInt(infoobjectid),Integer.parseInt(detailobjectid)));
              if(SCMFlag==1)
              {
              	SCMRelateService scmAsist=new SCMRelateService(myDBManager);
              	objVO.clibstatus=scmAsist.getFileStat(0, objVO.getFileinfoid());//版本状态
              	objVO.statvo=scmAsist.getFileOperator(userId, 0, objVO.getFileinfoid());//操作选项按钮状态
              }
              if(getDisplayFlag(myDBManager,objVO.getRelateobjecttype(),objVO.getBusiobjectid(),objVO.getInfoobjectid(),userId,objVO.getStatusID())!=-1||(opttype.equals("project")||opttype.equals("mywork"))){
                  rtn.add(objVO);
              }
          }
         StringBuffer sql1=new StringBuffer();
         // The count wraps the whole ordered query, so it covers every matching row, not just the
         // fetched page.
         sql1.append("select count(*) as rowTotal from (");
         sql1.append(sql.toString());
         sql1.append(")");
         // The total is the full unpaged count minus only the rows dropped by the display filter
         // on this page. For example, a count of 57 with 20 rows fetched and 17 kept gives 54.
         int rowTotal=myDBManager.executeQueryInt(sql1.toString())-(vFileNum.size()-rtn.size());
         setPageTotal(rowTotal,pageSize);
      } catch (Exception e) {
          e.printStackTrace();
          log.error("getObjectfiles() [message]:" + e.getMessage()
                  + " [String]:" + e.toString());
          throw new Exception(e.getMessage());
      }
      return rtn;
  }
    public String getObjectName(DBManager myDBManager,int relateobjecttype,int busiobjectid,int infoobjectid,int detailobjectid) throws Exception{
        String rtn = "";
        try{
            StringBuffer sql=new StringBuffer();
            rtn=myDBManager.executeQueryString("select componentname from ORG_FUNCTIONCOMPONENT where componentid="+infoobjectid);
            // For these object types the name is the component name followed by "/" and a phase or
            // task name. A missing phase or task concatenates as the text "null".
            if(relateobjecttype==1||relateobjecttype==0||relateobjecttype==3||relateobjecttype==4){
                if(infoobjectid==40202||infoobjectid==31402){
                    String phasename=myDBManager.executeQueryString("select phasename from pj_phase where projectid="+busiobjectid
                            +" and delflag=0 and phaseid="+detailobjectid);
                    rtn=rtn+"/"+phasename;
                }
                if(infoobjectid==40201||infoobjectid==90201||infoobjectid==100201){
                    String taskname=myDBManager.executeQueryString("select taskname from tk_baseinfo where projectid="+busiobjectid
                            +" and delflag=0 and taskid="+detailobjectid);
                    rtn=rtn+"/"+taskname;
                }
            }else if(relateobjecttype==29){
                String ObjectName2=myDBManager.executeQueryString("select componentname from ORG_FUNCTIONCOMPONENT where componentid=10108");
                String phasename=myDBManager.executeQueryString("select phasename from pj_phase where methodtemplateid="+busiobjectid
                        +" and delflag=0 and projectid is null and phaseid="+detailobjectid);
                rtn=ObjectName2+"/"+phasename;
             }
             // A null component name for any other object type becomes an empty string.
             if(rtn==null){
                 rtn="";
             }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getObjectName() [message]:" + e.getMessage()
                    + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
        return rtn;
    }

    public List getProjectLevel(DBManager myDBManager) throws Exception {

	List ret = new ArrayList();

	List lstProjectLevel = new ArrayList();

	// The level is the sequence key length divided by 4, minus 1, truncated. For example, a
	// 12-character key gives level 2.
	String sqlQueryProjectLevel = "select projectname,projectcode ,trunc(to_number(length(sequenceKey)/4-1)) as levela from pj_baseinfo order by parentprojectid";


	try {
	    Vector vProjectLevel = myDBManager.executeQueryVector3(sqlQueryProjectLevel);
	    for (Iterator it = vProjectLevel.iterator(); it.hasNext();) {
		ProjectLevelVO objProjectLevelVO = new ProjectLevelVO();
		Hashtable hRecord = (Hashtable) it.next();
		// The display ID combines the name and code as "name(code)".
		objProjectLevelVO.ID =(String) hRecord.get("PROJECTNAME")+"("+(String) hRecord.get("PROJECTCODE")+")";
		objProjectLevelVO.level=(String) hRecord.get("LEVELA");
		lstProjectLevel.add(objProjectLevelVO);
	    }
	} catch (SQLException e) {
	    log.error("getProjectLevel() [message]:" + e.getMessage()
		    + " [String]:" + e.toString() + " [sql]:"
		    + sqlQueryProjectLevel);
	    throw new Exception(e.getMessage());
	} catch (Exception e) {
	    log.error("getProjectLevel() [message]:" + e.getMessage()
		    + " [String]:" + e.toString() + " [sql]:"
		    + sqlQueryProjectLevel);
	    throw new Exception(e.getMessage());
	}
	ret = lstProjectLevel;
	return ret;

    }

}
