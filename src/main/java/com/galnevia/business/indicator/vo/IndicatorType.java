/*
 * Integer codes for each indicator, grouped by category: each code is the matching SortType value
 * times 1000 plus a suffix, so the thousands part alone tells the category. For example, FUND_PLAN
 * is 0x10 times 1000 plus 1, which is 16001. There is no behaviour here, and the codes are used as
 * plain ints.
 */
package com.galnevia.business.indicator.vo;

/**
 * VO对象 - IndicatorType 指标类型
 *
 */
public class IndicatorType{
	/**
	 * Work codes use prefix 1 (SORT_WORK), and their first suffixes are the powers of two from 1
	 * to 128.
	 */
	public static final int WORK_MANUAL=1001;
	public static final int WORK_STAFF=1002;
	public static final int WORK_TASK=1004;
	public static final int WORK_AREA=1008;
	public static final int WORK_PRODUCT=1016;
	public static final int WORK_FEE=1032;
	public static final int WORK_RES=1064;
	public static final int WORK_TIMESHEET=1128;
	/**
	 * From here the suffix starts at 256 and counts up by one, giving 1256, 1257, 1258 and 1259.
	 */
	public static final int WORK_ESTIMATE=1256;
	public static final int WORK_PLAN=1257;
	public static final int WORK_ACTUAL=1258;
	public static final int WORK_FORECAST=1259;
	
	/**
	 * Schedule codes use prefix 2 (SORT_SCHD) and follow the same pattern: power-of-two suffixes,
	 * then 256 and up.
	 */
	public static final int SCHD_REQ=2001;
	public static final int SCHD_HIGH=2002;
	public static final int SCHD_TASK=2004;
	public static final int SCHD_PLAN=2256;
	public static final int SCHD_ACTUAL=2257;
	public static final int SCHD_FORECAST=2258;
	
	/**
	 * CP codes use prefix 3, which equals SORT_CP.
	 */
	public static final int CP_MANUAL=3001;
	public static final int CP_MILESTONE=3002;
	public static final int CP_TASK=3004;
	public static final int CP_DUR=3008;
	public static final int CP_COST=3016;
	public static final int CP_WORK=3032;
	public static final int CP_CP=3256;
	
	/**
	 * Cost codes use prefix 4 (SORT_COST).
	 */
	public static final int COST_BUDGET=4001;
	public static final int COST_PLANNOWORK=4002;
	public static final int COST_PLANWORK=4004;
	/**
	 * The suffix 6 is 2 plus 4, the suffixes of COST_PLANNOWORK and COST_PLANWORK. COST_ACTTOTAL
	 * likewise has 24, which is 8 plus 16.
	 */
	public static final int COST_PLANTOTAL=4006;
	public static final int COST_ACTNOWORK=4008;
	public static final int COST_ACTWORK=4016;
	public static final int COST_ACTTOTAL=4024;
	/**
	 * Suffixes 31 to 36 run consecutively rather than as powers of two.
	 */
	public static final int COST_PLANCL=4031;
	public static final int COST_PLANYB=4032;
	public static final int COST_PLANDEV=4033;
	public static final int COST_ACTUALCL=4034;
	public static final int COST_ACTUALYB=4035;
	public static final int COST_ACTUALDEV=4036;
	public static final int COST_FORECAST=4256;
	public static final int COST_FORECASTWORK=4257;
	
	/**
	 * Income codes use prefix 8 (SORT_INCOME), with suffixes 1, 2, 4 and 8, then 256 to 260.
	 */
	public static final int INCOME_PROJECT=8001;
	public static final int INCOME_CONTRACT=8002;
	public static final int INCOME_ACTPROJECT=8004;
	public static final int INCOME_ACTCONTRACT=8008;
	public static final int INCOME_PLAN=8256;
	public static final int INCOME_ACTUAL=8257;
	public static final int INCOME_PLANPROFIT=8258;
	public static final int INCOME_ACTPROFIT=8259;
	public static final int INCOME_FORECASTPROFIT=8260;
	/**
	 * Fund codes use prefix 16, which is SORT_FUND 0x10.
	 */
	public static final int FUND_PLAN=16001;
	public static final int FUND_ACTUAL=16002;
	public static final int FUND_NOFUND=16004;
	public static final int FUND_DELAY=16008;
	/**
	 * EV codes use prefix 15, which is SORT_EV 0xf.
	 */
	public static final int EV_COST=15001;
	public static final int EV_COSTWORK=15002;
	public static final int EV_WORK=15004;
	public static final int EV_STANDARD=15256;
	/**
	 * Point codes use prefix 255 (SORT_POINT 0xff), which makes them six-digit values.
	 */
	public static final int POINT_WORK=255001;
	public static final int POINT_PROJECT=255002;
	/**
	 * Contract codes use prefix 32 (SORT_CONTRACT 0x20), with power-of-two suffixes from 1 to 16.
	 */
	public static final int CONTRACT_PAY=32001;
	public static final int CONTRACT_DELAY=32002;
	public static final int CONTRACT_NOPAY=32004;
	public static final int CONTRACT_DNP=32008;
	public static final int CONTRACT_FDNP=32016;
	
}
