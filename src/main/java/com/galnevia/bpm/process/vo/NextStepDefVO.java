/*
 * Holds one outgoing transition of a step: its type, target, sequence, condition code and the ids
 * of the next steps, with join flag and join step both defaulting to "0".
 */
package com.galnevia.bpm.process.vo;

import java.util.ArrayList;
import java.util.List;

public class NextStepDefVO
{
    public int nexttype;
    public String next;
    public String seq;
    public String condcode;
    public List<String> nextstep;
    public String joinflag;
    public String joinstep;
    
    public NextStepDefVO() {
        this.nextstep = new ArrayList<String>();
        this.joinflag = "0";
        this.joinstep = "0";
    }
    
    /**
     * Appends to nextstep rather than replacing it, so "3,5" adds "3" and "5", and a second call
     * adds more entries after them.
     */
    public void setNextStep(final String ns) {
        final String[] val = ns.split(",");
        for (int i = 0; i < val.length; ++i) {
            this.nextstep.add(val[i]);
        }
    }
    
    public List<String> getNextStep() {
        return this.nextstep;
    }
}
