/*
 * Mutable holder for an activity record: numeric id, name and paraid.
 */
package com.galnevia.process.cmmi.report;

public class CMMIActInfo {
    public int actid;
    public String actname;
    public long paraid;
}
