/*
 * Pairs a step name with a user name, both given to the constructor.
 */
package com.galnevia.workflow.vo;

public class StepTip {

    public String stepname;
    
    public String username;
    
    public StepTip( String stepname , String username ) {
        this.stepname = stepname;
        this.username = username;
    }
    
}
