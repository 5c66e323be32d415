/*
 * Mutable holder for one quality record under a project, either a problem or a risk, with its
 * description, rank, state, and who found, owns, closed and last modified it and when. Each of
 * those people is kept twice, as an int ID and as a display name string, and nothing in the class
 * keeps the two in step. Dates are plain strings with no format checked. Every accessor only reads
 * or writes its own field, with no validation.
 */
package com.galnevia.process.wbs.quality.vo;

public class QualityVO {
    /**
     * Free text with no length or null check; null is returned as stored.
     */
    private String remark;//问题描述
    private String identifyDate;//发现日期
    private int rankType;//问题等级
    private int identifyPerson;//发现人
    /**
     * No comment or constraint in this class; any string, including null, is kept as given.
     */
    private String step;
    private String auditDate;//处理审核日期
    /**
     * The initializer makes a new object count as unresolved until setQualitystate is called.
     */
    private int qualitystate=0; //状态 0 未解决，1已解决
    private int principalid;  //责任人 = UserPK

    /**
     * Like the other int person IDs, this reads 0 until set, and the class cannot tell that apart
     * from a stored ID of 0.
     */
    private int closeperson; //关闭人
    private String closedate; //关闭日期

    /**
     * Display name paired with closeperson; setting one never updates the other.
     */
    private String closePersonName; //关闭人
    private String identifypersonName; //发现人
    private String principalidName; //责任人
    private int projectId;
    /**
     * Primary identifier of the record; unset it reads 0.
     */
    private int qualityId;

    private String modifydate; //修改问题日期
    private int modifyPerson;  //修改人
    private String modifypersonName; //修改人

    /**
     * The initializer makes every new object a problem rather than a risk unless the setter
     * changes it.
     */
    private int qualitytype=0;//类型 0 问题,1=风险


    public int getQualitytype() {
        return qualitytype;
    }

    /**
     * Accepts any int, not just 0 or 1, so callers must keep the value within the types used.
     */
    public void setQualitytype(int qualitytype) {
        this.qualitytype = qualitytype;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIdentifyDate() {
        return identifyDate;
    }

    public void setIdentifyDate(String identifyDate) {
        this.identifyDate = identifyDate;
    }

    public int getRankType() {
        return rankType;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public int getIdentifyPerson() {
        return identifyPerson;
    }

    public void setIdentifyPerson(int identifyPerson) {
        this.identifyPerson = identifyPerson;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getAuditDate() {
        return auditDate;
    }

    public void setAuditDate(String auditDate) {
        this.auditDate = auditDate;
    }

    public int getQualitystate() {
        return qualitystate;
    }

    /**
     * Any int is stored; values other than 0 and 1 are not rejected here.
     */
    public void setQualitystate(int qualitystate) {
        this.qualitystate = qualitystate;
    }

    public int getPrincipalid() {
        return principalid;
    }

    public void setPrincipalid(int principalid) {
        this.principalid = principalid;
    }

    public int getCloseperson() {
        return closeperson;
    }

    public void setCloseperson(int closeperson) {
        this.closeperson = closeperson;
    }

    public String getClosedate() {
        return closedate;
    }

    public void setClosedate(String closedate) {
        this.closedate = closedate;
    }

    public String getClosePersonName() {
        return closePersonName;
    }

    public void setClosePersonName(String closePersonName) {
        this.closePersonName = closePersonName;
    }

    public String getIdentifypersonName() {
        return identifypersonName;
    }

    public void setIdentifypersonName(String identifypersonName) {
        this.identifypersonName = identifypersonName;
    }

    public String getPrincipalidName() {
        return principalidName;
    }

    public void setPrincipalidName(String principalidName) {
        this.principalidName = principalidName;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getQualityId() {
        return qualityId;
    }

    public void setQualityId(int qualityId) {
        this.qualityId = qualityId;
    }

    public String getModifydate() {
        return modifydate;
    }

    public void setModifydate(String modifydate) {
        this.modifydate = modifydate;
    }

    public int getModifyPerson() {
        return modifyPerson;
    }

    public void setModifyPerson(int modifyPerson) {
        this.modifyPerson = modifyPerson;
    }

    public String getModifypersonName() {
        return modifypersonName;
    }

    public void setModifypersonName(String modifypersonName) {
        this.modifypersonName = modifypersonName;
    }
}
