/*
 * Mutable record of one task's id, name, and baseline, planned and actual start and end dates,
 * with an achivedone flag that starts false.
 */
package com.galnevia.process.cmmi.report;

import java.util.Date;

public class CMMITaskInfo {
    public long taskid;
    public String taskname;
    public Date basestartdate;
    public Date baseenddate;
    public Date planstartdate;
    public Date planenddate;
    public Date actualstartdate;
    public Date actualenddate;
    public boolean achivedone = false;
    
    public CMMITaskInfo() {
        super();
    }

}
