/*
 * Holds one bug entry, linked to an annotation through annotateid; remark, locationpath and
 * linkfile start as empty strings.
 */
package com.galnevia.workflow.vo;

public class BugInfo {

    public String remark = "";

    public int bugtype;

    public int severity;

    public int annotateid;

    public String locationpath = "";

    public String linkfile = "";

    public int bugid;

}
