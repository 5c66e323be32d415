/*
 * Defines who starts a workflow step. The initial user string is kept whole and is also split into
 * a set, so containUser can test a single id.
 */
package com.galnevia.workflow.vo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 用户步骤定义
 *
 */

public class StepUserDefVO {

	public String stepid;

	public String stepname;
	
	public String initusername = "";

	public int initusertype;
	
	public int inituserflag;
    
    public int lastuserflag;

    public int startuserflag;

    public List rolelist = new ArrayList();

	private String inituserid    = "0";
    
    private HashSet inituserHM = new HashSet();
    
    public String stepcode = "";
	
	public void setInitUser( String userid )   {
	    this.inituserid    = userid;
	    
	    // A value such as "3,7" adds "3" and "7"; the set is never cleared, so a later call keeps
	    // the earlier ids while getInitUser returns only the latest string.
	    String[] ss = userid.split( "," );
	    for( int i=0; i<ss.length; i++    
	    ) {
	        inituserHM.add( ss[i] );
	    }
	}
	
	public boolean containUser( String userid )  {
	    return inituserHM.contains( userid );
	}

	public String getInitUser() {
		return inituserid;
	}
	
}
