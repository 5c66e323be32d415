/*
 * Holds one workflow step's identity and users. The executed user and each available user are kept
 * as "id,name" strings.
 */
package com.galnevia.workflow.util;

import java.util.ArrayList;
import java.util.List;

public class StepUser {
    public String stepid;
    public String stepcode;
    public String stepname;
    public int initusertype;
    public String inituserid = "";
    public int fixflag;
    private String euser="";               //已执行人
    private List selUserList=new ArrayList();   //可执行人

    public StepUser(){

    }

    public String getExistUser(){
        return euser;
    }

    /**
     * Returns the internal list itself, so changes made by callers affect this object.
     */
    public List getAvailableUser(){
        return selUserList;
    }

    public void setExistUser(String tempeuser,String tempeusername){
        // Joins id and name with a comma, for example "7,Admin".
        euser=tempeuser+","+tempeusername;
    }

    public void addAvailableUser(String userId,String userName){
        selUserList.add(userId+","+userName);
    }
}
