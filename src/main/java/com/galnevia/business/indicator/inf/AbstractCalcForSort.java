/*
 * Base for indicator calculators that run an ICalculation for a CalcObject, turn each resulting
 * context into SQL statements queued in a shared list, and send that list to the database in one
 * batch. calc(Arithmetic, CalcObject, boolean) drives the flow: the main calculation, then one
 * standard calculation per entry from getResource, then recording the object as computed, then
 * commit. repeatRec loads the already-completed records from obj_indicator_crt on first use so
 * callers can skip recalculation. Calcmode 1 disables both that lookup and the writing of those
 * records. setDBManager must be called before calc or commit run.
 */
package com.galnevia.business.indicator.inf;

import com.galnevia.business.indicator.vo.Arithmetic;
import com.galnevia.business.indicator.vo.CalcObject;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.SQLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class AbstractCalcForSort implements ICalcForSort {
	private static ILogger log = LoggerManager.getInstance().create("CalcuateIndicator");
	/**
	 * Statements queued by saveIndicator, by the calculation's other clauses and by
	 * saveRecHistory; commit executes them and starts a new list.
	 */
	protected List sqllist = new ArrayList();
	protected DBManager dbm;
	protected ICalcObjectContext objcontext = null;
	protected int calcmode = 0;
	protected long hisver = -1;
	protected int sorttype;
	protected HashMap indexList = new HashMap();
	protected int intype;

	public void setDBManager(DBManager dbm) {
		this.dbm = dbm;
	}

	public void setVer(long hisver) {
		this.hisver = hisver;
	}

	public void setCalcMode(int calcmode) {
		this.calcmode = calcmode;
	}

	public void setSortType(int sorttype) {
		this.sorttype = sorttype;
	}

	public void setInType(int intype){
		this.intype = intype;
	}
	
	public void setObjectContext(ICalcObjectContext objcontext) {
		this.objcontext = objcontext;
	}

	/**
	 * True only for a non-null, non-empty string; used to skip absent clauses.
	 */
	protected boolean valid(String str) {
		boolean is = false;
		if ((str != null) && (str.length() > 0))
			is = true;
		return is;
	}

	/**
	 * The clear clause is queued even when the value list is empty, but the insert is built only
	 * when there are values, and it always follows the clear clause in the batch.
	 */
	private void saveIndicator(ICalcContext ctx) {
		// 将最新指标加入写数据库池
		if (valid(ctx.getClrClause()))
			sqllist.add(ctx.getClrClause());
		if (!valid(ctx.getValList()))
			return;
		StringBuffer runsql = new StringBuffer();
		runsql.append("insert into ").append(ctx.getSrcName()).append("(").append(ctx.getFldList()).append(
				") values(").append(ctx.getValList()).append(")");
		sqllist.add(runsql.toString());
	}

	private void saveHistory(ICalcContext ctx) {
		if (!valid(ctx.getValList()))
			return;
		if (this.calcmode == 1)
			return;
		ctx.getSrcName();
	}

	/**
	 * 通过对象类型找到对象类型中的指标集合
	 * 
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	abstract protected List getResource(CalcObject obj,int intype) throws Exception;

	/**
	 * 获得指标类型
	 * 
	 * @throws Exception
	 */
	abstract protected void getIndexTypeList() throws Exception;

	/**
	 * 获得已完工对象的计算记录
	 */
	private void getRecHistory() {
		// 如果 为完全加载 清空
		this.rechisList = new HashMap();

		// In calcmode 1 the map stays empty, so repeatRec reports every object as not yet
		// computed.
		if (this.calcmode == 1)
			return;
		
		StringBuffer sql = new StringBuffer();
		sql.append("select distinct a.objecttype, a.objectid, a.sorttype, a.statid from obj_indicator_crt a")
				.append(
						" where (a.statid in (select statid from workprocess_stat ws where ws.objectid = a.objecttype and ws.delflag = 0 and ws.flag = 2)").
						append(
						" or (a.objecttype in (31,32) and a.statid=2))");

		try {
			Vector v = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < v.size(); i++) {
				Hashtable h = (Hashtable) v.get(i);
				// The key has the form objecttype_objectid_sorttype_statid, for example
				// 31_100_2_5, and must match the key that repeatRec builds.
				String key = h.get("OBJECTTYPE").toString()
						+ "_"
						+ h.get("OBJECTID").toString()
						+ "_"
						+ h.get("SORTTYPE").toString()
						+ "_"
						+ h.get("STATID").toString();
				this.rechisList.put(key, key);
			}
		} catch (Exception e) {
			// Resetting to null makes the next repeatRec call try the load again.
			this.rechisList = null;
			throw new RuntimeException(e);
		}
	}

	/**
	 * The map is loaded only while it is null and is then reused by later calls.
	 */
	protected boolean repeatRec(CalcObject obj) {
		// 判断是否已经计算 为了防止 两次重复计算
		if (this.rechisList == null)
			this.getRecHistory();
		String key = "" + obj.objecttype + "_" + obj.objectid + "_"
				+ this.sorttype + "_" + obj.statid;
		return this.rechisList.containsKey(key);
	}

	private HashMap hisList = new HashMap();

	/**
	 * The key leaves out statid, so a second record for the same object and sorttype replaces the
	 * first and keeps the later statid.
	 */
	protected void recHistory(CalcObject obj) {
		// 将判断是否计算 的 历史记录放入集合中 , 在各计算器完成后 存入到 表 obj_indicator_crt
		String key = "" + obj.objecttype + "_" + obj.objectid + "_"
				+ this.sorttype;
		RecObject rec = new RecObject();
		rec.obj = obj;
		rec.sorttype = this.sorttype;
		this.hisList.put(key, rec);
	}

	private void saveRecHistory() {
		// 将对象计算的历史记录保存到 表 obj_indicator_crt
		if (this.hisList.size() == 0)
			return;
		// 如果是 完全模式 , 只需要订计算的 历史记录清空, 不需要去删除表数据
		if (this.calcmode == 1) {
			this.hisList = new HashMap();
			return;
		}
		// Each record yields a delete followed by an insert. The insert's crtdate is hisver, which
		// stays -1 unless setVer was called.
		List recinx = new ArrayList();

		StringBuffer ids = new StringBuffer();
		StringBuffer clr = new StringBuffer();

		Iterator recs = this.hisList.values().iterator();
		while (recs.hasNext()) {
			RecObject rec = (RecObject) recs.next();
			if (ids.length() > 0)
				ids.append(",");
			ids.append(rec.obj.objectid);

			clr.setLength(0);
			clr.append("delete from obj_indicator_crt where objecttype = ").append(rec.obj.objecttype)
					.append(" and objectid = ").append(rec.obj.objectid)
					.append(" and sorttype = ").append(rec.sorttype);
			recinx.add(clr.toString());

			StringBuffer sql = new StringBuffer();
			sql
					.append("insert into obj_indicator_crt(objecttype, objectid, sorttype, statid, crtdate)")
					.append("values(")
					.append(rec.obj.objecttype)
					.append(",")
					.append(rec.obj.objectid)
					.append(",")
					.append(rec.sorttype)
					.append(",")
					.append(rec.obj.statid)
					.append(",").append(this.hisver).append(")");
			recinx.add(sql.toString());
		}
		this.hisList = new HashMap();
		// Each insert is preceded by a delete, so old rows for the same object type, object id
		// and sorttype go before the new row is written.
		this.sqllist.addAll(recinx);
	}

	/**
	 * Returns without doing anything when the arithmetic has no calculation; otherwise the
	 * object's statements are committed before it returns.
	 */
	protected void calc(Arithmetic arithmetic, CalcObject obj, boolean realtime)
			throws Exception {
		ICalculation calc = arithmetic.getCalc();
		if (calc == null)
			return;
		
		calc.setObject(obj);
		calc.setDBManager(dbm);
		calc.setRealtime(realtime);
		
		log.info("Start calcuation [" + arithmetic.sorttype + "," + 
				arithmetic.getIndexType() + "," + obj.objectid + "]");
		calc.calc();
		log.info("Finish calcution [" + arithmetic.sorttype + "," + 
				arithmetic.getIndexType() + "," + obj.objectid + "]");
		this.saveIndicator(calc.getContext());
		this.saveHistory(calc.getContext());
		// 获取上报历史指标
		List rptind = getResource(obj, arithmetic.getIndexType());
		for(int i=0;i<rptind.size();i++) {
			// The context is cleared before each standard calculation. Each getResource entry must
			// parse as an int, or a NumberFormatException ends the call.
			calc.clrContext();
			calc.calcStandard(Integer.parseInt(rptind.get(i).toString()));
			
			this.saveIndicator(calc.getContext());
			this.saveHistory(calc.getContext());
			
			List sl = calc.getContext().getOtherClause();
			if (sl != null && sl.size() > 0)
				this.sqllist.addAll(sl);
		}

		this.recHistory(obj);
		// Committing once per object sends each object's statements in its own batch.
		this.commit();

		return;
	}

	abstract public void calc() throws Exception;

	abstract public void calc(int objecttype) throws Exception;
	
	/**
	 * saveRecHistory runs first so the record statements join the same batch. The list is replaced
	 * only after executeBatch3 returns, so if the batch throws, the statements stay queued.
	 */
	public void commit() throws Exception {
		this.saveRecHistory();
		if (this.sqllist.size() > 0) {
			this.dbm.executeBatch3(this.sqllist);
			this.sqllist = new ArrayList();
		}
	}

	/**
	 * Holds the object together with the sorttype that was current when it was recorded.
	 */
	protected class RecObject {
		private CalcObject obj;
		private int sorttype;
	}

	/**
	 * Null means the completed records have not been loaded yet.
	 */
	private HashMap rechisList = null;
}
