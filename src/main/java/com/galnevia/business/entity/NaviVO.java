package com.galnevia.business.entity;

/**
 * Navigation entry holder; ints default to 0, and seq and name start null.
 */
public class NaviVO {
	public int id = 0;//编码
	public String seq;//排列序号
	public String name;//名称
	
	public int type = 0;//类型
	
	public int expand = 0;//是否展开
	public int hidden = 0;//是否隐藏
	public int linkid = 0;//链接编码
	public int parentid = 0;//父编码
	public int iconid = 0;//图标编码
	public int righticonid = 0;//右图标编码
	public int dynworkitem=0;
	public int dynsimple=0;
}
