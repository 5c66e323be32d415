/*
 * Holds one productivity entry for a project: two measured doubles, the assessed work's id and
 * name, and text for units, assessment type and description; every member is plain field access.
 */
package com.galnevia.process.cmmi.assesswork.vo;

public class ProductivityVO {
	
	/**
	 * The five String fields start as "", so they read empty rather than null until a setter runs;
	 * a setter may still store null.
	 */
	private    String   moduleunit = "" ;
	/**
	 * avgvalue and codevalue default to 0.0 and are stored as given; neither is computed or
	 * checked against the other.
	 */
	private    double   avgvalue ;
	private    double   codevalue ;
	/**
	 * projectid and assessworkid are ints that read 0 until set; setProjectid takes its argument
	 * as ProjectID but stores it in projectid.
	 */
	private    int  projectid ;
	private    int  assessworkid ;
	private   String  assessworkname ="" ;
	private   String   assesstype = "";
	private  String  productivityunit  = "";
	private   String  description  = "";

	public    String getAssesstype() {
		return assesstype;
	}

	public     void   setAssesstype(String assesstype) {
		this.assesstype= assesstype;
	}

	public     int  getAssessworkid() {
		return  assessworkid;  
	}

	public     void   setAssessworkid( int assessworkid ) {
		this.assessworkid = assessworkid;
	}
	public     String getAssessworkname() {
		return  assessworkname ; 
	}
	public      void   setAssessworkname( String assessworkname ) {
		this.assessworkname = assessworkname ;
	}

	public   double  getAvgvalue()  {
		return  avgvalue ;
	}
	public   void   setAvgvalue( double  avgvalue) {
		this.avgvalue =avgvalue ;
	}
	public   double   getCodevalue() {
		return codevalue ;
	}
	public   void   setCodevalue(double codevalue) {
	this.codevalue =  codevalue;
	}

	public   String  getDescription() {
		return description ;
	}
	public  void   setDescription(String description) {


		this.description  = description ;
	}

	public  String getModuleunit() {
		return moduleunit;
	}
	public  void    setModuleunit(String moduleunit) {
		this.moduleunit = moduleunit;
	}
	public  String getProductivityunit() {
		return productivityunit;

	}
	public  void   setProductivityunit(String productivityunit) {

		this.productivityunit = productivityunit;
	}

	public   int   getProjectid() {

		return projectid;
	}

	public   void   setProjectid( int ProjectID) {

		this.projectid =ProjectID ; 

	}


}
