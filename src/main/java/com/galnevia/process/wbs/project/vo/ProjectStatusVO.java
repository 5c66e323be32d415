/*
 * Keeps a project's id, type, status text and current status code, plus a private list of known
 * statuses, each an id with a name and a description. Entries are added with addStatItem and read
 * back by id, each lookup scanning the whole list in insertion order.
 */
package com.galnevia.process.wbs.project.vo;

import java.util.ArrayList;
import java.util.Iterator;

public class ProjectStatusVO {

    public ProjectStatusVO() {
    }

    public long projectid;

    public String projecttype = "";

    public String projectstatus = "";

    public int statcode;

    private ArrayList statuslist = new ArrayList();

    /**
     * return project status list, without the current status
     */
    public ArrayList getStatusList() {
        // Collects the ids of all entries whose id differs from statcode, boxed as Integer and in
        // insertion order. An empty list, or one holding only the current code, gives an empty
        // result.
        ArrayList list = new ArrayList();
        Iterator it = statuslist.iterator();
        while (it.hasNext()) {
            Stat sta = (Stat)it.next();
            if (sta.id != statcode) {
                list.add(new Integer(sta.id));
            }
        }

        return list;
    }

    /**
     * The loop does not stop at a match, so for a repeated id the last entry added wins. An
     * unknown id yields an empty string.
     */
    public String getStatusName(int id) {
        String localName = "";
        Iterator it = statuslist.iterator();
        while (it.hasNext()) {
            Stat sta = (Stat)it.next();
            if (sta.id == id) {
                localName = sta.name;
            }
        }

        return localName;
    }

    /**
     * Uses the same last-match rule as getStatusName and also returns an empty string when nothing
     * matches.
     */
    public String getStatusDescription(int id) {
        String description = "";
        Iterator it = statuslist.iterator();
        while (it.hasNext()) {
            Stat sta = (Stat)it.next();
            if (sta.id == id) {
                description = sta.des;
            }

        }

        return description;
    }

    /**
     * The second argument is stored as the name that getStatusName returns, and the third as the
     * description that getStatusDescription returns.
     */
    public void addStatItem(int id, String descip, String name) {
        Stat sta = new Stat();
        sta.id = id;
        sta.name = descip;
        sta.des = name;
        statuslist.add(sta);
    }

    private class Stat {

        public int id;
        public String name;
        public String des;
    }
}
