/*
 * Computes payment figures for one contract and stages them as a row of index_rpt_contract. On the
 * first calc call, init runs seven grouped SQL sums over fin_cbs_track and stores each result per
 * contract under the contract id plus a suffix. Actual-fee sums join FIN_CBS_TRACK_ACTUAL on
 * eventid, and the delay sums compare against plan dates in fin_cbs_track_his. calc reads the
 * entries for obj.objectid through getNumber, derives five amounts, and gives context a delete
 * clause, target table, column list and comma-joined values. Only contracts with a non-deleted
 * fin_cbs_baseinfo row are counted.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;
import com.galnevia.business.indicator.vo.SchdVO;
import com.galnevia.business.utils.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * 合同支付
 */
public class ContractPayCalc extends AbstractCalc {
	/**
	 * Holds cached sums under keys such as "42_pay". It stays null until the first calc call, so
	 * init runs once per instance.
	 */
	private HashMap hm =null;

	/**
	 * Statistics cutoff, fixed when the instance is created. Plan dates strictly before it count
	 * as due.
	 */
	private Date now = SchdVO.getToday();
	
	private void init(){
		// This date literal is spliced directly into the plandate comparisons below.
		String datecond = DateUtil.convertDate(DateUtil.convertDateToString2(now)) ;
		hm = new HashMap();
		try {
			String cond = "";
			// With realtime set, every query is limited to the contract in obj at this first call.
			// Otherwise all contracts are loaded.
			if(realtime)
			cond = " and c.contractid=" + obj.objectid;
			//合同已实际付款到累计截止统计日期的费用
			Vector vt=dbm.executeQueryVector3("select c.contractid, sum(a.ACTUALFEE) BUDGET from fin_cbs_track c, FIN_CBS_TRACK_ACTUAL a where c.delflag = 0 and a.eventid = c.eventid" +
						cond +
						" and exists(select d.contractid " +
						" from fin_cbs_baseinfo d where  d.delflag = 0 and d.contractid=c.contractid)" +
						" group by c.contractid"
					);
			for(Iterator it=vt.iterator();it.hasNext();){
				Hashtable ht = (Hashtable)it.next();
				hm.put(ht.get("CONTRACTID").toString() + "_pay", ht.get("BUDGET").toString());
			}
			//合同已实际付款到累计截止统计日期的逾期费用
			vt=dbm.executeQueryVector3("select c.contractid, sum(a.ACTUALFEE) BUDGET from fin_cbs_track c, FIN_CBS_TRACK_ACTUAL a where c.delflag = 0 and a.eventid = c.eventid" +
					cond +
					" and exists(select d.contractid " +
					" from fin_cbs_baseinfo d where  d.delflag = 0 and d.contractid=c.contractid)" +
					" and exists(select base.contractid from fin_cbs_track_his base where base.contractid=c.contractid and base.eventid=a.eventid)" +
					" and a.ACTUALDATE>(select q.plandate from fin_cbs_track_his q where q.contractid=c.contractid and q.eventid=a.eventid and q.contractver=(select max(p.contractver) from fin_cbs_track_his p where p.contractid = q.contractid))" +
					" group by c.contractid"
					);
			for(Iterator it=vt.iterator();it.hasNext();){
				Hashtable ht = (Hashtable)it.next();
				// Overdue actual payments are those whose actual date is later than the history
				// plan date at the contract's highest contractver.
				hm.put(ht.get("CONTRACTID").toString() + "_delay", ht.get("BUDGET").toString());
			}
			//合同总费用（所有支付事件的条件）
			vt=dbm.executeQueryVector3("select c.contractid, sum(c.PLANFEE) BUDGET from fin_cbs_track c where c.delflag = 0" +
					cond +
					" and exists(select d.contractid " +
					" from fin_cbs_baseinfo d where  d.delflag = 0 and d.contractid=c.contractid)" +
					" group by c.contractid"
					);
			for(Iterator it=vt.iterator();it.hasNext();){
				Hashtable ht = (Hashtable)it.next();
				hm.put(ht.get("CONTRACTID").toString() + "_plan", ht.get("BUDGET").toString());
			}
			//合同计划付款到累计截止统计日期的费用
			vt=dbm.executeQueryVector3("select c.contractid, sum(c.PLANFEE) BUDGET from fin_cbs_track c where c.delflag = 0 and c.plandate<" + datecond +
					cond +
					" and exists(select d.contractid " +
					" from fin_cbs_baseinfo d where  d.delflag = 0 and d.contractid=c.contractid)" +
					" group by c.contractid"
					);
			for(Iterator it=vt.iterator();it.hasNext();){
				Hashtable ht = (Hashtable)it.next();
				hm.put(ht.get("CONTRACTID").toString() + "_pland", ht.get("BUDGET").toString());
			}
			//合同实际付款到累计截止统计日期的费用
			vt=dbm.executeQueryVector3("select c.contractid, sum(a.ACTUALFEE) BUDGET from fin_cbs_track c, FIN_CBS_TRACK_ACTUAL a where c.delflag = 0 and a.eventid = c.eventid" +
					cond + 
					" and c.plandate<" + datecond +
					" and exists(select d.contractid " +
					" from fin_cbs_baseinfo d where  d.delflag = 0 and d.contractid=c.contractid)" +
					" group by c.contractid"
					);
			for(Iterator it=vt.iterator();it.hasNext();){
				Hashtable ht = (Hashtable)it.next();
				hm.put(ht.get("CONTRACTID").toString() + "_payd", ht.get("BUDGET").toString());
			}
			//计划付款到统计日期的逾期费用
			vt=dbm.executeQueryVector3("select c.contractid, sum(a.ACTUALFEE) BUDGET from fin_cbs_track c, FIN_CBS_TRACK_ACTUAL a where c.delflag = 0 and a.eventid = c.eventid" +
					cond +
					" and exists(select d.contractid " +
					" from fin_cbs_baseinfo d where  d.delflag = 0 and d.contractid=c.contractid)" +
					" and exists(select base.contractid from fin_cbs_track_his base where base.contractid=c.contractid and base.eventid=a.eventid)" +
					" and c.PLANDATE>(select q.plandate from fin_cbs_track_his q where q.contractid=c.contractid and q.eventid=a.eventid and q.contractver=(select max(p.contractver) from fin_cbs_track_his p where p.contractid = q.contractid))" +
					" group by c.contractid"
					);
			for(Iterator it=vt.iterator();it.hasNext();){
				Hashtable ht = (Hashtable)it.next();
				// Unlike "_delay", this compares the event's current plan date, not its actual
				// date, with the latest history plan date, while still summing actual fees.
				hm.put(ht.get("CONTRACTID").toString() + "_delaya", ht.get("BUDGET").toString());
			}
			//已支付事件的总的付款逾期费用（实际付款与最终计划付款的差额，基础版本上统计）
			vt=dbm.executeQueryVector3("select c.contractid, sum(c.PLANFEE) BUDGET from fin_cbs_track c where c.delflag = 0" +
					cond +
					" and c.plandate>(select q.plandate from fin_cbs_track_his q where q.contractid=c.contractid and q.eventid=c.eventid and q.contractver=(select max(p.contractver) from fin_cbs_track_his p where p.contractid = q.contractid))" +
					" and exists(select d.contractid " +
					" from fin_cbs_baseinfo d where  d.delflag = 0 and d.contractid=c.contractid)" +
					" group by c.contractid"
					);
			for(Iterator it=vt.iterator();it.hasNext();){
				Hashtable ht = (Hashtable)it.next();
				// Sums the plan fees of events whose current plan date moved past the latest
				// history plan date. calc subtracts "_delaya" from this.
				hm.put(ht.get("CONTRACTID").toString() + "_delayp", ht.get("BUDGET").toString());
			}
		} catch (Exception e) {
			// A failing query leaves hm with the entries loaded so far. Keys never filled read as
			// 0 in calc.
			e.printStackTrace();
		}			
	}
	
	/**
	 * Returns 0 for a missing key, an empty string or the text "null". Any other non-numeric text
	 * makes Double.parseDouble throw NumberFormatException.
	 */
	private double getNumber(String key){
		double result = 0;
		Object obj_result = null;
		obj_result = hm.get(key);
		if (obj_result != null && !obj_result.toString().equals("") && !obj_result.toString().equalsIgnoreCase("null")) {
			result = Double.parseDouble(obj_result.toString());
		}
		return result;
	}

	@Override
	public void calc() {
		// Example: plan 1000 and pay 400 give notpayed 600; pland 700 and payd 300 give npd 400;
		// delayp 500 and delaya 200 give fnpd 300. A contract with no rows yields all zeros.
		if(hm==null)
			init();
		//已实际支付费用
		double payed = getNumber(String.valueOf(obj.objectid)+"_pay");
		//已实际支付费用的逾期费用
		double delaypay = getNumber(String.valueOf(obj.objectid)+"_delay");
		//合同应付费用：应付费用=合同总费用-已实际支付费用（包含截止统计日期及统计日期的后支付）
		double notpayed = getNumber(String.valueOf(obj.objectid)+"_plan") - payed;
		//应付费用的逾期费用（按统计日期后的事件统计）
		double npd = getNumber(String.valueOf(obj.objectid)+"_pland") - getNumber(String.valueOf(obj.objectid)+"_payd");
		//应付费用的特殊逾期费用（已支付，已支付事件逾期（按期变更了计划日期），而结效日期早于合同结效日期差额）,暂计为逾期费用的特殊逾期费用
		//已支付事件的总的付款逾期费用（实际付款与最终计划付款的差额）
		double fnpd = (getNumber(String.valueOf(obj.objectid)+"_delayp") - getNumber(String.valueOf(obj.objectid)+"_delaya"));
		
		// The delete targets the row previously staged for the same object, sort type and
		// indicator type.
		context.setClrClause("delete from  index_rpt_contract where objecttype = " + obj.objecttype + " and objectid = " + obj.objectid +
			" and sorttype = " + sorttype + " and indextype=" + indicatortype);
		context.setSrcName("index_rpt_contract");
		// Field order must match the order in which values are appended below.
		context.setFldList("objecttype,objectid,sorttype,indextype,payed,delaypay,notpayed,npd,fnpd");
		StringBuffer sb = new StringBuffer();
		sb.append(obj.objecttype).append(",").append(obj.objectid).append(",").append(sorttype).append(",").append(indicatortype);
		// Doubles print in Double.toString form, so 400 appears as 400.0 and 12345678 as
		// 1.2345678E7.
		sb.append(",").append(payed).append(",").append(delaypay).append(",").append(notpayed).append(",").append(npd).append(",").append(fnpd);
		context.setValList(sb.toString());
	}

	@Override
	public void calcStandard(int id) {
	}
}
