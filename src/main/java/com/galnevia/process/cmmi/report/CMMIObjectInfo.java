/*
 * Mutable record of an object's ids, name, turn, scale and type.
 */
package com.galnevia.process.cmmi.report;

public class CMMIObjectInfo {
    public long objectuid;
    public int objectid;
    public String objectname;
    public int turn;
    public double scale;
    public int objtype;
}
