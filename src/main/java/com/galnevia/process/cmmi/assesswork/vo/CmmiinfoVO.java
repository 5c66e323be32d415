/*
 * Holds a project's settings: team scale and gsk text, requirement and item counts, a delay in
 * weeks, and three families of bounds (plain, load and completion), each with a limit pair and an
 * alarm pair. The constructor fills every bound before any setter can run, so a new object starts
 * with each upper value at 30.0 and each lower value at -30.0. Setters then replace single values,
 * with no check that a lower value stays below its upper value.
 */
package com.galnevia.process.cmmi.assesswork.vo;

public class CmmiinfoVO {

	private   int   projectid ;
	/**
	 * teamscale and gsk get "" both here and again in the constructor, so they read "" rather than
	 * null on any new object.
	 */
	private   String  teamscale = "";
	private  int  reqnum ;
	/**
	 * The twelve bound fields are doubles with no initializer of their own, so their starting
	 * values come only from the constructor.
	 */
	private  double  alarmlower  ;
	private  double  alarmupper   ;
	private  int    cfgitemnum ;
	
	private   double  completealarmlower   ;
	private   double  completealarmupper ;
	private   double  completelowerlimit ;
	
	private  double  completeupperlimit ;
	private  String  gsk  = "";
	private   double  loadalarmlower ;
	private   double  loadalarmupper ;
	
	private   double  loadlowerlimit  ;
	private   double  loadupperlimit  ;
	private   double  lowerlimit  ;
	private    double  upperlimit ;
	
	/**
	 * delayweek is an int count of weeks that the constructor sets to 0.
	 */
	private  int  delayweek ;
	
	
	public  void setDelayweek(int delayweek) {
		this.delayweek = delayweek;
	}
	public  int getDelayweek() {
		return delayweek;
	}
	
	
	
    public double getAlarmlower() {
		return alarmlower;
	}




	public void setAlarmlower(double alarmlower) {
		this.alarmlower = alarmlower;
	}




	public double getAlarmupper() {
		return alarmupper;
	}




	public void setAlarmupper(double alarmupper) {
		this.alarmupper = alarmupper;
	}




	public int getCfgitemnum() {
		return cfgitemnum;
	}




	public void setCfgitemnum(int cfgitemnum) {
		this.cfgitemnum = cfgitemnum;
	}




	public double getCompletealarmlower() {
		return completealarmlower;
	}




	public void setCompletealarmlower(double completealarmlower) {
		this.completealarmlower = completealarmlower;
	}




	public double getCompletealarmupper() {
		return completealarmupper;
	}




	public void setCompletealarmupper(double completealarmupper) {
		this.completealarmupper = completealarmupper;
	}




	public double getCompletelowerlimit() {
		return completelowerlimit;
	}




	public void setCompletelowerlimit(double completelowerlimit) {
		this.completelowerlimit = completelowerlimit;
	}




	public double getCompleteupperlimit() {
		return completeupperlimit;
	}




	public void setCompleteupperlimit(double completeupperlimit) {
		this.completeupperlimit = completeupperlimit;
	}




	public String getGsk() {
		return gsk;
	}




	public void setGsk(String gsk) {
		this.gsk = gsk;
	}




	public double getLoadalarmlower() {
		return loadalarmlower;
	}




	public void setLoadalarmlower(double loadalarmlower) {
		this.loadalarmlower = loadalarmlower;
	}




	public double getLoadalarmupper() {
		return loadalarmupper;
	}




	public void setLoadalarmupper(double loadalarmupper) {
		this.loadalarmupper = loadalarmupper;
	}




	public double getLoadlowerlimit() {
		return loadlowerlimit;
	}




	public void setLoadlowerlimit(double loadlowerlimit) {
		this.loadlowerlimit = loadlowerlimit;
	}




	public double getLoadupperlimit() {
		return loadupperlimit;
	}




	public void setLoadupperlimit(double loadupperlimit) {
		this.loadupperlimit = loadupperlimit;
	}




	public double getLowerlimit() {
		return lowerlimit;
	}




	public void setLowerlimit(double lowerlimit) {
		this.lowerlimit = lowerlimit;
	}




	public int getProjectid() {
		return projectid;
	}




	public void setProjectid(int projectid) {
		this.projectid = projectid;
	}




	public int getReqnum() {
		return reqnum;
	}




	public void setReqnum(int reqnum) {
		this.reqnum = reqnum;
	}




	public String getTeamscale() {
		return teamscale;
	}




	public void setTeamscale(String teamscale) {
		this.teamscale = teamscale;
	}




	public double getUpperlimit() {
		return upperlimit;
	}




	public void setUpperlimit(double upperlimit) {
		this.upperlimit = upperlimit;
	}




	/**
	 * Each bound pair is set symmetrically around 0; for example, loadlowerlimit -30.0 and
	 * loadupperlimit 30.0 span a band 60 wide. Each alarm pair starts equal to its limit pair
	 * until a setter changes one of them.
	 */
	public CmmiinfoVO() {
		this.teamscale = "";
		// Setting reqnum and cfgitemnum to 0 repeats the int defaults, so both counts read 0 if
		// never set.
		this.reqnum = 0;
		this.cfgitemnum = 0;
		this.gsk = "";
		this.loadupperlimit = 30.00;
		this.loadlowerlimit = -30.00;
		this.loadalarmupper = 30.00;
		this.loadalarmlower = -30.00;
		
		this.completeupperlimit = 30.00;
		this.completelowerlimit = -30.00;
		this.completealarmupper = 30.00;
		this.completealarmlower = -30.00;
		
		this.upperlimit = 30.00;
		this.lowerlimit = -30.00;
		this.alarmupper = 30.00;
		this.alarmlower = -30.00;
		
		this.delayweek = 0;
	}


	
	
	
	
}
