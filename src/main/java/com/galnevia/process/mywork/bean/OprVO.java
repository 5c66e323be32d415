/*
 * Holds one operation record: its type, code and name, project, principal, creator and last
 * modifier, required, planned and actual dates, effort, cost, severity and priority. Each field
 * has one getter and one setter, and neither does any validation or conversion: setters store
 * whatever they receive, including null, and getters return it unchanged. String fields start as
 * empty strings and numeric fields as 0, so a fresh object returns "" or 0 rather than null. Every
 * date, and status, severity and priority too, is kept as text, so any format rules belong to the
 * code that fills it.
 */
package com.galnevia.process.mywork.bean;

/**
 * The fields have package access, so classes in this package can read and write them directly
 * without the accessors.
 */
public class OprVO {
    /**
     * oprtype and oprtypename are stored separately and never kept in step, so setting one leaves
     * the other as it was.
     */
    int oprtype;
    String oprtypename = "";
    int oprid;
    String code = "";
    String name = "";
    String classified = "";
    String status = "";
    /**
     * The id and name pairs for project, principal, creator and last modifier are also
     * independent; for example, setProjectid(15) does not change projectname.
     */
    int projectid;
    String projectname = "";
    int principalid;
    String principal = "";
    String description = "";
    String remark = "";
    int crtuserid;
    String crtuser = "";
    String crtdate = "";
    int modifypersonid;  //最后修改人
    String modifyperson = "";   //最后修改人
    String modifydate = "";  //最后修改时间
    /**
     * Dates are plain strings, with "" meaning unset; nothing here parses or compares them.
     */
    String reqstartdate = "";
    String reqenddate = "";
    String planstartdate = "";
    String planenddate = "";
    String actualstartdate = "";
    String actualenddate = "";
    /**
     * Numeric fields default to 0, so an unset value cannot be told apart from a real 0.
     */
    double planwork;
    double actualwork;
    double actualcost;
    String severity = "";
    String priority = "";


    /**
     * Stored exactly as given; this class does not fix whether it is a fraction or a percentage.
     */
    double completepercent;

    /**
     * Leaves every field at its declared default.
     */
    public OprVO() {
    }

    public double getActualcost() {
        return actualcost;
    }

    public void setActualcost(double actualcost) {
        this.actualcost = actualcost;
    }

    public String getActualenddate() {
        return actualenddate;
    }

    public void setActualenddate(String actualenddate) {
        this.actualenddate = actualenddate;
    }

    public String getActualstartdate() {
        return actualstartdate;
    }

    public void setActualstartdate(String actualstartdate) {
        this.actualstartdate = actualstartdate;
    }

    public double getActualwork() {
        return actualwork;
    }

    public void setActualwork(double actualwork) {
        this.actualwork = actualwork;
    }

    public String getClassified() {
        return classified;
    }

    public void setClassified(String classified) {
        this.classified = classified;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns the stored value with no scaling.
     */
    public double getCompletepercent() {
        return completepercent;
    }

    public void setCompletepercent(double completepercent) {
        this.completepercent = completepercent;
    }

    public String getCrtdate() {
        return crtdate;
    }

    public void setCrtdate(String crtdate) {
        this.crtdate = crtdate;
    }

    public String getCrtuser() {
        return crtuser;
    }

    public void setCrtuser(String crtuser) {
        this.crtuser = crtuser;
    }

    public int getCrtuserid() {
        return crtuserid;
    }

    public void setCrtuserid(int crtuserid) {
        this.crtuserid = crtuserid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getModifydate() {
        return modifydate;
    }

    public void setModifydate(String modifydate) {
        this.modifydate = modifydate;
    }

    public String getModifyperson() {
        return modifyperson;
    }

    public void setModifyperson(String modifyperson) {
        this.modifyperson = modifyperson;
    }

    public int getModifypersonid() {
        return modifypersonid;
    }

    public void setModifypersonid(int modifypersonid) {
        this.modifypersonid = modifypersonid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOprid() {
        return oprid;
    }

    public void setOprid(int oprid) {
        this.oprid = oprid;
    }

    public int getOprtype() {
        return oprtype;
    }

    public void setOprtype(int oprtype) {
        this.oprtype = oprtype;
    }

    public String getOprtypename() {
        return oprtypename;
    }

    public void setOprtypename(String oprtypename) {
        this.oprtypename = oprtypename;
    }

    public String getPlanenddate() {
        return planenddate;
    }

    public void setPlanenddate(String planenddate) {
        this.planenddate = planenddate;
    }

    public String getPlanstartdate() {
        return planstartdate;
    }

    public void setPlanstartdate(String planstartdate) {
        this.planstartdate = planstartdate;
    }

    public double getPlanwork() {
        return planwork;
    }

    public void setPlanwork(double planwork) {
        this.planwork = planwork;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public int getPrincipalid() {
        return principalid;
    }

    public void setPrincipalid(int principalid) {
        this.principalid = principalid;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public int getProjectid() {
        return projectid;
    }

    public void setProjectid(int projectid) {
        this.projectid = projectid;
    }

    public String getProjectname() {
        return projectname;
    }

    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReqenddate() {
        return reqenddate;
    }

    public void setReqenddate(String reqenddate) {
        this.reqenddate = reqenddate;
    }

    public String getReqstartdate() {
        return reqstartdate;
    }

    public void setReqstartdate(String reqstartdate) {
        this.reqstartdate = reqstartdate;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Accepts any string, including null, which then replaces the "" default.
     */
    public void setStatus(String status) {
        this.status = status;
    }


}
