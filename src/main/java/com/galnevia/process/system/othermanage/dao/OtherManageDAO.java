/*
 * Reads and writes the rows of pj_baseinfo flagged isopitem=2 and their child rows in tk_baseinfo,
 * running SQL built by string concatenation through the DBManager each caller passes in. Reading
 * methods turn the Hashtable rows from executeQueryVector3 into VOs, reading column values under
 * upper-case keys. Inserts take new ids from UIDGenerator. Deletes only set delflag=1, after
 * counting dependent rows, and return -100 to refuse or 0 once the update ran. Text values go
 * through escapeSql before being placed between single quotes.
 */
package com.galnevia.process.system.othermanage.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.costsubject.vo.LeverVO;
import com.galnevia.process.system.othermanage.vo.OtherManagerVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

//------------------------------------------------------------------------------
/**
 *	PACKAGE_NAME:com.galnevia.process.system.othermanage.dao <br>
 *	CLASS_NAME:OtherManageDAO <br>
 *
 */
//------------------------------------------------------------------------------
public class OtherManageDAO {

	//调用日志管理接口
	private static ILogger log = LoggerManager.getInstance().create(OtherManageDAO.class.getName());
	
	//转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubling each quote keeps a value inside one SQL literal, e.g. it's becomes 'it''s'. A
		// null value comes back as null, and StringBuffer.append then writes the four letters null
		// between the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 获得公共活动项目的个数，放在一个list里，列表里的个数就是项目的个数，
	 * list中的mode为所在项目的ID号
	 * @param dbm
	 */

	public List getLever(DBManager dbm)throws Exception{
		
		// Every LeverVO gets the same lever value, the count from the first query. E.g. flagged
		// projects 4, 7 and 9 give three VOs with ids 4, 7 and 9, each with lever 3.
		ArrayList   dataList   =   new   ArrayList(); 			
		
		//计算分组/公共活动的个数
		String sql = "select count(*) from pj_baseinfo where delflag=0 and isopitem=2";
		// The count and the id list are separate queries with the same filter, so the lever
		// matches the list size only when no row changes between them.
		int index = dbm.executeQueryInt(sql);
				
        StringBuffer querySql = new StringBuffer();
		querySql.append("select  projectid as id from pj_baseinfo ")
				.append(" where delflag=0 and isopitem=2")
				.append(" order by projectid");
		
		Vector v2 = new Vector();
		try {
			// Rows come back ordered by projectid, and the alias id is read back under the
			// upper-case key ID.
			v2 = dbm.executeQueryVector3(querySql.toString());
			for (Iterator iters = v2.iterator(); iters.hasNext();) {
				Hashtable hashTable = (Hashtable)iters.next();
				LeverVO lvo = new LeverVO();
				//所在项目id号
				lvo.setId(Integer.parseInt(hashTable.get("ID").toString()));
				//分组/公共活动的个数
				lvo.setLever(index);			 	
			 	dataList.add(lvo);	
			}
		} catch (SQLException e) {
			// Both catch branches log the failing SQL and rethrow a plain Exception holding only
			// the message, so the caller sees neither the original type nor its stack.
			log.error("getLever() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+ querySql.toString());
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getLever() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+ querySql.toString());
			throw new Exception(e.getMessage());
		}
	
		return dataList;				
	}
	
	/**
	 * Builds one flat list in which each project VO is followed directly by the VOs of its live
	 * tasks. E.g. project 4 with tasks 11 and 12, then project 7, gives [P4, T11, T12, P7, ...].
	 * Task VOs also carry the parent projectId.
	 */
	public List getOtherInfo(DBManager dbm)throws Exception{

		List returnList = new ArrayList();
		Vector v2 = new Vector();	
		Hashtable ht;
		// sql holds the most recent task query so the catch blocks can log it; it is still null if
		// the project query itself fails.
		String sql = null;
				
		try {
					
			v2 = dbm.executeQueryVector3("select projectid,projectname,remark " + 
			  " from pj_baseinfo where delflag=0 and isopitem=2 order by projectid");
			for (Iterator iters = v2.iterator(); iters.hasNext();) {
							
				OtherManagerVO pvo = new OtherManagerVO();
				ht = (Hashtable)iters.next();
				                      
				// The parsed project id is reused both in the task query below and in every child
				// VO.
				int project = Integer.parseInt(ht.get("projectid".toUpperCase()).toString());
				pvo.setProjectId(project);	
				pvo.setProjectName(ht.get("projectname".toUpperCase()).toString());				
				// If a row lacks a key, Hashtable.get returns null and toString throws, which ends
				// the whole listing through the catch blocks below.
				pvo.setRemark(ht.get("REMARK").toString());
				returnList.add(pvo);
				
				sql = "select projectid,taskid,taskname,description" + 
					  " from tk_baseinfo where delflag=0 " + 
					  " and projectid=" + project ;
				
				// One extra query runs per project, so the number of round trips grows with the
				// number of flagged projects.
				Vector v3 = dbm.executeQueryVector3(sql);
				for (Iterator iter = v3.iterator(); iter.hasNext();) {
					OtherManagerVO tvo = new OtherManagerVO();
					ht = (Hashtable)iter.next();
					tvo.setProjectId(project);
					tvo.setTaskId(Integer.parseInt(ht.get("taskid".toUpperCase()).toString()));
					tvo.setTaskName(ht.get("taskname".toUpperCase()).toString());
					tvo.setDescriptionOfTk(ht.get("description".toUpperCase()).toString());
					returnList.add(tvo);																	
				}								
			}			
	} catch (SQLException e) {
		log.error("getOtherInfo() [message]:"+e.getMessage()+" [String]:"+e.toString() + " [sql]:" + sql);
		throw new Exception(e.getMessage());
	} catch (Exception e) {
		log.error("getOtherInfo() [message]:"+e.getMessage()+" [String]:"+e.toString() + " [sql]:" + sql);
		throw new Exception(e.getMessage());
	}
	return returnList;	
}
	
	/**
	 * isopitem is fixed at 2 and delflag at 0, which are exactly the filters getLever and
	 * getOtherInfo use, so the new row appears in both.
	 */
	public void insertPjinfo(DBManager dbm,OtherManagerVO ovo)throws Exception{

		StringBuffer sql = new StringBuffer();
		UIDGenerator uid = new UIDGenerator();
		long pid = uid.getNewID(dbm, "projectid");//新增项目的Id号
		
		sql.append("insert into pj_baseinfo(projectid,projectname,modifydate,remark,modifyperson,isopitem,delflag ) values(")
			.append(pid).append(",")//projectid
			.append("'").append(escapeSql(ovo.getProjectName())).append("'").append(",")//projectname
			.append("").append(DateUtil.convertDate(ovo.getModifydateOfPj())).append("")//modifydate
			.append(",").append("'").append(escapeSql(ovo.getRemark())).append("'").append(",")//remark
			.append(ovo.getModifypersonOfPj()).append(",")//modifyperson
			.append("2,0)")//isopitem,delflag
			;		
			
			// modifydate is appended without surrounding quotes, so DateUtil.convertDate must
			// return a complete SQL expression for the statement to parse.
			dbm.insert(sql.toString());	
	}
	
	/**
	 * Adds a task under ovo's projectId, with an id drawn under the key taskid. delflag and
	 * timesheetflag both start at 0, and delflag=0 is what getOtherInfo and delPjinfo count on.
	 */
	public void insertTkinfo(DBManager dbm,OtherManagerVO ovo)throws Exception
	{
						
		StringBuffer sql = new StringBuffer();
		UIDGenerator uid = new UIDGenerator();
		long pid = uid.getNewID(dbm, "taskid");//新增活动的Id号
		
		sql.append("insert into tk_baseinfo(taskid,projectid,taskname,modifydate,modifyperson,description,delflag,timesheetflag) values(")
			.append(pid).append(",")//taskid
			.append(ovo.getProjectId()).append(",")//projectid
			.append("'").append(escapeSql(ovo.getTaskName())).append("'").append(",")//taskname
			.append("").append(DateUtil.convertDate(ovo.getModifydateOfTk())).append("")//modifydate
			.append(",").append(ovo.getModifypersonOfTk()).append(",")//modifyperson
			.append("'").append(escapeSql(ovo.getDescriptionOfTk())).append("'").append(",")//description
			.append("0,0)");//delflag,timesheetflag
		
			dbm.insert(sql.toString());					
	}
	
	/**
	 * Matches on projectid alone and rewrites name, date, remark and modifier, leaving isopitem
	 * and delflag unchanged.
	 */
	public void updatePjinfo(DBManager dbm,OtherManagerVO ovo) throws Exception{
		
		StringBuffer sql = new StringBuffer();
		
		sql.append("update pj_baseinfo set projectname=")
		  .append("'").append(escapeSql(ovo.getProjectName())).append("'")//projectname
		  .append(",modifydate=").append("").append(DateUtil.convertDate(ovo.getModifydateOfPj())).append("")//modifydate
		  .append(",remark=").append("'").append(escapeSql(ovo.getRemark())).append("'")//remark
		  .append(",modifyperson=").append(ovo.getModifypersonOfPj())//modifyperson
		  .append(" where projectid=").append(ovo.getProjectId())//projectid
		  ;
		
		  dbm.update(sql.toString());
	}
	
	/**
	 * The row is matched by both projectid and taskid, so a task id given with the wrong project
	 * updates nothing.
	 */
	public void updateTkinfo(DBManager dbm,OtherManagerVO ovo) throws Exception{
		
		StringBuffer sql = new StringBuffer();
		
		sql.append("update tk_baseinfo set taskname=")
		   .append("'").append(escapeSql(ovo.getTaskName())).append("'")//taskname
		   .append(",modifydate=").append("").append(DateUtil.convertDate(ovo.getModifydateOfTk())).append("")//modifydate
		   .append(",modifyperson=").append(ovo.getModifypersonOfTk())//modifyperson
		   .append(",description=").append("'").append(escapeSql(ovo.getDescriptionOfTk())).append("'")//description			
		   .append(" where projectid=").append(ovo.getProjectId())//projectid
		   .append(" and taskid=").append(ovo.getTaskId())//taskid		
		   ;
				
		   dbm.insert(sql.toString());
	}
	
	/**
	 * Returns -100 and leaves the row untouched while at least one task with delflag=0 remains
	 * under the project; tasks already soft-deleted do not block. Otherwise it marks the project
	 * deleted and returns 0.
	 */
	public int delPjinfo(DBManager dbm,OtherManagerVO ovo) throws Exception{
	
		StringBuffer sql = new StringBuffer();
		//在删除分组/公共活动之前，需要判断这个分组/公共活动下是否有活动，如果有
		//则不删除，需要先删除子活动
		
		sql.append("select count(*) from tk_baseinfo where delflag=0 and projectid=").append(ovo.getProjectId());
		int index = dbm.executeQueryInt(sql.toString());
		if(index>=1)
			return -100;
		
		sql = new StringBuffer();
		sql.append("update pj_baseinfo set delflag=").append(1)//delflag
		   .append(",modifydate=").append("").append(DateUtil.convertDate(ovo.getModifydateOfPj())).append("")//modifydate
		   .append(",modifyperson=").append(ovo.getModifypersonOfPj())//modifyperson
		   .append(" where projectid=").append(ovo.getProjectId())//projectid			   			   		
		   ;
		   
		  dbm.update(sql.toString());
		  return 0;
	}
	
	public int delTkinfo(DBManager dbm,OtherManagerVO ovo) throws Exception{
		
		//先判断该活动是否在timesheet中记录，如果有则不能删除
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) from wk_Timesheet where projectid=")
		   .append(ovo.getProjectId())
		   .append(" and taskid=")
		   .append(ovo.getTaskId())
		   ;
		// The count has no delflag or state filter, so any wk_Timesheet row for this project and
		// task pair blocks deletion; only a count of 0 lets the soft delete run.
		int index = dbm.executeQueryInt(sql.toString());
		if(index>=1)
			return -100;
							
		sql = new StringBuffer();
		sql.append("update tk_baseinfo set delflag=")
		  .append(1).append(" ")//delflag
		  .append(",modifydate=").append("").append(DateUtil.convertDate(ovo.getModifydateOfTk())).append("")//modifydate
		  .append(",modifyperson=").append(ovo.getModifypersonOfTk())//modifyperson
		  .append(" where projectid=").append(ovo.getProjectId())//projectid
		  .append(" and taskid=").append(ovo.getTaskId())//taskid	
		  ;
		  dbm.insert(sql.toString());
		  return 0;
	}
	

	
	/**
	 * When no row matches, an empty VO comes back rather than null, and only the first row is
	 * read. No delflag filter is applied, so soft-deleted projects are still returned.
	 */
	public OtherManagerVO getPjinfo(DBManager dbm,OtherManagerVO ovo) throws Exception{
		
		OtherManagerVO retovo = new OtherManagerVO();
		StringBuffer sql = new StringBuffer();
		sql.append("select projectname,modifydate,modifyperson,remark from pj_baseinfo")
		  .append(" where projectid=").append(ovo.getProjectId())
		  ;				
		Vector v = dbm.executeQueryVector3(sql.toString());		
		Iterator iters = v.iterator();
		if (iters.hasNext()) {				
			
			Hashtable htable = (Hashtable)iters.next();
			//查看分组/公共活动			
			retovo.setProjectName(htable.get("projectname".toUpperCase()).toString());
			retovo.setModifydateOfPj(htable.get("modifydate".toUpperCase()).toString());			
			sql = new StringBuffer();
			// The modifier id from the row goes unquoted into a second query that resolves the
			// user's name for display.
			sql.append("select UserName from org_userinfo where userid=")
			   .append(htable.get("modifyperson".toUpperCase()).toString());
			
			
			retovo.setModifypersonNameOfPj(dbm.executeQueryString(sql.toString()));
			retovo.setRemark(htable.get("remark".toUpperCase()).toString());
			//添加/修改分组/公共活动			
			retovo.setProjectId(ovo.getProjectId());
		}

		return retovo;
						
	}
	
	/**
	 * Same lookup as getPjinfo for one task, matched by both ids: an empty VO when nothing matches
	 * and no delflag filter.
	 */
	public OtherManagerVO getTkinfo(DBManager dbm,OtherManagerVO ovo)throws Exception{
		
		OtherManagerVO retovo = new OtherManagerVO();
		StringBuffer sql = new StringBuffer();
		sql.append("select taskname,modifydate,modifyperson,description from tk_baseinfo")
		  .append(" where projectid=").append(ovo.getProjectId())
		  .append(" and taskid=").append(ovo.getTaskId())
		  ;
		Vector v = dbm.executeQueryVector3(sql.toString());		
		Iterator iters = v.iterator();
		if (iters.hasNext()) {				
			
			Hashtable htable = (Hashtable)iters.next();
			//查看活动			
			retovo.setTaskName(htable.get("taskname".toUpperCase()).toString());
			retovo.setModifydateOfTk(htable.get("modifydate".toUpperCase()).toString());			
			sql = new StringBuffer();
			sql.append("select UserName from org_userinfo where userid=")
			   .append(htable.get("modifyperson".toUpperCase()).toString());
			
			
			retovo.setModifypersonNameOfTk(dbm.executeQueryString(sql.toString()));
			retovo.setDescriptionOfTk(htable.get("description".toUpperCase()).toString());
			//添加/修改活动			
			retovo.setProjectId(ovo.getProjectId());
			// Both ids are echoed from the request only inside the found branch, so an empty
			// result carries neither id.
			retovo.setTaskId(ovo.getTaskId());
		}

		return retovo;
	}

}
