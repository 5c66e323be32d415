/*
 * Mutable value object holding one project's data: integer ids and type, string options, name and
 * sequence key, and five float figures. Each field is read and written through a plain getter and
 * setter pair, with no computation or validation. Numeric fields start at zero and strings at null
 * until a setter runs.
 */
package com.galnevia.process.wbs.earnanalysis.vo;

public class EarnAnalysisVO {
    
    private int projectID=0;
    
    private String planOption;
    
    private String costOption;
    
    private float  aC=0;
    
    private float  pV=0;
    
    private String projectName;
    
    private String sequencekey;
    
    private int parentProjectId=0;
    
    private int projectType=0;  
    
    private float  pc=0;    
    
    private float  bAC=0;
    
    
    
    
    public int getProjectID() {
        return projectID;
    }

    
    public void setProjectID(int projectID) {
        this.projectID = projectID;
    }

    
    public String getPlanOption() {
        return planOption;
    }

    
    public void setPlanOption(String planOption) {
        this.planOption = planOption;
    }

    
    public String getCostOption() {
        return costOption;
    }

    
    public void setCostOption(String costOption) {
        this.costOption = costOption;
    }

    
    /**
     * These accessor names start with two capitals, so JavaBeans introspection exposes the
     * property as AC, not aC. The same holds for PV and BAC, while getPc yields pc.
     */
    public float getAC() {
        return aC;
    }

    
    public void setAC(float aC) {
        this.aC = aC;
    }

    
    public float getPV() {
        return pV;
    }

    
    public void setPV(float pV) {
        this.pV = pV;
    }

    
    public String getProjectName() {
        return projectName;
    }

    
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    
    public String getSequencekey() {
        return sequencekey;
    }

    
    public void setSequencekey(String sequencekey) {
        this.sequencekey = sequencekey;
    }

    
    public int getParentProjectId() {
        return parentProjectId;
    }

    
    public void setParentProjectId(int parentProjectId) {
        this.parentProjectId = parentProjectId;
    }

    
    public int getProjectType() {
        return projectType;
    }

    
    public void setProjectType(int projectType) {
        this.projectType = projectType;
    }

    
    public float getPc() {
        return pc;
    }

    
    public void setPc(float pc) {
        this.pc = pc;
    }

    
    public float getBAC() {
        return bAC;
    }

    
    /**
     * The parameter differs from the field only in case, so the plain assignment already targets
     * the field without needing this.
     */
    public void setBAC(float bac) {
        bAC = bac;
    }

    
}
