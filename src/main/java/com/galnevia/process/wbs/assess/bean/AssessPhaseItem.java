/*
 * Holds one phase's assessed value for a given template, method, version, difficulty level and
 * level item. AutoArrayList creates these empty when a list index is read past its end.
 */
package com.galnevia.process.wbs.assess.bean;

public class AssessPhaseItem extends AssessBaseForm {

    private long assessTemplateId, phaseId, methodId, assessVer,levelId;

    private String phaseName;

    /**
     * This field starts with a capital L and is reached only through getLevelItemId and
     * setLevelItemId. The setter can assign it without "this." because the parameter name differs
     * in case.
     */
    private long LevelItemId;

    /**
     * The value starts at 0. BaselineChangeXML plots it as one version's point on a difficulty
     * line, and it also plots "0" when no item is found.
     */
    private double value = 0;

    public long getLevelId() {
        return levelId;
    }

    public void setLevelId(long levelId) {
        this.levelId = levelId;
    }

    public long getAssessTemplateId() {
        return assessTemplateId;
    }

    public void setAssessTemplateId(long assessTemplateId) {
        this.assessTemplateId = assessTemplateId;
    }

    public String getPhaseName() {
        return phaseName;
    }

    public void setPhaseName(String phaseName) {
        this.phaseName = phaseName;
    }

    public long getAssessVer() {
        return assessVer;
    }

    public void setAssessVer(long assessVer) {
        this.assessVer = assessVer;
    }

    public long getLevelItemId() {
        return LevelItemId;
    }

    public void setLevelItemId(long levelItemId) {
        LevelItemId = levelItemId;
    }

    public long getMethodId() {
        return methodId;
    }

    public void setMethodId(long methodId) {
        this.methodId = methodId;
    }

    public long getPhaseId() {
        return phaseId;
    }

    public void setPhaseId(long phaseId) {
        this.phaseId = phaseId;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
