/*
 * Rolls date ranges up a project plan tree stored in PJ_PHASE and the PHASEWORKITEM_ tables, where
 * a row's SEQUENCEKEY is a prefix of the keys of the rows beneath it. getTotal aggregates the
 * earliest start and latest end dates of a key's descendants within one project. The two update
 * methods write those totals into a work item or phase and then recurse to its parent. A work item
 * climbs through parent work items, using the type of the step before it, until its type is marked
 * top, then hands off to its owning phase; phases climb through PARENTPHASEID until no positive
 * parent remains. Every query runs through the one DBManager given to the constructor.
 */
package com.galnevia.process.system.newplan.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.newplan.config.dao.NewPlanWorkitemConfigDao;
import com.galnevia.process.system.newplan.config.vo.NewPlanWorkiteminfoVo;
import com.galnevia.process.system.newplan.vo.TotalTimelengthVO;

import java.sql.SQLException;
import java.util.Hashtable;

public class TotalTimelengthDAO {
	private static ILogger log  = LoggerManager.getInstance().create(TotalTimelengthDAO.class.getName());
	/**
	 * Shared by every query here and also handed to NewPlanWorkitemConfigDao and
	 * PhaseManageDAO.getWorkDays, so all reads and updates go through the same manager.
	 */
	private DBManager dbm = null;
	
	public TotalTimelengthDAO(DBManager dbm){
		this.dbm = dbm;
	}
	
	/**
	 * 根据阶段ID得到阶段信息
	 * @param phaseId
	 * @return Hashtable
	 */
	public Hashtable getBaseInfo(String phaseId) throws SQLException,Exception{
		// toId turns the id into a plain number, so a non-numeric id fails with
		// NumberFormatException before any SQL is built.
		String sql = "SELECT SEQUENCEKEY,PROJECTID FROM PJ_PHASE WHERE PHASEID="+toId(phaseId);
		return dbm.executeQueryHashtable(sql);
	}
	
	/**
	 * 根据工作项ID得到工作项信息
	 * @param phaseworkitemId
	 * @param typeId
	 * @return Hashtable
	 */
	public Hashtable getPhaseworkitemBaseInfo(String phaseworkitemId,String typeId) throws SQLException,Exception{
		// The type id picks the table suffix, so typeId 152 reads phaseworkitem_152; it is
		// normalized the same way as the row id.
		String sql = "SELECT SEQUENCEKEY,PROJECTID FROM phaseworkitem_"+toId(typeId)+"  WHERE ID="+toId(phaseworkitemId);
		return dbm.executeQueryHashtable(sql);
	}
	/**
	 * 根据工作项ID得到工作项上级工作项id
	 * @param phaseworkitemId
	 * @param typeId
	 * @return String
	 */
	public String getPhaseworkitemParent(String phaseworkitemId,String typeId) throws SQLException,Exception{
		String sql = "SELECT PARENTWORKITEMID FROM PHASEWORKITEM_"+toId(typeId)+" WHERE ID="+toId(phaseworkitemId);
		// A null parent value becomes an empty string, which both callers treat as nothing further
		// to climb to.
		return factoryEmptyString(dbm.executeQueryHashtable(sql).get("PARENTWORKITEMID"));
	}
	
	
	/**
	 * 根据工作项ID得到工作项所属阶段id
	 * @param phaseworkitemId
	 * @param typeId
	 * @return String
	 */
	public String getPhaseworkitemParentIsPhase(String phaseworkitemId,String typeId) throws SQLException,Exception{
		String sql = "SELECT PHASEID FROM PHASEWORKITEM_"+toId(typeId)+" WHERE ID="+toId(phaseworkitemId);
		// Read only when the work item's type is marked top; an empty result stops the climb.
		return factoryEmptyString(dbm.executeQueryHashtable(sql).get("PHASEID"));
	}
	
	/**
	 * 根据阶段ID得到上级阶段id
	 * @param phaseId
	 * @return int
	 */
	public int getParent(String phaseId) throws SQLException,Exception{
		String sql = "SELECT PARENTPHASEID FROM PJ_PHASE WHERE PHASEID="+toId(phaseId);
		// The int result drives the phase recursion in updateTotalTimelength, which stops at any
		// value not above zero.
		return dbm.executeQueryInt(sql);
	}
	
	
	
	/**
	 * 更新工作项总时长
	 * @param phaseworkitemId
	 * @param typeId
	 */
	public void updatePhaseworkitemTotalTimelength(String phaseworkitemId,String typeId) throws SQLException,Exception{
		Hashtable phaseinfo = getPhaseworkitemBaseInfo(phaseworkitemId,typeId);
		// Without a sequence key the descendant pattern cannot be built, so the item is left
		// unchanged and nothing above it is updated.
		if(phaseinfo == null || phaseinfo.size() <= 0 || factoryEmptyString(phaseinfo.get("SEQUENCEKEY")).equals("")){
			return;
		}
		String sequenceKeyTmp = factoryEmptyString(phaseinfo.get("SEQUENCEKEY"));
		String projectId = factoryEmptyString(phaseinfo.get("PROJECTID"));
		TotalTimelengthVO ttvo = getTotal(sequenceKeyTmp,projectId);
		PhaseManageDAO ptdao = new PhaseManageDAO();
		// An empty project id is passed to the working-day count as "0", while the aggregation
		// still uses the empty value to match rows with no project.
		int plannedDay = ptdao.getWorkDays(dbm,ttvo.getPLANSTARTDATE(),ttvo.getPLANENDDATE(),projectId.equals("") ? "0" : projectId);
		int forecastDay = ptdao.getWorkDays(dbm,ttvo.getFORECASTDATE(),ttvo.getFORECASTENDDATE(),projectId.equals("") ? "0" : projectId);
		int actualDay = ptdao.getWorkDays(dbm,ttvo.getACTUALSTARTDATE(),ttvo.getACUTALENDDATE(),projectId.equals("") ? "0" : projectId);
		StringBuffer buffer = new StringBuffer();
		
		
		// The aggregate uses PJ_PHASE column names, and this maps them back: plan dates go to
		// REQSTARTDATE and REQFINISHDATE, forecast dates go to PLANSTARTDATE and PLANFINISHDATE,
		// mirroring the aliases in getTotalSql.
		buffer.append("UPDATE PHASEWORKITEM_"+toId(typeId)+" SET ")
			.append("REQSTARTDATE=").append(DateUtil.convertDate(ttvo.getPLANSTARTDATE()))
			.append(",REQFINISHDATE=").append(DateUtil.convertDate(ttvo.getPLANENDDATE()))
			.append(",PLANSTARTDATE=").append(DateUtil.convertDate(ttvo.getFORECASTDATE()))
			.append(",PLANFINISHDATE=").append(DateUtil.convertDate(ttvo.getFORECASTENDDATE()))
			.append(",ACTUALSTARTDATE=").append(DateUtil.convertDate(ttvo.getACTUALSTARTDATE()))
			.append(",ACTUALFINISHDATE=").append(DateUtil.convertDate(ttvo.getACUTALENDDATE()))
			.append(",FORECASTWORKDAY=").append(forecastDay)
			.append(",PLANWORKDAY=").append(plannedDay)
			.append(",ACTUALWORKDAY=").append(actualDay)
			.append(" WHERE ID=").append(toId(phaseworkitemId));
		
		// The item is written before climbing, so the parent's aggregate, which covers this
		// descendant, sees the new dates.
		dbm.update(buffer.toString());
		NewPlanWorkitemConfigDao wdao = new NewPlanWorkitemConfigDao(dbm);
		NewPlanWorkiteminfoVo wvo = wdao.getworkiteminfo(Integer.parseInt(typeId));
		// A top type hands off to the owning phase; otherwise the parent work item lives in the
		// table of the type given by getBeforeid, and this method recurses on it.
		if(wvo.getTop()==1){
			String idtmp = getPhaseworkitemParentIsPhase(phaseworkitemId,typeId);
			if(!idtmp.equals(""))updateTotalTimelength(idtmp);
		}else{
			String newStepid = wvo.getBeforeid();//获得上一步的阶段
			String idtmp = getPhaseworkitemParent(phaseworkitemId,typeId);
			if(!idtmp.equals(""))updatePhaseworkitemTotalTimelength(idtmp,newStepid);
		}
	}
	/**
	 * 更新总时长
	 * @param phaseId
	 */
	public void updateTotalTimelength(String phaseId) throws SQLException,Exception{
		Hashtable phaseinfo = getBaseInfo(phaseId);
		// Same guard as for work items: a phase without a sequence key is neither updated nor
		// propagated upward.
		if(phaseinfo == null || phaseinfo.size() <= 0 || factoryEmptyString(phaseinfo.get("SEQUENCEKEY")).equals("")){
			return;
		}
		
		TotalTimelengthVO ttvo = getTotal(factoryEmptyString(phaseinfo.get("SEQUENCEKEY")),factoryEmptyString(phaseinfo.get("PROJECTID")));
	
		StringBuffer buffer = new StringBuffer();
		// PJ_PHASE keeps the aggregate's own column names, including ACUTALENDDATE, so no
		// remapping is needed, and no working-day counts are stored here.
		buffer.append("UPDATE PJ_PHASE SET ")
			.append("PLANSTARTDATE=").append(DateUtil.convertDate(ttvo.getPLANSTARTDATE()))
			.append(",PLANENDDATE=").append(DateUtil.convertDate(ttvo.getPLANENDDATE()))
			.append(",FORECASTDATE=").append(DateUtil.convertDate(ttvo.getFORECASTDATE()))
			.append(",FORECASTENDDATE=").append(DateUtil.convertDate(ttvo.getFORECASTENDDATE()))
			.append(",ACTUALSTARTDATE=").append(DateUtil.convertDate(ttvo.getACTUALSTARTDATE()))
			.append(",ACUTALENDDATE=").append(DateUtil.convertDate(ttvo.getACUTALENDDATE()))
			.append(" WHERE PHASEID=").append(toId(phaseId));
		
		dbm.update(buffer.toString());
		int id = getParent(phaseId);
		// Each level repeats the aggregation for the parent phase, so a change ripples up until
		// getParent returns zero or less.
		if(id > 0)updateTotalTimelength(id+"");
	}
	
	
	
	/**
	 * 统计总时长
	 * @param sequenceKey
	 * @param projectId
	 * @return TotalTimelength
	 */
	public TotalTimelengthVO getTotal(String sequenceKey,String projectId) throws SQLException,Exception{
		// The pattern needs at least one more character after the key. So key "00010002" covers
		// every descendant such as "000100020001" but not that row itself. A row with no
		// descendants keeps its own dates.
		TotalTimelengthVO vo = new TotalTimelengthVO();
		// For key "0001" the first query matches "00010001" and "000100010003" but not "0001";
		// only when ROWSFOUND is "0" is the wider pattern tried, which adds rows whose key equals
		// "0001".
		Hashtable dates = dbm.executeQueryHashtable(getTotalSql(sequenceKey + "_%", projectId));
		if(dates != null && "0".equals(factoryEmptyString(dates.get("ROWSFOUND"))))
			dates = dbm.executeQueryHashtable(getTotalSql(sequenceKey + "%", projectId));
		
		// A date absent from the result becomes an empty string, and a null result leaves every
		// field of the returned object unset.
		if(dates != null){
			vo.setACTUALSTARTDATE(factoryEmptyString(dates.get("ACTUALSTARTDATE")));
			vo.setACUTALENDDATE(factoryEmptyString(dates.get("ACUTALENDDATE")));
			vo.setFORECASTDATE(factoryEmptyString(dates.get("FORECASTDATE")));
			vo.setFORECASTENDDATE(factoryEmptyString(dates.get("FORECASTENDDATE")));
			vo.setPLANENDDATE(factoryEmptyString(dates.get("PLANENDDATE")));
			vo.setPLANSTARTDATE(factoryEmptyString(dates.get("PLANSTARTDATE")));

		}
		return vo;
	}
	
	/**
	 * Builds one aggregate row over phases and the work item tables PHASEWORKITEM_151 to
	 * PHASEWORKITEM_155, renaming work item columns to the PJ_PHASE names so both can be combined;
	 * starts take MIN, ends take MAX, and COUNT(*) reports whether anything matched.
	 */
	private String getTotalSql(String keyPattern,String projectId){
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(" SELECT COUNT(*) AS ROWSFOUND, MIN(PLANSTARTDATE) AS PLANSTARTDATE,  " )
			.append("  MAX(PLANENDDATE) AS PLANENDDATE, \t")
			.append(" MIN(FORECASTDATE) AS FORECASTDATE, ")
			.append(" MAX(FORECASTENDDATE) AS FORECASTENDDATE, ")
			.append(" MIN(ACTUALSTARTDATE) AS ACTUALSTARTDATE, ")
			.append(" MAX(ACUTALENDDATE) AS ACUTALENDDATE ")
			.append(" FROM (")
			.append(" SELECT PLANSTARTDATE,PLANENDDATE,FORECASTDATE,FORECASTENDDATE,ACTUALSTARTDATE,ACUTALENDDATE,SEQUENCEKEY,PROJECTID FROM PJ_PHASE " )
			.append(" UNION ALL ")
			.append("  SELECT REQSTARTDATE AS PLANSTARTDATE,REQFINISHDATE AS PLANENDDATE,PLANSTARTDATE AS FORECASTDATE,PLANFINISHDATE AS FORECASTENDDATE,ACTUALSTARTDATE AS ACTUALSTARTDATE,ACTUALFINISHDATE AS ACUTALENDDATE,SEQUENCEKEY,PROJECTID ")
			.append(" FROM ")
			.append(" ( ")
			.append(" SELECT REQSTARTDATE,REQFINISHDATE,PLANSTARTDATE,PLANFINISHDATE,ACTUALSTARTDATE,ACTUALFINISHDATE,SEQUENCEKEY,PROJECTID FROM PHASEWORKITEM_151 ")
			.append(" UNION ALL SELECT REQSTARTDATE,REQFINISHDATE,PLANSTARTDATE,PLANFINISHDATE,ACTUALSTARTDATE,ACTUALFINISHDATE,SEQUENCEKEY,PROJECTID FROM PHASEWORKITEM_152 ")
			.append(" UNION ALL SELECT REQSTARTDATE,REQFINISHDATE,PLANSTARTDATE,PLANFINISHDATE,ACTUALSTARTDATE,ACTUALFINISHDATE,SEQUENCEKEY,PROJECTID FROM PHASEWORKITEM_153 ")
			.append(" UNION ALL SELECT REQSTARTDATE,REQFINISHDATE,PLANSTARTDATE,PLANFINISHDATE,ACTUALSTARTDATE,ACTUALFINISHDATE,SEQUENCEKEY,PROJECTID FROM PHASEWORKITEM_154 ")
			.append(" UNION ALL SELECT REQSTARTDATE,REQFINISHDATE,PLANSTARTDATE,PLANFINISHDATE,ACTUALSTARTDATE,ACTUALFINISHDATE,SEQUENCEKEY,PROJECTID FROM PHASEWORKITEM_155 ")
			.append(" ) ")
			.append(" ) ")
			.append(" WHERE SEQUENCEKEY LIKE '" + keyPattern.replace("'", "''") + "'  ");
		// An empty project id matches only rows whose PROJECTID is NULL; other values are quoted
		// with single quotes doubled, as the key pattern is.
		if(projectId.equals(""))buffer.append(" AND PROJECTID IS NULL ");
		else buffer.append(" AND PROJECTID = '" + projectId.replace("'", "''") + "' ");
		return buffer.toString();
	}
	
	/**
	* @param objectid
	* @param workitemtypeid
	* 更新工作项总时长
	*/
	public void updateWorkItem(String objectid,String workitemtypeid) throws NumberFormatException,Exception{
		// Runs only the upward step of updatePhaseworkitemTotalTimelength: the object's own dates
		// are not recomputed, only those of its parent work item or owning phase.
		NewPlanWorkitemConfigDao wdao = new NewPlanWorkitemConfigDao(dbm);
		NewPlanWorkiteminfoVo wvo = wdao.getworkiteminfo(Integer.parseInt(workitemtypeid));
		if(wvo.getTop()==1){
			String idtmp = getPhaseworkitemParentIsPhase(objectid,workitemtypeid);
			if(!idtmp.equals(""))updateTotalTimelength(idtmp);
		}else{
			String newStepid = wvo.getBeforeid();//获得上一步的阶段
			String idtmp = getPhaseworkitemParent(objectid,workitemtypeid);
			if(!idtmp.equals(""))updatePhaseworkitemTotalTimelength(idtmp + "",newStepid);
		}
	}
	
	private String factoryEmptyString(Object obj){
		// Null becomes an empty string and anything else its toString, so numeric columns are
		// compared as their text.
		if(obj != null)return obj.toString();
		else return "";
		
	}

	private static String toId(String value){
		// Trims, parses as a long and prints it back, so " 007" becomes "7"; blank or non-numeric
		// input throws NumberFormatException and null throws NullPointerException.
		return String.valueOf(Long.parseLong(value.trim()));
	}
}
