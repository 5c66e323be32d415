/*
 * Category codes for indicators and, separately, for lights. The SORT_ values are the thousands
 * prefix of the IndicatorType codes, so SORT_FUND 0x10 goes with 16001. The LIGHT_ values are
 * distinct single bits from 0x1 to 0x80.
 */
package com.galnevia.business.indicator.vo;

/**
 * VO对象 - SortType 指标类别
 *
 */
public class SortType {
	public final static int SORT_WORK=0x1;
	public final static int SORT_SCHD=0x2;
	public final static int SORT_CP=0x3;
	public final static int SORT_COST=0x4;
	public final static int SORT_INCOME=0x8;
	public final static int SORT_FUND=0x10;
	public final static int SORT_EV=0xf;
	public final static int SORT_POINT=0xff;
	public final static int SORT_CONTRACT=0x20;
	
	public final static int LIGHT_SCHD=0x1;
	public final static int LIGHT_COST=0x2;
	public final static int LIGHT_INCOME=0x4;
	public final static int LIGHT_RISK=0x8;
	public final static int LIGHT_WORK=0x10;
	public final static int LIGHT_QUALITY=0x20;
	public final static int LIGHT_CONTRACT=0x40;
	public final static int LIGHT_SATISFY=0x80;
}
