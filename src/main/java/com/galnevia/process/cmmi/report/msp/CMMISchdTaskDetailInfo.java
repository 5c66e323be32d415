/*
 * Builds one report row per task for a date range, each row holding both baselines' plan dates,
 * completion flags and day deviations. Tasks are first registered in hm by addTask or
 * addTaskActual, which refuse a known id. They are then completed by uptTask or uptTaskActual,
 * which look the task up in hm and append the row to tasklist. When instances are merged, addAll
 * clones each incoming row into hm with its flags recomputed for the range, and addAllEnd copies
 * hm into tasklist. Readers use size and get, which see only tasklist.
 */
package com.galnevia.process.cmmi.report.msp;

import com.galnevia.business.utils.DateUtil1;
import com.galnevia.process.cmmi.report.CMMIDateUtil;
import com.galnevia.process.cmmi.report.CMMIWeekObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * <p>Description: msp 项目任务明细</p>
 */
public class CMMISchdTaskDetailInfo extends CMMIWeekObject{
	
	/**
	 * Set only by addAll with a range, which copies them from the instance being merged.
	 */
	public Date basedate;
	public Date curbasedate;
	
	/**
	 * Rows exposed by size and get; filled by add, uptTask, uptTaskActual and addAllEnd, so an id
	 * that is only registered in hm is not listed yet.
	 */
	private ArrayList tasklist = new ArrayList();
	
	/**
	 * Keyed by Long task id; every registered or merged detail lives here.
	 */
	private HashMap hm = new HashMap();
	
	
	/**
	 * Merges using this object's own getFirstDay and getLastDay as the range for recomputing plan
	 * flags.
	 */
	private void addAll(CMMISchdTaskDetailInfo info) {
		this.addAll(info,this.getFirstDay(),this.getLastDay());
	}

	/**
	 * The cast throws ClassCastException for any other CMMIWeekObject subclass.
	 */
	protected void addAll(CMMIWeekObject  infoobj) {
		CMMISchdTaskDetailInfo info=(CMMISchdTaskDetailInfo)infoobj;
		this.addAll(info);
		
	}
	


	public int size() {

		return tasklist.size();
	}
	public CMMITaskSchdDetail get(int i){
		return (CMMITaskSchdDetail)tasklist.get(i);
	}
	
	public CMMITaskSchdDetail getNew(){
		return new CMMITaskSchdDetail();
	}

	public void add(CMMISchdTaskDetailInfo.CMMITaskSchdDetail detail) {
		tasklist.add(detail);
	}
	
	/**
	 * Each incoming row replaces any hm entry with the same id by a clone whose flags are
	 * recomputed for startdate..enddate, so the last merged row for an id wins; rows reach
	 * tasklist only when addAllEnd runs.
	 */
	public void addAll(CMMISchdTaskDetailInfo info,Date startdate,Date enddate) {
		for(int i=0;i<info.tasklist.size();i++){
			CMMISchdTaskDetailInfo.CMMITaskSchdDetail detail =(CMMISchdTaskDetailInfo.CMMITaskSchdDetail) info.tasklist.get(i);
			if(this.hm.containsKey(new Long(detail.taskid))){
				this.hm.remove(new Long(detail.taskid));
			}
			CMMISchdTaskDetailInfo.CMMITaskSchdDetail clonedetail=detail.clone(startdate, enddate);
			this.hm.put(new Long(detail.taskid), clonedetail);
		}
		this.basedate=info.basedate;
		this.curbasedate=info.curbasedate;

	}

	/**
	 * Appends all merged hm values to tasklist in HashMap iteration order, not in merge order.
	 */
	protected void addAllEnd() {
		this.tasklist.addAll(hm.values());
		
	}
	
	protected void addAllEnd(CMMIWeekObject obj){
		
	}
	/**
	 * type 0 fills the plan fields and any other value fills the cur plan fields, with that flag
	 * set to 0; returns false and changes nothing when the id is already present.
	 */
	public boolean addTask(long taskid,String taskname,Date baseDate,Date planstartdate,
			Date planenddate,int type) {
		if(hm.containsKey(new Long(taskid))) return false;
		CMMISchdTaskDetailInfo.CMMITaskSchdDetail detail=new CMMISchdTaskDetailInfo.CMMITaskSchdDetail();
		detail.taskid=taskid;
		detail.taskname=taskname;
		if(type==0){
			detail.planstartdate=planstartdate;
			detail.planenddate=planenddate;
			detail.plancomplete=0;
		}else{
			detail.curplanstartdate=planstartdate;
			detail.curplanenddate=planenddate;
			detail.curplancomplete=0;
			
		}
		hm.put(new Long(taskid), detail);
		return true;
	}


	/**
	 * Fills the field set opposite to addTask for the same type, so a task added from one baseline
	 * receives the other baseline's dates here; the id must already be in hm, or detail is null.
	 */
	public void uptTask(long taskid,int curplancomplete,Date baseDate,Date curplanstartdate,
					Date curplanenddate,int type) {
		CMMISchdTaskDetailInfo.CMMITaskSchdDetail detail=(CMMISchdTaskDetailInfo.CMMITaskSchdDetail)hm.get(new Long(taskid));
		if(type==0){
			detail.curplanstartdate=curplanstartdate;
			detail.curplanenddate=curplanenddate;
			detail.curplancomplete=curplancomplete;
		}else{
			detail.planstartdate=curplanstartdate;
			detail.planenddate=curplanenddate;
			detail.plancomplete=curplancomplete;
		}
	}
	
	/**
	 * Records actual progress and appends the row to tasklist; each call appends again, so call it
	 * once per task after addTask.
	 */
	public void  uptTask(long taskid,int complete,Date actualstartdate,Date actualenddate,Date forecastenddate) {
		CMMISchdTaskDetailInfo.CMMITaskSchdDetail detail=(CMMISchdTaskDetailInfo.CMMITaskSchdDetail)hm.get(new Long(taskid));
		detail.complete=complete;
		detail.actualstartdate=actualstartdate;
		// Only a finished task (complete 1) stores the actual end; any other value stores the
		// forecast end instead.
		if(complete==1){
			detail.actualenddate=actualenddate;
		}else detail.forecastenddate=forecastenddate;
		// The measuring date is whatever CMMIDateUtil.getDate picks from actual end, forecast end
		// and CMMIDateUtil.now, passed in that order.
		Date measuredate=CMMIDateUtil.getDate(detail.actualenddate,detail.forecastenddate,CMMIDateUtil.now);
		// A deviation is 0 when there is no plan end to compare against.
		if(detail.planenddate!=null){
			detail.schdwarp=DateUtil1.getDays(detail.planenddate, measuredate);
		}
		else detail.schdwarp=0;
		if(detail.curplanenddate!=null){
			detail.curschdwarp=DateUtil1.getDays(detail.curplanenddate, measuredate);
		}else detail.curschdwarp=0;
		tasklist.add(detail);
	}

	/**
	 * Registers a task known only from actuals and marks it finished; returns false for a known
	 * id, so an entry made by addTask is kept.
	 */
	public boolean addTaskActual(long taskid, Date actualstartdate, Date actualenddate) {
		if(hm.containsKey(new Long(taskid))) return false;
		CMMISchdTaskDetailInfo.CMMITaskSchdDetail detail=new CMMISchdTaskDetailInfo.CMMITaskSchdDetail();
		detail.taskid=taskid;
		detail.actualstartdate=actualstartdate;
		detail.actualenddate=actualenddate;
		detail.complete=1;
		hm.put(new Long(taskid), detail);
		return true;
	}

	/**
	 * Completes an entry made by addTaskActual and appends it to tasklist; deviations are measured
	 * against actualenddate, and a null plan end leaves that deviation at its previous value (0
	 * for a fresh entry).
	 */
	public void uptTaskActual(long taskid, String taskname, int plancomplete, int curplancomplete,
							Date baseDate, Date curBaseDate, Date planstartdate,
							Date planenddate, Date curplanstartdate,
							Date curplanenddate) {

		CMMISchdTaskDetailInfo.CMMITaskSchdDetail detail=(CMMISchdTaskDetailInfo.CMMITaskSchdDetail)hm.get(new Long(taskid));
		detail.plancomplete=plancomplete;
		detail.curplancomplete=curplancomplete;
		detail.taskname=taskname;
		detail.planstartdate=planstartdate;
		detail.planenddate=planenddate;
		detail.curplanstartdate=curplanstartdate;
		detail.curplanenddate=curplanenddate;
		if(detail.planenddate!=null)
			detail.schdwarp=DateUtil1.getDays(detail.planenddate, detail.actualenddate);
		if(detail.curplanenddate!=null)
			detail.curschdwarp=DateUtil1.getDays(detail.curplanenddate, detail.actualenddate);
		
		tasklist.add(detail);
	}
	
	public class CMMITaskSchdDetail {
		//任务id
		public long taskid;
		public String taskname="";
		//任务完成标志($TASK_COMPLETE(0,未完成,1,已完成,2业务延期完成))
		public int complete;
		/**
		 * -1 until a baseline sets it.
		 */
		public int plancomplete=-1;
		public int curplancomplete=-1;
		public Date planstartdate;
		public Date planenddate;
		//当前基线计划日期
		public Date curplanstartdate;
		public Date curplanenddate;
		public Date actualstartdate;
		public Date actualenddate;
		public Date forecastenddate;
		public int schdwarp;
		public int curschdwarp;
		/**
		 * Copies every field, sharing the Date references, then recomputes both plan flags for the
		 * given range.
		 */
		public CMMITaskSchdDetail clone(Date startdate,Date enddate){
			CMMITaskSchdDetail detail=new CMMITaskSchdDetail();
			detail.taskid=this.taskid;
			detail.taskname=this.taskname;
			//任务完成标志($TASK_COMPLETE(0,未完成,1,已完成,2业务延期完成))
			detail.complete=this.complete;
			detail.planstartdate=this.planstartdate;	
			detail.planenddate=this.planenddate;
			//当前基线计划日期
			detail.curplanstartdate=this.curplanstartdate;
			detail.curplanenddate=this.curplanenddate;
			detail.actualstartdate=this.actualstartdate;
			detail.actualenddate=this.actualenddate;
			detail.forecastenddate=this.forecastenddate;
			detail.schdwarp=this.schdwarp;
			detail.curschdwarp=this.curschdwarp;
			detail.plancomplete=this.plancomplete;
			// For example, with a range from the 1st to the 7th, a plan end that
			// CMMIDateUtil.between accepts gives 0, one that before places ahead of the 1st gives
			// 2, and any other gives 1; a null plan end keeps the copied flag.
			if(detail.planenddate!=null){
				if(CMMIDateUtil.between(detail.planenddate, startdate, enddate)){
					detail.plancomplete=0;
				}else if(CMMIDateUtil.before(detail.planenddate, startdate))
					detail.plancomplete=2;
				 else detail.plancomplete=1;
			}
			detail.curplancomplete=this.curplancomplete;
			if(detail.curplanenddate!=null){
				if(CMMIDateUtil.between(detail.curplanenddate, startdate, enddate)){
					detail.curplancomplete=0;
				}else if(CMMIDateUtil.before(detail.curplanenddate, startdate))
					detail.curplancomplete=2;
				 else detail.curplancomplete=1;
			}
			return detail;
		}

	}
}
