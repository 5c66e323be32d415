/*
 * Rebuilds the contract cost report table rpt_cbs_rec for contracts whose report is out of date.
 * calc lists the active contracts and drops those that getCloseStatContractList finds current. For
 * each remaining contract it queues a delete and then calcContract's two insert-selects into
 * sqllist. executeBatch runs the whole list in one call at the end, so a failing query before that
 * point executes none of the statements. recdate and modifyDate are taken once per run, so every
 * row written in that run shares them.
 */
package com.galnevia.business.indicator.imp;

import com.galnevia.business.indicator.vo.CalcObject;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class AnalyseContractInfo {

  private DBManager dbm;
  /**
   * Statements queued by one calc run; calc replaces the list at its start, so nothing from an
   * earlier run is re-sent.
   */
  private List sqllist=null;
  

  public AnalyseContractInfo(DBManager dbm) {
    this.dbm = dbm;
  }

  public void calc() throws Exception {
	sqllist=new ArrayList();
	// recdate is appended to the SQL unquoted, and getCloseStatContractList compares it with the
	// track and actual modifydate columns on later runs. modifyDate, today's epoch milliseconds,
	// is stored as hisver.
	String recdate = DateUtil.convertDate(DateUtil.convertDateToString2(DateUtil.getToday().getTime()));
    long modifyDate = DateUtil.getToday().getTime().getTime();
    List contractlist = getContractList();
    Vector closeStatContractList = getCloseStatContractList();
    for(int i=0; i<contractlist.size(); i++){
    	CalcObject projectobj = (CalcObject)contractlist.get(i);
    	// The skip list holds ids as strings, so the int id is converted before contains. A
    	// contract with no rec rows can't appear in it and is always recalculated.
    	if(!closeStatContractList.contains(String.valueOf(projectobj.objectid))){
    		// The delete is queued ahead of the inserts, so the new rows replace the contract's
    		// previous rows rather than adding to them.
    		sqllist.add("delete from rpt_cbs_rec where contractid="+projectobj.objectid);
    		calcContract(projectobj.objectid, modifyDate, recdate);
    	}
    }
    
    dbm.executeBatch(sqllist);
  }
  

    /**
     * 按月、季度汇总合同的计划金额(paytype=1)与实际金额(paytype=2)，生成写入rpt_cbs_rec的语句
     */
  private void calcContract(int contractid, long modifyDate, String recdate){
	  StringBuffer sBuff = new StringBuffer();
	  sBuff.append("insert into rpt_cbs_rec(contractid, paytype, years, months, quarters, money, recdate, hisver) select ");
	  sBuff.append(contractid);
	  sBuff.append(",1");
	  sBuff.append(",b.planyear");
	  sBuff.append(",b.planmonth");
	  // ms is the month text: '05' lies between the bounds 4 and 6 and gives quarter '2'.
	  sBuff.append(",case when ms>=1 and ms<=3 then '1' when ms>=4 and ms<=6 then '2' when ms>=7 and ms<=9 then '3' when ms>=10 and ms<=12 then '4' end");
	  sBuff.append(", sumplanfee");
	  sBuff.append(",").append(recdate);
	  sBuff.append(",").append(modifyDate);
	  sBuff.append(" from (select planyear, planmonth, ms, sum(planfee) sumplanfee");
	  // Plan amounts come from this contract's track rows with delflag 0, grouped by plandate year
	  // and month. A contract without such rows inserts nothing for paytype 1.
	  sBuff.append(" from (select contractid, to_char(a.plandate, 'yyyy') planyear, to_char(a.plandate, 'MM') planmonth, to_char(a.plandate, 'MM') ms, planfee from fin_cbs_track a where a.contractid=").append(contractid);
	  sBuff.append(" and a.delflag=0)");
	  sBuff.append(" group by planyear, planmonth, ms) b");
	  sqllist.add(sBuff.toString());
	  
	  sBuff = new StringBuffer();
	  sBuff.append("insert into rpt_cbs_rec(contractid, paytype, years, months, quarters, money, recdate, hisver) select ");
	  sBuff.append(contractid);
	  // paytype 2 sums actualfee from actual records joined by eventid to the same track rows,
	  // grouped by actualdate year and month. The alias sumplanfee is reused for that sum.
	  sBuff.append(",2");
	  sBuff.append(",b.planyear");
	  sBuff.append(",b.planmonth");
	  sBuff.append(",case when ms>=1 and ms<=3 then '1' when ms>=4 and ms<=6 then '2' when ms>=7 and ms<=9 then '3' when ms>=10 and ms<=12 then '4' end");
	  sBuff.append(", sumplanfee");
	  sBuff.append(",").append(recdate);
	  sBuff.append(",").append(modifyDate);
	  sBuff.append(" from (select planyear, planmonth, ms, sum(actualfee) sumplanfee");
	  sBuff.append(" from (select a.contractid, to_char(aa.actualdate, 'yyyy') planyear, to_char(aa.actualdate, 'MM') planmonth, to_char(aa.actualdate, 'MM') ms, aa.actualfee from fin_cbs_track a, fin_cbs_track_actual aa where a.contractid=").append(contractid);
	  sBuff.append(" and a.delflag=0 and aa.eventid = a.eventid)");
	  sBuff.append(" group by planyear, planmonth, ms) b");
	  sqllist.add(sBuff.toString());
  }
  
  /**
   * Returns contracts whose report is current and must be skipped. A rec row exists that is not
   * older than every track row's modifydate, and no linked actual record was modified after that rec
   * row.
   */
  private Vector getCloseStatContractList() throws Exception{
	  Vector vector=new Vector();
	  StringBuffer sBuff = new StringBuffer();
	  sBuff.append("select distinct a.contractid from rpt_cbs_rec a, fin_cbs_track b where b.contractid=a.contractid and a.recdate>=b.modifydate");
	  sBuff.append(" and not exists(select t.eventid from fin_cbs_track t where t.contractid=a.contractid and t.modifydate>a.recdate)");
	  sBuff.append(" and not exists(select c.eventid from FIN_CBS_TRACK_ACTUAL c, fin_cbs_track bb where bb.contractid=b.contractid and c.eventid=bb.eventid and a.recdate<c.modifydate)");
		Hashtable hashtable;
		Vector v = dbm.executeQueryVector3(sBuff.toString());
		for (int i = 0; i < v.size(); i++) {
			hashtable = (Hashtable) v.get(i);
			// Ids are kept as strings to match the String.valueOf lookup in calc.
			vector.add(hashtable.get("CONTRACTID").toString());
		}
		return vector;
  }
  
  
  private List getContractList() throws Exception{
	  int phaseDay = -1;
	    int phaseDay1 = -1;
	    int monthDay = -1;
	    int monthDay1 = -1;
	    List list = new ArrayList();
	    StringBuffer sBuff = new StringBuffer();
	    // Every row gets the constant TYPE 9. Contracts with no sort id or finstatus are excluded,
	    // and rows come back ordered by contract id.
	    sBuff.append("select distinct 9 TYPE, a.contractid, a.contractsortid categoryid, a.finstatus stat from fin_cbs_baseinfo a where a.delflag = 0");
	    sBuff.append(" and a.contractsortid is not null and a.finstatus is not null");
	    sBuff.append(" order by a.contractid");

	    Hashtable hashtable;
		Vector v = dbm.executeQueryVector3(sBuff.toString());
		for (int i = 0; i < v.size(); i++) {
			hashtable = (Hashtable) v.get(i);
	        // Each column must parse as an int. A non-numeric value throws and ends calc before
	        // the batch runs.
	        int objtype = Integer.parseInt(hashtable.get("TYPE").toString());
	        int objid = Integer.parseInt(hashtable.get("CONTRACTID").toString());
	        int category = Integer.parseInt(hashtable.get("CATEGORYID")
	        		.toString());
	        int statid = Integer.parseInt(hashtable.get("STAT").toString());
		  
	        CalcObject work = new CalcObject();
	        work.objecttype = objtype;
	        work.objectid = objid;
	        work.category = category;
	        work.statid = statid;
	        list.add(work);
		}
	    return list;
  }
}
