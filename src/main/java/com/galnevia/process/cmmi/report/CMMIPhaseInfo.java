/*
 * Mutable record of a phase: ids, name, start and end dates, planned and actual durations.
 */
package com.galnevia.process.cmmi.report;

import java.util.Date;

public class CMMIPhaseInfo {
    public long phaseuid;
    public int phaseid;
    public String phasename;
    public Date startdate;
    public Date enddate;
    public int planduration;
    public int actualduration;
}
