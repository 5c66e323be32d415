/*
 * Maps numeric indicator type codes to calculation objects, each given a new BaseCalcContext, and
 * also hands out sort calculators and per-object contexts by type code. getInfoCalculator divides
 * the code by 1000 to pick a group method, and each group method switches on the full code to
 * fixed classes. The work, schedule and CP groups fall back to class names read from the
 * obj_indicator_incalgoinfo table. getLightInfoCalculator instead resolves codes only through the
 * obj_indicator_algoinfo table. Both tables are read into static maps on first need and reused,
 * while every call builds new calculator and context objects.
 */
package com.galnevia.business.indicator.imp;

import com.galnevia.business.indicator.algo.CPCostCalc;
import com.galnevia.business.indicator.algo.CPDurCalc;
import com.galnevia.business.indicator.algo.CPManualCalc;
import com.galnevia.business.indicator.algo.CPMilestoneCalc;
import com.galnevia.business.indicator.algo.CPTaskCalc;
import com.galnevia.business.indicator.algo.CPWorkCalc;
import com.galnevia.business.indicator.algo.ContractPayCalc;
import com.galnevia.business.indicator.algo.CostActualCalc;
import com.galnevia.business.indicator.algo.CostBudgetCalc;
import com.galnevia.business.indicator.algo.CostForecastCalc;
import com.galnevia.business.indicator.algo.CostForecastWorkCalc;
import com.galnevia.business.indicator.algo.CostPlanCalc;
import com.galnevia.business.indicator.algo.EVCostCalc;
import com.galnevia.business.indicator.algo.EVCostWorkCalc;
import com.galnevia.business.indicator.algo.EVWorkCalc;
import com.galnevia.business.indicator.algo.FundActualCalc;
import com.galnevia.business.indicator.algo.FundDelayCalc;
import com.galnevia.business.indicator.algo.FundNotCalc;
import com.galnevia.business.indicator.algo.FundPlanCalc;
import com.galnevia.business.indicator.algo.IncomeActualCalc;
import com.galnevia.business.indicator.algo.IncomeActualProfitCalc;
import com.galnevia.business.indicator.algo.IncomeContractActualCalc;
import com.galnevia.business.indicator.algo.IncomeContractPlanCalc;
import com.galnevia.business.indicator.algo.IncomeForecastProfitCalc;
import com.galnevia.business.indicator.algo.IncomePlanCalc;
import com.galnevia.business.indicator.algo.IncomePlanProfitCalc;
import com.galnevia.business.indicator.algo.PointProjectCalc;
import com.galnevia.business.indicator.algo.PointWorkCalc;
import com.galnevia.business.indicator.algo.SchdForecastCalc;
import com.galnevia.business.indicator.algo.SchdHighCalc;
import com.galnevia.business.indicator.algo.SchdReqCalc;
import com.galnevia.business.indicator.algo.SchdTaskCalc;
import com.galnevia.business.indicator.algo.WorkAreaCalc;
import com.galnevia.business.indicator.algo.WorkFeeCalc;
import com.galnevia.business.indicator.algo.WorkForecastCalc;
import com.galnevia.business.indicator.algo.WorkManualCalc;
import com.galnevia.business.indicator.algo.WorkProductCalc;
import com.galnevia.business.indicator.algo.WorkResCalc;
import com.galnevia.business.indicator.algo.WorkStaffCalc;
import com.galnevia.business.indicator.algo.WorkTaskCalc;
import com.galnevia.business.indicator.algo.WorkTimesheetCalc;
import com.galnevia.business.indicator.inf.AbstractCalcObjectContext;
import com.galnevia.business.indicator.inf.ICalcForSort;
import com.galnevia.business.indicator.inf.ICalcObjectContext;
import com.galnevia.business.indicator.inf.ICalculation;
import com.galnevia.business.utils.DBManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class IndicatorFactory {
	/**
	 * Maps indicator type, as a decimal string, to a fully qualified calculator class name loaded
	 * from obj_indicator_algoinfo by getAlgoList; null means not loaded yet. Nothing resets it
	 * once set, so rows changed later are not seen while the class stays loaded.
	 */
	private static volatile HashMap algoHM = null;
	/**
	 * Same shape as algoHM, loaded from obj_indicator_incalgoinfo; read only by the default
	 * branches of the work, schedule and CP group methods.
	 */
	private static volatile HashMap incalgoHM = null;
	
	public IndicatorFactory() {
		super();
	}
	
	/**
	 * Reads every algorithm row into a local map and publishes it only after the loop, so if the
	 * query or any row throws, the field stays null and the next caller tries the load again. A
	 * type listed in two rows keeps whichever row comes last.
	 */
	private static void getAlgoList() throws Exception{
		DBManager dbm = new DBManager();
		try{
			// The finally below closes this connection whether the load succeeds or throws.
			dbm.newConnection();
			HashMap hm = new HashMap();
			String sql = "select indicatortype, algorithm from obj_indicator_algoinfo";
			// Each row is read as a Hashtable under upper-case column names, ALGORITHM and
			// INDICATORTYPE.
			Vector v = dbm.executeQueryVector3(sql);
			Hashtable ht = null;
			for(Object o:v){
				ht = (Hashtable)o;
				String s = ht.get("ALGORITHM").toString();
				StringBuffer sb = new StringBuffer();
				// Only a name with a dot after its first character is taken as a full class name.
				// Any other name is resolved in the algo package, e.g. "WorkManualCalc" becomes
				// "com.galnevia.business.indicator.algo.WorkManualCalc".
				if (s.indexOf(".")>0){
					sb.append(s);
				}else{
					sb.append("com.galnevia.business.indicator.algo.").append(s);
				}
				// Keys are stored as text so they match the String.valueOf(indicatortype) lookups
				// done by the calculator methods.
				hm.put(ht.get("INDICATORTYPE").toString(), sb.toString());
			}
			// Assigning the finished map to the volatile field makes the whole map visible to
			// other threads at once.
			algoHM = hm;
			
		}finally{
			dbm.closeConnection();
		}
	}
	
	/**
	 * Same load as getAlgoList but from the second table into incalgoHM; the same naming rule
	 * applies, so a bare name such as WorkManualCalc gets the algo package prefix.
	 */
	private static void getIndicatorAlgoList() throws Exception{
		DBManager dbm = new DBManager();
		try{
			dbm.newConnection();
			HashMap hm = new HashMap();
			String sql = "select indicatortype, algorithm from obj_indicator_incalgoinfo";
			Vector v = dbm.executeQueryVector3(sql);
			Hashtable ht = null;
			for(Object o:v){
				ht = (Hashtable)o;
				String s = ht.get("ALGORITHM").toString();
				StringBuffer sb = new StringBuffer();
				if (s.indexOf(".")>0){
					sb.append(s);
				}else{
					sb.append("com.galnevia.business.indicator.algo.").append(s);
				}
				hm.put(ht.get("INDICATORTYPE").toString(), sb.toString());
			}
			incalgoHM = hm;
			
		}finally{
			dbm.closeConnection();
		}
	}
	
	
	
	/**
	 * 工作量指标计算类的工厂
	 * @param indicatortype
	 * @return
	 */
	private static ICalculation getWorkInfoCalculator(int indicatortype){
		ICalculation calculator = null;
		// Codes 1001 to 1259 listed here get fixed classes; any other code reaching this group,
		// such as 1500, is looked up in incalgoHM instead.
		switch(indicatortype){
		case 1001:
			calculator = new WorkManualCalc();
			// Each call builds its own context object, so no two calculators share one.
			calculator.setContext(new BaseCalcContext());
			break;
		case 1002:
			calculator = new WorkStaffCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 1004:
			calculator = new WorkTaskCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 1008:
			calculator = new WorkAreaCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 1016:
			calculator = new WorkProductCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 1032:
			calculator = new WorkFeeCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 1064:
			calculator = new WorkResCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 1128:
			calculator = new WorkTimesheetCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 1259:
			calculator = new WorkForecastCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		default:
			try {
				// Loaded on first use; if the load throws, the catch below prints the trace and
				// returns null, and the map stays null so a later call retries.
				if (incalgoHM==null){
					getIndicatorAlgoList();
				}
				Object temp = incalgoHM.get(String.valueOf(indicatortype));
				// A code with no row in the table leaves calculator null, which is what gets
				// returned.
				if(temp!=null){
					String classPath = (String)temp;
					// Class.forName followed by newInstance needs a public no-argument
					// constructor; a missing class or a failing constructor lands in the catch and
					// yields null.
					Object obj = Class.forName(classPath).newInstance();
					// A loaded class that does not implement ICalculation is dropped without a
					// message and null is returned.
					if(obj instanceof ICalculation){
						calculator = (ICalculation)obj;
						calculator.setContext(new BaseCalcContext());
					}
				}
			} catch (Exception ex) {	
				ex.printStackTrace();
				return null;
			}
			break;
		}
		return calculator;
	}
	
	/**
	 * 进度指标计算类的工厂
	 * @param indicatortype
	 * @return
	 */
	private static ICalculation getSchdInfoCalculator(int indicatortype){
		ICalculation calculator = null;
		// Schedule codes 2001, 2002, 2004 and 2258 are fixed; every other code falls back to
		// incalgoHM exactly as in the work group.
		switch(indicatortype){
		case 2001:
			calculator = new SchdReqCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 2002:
			calculator = new SchdHighCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 2004:
			calculator = new SchdTaskCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 2258:
			calculator = new SchdForecastCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		default:
			try {
				if (incalgoHM==null){
					getIndicatorAlgoList();
				}
				Object temp = incalgoHM.get(String.valueOf(indicatortype));
				if(temp!=null){
					String classPath = (String)temp;
					Object obj = Class.forName(classPath).newInstance();
					if(obj instanceof ICalculation){
						calculator = (ICalculation)obj;
						calculator.setContext(new BaseCalcContext());
					}
				}
			} catch (Exception ex) {	
				ex.printStackTrace();
				return null;
			}
			break;
		}
		return calculator;
	}
	
	/**
	 * 重要路径指标计算类的工厂
	 * @param indicatortype
	 * @return
	 */
	private static ICalculation getCPInfoCalculator(int indicatortype){
		ICalculation calculator = null;
		// Codes 3001 to 3032 are fixed; others use the same incalgoHM fallback as the work and
		// schedule groups.
		switch(indicatortype){
		case 3001:
			calculator = new CPManualCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 3002:
			calculator = new CPMilestoneCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 3004:
			calculator = new CPTaskCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 3008:
			calculator = new CPDurCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 3016:
			calculator = new CPCostCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 3032:
			calculator = new CPWorkCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		default:
			try {
				if (incalgoHM==null){
					getIndicatorAlgoList();
				}
				Object temp = incalgoHM.get(String.valueOf(indicatortype));
				if(temp!=null){
					String classPath = (String)temp;
					Object obj = Class.forName(classPath).newInstance();
					if(obj instanceof ICalculation){
						calculator = (ICalculation)obj;
						calculator.setContext(new BaseCalcContext());
					}
				}
			} catch (Exception ex) {	
				ex.printStackTrace();
				return null;
			}
			break;
		}
		return calculator;
	}
	
	/**
	 * 成本指标计算类的工厂
	 * @param indicatortype
	 * @return
	 */
	private static ICalculation getCostInfoCalculator(int indicatortype){
		ICalculation calculator = null;
		// Unlike the work, schedule and CP groups, this group has no table fallback: an unlisted
		// code such as 4100 returns null.
		switch(indicatortype){
		case 4001:
			calculator = new CostBudgetCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 4002:
			calculator = new CostPlanCalc();
			// CostPlanCalc is reused under several codes that differ only in the string given to
			// BaseCalcContext; 4006 passes the union of the lists used by 4002 and 4004, and 4031
			// to 4033 each pass one element of the 4002 list.
			calculator.setContext(new BaseCalcContext("2,4,8"));
			break;
		case 4004:
			calculator = new CostPlanCalc();
			calculator.setContext(new BaseCalcContext("1"));
			break;
		case 4006:
			calculator = new CostPlanCalc();
			calculator.setContext(new BaseCalcContext("1,2,4,8"));
			break;
		case 4008:
			calculator = new CostActualCalc();
			// The CostActualCalc codes mirror the CostPlanCalc ones: 4008, 4016 and 4024 take the
			// same strings as 4002, 4004 and 4006, and 4034 to 4036 the same as 4031 to 4033.
			calculator.setContext(new BaseCalcContext("2,4,8"));
			break;
		case 4016:
			calculator = new CostActualCalc();
			calculator.setContext(new BaseCalcContext("1"));
			break;
		case 4024:
			calculator = new CostActualCalc();
			calculator.setContext(new BaseCalcContext("1,2,4,8"));
			break;
		case 4031:
			calculator = new CostPlanCalc();
			calculator.setContext(new BaseCalcContext("2"));
			break;
		case 4032:
			calculator = new CostPlanCalc();
			calculator.setContext(new BaseCalcContext("4"));
			break;
		case 4033:
			calculator = new CostPlanCalc();
			calculator.setContext(new BaseCalcContext("8"));
			break;
		case 4034:
			calculator = new CostActualCalc();
			calculator.setContext(new BaseCalcContext("2"));
			break;
		case 4035:
			calculator = new CostActualCalc();
			calculator.setContext(new BaseCalcContext("4"));
			break;
		case 4036:
			calculator = new CostActualCalc();
			calculator.setContext(new BaseCalcContext("8"));
			break;
		case 4256:
			calculator = new CostForecastCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 4257:
			calculator = new CostForecastWorkCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		default:
			break;
		}
		return calculator;
	}
	
	/**
	 * 收入指标计算类的工厂
	 * @param indicatortype
	 * @return
	 */
	private static ICalculation getIncomeInfoCalculator(int indicatortype){
		ICalculation calculator = null;
		// Only the seven listed codes produce a calculator; there is no table lookup, so any other
		// code in the 8 thousands returns null.
		switch(indicatortype){
		case 8001:
			calculator = new IncomePlanCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 8002:
			calculator = new IncomeContractPlanCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 8004:
			calculator = new IncomeActualCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 8008:
			calculator = new IncomeContractActualCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 8258:
			calculator = new IncomePlanProfitCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 8259:
			calculator = new IncomeActualProfitCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 8260:
			calculator = new IncomeForecastProfitCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		default:
			break;
		}
		return calculator;
	}
	
	/**
	 * 资金指标计算类的工厂
	 * @param indicatortype
	 * @return
	 */
	private static ICalculation getFundInfoCalculator(int indicatortype){
		ICalculation calculator = null;
		// Fund codes outside the four listed return null, with no table fallback.
		switch(indicatortype){
		case 16001:
			calculator = new FundPlanCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 16002:
			calculator = new FundActualCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 16004:
			calculator = new FundNotCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 16008:
			calculator = new FundDelayCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		default:
			break;
		}
		return calculator;
	}
	
	/**
	 * 挣值指标计算类的工厂
	 * @param indicatortype
	 * @return
	 */
	private static ICalculation getEVInfoCalculator(int indicatortype){
		ICalculation calculator = null;
		// Only 15001, 15002 and 15004 are known; other codes in this group return null.
		switch(indicatortype){
		case 15001:
			calculator = new EVCostCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 15002:
			calculator = new EVCostWorkCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 15004:
			calculator = new EVWorkCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		default:
			break;
		}
		return calculator;
	}
	
	/**
	 * 重要里程碑点计算类的工厂
	 * @param indicatortype
	 * @return
	 */
	private static ICalculation getPointInfoCalculator(int indicatortype){
		ICalculation calculator = null;
		// Reached for codes whose thousands quotient is 255, so only 255001 and 255002 give a
		// calculator.
		switch(indicatortype){
		case 255001:
			calculator = new PointWorkCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		case 255002:
			calculator = new PointProjectCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		default:
			break;
		}
		return calculator;
	}
	
	/**
	 * 累计收款
	 * @param indicatortype
	 * @return
	 */
	private static ICalculation getContractInfoCalculator(int indicatortype){
		ICalculation calculator = null;
		// Only 32001 has a class; any other code in the 32 thousands returns null.
		switch(indicatortype){
		case 32001:
			calculator = new ContractPayCalc();
			calculator.setContext(new BaseCalcContext());
			break;
		default:
			break;
		}
		return calculator;
	}
	
	
	/**
	 * 获取运算类下排序用运算类的工厂
	 * @param sortType
	 * @param inType
	 * @return
	 */
	public static ICalcForSort getCalculator(int sortType, int inType){
		ICalcForSort calculator = null;
		// The outer switch is on inType: only inType 0 looks at sortType, 1 always gives
		// LightCalcForSort, and any other value gives BasicCalcForSort.
		switch(inType){
		case 0:
			// For inType 0, sort types 1, 2, 4 and 15 get their own classes and every other sort
			// type, such as 8, gets BasicCalcForSort.
			switch(sortType){
			case 1:
				calculator = new WorkCalcForSort();
				break;
			case 2:
				calculator = new SchdCalcForSort();
				break;
			case 4:
				calculator = new CostCalcForSort();
				break;
			case 15:
				calculator = new EVCalcForSort();
				break;
			default:
				calculator = new BasicCalcForSort();
				break;
			}
			break;
		case 1:
			calculator = new LightCalcForSort();
			break;
		default:
			calculator = new BasicCalcForSort();
			break;
		}
		
		// Every branch assigns a calculator, so it is never null here, and both arguments are
		// stored on it whichever branch was taken.
		calculator.setInType(inType);
		calculator.setSortType(sortType);
		
		return calculator;
	}
	
	/**
	 * 根据指标类型获取计算类
	 * @param indicatortype
	 * @return
	 */
	public static ICalculation getInfoCalculator(int indicatortype){
		ICalculation calculator = null;
		// Integer division picks the group from the thousands: 4031/1000 is 4 and goes to the cost
		// group, while 255001/1000 is 255 and goes to the point group. Quotients not listed, such
		// as 5, or 0 for a code under 1000, leave calculator null.
		switch(indicatortype/1000){
		case 1:
			calculator = getWorkInfoCalculator(indicatortype);
			break;
		case 2:
			calculator = getSchdInfoCalculator(indicatortype);
			break;
		case 3:
			calculator = getCPInfoCalculator(indicatortype);
			break;	
		case 4:
			calculator = getCostInfoCalculator(indicatortype);
			break;
		case 8:
			calculator = getIncomeInfoCalculator(indicatortype);
			break;
		case 15:
			calculator = getEVInfoCalculator(indicatortype);
			break;
		case 16:
			calculator = getFundInfoCalculator(indicatortype);
			break;
		case 32:
			calculator = getContractInfoCalculator(indicatortype);
			break;
		case 255:
			calculator = getPointInfoCalculator(indicatortype);
			break;
		}
		return calculator;
	}
	
	/**
	 * 直接定义好的最简单的指标计算方式
	 * @param indicatortype
	 * @return
	 */
	public static ICalculation getLightInfoCalculator(int indicatortype){
		// If the table cannot be loaded the method returns null at once, and algoHM stays null so
		// the next call retries the load.
		try {
			if (algoHM==null){
				getAlgoList();
			}
		} catch (Exception ex) {	
			ex.printStackTrace();
			return null;
		}
		ICalculation calculator = null;
		try {
			// A code with no row makes get return null and toString throw; that and any class
			// loading failure are caught below, so the method prints a stack trace and returns
			// null.
			String classPath = algoHM.get(String.valueOf(indicatortype)).toString();
			Object obj = Class.forName(classPath).newInstance();
			// An object that does not implement ICalculation also leaves calculator null.
			if(obj instanceof ICalculation){
				calculator = (ICalculation)obj;
				calculator.setContext(new BaseCalcContext());
			}
		} catch (Exception ex) {	
			ex.printStackTrace();
		}
		return calculator;
	}
	
	/**
	 * 根据对象类型和子类型来获取对应的计算类执行上下文对象
	 * @param objectType
	 * @param subType
	 * @return
	 */
	public static ICalcObjectContext getObjectContext(int objectType, int subType){
		AbstractCalcObjectContext context = null;
		// Every path assigns a context, so the result is never null; object types not listed fall
		// back to CalcProjectContext.
		switch(objectType){
		case 1:
			// For object type 1 only subtype 255 selects CalcProjectWorkRateContext; every other
			// subtype gets CalcProjectContext.
			switch(subType){
			case 255:
				context = new CalcProjectWorkRateContext();
				break;
			default:
				context = new CalcProjectContext();
				break;
			}
			break;
		// Types 21 to 24 share one phase context, and 31 and 32 share one task context.
		case 21:
		case 22:
		case 23:
		case 24:
			context = new CalcPhaseContext();
			break;
		case 31:
		case 32:
			context = new CalcTaskContext();
			break;
		case 9:
			context = new CalcContractContext();
			break;
		default:
			context = new CalcProjectContext();
			break;
		}
		return context;
	}
	/**
	 * 根据子对象类型判定大的对象类型
	 * @param objectType
	 * @return
	 */
	public static int getObjectType(int objectType){
		// Every type defaults to 1 and only 32 maps to 9, the type that getObjectContext serves
		// with CalcContractContext, while getObjectContext itself gives 32 a CalcTaskContext.
		int type = 1;
		switch(objectType){
		case 32:
			type = 9;
			break;
		}
		return type;
	}
}
