/*
 * Reads cfg_indicator rows into IndicatorVO objects, queues update statements in an instance list
 * and runs them as one batch. It also reads and writes per-object-type update flags in
 * cfg_dictionaryPara and the calculation mode columns in cfg_system. Updates follow a fixed order:
 * updateIndicatorValue or updateIndicatorList only queue SQL, and nothing reaches the database
 * until executeBatch is called on the same instance. Every query failure is logged with its SQL
 * where available and rethrown as a plain Exception carrying only the message.
 */
package com.galnevia.process.system.indicator.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.indicator.vo.IndicatorVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class IndicatorConfigDAO {
	private static ILogger log = LoggerManager.getInstance().create(IndicatorConfigDAO.class.getName());
	/**
	 * Holds the update statements queued by this instance. Nothing in this class clears it, so
	 * executeBatch sends everything queued since construction. getSqlBatch returns the list
	 * itself, so callers can inspect or change it before execution.
	 */
	private List sqlBatch = new ArrayList();
	
	public List getSqlBatch(){
		return sqlBatch;
	}
	/**
	 * Returns every cfg_indicator row, including rows with a nonzero delFlag, keyed by the ID as a
	 * string. Unlike the single-row variant, it does not read the sort column.
	 */
	public HashMap getIndicatorInfo(DBManager dbm) throws Exception{
		HashMap map = new HashMap();
		String sql = "";
		try{
		    sql = "select id,name,type,indicatorType,minrestrict,maxrestrict,minValue,maxValue,defaultMinValue,defaultMaxValue,delayValue,defaultDelayValue,maxdelayvalue,description,delFlag from cfg_indicator ";
			Vector v = dbm.executeQueryVector3(sql);
			Iterator it = v.iterator();
			while(it.hasNext()){
				IndicatorVO iVO = new IndicatorVO();
				Hashtable h = (Hashtable)it.next();
				iVO.setID(Integer.parseInt(h.get("ID").toString()));
				iVO.setName(h.get("NAME").toString());
				iVO.setType(Integer.parseInt(h.get("TYPE").toString()));
				// Numeric columns are parsed as float and then cast, so the fraction is truncated
				// toward zero. For example, "12.7" becomes 12 and "-3.9" becomes -3.
				iVO.setMinRestrict((int)Float.parseFloat(h.get("MINRESTRICT").toString()));
				iVO.setMaxRestrict((int)Float.parseFloat(h.get("MAXRESTRICT").toString()));
				iVO.setMinValue((int)Float.parseFloat(h.get("MINVALUE").toString()));
				iVO.setMaxValue((int)Float.parseFloat(h.get("MAXVALUE").toString()));
				iVO.setDefaultMinValue((int)Float.parseFloat(h.get("DEFAULTMINVALUE").toString()));
				iVO.setDefaultMaxValue((int)Float.parseFloat(h.get("DEFAULTMAXVALUE").toString()));
				iVO.setDelayValue((int)Float.parseFloat(h.get("DELAYVALUE").toString()));
				iVO.setDefaultDelayValue((int)Float.parseFloat(h.get("DEFAULTDELAYVALUE").toString()));
				iVO.setMaxDelayValue((int)Float.parseFloat(h.get("MAXDELAYVALUE").toString()));
				iVO.setDescription(h.get("DESCRIPTION").toString());
				iVO.setDelFlag((int)Float.parseFloat(h.get("DELFLAG").toString()));
				map.put(h.get("ID").toString(),iVO);
			}
			
		}catch(SQLException e){
			log.error("getIndicatorInfo() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}catch(Exception e) {
			log.error("getIndicatorInfo() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		return map;
	}
	/**
	 * ID 指示器主键
	 */
	public IndicatorVO getIndicatorInfo(DBManager dbm,int ID) throws Exception{
		// If no live row (delFlag=0) has this ID, the empty, freshly built VO is returned rather
		// than null. If several rows match, each overwrites the same VO, so the last row wins.
		IndicatorVO iVO = new IndicatorVO();
		String sql = "";
		try{
		    sql = "select id,name,type,indicatorType,minrestrict,maxrestrict,minValue,maxValue,defaultMinValue,defaultMaxValue,delayValue,defaultDelayValue,maxdelayvalue,description,delFlag,sort from cfg_indicator where id = "+ID+" and delFlag=0";
			Vector v = dbm.executeQueryVector3(sql);
			Iterator it = v.iterator();
			while(it.hasNext()){
				Hashtable h = (Hashtable)it.next();
				iVO.setID(Integer.parseInt(h.get("ID").toString()));
				iVO.setName(h.get("NAME").toString());
				iVO.setType(Integer.parseInt(h.get("TYPE").toString()));
				iVO.setMinRestrict((int)Float.parseFloat(h.get("MINRESTRICT").toString()));
				iVO.setMaxRestrict((int)Float.parseFloat(h.get("MAXRESTRICT").toString()));
				iVO.setMinValue((int)Float.parseFloat(h.get("MINVALUE").toString()));
				iVO.setMaxValue((int)Float.parseFloat(h.get("MAXVALUE").toString()));
				iVO.setDefaultMinValue((int)Float.parseFloat(h.get("DEFAULTMINVALUE").toString()));
				iVO.setDefaultMaxValue((int)Float.parseFloat(h.get("DEFAULTMAXVALUE").toString()));
				iVO.setDelayValue((int)Float.parseFloat(h.get("DELAYVALUE").toString()));
				iVO.setDefaultDelayValue((int)Float.parseFloat(h.get("DEFAULTDELAYVALUE").toString()));
				iVO.setMaxDelayValue((int)Float.parseFloat(h.get("MAXDELAYVALUE").toString()));
				iVO.setDescription(h.get("DESCRIPTION").toString());
				iVO.setDelFlag((int)Float.parseFloat(h.get("DELFLAG").toString()));
				iVO.setSort(Integer.parseInt(h.get("SORT").toString()));
			}
			
		}catch(SQLException e){
			log.error("getIndicatorInfo() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}catch(Exception e) {
			log.error("getIndicatorInfo() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		return iVO;
	}
	/**
	 * Only queues a statement and never uses dbm. flag 0 writes the three default columns. Any
	 * other flag writes delflag and the current min, max and delay values. The sql buffer is never
	 * filled, so the error log shows an empty SQL.
	 */
	public void updateIndicatorValue(DBManager dbm, IndicatorVO iVO,int flag) throws Exception{
		StringBuffer sql = new StringBuffer();
		try{
			if(flag == 0) {
				sqlBatch.add("update cfg_indicator set defaultMinValue="+iVO.getDefaultMinValue()+",deFaultMaxValue="+iVO.getDefaultMaxValue()+",defaultDelayValue="+iVO.getDefaultDelayValue()+" where id="+iVO.getID());
			}else{
			    sqlBatch.add("update cfg_indicator set delflag="+iVO.getDelFlag()+",minValue="+iVO.getMinValue()+",maxValue="+iVO.getMaxValue()+",delayValue="+iVO.getDelayValue()+" where id="+iVO.getID());
			}
		}catch(Exception e){
			log.error("updateIndicatorInfo() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());		
		}
	}
	public void executeBatch(DBManager dbm) throws Exception{
		try{
		    // Sends the whole queued list in one call. Whether it runs atomically depends on
		    // DBManager.executeBatch.
		    dbm.executeBatch(sqlBatch);
		}catch(SQLException e){
			log.error("executeBatch() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());	
		}catch(Exception e){
			log.error("executeBatch() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());	
		}
	}
	/**
	 * Queues each item with flag 1, so current values are written, never defaults. A failing item
	 * stops the loop, but the statements queued before it stay in sqlBatch.
	 */
	public void updateIndicatorList(DBManager dbm,List list ) throws Exception{
        
		try{
			for(int i=0;i<list.size();i++){
			   updateIndicatorValue(dbm,(IndicatorVO)list.get(i),1);
			}
		}catch(Exception e){
			log.error("updateIndicatorList() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());		
		}
	}
	/**
	 * 设置所有对象类型的指示器更新标识位
	 */
	public void setAllIndicatorUpdateFlag(DBManager dbm, int flag) throws Exception{
		setIndicatorUpdateFlag(dbm, flag, "PF");
		setIndicatorUpdateFlag(dbm, flag, "PJ");
		setIndicatorUpdateFlag(dbm, flag, "SUBPJ");
		setIndicatorUpdateFlag(dbm, flag, "OPT");
		setIndicatorUpdateFlag(dbm, flag, "PHASE");
		setIndicatorUpdateFlag(dbm, flag, "TASK");
	}
	public void setIndicatorUpdateFlag(DBManager dbm, int flag, String paraName) throws Exception{
		String sSql = "";
		try{
			// The parameter name is built by upper-casing paraName; "pj" and "PJ" both target
			// INDICATOR_PJ_UPDATE_FLAG. Only SQLException is caught here; any other exception
			// propagates unchanged.
			sSql = "update cfg_dictionaryPara set paraValue="+flag+" where paraTypeName='INDICATOR_"+paraName.toUpperCase()+"_UPDATE_FLAG'";
			dbm.update(sSql); 
		} catch(SQLException e){
			log.error("setIndicatorUpdateFlag() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());		
		}
	}
	/**
	 * 判断该计划或任务是否以更新过指示器 0:已更新过 1：需要更新
	 */
	public boolean getIndicatorUpdateFlag(DBManager dbm, String paraName) throws Exception{
		String sql = "select paraValue from cfg_dictionaryPara where paraTypeName='INDICATOR_"+paraName.toUpperCase()+"_UPDATE_FLAG'";
		int para = 0;
		try{
		    para = dbm.executeQueryInt(sql);
		}catch(SQLException e) {
			log.error("getIndicatorUpdateFlag() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());		
		}catch(Exception e) {
			log.error("getIndicatorUpdateFlag() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());		
		}
		// A stored value of 0 yields true and any other value yields false. A flag of 1 therefore
		// reads back as false.
		if(para == 0){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 更新指示器计算模式，phase、task 不适用（返回 -1）
	 **/
	public int updateIndicatorMode(DBManager dbm, String PhaseOrTask, String mode) throws Exception{
		// Returns -1 for a null or empty argument and for "phase" or "task". Returns 0 without
		// writing when the stored mode already equals mode. Otherwise it returns what dbm.update
		// reports. The column name is formed from the argument, for example "pj" gives
		// pjindicatormode.
		if(PhaseOrTask == null || mode == null || PhaseOrTask.equals("") || PhaseOrTask.equals("phase") || PhaseOrTask.equals("task") || mode.equals("")) return -1;
		
		if(getIndicatorMode(dbm,PhaseOrTask).equals(mode)) return 0;
		
		// The statement has no where clause, so every cfg_system row gets the new mode.
		return dbm.update("update cfg_system set "+PhaseOrTask+"indicatormode ="+mode);
	}
	/**
	 * 获取指示器计算模式，phase、task 不适用（返回 null）
	 **/
	public String getIndicatorMode(DBManager dbm, String PhaseOrTask) throws SQLException,Exception{
		// Returns null for the same arguments that make updateIndicatorMode return -1, so that
		// method never reaches its equals call with those inputs.
		if(PhaseOrTask == null || PhaseOrTask.equals("") || PhaseOrTask.equals("phase") || PhaseOrTask.equals("task")) return null;		
		return dbm.executeQueryString("select "+PhaseOrTask+"indicatormode from cfg_system");
	}
}
