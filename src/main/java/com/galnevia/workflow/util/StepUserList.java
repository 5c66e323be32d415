/*
 * Keeps StepUser entries in insertion order, with a public sel flag stored beside them.
 */
package com.galnevia.workflow.util;

import java.util.ArrayList;
import java.util.List;

public class StepUserList {
    public boolean sel=false;
    private List stepList=new ArrayList();

    public StepUserList(){

    }

    public int size(){
        return stepList.size();
    }

    public StepUser get(int index){
        // Casts the stored entry back to StepUser. An index outside 0 to size()-1 throws.
        return (StepUser)stepList.get(index);
    }

    public void add(StepUser stepUser){
        stepList.add(stepUser);
    }
}
