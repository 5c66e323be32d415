/*
 * Holds integer permission levels for a demand, each starting at 0, plus a project level pj.
 * Same-package callers set pj first, through initProjectAccess or a preset; both presets set pj to
 * 2 and raise viewdetail, and the element preset also raises the view and dealer levels. Only then
 * should the setters run, because setCreate and setDelete read pj; the public getters report the
 * results.
 */
package com.galnevia.process.demand;

public class DemandAccess {
	
	private int create = 0;  //新增
	
	private int delete = 0; //删除
	
	private int viewdetail = 0; //查看需求详细； 1是有权限

	private int viewlink = 0;   //查看关联项目；1是有权限
	
	private int viewflow = 0;   //查看流程；1是有权限
	
	private int viewhis = 0;  //查看流水；1是有权限
	
	private int chgowner = 0; //修改所有者权限，0是没有，1是有权限
	
	private int setdealer = 0; //设置执干和协办权限，1是有权限，2是拥有所有权限
	
	private int pj = 0; //项目权限
	
	//设置项目权限,0是没有，1是允许但没必要，2是允许
	protected void initProjectAccess(int pj){
		this.pj = pj;
	}
	
	//需求查看权限：项目权限置为允许，并可查看详情
	protected void initDemandAccess(){
		pj = 2;
		viewdetail = 1;     //查看详情
	}
	
	//需求步骤进行管理权限：项目权限置为允许，并开放各项查看与设置
	protected void initElementAccess(){
		pj = 2;
		viewdetail = 1;  //查看详情
		viewlink = 1;    //查看关联
		viewflow = 1;    //查看流程
		viewhis = 1;     //查看流水
		setdealer = 1;   //允许设置干协办
	}
	
	/**
	 * Grants level only when pj is 2; for example, pj 1 with level 1 stores 0.
	 */
	protected void setCreate(int level){
		if (pj == 2){
			create = level;
		}else{
			create = 0;
		}
	}
	
	/**
	 * Delete needs pj 2 and warn true together; any other case stores 0.
	 */
	protected void setDelete(int level, boolean warn){
		if (pj == 2){
			if (warn){
				delete = level;
			}else{
				delete = 0;
			}
		}else{
			delete = 0;
		}
	}
	
	/**
	 * Copies viewdetail as it is at this moment, so calling it before or after setViewdetail
	 * changes the result.
	 */
	protected void setChgowner(boolean owner){
		if (owner){
			chgowner = viewdetail;
		}else{
			chgowner = 0;
		}
	}
	
	protected void setViewdetail(int view, boolean warn){
		if (warn) {
			viewdetail = 2;  //表示干协办
		}else{
			viewdetail = view;
		}
	}
	
	protected void setViewlink(int warn, boolean link){
		viewlink = warn;
	}
	
	protected void setViewflow(int warn, boolean link){
		viewflow = warn;
	}
	
	/**
	 * Caps history at 1: a warn of 2 or more stores 1, while 0 or 1 is stored unchanged.
	 */
	protected void setViewhis(int warn, boolean link){
		if (!link && warn == 2) {
			viewhis = 1;  //表示允许但没必要
		}else{
			if (warn > 1){
				viewhis = 1;  //表示允许但没必要
			}else{
				viewhis = warn;
			}
		}
	}
	
	/**
	 * Dealer level becomes 2 when setDealer is true and 0 otherwise.
	 */
	protected void setViewDealer(int level, boolean setDealer){
		if (setDealer) {
			setdealer = 2;  //表示允许
		}else{
			setdealer =0;
		}
	}
	
	public int getCreateLevel(){
		return create;
	}
	
	public int getDeleteLevel(){
		return delete;
	}
	
	public int getDetailLevel(){
		return viewdetail;
	}
	
	public int getLinkLevel(){
		return viewlink;
	}
	
	public int getFlowLevel(){
		return viewflow;
	}
	
	public int getHisLevel(){
		return viewhis;
	}
	
	public int getOwnerLevel(){
		return chgowner;
	}
	
	public int getDealerLevel(){
		return setdealer;
	}
}
