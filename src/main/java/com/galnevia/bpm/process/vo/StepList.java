/*
 * Gathers distinct step ids from step record rows and remembers, for each id, the user passed with
 * the first row that carried it. toString returns the ids led by "-1", e.g. steps 4 and 9 give
 * "-1,4,9", so the result is never empty even with no steps.
 */
package com.galnevia.bpm.process.vo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class StepList
{
    private Vector<Integer> all;
    private Map<Integer, Integer> stepuser;
    
    public StepList() {
        this.all = new Vector<Integer>();
        this.stepuser = new HashMap<Integer, Integer>();
    }
    
    public void add(final Vector stepvec, final int user) {
        // Each element is read as a Hashtable with a "WFSTEPID" value that must parse as an
        // integer. A repeated id is skipped, so a later call never replaces the user stored for
        // it.
        for (final Hashtable step : (Vector<Hashtable>) stepvec) {
            final int stepid = Integer.parseInt(step.get("WFSTEPID").toString());
            if (this.all.contains(stepid)) {
                continue;
            }
            this.all.add(stepid);
            this.stepuser.put(stepid, user);
        }
    }
    
    /**
     * Returns -1 for a step id that was never added.
     */
    public int getUser(final int stepid) {
        if (this.stepuser.containsKey(stepid)) {
            return this.stepuser.get(stepid);
        }
        return -1;
    }
    
    public int size() {
        return this.all.size();
    }
    
    public int get(final int index) {
        return this.all.get(index);
    }
    
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("-1");
        for (final int val : this.all) {
            sb.append(",").append(val);
        }
        return sb.toString();
    }
}
