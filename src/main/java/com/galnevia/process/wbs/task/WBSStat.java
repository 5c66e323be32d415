/*
 * Holds the open state and control option of one WBS node, with rules for taking the state from
 * the parent WBS.
 */
package com.galnevia.process.wbs.task;

public class WBSStat {
	public int wbsid;
	public int stat;
	public String sequencekey;
	public int option1;
	
	public WBSStat(){
		stat = WBSCtlMgr.STAT_OPEN;
		sequencekey = "";
		option1 = WBSCtlMgr.OPT_NONE;
	}
	/**
	 * The constructor's empty key counts as invalid until a sequence key is set.
	 */
	public boolean valid(){
		return (sequencekey.length() > 0);
	}
	
	//只负责设置，不进行选项的检测
	//设置状态从上级WBS
	public void setStatFromP(int stat){
		this.stat = stat;
	}

	//设置状态初始值从上级WBS
	public void initStatFromP (int stat){
		//无限制时沿用上级状态，受控时设为不开放
		if(option1 == WBSCtlMgr.OPT_NONE)
			this.stat = stat;
		// Any option other than these two leaves stat unchanged.
		if(option1 == WBSCtlMgr.OPT_CTL)
			this.stat = WBSCtlMgr.STAT_NOTOPEN;
	}

	//设置状态从选项
	public void setStatFromOpt(){
		//只有在无限制时才进行设置
		if(option1 == WBSCtlMgr.OPT_NONE)
			this.stat = WBSCtlMgr.STAT_OPEN;
	}
}
