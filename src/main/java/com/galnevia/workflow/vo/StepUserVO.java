/*
 * Describes a step's selected user and its candidate users for one workflow run. newStepUser
 * builds an instance from a StepUserDefVO. getCurrentUser and getFixUser copy an existing instance
 * against a definition and differ only in how fixflag is set. User ids are held as strings and
 * turned into VPNameList entries with Integer.parseInt, so any id passed to setAvailableUser must
 * be numeric text.
 */
package com.galnevia.workflow.vo;

import java.util.ArrayList;
import java.util.List;

public class StepUserVO {

	public String stepid;

	public String stepname;

	public int fixflag;//是否固定:0:可选 1:固定

	public int initusertype;
    
    public String stepcode = "";

	private String userid = "";
    
    private String username = "";
    
    public String inituserid = "";
    
    public boolean stepsel = false;
	
	private List userHM = new ArrayList();
	
	public void setUser( String userid , String username )    {
	    this.userid = userid;
	    this.username = username;
	}
	
	public void setAvailableUser( String userid , String username )   {
        // Parses the id, so empty or non-numeric text throws NumberFormatException.
        userHM.add( new VPNameList( Integer.parseInt( userid ) , username ) );
	}
	
	public VPNameList getExistUser()    {
	    
	    // -1 stands for no selected user when userid is empty; a non-empty id must parse as an
	    // int.
	    int id = -1;
	    if( userid.length() > 0 )   {
	        id = Integer.parseInt( userid );
	    }
	    
	    return new VPNameList( id , username );
	}
	
	public List getAvailableUser()   {
	    return userHM;
	}
	
	public StepUserVO getCurrentUser( StepUserDefVO defvo , boolean stepsel )  {
	    StepUserVO stepvo = new StepUserVO();
	    
        stepvo.stepid         = stepid;
        stepvo.stepname       = stepname;
        stepvo.fixflag        = 0;
        stepvo.stepsel        = stepsel;
        
        // fixflag becomes 1 if the definition fixes the initial user or if lastuserflag is 0. For
        // example, inituserflag 0 with lastuserflag 0 still gives 1, and only inituserflag 0 with
        // lastuserflag 1 leaves 0.
        if( defvo.inituserflag == 1 )   {
            stepvo.fixflag = 1;
        }
        
        if( defvo.lastuserflag == 0 )   {
            stepvo.fixflag = 1;
        }
        
        stepvo.initusertype   = defvo.initusertype;
	    stepvo.userid         = userid;
	    stepvo.username       = username;
	    // The candidate list is shared with this instance, not copied, so the next call also
	    // appends the current user to this object's own list.
	    stepvo.userHM         = userHM;
	    
	    stepvo.setAvailableUser( userid , username );
	    
	    stepvo.inituserid     = defvo.getInitUser();
        
        stepvo.stepcode = defvo.stepcode;

	    return stepvo;
	}

    public StepUserVO getFixUser( StepUserDefVO defvo , boolean stepsel )  {
        StepUserVO stepvo     = new StepUserVO();

        stepvo.stepid         = stepid;
        stepvo.stepname       = stepname;
        // Always fixed, whatever the definition's flags say.
        stepvo.fixflag        = 1;
        stepvo.stepsel        = stepsel;

        stepvo.initusertype   = defvo.initusertype;
        stepvo.userid         = userid;
        stepvo.username       = username;
        // Same list sharing as in getCurrentUser: the append below also changes this instance's
        // candidates.
        stepvo.userHM         = userHM;
        
        stepvo.setAvailableUser( userid , username );
        
        stepvo.inituserid     = defvo.getInitUser();
        
        stepvo.stepcode = defvo.stepcode;
        
        return stepvo;
    }

    /**
     * 根据定义产生一个新的步骤，用户为初始用户
     */
	public static StepUserVO newStepUser( StepUserDefVO defvo , boolean stepsel )    {
	    StepUserVO stepvo   = new StepUserVO();

	    stepvo.stepid       = defvo.stepid;
	    stepvo.stepname     = defvo.stepname;
	    stepvo.initusertype = defvo.initusertype;
	    stepvo.fixflag      = 0;
	    stepvo.stepsel      = stepsel;
	    
	    if( defvo.inituserflag == 1 )   {
	        stepvo.fixflag = 1;
	    }
	    
	    // Only initusertype 1 preselects the initial user and offers it as a candidate. Other
	    // types leave userid empty and the candidate list empty.
	    if( defvo.initusertype == 1 )   {
	        stepvo.setUser( defvo.getInitUser() , defvo.initusername );
	        stepvo.setAvailableUser( defvo.getInitUser() , defvo.initusername );
	    }
	    
	    stepvo.inituserid  = defvo.getInitUser();
        
        stepvo.stepcode = defvo.stepcode;
	    
	    return stepvo;
	}
	
}
