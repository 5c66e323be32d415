/*
 * Works out when one piece of equipment is free within a requested date range. getFreePeriod0 puts
 * a fresh EquipUseInfo in the eq field, loads the equipment's occupied periods into it, and then
 * subtracts them from the range. getFreePeriod then moves each free period's finish to the end of
 * its day and returns eq, while getFreeDays sums the day counts of the free periods. Because eq is
 * replaced on every query, an object returned earlier is not changed by later calls.
 */
package com.galnevia.process.equipment;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class EquipAnalyse {
	
    private ILogger log = LoggerManager.getInstance().create(getClass().getName());
	private DBManager dbm;
	
	/**
	 * Set only by getFreePeriod0. getEquipUse writes into it, so it must be created before the
	 * load runs.
	 */
	private EquipUseInfo eq;

	public EquipAnalyse(DBManager dbm){
		this.dbm = dbm;
	}
	
	private void getFreePeriod0(int equipmentnum, Date startDate, Date finishDate) throws Exception{
		eq = new EquipUseInfo();
		// Occupied periods must be loaded before computeFreePeriod, which cuts them out of the
		// range in the order the query returns them.
		this.getEquipUse(equipmentnum);
		eq.computeFreePeriod(startDate, finishDate);
	}
	
	public EquipUseInfo getFreePeriod(int equipmentnum, Date startDate, Date finishDate) throws Exception{
		this.getFreePeriod0(equipmentnum, startDate, finishDate);
		eq.format();
		return eq;
	}
	
	public int getFreeDays(int equipmentnum, Date startDate, Date finishDate) throws Exception{
		int all = 0;
		this.getFreePeriod0(equipmentnum, startDate, finishDate);
		// Reads the free periods without calling format(), so their finish times stay as computed.
		for (int i=0, count = eq.getFreePeriodCount(); i<count; i++)
			all += eq.getFreePeriod(i).getDays();
		return all;
	}
	
	/**
	 * Reads the non-deleted rows for this equipment with stat 4 or 5, ordered by start date, and
	 * appends each row to eq as a use period.
	 */
	private void getEquipUse(int equipmentnum) throws Exception{
		StringBuffer bsql = new StringBuffer();
	
		bsql.append("select startdate, finishdate, stat ");
		bsql.append("from eq_pjinfo where delflag = 0");
		bsql.append(" and equipmentid=").append(equipmentnum);
		bsql.append(" and (stat = 4 or stat = 5)");
		bsql.append(" order by startdate, finishdate, stat");

		log.debug(bsql.toString());
		
		try{
			// Each row is cast to a Hashtable keyed by upper-case column names. A missing column
			// or a non-numeric STAT throws here and is handled by the generic catch.
			Iterator it = dbm.executeQueryVector3(bsql.toString()).iterator();
			while(it.hasNext()){
				EquipPeriod ep = new EquipPeriod();
				Hashtable ht = (Hashtable)it.next();
				ep.stat       = Integer.parseInt(ht.get("STAT").toString());
				ep.startdate  = DateUtil.convertStringToDate(ht.get("STARTDATE").toString());
				ep.finishdate = DateUtil.convertStringToDate(ht.get("FINISHDATE").toString());
				eq.addUsePeriod(ep);
			}
		}catch(SQLException se){
			log.error("getEquipUse() [message]:"+se.getMessage()+" [String]:"+se.toString() +" [sql]:"+bsql.toString());
			throw new Exception(se.getMessage());
		}catch(Exception e){
			log.error("getEquipUse() [message]:"+e.getMessage()+" [String]:"+e.toString() +" [sql]:"+bsql.toString());
			throw new Exception(e.getMessage());
		}
	}
	
}
