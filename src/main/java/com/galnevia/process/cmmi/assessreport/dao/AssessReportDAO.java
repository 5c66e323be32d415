/*
 * Stores and reads peer review reports, their review members and the defect or problem records
 * raised against them, one project at a time, by building SQL text and running it through the
 * DBManager that each caller passes in. The two paged list queries first count the matching rows
 * to fill pageTotal and rowTotal, then fetch one page. Callers read those totals through the
 * getters right after the call, and each paged call overwrites them. Writes that touch several
 * rows are collected into a list and sent in one executeBatch call. Each method logs a failure
 * with its SQL and rethrows it as a plain Exception that holds only the message.
 */
package com.galnevia.process.cmmi.assessreport.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.cmmi.assessreport.vo.AssessreportVO;
import com.galnevia.process.cmmi.assessreport.vo.AssessreportbugVO;
import com.galnevia.process.cmmi.assessreport.vo.BugVO;
import com.galnevia.process.cmmi.assessreport.vo.ReportanalyseVO;
import com.galnevia.process.cmmi.assessreport.vo.ReportmemberVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 同行评审数据操作类
 */
public class AssessReportDAO {

    /*日志引用*/
    private static ILogger log = LoggerManager.getInstance()
    .create(AssessReportDAO.class.getName());
    
    //总页数
    private int pageTotal;
    //总记录数
    private int rowTotal;
    /**
     * Shared by every method to turn date strings into Date objects, Date objects into formatted
     * strings, and strings into the SQL date expression appended to statements.
     */
    private DateUtil dateUtil = new DateUtil();
    
    /**
     * @return Returns the pageTotal.
     */
    public int getPageTotal() {
    	// Holds the page count from the latest getAssessreportList or getassreportbugList call on
    	// this instance; it is 0 until one of them has run.
    	return pageTotal;
    }
    /**
     * @return Returns the rowTotal.
     */
    public int getRowTotal() {
    	// Holds the row count from the latest paged query on this instance, before any page
    	// clamping.
    	return rowTotal;
    }
    
    /**
     * 
     * @param rowTotal 总记录数
     * @param rowCount 每页记录数
     */
    private void setPageTotal(int rowTotal, int rowCount) {
    	// Keeps the raw count so getRowTotal reports it unchanged.
    	this.rowTotal = rowTotal;
    	// Ceiling division: 25 rows at 10 per page leave remainder 5, giving 2 + 1 = 3 pages; 20
    	// rows give exactly 2; 0 rows give 0. rowCount must not be 0, because both % and / throw
    	// ArithmeticException on 0.
    	if (rowTotal % rowCount == 0) {
    		this.pageTotal = rowTotal / rowCount;
    	} else {
    		this.pageTotal = (rowTotal / rowCount) + 1;
    	}
    }  
    
    /**
     * 将文本值中的单引号转义为SQL字符串常量格式
     * @param value 文本值
     * @return 转义后的文本
     */
    private static String sqlText(String value) {
    	// Doubles each single quote so the value can sit between the quote marks the callers
    	// append; for example O'Neil becomes O''Neil. A null value comes back as null, and
    	// StringBuffer.append then writes the text null between the quotes.
    	return value == null ? null : value.replaceAll("'", "''");
    }
    
    /**
     * 从项目计划查询出所有型评审信息
     * @param dbManager
     * @param projectid
     * @param pageIndex
     * @param pageRows
     * @exception Exception
     * @return List
     */
    public List getAssessreportList(DBManager dbManager, int projectid, int pageIndex, int pageRows) throws Exception{
		// Filled with one AssessreportVO per row of the requested page; stays empty when the
		// project has no reports.
		List assessreport = new ArrayList();
		
		// Declared outside try so both catch blocks can log whichever statement was being built or
		// run when the failure happened.
		StringBuffer sbSQL = new StringBuffer();
		try {
			//取得总页数
			sbSQL.append("select count(assessreportid) as rowTotal" 
					+" from cmmi_assessreport where projectid =").append(projectid);
			// The count must run before the page query, because the clamp below reads the
			// pageTotal it sets. pageRows is the page size and must not be 0.
			setPageTotal(dbManager.executeQueryInt(sbSQL.toString()), pageRows);
			
			//如果要取得的页大于总页数，将页设为最后一页
			if(pageIndex>pageTotal){
				// With 25 reports at 10 per page, pageTotal is 3, so a request for page 5 becomes
				// page 3. With no reports pageTotal is 0, so any positive request becomes 0.
				// Requests at or below the last page pass through unchanged.
				pageIndex = pageTotal;
			}
			sbSQL = new StringBuffer();
			// Ids are ordered descending, so the newest reports come first. The selected columns
			// are exactly those read back below.
			sbSQL.append("select producttype,assessreportid,assesstype,startdate,productname ")
					.append(" from cmmi_assessreport where projectid=").append(projectid)
					.append(" order by assessreportid desc");	

			// The clamped page index and the page size go to executeQueryVector4 with the query;
			// each element it returns is a Hashtable for one row.
			Vector vCol = dbManager.executeQueryVector4(sbSQL.toString(),pageIndex, pageRows);
			AssessreportVO v = null;
			Hashtable h = null;
			for (int i = 0; i < vCol.size(); i++) {

				v = new AssessreportVO();
				h = (Hashtable) vCol.get(i);
				// Keys are upper-case column names. A column missing from the row makes toString
				// throw NullPointerException, and a non-numeric value makes parseInt throw; both
				// end in the generic catch below.
				v.setProducttype(Integer.parseInt(h.get("producttype".toUpperCase())
						.toString()));
				v.setAssessreportid(Integer.parseInt(h.get("assessreportid".toUpperCase())
						.toString()));
				
				v.setAssesstype(Integer.parseInt(h.get("assesstype".toUpperCase())
						.toString()));
				
				String tempdate = h.get("startdate".toUpperCase())
				.toString();
				// The stored start date text is parsed to a Date and re-formatted as yyyy-MM-dd,
				// so any time part is dropped from the list value.
				v.setStartdate(this.dateUtil.getDateTime("yyyy-MM-dd", this.dateUtil.convertStringToDate(tempdate)));
				
				v.setProductname(h.get("productname".toUpperCase())
						.toString());	
				assessreport.add(v);
			}			
			
		} catch (SQLException e) {
			log.error("getAssessreportList() [message]:"
					+ e.getMessage() + " [String]:" + e.toString()
					+ " [sql]:" + sbSQL);
			// Only the message is kept; the original exception is not attached as the cause, so
			// its stack trace survives only in the log entry above.
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getAssessreportList() [message]:"
					+ e.getMessage() + " [String]:" + e.toString()
					+ " [sql]:" + sbSQL);
			// Also catches the parsing failures from the row mapping, which are logged the same
			// way as database errors.
			throw new Exception(e.getMessage());
		} 
		return assessreport;
	}
    
    /**
     * Loads every column of one report, selected by project and report id, into a new
     * AssessreportVO. When assessreportid is 0 no query runs and the VO comes back with its
     * default field values; an id with no matching row gives the same result.
     */
    public AssessreportVO getassportVO(DBManager dbManager, int projectid, int assessreportid)
    	throws Exception{
        // Returned as is when nothing is read, so callers always receive a non-null VO.
        AssessreportVO asRe = new AssessreportVO();

        StringBuffer sbSQL = new StringBuffer();
        try {
        	int bugtypecode=-1;
        	int assessrestypecode=-1;
        	// The dictionary parameter is fetched from the ParameterManager singleton under the
        	// key DictionaryPara and cast; any other type stored there throws ClassCastException
        	// into the generic catch.
        	DictionaryPara dp=(DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
        	List bugtypelist = dp.getValue("CMMI_ASSESSREPORT_BUGTYPE");
            // Scans the bug-type dictionary for the entry whose name equals the first literal. The
            // code stays -1 when none matches, the last match wins when several do, and a
            // non-numeric value makes parseInt throw.
            for (int i = 0; i < bugtypelist.size(); i++) {
				ParaInfo pi = (ParaInfo) bugtypelist.get(i);
				if (pi.name.equals("缺陷"))
					bugtypecode = Integer.parseInt(pi.value);
			}
            // Same scan for the second literal, keeping its code in assessrestypecode.
            for (int i = 0; i < bugtypelist.size(); i++) {
				ParaInfo pi = (ParaInfo) bugtypelist.get(i);
				if (pi.name.equals("问题"))
					assessrestypecode = Integer.parseInt(pi.value);
			}
            
        	// An id of 0 skips the query entirely.
        	if(assessreportid!=0){
				sbSQL = new StringBuffer();
				// The correlated subquery swaps the modifyperson id for that user's name from
				// org_userinfo, looking only at users with delflag 0. It returns the name under
				// the alias modifypersonName, which the mapping below reads in upper case.
				sbSQL.append("select assessreportid,producttype,productauthor,productscale,scaleunit,assesstype,assessresult")
	             .append(",assesspropose,startdate,duration,assessaddress,teamleader,checkperson,meetingrecorder,otherperson")
	             .append(",teamworkload,planworkload,totalworkload,prepareworkload,planbug,actualfinish,actualbug,actualproblem")
	             .append(",(select org_userinfo.userName from org_userinfo where org_userinfo.delflag=0 and org_userinfo.userid=a.modifyperson) as modifypersonName")
	             .append(",remark,modifydate,modifyperson,productname,teamfindbug")
	             .append(" from cmmi_assessreport a where projectid=")
	             .append(projectid).append(" and assessreportid=").append(assessreportid);
				
				// No paging here. If several rows matched, each pass overwrites the same VO, so
				// the last row's values remain.
				Vector vCol = dbManager.executeQueryVector3(sbSQL.toString());
	            Hashtable h = null;
	            for (int i = 0; i < vCol.size(); i++) {
	                h = (Hashtable) vCol.get(i);
	                asRe.setAssessreportid(Integer.parseInt(h.get(
	                        "assessreportid".toUpperCase()).toString()));
	                asRe.setAssesstype(Integer.parseInt(h.get(
	                        "assesstype".toUpperCase()).toString()));
	                asRe.setStartdate(h.get(
	                        "assessreportid".toUpperCase()).toString());
	                asRe.setProductname(h.get(
	                        "productname".toUpperCase()).toString());
	                asRe.setActualbug(Integer.parseInt(h.get(
	                        "actualbug".toUpperCase()).toString()));
	                asRe.setActualfinish(h.get(
	                        "actualfinish".toUpperCase()).toString());
	                asRe.setActualproblem(Integer.parseInt(h.get(
	                        "actualproblem".toUpperCase()).toString()));
	                asRe.setAssessaddress(h.get(
	                        "assessaddress".toUpperCase()).toString());
	                asRe.setAssesspropose(h.get(
	                        "assesspropose".toUpperCase()).toString());
	                asRe.setAssessresult(Integer.parseInt(h.get(
	                        "assessresult".toUpperCase()).toString()));
	                asRe.setCheckperson(h.get(
	                        "checkperson".toUpperCase()).toString());
	                // Duration and the workload columns are parsed as floats, while counts and
	                // codes use parseInt.
	                asRe.setDuration(Float.parseFloat(h.get(
	                        "duration".toUpperCase()).toString()));
	                asRe.setMeetingrecorder(h.get(
	                        "meetingrecorder".toUpperCase()).toString());
	                asRe.setModifydate(h.get(
	                        "modifydate".toUpperCase()).toString());
	                asRe.setModifypersonName(h.get(
	                        "modifypersonName".toUpperCase()).toString());
	                asRe.setOtherperson(h.get(
	                        "otherperson".toUpperCase()).toString());
	                asRe.setPlanbug(Integer.parseInt(h.get(
	                        "planbug".toUpperCase()).toString()));
	                asRe.setPlanworkload(Float.parseFloat(h.get(
	                        "planworkload".toUpperCase()).toString()));
	                asRe.setPrepareworkload(Float.parseFloat(h.get(
	                        "prepareworkload".toUpperCase()).toString()));
	                asRe.setProductauthor(h.get(
	                        "productauthor".toUpperCase()).toString());
	                asRe.setProductscale(Float.parseFloat(h.get(
	                        "productscale".toUpperCase()).toString()));
	                asRe.setProducttype(Integer.parseInt(h.get(
	                        "producttype".toUpperCase()).toString()));
	                asRe.setRemark(h.get("remark".toUpperCase())
	                        .toString());
	                asRe.setScaleunit(Integer.parseInt(h.get(
	                        "scaleunit".toUpperCase()).toString()));
	                
	                String tempdate = h.get("startdate".toUpperCase())
	        				.toString();
	        		// The start date is normalised to yyyy-MM-dd the same way as in the list
	        		// query.
	        		asRe.setStartdate(this.dateUtil.getDateTime("yyyy-MM-dd", this.dateUtil.convertStringToDate(tempdate)));

	                asRe.setTeamfindbug(Integer.parseInt(h.get(
	                        "teamfindbug".toUpperCase()).toString()));
	                asRe.setTeamleader(h.get(
	                        "teamleader".toUpperCase()).toString());
	                asRe.setTeamworkload(Float.parseFloat(h.get(
	                        "teamworkload".toUpperCase()).toString()));
	                asRe.setTotalworkload(Float.parseFloat(h.get(
	                        "totalworkload".toUpperCase()).toString()));
	            }
        	}
        } catch (SQLException e) {
	            log.error("getAssessreportList() [message]:"
	                    + e.getMessage() + " [String]:" + e.toString()
	                    + " [sql]:" + sbSQL);
	            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("getAssessreportList() [message]:"
                    + e.getMessage() + " [String]:" + e.toString()
                    + " [sql]:" + sbSQL);
            throw new Exception(e.getMessage());
        }
        return asRe;
    }
    
	/**
	* 插入一条新评审信息 
	* @param dbManager
	* @param projectid
	* @param asVO
	* @throws Exception
	*/
	public int insertAssessreport(DBManager dbManager, int projectid,
			AssessreportVO asVO, List members) throws Exception {
		
		// Collects the statements in execution order: the report row first, then one row per
		// member, all sent in one executeBatch call.
		List sql = new ArrayList();
		UIDGenerator uid = new UIDGenerator();
		// The new report id comes from the generator keyed assessreportid and is narrowed from
		// long to int. It is fetched before the try, so a failure here reaches the caller without
		// this method's log entry.
		int reportidmax = (int)uid.getNewID(dbManager,"assessreportid");
		try {
			StringBuffer s = new StringBuffer();
			// The column list and the values appended below are matched by position; adding or
			// moving a column means changing both at the same place.
			s.append("insert into cmmi_assessreport( ")
			 .append("projectID,assessreportid,producttype,productauthor,productscale,scaleunit,assesstype,assessresult")
			 .append(",assesspropose,startdate,duration,assessaddress,teamleader,checkperson,meetingrecorder,otherperson")
			 .append(",teamworkload,planworkload,totalworkload,prepareworkload,planbug,actualproblem,actualbug,actualfinish")
			 .append(",remark,modifydate,modifyperson,productname,teamfindbug")
			 .append(")values(");
			// Text columns are wrapped in quotes after passing through sqlText, and numeric values
			// are appended raw. Dates from dateUtil.convertDate are appended without quotes, so
			// that method must return a complete SQL expression. modifydate is the current time,
			// turned into a string and then into that expression.
			s.append(projectid).append(",").append(reportidmax).append(",")
			 .append(asVO.getProducttype()).append(",")			
			 .append("'").append(sqlText(asVO.getProductauthor())).append("',")
			 .append(asVO.getProductscale()).append(",")
			 .append(asVO.getScaleunit()).append(",")			
			 .append(asVO.getAssesstype()).append(",")
			 .append(asVO.getAssessresult()).append(",").append("'")			 
			 .append(sqlText(asVO.getAssesspropose())).append("',")
			 .append(this.dateUtil.convertDate(asVO.getStartdate())).append(",")
			 .append(asVO.getDuration()).append(",")
			 .append("'").append(sqlText(asVO.getAssessaddress())).append("',").append("'")
			 .append(sqlText(asVO.getTeamleader())).append("',").append("'")
			 .append(sqlText(asVO.getCheckperson())).append("',").append("'")
			 .append(sqlText(asVO.getMeetingrecorder())).append("',").append("'")
			 .append(sqlText(asVO.getOtherperson())).append("',")
			 .append(asVO.getTeamworkload()).append(",")			 
			 .append(asVO.getPlanworkload()).append(",")
			 .append(asVO.getTotalworkload()).append(",")
			 .append(asVO.getPrepareworkload()).append(",")
			 .append(asVO.getPlanbug()).append(",")
			 .append(asVO.getActualproblem()).append(",")
			 .append(asVO.getActualbug()).append(",")
			 .append(this.dateUtil.convertDate(asVO.getActualfinish())).append(",").append("'")
			 .append(sqlText(asVO.getRemark())).append("',")
			 .append(this.dateUtil.convertDate(this.dateUtil.convertDateToString(new Date()))).append(",")
			 .append(asVO.getModifyperson()).append(",").append("'")
			 .append(sqlText(asVO.getProductname())).append("',")
			 .append(asVO.getTeamfindbug())
			 .append(")");
			
			sql.add(s.toString());
			
			// Each element must be a ReportmemberVO or the cast throws. An empty list inserts only
			// the report row. Every member row carries the newly generated report id, which links
			// it to the report.
			for(int i=0;i<members.size();i++){
	  			StringBuffer sbSQL = new StringBuffer();
				ReportmemberVO addMemberVO = (ReportmemberVO)members.get(i);
				sbSQL.append("insert into cmmi_reportmember(projectID,assessreportid,username,rolename,taskassignment,workload,findproblem)")
					 .append(" values(").append(projectid).append(",").append(reportidmax).append(",")
					 .append("'").append(sqlText(addMemberVO.getUsername())).append("',")
					 .append(addMemberVO.getRolename()).append(",").append("'")
					 .append(sqlText(addMemberVO.getTaskassignment())).append("',")
					 .append(addMemberVO.getWorkload()).append(",")
					 .append(addMemberVO.getFindproblem()).append(")");
				sql.add(sbSQL.toString());		 			
			}
			
			// Statements run only after the whole list is built, so a failure while building sends
			// nothing to the database.
			dbManager.executeBatch(sql);
		} catch (SQLException e) {
			log.error("insertAssessreport() [message]:" + e.getMessage()
			+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("insertAssessreport() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		// The generated id is returned so the caller can refer to the new report.
		return reportidmax;
	}	
	
	/**
	* 更新评审信息 
	* @param dbManager
	* @param projectid
	* @param asVO
	* @throws Exception
	*/
	public void updateAssessreport(DBManager dbManager, int projectid,int assessreportid,
			AssessreportVO asVO, List members) throws Exception {
		
		// Holds the report update, the member delete and the member inserts, in that order.
		List sql = new ArrayList();
		try {
			StringBuffer s = new StringBuffer();
			// Every column is rewritten from the VO, so any field the caller left at its default
			// replaces the stored value. modifydate is set to the current time rather than taken
			// from the VO.
			s.append("update cmmi_assessreport set ")
			 .append("producttype=")
			 .append(asVO.getProducttype()).append(",")			
			 .append("productauthor='")
			 .append(sqlText(asVO.getProductauthor())).append("',")
			 .append("productscale=")
			 .append(asVO.getProductscale()).append(",")
			 .append("scaleunit=")
			 .append(asVO.getScaleunit()).append(",")				 
			 .append("assesstype=")
			 .append(asVO.getAssesstype()).append(",")
			 .append("assessresult=")
			 .append(asVO.getAssessresult()).append(",")			 
			 .append("assesspropose='")
			 .append(sqlText(asVO.getAssesspropose())).append("',")
			 .append("startdate=")
			 .append(this.dateUtil.convertDate(asVO.getStartdate())).append(",")
			 .append("duration=")
			 .append(asVO.getDuration()).append(",")
			 .append("assessaddress='")
			 .append(sqlText(asVO.getAssessaddress())).append("',")
			 .append("teamleader='")
			 .append(sqlText(asVO.getTeamleader())).append("',")
			 .append("checkperson='")
			 .append(sqlText(asVO.getCheckperson())).append("',")
			 .append("meetingrecorder='")
			 .append(sqlText(asVO.getMeetingrecorder())).append("',")
			 .append("otherperson='")
			 .append(sqlText(asVO.getOtherperson())).append("',")
			 .append("teamworkload=")
			 .append(asVO.getTeamworkload()).append(",")			 
			 .append("planworkload=")
			 .append(asVO.getPlanworkload()).append(",")
			 .append("totalworkload=")
			 .append(asVO.getTotalworkload()).append(",")
			 .append("prepareworkload=")
			 .append(asVO.getPrepareworkload()).append(",")
			 .append("planbug=")
			 .append(asVO.getPlanbug()).append(",")
			 .append("actualproblem=")
			 .append(asVO.getActualproblem()).append(",")
			 .append("actualbug=")
			 .append(asVO.getActualbug()).append(",")
			 .append("actualfinish=")
			 .append(this.dateUtil.convertDate(asVO.getActualfinish())).append(",")
			 .append("remark='")
			 .append(sqlText(asVO.getRemark())).append("',")
			 .append("modifydate=")
			 .append(this.dateUtil.convertDate(this.dateUtil.convertDateToString(new Date()))).append(",")
			 .append("modifyperson=")
			 .append(asVO.getModifyperson()).append(",")
			 .append("productname='")
			 .append(sqlText(asVO.getProductname())).append("',")
			 .append("teamfindbug=")
			 .append(asVO.getTeamfindbug())
			 .append(" where projectID=").append(projectid).append(" and assessreportid=")
			 .append(assessreportid);
			sql.add(s.toString());
			StringBuffer sbSQL1 = new StringBuffer();
			// The member list is replaced as a whole: old rows for this report are deleted first,
			// and the inserts follow in the same batch. Placing the delete after the inserts would
			// remove the rows just added.
			sbSQL1.append("delete cmmi_reportmember where projectID=")
			 .append(projectid).append(" and assessreportid=")
			 .append(assessreportid);
			sql.add(sbSQL1.toString());
			// Same insert as in insertAssessreport, but linked to the existing assessreportid
			// passed in; an empty list leaves the report with no members.
			for(int i=0;i<members.size();i++){
	  			StringBuffer sbSQL = new StringBuffer();
				ReportmemberVO addMemberVO = (ReportmemberVO)members.get(i);
				sbSQL.append("insert into cmmi_reportmember(projectID,assessreportid,username,rolename,taskassignment,workload,findproblem)")
					 .append(" values(").append(projectid).append(",").append(assessreportid).append(",")
					 .append("'").append(sqlText(addMemberVO.getUsername())).append("',")
					 .append(addMemberVO.getRolename()).append(",").append("'")
					 .append(sqlText(addMemberVO.getTaskassignment())).append("',")
					 .append(addMemberVO.getWorkload()).append(",")
					 .append(addMemberVO.getFindproblem()).append(")");
				sql.add(sbSQL.toString());		 			
			}
			
			dbManager.executeBatch(sql);
		} catch (SQLException e) {
			log.error("updateAssessreport() [message]:" + e.getMessage()
			+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("updateAssessreport() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}	
	
	/**
	* 删除评审信息 
	* @param dbManager
	* @param projectid
	* @param assessreportid
	* @throws Exception
	*/
	public void deleteAssessreport(DBManager dbManager, int projectid,
			String[] assessreportid) throws Exception {
		
		// Two statements per id, the report row and then its member rows, collected and sent
		// together.
		List sql = new ArrayList();
		try {
			// Each id string is trimmed and parsed with Long.parseLong. A blank or non-numeric
			// entry throws before executeBatch, so nothing is deleted for any id in that call. An
			// empty array sends an empty list.
			for(int i=0; i<assessreportid.length;i++){
				//删除评审信息
				StringBuffer sbSQL = new StringBuffer();
				sbSQL.append("delete cmmi_assessreport")
					 .append(" where projectID=").append(projectid)
					 .append(" and assessreportid=").append(Long.parseLong(assessreportid[i].trim()));

				//删除评审成员
				StringBuffer sbSQL2 = new StringBuffer();
				// Removes the member rows with the same project and report id, so no members stay
				// linked to the deleted report.
				sbSQL2.append("delete cmmi_reportmember")
				 	 .append(" where projectID=").append(projectid)
				 	 .append(" and assessreportid=").append(Long.parseLong(assessreportid[i].trim()));
				sql.add(sbSQL.toString());
				sql.add(sbSQL2.toString());				
			}
			dbManager.executeBatch(sql);
		} catch (SQLException e) {
			log.error("deleteAssessreport() [message]:" + e.getMessage()
			+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("deleteAssessreport() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}		
	
	/**
	 * 根据所选择的项目ID，进行查询项目的评审成员操作表
	 */	
	public List getreportmember(DBManager dbManager,
			int projectid, int assessreportid) throws Exception{
		// Holds one ReportmemberVO per member row; stays empty when the report has none.
		List assessreport = new ArrayList();
		StringBuffer sbSQL = new StringBuffer();
		try {
		sbSQL = new StringBuffer();
		sbSQL.append("select username,rolename,taskassignment,workload,findproblem ")
				.append(" from cmmi_reportmember where projectid=").append(projectid)
				.append(" and assessreportid=").append(assessreportid);
		// Unpaged, and with no order by, so all members come back in whatever order the database
		// yields.
		Vector vCol = dbManager.executeQueryVector3(sbSQL.toString());
		ReportmemberVO v = null;
		Hashtable h = null;
		for (int i = 0; i < vCol.size(); i++) {

			v = new ReportmemberVO();
			h = (Hashtable) vCol.get(i);
			v.setUsername(h.get("username".toUpperCase())
					.toString());
			// rolename is stored and read as an integer code, not as text.
			v.setRolename(Integer.parseInt(h.get("rolename".toUpperCase())
					.toString()));
			
			v.setTaskassignment(h.get("taskassignment".toUpperCase())
					.toString());
			v.setWorkload(Float.parseFloat(h.get("workload".toUpperCase())
					.toString()));
			v.setFindproblem(Integer.parseInt(h.get("findproblem".toUpperCase())
					.toString()));

			assessreport.add(v);
		}			
		
	} catch (SQLException e) {
		log.error("getreportmember() [message]:"
				+ e.getMessage() + " [String]:" + e.toString()
				+ " [sql]:" + sbSQL);
		throw new Exception(e.getMessage());
	} catch (Exception e) {
		log.error("getreportmember() [message]:"
				+ e.getMessage() + " [String]:" + e.toString()
				+ " [sql]:" + sbSQL);
		throw new Exception(e.getMessage());
	} 
	return assessreport;
		}	
	
	/**
	 * 向评审成员表中插入数据
	 */
	public void insetreportmember(DBManager dbManager, int projectid,
			int assessreportid, List members) throws Exception {
		
		// One insert per member, all sent in a single batch.
		List sql = new ArrayList();
		try {
  			// Adds rows to an existing report without deleting earlier ones; nothing here checks
  			// for rows already stored. updateAssessreport is the path that replaces the whole
  			// list.
  			for(int i=0;i<members.size();i++){
  	  			StringBuffer sbSQL = new StringBuffer();
  				ReportmemberVO vMemberVO = (ReportmemberVO)members.get(i);
  				sbSQL.append("insert into cmmi_reportmember(projectID,assessreportid,username,rolename,taskassignment,workload,findproblem)")
  					 .append(" values(").append(projectid).append(",").append(assessreportid).append(",")
  					 .append("'").append(sqlText(vMemberVO.getUsername())).append("',")
  					 .append(vMemberVO.getRolename()).append(",").append("'")
  					 .append(sqlText(vMemberVO.getTaskassignment())).append("',")
  					 .append(vMemberVO.getWorkload()).append(",")
  					 .append(vMemberVO.getFindproblem()).append(")");
  				sql.add(sbSQL.toString());		 			
  			}
  			// An empty members list still calls executeBatch, with no statements.
  			dbManager.executeBatch(sql);		
		} catch (SQLException e) {
			log.error("insetreportmember() [message]:" + e.getMessage()
			+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("insetreportmember() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}

	}
	
	
	//通过评审ID和项目计划ID得到评审缺陷或问题表中的所有数据信息	 
	public List getassreportbugList(DBManager dbManager,
			int projectid, int pageIndex, int pageRows, int assessreportid) throws Exception{
		// Holds one AssessreportbugVO per record on the requested page.
		List assessreportbug = new ArrayList();
		
		StringBuffer sbSQL = new StringBuffer();
		try {
			//取得总页数
			sbSQL.append("select count(bugid) as rowTotal" 
					+" from cmmi_assessreportbug where projectid =").append(projectid)
					.append(" and assessreportid=").append(assessreportid);
			// Counts only this report's records, so pageTotal and rowTotal describe that report
			// and replace any totals from an earlier call.
			setPageTotal(dbManager.executeQueryInt(sbSQL.toString()), pageRows);
			
			//如果要取得的页大于总页数，将页设为最后一页
			if(pageIndex>pageTotal){
				// Same clamp as the report list: 12 records at 5 per page give 3 pages, so a
				// request for page 4 becomes page 3.
				pageIndex = pageTotal;
			}
			
			sbSQL = new StringBuffer();
			// Descending bugid puts the newest records first.
			sbSQL.append("select bugtype,assessreportid,bugserious,bugcategory,findperson,state,bugid ")
					.append(" from cmmi_assessreportbug where projectid=").append(projectid)
					.append(" and assessreportid=").append(assessreportid)
					.append(" order by bugid desc");		
			Vector vCol = dbManager.executeQueryVector4(sbSQL.toString(), pageIndex, pageRows);
			AssessreportbugVO v = null;
			Hashtable h = null;
			for (int i = 0; i < vCol.size(); i++) {
				v = new AssessreportbugVO();
				h = (Hashtable) vCol.get(i);
				// Type, severity, category and state are integer codes; findperson is kept as
				// text.
				v.setBugtype(Integer.parseInt(h.get("bugtype".toUpperCase()).toString()));
				v.setBugserious(Integer.parseInt(h.get("bugserious".toUpperCase()).toString()));
				v.setBugcategory(Integer.parseInt(h.get("bugcategory".toUpperCase()).toString()));				
				v.setFindperson(h.get("findperson".toUpperCase()).toString());
				v.setState(Integer.parseInt(h.get("state".toUpperCase()).toString()));
				v.setBugid(Integer.parseInt(h.get("bugid".toUpperCase()).toString()));				
				assessreportbug.add(v);
			}

		} catch (SQLException e) {
			log.error("getassreportbugList() [message]:"
					+ e.getMessage() + " [String]:" + e.toString()
					+ " [sql]:" + sbSQL);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getassreportbugList() [message]:"
					+ e.getMessage() + " [String]:" + e.toString()
					+ " [sql]:" + sbSQL);
			throw new Exception(e.getMessage());
		}    
		return assessreportbug;
	}	
	
	
	//通过缺陷ID和项目ID得到评审缺陷或问题的详细信息
	public AssessreportbugVO getassreportbug(DBManager dbManager, int projectid, 
		int bugid) throws Exception{
		StringBuffer sbSQL = new StringBuffer();
		// Returned with default values when no record has this project and bugid.
		AssessreportbugVO bug_v = new AssessreportbugVO();
		try {
			sbSQL = new StringBuffer();
			sbSQL.append("select bugtype,assessreportid,bugserious,bugcategory,findperson,state,bugid,actualworkload")
			.append(",buglocation,bugpropose,remark,checklist,modifyperson,checkperson,planworkload,expire")
			.append(" from cmmi_assessreportbug where projectid=")
					.append(projectid).append(" and bugID=").append(bugid);
			// The record is found by project and bug id alone; the report it belongs to is not
			// checked.
			Vector vCol = dbManager.executeQueryVector3(sbSQL.toString());
			
			Hashtable h = null;
			for (int i = 0; i < vCol.size(); i++) {
				h = (Hashtable) vCol.get(i);
				bug_v.setBugtype(Integer.parseInt(h.get("bugtype".toUpperCase()).toString()));
				bug_v.setBugserious(Integer.parseInt(h.get("bugserious".toUpperCase()).toString()));
				bug_v.setBugcategory(Integer.parseInt(h.get("bugcategory".toUpperCase()).toString()));
				bug_v.setFindperson(h.get("findperson".toUpperCase()).toString());
				bug_v.setState(Integer.parseInt(h.get("state".toUpperCase()).toString()));
				bug_v.setBugid(Integer.parseInt(h.get("bugid".toUpperCase()).toString()));
				// Both workload columns are parsed as floats.
				bug_v.setActualworkload(Float.parseFloat(h.get("actualworkload".toUpperCase()).toString()));
				bug_v.setBuglocation(h.get("buglocation".toUpperCase()).toString());
				bug_v.setBugpropose(h.get("bugpropose".toUpperCase()).toString());
				bug_v.setRemark(h.get("remark".toUpperCase()).toString());
				bug_v.setChecklist(h.get("checklist".toUpperCase()).toString());				
				bug_v.setModifyperson(h.get("modifyperson".toUpperCase()).toString());
				bug_v.setCheckperson(h.get("checkperson".toUpperCase()).toString());
				bug_v.setPlanworkload(Float.parseFloat(h.get("planworkload".toUpperCase()).toString()));
				// expire is copied as the raw string from the row, without the yyyy-MM-dd
				// re-formatting applied to report start dates.
				bug_v.setExpire(h.get("expire".toUpperCase()).toString());				
			}

		} catch (SQLException e) {
			log.error("getassreportbugList() [message]:"
					+ e.getMessage() + " [String]:" + e.toString()
					+ " [sql]:" + sbSQL);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getassreportbugList() [message]:"
					+ e.getMessage() + " [String]:" + e.toString()
					+ " [sql]:" + sbSQL);
			throw new Exception(e.getMessage());
		}    
		return bug_v;
	}		

	/**
	* 插入评审缺陷或问题表 
	* @param dbManager
	* @param projectid
	* @param bugVO
	* @throws Exception
	*/
	public void insertassreportbug(DBManager dbManager, int projectid,
			AssessreportbugVO bugVO) throws Exception {		
		//为评审缺陷表自动生成一个ID号
		UIDGenerator uid = new UIDGenerator();
		// The bug id comes from the generator keyed bugID and is narrowed to int. It is fetched
		// before the try, so its failures skip this method's logging, and it is not returned to
		// the caller.
		int bugidmax = (int)uid.getNewID(dbManager,"bugID");		
		
		// Kept outside try so the catch blocks can log the statement text.
		StringBuffer bug = new StringBuffer();
		try {
			// The report link comes from bugVO.getAssessreportid, while the project comes from the
			// parameter. Column names and appended values are matched by position.
			bug.append("insert into cmmi_assessreportbug(").append("projectID,assessreportid,bugID,bugtype,buglocation,remark")
			.append(",bugpropose,checklist,bugserious,bugcategory,findperson,modifyperson,checkperson,planworkload")
			.append(",expire,actualworkload,state")
			.append(")values(")
			.append(projectid).append(",")
			.append(bugVO.getAssessreportid()).append(",")
			.append(bugidmax).append(",")
			.append(bugVO.getBugtype()).append(",")
			.append("'").append(sqlText(bugVO.getBuglocation())).append("',")
			.append("'").append(sqlText(bugVO.getRemark())).append("',")
			.append("'").append(sqlText(bugVO.getBugpropose())).append("',")
			.append("'").append(sqlText(bugVO.getChecklist())).append("',")
			.append(bugVO.getBugserious()).append(",")
			.append(bugVO.getBugcategory()).append(",")
			.append("'").append(sqlText(bugVO.getFindperson())).append("',")
			.append("'").append(sqlText(bugVO.getModifyperson())).append("',")
			.append("'").append(sqlText(bugVO.getCheckperson())).append("',")
			.append(bugVO.getPlanworkload()).append(",")
			.append(this.dateUtil.convertDate(bugVO.getExpire())).append(",")
			.append(bugVO.getActualworkload()).append(",")
			.append(bugVO.getState())
			.append(")");
		
			// Only a single row is written, so it goes through insert rather than executeBatch.
			dbManager.insert(bug.toString());
		} catch (SQLException e) {
			log.error("insertassreportbug() [message]:" + e.getMessage()
			+ " [String]:" + e.toString() + " [sql]:" + bug);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("insertassreportbug() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + bug);
			throw new Exception(e.getMessage());
		}
		
	}
	
	/**
	* 修改评审缺陷或问题表 
	* @param dbManager
	* @param projectid
	* @param bugVO
	* @throws Exception
	*/
	public void updateassreportbug(DBManager dbManager, int projectid,
			AssessreportbugVO bugVO) throws Exception {		
		StringBuffer bug = new StringBuffer();
		try {
			// The row is selected by the projectid parameter together with the bug id inside the
			// VO, and the link to the report is left unchanged. Whatever dbManager.update returns
			// is discarded.
			bug.append("update cmmi_assessreportbug set ").append("bugtype=")
			.append(bugVO.getBugtype()).append(",")
			.append("buglocation='").append(sqlText(bugVO.getBuglocation())).append("',")
			.append("remark='").append(sqlText(bugVO.getRemark())).append("',")
			.append("bugpropose='").append(sqlText(bugVO.getBugpropose())).append("',")
			.append("checklist='").append(sqlText(bugVO.getChecklist())).append("',")
			.append("bugserious=").append(bugVO.getBugserious()).append(",")
			.append("bugcategory=").append(bugVO.getBugcategory()).append(",")
			.append("findperson='").append(sqlText(bugVO.getFindperson())).append("',")
			.append("modifyperson='").append(sqlText(bugVO.getModifyperson())).append("',")
			.append("checkperson='").append(sqlText(bugVO.getCheckperson())).append("',")
			.append("planworkload=").append(bugVO.getPlanworkload()).append(",")
			.append("expire=").append(this.dateUtil.convertDate(bugVO.getExpire())).append(",")
			.append("actualworkload=").append(bugVO.getActualworkload()).append(",")
			.append("state=").append(bugVO.getState())			
			.append(" where projectID=").append(projectid).append(" and bugID=").append(bugVO.getBugid());
				
			dbManager.update(bug.toString());
		} catch (SQLException e) {
			log.error("updateassreportbug() [message]:" + e.getMessage()
			+ " [String]:" + e.toString() + " [sql]:" + bug);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("updateassreportbug() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + bug);
			throw new Exception(e.getMessage());
		}		
	}	
	
	/**
	* 批量删除评审缺陷或问题表 
	* @param dbManager
	* @param projectid
	* @param bug
	* @throws Exception
	*/
	public void deleteassreportbug(DBManager dbManager, 
			int projectid, String[] bug) throws Exception {		
		// One delete per selected bug id, all sent together.
		List sql = new ArrayList();
		try {
			// Ids are trimmed and parsed before anything runs, so one bad entry cancels the whole
			// call with NumberFormatException.
			for(int i=0; i<bug.length;i++){
				//删除问题或缺陷
				StringBuffer sbSQL = new StringBuffer();
				sbSQL.append("delete cmmi_assessreportbug")
					.append(" where projectID=").append(projectid)
					.append(" and bugID=").append(Long.parseLong(bug[i].trim()));
				sql.add(sbSQL.toString());
			}
			dbManager.executeBatch(sql);
		} catch (SQLException e) {
			log.error("deleteassreportbug() [message]:" + e.getMessage()
			+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("deleteassreportbug() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		
	}
	
	/**
	 * 评审分析表
	 * */
	public List getreportanalyList(DBManager dbManager,
			int projectid) throws Exception{
		// Holds one ReportanalyseVO per report of the project, newest first.
		List report = new ArrayList();
		StringBuffer sbSQL = new StringBuffer();
		// Stays -1 when the dictionary has no entry for the literal, and the subquery then counts
		// records with bug type -1. The lookup runs before the try, so its failures reach the
		// caller without a log entry.
		int reportbText=-1;
		DictionaryPara dp=(DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
		List assessreporttype = dp.getValue("CMMI_ASSESSREPORT_BUGTYPE");
            for (int i = 0; i < assessreporttype.size(); i++) {
				ParaInfo pi = (ParaInfo) assessreporttype.get(i);
				if (pi.name.equals("缺陷"))
					reportbText = Integer.parseInt(pi.value);
			}		
		try {
			sbSQL = new StringBuffer();
			// The correlated subquery counts the records of the defect type for each report and
			// returns the count as actualbug, so the stored actualbug column is not read here. It
			// matches records on assessreportid only.
			sbSQL.append("select producttype,assessreportid,assesstype,totalworkload,planworkload,productname,productscale,planbug,")
			.append("(select count(b.bugid) from cmmi_assessreportbug b where bugtype=")
			.append(reportbText)
			.append(" and b.assessreportid=a.assessreportid ) as actualbug") 			
			.append(" from cmmi_assessreport a where projectid=")
			.append(projectid).append(" order by assessreportid desc");
					 
			Vector vCol = dbManager.executeQueryVector3(sbSQL.toString());
			ReportanalyseVO v = null;
			Hashtable h = null;
			for (int i = 0; i < vCol.size(); i++) {
				v = new ReportanalyseVO();
				h = (Hashtable) vCol.get(i);	
				v.setProducttype(Integer.parseInt(h.get("producttype".toUpperCase()).toString()));
				v.setAssessreportid(Integer.parseInt(h.get("assessreportid".toUpperCase()).toString()));
				v.setAssesstype(Integer.parseInt(h.get("assesstype".toUpperCase()).toString()));	
				v.setTotalworkload(Float.parseFloat(h.get("totalworkload".toUpperCase()).toString()));
				v.setProductscale(Float.parseFloat(h.get("productscale".toUpperCase()).toString()));	
				v.setActualbug(Integer.parseInt(h.get("actualbug".toUpperCase()).toString()));
				v.setPlanbug(Integer.parseInt(h.get("planbug".toUpperCase()).toString()));
				v.setProductname(h.get("productname".toUpperCase()).toString());
				v.setPlanworkload(Float.parseFloat(h.get("planworkload".toUpperCase()).toString()));
				
				// 保留两位小数
				if (v.getTotalworkload() > 0) {
					double result1;
					// Rounds to two decimals: productscale 250 and totalworkload 12 give 20.8333,
					// times 100 is 2083.33, rounded to 2083, then divided by 100 gives 20.83. The
					// int cast limits the scaled value to the int range.
					result1 = (double)(int)Math.round(v.getProductscale()/v.getTotalworkload()*100.0) / 100;
					// The double goes through its string form into a float.
					v.setProductunit(Float.parseFloat(result1+""));
					double result2;
					// Defects per workload unit, rounded the same way: 7 defects over 12 give
					// 0.5833, scaled to 58.33, rounded to 58, which gives 0.58.
					result2 = (double)(int)Math.round(v.getActualbug()/v.getTotalworkload()*100.0) / 100;
	    			v.setBugunit(Float.parseFloat(result2+""));
	    		} else {
	    			v.setProductunit(0);
	    			v.setBugunit(0);
	    		}
				
				
				report.add(v);
			}			
			
		} catch (SQLException e) {
			log.error("getAssessreportList() [message]:"
					+ e.getMessage() + " [String]:" + e.toString()
					+ " [sql]:" + sbSQL);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getAssessreportList() [message]:"
					+ e.getMessage() + " [String]:" + e.toString()
					+ " [sql]:" + sbSQL);
			throw new Exception(e.getMessage());
		} 		
		return report;
	}
	
	//获得所有的评审产品名称
	public List getproductname(DBManager dbManager, int projectid) throws Exception{
		List productname = new ArrayList();
		StringBuffer sbSQL = new StringBuffer();
		try {
		sbSQL = new StringBuffer();
		// group by collapses repeated names, so each product appears once however many reports
		// reviewed it.
		sbSQL.append("select productname")
			 .append(" from cmmi_assessreport where projectid=")
			 .append(projectid).append(" group by productname");
		// Each row is wrapped in a ReportanalyseVO with only productname set; no order is applied.
		Vector vCol = dbManager.executeQueryVector3(sbSQL.toString());
		ReportanalyseVO vproductname = null;
		Hashtable ht = null;
		for (int i = 0; i < vCol.size(); i++) {

			vproductname = new ReportanalyseVO();
			ht = (Hashtable) vCol.get(i);
			vproductname.setProductname(ht.get("productname".toUpperCase())
					.toString());
			productname.add(vproductname);
		}			
		
	} catch (SQLException e) {
		log.error("getAssessreportList() [message]:"
				+ e.getMessage() + " [String]:" + e.toString()
				+ " [sql]:" + sbSQL);
		throw new Exception(e.getMessage());
	} catch (Exception e) {
		log.error("getAssessreportList() [message]:"
				+ e.getMessage() + " [String]:" + e.toString()
				+ " [sql]:" + sbSQL);
		throw new Exception(e.getMessage());
	} 
	return productname;
	}
	
	/**
	 * 根据项目ID获得按严重程度统计的缺陷数据
	*/
	public List getanalysetbugList(DBManager dbManager, int projectid) throws Exception{
		// Holds one BugVO per severity level present in the project's records.
		List analyseMember = new ArrayList();	
		StringBuffer sbSQL = new StringBuffer();
		// bugtext and statetext stay -1 when no entry matches. Both lookups run before the try, so
		// their failures reach the caller without a log entry.
		int bugtext = -1;
		int statetext = -1;
		DictionaryPara dp = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
        List assessreporttype = dp.getValue("CMMI_ASSESSREPORT_BUGTYPE");
        for (int i = 0; i < assessreporttype.size(); i++) {
			ParaInfo pi = (ParaInfo) assessreporttype.get(i);
			if (pi.name.equals("缺陷"))
				bugtext = Integer.parseInt(pi.value);
		}
        
        // The state dictionary is scanned for the entry named by the literal; its code decides
        // which records count toward actualbug.
        List assessreportstate = dp.getValue("CMMI_ASSESSREPORT_STATE");
    	for (int i = 0; i < assessreportstate.size(); i++) {
    		ParaInfo pi = (ParaInfo) assessreportstate.get(i);
    		if (pi.name.equals("已解决")) {
    			statetext = Integer.parseInt(pi.value);
    		}
    	}		


            
		try {			
			sbSQL = new StringBuffer();
			// Groups the project's records by severity. For each group, actualfindbug counts
			// records of the defect type at that severity, and actualbug counts records of any
			// type in the looked-up state at that severity. For example, severity 2 with three
			// defect rows and one problem row, two of them in that state, gives actualfindbug 3
			// and actualbug 2.
			sbSQL.append("select bugserious")
			 .append(",(select count(bugid) from cmmi_assessreportbug WHERE BUGTYPE=")
			 .append(bugtext).append(" and projectid=").append(projectid).append(" and bugserious=a.bugserious")
			 .append(") as actualfindbug")				 				 
			 .append(",(select count(bugid) from cmmi_assessreportbug where state=")				 
			 .append(statetext).append(" and projectid=").append(projectid).append(" and bugserious=a.bugserious")
			 .append(") as actualbug")
			 .append(" from cmmi_assessreportbug a where projectid=")
			.append(projectid).append(" group by bugserious");
			
			Vector vCol = dbManager.executeQueryVector3(sbSQL.toString());
			BugVO mVO = null;
			Hashtable h = null; 
			for (int i = 0; i < vCol.size(); i++) {
				mVO = new BugVO();
				h = (Hashtable) vCol.get(i);	
				// Each BugVO holds the severity code and both counts.
				mVO.setActualbug(Integer.parseInt(h.get("actualbug".toUpperCase()).toString()));
				mVO.setActualfindbug(Integer.parseInt(h.get("actualfindbug".toUpperCase()).toString()));
				mVO.setBugserious(Integer.parseInt(h.get("bugserious".toUpperCase()).toString()));
				analyseMember.add(mVO);
			}			
			
		} catch (SQLException e) {
			log.error("getAssessreportList() [message]:"
					+ e.getMessage() + " [String]:" + e.toString()
					+ " [sql]:" + sbSQL);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getAssessreportList() [message]:"
					+ e.getMessage() + " [String]:" + e.toString()
					+ " [sql]:" + sbSQL);
			throw new Exception(e.getMessage());
		} 		
		return analyseMember;
	}
	
}
