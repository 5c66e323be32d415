/*
 * Carries one row of a workflow list: the object type and id as ints and as strings, workflow and
 * step ids, and names.
 */
package com.galnevia.workflow.vo;

public class FlowListVO {

    public int objecttype;

    public String strObjType = "";

    public int objectid;

    public String strObjID = "";

    public int wfid;

    public String wfname = "";

    public int wfstepid;

    public int stepid;

    public int steptype;

    public String wfstepname = "";

    /**
     * Unlike the other strings here, the two start dates have no default and stay null until set.
     */
    public String wfstartdate;

    public String wfstepstartdate;

    public String username = "";

}
