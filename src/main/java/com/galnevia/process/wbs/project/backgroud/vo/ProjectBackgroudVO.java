/*
 * Holds one project background record: a background id, the owning project id and six free-text
 * fields that the DAO maps one-to-one onto pj_backgroud columns. The no-argument constructor, used
 * by the service's callers and by the DAO's not-found path, starts five text fields as empty
 * strings. The package-private constructor fills seven fields. Neither constructor touches
 * practicePolicy, so it stays null until setPracticePolicy is called.
 */
package com.galnevia.process.wbs.project.backgroud.vo;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ProjectBackgroudVO {
    /**
     * Assigned by the service's insert path and used as the key in the DAO's update statement.
     */
    int backgroudId;

    /**
     * History and current lookups select rows by this value.
     */
    int projectId;

    String customerInfo;

    String keyRequire;

    String projectTarget;

    String projectScope;

    String acceptCriteria;
    /**
     * Left null by both constructors, so an unset value reaches the insert as the text 'null'.
     */
    String practicePolicy;

    public String getAcceptCriteria() {
        return acceptCriteria;
    }

    /**
     * Package-private, so only code in this package can use it. It leaves practicePolicy null.
     */
    ProjectBackgroudVO(int backgroudId, int projectId, String customerInfo, String keyRequire, String projectTarget,
            String projectScope, String acceptCriteria) {
        this.backgroudId = backgroudId;
        this.projectId = projectId;
        this.customerInfo = customerInfo;
        this.keyRequire = keyRequire;
        this.projectTarget = projectTarget;
        this.projectScope = projectScope;
        this.acceptCriteria = acceptCriteria;
    }

    /**
     * Empty strings mean a not-found lookup returns blank text, not null, for these five fields.
     */
    public ProjectBackgroudVO() {
        customerInfo = "";
        keyRequire = "";
        projectTarget = "";
        projectScope = "";

        acceptCriteria = "";
    }

    public void setAcceptCriteria(String acceptCriteria) {
        this.acceptCriteria = acceptCriteria;
    }

    /**
     * @return Returns the customerInfo.
     */
    public String getCustomerInfo() {
        return customerInfo;
    }

    /**
     * @param customerInfo
     *            The customerInfo to set.
     */
    public void setCustomerInfo(String customerInfo) {
        this.customerInfo = customerInfo;
    }

    /**
     * @return Returns the keyRequire.
     */
    public String getKeyRequire() {
        return keyRequire;
    }

    /**
     * @param keyRequire
     *            The keyRequire to set.
     */
    public void setKeyRequire(String keyRequire) {
        this.keyRequire = keyRequire;
    }

    /**
     * @return Returns the projectId.
     */
    public int getProjectId() {
        return projectId;
    }

    /**
     * @param projectId
     *            The projectId to set.
     */
    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    /**
     * @return Returns the projectScope.
     */
    public String getProjectScope() {
        return projectScope;
    }

    /**
     * @param projectScope
     *            The projectScope to set.
     */
    public void setProjectScope(String projectScope) {
        this.projectScope = projectScope;
    }

    /**
     * @return Returns the projectTarget.
     */
    public String getProjectTarget() {
        return projectTarget;
    }

    /**
     * @param projectTarget
     *            The projectTarget to set.
     */
    public void setProjectTarget(String projectTarget) {
        this.projectTarget = projectTarget;
    }

    /**
     * @return Returns the backgroudId.
     */
    public int getBackgroudId() {
        return backgroudId;
    }

    /**
     * @param backgroudId
     *            The backgroudId to set.
     */
    public void setBackgroudId(int backgroudId) {
        this.backgroudId = backgroudId;
    }

    /*
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Prints only the two ids and customerInfo, one per line.
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE).append("backgroudId", backgroudId).append(
                "projectId", projectId).append("customerInfo", customerInfo).toString();
    }

    public String getPracticePolicy() {
        return practicePolicy;
    }

    public void setPracticePolicy(String practicePolicy) {
        this.practicePolicy = practicePolicy;

    }
}
