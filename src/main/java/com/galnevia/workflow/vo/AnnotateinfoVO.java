/*
 * Holds one annotation record as public fields. It has int ids for the object, workflow, step and
 * users. Its text fields, such as remark, the names and the dates, start as empty strings rather
 * than null.
 */
package com.galnevia.workflow.vo;

public class AnnotateinfoVO {
    public int annotateid;

    public int objecttype;

    public int objectid;

    public int wfid;

    public int wfstepid;

    public int userid;

    public int status;

    public int result;

    public int modifyperson;

    public String remark = "";

    public String userName = "";

    public String modifydate = "";

    public String modifypersonName = "";

    public int bugcount;

    public String annotateName = "";

    public String annotateUserName = "";

    public String enddate = "";

    public String startdate = "";

}
