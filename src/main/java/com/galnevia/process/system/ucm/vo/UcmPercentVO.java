/*
 * Pairs an integer percentlink, zero by default, with a raw list that starts empty; getStatlist
 * returns that same list, not a copy.
 */
package com.galnevia.process.system.ucm.vo;

import java.util.ArrayList;

public class UcmPercentVO {
    private int percentlink = 0;
    private ArrayList statlist = new ArrayList();

    public int getPercentlink() {
        return percentlink;
    }

    public void setPercentlink(int percentlink) {
        this.percentlink = percentlink;
    }

    public ArrayList getStatlist() {
        return statlist;
    }

    public void setStatlist(ArrayList statlist) {
        this.statlist = statlist;
    }
}
