/*
 * Holds one entry of the sort list built by SysIndicatorDataDAO.getSysIndicatorSORT, which fills
 * sortname and sorttype; objecttype is not set there and stays 0.
 */
package com.galnevia.process.system.indicator.vo;

public class PJIndicatorVO {

    private String sortname ;//归属名称
    private int sorttype ;//归属类型;
    private int objecttype ;

    public int getObjecttype() {
        return objecttype;
    }

    public void setObjecttype(int objecttype) {
        this.objecttype = objecttype;
    }

    public String getSortname() {
        return sortname;
    }

    public void setSortname(String sortname) {
        this.sortname = sortname;
    }

    public int getSorttype() {
        return sorttype;
    }

    public void setSorttype(int sorttype) {
        this.sorttype = sorttype;
    }

}
