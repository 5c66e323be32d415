/*
 * Holds one resource's value within a difficulty level of an assessment, identified by engmod id,
 * resource id, version and level item. AssessItem holds three of these, one each for high, medium
 * and low.
 */
package com.galnevia.process.wbs.assess.bean;

public class ResourceMod extends AssessBaseForm {

    private long engmodId, resourceId, assessVer;

    private String resourceName;

    /**
     * Unlike AssessPhaseItem, whose value starts at 0, a new ResourceMod reads 1 until a value is
     * set.
     */
    private double value = 1;

    private long levelItemId;

    public long getEngmodId() {
        return engmodId;
    }

    public void setEngmodId(long engmodId) {
        this.engmodId = engmodId;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public long getAssessVer() {
        return assessVer;
    }

    public void setAssessVer(long assessVer) {
        this.assessVer = assessVer;
    }

    public long getLevelItemId() {
        return levelItemId;
    }

    public void setLevelItemId(long levelItemId) {
        this.levelItemId = levelItemId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
