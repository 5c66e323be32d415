package com.galnevia.business.indicator.vo;

/**
 * VO对象 - LightVO 轻灯对象 
 *
 */
public class LightVO {
	/**
	 * The defaults are 0 and an empty string, so description is never null unless reassigned.
	 */
	public int indicator=0;		//====轻灯类型
	public double variance=0;	//====差异天数
	public String description="";//====描述
}
