/*
 * Holds one difficulty level of an assessment: its level, subsystem and version ids, a remark,
 * three ResourceMod values for high, medium and low resources, and a list of phase items. Every
 * nested field starts out non-null, so form binding can write nested properties straight away.
 */
package com.galnevia.process.wbs.assess.bean;

import java.util.List;

public class AssessItem extends AssessBaseForm {

    private long levelId, subSystemId;

    /**
     * Each starts as a fresh ResourceMod, whose value defaults to 1.
     */
    private ResourceMod highRes = new ResourceMod(), medRes = new ResourceMod(),
            lowRes = new ResourceMod();

    /**
     * Because AutoArrayList grows when read, binding an index such as phaseItems[3] creates
     * AssessPhaseItem entries 0 through 3 as needed.
     */
    private List phaseItems = new AutoArrayList();

    private String levelRemark;

    private long assessVer;

    public long getAssessVer() {
        return assessVer;
    }

    public void setAssessVer(long assessVer) {
        this.assessVer = assessVer;
    }

    public long getLevelId() {
        return levelId;
    }

    public void setLevelId(long levelId) {
        this.levelId = levelId;
    }

    public String getLevelRemark() {
        return levelRemark;
    }

    public void setLevelRemark(String levelRemark) {
        this.levelRemark = levelRemark;
    }

    public long getSubSystemId() {
        return subSystemId;
    }

    public void setSubSystemId(long subSystemId) {
        this.subSystemId = subSystemId;
    }

    public ResourceMod getHighRes() {
        return highRes;
    }

    public void setHighRes(ResourceMod highRes) {
        this.highRes = highRes;
    }

    public ResourceMod getLowRes() {
        return lowRes;
    }

    public void setLowRes(ResourceMod lowRes) {
        this.lowRes = lowRes;
    }

    public ResourceMod getMedRes() {
        return medRes;
    }

    public void setMedRes(ResourceMod medRes) {
        this.medRes = medRes;
    }

    public List getPhaseItems() {
        return phaseItems;
    }

    /**
     * A plain List passed here replaces the auto-growing one, so reading an index past its end
     * will then throw instead of padding.
     */
    public void setPhaseItems(List phaseItems) {
        this.phaseItems = phaseItems;
    }
    private long levelItemId;

    public long getLevelItemId() {
        return levelItemId;
    }

    public void setLevelItemId(long levelItemId) {
        this.levelItemId = levelItemId;
    }

}
