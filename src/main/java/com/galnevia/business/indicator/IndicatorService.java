/*
 * Drives calculators from IndicatorFactory over project contexts (object type 1) and contract
 * contexts (object type 9), and runs the sort-ranking passes for departments, declared nodes and
 * projects. Every path follows the same order: get a calculator, give it the shared DBManager and
 * this instance's version stamp, attach a context, call calc, then commit. calcAuto builds the
 * context fields lazily, while the manual and light methods overwrite pj_context. Batch sorting
 * keeps one calculator alive between calLightBatchBegin and calLightBatchEnd.
 */
package com.galnevia.business.indicator;

import com.galnevia.business.indicator.imp.AnalyseContractInfo;
import com.galnevia.business.indicator.imp.IndicatorFactory;
import com.galnevia.business.indicator.imp.PJIndictorContext;
import com.galnevia.business.indicator.inf.ICalcForSort;
import com.galnevia.business.indicator.inf.ICalcObjectContext;
import com.galnevia.business.utils.DBManager;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class IndicatorService {
	private ICalcObjectContext pj_context = null;//项目上下文
	private ICalcObjectContext ct_context = null;//合同上下文
	private DBManager dbm;
	/**
	 * Milliseconds at construction, handed to every calculator this instance creates, so all
	 * results from one service share one version.
	 */
	private long ver;
	
	//批量计算变量
	private PJIndictorContext batchcontext = null;
	/**
	 * Set only by calLightBatchBegin and cleared by calLightBatchEnd; calcLightBatch reads it
	 * without a null check.
	 */
	private ICalcForSort batchcalc = null;
	
	public IndicatorService(DBManager dbm) {
		this.dbm = dbm;
		
		ver = Calendar.getInstance().getTimeInMillis();
	}
	
	/**
	 * Each context is loaded at most once per instance, using the indicator of the first call. For
	 * example, in the contract job calcAuto(32) loads both lists and calcAuto(16) reuses them.
	 */
	private void initContext(int indicator) throws Exception {
		if (pj_context == null) {
			pj_context = IndicatorFactory.getObjectContext(1, indicator);
			pj_context.getRelatedObjectList(dbm);
		}
		
		if (ct_context == null) {
			ct_context = IndicatorFactory.getObjectContext(9, indicator);
			ct_context.getRelatedObjectList(dbm);
		}
	}
	
	/**
	 * 计算一般性指标
	 * indicator - 指标
	 * 
	 * @throws Exception
	 */
	public void calcAuto(int indicator) throws Exception {
		// If a manual or light method has already replaced pj_context, that context is not null
		// and is reused here instead of the full project list.
		initContext(indicator);
		
		ICalcForSort pjcalc = IndicatorFactory.getCalculator(indicator, 0);
		pjcalc.setDBManager(dbm);
		pjcalc.setVer(ver);
		
		// Object type 1 takes the project context and 9 the contract context; for any other type
		// no context is set before calc runs.
		switch(IndicatorFactory.getObjectType(indicator)) {
			case 1:
				pjcalc.setObjectContext(pj_context);
				break;
			case 9:
				pjcalc.setObjectContext(ct_context);
				break;
		}
		
		// commit is reached only if calc does not throw.
		pjcalc.calc();
		pjcalc.commit();
	}
	
	/**
	 * 单一对象指标计算, 计算模式: 1.刷新整个项目的指标, 2.只用于排序
	 * indicator - 指标
	 * objectId - 对象id， 如果是项目就是项目id，如果时合同就是合同id
	 * 
	 * @throws Exception
	 */
	public void calcManual(int indicator, int objectId) throws Exception {
		calcManual(indicator, objectId,1);
	}
	
	/**
	 * 计算指定指标
	 * indicator - 指标
	 * objectId - 对象id， 如果是项目就是项目id，如果时合同就是合同id
	 * calcmode - 1.刷新整个项目的指标, 2.只用于排序
	 * 
	 * @throws Exception
	 */
	public void calcManual(int indicator, int objectId, int calcmode) throws Exception {
		ICalcForSort pjcalc = IndicatorFactory.getCalculator(indicator, 0);
		pjcalc.setDBManager(dbm);
		pjcalc.setVer(ver);
		pjcalc.setCalcMode(calcmode);
		
		// Unlike calcAuto, this builds a fresh context for objectId alone on each call, replacing
		// the shared field, so a later calcAuto on this instance reuses this one-object context.
		switch(IndicatorFactory.getObjectType(indicator)) {
			case 1:
				pj_context = IndicatorFactory.getObjectContext(1, indicator);
				pj_context.getRelatedObject(dbm, objectId);
				pjcalc.setObjectContext(pj_context);
				break;
			case 9:
				ct_context = IndicatorFactory.getObjectContext(9, indicator);
				ct_context.getRelatedObject(dbm, objectId);
				pjcalc.setObjectContext(ct_context);
				break;
		}
		
		pjcalc.calc();
		pjcalc.commit();
	}
	
	/**
	 * 计算指定指标
	 * indicator - 指标 （如果是进度则option是code）
	 * objectId - 对象id， 如果是项目就是项目id，如果时合同就是合同id
	 * calcmode - 1.刷新整个项目的指标, 2.只用于排序
	 * option - 中间层级的角色编码，中间层级时可以多个角色
	 * 
	 * @throws Exception
	 */
	public void calcManual(int indicator, int objectId, int calcmode, int option) throws Exception {
		ICalcForSort pjcalc = IndicatorFactory.getCalculator(indicator, 0);
		pjcalc.setDBManager(dbm);
		pjcalc.setVer(ver);
		pjcalc.setCalcMode(calcmode);
		
		switch(IndicatorFactory.getObjectType(indicator)) {
			case 1:
				pj_context = IndicatorFactory.getObjectContext(1, indicator);
				pj_context.getRelatedObject(dbm, objectId);
				pjcalc.setObjectContext(pj_context);
				break;
			case 9:
				ct_context = IndicatorFactory.getObjectContext(9, indicator);
				ct_context.getRelatedObject(dbm, objectId);
				pjcalc.setObjectContext(ct_context);
				break;
		}
		
		// Same flow as the three-argument form, except that option is passed to calc.
		pjcalc.calc(option);
		pjcalc.commit();
	}
	
	/**
	 * 计算指定指标
	 * indicator - 指标
	 * objectId - 对象id， 如果是项目就是项目id，如果时合同就是合同id
	 * 
	 * @throws Exception
	 */
	public void refreshAssessObject(int indicator, int objectId) throws Exception {
		// Always uses the calculator for indicator 1 and a project context built with -1, loaded
		// for objectId alone.
		ICalcForSort pjcalc = IndicatorFactory.getCalculator(1, 0);
		pjcalc.setDBManager(dbm);
		pjcalc.setVer(ver);
		pjcalc.setCalcMode(1);
		
		pj_context = IndicatorFactory.getObjectContext(1, -1);
		pj_context.getRelatedObject(dbm, objectId);
		pjcalc.setObjectContext(pj_context);
		
		pjcalc.calc();
		pjcalc.commit();
	}
	
	
	/**
	 * Sets the sort type and calculates without committing; callers commit once after all the sort
	 * types they need.
	 */
	private void calcLightManual(ICalcForSort calc, int sorttype) throws Exception {
		calc.setSortType(sorttype);
		calc.calc();
	}
	
	private void calcLightAuto(int objectType) throws Exception {
		// Second argument 1 selects the calculator used by every light method, where the general
		// methods pass 0.
		ICalcForSort pjcalc = IndicatorFactory.getCalculator(1, 1);
		pjcalc.setDBManager(dbm);
		pjcalc.setVer(ver);
		
		pj_context = IndicatorFactory.getObjectContext(objectType, -1);
		pj_context.getRelatedObjectList(dbm);
		pjcalc.setObjectContext(pj_context);
		
		// Eight passes with sort types 1, 2, 4 and so on up to 128, all on one calculator and
		// committed together below.
		calcLightManual(pjcalc, 1);
		
		calcLightManual(pjcalc, 2);
		
		calcLightManual(pjcalc, 4);
		
		calcLightManual(pjcalc, 8);
		
		calcLightManual(pjcalc, 16);
		
		calcLightManual(pjcalc, 32);
		
		calcLightManual(pjcalc, 64);
		
		calcLightManual(pjcalc, 128);
		
		pjcalc.commit();
	}
	
	/**
	 * 所有项目的指标排序计算
	 * 
	 * @throws Exception
	 */
	public void calcLightAuto() throws Exception {
		// Loads the system indicator config into the PJIndictorContext instance before any of the
		// three sorting runs.
		PJIndictorContext pj = PJIndictorContext.getInstance();
		pj.getSysCfg(dbm);
		
		// Departments (21), then declared nodes (31), then projects (1), each with its own
		// calculator and commit.
		calcLightAuto(21);
		calcLightAuto(31);
		//项目类计算
		calcLightAuto(1);
	}
	
	/**
	 * 刷新对象的指标排序
	 * objectType - 对象类型：21 部门； 31 声明节点； 1 项目类
	 * objectId - 对象id
	 * 
	 * @param objectType
	 * @param objectId
	 * @throws Exception
	 */
	public void calcLightRefresh(int objectType, int objectId) throws Exception {
		// Runs the same eight passes as calcLightAuto, but the context list is requested for this
		// objectType and objectId, and calc mode is set to 1.
		ICalcForSort pjcalc = IndicatorFactory.getCalculator(1, 1);
		pjcalc.setDBManager(dbm);
		pjcalc.setVer(ver);
		pjcalc.setCalcMode(1);
		
		pj_context = IndicatorFactory.getObjectContext(objectType, -1);
		pj_context.getRelatedObjectList(dbm, objectType, objectId);
		pjcalc.setObjectContext(pj_context);
		
		PJIndictorContext pj = PJIndictorContext.getInstance();
		pj.getSysCfg(dbm);
		
		calcLightManual(pjcalc, 1);
		
		calcLightManual(pjcalc, 2);
		
		calcLightManual(pjcalc, 4);
		
		calcLightManual(pjcalc, 8);
		
		calcLightManual(pjcalc, 16);
		
		calcLightManual(pjcalc, 32);
		
		calcLightManual(pjcalc, 64);
		
		calcLightManual(pjcalc, 128);
		
		pjcalc.commit();
	}
	
	/**
	 * 刷新对象的指标排序
	 * objectType - 对象类型：21 部门； 31 声明节点； 1 项目类
	 * objectId - 对象id
	 * 
	 * @param objectType
	 * @param objectId
	 * @throws Exception
	 */
	public void calcLightManual(int objectType, int objectId) throws Exception {
		ICalcForSort pjcalc = IndicatorFactory.getCalculator(1, 1);
		pjcalc.setDBManager(dbm);
		pjcalc.setVer(ver);
		pjcalc.setCalcMode(1);
		
		pj_context = IndicatorFactory.getObjectContext(objectType, -1);
		// Loads only the single object objectId rather than a related list, then runs all eight
		// sort types.
		pj_context.getRelatedObject(dbm, objectId);
		pjcalc.setObjectContext(pj_context);
		
		PJIndictorContext pj = PJIndictorContext.getInstance();
		pj.getSysCfg(dbm);
		
		calcLightManual(pjcalc, 1);
		
		calcLightManual(pjcalc, 2);
		
		calcLightManual(pjcalc, 4);
		
		calcLightManual(pjcalc, 8);
		
		calcLightManual(pjcalc, 16);
		
		calcLightManual(pjcalc, 32);
		
		calcLightManual(pjcalc, 64);
		
		calcLightManual(pjcalc, 128);
		
		pjcalc.commit();
	}
	
	/**
	 * 对象单一指标排序刷新
	 * objectType - 对象类型：21 部门； 31 声明节点； 1 项目类
	 * objectId - 对象id
	 * sorttype - 排序类型
	 * 
	 * @param objectId
	 * @param sorttype
	 * @throws Exception
	 */
	public void calcLightManual(int objectType, int objectId, int sorttype) throws Exception {
		ICalcForSort pjcalc = IndicatorFactory.getCalculator(1, 1);
		pjcalc.setDBManager(dbm);
		pjcalc.setVer(ver);
		pjcalc.setCalcMode(1);
		
		pj_context = IndicatorFactory.getObjectContext(objectType, -1);
		pj_context.getRelatedObject(dbm, objectId);
		pjcalc.setObjectContext(pj_context);
		
		PJIndictorContext pj = PJIndictorContext.getInstance();
		pj.getSysCfg(dbm);
		
		// Runs one sort type only and commits right after. For example, sorttype 4 runs a single
		// pass where the two-argument form runs eight.
		calcLightManual(pjcalc, sorttype);
		
		pjcalc.commit();
	}
	
	/**
	 * 开始批量计算
	 * 
	 */
	public void calLightBatchBegin() {
		// Each part is created only if missing, so repeated calls before calLightBatchEnd keep the
		// first calculator and config.
		if (batchcontext == null) {
			batchcontext = PJIndictorContext.getInstance();
			batchcontext.getSysCfg(dbm);
		}
		
		if (batchcalc == null) {
			batchcalc = IndicatorFactory.getCalculator(1, 1);
			batchcalc.setDBManager(dbm);
			batchcalc.setVer(ver);
			batchcalc.setCalcMode(1);
		}
	}
	
	/**
	 * 批量计算
	 * 
	 * @param objectType
	 * @param objectId
	 * @param sorttype
	 * @throws Exception
	 */
	public void calcLightBatch(int objectType, int objectId, int sorttype) throws Exception {
		// calLightBatchBegin must be called first: with batchcalc null, setObjectContext below
		// throws a NullPointerException.
		ICalcForSort pjcalc = batchcalc;
		
		pj_context = IndicatorFactory.getObjectContext(objectType, -1);
		pj_context.getRelatedObject(dbm, objectId);
		pjcalc.setObjectContext(pj_context);
		
		calcLightManual(pjcalc, sorttype);
		
		// Commits per object while the same calculator is reused across calls.
		pjcalc.commit();
	}
	
	/**
	 * Drops both references, so the next calLightBatchBegin loads the config and builds a
	 * calculator again.
	 */
	public void calLightBatchEnd() {
		batchcontext = null;
		batchcalc = null;
	}
	
	/**
	 * 刷新对象的指标排序
	 * objectType - 对象类型：21 部门； 31 声明节点； 1 项目类
	 * objectId - 对象id
	 * 
	 * @param objectId
	 * @throws Exception
	 */
	public void refreshLightObject(int objectType, int objectId) throws Exception {
		ICalcForSort pjcalc = IndicatorFactory.getCalculator(1, 1);
		pjcalc.setDBManager(dbm);
		pjcalc.setVer(ver);
		pjcalc.setCalcMode(1);
		
		pj_context = IndicatorFactory.getObjectContext(objectType, -1);
		pj_context.getRelatedObject(dbm, objectId);
		pjcalc.setObjectContext(pj_context);
		
		calcLightManual(pjcalc, 1);
		
		pjcalc.commit();
	}
	
	/**
	 * 刷新单一排序的指标数据
	 * projectId - 项目id
	 * sortType - 排序类型
	 * 
	 * @param projectId
	 * @param sortType
	 * @throws Exception
	 */
	public void refreshLightManual(int projectId, int sortType) throws Exception {
		String sql = "select variance, indicator, description from pj_indicator where projectid=" + projectId + " and sorttype=" + sortType;
		Vector list = dbm.executeQueryVector3(sql);
		Iterator it = list.iterator();
		double variance = 0;
		int indicator = 0;
		String description = "";
		// Each row overwrites the previous one, so the last row wins. With no rows, variance and
		// indicator stay 0 and description stays empty.
		while (it.hasNext()) {
			Hashtable hs = (Hashtable) it.next();
			variance = Double.parseDouble(hs.get("VARIANCE").toString());
			indicator = Integer.parseInt(hs.get("INDICATOR").toString());
			description = hs.get("DESCRIPTION").toString();
		}
		
		int indicator1 = -1;//项目进度指标排序
		int indicator2 = -1;
		int indicator3 = -1;//效益实现排序
		int indicator4 = -1;//风险控制排序
		// If sys_indicator_cfg has no rows, the -1 defaults stay, so no group below matches a
		// sortType other than -1 and the update sets only projectid.
		sql = "select indicator1, indicator2, indicator3, indicator4 from sys_indicator_cfg";
		list = dbm.executeQueryVector3(sql);
		it = list.iterator();
		while (it.hasNext()) {
			Hashtable hs = (Hashtable) it.next();
			indicator1 = Integer.parseInt(hs.get("INDICATOR1").toString());
			indicator2 = Integer.parseInt(hs.get("INDICATOR2").toString());
			indicator3 = Integer.parseInt(hs.get("INDICATOR3").toString());
			indicator4 = Integer.parseInt(hs.get("INDICATOR4").toString());
		}
		
		//截断后转义单引号，保证SQL字符串合法
		String desc = description.substring(0, Math.min(512, description.length())).replace("'", "''");
		
		// Starting with projectid=projectId keeps the SET clause valid when no group is appended.
		// Truncation happens before the quotes are doubled, so 512 single quotes become 1024
		// characters.
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("update pj_indicatorinfo set projectid=").append(projectId);
		
		// Each matching config column adds its three fields. For example, with indicator2 equal to
		// sortType 4, only the cost columns are set; if two config columns share the sortType,
		// both groups are written.
		if (indicator1 == sortType) {
			stringbuffer.append(", scheduleindicator=").append(indicator)
			.append(", ScheduleVariance=").append(variance)
			.append(", Scheduledescription='").append(desc).append("'");
		}
		
		if (indicator2 == sortType) {
	    	stringbuffer.append(", costindicator=").append(indicator)
	    	.append(", costVariance=").append(variance)
	    	.append(", costdescription='").append(desc).append("'");
	    }
		
		if (indicator3 == sortType) {
	    	stringbuffer.append(", benefitindicator=").append(indicator)
	    	.append(", benefitVariance=").append(variance)
	    	.append(", benefitdescription='").append(desc).append("'");
	    }
		
		if (indicator4 == sortType) {
	    	stringbuffer.append(", riskindicator=").append(indicator)
	    	.append(", riskVariance=").append(variance)
	    	.append(", riskdescription='").append(desc).append("'");
	    }
		
	    stringbuffer.append(" where projectid=").append(projectId)
	    .append(" and delflag = 0");
	    dbm.update(stringbuffer.toString());
		
	}
	
	
	/**
	 * 重新分析合同的基本信息（项目，甲乙方信息）
	 * 
	 * @throws Exception
	 */
	public void calcContractInfo() throws Exception {
		// Delegates to AnalyseContractInfo on this service's connection; no version stamp or
		// context is involved.
		AnalyseContractInfo acinfo = new AnalyseContractInfo(dbm);
		acinfo.calc();
	}

}
