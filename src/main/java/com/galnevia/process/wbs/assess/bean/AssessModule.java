/*
 * Describes one system or subsystem node of an assessment tree: its ids, parent, names, a sequence
 * key, a type and a lifecycle method. AssessTreeXML turns the key length into a tree depth and
 * uses the type to pick the node icon. The node keeps one AssessItem per difficulty level (high,
 * medium and low) and three auto-growing lists of phase items. The item getters rebuild a null
 * item when it is read, but the list getters return whatever was last set.
 */
package com.galnevia.process.wbs.assess.bean;

import java.util.List;

public class AssessModule extends AssessBaseForm {

    private long subSystemId, parentId;

    /**
     * AssessTreeXML computes depth as (sequenceKey.length() - 8) / 4, so an 8-character key is
     * depth 0 and a 12-character key is depth 1.
     */
    private String parentSystemName, systemName, sequenceKey;

    /**
     * AssessTreeXML shows image "26" when type is 1 and "27" otherwise, and appends type to the
     * node id. BaselineChangeXML labels each chart column with assessVer.
     */
    private long assessVer, type, methodId;

    private String customerMature, otherAccording, engineerLevel, methodName;

    private AssessItem highItem = new AssessItem(), medItem = new AssessItem(),
            lowItem = new AssessItem();
    
    /**
     * AutoArrayList pads itself with AssessPhaseItem objects when read past its end, so indexed
     * form fields bind without the list being pre-sized.
     */
    private List highPhaseItems = new AutoArrayList(),medPhaseItems = new AutoArrayList(),
    lowPhaseItems = new AutoArrayList();   


    
    

    /**
     * If setHighItem(null) was called, this stores and returns a new empty item, so callers always
     * get a non-null AssessItem. The medium and low getters do the same.
     */
    public AssessItem getHighItem() {
        if (highItem==null) {
            highItem = new AssessItem();
        }
        return highItem;
    }

    public void setHighItem(AssessItem highItem) {
        this.highItem = highItem;
    }

    public AssessItem getLowItem() {
        if(lowItem==null)
        {
            lowItem = new AssessItem();
        }
        return lowItem;
    }

    public void setLowItem(AssessItem lowItem) {
        this.lowItem = lowItem;
    }

    public AssessItem getMedItem() {
        if(medItem==null )
        {medItem = new AssessItem();}
        return medItem;
    }

    public void setMedItem(AssessItem medItem) {
        this.medItem = medItem;
    }

    public long getAssessVer() {
        return assessVer;
    }

    public void setAssessVer(long assessVer) {
        this.assessVer = assessVer;
    }

    public String getCustomerMature() {
        return customerMature;
    }

    public void setCustomerMature(String customerMature) {
        this.customerMature = customerMature;
    }

    public String getEngineerLevel() {
        return engineerLevel;
    }

    public void setEngineerLevel(String engineerLevel) {
        this.engineerLevel = engineerLevel;
    }

    public String getOtherAccording() {
        return otherAccording;
    }

    public void setOtherAccording(String otherAccording) {
        this.otherAccording = otherAccording;
    }

    public String getSequenceKey() {
        return sequenceKey;
    }

    public void setSequenceKey(String sequenceKey) {
        this.sequenceKey = sequenceKey;
    }

    public String getParentSystemName() {
        return parentSystemName;
    }

    public void setParentSystemName(String parentSystemName) {
        this.parentSystemName = parentSystemName;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public long getMethodId() {
        return methodId;
    }

    public void setMethodId(long methodId) {
        this.methodId = methodId;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public List getHighPhaseItems() {
        return highPhaseItems;
    }

    /**
     * Unlike the item setters, a null or plain list stored here is returned unchanged by the
     * getter.
     */
    public void setHighPhaseItems(List highPhaseItems) {
        this.highPhaseItems = highPhaseItems;
    }

    public List getLowPhaseItems() {
        return lowPhaseItems;
    }

    public void setLowPhaseItems(List lowPhaseItems) {
        this.lowPhaseItems = lowPhaseItems;
    }

    public List getMedPhaseItems() {
        return medPhaseItems;
    }

    public void setMedPhaseItems(List medPhaseItems) {
        this.medPhaseItems = medPhaseItems;
    }

    public long getSubSystemId() {
        return subSystemId;
    }

    public void setSubSystemId(long subSystemId) {
        this.subSystemId = subSystemId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
}
