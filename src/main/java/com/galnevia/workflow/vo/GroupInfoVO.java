/*
 * Holds a group record with modifier details and a delete flag.
 */
package com.galnevia.workflow.vo;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoVO  {
    public int groupid;

    public String groupname = "";

    public String remark = "";

    public String modifydate = "";

    public int modifyperson;

    public String modifypersonName = "";

    public int delflag;

    /**
     * Raw list that starts empty; this class fixes no element type, so readers must cast each
     * entry.
     */
    public List userlist = new ArrayList();

}
