/*
 * Carries one task's assessment figures together with the task's identity and edit bookkeeping.
 * Every member is a plain field with a getter and setter, with no checks or derived values.
 */
package com.galnevia.process.cmmi.assesswork.vo;

public class AssessworkVO {

	private   int   assessphase ;

	private int  scopetype ;
	private int  scopepriority ;
	/**
	 * Unlike scopetype and scopepriority, scopecomplex is a float and can hold fractional values.
	 */
	private float scopecomplex ;

	/**
	 * assessunit and assessremark start as empty strings, while taskName, modifyDate and
	 * sequenceKey start null, so code reading them must allow for that difference.
	 */
	private    String  assessunit = "";

	/**
	 * The plan, actual and planned-workload figures are floats defaulting to 0.0 and are stored as
	 * given, so negative or unrounded values pass through unchanged.
	 */
	private    float    assessplan  ;

	private    float    assessactual  ;

	private    float   assessplanworkload ;

	private    String  assessremark  = "";
	private int assessworktype;
	/**
	 * The task, project and parent task ids are longs defaulting to 0, so an unset id reads as 0.
	 */
	private    long taskID ;
	private    long  projectID ;
	private    String taskName ;
	private    long  parentTaskID ;


	/**
	 * modifyDate is kept as a String, so its format is whatever the caller supplies; nothing here
	 * parses or checks it.
	 */
	private  String   modifyDate ;

	private int  modifyPerson ;

	private int delFlag ;

	private String sequenceKey ;

	/**
	 * isEdit, isAdd and isDel start at 1 while delFlag starts at 0. A new object therefore reports
	 * those three flags set and the delete flag clear until a setter changes them.
	 */
	private int isEdit = 1 ;

	private int isAdd = 1 ;

	private int isDel = 1 ;

	public   float getAssessactual() {
		return assessactual;
	}
	public   void   setAssessactual(float assessactual) {
		this.assessactual = assessactual;
	}
	public   float getAssessplan() {
		return assessplan;
	}
	public   void   setAssessplan(float assessplan) {
		this.assessplan = assessplan;
	}

	public   float   getAssessplanworkload() {
		return assessplanworkload;
	}
	public   void   setAssessplanworkload(float assessplanworkload) {
		this.assessplanworkload = assessplanworkload;
	}
	public   String getAssessremark() {
		return assessremark;
	}
	public   void  setAssessremark(String remark) {
		this.assessremark = remark;
	}
	public   String getAssessunit() {
		return assessunit;
	}
	public   void   setAssessunit(String assessunit) {
		this.assessunit = assessunit;
	}

	public   int getAssessphase() {
		return assessphase;
	}
	public   void   setAssessphase(int assessphase) {
		this.assessphase = assessphase;
	}
	public   float getScopecomplex() {
		return scopecomplex;
	}
	public   void setScopecomplex(float scopecomplex) {
		this.scopecomplex = scopecomplex;
	}
	public   int getScopepriority() {
		return scopepriority;
	}
	public   void  setScopepriority(int scopepriority) {
		this.scopepriority = scopepriority;
	}
	public   int getScopetype() {
		return scopetype;
	}
	public   void    setScopetype(int scopetype) {
		this.scopetype = scopetype;
	}

	public   int  getDelFlag() {

		return  delFlag;
	}

	public void  setDelFlag(int delFlag) {

		this.delFlag = delFlag;
	}
	public   int   getIsAdd() {

		return   isAdd;

	}

	public   void  setIsAdd(int isAdd) {
		this.isAdd = isAdd;
	}

	public   int  getIsDel() {

		return isDel;

	}

	public  void setIsDel(int isDel) {
		this.isDel = isDel;

	}

	public  int getIsEdit() {
		return isEdit;

	}

	public  void  setIsEdit(int isEdit) {
		this.isEdit = isEdit;

	}


	public  String  getModifyDate() {
		return modifyDate;
	}
	public  void  setModifyDate( String  ModifyDate) {
		this.modifyDate = 	ModifyDate;
	}

	public int  getModifyPerson() {
		return 	modifyPerson;
	}
	public void  setModifyPerson(int   modifyPerson) {
		this.modifyPerson = modifyPerson;
	}
	public    long   getParentTaskID() {
		return 	parentTaskID;
	}
	public    void   setParentTaskID( long ParentTaskId) {
		this.parentTaskID = ParentTaskId;
	}

	public    long   getProjectID() {
		return projectID;
	}
	public    void   setProjectID(long ProjectID) {
		this.projectID = ProjectID;
	}
	public   String   getSequenceKey() {
		return sequenceKey;
	}

	public  void   setSequenceKey(String sequenceKey) {
		this.sequenceKey = sequenceKey ;
	}

	public    long   getTaskID() {
		return   taskID;
	}

	public   void    setTaskID( long TaskID) {
		this.taskID = TaskID;
	}


	public    String getTaskName() {

		return  taskName;
	}

	public    void setTaskName( String TaskName) {

		this.taskName = TaskName;
	}
	public int getAssessworktype() {
		return assessworktype;
	}
	public void setAssessworktype(int assessworktype) {
		this.assessworktype = assessworktype;
	}
}
