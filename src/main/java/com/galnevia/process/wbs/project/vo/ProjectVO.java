/*
 * A mutable holder for one project's attributes, such as hierarchy, classification, status, dates,
 * indicators and display names, all exposed as public fields with no validation. Two instances
 * count as equal only when their projectid values match, and hashCode uses the same id, so
 * hash-based sets and maps treat entries with the same id as one project. Most text fields start
 * as "" rather than null. Date fields, the parent fields and a few others start unset.
 */
package com.galnevia.process.wbs.project.vo;

import java.util.ArrayList;
import java.util.Date;

public class ProjectVO {
    public ProjectVO() {
    }

    public long projectid;
    public long parentprojectid;

    public String getParentprojectcode() {
        return parentprojectcode;
    }

    public void setParentprojectcode(String parentprojectcode) {
        this.parentprojectcode = parentprojectcode;
    }

    /**
     * Compares projectid alone, so two objects with different names, dates or lists are still
     * equal if their ids match; null or any other type gives false.
     */
    public boolean equals(Object object){
    	if(!(object instanceof ProjectVO)){
    		return false;
    	}
    	ProjectVO vo=(ProjectVO)object;
    	if(this.projectid==vo.projectid){
    		return true;
    	}else {
			return false;
		}
    }

    public int hashCode(){
    	// Folds the 64-bit id into an int by XOR-ing its high and low halves, which keeps it
    	// consistent with equals; for example, projectid 5 has a zero high half and hashes to 5.
    	return (int)(projectid ^ (projectid >>> 32));
    }
    public String parentprojectcode;

    public String parentprojectname;

    public int type;

    public String projectname;

    public int methodid;

    public int projecttype;
    public String projecttypeName = "";

    public int projectstatusid;
    public int currentstatus;
    public String statusName = "";

    public int phaseid;
    public String phaseName = "";
    public String projectcode = "";
    public int rank;
    public String rankName = "";

    public float score;

    public int rankmanul;

    public String sequencekey = "";

    public int prioritytypeid;

    public String priorityName = "";

    public int departmentid;

    public String departmentname = "";

    public String accountcode = "";

    public Date requirestartdate;

    public Date requireenddate;

    public Date planstartdate;

    public Date planenddate;
    public Date actualstartdate;
    public Date actualenddate;


    public Date firststartdate;
    public Date firstenddate;
    public Date previousstartdate;

    public Date previousenddate;

    public Date basestartdate;

    public Date baseenddate;

    public String description = "";

    public String remark = "";

    public Date modifydate;

    public int modifyperson;

    public String modifypersonname = "";

    public int delflag;

    public int startyear;

    public int isopitem;

    public int draftflag;

    public int benefitindicator = 0;

    public int costindicator = 0;

    public int scheduleindicator = 0;

    public int riskindicator = 0;

    public int effortmode = 0;

    public int isRead = 0;

    public float completPercent = 0.0f;

    public String projectManager = "";

    public String contractSignUp = "";

    public int timesheetmode = 0;

    public int taskmode = 0;

    public int pptype = 0;

    public String departmentcode = "";

    /**
     * Untyped lists that start empty, so callers can add to them without a null check.
     */
    public ArrayList rolelist = new ArrayList();

    public ArrayList characlist = new ArrayList();

    public int original = 0;

    public int originalid = 0;
    public boolean haveMSP = false;

  public String projectParent;
  public String defaltstartdate;

  public int tracktype;

  public String currentphaseName="";

}
