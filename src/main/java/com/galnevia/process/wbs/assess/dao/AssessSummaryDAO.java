/*
 * Saves and reads a project's effort-assessment summary through a DBManager that the caller passes
 * in. insertAssessSummary writes the assessed work hours to pj_estimate, creating the row or
 * updating it. It also prunes attachment rows in pj_estimatefile and adds new ones, all in one
 * transaction. getAssessSummary and getAssessSummaryForMainpage find which source is configured
 * for indicator 1256, map that code to a smaller value, and fill an AssessSummaryVO from
 * pj_estimate and the index_* tables. Only getAssessSummary can refresh the indicators first and
 * load the attachments. Every id placed into SQL goes through numericId beforehand.
 */
package com.galnevia.process.wbs.assess.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.indicator.IndicatorService;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.wbs.assess.vo.AssessSummaryVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class AssessSummaryDAO {
	
	/**
	 * Logger named after the runtime class; it records only failures in the write and attachment
	 * paths.
	 */
	private ILogger log=LoggerManager.getInstance().create(this.getClass().getName());
	/**
	 * Shared connection wrapper owned by the caller; insertAssessSummary turns auto-commit off and
	 * back on for it, so other users of the same DBManager see that change while the call runs.
	 */
	private DBManager dbm;
 	/**
	 * constructor
	 */
	public AssessSummaryDAO(DBManager dbmanager) {
		super();
		this.dbm=dbmanager;
	}
	
	/**
	 * Returns true on success; any failure inside the try rolls back and is rethrown as a new
	 * Exception carrying only the message. A non-numeric projectID throws before the transaction
	 * starts. fileids lists the existing attachment ids to keep: null deletes every attachment of
	 * the project, while an empty array deletes none because the id list stays empty. filelist
	 * must not be null, since its size is read.
	 */
	public boolean insertAssessSummary(String projectID,Double workhour,ArrayList filelist,String[] fileids)throws Exception{
		int temp=0;
		StringBuffer buffer=new StringBuffer();
		projectID=numericId(projectID);
		try{
			dbm.setAutoCommit(false);
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("select projectid from pj_estimate where projectid=").append(projectID);
			// A 0 result is taken to mean no estimate row exists yet, which chooses insert over
			// update below.
			temp=dbm.executeQueryInt(sqlBuffer.toString());
			// The timestamp is taken once so that every attachment row added in this call gets the
			// same upload time.
			String time=DateUtil.getTimeNow(new Date());
			//首先判断是否已经存在评估记录，不存在则插入
			if(temp==0){
				sqlBuffer=new StringBuffer();				
					sqlBuffer.append("insert into pj_estimate(projectid,workhour) values(");
					sqlBuffer.append(projectID).append(",").append(workhour).append(")");		

			}else{
				sqlBuffer=new StringBuffer();				
				sqlBuffer.append("update pj_estimate set workhour=").append(workhour).append(" where projectid=").append(projectID);	
			}
			// The update statement is also sent through dbm.insert; both branches run the same
			// way.
			dbm.insert(sqlBuffer.toString());
			if(fileids!=null){
				String strIDs="";
				// Builds a comma list of normalized ids; for example {" 7","012"} becomes "7,12",
				// ready for the not-in clause.
				for(int i=0;i<fileids.length;i++){
					if(strIDs.equals(""))
						strIDs=numericId(fileids[i]);
					else
						strIDs=strIDs+","+numericId(fileids[i]);
				}
				if(!strIDs.equals("")){
					sqlBuffer=new StringBuffer();
					// Removes only the project's attachments whose ids are not in the kept list.
					sqlBuffer.append("delete pj_estimatefile where projectid=").append(projectID).append(" and fileinfoid not in(").append(strIDs).append(")");
					dbm.delete(sqlBuffer.toString());			
				}
			}else{
				sqlBuffer=new StringBuffer();
				sqlBuffer.append("delete pj_estimatefile where projectid=").append(projectID);
				dbm.delete(sqlBuffer.toString());			
			}		
			UIDGenerator uid = new UIDGenerator();
			// Reserves one id per new file. Rows are numbered downward as uID-j, so three files
			// with uID 500 get 500, 499 and 498; the code treats the returned value as the top of
			// the reserved block.
			long uID=uid.getNewID(this.dbm,"fileinfoid",filelist.size());

				for (int j=0;j<filelist.size();j++) {
					FIleInfoVO fil = (FIleInfoVO)filelist.get(j);
					
					buffer = new StringBuffer();
					buffer.append("insert into pj_estimatefile(originalFileName,projectid,Remark,UploadTime,UploadUser,fileinfoid,FileVersion");
					buffer.append(",FileTypeID,Stage,url,status,parentpath,filesize,checkoutflag)values(");
					//字符串值中的单引号需转义
					buffer.append("'").append(String.valueOf(fil.getOriginalFileName()).replace("'", "''")).append("',").append(projectID).append(",");
					// Remark is stored empty, and the upload user is appended unquoted, so it must
					// be numeric text.
					buffer.append("'',").append(DateUtil.convertDate(time)).append(",").append(fil.getUploadUser()).append(",").append(uID-j);
					// In column order these are FileVersion, FileTypeID and Stage set to 0, the
					// url column set to '', and status set to 0.
					buffer.append(",").append("0,0,0,''").append(",0");
					// The VO's url goes into parentpath, not the url column, followed by filesize
					// 0 and checkoutflag 0; getAssessSummaryfile reads it back from parentpath.
					buffer.append(",'").append(String.valueOf(fil.getUrl()).replace("'", "''")).append("',0,0)");
					dbm.insert(buffer.toString());
				}				
						
			dbm.commit();
			// Auto-commit is restored here and again in finally, so it is back on whether the call
			// succeeds or fails.
			dbm.setAutoCommit(true);
		}
		catch(Exception e){
			dbm.rollback();
			// buffer holds only the last attachment insert, so the logged SQL is empty if the
			// failure came before the attachment loop.
			log.info("Erroe occur while insertChange:sql String is:"+buffer.toString()+" and Exception info is:"+e.toString());
			throw new Exception(e.getMessage());
		}
		finally{
			dbm.setAutoCommit(true);
		}
		return true;
	}
	
	/**
	 * Exceptions are printed and swallowed, so callers get a partly filled VO, never an error.
	 * isRefresh must not be null; a null value fails after the source is set, leaving the other
	 * fields unset.
	 */
	public AssessSummaryVO getAssessSummary(String projectID,String objectType,String isRefresh){
		AssessSummaryVO as=new AssessSummaryVO();
		try{		
			projectID=numericId(projectID);
			objectType=numericId(objectType);
			int sources=0;
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("select a.source from obj_index_cfg a, pj_baseinfo b ");
			sqlBuffer.append("where a.objecttype=b.type and a.category=b.projectstatusid ");
			sqlBuffer.append("and a.sorttype=1 and a.indextype=1256 and a.flag=1 and b.projectid=");	
				sqlBuffer.append(projectID);
			// Looks for a configuration specific to the project's status first.
			sources=dbm.executeQueryInt(sqlBuffer.toString());
			if(sources==0)
			{
				// Falls back to the row with category -1, which is used when the project's status
				// has no entry of its own.
				sqlBuffer = new StringBuffer();
				sqlBuffer.append("select a.source from obj_index_cfg a, pj_baseinfo b ");
				sqlBuffer.append("where a.objecttype=b.type and a.category=-1 ");
				sqlBuffer.append("and a.sorttype=1 and a.indextype=1256 and a.flag=1 and b.projectid=");	
					sqlBuffer.append(projectID);
				sources=dbm.executeQueryInt(sqlBuffer.toString());
				
			}
			
			// Maps the configured code to a compact value, for example 1004 becomes 2 and 1032
			// becomes 16; 1001 becomes 0, like a missing setting, and any other code is kept as it
			// is.
			switch(sources){
				case 1001:sources=0;break;
				case 1002:sources=1;break;
				case 1004:sources=2;break;								
				case 1008:sources=4;break;
				case 1016:sources=8;break;
				case 1032:sources=16;break;
			}
			as.setEtmsource(sources);
			if(isRefresh.equals("3"))
			{
				IndicatorService is=new IndicatorService(dbm);
				// Runs before the reads below so they see the refreshed results; ids too large for
				// an int fail here and are swallowed by the catch.
				is.refreshAssessObject(Integer.parseInt(objectType), Integer.parseInt(projectID)); //根据相关配置刷新指标计算结果	
			}
			// With source 0, the assessed hours are the ones saved by insertAssessSummary;
			// otherwise they come from the plan column of indicator 1256. Both branches read the
			// baseline the same way.
			if(sources == 0 ){
				sqlBuffer = new StringBuffer();
				sqlBuffer.append("select workhour from pj_estimate where projectid=");			
				sqlBuffer.append(projectID);
				as.setAssessworkload(dbm.executeQueryDouble(sqlBuffer.toString()));
				
				//评估工时(基线版)
				sqlBuffer = new StringBuffer();
				sqlBuffer.append("select base from index_rpt_work where objecttype=");    
				sqlBuffer.append(objectType).append(" and objectid=");		
				sqlBuffer.append(projectID).append(" and sorttype=1 and indextype=1256");
				as.setAssessworkloadbase(dbm.executeQueryDouble(sqlBuffer.toString()));
			}else{
				StringBuffer sqlbuffer=new StringBuffer();
				sqlbuffer.append("select plan from index_rpt_work where objecttype=");    
				sqlbuffer.append(objectType).append(" and objectid=");		
				sqlbuffer.append(projectID).append(" and sorttype=1 and indextype=1256");			
				as.setAssessworkload(dbm.executeQueryDouble(sqlbuffer.toString()));	
				
				//评估工时(基线版)
				sqlBuffer = new StringBuffer();
				sqlBuffer.append("select base from index_rpt_work where objecttype=");    
				sqlBuffer.append(objectType).append(" and objectid=");		
				sqlBuffer.append(projectID).append(" and sorttype=1 and indextype=1256");
				as.setAssessworkloadbase(dbm.executeQueryDouble(sqlBuffer.toString()));	
			}
			
			// Planned work hours come from indicator 1257.
			sqlBuffer = new StringBuffer();
			sqlBuffer.append("select plan from index_rpt_work where objecttype=");    
			sqlBuffer.append(objectType).append(" and objectid=");		
			sqlBuffer.append(projectID).append(" and sorttype=1 and indextype=1257");
			as.setPlanworkload(dbm.executeQueryDouble(sqlBuffer.toString()));
			
			//计划资源工时
			sqlBuffer = new StringBuffer();
			sqlBuffer.append("select plan from index_base_work where objecttype=");    
			sqlBuffer.append(objectType).append(" and objectid=");		
			sqlBuffer.append(projectID).append(" and sorttype=1 and indextype=1064");
			as.setResourceworkload(dbm.executeQueryDouble(sqlBuffer.toString()));	
		
			sqlBuffer = new StringBuffer();
			// The column is spelled forcast in the table; it holds the forecast for indicator
			// 1259.
			sqlBuffer.append("select forcast from index_rpt_work where objecttype=");    
			sqlBuffer.append(objectType).append(" and objectid=");		
			sqlBuffer.append(projectID).append(" and sorttype=1 and indextype=1259");				
			as.setForecastworkload(dbm.executeQueryDouble(sqlBuffer.toString()));	
		
			sqlBuffer = new StringBuffer();
			// Actual work hours come from indicator 1258.
			sqlBuffer.append("select actual from index_rpt_work where objecttype=");    
			sqlBuffer.append(objectType).append(" and objectid=");		
			sqlBuffer.append(projectID).append(" and sorttype=1 and indextype=1258");				
			as.setActualworkload(dbm.executeQueryDouble(sqlBuffer.toString()));

			sqlBuffer = new StringBuffer();
			// The percentage comes from index_base_cp under sort type 3, unlike the work-hour
			// reads, which use sort type 1.
			sqlBuffer.append("select actual from index_base_cp where objecttype=");    
			sqlBuffer.append(objectType).append(" and objectid=");		
			sqlBuffer.append(projectID).append(" and sorttype=3 and indextype=3032");		
			as.setPercent(dbm.executeQueryDouble(sqlBuffer.toString()));		

			//获取评估附件信息
			ArrayList list=new ArrayList();
			// Attachments exist only for a hand-entered assessment, so any other source leaves the
			// list empty.
			if(sources==0)
				list=getAssessSummaryfile(projectID,objectType);		
			as.setFilelist(list);	
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return as;
	}
	
	
	/**
	 * Repeats getAssessSummary's queries without the indicator refresh and without attachments, so
	 * the two must be edited together to stay consistent. Failures are swallowed in the same way.
	 */
	public AssessSummaryVO getAssessSummaryForMainpage(String projectID,String objectType){
		AssessSummaryVO as=new AssessSummaryVO();
		try{		
			projectID=numericId(projectID);
			objectType=numericId(objectType);
			int sources=0;
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("select a.source from obj_index_cfg a, pj_baseinfo b ");
			sqlBuffer.append("where a.objecttype=b.type and a.category=b.projectstatusid ");
			sqlBuffer.append("and a.sorttype=1 and a.indextype=1256 and a.flag=1 and b.projectid=");	
				sqlBuffer.append(projectID);
			sources=dbm.executeQueryInt(sqlBuffer.toString());
			if(sources==0)
			{
				sqlBuffer = new StringBuffer();
				sqlBuffer.append("select a.source from obj_index_cfg a, pj_baseinfo b ");
				sqlBuffer.append("where a.objecttype=b.type and a.category=-1 ");
				sqlBuffer.append("and a.sorttype=1 and a.indextype=1256 and a.flag=1 and b.projectid=");	
					sqlBuffer.append(projectID);
				sources=dbm.executeQueryInt(sqlBuffer.toString());
				
			}
			
			switch(sources){
				case 1001:sources=0;break;
				case 1002:sources=1;break;
				case 1004:sources=2;break;								
				case 1008:sources=4;break;
				case 1016:sources=8;break;
				case 1032:sources=16;break;
				
			}
			as.setEtmsource(sources);
			
			if(sources == 0 ){
				sqlBuffer = new StringBuffer();
				sqlBuffer.append("select workhour from pj_estimate where projectid=");			
				sqlBuffer.append(projectID);
				as.setAssessworkload(dbm.executeQueryDouble(sqlBuffer.toString()));
				
				//评估工时(基线版)
				sqlBuffer = new StringBuffer();
				sqlBuffer.append("select base from index_rpt_work where objecttype=");    
				sqlBuffer.append(objectType).append(" and objectid=");		
				sqlBuffer.append(projectID).append(" and sorttype=1 and indextype=1256");
				as.setAssessworkloadbase(dbm.executeQueryDouble(sqlBuffer.toString()));
			}else{
				StringBuffer sqlbuffer=new StringBuffer();
				sqlbuffer.append("select plan from index_rpt_work where objecttype=");    
				sqlbuffer.append(objectType).append(" and objectid=");		
				sqlbuffer.append(projectID).append(" and sorttype=1 and indextype=1256");			
				as.setAssessworkload(dbm.executeQueryDouble(sqlbuffer.toString()));	
				
				//评估工时(基线版)
				sqlBuffer = new StringBuffer();
				sqlBuffer.append("select base from index_rpt_work where objecttype=");    
				sqlBuffer.append(objectType).append(" and objectid=");		
				sqlBuffer.append(projectID).append(" and sorttype=1 and indextype=1256");
				as.setAssessworkloadbase(dbm.executeQueryDouble(sqlBuffer.toString()));	
			}
			
			sqlBuffer = new StringBuffer();
			sqlBuffer.append("select plan from index_rpt_work where objecttype=");    
			sqlBuffer.append(objectType).append(" and objectid=");		
			sqlBuffer.append(projectID).append(" and sorttype=1 and indextype=1257");
			as.setPlanworkload(dbm.executeQueryDouble(sqlBuffer.toString()));
			
			//计划资源工时
			sqlBuffer = new StringBuffer();
			sqlBuffer.append("select plan from index_base_work where objecttype=");    
			sqlBuffer.append(objectType).append(" and objectid=");		
			sqlBuffer.append(projectID).append(" and sorttype=1 and indextype=1064");
			as.setResourceworkload(dbm.executeQueryDouble(sqlBuffer.toString()));	
		
			sqlBuffer = new StringBuffer();
			sqlBuffer.append("select forcast from index_rpt_work where objecttype=");    
			sqlBuffer.append(objectType).append(" and objectid=");		
			sqlBuffer.append(projectID).append(" and sorttype=1 and indextype=1259");				
			as.setForecastworkload(dbm.executeQueryDouble(sqlBuffer.toString()));	
		
			sqlBuffer = new StringBuffer();
			sqlBuffer.append("select actual from index_rpt_work where objecttype=");    
			sqlBuffer.append(objectType).append(" and objectid=");		
			sqlBuffer.append(projectID).append(" and sorttype=1 and indextype=1258");				
			as.setActualworkload(dbm.executeQueryDouble(sqlBuffer.toString()));

			sqlBuffer = new StringBuffer();
			sqlBuffer.append("select actual from index_base_cp where objecttype=");    
			sqlBuffer.append(objectType).append(" and objectid=");		
			sqlBuffer.append(projectID).append(" and sorttype=3 and indextype=3032");		
			as.setPercent(dbm.executeQueryDouble(sqlBuffer.toString()));		

		}
		catch(Exception e){
			e.printStackTrace();
		}
		return as;
	}	
		
	/**
	 * Trims the value, parses it as a long and returns its decimal text, so " 0042" gives "42" and
	 * only a sign and digits can reach the SQL. Null throws NullPointerException, and text such as
	 * "4a" throws NumberFormatException.
	 */
	private static String numericId(String value){
		return String.valueOf(Long.parseLong(value.trim()));
	}

	private ArrayList getAssessSummaryfile(String projectID,String objectType)throws Exception{
		ArrayList list=new ArrayList();
		StringBuffer buffer=new StringBuffer();
		buffer.append("select fileinfoid,originalFileName,parentpath from pj_estimatefile where projectID=").append(projectID);
		try{
			// Each row is read as a Hashtable keyed by upper-case column names, hence the
			// toUpperCase lookups.
			Iterator iterator=dbm.executeQueryVector3(buffer.toString()).iterator();
			while(iterator.hasNext()){
				 FIleInfoVO file=new FIleInfoVO();
				 Hashtable hashtable=(Hashtable)iterator.next();
				 file.setFileinfoid(Integer.parseInt(hashtable.get("fileinfoid".toUpperCase()).toString()));
				 String filemanagerpath="";
				 try {
						// Read once per row; if the setting is missing, the prefix stays empty and
						// the url is just the stored parentpath.
						filemanagerpath=Environment.getInstance().getParameter("FileManagerPath").getValue();
					} catch (SystemConfigException e) {
						e.printStackTrace();
					}
				 file.setUrl(filemanagerpath+hashtable.get("parentpath".toUpperCase()).toString());
				 file.setOriginalFileName(hashtable.get("originalFileName".toUpperCase()).toString());
				 // The system file name is set to the original name, as the table query selects no
				 // separate stored name.
				 file.setSystemFileName(hashtable.get("originalFileName".toUpperCase()).toString());
				 list.add(file);
			}		
		}
		catch(Exception e){
			// The failing query is logged, then rethrown with the message only, and
			// getAssessSummary swallows it.
			log.info("Erroe occur while getChangeVO:sql String is:"+buffer.toString()+" and Exception info is:"+e.toString());
			throw new Exception(e.getMessage());		
		}
		return list;
	}
	
	
}
