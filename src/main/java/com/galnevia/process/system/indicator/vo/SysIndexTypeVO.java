/*
 * Used in two ways by SysIndicatorDataDAO.getSysIndexs. As the returned container, indexlist holds
 * the group headers and sortlist holds the distinct sort names. As a group header, the sort and
 * index fields are set and indexlist holds that group's SysIndexVO rows.
 */
package com.galnevia.process.system.indicator.vo;

import java.util.ArrayList;

public class SysIndexTypeVO {


    private int sorttype;
    private String sortname;
    private String indexname;
    private int indextype;
    private ArrayList indexlist ;

    private ArrayList sortlist  ;

    /**
     * Both lists start empty, so the getters return an empty list rather than null unless a setter
     * has stored null.
     */
    public SysIndexTypeVO(){
        indexlist = new ArrayList();

        sortlist = new ArrayList();
    }
    public ArrayList getIndexlist() {
        return indexlist;
    }

    public void setIndexlist(ArrayList indexlist) {
        this.indexlist = indexlist;
    }

    public ArrayList getSortlist() {
        return sortlist;
    }

    public void setSortlist(ArrayList sortlist) {
        this.sortlist = sortlist;
    }

    public String getIndexname() {
        return indexname;
    }

    public void setIndexname(String indexname) {
        this.indexname = indexname;
    }

    public int getIndextype() {
        return indextype;
    }

    public void setIndextype(int indextype) {
        this.indextype = indextype;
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
