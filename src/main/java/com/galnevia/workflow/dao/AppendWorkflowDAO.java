/*
 * Reads and writes review records for workflow steps, the defects logged against each review, and
 * the files attached to reviews or steps, by building SQL strings around DBManager.
 * Caller-supplied ids and text pass through sqlNumber, sqlText or sqlNumberList before being
 * concatenated into the statements. Result rows come back as Hashtables read with upper-case
 * column keys and are copied into AnnotateinfoVO, BugInfo or FIleInfoVO objects. The review
 * listings run getBugList once per row to fill in a defect count, and getAnntoFilelist loads the
 * review through getAnnotateVO to find its step keys. getUserList stores its row and page totals
 * in instance fields, so the two total getters report whatever the most recent paged call on the
 * same instance computed.
 */
package com.galnevia.workflow.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.web.utils.WebUtil;
import com.galnevia.workflow.vo.AnnotateinfoVO;
import com.galnevia.workflow.vo.BugInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.IOUtils;
import org.apache.struts.upload.FormFile;

public class AppendWorkflowDAO {
	private static ILogger log = LoggerManager.getInstance().create(
			AppendWorkflowDAO.class.getName());

	/**
	 * Connection wrapper used by every query method except the first saveFiles, which runs against
	 * the DBManager it is given instead.
	 */
	private DBManager dbm;

	/**
	 * Filled only by setPageTotal, which only getUserList calls; it stays 0 until that runs.
	 */
	private int pageTotal;

	private int rowTotal;

	public AppendWorkflowDAO(DBManager dbm) {
		this.dbm = dbm;
	}

	public int getPageTotal() {
		return this.pageTotal;
	}

	public int getRowTotal() {
		return this.rowTotal;
	}

	/**
	 * Records both totals together so getPageTotal and getRowTotal always describe the same count
	 * query.
	 */
	private void setPageTotal(int rowTotal, int eachPageSize) {
		this.pageTotal = CommonUtilFunction.getPageTotal(rowTotal, eachPageSize);
		this.rowTotal = rowTotal;
	}

	/**
	 * Parses the trimmed text as a long and prints it back, so " 42 " becomes "42". Non-numeric or
	 * null input throws before any SQL is built.
	 */
	private static String sqlNumber(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * Doubles each single quote so the value stays inside a quoted SQL literal, for example
	 * O'Brien becomes O''Brien. A null value is returned unchanged.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}

	/**
	 * Turns a comma-separated id string into a list of parsed numbers. Blank entries are dropped,
	 * so "3, ,5" gives "3,5" and "" gives "". Null input gives the literal text null, which the
	 * delete in the attachment saveFiles then places inside NOT IN.
	 */
	private static String sqlNumberList(String values) {
		if (values == null) {
			return "null";
		}
		StringBuffer list = new StringBuffer();
		String[] parts = values.split(",");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].trim().equals("")) {
				continue;
			}
			if (list.length() > 0) {
				list.append(",");
			}
			list.append(sqlNumber(parts[i]));
		}
		return list.toString();
	}

	/**
	 * Lists every reviewer record of one object and workflow step, sorted by reviewer name. All
	 * four keys are parsed twice: once by sqlNumber for the query and once by Integer.parseInt for
	 * the VO.
	 */
	public ArrayList getOwnerList(String objectid, String objecttype,String wfid,String wfstepid)
			throws Exception {
		HashMap temp = new HashMap();
		StringBuffer sql = new StringBuffer();
		ArrayList annotateVOlist = new ArrayList();
		try {

			// The inner select joins in the reviewer name and the last modifier's name under the
			// aliases usrename and modifypersonName. Those aliases are read back in upper case
			// below.
			sql.append("select * from (select oba.*,(select username from org_userinfo where userid=oba.userid) usrename ");
			sql.append(",(select username from org_userinfo where userid=oba.modifyperson) modifypersonName ");
			sql.append(" from obj_annotateinfo oba where objecttype="+sqlNumber(objecttype));
			sql.append(" and objectid="+sqlNumber(objectid)+" and wfid="+sqlNumber(wfid)+" and wfstepid="+sqlNumber(wfstepid)+") order by usrename");
			Vector reSet = dbm.executeQueryVector3(sql.toString());
			for (Iterator iter = reSet.iterator(); iter.hasNext();) {
				Hashtable element = (Hashtable) iter.next();
				AnnotateinfoVO aVO = new AnnotateinfoVO();
				aVO.objectid=Integer.parseInt(objectid);
				aVO.objecttype=Integer.parseInt(objecttype);
				aVO.wfid=Integer.parseInt(wfid);
				aVO.wfstepid=Integer.parseInt(wfstepid);
				// Any column that comes back null makes toString throw. The catch block turns that
				// into a plain Exception carrying only the message.
				aVO.userid=Integer.parseInt(element.get("USERID").toString());
				aVO.modifyperson=Integer.parseInt(element.get("MODIFYPERSON").toString());
				aVO.modifypersonName=element.get("modifypersonName".toUpperCase()).toString();
				aVO.userName=element.get("usrename".toUpperCase()).toString();
				aVO.modifydate=element.get("modifydate".toUpperCase()).toString();
				aVO.status=Integer.parseInt(element.get("status".toUpperCase()).toString());
				aVO.remark=element.get("remark".toUpperCase()).toString();
				aVO.result=Integer.parseInt(element.get("result".toUpperCase()).toString());
				aVO.annotateid=Integer.parseInt(element.get("annotateid".toUpperCase()).toString());
				
//				缺陷
				String annotateid=element.get("annotateid".toUpperCase()).toString();
				// Runs a separate obj_buginfo query for each review, so a step with n reviewers
				// costs n+1 queries.
				aVO.bugcount=getBugList(annotateid).size();
				aVO.enddate=element.get("enddate".toUpperCase()).toString();

				annotateVOlist.add(aVO);

			}
		} catch (Exception e) {
			log.info("Erroe occur while getOwnerList:sql String is:"
					+ sql.toString() + " and Exception info is:" + e.toString());

			// The new Exception keeps only the message, so the original exception type and stack
			// trace are lost to callers.
			throw new Exception(e.getMessage());
		}
		return annotateVOlist;
	}
	
	/**
	 * 保存的方法
	 * @param dbm
	 * @param files
	 * @param stepid
	 * @param wfid
	 */
	public void saveFiles(DBManager dbm,String[] files,String stepid,String wfid){
		try{
			List sqlList = new ArrayList();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					// An entry without ";;;" has no t[1] and throws. The catch below then only
					// prints the error, and because that happens before executeBatch, none of the
					// entries are inserted.
					String[] t = files[i].split(";;;");
					//一个文件，一步营一个流程
					sqlList.add("insert into fileinfo_rel_workflow (fileid,wfid,wfstepid,fieldname) values ("+sqlNumber(t[0])+","+sqlNumber(wfid)+","+sqlNumber(stepid)+",'"+sqlText(t[1])+"')");
				}
			}
			// All inserts go out in a single batch. A null or empty array still calls
			// executeBatch, with an empty list.
			dbm.executeBatch(sqlList);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the user ids, as strings, of every reviewer recorded for one object and step. Rows
	 * are not deduplicated.
	 */
	public ArrayList getOldOwnerList(String objectid, String objecttype,String wfid,String wfstepid)
	throws Exception {
        StringBuffer sql = new StringBuffer();
        ArrayList nameList = new ArrayList();
        try {

        	sql.append("select oba.userid");
        	sql.append(" from obj_annotateinfo oba where objecttype="+sqlNumber(objecttype));
        	sql.append(" and objectid="+sqlNumber(objectid)+" and wfid="+sqlNumber(wfid)+" and wfstepid="+sqlNumber(wfstepid));
        	Vector reSet = dbm.executeQueryVector3(sql.toString());
        	for (Iterator iter = reSet.iterator(); iter.hasNext();) {
        		Hashtable element = (Hashtable) iter.next();
        		nameList.add(element.get("USERID").toString());

        	}
        } catch (Exception e) {
        	log.info("Erroe occur while getOldOwnerList:sql String is:"
        			+ sql.toString() + " and Exception info is:" + e.toString());
        	
        	throw new Exception(e.getMessage());
        }
        return nameList;
    }
	
//	获取评审环节是否有评审消息
	public int getAnnotateList(String userid)
	throws Exception {
        StringBuffer sql = new StringBuffer();
        int count=0;
        try {

        	sql.append("select count(oba.userid)");
        	sql.append(" from obj_annotateinfo oba where oba.userid="+sqlNumber(userid)+" and status=0");
        	count=dbm.executeQueryInt(sql.toString());
        } catch (Exception e) {
        	log.info("Erroe occur while getAnnotateList:sql String is:"
        			+ sql.toString() + " and Exception info is:" + e.toString());
        	
        	throw new Exception(e.getMessage());
        }
        return count;
    }
	
	/**
	 * Passes a null queryType, which takes the full mapping path of the five-argument version.
	 */
	public ArrayList getUserList(String userid,int pageNum, int pageSize,String status)
	throws Exception {
		return getUserList(userid, pageNum, pageSize, status,null);
	}
	/**
	 * Returns one page of the user's review records with the given status, newest ENDDATE first,
	 * and updates the page and row totals as a side effect.
	 */
	public ArrayList getUserList(String userid,int pageNum, int pageSize,String status,String queryType)
	throws Exception {
        StringBuffer sql = new StringBuffer();
        StringBuffer sqlCount = new StringBuffer();
        ArrayList annotateVOlist = new ArrayList();
        try {

        	sql.append("select oba.*,(select username from org_userinfo where userid=oba.userid) usrename ");
        	sql.append(",(select username from org_userinfo where userid=oba.modifyperson) modifypersonName ");
        	// The review name and start date come from the matching obj_wfstep_annotateinfo row.
        	// annotateUserName is the name of the user held on the obj_wfstep row for the same
        	// four keys.
        	sql.append(",(select annotateName from obj_wfstep_annotateinfo where objecttype=oba.objecttype and objectid=oba.objectid and wfid=oba.wfid and wfstepid=oba.wfstepid) annotateName ");
        	sql.append(",(select startdate from obj_wfstep_annotateinfo where objecttype=oba.objecttype and objectid=oba.objectid and wfid=oba.wfid and wfstepid=oba.wfstepid) startdate ");
        	sql.append(",(select username from org_userinfo where userid=(select userid from obj_wfstep where objecttype=oba.objecttype and objectid=oba.objectid and wfid=oba.wfid and wfstepid=oba.wfstepid)) annotateUserName ");
        	sql.append(" from obj_annotateinfo oba where oba.userID="+sqlNumber(userid)+" and status="+sqlNumber(status)+" order by ENDDATE desc");
        	
        	sqlCount.append("select count(*)");
        	// Uses the same WHERE clause as the page query, so rowTotal counts exactly the rows
        	// the pages are cut from.
        	sqlCount.append(" from obj_annotateinfo oba where oba.userID="+sqlNumber(userid)+" and status="+sqlNumber(status));
        	int fromIndex=0;
        	//获得记录总条数
        	int rowTotal = dbm.executeQueryInt(sqlCount.toString());
        	
        	setPageTotal(rowTotal, pageSize);
        	
        	//当前页不能大于总页数
        	int tempPageNum = pageNum > pageTotal ? pageTotal : pageNum;

        	Vector reSet = dbm.executeQueryVector4(sql.toString(), tempPageNum, pageSize);
//        	如果是统计待评审数量 则直接返回结果
        	if("workPanelReviewFlowCount".equals(queryType)){
                return new ArrayList(reSet);
            }
        	for (Iterator iter = reSet.iterator(); iter.hasNext();) {
        		Hashtable element = (Hashtable) iter.next();
        		AnnotateinfoVO aVO = new AnnotateinfoVO();
        		aVO.objectid=Integer.parseInt(element.get("objectid".toUpperCase()).toString());
        		aVO.objecttype=Integer.parseInt(element.get("objecttype".toUpperCase()).toString());
        		aVO.wfid=Integer.parseInt(element.get("wfid".toUpperCase()).toString());
        		aVO.wfstepid=Integer.parseInt(element.get("wfstepid".toUpperCase()).toString());
        		aVO.userid=Integer.parseInt(element.get("USERID".toUpperCase()).toString());
        		aVO.modifyperson=Integer.parseInt(element.get("MODIFYPERSON").toString());
        		aVO.modifypersonName=element.get("modifypersonName".toUpperCase()).toString();
        		aVO.userName=element.get("usrename".toUpperCase()).toString();
        		aVO.modifydate=element.get("modifydate".toUpperCase()).toString();
        		aVO.status=Integer.parseInt(element.get("status".toUpperCase()).toString());
        		aVO.remark=element.get("remark".toUpperCase()).toString();
        		aVO.result=Integer.parseInt(element.get("result".toUpperCase()).toString());
        		aVO.annotateName=element.get("annotateName".toUpperCase()).toString();
        		aVO.annotateUserName=element.get("annotateUserName".toUpperCase()).toString();
        		aVO.annotateid=Integer.parseInt(element.get("annotateid".toUpperCase()).toString());
        		aVO.startdate=element.get("startdate".toUpperCase()).toString();
        		aVO.enddate=element.get("enddate".toUpperCase()).toString();
        		
//        		缺陷

        		String annotateid=element.get("annotateid".toUpperCase()).toString();
        		// Adds one more query per row on the page, as in getOwnerList.
        		aVO.bugcount=getBugList(annotateid).size();
        		annotateVOlist.add(aVO);
                 
        	}
        } catch (Exception e) {
        	log.info("Erroe occur while getOwnerList:sql String is:"
        			+ sql.toString() + " and Exception info is:" + e.toString());
        	
        	throw new Exception(e.getMessage());
        }
        return annotateVOlist;
    }
	/**
	 * Loads a single review by id together with the same joined names as getUserList, but without
	 * the start date. If no row matches, the freshly created, unfilled VO is returned. If several
	 * rows match, the last one overwrites the earlier ones.
	 */
	public AnnotateinfoVO getAnnotateVO(String annotateid)
	throws Exception {
        StringBuffer sql = new StringBuffer();
        AnnotateinfoVO aVO = new AnnotateinfoVO();
        try {

        	sql.append("select oba.*,(select username from org_userinfo where userid=oba.userid) usrename ");
        	sql.append(",(select username from org_userinfo where userid=oba.modifyperson) modifypersonName ");
        	sql.append(",(select annotateName from obj_wfstep_annotateinfo where objecttype=oba.objecttype and objectid=oba.objectid and wfid=oba.wfid and wfstepid=oba.wfstepid) annotateName ");
        	sql.append(",(select username from org_userinfo where userid=(select userid from obj_wfstep where objecttype=oba.objecttype and objectid=oba.objectid and wfid=oba.wfid and wfstepid=oba.wfstepid)) annotateUserName ");
        	sql.append(" from obj_annotateinfo oba where oba.annotateid="+sqlNumber(annotateid));
        	Vector reSet = dbm.executeQueryVector3(sql.toString());
        	for (Iterator iter = reSet.iterator(); iter.hasNext();) {
        		Hashtable element = (Hashtable) iter.next();
        		aVO.objectid=Integer.parseInt(element.get("objectid".toUpperCase()).toString());
        		aVO.objecttype=Integer.parseInt(element.get("objecttype".toUpperCase()).toString());
        		aVO.wfid=Integer.parseInt(element.get("wfid".toUpperCase()).toString());
        		aVO.wfstepid=Integer.parseInt(element.get("wfstepid".toUpperCase()).toString());
        		aVO.userid=Integer.parseInt(element.get("USERID".toUpperCase()).toString());
        		aVO.modifyperson=Integer.parseInt(element.get("MODIFYPERSON").toString());
        		aVO.modifypersonName=element.get("modifypersonName".toUpperCase()).toString();
        		aVO.userName=element.get("usrename".toUpperCase()).toString();
        		aVO.modifydate=element.get("modifydate".toUpperCase()).toString();
        		aVO.status=Integer.parseInt(element.get("status".toUpperCase()).toString());
        		aVO.remark=element.get("remark".toUpperCase()).toString();
        		aVO.result=Integer.parseInt(element.get("result".toUpperCase()).toString());
        		aVO.annotateName=element.get("annotateName".toUpperCase()).toString();
        		aVO.annotateUserName=element.get("annotateUserName".toUpperCase()).toString();
        		aVO.annotateid=Integer.parseInt(element.get("annotateid".toUpperCase()).toString());
        		aVO.enddate=element.get("enddate".toUpperCase()).toString();

        	}
        } catch (Exception e) {
        	log.info("Erroe occur while getOwnerList:sql String is:"
        			+ sql.toString() + " and Exception info is:" + e.toString());
        	
        	throw new Exception(e.getMessage());
        }
        return aVO;
    }
	
	
	/**
	 * Maps each obj_buginfo row linked to the review into a BugInfo. An empty list means the
	 * review has no defects, and the listings use its size as bugcount.
	 */
	public ArrayList getBugList(String annotateid) throws Exception {
		  StringBuffer sql = new StringBuffer();
	        ArrayList buginfoList = new ArrayList();
        try {

        	sql.append("select oba.*");
        	sql.append(",(select username from org_userinfo where userid=oba.modifyperson) modifypersonName ");
        	sql.append(" from obj_buginfo oba where oba.annotateid="+sqlNumber(annotateid));
        	Vector reSet = dbm.executeQueryVector3(sql.toString());
        	for (Iterator iter = reSet.iterator(); iter.hasNext();) {
        		Hashtable element = (Hashtable) iter.next();
        		BugInfo bVO = new BugInfo();
        		bVO.annotateid=Integer.parseInt(element.get("annotateid".toUpperCase()).toString());
        		bVO.bugid=Integer.parseInt(element.get("bugid".toUpperCase()).toString());
        		bVO.bugtype=Integer.parseInt(element.get("bugtype".toUpperCase()).toString());
        		bVO.linkfile=element.get("linkfile".toUpperCase()).toString();
        		bVO.locationpath=element.get("locationpath".toUpperCase()).toString();
        		bVO.remark=element.get("remark".toUpperCase()).toString();
        		bVO.severity=Integer.parseInt(element.get("severity".toUpperCase()).toString());

        		buginfoList.add(bVO);
        	}
        } catch (Exception e) {
        	log.info("Erroe occur while getBugList:sql String is:"
        			+ sql.toString() + " and Exception info is:" + e.toString());
        	
        	throw new Exception(e.getMessage());
        }
        return buginfoList;
    }
	
	/**
	 * Returns the defect with this id. If no row matches, the new BugInfo is returned without any
	 * fields set.
	 */
	public BugInfo getBugVO(String bugid) throws Exception {
		  StringBuffer sql = new StringBuffer();
	        BugInfo bVO = new BugInfo();
       try {

       	sql.append("select oba.*");
       	sql.append(",(select username from org_userinfo where userid=oba.modifyperson) modifypersonName ");
       	sql.append(" from obj_buginfo oba where oba.bugid="+sqlNumber(bugid));
       	Vector reSet = dbm.executeQueryVector3(sql.toString());
       	for (Iterator iter = reSet.iterator(); iter.hasNext();) {
       		Hashtable element = (Hashtable) iter.next();
       		bVO.annotateid=Integer.parseInt(element.get("annotateid".toUpperCase()).toString());
       		bVO.bugid=Integer.parseInt(element.get("bugid".toUpperCase()).toString());
       		bVO.bugtype=Integer.parseInt(element.get("bugtype".toUpperCase()).toString());
       		bVO.linkfile=element.get("linkfile".toUpperCase()).toString();
       		bVO.locationpath=element.get("locationpath".toUpperCase()).toString();
       		bVO.remark=element.get("remark".toUpperCase()).toString();
       		bVO.severity=Integer.parseInt(element.get("severity".toUpperCase()).toString());
       		
       	}
       } catch (Exception e) {
       	log.info("Erroe occur while getBugVO:sql String is:"
       			+ sql.toString() + " and Exception info is:" + e.toString());
       	
       	throw new Exception(e.getMessage());
       }
       return bVO;
   }
	
	/**
	 * Finds the review's object and step through getAnnotateVO, then collects the original names
	 * of that step's files whose FILETYPEID is 1.
	 */
	public ArrayList getAnntoFilelist(String annotateid) throws Exception {
		 StringBuffer sql = new StringBuffer();
	        String name="";
	        ArrayList filelist = new ArrayList();
       try {
    	   AnnotateinfoVO aVO=getAnnotateVO(annotateid);
      	
      	// The keys are int fields taken from the loaded VO, so they are concatenated into the SQL
      	// directly without going through sqlNumber.
      	Vector reSet = dbm.executeQueryVector3("select url,ORIGINALFILENAME,FILETYPEID from obj_wfstep_fileinfo where objecttype="+aVO.objecttype+" and objectID="+aVO.objectid+" and wfid="+aVO.wfid+" and wfstepid="+aVO.wfstepid);
      	for(int i=0;i<reSet.size();i++){
			
			Hashtable element = (Hashtable) reSet.get(i);
			// FILETYPEID is cast to String before parsing, which relies on executeQueryVector3
			// returning column values as strings.
			if(Integer.parseInt((String) element.get("FILETYPEID"))==1){
				name=(String) element.get("ORIGINALFILENAME");
				filelist.add(name);
			}
		}
      	
      } catch (Exception e) {
      	log.info("Erroe occur while getBugVO:sql String is:"
      			+ sql.toString() + " and Exception info is:" + e.toString());
      	
      	throw new Exception(e.getMessage());
      }
      return filelist;
  }
	
/**
 * Returns the files attached directly to the review in obj_annotate_fileinfo as FIleInfoVO
 * objects, filling only the id, URL and original name.
 */
public ArrayList getAnntoFile2list(String annotateid) throws Exception {
		 StringBuffer sql = new StringBuffer();
	        ArrayList filelist = new ArrayList();
      try {
     	
     	Vector reSet = dbm.executeQueryVector3("select url,ORIGINALFILENAME,FILETYPEID,fileinfoid from obj_annotate_fileinfo where annotateid="+sqlNumber(annotateid));
     	for(int i=0;i<reSet.size();i++){
			
			Hashtable element = (Hashtable) reSet.get(i);
			
			FIleInfoVO fileinfo=new FIleInfoVO();
			fileinfo.setFileinfoid(Integer.parseInt((String) element.get("fileinfoid".toUpperCase())));
			fileinfo.setUrl((String) element.get("URL"));
			fileinfo.setOriginalFileName((String) element.get("ORIGINALFILENAME"));
			
			filelist.add(fileinfo);
		}
     	
     } catch (Exception e) {
     	log.info("Erroe occur while getBugVO:sql String is:"
     			+ sql.toString() + " and Exception info is:" + e.toString());
     	
     	throw new Exception(e.getMessage());
     }
     return filelist;
 }
	
	/**
	 * 保存评审附件到文件管理器中，并删除不在保留列表中的旧附件记录
	 * 
	 * @param formile
	 * @param annotateid
	 * @param UserId
	 * @param fileids
	 * @return 保存失败的次数
	 * @throws Exception
	 */
	public int saveFiles(FormFile[] formile, String annotateid, String UserId,String fileids) throws Exception {
		int errorCount = 0;
		
		annotateid = sqlNumber(annotateid);
		String keepList = sqlNumberList(fileids);
		// An empty keep list deletes every attachment row of the review. With "4,9", every row
		// except ids 4 and 9 is deleted. With a null list the statement becomes NOT IN (null),
		// which in standard SQL matches no row, so nothing is deleted.
		dbm.delete("delete obj_annotate_fileinfo where " + (keepList.equals("") ? "" : "fileinfoid not in("+keepList+") and ") + "annotateid="+annotateid);
		if (formile != null) {
			UIDGenerator uig = new UIDGenerator();
			// File j is given the id fileUID - j. For example, if 500 is returned and three files
			// are uploaded, they get 500, 499 and 498. Skipped entries still use up their index.
			int fileUID = (int) uig.getNewID(dbm, "fileinfoid",
					formile.length);
			// 对每个文件进行检查和保存下来.
			for (int j = 0; j < formile.length; j++) {
				FormFile ff = formile[j];
				String dirPath = "";
				try {
					dirPath = Environment.getInstance()
							.getParameter("FileManagerPath")
							.getValue();
				} catch (Exception e) {
					e.printStackTrace();
					errorCount++;
				}
				if (ff == null || ff.getFileName() == null
						|| ff.getFileName().equals("")) {// 如果文件为空，则跳过判断
					continue;
				}

				// 统一路径分隔符并取出文件名
				String tmpFileName = ff.getFileName().replaceAll("\\\\", "/");
				String fileName = tmpFileName.substring(tmpFileName
						.lastIndexOf("/") + 1, tmpFileName.length());
				if (fileName == null || fileName.equals("")) {// 上传文件时文件名为空，则跳过判断
					continue;
				}

				// 相对路径：文档管理/流程文档/评审<annotateid>/<时间戳+随机数>
				WebUtil web = new WebUtil();
				// Each file gets its own directory, named from the current milliseconds plus a
				// random suffix, so uploads with the same name do not overwrite each other.
				String tempPath = String.valueOf(new Date().getTime()) + web.getRandom(10000);
				String absolutePath = "文档管理/流程文档/评审"+ annotateid+ "/" + tempPath;

				// 新建文件
				String savePath = dirPath + "/" + absolutePath + "/" + fileName;
				FileOutputStream fileOut = null;
				InputStream is = null;
				try {
					if (formile != null) {
						// 创建文件夹
						File subPath = new File(dirPath + "/" + absolutePath);
						if (!subPath.exists()) {
							subPath.mkdirs();
						}
						// 填写文件内容
						File file = new File(savePath); // 创建文件
						fileOut = new FileOutputStream(file);
						is = ff.getInputStream(); // 获取文件的流
						int c;
						// Copies one byte per read and write call. The stream is unbuffered, so
						// every byte goes straight to the file.
						while ((c = is.read()) != -1) {
							fileOut.write(c);
						}
						// The size is taken from the file on disk after the copy finishes.
						long fileSize = file.length();
						// obj_annotate_fileinfo中保存文件记录
						StringBuffer sql = new StringBuffer();
						// Every value is written as a quoted literal except sysdate, which the
						// database evaluates at insert time. FileVersion is set to '1', FileTypeID
						// to '0', and url holds the full save path.
						sql
								.append("insert into obj_annotate_fileinfo (annotateid,originalFileName,remark,UploadTime,UploadUser,fileinfoid,FileVersion,FileTypeID,url,parentpath,filesize) values ('");
						sql.append(annotateid).append("',").append("'")
								.append(sqlText(fileName)).append("'").append(",");
						sql.append("'',").append("sysdate").append(",'")
								.append(sqlText(UserId)).append("'");
						sql.append(",'").append(
								String.valueOf(fileUID - j));
						sql.append("','1'").append(",");
						sql.append("'0','").append(sqlText(savePath))
								.append("','','").append(fileSize).append("'");
						sql.append(")");
						dbm.insert(sql.toString());
						// The streams are closed here on success and again in finally, where
						// closeQuietly covers the error paths and ignores a second close.
						is.close();
						fileOut.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					errorCount++;
				} finally {
					IOUtils.closeQuietly(is);
					IOUtils.closeQuietly(fileOut);
				}
			}
		}
		// Returns 0 only when every non-empty upload was written and recorded and the configured
		// path could be read each time.
		return errorCount;
	}

}
